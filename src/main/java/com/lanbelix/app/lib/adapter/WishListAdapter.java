/*
 * Holds a mixed list of wishlist entries and builds a row for each one. getItemViewType maps
 * FeedItem type strings to view type numbers. getView builds a fresh MusicItem for type 8 or a
 * DownloadItem for type 7, hands it the click listeners stored by the setters, and lets it bind
 * the entry. Listeners must be set before rows are drawn, because each getView copies them into
 * the new item. Entries are added one at a time with addItem, which does not notify the list view.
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
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.model.definition.ModuleWishlist;
import com.lanbelix.app.lib.widget.AudioItem;
import com.lanbelix.app.lib.widget.DownloadItem;
import com.lanbelix.app.lib.widget.MusicItem;

import java.util.ArrayList;

public class WishListAdapter extends BaseAdapter
{
    LayoutInflater _i;
    TerraLApplication _a;
    Resources _r;
    Context _c;
    /**
     * Public backing list; entries need not be FeedItem, and getItemViewType treats any other
     * class as type 7.
     */
    public ArrayList<Object> _d;
    int _layout;
    private View.OnClickListener clickButtonBuyListener = null;
    private View.OnClickListener clickButtonCardListener = null;
    private View.OnClickListener clickImageListener = null;
    private View.OnClickListener clickImageButtonPlayerListener = null;
    private AudioItem audioItem = null;
    private String currentIdSong="";

    ModuleWishlist _module;

    public WishListAdapter(Context _context, ModuleWishlist module)
    {
        this._i = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._a = (TerraLApplication) ((Activity) _context).getApplication();
        this._r = _context.getResources();
        this._c = _context;
        this._d = new ArrayList<>();
        this._module = module;
    }

    /*****************************************************LISTENERS*****************************************************/
    public void setOnClickButtonBuyListener(View.OnClickListener listener) {
        this.clickButtonBuyListener = listener;
    }

    public void setOnClickButtonCardListener(View.OnClickListener _clickButtonCardListener) {
        this.clickButtonCardListener = _clickButtonCardListener;
    }

    public void setOnClickImageListener(View.OnClickListener _clickImageListener) {
        this.clickImageListener = _clickImageListener;
    }

    public void setOnClickImageButtonPlayerListener(View.OnClickListener _clickImageButtonPlayerListener) {
        this.clickImageButtonPlayerListener = _clickImageButtonPlayerListener;
    }

    public void setcurrentIdSong(String currentIdSong) {
        this.currentIdSong = currentIdSong;
    }

    public void setAudioItem(AudioItem audioItem) {
        this.audioItem = audioItem;
    }

    /*****************************************************OTHERS*****************************************************/
    public void clear()
    {
        this._d.clear();
    }

    public void addItem(Object item)
    {
        this._d.add(item);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Anything whose class is not exactly FeedItem, checked with getClass().equals so
        // subclasses included, stays type 7; a FeedItem starts at 2 and is remapped by its type
        // string, so "MUSIC" gives 8 and "DOWNLOAD" gives 7, while an unlisted string stays 2.
        int type = 7;
        Object item = _d.get(position);
        if (item.getClass().equals(FeedItem.class))
        {

            type = 2;
            if (((FeedItem) item).type.equals("ARTICLE"))
                type = 1;
            else if (((FeedItem) item).type.equals("VIDEO"))
                type = 3;
            else if (((FeedItem) item).type.equals("WALLET"))
                type = 6;
            else if (((FeedItem) item).type.equals("PHOTO"))
                type = 4;
            else if (((FeedItem) item).type.equals("DOWNLOAD"))
                type = 7;
            else if (((FeedItem) item).type.equals("MUSIC"))
                type = 8;
        }
        return type;
    }

    @Override
    public int getViewTypeCount()
    {
        // Nine types cover the values 0 to 8 that getItemViewType can return.
        return 9;
    }

    @Override
    public int getCount()
    {
        return this._d != null ? this._d.size() : 0;
    }

    @Override
    public Object getItem(int _position)
    {
        return this._d.get(_position);
    }

    @Override
    public long getItemId(int _position)
    {
        return _position;
    }

    @Override
    public View getView(int _position, final View convertView, ViewGroup parent)
    {
        // Only types 7 and 8 build a row; every other type returns the convertView passed in,
        // unchanged.
        final int _type = getItemViewType(_position);

        View _convertView = convertView;

        if (_type == 8)
        {
            // Each call builds a new MusicItem instead of reusing convertView, giving it the
            // application cache and a ModuleMusic made from the wishlist module; createItem and
            // format run before its content view and holder are read.
            MusicItem mitem = new MusicItem(this._c, this._a.getCache(), new ModuleMusic(_module,"6"));
            mitem.setOnClickButtonBuyListener(this.clickButtonBuyListener);
            mitem.setOnClickCardListener(this.clickButtonCardListener);
            mitem.setOnClickImageButtonPlayerListener(this.clickImageButtonPlayerListener);
            mitem.createItem();
            mitem.format();
            _convertView = mitem.getContentView();
            MusicViewHolder holder = mitem.getHolder();
           _convertView = mitem.loadData(_convertView, getItem(_position), holder);
        }
        else
        if (_type == 7)
        {
            // Follows the same build sequence as the music row, but without the player listener
            // and with the wishlist module passed directly.
            DownloadItem mitem = new DownloadItem(this._c, this._a.getCache(), _module);
            mitem.setOnClickButtonBuyListener(this.clickButtonBuyListener);
            mitem.setOnClickCardListener(this.clickButtonCardListener);
            mitem.createItem();
            mitem.format();
            _convertView = mitem.getContentView();
            DownloadViewHolder holder = mitem.getHolder();
            _convertView = mitem.loadData(_convertView, getItem(_position), holder);
        }
        return _convertView;
    }
}
