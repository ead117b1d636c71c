/*
 * Runs as a background IntentService that measures the free space of the device's data directory,
 * formats it as readable text and logs it. It deletes nothing.
 */
package com.lanbelix.app.lib.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.lanbelix.app.lib.debug.TBLog;

public class ClearFilesService extends IntentService {

	private String terraClearFilesServiceName;

	public ClearFilesService() {
		this("ClearFilesService");
	}

	public ClearFilesService(String name) {
		super(name);
		terraClearFilesServiceName = name;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Both factors are cast to long before multiplying so the product cannot overflow int;
		// 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000.
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();

		String availableSizeText = Formatter.formatFileSize(this, bytesAvailable);
		TBLog.d("FIle size", availableSizeText);
	}

}
