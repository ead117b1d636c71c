/*
 * Feeds an Android list with rows built from a mixed list of objects: plain feed entries of
 * several content types, and music entries drawn as cards in one of three designs chosen by the
 * layout code given to the constructor. getItemViewType sorts each entry into a view type. getView
 * then either inflates a new row and caches its child views in a holder stored as the row's tag,
 * or reuses a recycled row and reads that holder back. Non-music rows are inflated and filled by
 * Utilities helpers through an AdapterViewHolder, while music rows are bound here from a
 * ModuleMusic configuration. Click listeners, the current song id and the audio item are stored by
 * setters and wired into rows at bind time, so they should be set before rows are drawn.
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
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.ui.StretchyImageView;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;

/**
 * Entries in _d come in one of two shapes: a FeedItem, or, for the three-per-row design (layout
 * 8), an ArrayList of FeedItem holding up to three music entries. getView casts to whichever shape
 * the view type and layout imply, so a mismatch fails with ClassCastException.
 */
public class MusicListAdapter extends BaseAdapter {

	LayoutInflater inflater;
	TerraLApplication app;
	Resources resources;
	Context context;
	/**
	 * Backing list of raw entries; it is public, so outside code can read or replace it, and
	 * getCount tolerates it being set to null.
	 */
	public ArrayList<Object> _d;
	/**
	 * Design code for music rows: 8 is three cards per row, 9 a single card, 12 the wallet box.
	 * getView switches on it both when inflating and when binding, so the two switches must stay
	 * in agreement.
	 */
	int layout;
	/**
	 * Configuration for music rows: per-field show flags and styles, preview play and stop images,
	 * the buy image, the share template and the detail target.
	 */
	ModuleMusic module;
	
	/**
	 * Row listeners attached to views during getView. Each clicked view carries its Music as tag,
	 * so a listener can tell which song was hit; replacing a listener only affects rows bound
	 * afterwards.
	 */
	private View.OnClickListener clickButtonBuyListener=null;
	private View.OnClickListener clickButtonCardListener=null;
	private View.OnClickListener clickImageListener=null;
	private View.OnClickListener clickImageButtonPlayerListener=null;
	/**
	 * Receives the play button of the row whose song id equals currentIdSong. The first two cards
	 * of layout 8 call it directly, so it must be set before such a row is bound.
	 */
	private AudioItem audioItem=null;
	
	/**
	 * Id of the song whose preview counts as current; rows whose Music.id equals it get the stop
	 * image instead of the play image.
	 */
	private String currentIdSong = "";
	
	/**
	 * The context must be an Activity, because its Application is cast to TerraLApplication; any
	 * other Context throws ClassCastException. The entry list starts empty.
	 */
	public MusicListAdapter(Context context,int layout,ModuleMusic module){
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.app = (TerraLApplication) ((Activity)context).getApplication();
        this.resources = context.getResources();
        this.context=context;
        this._d=new ArrayList<Object>();
        this.layout=layout;
        this.module=module;
	}
	
	/**
	 * Each of these setters only stores the listener; it reaches the views when getView next binds
	 * them.
	 */
	public void setOnClickButtonBuyListener(View.OnClickListener clickButtonBuyListener)
	{
		this.clickButtonBuyListener= clickButtonBuyListener;
	}
	
	public void setOnClickButtonCardListener(View.OnClickListener clickButtonCardListener)
	{
		this.clickButtonCardListener= clickButtonCardListener;
	}
	
	public void setOnClickImageListener(View.OnClickListener clickImageListener)
	{
		this.clickImageListener= clickImageListener;
	}
	
	public void setOnClickImageButtonPlayerListener(View.OnClickListener clickImageButtonPlayerListener)
	{
		this.clickImageButtonPlayerListener= clickImageButtonPlayerListener;
	}
	
	/**
	 * Only stored here; rows already on screen keep their play or stop image until they are bound
	 * again, for example after notifyDataSetChanged.
	 */
	public void setcurrentIdSong(String currentIdSong)
	{
		this.currentIdSong = currentIdSong;
	}
	
	/**
	 * Stored for getView, which hands it the play button of the row whose song is current.
	 */
	public void setAudioItem(AudioItem audioItem)
	{
		this.audioItem = audioItem;
	}
	
	/**
	 * Neither clear nor addItem notifies the list view, so callers must call notifyDataSetChanged
	 * afterwards for the change to show.
	 */
	public void clear(){
		this._d.clear();
	}

	/**
	 * The entry may be a FeedItem or, for layout 8, an ArrayList of up to three FeedItem; nothing
	 * is checked here.
	 */
	public void addItem(final Object item) {
		_d.add(item);
	}
	
	/**
	 * Must exceed the largest value getItemViewType returns; the types used run from 1 to 8, so 9
	 * slots cover them. Android recycles a row only into a position of the same type, which is
	 * what lets getView cast a recycled tag by type.
	 */
	@Override
	public int getViewTypeCount()
	{
		return 9;
	}
	
	// 8 is the music card row; the other values are the shared feed content types
	@Override
    public int getItemViewType(int position) {
		// A FeedItem's type string must be non-null, since equals is called on it.
		Object object=_d.get(position);
		
		// Anything that is not exactly a FeedItem, such as the ArrayList rows of layout 8, keeps
		// this value and is bound as a music row.
		int type=8;
		
		// The comparison is on the exact class, so a subclass of FeedItem also ends up as type 8
		// instead of being sorted by its type string.
		if (FeedItem.class.equals(object.getClass())) 
		{
			FeedItem feedItem=(FeedItem)object;
			
			// Example: VIDEO gives 3, PHOTO gives 4, MUSIC gives 8 like the default, and any
			// string not listed gives 2.
			if(feedItem.type.equals("ARTICLE"))
				type=1;
			else if(feedItem.type.equals("VIDEO"))
				type=3;
			else if(feedItem.type.equals("WALLET"))
				type=6;
			else if(feedItem.type.equals("PHOTO"))
				type=4;
			else if(feedItem.type.equals("DOWNLOAD"))
				type=7;
			else if(feedItem.type.equals("MUSIC"))
				type=8;
			else
				type=2;
		}
		
		return type;
    }
	
	/**
	 * Returns 0 if _d has been set to null from outside.
	 */
	@Override
	public int getCount() {
		return _d!=null?_d.size():0;
	}

	@Override
	public Object getItem(int position) {
		return _d.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when entries are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Caches the child views of a music row so recycled rows skip findViewById. The unsuffixed
	 * fields belong to the first card and the 2 and 3 suffixes to the second and third cards of
	 * layout 8; layouts 9 and 12 fill only the first set.
	 */
	private class Holder {
		public View card;
		public View picture_area;
        public  StretchyImageView picture;
        public  ImageButton player;
        public  TextView artist;
        public  ImageView share;
        public  TextView song;
        public  TextView album;
        public  TextView price;
        public  View view_rating;
        public  ImageView img_rating_1;
        public  ImageView img_rating_2;
        public  ImageView img_rating_3;
        public  ImageView img_rating_4;
        public  ImageView img_rating_5;
        public  ImageView button_buy;
        public  TextView type_download;
        
        public View card2;
		public View picture_area2;
        public  StretchyImageView picture2;
        public  ImageButton player2;
        public  TextView artist2;
        public  ImageView share2;
        public  TextView song2;
        public  TextView album2;
        public  TextView price2;
        public  View view_rating2;
        public  ImageView img_rating_1_2;
        public  ImageView img_rating_2_2;
        public  ImageView img_rating_3_2;
        public  ImageView img_rating_4_2;
        public  ImageView img_rating_5_2;
        public  ImageView button_buy2;
        public  TextView type_download2;
        
        public View card3;
		public View picture_area3;
        public  StretchyImageView picture3;
        public  ImageButton player3;
        public  TextView artist3;
        public  ImageView share3;
        public  TextView song3;
        public  TextView album3;
        public  TextView price3;
        public  View view_rating3;
        public  ImageView img_rating_1_3;
        public  ImageView img_rating_2_3;
        public  ImageView img_rating_3_3;
        public  ImageView img_rating_4_3;
        public  ImageView img_rating_5_3;
        public  ImageView button_buy3;
        public  TextView type_download3;
    }
	
	/**
	 * Works in two phases. The first block makes sure v exists with a holder in its tag, and the
	 * second binds the entry at position into that holder. Music rows use Holder and all other
	 * types use AdapterViewHolder, with the type from getItemViewType choosing which one the tag
	 * is cast to.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		View v = view;
		// Both holders are created up front; the one the type does not use stays idle, and the
		// used one is replaced by the tag when a row is recycled.
		Holder holder=new Holder();
		
		AdapterViewHolder viewhHolder = new AdapterViewHolder();
		
		final int  type = getItemViewType(position);
		
		// Screen size comes from ConfigManager and is read again on every call.
		int imgWidth=ConfigManager.getWidth();

		int width = ConfigManager.getWidth(); 
		int height = ConfigManager.getHeight();
			
		// Example: for a width of 1080 and a height of 1920, cardWidth = round(324.0) = 324 and
		// cardMinHeight = round(576.0) = 576, so three cards take 90 percent of the width.
		int cardWidth=(int)Math.round(width * 0.3);
		int cardMinHeight=(int)Math.round(height * 0.3);
		
		// Square size requested for cover pictures and play buttons in layout 8; with imgWidth
		// 1080 it is also 324.
		int buttonW=(int)Math.round(imgWidth*0.3);
		
		// A null view means there is nothing to recycle, so the row is inflated, its holder filled
		// and stored as the tag.
		if(view==null)
		{
			if(type==8)
			{
				holder=new Holder();
				// Styling, visibility and sizing that do not depend on the song are applied once
				// here at inflate time, so later binds only set per-song content.
				switch(layout){
				case 8: //cards design, three items per row
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_template_card_three_item, null);
					
					// Each card's children are looked up inside that card rather than in the whole
					// row. This lets the three cards share ids such as tv_price and img_rating_1
					// to img_rating_5 while each still gets its own view.
					holder.card = v.findViewById(R.id.ll_card_1);
					holder.picture_area = holder.card.findViewById(R.id.picture_area);
					holder.picture = (StretchyImageView) holder.card.findViewById(R.id.iv_picture);
					holder.player = (ImageButton) holder.card.findViewById(R.id.ib_player);
					holder.artist = (TextView) holder.card.findViewById(R.id.tv_artist);
					holder.share = (ImageView) holder.card.findViewById(R.id.iv_share);
					holder.song = (TextView) holder.card.findViewById(R.id.tv_song);
					holder.album = (TextView) holder.card.findViewById(R.id.tv_album);
					holder.price = (TextView) holder.card.findViewById(R.id.tv_price);
					holder.view_rating = holder.card.findViewById(R.id.view_rating);
					holder.img_rating_1 = (ImageView) holder.card.findViewById(R.id.img_rating_1);
					holder.img_rating_2 = (ImageView) holder.card.findViewById(R.id.img_rating_2);
					holder.img_rating_3 = (ImageView) holder.card.findViewById(R.id.img_rating_3);
					holder.img_rating_4 = (ImageView) holder.card.findViewById(R.id.img_rating_4);
					holder.img_rating_5 = (ImageView) holder.card.findViewById(R.id.img_rating_5);
					holder.button_buy = (ImageView) holder.card.findViewById(R.id.ib_buy_button);
					holder.type_download = (TextView) holder.card.findViewById(R.id.tv_type_download);
					
					holder.card2 = v.findViewById(R.id.ll_card_2);
					holder.picture_area2 = holder.card2.findViewById(R.id.picture_area2);
					holder.picture2 = (StretchyImageView) holder.card2.findViewById(R.id.iv_picture2);
					holder.player2 = (ImageButton) holder.card2.findViewById(R.id.ib_player2);
					holder.artist2 = (TextView) holder.card2.findViewById(R.id.tv_artist2);
					holder.share2 = (ImageView) holder.card2.findViewById(R.id.iv_share2);
					holder.song2 = (TextView) holder.card2.findViewById(R.id.tv_song2);
					holder.album2 = (TextView) holder.card2.findViewById(R.id.tv_album2);
					holder.price2 = (TextView) holder.card2.findViewById(R.id.tv_price);
					holder.view_rating2 = holder.card2.findViewById(R.id.view_rating2);
					holder.img_rating_1_2 = (ImageView) holder.card2.findViewById(R.id.img_rating_1);
					holder.img_rating_2_2 = (ImageView) holder.card2.findViewById(R.id.img_rating_2);
					holder.img_rating_3_2 = (ImageView) holder.card2.findViewById(R.id.img_rating_3);
					holder.img_rating_4_2 = (ImageView) holder.card2.findViewById(R.id.img_rating_4);
					holder.img_rating_5_2 = (ImageView) holder.card2.findViewById(R.id.img_rating_5);
					holder.button_buy2 = (ImageView) holder.card2.findViewById(R.id.ib_buy_button2);
					holder.type_download2 = (TextView) holder.card2.findViewById(R.id.tv_type_download_2);
					
					holder.card3 = v.findViewById(R.id.ll_card_3);
					holder.picture_area3 = holder.card3.findViewById(R.id.picture_area3);
					holder.picture3 = (StretchyImageView) holder.card3.findViewById(R.id.iv_picture3);
					holder.player3 = (ImageButton) holder.card3.findViewById(R.id.ib_player3);
					holder.artist3 = (TextView) holder.card3.findViewById(R.id.tv_artist3);
					holder.share3 = (ImageView) holder.card3.findViewById(R.id.iv_share3);
					holder.song3 = (TextView) holder.card3.findViewById(R.id.tv_song3);
					holder.album3 = (TextView) holder.card3.findViewById(R.id.tv_album3);
					holder.price3 = (TextView) holder.card3.findViewById(R.id.tv_price);
					holder.view_rating3 = holder.card3.findViewById(R.id.view_rating3);
					holder.img_rating_1_3 = (ImageView) holder.card3.findViewById(R.id.img_rating_1);
					holder.img_rating_2_3 = (ImageView) holder.card3.findViewById(R.id.img_rating_2);
					holder.img_rating_3_3 = (ImageView) holder.card3.findViewById(R.id.img_rating_3);
					holder.img_rating_4_3 = (ImageView) holder.card3.findViewById(R.id.img_rating_4);
					holder.img_rating_5_3 = (ImageView) holder.card3.findViewById(R.id.img_rating_5);
					holder.button_buy3 = (ImageView) holder.card3.findViewById(R.id.ib_buy_button3);
					holder.type_download3 = (TextView) holder.card3.findViewById(R.id.tv_type_download_3);
					
					// The song line and the album line both take module.album.style.
					Utilities.setStyle(context, holder.artist, module.artist.style);
					Utilities.setStyle(context, holder.price, module.price.style);
					Utilities.setStyle(context, holder.artist, module.artist.style);
					Utilities.setStyle(context, holder.song, module.album.style);
					Utilities.setStyle(context, holder.album, module.album.style);
					Utilities.setStyle(context, holder.type_download, module.typedownload.style);
					
					holder.price.setVisibility(module.price.show?View.VISIBLE:View.GONE);
					holder.artist.setVisibility(module.artist.show?View.VISIBLE:View.GONE);
					holder.view_rating.setVisibility(module.ranking.show?View.VISIBLE:View.GONE);
					
					// Fixed width with wrap-content height. When rounded, a minimum height of 30
					// percent of the screen keeps the cards of one row at a similar height even
					// with short text.
					holder.card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					if(module.item.rounded)
					{
						holder.card.setBackgroundResource(R.drawable.card_box);
						holder.card.setMinimumHeight(cardMinHeight);
					}
					
					holder.card2.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					if(module.item.rounded)
					{
						holder.card2.setBackgroundResource(R.drawable.card_box);
						holder.card2.setMinimumHeight(cardMinHeight);
					}
					Utilities.setStyle(context, holder.artist2, module.artist.style);
					Utilities.setStyle(context, holder.price2, module.price.style);
					holder.price2.setVisibility(module.price.show?View.VISIBLE:View.GONE);
					holder.artist2.setVisibility(module.artist.show?View.VISIBLE:View.GONE);
					holder.view_rating2.setVisibility(module.ranking.show?View.VISIBLE:View.GONE);
					Utilities.setStyle(context, holder.artist2, module.artist.style);
					Utilities.setStyle(context, holder.song2, module.album.style);
					Utilities.setStyle(context, holder.album2, module.album.style);
					Utilities.setStyle(context, holder.type_download2, module.typedownload.style);

					holder.card3.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					if(module.item.rounded)
					{
						holder.card3.setBackgroundResource(R.drawable.card_box);
						holder.card3.setMinimumHeight(cardMinHeight);
					}
					Utilities.setStyle(context, holder.artist3, module.artist.style);
					Utilities.setStyle(context, holder.price3, module.price.style);
					holder.price3.setVisibility(module.price.show?View.VISIBLE:View.GONE);
					holder.artist3.setVisibility(module.artist.show?View.VISIBLE:View.GONE);
					holder.view_rating3.setVisibility(module.ranking.show?View.VISIBLE:View.GONE);
					Utilities.setStyle(context, holder.artist3, module.artist.style);
					Utilities.setStyle(context, holder.song3, module.album.style);
					Utilities.setStyle(context, holder.album3, module.album.style);
					Utilities.setStyle(context, holder.type_download3, module.typedownload.style);
					break;
				// Single-card design: only the first-card fields of the holder are set, and the
				// card keeps the width from its layout resource.
				case 9:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_template_card_item_single, null);
					
					holder.card = v.findViewById(R.id.ll_card_1);
					holder.picture_area = holder.card.findViewById(R.id.picture_area);
					holder.picture = (StretchyImageView) holder.card.findViewById(R.id.iv_picture);
					holder.player = (ImageButton) holder.card.findViewById(R.id.ib_player);
					holder.artist = (TextView) holder.card.findViewById(R.id.tv_artist);
					holder.share = (ImageView) holder.card.findViewById(R.id.iv_share);
					holder.song = (TextView) holder.card.findViewById(R.id.tv_song);
					holder.album = (TextView) holder.card.findViewById(R.id.tv_album);
					holder.price = (TextView) holder.card.findViewById(R.id.tv_price);
					holder.view_rating = holder.card.findViewById(R.id.view_rating);
					holder.img_rating_1 = (ImageView) holder.card.findViewById(R.id.img_rating_1);
					holder.img_rating_2 = (ImageView) holder.card.findViewById(R.id.img_rating_2);
					holder.img_rating_3 = (ImageView) holder.card.findViewById(R.id.img_rating_3);
					holder.img_rating_4 = (ImageView) holder.card.findViewById(R.id.img_rating_4);
					holder.img_rating_5 = (ImageView) holder.card.findViewById(R.id.img_rating_5);
					holder.button_buy = (ImageView) holder.card.findViewById(R.id.ib_buy_button);
					holder.type_download = (TextView) holder.card.findViewById(R.id.tv_type_download);
					
					Utilities.setStyle(context, holder.artist, module.artist.style);
					Utilities.setStyle(context, holder.price, module.price.style);
					Utilities.setStyle(context, holder.song, module.album.style);
					Utilities.setStyle(context, holder.album, module.album.style);
					Utilities.setStyle(context, holder.type_download, module.typedownload.style);
					
					holder.price.setVisibility(module.price.show?View.VISIBLE:View.GONE);
					holder.artist.setVisibility(module.artist.show?View.VISIBLE:View.GONE);
					holder.view_rating.setVisibility(module.ranking.show?View.VISIBLE:View.GONE);
					
					if(module.item.rounded)
					{
						holder.card.setBackgroundResource(R.drawable.card_box);
						holder.card.setMinimumHeight(cardMinHeight);
					}
					break;
				// Wallet design: the same children as the single card, but visibility goes through
				// Utilities helpers, and the card background also takes module.style.
				case 12:
					//WALLET LAYOUT					
						v = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_template_wallet_item, null);
						
						holder.card = v.findViewById(R.id.ll_card_1);
						holder.picture_area = holder.card.findViewById(R.id.picture_area);
						holder.picture = (StretchyImageView) holder.card.findViewById(R.id.iv_picture);
						holder.player = (ImageButton) holder.card.findViewById(R.id.ib_player);
						holder.artist = (TextView) holder.card.findViewById(R.id.tv_artist);
						holder.share = (ImageView) holder.card.findViewById(R.id.iv_share);
						holder.song = (TextView) holder.card.findViewById(R.id.tv_song);
						holder.album = (TextView) holder.card.findViewById(R.id.tv_album);
						holder.price = (TextView) holder.card.findViewById(R.id.tv_price);
						holder.view_rating = holder.card.findViewById(R.id.view_rating);
						holder.img_rating_1 = (ImageView) holder.card.findViewById(R.id.img_rating_1);
						holder.img_rating_2 = (ImageView) holder.card.findViewById(R.id.img_rating_2);
						holder.img_rating_3 = (ImageView) holder.card.findViewById(R.id.img_rating_3);
						holder.img_rating_4 = (ImageView) holder.card.findViewById(R.id.img_rating_4);
						holder.img_rating_5 = (ImageView) holder.card.findViewById(R.id.img_rating_5);
						holder.button_buy = (ImageView) holder.card.findViewById(R.id.ib_buy_button);
						holder.type_download = (TextView) holder.card.findViewById(R.id.tv_type_download);
						
						Utilities.setStyle(context, holder.artist, module.artist.style);
						Utilities.setStyle(context, holder.price, module.price.style);
						Utilities.setStyle(context, holder.song, module.album.style);
						Utilities.setStyle(context, holder.album, module.album.style);
						Utilities.setStyle(context, holder.type_download, module.typedownload.style);
						
						
						Utilities.setVisibility(holder.price, module.price.show?View.VISIBLE:View.GONE);
						Utilities.setVisibility(holder.view_rating, module.ranking.show?View.VISIBLE:View.GONE);
						
						
						if(module.item.rounded)
						{
							holder.card.setBackgroundResource(R.drawable.card_box);
							holder.card.setMinimumHeight(cardMinHeight);
						}
						Utilities.setBackgroundColor(holder.card, module.style);
				break;
				}
				// Stored only for music rows; the else branch stores the AdapterViewHolder
				// instead.
				v.setTag(holder);
			}
			else
		 	{
				viewhHolder = new AdapterViewHolder();
				
				// Utilities.loadContentType inflates the row for the given feed type and fills
				// viewhHolder with its views.
				v=Utilities.loadContentType(inflater, type, viewhHolder, view);
				
				v.setTag(viewhHolder);
		 	}
		}
		else
		{
			if(type==8)
			{
				// Recycled rows only arrive for the same view type, so the tag is the kind of
				// holder this branch expects.
				holder = (Holder) view.getTag();
					
			}
			else
		 	{
				viewhHolder = (AdapterViewHolder) view.getTag();
		 	}
		}
		// Binding phase: every non-music type goes through Utilities.setContentType, while music
		// rows are bound below according to layout.
		if(type!=8)
		{
			// Non-music entries must be FeedItem objects, or this cast fails.
			final FeedItem data = (FeedItem) getItem(position);
			
			Utilities.setContentType(app, resources, context, data, type, viewhHolder);
			
			// Photo rows (type 4) also report which picture was tapped and where.
			if(type==4)
			{
				final Photo photo= (Photo) data.item;
				
				// The position is stored on the picture so clickImageListener can find the row's
				// entry from the clicked view.
				viewhHolder.picture.setTag(R.string.touch_x_position, position);
				
				viewhHolder.picture.setOnClickListener(clickImageListener);
				
				// The touch listener is added only when the photo has tappable areas.
				if(photo.areas.size()>0)
				{
					viewhHolder.picture.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							// On the press, the touch point in the picture's own coordinates is
							// saved in tags for the click listener to read. For example, a press
							// 120 px from the left and 40 px from the top stores 120 and 40.
							if(event.getAction()==MotionEvent.ACTION_DOWN)
							{
								int x=(int)event.getX();
								int y=(int)event.getY();
								
								view.setTag(R.string.touch_x_id, x);
								view.setTag(R.string.touch_y_id, y);
							}
							// Returning false leaves the event unconsumed, so the normal click
							// still fires and the click listener runs after the coordinates are
							// saved.
							return false;
						}
					});
				}
			}
			
		}
		else
		{
			switch(layout){
			case 8://CARD CELL LAYOUT THREE ITEMS PER ROW
				// In this design one list entry is a whole row: an ArrayList of up to three
				// FeedItem whose item fields are Music.
				final ArrayList<FeedItem> item=(ArrayList<FeedItem>) getItem(position);
				if(item.size()>0)
				{
					final Music music = (Music) item.get(0).item;
					
					holder.card.setVisibility(View.VISIBLE);
					
					holder.picture.setVisibility(View.VISIBLE);		
		            // Only the first preview picture is used, and backslashes are stripped from
		            // its URL, so an escaped path such as covers\/a.jpg becomes covers/a.jpg.
		            if(music.preview_pictures!=null && music.preview_pictures.length>0 && (Utilities.hasValue(music.preview_pictures[0]))) 
		            {
		            	// The cover is requested at buttonW by buttonW, for example 324 by 324 on
		            	// a 1080-wide screen.
		            	ImageLoader.downloadWithHolder(context, holder.picture, music.preview_pictures[0].replace("\\", ""), buttonW,buttonW, true, false);
		            }
		            
		            // The play button is wired only when previews are on, and its image is loaded
		            // only when a play image is configured.
		            if(module.preview.show)
			        {
		            	if(Utilities.hasValue(module.preview.imagePlay))
						{
			            	// The row of the current song shows the stop image, and its button is
			            	// handed to audioItem.setOnCompletionListener.
			            	if(currentIdSong.equals(music.id))
			            	{
			            		ImageLoader.download(context, holder.player, module.preview.imageStop, buttonW, buttonW, true, false);
				            	audioItem.setOnCompletionListener(holder.player);
			            	}
			            	else
			            	{
			            		ImageLoader.download(context, holder.player, module.preview.imagePlay, buttonW, buttonW, true, false);
			            	}
						}
		            	// The Music tag is how clickImageButtonPlayerListener knows which song the
		            	// pressed button belongs to.
		            	holder.player.setTag(music);
			            holder.player.setOnClickListener(clickImageButtonPlayerListener);
			        }
					
					holder.artist.setText(music.artist);
					holder.price.setText(music.priceText);
					// Utilities.setValue fills the download-type label from music.priceType using
					// the typedownload settings.
					Utilities.setValue(holder.type_download, module.typedownload, music.priceType);
					
					// Each of the five stars is lit when the rating, converted with Float.valueOf,
					// reaches its index: star k uses ic_star_a when rating >= k and ic_star
					// otherwise. A rating of 3.5 lights stars 1 to 3 and leaves 4 and 5 plain, and
					// a rating of 0 lights none.
					if(module.ranking.show)
					{
						if(holder.img_rating_1!=null)
						{
							holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_2!=null)
						{
							holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_3!=null)
						{
							holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_4!=null)
						{
							holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_5!=null)
						{
							holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
					}
					
					// Artist is only switched to visible here. Song and album, by contrast, are
					// also hidden when their flag is off or their value is empty.
					if(module.artist.show && Utilities.hasValue(music.artist))
					{
						holder.artist.setText(music.artist);
						holder.artist.setVisibility(View.VISIBLE);
					}
					if(module.song.show && Utilities.hasValue(music.song))
					{
						holder.song.setText(music.song);
						holder.song.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.song.setVisibility(View.GONE);
					}
					
					if(module.album.show && Utilities.hasValue(music.album))
					{
						holder.album.setText(music.album);
						holder.album.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.album.setVisibility(View.GONE);
					}
			
					// A new share listener is created on every bind so it captures this row's
					// Music.
					holder.share.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// The share URL comes from the module template with {id} replaced by
							// the song id; a template ending in track/{id} with id 42 gives
							// track/42.
							Utilities.Share(context, module.share.url.replace("{id}", music.id), music.song,"",module.share);
						}
					});
					
					// Cards are clickable only when a detail target is configured; the Music tag
					// tells clickButtonCardListener which song was chosen.
					if(Utilities.hasValue(module.detail))
					{
						holder.card.setTag(music);
						holder.card.setOnClickListener(clickButtonCardListener);
					}
					
					// The buy button is wired only when a buy image is configured and is a URI,
					// and its tag carries the Music for clickButtonBuyListener.
					if(Utilities.hasValue(module.buy.image) && Utilities.isURI(module.buy.image))
					{
						ImageLoader.download(context,holder.button_buy,module.buy.image,buttonW,0,false,true);
						holder.button_buy.setTag(music);
						holder.button_buy.setOnClickListener(clickButtonBuyListener);
					}
				}
				//ASIGNAR 2DA CELDA
				if(item.size()>1){
					// The second and third cards repeat the first card's binding with their own
					// holder fields and their own Music.
					final Music music2 = (Music) item.get(1).item;
					
					holder.card2.setVisibility(View.VISIBLE);
					
					holder.picture2.setVisibility(View.VISIBLE);				
		            if(music2.preview_pictures!=null && music2.preview_pictures.length>0 && (Utilities.hasValue(music2.preview_pictures[0]))) 
		            {
		            	ImageLoader.downloadWithHolder(context, holder.picture2, music2.preview_pictures[0].replace("\\", ""), buttonW,buttonW, true, false);
		            }
		            
		            holder.player2.setVisibility(View.GONE);
		            if(module.preview.show)
			        {
		            	if(Utilities.hasValue(module.preview.imagePlay))
						{
			            	if(currentIdSong.equals(music2.id))
			            	{
			            		ImageLoader.download(context, holder.player2, module.preview.imageStop, buttonW, buttonW, true, false);
				            	audioItem.setOnCompletionListener(holder.player2);
			            	}
			            	else
			            	{
			            		ImageLoader.download(context, holder.player2, module.preview.imagePlay, buttonW, buttonW, true, false);
			            	}
						}
		            	holder.player2.setTag(music2);
			            holder.player2.setOnClickListener(clickImageButtonPlayerListener);
			        }
					
					holder.artist2.setText(music2.artist);
					holder.price2.setText(music2.priceText);
					Utilities.setValue(holder.type_download2, module.typedownload, music2.priceType);

					if(module.ranking.show)
					{
						if(holder.img_rating_1_2!=null)
						{
							holder.img_rating_1_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_2_2!=null)
						{
							holder.img_rating_2_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_3_2!=null)
						{
							holder.img_rating_3_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_4_2!=null)
						{
							holder.img_rating_4_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_5_2!=null)
						{
							holder.img_rating_5_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
					}
					
					if(module.artist.show && Utilities.hasValue(music2.artist))
					{
						holder.artist2.setText(music2.artist);
						holder.artist2.setVisibility(View.VISIBLE);
					}
					if(module.song.show && Utilities.hasValue(music2.song))
					{
						holder.song2.setText(music2.song);
						holder.song2.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.song2.setVisibility(View.GONE);
					}
					
					if(module.album.show && Utilities.hasValue(music2.album))
					{
						holder.album2.setText(music2.album);
						holder.album2.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.album2.setVisibility(View.GONE);
					}
			
					holder.share2.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							Utilities.Share(context, module.share.url.replace("{id}", music2.id), music2.song,"",module.share);
						}
					});
					
					if(Utilities.hasValue(module.detail))
					{
						holder.card2.setTag(music2);
						holder.card2.setOnClickListener(clickButtonCardListener);
					}
								
					if(Utilities.hasValue(module.buy.image) && Utilities.isURI(module.buy.image))
					{
						ImageLoader.download(context,holder.button_buy2,module.buy.image,buttonW,0,false,true);
						holder.button_buy2.setTag(music2);
						holder.button_buy2.setOnClickListener(clickButtonBuyListener);
					}
				}
				else
				{
					// INVISIBLE rather than GONE keeps the empty slot's width, so a row with one
					// or two songs keeps its cards in the same columns as full rows.
					holder.card2.setVisibility(View.INVISIBLE);
				}
				//ASIGNAR 3ERA CELDA!!!
				if(item.size()>2){
					final Music music3 = (Music) item.get(2).item;
					
					holder.card3.setVisibility(View.VISIBLE);
					
					holder.picture3.setVisibility(View.VISIBLE);			
		            if(music3.preview_pictures!=null && music3.preview_pictures.length>0 && (Utilities.hasValue(music3.preview_pictures[0]))) 
		            {
		            	ImageLoader.downloadWithHolder(context, holder.picture3, music3.preview_pictures[0].replace("\\", ""), buttonW,buttonW, true, false);
		            }
		            
		            holder.player3.setVisibility(View.GONE);
		            if(module.preview.show)
			        {
		            	if(Utilities.hasValue(module.preview.imagePlay))
						{
			            	// Unlike the first two cards, the third shows the stop image only when
			            	// audioItem exists and reports that it is playing, not merely when the
			            	// id matches.
			            	if(currentIdSong.equals(music3.id) && audioItem!=null && audioItem.isPlaying())
			            	{
			            		ImageLoader.download(context, holder.player3, module.preview.imageStop, buttonW, buttonW, true, false);
				            	audioItem.setOnCompletionListener(holder.player3);
			            	}
			            	else
			            	{
			            		ImageLoader.download(context, holder.player3, module.preview.imagePlay, buttonW, buttonW, true, false);
			            	}
						}
		            	holder.player3.setTag(music3);
			            holder.player3.setOnClickListener(clickImageButtonPlayerListener);
			        }
					
					holder.artist3.setText(music3.artist);
					holder.price3.setText(music3.priceText);
					Utilities.setValue(holder.type_download3, module.typedownload, music3.priceType);
					
					if(module.ranking.show)
					{
						if(holder.img_rating_1_3!=null)
						{
							holder.img_rating_1_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music3.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_2_3!=null)
						{
							holder.img_rating_2_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music3.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_3_3!=null)
						{
							holder.img_rating_3_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music3.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_4_3!=null)
						{
							holder.img_rating_4_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music3.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
						if(holder.img_rating_5_3!=null)
						{
							holder.img_rating_5_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music3.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
						}
					}
					
					if(module.artist.show && Utilities.hasValue(music3.artist))
					{
						holder.artist3.setText(music3.artist);
						holder.artist3.setVisibility(View.VISIBLE);
					}
					if(module.song.show && Utilities.hasValue(music3.song))
					{
						holder.song3.setText(music3.song);
						holder.song3.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.song3.setVisibility(View.GONE);
					}
					
					if(module.album.show && Utilities.hasValue(music3.album))
					{
						holder.album3.setText(music3.album);
						holder.album3.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.album3.setVisibility(View.GONE);
					}
			
					holder.share3.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							Utilities.Share(context, module.share.url.replace("{id}", music3.id), music3.song,"",module.share);
						}
					});
					
					if(Utilities.hasValue(module.detail))
					{
						holder.card3.setTag(music3);
						holder.card3.setOnClickListener(clickButtonCardListener);
					}
					
					if(Utilities.hasValue(module.buy.image) && Utilities.isURI(module.buy.image))
					{
						ImageLoader.download(context,holder.button_buy3,module.buy.image,buttonW,0,false,true);
						holder.button_buy3.setTag(music3);
						holder.button_buy3.setOnClickListener(clickButtonBuyListener);
					}	
				}
				else
				{
					// A row with fewer than three songs blanks its third slot the same way.
					holder.card3.setVisibility(View.INVISIBLE);
				}
                break;
            case 9://CARD DESIGN
            	// Single-card design: the entry is a FeedItem whose item is Music, and images are
            	// requested at 30 percent of the screen width.
            	int buttonCardSingle=(int)Math.round(imgWidth*0.3);
				
				Music music = (Music) ((FeedItem) getItem(position)).item;
				holder.picture.setVisibility(View.VISIBLE);
						
                if(music.preview_pictures!=null && music.preview_pictures.length>0 && (Utilities.hasValue(music.preview_pictures[0]))) 
                {
                	ImageLoader.downloadWithHolder(context, holder.picture, music.preview_pictures[0].replace("\\", ""), buttonCardSingle,buttonCardSingle, true, false);
                }
                
                holder.player.setVisibility(View.GONE);
	            if(module.preview.show)
		        {
	            	if(Utilities.hasValue(module.preview.imagePlay))
					{
		            	// The stop image is chosen as in layout 8, but here the button is not
		            	// handed to audioItem.
		            	if(currentIdSong.equals(music.id))
		            	{
		            		ImageLoader.download(context, holder.player, module.preview.imageStop, buttonCardSingle, buttonCardSingle, true, false);
		            	}
		            	else
		            	{
		            		ImageLoader.download(context, holder.player, module.preview.imagePlay, buttonCardSingle, buttonCardSingle, true, false);
		            	}
					}
	            	holder.player.setTag(music);
		            holder.player.setOnClickListener(clickImageButtonPlayerListener);
		        }
				
				holder.artist.setText(music.artist);
				// The price goes through Utilities.setValue with the price settings here, instead
				// of the plain setText used in layout 8.
				Utilities.setValue(holder.price, module.price, music.priceText);
				Utilities.setValue(holder.type_download, module.typedownload, music.priceType);
				
				if(module.ranking.show)
				{
					if(holder.img_rating_1!=null)
					{
						holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_2!=null)
					{
						holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_3!=null)
					{
						holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_4!=null)
					{
						holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_5!=null)
					{
						holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
				}
				
				if(module.artist.show && Utilities.hasValue(music.artist))
				{
					holder.artist.setText(music.artist);
					holder.artist.setVisibility(View.VISIBLE);
				}
				if(module.song.show && Utilities.hasValue(music.song))
				{
					holder.song.setText(music.song);
					holder.song.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.song.setVisibility(View.GONE);
				}
				
				if(module.album.show && Utilities.hasValue(music.album))
				{
					holder.album.setText(music.album);
					holder.album.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.album.setVisibility(View.GONE);
				}
		
				// share is checked for null here, so the single-card and wallet layout resources
				// may leave out the share icon.
				if(holder.share!=null)
				{
					holder.share.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							Utilities.Share(context, module.share.url.replace("{id}", music.id), music.song,"",module.share);
						}
					});
				}
				
				if(Utilities.hasValue(module.detail))
				{
					holder.card.setTag(music);
					holder.card.setOnClickListener(clickButtonCardListener);
				}
				
				if(Utilities.hasValue(module.buy.image) && Utilities.isURI(module.buy.image))
				{
					ImageLoader.download(context,holder.button_buy,module.buy.image,buttonCardSingle,0,false,true);
					holder.button_buy.setTag(music);
					holder.button_buy.setOnClickListener(clickButtonBuyListener);
				}
            	break;
				// The wallet design binds the same Music fields as the single card; only the box
				// and the image sizes differ.
				case 12:
				//Inflar música por item de wallet Móvil, la info es igual pero cambia la caja.
				int buttonW_Wallet=(int)Math.round(imgWidth*0.34);
				// Wallet sizes: with a 1080 px width, the cover and play images are round(367.2) =
				// 367 px and the buy image round(658.8) = 659 px wide.
				int buyButtonW_Wallet=(int)Math.round(ConfigManager.getWidth()*0.61);
				
				Music music2 = (Music) ((FeedItem) getItem(position)).item;
				
				holder.picture.setVisibility(View.VISIBLE);
		                		
	            if(music2.preview_pictures!=null && music2.preview_pictures.length>0 && (Utilities.hasValue(music2.preview_pictures[0]))) 
	            {
	            	ImageLoader.downloadWithHolder(context, holder.picture, music2.preview_pictures[0].replace("\\", ""), buttonW_Wallet,buttonW_Wallet, true, false);
	            }
	            
	            holder.player.setVisibility(View.GONE);
	            if(module.preview.show)
		        {
	            	if(Utilities.hasValue(module.preview.imagePlay))
					{
		            	if(currentIdSong.equals(music2.id))
		            	{
		            		ImageLoader.download(context, holder.player, module.preview.imageStop, buttonW_Wallet, buttonW_Wallet, true, false);
		            	}
		            	else
		            	{
		            		ImageLoader.download(context, holder.player, module.preview.imagePlay, buttonW_Wallet, buttonW_Wallet, true, false);
		            	}
					}
	            	holder.player.setTag(music2);
		            holder.player.setOnClickListener(clickImageButtonPlayerListener);
		        }
				
				holder.artist.setText(music2.artist);
				Utilities.setValue(holder.price, module.price, music2.priceText);
				Utilities.setValue(holder.type_download, module.typedownload, music2.priceType);
				
				if(module.ranking.show)
				{
					if(holder.img_rating_1!=null)
					{
						holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_2!=null)
					{
						holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_3!=null)
					{
						holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_4!=null)
					{
						holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
					if(holder.img_rating_5!=null)
					{
						holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(music2.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
					}
				}
				
				if(module.artist.show && Utilities.hasValue(music2.artist))
				{
					holder.artist.setText(music2.artist);
					holder.artist.setVisibility(View.VISIBLE);
				}
				if(module.song.show && Utilities.hasValue(music2.song))
				{
					holder.song.setText(music2.song);
					holder.song.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.song.setVisibility(View.GONE);
				}
				
				if(module.album.show && Utilities.hasValue(music2.album))
				{
					holder.album.setText(music2.album);
					holder.album.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.album.setVisibility(View.GONE);
				}
		
				if(holder.share!=null)
				{
					holder.share.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							Utilities.Share(context, module.share.url.replace("{id}", music2.id), music2.song,"",module.share);
						}
					});
				}
				
				if(Utilities.hasValue(module.detail))
				{
					holder.card.setTag(music2);
					holder.card.setOnClickListener(clickButtonCardListener);
				}
				
				if(Utilities.hasValue(module.buy.image) && Utilities.isURI(module.buy.image))
				{
					// The wallet buy button is requested at 61 percent of the screen width, much
					// wider than the 30 percent used by the other designs.
					ImageLoader.download(context,holder.button_buy,module.buy.image,buyButtonW_Wallet,0,false,true);
					holder.button_buy.setTag(music2);
					holder.button_buy.setOnClickListener(clickButtonBuyListener);
				}
				break;
			}
		}
		
	// Returns the inflated or recycled row, with its holder left in the tag for the next time the
	// row is recycled.
	return v;	
	}	
}
