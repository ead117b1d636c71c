// Server stand-in (stubs/server): the content server's calls under /sc-app/app/ (definition, list/, article/,
// gallery.ashx, player/, download/, subscription/, music/), answered from the JSON store under stubs/store/ in the
// envelope the app's parsers read: {"code":0,"provider":...,"data":[...]}. Download discharge/schedule and music
// purchase go to StubServer.billing (unpaid). Ratings are kept in memory and shown in later answers.
package stubserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

/**
 * Answers every content call from the four store files read once at construction, plus the
 * definitions read fresh on each call. handle() picks the call by the path segments of rel, and
 * each answer is built from store items through answer() or error(). The unchecked casts assume
 * the store's JSON shape: each store and feed is a map whose "items" is a list of maps.
 */
@SuppressWarnings("unchecked")
final class Content {

	/** Store keys the answers leave out: they feed other calls (article/, player/, gallery.ashx, filters). */
	private static final String[] SERVER_ONLY = {"detail", "stream", "photos", "lists", "url_player"};

	/**
	 * Recorded ratings by item id, holding the rating string exactly as sent. rate() writes it;
	 * answer() and number() read it. Ids are not scoped by store, so the same id in two stores
	 * shares one rating.
	 */
	final Map<String, String> ratings = new ConcurrentHashMap<String, String>();
	/**
	 * Read only in the constructor, so later edits to these four files are not seen; definition()
	 * is the only call that rereads the store on each request.
	 */
	private final Map<String, Object> feeds, downloads, club, music;

	Content() {
		feeds = (Map<String, Object>) StubServer.readStore("feeds.json");
		downloads = (Map<String, Object>) StubServer.readStore("downloads.json");
		club = (Map<String, Object>) StubServer.readStore("club.json");
		music = (Map<String, Object>) StubServer.readStore("music.json");
	}

	/**
	 * After splitting on "/", s[1] is skipped and the call name is s[2]: "download/x/detail/42"
	 * gives kind "download", call "detail" and a3 "42". Trailing empty segments are dropped by
	 * split, so "list/" still has s[0] "list".
	 */
	Reply handle(Req r, String rel) {
		String[] s = rel.split("/");
		String kind = s[0];
		if (kind.equals("definition") && s.length >= 2) return definition(r, s[1]);
		if (kind.equals("list")) return list(r);
		// Must come before the article/<provider>/<id> test, or "custom" would be read as a
		// provider.
		if (kind.equals("article") && s.length >= 2 && s[1].equals("custom")) return articleByUri(r);
		if (kind.equals("article") && s.length >= 3) return article(s[1], s[2]);
		if (kind.equals("gallery.ashx")) return gallery(r.p("provider"), r.p("id"));
		if (kind.equals("player") && s.length >= 3) return player(s[1], s[2]);
		String call = s.length >= 3 ? s[2] : "";
		String a3 = s.length >= 4 ? s[3] : "", a4 = s.length >= 5 ? s[4] : "", a5 = s.length >= 6 ? s[5] : "";
		if (kind.equals("download")) {
			if (call.equals("list")) return downloadList(r);
			if (call.equals("detail")) return detail(a3);
			if (call.equals("setrating")) return rate(find(allDownloads(), a3), a3, a4);
			if (call.equals("schedule")) return charge(r, "schedule", a3);
			if (call.equals("discharge")) return charge(r, "discharge", a3);
			if (call.equals("wallet")) return downloadWallet(r);
		}
		if (kind.equals("subscription") && call.equals("list")) return subscriptionList(r);
		if (kind.equals("music")) {
			if (call.equals("list")) return musicList(r, r.p("portal_id"), r.p("list_id"), r.p("m"));
			if (call.equals("search")) return musicList(r, a3, "", a4);
			if (call.equals("albums")) return album(r, a3, a4);
			if (call.equals("preview")) return preview(a3, a4);
			if (call.equals("ratings")) return rate(find(items(music), a4), a4, a5);
			// The product id is the last segment, however many segments come before it:
			// "music/p/purchase/7-2" charges "7-2".
			if (call.equals("purchase")) return charge(r, "purchase", s[s.length - 1]);
			if (call.equals("wallet")) return musicWallet(r);
		}
		// The 404 goes in the JSON body; error() always replies with HTTP success.
		return error(404, "no such call " + rel);
	}

	// ---- definition/<pid>/<state>?v= ----

	private Reply definition(Req r, String pid) {
		// Everything but letters, digits, "_" and "-" is stripped from pid, so "../x" looks up
		// "x.json" and the path cannot leave definitions/.
		File f = StubServer.storeFile("definitions/" + pid.replaceAll("[^0-9A-Za-z_-]", "") + ".json");
		if (!f.isFile()) return error(404, "no definition for project " + pid);
		// Checked only after the file exists: an unknown project gets the 404 even when it is
		// retired, while a known retired one gets the plain text "out".
		if (StubServer.retired.contains(pid)) return new Reply(200, "text/plain", "out".getBytes(StubServer.UTF8));
		Map<String, Object> def = (Map<String, Object>) StubServer.readStore("definitions/" + f.getName());
		// The full definition is sent only when the stored version is higher than v. A missing or
		// non-numeric v counts as 0, so a first request always gets it. With stored 3 and v=3, the
		// answer is {"version":"ok"}.
		return Reply.ok(number(def, "version") > number(r.params, "v") ? def : Json.obj("version", "ok"));
	}

	// ---- feeds ----

	/** source picks the feed; with from, count > 0 gives the newer items before it, count < 0 the older ones after it. */
	private Reply list(Req r) {
		Object feed = feeds.get(r.p("source"));
		if (!(feed instanceof Map)) return error(404, "unknown source " + r.p("source"));
		List<Object> items = items((Map<String, Object>) feed);
		// For items a,b,c,d,e with from=c (at 2): count=2 gives slice(0,2) = a,b, the two just
		// before c; count=-2 gives slice(3,2) = d,e. An absent or unknown from gives the first
		// |count| items, and count 0 stands for 10.
		int count = r.intParam("count", 10);
		int at = indexOf(items, r.p("from"));
		List<Object> page;
		if (r.p("from").isEmpty() || at < 0) {
			page = slice(items, 0, count == 0 ? 10 : Math.abs(count));
		} else if (count < 0) {
			page = slice(items, at + 1, -count);
		} else {
			int start = Math.max(0, at - (count == 0 ? 10 : count));
			page = slice(items, start, at - start);
		}
		return answer((Map<String, Object>) feed, page);
	}

	private Reply article(String provider, String id) {
		Map<String, Object> item = feedItem(provider, id);
		return item == null ? error(404, "no article " + id) : Reply.ok(Json.obj("code", 0, "data", articleDetail(item, true)));
	}

	/** article/custom/0/?uri=<module data>&html=: the article whose id is the uri or its last path segment. */
	private Reply articleByUri(Req r) {
		String uri = r.p("uri");
		// Query and fragment, the path up to the last "/" and a letter extension are removed:
		// ".../news/123.html?x=1" gives "123". The page lookup keeps the extension, here
		// "123.html".
		String last = uri.replaceAll("[?#].*$", "").replaceAll("^.*/", "").replaceAll("\\.[A-Za-z]+$", "");
		// Provider "" lets feedItem search every feed, first by the whole uri, then by its last
		// segment.
		Map<String, Object> item = feedItem("", uri);
		if (item == null) item = feedItem("", last);
		if (item == null) item = pageArticle(uri.replaceAll("[?#].*$", "").replaceAll("^.*/", ""));
		if (item == null) return error(404, "no article for " + uri);
		// HTML is kept unless html is exactly "false".
		return Reply.ok(Json.obj("code", 0, "data", articleDetail(item, !"false".equals(r.p("html")))));
	}

	/** A stored page (stubs/store/pages/) as an article: its title, first paragraph, body and file date. */
	private static Map<String, Object> pageArticle(String name) {
		File f = StubServer.storeFile("pages/" + name);
		// Rejects an empty name or one containing "..", so only files under pages/ are read.
		// storeFile() runs first but reads nothing.
		if (name.isEmpty() || name.contains("..") || !f.isFile()) return null;
		String html;
		try {
			html = new String(java.nio.file.Files.readAllBytes(f.toPath()), StubServer.UTF8);
		} catch (java.io.IOException e) {
			return null;
		}
		// Keeps what lies between the body tags with h1 elements removed. Where a tag is missing,
		// that replaceAll leaves the text unchanged.
		String body = html.replaceAll("(?s)^.*<body[^>]*>", "").replaceAll("(?s)</body>.*$", "").replaceAll("(?s)<h1>.*?</h1>", "").trim();
		String title = html.replaceAll("(?s)^.*<title>", "").replaceAll("(?s)</title>.*$", "").trim();
		String first = body.replaceAll("(?s)^.*?<p>", "").replaceAll("(?s)</p>.*$", "").replaceAll("<[^>]+>", "").trim();
		// The date has a numeric zone offset (pattern Z), taken from the file's modification time.
		String published = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date(f.lastModified()));
		return Json.obj("title", title, "source", "Vivo Beleza", "description", first, "body", body, "published", published, "photo", "");
	}

	private static Map<String, Object> articleDetail(Map<String, Object> item, boolean html) {
		Object detail = item.get("detail");
		// A "detail" map's body wins over the item's own body.
		String body = detail instanceof Map ? Json.str((Map<String, Object>) detail, "body") : Json.str(item, "body");
		// Plain text: each tag becomes a space and whitespace runs collapse, so
		// "<p>Hi</p><p>there</p>" gives "Hi there".
		if (!html) body = body.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim();
		return Json.obj("headline", Json.str(item, "title"), "source", Json.str(item, "source"), "body", body,
				"summary", Json.str(item, "description"), "published", Json.str(item, "published"),
				"photo", Json.obj("url", Json.str(item, "photo")));
	}

	private Reply gallery(String provider, String id) {
		Map<String, Object> item = feedItem(provider, id);
		// Only an item with a "photos" list is a gallery.
		if (item == null || !(item.get("photos") instanceof List)) return error(404, "no gallery " + id);
		List<Object> photos = (List<Object>) item.get("photos");
		return Reply.ok(Json.obj("code", 0, "data", Json.obj("count", photos.size(), "photo", photos)));
	}

	private Reply player(String provider, String id) {
		Map<String, Object> item = feedItem(provider, id);
		// An item without a stream is not a video.
		if (item == null || Json.str(item, "stream").isEmpty()) return error(404, "no video " + id);
		return Reply.ok(Json.obj("code", 0, "data", Json.obj("id", id, "player", Json.obj("mobile", Json.str(item, "stream")))));
	}

	/** An item of any feed of this provider ("" = any provider). */
	private Map<String, Object> feedItem(String provider, String id) {
		for (Map.Entry<String, Object> e : feeds.entrySet()) {
			if (!(e.getValue() instanceof Map)) continue;
			Map<String, Object> feed = (Map<String, Object>) e.getValue();
			if (!provider.isEmpty() && !provider.equals(Json.str(feed, "provider"))) continue;
			Map<String, Object> item = find(items(feed), id);
			if (item != null) return item;
		}
		return null;
	}

	// ---- downloads and club ----

	private Reply downloadList(Req r) {
		// Filters by categories (a), excluded categories (x), types (m) and text (e), but not by
		// source.
		List<Object> items = filter(items(downloads), r.p("a"), r.p("x"), r.p("m"), r.p("e"), "");
		sort(items, r.p("r"));
		return answer(downloads, offsetPage(items, r.p("from"), r.intParam("count", 10)));
	}

	private Reply subscriptionList(Req r) {
		// The literal string "null" means no source filter.
		String source = r.p("source").equals("null") ? "" : r.p("source");
		List<Object> items = filter(items(club), "", "", "", r.p("e"), source);
		sort(items, r.p("r"));
		return answer(club, offsetPage(items, r.p("from"), r.intParam("count", 10)));
	}

	private Reply detail(String id) {
		// Downloads are searched before the club, and the envelope's provider comes from whichever
		// store held the item.
		Map<String, Object> item = find(items(downloads), id);
		Map<String, Object> from = downloads;
		if (item == null) {
			item = find(items(club), id);
			from = club;
		}
		if (item == null) return error(404, "no product " + id);
		return answer(from, Collections.<Object>singletonList(item));
	}

	private Reply downloadWallet(Req r) {
		// Ownership comes from the carrier's record of the request's number; without a known
		// number the body carries code 401.
		Map<String, Object> n = StubServer.carrier().number(r);
		if (n == null) return error(401, "unknown number");
		List<Object> data = new ArrayList<Object>();
		for (Object o : list(n.get("downloads"))) {
			Map<String, Object> owned = (Map<String, Object>) o;
			Map<String, Object> item = find(allDownloads(), Json.str(owned, "id"));
			// An owned id with no product in the store is skipped.
			if (item == null) continue;
			Object pictures = item.get("preview") instanceof Map ? ((Map<String, Object>) item.get("preview")).get("pictures") : null;
			Map<String, Object> charge = item.get("charge") instanceof Map ? (Map<String, Object>) item.get("charge") : null;
			data.add(Json.obj("id", item.get("id"), "name", item.get("name"), "type", item.get("type"),
					"provider", charge == null ? Json.str(downloads, "provider") : Json.str(charge, "provider"),
					"discharge", Json.obj("percent", Json.str(owned, "percent"), "url", item.get("url"),
							"expired", Boolean.TRUE.equals(owned.get("expired")), "date", Json.str(owned, "date")),
					"preview", Json.obj("pictures", pictures == null ? new ArrayList<Object>() : pictures)));
		}
		return answer(downloads, data);
	}

	/**
	 * A new list, so adding the club items leaves the stores' lists unchanged.
	 */
	private List<Object> allDownloads() {
		List<Object> all = new ArrayList<Object>(items(downloads));
		all.addAll(items(club));
		return all;
	}

	// ---- music ----

	/** list/ (portal_id, list_id, m) and search/<portal>/<types>; e filters, p (from 1) and count page. */
	private Reply musicList(Req r, String portal, String listId, String types) {
		List<Object> items = new ArrayList<Object>();
		for (Object o : items(music)) {
			Map<String, Object> m = (Map<String, Object>) o;
			// Portal "null" is ignored like an empty one; album() treats only "" that way.
			if (!portal.isEmpty() && !portal.equals("null") && !portal.equals(Json.str(m, "portalId"))) continue;
			// The song's "lists" must hold listId.
			if (!listId.isEmpty() && !list(m.get("lists")).contains(listId)) continue;
			items.add(m);
		}
		// Types the store does not know disable type filtering rather than matching nothing.
		items = filter(items, "", "", knownTypes(types), r.p("e"), "");
		return answer(music, pagePage(items, r));
	}

	/** albums/<portal>/<albumId>?m=: the album's songs of those types. */
	private Reply album(Req r, String portal, String albumId) {
		List<Object> items = new ArrayList<Object>();
		for (Object o : items(music)) {
			Map<String, Object> m = (Map<String, Object>) o;
			if (albumId.equals(Json.str(m, "albumId")) && (portal.isEmpty() || portal.equals(Json.str(m, "portalId")))) items.add(m);
		}
		return answer(music, pagePage(filter(items, "", "", knownTypes(r.p("m")), "", ""), r));
	}

	private Reply preview(String portal, String id) {
		// The portal argument plays no part in the lookup.
		Map<String, Object> song = find(items(music), id);
		if (song == null) return error(404, "no song " + id);
		return Reply.ok(Json.obj("code", 0, "data", Collections.singletonList(Json.obj("id", id, "url_player", Json.str(song, "url_player")))));
	}

	private Reply musicWallet(Req r) {
		Map<String, Object> n = StubServer.carrier().number(r);
		if (n == null) return error(401, "unknown number");
		List<Object> owned = new ArrayList<Object>();
		for (Object id : list(n.get("songs"))) {
			// Ids are matched as strings; one with no song in the store is skipped.
			Map<String, Object> song = find(items(music), String.valueOf(id));
			if (song != null) owned.add(song);
		}
		return answer(music, pagePage(filter(owned, "", "", "", r.p("e"), ""), r));
	}

	// ---- rating and billing ----

	/** setrating/<id>/<rating> and ratings/<portal>/<id>/<rating>: kept, and shown as the item's rating from then on. */
	private Reply rate(Map<String, Object> item, String id, String rating) {
		if (item == null) return error(404, "no item " + id);
		try {
			// Only validates; the raw string is stored and shown, so "4.50" stays "4.50".
			Double.parseDouble(rating);
		} catch (NumberFormatException e) {
			return error(400, "bad rating " + rating);
		}
		ratings.put(id, rating);
		// The code here is the string "0", unlike the number 0 in answer().
		return Reply.ok(Json.obj("code", "0", "message", "ok"));
	}

	/** The billing service: paid gives the content url, unpaid (the stand-in's answer) gives "nok". */
	private Reply charge(Req r, String kind, String id) {
		// Purchases search music; discharge and schedule search downloads, then the club. A
		// purchase id "12-3" not found as such falls back to song "12", but billing still gets
		// "12-3".
		Map<String, Object> item = find(kind.equals("purchase") ? items(music) : allDownloads(), id);
		// a song is bought by the file id of its price option, "<song id>-<n>"
		if (item == null && kind.equals("purchase") && id.indexOf('-') > 0)
			item = find(items(music), id.substring(0, id.indexOf('-')));
		if (item == null) return error(404, "no product " + id);
		Map<String, Object> n = StubServer.carrier().number(r);
		// An unknown number still reaches billing, with msisdn null; billing alone decides.
		boolean paid = StubServer.billing.charge(kind, id, n == null ? null : Json.str(n, "msisdn"));
		if (!paid) return Reply.ok(Json.obj("code", "nok", "message", "not paid"));
		// Each kind answers paid differently: schedule gives only "ok_sched", purchase gives the
		// url under "data", discharge gives it under "url".
		if (kind.equals("schedule")) return Reply.ok(Json.obj("code", "ok_sched"));
		if (kind.equals("purchase")) return Reply.ok(Json.obj("code", "ok", "data", Json.str(item, "url")));
		return Reply.ok(Json.obj("code", "ok", "url", Json.str(item, "url")));
	}

	// ---- helpers ----

	/** The envelope, with server-only keys left out and recorded ratings shown. */
	private Reply answer(Map<String, Object> source, List<Object> items) {
		List<Object> data = new ArrayList<Object>();
		for (Object o : items) {
			// Each item is copied, so removing keys and setting ratings never alters the store.
			Map<String, Object> m = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			for (String k : SERVER_ONLY) m.remove(k);
			String rated = ratings.get(Json.str(m, "id"));
			// A recorded rating replaces the value only where the item already has a "rating" key.
			if (rated != null && m.containsKey("rating")) m.put("rating", rated);
			data.add(m);
		}
		return Reply.ok(Json.obj("code", 0, "provider", Json.str(source, "provider"), "data", data));
	}

	private static Reply error(int code, String message) {
		// The status code travels in the body; the HTTP reply is always success.
		return Reply.ok(Json.obj("code", code, "message", message));
	}

	private static List<Object> items(Map<String, Object> source) {
		return list(source.get("items"));
	}

	private static List<Object> list(Object o) {
		// A missing or non-list value gives an empty list, so a store without "items" answers with
		// no data.
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static Map<String, Object> find(List<Object> items, String id) {
		int i = indexOf(items, id);
		return i < 0 ? null : (Map<String, Object>) items.get(i);
	}

	private static int indexOf(List<Object> items, String id) {
		for (int i = 0; i < items.size(); i++) if (Json.str((Map<String, Object>) items.get(i), "id").equals(id)) return i;
		return -1;
	}

	private static List<Object> slice(List<Object> items, int start, int count) {
		// start is clamped to [0, size] and a negative count gives nothing. The result is a copy,
		// not a view of the store's list.
		int from = Math.min(Math.max(start, 0), items.size());
		return new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + Math.max(count, 0))));
	}

	/** from = how many items the app already shows (or the id of the last one). */
	private static List<Object> offsetPage(List<Object> items, String from, int count) {
		int start;
		try {
			// A number is an offset: from "20" with count 10 gives items 20 to 29. Otherwise from
			// is an id and the page starts after it; an unknown id gives index -1 + 1 = 0, the
			// first page.
			start = from.isEmpty() ? 0 : Integer.parseInt(from.trim());
		} catch (NumberFormatException e) {
			start = indexOf(items, from) + 1;
		}
		return slice(items, start, count <= 0 ? 10 : count);
	}

	/** p = page number from 1, count = page size. */
	private static List<Object> pagePage(List<Object> items, Req r) {
		int count = r.intParam("count", 10);
		if (count <= 0) count = 10;
		// p below 1 counts as 1: p=3 with count=10 starts at item 20.
		return slice(items, (Math.max(r.intParam("p", 1), 1) - 1) * count, count);
	}

	/**
	 * a = categories, x = excluded categories, m = types (comma lists, matched against category and typeId/type),
	 * e = search text in name, subtitle, abstract, artist and album, source = club source.
	 */
	private static List<Object> filter(List<Object> items, String a, String x, String m, String e, String source) {
		// Categories are lowercased by csv() and compared with the item's lowercased category.
		// Types are stemmed on both sides.
		List<String> cats = csv(a), excats = csv(x), types = new ArrayList<String>();
		for (String t : csv(m)) types.add(stem(t));
		String text = e.trim().toLowerCase();
		List<Object> out = new ArrayList<Object>();
		for (Object o : items) {
			Map<String, Object> it = (Map<String, Object>) o;
			String cat = Json.str(it, "category").toLowerCase();
			if (!cats.isEmpty() && !cats.contains(cat)) continue;
			if (excats.contains(cat)) continue;
			// An item passes if either its typeId or its type matches one of the listed types.
			if (!types.isEmpty() && !types.contains(stem(Json.str(it, "typeId"))) && !types.contains(stem(Json.str(it, "type")))) continue;
			if (!source.isEmpty() && !source.equals(Json.str(it, "source"))) continue;
			if (!text.isEmpty()) {
				String hay = (Json.str(it, "name") + " " + Json.str(it, "subtitle") + " " + Json.str(it, "abstract") + " "
						+ Json.str(it, "artist") + " " + Json.str(it, "album")).toLowerCase();
				// Case-insensitive substring search over the joined fields.
				if (!hay.contains(text)) continue;
			}
			out.add(it);
		}
		return out;
	}

	/** The music types named in a list, or "" (no filter) when it names none of the store's types. */
	private String knownTypes(String types) {
		// Returns the whole list unchanged when any one of its types is in the store, so the
		// unknown types in it stay as filters too. "fulltracks" stems to "fulltrack" and matches
		// type "fulltrack".
		for (String t : csv(types)) for (Object o : items(music)) if (stem(t).equals(stem(Json.str((Map<String, Object>) o, "type")))) return types;
		return "";
	}

	/** A type without case and plural s: "fulltrack" matches "fulltracks". */
	private static String stem(String t) {
		t = t.trim().toLowerCase();
		// Drops a single trailing s: "fulltracks" gives "fulltrack".
		return t.endsWith("s") ? t.substring(0, t.length() - 1) : t;
	}

	private static List<String> csv(String s) {
		List<String> l = new ArrayList<String>();
		for (String p : s.toLowerCase().split(",")) if (!p.trim().isEmpty()) l.add(p.trim());
		return l;
	}

	/** r = "name" (A-Z), "rating" or "downloads" (highest first); anything else keeps the store's order. */
	private void sort(List<Object> items, final String by) {
		// Sorts in place: by name ascending, ignoring case, or by number() descending.
		if (!by.equals("name") && !by.equals("rating") && !by.equals("downloads")) return;
		Collections.sort(items, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				Map<String, Object> a = (Map<String, Object>) o1, b = (Map<String, Object>) o2;
				if (by.equals("name")) return Json.str(a, "name").compareToIgnoreCase(Json.str(b, "name"));
				// Comparing b before a puts the highest first.
				return Double.compare(number(b, by), number(a, by));
			}
		});
	}

	private double number(Map<String, ?> item, String key) {
		String id = item.get("id") == null ? "" : item.get("id").toString();
		// A recorded rating overrides the stored one. A missing or non-numeric value counts as 0.
		Object v = key.equals("rating") && ratings.containsKey(id) ? ratings.get(id) : item.get(key);
		try {
			return Double.parseDouble(String.valueOf(v));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
