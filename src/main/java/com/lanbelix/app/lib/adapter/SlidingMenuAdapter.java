/*
 * Feeds a sliding menu list. The constructor and reLoad filter MenuOption entries by their show
 * value against a subscription flag. getView inflates or recycles a row, loads its icon, splits
 * its label into leading space and text, and styles it from the menu definition read through
 * ConfigManager. A row whose target equals the tag passed to setTagSelected gets the selected
 * colors, and the other rows get the normal colors. Taps go to the listener with the row's index
 * in the filtered list, not in the list given to the constructor.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.MenuOption;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class SlidingMenuAdapter extends BaseAdapter
{
    LayoutInflater _i;
    TerraLApplication _a;
    Resources _r;
    Context _c;
    /**
     * Subscription flag that the filter compares each option's show value against; reLoad rebuilds
     * the list only when it is given a different value.
     */
    boolean _isMsisdn;
    /**
     * Masked number from Utilities.get_msisdn_mask, put in place of the {msisdn} placeholder in
     * labels; it is read in the constructor and again on each reLoad that rebuilds.
     */
    String _msisdn;
    /**
     * Target of the row drawn as selected; it starts empty, and a row whose target is null never
     * matches it.
     */
    String _targetSelected;
    onClickItemMenuListener _listener;
    static class ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView title_space;
        View line;
        /**
         * Scale type the inflated layout gave the icon, kept so a recycled row can return to it
         * after a label-less item switched the icon to FIT_XY.
         */
        ImageView.ScaleType iconScaleType;
    }
    /**
     * Callback for row taps; the position indexes the filtered list, so getItem maps it back to
     * the MenuOption.
     */
    public interface onClickItemMenuListener
    {
        void onClick(int _position);
    }
    /**
     * Filtered options actually shown; getCount, getItem and getView all index this list.
     */
    private ArrayList<MenuOption> _d;

    public SlidingMenuAdapter(Context _context, ArrayList<MenuOption> _datas, onClickItemMenuListener _listener, boolean isMSISDN)
    {
        this._i = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._a = (TerraLApplication)((Activity)_context).getApplication();
        this._r = _context.getResources();
        this._c = _context;
        _targetSelected = "";

        this._listener = _listener;
        this._isMsisdn = isMSISDN;
        _msisdn = Utilities.get_msisdn_mask(_c);
        // Hide options meant only for subscribed or only for unsubscribed users
        this._d = new ArrayList<>();
        for (int i = 0; i < _datas.size(); i++)
        {
            boolean IncludeItem = true;

            // A null or other show value leaves both flags false, so the item is kept.
            boolean isSubscribed = _datas.get(i).show != null ? _datas.get(i).show.equals("subscribed") : false;
            boolean isUnsubscribed = _datas.get(i).show != null ? _datas.get(i).show.equals("unsubscribed") : false;

            if (Utilities.hasValue(_datas.get(i).show))
            {
                // & binds tighter than ||, so an item is dropped when it is for subscribed users
                // and the flag is false, or for unsubscribed users and the flag is true; for
                // example show "subscribed" with isMSISDN false is dropped, while show
                // "unsubscribed" with isMSISDN false is kept.
                if (isSubscribed & !_isMsisdn || isUnsubscribed & _isMsisdn)
                    IncludeItem = false;
            }
            if (IncludeItem)
                this._d.add(_datas.get(i));
        }
    }
    public void setTagSelected(String tag)
    {
        this._targetSelected = tag;
    }
    /**
     * Applies the same filter as the constructor, but returns at once when isMSISDN equals the
     * current flag, so a new _datas passed with the same flag is not used; it does not call
     * notifyDataSetChanged, so the caller must.
     */
    public void reLoad(ArrayList<MenuOption> _datas, boolean isMSISDN)
    {
        if(isMSISDN == this._isMsisdn)
            return;
        this._isMsisdn = isMSISDN;
        this._msisdn = Utilities.get_msisdn_mask(_c);
        this._d = new ArrayList<>();
        for (int i = 0; i < _datas.size(); i++)
        {
            boolean IncludeItem = true;

            boolean isSubscribed = _datas.get(i).show != null ? _datas.get(i).show.equals("subscribed") : false;
            boolean isUnsubscribed = _datas.get(i).show != null ? _datas.get(i).show.equals("unsubscribed") : false;

            if (Utilities.hasValue(_datas.get(i).show))
            {
                if (isSubscribed & !_isMsisdn || isUnsubscribed & _isMsisdn)
                    IncludeItem = false;
            }
            if (IncludeItem)
                this._d.add(_datas.get(i));
        }
    }

    /**
     * Empties the list without notifying the list view.
     */
    public void clear()
    {
        this._d.clear();
    }

    /**
     * Appends options without the show filter, then notifies the list view.
     */
    public void addAll(ArrayList<MenuOption> aRegs){
        this._d.addAll(aRegs);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return this._d.size();
    }
    @Override
    public MenuOption getItem(int _position)
    {
        return this._d != null ? this._d.get(_position) : null;
    }
    @Override
    public long getItemId(int _position)
    {
        return _position;
    }
    @Override
    public boolean isEnabled(int position)
    {
        return true;
    }
    @Override
    public View getView(final int _position, View _convertView, ViewGroup parent)
    {
        ViewHolder _viewHolder;

        // A new row caches its child views in a ViewHolder; a recycled row reads the holder back
        // from its tag, which is set again on every bind.
        if (_convertView == null)
        {
            _viewHolder = new ViewHolder();
            _convertView = this._i.inflate(R.layout.sliding_menu_item, null);
            _viewHolder.icon = (ImageView) _convertView.findViewById(R.id.img_sliding_menu_item);
            _viewHolder.iconScaleType = _viewHolder.icon.getScaleType();
            _viewHolder.title = (TextView) _convertView.findViewById(R.id.tv_sliding_menu_item);
            _viewHolder.title_space = (TextView) _convertView.findViewById(R.id.tv_sliding_menu_item_space);
            _viewHolder.line = _convertView.findViewById(R.id.line);
        }
        else
            _viewHolder = (ViewHolder) _convertView.getTag();
        // The divider line is hidden for every row.
        _viewHolder.line.setVisibility(View.GONE);
        _convertView.setTag(_viewHolder);

        MenuOption item = this.getItem(_position);
        if(Utilities.hasValue(item.icon)){
            _viewHolder.icon.setVisibility(View.VISIBLE);

            // The icon request uses 32 dp converted to pixels as both width and height, followed
            // by the URL-encoded icon path.
            final int side =  Utilities.dpToPx(_c, 32);
            String path = "http://img.cdn.example/framework2/ImgPreview.aspx?f=png&w="+side+"&h="+side+"&file=";

            String url = Utilities.EncodeURL(item.icon);
            String pathFinal = path +url;

            // Unless the menu uses colored icons, the normal fore color is applied as a DST filter
            // both before the image loads and again after them.
            if(!ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.coloredicons){
                Utilities.setColorFilter(_viewHolder.icon, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor, PorterDuff.Mode.DST);
            }
            Picasso.with(_c)
            .load(pathFinal)
            .into(_viewHolder.icon);
            // With a label, the icon downloads at 8.75% of the screen width and keeps the layout's
            // scale type, so 1080 px gives (int)94.5 = 94; without a label it downloads at 80%,
            // 864 px, and is stretched with FIT_XY.
            if(Utilities.hasValue(item.label)){
                int _width = (int)((ConfigManager.getWidth()*8.75d) / 100);
                ImageLoader.download(_c, _viewHolder.icon, item.icon, _width, 0, false, true, View.VISIBLE);
                _viewHolder.icon.setScaleType(_viewHolder.iconScaleType);
            }
            else {
                int _width = (int)((ConfigManager.getWidth()*80d) / 100);
                ImageLoader.download(_c, _viewHolder.icon, item.icon, _width, 0, false, true, View.VISIBLE);
                _viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if(!ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.coloredicons){
                Utilities.setColorFilter(_viewHolder.icon, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor, PorterDuff.Mode.DST);
            }


        }else{
            _viewHolder.icon.setVisibility(View.GONE);
        }

        if(Utilities.hasValue(item.label)) {
            // Text up to the last underscore becomes leading space
            String text = item.label;
            // Text up to and including the last underscore goes to title_space with its
            // underscores turned into spaces, and then every underscore is removed from the shown
            // title; for "__Home" lastIndexOf is 1, so title_space is two spaces and the title is
            // Home, and with no underscore substring(0, 0) leaves title_space empty.
            String text_space = text.substring(0, text.lastIndexOf("_") + 1);
            _viewHolder.title_space.setText(text_space.replace("_", " "));
            String text_final = text.replace("_", "").replace("{msisdn}", _msisdn);
            _viewHolder.title.setText(text_final);
            _viewHolder.title.setVisibility(View.VISIBLE);


            Utilities.setStyle(_c, _viewHolder.title, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal, 2.0d, false);
        }
        else
            _viewHolder.title.setVisibility(View.GONE);
        // The normal fore color is applied even when the title is hidden; the selection step below
        // may replace it.
        Utilities.setTextColor(_viewHolder.title, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor);
        if(_listener != null)
            _convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _listener.onClick(_position);
                }
            });

        // itemsmargin is a percentage of the screen width used as top and bottom padding for
        // labeled rows, so 2 on 1080 px gives 21; icon-only rows get zero vertical padding.
        if(ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.itemsmargin > 0){

            RelativeLayout relativeLayout = (RelativeLayout)_convertView.findViewById(R.id.view_item_menu);
           int _margin = (int) ((ConfigManager.getWidth()*ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.itemsmargin) / 100);

            if(Utilities.hasValue(item.label)) {
                relativeLayout.setPadding(relativeLayout.getPaddingLeft(), _margin, relativeLayout.getPaddingRight(), _margin);
            }
            else
            {
                relativeLayout.setPadding(relativeLayout.getPaddingLeft(), 0, relativeLayout.getPaddingRight(), 0);
            }
        }
        else
         _viewHolder.line.setVisibility(View.GONE);
        _convertView.setVisibility(View.VISIBLE);


        // When the selected and normal colors match for both background and fore color, selection
        // styling is skipped and the row is returned as styled above.
        if((ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor.equals(ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.backgroundColor))
            && (ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.foreColor.equals(ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor)) )
            return _convertView;
        // A selected labeled row gets its icon filtered with the selected fore color without the
        // DST mode that icon-only rows use; the normal branch follows the same split.
        if(_targetSelected.equals(item.target))
        {
            Utilities.setBackgroundColor(_convertView, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected);
            Utilities.setTextColor(_viewHolder.title, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.foreColor);
            if(!ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.coloredicons){
                if(Utilities.hasValue(item.label))
                    Utilities.setColorFilter(_viewHolder.icon, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.foreColor);
                else
                    Utilities.setColorFilter(_viewHolder.icon, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.foreColor, PorterDuff.Mode.DST);
            }
            Utilities.setBackgroundDrawable(_convertView, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor);

        }
        else
        {
            Utilities.setBackgroundColor(_convertView, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal);
            Utilities.setTextColor(_viewHolder.title, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor);
            if(!ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.coloredicons){
                if(Utilities.hasValue(item.label))
                    Utilities.setColorFilter(_viewHolder.icon, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor);
                else
                    Utilities.setColorFilter(_viewHolder.icon, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.normal.foreColor, PorterDuff.Mode.DST);
            }
            // Unselected rows get a selector drawable built from the selected background and fore
            // colors, applied after the plain normal background.
            Utilities.setBackgroundDrawableMenuItemSelector(_convertView, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor, ConfigManager.getConfig(_c.getApplicationContext()).getAppDefinition().menu.selected.foreColor);
        }
        return _convertView;
    }
}
