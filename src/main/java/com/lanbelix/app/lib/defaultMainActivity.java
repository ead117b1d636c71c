/*
 * Minimal main activity that hides the title bar, shows the default_main layout and calls Alertas.
 * Both switchContent overrides are empty, so content-switch requests do nothing.
 */
package com.lanbelix.app.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.lanbelix.app.base.library.R;

public class defaultMainActivity extends DefaultFragmentActivity {
    
	protected Fragment mContent;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        //remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //set content view AFTER ABOVE sequence (to avoid crash)
        setContentView(R.layout.default_main);
        Alertas();
       
    }

	@Override
	protected void switchContent(Intent intent) {
	}

	@Override
	protected void switchContent(String platform_collection) {
		
	}   
    

}
