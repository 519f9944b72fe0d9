// Stand-in for the game's servers, none of which can be had: one small HTTP server on 127.0.0.1
// port 80, and HTTPS on port 443 with the key that the build makes, that answers for every host
// the game calls (stubs/hosts maps their names here). It keeps
// the requests it received and its own state: the release on offer, redeem codes, ads config,
// display ads on offer, point balances and the Weibo SMS numbers.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServers implements HttpHandler {
	public static final String STAT = "stat.analytics.example";
	public static final String REDEEM = "game.example";
	public static final String SWITCHING = "switching.atm.jalvatia.org";
	public static final String AD_NETWORK = "www.adnetwork.example";
	public static final String AD_SERVICE = "www.adservice.example";
	public static final String OFFER_WALL = "www.offerwall.example";
	public static final String WEIBO = "api.weibo.cn";
	public static final String CURRENCY_NAME = "coins";

	private static GameServers instance = null;

	/** One request as the server read it; a name sent twice keeps both values, in order. */
	public static class Request {
		public final String host;
		public final String path;
		public final Map<String, List<String>> params;
		/** Whether it came over HTTPS. */
		public final boolean secure;

		Request(String host, String path, Map<String, List<String>> params, boolean secure) {
			this.host = host;
			this.path = path;
			this.params = params;
			this.secure = secure;
		}

		/** The last value sent under the name, or null. */
		public String get(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(values.size() - 1);
		}

		String first(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(0);
		}
	}

	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, String> appSecrets = new HashMap<String, String>();
	private final Map<String, String> adsConfigs = new HashMap<String, String>();
	private final Map<String, String> displayAds = new HashMap<String, String>();
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	private final Set<String> awardGuids = new HashSet<String>();
	private final Map<String, Integer> redeemCoins = new HashMap<String, Integer>();
	private final Map<String, String> redeemStates = new HashMap<String, String>();
	private final List<JSONObject> sessionDays = new ArrayList<JSONObject>();
	private boolean refuseReports;
	private boolean forgeRedeemSignatures;
	private String releasePublisher;
	private String releaseVersion;
	private byte[] releaseApk;
	private String smsNumbers;

	/** Starts the server once and returns it; later calls return the running one. */
	public static synchronized GameServers start() throws Exception {
		if (instance == null) {
			GameServers servers = new GameServers();
			servers.reset();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			for (HttpServer each : new HttpServer[] { server, secureServer }) {
				each.createContext("/", servers);
				each.setExecutor(Executors.newCachedThreadPool());
				each.start();
			}
			instance = servers;
		}
		return instance;
	}

	/** Forgets every request and puts back the state the servers start with. */
	public synchronized void reset() {
		requests.clear();
		appSecrets.clear();
		adsConfigs.clear();
		displayAds.clear();
		balances.clear();
		awardGuids.clear();
		redeemCoins.clear();
		redeemStates.clear();
		sessionDays.clear();
		refuseReports = false;
		forgeRedeemSignatures = false;
		releasePublisher = null;
		releaseVersion = null;
		releaseApk = null;
		registerApp("YOUR_JALVATIA_ID", "YOUR_JALVATIA_SECRET_KEY");
		setAdsConfig("YOUR_JALVATIA_ID", false, 75, 15);
		offerDisplayAd("Game", "<html><body style=\"background:#1565c0;color:#fff\">Game ad</body></html>");
		offerDisplayAd("PauseGame", "<html><body style=\"background:#6a1b9a;color:#fff\">Pause ad</body></html>");
		setSmsNumbers("1069000000001", "1069000000002", "1069000000003", "1069000000004");
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	public synchronized List<Request> requests(String host, String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : requests) {
			if (request.host.equals(host) && request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	public synchronized void registerApp(String appId, String secretKey) {
		appSecrets.put(appId, secretKey);
	}

	public synchronized void setRefuseReports(boolean refuse) {
		refuseReports = refuse;
	}

	/** The days of play received in session reports, as the stand-in read them. */
	public synchronized List<JSONObject> sessionDays() {
		return new ArrayList<JSONObject>(sessionDays);
	}

	public synchronized void offerRelease(String publisher, String versionName, byte[] apk) {
		releasePublisher = publisher;
		releaseVersion = versionName;
		releaseApk = apk;
	}

	public synchronized void addRedeemCode(String code, int coins) {
		redeemCoins.put(code, coins);
		redeemStates.put(code, "unused");
	}

	public synchronized String redeemCodeState(String code) {
		return redeemStates.get(code);
	}

	public synchronized void setForgeRedeemSignatures(boolean forge) {
		forgeRedeemSignatures = forge;
	}

	public synchronized void setAdsConfig(String appId, boolean adMob, int interval, int duration) {
		adsConfigs.put(appId, "{\"other-sdks\":{\"AdMob\":" + (adMob ? 1 : 0) + "},\"JalvaTia\":{\"Impress-Interval\":"
				+ interval + ",\"Impress-Duration\":" + duration + "}}");
	}

	public synchronized void offerDisplayAd(String adName, String html) {
		displayAds.put(adName, html);
	}

	public synchronized void withdrawDisplayAds() {
		displayAds.clear();
	}

	public synchronized void setBalance(String userId, int points) {
		balances.put(userId, points);
	}

	public synchronized int balance(String userId) {
		Integer points = balances.get(userId);
		return points == null ? 0 : points;
	}

	public synchronized void setSmsNumbers(String cmcc, String unicom, String telecom, String fallback) {
		smsNumbers = "<?xml version=\"1.0\" encoding=\"utf-8\"?><numbers><cmcc>" + cmcc + "</cmcc><unicom>" + unicom
				+ "</unicom><telecom>" + telecom + "</telecom><fallback>" + fallback + "</fallback></numbers>";
	}

	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		Request request = new Request(host, exchange.getRequestURI().getPath(),
				parseQuery(exchange.getRequestURI().getRawQuery()), exchange instanceof HttpsExchange);
		byte[] body;
		synchronized (this) {
			requests.add(request);
			body = answer(request);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	private static Map<String, List<String>> parseQuery(String query) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, new ArrayList<String>());
			}
			params.get(name).add(value);
		}
		return params;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private byte[] answer(Request request) {
		String text = null;
		if (request.host.equals(STAT)) {
			text = statAnswer(request);
			if (text == null && request.path.equals("/release/FishingJoy.apk")) {
				return releaseApk;
			}
		} else if (request.host.equals(REDEEM) && request.path.equals("/bydr/index.php")) {
			text = redeemAnswer(request);
		} else if (request.host.equals(SWITCHING) && request.path.equals("/v1/")) {
			text = adsConfigs.get(request.get("appid"));
			text = text != null ? text : "unknown app";
		} else if (request.host.equals(AD_NETWORK) && request.path.equals("/click/connect")) {
			text = request.get("verifier") != null ? actionAnswer(request) : connectAnswer(request);
		} else if (request.host.equals(AD_NETWORK) && request.path.equals("/click/set_publisher_user_id")) {
			text = connectAnswer(request);
		} else if (request.host.equals(AD_SERVICE) || request.host.equals(OFFER_WALL)) {
			text = adServiceAnswer(request);
		} else if (request.host.equals(WEIBO) && request.path.equals("/interface/f/ttt/v3/getwmsmsnum.php")) {
			text = smsNumbers;
		}
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	private String statAnswer(Request request) {
		if (!request.path.equals("/index.php")) {
			return null;
		}
		String op = request.get("op");
		if ("checkupdate".equals(op)) {
			if (releaseVersion == null) {
				return "{\"status\":\"none\"}";
			}
			return "{\"version_now\":\"" + releaseVersion + "\",\"url\":\"http://" + STAT
					+ "/release/FishingJoy.apk\",\"path\":\"" + releasePublisher + "\"}";
		}
		if (refuseReports || request.get("uid") == null) {
			return "{\"status\":\"error\"}";
		}
		if ("session".equals(op)) {
			try {
				JSONArray days = new JSONArray(request.get("data"));
				for (int i = 0; i < days.length(); i++) {
					sessionDays.add(days.getJSONObject(i));
				}
			} catch (Exception e) {
				return "{\"status\":\"error\"}";
			}
		}
		return "{\"status\":\"ok\"}";
	}

	private String redeemAnswer(Request request) {
		String code = request.get("magcode/codeVerifi/code");
		String timestamp = request.get("timestamp");
		String status = request.get("status");
		if (code == null || !String.valueOf(redeemSign(code + "," + timestamp + "," + status)).equals(request.get("sign"))) {
			return "{\"status\":\"bad sign\"}";
		}
		String state = redeemStates.get(code);
		if (state == null) {
			return "{\"status\":\"invalid code\"}";
		}
		if (state.equals("used")) {
			return "{\"status\":\"code used\"}";
		}
		if (status.equals("used")) {
			redeemStates.put(code, "used");
			return "{\"status\":\"ok\"}";
		}
		String info = String.valueOf(redeemCoins.get(code));
		long sign = redeemSign(info + "," + timestamp) + (forgeRedeemSignatures ? 1 : 0);
		return "{\"status\":\"ok\",\"info\":\"" + info + "\",\"sign\":\"" + sign + "\"}";
	}

	/** The hash both sides sign redeem requests and answers with. */
	private static long redeemSign(String str) {
		long code = 0;
		for (int idx = str.length() - 1; idx >= 0; idx--) {
			long ch = str.charAt(idx);
			code = (code << 6 & 0x0fffffff) + ch + (ch << 14);
			long k = code & 0x0fe00000;
			if (k != 0) {
				code ^= k >> 21;
			}
		}
		return code;
	}

	private String connectAnswer(Request request) {
		boolean known = appSecrets.containsKey(request.get("app_id"));
		return known && request.get("udid") != null && request.get("device_type") != null ? "ok\n" : "error\n";
	}

	/** A completed pay-per-action: the first app_id is the action, the verifier is over the app's. */
	private String actionAnswer(Request request) {
		String appId = request.get("app_id");
		String verifier = sha256(appId + ":" + request.get("udid") + ":" + request.get("timestamp") + ":" + appSecrets.get(appId));
		boolean ok = appSecrets.containsKey(appId) && verifier.equals(request.get("verifier"))
				&& request.params.get("app_id").size() == 2 && request.first("app_id").length() > 0;
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PBConnectReplyObject><Success>" + ok
				+ "</Success></PBConnectReplyObject>";
	}

	private String adServiceAnswer(Request request) {
		String path = request.path;
		if (path.equals("/click/display_ad")) {
			String html = displayAds.get(request.get("adname"));
			return html != null ? html : "-1";
		}
		if (path.equals("/click/add_register")) {
			String userInfo = request.get("userinfo");
			return userInfo != null && userInfo.length() > 0 && connectAnswer(request).equals("ok\n") ? "1" : "0";
		}
		if (path.equals("/click/get_offers/webpage")) {
			return "<html><body><h1>Offers</h1><a href=\"http://ws.adredirect.example/offer/1\">Offer 1</a></body></html>";
		}
		String user = request.get("publisher_user_id");
		if (user == null || !appSecrets.containsKey(request.get("app_id"))) {
			return pointsReply(false, "Unknown app or user", 0);
		}
		int points = balance(user);
		if (path.equals("/get_vg")) {
			return pointsReply(true, null, points);
		}
		int amount = Integer.parseInt(request.get("tap_points"));
		if (path.equals("/purchase_vg/spend")) {
			if (amount <= 0 || amount > points) {
				return pointsReply(false, "Balance too low", points);
			}
			balances.put(user, points - amount);
			return pointsReply(true, null, points - amount);
		}
		if (path.equals("/points/award")) {
			String appId = request.get("app_id");
			String guid = request.get("guid");
			String verifier = sha256(appId + ":" + request.get("udid") + ":" + request.get("timestamp") + ":"
					+ appSecrets.get(appId) + ":" + amount + ":" + guid);
			if (amount <= 0 || !verifier.equals(request.get("verifier")) || !awardGuids.add(guid)) {
				return pointsReply(false, "Award refused", points);
			}
			balances.put(user, points + amount);
			return pointsReply(true, null, points + amount);
		}
		return null;
	}

	private static String pointsReply(boolean success, String message, int points) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><PBConnectReplyObject><Success>" + success + "</Success>"
				+ (message != null ? "<Message>" + message + "</Message>" : "")
				+ "<UserAccountObject><TapPoints>" + points + "</TapPoints><CurrencyName>" + CURRENCY_NAME
				+ "</CurrencyName></UserAccountObject></PBConnectReplyObject>";
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
