// Server stand-in (stubs/server): one small server for the content server (mobile.portal.example, /sc-app/app/),
// the image hosts (/framework2/ImgPreview.aspx, /images/), the web pages (/pages/) and the push server
// (/satpushdemo/WebService.asmx/), listening on this machine (127.0.0.1) on port 80 (http) and 443 (https, with a
// self-signed certificate made at start into target/stub-server/keystore.p12). stubs/hosts maps the code's host
// names here. It answers from the content store under stubs/store/. Uses only the JDK.
// Standalone: javac -d target/stub-server/classes stubs/server/stubserver/*.java
//             java -cp target/stub-server/classes stubserver.StubServer      (from the project directory, as root)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public final class StubServer {

	/** The billing service; it answers unpaid. Only test code may put a paying one here. */
	public static volatile Billing billing = Billing.UNPAID;

	/** Projects taken out of service: their definition call answers "out". */
	public static final Set<String> retired = Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<String, Boolean>());

	static final String STOREPASS = "stubpass";
	static final String PING = "stubserver";

	private static boolean started, listening;
	private static boolean verbose;
	private static File root;
	private static Content content;
	private static Carrier carrier;
	private static final Push push = new Push();

	private StubServer() {}

	/**
	 * Starts the stand-in once per JVM. If ports 80/443 are already held by a running stand-in, it returns and
	 * that one answers. The project directory is the working directory, or -Dstubserver.root.
	 */
	public static synchronized void ensureStarted() {
		if (started) return;
		root = new File(System.getProperty("stubserver.root", ".")).getAbsoluteFile().toPath().normalize().toFile();
		if (!new File(root, "stubs/store").isDirectory())
			throw new IllegalStateException("stub server: no stubs/store under " + root + " (set -Dstubserver.root)");
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
		content = new Content();
		carrier = new Carrier();
		final Exception[] failure = new Exception[1];
		// started from a daemon thread, so the servers' own threads are daemons and never hold the JVM open
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					listen();
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		}, "stub-server-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] instanceof BindException && pingRunning()) {
			log("ports 80/443 already held by a running stand-in; using it");
		} else if (failure[0] != null) {
			throw new IllegalStateException("stub server did not start: " + failure[0], failure[0]);
		}
		listening = failure[0] == null;
		started = true;
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		ensureStarted();
		if (!listening) return;
		System.out.println("stub server: http://127.0.0.1:80 and https://127.0.0.1:443, store " + new File(root, "stubs/store"));
		new CountDownLatch(1).await();
	}

	private static void listen() throws Exception {
		File ks = Keys.ensureKeystore(root, hosts());
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
		KeyStore store = Keys.load(ks);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, STOREPASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), new TrustManager[0], null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		http.createContext("/", handler);
		https.createContext("/", handler);
		http.setExecutor(pool);
		https.setExecutor(pool);
		http.start();
		https.start();
	}

	/** Host names from stubs/hosts (the certificate names them all). */
	static List<String> hosts() throws IOException {
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(root, "stubs/hosts").toPath(), UTF8)) {
			int hash = line.indexOf('#');
			if (hash >= 0) line = line.substring(0, hash);
			String[] parts = line.trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) if (!names.contains(parts[i])) names.add(parts[i]);
		}
		return names;
	}

	private static boolean pingRunning() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/ping").openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200 && PING.equals(new String(readAll(c.getInputStream()), UTF8).trim());
		} catch (IOException e) {
			return false;
		}
	}

	// ---- one request ----

	private static void serve(HttpExchange ex) throws IOException {
		Req r = null;
		Reply reply;
		try {
			r = new Req(ex);
			reply = route(r);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.json(500, Json.obj("code", 500, "message", String.valueOf(e)));
		}
		if (verbose) log(ex.getRequestMethod() + " " + (r == null ? "?" : r.host) + ex.getRequestURI() + " -> " + reply.status);
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.getResponseHeaders().set("Cache-Control", "max-age=" + reply.maxAge);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		} finally {
			ex.close();
		}
	}

	private static Reply route(Req r) throws Exception {
		String p = r.path;
		if (p.equals("/stub/ping")) return new Reply(200, "text/plain", PING.getBytes(UTF8));
		for (String base : new String[] {"/sc-app/app/", "/CMSGenerator/app/"}) {
			if (p.startsWith(base)) {
				String rel = p.substring(base.length());
				if (rel.startsWith("validation/") || rel.startsWith("msisdn/")) return carrier.handle(r, rel);
				return content.handle(r, rel);
			}
		}
		if (p.startsWith("/satpushdemo/WebService.asmx/")) return push.handle(r, p.substring("/satpushdemo/WebService.asmx/".length()));
		if (p.endsWith("/ImgPreview.aspx")) return Images.preview(r);
		for (String dir : new String[] {"images", "pages", "media", "files", "apk"}) {
			if (p.startsWith("/" + dir + "/")) return file(dir, p.substring(dir.length() + 2));
		}
		return Reply.json(404, Json.obj("code", 404, "message", "no such path " + p));
	}

	/** A file of the store, from stubs/store/<dir>/<name>. */
	static Reply file(String dir, String name) throws IOException {
		File f = storeFile(dir + "/" + name);
		if (name.isEmpty() || name.contains("..") || name.contains("/") || !f.isFile())
			return Reply.json(404, Json.obj("code", 404, "message", "no such file " + dir + "/" + name));
		String n = name.toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".mp4") ? "video/mp4"
				: n.endsWith(".wav") ? "audio/wav" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream";
		Reply reply = new Reply(200, type, Files.readAllBytes(f.toPath()));
		reply.maxAge = 300;
		return reply;
	}

	static Carrier carrier() {
		return carrier;
	}

	static File storeFile(String rel) {
		return new File(root, "stubs/store/" + rel);
	}

	/** A JSON file of the store, parsed. */
	static Object readStore(String rel) {
		try {
			return Json.parse(new String(Files.readAllBytes(storeFile(rel).toPath()), UTF8));
		} catch (IOException e) {
			throw new IllegalStateException("stub store: cannot read " + rel, e);
		}
	}

	static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	static final java.nio.charset.Charset UTF8 = java.nio.charset.Charset.forName("UTF-8");

	// ---- what the push part kept, for tests to look at (read-only views) ----

	/** Registered devices by uid: the fields of their last registerToken. */
	public static Map<String, Map<String, String>> registrations() {
		return Collections.unmodifiableMap(push.registrations);
	}

	/** Topics by uid. */
	public static Map<String, Set<String>> topics() {
		return Collections.unmodifiableMap(push.topics);
	}

	/** Profile values by uid (data -> value). */
	public static Map<String, Map<String, String>> profiles() {
		return Collections.unmodifiableMap(push.profiles);
	}

	/** The event requests, in arrival order. */
	public static List<Map<String, String>> events() {
		return Collections.unmodifiableList(push.events);
	}

	/** The metrics requests, in arrival order. */
	public static List<Map<String, String>> metrics() {
		return Collections.unmodifiableList(push.metrics);
	}

	/** Every push request, in arrival order, with its method under "_method". */
	public static List<Map<String, String>> pushRequests() {
		return Collections.unmodifiableList(push.requests);
	}

	/** Ratings recorded by setrating/ and ratings/ (item id -> rating). */
	public static synchronized Map<String, String> ratings() {
		return content == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(content.ratings);
	}

	/** Whether the carrier stand-in holds this number as subscribed now. */
	public static synchronized boolean isSubscribed(String msisdn) {
		return carrier != null && carrier.subscribed.contains(msisdn);
	}

	// ---- request and reply ----

	static final class Req {
		final String method, path, host, userAgent, rawQuery;
		/** Query and form fields, decoded. */
		final Map<String, String> params = new LinkedHashMap<String, String>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getPath();
			rawQuery = ex.getRequestURI().getRawQuery();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "mobile.portal.example" : h.replaceFirst(":\\d+$", "");
			String ua = ex.getRequestHeaders().getFirst("User-Agent");
			userAgent = ua == null ? "" : ua;
			parse(rawQuery);
			if ("POST".equals(method)) parse(new String(readAll(ex.getRequestBody()), UTF8));
		}

		private void parse(String s) throws IOException {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				if (!k.isEmpty()) params.put(k, v);
			}
		}

		/** A parameter, "" when absent. */
		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		int intParam(String key, int def) {
			try {
				return Integer.parseInt(p(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		int maxAge;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, Object value) {
			return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(UTF8));
		}

		static Reply ok(Object value) {
			return json(200, value);
		}
	}

	/** Makes the https key: a self-signed RSA certificate naming every host, through the JDK's keytool. */
	static final class Keys {
		static File ensureKeystore(File root, List<String> hosts) throws Exception {
			File ks = new File(root, "target/stub-server/keystore.p12");
			if (ks.isFile() && names(ks).containsAll(hosts)) return ks;
			ks.getParentFile().mkdirs();
			ks.delete();
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
			for (String h : hosts) san.append(",dns:").append(h);
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=mobile.portal.example, O=stub server",
					"-ext", san.toString(), "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", STOREPASS, "-keypass", STOREPASS, "-noprompt");
			pb.redirectErrorStream(true);
			Process p = pb.start();
			String out = new String(readAll(p.getInputStream()), UTF8);
			if (p.waitFor() != 0 || !ks.isFile()) throw new IOException("keytool failed: " + out);
			log("made " + ks);
			return ks;
		}

		static KeyStore load(File ks) throws Exception {
			KeyStore store = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(ks);
			try {
				store.load(in, STOREPASS.toCharArray());
			} finally {
				in.close();
			}
			return store;
		}

		private static List<String> names(File ks) {
			List<String> names = new ArrayList<String>();
			try {
				KeyStore store = load(ks);
				X509Certificate cert = (X509Certificate) store.getCertificate("stubserver");
				Collection<List<?>> sans = cert == null ? null : cert.getSubjectAlternativeNames();
				if (sans != null) for (List<?> san : sans) if (Integer.valueOf(2).equals(san.get(0))) names.add((String) san.get(1));
			} catch (Exception e) {
				// unreadable: made again
			}
			return names;
		}
	}
}
