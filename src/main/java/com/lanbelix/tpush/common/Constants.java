/*
 * Shared names and settings: the preference file and keys used with Global's SharedPreferences
 * helpers, plus the server base URL.
 */
package com.lanbelix.tpush.common;

public class Constants {
	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String APP_PUSH_ACTIVE = "APP_PUSH_ACTIVE";
    public static final String DEVICE_LOCK = "DEVICE_LOCK";

	/**
	 * Not final, so it can be reassigned at runtime.
	 */
	public static String URL_SERVER = "http://push-server.example/satpushdemo/WebService.asmx/";
	public static String PEFRERENCE_NAME = "APP_PUSH_SETTINGS";
	public static String TOKEN = "TOKEN";
}
