/*
 * Static helpers called directly by screens, fragments and tasks; every method is static, and any
 * state comes from elsewhere: the loaded definition through ConfigManager.getConfig, the
 * "<package>.data" preferences, and directories under the cache and files dirs. Style helpers turn
 * definition strings (colours, font sizes, background JSON) into view attributes; parseColor and
 * getTextSizePx give null or -1 for unreadable input, so such a value leaves the view as it was.
 * Navigation helpers classify a target with isURI and getTypeTarget, open URIs with ACTION_VIEW
 * and pass every other tag to the activities as local broadcasts. The MSISDN helpers read and
 * write preference keys through Cipher, keyed by getDuid.
 */
package com.lanbelix.app.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.AdapterViewHolder;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Config;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Photos;
import com.lanbelix.app.lib.model.definition.AppDefinition;
import com.lanbelix.app.lib.model.definition.MenuOption;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Properties;
import com.lanbelix.app.lib.model.definition.PropertiesDescription;
import com.lanbelix.app.lib.model.definition.PropertiesShare;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.Style;
import com.lanbelix.app.lib.ui.UIDrawable;
import com.lanbelix.app.lib.widget.ArticleItem;
import com.lanbelix.app.lib.widget.PhotoItem;
import com.lanbelix.app.lib.widget.VideoItem;
import com.lanbelix.app.lib.widget.WalletItem;
import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.common.Global;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the whole app: values and text, views and styles from the definition,
 * files and caches, the stored MSISDN, and navigation to targets of the loaded definition.
 */
public class Utilities {

	/**
	 * Log tag of every TBLog call in this class.
	 */
	private static final String TAG = Constants.TAG;

	/** SharedPreferences file "<package>.data" and the keys FeedCMS writes the MSISDN under. */
	private static final String PREFS_DATA = ".data";
	/**
	 * Holds the encrypted number that getMSISDN returns unchanged; resetMSISDN writes "" here
	 * instead of removing the key, and hasValue treats "" as absent.
	 */
	private static final String KEY_MSISDN = "validation.msisdn";
	/**
	 * Time of the last setMSISDN, in System.currentTimeMillis.
	 */
	private static final String KEY_LASTTIME_MSISDN = "validation.lasttimeMsisdn";
	/**
	 * This key and its time key are only read by getMSISDNDecPrefill and removed by
	 * resetMSISDNPrefill; no method here writes them.
	 */
	private static final String KEY_MSISDN_PREFILL = "validation.msisdn.prefill";
	private static final String KEY_LASTTIME_MSISDN_PREFILL = "validation.lasttimeMsisdn.prefill";
	/**
	 * Time of the last validation; getIsValidationMSISDN counts the interval from it, and
	 * resetMSISDN sets it to 0, which makes that check false.
	 */
	private static final String KEY_LASTTIME = "validation.lasttime";


	/** Tag prefixes the activities route themselves; they are never external URIs. */
	private static final String[] INTERNAL_SCHEMES = {"app", "downloadcms", "download", "dl", "article", "gallery", "video"};

	/** Resource kinds for getResourceID, mapped to the getIdentifier defType. */
	public enum ResourceType {
		/**
		 * The only kind; the string it carries is passed to getIdentifier as defType.
		 */
		LAYOUT("layout");

		private final String defType;

		ResourceType(String defType) {
			this.defType = defType;
		}
	}

	// VALUES
	// ////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * null and "" have no value.
	 */
	public static boolean hasValue(String value) {
		// A string of spaces has a value; callers that need trimming trim first, as splitList
		// does.
		return value != null && value.length() > 0;
	}

	/**
	 * null, an empty text and an empty collection or map have no value; any other object has.
	 */
	public static boolean hasValue(Object value) {
		if (value == null) return false;
		// String, StringBuilder and spanned text all take this branch.
		if (value instanceof CharSequence) return ((CharSequence) value).length() > 0;
		if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
		if (value instanceof Map) return !((Map<?, ?>) value).isEmpty();
		// Numbers (0 included), Boolean.FALSE and arrays (even empty ones) all count as values.
		return true;
	}

	/**
	 * True for an external link ("http://...", "tel:...", ...). The app's own tags ("app:",
	 * "downloadcms:", ...) are not URIs.
	 */
	public static boolean isURI(String value) {
		if (!hasValue(value)) return false;
		String v = value.trim();
		int colon = v.indexOf(':');
		// colon < 1 rejects text without a colon and ":x"; a colon at the end rejects "http:". For
		// "tel:123" the colon is at 3 and the check passes.
		if (colon < 1 || colon == v.length() - 1) return false;
		String scheme = v.substring(0, colon);
		// URI scheme syntax: a letter followed by letters, digits, "+", "." or "-". So "my app:x"
		// (space) and "1x:y" (leading digit) are rejected.
		if (!scheme.matches("[A-Za-z][A-Za-z0-9+.\\-]*")) return false;
		return !isInternalScheme(scheme);
	}

	private static boolean isInternalScheme(String scheme) {
		for (String s : INTERNAL_SCHEMES) {
			// Case-insensitive, so "APP:7" and "Download:5" are internal as well.
			if (s.equalsIgnoreCase(scheme)) return true;
		}
		return false;
	}

	public static String EncodeURL(String value) {
		// A null value gives "" without calling Global.
		if (value == null) return "";
		return Global.EncodeURL(value);
	}

	/**
	 * Appends the module's query string, with "?" or "&" as the url needs.
	 */
	public static String addParametersURl(String url, String params) {
		// Without params the url is returned unchanged, null included.
		if (!hasValue(params)) return url;
		if (url == null) url = "";
		String p = params.trim();
		while (p.startsWith("?") || p.startsWith("&")) p = p.substring(1);
		// params made only of "?" and "&" add nothing.
		if (!hasValue(p)) return url;
		if (url.endsWith("?") || url.endsWith("&")) return url + p;
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + p;
	}

	/**
	 * MD5 of the text as lower-case hex (file and database names).
	 */
	public static String hash(String value) {
		// A null text is hashed as "".
		if (value == null) value = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff makes the byte unsigned, so -1 prints as "ff" and not with a sign; two
				// digits per byte give 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Reached only when MD5 or UTF-8 is unavailable: a decimal hashCode, possibly negative
			// and not 32 characters long.
			return String.valueOf(value.hashCode());
		}
	}

	/**
	 * "mm:ss", or "hh:mm:ss" from one hour on.
	 */
	public static String SecondsToTime(int seconds) {
		// Zero and negative inputs both give "00:00".
		if (seconds <= 0) return "00:00";
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		// 3725 gives h=1, m=125/60=2, s=5, so "01:02:05"; 125 gives "02:05". Hours are not capped
		// at two digits: 360000 gives "100:00:00".
		if (h > 0) return String.format("%02d:%02d:%02d", h, m, s);
		return String.format("%02d:%02d", m, s);
	}

	/**
	 * Fills the X of the mask with the digits, e.g. "(XXX)-XXX-XXXX". With length > 0 only the
	 * last length digits are used. The output stops at the first X left without a digit.
	 */
	public static String formateToPhoneNumber(String digits, String mask, int length) {
		if (digits == null) return "";
		// Spaces, signs and separators of the input are dropped before the mask is filled.
		String d = digits.replaceAll("[^0-9]", "");
		// "+52 55 1234 5678" with length 10 becomes "525512345678" here, then its last ten,
		// "5512345678".
		if (length > 0 && d.length() > length) d = d.substring(d.length() - length);
		// With no mask the bare digits come back.
		if (!hasValue(mask)) return d;
		StringBuilder sb = new StringBuilder();
		int i = 0;
		// "(XXX)-XXX-XXXX" with "5512345678" gives "(551)-234-5678". Digits left over after the
		// last X are dropped.
		for (int k = 0; k < mask.length(); k++) {
			char c = mask.charAt(k);
			if (c == 'X' || c == 'x') {
				if (i >= d.length()) break;
				sb.append(d.charAt(i++));
			} else {
				// Literals stop too once the digits run out, so "551" gives "(551" and not
				// "(551)-".
				if (i >= d.length()) break;
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The price formatted with the pattern and prefixed with the currency. An empty, non-numeric
	 * or zero price gives the fallback instead: formatted the same way when it is a number
	 * ("0.00"), otherwise as it is (a subscription's own price text).
	 */
	public static String getPriceFormat(String price, String pattern, String fallback, String currency) {
		// ("9.9", null pattern, fallback, "$") gives "$ 9.90" with the default pattern (in a
		// locale using "." for decimals).
		Double value = parseNumber(price);
		// A price of 0 is treated like a missing one and goes to the fallback.
		if (value != null && value.doubleValue() != 0) {
			return withCurrency(formatNumber(value, pattern), currency);
		}
		if (!hasValue(fallback)) return "";
		Double fb = parseNumber(fallback);
		// A numeric fallback such as "0" gives "$ 0.00".
		if (fb != null) return withCurrency(formatNumber(fb, pattern), currency);
		// A text fallback such as a plan name comes back as is, without the currency.
		return fallback;
	}

	private static Double parseNumber(String value) {
		if (!hasValue(value)) return null;
		String v = value.trim();
		// A lone comma is read as the decimal point: "9,99" is 9.99 and "1,234" is 1.234.
		// "1,234.5" keeps its comma and fails to parse, giving null.
		if (v.indexOf(',') >= 0 && v.indexOf('.') < 0) v = v.replace(',', '.');
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String formatNumber(Double value, String pattern) {
		try {
			// DecimalFormat uses the default locale's symbols, so separators follow the device
			// language.
			return new DecimalFormat(hasValue(pattern) ? pattern : "##,##0.00").format(value);
		} catch (IllegalArgumentException e) {
			return String.valueOf(value);
		}
	}

	private static String withCurrency(String value, String currency) {
		// The currency is trimmed and joined with a single space: " € " and "5.00" give "€ 5.00".
		return hasValue(currency) ? currency.trim() + " " + value : value;
	}

	/**
	 * Ray casting over the flattened "x1,y1,x2,y2,..." of an image-map polygon, in the same units
	 * as the point.
	 */
	public static boolean InsidePolygon(String[] coords, double x, double y) {
		// Fewer than six numbers cannot make three points.
		if (coords == null || coords.length < 6) return false;
		// An odd-length array ignores its last coordinate.
		int n = coords.length / 2;
		double[] px = new double[n];
		double[] py = new double[n];
		try {
			for (int i = 0; i < n; i++) {
				px[i] = Double.parseDouble(coords[2 * i].trim());
				py[i] = Double.parseDouble(coords[2 * i + 1].trim());
			}
		} catch (NumberFormatException e) {
			// Any unparsable coordinate makes the point count as outside.
			return false;
		}
		boolean inside = false;
		// j starts at the last vertex and then trails i, so each edge (j, i) is tested once, the
		// closing edge included.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			// An edge counts when it straddles the horizontal line through y and crosses it to the
			// right of x; the straddle test guarantees py[j] != py[i], so the division never
			// divides by zero. Square 0,0,10,0,10,10,0,10 with point (5,5): only the edges at x=10
			// and x=0 straddle, 5 < 10 toggles and 5 < 0 does not, so one toggle means inside.
			if (((py[i] > y) != (py[j] > y)) && (x < (px[j] - px[i]) * (y - py[i]) / (py[j] - py[i]) + px[i]))
				inside = !inside;
		}
		return inside;
	}

	// DEVICE
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public static String getDeviceName() {
		return Utils.getBuildModel();
	}

	/**
	 * Device id built from build properties only, so it is the same on every run. It is the key of
	 * the stored MSISDN ("duid").
	 */
	public static String getUID() {
		// "35" followed by six digits, each the length of a build property modulo 10: a BOARD of
		// "abcde" contributes "5".
		String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
		@SuppressWarnings("deprecation")
		String serial = String.valueOf(Build.SERIAL);
		// Each int hashCode is widened to a long, so each half of the UUID varies in only its low
		// 32 bits.
		return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
	}

	public static String getVersionApp(Context context) {
		try {
			// Gives "" when the package lookup fails; it can still be null when no versionName is
			// declared.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True when the app may install packages itself: a system app or one holding INSTALL_PACKAGES.
	 */
	public static boolean CanInstallApk(Context context) {
		if (context == null) return false;
		try {
			ApplicationInfo ai = context.getApplicationInfo();
			// Updated system apps count as system apps here.
			if ((ai.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
				return true;
			// Checks the permission by package name, so it reflects the app's granted manifest
			// permissions.
			return context.getPackageManager().checkPermission("android.permission.INSTALL_PACKAGES",
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnection(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only TYPE_WIFI counts; mobile data and ethernet give false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		// A null context or any failure of the lookup gives null, which isNetworkAvailable and
		// isWifiConnection both read as no connection.
		if (context == null) return null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * {width, height} of the display in pixels, in the current orientation.
	 */
	public static int[] getDimension(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null && wm.getDefaultDisplay() != null) {
			// Uses the default display's current metrics, so width and height swap when the device
			// rotates.
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			// Without a window manager, the resources' metrics are used instead.
			dm = context.getResources().getDisplayMetrics();
		}
		return new int[]{dm.widthPixels, dm.heightPixels};
	}

	public static int getDisplaywidthPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(Context context, int dp) {
		// At density 2.0, 16 dp gives 32 px; at 1.5, 15 dp gives 22.5, rounded to 23.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int dpToPx(int dp) {
		// Uses the system resources, so this needs no context and reflects the device density.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * How many cards of cardWidth fit across the screen in that orientation, at least 1.
	 */
	public static int getTotalCard(int orientation, Context context, int cardWidth) {
		int[] xy = getDimension(context);
		// The side is chosen by the orientation passed in, not the current one: on 1080x1920 with
		// cardWidth 300, portrait gives 1080/300 = 3 and landscape 1920/300 = 6.
		int longSide = Math.max(xy[0], xy[1]);
		int shortSide = Math.min(xy[0], xy[1]);
		int width = orientation == Configuration.ORIENTATION_LANDSCAPE ? longSide : shortSide;
		// A width of 0 or less would divide by zero, so it gives a single card.
		if (cardWidth <= 0) return 1;
		return Math.max(1, width / cardWidth);
	}

	// KEYBOARD AND DIALOGS
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public static void hideKeyboard(Activity activity) {
		if (activity == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) return;
		View focus = activity.getCurrentFocus();
		// With nothing focused, the decor view's token still identifies the window whose keyboard
		// should close.
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard of the focused view and takes the focus away from it.
	 */
	public static void hideKeyboardFocus(Activity activity) {
		if (activity == null) return;
		View focus = activity.getCurrentFocus();
		// With no focused view there is no keyboard to hide and no focus to clear.
		if (focus == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		// Clearing focus afterwards keeps the field from reopening the keyboard.
		focus.clearFocus();
	}

	public static void showKeyboard(Activity activity) {
		if (activity == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) return;
		View focus = activity.getCurrentFocus();
		// With nothing focused there is no view to show for, so the keyboard is toggled instead.
		if (focus != null)
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * A simple message dialog with one accept button.
	 */
	public static void alertbox(Context context, String title, String message) {
		if (context == null) return;
		// A finishing activity has no window to show a dialog in; other failures of show() are
		// caught and logged below.
		if (context instanceof Activity && ((Activity) context).isFinishing()) return;
		try {
			new AlertDialog.Builder(context)
					.setTitle(title)
					.setMessage(message)
					.setCancelable(true)
					.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
		} catch (Exception e) {
			TBLog.e(TAG, "alertbox", e);
		}
	}

	/**
	 * Exit confirmation at the root of the history: accept finishes the activity.
	 */
	public static void Alert(final Activity activity) {
		if (activity == null || activity.isFinishing()) return;
		// The title is the app's label.
		CharSequence title = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
		// "exit_message" is looked up by name in the app's own package; 0 means the app defines
		// none, and the dialog then has no message.
		int messageId = activity.getResources().getIdentifier("exit_message", "string", activity.getPackageName());
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setCancelable(true)
				.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (messageId != 0) builder.setMessage(messageId);
		try {
			builder.show();
		} catch (Exception e) {
			TBLog.e(TAG, "Alert", e);
		}
	}

	// VIEWS AND STYLES
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public static Drawable getDrawable(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	public static void setVisibility(View view, int visibility) {
		if (view != null) view.setVisibility(visibility);
	}

	/**
	 * The colour of "#RRGGBB", "#AARRGGBB" (the "#" may be left out) or a colour name;
	 * transparent when it cannot be read.
	 */
	public static int getColor(String color) {
		Integer c = parseColor(color);
		// Color.TRANSPARENT is 0, so an unreadable colour paints nothing, unlike the setters
		// below, which leave the view alone.
		return c != null ? c.intValue() : Color.TRANSPARENT;
	}

	private static Integer parseColor(String color) {
		if (!hasValue(color)) return null;
		String c = color.trim();
		// "ff0000" and "80ff0000" get a "#" added; three-digit forms such as "f00" are not
		// expanded.
		if (!c.startsWith("#") && c.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) c = "#" + c;
		try {
			// Color.parseColor also accepts names such as "red"; anything it rejects gives null.
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static void setTextColor(TextView view, String color) {
		Integer c = parseColor(color);
		// An unreadable colour leaves the current text colour.
		if (view != null && c != null) view.setTextColor(c);
	}

	public static void setColorFilter(ImageView view, String color) {
		// SRC_ATOP tints only where the image is opaque, keeping its shape.
		setColorFilter(view, color, PorterDuff.Mode.SRC_ATOP);
	}

	public static void setColorFilter(ImageView view, String color, PorterDuff.Mode mode) {
		Integer c = parseColor(color);
		if (view != null && c != null) view.setColorFilter(c, mode);
	}

	public static void setBackgroundDrawable(View view, String color) {
		Integer c = parseColor(color);
		if (view != null && c != null) setBackground(view, new ColorDrawable(c));
	}

	/**
	 * Pressed/focused rows take the selected background (UIDrawable.getMenuItemSelector).
	 */
	public static void setBackgroundDrawableMenuItemSelector(View view, String selectedBackground, String selectedForeground) {
		if (view == null) return;
		// Unlike the other setters, unreadable colours become transparent states here instead of
		// leaving the view unchanged.
		setBackground(view, UIDrawable.getMenuItemSelector(getColor(selectedBackground), getColor(selectedForeground)));
	}

	public static void setBackgroundColor(View view, String color) {
		Integer c = parseColor(color);
		if (view != null && c != null) view.setBackgroundColor(c);
	}

	/**
	 * The definition background: backgroundType "solid" (default) paints backgroundColor,
	 * "gradient" paints backgroundJson's "colors" (or "color" to "color2"/"endcolor") along its
	 * "orientation", "transparent"/"none" clears it. backgroundRadius rounds the corners. Empty
	 * colours leave the view as it is.
	 */
	public static void setBackgroundColor(View view, Style style) {
		if (view == null || style == null) return;
		// Matching is case-insensitive; with no type, the solid path runs.
		String type = hasValue(style.backgroundType) ? style.backgroundType.toLowerCase() : "solid";

		if (type.equals("transparent") || type.equals("none")) {
			view.setBackgroundColor(Color.TRANSPARENT);
			return;
		}

		// Three spellings select the gradient.
		if (type.equals("gradient") || type.equals("degraded") || type.equals("degradado")) {
			int[] colors = getGradientColors(style);
			// With fewer than one readable colour the code falls through to the solid
			// backgroundColor below.
			if (colors != null) {
				GradientDrawable gd = new GradientDrawable(getOrientation(getJsonString(style.backgroundJson, "orientation")), colors);
				if (style.backgroundRadius > 0) gd.setCornerRadius(style.backgroundRadius);
				setBackground(view, gd);
				return;
			}
		}

		Integer c = parseColor(style.backgroundColor);
		if (c == null) return;
		// A ColorDrawable has no corner radius, so a rounded solid needs a GradientDrawable.
		if (style.backgroundRadius > 0) {
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(c);
			gd.setCornerRadius(style.backgroundRadius);
			setBackground(view, gd);
		} else {
			view.setBackgroundColor(c);
		}
	}

	private static int[] getGradientColors(Style style) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		try {
			if (hasValue(style.backgroundJson)) {
				JSONObject json = new JSONObject(style.backgroundJson);
				// Unreadable entries of "colors" are skipped, not replaced.
				JSONArray arr = json.optJSONArray("colors");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						Integer c = parseColor(arr.optString(i));
						if (c != null) list.add(c);
					}
				} else {
					// optString with a default: with no "color" key, the style's backgroundColor
					// is used.
					Integer c1 = parseColor(json.optString("color", style.backgroundColor));
					// When "color2" is present, "endcolor" is ignored, even if color2 is
					// unreadable.
					Integer c2 = parseColor(json.has("color2") ? json.optString("color2") : json.optString("endcolor"));
					if (c1 != null) list.add(c1);
					if (c2 != null) list.add(c2);
				}
			}
		} catch (Exception e) {
			// Malformed JSON leaves the list empty, so the caller falls back to the solid colour.
			TBLog.w(TAG, "gradient background: " + e.getMessage());
		}
		// GradientDrawable needs two colours; one is doubled into a flat fill, so
		// {"colors":["#ffffff","x"]} gives [#ffffff, #ffffff].
		if (list.size() == 1) list.add(list.get(0));
		// No readable colour gives null.
		if (list.size() < 2) return null;
		int[] colors = new int[list.size()];
		for (int i = 0; i < colors.length; i++) colors[i] = list.get(i);
		return colors;
	}

	private static String getJsonString(String json, String key) {
		if (!hasValue(json)) return "";
		try {
			return new JSONObject(json).optString(key, "");
		} catch (Exception e) {
			return "";
		}
	}

	private static GradientDrawable.Orientation getOrientation(String orientation) {
		// Keys are lower-case words with one space between them: "Left Right" gives LEFT_RIGHT,
		// while "left-right", "top bottom" or "" give the default TOP_BOTTOM.
		String o = orientation == null ? "" : orientation.trim().toLowerCase();
		if (o.equals("bottom top")) return GradientDrawable.Orientation.BOTTOM_TOP;
		if (o.equals("left right")) return GradientDrawable.Orientation.LEFT_RIGHT;
		if (o.equals("right left")) return GradientDrawable.Orientation.RIGHT_LEFT;
		if (o.equals("tl br")) return GradientDrawable.Orientation.TL_BR;
		if (o.equals("tr bl")) return GradientDrawable.Orientation.TR_BL;
		if (o.equals("bl tr")) return GradientDrawable.Orientation.BL_TR;
		if (o.equals("br tl")) return GradientDrawable.Orientation.BR_TL;
		return GradientDrawable.Orientation.TOP_BOTTOM;
	}

	/**
	 * Gradient ("degradado") background, e.g. ("top bottom", radius, "bottom") rounds only the
	 * bottom corners. corners "top", "bottom" or anything else for all four.
	 */
	public static void setBackgroundDegraded(View view, int[] colors, String orientation, int radius, String corners) {
		if (view == null || colors == null || colors.length == 0) return;
		int[] c = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
		GradientDrawable gd = new GradientDrawable(getOrientation(orientation), c);
		if (radius > 0) {
			float r = radius;
			String k = corners == null ? "" : corners.trim().toLowerCase();
			// setCornerRadii takes x,y pairs for top-left, top-right, bottom-right and
			// bottom-left, so "bottom" zeroes the first four values.
			if (k.equals("bottom"))
				gd.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
			else if (k.equals("top"))
				gd.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
			else
				gd.setCornerRadius(r);
		}
		setBackground(view, gd);
	}

	@SuppressWarnings("deprecation")
	private static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16; older devices take the deprecated setter.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.setBackground(drawable);
		else
			view.setBackgroundDrawable(drawable);
	}

	public static void setSwipeRefreshColor(SwipeRefreshLayout swipe) {
		if (swipe == null) return;
		Config config = ConfigManager.getConfig();
		// Any missing link in the config chain leaves the spinner's default colours.
		if (config == null || config.getAppDefinition() == null || config.getAppDefinition().setting == null) return;
		Integer c = parseColor(config.getAppDefinition().setting.progressBarColor);
		if (c != null) swipe.setColorSchemeColors(c);
	}

	public static void setCircleProgressbarColor(ProgressBar progress, String color) {
		Integer c = parseColor(color);
		if (progress == null || c == null) return;
		// From API 21 a tint list colours the spinner; older versions filter its drawable in
		// SRC_IN mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progress.setIndeterminateTintList(ColorStateList.valueOf(c));
		} else if (progress.getIndeterminateDrawable() != null) {
			progress.getIndeterminateDrawable().setColorFilter(c, PorterDuff.Mode.SRC_IN);
		}
	}

	public static void setProgressbarColor(SeekBar seek, String progressColor, String thumbColor) {
		if (seek == null) return;
		Integer p = parseColor(progressColor);
		Integer t = parseColor(thumbColor);
		// Each colour is applied on its own, so an unreadable thumb colour still lets the progress
		// be coloured.
		if (p != null && seek.getProgressDrawable() != null)
			seek.getProgressDrawable().setColorFilter(p, PorterDuff.Mode.SRC_IN);
		if (t != null && seek.getThumb() != null)
			seek.getThumb().setColorFilter(t, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Text size, colour, typeface and background of a definition Style.
	 */
	public static void setStyle(Context context, TextView view, Style style) {
		applyTextStyle(view, style, 0, true);
	}

	/**
	 * lineSpacing is extra space between lines in dp.
	 */
	public static void setStyle(Context context, TextView view, Style style, double lineSpacing) {
		applyTextStyle(view, style, lineSpacing, true);
	}

	/**
	 * background false leaves the view's background alone (the style's background then belongs
	 * to a container, see VideoItem).
	 */
	public static void setStyle(Context context, TextView view, Style style, double lineSpacing, boolean background) {
		applyTextStyle(view, style, lineSpacing, background);
	}

	/**
	 * Images are tinted with foreColor, texts take foreColor as text colour.
	 */
	public static void setStyle(View view, Style style) {
		if (view == null || style == null) return;
		// ImageView is checked first, so an ImageButton is tinted; buttons and edit texts are
		// TextViews and take the text colour.
		if (view instanceof ImageView)
			setColorFilter((ImageView) view, style.foreColor);
		else if (view instanceof TextView)
			setTextColor((TextView) view, style.foreColor);
	}

	/**
	 * Joins the two texts, each in its own style: "first | second" or the one that has a value.
	 */
	public static CharSequence setStyle(String first, String second, Style firstStyle, Style secondStyle) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		appendStyled(sb, first, firstStyle);
		// The separator is only added when both texts have a value, and it carries no span:
		// ("News", "Today") gives "News | Today".
		if (hasValue(first) && hasValue(second)) sb.append(" | ");
		appendStyled(sb, second, secondStyle);
		return sb;
	}

	private static void appendStyled(SpannableStringBuilder sb, String text, Style style) {
		if (!hasValue(text)) return;
		int start = sb.length();
		sb.append(text);
		int end = sb.length();
		if (style == null) return;
		Integer fore = parseColor(style.foreColor);
		if (fore != null) sb.setSpan(new ForegroundColorSpan(fore), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Integer back = parseColor(style.backgroundColor);
		// No background span for a fully transparent colour, or when the style's type says
		// "transparent".
		if (back != null && Color.alpha(back) > 0 && !"transparent".equalsIgnoreCase(style.backgroundType))
			sb.setSpan(new BackgroundColorSpan(back), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		float size = getTextSizePx(style.fontSize);
		// getTextSizePx already returns pixels, so the span uses an absolute px size.
		if (size > 0) sb.setSpan(new AbsoluteSizeSpan(Math.round(size)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int tf = getTypefaceStyle(style.fontStyle);
		if (tf != Typeface.NORMAL) sb.setSpan(new StyleSpan(tf), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Like setStyle, without the background.
	 */
	public static void setStyleSimple(Context context, TextView view, Style style, double lineSpacing) {
		applyTextStyle(view, style, lineSpacing, false);
	}

	/**
	 * Tab label: text colour and size only.
	 */
	public static void setStyleTab(Context context, TextView view, Style style) {
		if (view == null || style == null) return;
		setTextColor(view, style.foreColor);
		float size = getTextSizePx(style.fontSize);
		if (size > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Tab icon: tinted with foreColor.
	 */
	public static void setStyleTab(ImageView view, Style style) {
		if (view == null || style == null) return;
		setColorFilter(view, style.foreColor);
	}

	private static void applyTextStyle(TextView view, Style style, double lineSpacing, boolean background) {
		if (view == null || style == null) return;
		float size = getTextSizePx(style.fontSize);
		// px units, since getTextSizePx already converted sp, dp or % to pixels.
		if (size > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		setTextColor(view, style.foreColor);
		// The typeface is only touched when the style names a family or a style; otherwise the
		// view keeps its own.
		if (hasValue(style.fontFamily) || hasValue(style.fontStyle)) {
			int tf = getTypefaceStyle(style.fontStyle);
			// Typeface.create falls back to the default family for unknown names; with only
			// fontStyle set, the view's current family gets the style.
			Typeface base = hasValue(style.fontFamily) ? Typeface.create(style.fontFamily, tf) : view.getTypeface();
			view.setTypeface(base, tf);
		}
		if (lineSpacing > 0) {
			// Extra spacing is given in dp and converted to px: 4 dp at density 2 adds 8 px per
			// line, with the multiplier left at 1.
			float extra = (float) (lineSpacing * view.getResources().getDisplayMetrics().density);
			view.setLineSpacing(extra, 1.0f);
		}
		// The background is only set when the style has a colour or JSON, so a "transparent" type
		// alone does not clear it.
		if (background && (hasValue(style.backgroundColor) || hasValue(style.backgroundJson)))
			setBackgroundColor(view, style);
	}

	/**
	 * Definition font size in px: a plain number is sp; "px", "dp", "sp" suffixes are honoured;
	 * "%" is a percentage of the screen width (like the background radius). -1 when unreadable.
	 */
	private static float getTextSizePx(String fontSize) {
		if (!hasValue(fontSize)) return -1;
		String s = fontSize.trim().toLowerCase();
		// A plain number is sp.
		int unit = TypedValue.COMPLEX_UNIT_SP;
		boolean percent = false;
		if (s.endsWith("%")) {
			percent = true;
			s = s.substring(0, s.length() - 1);
		} else if (s.endsWith("px")) {
			unit = TypedValue.COMPLEX_UNIT_PX;
			s = s.substring(0, s.length() - 2);
		} else if (s.endsWith("dip")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			s = s.substring(0, s.length() - 3);
		} else if (s.endsWith("dp")) {
			unit = TypedValue.COMPLEX_UNIT_DIP;
			s = s.substring(0, s.length() - 2);
		} else if (s.endsWith("sp")) {
			s = s.substring(0, s.length() - 2);
		}
		// "14" gives 14; "14,5" gives 14.5 through parseNumber's comma handling.
		Double value = parseNumber(s);
		// Zero, negative or unparsable sizes give -1, which every caller treats as no change.
		if (value == null || value.doubleValue() <= 0) return -1;
		// System metrics, not the view's, so the size follows the device density.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		if (percent) {
			// A percentage of ConfigManager.getWidth, or of the display's short side when that is
			// 0: "5%" with width 1080 gives 54 px.
			int width = ConfigManager.getWidth() > 0 ? ConfigManager.getWidth() : Math.min(dm.widthPixels, dm.heightPixels);
			return (float) (value.doubleValue() * width / 100);
		}
		// 14 sp at density 2 and font scale 1 gives 28 px.
		return TypedValue.applyDimension(unit, value.floatValue(), dm);
	}

	private static int getTypefaceStyle(String fontStyle) {
		if (!hasValue(fontStyle)) return Typeface.NORMAL;
		String s = fontStyle.toLowerCase();
		// Substring matches: "Bold Italic" gives BOLD_ITALIC, and "semibold" counts as bold.
		boolean bold = s.contains("bold");
		boolean italic = s.contains("italic");
		if (bold && italic) return Typeface.BOLD_ITALIC;
		if (bold) return Typeface.BOLD;
		if (italic) return Typeface.ITALIC;
		return Typeface.NORMAL;
	}

	/**
	 * Text of a definition field: shown with its style when the field is shown and the value is
	 * not empty, hidden otherwise.
	 */
	public static void setValue(TextView view, Properties properties, String value) {
		if (view == null) return;
		if (properties == null) {
			// Without properties the text is always shown, even when empty.
			setValue(view, value);
			return;
		}
		setValue(view, properties.show, properties.style, value);
	}

	public static void setValue(TextView view, PropertiesDescription properties, String value) {
		if (view == null) return;
		if (properties == null) {
			setValue(view, value);
			return;
		}
		setValue(view, properties.show, properties.style, value);
		// Only a positive max limits the lines; otherwise the view keeps its current limit.
		if (properties.max > 0) view.setMaxLines(properties.max);
	}

	public static void setValue(TextView view, String value) {
		if (view == null) return;
		// Visible even with an empty value, unlike the Properties overloads.
		view.setText(value == null ? "" : value);
		view.setVisibility(View.VISIBLE);
	}

	private static void setValue(TextView view, boolean show, Style style, String value) {
		view.setText(value == null ? "" : value);
		if (show && hasValue(value)) {
			// The style is only applied to a view that is shown.
			applyTextStyle(view, style, 0, true);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the image URL into the view (ImageLoader, screen width) and applies the visibility.
	 */
	public static void SetImagen(Context context, ImageView view, String url, int visibility) {
		if (view == null) return;
		// The visibility is set before the load and passed to ImageLoader as well.
		view.setVisibility(visibility);
		// Anything other than an external link (empty text or an app tag) starts no load, and the
		// view keeps its current image.
		if (isURI(url))
			ImageLoader.download(context, view, url, ConfigManager.getWidth(), 0, false, false, visibility);
	}

	// FEED ROWS
	// ////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Inflates the row of a feed view type and fills the holder: 1 article, 3 video, 4 photo and
	 * 6 wallet through their widget classes (styled from the current section when it is of that
	 * kind), 2 (albums) and any other type on the article row.
	 */
	public static View loadContentType(LayoutInflater inflater, int type, AdapterViewHolder holder, View convertView) {
		Context context = inflater.getContext();
		// The section comes from an iBaseActivity context; any other context gives null, and the
		// basic layouts are used.
		Section section = getCurrentSection(context);

		switch (type) {
			case Constants.TYPE_ARTICLE:
				// Only a LIST section makes article rows follow the section's own layout.
				if (section != null && section.type == Section.SectionType.LIST)
					return ArticleItem.loadLayout(context, inflater, holder, convertView);
				return ArticleItem.loadLayout(inflater, holder, convertView, Constants.LAYOUT_NEWS_BASIC);
			case Constants.TYPE_VIDEO:
				if (section != null && section.type == Section.SectionType.VIDEOS)
					return VideoItem.loadLayout(context, inflater, holder, convertView);
				return VideoItem.loadLayout(inflater, holder, convertView, "");
			case Constants.TYPE_FOTOS:
				if (section != null)
					return PhotoItem.loadLayout(context, inflater, holder, convertView);
				return PhotoItem.loadLayout(inflater, holder, convertView);
			case Constants.TYPE_WALLET:
				return WalletItem.loadLayout(inflater, holder, convertView, "");
			default:
				View view = ArticleItem.loadLayout(inflater, holder, convertView, Constants.LAYOUT_NEWS_BASIC);
				// Albums (type 2) and unknown types reuse the basic article row, with
				// holder.pictureSeta hidden.
				setVisibility(holder.pictureSeta, View.GONE);
				return view;
		}
	}

	public static void setContentType(TerraLApplication app, Resources resources, Context context, FeedItem item, int type, AdapterViewHolder holder) {
		setContentType(app, resources, context, item, type, holder, null);
	}

	/**
	 * Binds the item to the row made by loadContentType, with the module's properties when there
	 * is a module, else with the current section's.
	 */
	public static void setContentType(TerraLApplication app, Resources resources, Context context, FeedItem item, int type, AdapterViewHolder holder, Module module) {
		if (item == null || holder == null) return;
		// Only tells whether a section exists; the widgets read their properties from the context
		// themselves.
		boolean fromSection = getCurrentSection(context) != null;

		switch (type) {
			case Constants.TYPE_ARTICLE:
				// A module takes precedence; with neither a module nor a section, the row is left
				// unbound.
				if (module != null) ArticleItem.setContent(context, resources, item, holder, module);
				else if (fromSection) ArticleItem.setContent(context, resources, item, holder);
				break;
			case Constants.TYPE_VIDEO:
				if (module != null) VideoItem.setContent(context, resources, item, holder, module);
				else if (fromSection) VideoItem.setContent(context, resources, item, holder);
				break;
			case Constants.TYPE_FOTOS:
				if (module != null) PhotoItem.setContent(context, resources, item, holder, module);
				else if (fromSection) PhotoItem.setContent(context, resources, item, holder);
				break;
			case Constants.TYPE_WALLET:
				if (module != null) WalletItem.setContent(context, resources, item, holder, module);
				// Wallet rows are bound only with a module.
				break;
			default:
				setGenericContent(context, item, holder);
				break;
		}
	}

	/**
	 * Album (PICS) and unknown rows: title, description and cover photo.
	 */
	private static void setGenericContent(Context context, FeedItem item, AdapterViewHolder holder) {
		String title = "";
		String summary = "";
		String photo = "";
		// Any item other than Photos leaves all three texts empty, so the title and description
		// are hidden.
		if (item.item instanceof Photos) {
			Photos p = (Photos) item.item;
			title = p.title;
			summary = p.description;
			photo = p.photo;
		}
		if (holder.title != null) {
			holder.title.setText(title);
			holder.title.setVisibility(hasValue(title) ? View.VISIBLE : View.GONE);
		}
		if (holder.subtitle != null) {
			holder.subtitle.setText(summary);
			holder.subtitle.setVisibility(hasValue(summary) ? View.VISIBLE : View.GONE);
		}
		setVisibility(holder.datetime, View.GONE);
		if (holder.picture != null) {
			if (isURI(photo)) {
				// A square thumbnail of 28% of the width: 1080 gives round(302.4) = 302 px.
				int side = (int) Math.round(ConfigManager.getWidth() * 0.28);
				ImageLoader.download(context, holder.picture, photo, side, side, true, false);
			} else {
				holder.picture.setVisibility(View.GONE);
				setVisibility(holder.pictureArea, View.GONE);
			}
		}
	}

	private static Section getCurrentSection(Context context) {
		// Application and service contexts are not activities, so they give null.
		if (context instanceof iBaseActivity) {
			try {
				return ((iBaseActivity) context).getSection();
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	// FILES AND CACHES
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public static File getDirImageFixedCache(Context context) {
		return getCacheSubDir(context, Constants.CACHE_IMAGE_FIJAS_PATH);
	}

	public static File getDirImageCache(Context context) {
		return getCacheSubDir(context, Constants.CACHE_IMAGE_PATH);
	}

	public static File getDirFileCache(Context context) {
		return getCacheSubDir(context, Constants.CACHE_FEED_PATH);
	}

	private static File getCacheSubDir(Context context, String name) {
		// Slashes are stripped, so the name always makes a direct child of the cache dir.
		File dir = new File(context.getCacheDir(), name.replace("/", ""));
		// A failed mkdirs is only logged; the directory is returned anyway, and later writes
		// through writeToFile create it again.
		if (!dir.exists() && !dir.mkdirs())
			TBLog.w(TAG, "cannot create " + dir.getAbsolutePath());
		return dir;
	}

	/**
	 * Writes the text into the file cache under String.valueOf(key.hashCode()), the name
	 * CacheManager reads. A null content writes nothing.
	 */
	public static void writeFileCache(Context context, String key, String content) {
		if (context == null || key == null || content == null) return;
		// String.hashCode can be negative, giving file names such as "-1234".
		writeToFile(content, new File(getDirFileCache(context), String.valueOf(key.hashCode())));
	}

	/**
	 * What writeFileCache wrote under that key, "" when nothing was.
	 */
	public static String readFileCache(Context context, String key) {
		if (context == null || key == null) return "";
		String s = readStream(new File(getDirFileCache(context), String.valueOf(key.hashCode())));
		return s == null ? "" : s;
	}

	/**
	 * The asset as text, "" when it cannot be read.
	 */
	public static String getFileAssets(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			return readAll(in);
		} catch (Exception e) {
			TBLog.w(TAG, "asset " + assetName + ": " + e.getMessage());
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * The whole file as text, null when it is missing or unreadable.
	 */
	public static String readStream(File file) {
		if (file == null || !file.exists()) return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return readAll(in);
		} catch (Exception e) {
			TBLog.w(TAG, "read " + file.getName() + ": " + e.getMessage());
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * An internal file (getFilesDir) as text, "" when missing.
	 */
	public static String readFromFile(Context context, String fileName) {
		String s = readStream(new File(context.getFilesDir(), fileName));
		return s == null ? "" : s;
	}

	public static void writeToFile(String data, File file) {
		if (file == null) return;
		Writer writer = null;
		try {
			File parent = file.getParentFile();
			// Missing parent directories are created first.
			if (parent != null && !parent.exists()) parent.mkdirs();
			// Opens without append, so an existing file is overwritten; the text is encoded as
			// UTF-8, as readAll expects.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			// A null data truncates the file to empty instead of leaving it.
			writer.write(data == null ? "" : data);
			writer.flush();
		} catch (Exception e) {
			// Failures are only logged; callers get no signal.
			TBLog.e(TAG, "write " + file.getName(), e);
		} finally {
			closeQuietly(writer);
		}
	}

	public static void writetoFileInternal(String data, String fileName, Context context) {
		writeToFile(data, new File(context.getFilesDir(), fileName));
	}

	public static File getFile(Context context, String name) {
		return getFile(context, name, "internal");
	}

	/**
	 * where "external" is the shared external storage, anything else the app's files dir.
	 */
	@SuppressWarnings("deprecation")
	public static File getFile(Context context, String name, String where) {
		// Case-insensitive; any other value, or no external storage, gives the app's files dir.
		if ("external".equalsIgnoreCase(where)) {
			File dir = Environment.getExternalStorageDirectory();
			if (dir == null) dir = context.getExternalFilesDir(null);
			if (dir != null) return new File(dir, name);
		}
		return new File(context.getFilesDir(), name);
	}

	public static Bitmap getBitmap(File file) {
		if (file == null || !file.exists()) return null;
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Throwable e) {
			// Throwable also covers OutOfMemoryError on a large image; decodeFile itself gives
			// null for data it cannot decode.
			return null;
		}
	}

	public static void CopiaStream(InputStream in, OutputStream out) {
		try {
			byte[] buffer = new byte[Constants.IO_BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Neither stream is closed here; the caller owns both, as DownloadApkActivity closes
			// them in its finally.
			out.flush();
		} catch (Exception e) {
			TBLog.e(TAG, "CopiaStream", e);
			// Rethrown unchecked so callers see the failure; DownloadApkActivity catches it and
			// deletes the partial file.
			throw new RuntimeException(e);
		}
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		// The reader is not closed here; callers close the underlying stream through closeQuietly.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[Constants.IO_BUFFER_SIZE];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, count);
		}
		return sb.toString();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	// PROJECT
	// ////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The installed project's id (string resource project_id).
	 */
	public static String getProjectId(Context context) {
		return getStringResource(context, R.string.project_id);
	}

	public static String getProjectState(Context context) {
		return getStringResource(context, R.string.project_state);
	}

	public static String getProjectTrackerId(Context context) {
		return getStringResource(context, R.string.project_tracker_id);
	}

	private static String getStringResource(Context context, int id) {
		try {
			String s = context.getResources().getString(id);
			return s == null ? "" : s.trim();
		} catch (Resources.NotFoundException e) {
			return "";
		}
	}

	/**
	 * The id of an "app:<id>" tag, e.g. "app:7002" gives "7002".
	 */
	public static String getProjectId(String target) {
		if (target == null) return "";
		// Searched case-insensitively anywhere in the text, so "APP:7002" works too.
		int i = target.toLowerCase().indexOf("app:");
		// Without "app:", the whole target is taken as the id.
		String id = i >= 0 ? target.substring(i + 4) : target;
		id = id.trim();
		// The id ends at the first ",;/?#&" or whitespace: "app:7002?x=1" gives "7002", and "app:"
		// alone gives "".
		String[] parts = id.split("[,;/?#&\\s]");
		return parts.length > 0 ? parts[0] : "";
	}

	/**
	 * The loaded definition's alias, "" without a definition.
	 */
	public static String getProjectAlias(Context context) {
		AppDefinition def = getDefinition();
		return def != null && def.alias != null ? def.alias : "";
	}

	public static int getResourceID(Context context, String name, ResourceType type) {
		// 0 when no resource has that name.
		return context.getResources().getIdentifier(name, type.defType, context.getPackageName());
	}

	// DEFINITION
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private static AppDefinition getDefinition() {
		Config config = ConfigManager.getConfig();
		return config == null ? null : config.getAppDefinition();
	}

	/**
	 * The section with that id in the loaded definition, null when there is none.
	 */
	public static Section GetMenuItem(Context context, String sectionId) {
		AppDefinition def = getDefinition();
		if (def == null || def.sections == null || sectionId == null) return null;
		for (Section section : def.sections) {
			// Exact, case-sensitive match; the first section found wins.
			if (section != null && sectionId.equals(section.id)) return section;
		}
		return null;
	}

	public static boolean isSection(String id) {
		return GetMenuItem(null, id) != null;
	}

	/**
	 * True when an item of the definition's menu has this target.
	 */
	public static boolean isMenuItem(String target) {
		AppDefinition def = getDefinition();
		if (def == null || def.menu == null) return false;
		return getMenuPosition(target, def.menu.items) >= 0;
	}

	public static int getMenuPosition(String tag, ArrayList<MenuOption> items) {
		if (tag == null || items == null) return -1;
		for (int i = 0; i < items.size(); i++) {
			// Exact match on target; the first matching index is returned, -1 when none.
			if (items.get(i) != null && tag.equals(items.get(i).target)) return i;
		}
		return -1;
	}

	/**
	 * The module of that type in the section with this id (a module's "detail"), or else the
	 * module with this id and type anywhere in the definition; null when none.
	 */
	public static Module GetModule(String moduleId, ModuleItemType type) {
		AppDefinition def = getDefinition();
		if (def == null || def.sections == null || moduleId == null) return null;
		// The id is first tried as a section id; that section's first module of the type is
		// returned whatever its own id.
		Section section = GetMenuItem(null, moduleId);
		if (section != null && section.modules != null) {
			for (Module m : section.modules) {
				if (m != null && m.type == type) return m;
			}
		}
		// Otherwise the sections are scanned in order for a module with this id and type; the
		// first one found wins.
		for (Section s : def.sections) {
			if (s == null || s.modules == null) continue;
			for (Module m : s.modules) {
				if (m != null && m.type == type && moduleId.equals(m.id)) return m;
			}
		}
		return null;
	}

	/**
	 * Kind of a target: a URI, "close", "continue", an "app:" project, a download ("dl:<id>",
	 * "download:", "downloadcms:"), "article:", "gallery:", "video:", or else a section tag.
	 */
	public static TypeTarget getTypeTarget(String target) {
		// An empty target is treated as a section.
		if (!hasValue(target)) return TypeTarget.SECTION;
		String t = target.trim().toLowerCase();
		if (t.equals("close")) return TypeTarget.CLOSE;
		if (t.equals("continue")) return TypeTarget.CONTINUE;
		if (isURI(target)) return TypeTarget.URI;
		if (t.startsWith("app:")) return TypeTarget.APP;
		if (t.startsWith("dl:") || t.startsWith("download:") || t.startsWith("downloadcms:")) return TypeTarget.DOWNLOAD;
		if (t.startsWith("article:")) return TypeTarget.ARTICLE;
		if (t.startsWith("gallery:")) return TypeTarget.GALLERY;
		if (t.startsWith("video:")) return TypeTarget.VIDEO;
		return TypeTarget.SECTION;
	}

	// NAVIGATION
	// ////////////////////////////////////////////////////////////////////////////////////////////

	public static void OpenURL(Context context, String url) {
		if (context == null || !hasValue(url)) return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
		// Starting an activity from a non-activity context requires NEW_TASK.
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			TBLog.w(TAG, "no activity for " + url);
		}
	}

	public static void openTarget(Context context, String target, boolean history) {
		openTarget(context, target, null, history);
	}

	/**
	 * URIs open outside. "changeproject" opens the project selection. A menu target is announced
	 * with UPDATE_ON_CLICK_MENU; sections, "app:" and "downloadcms:" tags go to the activity with
	 * UPDATE_ON_LOAD_SECTION (TAG, HISTORY and the extras), which switchContent routes. "/" does
	 * nothing.
	 */
	public static void openTarget(Context context, String target, Bundle extras, boolean history) {
		if (context == null || !hasValue(target) || target.equals("/")) return;

		if (isURI(target)) {
			OpenURL(context, target);
			return;
		}

		if (target.trim().equalsIgnoreCase("changeproject")) {
			Object app = context.getApplicationContext();
			if (app instanceof TerraLApplication && ((TerraLApplication) app).clsSelProject != null) {
				Intent intent = new Intent(context, ((TerraLApplication) app).clsSelProject);
				if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			return;
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		// The menu broadcast is extra: a menu target still gets the load broadcast below.
		if (isMenuItem(target)) {
			Intent menu = new Intent(Constants.BROADCAST_ON_CLICK_MENU);
			menu.putExtra("TAG", target);
			lbm.sendBroadcast(menu);
		}

		// Copied, so the caller's bundle is not changed.
		Bundle b = extras != null ? new Bundle(extras) : new Bundle();
		b.putString("TAG", target);
		// A HISTORY already in extras wins over the argument: extras {HISTORY=false} with history
		// true send false.
		if (!b.containsKey("HISTORY")) b.putBoolean("HISTORY", history);
		Intent intent = new Intent(Constants.BROADCAST_LOAD_SECTION);
		intent.putExtras(b);
		// A local broadcast reaches only receivers registered in this process.
		lbm.sendBroadcast(intent);
	}

	public static void redirect(Context context, String target, boolean history) {
		openTarget(context, target, null, history);
	}

	public static void redirect(Activity activity, Context context, String target) {
		openTarget(activity != null ? activity : context, target, null, true);
	}

	/**
	 * Opens the url inside the section (its webview reads "wb_url").
	 */
	public static void openSectionURL(Context context, String sectionTag, String url) {
		if (context == null || !hasValue(sectionTag)) return;
		Bundle b = new Bundle();
		b.putString("TAG", sectionTag);
		// Always added to history, and no menu broadcast is sent, unlike openTarget.
		b.putBoolean("HISTORY", true);
		if (hasValue(url)) b.putString("wb_url", url);
		Intent intent = new Intent(Constants.BROADCAST_LOAD_SECTION);
		intent.putExtras(b);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Downloads the purchased file with the system DownloadManager (notification, Downloads of the
	 * app's external files); opens the url when the download cannot be queued.
	 */
	public static void goToDischarge(Context context, String url, String id) {
		if (context == null || !hasValue(url)) return;
		try {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			String fileName = URLUtil.guessFileName(url, null, null);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(fileName);
			// The id is only shown as description when it differs from the url.
			if (hasValue(id) && !id.equals(url)) request.setDescription(id);
			String agent = ConfigManager.getCustomUserAgent();
			if (hasValue(agent)) request.addRequestHeader("User-Agent", agent);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
			// The download id is only logged; the system reports progress and completion in its
			// notification.
			long download = dm.enqueue(request);
			TBLog.d(TAG, "discharge " + id + " queued as " + download);
		} catch (Exception e) {
			// For example a missing download service or an unsupported url; the link is then
			// handed to ACTION_VIEW.
			TBLog.w(TAG, "discharge " + id + " not queued: " + e.getMessage());
			OpenURL(context, url);
		}
	}

	/**
	 * Share sheet with the url. PropertiesShare.filter keeps only the apps whose package contains
	 * one of its entries, blacklist drops them (comma or semicolon separated).
	 */
	public static void Share(Context context, String url, String title, String text, PropertiesShare share) {
		if (context == null) return;
		StringBuilder body = new StringBuilder();
		if (hasValue(text)) body.append(text);
		else if (hasValue(title)) body.append(title);
		if (hasValue(url)) {
			if (body.length() > 0) body.append(" ");
			body.append(url);
		}

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (hasValue(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());

		String[] filter = splitList(share != null ? share.filter : null);
		String[] blacklist = splitList(share != null ? share.blacklist : null);
		Intent chooser = null;
		// Candidate apps are only queried when there is a filter or a blacklist.
		if (filter.length > 0 || blacklist.length > 0) {
			List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(send, 0);
			ArrayList<Intent> targets = new ArrayList<Intent>();
			for (ResolveInfo ri : apps) {
				String pkg = ri.activityInfo.packageName;
				if (filter.length > 0 && !containsAny(pkg, filter)) continue;
				// The blacklist is applied after the filter, so a package matching both is
				// dropped.
				if (containsAny(pkg, blacklist)) continue;
				Intent t = new Intent(send);
				t.setComponent(new ComponentName(pkg, ri.activityInfo.name));
				targets.add(t);
			}
			if (targets.size() > 0) {
				// The first kept target becomes the chooser's main intent, and the rest are
				// offered as initial intents.
				chooser = Intent.createChooser(targets.remove(0), title);
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
			}
		}
		// With no lists, or when no app is left after filtering, the chooser offers every app that
		// handles text.
		if (chooser == null) chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			TBLog.w(TAG, "no app to share with");
		}
	}

	private static String[] splitList(String list) {
		if (!hasValue(list)) return new String[0];
		ArrayList<String> out = new ArrayList<String>();
		// "|" also separates entries; blank entries are dropped, and the rest trimmed and
		// lower-cased.
		for (String s : list.split("[,;|]")) {
			if (hasValue(s.trim())) out.add(s.trim().toLowerCase());
		}
		return out.toArray(new String[out.size()]);
	}

	private static boolean containsAny(String value, String[] parts) {
		// A case-insensitive substring test: "mail" matches "com.example.mail".
		String v = value.toLowerCase();
		for (String p : parts) {
			if (v.contains(p)) return true;
		}
		return false;
	}

	// MSISDN (SharedPreferences "<package>.data", encrypted with the config's "duid", as FeedCMS)
	// ////////////////////////////////////////////////////////////////////////////////////////////

	private static SharedPreferences getDataPreferences(Context context) {
		// The application context's private preferences, so every caller shares the same file.
		return context.getApplicationContext().getSharedPreferences(context.getPackageName() + PREFS_DATA, Context.MODE_PRIVATE);
	}

	private static String getDuid() {
		Config config = ConfigManager.getConfig();
		Object duid = config != null ? config.getAttribute("duid") : null;
		// The config's "duid" attribute when set, else the build-derived getUID.
		return duid != null ? duid.toString() : getUID();
	}

	private static String decrypt(String value) {
		if (!hasValue(value)) return "";
		try {
			String plain = Cipher.decryptString(getDuid(), value);
			// Line breaks are stripped from the plain text; any Cipher failure gives "".
			return plain == null ? "" : plain.replace("\n", "").trim();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The stored MSISDN as stored (duid-encrypted), "" when none; callers pass it as the token.
	 */
	public static String getMSISDN(Context context) {
		if (context == null) return "";
		return getDataPreferences(context).getString(KEY_MSISDN, "");
	}

	public static String getMSISDNDec(Context context) {
		if (context == null) return "";
		return decrypt(getMSISDN(context));
	}

	public static String getMSISDNDecPrefill(Context context) {
		if (context == null) return "";
		return decrypt(getDataPreferences(context).getString(KEY_MSISDN_PREFILL, ""));
	}

	/**
	 * Stores the number encrypted with duid and its time, in FeedCMS's format.
	 */
	public static void setMSISDN(Context context, String msisdn) {
		if (context == null || !hasValue(msisdn)) return;
		String encrypted;
		try {
			encrypted = Cipher.encryptString(getDuid(), msisdn.replace("\n", "").trim());
		} catch (Exception e) {
			encrypted = null;
		}
		// If encryption fails, nothing is written and the previous number stays.
		if (!hasValue(encrypted)) return;
		SharedPreferences.Editor editor = getDataPreferences(context).edit();
		// Line breaks are stripped from the cipher text before it is stored.
		editor.putString(KEY_MSISDN, encrypted.replace("\n", "").trim());
		editor.putLong(KEY_LASTTIME_MSISDN, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Forgets the stored number and its validation, as FeedCMS does on an unsubscription "nok".
	 */
	public static void resetMSISDN(Context context) {
		if (context == null) return;
		SharedPreferences.Editor editor = getDataPreferences(context).edit();
		// "" rather than removal, so getMSISDN and the validation check both see no number.
		editor.putString(KEY_MSISDN, "");
		editor.putLong(KEY_LASTTIME_MSISDN, 0);
		editor.putLong(KEY_LASTTIME, 0);
		editor.commit();
	}

	public static void resetMSISDNPrefill(Context context) {
		if (context == null) return;
		SharedPreferences.Editor editor = getDataPreferences(context).edit();
		editor.remove(KEY_MSISDN_PREFILL);
		editor.remove(KEY_LASTTIME_MSISDN_PREFILL);
		editor.commit();
	}

	/**
	 * True while the user is validated: a stored MSISDN and a validation "ok" younger than the
	 * definition's validation interval (hours), the same rule FeedCMS.Validation uses to skip the
	 * server.
	 */
	public static boolean getIsValidationMSISDN(Context context) {
		if (context == null) return false;
		SharedPreferences sp = getDataPreferences(context);
		if (!hasValue(sp.getString(KEY_MSISDN, ""))) return false;
		long lasttime = sp.getLong(KEY_LASTTIME, 0);
		AppDefinition def = getDefinition();
		long interval = def != null && def.validation != null ? def.validation.interval : 0;
		// The interval is in hours: 24 gives 24*3600000 = 86,400,000 ms after the last validation.
		// An interval of 0, or a lasttime of 0, always gives false.
		return lasttime > 0 && lasttime + interval * 60 * 60 * 1000 > System.currentTimeMillis();
	}

	/**
	 * "ok" when the definition's own validation asks only for the number (validation.onlynumber),
	 * "" otherwise: LoadingFragment then verifies the number of a section that does not say so.
	 */
	public static String getVerificationOnlyNumber(Context context) {
		AppDefinition def = getDefinition();
		return def != null && def.validation != null && def.validation.onlynumber ? "ok" : "";
	}

	/**
	 * The decrypted number with its middle masked, e.g. "55*****1234"; "" when none.
	 */
	public static String get_msisdn_mask(Context context) {
		String msisdn = getMSISDNDec(context);
		// Six characters or fewer are returned unmasked; "5512345678" keeps "55", masks positions
		// 2 to 5 and ends "5678", giving "55****5678".
		if (msisdn.length() <= 6) return msisdn;
		StringBuilder sb = new StringBuilder(msisdn.substring(0, 2));
		for (int i = 2; i < msisdn.length() - 4; i++) sb.append('*');
		sb.append(msisdn.substring(msisdn.length() - 4));
		return sb.toString();
	}
}
