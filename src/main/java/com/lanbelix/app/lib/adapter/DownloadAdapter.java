/*
 * Turns a list of arbitrary objects into rows built and filled by DownloadItem, passing the module
 * and the two click listeners to it. Each getView call creates a new DownloadItem. It builds and
 * formats a row view only when none is recycled, storing that item's DownloadViewHolder in the
 * tag. loadData then binds the object at that position and returns the row to display.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.widget.DownloadItem;

import java.util.ArrayList;

public class DownloadAdapter extends BaseAdapter{
	
	LayoutInflater layoutInflater;
	Context context;
	Resources resources;
	CacheManager _cache;
	TerraLApplication     app;
	ModuleDownload _module;

	public ArrayList<Object> _d;
	int _layout;
	private View.OnClickListener clickButtonBuyListener = null;
	private View.OnClickListener clickCardListener = null;
	
	public DownloadAdapter(Context context, int layout, ModuleDownload module, CacheManager cache) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (TerraLApplication) ((Activity)context).getApplication();
		resources =context.getResources();
		this.context = context;
		_d = new ArrayList<Object>();
		_layout = layout;
		_module = module;
		_cache = cache;
	}
	
	/**
	 * The current listener is passed to each new DownloadItem in getView, so a change takes effect
	 * for rows bound after it.
	 */
	public void setOnClickButtonBuyListener(View.OnClickListener listener){
		clickButtonBuyListener = listener;
	}
	public void setOnClickCardListener(View.OnClickListener listener){
		clickCardListener  = listener;
	}

	public void clear(){
		_d.clear();
	}
	
	
	public void addItem(Object item){
		_d.add(item);
	}
	
	@Override
	public int getCount() {
		return _d.size();
	}

	@Override
	public Object getItem(int position) {
		return _d.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	  private class Holder
      {
	    public TextView provider;
	    public TextView title;
	    public TextView price;
	    public TextView description;
	    public View card;
        public View picture_area;
        public ImageView picture;
        public ProgressBar loading;
        public View view_rating;
        public ImageView img_rating_1;
        public ImageView img_rating_2;
        public ImageView img_rating_3;
        public ImageView img_rating_4;
        public ImageView img_rating_5;
        public ImageView share;

	    public TextView provider_2;
	    public TextView title_2;
	    public TextView price_2;
	    public TextView description_2;
	    public View card_2;
        public ImageView picture_2;
        public View view_rating_2;
        public ImageView img_rating_2_1;
        public ImageView img_rating_2_2;
        public ImageView img_rating_2_3;
        public ImageView img_rating_2_4;
        public ImageView img_rating_2_5;
        public ImageView share_2;
      }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Takes the cache from the application object, not from the _cache passed to the
		// constructor.
		DownloadItem dloadItem = new DownloadItem(context, app.getCache(), _module);
		dloadItem.setOnClickButtonBuyListener(clickButtonBuyListener);
		dloadItem.setOnClickCardListener(clickCardListener);
		DownloadViewHolder _holder;		
		if (convertView == null) {
			dloadItem.createItem();
			dloadItem.format();
			convertView = dloadItem.getContentView();
			_holder = dloadItem.getHolder();
			convertView.setTag(_holder);		
		} else { 
			// A recycled row keeps the holder created when it was first built, so this
			// DownloadItem binds into views it did not create.
			_holder = (DownloadViewHolder) convertView.getTag();
		}
		return dloadItem.loadData(convertView, getItem(position), _holder);

		
	}	
	
}
