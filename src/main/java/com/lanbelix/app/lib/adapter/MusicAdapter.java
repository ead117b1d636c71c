/*
 * Lists music entries for a ModuleMusic definition in an AdapterView, delegating each row to a
 * MusicItem widget. Entries are appended one at a time with addItem as plain Objects. Each getView
 * call builds a MusicItem and hands it the three click listeners. For a fresh row the item
 * creates, formats and supplies the view and holder, recycled rows reuse the MusicViewHolder in
 * their tag, and loadData then binds the entry.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.widget.MusicItem;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
	TerraLApplication app;
	Resources    resources;
	LayoutInflater inflater;
	Context    context;
	
	public ArrayList<Object> _d;
	
	CacheManager _cache;
	ModuleMusic _module;
	int _layout;
	
	/**
	 * Any of these may be null. They are handed to each MusicItem in getView, so a change reaches
	 * only rows built afterwards.
	 */
	private View.OnClickListener clickButtonBuyListener           = null;
    private View.OnClickListener clickCardListener                = null;
    private View.OnClickListener clickImageButtonPlayerListener   = null;
	
	public MusicAdapter(Context context, int layout, ModuleMusic module, CacheManager cache) {
		this.inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.app       = (TerraLApplication)((Activity)context).getApplication();
		this.resources = context.getResources();
		this.context   = context;
		this._d        = new ArrayList<Object>();
		this._layout   = layout;
		this._module   = module;
		this._cache    = cache; 
	}
	
	public void setOnClickButtonBuyListener(View.OnClickListener listener)         { clickButtonBuyListener = listener; }
    public void setOnClickCardListener(View.OnClickListener listener)              { clickCardListener = listener; }
    public void setOnClickImageButtonPlayerListener(View.OnClickListener listener) { clickImageButtonPlayerListener = listener; }

    public void clear() {
    	// Neither clear nor addItem notifies the list, so the caller calls notifyDataSetChanged
    	// after changing entries.
    	_d.clear();
    }
	
	public void addItem(Object obj) {
		_d.add(obj);
	}
	
	public int getCount() {
		return _d.size();
	}

	public Object getItem(int position) {
		return _d.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are cleared and added again.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A MusicItem is built on every call, even when convertView is reused; in that case it
		// only binds data into the recycled view through loadData.
		MusicItem item = new MusicItem(context, app.getCache(), _module);
		item.setOnClickButtonBuyListener(clickButtonBuyListener);
        item.setOnClickCardListener(clickCardListener);
        item.setOnClickImageButtonPlayerListener(clickImageButtonPlayerListener);
        
        MusicViewHolder holder;
        if (convertView == null) {
        	item.createItem();
        	item.format();
        	convertView = item.getContentView();
        	holder = item.getHolder();
        	convertView.setTag(holder);
        } else {
        	holder = (MusicViewHolder)convertView.getTag();
        }
        
        // The list shows the view that loadData returns, which need not be convertView.
        return item.loadData(convertView, getItem(position), holder);
	}

}
