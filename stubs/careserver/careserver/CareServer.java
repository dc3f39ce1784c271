// Stand-in for the care server (OSGiRMS/*.do pages and the wearers' photos, port 8087) and for the map
// service's coordinate converter (ag/coord/convert, port 80), written from the app's calls and from the
// way the app reads the replies. Every answer is built from the state loaded at start.
package careserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareServer {
	/** Two letters per page, followed in "msg" by the code: 00 ok, 01 no such account, 02 wrong data hash,
	 *  03 account already added on this device, 90 parameter missing, 99 anything else. */
	public static final Map<String, String> PAGE_CODES = Map.ofEntries(
			Map.entry("addaccount.do", "AA"), Map.entry("delaccount.do", "DA"), Map.entry("delallaccount.do", "DL"),
			Map.entry("getinfo.do", "GI"), Map.entry("getstatus.do", "GS"), Map.entry("applocation.do", "LO"),
			Map.entry("apprealtime.do", "RT"), Map.entry("apptrace.do", "TR"), Map.entry("appSOS.do", "SO"),
			Map.entry("appFALL.do", "FA"), Map.entry("appCALL.do", "CA"), Map.entry("appmedicine.do", "ME"),
			Map.entry("updatemedicine.do", "UM"), Map.entry("apphospital.do", "HO"), Map.entry("updatehospital.do", "UH"),
			Map.entry("pedometer.do", "PE"), Map.entry("vitalbp.do", "BP"), Map.entry("vitalbs.do", "BS"),
			Map.entry("vitaloxy.do", "OX"), Map.entry("vitalwt.do", "WT"));
	public static final String UNKNOWN_PAGE_CODE = "XX";

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("uuuu/MM/dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("uuuu/MM/dd");
	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm").withResolverStyle(ResolverStyle.STRICT);
	private static final Pattern TODAY = Pattern.compile("^today([+-]\\d+)?(?=\\s|$)");
	private static final Map<String, String[]> VITALS = Map.of(
			"vitalbp.do", new String[] { "bp", "systolic", "diastolic", "heartbeat" },
			"vitalbs.do", new String[] { "bs", "blood_sugar" },
			"vitaloxy.do", new String[] { "oxy", "oxygen", "heartbeat" },
			"vitalwt.do", new String[] { "wt", "bmi", "body_fat", "weight" });
	private static final String[] INFO = { "name", "phone", "sex", "address", "imei", "service", "img_url" };
	private static final String[] STATUS = { "time_on", "time_off", "off_type", "time_sync", "electricity", "psr_temp", "location", "fw" };
	private static final String[] TRACE = { "radius", "time", "electiicity", "location", "longitude", "latitude" };

	private final JSONObject state;
	private final List<String> requests = new ArrayList<String>();
	private final Map<String, Map<String, String>> lastQuery = new HashMap<String, Map<String, String>>();
	private HttpServer care, map;

	/** A failed check, carrying its two-digit code. */
	private static class Fail extends Exception {
		final String code;
		Fail(String code) { this.code = code; }
	}

	private CareServer(String json) throws JSONException {
		state = (JSONObject) dated(new JSONObject(json));
		for (String k : new String[] { "accounts", "devices", "images" }) {
			if (state.optJSONObject(k) == null) state.put(k, new JSONObject());
		}
	}

	public static CareServer start(Path dataFile) throws IOException {
		return start(Files.readString(dataFile));
	}

	/** Loads the state from the JSON text and listens on 127.0.0.1:8087 (care server) and 127.0.0.1:80 (converter). */
	public static CareServer start(String json) throws IOException {
		CareServer s;
		try {
			s = new CareServer(json);
		} catch (JSONException e) {
			throw new IOException("bad care server data: " + e.getMessage(), e);
		}
		InetAddress lo = InetAddress.getLoopbackAddress();
		try {
			s.care = HttpServer.create(new InetSocketAddress(lo, 8087), 0);
			s.care.createContext("/", s::care);
			s.care.start();
			s.map = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			s.map.createContext("/", s::convert);
			s.map.start();
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		return s;
	}

	public void stop() {
		if (care != null) care.stop(0);
		if (map != null) map.stop(0);
		care = map = null;
	}

	/** Pages asked so far, in order: "getinfo.do", ..., "img/<name>", "coord/convert". */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Decoded parameters of the last request to that page, or null. */
	public synchronized Map<String, String> query(String page) {
		return lastQuery.get(page);
	}

	/** num1..num5 and switch1..switch5 of the account. */
	public synchronized Map<String, String> medicine(String account) {
		return slots(account, "medicine", 5);
	}

	/** num1..num2 and switch1..switch2 of the account. */
	public synchronized Map<String, String> hospital(String account) {
		return slots(account, "hospital", 2);
	}

	/** Accounts registered by the device, with their push tokens. */
	public synchronized Map<String, String> registrations(String uuid) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		JSONObject d = state.optJSONObject("devices").optJSONObject(uuid);
		if (d != null) for (String k : keys(d)) m.put(k, d.optString(k));
		return m;
	}

	/** The whole state as JSON text. */
	public synchronized String state() {
		return state.toString();
	}

	public static void main(String[] args) throws IOException {
		start(Path.of(args.length > 0 ? args[0] : "stubs/careserver/sample-data.json"));
		System.out.println("care server on 127.0.0.1:8087, converter on 127.0.0.1:80");
	}

	private Map<String, String> slots(String account, String kind, int n) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		JSONObject a = state.optJSONObject("accounts").optJSONObject(account);
		if (a == null) return null;
		JSONObject s = a.optJSONObject(kind) != null ? a.optJSONObject(kind) : new JSONObject();
		for (int i = 1; i <= n; i++) {
			m.put("num" + i, s.optString("num" + i, "none"));
			m.put("switch" + i, s.optString("switch" + i, "off"));
		}
		return m;
	}

	private void care(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/img/")) {
			String colour;
			synchronized (this) {
				requests.add(path.substring(1));
				colour = state.optJSONObject("images").optString(path.substring(5), null);
			}
			if (colour == null) send(ex, 404, "text/plain", new byte[0]);
			else send(ex, 200, "image/png", png(48, 48, Integer.parseInt(colour.replace("#", ""), 16)));
			return;
		}
		if (!path.startsWith("/OSGiRMS/")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String page = path.substring("/OSGiRMS/".length());
		JSONObject head = new JSONObject();
		try {
			synchronized (this) {
				requests.add(page);
				lastQuery.put(page, q);
				String letters = PAGE_CODES.getOrDefault(page, UNKNOWN_PAGE_CODE);
				JSONObject out = new JSONObject();
				String code = "00";
				try {
					answer(page, q, out);
				} catch (Fail f) {
					code = f.code;
				} catch (RuntimeException | JSONException e) {
					code = "99";
				}
				head.put("status", code.equals("00") ? 0 : 1).put("msg", letters + code);
				if (code.equals("00")) for (String k : keys(out)) head.put(k, out.get(k));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(ex, 200, "application/json; charset=UTF-8", new JSONArray().put(head).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void answer(String page, Map<String, String> q, JSONObject out) throws Fail, JSONException {
		if (!PAGE_CODES.containsKey(page)) throw new Fail("99");
		JSONObject devices = state.getJSONObject("devices");
		if (page.equals("delallaccount.do")) {
			need(q, "device", "UUID");
			devices.remove(q.get("UUID"));
			return;
		}
		if (page.equals("delaccount.do")) {
			need(q, "account", "token", "device", "UUID");
			account(q);
			JSONObject d = devices.optJSONObject(q.get("UUID"));
			if (d != null) d.remove(q.get("account"));
			return;
		}
		need(q, "account", "data", "timeStamp", "UUID");
		switch (page) {
		case "addaccount.do": need(q, "token", "device"); break;
		case "updatemedicine.do": case "updatehospital.do": need(q, "number", "action", "datetime"); break;
		case "pedometer.do": need(q, "start_time", "end_time"); break;
		}
		JSONObject a = account(q);
		if (!sha256(q.get("account") + a.getString("password") + q.get("timeStamp")).equals(q.get("data"))) throw new Fail("02");
		time(q.get("timeStamp"));
		switch (page) {
		case "addaccount.do":
			JSONObject d = devices.optJSONObject(q.get("UUID"));
			if (d == null) devices.put(q.get("UUID"), d = new JSONObject());
			if (d.has(q.get("account"))) throw new Fail("03");
			d.put(q.get("account"), q.get("token"));
			copy(a, INFO, out);
			break;
		case "getinfo.do": copy(a, INFO, out); break;
		case "getstatus.do": copy(a.getJSONObject("status"), STATUS, out); break;
		case "applocation.do": position(a.optJSONObject("sos"), out); break;
		case "apprealtime.do": position(a.optJSONObject("realtime"), out); break;
		case "apptrace.do":
			List<JSONObject> points = sorted(a.optJSONArray("trace"), "time", 1);
			out.put("count", points.size());
			for (String k : TRACE) {
				JSONArray arr = new JSONArray();
				// a point lacking a field gives an empty object in that array
				for (JSONObject p : points) arr.put(new JSONObject().put(k, p.opt(k)));
				out.put(k, arr);
			}
			break;
		case "appSOS.do": out.put("Data", new JSONArray(sorted(events(a, "sos"), "datatime", -1))); break;
		case "appFALL.do": out.put("Data", new JSONArray(sorted(events(a, "fall"), "datatime", -1))); break;
		case "appCALL.do": out.put("Data", new JSONArray(sorted(events(a, "call"), "start_time", -1))); break;
		case "appmedicine.do": for (Map.Entry<String, String> e : slots(q.get("account"), "medicine", 5).entrySet()) out.put(e.getKey(), e.getValue()); break;
		case "apphospital.do": for (Map.Entry<String, String> e : slots(q.get("account"), "hospital", 2).entrySet()) out.put(e.getKey(), e.getValue()); break;
		case "updatemedicine.do": update(a, "medicine", 5, q); break;
		case "updatehospital.do": update(a, "hospital", 2, q); break;
		case "pedometer.do":
			LocalDateTime from = time(q.get("start_time")), to = time(q.get("end_time"));
			JSONArray walks = new JSONArray();
			for (JSONObject w : sorted(a.optJSONArray("pedometer"), "start", 1)) {
				LocalDateTime start = time(w.getString("start"));
				if (!start.isBefore(from) && !start.isAfter(to)) walks.put(w);
			}
			out.put("Data", walks);
			break;
		default:
			String[] v = VITALS.get(page);
			JSONObject vitals = a.optJSONObject("vitals");
			List<JSONObject> records = sorted(vitals == null ? null : vitals.optJSONArray(v[0]), "time", 1);
			for (int i = 1; i < v.length; i++) {
				JSONArray arr = new JSONArray();
				for (JSONObject r : records) arr.put(new JSONObject().put("value", r.get(v[i])).put("time", r.getString("time")));
				out.put(v[i], arr);
			}
		}
	}

	private static void need(Map<String, String> q, String... names) throws Fail {
		for (String n : names) {
			String v = q.get(n);
			if (v == null || (v.isEmpty() && !n.equals("token"))) throw new Fail("90");
		}
	}

	private JSONObject account(Map<String, String> q) throws Fail {
		JSONObject a = state.optJSONObject("accounts").optJSONObject(q.get("account"));
		if (a == null) throw new Fail("01");
		return a;
	}

	private static LocalDateTime time(String s) throws Fail {
		try {
			return LocalDateTime.parse(s, TIME);
		} catch (RuntimeException e) {
			throw new Fail("99");
		}
	}

	private void update(JSONObject a, String kind, int n, Map<String, String> q) throws Fail, JSONException {
		int number;
		try {
			number = Integer.parseInt(q.get("number"));
			if (kind.equals("medicine")) LocalTime.parse(q.get("datetime"), HHMM);
			else LocalDateTime.parse(q.get("datetime"), TIME);
		} catch (RuntimeException e) {
			throw new Fail("99");
		}
		String action = q.get("action");
		if (number < 1 || number > n || !(action.equals("on") || action.equals("off"))) throw new Fail("99");
		JSONObject s = a.optJSONObject(kind);
		if (s == null) a.put(kind, s = new JSONObject());
		s.put("num" + number, q.get("datetime")).put("switch" + number, action);
	}

	private static JSONArray events(JSONObject a, String kind) {
		JSONObject e = a.optJSONObject("events");
		return e == null ? null : e.optJSONArray(kind);
	}

	private static void position(JSONObject p, JSONObject out) throws JSONException {
		for (String k : new String[] { "data", "station", "mark" }) {
			JSONArray arr = new JSONArray();
			if (p != null && p.optJSONObject(k) != null) arr.put(p.getJSONObject(k));
			out.put(k, arr);
		}
	}

	private static void copy(JSONObject from, String[] names, JSONObject out) throws JSONException {
		for (String k : names) out.put(k, from.get(k));
	}

	/** The objects of the array ordered by a "yyyy/MM/dd HH:mm:ss" field: dir 1 oldest first, -1 newest first. */
	private static List<JSONObject> sorted(JSONArray arr, String key, int dir) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			list.add(arr.getJSONObject(i));
			list.get(i).getString(key);
		}
		list.sort((x, y) -> dir * x.optString(key).compareTo(y.optString(key)));
		return list;
	}

	private static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) list.add(it.next());
		return list;
	}

	/** Replaces "today", "today-3", "today+6" at the start of any string value by that day as yyyy/MM/dd. */
	private static Object dated(Object v) throws JSONException {
		if (v instanceof JSONObject o) {
			for (String k : keys(o)) o.put(k, dated(o.get(k)));
		} else if (v instanceof JSONArray a) {
			for (int i = 0; i < a.length(); i++) a.put(i, dated(a.get(i)));
		} else if (v instanceof String s) {
			Matcher m = TODAY.matcher(s);
			if (m.find()) return LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))).format(DAY) + s.substring(m.end());
		}
		return v;
	}

	/** The map service's converter: GCJ-02 (from=2) to BD-09 (to=4), x = longitude, y = latitude, answers Base64. */
	private void convert(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		synchronized (this) {
			requests.add("coord/convert");
			lastQuery.put("coord/convert", q);
		}
		if (!ex.getRequestURI().getPath().equals("/ag/coord/convert")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String reply = "{\"error\":1}";
		try {
			// Only from=2 with to=4 is converted here, and any other pair gets the {"error":1}
			// reply, whereas the map service also converts from=0 (GPS) coordinates to=4.
			if ("2".equals(q.get("from")) && "4".equals(q.get("to"))) {
				double x = Double.parseDouble(q.get("x")), y = Double.parseDouble(q.get("y"));
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
				double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
				reply = "{\"error\":0,\"x\":\"" + base64(z * Math.cos(theta) + 0.0065) + "\",\"y\":\"" + base64(z * Math.sin(theta) + 0.006) + "\"}";
			}
		} catch (RuntimeException e) {
			// unreadable x or y: error reply
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static String base64(double d) {
		return Base64.getEncoder().encodeToString(Double.toString(d).getBytes(StandardCharsets.US_ASCII));
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				q.putIfAbsent(k, v);
			}
		}
		return q;
	}

	private static String sha256(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** A solid w x h PNG of one RGB colour. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(zipped)) {
			raw.writeTo(d);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
