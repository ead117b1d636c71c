/*
 * Builds and fills list rows that show a single photo from a FeedItem. Each loadLayout overload
 * takes its layout name from a Module or from the current Section, which it gets by casting the
 * Context to an Activity that implements iBaseActivity. It then inflates list_photo_item, stores
 * the ImageView in the shared AdapterViewHolder and applies padding in setStyle. The setContent
 * overloads find the layout name the same way and download the photo into that stored ImageView,
 * so loadLayout must have run on the same holder first.
 */
package com.lanbelix.app.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.AdapterViewHolder;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.ImageLoader;

public class PhotoItem {
    public static View loadLayout(Context mContext, LayoutInflater mInflater, AdapterViewHolder viewHolder, View convertView, Module module) {

        // A null module returns the incoming convertView unchanged, and no inflation or styling
        // happens.
        if (module == null)
            return convertView;

        convertView = loadLayout(mInflater, viewHolder, convertView);
        return setStyle(mContext, convertView, viewHolder, module.layout);
    }

    public static View loadLayout(Context mContext, LayoutInflater mInflater, AdapterViewHolder viewHolder, View convertView) {

        // Throws ClassCastException if the Context is not an Activity implementing iBaseActivity.
        Section section = ((iBaseActivity)(Activity)mContext).getSection();

        if (section == null)
            return convertView;

        convertView = loadLayout(mInflater, viewHolder, convertView);
        return setStyle(mContext, convertView, viewHolder, section.layout);
    }

    private static View setStyle(Context mContext, View convertView, AdapterViewHolder viewHolder, String layout) {

        if (viewHolder.picture == null) {
            if(viewHolder.picture != null)
                viewHolder.picture.setVisibility(ImageView.GONE);
            if(viewHolder.pictureArea != null)
                viewHolder.pictureArea.setVisibility(ImageView.GONE);
        }
        if(viewHolder.loading != null)
            viewHolder.loading.setVisibility(View.GONE);

        if(layout.equals("vdeo")){
            // Padding is 4.5% of the configured width, and the top and bottom get half of it. For
            // example, a width of 1080 gives 48.6, truncated to 48, with 24 above and below. Other
            // layout names keep the inflated view's own padding.
            int padding = (int) ((ConfigManager.getWidth() * 4.5) / 100);
            int paddingVertical = padding / 2;
            convertView.setPadding(padding, paddingVertical, padding, paddingVertical);
        }

        return convertView;
    }

    public static View loadLayout(LayoutInflater mInflater, AdapterViewHolder viewHolder, View convertView) {
        // The incoming convertView is replaced by a freshly inflated view rather than reused.
        convertView = mInflater.inflate(R.layout.list_photo_item, null);

        viewHolder.picture = (ImageView)convertView.findViewById(R.id.iv_picture);

        return convertView;
    }

    public static void setContent(Context mContext, Resources mResources, FeedItem item, AdapterViewHolder viewHolder) {

        Section section = ((iBaseActivity)(Activity)mContext).getSection();

        if (section == null)
            return;

        setContent(mContext, mResources, item, viewHolder, section.layout);
    }

    public static void setContent(Context mContext, Resources mResources, FeedItem item, AdapterViewHolder viewHolder, Module module) {

        if (module == null)
            return;

        setContent(mContext, mResources, item, viewHolder, module.layout);
    }

    public static void setContent(Context mContext, Resources mResources, FeedItem item, AdapterViewHolder viewHolder, String layout) {

        int width = ConfigManager.getWidth();

        Photo mData = (Photo)item.item;

        int radius = 0;
        // The corner radius for "vdeo" is the same 4.5% of width that setStyle uses as padding.
        // Otherwise it stays 0.
        if(layout.equals("vdeo")){
            radius = (int) ((ConfigManager.getWidth() * 4.5) / 100);
        }

        // The photo is requested at the full configured width, with mData.source as its address.
        // The cast above requires the FeedItem to wrap a Photo.
        ImageLoader.download(mContext, viewHolder.picture, mData.source, width, 0, false, false, View.VISIBLE, radius);

    }

}
