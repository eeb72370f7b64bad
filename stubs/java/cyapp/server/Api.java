// Replacement for the app's backend (the "cyapp" server), in stubs/: the /cyapp/custom/Client/*.do
// endpoints, each computing its respData from the request and the Store.
package cyapp.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Api {

	/** An error answer: statusCode and message. */
	static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Store store;

	Api(Store store) {
		this.store = store;
	}

	/** respData of endpoint name (without ".do"); null when there is no such endpoint. */
	Map<String, Object> call(String name, Map<String, String> q, String base) {
		switch (name) {
		case "customLogin": return customLogin(q, base);
		case "guestLogin": return guestLogin(q);
		case "customBind": return customBind(q, base);
		case "customUpdate":
		case "updateClient": return customUpdate(q, base);
		case "getCustom": return userInfo(member(q), base);
		case "modiPasswd": return modiPasswd(q);
		case "getViolation": return violation(q, base);
		case "getViolationHigh": return violationHigh(q);
		case "getWeather": return weather(q, base);
		case "getOilprice": return oilPrice(q);
		case "getVendor": return vendors(q, base);
		case "getVendorInfo": return vendorInfo(q);
		case "evalVendor": return evalVendor(q);
		case "getMemberActivity": return memberActivity(q, base);
		case "feedback": return feedback(q);
		case "customAgent": return customAgent(q);
		default: return null;
		}
	}

	// ---- accounts ----

	private Map<String, Object> customLogin(Map<String, String> q, String base) {
		String mobile = req(q, "userMobile");
		String passwd = req(q, "userPasswd");
		List<Store.Member> found = new ArrayList<Store.Member>();
		for (Store.Member m : store.members)
			if (m.userMobile.equals(mobile))
				found.add(m);
		if (found.isEmpty())
			throw new Failure(1100, "账号不存在");
		if (found.size() > 1)
			throw new Failure(1102, "账号存在多个");
		Store.Member m = found.get(0);
		if (m.unsubscribed)
			throw new Failure(1101, "账号已退订");
		if (!m.userPasswd.equalsIgnoreCase(passwd))
			throw new Failure(1103, "密码错误");
		return userInfo(m, base);
	}

	private Map<String, Object> guestLogin(Map<String, String> q) {
		Store.Vehicle v = checkVehicle(req(q, "plateNumber"), req(q, "vehicleIdent"));
		boolean known = false;
		for (Store.Guest g : store.guests)
			known |= g.userId.equals(v.guestId);
		if (!known) {
			Store.Guest g = new Store.Guest();
			g.userId = v.guestId;
			g.plateNumber = v.plateNumber;
			g.userMobile = opt(q, "userMobile");
			store.guests.add(g);
		}
		Map<String, Object> info = map("userId", v.guestId, "plateNumber", v.plateNumber,
				"vehicleIdent", v.engineTail());
		return map("userInfo", info);
	}

	private Map<String, Object> customBind(Map<String, String> q, String base) {
		Store.Member m = member(q);
		Store.Vehicle v = checkVehicle(req(q, "plateNumber"), req(q, "engineIdent"));
		m.plateNumber = v.plateNumber;
		if (opt(q, "vehicleType").length() > 0)
			m.vehicleType = q.get("vehicleType");
		if (opt(q, "numberType").length() > 0)
			m.numberType = q.get("numberType");
		return userInfo(m, base);
	}

	private Map<String, Object> customUpdate(Map<String, String> q, String base) {
		Store.Member m = member(q);
		Store.Vehicle v = null;
		if (opt(q, "plateNumber").length() > 0)
			v = checkVehicle(q.get("plateNumber"), req(q, "engineIdent"));
		if (q.containsKey("userName"))
			m.userName = q.get("userName");
		if (q.containsKey("realName"))
			m.realName = q.get("realName");
		if (q.containsKey("userSex"))
			m.userSex = q.get("userSex");
		if (q.containsKey("identNumber"))
			m.identNumber = q.get("identNumber");
		if (opt(q, "vehicleType").length() > 0)
			m.vehicleType = q.get("vehicleType");
		if (opt(q, "numberType").length() > 0)
			m.numberType = q.get("numberType");
		if (v != null)
			m.plateNumber = v.plateNumber;
		return userInfo(m, base);
	}

	private Map<String, Object> modiPasswd(Map<String, String> q) {
		Store.Member m = member(q);
		String oldPasswd = req(q, "oldPasswd");
		String newPasswd = req(q, "newPasswd");
		if (!m.userPasswd.equalsIgnoreCase(oldPasswd))
			throw new Failure(1103, "密码错误");
		if (!newPasswd.matches("[0-9a-fA-F]{32}"))
			throw new Failure(9999, "新密码格式错误");
		m.userPasswd = newPasswd.toLowerCase(Locale.US);
		return map();
	}

	private Map<String, Object> userInfo(Store.Member m, String base) {
		Store.Vehicle v = m.plateNumber.length() == 0 ? null : store.vehicle(m.plateNumber);
		String tail = v == null ? "" : v.engineTail();
		Map<String, Object> info = map("userId", m.userId, "plateNumber", v == null ? "" : v.plateNumber,
				"vehicleIdent", tail, "userName", m.userName, "realName", m.realName, "userSex", m.userSex,
				"engineIdent", tail, "IdentNumber", m.identNumber);
		info.put("numberType", m.numberType.length() > 0 || v == null ? m.numberType : v.numberType);
		info.put("vehicleType", m.vehicleType.length() > 0 || v == null ? m.vehicleType : v.vehicleType);
		info.put("carlogoUrl", v == null ? "" : upload(base, v.carlogo));
		info.put("userMobile", m.userMobile);
		return map("userInfo", info);
	}

	// ---- violations ----

	private Map<String, Object> violation(Map<String, String> q, String base) {
		String id = req(q, "userId");
		Store.Vehicle v = store.guestVehicle(id);
		if (v == null) {
			Store.Member m = member(q);
			v = m.plateNumber.length() == 0 ? null : store.vehicle(m.plateNumber);
			if (v == null)
				throw new Failure(2101, "未绑定车辆");
		}
		List<Store.Violation> records = new ArrayList<Store.Violation>(v.violations);
		Collections.sort(records, new Comparator<Store.Violation>() {
			public int compare(Store.Violation a, Store.Violation b) {
				return b.date.compareTo(a.date);
			}
		});
		int fine = 0, score = 0;
		List<Object> list = new ArrayList<Object>();
		for (Store.Violation r : records) {
			fine += r.fine;
			score += r.score;
			List<String> pics = new ArrayList<String>();
			for (String p : r.pics)
				pics.add(upload(base, p));
			list.add(map("violationAddr", r.place, "violationDesc", r.behavior,
					"violationDate", r.date.substring(0, 4) + "-" + r.date.substring(4, 6) + "-" + r.date.substring(6),
					"violationFine", "" + r.fine, "violationScore", "" + r.score, "picurlList", pics));
		}
		return map("plateNumber", v.plateNumber, "identNumber", v.vin, "violationCount", "" + records.size(),
				"totalScore", "" + score, "fineMoney", "" + fine, "violationList", list);
	}

	private Map<String, Object> violationHigh(Map<String, String> q) {
		user(q);
		String city = req(q, "cityName");
		Map<String, Integer> areas = new LinkedHashMap<String, Integer>();
		Map<String, Integer> behaviors = new LinkedHashMap<String, Integer>();
		Map<String, Integer> dates = new LinkedHashMap<String, Integer>();
		List<Store.Checkpoint> points = new ArrayList<Store.Checkpoint>();
		for (Store.Checkpoint c : store.checkpoints) {
			if (!Store.sameCity(c.city, city))
				continue;
			points.add(c);
			for (Map.Entry<String, Map<String, Integer>> type : c.counts.entrySet())
				for (Map.Entry<String, Integer> day : type.getValue().entrySet()) {
					add(areas, c.area, day.getValue());
					add(behaviors, type.getKey(), day.getValue());
					add(dates, day.getKey(), day.getValue());
				}
		}
		Map<String, Object> resp = map();
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : byCount(areas))
			list.add(map("areaName", e.getKey(), "areaCount", "" + e.getValue()));
		putList(resp, "areaList", list);
		list = new ArrayList<Object>();
		for (Map.Entry<String, Integer> e : byCount(behaviors))
			list.add(map("behaviorType", e.getKey(), "behaviorCount", "" + e.getValue()));
		putList(resp, "behaviorList", list);
		List<String> days = new ArrayList<String>(dates.keySet());
		Collections.sort(days, Collections.reverseOrder());
		list = new ArrayList<Object>();
		for (String d : days)
			list.add(map("violationDate", d, "violationCount", "" + dates.get(d)));
		putList(resp, "timeList", list);
		list = new ArrayList<Object>();
		for (Store.Checkpoint c : points)
			list.add(map("pointName", c.pointName, "coordX", "" + c.coordX, "coordY", "" + c.coordY));
		putList(resp, "checkpointList", list);
		return resp;
	}

	private static void add(Map<String, Integer> counts, String key, int count) {
		Integer n = counts.get(key);
		counts.put(key, n == null ? count : n + count);
	}

	/** Entries by count, descending; equal counts keep their first-seen order. */
	private static List<Map.Entry<String, Integer>> byCount(Map<String, Integer> counts) {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		return list;
	}

	/** The app indexes the first row of a list it gets, so an empty list is left out. */
	private static void putList(Map<String, Object> resp, String key, List<Object> list) {
		if (!list.isEmpty())
			resp.put(key, list);
	}

	// ---- weather and oil ----

	private Map<String, Object> weather(Map<String, String> q, String base) {
		String city = req(q, "cityName");
		String date = req(q, "queryDate");
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
		f.setLenient(false);
		try {
			if (date.length() != 8)
				throw new ParseException(date, 0);
			f.parse(date);
		} catch (ParseException e) {
			throw new Failure(9999, "日期格式错误");
		}
		Store.Weather w = store.byCity(store.weather, city);
		Map<String, Object> info = map("cityName", city, "queryDate", date, "weather", w.weather,
				"tempC", w.tempC, "tempRange", w.tempRange, "wind", w.wind, "picSeqno", w.picSeqno);
		return map("weatherInfo", info, "picSeqno", w.picSeqno, "tempC", w.tempC,
				"picUrl", upload(base, "weather/" + w.picSeqno + ".png"));
	}

	private Map<String, Object> oilPrice(Map<String, String> q) {
		String city = req(q, "cityName");
		String type = opt(q, "oilType");
		List<Object> list = new ArrayList<Object>();
		for (Store.OilPrice p : store.byCity(store.oilPrices, city))
			if (type.length() == 0 || type.equals(p.oilType))
				list.add(map("oilType", p.oilType, "oilPrice", p.oilPrice));
		return map("oilPriceList", list);
	}

	// ---- vendors ----

	private Map<String, Object> vendors(Map<String, String> q, String base) {
		user(q);
		String province = opt(q, "province"), city = opt(q, "city"), county = opt(q, "county");
		List<Store.Vendor> found = new ArrayList<Store.Vendor>();
		for (Store.Vendor v : store.vendors)
			if ((province.length() == 0 || Store.sameCity(v.vendorProvince, province))
					&& (city.length() == 0 || Store.sameCity(v.vendorCity, city))
					&& (county.length() == 0 || v.vendorCounty.equals(county)))
				found.add(v);
		if ("1".equals(opt(q, "sortType"))) {
			try {
				final double x = Double.parseDouble(opt(q, "coordX"));
				final double y = Double.parseDouble(opt(q, "coordY"));
				Collections.sort(found, new Comparator<Store.Vendor>() {
					public int compare(Store.Vendor a, Store.Vendor b) {
						return Double.compare(distance(x, y, a), distance(x, y, b));
					}
				});
			} catch (NumberFormatException e) {
				// no position: default order
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Vendor v : found) {
			List<Object> pics = new ArrayList<Object>();
			for (int i = 0; i < v.pics.size(); i++)
				pics.add(map("vendorId", v.vendorId, "picUrl", upload(base, v.pics.get(i)),
						"picId", v.vendorId + "_" + (i + 1)));
			Map<String, Object> s = map("vendorId", v.vendorId, "logopicUrl", upload(base, v.logo),
					"vendorName", v.vendorName, "vendorTele", v.vendorTele, "vendorIntro", v.vendorIntro,
					"vendorAddr", v.vendorAddr, "coordX", "" + v.coordX, "coordY", "" + v.coordY,
					"washAct", v.washAct, "repairAct", v.repairAct, "maintAct", v.maintAct);
			s.putAll(map("beautyAct", v.beautyAct, "vendorProvince", v.vendorProvince,
					"vendorCity", v.vendorCity, "vendorCounty", v.vendorCounty, "vendorpicList", pics));
			list.add(s);
		}
		return map("vendorList", list);
	}

	/** Metres between the point (longitude x, latitude y) and the vendor. */
	static double distance(double x, double y, Store.Vendor v) {
		double la1 = Math.toRadians(y), la2 = Math.toRadians(v.coordY);
		double dLa = la2 - la1, dLo = Math.toRadians(v.coordX - x);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private Map<String, Object> vendorInfo(Map<String, String> q) {
		user(q);
		Store.Vendor v = vendor(q);
		int sum = 0;
		List<Object> evals = new ArrayList<Object>();
		for (Store.Comment c : v.comments) {
			sum += c.evalScore;
			evals.add(map("vendorId", v.vendorId, "userId", c.userId, "evalContent", c.evalContent,
					"evalScore", "" + c.evalScore, "userName", c.userName));
		}
		int n = v.comments.size();
		String score = n == 0 ? "" : String.format(Locale.US, "%.1f", (double) sum / n);
		Map<String, Object> info = map("vendorId", v.vendorId, "vendorName", v.vendorName,
				"vendorTele", v.vendorTele, "vendorAddr", v.vendorAddr, "vendorIntro", v.vendorIntro,
				"coordX", "" + v.coordX, "coordY", "" + v.coordY, "vendorScore", score, "evalCount", n);
		info.put("evalList", evals);
		return map("vendorInfo", info);
	}

	private Map<String, Object> evalVendor(Map<String, String> q) {
		String userName = user(q);
		Store.Vendor v = vendor(q);
		int score;
		try {
			score = Integer.parseInt(req(q, "evalScore"));
		} catch (NumberFormatException e) {
			score = -1;
		}
		if (score < 0 || score > 5)
			throw new Failure(9999, "评分应为0到5分");
		String content = req(q, "evalContent");
		if (content.length() > 500)
			throw new Failure(9999, "评价不能超过500字");
		Store.Comment c = new Store.Comment();
		c.userId = q.get("userId");
		c.userName = userName;
		c.evalScore = score;
		c.evalContent = content;
		v.comments.add(0, c);
		return map();
	}

	private Store.Vendor vendor(Map<String, String> q) {
		Store.Vendor v = store.vendor(req(q, "vendorId"));
		if (v == null)
			throw new Failure(9999, "商户不存在");
		return v;
	}

	// ---- events, feedback, agent ----

	private Map<String, Object> memberActivity(Map<String, String> q, String base) {
		user(q);
		String city = opt(q, "city");
		List<Object> list = new ArrayList<Object>();
		for (Store.Event e : store.events)
			if (city.length() == 0 || Store.sameCity(e.city, city))
				list.add(map("logopicUrl", upload(base, e.logo), "activityTitle", e.title,
						"activityDesc", e.desc, "logopicOrigurl", upload(base, e.picture),
						"activityContent", e.content));
		return map("activityList", list);
	}

	private Map<String, Object> feedback(Map<String, String> q) {
		user(q);
		String text = req(q, "feedback");
		if (text.trim().length() == 0)
			throw new Failure(9999, "反馈内容为空");
		Store.Feedback f = new Store.Feedback();
		f.userId = q.get("userId");
		f.feedback = text;
		store.feedback.add(f);
		return map();
	}

	private Map<String, Object> customAgent(Map<String, String> q) {
		user(q);
		String type = req(q, "agentType");
		if (!type.matches("[123]"))
			throw new Failure(9999, "代办类型无效");
		Store.AgentRequest a = new Store.AgentRequest();
		a.userId = q.get("userId");
		a.agentType = type;
		store.agentRequests.add(a);
		return map();
	}

	// ---- helpers ----

	/** The member named by userId; 1100 when there is none. */
	private Store.Member member(Map<String, String> q) {
		Store.Member m = store.member(req(q, "userId"));
		if (m == null)
			throw new Failure(1100, "账号不存在");
		return m;
	}

	/** Checks that userId is a member or a guest; answers the name its comments show. */
	private String user(Map<String, String> q) {
		String id = req(q, "userId");
		if (store.guestVehicle(id) != null)
			return "用户" + id;
		Store.Member m = member(q);
		if (m.userName.length() > 0)
			return m.userName;
		String mobile = m.userMobile;
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}

	/** The vehicle with this plate whose engine number ends with engineTail; 2101 / 2102 otherwise. */
	private Store.Vehicle checkVehicle(String plate, String engineTail) {
		Store.Vehicle v = store.vehicle(plate);
		if (v == null)
			throw new Failure(2101, "号牌号码不存在");
		if (engineTail.length() != 5 || !v.engineTail().equalsIgnoreCase(engineTail))
			throw new Failure(2102, "发动机号不符");
		return v;
	}

	private static String req(Map<String, String> q, String name) {
		String value = q.get(name);
		if (value == null)
			throw new Failure(9999, "缺少参数" + name);
		return value;
	}

	private static String opt(Map<String, String> q, String name) {
		String value = q.get(name);
		return value == null ? "" : value;
	}

	private static String upload(String base, String path) {
		return path == null || path.length() == 0 ? "" : base + "/cyapp/upload/" + path;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
}
