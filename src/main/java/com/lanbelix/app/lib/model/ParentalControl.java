/*
 * Reports parental control as active only when the stored status is "ok" and the stored next-time
 * value is still in the future.
 */
package com.lanbelix.app.lib.model;

import android.content.Context;

import com.lanbelix.app.lib.manager.DataManager;

public class ParentalControl {
	
	public static boolean Validation(Context context){
		String result = DataManager.Get(context, "controlparental.status", "nok");

		return (result.equals("ok") && DataManager.GetLong(context, "controlparental.nextime") > System.currentTimeMillis());
	}
}
