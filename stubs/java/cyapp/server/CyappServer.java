// Replacement for the app's backend (the "cyapp" server), in stubs/: a small HTTP server on
// 127.0.0.1 answering the app's GET requests from its own data (seed: /cyapp/seed.json).
// Paths: /cyapp/custom/Client/*.do (JSON), /cyapp/cyagent/{wzdb,njdb,qtdb}.jsp (agent pages),
// /cyapp/upload/... (plain placeholder pictures).
package cyapp.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class CyappServer {

	private static final String DO_PREFIX = "/cyapp/custom/Client/";
	private static final String AGENT_PREFIX = "/cyapp/cyagent/";
	private static final String UPLOAD_PREFIX = "/cyapp/upload/";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Store store = new Store();
	private final Api api = new Api(store);
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private HttpServer server;
	private ExecutorService pool;

	public static CyappServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		CyappServer s = new CyappServer();
		s.reset();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "cyapp-server");
				t.setDaemon(true);
				return t;
			}
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Replaces all data with a fresh copy of the seed. */
	public void reset() {
		Store seed;
		try (Reader in = new InputStreamReader(CyappServer.class.getResourceAsStream("/cyapp/seed.json"),
				StandardCharsets.UTF_8)) {
			seed = gson.fromJson(in, Store.class);
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("cannot read /cyapp/seed.json", e);
		}
		synchronized (store) {
			store.vehicles = seed.vehicles;
			store.checkpoints = seed.checkpoints;
			store.members = seed.members;
			store.guests = seed.guests;
			store.vendors = seed.vendors;
			store.events = seed.events;
			store.weather = seed.weather;
			store.oilPrices = seed.oilPrices;
			store.feedback = seed.feedback;
			store.agentRequests = seed.agentRequests;
		}
	}

	/** The live data; lock it when changing it while requests may run. */
	public Store store() {
		return store;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Runs standalone; the port comes from the system property cyapp.server (host:port). */
	public static void main(String[] args) throws IOException {
		String setting = System.getProperty("cyapp.server", "127.0.0.1:19980");
		CyappServer s = start(Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1)));
		System.out.println("cyapp server replacement on 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(DO_PREFIX) && path.endsWith(".do")) {
				String name = path.substring(DO_PREFIX.length(), path.length() - 3);
				byte[] body = answer(name, ex.getRequestURI().getRawQuery(), base(ex));
				if (body == null)
					send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json;charset=UTF-8", body);
			} else if (path.startsWith(AGENT_PREFIX) && page(path.substring(AGENT_PREFIX.length())) != null) {
				send(ex, 200, "text/html;charset=UTF-8",
						page(path.substring(AGENT_PREFIX.length())).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(UPLOAD_PREFIX)
					&& path.substring(UPLOAD_PREFIX.length()).matches("[A-Za-z0-9_-]+(/[A-Za-z0-9_-]+)*\\.(png|jpg)")) {
				send(ex, 200, "image/png", picture(path));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	/** The JSON answer of a .do endpoint; null when there is no such endpoint. */
	private byte[] answer(String name, String rawQuery, String base) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		try {
			Map<String, String> q = query(rawQuery);
			Map<String, Object> data;
			synchronized (store) {
				data = api.call(name, q, base);
			}
			if (data == null)
				return null;
			reply.put("statusCode", 1000);
			reply.put("message", "成功");
			reply.put("respData", data);
		} catch (Api.Failure f) {
			reply.put("statusCode", f.code);
			reply.put("message", f.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.put("statusCode", 9999);
			reply.put("message", "服务器内部错误");
		}
		return gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key, value;
			try {
				key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				throw new Api.Failure(9999, "参数编码错误");
			}
			if (!q.containsKey(key))
				q.put(key, value);
		}
		return q;
	}

	/** http://host:port the request came to (its Host header, when well formed). */
	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || !host.matches("[A-Za-z0-9.:\\-\\[\\]]+"))
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		return "http://" + host;
	}

	private static String page(String name) {
		String title, body;
		switch (name) {
		case "wzdb.jsp":
			title = "违章代办";
			body = "代您处理交通违章记录：核对违章信息、缴纳罚款、办理处理手续，完成后短信通知您。";
			break;
		case "njdb.jsp":
			title = "年检代办";
			body = "代您办理机动车年检：预约检测站、上线检测、领取检验合格标志，全程无需排队。";
			break;
		case "qtdb.jsp":
			title = "其他代办";
			body = "代您办理驾驶证换证、补证、车辆过户等车务，具体事项由客服与您电话确认。";
			break;
		default:
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body><h2>" + title + "</h2><p>"
				+ body + "</p><p>点击右上角“一键代办”提交申请。</p></body></html>";
	}

	/** A plain placeholder PNG: one solid disc, its colour derived from the path. */
	private byte[] picture(String path) throws IOException {
		synchronized (pictures) {
			byte[] png = pictures.get(path);
			if (png == null) {
				BufferedImage img = new BufferedImage(96, 72, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = img.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.8f));
				g.fillOval(12, 0, 72, 72);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				png = out.toByteArray();
				pictures.put(path, png);
			}
			return png;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
