/*
 * Activity with no behaviour of its own beyond Activity.
 */
package com.lanbelix.app.lib;

import android.app.Activity;

public class TerraLSplashActivity extends Activity {

}
