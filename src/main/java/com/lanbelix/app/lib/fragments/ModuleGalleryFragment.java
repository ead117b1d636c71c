package com.lanbelix.app.lib.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanbelix.app.lib.TerraDetailGalleryActitivy;
import com.lanbelix.app.lib.model.FeedItem;

/**
 * Photo (FOTOS) section list: ModulesListFragment loads the section's photo feed, and a PICS item
 * opens as a gallery. Other types do nothing on click.
 */
public class ModuleGalleryFragment extends ModulesListFragment {

	public ModuleGalleryFragment() {
		super();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		FeedItem feed = (FeedItem) l.getAdapter().getItem(position);

		if (feed.type.equals("PICS")) {
			Intent intent = new Intent(getActivity(), TerraDetailGalleryActitivy.class);
			intent.putExtra("Item", feed);
			startActivity(intent);
			getActivity().overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}
}
