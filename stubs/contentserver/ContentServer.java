/*
 * Stand-in for the app's content server (Config.HOST, 203.0.113.10 in the given code), which can't be had.
 * A JDK HttpServer on 127.0.0.1 that answers the XML commands posted to /hatcher_issue/content
 * (app, contents, comment, discuss, advice, news) from catalog.xml beside this file, keeps posted
 * comments, votes and advice in memory, offers an update when the catalog's client version is newer
 * than the one the request carries, and serves the catalog's images whole (imagedownload, /images/)
 * or scaled to a width and height (cutimage). Runs on the JVM, not inside Android.
 * By hand, from the project folder: java stubs/contentserver/ContentServer.java [port]
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ContentServer {
	public static final String OK = "0", FAILED = "1"; // result codes: bean.Base.isSuccess() takes "0"

	private final File dir = new File("stubs/contentserver");
	private final HttpServer server;
	private final Element app, client, news;
	private final List<Album> albums = new ArrayList<Album>();
	private final List<String> advice = new ArrayList<String>();
	private final Map<String, String> failures = new HashMap<String, String>();
	private String version, isForce; // the client version offered and its force flag
	private volatile CountDownLatch imageGate;
	private int commentIds;

	private static class Album {
		Element e;
		int top, down;
		final List<String[]> comments = new ArrayList<String[]>(); // id, txt, time, commentor; newest first
	}

	public ContentServer(int port) throws Exception {
		Document c = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "catalog.xml"));
		app = (Element) c.getElementsByTagName("app").item(0);
		client = (Element) app.getElementsByTagName("client").item(0);
		news = (Element) c.getElementsByTagName("news").item(0);
		version = client.getAttribute("version");
		isForce = client.getAttribute("isforce");
		NodeList l = c.getElementsByTagName("album");
		for (int i = 0; i < l.getLength(); i++) {
			Album a = new Album();
			a.e = (Element) l.item(i);
			a.top = Integer.parseInt(a.e.getAttribute("top"));
			a.down = Integer.parseInt(a.e.getAttribute("down"));
			NodeList cl = a.e.getElementsByTagName("comment");
			for (int j = cl.getLength() - 1; j >= 0; j--) {
				Element ce = (Element) cl.item(j);
				a.comments.add(new String[] { "" + ++commentIds, ce.getTextContent(), ce.getAttribute("time"), ce.getAttribute("commentor") });
			}
			albums.add(a);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/hatcher_issue/content", ex -> {
			String reply;
			try {
				reply = answer(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody()), host(ex));
			} catch (Exception e) {
				reply = failed("bad request: " + e.getMessage());
			}
			send(ex, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/hatcher_issue/cutimage", ex -> {
			Map<String, String> q = query(ex);
			File f = image(q.get("url"));
			try {
				CountDownLatch gate = imageGate;
				if (gate != null) gate.await(10, TimeUnit.SECONDS);
				int w = Integer.parseInt(q.get("width")), h = Integer.parseInt(q.get("height"));
				if (f == null || w <= 0 || h <= 0) throw new IllegalArgumentException();
				BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = out.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(ImageIO.read(f), 0, 0, w, h, null);
				g.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(out, "png", png);
				send(ex, 200, "image/png", png.toByteArray());
			} catch (RuntimeException | InterruptedException e) {
				send(ex, f == null ? 404 : 400, "text/plain", "no such image, or bad width/height".getBytes());
			}
		});
		server.createContext("/hatcher_issue/imagedownload", ex -> sendImage(ex, image(query(ex).get("url"))));
		server.createContext("/images/", ex -> sendImage(ex, image(ex.getRequestURI().getPath())));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Test knob: the client version offered and whether its update is forced (catalog: 1.0.0, not forced). */
	public synchronized void offerVersion(String version, boolean force) {
		this.version = version;
		isForce = force ? "1" : "0";
	}

	/** Test knob: scaled images (cutimage) wait until the gate opens; null serves them at once. */
	public void holdImages(CountDownLatch gate) {
		imageGate = gate;
	}

	/** Test knob: every later request of this command gets a failed result with desc; null desc clears it. */
	public synchronized void failCommand(String command, String desc) {
		if (desc == null) failures.remove(command); else failures.put(command, desc);
	}

	/** The advice texts received so far. */
	public synchronized List<String> getAdvice() {
		return new ArrayList<String>(advice);
	}

	private synchronized String answer(Document req, String host) {
		String cmd = text(req, "command");
		if (cmd == null) return failed("missing command");
		if (failures.containsKey(cmd)) return failed(failures.get(cmd));
		if (!app.getAttribute("id").equals(text(req, "appid"))) return failed("unknown appid");
		try {
			switch (cmd) {
			case "app":
				return ok(appInfo(host, text(req, "clientversion")));
			case "contents":
				return ok(contents(req, host));
			case "comment": {
				Album a = album(text(req, "contentid"));
				if (a == null) return failed("missing or unknown contentid");
				StringBuilder b = new StringBuilder("<total>" + a.comments.size() + "</total><comments>");
				for (String[] c : page(a.comments, text(req, "start"), text(req, "count")))
					b.append("<comment>").append(el("id", c[0])).append(el("txt", c[1])).append(el("commenttime", c[2]))
							.append(el("commentor", c[3])).append("</comment>");
				return ok(b.append("</comments>").toString());
			}
			case "discuss": {
				Album a = album(text(req, "contentid"));
				String txt = text(req, "content");
				if (a == null) return failed("missing or unknown contentid");
				if (text(req, "top") != null) a.top++;
				else if (text(req, "down") != null) a.down++;
				else if (txt == null || txt.trim().isEmpty()) return failed("empty comment");
				else a.comments.add(0, new String[] { "" + ++commentIds, txt, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "guest" });
				return ok("");
			}
			case "advice": {
				String txt = text(req, "content");
				if (txt == null || txt.trim().isEmpty()) return failed("empty advice");
				advice.add(txt);
				return ok("");
			}
			case "news":
				// SimpleAppInfoAnalysis has no bean, so the reply carries no head (result, desc) for it to set
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><body>" + (news.getAttribute("id").equals(text(req, "newsid")) ? ""
						: "<news>" + el("id", news.getAttribute("id")) + el("txt", news.getTextContent()) + "</news>") + "</body></response>";
			default:
				return failed("unknown command " + cmd);
			}
		} catch (NumberFormatException e) {
			return failed("bad number: " + e.getMessage());
		}
	}

	private String appInfo(String host, String clientVersion) {
		StringBuilder b = new StringBuilder("<client>").append(el("version", version))
				.append(el("isupdate", newer(version, clientVersion) ? "1" : "0")).append(el("isforce", isForce)).append(el("url", at(client, "url", host)))
				.append(el("intro", client.getAttribute("intro"))).append("</client><app>").append(el("id", app.getAttribute("id")))
				.append(el("hatcherid", app.getAttribute("hatcherid"))).append(el("name", app.getAttribute("name")))
				.append(el("logo", imageUrl(host, app.getAttribute("logo")))).append(el("intro", app.getAttribute("intro")))
				.append(el("recommend", at(app, "recommend", host))).append(el("author", app.getAttribute("author")))
				.append(el("marketurl", at(app, "marketurl", host))).append("</app><coverlist>");
		NodeList l = app.getElementsByTagName("cover");
		for (int i = 0; i < l.getLength(); i++)
			b.append(el("cover", imageUrl(host, l.item(i).getTextContent())));
		return b.append("</coverlist>").toString();
	}

	private String contents(Document req, String host) {
		StringBuilder b = new StringBuilder("<total>" + albums.size() + "</total><contents>");
		for (Album a : page(albums, text(req, "start"), text(req, "count"))) {
			b.append("<content>").append(el("id", a.e.getAttribute("id"))).append(el("appid", app.getAttribute("id")))
					.append(el("colid", "1")).append(el("name", a.e.getAttribute("name"))).append(el("intro", a.e.getAttribute("intro")))
					.append(el("logo", "http://" + host + "/images/" + a.e.getAttribute("logo")))
					.append(el("uploadtime", a.e.getAttribute("uploadtime"))).append(el("ischarge", a.e.getAttribute("charge")))
					.append(el("commentcount", "" + a.comments.size())).append(el("top", "" + a.top)).append(el("down", "" + a.down));
			if ("1".equals(text(req, "isdetails"))) {
				NodeList l = a.e.getElementsByTagName("image");
				StringBuilder items = new StringBuilder();
				b.append("<images>");
				for (int i = 0; i < l.getLength(); i++) {
					b.append(el("image", imageUrl(host, ((Element) l.item(i)).getAttribute("file"))));
					items.append(el("introitem", l.item(i).getTextContent()));
				}
				b.append("</images><introitems>").append(items).append("</introitems>");
			}
			b.append("</content>");
		}
		return b.append("</contents>").toString();
	}

	// true when version a is newer than b, number by number ("1.0.10" is newer than "1.0.9"); no b is oldest
	private static boolean newer(String a, String b) {
		String[] x = a.trim().split("\\."), y = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d > 0;
		}
		return false;
	}

	private Album album(String id) {
		for (Album a : albums)
			if (a.e.getAttribute("id").equals(id)) return a;
		return null;
	}

	// start is 1-based; a missing start or count means from the first, and all
	private static <T> List<T> page(List<T> all, String start, String count) {
		int from = start == null ? 0 : Math.max(0, Integer.parseInt(start.trim()) - 1);
		int n = count == null ? all.size() : Integer.parseInt(count.trim());
		return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + Math.max(0, n)));
	}

	private String ok(String body) {
		return reply(OK, "ok", body);
	}

	private String failed(String desc) {
		return reply(FAILED, desc, "");
	}

	private String reply(String result, String desc, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><head>" + el("version", "1.0") + el("apptype", app.getAttribute("apptype"))
				+ el("result", result) + el("desc", desc) + "</head><body>" + body + "</body></response>";
	}

	private static String el(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
	}

	private static String at(Element e, String attr, String host) {
		return e.getAttribute(attr).replace("{host}", host);
	}

	private static String imageUrl(String host, String name) {
		return "http://" + host + "/hatcher_issue/imagedownload?url=/images/" + name;
	}

	private static String text(Document d, String tag) {
		NodeList l = d.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent();
	}

	private String host(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Host");
		return h != null ? h : "127.0.0.1:" + getPort();
	}

	// a stored image by the name after the url's last '/', or null
	private File image(String url) {
		File f = url == null ? null : new File(dir, "images/" + url.substring(url.lastIndexOf('/') + 1));
		return f != null && f.isFile() ? f : null;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	// whole file, or from the offset of a "Range: bytes=N-" header (the downloader resumes with it)
	private static void sendImage(HttpExchange ex, File f) throws IOException {
		if (f == null) {
			send(ex, 404, "text/plain", "no such image".getBytes());
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : -1;
		if (from < 0 || from >= b.length) {
			send(ex, 200, "image/png", b);
		} else {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			send(ex, 206, "image/png", Arrays.copyOfRange(b, from, b.length));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (type.startsWith("text/xml") && enc != null && enc.contains("gzip")) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(z)) {
				g.write(body);
			}
			body = z.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	public static void main(String[] args) throws Exception {
		ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.start();
		System.out.println("content server on 127.0.0.1:" + s.getPort() + " (run the app with -Dhatcher.host=127.0.0.1:" + s.getPort() + ")");
	}
}
