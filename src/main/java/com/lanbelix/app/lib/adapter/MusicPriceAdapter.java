/*
 * Lists the ways to buy a music download, one row per MusicPriceItem, each with a buy button image
 * and an optional price. A row shows content only when the item's Type matches an entry of the
 * module's buy_types, ignoring case. That entry supplies the button image. Clicks go to a single
 * listener that reads the row position from the button's tag.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.MusicPriceItem;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class MusicPriceAdapter extends BaseAdapter {

	LayoutInflater _i;
	TerraLApplication _a;
	Resources _r;
	Context _c;
	int _layout;
    public ArrayList<MusicPriceItem> _d;
	ModuleDownloadMusicDetail _module;

	private View.OnClickListener clickBuyListener = null;

	// region Constructor

	public MusicPriceAdapter(final Context c, com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail m) {
		super();
		_i = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_a = (TerraLApplication)((Activity)c).getApplication();
		_r = c.getResources();
		_c = c;
		_d = new ArrayList<MusicPriceItem>();

		_module = m;
	}

	// endregion

	// region Set Methods

	public void setOnClickBuyButtonListener(View.OnClickListener clickBuyListener) {
		this.clickBuyListener = clickBuyListener;
	}

	// endregion

	// region Override BaseAdapter Methods

	public void clear() {
		_d.clear();
	}

	/**
	 * Replaces the list reference instead of appending, then redraws.
	 */
	public void add(ArrayList<MusicPriceItem> items){
		_d = items;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return _d.size();
	}

	public MusicPriceItem getItem(int id) {
		return _d.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		View view;

		if (convertView == null) {
			holder = new Holder();

			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_buy_botton_item, null);

			holder.picture = (ImageView) view.findViewById(R.id.ib_buy_button);
			holder.price = (TextView) view.findViewById(R.id.tv_price);

			view.setTag(holder);

		} else {
			holder = (Holder)convertView.getTag();
			view = convertView;
		}

		MusicPriceItem item = getItem(position);

		// Both views start hidden so that a recycled row whose type matches no buy type shows
		// nothing.
		holder.picture.setVisibility(View.GONE);
		holder.price.setVisibility(View.GONE);

		// The loop does not stop at a match, so if several entries match, the last one's image and
		// listener are applied.
		for(int i=0; i < _module.buy_types.size(); i++) {
		  // Compared in lower case, so "Album" matches "album"; a null Type or buy type throws
		  // here.
		  if (item.Type.toLowerCase().equals(_module.buy_types.get(i).type.toLowerCase())) {
        if (_module.price.show) {
          holder.price.setVisibility(View.VISIBLE);
          holder.price.setText(item.priceText);
          Utilities.setStyleSimple(_c, holder.price, _module.price.style,2.0);
        }
        // The position is stored as the tag so the buy listener can look up the item with getItem.
        holder.picture.setTag(position);
        ImageLoader.download(_c, holder.picture, _module.buy_types.get(i).image, ConfigManager.getWidth(), 0, false, false);
        holder.picture.setOnClickListener(clickBuyListener);
      }
		}

		return view;
	}

	private class Holder {
		public ImageView picture;
		public TextView price;

	}

	// endregion
}
