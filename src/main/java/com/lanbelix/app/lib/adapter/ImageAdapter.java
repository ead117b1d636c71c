/*
 * Pages through full-screen, zoomable photos in a ViewPager, with a caption view and an overlay
 * container supplied by the caller. Each page is a TouchImageView created in instantiateItem and
 * loaded from a preview URL built from the screen height and the encoded photo URL. Tapping an
 * unzoomed page toggles the overlay, and moving a zoomed one hides it. setPrimaryItem writes the
 * current photo's description into the caption, and destroyItem clears and removes the page view.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.ui.TouchImageView;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class ImageAdapter extends PagerAdapter {
    TerraLApplication app;
    Resources         resources;
    LayoutInflater    inflater;
    Context           context;
    /**
     * _container is the overlay toggled by taps, and _tv_title receives the caption of the page
     * shown.
     */
    View              _container;
    TextView          _tv_title;
    
    public ArrayList<Photo> _d;
    
    public ImageAdapter(Context context, TextView tv_title, View v_container) {    		
        this.inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.app       = (TerraLApplication) ((Activity) context).getApplication();
        this.resources = context.getResources();
        this.context   = context;
        this._d        = new ArrayList<Photo>();
        _tv_title      = tv_title;
        _container     = v_container;
    }
    
    public void addAll(ArrayList<Photo> items) {
        // Keeps the caller's list object and notifies the pager so it rebuilds its pages.
        this._d = items;
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return _d.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a key matches its view by
        // identity; a key of any other type makes the cast throw.
        return view == ((TouchImageView)object);
    }
    
    public Photo getItem(int position) {
        return _d.get(position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        final TouchImageView imageView = new TouchImageView(context);
        final Photo item = getItem(position);
        // The preview request carries the screen height and the URL-encoded photo address, and the
        // unencoded address is also handed to downloadGallery.
        String _sImgUrl = "http://img.example/framework2/ImgPreview.aspx?h=" + ConfigManager.getHeight()
                + "&file=" + Utilities.EncodeURL(item.photo_url);

        ImageLoader.downloadGallery(context, imageView, _sImgUrl, item.photo_url);
        
        ((ViewPager) container).addView(imageView, 0);
        
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while zoomed leaves the overlay as it is.
                if (imageView.isZoomed()) return;
                
                if (_container.getVisibility() == View.VISIBLE) {
                    _container.setVisibility(View.GONE);
                } else {
                    _container.setVisibility(View.VISIBLE);
                }
            }
        });
        
        imageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
                // Moving a zoomed image hides the overlay, which only returns with a later tap at
                // normal zoom.
                if (imageView.isZoomed()) {
                    _container.setVisibility(View.GONE);
                }
            }
        });
        
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The caption follows the page shown. Html.fromHtml decodes entities and markup. The regex
        // then removes any tags still present in the decoded text.
        _tv_title.setText(Html.fromHtml(getItem(position).description).toString().replaceAll("\\<[^>]*>",""));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            // The drawable is cleared before the view leaves the pager; any exception here is
            // swallowed.
            BitmapDrawable bmd = (BitmapDrawable) ((TouchImageView)object).getDrawable();
            if (bmd != null) {
                ((TouchImageView)object).setImageDrawable(null);
            }
                 
            ((ViewPager) container).removeView(((TouchImageView)object));
        }catch(Exception e){
            
        }
    }
}
