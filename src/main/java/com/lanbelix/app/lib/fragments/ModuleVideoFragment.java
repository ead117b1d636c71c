/*
 * Shows a module list of video and picture entries and opens the tapped entry. A "VIDEO" entry
 * goes to the section's configured detail screen inside the host, or to the video detail activity
 * when there is none. A "PICS" entry goes to the gallery activity. Taps on any other type do
 * nothing.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanbelix.app.lib.TerraDetailGalleryActitivy;
import com.lanbelix.app.lib.TerraDetailVideoActivity;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Video;
import com.lanbelix.app.lib.model.definition.SectionVideos;
import com.lanbelix.app.lib.util.Utilities;

public class ModuleVideoFragment extends ModulesListFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This flag is set before super.onCreateView, so the base list view is built without its
		// loading indicator.
		_base_show_loading = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FeedItem feed = (FeedItem) l.getAdapter().getItem(position);
		
		if (feed.type.equals("VIDEO")) {
			
			// When the section has a detail target, the host switches to it and records history,
			// passing the video id and the raw item in the bundle.
			if (Utilities.hasValue(((SectionVideos)section.item).detail) ) {

				iBaseActivity activity = (iBaseActivity) getActivity();
				String detail = ((SectionVideos)section.item).detail;
	
				Bundle bundle = new Bundle();
				bundle.putBoolean("HISTORY", true);
				bundle.putString("TAG", detail);
				bundle.putString("id", ((Video)feed.item).id);
				bundle.putParcelable("_item", feed.item);
				
				activity.switchContent(detail, true, bundle);
			
			} else {

				// Without a detail target, the whole FeedItem goes to the video activity together
				// with the current section id.
				Intent intent = new Intent(getActivity(), TerraDetailVideoActivity.class);
				intent.putExtra("Item", feed);
				intent.putExtra("SECTION_ID", ((iBaseActivity)getActivity()).getSection().id);	
				
				startActivity(intent);
				getActivity().overridePendingTransition(
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
			
		} else if (feed.type.equals("PICS")) {
			
		  // A picture entry always opens the gallery activity, with only the FeedItem as an extra.
		  Intent intent = new Intent(getActivity(), TerraDetailGalleryActitivy.class);
		  intent.putExtra("Item", feed);  	
										
		  startActivity(intent);
		  getActivity().overridePendingTransition( android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	  }
			
		
		
		
	}

}
