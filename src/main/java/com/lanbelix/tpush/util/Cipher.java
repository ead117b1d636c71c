/*
 * Encrypts and decrypts strings with AES/CBC/PKCS7Padding from the "BC" provider, keyed by the MD5
 * digest of a shared-key string and a fixed IV. The four encrypt methods differ in base64 variant
 * and in whether the key is extended with the current GMT ten-minute slot. Each marks its output
 * with a leading letter: "a" for untimed standard, "b" for timed standard, "c" for untimed
 * URL-safe and "d" for timed URL-safe. decryptString reads that letter to pick the decoding and
 * key. Every public method catches its failures and returns null instead of throwing.
 */
package com.lanbelix.tpush.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cipher {

    private final String passwordParam;
    /**
     * Shared by every encryption and decryption here, so data decrypts only with this same IV.
     */
    private static byte[] iv = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    protected static AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

    public Cipher(String password) {
        passwordParam = password;
    }

    public static String encryptString(String csharedkey, String csignature) throws Exception {
        try {
            byte[] fromString = csignature.getBytes("UTF-8");
            byte[] resultBytes = transform(true, fromString, csharedkey);
            // Base64.DEFAULT adds line breaks and "=" padding.
            return "a" + new String(Base64.encodeToString(resultBytes, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptStringToUrl(String csharedkey, String csignature) throws Exception {
        try {
            byte[] fromString = csignature.getBytes("UTF-8");
            byte[] resultBytes = transform(true, fromString, csharedkey);
            // URL_SAFE uses "-" and "_", NO_WRAP drops newlines and NO_PADDING drops "=", so the
            // result fits in a URL unchanged.
            return "c" + new String(Base64.encodeToString(resultBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Exception e) {

            return null;
        }
    }

    public static String encryptStringByTime(String csharedkey, String csignature) throws Exception {
        try {
            Date now = new Date();
            // At 14:37 GMT the 12-digit stamp ends in 1437 and the kept 11 digits end in 143, the
            // same for every minute from 14:30 to 14:39.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            TimeZone tz = TimeZone.getTimeZone("GMT");
            df.setTimeZone(tz);
            // the key carries the GMT time cut down to its ten-minute slot
            csharedkey += df.format(now).substring(0, 11);
            byte[] fromString = csignature.getBytes("UTF-8");
            byte[] resultBytes = transform(true, fromString, csharedkey);
            return "b" + new String(Base64.encodeToString(resultBytes, Base64.DEFAULT));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptStringByTimeToUrl(String csharedkey, String csignature) throws Exception {
        try {
            Date now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
            TimeZone tz = TimeZone.getTimeZone("GMT");
            df.setTimeZone(tz);
            // Same time-slot key as encryptStringByTime, with URL-safe output marked "d".
            csharedkey += df.format(now).substring(0, 11);
            byte[] fromString = csignature.getBytes("UTF-8");
            byte[] resultBytes = transform(true, fromString, csharedkey);
            return "d" + new String(Base64.encodeToString(resultBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptString(String csharedkey, String sdata) throws Exception {
        SimpleDateFormat df = null;
        try {
            byte[] resultsTransformString;
            if (sdata == null || sdata.length() < 1)
                return null;
            String tmp = sdata.substring(0, 1);
            // Minimum total lengths including the prefix letter are 25 for standard and 20 for
            // URL-safe text; shorter input returns null without an attempt.
            if ((tmp.equals("a")) || tmp.equals("b")) {
                if (sdata == null || sdata.length() < 25)
                    return null;
                resultsTransformString = Base64.decode(sdata.substring(1), Base64.DEFAULT);
            } else if (tmp.equals("c") || tmp.equals("d")) {
                if (sdata == null || sdata.length() < 20)
                    return null;
                resultsTransformString = Base64.decode(sdata.substring(1), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            } else {
                return null;
            }
            if (tmp.equals("a") || tmp.equals("c")) {
                // A single try with the bare shared key; a padding failure throws and the outer
                // catch returns null.
                byte[] resultBytes = transform(false, resultsTransformString, csharedkey);
                return new String(resultBytes, "UTF-8");
            }
            if (tmp.equals("b") || tmp.equals("d")) {
                // At 14:41 GMT the tries use the slots ending 144, 143 and 145, so text made at
                // 14:38 still opens. The first slot whose padding checks out is returned.
                Date now = new Date();
                df = new SimpleDateFormat("yyyyMMddHHmm");
                TimeZone tz = TimeZone.getTimeZone("GMT");
                df.setTimeZone(tz);

                // try the current ten-minute slot, then the previous and the next one
                try {
                    byte[] resultBytes = transform(false, resultsTransformString, csharedkey + df.format(now).substring(0, 11));
                    return new String(resultBytes, "UTF-8");
                } catch (Exception exc) {

                }
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(now);
                    cal.add(Calendar.MINUTE, -10);
                    byte[] resultBytes = transform(false, resultsTransformString, csharedkey + df.format(cal.getTime()).substring(0, 11));
                    return new String(resultBytes, "UTF-8");
                } catch (Exception exc) {

                }
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(now);
                    cal.add(Calendar.MINUTE, 10);
                    byte[] resultBytes = transform(false, resultsTransformString, csharedkey + df.format(cal.getTime()).substring(0, 11));
                    return new String(resultBytes, "UTF-8");
                } catch (Exception exc) {

                }
            }
            // Also reached when all three time slots fail.
            return null;
        } catch (Exception ex1) {
            return null;
        }
    }

    /**
     * The 16-byte MD5 digest gives an AES-128 key; 1 and 2 are javax.crypto.Cipher's ENCRYPT_MODE
     * and DECRYPT_MODE. Input is fed in 1024-byte chunks and the output is collected in memory.
     */
    private static byte[] transform(boolean encrypt, byte[] fromString, String key) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("MD5");
        digester.update(key.getBytes("UTF-8"));
        byte[] resultBytes = digester.digest();
        SecretKeySpec spec = new SecretKeySpec(resultBytes, "AES");
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");

        if (encrypt)
            cipher.init(1, spec, paramSpec);
        else
            cipher.init(2, spec, paramSpec);


        int res;
        ByteArrayInputStream sourceInputStream = new ByteArrayInputStream(fromString);
        ByteArrayOutputStream resultOutputStrem = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        // Sized for a full chunk plus any buffered partial block, which also leaves room for the
        // final block doFinal writes into the same buffer.
        byte[] buff = new byte[cipher.getOutputSize(buf.length)];
        int bytesRead;
        while ((bytesRead = sourceInputStream.read(buf)) > -1) {
            res = cipher.update(buf, 0, bytesRead, buff, 0);
            if (res > 0)
                resultOutputStrem.write(buff, 0, res);

        }

        // Emits the last block, adding padding when encrypting or checking and stripping it when
        // decrypting; bad padding throws here.
        bytesRead = cipher.doFinal(buff, 0);
        if (bytesRead > 0)
            resultOutputStrem.write(buff, 0, bytesRead);

        return resultOutputStrem.toByteArray();
    }

}
