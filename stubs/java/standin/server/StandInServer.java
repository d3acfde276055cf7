/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code).
 * Listens on 127.0.0.1 port 80 (http) and 443 (https, certificate made at build time), the ports the
 * app's URLs imply; the JVM's jdk.net.hosts.file maps the hosts to 127.0.0.1. Each area of the API
 * is its own class registered here; all of them work on one State.
 *
 * Standalone: java -cp target/classes:<gson jar> -Dstandin.keystore=target/standin-key.p12 standin.server.StandInServer
 * In-process: StandInServer.start() / StandInServer.stop()
 * Settings: standin.keystore (PKCS12 key store, password "standin"), standin.state (state file, optional).
 *
 * HTTP is served by hand: com.sun.net.httpserver rejects the app's "ids[]=" query parameters
 * (brackets are not allowed in a java.net.URI).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	/** Constants.DOMAIN_REL is https://api-host.example/ and the boot check http://boot-host.example/... */
	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;
	static final String KEYSTORE_PASSWORD = "standin";
	/** Set while a copy of this class (from any class loader of the JVM) holds the ports */
	private static final String RUNNING = "standin.running";

	public interface Endpoint {
		/** A Json (sent as HTTP 200), a Reply, or null (404) */
		Object answer(Req req) throws Exception;
	}

	public static class Reply {
		final int code;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		public Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply redirect(String url) {
			Reply reply = new Reply(302, "text/plain", new byte[0]);
			reply.headers.put("Location", url);
			return reply;
		}
	}

	private static StandInServer running;
	static boolean verbose;

	final State state;
	private final Map<String, Endpoint> hosts = new HashMap<>();
	private final Map<String, Endpoint> routes = new HashMap<>();
	private final Map<String, Endpoint> prefixes = new LinkedHashMap<>();
	private final List<ServerSocket> servers = new ArrayList<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private ExecutorService pool;

	StandInServer(State state) {
		this.state = state;
		Area[] areas = {
				new BootArea(state),
				new AccountArea(state),
				new SyncArea(state),
				new DocumentArea(state),
				new PointArea(state),
				new OwnerArea(state),
				new ConciergeArea(state),
				new PlateArea(state),
				new ContentArea(state),
				new LabelArea(state),
				new TapArea(state),
				new AnalyticsArea(state),
		};
		for (Area area : areas) {
			area.register(this);
		}
	}

	/** Every request to the host (plate URLs), before the paths */
	public void host(String host, Endpoint endpoint) {
		hosts.put(host, endpoint);
	}

	/** path: as in the app's Constants (no leading '/'), e.g. "api/user/info.php" */
	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/** Every path starting with the prefix, when no route matches it */
	public void prefix(String prefix, Endpoint endpoint) {
		prefixes.put(prefix, endpoint);
	}

	/**
	 * Starts the stand-in once per JVM and returns its state; null when a copy of this class from
	 * another class loader (another Robolectric sandbox) already serves.
	 */
	public static synchronized State start() throws Exception {
		if (running == null) {
			StandInServer server = new StandInServer(State.load(System.getProperty("standin.state")));
			try {
				server.open();
			} catch (BindException e) {
				server.close();
				if (System.getProperty(RUNNING) != null) {
					return null;
				}
				throw e;
			}
			running = server;
			System.setProperty(RUNNING, "true");
		}
		return running.state;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
			System.clearProperty(RUNNING);
		}
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		start();
		System.out.println("stand-in server on 127.0.0.1: http port " + HTTP_PORT + ", https port " + HTTPS_PORT);
		Thread.currentThread().join();
	}

	private void open() throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "standin-server");
			thread.setDaemon(true);
			return thread;
		});
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		ServerSocket http = new ServerSocket();
		servers.add(http);
		http.setReuseAddress(true);
		http.bind(new InetSocketAddress(loopback, HTTP_PORT));
		ServerSocket https = sslContext().getServerSocketFactory().createServerSocket();
		servers.add(https);
		https.setReuseAddress(true);
		https.bind(new InetSocketAddress(loopback, HTTPS_PORT));
		for (ServerSocket server : servers) {
			pool.execute(() -> accept(server));
		}
	}

	private void close() {
		for (ServerSocket server : servers) {
			try {
				server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	private static SSLContext sslContext() throws Exception {
		String path = System.getProperty("standin.keystore", "target/standin-key.p12");
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		} catch (IOException e) {
			throw new IOException("key store " + path + " (made by the build: mvn -o generate-sources)", e);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void accept(ServerSocket server) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				pool.execute(() -> serve(socket));
			} catch (IOException e) {
				if (!server.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** One request a connection: request line, headers, Content-Length body; the answer closes it. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return;
			}
			String[] request = line.split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			String length = headers.get("content-length");
			byte[] body = in.readNBytes(length == null ? 0 : Integer.parseInt(length));

			Reply reply;
			try {
				reply = dispatch(request[0], request.length > 1 ? request[1] : "/", headers, body);
			} catch (Exception e) {
				e.printStackTrace();
				reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			String reason = reply.code == 200 ? "OK" : reply.code == 302 ? "Found" : reply.code == 404 ? "Not Found" : "Error";
			String head = "HTTP/1.1 " + reply.code + " " + reason + "\r\n"
					+ "Content-Type: " + reply.type + "\r\n"
					+ "Content-Length: " + reply.body.length + "\r\n";
			for (Map.Entry<String, String> h : reply.headers.entrySet()) {
				head += h.getKey() + ": " + h.getValue() + "\r\n";
			}
			head += "Connection: close\r\n\r\n";
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body);
			out.flush();
		} catch (IOException e) {
			if (verbose) {
				System.out.println("connection: " + e);
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	Reply dispatch(String method, String target, Map<String, String> headers, byte[] body) throws Exception {
		Req req = new Req(method, target, headers, body);
		String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
		Endpoint endpoint = hosts.get(host);
		if (endpoint == null) {
			endpoint = routes.get(req.path);
		}
		if (endpoint == null) {
			for (Map.Entry<String, Endpoint> e : prefixes.entrySet()) {
				if (req.path.startsWith(e.getKey())) {
					endpoint = e.getValue();
					break;
				}
			}
		}
		Object answer = null;
		if (endpoint != null) {
			synchronized (state) {
				// every call with a token that is not (or no longer) live gets 307; an analytics
				// answer keeps an empty analytics, which the rankings read before the status
				String token = req.get("t");
				req.user = state.login(token);
				if (!Area.blank(token) && req.user == null) {
					answer = req.path.startsWith("api/analytics/") ? Area.loginRequired().with("analytics", new Json()) : Area.loginRequired();
				} else {
					answer = endpoint.answer(req);
				}
				state.save();
			}
		}
		Reply reply;
		if (answer == null) {
			reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (answer instanceof Reply) {
			reply = (Reply) answer;
		} else {
			reply = new Reply(200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		}
		if (verbose) {
			Object status = answer instanceof Json ? ((Json) answer).get("status") : null;
			System.out.println(method + " /" + req.path + " -> " + reply.code
					+ (status instanceof Json ? " code " + ((Json) status).get("code") : ""));
		}
		return reply;
	}
}
