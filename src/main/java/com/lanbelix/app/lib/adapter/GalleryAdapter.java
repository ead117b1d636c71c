/*
 * Shows a list of Photo objects in an AdapterView, one thumbnail per position. addAll swaps in the
 * caller's list and notifies the view. getView inflates gallery_scroll_item or reuses a recycled
 * view through the ViewHolder in its tag, then loads the photo's URL at 150 by 150.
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

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.util.ImageLoader;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    TerraLApplication app;
    Resources         resources;
    LayoutInflater    inflater;
    Context           context;

    /**
     * Public, and replaced by addAll with the caller's list object.
     */
    public ArrayList<Photo> _d;

    public GalleryAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.app      = (TerraLApplication) ((Activity) context).getApplication();
        this.resources = context.getResources();
        this.context  = context;
        this._d = new ArrayList<Photo>();
    }
    
    public void addAll(ArrayList<Photo> items) {
        this._d = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return _d.size();
    }

    public Photo getItem(int position) {
        return _d.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different photo after addAll.
        return position;
    }

    static class ViewHolder {
        ImageView   photo;
        ProgressBar loading;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_scroll_item, null);
            holder = new ViewHolder();
            holder.photo     = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view still shows the previous position's photo; clearing it first keeps
            // that image from showing while the new one loads.
            if (holder.photo != null) holder.photo.setImageDrawable(null);
        }
        
        final Photo item = getItem(position);
        // Thumbnails are always requested at 150 by 150, whatever the screen size.
        ImageLoader.downloadWithHolder(context, holder.photo, item.photo_url, 150, 150, true, false);
        
        return convertView;
    }

}
