/*
 * Shows a photo gallery as a swipeable ViewPager with a thumbnail Gallery strip below it, and
 * listeners on each keep both on the same position. The gallery to show comes from a FeedItem in
 * the intent. LoadGalleryTask fetches its photos and fills both adapters, attaching them only if
 * at least one photo came back; otherwise the activity finishes. An open_gallery event is sent as
 * soon as the screen is created, before the photos load.
 */
package com.lanbelix.app.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.GalleryAdapter;
import com.lanbelix.app.lib.adapter.ImageAdapter;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.model.FeedGallery;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Photos;
import com.lanbelix.app.lib.model.PhotosDetail;

public class TerraDetailGalleryActitivy extends FragmentActivity {


    ImageAdapter adapter;
    GalleryAdapter adapterGallery;
    ViewPager viewPager;
    Gallery viewGallery;
    Context _c;
    Photos _gallery;
    String _gallery_provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_detail);

        // The "Item" extra must hold a FeedItem whose item is a Photos, because its id and the
        // FeedItem's provider drive both the fetch and the tracking label.
        FeedItem gallery = (FeedItem) getIntent().getParcelableExtra("Item");

        _gallery = (Photos) gallery.item;
        _gallery_provider = gallery.provider;

        viewPager = (ViewPager) this.findViewById(R.id.gallery_item);

        adapter = new ImageAdapter(this, (TextView) findViewById(R.id.tv_title), findViewById(R.id.galler_bottom_containter));
        adapterGallery = new GalleryAdapter(this);
        viewGallery = (Gallery) this.findViewById(R.id.list_gallery);
        viewGallery.setTag("bottom");
        viewGallery.setSpacing(1);
        viewGallery.setAnimationDuration(1000);
        viewGallery.setUnselectedAlpha((float) 0.4);
        viewGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Both listeners check the current position before moving the other view, so one
                // change doesn't bounce back. Tapping thumbnail 3 moves the pager to page 3
                // without animation; the pager's onPageSelected then finds the strip already at 3
                // and does nothing.
                if (viewPager.getCurrentItem() != position)
                    viewPager.setCurrentItem(position, false);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                if (viewGallery.getSelectedItemPosition() != position)
                    viewGallery.setSelection(position, true);
            }
        });

        _c = this;

        new LoadGalleryTask().execute();

        new TrackingTask(this.getApplication()).execute("open_gallery",
                _gallery.title,
                _gallery.id + "/" + _gallery_provider);
    }


    private class LoadGalleryTask extends AsyncTask<Void, Void, Void> {

        PhotosDetail item = null;

        @Override
        protected Void doInBackground(Void... params) {
            Context c = TerraDetailGalleryActitivy.this._c;

            try {
                // The adapters are filled here on the background thread, but they are attached to
                // the views only in onPostExecute, after filling is done.
                item = FeedGallery.get(c.getApplicationContext(),
                        _gallery_provider, _gallery.id);

                if (item != null) {
                    adapter.addAll(item.photos);
                    adapterGallery.addAll(item.photos);
                }
            } catch (Exception ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (item == null) {
                TerraDetailGalleryActitivy.this.finish();
            } else {

                // A gallery that comes back with zero photos is handled like a failed fetch and
                // closes the screen.
                if (item.photos.size() == 0) {
                    TerraDetailGalleryActitivy.this.finish();
                    return;
                }

                viewPager.setAdapter(adapter);
                viewGallery.setAdapter(adapterGallery);
            }

            super.onPostExecute(result);

        }

        @Override
        protected void onCancelled() {
        }
    }
}
