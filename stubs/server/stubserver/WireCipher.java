// Server stand-in (stubs/server): the server side of the app's util/Cipher wire encoding (AES/CBC, zero IV,
// key = MD5(password + salt)), which the MSISDN protocol needs. The password is the request's User-Agent.
// Prefixes: a = fixed key, b = time key (standard Base64); c = fixed key, d = time key (URL-safe, no padding).
// The time key adds the first 11 characters of GMT yyyyMMddHHmm (a 10-minute bucket); decrypting tries now, -10 and +10 min.
package stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class WireCipher {

	// the salt literal of the app's util/Cipher.transform, copied as written there
	private static final String SALT = "KEY_SALT_PLACEHOLDER";

	private WireCipher() {}

	/** The "d" form: time key, URL-safe Base64 without padding. */
	static String encryptByTimeToUrl(String password, String clear) {
		try {
			byte[] c = transform(Cipher.ENCRYPT_MODE, clear.getBytes("UTF-8"), password + bucket(new Date(), 0));
			return "d" + Base64.getUrlEncoder().withoutPadding().encodeToString(c);
		} catch (Exception e) {
			return null;
		}
	}

	/** Plain text of an a/b/c/d value, or null when it cannot be read (as the app's decryptString). */
	static String decrypt(String password, String value) {
		if (value == null || value.length() < 2) return null;
		char id = value.charAt(0);
		byte[] data;
		try {
			if (id == 'a' || id == 'b') data = Base64.getMimeDecoder().decode(value.substring(1));
			else if (id == 'c' || id == 'd') data = Base64.getUrlDecoder().decode(value.substring(1));
			else return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (id == 'a' || id == 'c') return readable(data, password);
		Date now = new Date();
		int[] shifts = {0, -10, 10};
		for (int shift : shifts) {
			String s = readable(data, password + bucket(now, shift));
			if (s != null) return s;
		}
		return null;
	}

	// a wrong key can still unpad by chance: only printable text counts as read
	private static String readable(byte[] data, String key) {
		try {
			String s = new String(transform(Cipher.DECRYPT_MODE, data, key), "UTF-8");
			for (int k = 0; k < s.length(); k++) if (s.charAt(k) < 0x20 || s.charAt(k) == 0xfffd) return null;
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	private static String bucket(Date d, int shiftMinutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.MINUTE, shiftMinutes);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(cal.getTime()).substring(0, 11);
	}

	private static byte[] transform(int mode, byte[] in, String password) throws Exception {
		byte[] key = MessageDigest.getInstance("MD5").digest((password + SALT).getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); // PKCS5 = PKCS7 for AES blocks
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		return c.doFinal(in);
	}
}
