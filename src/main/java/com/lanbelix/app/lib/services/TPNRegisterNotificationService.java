/*
 * Defines an IntentService whose onHandleIntent does nothing, so any intent sent to it is consumed
 * with no effect.
 */
package com.lanbelix.app.lib.services;

import android.app.IntentService;
import android.content.Intent;

public class TPNRegisterNotificationService extends IntentService {

	public TPNRegisterNotificationService() {
		super("TPNRegisterNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

}
