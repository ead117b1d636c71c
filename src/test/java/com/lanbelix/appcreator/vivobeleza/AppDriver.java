package com.lanbelix.appcreator.vivobeleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Does the device's part for the app under Robolectric: starts the server stand-in, launches the
 * manifest's launcher activity, runs the main looper and the app's background work, follows the
 * activities and services the app starts, and performs a user's actions on the top window.
 * Used by the start class (AppStart) and by the job tests.
 */
public class AppDriver {

    /** The app's AsyncTasks run here, so that the driver can tell when they are done. */
    private final ThreadPoolExecutor background = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For an activity started for a result: the activity that asked, and the intent it sent. */
    private final Map<Activity, Object[]> askedBy = new HashMap<>();
    /** Activities left started (only paused) behind a translucent one. */
    private final java.util.Set<Activity> pausedOnly = new java.util.HashSet<>();
    /** Intents the app handed to the system (browser, dialer, share sheet, installer ...). */
    public final List<Intent> handedOn = new ArrayList<>();
    private int shot;

    public AppDriver() {
        StubServer.ensureStarted();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // a device always has an ANDROID_ID (AppManager sends it); Robolectric's settings start without one
        android.provider.Settings.Secure.putString(app().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the launcher activity, as the home screen does, and lets the app settle. */
    public AppDriver launch() {
        return launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    public AppDriver launch(Intent intent) {
        open(intent);
        settle(3000);
        return this;
    }

    /**
     * Opens the app at a section, as a tapped notification does (the splash's notification_data), on the
     * bundled definition: the splash's own APP_UPDATE_DEFINITION switch skips the definition update.
     */
    public AppDriver openSection(String sectionId) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        intent.putExtra("notification_data", "{\"tg\":\"" + sectionId + "\"}");
        intent.putExtra("com.lanbelix.base.APP_UPDATE_DEFINITION", false);
        return launch(intent);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Advances the clock by ms in steps, running due messages, background work and started components. */
    public void settle(long ms) {
        long step = 100;
        for (long done = 0; done < ms; done += step) {
            idleUntilQuiet();
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
            for (View w : windows()) {
                frame(w);
            }
        }
        idleUntilQuiet();
    }

    /** Robolectric draws no frames; a device's frame has each view move its scroller on (a pager's page change). */
    private static void frame(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(((ViewGroup) v).getChildAt(i));
            for (View c : children) frame(c);
        }
    }

    private void idleUntilQuiet() {
        long deadline = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = follow();
            if (!moved && background.getActiveCount() == 0 && background.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            try {
                Thread.sleep(quiet == 0 ? 20 : 40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts what the app asked for and drops finished activities; true when anything changed. */
    private boolean follow() {
        boolean moved = false;
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            open(intent);
            moved = true;
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            startService(intent);
            moved = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                Object[] asker = askedBy.remove(c.get());
                if (asker != null) {
                    shadowOf((Activity) asker[0]).receiveResult((Intent) asker[1],
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
                    if (pausedOnly.remove(back.get())) {
                        back.resume();
                    } else {
                        back.restart().resume().visible();  // restart() runs onStart itself
                    }
                }
                moved = true;
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app().getPackageName().equals(ri.activityInfo.packageName)) {
                handedOn.add(intent);
                System.out.println("HANDED TO SYSTEM: " + describe(intent));
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        } catch (ClassNotFoundException e) {
            handedOn.add(intent);
            System.out.println("HANDED TO SYSTEM: " + describe(intent));
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getClass() == cls) {
                    c.get().finish();
                }
            }
        }
        Activity caller = top();
        ShadowActivity.IntentForResult forResult = caller == null ? null
                : shadowOf(caller).getNextStartedActivityForResult();
        // As on a device: the caller pauses, the new activity comes up, then the caller stops unless the
        // new window is translucent (then it stays started behind it, as a search or dialog screen leaves it).
        ActivityController<? extends Activity> below = caller != null && !caller.isFinishing()
                ? stack.get(stack.size() - 1) : null;
        if (below != null) {
            below.pause();
        }
        System.out.println("START " + cls.getName());
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent).setup();
        stack.add(started);
        if (below != null) {
            TypedArray theme = started.get().getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsTranslucent});
            if (theme.getBoolean(0, false)) {
                pausedOnly.add(below.get());
            } else {
                below.stop();
            }
            theme.recycle();
        }
        if (forResult != null && forResult.requestCode >= 0) {
            askedBy.put(started.get(), new Object[] {caller, forResult.intent});
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            System.out.println("SERVICE " + cls.getName());
            if (IntentService.class.isAssignableFrom(cls)) {
                IntentService s = Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().get();
                Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                m.setAccessible(true);
                m.invoke(s, intent);
                s.onDestroy();
            } else {
                Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
            }
        } catch (Exception e) {
            System.out.println("SERVICE FAILED " + describe(intent) + ": " + e);
        }
    }

    /** The views of every window, the top one last (dialogs and menus are windows of their own). */
    @SuppressWarnings("unchecked")
    public List<View> windows() {
        try {
            Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
            Object global = wmg.getMethod("getInstance").invoke(null);
            Field f = wmg.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) f.get(global));
            List<View> shown = new ArrayList<>();
            for (View v : all) {
                if (v.getVisibility() == View.VISIBLE && v.getWindowToken() != null) {
                    shown.add(v);
                }
            }
            return shown;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public View topWindow() {
        List<View> w = windows();
        return w.isEmpty() ? top().getWindow().getDecorView() : w.get(w.size() - 1);
    }

    /** The texts the user sees in the top window. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(topWindow(), out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public boolean shows(String text) {
        for (String t : texts()) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The visible view of the top window with that id name, text or description; null if none. */
    public View find(String what) {
        View root = topWindow();
        View v = find(root, what, 0);
        if (v == null) v = find(root, what, 1);
        if (v == null) v = find(root, what, 2);
        return v;
    }

    private View find(View v, String what, int pass) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (matches(v, what, pass)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean matches(View v, String what, int pass) {
        if (pass == 0) {
            return v.getId() > 0 && what.equals(idName(v));
        }
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
        CharSequence desc = v.getContentDescription();
        if (pass == 1) {
            return what.equalsIgnoreCase(text) || (desc != null && what.equalsIgnoreCase(desc.toString()));
        }
        return text != null && text.toLowerCase().contains(what.toLowerCase());
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** find(), else scrolls the top window's lists page by page, as a finger would, until the view shows. */
    public View reveal(String what) {
        View v = find(what);
        List<View> todo = new ArrayList<>();
        todo.add(topWindow());
        while (v == null && !todo.isEmpty()) {
            View c = todo.remove(0);
            if (c instanceof ViewGroup && c.getVisibility() == View.VISIBLE) {
                for (int i = 0; i < ((ViewGroup) c).getChildCount(); i++) todo.add(((ViewGroup) c).getChildAt(i));
            }
            if (c instanceof AdapterView && c.getVisibility() == View.VISIBLE) {
                AdapterView<?> list = (AdapterView<?>) c;
                int last = -1;
                while (v == null && list.getLastVisiblePosition() > last && list.getLastVisiblePosition() < list.getCount() - 1) {
                    last = list.getLastVisiblePosition();
                    list.setSelection(last);
                    settle(100);
                    v = find(what);
                }
            }
        }
        return v;
    }

    /** Taps the view as a finger would: its click, its list row, or a touch at its centre. */
    public void tap(String what) {
        View v = reveal(what);
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + what);
        }
        if (hasTouchListener(v)) {
            touch(v); // the view reads the finger's position itself
            settle(500);
            return;
        }
        for (View c = v; c != null; c = parentView(c)) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                settle(500);
                return;
            }
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                settle(500);
                return;
            }
        }
        touch(v);
        settle(500);
    }

    private static boolean hasTouchListener(View v) {
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object li = info.get(v);
            if (li == null) {
                return false;
            }
            Field touch = li.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return touch.get(li) != null;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private View parentView(View v) {
        return v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = v.getRootView();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    public void type(String id, String text) {
        View v = find(id);
        if (!(v instanceof EditText)) {
            throw new IllegalArgumentException("no field " + id);
        }
        v.requestFocus();
        ((EditText) v).setText(text);
        settle(200);
    }

    /** The back key: a dialog or menu window takes it first, else the top activity. */
    public void back() {
        View w = topWindow();
        Activity a = top();
        if (a != null && w == a.getWindow().getDecorView()) {
            a.onBackPressed();
        } else {
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle(500);
    }

    /** Hands a message to the manifest's messaging service, as the device's messaging service does. */
    @SuppressWarnings("unchecked")
    public void push(Map<String, String> data) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentServices(event, 0);
        try {
            Class<? extends FirebaseMessagingService> cls = (Class<? extends FirebaseMessagingService>)
                    Class.forName(found.get(0).serviceInfo.name);
            FirebaseMessagingService s = Robolectric.buildService(cls, event).create().get();
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> e : data.entrySet()) {
                bundle.putString(e.getKey(), e.getValue());
            }
            s.onMessageReceived(new RemoteMessage(bundle));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        settle(1000);
    }

    /**
     * Taps a posted notification whose title or text contains what ("" = the first one), as the status bar
     * does: its content intent is sent, and an auto-cancel notification goes away.
     */
    public void tapNotification(String what) {
        android.app.NotificationManager nm = (android.app.NotificationManager)
                app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : nm.getActiveNotifications()) {
            android.app.Notification n = posted.getNotification();
            String shown = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " "
                    + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (shown.contains(what)) {
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    nm.cancel(posted.getTag(), posted.getId());
                }
                try {
                    n.contentIntent.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                settle(2000);
                return;
            }
        }
        throw new IllegalArgumentException("no notification: " + what);
    }

    /** Sends a system broadcast to the app's receivers. */
    public void broadcast(String action, Map<String, String> extras) {
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        for (Map.Entry<String, String> e : extras.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        app().sendBroadcast(intent);
        settle(500);
    }

    /** The downloads handed to the system DownloadManager: "uri description". */
    public List<String> queuedDownloads() {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> out = new ArrayList<String>();
        Cursor c = dm.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)) + " "
                    + c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
        }
        c.close();
        return out;
    }

    /** Writes the top window as a PNG (real pixels with -Drobolectric.graphicsMode=NATIVE). */
    public File screenshot(File dir) {
        View root = topWindow();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        dir.mkdirs();
        File f = new File(dir, String.format("%03d.png", ++shot));
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return f;
    }

    public static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(' ').append(intent.getData());
        if (intent.getComponent() != null) s.append(' ').append(intent.getComponent().getClassName());
        if (intent.getExtras() != null) {
            for (String k : intent.getExtras().keySet()) {
                s.append(' ').append(k).append('=').append(intent.getExtras().get(k));
            }
        }
        return s.toString();
    }
}
