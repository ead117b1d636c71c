// Server stand-in (stubs/server): the push server. It answers what tpush.util.TPushHttp sends (a form POST to
// /satpushdemo/WebService.asmx/<method>, see notes/DECISIONS.md) and keeps the registrations, topics, profiles,
// events and metrics it gets. {"code":0,"message":"ok"} accepts; a non-zero code refuses.
package stubserver;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class Push {

	final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<String, Map<String, String>>();
	final Map<String, Set<String>> topics = new ConcurrentHashMap<String, Set<String>>();
	final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<String, Map<String, String>>();
	final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();
	final List<Map<String, String>> metrics = new CopyOnWriteArrayList<Map<String, String>>();
	final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

	StubServer.Reply handle(StubServer.Req r, String method) {
		Map<String, String> f = new LinkedHashMap<String, String>(r.params);
		f.put("_method", method);
		requests.add(f);
		if (!"POST".equals(r.method)) return refuse(405, "POST expected");
		if (r.p("app_id").isEmpty()) return refuse(1, "app_id missing");
		String uid = r.p("uid");
		String command = r.p("command");
		if (method.equals("registerToken")) {
			if (r.p("token").isEmpty()) return refuse(2, "token missing");
			registrations.put(uid, f);
		} else if (method.equals("unregister") || command.equals("unregister")) {
			registrations.remove(uid);
		} else if (method.equals("event")) {
			if (r.p("event").isEmpty()) return refuse(2, "event missing");
			events.add(f);
		} else if (method.equals("metrics")) {
			if (r.p("metric").isEmpty()) return refuse(2, "metric missing");
			metrics.add(f);
		} else if (method.equals("topic") && command.equalsIgnoreCase("subscribeToTopic")) {
			topicsOf(uid).addAll(Arrays.asList(r.p("topic").split("\\s*,\\s*")));
			topicsOf(uid).remove("");
		} else if (method.equals("topic") && command.equalsIgnoreCase("unsubscribefromtopic")) {
			topicsOf(uid).removeAll(Arrays.asList(r.p("topic").split("\\s*,\\s*")));
		} else if (method.equals("topic") && command.equalsIgnoreCase("updateprofile")) {
			Map<String, String> profile = profiles.get(uid);
			if (profile == null) profiles.put(uid, profile = new ConcurrentHashMap<String, String>());
			profile.put(r.p("data"), r.p("value"));
		} else if (!method.equals(command)) {
			return refuse(3, "unknown method " + method);
		}
		// any other command (the method is the command) is only kept in requests
		return StubServer.Reply.ok(Json.obj("code", 0, "message", "ok"));
	}

	private Set<String> topicsOf(String uid) {
		Set<String> s = topics.get(uid);
		if (s == null) {
			s = ConcurrentHashMap.<String>newKeySet();
			topics.put(uid, s);
		}
		return s;
	}

	private static StubServer.Reply refuse(int code, String message) {
		return StubServer.Reply.ok(Json.obj("code", code, "message", message));
	}
}
