/*
 * Derives a filesystem-friendly file name, an upper-case extension and a media category from a
 * download URL. Setting the URL recomputes all three.
 */
package com.lanbelix.app.lib.model;

import android.webkit.MimeTypeMap;

public class DownloadFile {
	private String url;
	private String filename;	
	private String ext;
	
	public FileType type;
	public String path;
	
	public DownloadFile(String url){
		setUrl(url);
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		// Every character other than letters, digits, '.' and '-' becomes '_'. For example, a URL
		// ending in /My File.apk gives My_File.apk with extension APK and type APK.
		this.filename = filename.replaceAll("[^a-zA-Z0-9.-]", "_").replace(" ", "_");
		// With no dot, lastIndexOf returns -1 and the whole name becomes the extension.
		this.ext =  this.filename.substring(this.filename.lastIndexOf('.') + 1).toUpperCase();
		if(this.ext.equals("APK")) {
			type = FileType.APK;
		} else {
			// Other extensions are classified by the major part of the platform MIME type. Unknown
			// extensions and non-media types fall to OTHER.
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.ext.toLowerCase());
		  
			if (mimetype == null) {
				type = FileType.OTHER;
			} else {
				if (mimetype.toLowerCase().startsWith("image")) {
					type = FileType.IMAGE;
				} else if (mimetype.toLowerCase().startsWith("video")) {
					type = FileType.VIDEO;
				} else if (mimetype.toLowerCase().startsWith("audio")) {
					type = FileType.AUDIO;
				} else {
					type = FileType.OTHER;
				}
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		setFilename(url.substring(url.lastIndexOf('/') + 1, url.length()));
	}

	public String getExt() {
		return ext;
	}
	
	public enum FileType {
		APK, VIDEO, AUDIO, IMAGE, OTHER
	}
}
