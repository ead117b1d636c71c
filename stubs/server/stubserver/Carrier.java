// Server stand-in (stubs/server): the carrier's sign-in (MSISDN validation, verification, subscription and
// unsubscription) as a plain stand-in. It reads the number from the msisdn parameter (util/Cipher's time key, the
// request's User-Agent as password), checks it and its PIN against stubs/store/msisdn.json and answers the
// contract's codes as JSON: ok (with the number encrypted back the same way), nok, pin, invalidpin, nomsisdn,
// redirect. Every answer depends only on the request and the store, so the app's doubled GETs see the same answer.
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Carrier {

	/** Numbers subscribed now: from the store, then changed by subscription=true and command=unsubscribe. */
	final Set<String> subscribed = ConcurrentHashMap.<String>newKeySet();
	private final List<Object> numbers;

	@SuppressWarnings("unchecked")
	Carrier() {
		numbers = (List<Object>) ((Map<String, Object>) StubServer.readStore("msisdn.json")).get("numbers");
		for (Object o : numbers) {
			Map<String, Object> n = (Map<String, Object>) o;
			if (Boolean.TRUE.equals(n.get("subscribed"))) subscribed.add(Json.str(n, "msisdn"));
		}
	}

	/** validation/<pid>[/] (validation, subscription, unsubscription) and msisdn/<pid> (verification). */
	StubServer.Reply handle(StubServer.Req r, String rel) {
		boolean validation = rel.startsWith("validation/");
		String token = r.p("msisdn");
		// no number sent: the carrier's header enrichment would fill it in, and this machine has none
		if (token.isEmpty()) return answer("nomsisdn", "no number in the request");
		Map<String, Object> n = number(r);
		if (n == null) return answer("nok", "unknown number");
		String msisdn = Json.str(n, "msisdn");
		if (validation && "unsubscribe".equals(r.p("command"))) {
			subscribed.remove(msisdn);
			return answer("ok", "unsubscribed");
		}
		if (Boolean.TRUE.equals(n.get("redirect")) && !"1".equals(r.p("redirected"))) {
			// the carrier's sign-in hop: the same request again, marked as redirected
			String url = "http://" + r.host + r.path + "?" + r.rawQuery + "&redirected=1";
			return StubServer.Reply.ok(Json.obj("code", "redirect", "url", url));
		}
		if ("pin".equals(r.p("command")) || Boolean.TRUE.equals(n.get("pinRequired"))) {
			String value = r.p("value");
			if (value.isEmpty()) return answer("pin", "PIN sent by SMS");
			if (!value.equals(Json.str(n, "pin"))) return answer("invalidpin", "wrong PIN");
		}
		if (validation && "true".equals(r.p("subscription"))) subscribed.add(msisdn);
		if (validation && !subscribed.contains(msisdn)) return answer("nok", "not subscribed");
		return StubServer.Reply.ok(Json.obj("code", "ok", "msisdn", WireCipher.encryptByTimeToUrl(r.userAgent, msisdn)));
	}

	/** The store's record of the number in the request's msisdn (or t) parameter, or null. */
	Map<String, Object> number(StubServer.Req r) {
		String token = r.params.containsKey("msisdn") ? r.p("msisdn") : r.p("t");
		return find(WireCipher.decrypt(r.userAgent, token));
	}

	/** Matches digits only; a number sent without its country code matches by its last digits. */
	@SuppressWarnings("unchecked")
	Map<String, Object> find(String plain) {
		if (plain == null) return null;
		String digits = plain.replaceAll("[^0-9]", "");
		if (digits.length() < 8) return null;
		for (Object o : numbers) {
			Map<String, Object> n = (Map<String, Object>) o;
			if (Json.str(n, "msisdn").endsWith(digits)) return n;
		}
		return null;
	}

	private static StubServer.Reply answer(String code, String message) {
		return StubServer.Reply.ok(Json.obj("code", code, "message", message));
	}
}
