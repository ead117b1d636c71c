/*
 * Shows the detail screen for one music item that can be bought and downloaded, with optional
 * price buttons, other songs from the same album, preview playback, wishlist, rating and share.
 * onCreateView reads the arguments, builds the two grid adapters and creates the holder, so it
 * must run before onActivityCreated, which binds the views through load_detail, fills the price
 * grid and either loads the album in a background task or goes straight to the automatic purchase
 * check. Purchases go through BuyProduct, which either calls BuyProductContinue directly or opens
 * a HelperConfirm dialog whose success callback calls it. Preview playback keeps its state in
 * audioItem, currentIdSong, currentImageButtonPlayer and the icon size fields, which this class
 * does not declare and so inherits from MusicPlayFragment.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.MusicAlbumAdapter;
import com.lanbelix.app.lib.adapter.MusicPriceAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.model.FeedWishList;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.ui.CustomGridView;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;

/**
 * @brief Detalhe de uma musica para download.
 */
public class ModuleDownloadMusicDetailFragment extends MusicPlayFragment implements HelperConfirm.HelperConfirmInterface {

	/** Definicao do modulo. */
	protected ModuleDownloadMusicDetail moduleDetail;
	/**
	 * Musica exibida
	 */
	protected Music _itemMusic;
	/**
	 * Price grid; it gets its adapter in onActivityCreated only when the module has buy types and
	 * the music has at least one price.
	 */
	CustomGridView gridview_price;
	/**
	 * Album grid; it gets its adapter only when the background album load returns more than one
	 * item.
	 */
	CustomGridView gridview_album;
	View rootView;
	/**
	 * View references; created at the end of onCreateView and filled by load_detail, so its fields
	 * stay null until onActivityCreated runs.
	 */
	protected ViewHolder holder;
	/**
	 * Id of the file to buy. It starts as the "productId" argument, is replaced by the FileId of
	 * whichever price button is clicked, and is also put in place of "{id}" in the share URL.
	 */
	protected String _productId;
	/**
	 * Price text used in the confirmation message; only a price button click sets it, so before
	 * any click it is null.
	 */
	protected String _productPrice;
	MusicPriceAdapter adapterPrice;
	MusicAlbumAdapter adapterAlbum;
	Context _context;
	/**
	 * The value "ok" makes the screen start a purchase by itself once loading ends; BuyProduct's
	 * confirmation branch sets it to "nok" after its first use.
	 */
	String _autoDownload;
	/**
	 * Refers to this fragment and is handed to HelperConfirm, so the dialog result comes back to
	 * onConfirmSuccess or onConfirmCancel.
	 */
	HelperConfirm.HelperConfirmInterface confirmListener;
	/**
	 * Construtor.
	 */
	public static Fragment newInstance(Bundle data) {
		ModuleDownloadMusicDetailFragment fragment = new ModuleDownloadMusicDetailFragment();
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * Monta a tela de detalhe.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_moduleItem = getArguments().getParcelable("module");
		_itemMusic= (Music)getArguments().getParcelable("feedItem");
		_productId = getArguments().getString("productId");
		_autoDownload = getArguments().getString("autodownload");
		confirmListener=this;
		// The module item must carry a ModuleDownloadMusicDetail, because it is cast here and its
		// settings drive the rest of the screen.
		moduleDetail = (ModuleDownloadMusicDetail) _moduleItem.item;
		if(moduleDetail.layout.equals("6")){
			rootView = inflater.inflate(R.layout.music_template_detail, container, false);
	    };
		
		// Application context kept for the album task and for color resources, which are read
		// after the view callbacks return.
		_context=getActivity().getApplicationContext();
		_a = (TerraLApplication) getActivity().getApplication();
		
		adapterPrice= new MusicPriceAdapter(getActivity(), moduleDetail);
		// Each price buy button carries its position in the price list as its tag. The listener
		// takes FileId and priceText from that entry before buying, so a tag of 1 buys the second
		// price.
		adapterPrice.setOnClickBuyButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_productId = _itemMusic.price.get((Integer)v.getTag()).FileId;
				_productPrice=_itemMusic.price.get((Integer)v.getTag()).priceText;
				BuyProduct();
			}
		});
		
		adapterAlbum = new MusicAlbumAdapter(getActivity(),moduleDetail,_itemMusic.artist);
		adapterAlbum.setOnClickCardButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickShowDetailMusic(v);
			}
		});
		
		// On release, the button's drawable is drawn into a bitmap the size of the view and the
		// pixel under the finger is read. A visible pixel toggles the preview and a fully
		// transparent one opens the song's detail. Returning false leaves the event to the view's
		// other handlers.
		adapterAlbum.setOnTouchImageButtonPlayerListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_UP == event.getAction()) {
	        	    int x = (int)event.getX();
	        	    int y = (int)event.getY();
	        	    // Releases outside the view are ignored; this also keeps getPixel inside the
	        	    // bitmap, which throws for coordinates outside it.
	        	    if (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
	        	    	return false;
	        	    ImageButton im = ((ImageButton) v);
	        	    Drawable bd = im.getDrawable();
	        	    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
	        	    Canvas canvas = new Canvas(bitmap);
	        	    bd.draw(canvas);
	        	    final int pixel = bitmap.getPixel(x, y);
	        	    if (Color.alpha(pixel) != 0) {
	        	    	// The button width becomes the icon size used in the preview icon URLs
	        	    	// that clickPlayerMusic builds.
	        	    	player_icon_size=""+v.getWidth();
	        	    	clickPlayerMusic(v);
					}
	        	    else{
	        	    	clickShowDetailMusic(v);
	        	    }
				}
				return false;
			}
		});
		
		gridview_price = (CustomGridView) rootView.findViewById(R.id.gridView_price);
		gridview_price.setExpanded(true);
		// Columns are as wide as the configured width and AUTO_FIT places as many as fit in a row;
		// setExpanded is set the same way on both grids.
		gridview_price.setColumnWidth(ConfigManager.getWidth());
		gridview_price.setNumColumns(android.widget.GridView.AUTO_FIT);
	
		gridview_album = (CustomGridView) rootView.findViewById(R.id.gridView_album);
		gridview_album.setExpanded(true);
		gridview_album.setColumnWidth(ConfigManager.getWidth());
		gridview_album.setNumColumns(android.widget.GridView.AUTO_FIT);
		// With false the image branch is skipped, so this call is fine even though holder is only
		// created on the next line.
		setAlbumHeader(false);
		holder= new ViewHolder();

		return rootView;
	}

	
	private void onClickBuy(View v){
		_productId = (String) v.getTag();
	
	}
	
	

	/**
	 * The view's tag must be a Music. It records a download trail "appcreator|<alias>|<section
	 * label>" on the application, then opens the current section's target with that song as
	 * "feedItem", id "music_<id>" and the history flag set.
	 */
	private void clickShowDetailMusic(View view) {
		Music it = (Music) view.getTag();
		_a.sectionDownload = "appcreator" + "|" + ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().alias + "|" + ((iBaseActivity) getActivity()).getSection().header.label; // rastro para downloads

		Bundle data = new Bundle();
		data.putBoolean("HISTORY", true);
		data.putString("id", "music_" + it.id);
		data.putString("TAG", ((iBaseActivity) getActivity()).getSection().id);
		data.putParcelable("feedItem", it);
		Utilities.openTarget(getActivity(), ((iBaseActivity) getActivity()).getSection().id, data, true);
	}

	/**
	 * Callback para o toque do click do player
	 */
	@Override
	public void clickPlayerMusic(final View v){
		// Toggles the preview for the tapped button. It shows the stop icon on that button, and if
		// a preview is already playing it restores that button's play icon and stops and releases
		// it. A second tap on the playing song only clears currentIdSong, so it stops; any other
		// song becomes the current one and starts. Errors are only logged.
		try {
			final Music itemMusicFinal = (Music) v.getTag();
			final String imageUrlAudioPlayIcon;
			String imageUrlAudioStopIcon;
			ModuleDownloadMusicDetail moduleDetail = this.moduleDetail;
			
			
			imageUrlAudioPlayIcon = "http://img.media.example/framework2/ImgPreview.aspx?f=png&w="+player_icon_size+"&file="+Utilities.EncodeURL(moduleDetail.preview.imagePlay);
			imageUrlAudioStopIcon = "http://img.media.example/framework2/ImgPreview.aspx?f=png&w="+player_icon_size+"&file="+Utilities.EncodeURL(moduleDetail.preview.imageStop);
			
			
			// The stop icon is loaded only when the module defines one; without it the button
			// keeps its current image.
			if (Utilities.hasValue(moduleDetail.preview.imageStop))
				ImageLoader.download(getActivity().getApplicationContext(), (ImageButton) v, imageUrlAudioStopIcon, moduleDetail.preview.imageStop);
			

			if (this.audioItem != null) {
				
				// Uses the icon size saved when that preview started, since player_icon_size may
				// already hold the new button's width.
				String iconAudio = "http://img.media.example/framework2/ImgPreview.aspx?f=png&w="+player_current_icon_size+"&file="+Utilities.EncodeURL(moduleDetail.preview.imagePlay);
				ImageLoader.download(getActivity().getApplicationContext(), this.currentImageButtonPlayer, iconAudio, moduleDetail.preview.imagePlay);
								
				try {
					this.audioItem.stop();
					this.audioItem.release();
					this.audioItem = null;
				}catch (Exception er) {
					TBLog.d("player", er.getMessage());
				}
			}
			
			// Trace: tapping A plays it and stores "A"; tapping A again stops it, matches, resets
			// to "" and returns; tapping B afterwards stops A and stores "B". currentIdSong has to
			// be non-null here.
			if (this.currentIdSong.equals(itemMusicFinal.id)) {
				this.currentIdSong = "";
				return;
			}
			
			_a.isPlayLoading=true;
			// The size and button are saved so that the next call can restore this button's play
			// icon at its own size.
			this.player_current_icon_size=this.player_icon_size;
			this.currentIdSong = itemMusicFinal.id;
		    this.currentImageButtonPlayer = (ImageButton) v;
		    
			this.audioItem = new AudioItem(getActivity().getApplicationContext(),imageUrlAudioPlayIcon,imageUrlAudioStopIcon);
			
			// The playback start is posted to the UI thread, since it changes the button passed
			// in.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					audioItem.setDataSourceAndPlay((ImageButton)v,itemMusicFinal.portal_id, currentIdSong);
				}
			});
			
		} catch (Exception e) {
			TBLog.d("player", e.getMessage());
		}
	} 
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// load_detail relies on rootView and holder from onCreateView, so this hook must come
		// after that method.
		super.onActivityCreated(savedInstanceState);
		load_detail();
		
		if (moduleDetail.buy_types.size() > 0 && _itemMusic.price.size() > 0){
			adapterPrice.add(_itemMusic.price);
			gridview_price.setAdapter(adapterPrice);
		}
	  
		//Load album songs
		if(moduleDetail.album_songs.show){
			reloadSongs();
		}else{
			autoBuyProduct();		
		}
		
	
	}
    
	/**
	 * A purchase starts only when the "autodownload" argument is exactly "ok"; a null or empty
	 * value does nothing.
	 */
	private void autoBuyProduct(){
		if (Utilities.hasValue(_autoDownload) && _autoDownload.equals("ok")){
			BuyProduct();
		}
	}

	/**
	 * The current album load, kept so reloadSongs and onStop can cancel it.
	 */
	private task_load_album task;

	private void reloadSongs() {
		// An unfinished earlier load is cancelled first; a cancelled AsyncTask gets onCancelled
		// instead of onPostExecute, so only the new load fills the grid.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);

		task = new task_load_album();
    	task.execute();
	
		//cache error images
		loadCacheImage(moduleDetail.error.image);
		loadCacheImage(moduleDetail.errordownload.image);
		loadCacheImage(moduleDetail.notification.image);
		
	}
	
	/**
	 * Loads the album list off the main thread. On the main thread it does nothing if the fragment
	 * has lost its activity. A null result only runs the automatic purchase check. A list of one
	 * item leaves the album section hidden. Two or more items show the header and fill the album
	 * grid before the same check.
	 */
	private class task_load_album extends AsyncTask<Void, Void, ArrayList<FeedItem>>{

		@Override
		protected void onPreExecute(){

		}

		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<FeedItem> doInBackground(Void... params) {
			// If the task was cancelled before it started, the network call is skipped.
			if (isCancelled())
				return null;
			try {
				// Any exception becomes a null result, which onPostExecute treats as no album.
				return (ArrayList) FeedMusic.listAlbum(_context, _itemMusic.portal_id, _itemMusic.albumId, moduleDetail.types);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<FeedItem> result){
			if (getActivity() == null)
				return;

			if (result == null) {
				autoBuyProduct();
				return;
			}
			
			if(result.size() >1){
				setAlbumHeader(true);
				adapterAlbum.add(result);
				gridview_album.setAdapter(adapterAlbum);
			}
			autoBuyProduct();		
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	

	/**
	 * Only non-empty values that are URIs are cached, requested from the preview service at the
	 * configured width.
	 */
	private void loadCacheImage(String image){
		if (Utilities.hasValue(image) && Utilities.isURI(image)) {
			String imageURL = "http://img.media.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() +
					"&file=" + Utilities.EncodeURL(image);
			_a.getCache().downloadSetCache(getActivity(), imageURL);
		}
	}
	
	private void load_detail() {
		// Binds every holder view from rootView, then shows, hides and styles them according to
		// the module settings.
		holder.picture = (ImageView) rootView.findViewById(R.id.iv_picture);
		holder.img_play= (ImageButton)rootView.findViewById(R.id.ib_player);
		holder.share = (ImageView) rootView.findViewById(R.id.iv_share);
		holder.card = rootView.findViewById(R.id.ll_card);
		holder.wish_list = (ImageView) rootView.findViewById(R.id.iv_wishlist);
		holder.song= (TextView) rootView.findViewById(R.id.tv_song);
		holder.price= (TextView) rootView.findViewById(R.id.tv_price);
		holder.view_rating=rootView.findViewById(R.id.view_rating);
		holder.album= (TextView) rootView.findViewById(R.id.tv_album);
		holder.artist= (TextView) rootView.findViewById(R.id.tv_artist);
		holder.img_rating_1=(ImageView) rootView.findViewById(R.id.img_rating_1);
		holder.img_rating_2=(ImageView) rootView.findViewById(R.id.img_rating_2);
		holder.img_rating_3=(ImageView) rootView.findViewById(R.id.img_rating_3);
		holder.img_rating_4=(ImageView) rootView.findViewById(R.id.img_rating_4);
		holder.img_rating_5=(ImageView) rootView.findViewById(R.id.img_rating_5);
		holder.button_buy=(ImageView) rootView.findViewById(R.id.ib_buy_button);
		
		
		int width = 0, height = 0;

		Object item = _itemMusic;
		
		// Only width is used below, as the requested size of the main picture.
		width = ConfigManager.getWidth();
		height = ConfigManager.getHeight();
		width = Math.round((float) width);
		height = Math.round((float) width);


		holder.card.setVisibility(View.VISIBLE);
		final ModuleDownloadMusicDetail _module = moduleDetail;
		
		// INVISIBLE hides the share icon but keeps its space in the layout.
		if(!Utilities.hasValue(_module.share.url)){
			holder.share.setVisibility(View.INVISIBLE);
		}
				
		if (!_module.wishlist.show) {
			holder.wish_list.setVisibility(View.INVISIBLE);
		} 
			
		//Carregando imagens
    	Music it = (Music) item;
    	// The picture, play icon, tag and touch listener are all set only when preview_pictures is
    	// non-null.
    	if (it.preview_pictures != null) {
    		if (it.preview_pictures.length > 0 && Utilities.hasValue(it.preview_pictures[0])) {
    			String url = "http://img.media.example/framework2/ImgPreview.aspx?w=" + width +
                        "&file=" + Utilities.EncodeURL(it.preview_pictures[0].replace("\\", ""));
    			ImageLoader.download(getActivity(), holder.picture, url, it.preview_pictures[0]);
    		}
    		
    		if (Utilities.hasValue(_module.preview.imagePlay)) {
    			ImageLoader.download(getActivity(), holder.img_play,_module.preview.imagePlay, ConfigManager.getWidth(), 0, false, true);
    		}
    		// The Music tag is what clickPlayerMusic reads to know which song to play.
    		holder.img_play.setTag(it);
    		// Same visible-pixel test as the album buttons, but a transparent touch does nothing
    		// and the icon size is the configured width.
    		holder.img_play.setOnTouchListener(new View.OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if(MotionEvent.ACTION_UP == event.getAction()) {
    	       	    int x = (int)event.getX();
    	       	    int y = (int)event.getY();
    	       	    if (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
    	       	    	return false;
    	       	    ImageButton im = ((ImageButton) v);
    	       	    Drawable bd = im.getDrawable();
    	       	    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    	       	    Canvas canvas = new Canvas(bitmap);
    	       	    bd.draw(canvas);
    	       	    final int pixel = bitmap.getPixel(x, y);
    	       	    if (Color.alpha(pixel) != 0) {
    	       	    	
    	       	    	player_icon_size=""+ConfigManager.getWidth();
    	       	    	clickPlayerMusic(v);
    				}
    			}
    			return false;
    			}
    		});
    	}
    	
		
		// The icon shows whether the key "music_<id>" is stored. A click removes it or adds the
		// song under the "music_" prefix, and the icon changes only when that store call returns
		// true. Errors are ignored.
		if (_module.wishlist.show && Utilities.hasValue(_module.wishlist.image) && Utilities.isURI(_module.wishlist.image)) {
			final Music itemMusicFinal = it;
			FeedWishList wishList = new FeedWishList(getActivity());
			if (wishList.existsJsonString("music_" + itemMusicFinal.id)) {
				ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.imageOn, ConfigManager.getWidth(), 0, false, true);
			} else
				ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.image, ConfigManager.getWidth(), 0, false, true);

			holder.wish_list.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						FeedWishList wishItem = new FeedWishList(getActivity());
						if (wishItem.existsJsonString("music_" + itemMusicFinal.id)) {
							if (wishItem.deleteJsonString("music_" + itemMusicFinal.id))
								ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.image, ConfigManager.getWidth(), 0, false, true);
						
						} else {
							if (wishItem.addJsonString(itemMusicFinal.toString(), "music_"))
								ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.imageOn, ConfigManager.getWidth(), 0, false, true);
						}
					} catch (Exception er) {
					}
				}
			});
		}
		
		if (_module.ranking.show) {
			try {
				// Star n turns yellow when the rating is at least n, otherwise grey; a rating
				// "3.5" gives stars 1 to 3 yellow and 4 to 5 grey. A rating that cannot be parsed
				// is caught and leaves the stars as laid out.
				Utilities.setColorFilter(holder.img_rating_1, _context.getResources().getString(Float.valueOf(  ((Music)item).rating)>=1?R.color.yellow:R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_2, _context.getResources().getString(Float.valueOf(  ((Music)item).rating)>=2?R.color.yellow:R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_3, _context.getResources().getString(Float.valueOf(  ((Music)item).rating)>=3?R.color.yellow:R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_4, _context.getResources().getString(Float.valueOf(  ((Music)item).rating)>=4?R.color.yellow:R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_5, _context.getResources().getString(Float.valueOf(  ((Music)item).rating)>=5?R.color.yellow:R.color.cinza));
			} catch (Exception e) {}
		}else{
			holder.img_rating_1.setVisibility(View.GONE);
			holder.img_rating_2.setVisibility(View.GONE);
			holder.img_rating_3.setVisibility(View.GONE);
			holder.img_rating_4.setVisibility(View.GONE);
			holder.img_rating_5.setVisibility(View.GONE);	
		}
		
		// Artist, song and album are hidden first and shown, with the module style, only when the
		// module flag is on and the value is non-empty.
		holder.artist.setVisibility(View.GONE);	
		if (_module.artist.show && Utilities.hasValue(((Music)item).artist)) {
			holder.artist.setText(((Music)item).artist);
			holder.artist.setVisibility(View.VISIBLE);
			Utilities.setStyle(_context, holder.artist, _module.artist.style);	
		}
		
		holder.song.setVisibility(View.GONE);	
		if (_module.song.show && Utilities.hasValue(((Music)item).song)) {
			holder.song.setText(((Music)item).song);
			holder.song.setVisibility(View.VISIBLE);
			Utilities.setStyle(_context, holder.song, _module.song.style);	
		}
		
		
		holder.album.setVisibility(View.GONE);	
		if (_module.album.show && Utilities.hasValue(((Music)item).album)) {
			holder.album.setText(((Music)item).album);
			holder.album.setVisibility(View.VISIBLE);
			Utilities.setStyle(_context, holder.album, _module.album.style);	
		}
    	
    	// Each star sends its own number as the new rating; the stars repaint only after the
    	// server accepts it.
    	holder.img_rating_1.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SetRanting("1");
    		}
    	});
    	
    	holder.img_rating_2.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SetRanting("2");
    		}
    	});
    	
    	holder.img_rating_3.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SetRanting("3");
    		}
    	});
    	
    	holder.img_rating_4.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SetRanting("4");
    		}
    	});
    	
    	holder.img_rating_5.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			SetRanting("5");
    		}
    	});
    	

    	// Shares using the song title as the title.
    	final Music itemMusicFinal = (Music) item;
    	holder.share.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			Share(itemMusicFinal.song);
    		}
    	});
    	
	}
	
	/**
	 * Filled by load_detail.
	 */
	protected class ViewHolder {
		public View card;
		public ImageView picture;
		public View picture_area;
		public TextView song;
		public TextView price;
		public View view_rating;
		public TextView album;
		public TextView artist;
		public ImageView img_rating_1;
		public ImageView img_rating_2;
		public ImageView img_rating_3;
		public ImageView img_rating_4;
		public ImageView img_rating_5;
		public ImageView img_play;
		public ImageView share;
		public ImageView wish_list;
		public ImageView button_buy;

	}
	
	/**
	 * @brief Realiza a compra da musica
	 */
	public void BuyProduct() {
		
		
		// Without the notification confirm flag the purchase goes ahead directly.
		if(!((ModuleDownloadMusicDetail)moduleDetail).notification.confirm){
			BuyProductContinue();
		}else{
			// An "ok" autodownload skips the dialog once and is then set to "nok", so later
			// purchases ask for confirmation.
			if (Utilities.hasValue(_autoDownload) && _autoDownload.equals("ok")){
			BuyProductContinue();
			_autoDownload="nok";
			}else{
				// The message is filled with the song name and _productPrice; accepting leads to
				// onConfirmSuccess.
				new HelperConfirm(confirmListener).alert(getActivity(),null,String.format(getString(R.string.helper_confirm_message),_itemMusic.song,_productPrice),getString(R.string.cancel) ,getString(R.string.accept));
			}
			
		}
		
	}
	
	/**
	 * Opens BuyProcessActivity with the chosen product id, the module, the current section id and
	 * the music item.
	 */
	public void BuyProductContinue() {
		
		Intent it = new Intent(getActivity(), BuyProcessActivity.class);
		Bundle data = new Bundle();
		data.putString("id", _productId);
		data.putParcelable("module", (ModuleDownloadMusicDetail) _moduleItem.item);
		data.putString("section", ((iBaseActivity) getActivity()).getSection().id);
		data.putParcelable("feedItem", _itemMusic);
		it.putExtras(data);
		getActivity().startActivity(it);
		
	}
	
	/**
	 * @brief Realiza o compartilhamento
	 */
	public void Share(String title) {
		// "{id}" in the share URL is replaced with the current product id.
		Utilities.Share(getActivity(), moduleDetail.share.url.replace("{id}", _productId), title, "", moduleDetail.share);
	}   
	
	
	/**
	 * Each click starts a new task; tasks that are already running are not cancelled.
	 */
	private void SetRanting(String raiting){
		SetRantingTask task = new SetRantingTask();
   	 	task.execute(raiting);
	}
 
	
	/**
	 * doInBackground returns the rating when FeedMusic.setRating returns true, and "" when it
	 * returns false or throws. onPostExecute repaints the stars only for a non-empty result, with
	 * the same at-least-n rule as load_detail.
	 */
	private class SetRantingTask extends AsyncTask<String, String, String> {
	        
	        @Override
	        protected String doInBackground(String... raiting) {
	        	
	        	
	        	try {
					String _raiting =raiting[0];
					if(FeedMusic.setRating(_a,_itemMusic.portal_id, _itemMusic.id, _raiting)){
					return _raiting;
					}
					
				} catch (Exception e) {
					return "";
				}
	        	
	        	return "";
	        }

	        @Override
	        protected void onPostExecute(String raiting) {
	        	if(Utilities.hasValue(raiting)){
	        	try {
					Utilities.setColorFilter(holder.img_rating_1, _context.getResources().getString(Float.valueOf(raiting)>=1?R.color.yellow:R.color.cinza));
					Utilities.setColorFilter(holder.img_rating_2, _context.getResources().getString(Float.valueOf(raiting)>=2?R.color.yellow:R.color.cinza));
					Utilities.setColorFilter(holder.img_rating_3, _context.getResources().getString(Float.valueOf(raiting)>=3?R.color.yellow:R.color.cinza));
					Utilities.setColorFilter(holder.img_rating_4, _context.getResources().getString(Float.valueOf(raiting)>=4?R.color.yellow:R.color.cinza));
					Utilities.setColorFilter(holder.img_rating_5, _context.getResources().getString(Float.valueOf(raiting)>=5?R.color.yellow:R.color.cinza));
				} catch (Exception e) {
					
				}
	        	}
	        	
	        }
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancelling an unfinished album load means its onPostExecute never runs, so neither the
		// album grid nor the automatic purchase follows.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);

	}
	
	@Override
	 public void onDestroy() {
	  super.onDestroy();
	  // The preview is stopped and released only while it is still playing.
	  if (this.audioItem != null) {
		  if (this.audioItem.isPlaying()) {
			  this.audioItem.stop();
	    	  this.audioItem.release();
			  this.audioItem = null;
		  }
	  }
	 }
	
	@Override
	public void onConfirmSuccess() {
		TBLog.i("onSuccess", "onSuccess");
		// The user accepted the dialog, so the purchase continues with the product chosen before
		// it.
		BuyProductContinue();
	}
	
	/**
	 * Cancelling leaves the chosen product and price as they are.
	 */
	@Override
	public void onConfirmCancel() {
		
	}
	
	/**
	 * The view iv_album_header is always hidden. When show is true, album songs are enabled and
	 * the album image is a URI, that image is loaded with a loading indicator into holder.picture,
	 * so holder must already exist.
	 */
	public void setAlbumHeader(boolean show) {
		ImageView albumHeader = (ImageView) rootView.findViewById(R.id.iv_album_header);
		albumHeader.setVisibility(View.GONE);
		if (show && moduleDetail.album_songs.show && Utilities.isURI(moduleDetail.album_songs.image)) {
			String url = "http://img.media.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(moduleDetail.album_songs.image);
			ImageLoader.downloadLoading(_context, holder.picture, url, moduleDetail.album_songs.image);
		}
	}
}
