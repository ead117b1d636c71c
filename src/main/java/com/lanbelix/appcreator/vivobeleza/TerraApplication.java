/*
 * Application class that only runs the shared base startup.
 */
package com.lanbelix.appcreator.vivobeleza;

import com.lanbelix.app.lib.TerraLApplication;

public class TerraApplication extends TerraLApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
