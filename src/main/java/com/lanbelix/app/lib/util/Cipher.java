/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode and returns Base64 text tagged with a
 * one-letter prefix. The prefix records two choices: a and b use default Base64 while c and d use
 * flag value 11, and b and d append a ten-minute time bucket to the password, so that text
 * decrypts only near the time it was made. decryptString reads the prefix to choose the decoding
 * and the key, and the public methods return null instead of throwing. All paths share transform,
 * which derives the key and streams the bytes through the cipher.
 */
package com.lanbelix.app.lib.util;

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

public class Cipher
{
	private final String passwordParam;
	
	private static byte[] iv = new byte[]{(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
	/**
	 * A single IV spec is shared by every transform call in both directions, so encryption and
	 * decryption always use the same one.
	 */
	protected static AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
	
	/**
	 * 
	 * @param password
	 */
	public Cipher(String password){
		this.passwordParam=password;
	}
	
	/**
	 * 
	 * @param password
	 * @param clearString
	 * @return
	 * @throws Exception
	 */
	public static String encryptString(String password,String clearString)
	        throws Exception {
		try {
	        byte[] cryptogram = transform(true,clearString.getBytes("UTF-8"),password);
			// Base64.DEFAULT output can contain line breaks, and the prefix a marks this untimed
			// default form for decryptString.
			return "a" + new String(Base64.encodeToString(cryptogram, Base64.DEFAULT));
		} catch (Exception ex) {
			return null;
		}
    }
	
	/**
	 * 
	 * @param password
	 * @param clearString
	 * @return
	 * @throws Exception
	 */
	public static String encryptStringToUrl(String password,String clearString)
	        throws Exception {
		try {
	        byte[] cryptogram = transform(true,clearString.getBytes("UTF-8"),password);
			// Works like encryptString but encodes with flag value 11 and tags the result c, which
			// decryptString decodes with the same flag.
			return "c" + new String(Base64.encodeToString(cryptogram, 11));
		} catch (Exception ex) {
			return null;
		}
    }
	
	/**
	 * 
	 * @param password
	 * @param clearString
	 * @return
	 * @throws Exception
	 */
	public static String encryptStringByTime(String password,String clearString)
	        throws Exception {
		try {
			Date d = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Cutting yyyyMMddHHmm to 11 characters drops the last minute digit, so one key covers
			// a ten-minute bucket. For example, minutes 40 through 49 all format to the same text
			// ending in 4.
			String curMinute =  format.format(d).substring(0, 11);
			String passwordMinute = password + curMinute;
			
	        byte[] cryptogram = transform(true,clearString.getBytes("UTF-8"),passwordMinute);
			return "b" + new String(Base64.encodeToString(cryptogram, Base64.DEFAULT));
		} catch (Exception ex) {
			return null;
		}
    }
	
	/**
	 * 
	 * @param password
	 * @param clearString
	 * @return
	 * @throws Exception
	 */
	public static String encryptStringByTimeToUrl(String password,String clearString)
	        throws Exception {
		try {
			Date d = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			String curMinute =  format.format(d).substring(0, 11);
			String passwordMinute = password + curMinute;
			
	        byte[] cryptogram = transform(true,clearString.getBytes("UTF-8"),passwordMinute);
			return "d" + new String(Base64.encodeToString(cryptogram, 11));
		} catch (Exception ex) {
			return null;
		}
    }
	
	/**
	 * 
	 * @param password
	 * @param clearString
	 * @return
	 * @throws Exception
	 */
	public static String decryptString(String password,String clearString)
			throws Exception {
		try {
			
			// Null or empty input returns null before substring(0,1) could throw.
			if(clearString== null || clearString.length()<1){
				return null;
			}
			
			String id = clearString.substring(0,1);
			byte[] data = null;
			if (id.equals("a") || id.equals("b")){
				// The minimum lengths include the prefix letter. Text shorter than 25 characters
				// for a or b, or shorter than 20 for c or d, returns null without being decoded.
				if(clearString== null || clearString.length()<25){
					return null;
				}
				data = Base64.decode(clearString.substring(1),Base64.DEFAULT);
			}
			else{
				if (id.equals("c") || id.equals("d")){
					if(clearString== null || clearString.length()<20){
						return null;
					}
					data = Base64.decode(clearString.substring(1),11);
				}
				else{
					return null;
				}
			}
			// El ONE WAY de encriptacion
			if (id.equals("a") || id.equals("c")){
				// Untimed forms decrypt with the password alone, and any exception from transform
				// is caught by the outer handler, which returns null.
				byte[] cryptogram = transform(false,data,password);
				data = null;
				String rawString = new String(cryptogram, "UTF-8");
				return rawString;
			}
			else{
				if (id.equals("b") || id.equals("d")){
					Date d = new Date();
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					//Primero pruebo con el minuto actual
					try {				
						String curMinute =  format.format(d).substring(0, 11);
						String passwordMinute = password + curMinute;
						
						// data is cleared only after transform succeeds, so a failed attempt
						// leaves it in place for the fallback attempts below.
						byte[] cryptogram = transform(false,data,passwordMinute);
						data = null;
						String rawString = new String(cryptogram, "UTF-8");
						return rawString;
					} catch (Exception ex) {
						//Si falla pruebo con 10 minutos menos
						try {
							// Retries with the bucket from ten minutes earlier to cover text made
							// just before the current bucket began. For example, at minute 41 this
							// retry uses the bucket for minutes 30 to 39.
							Calendar cal = Calendar.getInstance();
							cal.setTime(d);
							cal.add(Calendar.MINUTE, -10);
							Date d2 = cal.getTime();
							
							String curMinute = format.format(d2).substring(0, 11);
							String passwordMinute = password + curMinute;
							byte[] cryptogram = transform(false,data,passwordMinute);
							data = null;
							String rawString = new String(cryptogram, "UTF-8");
							return rawString;
						} catch (Exception ex2) {
							//Si falla pruebo con 10 minutos mas
							try {
								// The last try uses the bucket from ten minutes later. If it also
								// fails, the method returns null.
								Calendar cal = Calendar.getInstance();
								cal.setTime(d);
								cal.add(Calendar.MINUTE, +10);
								Date d2 = cal.getTime();
								
								String curMinute = format.format(d2).substring(0, 11);
								String passwordMinute = password + curMinute;
								byte[] cryptogram = transform(false,data,passwordMinute);
								data = null;
								String rawString = new String(cryptogram, "UTF-8");
								return rawString;
							} catch (Exception ex3) {
								return null;
							}
						}
					}
				}
				else{
					return null;
				}
			}
			
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * 
	 * @param x
	 * @param clearString
	 * @param password
	 * @return
	 * @throws Exception
	 */
	private static byte[] transform(boolean x, byte[] clearString,String password)
			throws Exception
	{
		// MD5 of the password plus the fixed suffix gives 16 bytes, so the key is AES-128 and a
		// given password always yields the same key.
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update((password + "KEY_SALT_PLACEHOLDER").getBytes("UTF-8"));
		byte[] digest = md.digest();

		SecretKeySpec keySpec = new SecretKeySpec(digest, "AES");
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");

		if (x) {
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec, paramSpec);
		} else {
			cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, paramSpec);
		}
		
		// read the cleartext
        byte[] buff = new byte[1024];
        ByteArrayInputStream cleartextIn = new ByteArrayInputStream(clearString);
        
        // write the encrypted data
        ByteArrayOutputStream out = new ByteArrayOutputStream();
 
        int count = 0;
 
        // Sized from getOutputSize for a full 1024-byte chunk, and reused for doFinal.
        byte[] obuff = new byte[cipher.getOutputSize(buff.length)];
        
        // read returns -1 only at the end of the input. An empty input skips the loop, and when
        // encrypting, doFinal alone emits one padding block.
        while ((count = cleartextIn.read(buff)) > -1) {

            int proc = cipher.update(buff, 0, count, obuff, 0);
          
            if (proc > 0) {
                out.write(obuff, 0, proc);
            }
        }
        int proc=0;
        proc = cipher.doFinal(obuff, 0);
        
        if (proc > 0) {
            out.write(obuff, 0, proc);
        }
            
        return out.toByteArray();
	}
	
}
