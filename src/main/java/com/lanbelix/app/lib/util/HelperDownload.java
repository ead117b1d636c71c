/*
 * Sends the user on to a download in one of two ways: continueDownload broadcasts the download
 * details inside the app to whatever section listens for them, and openDownload starts the
 * purchase activity for a module.
 */
package com.lanbelix.app.lib.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.definition.Module;

public class HelperDownload {
	public static void continueDownload(Context con, String tag, String id, String id_cp, IFeed feedItem, String wb_url) {
		// LocalBroadcastManager delivers this only to receivers registered in the same process for
		// this action.
		Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
		Bundle extras = new Bundle();
		extras.putString("TAG", tag);
		// A present id also sets autodownload to "ok"; values that are absent are left out of the
		// extras.
		if (Utilities.hasValue(id)) {
			extras.putString("id", id);
			extras.putString("autodownload", "ok");
		}
		if (Utilities.hasValue(id_cp)) {
			extras.putString("id_cp", id_cp);
		}
		if (Utilities.hasValue(wb_url)) {
			extras.putString("wb_url", wb_url);
		}
		if (feedItem != null) {
			extras.putParcelable("feedItem", feedItem);
		}
		intent.putExtras(extras);
		LocalBroadcastManager.getInstance(con).sendBroadcast(intent);
	}
	
	public static void openDownload(Context con, String id, Module module, String section) {
		Intent i = new Intent(con, BuyProcessActivity.class);
		Bundle b = new Bundle();
		b.putString("id", id);
		// module must be non-null; only its item is passed on.
		b.putParcelable("module", module.item);
		b.putString("section", section);
		i.putExtras(b);
		con.startActivity(i);

	}
}
