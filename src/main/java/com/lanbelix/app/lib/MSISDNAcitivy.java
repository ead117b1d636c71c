/*
 * Only shows the capture_msisdn layout; no input handling is attached here.
 */
package com.lanbelix.app.lib;

import android.app.Activity;
import android.os.Bundle;

import com.lanbelix.app.base.library.R;

public class MSISDNAcitivy extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.capture_msisdn);
	    
	}
}
