package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the Miravel ad server (host ads.example), which can't be had; requests to other hosts go on to the
 * back end. GET /ad?slot=&amp;type=banner|interstitial&amp;w=&amp;h=&amp;test= answers one image ad chosen by slot and
 * type, /&lt;slot&gt;-&lt;type&gt;-&lt;w&gt;x&lt;h&gt;.png is its picture (w x h, in one colour taken from its name),
 * /land/&lt;slot&gt; its landing page, and /track?type=&amp;event=... records a track. With {@link #setFill(boolean)}
 * false it has no ad to give and answers 204.
 */
public final class Ads extends Filter {
	private static final Pattern PICTURE = Pattern.compile("/.+-(\\d+)x(\\d+)\\.png");
	private static boolean fill = true;
	private static int lastEvent;
	private static final List<Map<String, String>> tracks = new ArrayList<>();

	@Override
	public void doFilter(HttpExchange ex, Chain chain) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || !host.startsWith("ads.example")) {
			chain.doFilter(ex);
			return;
		}
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			p.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out = new byte[0];
		Matcher picture = PICTURE.matcher(path);
		if (path.equals("/ad")) {
			String slot = p.getOrDefault("slot", "");
			String adType = p.getOrDefault("type", "");
			if (slot.isEmpty() || !(adType.equals("banner") || adType.equals("interstitial")) || !p.getOrDefault("w", "").matches("\\d+")
					|| !p.getOrDefault("h", "").matches("\\d+")) {
				status = 400;
			} else if (!fillsAds()) {
				status = 204;
			} else {
				String name = URLEncoder.encode(slot, UTF_8);
				out = new Gson().toJson(BackEnd.json("adm", "http://ads.example/" + name + "-" + adType + "-" + p.get("w") + "x" + p.get("h") + ".png",
						"adm_type", "IMAGE", "ld", "http://ads.example/land/" + name, "ld_type", "PAGE",
						"clickEventId", adType + "-" + name + "-" + nextEvent())).getBytes(UTF_8);
			}
		} else if (path.equals("/track")) {
			track(p);
		} else if (picture.matches()) {
			out = BackEnd.png(path, Integer.parseInt(picture.group(1)), Integer.parseInt(picture.group(2)));
			type = "image/png";
		} else if (path.startsWith("/land/")) {
			out = ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(UTF_8);
			type = "text/html; charset=UTF-8";
		} else {
			status = 404;
		}
		System.out.println("[ad server] " + path + (query == null ? "" : "?" + query) + " -> " + status);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	@Override
	public String description() {
		return "the Miravel ad server";
	}

	private static synchronized boolean fillsAds() {
		return fill;
	}

	private static synchronized int nextEvent() {
		return ++lastEvent;
	}

	private static synchronized void track(Map<String, String> p) {
		tracks.add(p);
	}

	// ---- for tests ----

	/** false: no ad to give, every ad request answers 204 (the seed: true). */
	public static synchronized void setFill(boolean fills) {
		fill = fills;
	}

	/** The tracks received, each one's parameters (type, event, ist, iet). */
	public static synchronized List<Map<String, String>> tracks() {
		return new ArrayList<>(tracks);
	}
}
