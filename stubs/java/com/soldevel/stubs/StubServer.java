/*
 * Stand-in for the SDK's servers: the passport/login hosts, the pay hosts, config.example, the
 * support, service-centre and share hosts and ads.example (every name under .example that
 * stubs/hosts points at 127.0.0.1). It answers on 127.0.0.1:80 (http) and :443 (https, with the key
 * the build makes into target/stub-tls.p12 for those names; passwords over http are refused) what the
 * SDK's callers send and read, computed from each request and kept in memory: accounts and their passwords, guests by device,
 * Facebook/Google/QQ/web third-party ids bound to accounts, sessions (sid), friends, orders and their
 * receipts. Login answers are signed the way CometPassport.processSignin checks them.
 * Nothing is configured by default; tests seed the few server-side settings through the static set/add
 * methods below.
 */
package com.soldevel.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static final String TAG = "StubServer";
	// the salt CometPassport.processSignin adds when it checks a login answer's sign
	private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
	// the salt CometUtility.getBugReportSig puts in the service-centre and user-centre links
	private static final String PAGE_SALT = "YOUR_SIG_SALT";
	// the ret CometPassport.getAd reads as "no ad"
	private static final int NO_AD = 99002;

	private static class Account {
		String m_uid;
		String m_name;
		String m_password;
		boolean m_guest;
		String m_fbid = "";
	}

	private static HttpServer m_server = null;
	private static int m_lastUid = 100000;
	private static int m_lastOrder = 0;
	private static int m_lastSid = 0;
	private static final Map<String, Account> m_accounts = new HashMap<>();  // uid -> account
	private static final Map<String, String> m_names = new HashMap<>();      // username -> uid
	private static final Map<String, String> m_guests = new HashMap<>();     // device id -> guest uid
	private static final Map<String, String> m_devices = new HashMap<>();    // device id -> uid last signed in there with binding=1
	private static final Map<String, String> m_thirds = new HashMap<>();     // "fb:<id>", "google:<email>", "qq:<openid>", "<t>:<id>" -> uid
	private static final Map<String, String> m_sessions = new HashMap<>();   // sid -> uid
	private static final Map<String, JSONArray> m_friends = new HashMap<>(); // username -> friends
	private static final Map<String, JSONObject> m_orders = new HashMap<>(); // order id -> order
	private static final Set<String> m_amazonReceipts = new HashSet<>();
	private static final List<Map<String, String>> m_logs = new ArrayList<>();
	private static final Set<String> m_shares = new HashSet<>();              // "uid|appid|svrid" shared
	// seeded by tests
	private static final Map<String, JSONArray> m_checks = new HashMap<>();
	private static final Map<String, JSONArray> m_pushes = new HashMap<>();
	private static final Map<String, String> m_thirdProducts = new HashMap<>();
	private static final Map<String, JSONObject> m_ads = new HashMap<>();
	private static final Map<String, LinkedList<String>> m_replies = new HashMap<>();
	private static final Map<String, JSONObject> m_payOptions = new HashMap<>();
	private static boolean m_payDown = false;
	private static final Map<String, JSONObject> m_updates = new HashMap<>();
	private static final Set<String> m_blocked = new HashSet<>();              // device ids whose logins are refused

	/** Starts the server on 127.0.0.1:80 once per JVM; its threads are daemons. */
	public static synchronized void start() {
		if (m_server != null)
			return;
		final HttpServer[] made = new HttpServer[1];
		final Exception[] failed = new Exception[1];
		// the server's threads take the daemon flag of the thread that starts it
		Thread starter = new Thread(() -> {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
				for (HttpServer s : new HttpServer[] { server, tls }) {
					s.createContext("/", StubServer::handle);
					s.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread t = new Thread(r, TAG);
						t.setDaemon(true);
						return t;
					}));
					s.start();
				}
				made[0] = server;
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (made[0] == null)
			throw new IllegalStateException("cannot listen on 127.0.0.1:80 and :443", failed[0]);
		m_server = made[0];
		System.out.println(TAG + ": listening on 127.0.0.1:80 and :443");
	}

	/** TLS with the key in the trust store the JVM is given (-Djavax.net.ssl.trustStore), which the build makes for the stubs/hosts names. */
	private static SSLContext tlsContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	/** Sets the app checks /api/init hands out for appid (a JSON array; null clears). */
	public static synchronized void setChecks(String appid, String checksJson) {
		putOrClear(m_checks, appid, checksJson == null ? null : JSON.parseArray(checksJson));
	}

	/** Sets the push notifications /opts/data.php lists for appid (a JSON array of id, title, body, time_zone, start_time, stop_time; null clears). */
	public static synchronized void setPushNotifications(String appid, String notificationsJson) {
		putOrClear(m_pushes, appid, notificationsJson == null ? null : JSON.parseArray(notificationsJson));
	}

	/** Sets the third-pay product list /app_defines/<appid>.json serves (a JSON array of products; null clears, giving 404). */
	public static synchronized void setThirdProducts(String appid, String productsJson) {
		putOrClear(m_thirdProducts, appid, productsJson == null ? null : JSON.parseArray(productsJson).toJSONString());
	}

	/** Sets the web ad /api/showad offers for appid, shown after delaySeconds (null url clears). */
	public static synchronized void setAd(String appid, String url, int delaySeconds) {
		JSONObject ad = new JSONObject(true);
		ad.put("url", url);
		ad.put("delay", delaySeconds);
		putOrClear(m_ads, appid, url == null ? null : ad);
	}

	/** Leaves a support reply waiting for username; /interfaces/re2.ashx hands it out once. */
	public static synchronized void addSupportReply(String username, String tip) {
		m_replies.computeIfAbsent(username, k -> new LinkedList<>()).add(tip);
	}

	/** Sets the friend list /api/snsget answers for username, as /api/snsupdate would (a JSON array). */
	public static synchronized void setFriends(String username, String friendsJson) {
		m_friends.put(username, JSON.parseArray(friendsJson));
	}

	/** Sets the pay settings login answers carry for appid: thirdpay mode, thirdpaylevel, web_payment_level and the comma-separated storefront products. */
	public static synchronized void setPayOptions(String appid, int thirdPay, int thirdPayLevel, int webPayLevel, String products) {
		JSONObject options = new JSONObject(true);
		options.put("thirdpay", thirdPay);
		options.put("thirdpaylevel", thirdPayLevel);
		options.put("web_payment_level", webPayLevel);
		options.put("products", products);
		m_payOptions.put(appid, options);
	}

	/** Makes the /pay/ callbacks answer 503, as a pay server that cannot be reached (false brings it back). */
	public static synchronized void setPayDown(boolean down) {
		m_payDown = down;
	}

	/** Sets the update /api/init and login answers carry for appid: code 1 (may update) or 2 (must update), its url and message; 0 clears. */
	public static synchronized void setUpdate(String appid, int code, String url, String msg) {
		JSONObject update = new JSONObject(true);
		update.put("update_code", code);
		update.put("update_url", url);
		update.put("update_msg", msg);
		putOrClear(m_updates, appid, code == 0 ? null : update);
	}

	/** Refuses every login from deviceId with ret 92001, which tells the client to quit. */
	public static synchronized void blockDevice(String deviceId) {
		m_blocked.add(deviceId);
	}

	private static <T> void putOrClear(Map<String, T> map, String key, T value) {
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			System.out.println(TAG + ": " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path);
			synchronized (StubServer.class) {
				answer(ex, path, p);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static void answer(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		if (path.startsWith("/app_defines/") && path.endsWith(".json")) {
			String products = m_thirdProducts.get(path.substring("/app_defines/".length(), path.length() - ".json".length()));
			if (products == null)
				send(ex, 404, "text/plain", "no product list");
			else
				send(ex, 200, "application/json; charset=utf-8", products);
			return;
		}
		if (p.containsKey("password") && !(ex instanceof HttpsExchange)) {
			send(ex, 403, "text/plain", "passwords are taken over https only");
			return;
		}
		if (m_payDown && path.startsWith("/pay/")) {
			send(ex, 503, "text/plain", "pay server down");
			return;
		}
		switch (path) {
		case "/api/init": json(ex, init(p)); break;
		case "/api/signin": json(ex, signin(p)); break;
		case "/api/reg": json(ex, reg(p)); break;
		case "/api/device": json(ex, device(p)); break;
		case "/api/guest": json(ex, guest(p)); break;
		case "/api/fb": json(ex, third(p, "fb", p.get("fbid"))); break;
		case "/api/google": json(ex, third(p, "google", p.get("email"))); break;
		case "/api/qq": json(ex, third(p, "qq", p.get("openid"))); break;
		case "/api/sid": json(ex, sid(p)); break;
		case "/api/guestbind": json(ex, guestbind(p, false)); break;
		case "/api/guestpwd": json(ex, guestbind(p, true)); break;
		case "/api/bindfb": json(ex, bindfb(p)); break;
		case "/api/snsget": json(ex, snsget(p)); break;
		case "/api/snsupdate": json(ex, snsupdate(p)); break;
		case "/api/snsinvite": json(ex, ok()); break;
		case "/api/showad": json(ex, showad(p)); break;
		case "/api/adwall": json(ex, fail(NO_AD, "no ad wall for app " + p.get("appid"))); break;
		case "/api/user_create": json(ex, ok()); break;
		case "/opts/data.php": json(ex, pushes(p)); break;
		case "/srv/getorder.ashx": json(ex, getorder(p)); break;
		case "/srv/logs.ashx": m_logs.add(p); json(ex, ok()); break;
		case "/pay/googleplay/callback.ashx": json(ex, payOrder(p.get("receipt"))); break;
		case "/pay/tstore/callback.ashx": json(ex, payOrder(p.get("signdata") + " " + p.get("txid"))); break;
		// the pay server asks the NHN store for the payment's receipt, whose "extra" names the order
		case "/pay/naver/callback.ashx": json(ex, payOrder(NIAPActivity.getReceipt(p.get("paymentseq")))); break;
		case "/pay/amazonmpay/callback.ashx": json(ex, amazon(p)); break;
		case "/interfaces/re2.ashx": json(ex, reply(ex, p)); break;
		case "/interfaces/isshare.ashx": json(ex, isshare(ex, p)); break;
		case "/interfaces/share.ashx": m_shares.add(p.get("uid") + "|" + p.get("appid") + "|" + p.get("svrid")); json(ex, ok()); break;
		case "/api/login": webLogin(ex, p); break;
		case "/login": redirect(ex, p.get("continue")); break;
		case "/api/third": webThird(ex, p); break;
		case "/charge.ashx": page(ex, "Payment", "Game " + p.get("t") + ", server " + p.get("s") + ", level " + p.get("level"),
				link("comet://sdk_payment_callback", "Pay") + link("comet://sdk_googleplay_payment", "Google Play") + link("comet://sdk_webview_close", "Close")); break;
		case "/Question/": page(ex, "Report a problem", "Game " + p.get("t") + ", server " + p.get("s") + ", " + p.get("nickname"),
				link("comet://sdk_question_callback", "Send") + link("comet://sdk_webview_close", "Close")); break;
		case "/interfaces/fb_hd.aspx": page(ex, "I like", "Game " + p.get("appid") + ", server " + p.get("svrid") + ", " + p.get("nickname"), link("comet://sdk_webview_close", "Close")); break;
		case "/internal/appcheck": page(ex, "App check", "Received: " + new JSONObject(new HashMap<String, Object>(p)).toJSONString(), ""); break;
		case "/":
		case "/center.php": centre(ex, path, p); break;
		default: send(ex, 404, "text/plain", "not found: " + path);
		}
	}

	// ---- passport ----

	private static JSONObject init(Map<String, String> p) {
		JSONObject j = ok();
		j.put("update_code", 0);
		j.put("update_url", "");
		j.put("update_msg", "");
		if (m_updates.containsKey(p.get("appid")))
			j.putAll(m_updates.get(p.get("appid")));
		JSONArray checks = m_checks.get(p.get("appid"));
		j.put("checks", checks == null ? new JSONArray() : checks);
		return j;
	}

	private static JSONObject signin(Map<String, String> p) {
		Account a = byName(p.get("username"));
		if (a == null || a.m_password == null || !a.m_password.equals(p.get("password")))
			return signed(fail(1, "wrong username or password"), p);
		return login(a, p);
	}

	private static JSONObject reg(Map<String, String> p) {
		String name = p.get("username");
		String password = p.get("password");
		if (empty(name) || empty(password))
			return signed(fail(1, "username and password are required"), p);
		if (m_names.containsKey(name))
			return signed(fail(1, "username " + name + " is taken"), p);
		Account a = create(name, password, false);
		return login(a, p);
	}

	private static JSONObject device(Map<String, String> p) {
		Account a = m_accounts.get(m_devices.get(p.get("device_id")));
		if (a == null)
			return signed(fail(1, "no account has signed in on this device"), p);
		return login(a, p);
	}

	private static JSONObject guest(Map<String, String> p) {
		String did = p.get("device_id");
		if (empty(did))
			return signed(fail(1, "device_id is required"), p);
		Account a = m_accounts.get(m_guests.get(did));
		if (a == null) {
			a = create(null, null, true);
			m_guests.put(did, a.m_uid);
		}
		return login(a, p);
	}

	// sign-in by an id of another service (Facebook, Google, QQ, a web third party); the first sign-in makes the account
	private static JSONObject third(Map<String, String> p, String type, String id) {
		if (empty(id))
			return signed(fail(1, type + " id is required"), p);
		Account a = m_accounts.get(m_thirds.get(type + ":" + id));
		if (a == null) {
			a = create(null, null, false);
			a.m_name = type + a.m_uid;
			m_names.put(a.m_name, a.m_uid);
			m_thirds.put(type + ":" + id, a.m_uid);
			if (type.equals("fb"))
				a.m_fbid = id;
		}
		return login(a, p);
	}

	private static JSONObject sid(Map<String, String> p) {
		Account a = m_accounts.get(m_sessions.get(p.get("sid")));
		if (a == null)
			return signed(fail(1, "unknown or expired session"), p);
		return login(a, p);
	}

	// guestbind gives the guest a new username and password; guestpwd (old games) keeps its username and sets a password
	private static JSONObject guestbind(Map<String, String> p, boolean keepName) {
		Account a = m_accounts.get(p.get("uid"));
		String name = p.get("username");
		String password = p.get("password");
		if (a == null || !a.m_guest)
			return signed(fail(1, "not a guest account"), p);
		if (empty(name) || empty(password))
			return signed(fail(1, "username and password are required"), p);
		if (keepName && !name.equals(a.m_name))
			return signed(fail(1, "username does not match the guest account"), p);
		if (!keepName && m_names.containsKey(name))
			return signed(fail(1, "username " + name + " is taken"), p);
		m_names.remove(a.m_name);
		a.m_name = name;
		a.m_password = password;
		a.m_guest = false;
		m_names.put(name, a.m_uid);
		return login(a, p);
	}

	private static JSONObject bindfb(Map<String, String> p) {
		Account a = m_accounts.get(p.get("uid"));
		String fbid = p.get("fbid");
		if (a == null)
			return signed(fail(1, "unknown account"), p);
		if (empty(fbid))
			return signed(fail(1, "fbid is required"), p);
		String owner = m_thirds.get("fb:" + fbid);
		if (owner != null && !owner.equals(a.m_uid))
			return signed(fail(1, "this Facebook account is bound to another account"), p);
		m_thirds.put("fb:" + fbid, a.m_uid);
		a.m_fbid = fbid;
		return login(a, p);
	}

	private static Account create(String name, String password, boolean guest) {
		Account a = new Account();
		a.m_uid = String.valueOf(++m_lastUid);
		a.m_name = name == null ? "guest" + a.m_uid : name;
		a.m_password = password;
		a.m_guest = guest;
		m_accounts.put(a.m_uid, a);
		m_names.put(a.m_name, a.m_uid);
		return a;
	}

	private static Account byName(String name) {
		return name == null ? null : m_accounts.get(m_names.get(name));
	}

	// a successful login answer: a new session, the account, the app's pay settings, signed (ret 92001 for a refused device)
	private static JSONObject login(Account a, Map<String, String> p) {
		if (m_blocked.contains(p.get("device_id")))
			return signed(fail(92001, "this device may not sign in"), p);
		String sid = md5(a.m_uid + ":" + (++m_lastSid) + ":" + System.nanoTime());
		m_sessions.put(sid, a.m_uid);
		if ("1".equals(p.get("binding")) && !empty(p.get("device_id")))
			m_devices.put(p.get("device_id"), a.m_uid);
		JSONObject j = ok();
		j.put("uid", a.m_uid);
		j.put("username", a.m_name);
		j.put("sid", sid);
		// an unbound guest has no passport, which keeps the client's guest flag
		j.put("pid", a.m_guest ? "" : a.m_uid);
		j.put("passport", a.m_guest ? "" : a.m_name);
		JSONObject options = m_payOptions.get(p.get("appid"));
		j.put("thirdpay", options == null ? 0 : options.getIntValue("thirdpay"));
		j.put("thirdpaylevel", options == null ? 0 : options.getIntValue("thirdpaylevel"));
		j.put("web_payment_level", options == null ? 9999 : options.getIntValue("web_payment_level"));
		j.put("products", options == null ? "" : options.getString("products"));
		if (a.m_fbid.matches("[0-9]+"))
			j.put("facebookid", Long.parseLong(a.m_fbid));
		if (p.containsKey("accesstoken"))
			j.put("accesstoken", p.get("accesstoken"));
		if (m_updates.containsKey(p.get("appid")))
			j.putAll(m_updates.get(p.get("appid")));
		return signed(j, p);
	}

	// adds time and sign exactly as CometPassport.processSignin checks them, with the client's own time from the request
	private static JSONObject signed(JSONObject j, Map<String, String> p) {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		j.put("time", now);
		String ret = j.getString("ret");
		String uid = text(j, "uid");
		String name = text(j, "username");
		String clientTime = p.containsKey("time") ? p.get("time") : "";
		String ver = p.containsKey("ver") ? p.get("ver") : "";
		String check = ver.equals("2") ? clientTime + now + ret + uid + name + text(j, "pid") + text(j, "passport")
				: ver.equals("1") ? clientTime + now + ret + uid + name
				: now + ret + uid + name;
		j.put("sign", md5(md5(check) + SIGN_SALT));
		return j;
	}

	private static JSONObject snsget(Map<String, String> p) {
		JSONObject j = ok();
		JSONArray friends = m_friends.get(p.get("username"));
		j.put("friends", friends == null ? new JSONArray() : friends);
		return j;
	}

	private static JSONObject snsupdate(Map<String, String> p) {
		if (byName(p.get("username")) == null)
			return fail(1, "unknown account");
		try {
			m_friends.put(p.get("username"), JSON.parseArray(p.get("friends")));
		} catch (RuntimeException e) {
			return fail(1, "friends must be a JSON array");
		}
		return ok();
	}

	private static JSONObject showad(Map<String, String> p) {
		JSONObject ad = m_ads.get(p.get("appid"));
		if (ad == null)
			return fail(NO_AD, "no ad for app " + p.get("appid"));
		JSONObject j = ok();
		j.putAll(ad);
		return j;
	}

	private static JSONObject pushes(Map<String, String> p) {
		JSONArray list = m_pushes.get(p.get("appid"));
		JSONObject data = new JSONObject(true);
		data.put("notifications", list == null ? new JSONArray() : list);
		JSONObject j = ok();
		j.put("data", data);
		return j;
	}

	// ---- pay ----

	private static JSONObject getorder(Map<String, String> p) {
		if (empty(p.get("gameId")))
			return fail(1, "gameId is required");
		if (p.get("amount") == null || !p.get("amount").matches("[0-9]+"))
			return fail(1, "amount must be a whole number");
		JSONObject order = new JSONObject(true);
		order.putAll(p);
		order.put("orderid", String.format("ORD%010d", ++m_lastOrder));
		order.put("paid", false);
		m_orders.put(order.getString("orderid"), order);
		JSONObject j = ok();
		j.put("Msg", order.getString("orderid"));
		return j;
	}

	// accepts a receipt that names an unpaid order made by getorder.ashx
	private static JSONObject payOrder(String receipt) {
		JSONObject order = null;
		for (String token : String.valueOf(receipt).split("[^A-Za-z0-9]+"))
			if (m_orders.containsKey(token))
				order = m_orders.get(token);
		if (order == null)
			return fail(1, "the receipt names no order");
		if (order.getBooleanValue("paid"))
			return fail(1, "order " + order.getString("orderid") + " is already paid");
		order.put("paid", true);
		JSONObject j = ok();
		j.put("msg", "ok");
		j.put("orderid", order.getString("orderid"));
		j.put("price", order.getString("amount"));
		j.put("mark", order.getString("mark") == null ? "" : order.getString("mark"));
		return j;
	}

	// Amazon makes no order first: a receipt is accepted once, for a known account
	private static JSONObject amazon(Map<String, String> p) {
		Account a = m_accounts.get(p.get("passportid"));
		if (a == null || !a.m_name.equals(p.get("account")))
			return fail(1, "unknown account");
		if (empty(p.get("receiptid")) || m_amazonReceipts.contains(p.get("receiptid")))
			return fail(1, "receipt missing or already used");
		m_amazonReceipts.add(p.get("receiptid"));
		JSONObject j = ok();
		j.put("msg", "ok");
		return j;
	}

	// ---- support and share ----

	private static JSONObject reply(HttpExchange ex, Map<String, String> p) {
		LinkedList<String> waiting = m_replies.get(p.get("name"));
		if (waiting == null || waiting.isEmpty())
			return fail(0, "no reply");
		JSONObject j = ok();
		j.put("tip", waiting.removeFirst());
		j.put("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/Question/?t=" + p.get("gid") + "&s=" + p.get("s"));
		return j;
	}

	private static JSONObject isshare(HttpExchange ex, Map<String, String> p) {
		if (m_shares.contains(p.get("uid") + "|" + p.get("appid") + "|" + p.get("svrid")))
			return fail(1, "already shared");
		JSONObject j = ok();
		j.put("msg", "Share this game with your friends?");
		j.put("feed_text", "I am playing game " + p.get("appid") + " on server " + p.get("svrid"));
		j.put("feed_url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/interfaces/feed.aspx?appid=" + p.get("appid"));
		return j;
	}

	// ---- pages opened in a WebView ----

	// /api/login?data=<base64 JSON>: signs the account in on the web and goes on to "continue"
	private static void webLogin(HttpExchange ex, Map<String, String> p) throws IOException {
		JSONObject data;
		try {
			data = JSON.parseObject(new String(Base64.getMimeDecoder().decode(p.get("data")), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			page(ex, "Sign-in refused", "The sign-in data cannot be read.", "");
			return;
		}
		Account a = m_accounts.get(data.getString("uid"));
		if (a == null || !a.m_name.equals(data.getString("username")) || empty(data.getString("continue")))
			page(ex, "Sign-in refused", "Unknown account.", "");
		else
			redirect(ex, data.getString("continue"));
	}

	// /api/third?t=...: the other service's sign-in page; a given id signs in and leads to api_third_signin?sid=
	private static void webThird(HttpExchange ex, Map<String, String> p) throws IOException {
		String type = p.get("t");
		if (empty(p.get("id"))) {
			StringBuilder form = new StringBuilder("<form action=\"/api/third\">");
			for (String key : new String[] { "t", "appid", "fuid", "device_id" })
				form.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(html(p.get(key))).append("\">");
			form.append("<input name=\"id\"><input type=\"submit\" value=\"Sign in\"></form>");
			page(ex, "Sign in with " + type, "Your " + type + " account:", form.toString());
			return;
		}
		// a Facebook id signs in the same account as /api/fb
		JSONObject j = third(p, "facebook".equals(type) ? "fb" : empty(type) ? "third" : type, p.get("id"));
		redirect(ex, (ex instanceof HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host") + "/api/api_third_signin?sid=" + j.getString("sid"));
	}

	// the service centre ("/") and user centre ("/center.php") links carry CometUtility.getBugReportSig's sig
	private static void centre(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		String title = path.equals("/") ? "Service centre" : "User centre";
		String sig = md5(md5(p.get("appid") + "|" + p.get("s") + "|" + p.get("uid") + "|" + p.get("uname") + "|" + p.get("nickname") + "|" + PAGE_SALT) + p.get("time"));
		if (!sig.equals(p.get("sig")))
			page(ex, title, "The link's signature is wrong.", "");
		else
			page(ex, title, "Welcome " + p.get("uname") + " (game " + p.get("appid") + ", server " + p.get("s") + ")", link("comet://sdk_webview_close", "Close"));
	}

	// ---- plumbing ----

	private static JSONObject ok() {
		JSONObject j = new JSONObject(true);
		j.put("ret", 0);
		j.put("msg", "");
		return j;
	}

	private static JSONObject fail(int ret, String msg) {
		JSONObject j = new JSONObject(true);
		j.put("ret", ret);
		j.put("msg", msg);
		return j;
	}

	private static String text(JSONObject j, String key) {
		return j.getString(key) == null ? "" : j.getString(key);
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	// the query string and a form body, decoded
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(p, ex.getRequestURI().getRawQuery());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		parse(p, new String(body.toByteArray(), StandardCharsets.UTF_8));
		return p;
	}

	private static void parse(Map<String, String> p, String text) {
		if (empty(text))
			return;
		for (String pair : text.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0)
				p.put(decode(pair.substring(0, at)), decode(pair.substring(at + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String link(String href, String text) {
		return "<p><a href=\"" + html(href) + "\">" + html(text) + "</a></p>";
	}

	private static void page(HttpExchange ex, String title, String text, String body) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + html(title) + "</title></head><body><h1>"
				+ html(title) + "</h1><p>" + html(text) + "</p>" + body + "</body></html>");
	}

	private static void json(HttpExchange ex, JSONObject j) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", j.toJSONString());
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		if (empty(location)) {
			send(ex, 400, "text/plain", "no place to continue to");
			return;
		}
		ex.getResponseHeaders().set("Location", location);
		send(ex, 302, "text/html; charset=utf-8", link(location, "Continue"));
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
