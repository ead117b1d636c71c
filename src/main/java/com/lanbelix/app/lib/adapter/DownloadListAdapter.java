/*
 * Fills an Android list with cards for downloadable items and songs, plus feed entries of other
 * kinds that Utilities helpers draw. Rows live in the public list _d. Each row is either a single
 * FeedItem or an ArrayList<FeedItem> group, which layouts 1, 2, 4 and 10 lay out side by side as
 * two or three cards. getItemViewType maps each row to a view type. getView inflates a template
 * once per recycled view, caches its children in a Holder or AdapterViewHolder tag, and rebinds
 * text, images, stars and listeners on every call. Listeners and the current song id are kept in
 * fields by setters and attached to views only as rows bind.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.ui.StretchyImageView;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;

/**
 * The ModuleDownload passed in drives rendering: its show flags, styles, share URL template,
 * detail value and button images decide what each card displays. _layout picks which download card
 * template is used.
 */
public class DownloadListAdapter extends BaseAdapter {
	
	/**
	 * The context must be an Activity, because the application object is taken from it by cast.
	 * The inflater and resources are kept for building and styling rows. _d starts empty, so the
	 * list shows nothing until rows are added.
	 */
	public DownloadListAdapter(Context context, int layout, ModuleDownload module) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		application = (TerraLApplication)((Activity) context).getApplication();
		resources = context.getResources();
		this.context = context;
		_d = new ArrayList<Object>();
		_layout = layout;
		_module = module;
	}
	
	/**
	 * Kept from the constructor. context is used for styling, image loading, drawables and
	 * sharing. application and resources are handed to Utilities.setContentType for rows that are
	 * not download cards.
	 */
	Context context;
	Resources resources;
	TerraLApplication  application;
	LayoutInflater    inflater;
    /**
     * Rows in display order. Each entry is a FeedItem, or, for layouts 1, 2, 4 and 10, an
     * ArrayList<FeedItem> whose first two or three elements fill the cards of one row. getView
     * casts each entry according to _layout, so its shape has to match the layout. The field is
     * public, so callers can fill or replace it directly.
     */
    public  ArrayList<Object> _d;
    /**
     * Handlers supplied by the hosting screen. getView reads each one and hands it to views as
     * rows bind, so a handler set after rows are shown reaches only rows bound later. The clicked
     * view's tag carries the Download or Music object the handler should act on.
     */
    private View.OnClickListener clickButtonBuyListener = null;
    private View.OnClickListener clickButtonCardListener = null;
    private View.OnClickListener clickImageListener = null;
    private View.OnClickListener clickImageButtonPlayerListener = null;
    /**
     * _layout selects the download card template (1, 2, 3, 4, 5 or 10 in getView). _module holds
     * the display configuration, which is read on every bind.
     */
    int _layout;
    ModuleDownload _module;
    
    @Override
    public int getViewTypeCount() {
        // Count of different layouts
        // return number at least 1 
        return 9;
    }

	/**
	 * Stores the handler for buy buttons. getView attaches it to each buy button it sets up and
	 * puts the item in the button's tag.
	 */
	public void setOnClickButtonBuyListener(View.OnClickListener listener) 
	{
		clickButtonBuyListener = listener;
		
	}

    /**
     * Stores the handler for taps on whole cards. Layouts 1, 2 and 3 and the music card attach it
     * only when _module.detail has a value; layouts 4 and 5 attach it always.
     */
    public void setOnClickButtonCardListener(View.OnClickListener listener) 
    {
            clickButtonCardListener = listener;
            
    }
    
    /**
     * Stores the handler for photo rows (view type 4). For this handler, the picture's tag under
     * touch_x_position holds the row index.
     */
    public void setOnClickImageListener(View.OnClickListener listener)
    {
    	clickImageListener = listener;
    }

    /**
     * Stores the handler for the music play button. The button's tag holds the Music object of its
     * row.
     */
    public void setOnClickImageButtonPlayerListener(View.OnClickListener listener)
    {
    	clickImageButtonPlayerListener = listener;
    }

    /**
     * The player given the play button of the music row whose id equals currentIdSong, through
     * setOnCompletionListener. It has to be set before such a row binds, because getView calls it
     * without a null check.
     */
    private AudioItem audioItem = null;
    /**
     * Marks the song currently playing. Music rows compare it with their own id to choose the stop
     * image over the play image. The change shows only when rows are bound again.
     */
    public void setcurrentIdSong(String value)
    {
    	currentIdSong = value;    	
    }
    public void setAudioItem(AudioItem item)
    {
    	this.audioItem = item;
    }
    
    /**
     * Compared with each Music id through equals, so it must not be set to null.
     */
    private String currentIdSong = "";
	/**
	 * Cached child views of a download or music row. The holder is stored as the inflated view's
	 * tag, so recycled rows skip the findViewById lookups. Fields without a suffix belong to the
	 * first card, and fields ending in _2 and _3 to the second and third. Each template fills only
	 * the fields it has, and the rest stay null.
	 */
	private class Holder {
		
		/**
		 * card, card_2 and card_3 are the card containers that are resized and shown or hidden on
		 * each bind. card_content, card_content2 and card_content3 are outer wrappers that only
		 * layout 10 looks up.
		 */
		public View card;
		public View card_content;
		public View card_content2;
		public View card_content3;
		public View card_2;
		public View card_3;
		
		public View picture_area;
		public StretchyImageView picture; 
		public StretchyImageView picture_2; 
		public StretchyImageView picture_3; 
		public ImageButton player;
		public ImageView button_buy;
		public ImageView button_buy_2;
		public ImageView button_buy_3;
		public ImageView share;
		public ImageView share_2;
		public ImageView share_3;
		public TextView provider;
		public TextView price;
		public TextView price_2;
		public TextView price_3;
		public TextView artist;
		public TextView title;
		
		public View view_rating;
		public TextView song;
		public TextView album;
		public TextView type_download;
		public ImageView img_rating_1;
		public ImageView img_rating_2;
		public ImageView img_rating_3;
		public ImageView img_rating_4;
		public ImageView img_rating_5;
		
		public TextView provider_2;
		public TextView title_2;
		public View view_rating_2;
		public TextView description_2;
		public TextView type_download_2;
		public ImageView img_rating_2_1;
		public ImageView img_rating_2_2;
		public ImageView img_rating_2_3;
		public ImageView img_rating_2_4;
		public ImageView img_rating_2_5;
		
		public TextView provider_3;
		public TextView title_3;
		public View view_rating_3;
		public TextView description_3;
		public TextView type_download_3;
		public ImageView img_rating_3_1;
		public ImageView img_rating_3_2;
		public ImageView img_rating_3_3;
		public ImageView img_rating_3_4;
		public ImageView img_rating_3_5;
		
		public TextView description;
		public TextView category;
		public TextView category_2;
		public TextView category_3;		
	}
	
	/**
	 * Neither clear nor addItem notifies observers, so the list redraws only after the caller
	 * invokes notifyDataSetChanged. Rows must be added in the shape _layout expects: a FeedItem,
	 * or an ArrayList<FeedItem> group.
	 */
	public void clear() {
		_d.clear();
	}
	
	public void addItem(Object item) {
		_d.add(item);
	}
	
	/**
	 * Only objects whose class is exactly FeedItem are classified by their type string. Any other
	 * row, such as an ArrayList group, becomes type 7, the download card, as does a FeedItem typed
	 * DOWNLOAD. MUSIC gives 8, so music rows get their own recycle pool and always receive a view
	 * inflated from the music template. An unknown type string gives 2. For example, a FeedItem
	 * typed VIDEO gives 3, and an ArrayList of three downloads gives 7.
	 */
	@Override
	public int getItemViewType(int position) {
		// Default for rows that are not FeedItem objects.
		int type = 7;
		Object itemValue = _d.get(position); 
		
		// getClass().equals does not match subclasses, so a subclass of FeedItem keeps the default
		// 7.
		if (itemValue.getClass().equals(FeedItem.class))
		{
			FeedItem item = (FeedItem)itemValue;
			// item.type must be non-null, since equals is called on it.
			if (item.type.equals("ARTICLE")) {
				type = 1;
			} else if(item.type.equals("VIDEO")) {
				type = 3;
			} else if(item.type.equals("WALLET")) {
				type = 6;
			} else if(item.type.equals("PHOTO")) { 
				type = 4;
			} else if(item.type.equals("DOWNLOAD")) {
				type = 7;
			}else if(item.type.equals("MUSIC")) {
				type = 8;
			} else {
				type = 2;
			}
		}

		return type;
	}


	@Override
	public int getCount() {
		
		// _d is public and can be reassigned, so a null list is reported as empty instead of
		// throwing.
		return (_d != null) ? _d.size() : 0;
	}


	@Override
	public Object getItem(int index) {
		// Returns the raw row, which may be a FeedItem or an ArrayList<FeedItem>. getView casts it
		// according to the layout.
		return _d.get(index);
	}


	@Override
	public long getItemId(int index) {
		// Ids are positions, so an item's id changes when rows are inserted or removed before it.
		return index;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		int type = getItemViewType(index);
		// Screen size from ConfigManager. These values are read again before a download row binds
		// and are then scaled per layout.
		int height = ConfigManager.getHeight();
		int width = ConfigManager.getWidth();
		int screenWidth = ConfigManager.getWidth();
		int screenHeigth = ConfigManager.getHeight();
		boolean isMusic = false;
		// These fresh holders are replaced by the cached tag when convertView is a recycled view.
		Holder holder = new Holder();
		AdapterViewHolder view = new AdapterViewHolder();
		
		// music items are drawn with the download card holder
		if (type == 8) 
		{
			type =  7;
			// isMusic keeps the original type, because type is rewritten to 7 to share the Holder
			// path.
			isMusic = true;
		}
		
		// A null convertView means ListView has no recycled view of this type, so a template is
		// inflated and its children are looked up once.
		if (convertView == null) 
		{
			if(type == 7)
			{
				holder = new Holder();
				
				// Styles and show flags are applied here at inflation because they come from
				// _module, which is the same for every row. Only per-row data is set during
				// binding.
				if (isMusic)
				{   
					// The template is inflated with a null parent, so its root layout parameters
					// are not applied by the inflater.
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_template_card_item_single_wish_list, null);					
					holder.card = convertView.findViewById(R.id.ll_card_1);
					holder.picture_area = holder.card.findViewById(R.id.picture_area);
					holder.picture = (StretchyImageView)holder.card.findViewById(R.id.iv_picture);
					holder.player = (ImageButton) holder.card.findViewById(R.id.ib_player);
					holder.artist = (TextView)holder.card.findViewById(R.id.tv_artist);
					holder.share = (ImageView)holder.card.findViewById(R.id.iv_share);
					holder.song = (TextView)holder.card.findViewById(R.id.tv_song);
					holder.album = (TextView)holder.card.findViewById(R.id.tv_album);
					holder.price	 = (TextView)holder.card.findViewById(R.id.tv_price);
					holder.view_rating = holder.card.findViewById(R.id.view_rating);
					holder.img_rating_1 = (ImageView)holder.card.findViewById(R.id.img_rating_1);
					holder.img_rating_2 = (ImageView)holder.card.findViewById(R.id.img_rating_2);
					holder.img_rating_3 = (ImageView)holder.card.findViewById(R.id.img_rating_3);
					holder.img_rating_4 = (ImageView)holder.card.findViewById(R.id.img_rating_4);
					holder.img_rating_5 = (ImageView)holder.card.findViewById(R.id.img_rating_5);
					holder.button_buy = (ImageView) holder.card.findViewById(R.id.ib_buy_button);
					Utilities.setStyle(context, holder.artist, _module.artist.style);					
					Utilities.setStyle(context, holder.price, _module.price.style);					
					Utilities.setStyle(context, holder.song, _module.song.style);
					Utilities.setStyle(context, holder.album, _module.album.style);
					
					
					holder.price.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
					holder.artist.setVisibility((_module.artist.show)? View.VISIBLE : View.GONE);
					holder.view_rating.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
					
					// A rounded card gets the card_box background and a minimum height equal to
					// the full screen height read above.
					if (_module.item.rounded)
					{
						holder.card.setBackgroundResource(R.drawable.card_box);	
						holder.card.setMinimumHeight(height);
					}
				}
				else 
					switch (_layout){
						// Layout 1 shows up to three cards in a row. The first card's views are
						// searched from the whole row, so they depend on card 1 coming first in
						// the view tree. Cards 2 and 3 are searched inside card_2 and card_3,
						// because their price and rating ids repeat in every card.
						case 1:
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_template1_card_three_item, null);
							holder.picture = (StretchyImageView)convertView.findViewById(R.id.iv_picture);
							holder.share = (ImageView)convertView.findViewById(R.id.iv_share);
							holder.title = (TextView)convertView.findViewById(R.id.tv_title);
							holder.price = (TextView)convertView.findViewById(R.id.tv_price);
							holder.view_rating = convertView.findViewById(R.id.view_rating);
							holder.provider = (TextView)convertView.findViewById(R.id.tv_provider);
							holder.type_download = (TextView)convertView.findViewById(R.id.tv_type_download);
							holder.description = (TextView)convertView.findViewById(R.id.tv_description);
							holder.img_rating_1 = (ImageView)convertView.findViewById(R.id.img_rating_1);
							holder.img_rating_2 = (ImageView)convertView.findViewById(R.id.img_rating_2);
							holder.img_rating_3 = (ImageView)convertView.findViewById(R.id.img_rating_3);
							holder.img_rating_4 = (ImageView)convertView.findViewById(R.id.img_rating_4);
							holder.img_rating_5 = (ImageView)convertView.findViewById(R.id.img_rating_5);
							holder.button_buy = (ImageView) convertView.findViewById(R.id.ib_buy_button);
							holder.card = convertView.findViewById(R.id.ll_card_1);
							holder.card_3 = convertView.findViewById(R.id.ll_card_3);
							holder.card_2 = convertView.findViewById(R.id.ll_card_2);
							
							holder.picture_2 = (StretchyImageView) holder.card_2.findViewById(R.id.iv_picture_2);
							holder.share_2 = (ImageView) holder.card_2.findViewById(R.id.iv_share_2);
							holder.title_2 = (TextView) holder.card_2.findViewById(R.id.tv_title_2);
							holder.view_rating_2 = holder.card_2.findViewById(R.id.view_rating_2);
							holder.provider_2 = (TextView) holder.card_2.findViewById(R.id.tv_provider_2);
							// The type and description views of cards 2 and 3 have ids of their
							// own, so they are searched from the whole row.
							holder.type_download_2 = (TextView)convertView.findViewById(R.id.tv_type_download_2);
							holder.description_2 = (TextView) convertView.findViewById(R.id.tv_description_2);
							holder.price_2 = (TextView) holder.card_2.findViewById(R.id.tv_price);
							holder.img_rating_2_1 = (ImageView) holder.card_2.findViewById(R.id.img_rating_1);
							holder.img_rating_2_2 = (ImageView) holder.card_2.findViewById(R.id.img_rating_2);
							holder.img_rating_2_3 = (ImageView) holder.card_2.findViewById(R.id.img_rating_3);
							holder.img_rating_2_4 = (ImageView) holder.card_2.findViewById(R.id.img_rating_4);
							holder.img_rating_2_5 = (ImageView) holder.card_2.findViewById(R.id.img_rating_5);
							holder.button_buy_2 = (ImageView) holder.card_2.findViewById(R.id.ib_buy_button_2);
							
							holder.picture_3 = (StretchyImageView) holder.card_3.findViewById(R.id.iv_picture_3);
							holder.share_3 = (ImageView) holder.card_3.findViewById(R.id.iv_share_3);
							holder.title_3 = (TextView) holder.card_3.findViewById(R.id.tv_title_3);
							holder.view_rating_3 = holder.card_3.findViewById(R.id.view_rating_3);
							holder.provider_3 = (TextView) holder.card_3.findViewById(R.id.tv_provider_3);
							holder.type_download_3 = (TextView)convertView.findViewById(R.id.tv_type_download_3);
							holder.description_3 = (TextView) holder.card_3.findViewById(R.id.tv_description_3);
							holder.price_3 = (TextView) holder.card_3.findViewById(R.id.tv_price);
							holder.img_rating_3_1 = (ImageView) holder.card_3.findViewById(R.id.img_rating_1);
							holder.img_rating_3_2 = (ImageView) holder.card_3.findViewById(R.id.img_rating_2);
							holder.img_rating_3_3 = (ImageView) holder.card_3.findViewById(R.id.img_rating_3);
							holder.img_rating_3_4 = (ImageView) holder.card_3.findViewById(R.id.img_rating_4);
							holder.img_rating_3_5 = (ImageView) holder.card_3.findViewById(R.id.img_rating_5);
							holder.button_buy_3 = (ImageView) holder.card_3.findViewById(R.id.ib_buy_button_3);
							
							// When no share URL is configured, the share icons of cards 2 and 3
							// are hidden once here. The first card's icon is hidden during
							// binding.
							if (!Utilities.hasValue(_module.share.url))
							{
								holder.share_2.setVisibility(View.GONE);
								holder.share_3.setVisibility(View.GONE);
							}
						break;						
						// Layout 4 holds up to three compact cards, each with a category line
						// instead of provider, ratings and description.
						case 4:
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_template4_card_three_item, null);
							holder.picture = (StretchyImageView)convertView.findViewById(R.id.iv_picture);							
							holder.share = (ImageView)convertView.findViewById(R.id.iv_share);
							holder.title = (TextView)convertView.findViewById(R.id.tv_title);
							holder.price = (TextView)convertView.findViewById(R.id.tv_price);
							holder.category = (TextView)convertView.findViewById(R.id.tv_category);
							holder.button_buy = (ImageView) convertView.findViewById(R.id.ib_buy_button);
							holder.card = convertView.findViewById(R.id.ll_card_1);			
							holder.card_3 = convertView.findViewById(R.id.ll_card_3);
							holder.card_2 = convertView.findViewById(R.id.ll_card_2);
							holder.picture_2 = (StretchyImageView) holder.card_2.findViewById(R.id.iv_picture_2);
							holder.share_2 = (ImageView) holder.card_2.findViewById(R.id.iv_share_2);
							holder.title_2 = (TextView) holder.card_2.findViewById(R.id.tv_title_2);
							holder.category_2 = (TextView) holder.card_2.findViewById(R.id.tv_category_2);
							holder.price_2 = (TextView) holder.card_2.findViewById(R.id.tv_price);
							holder.button_buy_2 = (ImageView) holder.card_2.findViewById(R.id.ib_buy_button_2);
							
							holder.picture_3 = (StretchyImageView) holder.card_3.findViewById(R.id.iv_picture_3);
							holder.share_3 = (ImageView) holder.card_3.findViewById(R.id.iv_share_3);
							holder.title_3 = (TextView) holder.card_3.findViewById(R.id.tv_title_3);
							holder.category_3 = (TextView) holder.card_3.findViewById(R.id.tv_category_3);
							holder.price_3 = (TextView) holder.card_3.findViewById(R.id.tv_price);
							holder.button_buy_3 = (ImageView) holder.card_3.findViewById(R.id.ib_buy_button_3);
							
							if (!Utilities.hasValue(_module.share.url))
							{
								
								holder.share_2.setVisibility(View.GONE);
								holder.share_3.setVisibility(View.GONE);
							}
							
							break;
						// Layout 2 holds up to two cards. The root view is cast to LinearLayout,
						// so the template's root must be one. It is forced horizontal so the cards
						// sit side by side.
						case 2:
							convertView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.download_template2_card_two_item_h, null);
							((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
							holder.card = convertView.findViewById(R.id.ll_card_1);
							holder.card_2 = convertView.findViewById(R.id.ll_card_2);
							holder.picture = (StretchyImageView)holder.card.findViewById(R.id.iv_picture);
							holder.share = (ImageView)holder.card.findViewById(R.id.iv_share);
							holder.title = (TextView)holder.card.findViewById(R.id.tv_title);
							holder.price = (TextView)holder.card.findViewById(R.id.tv_price);
							holder.view_rating = holder.card.findViewById(R.id.view_rating);
							holder.provider = (TextView)holder.card.findViewById(R.id.tv_provider);
							holder.type_download = (TextView)convertView.findViewById(R.id.tv_type_download);
							holder.description = (TextView)convertView.findViewById(R.id.tv_description);
							holder.img_rating_1 = (ImageView)holder.card.findViewById(R.id.img_rating_1);
							holder.img_rating_2 = (ImageView)holder.card.findViewById(R.id.img_rating_2);
							holder.img_rating_3 = (ImageView)holder.card.findViewById(R.id.img_rating_3);
							holder.img_rating_4 = (ImageView)holder.card.findViewById(R.id.img_rating_4);
							holder.img_rating_5 = (ImageView)holder.card.findViewById(R.id.img_rating_5);
							holder.button_buy = (ImageView) holder.card.findViewById(R.id.ib_buy_button);
							holder.picture_2 = (StretchyImageView) holder.card_2.findViewById(R.id.iv_picture_2);
							holder.share_2 = (ImageView) holder.card_2.findViewById(R.id.iv_share_2);
							holder.title_2 = (TextView) holder.card_2.findViewById(R.id.tv_title_2);
							holder.view_rating_2 = holder.card_2.findViewById(R.id.view_rating_2);
							holder.provider_2 = (TextView) holder.card_2.findViewById(R.id.tv_provider_2);    
							holder.type_download_2 = (TextView)convertView.findViewById(R.id.tv_type_download_2);
							holder.description_2 = (TextView) convertView.findViewById(R.id.tv_description_2);
							holder.price_2 = (TextView) holder.card_2.findViewById(R.id.tv_price);
							holder.img_rating_2_1 = (ImageView) holder.card_2.findViewById(R.id.img_rating_1);
							holder.img_rating_2_2 = (ImageView) holder.card_2.findViewById(R.id.img_rating_2);
							holder.img_rating_2_3 = (ImageView) holder.card_2.findViewById(R.id.img_rating_3);
							holder.img_rating_2_4 = (ImageView) holder.card_2.findViewById(R.id.img_rating_4);
							holder.img_rating_2_5 = (ImageView) holder.card_2.findViewById(R.id.img_rating_5);
							holder.button_buy_2 = (ImageView) holder.card_2.findViewById(R.id.ib_buy_button_2);
							// Only the second card's share icon is hidden here; the first card's
							// icon is handled at bind time.
							if (!Utilities.hasValue(_module.share.url))
							{								
								holder.share_2.setVisibility(View.GONE);								
							}
							
						break;
						case 5:
							// Layouts 5 and 3 hold a single large card, whose container has the id
							// ll_card.
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_template5_card_item, null);
							holder.picture = (StretchyImageView)convertView.findViewById(R.id.iv_picture);
							holder.share = (ImageView)convertView.findViewById(R.id.iv_share);
							holder.title = (TextView)convertView.findViewById(R.id.tv_title);
							holder.price = (TextView)convertView.findViewById(R.id.tv_price);
							holder.category = (TextView)convertView.findViewById(R.id.tv_category);
							holder.card = convertView.findViewById(R.id.ll_card);
							holder.picture_area = convertView.findViewById(R.id.picture_area);
							holder.button_buy = (ImageView) convertView.findViewById(R.id.ib_buy_button);
						break;
						case 3:
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_template3_card_item, null);
							holder.picture = (StretchyImageView)convertView.findViewById(R.id.iv_picture);
							holder.share = (ImageView)convertView.findViewById(R.id.iv_share);
							holder.title = (TextView)convertView.findViewById(R.id.tv_title);
							holder.price = (TextView)convertView.findViewById(R.id.tv_price);
							holder.view_rating = convertView.findViewById(R.id.view_rating);
							holder.provider = (TextView)convertView.findViewById(R.id.tv_provider);
							holder.type_download = (TextView)convertView.findViewById(R.id.tv_type_download);
							holder.description = (TextView)convertView.findViewById(R.id.tv_description);
							holder.img_rating_1 = (ImageView)convertView.findViewById(R.id.img_rating_1);
							holder.img_rating_2 = (ImageView)convertView.findViewById(R.id.img_rating_2);
							holder.img_rating_3 = (ImageView)convertView.findViewById(R.id.img_rating_3);
							holder.img_rating_4 = (ImageView)convertView.findViewById(R.id.img_rating_4);
							holder.img_rating_5 = (ImageView)convertView.findViewById(R.id.img_rating_5);
							holder.card = convertView.findViewById(R.id.ll_card);
							holder.picture_area = convertView.findViewById(R.id.picture_area);
							holder.button_buy = (ImageView) convertView.findViewById(R.id.ib_buy_button);
						break;
						case 10:
							// Layout 10 includes the same card template three times, so every
							// child id repeats. Each lookup is scoped to its view_card wrapper to
							// reach the right copy.
							convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_template1_card_three_item_entretenimiento, null);
							holder.card_content = convertView.findViewById(R.id.view_card_1);
							holder.card_content2 = convertView.findViewById(R.id.view_card_2);
							holder.card_content3 = convertView.findViewById(R.id.view_card_3);
							
							holder.card = holder.card_content.findViewById(R.id.ll_card);
							holder.card_3 = holder.card_content3.findViewById(R.id.ll_card);
							holder.card_2 = holder.card_content2.findViewById(R.id.ll_card);								
							
							holder.picture = (StretchyImageView)holder.card_content.findViewById(R.id.iv_picture);
							holder.share = (ImageView)holder.card_content.findViewById(R.id.iv_share);
							holder.title = (TextView)holder.card_content.findViewById(R.id.tv_title);
							holder.price = (TextView)holder.card_content.findViewById(R.id.tv_price);
							holder.view_rating = holder.card_content.findViewById(R.id.view_rating);
							holder.provider = (TextView)holder.card_content.findViewById(R.id.tv_provider);
							holder.type_download = (TextView)holder.card_content.findViewById(R.id.tv_type_download);
							holder.description = (TextView)holder.card_content.findViewById(R.id.tv_description);
							holder.img_rating_1 = (ImageView)holder.card_content.findViewById(R.id.img_rating_1);
							holder.img_rating_2 = (ImageView)holder.card_content.findViewById(R.id.img_rating_2);
							holder.img_rating_3 = (ImageView)holder.card_content.findViewById(R.id.img_rating_3);
							holder.img_rating_4 = (ImageView)holder.card_content.findViewById(R.id.img_rating_4);
							holder.img_rating_5 = (ImageView)holder.card_content.findViewById(R.id.img_rating_5);
							holder.button_buy = (ImageView) holder.card_content.findViewById(R.id.ib_buy_button);
							
							holder.picture_2 = (StretchyImageView)holder.card_content2.findViewById(R.id.iv_picture);
							holder.share_2 = (ImageView)holder.card_content2.findViewById(R.id.iv_share);
							holder.title_2 = (TextView)holder.card_content2.findViewById(R.id.tv_title);
							holder.price_2 = (TextView)holder.card_content2.findViewById(R.id.tv_price);
							holder.view_rating_2 = holder.card_content2.findViewById(R.id.view_rating);
							holder.provider_2 = (TextView)holder.card_content2.findViewById(R.id.tv_provider);
							holder.type_download_2 = (TextView)holder.card_content2.findViewById(R.id.tv_type_download);
							holder.description_2 = (TextView)holder.card_content2.findViewById(R.id.tv_description);
							holder.img_rating_2_1 = (ImageView)holder.card_content2.findViewById(R.id.img_rating_1);
							holder.img_rating_2_2 = (ImageView)holder.card_content2.findViewById(R.id.img_rating_2);
							holder.img_rating_2_3 = (ImageView)holder.card_content2.findViewById(R.id.img_rating_3);
							holder.img_rating_2_4 = (ImageView)holder.card_content2.findViewById(R.id.img_rating_4);
							holder.img_rating_2_5 = (ImageView)holder.card_content2.findViewById(R.id.img_rating_5);
							holder.button_buy_2 = (ImageView) holder.card_content2.findViewById(R.id.ib_buy_button);
							
							holder.picture_3 = (StretchyImageView)holder.card_content3.findViewById(R.id.iv_picture);
							holder.share_3 = (ImageView)holder.card_content3.findViewById(R.id.iv_share);
							holder.title_3 = (TextView)holder.card_content3.findViewById(R.id.tv_title);
							holder.price_3 = (TextView)holder.card_content3.findViewById(R.id.tv_price);
							holder.view_rating_3 = holder.card_content3.findViewById(R.id.view_rating);
							holder.provider_3 = (TextView)holder.card_content3.findViewById(R.id.tv_provider);
							holder.type_download_3 = (TextView)holder.card_content3.findViewById(R.id.tv_type_download);
							holder.description_3 = (TextView)holder.card_content3.findViewById(R.id.tv_description);
							holder.img_rating_3_1 = (ImageView)holder.card_content3.findViewById(R.id.img_rating_1);
							holder.img_rating_3_2 = (ImageView)holder.card_content3.findViewById(R.id.img_rating_2);
							holder.img_rating_3_3 = (ImageView)holder.card_content3.findViewById(R.id.img_rating_3);
							holder.img_rating_3_4 = (ImageView)holder.card_content3.findViewById(R.id.img_rating_4);
							holder.img_rating_3_5 = (ImageView)holder.card_content3.findViewById(R.id.img_rating_5);
							holder.button_buy_3 = (ImageView) holder.card_content3.findViewById(R.id.ib_buy_button);
							
							if (!Utilities.hasValue(_module.share.url)){	
								holder.share_2.setVisibility(View.GONE);
								holder.share_3.setVisibility(View.GONE);
							}
							
							break;							
					}
			
				
				// Caches the Holder as the tag. Later, recycled views of this type are read back
				// through it.
				convertView.setTag(holder);
				
			}else
			{
				// Other feed types are built by Utilities: loadContentType inflates the view for
				// this type and fills the AdapterViewHolder with its children.
				view = new AdapterViewHolder();
				convertView = Utilities.loadContentType(inflater, type, view, convertView);
				convertView.setTag(view);
			}	
		
		}else
		{
			// ListView passes back only views from the same view type pool, so the tag always
			// holds the matching holder class.
			if (type == 7)
				holder = (Holder) convertView.getTag();
			else
				view = (AdapterViewHolder) convertView.getTag();
		}
		
		if (type != 7)
		{
			// Rows that are not download cards are single FeedItems, and Utilities.setContentType
			// binds their content.
			final FeedItem item = (FeedItem)getItem(index);
			Utilities.setContentType(application, resources, context, item, type, view);
			if (type==4)
			{   
				// Photo rows put the row index in the picture's tag under touch_x_position, so
				// clickImageListener can find the item.
				view.picture.setTag(R.string.touch_x_position, index);	
				view.picture.setOnClickListener(clickImageListener);
				// item.item must be a Photo with a non-null areas list. When the photo has areas,
				// a touch listener records where the finger went down.
				if (((Photo)item.item).areas.size()>0)
				{
					view.picture.setOnTouchListener(new View.OnTouchListener() {
				        
						int x, y;
				        
				        @Override
				        public boolean onTouch(View v, MotionEvent event) 
				        {
				        	// Only ACTION_DOWN is recorded. The point is stored in the view's
				        	// tags, so a touch at (120, 45) leaves 120 under touch_x_id and 45
				        	// under touch_y_id for the click handler to read.
				        	if (event.getAction() == MotionEvent.ACTION_DOWN)
				        	{
				        		x = (int) event.getX();
				        		y = (int) event.getY();
				        		
				        		v.setTag(R.string.touch_x_id, x);
				        		v.setTag(R.string.touch_y_id, y);
				
				        	}
				        	
				                        // Returning false leaves the event unconsumed, so the view
				                        // still detects the tap and runs clickImageListener.
				                        return false;
				        }
					});
				} 
				
				
			}
		}
		else
		{
			// Hides the first card's share icon when no share URL is set. Cards 2 and 3 were
			// handled at inflation.
			if (!Utilities.hasValue(_module.share.url))
			{
				holder.share.setVisibility(View.GONE);								
			}
			
			// Screen size is read again here. Each branch below overwrites width and height with
			// its own scaled values.
			screenWidth = ConfigManager.getWidth();
			screenHeigth = ConfigManager.getHeight();
			width = ConfigManager.getWidth();
			height = ConfigManager.getHeight();
			
			if (isMusic)
			{
			
		        width = screenWidth;
		        
		        // Music artwork and the buy image are sized to 40% of the screen width, so a 1080
		        // px screen gives 432 px.
		        width = (int)Math.round(width * 0.4);
				
		        // The row must be a FeedItem wrapping a Music object.
		        Music feedMusic = (Music)((FeedItem)getItem(index)).item;
				holder.picture.setVisibility(View.VISIBLE);
				
				// Only the first preview picture is used, with backslashes stripped from its URL.
				// Height 0 is passed to the loader.
				if (feedMusic.preview_pictures != null && feedMusic.preview_pictures.length > 0 && Utilities.hasValue(feedMusic.preview_pictures[0]))
					ImageLoader.downloadWithHolder(context, holder.picture, feedMusic.preview_pictures[0].replace("\\", ""), width, 0, true, false);
				
				
				// The player button is set up only when previews are enabled and a play image
				// exists. The row whose id equals currentIdSong shows the stop image, and its
				// button is handed to audioItem so the end of playback can act on it. Every other
				// row shows the play image.
				if (_module.preview.show)
				{
					if (Utilities.hasValue(_module.preview.imagePlay))
					{
						if(currentIdSong.equals(feedMusic.id))
						{
							audioItem.setOnCompletionListener(holder.player);
							ImageLoader.download(context, holder.player, _module.preview.imageStop, 50, 50, true, true);
						}else
							ImageLoader.download(context, holder.player, _module.preview.imagePlay, 50, 50, true, true);
					}
					// The Music object rides on the button's tag for
					// clickImageButtonPlayerListener.
					holder.player.setTag(feedMusic);
					holder.player.setOnClickListener(clickImageButtonPlayerListener);
				}
				
				holder.artist.setText(feedMusic.artist);
				holder.price.setText(feedMusic.priceText);
				
				// Star n is filled when the rating, converted with Float.valueOf, is at least n. A
				// rating of 3.5 fills stars 1 to 3 and leaves 4 and 5 empty. The same rule is used
				// by every card below.
				holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedMusic.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
				holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedMusic.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedMusic.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedMusic.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedMusic.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));
				
				// Artist visibility was set from the show flag at inflation. Here the view is also
				// made visible whenever the flag is on and there is artist text.
				if (_module.artist.show && Utilities.hasValue(feedMusic.artist))
				{
					holder.artist.setText(feedMusic.artist);
					holder.artist.setVisibility(View.VISIBLE);					
				}
				
				// Song and album are hidden first and shown only when enabled and non-empty. This
				// way a recycled row never keeps the previous song's text visible.
				holder.song.setVisibility(View.GONE);
				if (_module.song.show && Utilities.hasValue(feedMusic.song))
				{
					holder.song.setText(feedMusic.song);
					holder.song.setVisibility(View.VISIBLE);					
				}
				
				holder.album.setVisibility(View.GONE);
				if (_module.album.show && Utilities.hasValue(feedMusic.album))
				{
					holder.album.setText(feedMusic.album);
					holder.album.setVisibility(View.VISIBLE);					
				}
				
				// A new listener replaces the old one on each bind. Its closure therefore refers
				// to this row's song, whose title is shared together with the filled-in URL.
				holder.share.setOnClickListener(new View.OnClickListener() {
	        		@Override
					public void onClick(View v) {
						
						String url = _module.share.url;
						Utilities.Share(context, 
								url.replace("{id}", feedMusic.id), feedMusic.song, "", _module.share);
					}
	        	});				    	
								
				// The card opens its detail handler only when _module.detail has a value. The
				// Music object rides on the card's tag.
				if (Utilities.hasValue(_module.detail))
				{
					holder.card.setTag(feedMusic);
					holder.card.setOnClickListener(clickButtonCardListener);
				}
				
				// The buy button needs an image string that is both non-empty and a URI. It is
				// loaded at the 40% width with height 0.
				if (Utilities.hasValue(_module.buy.image) && Utilities.isURI(_module.buy.image))
				{
					ImageLoader.download(context, holder.button_buy, _module.buy.image, width, 0, false, true);
					holder.button_buy.setTag(feedMusic);
					holder.button_buy.setOnClickListener(clickButtonBuyListener);					
				}
				
			}else
				switch (_layout){
					case 2:						
						holder.card.setVisibility(View.VISIBLE);
						// The row must be an ArrayList<FeedItem> of Download items, and element 0
						// fills the first card.
						Download feedDownload_1 = (Download)((ArrayList<FeedItem>)getItem(index)).get(0).item;
						// Cards take half the screen width minus 30 px, and pictures are 15% of
						// the screen width. On a 1080 px screen that gives 510 px cards and 162 px
						// square pictures.
						int pictureSize = (int)Math.round(screenWidth * 0.15);
						height = (int)Math.round(screenHeigth * 0.15);
						width = (int)Math.round(width * 0.5) - 30;
						
						holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT ));
						holder.card_2.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT ));
						
						if (feedDownload_1.preview_pictures != null && feedDownload_1.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_1.preview_pictures[0]))
							ImageLoader.downloadWithHolder(context, holder.picture, feedDownload_1.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
						
						holder.title.setText(feedDownload_1.name);
						
						// The price is formatted with the pattern ##,##0.00 and the item's
						// currency. Layouts 1, 2 and 3 pass 0.00 as the third argument, while
						// layouts 4 and 5 pass the item's charge_price_string.
						String priceFormat = Utilities.getPriceFormat(feedDownload_1.charge_price, "##,##0.00", "0.00", feedDownload_1.charge_currency);
						
						holder.price.setText(priceFormat);
																
						Utilities.setStyle(context, holder.title, _module.title.style);															
						Utilities.setStyle(context, holder.price, _module.price.style);
						
						holder.price.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
						holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
						holder.view_rating.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
						// The provider is hidden by default and shown below only when enabled and
						// present.
						holder.provider.setVisibility(View.GONE);
						
						holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_1.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
						holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_1.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_1.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_1.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_1.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));
						
						holder.description.setVisibility(View.GONE);							
						if (_module.provider.show && Utilities.hasValue(feedDownload_1.charge_provider))
						{
							holder.provider.setText(feedDownload_1.charge_provider);
							holder.provider.setVisibility(View.VISIBLE);
							Utilities.setStyle(context, holder.provider, _module.provider.style);
						}
						
						// A template may not contain type_download, so the view is checked for
						// null before use.
						if (holder.type_download!=null){
							holder.type_download.setVisibility(View.GONE);
							if (_module.typedownload.show && Utilities.hasValue(feedDownload_1.type))
							{
								holder.type_download.setText(feedDownload_1.type);
								holder.type_download.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.type_download, _module.typedownload.style);
							}
						}
						
						holder.share.setOnClickListener(new View.OnClickListener() {
			        		@Override
							public void onClick(View v) {
								
								String url = _module.share.url;
								Utilities.Share(context, 
										url.replace("{id}", feedDownload_1.id), feedDownload_1.name, "", _module.share);
							}
			        	});				    	
														
						if (Utilities.hasValue(_module.detail))
						{
							holder.card.setTag(feedDownload_1);
							holder.card.setOnClickListener(clickButtonCardListener);
						}
						
						// The buy button shows when _module.buy.image is a URI, or when the item
						// is free (charge_price equals 0) and the download image is a URI. Free
						// items with a download image use that image, and all others use the buy
						// image: both URIs set with charge_price 0 picks download.image, while
						// 4.99 picks buy.image. A charge_price that has a value must be parseable
						// by Double.valueOf.
						holder.button_buy.setVisibility(View.GONE);
						if (Utilities.isURI(_module.buy.image) || (Utilities.hasValue(feedDownload_1.charge_price) && Double.valueOf(feedDownload_1.charge_price).doubleValue() == 0 && Utilities.isURI(_module.download.image)))
						{
							holder.button_buy.setVisibility(View.VISIBLE);
							String urlImage =  (Utilities.hasValue(feedDownload_1.charge_price) && Double.valueOf(feedDownload_1.charge_price).doubleValue()==0 && Utilities.isURI(_module.download.image))?_module.download.image:_module.buy.image;
							
							ImageLoader.download(context, holder.button_buy, urlImage, pictureSize, 0, false, true);
							holder.button_buy.setTag(feedDownload_1);
							holder.button_buy.setOnClickListener(clickButtonBuyListener);					
						}
						
						// Card 2 is hidden first and shown only when the group has a second item,
						// so a recycled row with fewer items does not keep a stale card.
						holder.card_2.setVisibility(View.GONE);
						if(((ArrayList<FeedItem>)getItem(index)).size()>1)
						{
							Download feedDownload_2 =  (Download)((ArrayList<FeedItem>)getItem(index)).get(1).item;								
							holder.card_2.setVisibility(View.VISIBLE);
							if (feedDownload_2.preview_pictures != null && feedDownload_2.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_2.preview_pictures[0]))
								ImageLoader.downloadWithHolder(context, holder.picture_2, feedDownload_2.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
							
							holder.title_2.setText(feedDownload_2.name);
							
							priceFormat = Utilities.getPriceFormat(feedDownload_2.charge_price, "##,##0.00", "0.00", feedDownload_2.charge_currency);
							
							holder.price_2.setText(priceFormat);
																	
							Utilities.setStyle(context, holder.title_2, _module.title.style);															
							Utilities.setStyle(context, holder.price_2, _module.price.style);
							
							holder.price_2.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
							holder.title_2.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							holder.title_2.setVisibility((_module.title.show)?View.VISIBLE : View.GONE);
							holder.view_rating_2.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
							holder.provider_2.setVisibility(View.GONE);
							
							holder.img_rating_2_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
							holder.img_rating_2_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_2_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_2_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_2_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));
							
							holder.description_2.setVisibility(View.GONE);							
							if (_module.provider.show && Utilities.hasValue(feedDownload_2.charge_provider))
							{
								holder.provider_2.setText(feedDownload_2.charge_provider);
								holder.provider_2.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.provider_2, _module.provider.style);
							}
							
							if (holder.type_download_2!=null){
								holder.type_download_2.setVisibility(View.GONE);
								if (_module.typedownload.show && Utilities.hasValue(feedDownload_2.type))
								{
									holder.type_download_2.setText(feedDownload_2.type);
									holder.type_download_2.setVisibility(View.VISIBLE);
									Utilities.setStyle(context, holder.type_download_2, _module.typedownload.style);
								}
							}
							
							holder.share_2.setOnClickListener(new View.OnClickListener() {
				        		@Override
								public void onClick(View v) {
									
									String url = _module.share.url;
									Utilities.Share(context, 
											url.replace("{id}", feedDownload_2.id), feedDownload_2.name, "", _module.share);
								}
				        	});				    	
																	
							if (Utilities.hasValue(_module.detail))
							{
								holder.card_2.setTag(feedDownload_2);
								holder.card_2.setOnClickListener(clickButtonCardListener);									
							}
							
							holder.button_buy_2.setVisibility(View.GONE);
							if (Utilities.isURI(_module.buy.image) || (Utilities.hasValue(feedDownload_2.charge_price) && Double.valueOf(feedDownload_2.charge_price).doubleValue() == 0 && Utilities.isURI(_module.download.image)))
							{
								holder.button_buy_2.setVisibility(View.VISIBLE);
								String urlImage =  (Utilities.hasValue(feedDownload_2.charge_price) && Double.valueOf(feedDownload_2.charge_price).doubleValue()==0 && Utilities.isURI(_module.download.image))?_module.download.image:_module.buy.image;
								
								ImageLoader.download(context, holder.button_buy_2, urlImage, pictureSize, 0, false, true);
								holder.button_buy_2.setTag(feedDownload_2);
								holder.button_buy_2.setOnClickListener(clickButtonBuyListener);					
							}
						}
					break;
					case 3:												
							// Layout 3 binds a single FeedItem wrapping a Download. The card spans
							// the screen width minus 20 px, and the picture is requested at half
							// the screen width with height 0. A 1080 px screen gives a 1060 px
							// card and a 540 px picture.
							Download feedDownloadBig = (Download)((FeedItem)getItem(index)).item;							
							width = width - 20;
							pictureSize = (int)Math.round(screenWidth * 0.5);							
							
							holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT ));
							holder.card.setVisibility(View.VISIBLE);
							
							if (feedDownloadBig.preview_pictures != null && feedDownloadBig.preview_pictures.length > 0 && Utilities.hasValue(feedDownloadBig.preview_pictures[0]))
								ImageLoader.downloadWithHolder(context, holder.picture, feedDownloadBig.preview_pictures[0].replace("\\", ""), pictureSize, 0, true, false);		
							
							holder.title.setText(feedDownloadBig.name);
							
							priceFormat = Utilities.getPriceFormat(feedDownloadBig.charge_price, "##,##0.00", "0.00", feedDownloadBig.charge_currency);
							
							holder.price.setText(priceFormat);
																	
							Utilities.setStyle(context, holder.title, _module.title.style);															
							Utilities.setStyle(context, holder.price, _module.price.style);
							
							holder.price.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
							holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							holder.view_rating.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
							holder.provider.setVisibility(View.GONE);
							
							holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadBig.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
							holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadBig.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadBig.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadBig.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadBig.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));
							
							// The description is cleared first, so a recycled row shows no old
							// text when this item has no description or descriptions are turned
							// off.
							holder.description.setText("");
							if (_module.description.show && Utilities.hasValue(feedDownloadBig.description))
							{
								holder.description.setText(feedDownloadBig.description);
								Utilities.setStyle(context, holder.description, _module.description.style);
							}
							
							if (_module.provider.show && Utilities.hasValue(feedDownloadBig.charge_provider))
							{
								holder.provider.setText(feedDownloadBig.charge_provider);
								holder.provider.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.provider, _module.provider.style);
							}
							
							if (holder.type_download!=null){
								holder.type_download.setVisibility(View.GONE);
								if (_module.typedownload.show && Utilities.hasValue(feedDownloadBig.type))
								{
									holder.type_download.setText(feedDownloadBig.type);
									holder.type_download.setVisibility(View.VISIBLE);
									Utilities.setStyle(context, holder.type_download, _module.typedownload.style);
								}
							}
							
							holder.share.setOnClickListener(new View.OnClickListener() {
				        		@Override
								public void onClick(View v) {
									
									String url = _module.share.url;
									Utilities.Share(context, 
											url.replace("{id}", feedDownloadBig.id), feedDownloadBig.name, "", _module.share);
								}
				        	});				    	
															
							if (Utilities.hasValue(_module.detail))
							{
								holder.card.setTag(feedDownloadBig);
								holder.card.setOnClickListener(clickButtonCardListener);
							}
							
							// Uses the same free-or-buy image rule as layout 2 to decide whether
							// the button is loaded and which image it gets.
							if (Utilities.isURI(_module.buy.image) || (Utilities.hasValue(feedDownloadBig.charge_price) && Double.valueOf(feedDownloadBig.charge_price).doubleValue() == 0 && Utilities.isURI(_module.download.image)))
							{
								String urlImage =  (Utilities.hasValue(feedDownloadBig.charge_price) && Double.valueOf(feedDownloadBig.charge_price).doubleValue()==0 && Utilities.isURI(_module.download.image))?_module.download.image:_module.buy.image;
								
								ImageLoader.download(context, holder.button_buy, urlImage, pictureSize, 0, false, true);
								holder.button_buy.setTag(feedDownloadBig);
								holder.button_buy.setOnClickListener(clickButtonBuyListener);					
							}
							
					break;
					case 4:							
						// Layout 4 groups up to three Download items. Each card gets 30% of the
						// screen width and a square picture of the same size, 324 px on a 1080 px
						// screen.
						Download feedDownload =  (Download)((ArrayList<FeedItem>)getItem(index)).get(0).item;
						
						width = (int)Math.round(width * 0.3);
						height = (int)Math.round(height * 0.3);							
						pictureSize = (int)Math.round(screenWidth * 0.3);								
						
						holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT ));	
						holder.card.setVisibility(View.VISIBLE);
						if(_module.item.rounded)
							holder.card.setBackgroundResource(R.drawable.card_box);
						holder.picture.setVisibility(View.VISIBLE);						
						
						if (feedDownload.preview_pictures != null && feedDownload.preview_pictures.length > 0 && Utilities.hasValue(feedDownload.preview_pictures[0]))
							ImageLoader.downloadWithHolder(context, holder.picture, feedDownload.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
						
						holder.title.setText(feedDownload.name);
						
						priceFormat = Utilities.getPriceFormat(feedDownload.charge_price, "##,##0.00", feedDownload.charge_price_string, feedDownload.charge_currency);
						
						holder.price.setText(priceFormat);
																
						Utilities.setStyle(context, holder.title, _module.title.style);															
						Utilities.setStyle(context, holder.price, _module.price.style);
						
						holder.price.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
						holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
						
						holder.category.setVisibility(View.GONE);
						// The category line shows the item's subtitle when categories are enabled.
						if ((_module.category.show && Utilities.hasValue(feedDownload.subtitle)))
						{
							holder.category.setText(feedDownload.subtitle);
							holder.category.setVisibility(View.VISIBLE);
							Utilities.setStyle(context, holder.category, _module.category.style);							
						}
						
						holder.share.setOnClickListener(new View.OnClickListener() {
			        		@Override
							public void onClick(View v) {
								
								String url = _module.share.url;
								Utilities.Share(context, 
										url.replace("{id}", feedDownload.id), feedDownload.name, "", _module.share);
							}
			        	});				    	
						
						// Unlike layouts 1, 2 and 3, these cards get the card listener whatever
						// the value of _module.detail.
						holder.card.setTag(feedDownload);
						holder.card.setOnClickListener(clickButtonCardListener);
						
						// Here the buy image only needs a value. The URI and free-item checks used
						// by the other layouts are not applied.
						if (Utilities.hasValue(_module.buy.image))
						{
							ImageLoader.download(context, holder.button_buy, _module.buy.image, pictureSize, 0, false, true);
							holder.button_buy.setTag(feedDownload);
							holder.button_buy.setOnClickListener(clickButtonBuyListener);					
						}
						
						// Card 2 is hidden first and shown only when the group has more than one
						// item.
						holder.card_2.setVisibility(View.GONE);
						if(((ArrayList<FeedItem>)getItem(index)).size()>1)
						{
							Download feedDownload_2 =  (Download)((ArrayList<FeedItem>)getItem(index)).get(1).item;							
							holder.card_2.setVisibility(View.VISIBLE);
							// The second card is stretched to the row height, while the first and
							// third wrap their content.
							holder.card_2.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT ));							
							
							if (feedDownload_2.preview_pictures != null && feedDownload_2.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_2.preview_pictures[0]))
								ImageLoader.downloadWithHolder(context, holder.picture_2, feedDownload_2.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
							
							holder.title_2.setText(feedDownload_2.name);
							
							priceFormat = Utilities.getPriceFormat(feedDownload_2.charge_price, "##,##0.00", feedDownload_2.charge_price_string, feedDownload_2.charge_currency);
							
							holder.price_2.setText(priceFormat);
																	
							Utilities.setStyle(context, holder.title_2, _module.title.style);															
							Utilities.setStyle(context, holder.price_2, _module.price.style);
							
							holder.price_2.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
							holder.title_2.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							
							holder.category_2.setVisibility(View.GONE);
							if ((_module.category.show && Utilities.hasValue(feedDownload_2.subtitle)))
							{
								holder.category_2.setText(feedDownload_2.subtitle);
								holder.category_2.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.category_2, _module.category.style);														}
							
							holder.share_2.setOnClickListener(new View.OnClickListener() {
				        		@Override
								public void onClick(View v) {
									
									String url = _module.share.url;
									Utilities.Share(context, 
										url.replace("{id}", feedDownload_2.id), feedDownload_2.name, "", _module.share);
								}
				        	});				    	
							
							holder.card_2.setTag(feedDownload_2);
							holder.card_2.setOnClickListener(clickButtonCardListener);
							
							if (Utilities.hasValue(_module.buy.image))
							{
								String urlImage =  _module.buy.image;								
								ImageLoader.download(context, holder.button_buy_2, urlImage, pictureSize, 0, false, true);
								holder.button_buy_2.setTag(feedDownload_2);
								holder.button_buy_2.setOnClickListener(clickButtonBuyListener);					
							}
							
						}
						
						// Card 3 follows the same hide-then-show rule, for groups of more than two
						// items.
						holder.card_3.setVisibility(View.GONE);
						if(((ArrayList<FeedItem>)getItem(index)).size()>2)
						{
							Download feedDownload_3 =  (Download)((ArrayList<FeedItem>)getItem(index)).get(2).item;														
							holder.card_3.setVisibility(View.VISIBLE);
							holder.card_3.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT ));							
							
							if (feedDownload_3.preview_pictures != null && feedDownload_3.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_3.preview_pictures[0]))
								ImageLoader.downloadWithHolder(context, holder.picture_3, feedDownload_3.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
							
							holder.title_3.setText(feedDownload_3.name);
							
							priceFormat = Utilities.getPriceFormat(feedDownload_3.charge_price, "##,##0.00", feedDownload_3.charge_price_string, feedDownload_3.charge_currency);
							
							holder.price_3.setText(priceFormat);
																	
							Utilities.setStyle(context, holder.title_3, _module.title.style);															
							Utilities.setStyle(context, holder.price_3, _module.price.style);
							
							holder.price_3.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
							holder.title_3.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							
							holder.category_3.setVisibility(View.GONE);
							if ((_module.category.show && Utilities.hasValue(feedDownload_3.subtitle)))
							{
								holder.category_3.setText(feedDownload_3.subtitle);
								holder.category_3.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.category_3, _module.category.style);														}
							
							holder.share_3.setOnClickListener(new View.OnClickListener() {
				        		@Override
								public void onClick(View v) {
									
									String url = _module.share.url;
									Utilities.Share(context, 
										url.replace("{id}", feedDownload_3.id), feedDownload_3.name, "", _module.share);
								}
				        	});				    	
							
							holder.card_3.setTag(feedDownload_3);
							holder.card_3.setOnClickListener(clickButtonCardListener);
							
							if (Utilities.hasValue(_module.buy.image))
							{												
								ImageLoader.download(context, holder.button_buy_3, _module.buy.image, pictureSize, 0, false, true);
								holder.button_buy_3.setTag(feedDownload_3);
								holder.button_buy_3.setOnClickListener(clickButtonBuyListener);					
							}
							
						}
						
					break;					
					case 5:							
						// Layout 5 binds one FeedItem wrapping a Download. It uses the same sizes
						// as layout 3, with a category line in place of ratings and provider.
						Download feedDownload_big =  (Download)((FeedItem)getItem(index)).item;
						width = width - 20;
						pictureSize = (int)Math.round(screenWidth * 0.5);
						holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT ));	
						holder.card.setVisibility(View.VISIBLE);
						
						if (feedDownload_big.preview_pictures != null && feedDownload_big.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_big.preview_pictures[0]))
							ImageLoader.downloadWithHolder(context, holder.picture, feedDownload_big.preview_pictures[0].replace("\\", ""), pictureSize, 0, true, false);		
						
						holder.title.setText(feedDownload_big.name);
						
						priceFormat = Utilities.getPriceFormat(feedDownload_big.charge_price, "##,##0.00", feedDownload_big.charge_price_string, feedDownload_big.charge_currency);
						
						holder.price.setText(priceFormat);
																
						Utilities.setStyle(context, holder.title, _module.title.style);															
						Utilities.setStyle(context, holder.price, _module.price.style);
						
						holder.price.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
						holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
						
						holder.category.setVisibility(View.GONE);
						if ((_module.category.show && Utilities.hasValue(feedDownload_big.subtitle)))
						{
							holder.category.setText(feedDownload_big.subtitle);
							holder.category.setVisibility(View.VISIBLE);
							Utilities.setStyle(context, holder.category, _module.category.style);														
						}
						
						holder.share.setOnClickListener(new View.OnClickListener() {
			        		@Override
							public void onClick(View v) {
								
								// Here "{id}" is replaced by the item id, so the shared link
								// points to this item.
								String url = _module.share.url;
								Utilities.Share(context, 
										url.replace("{id}", feedDownload_big.id), feedDownload_big.name, "", _module.share);
							}
			        	});				    	
						
						// The card always carries the item and the card listener.
						holder.card.setTag(feedDownload_big);
						holder.card.setOnClickListener(clickButtonCardListener);
						
						if (Utilities.hasValue(_module.buy.image))
						{
							ImageLoader.download(context, holder.button_buy, _module.buy.image, pictureSize, 0, false, true);
							holder.button_buy.setTag(feedDownload_big);
							holder.button_buy.setOnClickListener(clickButtonBuyListener);					
						}
						
					break;
					case 1:
					case 10:
						// layout 10 stretches the cards to the row height, layout 1 wraps them
						int cardHeight = (_layout == 10) ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT;
						// Layouts 1 and 10 both take an ArrayList group, and element 0 fills the
						// first card.
						Download feedDownloadItem =  (Download)((ArrayList<FeedItem>)getItem(index)).get(0).item;
						
						// Cards get 30% of the screen width, 324 px on a 1080 px screen, and
						// pictures get a square of the same size.
						width = (int)Math.round(width * 0.3);
						height = (int)Math.round(height * 0.3);							
						pictureSize = (int)Math.round(screenWidth * 0.3);								
						
						holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, cardHeight ));	
						holder.card.setVisibility(View.VISIBLE);
						// Cards 2 and 3 and their wrappers start hidden and are revealed below as
						// the group size allows, which clears leftovers from a recycled row. The
						// wrappers are looked up only in layout 10, so in layout 1 they are null,
						// and they pass through Utilities.setVisibility.
						Utilities.setVisibility(holder.card_content, View.VISIBLE);
						holder.card_2.setVisibility(View.GONE);
						Utilities.setVisibility(holder.card_content2, View.GONE);
						holder.card_3.setVisibility(View.GONE);
						Utilities.setVisibility(holder.card_content3, View.GONE);
						
						// Rounded cards get the card_box background. Only the first card is
						// changed here.
						if(_module.item.rounded)
							holder.card.setBackgroundResource(R.drawable.card_box);
						
						holder.picture.setVisibility(View.VISIBLE);						
						
						if (feedDownloadItem.preview_pictures != null && feedDownloadItem.preview_pictures.length > 0 && Utilities.hasValue(feedDownloadItem.preview_pictures[0]))
							ImageLoader.downloadWithHolder(context, holder.picture, feedDownloadItem.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
						
						holder.title.setText(feedDownloadItem.name);
						
						// Layouts 1 and 10 pass 0.00 as the third price argument, as layouts 2 and
						// 3 do.
						priceFormat = Utilities.getPriceFormat(feedDownloadItem.charge_price, "##,##0.00", "0.00", feedDownloadItem.charge_currency);
						
						holder.price.setText(priceFormat);
																
						Utilities.setStyle(context, holder.title, _module.title.style);															
						Utilities.setStyle(context, holder.price, _module.price.style);
						
						holder.price.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
						holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
						holder.title.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
						holder.view_rating.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
						holder.provider.setVisibility(View.GONE);
						holder.description.setVisibility(View.GONE);
						
						holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadItem.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
						holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadItem.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadItem.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadItem.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownloadItem.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));						
						
						if (_module.provider.show && Utilities.hasValue(feedDownloadItem.charge_provider))
						{
							holder.provider.setText(feedDownloadItem.charge_provider);
							holder.provider.setVisibility(View.VISIBLE);
							Utilities.setStyle(context, holder.provider, _module.provider.style);
						}
						
												
						if (holder.type_download!=null){
							holder.type_download.setVisibility(View.GONE);
							if (_module.typedownload.show && Utilities.hasValue(feedDownloadItem.type))
							{
								holder.type_download.setText(feedDownloadItem.type);
								holder.type_download.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.type_download, _module.typedownload.style);
							}
						}
						
												
						holder.share.setOnClickListener(new View.OnClickListener() {
			        		@Override
							public void onClick(View v) {
								
								String url = _module.share.url;
								Utilities.Share(context, 
										url.replace("{id}", feedDownloadItem.id), feedDownloadItem.name, "", _module.share);
							}
			        	});				    	
						
						if (Utilities.hasValue(_module.detail))
						{
							holder.card.setTag(feedDownloadItem);
							holder.card.setOnClickListener(clickButtonCardListener);
						}
						
						holder.button_buy.setVisibility(View.GONE);
						// Same free-or-buy rule as layout 2. The button is hidden first, so a
						// recycled row whose item has no buy image shows no button.
						if (Utilities.isURI(_module.buy.image) || (Utilities.hasValue(feedDownloadItem.charge_price) && Double.valueOf(feedDownloadItem.charge_price).doubleValue() == 0 && Utilities.isURI(_module.download.image)))
						{
							holder.button_buy.setVisibility(View.VISIBLE);
							String urlImage =  (Utilities.hasValue(feedDownloadItem.charge_price) && Double.valueOf(feedDownloadItem.charge_price).doubleValue()==0 && Utilities.isURI(_module.download.image))?_module.download.image:_module.buy.image;
							
							ImageLoader.download(context, holder.button_buy, urlImage, pictureSize, 0, false, true);
							holder.button_buy.setTag(feedDownloadItem);
							holder.button_buy.setOnClickListener(clickButtonBuyListener);					
						}
						
						// The second card is filled only when the group has more than one item.
						if(((ArrayList<FeedItem>)getItem(index)).size()>1)
						{
							Download feedDownload_2 =  (Download)((ArrayList<FeedItem>)getItem(index)).get(1).item;							
							holder.card_2.setVisibility(View.VISIBLE);
							Utilities.setVisibility(holder.card_content2, View.VISIBLE);
							holder.card_2.setLayoutParams(new LinearLayout.LayoutParams(width, cardHeight ));							
							
							if (feedDownload_2.preview_pictures != null && feedDownload_2.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_2.preview_pictures[0]))
								ImageLoader.downloadWithHolder(context, holder.picture_2, feedDownload_2.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
							
							holder.title_2.setText(feedDownload_2.name);
							
							priceFormat = Utilities.getPriceFormat(feedDownload_2.charge_price, "##,##0.00", "0.00", feedDownload_2.charge_currency);
							
							holder.price_2.setText(priceFormat);
																	
							Utilities.setStyle(context, holder.title_2, _module.title.style);															
							Utilities.setStyle(context, holder.price_2, _module.price.style);
							
							holder.price_2.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
							holder.title_2.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							holder.title_2.setVisibility((_module.title.show)?View.VISIBLE : View.GONE);
							holder.view_rating_2.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
							holder.provider_2.setVisibility(View.GONE);
							
							holder.img_rating_2_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
							holder.img_rating_2_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_2_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_2_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_2_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_2.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));
							
							holder.description_2.setVisibility(View.GONE);							
							if (_module.provider.show && Utilities.hasValue(feedDownload_2.charge_provider))
							{
								holder.provider_2.setText(feedDownload_2.charge_provider);
								holder.provider_2.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.provider_2, _module.provider.style);
							}
							
							
							if (holder.type_download_2!=null){
								holder.type_download_2.setVisibility(View.GONE);
								if (_module.typedownload.show && Utilities.hasValue(feedDownload_2.type))
								{
									holder.type_download_2.setText(feedDownload_2.type);
									holder.type_download_2.setVisibility(View.VISIBLE);
									Utilities.setStyle(context, holder.type_download_2, _module.typedownload.style);
								}
							}
							
							holder.share_2.setOnClickListener(new View.OnClickListener() {
				        		@Override
								public void onClick(View v) {
									
									String url = _module.share.url;
									Utilities.Share(context, 
											url.replace("{id}", feedDownload_2.id), feedDownload_2.name, "", _module.share);
								}
				        	});				    	
															
							if (Utilities.hasValue(_module.detail))
							{
								holder.card_2.setTag(feedDownload_2);
								holder.card_2.setOnClickListener(clickButtonCardListener);									
							}
							
							holder.button_buy_2.setVisibility(View.GONE);
							if (Utilities.isURI(_module.buy.image) || (Utilities.hasValue(feedDownload_2.charge_price) && Double.valueOf(feedDownload_2.charge_price).doubleValue() == 0 && Utilities.isURI(_module.download.image)))
							{
								holder.button_buy_2.setVisibility(View.VISIBLE);
								String urlImage =  (Utilities.hasValue(feedDownload_2.charge_price) && Double.valueOf(feedDownload_2.charge_price).doubleValue()==0 && Utilities.isURI(_module.download.image))?_module.download.image:_module.buy.image;
								
								ImageLoader.download(context, holder.button_buy_2, urlImage, pictureSize, 0, false, true);
								holder.button_buy_2.setTag(feedDownload_2);
								holder.button_buy_2.setOnClickListener(clickButtonBuyListener);					
							}								
						}
						
						// The third card is filled only when the group has more than two items.
						if(((ArrayList<FeedItem>)getItem(index)).size()>2)
						{
							Download feedDownload_3 =  (Download)((ArrayList<FeedItem>)getItem(index)).get(2).item;							
							holder.card_3.setVisibility(View.VISIBLE);
							Utilities.setVisibility(holder.card_content3, View.VISIBLE);
							holder.card_3.setLayoutParams(new LinearLayout.LayoutParams(width, cardHeight ));							
							
							if (feedDownload_3.preview_pictures != null && feedDownload_3.preview_pictures.length > 0 && Utilities.hasValue(feedDownload_3.preview_pictures[0]))
								ImageLoader.downloadWithHolder(context, holder.picture_3, feedDownload_3.preview_pictures[0].replace("\\", ""), pictureSize, pictureSize, true, false);		
							
							holder.title_3.setText(feedDownload_3.name);
							
							priceFormat = Utilities.getPriceFormat(feedDownload_3.charge_price, "##,##0.00", "0.00", feedDownload_3.charge_currency);
							
							holder.price_3.setText(priceFormat);
																	
							Utilities.setStyle(context, holder.title_3, _module.title.style);															
							Utilities.setStyle(context, holder.price_3, _module.price.style);
							
							holder.price_3.setVisibility((_module.price.show)?View.VISIBLE : View.GONE);
							holder.title_3.setVisibility((_module.title.show)? View.VISIBLE : View.GONE);
							holder.title_3.setVisibility((_module.title.show)?View.VISIBLE : View.GONE);
							holder.view_rating_3.setVisibility((_module.ranking.show)? View.VISIBLE : View.GONE);
							holder.provider_3.setVisibility(View.GONE);
							
							holder.img_rating_3_1.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_3.rating).floatValue() >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star)); 
							holder.img_rating_3_2.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_3.rating).floatValue() >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_3_3.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_3.rating).floatValue() >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_3_4.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_3.rating).floatValue() >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
							holder.img_rating_3_5.setImageDrawable(Utilities.getDrawable(context,(Float.valueOf(feedDownload_3.rating).floatValue() >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));							
								
							holder.description_3.setVisibility(View.GONE);							
							if (_module.provider.show && Utilities.hasValue(feedDownload_3.charge_provider))
							{
								holder.provider_3.setText(feedDownload_3.charge_provider);
								holder.provider_3.setVisibility(View.VISIBLE);
								Utilities.setStyle(context, holder.provider_3, _module.provider.style);
							}
														
							if (holder.type_download_3!=null){
								holder.type_download_3.setVisibility(View.GONE);
								if (_module.typedownload.show && Utilities.hasValue(feedDownload_3.type))
								{
									holder.type_download_3.setText(feedDownload_3.type);
									holder.type_download_3.setVisibility(View.VISIBLE);
									Utilities.setStyle(context, holder.type_download_3, _module.typedownload.style);
								}
							}
							
							holder.share_3.setOnClickListener(new View.OnClickListener() {
				        		@Override
								public void onClick(View v) {
									
									String url = _module.share.url;
									Utilities.Share(context, 
											url.replace("{id}", feedDownload_3.id), feedDownload_3.name, "", _module.share);
								}
				        	});				    	
															
							if (Utilities.hasValue(_module.detail))
							{
								holder.card_3.setTag(feedDownload_3);
								holder.card_3.setOnClickListener(clickButtonCardListener);									
							}
							
							holder.button_buy_3.setVisibility(View.GONE);
							if (Utilities.isURI(_module.buy.image) || (Utilities.hasValue(feedDownload_3.charge_price) && Double.valueOf(feedDownload_3.charge_price).doubleValue() == 0 && Utilities.isURI(_module.download.image)))
							{
								holder.button_buy_3.setVisibility(View.VISIBLE);
								String urlImage =  (Utilities.hasValue(feedDownload_3.charge_price) && Double.valueOf(feedDownload_3.charge_price).doubleValue()==0 && Utilities.isURI(_module.download.image))?_module.download.image:_module.buy.image;
								
								ImageLoader.download(context, holder.button_buy_3, urlImage, pictureSize, 0, false, true);
								holder.button_buy_3.setTag(feedDownload_3);
								holder.button_buy_3.setOnClickListener(clickButtonBuyListener);		
								
							}
						}
					break;
				}
		}
		
		// The returned view carries its holder as its tag, ready for ListView to recycle into a
		// row of the same view type.
		return convertView;
	}
}
