// Replacement for the app's backend (the "cyapp" server), in stubs/: the server's in-memory data,
// loaded from the seed /cyapp/seed.json. Test code may add a member account here; the server offers
// no way to create one (membership is a paid subscription).
package cyapp.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Store {

	public List<Vehicle> vehicles = new ArrayList<Vehicle>();
	/** City-wide hot-spot data: the violations counted at each checkpoint. */
	public List<Checkpoint> checkpoints = new ArrayList<Checkpoint>();
	public List<Member> members = new ArrayList<Member>();
	/** Guests that logged in (one per vehicle); a guest's userId is its vehicle's guestId. */
	public List<Guest> guests = new ArrayList<Guest>();
	public List<Vendor> vendors = new ArrayList<Vendor>();
	public List<Event> events = new ArrayList<Event>();
	/** City name (or "default") to its weather. */
	public Map<String, Weather> weather = new LinkedHashMap<String, Weather>();
	/** City name (or "default") to its oil prices. */
	public Map<String, List<OilPrice>> oilPrices = new LinkedHashMap<String, List<OilPrice>>();
	/** What feedback.do received. */
	public List<Feedback> feedback = new ArrayList<Feedback>();
	/** What customAgent.do received. */
	public List<AgentRequest> agentRequests = new ArrayList<AgentRequest>();

	public static class Vehicle {
		public String plateNumber;
		public String engineNumber;
		public String vin;
		public String vehicleType;
		public String numberType;
		public String carlogo;
		public String guestId;
		public List<Violation> violations = new ArrayList<Violation>();

		public String engineTail() {
			return engineNumber.substring(Math.max(0, engineNumber.length() - 5));
		}
	}

	public static class Violation {
		public String place;
		public String behavior;
		/** yyyyMMdd */
		public String date;
		public int fine;
		public int score;
		public List<String> pics = new ArrayList<String>();
	}

	public static class Checkpoint {
		public String city;
		public String area;
		public String pointName;
		public double coordX;
		public double coordY;
		/** Violation type to its counts by date (yyyyMMdd). */
		public Map<String, Map<String, Integer>> counts = new LinkedHashMap<String, Map<String, Integer>>();
	}

	public static class Member {
		public String userId;
		public String userMobile;
		/** Lowercase hex md5(md5(password)), as the app sends it. */
		public String userPasswd;
		public String userName = "";
		public String realName = "";
		public String userSex = "1";
		public String identNumber = "";
		/** Plate of the bound vehicle, "" when none is bound. */
		public String plateNumber = "";
		public String vehicleType = "";
		public String numberType = "";
		public boolean unsubscribed;
	}

	public static class Guest {
		public String userId;
		public String plateNumber;
		public String userMobile;
	}

	public static class Vendor {
		public String vendorId;
		public String vendorName;
		public String vendorTele;
		public String vendorIntro;
		public String vendorAddr;
		public String vendorProvince;
		public String vendorCity;
		public String vendorCounty;
		public double coordX;
		public double coordY;
		public String logo;
		public String washAct = "";
		public String repairAct = "";
		public String maintAct = "";
		public String beautyAct = "";
		public List<String> pics = new ArrayList<String>();
		/** Newest first. */
		public List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Comment {
		public String userId;
		public String userName;
		public int evalScore;
		public String evalContent;
	}

	public static class Event {
		public String city;
		public String title;
		public String desc;
		public String content;
		public String logo;
		public String picture;
	}

	public static class Weather {
		public String weather;
		public String picSeqno;
		public String tempC;
		public String tempRange;
		public String wind;
	}

	public static class OilPrice {
		public String oilType;
		public String oilPrice;
	}

	public static class Feedback {
		public String userId;
		public String feedback;
	}

	public static class AgentRequest {
		public String userId;
		public String agentType;
	}

	public Member member(String userId) {
		for (Member m : members)
			if (m.userId.equals(userId))
				return m;
		return null;
	}

	public Vehicle guestVehicle(String userId) {
		for (Vehicle v : vehicles)
			if (v.guestId.equals(userId))
				return v;
		return null;
	}

	public Vehicle vehicle(String plate) {
		String p = plate.trim().toUpperCase(Locale.US);
		for (Vehicle v : vehicles)
			if (v.plateNumber.toUpperCase(Locale.US).equals(p))
				return v;
		return null;
	}

	public Vendor vendor(String vendorId) {
		for (Vendor v : vendors)
			if (v.vendorId.equals(vendorId))
				return v;
		return null;
	}

	/** Same city when the first two characters agree ("长沙市", "长沙"; "湘西", "湘西土家族苗族自治州"). */
	public static boolean sameCity(String a, String b) {
		return a.length() >= 2 && b.length() >= 2 && a.substring(0, 2).equals(b.substring(0, 2));
	}

	public <T> T byCity(Map<String, T> map, String city) {
		for (Map.Entry<String, T> e : map.entrySet())
			if (sameCity(e.getKey(), city))
				return e.getValue();
		return map.get("default");
	}
}
