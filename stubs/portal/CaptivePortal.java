/*
 * Stand-in for the CMCC WLAN captive portal and its dynamic-password service (servers that can't be
 * had). It runs on 127.0.0.1 as the HTTP proxy of the client (http.proxyHost/http.proxyPort): it reads
 * each request's absolute URI (or Host) and answers for that address itself; nothing is forwarded.
 * Until a user logs in, any page redirects to the portal's guide page (cmcccs|login_req, loginform);
 * login checks the users it holds; after that any address serves a page of its own host.
 * It opens no CONNECT tunnel, so an https request through it fails as a network error.
 */
package portal;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CaptivePortal {
	static final String PORTAL = "203.0.113.10";
	static final String PORTAL_URL = "http://" + PORTAL + "/wlan/index.php";
	static final String PWD_SERVICE = "203.0.113.20";
	static final String AC_NAME = "standin.ac.01";

	private final ServerSocket server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> users = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Set<String> sessions = new HashSet<>();
	private String online;

	/** A portal that knows one user (phone number) and its static password. */
	public CaptivePortal(String user, String password) throws IOException {
		users.put(user, password);
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "captive-portal");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** The dynamic password last texted to a number: what the phone would get by SMS. */
	public synchronized String sentPassword(String number) {
		return sms.get(number);
	}

	/** One request per connection, answered with Connection: close. */
	private void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				answer(s);
			} catch (IOException | RuntimeException e) {
				// stopped, or a broken request
			}
		}
	}

	private void answer(Socket s) throws IOException {
		InputStream in = new BufferedInputStream(s.getInputStream());
		String[] req = line(in).split(" ");
		Map<String, String> headers = new HashMap<>();
		for (String h; !(h = line(in)).isEmpty();)
			headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
		byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
		StringBuilder head = new StringBuilder();
		String page = null;
		if ("CONNECT".equals(req[0])) {
			head.append("HTTP/1.1 400 No tunnels\r\n");
		} else {
			URI uri = URI.create(req[1]);
			String host = uri.getHost() != null ? uri.getHost() : headers.get("host").split(":")[0];
			Map<String, String> form = parse(uri.getRawQuery());
			form.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			page = page(req[0], host, form, s.getInetAddress().getHostAddress(), head);
		}
		byte[] out = page == null ? new byte[0] : ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
		head.append("Content-Type: text/html; charset=UTF-8\r\nContent-Length: ").append(out.length)
				.append("\r\nConnection: close\r\n\r\n");
		OutputStream os = s.getOutputStream();
		os.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		os.write(out);
		os.flush();
	}

	/** The page for a request to host, or null with a redirect in head. */
	private synchronized String page(String method, String host, Map<String, String> form, String ip, StringBuilder head) {
		if (online == null && !PORTAL.equals(host) && !PWD_SERVICE.equals(host)) {
			head.append("HTTP/1.1 302 Found\r\nLocation: ").append(PORTAL_URL).append("\r\n");
			return null;
		}
		head.append("HTTP/1.1 200 OK\r\n");
		if (PWD_SERVICE.equals(host))
			return applyPassword(form);
		if (PORTAL.equals(host) && "POST".equals(method))
			return "LOGOUT".equals(form.get("actiontype")) ? logout(form, ip) : login(form, ip);
		if (online != null)
			return "<title>" + host + "</title>" + host;
		String session = Long.toHexString(random.nextLong());
		sessions.add(session);
		head.append("Set-Cookie: PHPSESSID=").append(session).append("; path=/\r\n");
		return "<!--cmcccs|login_req-->" + form("LOGIN", ip, null)
				+ "<a href=\"http://" + PWD_SERVICE + ":8080/bpss/index.jsp\">dynamic password</a>";
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != -1 && c != '\n';)
			if (c != '\r')
				b.write(c);
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	private String form(String type, String ip, String user) {
		return "<form name=\"loginform\" method=\"post\" action=\"" + PORTAL_URL + "\">"
				+ (user == null ? "<input type=\"text\" name=\"USER\"><input type=\"password\" name=\"PWD\">"
						+ "<input type=\"hidden\" name=\"pwdtype\" value=\"1\">"
						: "<input type=\"hidden\" name=\"USER\" value=\"" + user + "\">")
				+ "<input type=\"hidden\" name=\"wlanacname\" value=\"" + AC_NAME + "\">"
				+ "<input type=\"hidden\" name=\"wlanuserip\" value=\"" + ip + "\">"
				+ "<input type=\"hidden\" name=\"actiontype\" value=\"" + type + "\"></form>";
	}

	/** Codes: 0 ok, 1 unknown user, 3 wrong password, 7 IP mismatch, 8 AC name mismatch. */
	private String login(Map<String, String> f, String ip) {
		String user = f.get("USER");
		String pwd = "2".equals(f.get("pwdtype")) ? sms.remove(user) : users.get(user);
		int code = !AC_NAME.equals(f.get("wlanacname")) ? 8 : !ip.equals(f.get("wlanuserip")) ? 7
				: !users.containsKey(user) ? 1 : pwd == null || !pwd.equals(f.get("PWD")) ? 3 : 0;
		if (code != 0)
			return "<!--cmcccs|login_res|" + code + "|-->";
		online = user;
		return "<!--cmcccs|login_res|0|-->" + form("LOGOUT", ip, user);
	}

	/** Codes: 0 ok, 7 IP mismatch, 9 AC name mismatch, 18 refused (that user is not online). */
	private String logout(Map<String, String> f, String ip) {
		int code = !AC_NAME.equals(f.get("wlanacname")) ? 9 : !ip.equals(f.get("wlanuserip")) ? 7
				: online == null || !online.equals(f.get("USER")) ? 18 : 0;
		if (code == 0)
			online = null;
		return "<!--cmcccs|offline_res|" + code + "|-->";
	}

	/** DWR call PasswordService.applyAutoPassword(number), valid only with a guide-page session. */
	private String applyPassword(Map<String, String> f) {
		String number = String.valueOf(f.get("c0-param0")).replaceFirst("^string:", "");
		String reply = "//#DWR-REPLY\ndwr.engine._remoteHandle";
		if (!sessions.contains(f.get("httpSessionId")))
			return reply + "Exception('0','0',{javaClassName:'java.lang.SecurityException',message:'no session'});";
		if (!users.containsKey(number))
			// escaped text: unsupported user type
			return reply + "Callback('0','0',\"\\u7528\\u6237\\u7C7B\\u578B\\u4E0D\\u652F\\u6301\\uFF1A" + number + "\");";
		sms.put(number, String.format("%06d", random.nextInt(1000000)));
		return reply + "Callback('0','0',true);";
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> m = new HashMap<>();
		if (query != null && query.length() > 0)
			for (String kv : query.split("&")) {
				String[] p = kv.split("=", 2);
				m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8),
						p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
			}
		return m;
	}
}
