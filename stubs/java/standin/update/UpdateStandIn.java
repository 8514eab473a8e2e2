package standin.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app-update server (a cloud server that can't be had here): a small HTTP server
 * on loopback that the app's update check (HttpRequest, CloudUpdateVersionServer) reaches.
 *
 * POST /update takes the app's RequestUpdateImageEntity as JSON and answers with the JSON of
 * ResponseUpdateImageEntity: NEED_UPDATE with the newest version it holds for the software id sent,
 * if that is newer than the version sent, else NO_UPDATE. GET /download/NAME serves that version's
 * file, honouring "Range: bytes=FROM-TO" (206) as DownloadAsyncTask sends it to resume a download.
 *
 * In a test: {@code UpdateStandIn update = UpdateStandIn.start(); update.add(...); ... update.stop();}.
 * start() points the app at it by setting the system property castbox.update to
 * "http://127.0.0.1:port/", which HttpRequest reads for each check; stop() puts back what was there.
 */
public final class UpdateStandIn {

	/** The system property naming the update server's address (the code's address is the default). */
	public static final String SETTING = "castbox.update";

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** One version of a software that the server holds. */
	private static final class Version {
		String softwareId;
		String number;
		String changeLog;
		byte[] file;
		String name;
	}

	private final List<Version> mVersions = new ArrayList<>();
	private final HttpServer mServer;
	private final String mAddress;
	private String mPrevious;

	private UpdateStandIn() throws IOException {
		InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
		mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		mAddress = "http://" + loopback.getHostAddress() + ":" + mServer.getAddress().getPort() + "/";
		mServer.createContext("/update", this::update);
		mServer.createContext("/download/", this::download);
	}

	/** Starts the server on loopback, with no versions, and points the app at it (castbox.update). */
	public static UpdateStandIn start() throws IOException {
		UpdateStandIn update = new UpdateStandIn();
		update.mServer.start();
		update.mPrevious = System.getProperty(SETTING);
		System.setProperty(SETTING, update.mAddress);
		System.out.println("[update stand-in] at " + update.mAddress);
		return update;
	}

	/** Closes the server and points the app back where it pointed before start(). */
	public void stop() {
		mServer.stop(0);
		if (mPrevious == null) {
			System.clearProperty(SETTING);
		} else {
			System.setProperty(SETTING, mPrevious);
		}
	}

	/** The address the app is given: "http://127.0.0.1:port/" (the app appends "update"). */
	public String address() {
		return mAddress;
	}

	/**
	 * Holds a new version of a software; returns the address its file is served at (the url of the
	 * reply).
	 */
	public synchronized String add(String softwareId, String number, String changeLog, byte[] file) {
		Version v = new Version();
		v.softwareId = softwareId;
		v.number = number;
		v.changeLog = changeLog;
		v.file = file;
		v.name = "CastController-" + softwareId + "-" + number + ".apk";
		mVersions.add(v);
		return mAddress + "download/" + v.name;
	}

	/** Forgets every version. */
	public synchronized void clear() {
		mVersions.clear();
	}

	private void update(HttpExchange ex) throws IOException {
		JsonObject reply = new JsonObject();
		JsonArray software = new JsonArray();
		try {
			// The app sends JSON, though it names the body x-www-form-urlencoded.
			JsonObject request = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
			for (JsonElement e : request.getAsJsonArray("software")) {
				JsonObject sent = e.getAsJsonObject();
				software.add(answer(sent.get("id").getAsString(), sent.get("version").getAsString()));
			}
			reply.addProperty("errcode", 0);
		} catch (RuntimeException e) {
			reply.addProperty("errcode", 1);
		}
		reply.add("software", software);
		send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	/** The entry of one software of the request: its newest version if newer than the one sent. */
	private synchronized JsonObject answer(String softwareId, String version) {
		Version newest = null;
		for (Version v : mVersions) {
			if (v.softwareId.equals(softwareId) && compare(v.number, version) > 0
					&& (newest == null || compare(v.number, newest.number) > 0)) {
				newest = v;
			}
		}
		JsonObject entry = new JsonObject();
		if (newest == null) {
			entry.addProperty("update_type", "NO_UPDATE");
			return entry;
		}
		JsonObject nv = new JsonObject();
		nv.addProperty("number", newest.number);
		nv.addProperty("url", mAddress + "download/" + newest.name);
		nv.addProperty("size", newest.file.length);
		nv.addProperty("change_log", newest.changeLog);
		entry.addProperty("update_type", "NEED_UPDATE");
		entry.add("new_version", nv);
		return entry;
	}

	/** Compares versions by their numbers ("1.10R" > "1.9"); letters are ignored. */
	static int compare(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return Long.compare(p, q);
			}
		}
		return 0;
	}

	private void download(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/download/".length());
		byte[] file = null;
		synchronized (this) {
			for (Version v : mVersions) {
				if (v.name.equals(name)) {
					file = v.file;
				}
			}
		}
		if (file == null) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m == null || !m.matches()) {
			send(ex, 200, file, "application/vnd.android.package-archive");
			return;
		}
		long from = Long.parseLong(m.group(1));
		long to = m.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(m.group(2)), file.length - 1);
		if (from >= file.length || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, new byte[0], "text/plain");
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(file, (int) from, part, 0, part.length);
		send(ex, 206, part, "application/vnd.android.package-archive");
	}

	private static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		ex.close();
	}
}
