/*
 * Declares constants only: a notification id, a request code, a default URL and a log tag.
 */
package com.lanbelix.tpush;

public class NotificationBuilder {
    private static final String TAG = NotificationBuilder.class.getSimpleName();

    private static final int NOTIF_ID = 551;
    private static final int REQUEST_CODE = 55155;
    private static final String DEFAULT_URL = "http://www.company.example/";

}
