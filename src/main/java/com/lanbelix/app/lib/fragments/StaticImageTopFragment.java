/*
 * Shows one image at the top of the screen and replaces it whenever a local broadcast with the
 * static-image action arrives. The receiver is registered in onStart and removed in onStop, so
 * updates arrive only while the fragment is started. By then onCreateView has already set
 * rootView, which setImage reads.
 */
package com.lanbelix.app.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class StaticImageTopFragment extends Fragment {

	View rootView;
/**
 * Reads the small image name from extra "i" and the large one from extra "d".
 */
private final BroadcastReceiver updater = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String imagenSmall = intent.getStringExtra("i");
			String imagenBig = intent.getStringExtra("d");
			setImage(imagenSmall,imagenBig);
		}
	};
	
private final IntentFilter filter = new IntentFilter("com.lanbelix.base.BROADCAST_SET_STATIC_IMAGE");

public void onStart()
{
	super.onStart();
	LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updater, filter);
}
public void onStop()
{
	super.onStop();
	LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updater);		
}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		 rootView = inflater.inflate(R.layout.layout_static_image, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Only acts when a small image is given, so a broadcast carrying just a large image changes
	 * nothing.
	 */
	private void setImage(String imagenSmall, String imagenBig)
	{
		ImageView iv = (ImageView)rootView.findViewById(R.id.iv_picture);
				
		if(Utilities.hasValue(imagenSmall))
		{  
			int size = ConfigManager.getWidth();
			// The view is widened to the full screen width, and the same width is passed as w to
			// the preview service.
			iv.getLayoutParams().width = size; 
			String imagenSmallUrl = "http://img.media.example/framework2/ImgPreview.aspx?w="+size+"&file="+Utilities.EncodeURL(imagenSmall);
		// With both names, the ImageLoader receives both preview URLs and starts with
		// loadPlaceHolder.
		if(Utilities.hasValue(imagenBig))
		{
			
			imagenBig = "http://img.media.example/framework2/ImgPreview.aspx?w="+size+"&file="+Utilities.EncodeURL(imagenBig);
			
			ImageLoader il = new ImageLoader(getContext(), iv, imagenSmallUrl,imagenBig);
			il.loadPlaceHolder();
			
		}else
		{
			// With only the small name, the small URL is downloaded together with the raw file
			// name.
			ImageLoader.downloadLoading(getContext(), iv, imagenSmallUrl, imagenSmall);
		}

		
		
		}

		
	}

	
}
