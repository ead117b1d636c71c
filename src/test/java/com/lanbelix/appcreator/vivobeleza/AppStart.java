package com.lanbelix.appcreator.vivobeleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: runs the app from its launcher under Robolectric (the host here), then reads user actions
 * from standard input, one a line:
 *   tap <text or id name> | tap notification <text> | type <id name> <text> | back | wait <ms> | quit
 *   push key=value ...            (a message from the device's messaging service)
 *   broadcast <action> key=value  (a system broadcast)
 * After each it prints the current activity, the texts on screen and the posted notifications, and writes a PNG of the screen
 * to target/screens. Not part of the default test run: ./start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void run() throws Exception {
        File screens = new File("target/screens");
        AppDriver d = new AppDriver().launch();
        show(d, screens);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] w = line.split(" ", 2);
            String rest = w.length > 1 ? w[1] : "";
            try {
                if (w[0].equals("quit")) {
                    break;
                } else if (w[0].equals("tap") && rest.startsWith("notification")) {
                    d.tapNotification(rest.substring("notification".length()).trim());
                } else if (w[0].equals("tap")) {
                    d.tap(rest);
                } else if (w[0].equals("type")) {
                    String[] t = rest.split(" ", 2);
                    d.type(t[0], t.length > 1 ? t[1] : "");
                } else if (w[0].equals("back")) {
                    d.back();
                } else if (w[0].equals("wait")) {
                    d.settle(Long.parseLong(rest));
                } else if (w[0].equals("push")) {
                    d.push(pairs(rest));
                } else if (w[0].equals("broadcast")) {
                    String[] t = rest.split(" ", 2);
                    d.broadcast(t[0], pairs(t.length > 1 ? t[1] : ""));
                } else {
                    System.out.println("unknown action: " + w[0]);
                    continue;
                }
            } catch (RuntimeException e) {
                System.out.println("FAILED: " + e);
            }
            show(d, screens);
        }
    }

    private static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String p : s.trim().split(" +")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                m.put(p.substring(0, eq), p.substring(eq + 1));
            }
        }
        return m;
    }

    private static void show(AppDriver d, File screens) {
        Activity a = d.top();
        System.out.println("ACTIVITY " + (a == null ? "(none)" : a.getClass().getName()));
        for (String t : d.texts()) {
            System.out.println("  | " + t);
        }
        NotificationManager nm = (NotificationManager) d.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("NOTIFICATION " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("SCREEN " + d.screenshot(screens));
    }
}
