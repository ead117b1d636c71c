/*
 * Shows the detail screen for one music item passed in the fragment arguments: a resizable picture
 * section, song, artist and album texts, star rating, wishlist and share buttons, a preview
 * player, a price grid and an optional grid of the album's other songs. onCreateView reads the
 * arguments and builds the adapters and grids; onActivityCreated then binds the views through
 * load_detail, fills the price grid, and either loads the album list in the background or goes
 * straight to the auto-purchase check. Every purchase passes through BuyProduct, which opens
 * BuyProcessActivity either directly or after a confirm dialog answered through onConfirmSuccess.
 * The main play button and the album grid buttons share one AudioItem and one current-song record,
 * so starting one preview stops the other.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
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

public class ModuleDownloadMusicDetailBlurFragment extends MusicPlayFragment implements HelperConfirm.HelperConfirmInterface{
	
	/**
	 * Holds the views that load_detail looks up once in rootView, so later listeners and the
	 * rating task can reach them without searching again.
	 */
	private class ViewHolder {
		View card;
		View view_rating;
		ImageView share;
		TextView song;
		TextView price;
		TextView album;
		TextView artist;
		ImageView img_rating_1;
		ImageView img_rating_2;
		ImageView img_rating_3;
		ImageView img_rating_4;
		ImageView img_rating_5;
		ImageView button_buy;
		ImageView picture;
		ImageView pictureBack;
		FrameLayout section_image;
		View picture_area;
		ImageView img_play;
		ImageView wish_list;
	}
	
	Context _context;	
	Music _itemMusic;
	/**
	 * _productId starts from the "productId" argument and is replaced by the FileId of whichever
	 * price row's buy button was tapped; _productPrice is only set by that tap and is used in the
	 * confirm message.
	 */
	String _productId, _productPrice;
	ModuleDownloadMusicDetail moduleDetail;
	ViewHolder holder;
	CustomGridView gridview_price,gridview_album;
	MusicPriceAdapter adapterPrice;
	MusicAlbumAdapter adapterAlbum;
	/**
	 * The running album load; reloadSongs and onStop cancel it when it has not finished, so only
	 * one load is in flight.
	 */
	private AsyncTask<Void, Void, ArrayList<FeedItem>> task;
	View rootView;
	/**
	 * Only the value "ok" triggers a purchase without a tap; BuyProduct sets it to "nok" once
	 * used, so the automatic purchase happens at most once.
	 */
	String _autoDownload;

	/**
	 * Every value onCreateView reads ("module", "feedItem", "productId", "autodownload") must be
	 * in extras, since getArguments is used without a null check.
	 */
	public static Fragment newInstance(Bundle extras) {
		ModuleDownloadMusicDetailBlurFragment f = new ModuleDownloadMusicDetailBlurFragment();
		f.setArguments(extras);
		return f;
	}

	public ModuleDownloadMusicDetailBlurFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_moduleItem = getArguments().getParcelable("module");
		_itemMusic = getArguments().getParcelable("feedItem");
		_productId = getArguments().getString("productId");
		_autoDownload = getArguments().getString("autodownload");
		// Set before any purchase can start, because BuyProduct passes this listener to
		// HelperConfirm and the dialog's answer returns to onConfirmSuccess.
		confirmListener = this;
		
		moduleDetail = (ModuleDownloadMusicDetail) _moduleItem.item;
		rootView = inflater.inflate(R.layout.layout_music_detail_blur, container, false);

		// The application context is kept so that the background album load and the rating updates
		// do not hold the activity.
		_context = getActivity().getApplicationContext();
		_a = (TerraLApplication) getActivity().getApplication();

		adapterPrice = new MusicPriceAdapter(getActivity(),moduleDetail);
		adapterPrice.setOnClickBuyButtonListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The price adapter tags each buy button with its row index, which picks the
				// matching entry of the item's price list.
				_productId = _itemMusic.price.get((Integer) v.getTag()).FileId;
				_productPrice = _itemMusic.price.get((Integer) v.getTag()).priceText;
				BuyProduct();
			}
		});
		adapterAlbum = new MusicAlbumAdapter(getActivity(), moduleDetail, _itemMusic.artist);
		adapterAlbum.setOnClickCardButtonListener(new View.OnClickListener() {
			public void onClick(View v) { clickShowDetailMusic(v); }
		});
		// Album grid play buttons react only to ACTION_UP inside the view's bounds; the listener
		// returns false so normal click handling still runs.
		adapterAlbum.setOnTouchImageButtonPlayerListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_UP == event.getAction() && event.getX() >= 0 && event.getY() >= 0 && event.getX() < v.getWidth() && event.getY() < v.getHeight()) {
					int x = (int)event.getX();
					int y = (int)event.getY();
					Drawable d = ((ImageButton) v).getDrawable();
					// Draws the button's drawable into a bitmap the size of the view and reads the
					// pixel under the finger, so a tap on an opaque part of the icon plays the
					// preview and a tap on a transparent part opens the song's detail instead.
					Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(b);
					d.draw(canvas);
					int pixel = b.getPixel(x,y);
					if (Color.alpha(pixel) != 0) {
						// Grid buttons use the screen width minus 20dp as the icon size, while the
						// main button uses the full width; clickPlayerMusic compares these sizes
						// to tell the buttons apart.
						player_icon_size = ""+ (ConfigManager.getWidth() - Utilities.dpToPx(20));
						clickPlayerMusic(v);
				    } else {
						clickShowDetailMusic(v);
					}
				}
				return false;
			}
		});
		gridview_price = (CustomGridView) rootView.findViewById(R.id.gridView_price);
		gridview_price.setExpanded(true);
		// Each column is as wide as the screen, so AUTO_FIT gives one column and each grid shows a
		// single card per row.
		gridview_price.setColumnWidth(ConfigManager.getWidth());
		gridview_price.setNumColumns(GridView.AUTO_FIT);
		
		gridview_album = (CustomGridView) rootView.findViewById(R.id.gridView_album);
		gridview_album.setExpanded(true);
		gridview_album.setColumnWidth(ConfigManager.getWidth());
		gridview_album.setNumColumns(GridView.AUTO_FIT);
		
		// Called with false while holder is still null; with false the method only hides the album
		// header and never touches holder.
		setAlbumHeader(false);
		holder = new ViewHolder();
		return rootView;
	}

	private void onClickBuy(View view) {
		_productId = (String) view.getTag();
	}

	/**
	 * Opens the detail of the tapped album song in the current section, with id "music_" plus the
	 * song id and the song itself as "feedItem", which is the same shape of arguments this
	 * fragment reads.
	 */
	private void clickShowDetailMusic(View view) {
		final Music itemMusicFinal = (Music) view.getTag();
		// Records which app and section a later download comes from, as "appcreator|alias|section
		// label", on the shared application object.
		_a.sectionDownload = "appcreator|" + ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().alias + "|" + ((iBaseActivity) getActivity()).getSection().header.label;

		Bundle extras = new Bundle();
		extras.putBoolean("HISTORY", true);
		extras.putString("id", "music_" + itemMusicFinal.id);
		extras.putString("TAG", ((iBaseActivity) getActivity()).getSection().id);
		extras.putParcelable("feedItem", itemMusicFinal);
		Utilities.openTarget(getActivity(),((iBaseActivity) getActivity()).getSection().id,extras,true);
	}
	/**
	 * Plays or stops a preview for the Music stored in the button's tag, switching the button
	 * images between the module's play and stop pictures through the preview service at the
	 * current icon width.
	 */
	@Override
	public void clickPlayerMusic(View view) {
		try {
			final Music itemMusicFinal = (Music) view.getTag();
			final ModuleDownloadMusicDetail module = moduleDetail;
			final String img_play   = "http://img.cdn.example/framework2/ImgPreview.aspx?f=png&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(module.preview.imagePlay);
			final String img_stop   = "http://img.cdn.example/framework2/ImgPreview.aspx?f=png&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(module.preview.imageStop);

			// The tapped button shows the stop picture at once, before playback starts.
			if (Utilities.hasValue(module.preview.imageStop)) {
				ImageLoader.download(getActivity().getApplicationContext(), (ImageButton) view, img_stop, module.preview.imageStop);
			}

			// Any earlier player is stopped and released and its button is set back to the play
			// picture at the size it was drawn with, so only one preview plays at a time.
			if (audioItem != null) {
				String img_current = "http://img.cdn.example/framework2/ImgPreview.aspx?f=png&w=" + player_current_icon_size + "&file=" + Utilities.EncodeURL(module.preview.imagePlay);
				ImageLoader.download(getActivity().getApplicationContext(), currentImageButtonPlayer, img_current, module.preview.imagePlay);
				try {
					audioItem.stop();
					audioItem.release();
					audioItem = null;
				} catch (Exception e) {
					TBLog.d("player",e.getMessage());
				}
			}
			// Tapping the button that is already playing only stops it: the song id and the icon
			// size must both match. For example, the same song started from the main button (full
			// width) and then tapped in the album grid (width minus 20dp) restarts it instead of
			// stopping it.
			if (currentIdSong.equals(itemMusicFinal.id) && player_icon_size.equals(player_current_icon_size)) { currentIdSong = ""; return; }

			// Marks playback as loading, then records the song, the size and the button, so the
			// next call can reset this button and detect a second tap.
			_a.isPlayLoading = true;
			player_current_icon_size = player_icon_size;
			currentIdSong = itemMusicFinal.id;
			currentImageButtonPlayer = (ImageButton) view;
			audioItem = new AudioItem(getActivity().getApplicationContext(), img_play, img_stop);
			// Playback is started on the UI thread because AudioItem switches the button images it
			// was given.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					audioItem.setDataSourceAndPlay((ImageButton) view, itemMusicFinal.portal_id, currentIdSong);
				}
			});
		} catch (Exception e) {
			TBLog.d("player",e.getMessage());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// load_detail needs holder, which onCreateView creates; it must run before the grids are
		// filled because the album load and auto-purchase use its views.
		load_detail();
		
		// The price grid appears only when the module defines buy types and the item has at least
		// one price.
		if (moduleDetail.buy_types.size()>0 && _itemMusic.price.size()>0){
			adapterPrice.add(_itemMusic.price);
			gridview_price.setAdapter(adapterPrice);
		}
		// When album songs are shown, the auto-purchase waits until the album load finishes;
		// otherwise it runs now.
		if( moduleDetail.album_songs.show ){
			reloadSongs();
		}else{				
			autoBuyProduct();
		}
	}
	private void autoBuyProduct(){
		if (Utilities.hasValue(_autoDownload) && _autoDownload.equals("ok")){
			BuyProduct();
		}
	}
	private void reloadSongs() {
		// A load still running is cancelled so that an older result cannot overwrite the newer
		// one.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) { task.cancel(true); }
		task = new task_load_album();
		task.execute();
		
		// Prefetches the error, download error and notification images into the app cache so they
		// are ready when those screens appear.
		loadCacheImage(moduleDetail.error.image);
		loadCacheImage(moduleDetail.errordownload.image);
		loadCacheImage(moduleDetail.notification.image);
	}
	private void loadCacheImage(String cache)
	{
		// Empty values and values that are not URIs are skipped; others are fetched through the
		// preview service at screen width.
		if (Utilities.hasValue(cache) && Utilities.isURI(cache))
		{
			String urlFile = "http://img.cdn.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(cache);
			_a.getCache().downloadSetCache(getActivity(), urlFile);
		}
	}
	private class task_load_album extends AsyncTask<Void, Void, ArrayList<FeedItem>> {
		public task_load_album() {
			super();
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected ArrayList<FeedItem> doInBackground(Void... params) {
			// Returns null when cancelled before starting, and also when the feed call throws;
			// onPostExecute treats both the same.
			if (isCancelled()) { return null; }
			ArrayList<FeedItem> list = null;
			try {
				list = (ArrayList) FeedMusic.listAlbum(_context, _itemMusic.portal_id, _itemMusic.albumId,moduleDetail.types);
			} catch (Exception e) {
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<FeedItem> list) {
			// The fragment may be detached by the time the load finishes, so nothing is touched
			// without an activity.
			if (getActivity() == null) { return; }
			if (list == null) { 
				autoBuyProduct();
				return;
			}
			// The album grid and its header appear only when the album holds more than one song;
			// an empty or single-song list leaves them hidden.
			if (list.size() > 1) {
				setAlbumHeader(true);
				adapterAlbum.add(list);
				gridview_album.setAdapter(adapterAlbum);
			}
			// The auto-purchase check runs on both the null and non-null paths, so the
			// "autodownload" argument takes effect whatever the album load returns.
			autoBuyProduct();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * State for dragging the picture section: the tracked pointer, the current height and its
	 * bounds in pixels, and the last y seen.
	 */
	private int mActivePointerId;
	private int mImageSecctionHeight;
	private int mImageSecctionHeightMax;
	private int mImageSecctionHeightMin;
	private float _lastPosY = 0;
	private void load_detail() {
		holder.picture      	= (ImageView) rootView.findViewById(R.id.iv_picture);
		holder.img_play			= (ImageButton) rootView.findViewById(R.id.ib_player);
		holder.share        	= (ImageView) rootView.findViewById(R.id.iv_share);
		holder.card         	= rootView.findViewById(R.id.ll_card);
		holder.wish_list        = (ImageView) rootView.findViewById(R.id.iv_wishlist);
		holder.song         	= (TextView) rootView.findViewById(R.id.tv_song);
		holder.price     		= (TextView) rootView.findViewById(R.id.tv_price);
		holder.view_rating   	= rootView.findViewById(R.id.view_rating);
		holder.album      		= (TextView) rootView.findViewById(R.id.tv_album);
		holder.artist     		= (TextView) rootView.findViewById(R.id.tv_artist);
		holder.img_rating_1 	= (ImageView) rootView.findViewById(R.id.img_rating_1);
		holder.img_rating_2 	= (ImageView) rootView.findViewById(R.id.img_rating_2);
		holder.img_rating_3 	= (ImageView) rootView.findViewById(R.id.img_rating_3);
		holder.img_rating_4 	= (ImageView) rootView.findViewById(R.id.img_rating_4);
		holder.img_rating_5 	= (ImageView) rootView.findViewById(R.id.img_rating_5);
		holder.button_buy 		= (ImageView) rootView.findViewById(R.id.ib_buy_button);
		holder.pictureBack   	= (ImageView) rootView.findViewById(R.id.iv_pictureBack);
		holder.section_image 	= (FrameLayout) rootView.findViewById(R.id.section_image);
		final Music itemMusicFinal = _itemMusic;
		// Both bounds start at half the screen width; for a width of 1080 the section starts 540
		// px high, and the picture's onSuccess later raises the maximum to the loaded bitmap's
		// height.
		float width = Math.round(ConfigManager.getWidth());
		mImageSecctionHeightMax = Math.round(width) / 2;
		mImageSecctionHeightMin = Math.round(width) / 2;
		mImageSecctionHeight = mImageSecctionHeightMax;
		
		holder.card.setVisibility(View.VISIBLE);
		final ModuleDownloadMusicDetail module = moduleDetail;

		// The share button stays in the layout but is hidden when no share URL is set.
		if (!(Utilities.hasValue(module.share.url))) {
			holder.share.setVisibility(View.INVISIBLE);
		}
		if (!module.wishlist.show) {
			holder.wish_list.setVisibility(View.INVISIBLE);
		}
		// The wishlist key is "music_" plus the song id; the icon shows imageOn when the key is
		// stored and image when it is not.
		if (module.wishlist.show && Utilities.hasValue(module.wishlist.image) && Utilities.isURI(module.wishlist.image)) {
			FeedWishList wishlist = new FeedWishList(getActivity());
			if(wishlist.existsJsonString("music_" + itemMusicFinal.id)){
				ImageLoader.download(getActivity(), holder.wish_list, module.wishlist.imageOn,ConfigManager.getWidth(),0,false,true);
			}else{
				ImageLoader.download(getActivity(), holder.wish_list, module.wishlist.image,ConfigManager.getWidth(),0,false,true);
			}
			// Tapping toggles the entry; the icon changes only when the delete or add reports
			// success, and any exception leaves both the list and the icon as they were.
			holder.wish_list.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						FeedWishList wishlist = new FeedWishList(getActivity());
						if(wishlist.existsJsonString("music_" + itemMusicFinal.id)){
							if(wishlist.deleteJsonString("music_" + itemMusicFinal.id)){
								ImageLoader.download(getActivity(), holder.wish_list, module.wishlist.image,ConfigManager.getWidth(),0,false,true);
							}
						}else{
							if (wishlist.addJsonString(itemMusicFinal.toString(), "music_")){
								ImageLoader.download(getActivity(), holder.wish_list, module.wishlist.imageOn,ConfigManager.getWidth(),0,false,true);
							};
						}
					} catch (Exception e) { }
				}
			});
		}
		// A star is filled when the rating is at least its position, so a rating of 3.5 fills
		// stars one to three; an unparsable rating throws and leaves the layout's default images.
		if (module.ranking.show==true) {
			try {
				holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemMusicFinal.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemMusicFinal.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemMusicFinal.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemMusicFinal.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
				holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(itemMusicFinal.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
			} catch (Exception ex) {}
		} else {
			holder.img_rating_1.setVisibility(View.GONE);
			holder.img_rating_2.setVisibility(View.GONE);
			holder.img_rating_3.setVisibility(View.GONE);
			holder.img_rating_4.setVisibility(View.GONE);
			holder.img_rating_5.setVisibility(View.GONE);
		}

		// Each text shows only when the module enables it and the item has a value for it;
		// otherwise it is removed from the layout.
		if (module.artist.show == false || Utilities.hasValue(itemMusicFinal.artist) == false) {
			holder.artist.setVisibility(View.GONE);
		} else {
			holder.artist.setText(itemMusicFinal.artist);
			holder.artist.setVisibility(View.VISIBLE);
			Utilities.setStyle(_context, holder.artist, module.artist.style);
		}
		if (module.song.show == false || Utilities.hasValue(itemMusicFinal.song) == false) {
			holder.song.setVisibility(View.GONE);
		} else {
			holder.song.setText(itemMusicFinal.song);
			holder.song.setVisibility(View.VISIBLE);
			Utilities.setStyle(_context, holder.song, module.song.style);
		}
		if (module.album.show == false || Utilities.hasValue(itemMusicFinal.album) == false) {
			holder.album.setVisibility(View.GONE);
		} else { holder.album.setText(itemMusicFinal.album); holder.album.setVisibility(View.VISIBLE);
			Utilities.setStyle(_context, holder.album, module.album.style);
		}
		
		// Each star sends its own value from one to five through SetRanting; when ranking is off
		// the stars are GONE, so they cannot be tapped.
		holder.img_rating_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetRanting("1");
			}
		});
		holder.img_rating_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetRanting("2");
			}
		});
		holder.img_rating_3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetRanting("3");
			}
		});
		holder.img_rating_4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetRanting("4");
			}
		});
		holder.img_rating_5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SetRanting("5");
			}
		});
		holder.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Share(itemMusicFinal.song);
			}
		});
		// The whole picture, drag and play setup is skipped when the item has no first preview
		// picture; backslashes are stripped from its URL before loading.
		if (itemMusicFinal.preview_pictures != null	&& itemMusicFinal.preview_pictures.length > 0 && Utilities.hasValue(itemMusicFinal.preview_pictures[0])) {
			ImageLoader.download(getActivity(), holder.picture, itemMusicFinal.preview_pictures[0].replace("\\", ""), ConfigManager.getWidth(),0,false,false,View.VISIBLE,0,ConfigManager.getWidth() / 2,moduleDetail.image.minwidthfull, 0,
				new Callback(){
					@Override
					public void onSuccess() 
					{
						// After the main picture loads, the same URL is loaded into the view
						// behind it, passing 25 as the last argument where the main load passes 0.
						ImageLoader.download(getActivity(), holder.pictureBack, itemMusicFinal.preview_pictures[0].replace("\\", ""), ConfigManager.getWidth(),0,false,false,View.VISIBLE,0,ConfigManager.getWidth() / 2,moduleDetail.image.minwidthfull, 25);
						
						Utilities.setVisibility(holder.section_image, View.VISIBLE);
						
						Drawable drawable = holder.picture.getDrawable();
						Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
						
						// The loaded bitmap's height becomes the drag maximum; if it is below the
						// current height the section shrinks to fit and dragging is switched off.
						mImageSecctionHeightMax = bitmap.getHeight();
						int width = bitmap.getWidth();
						
						if (mImageSecctionHeightMax < mImageSecctionHeight)
						{
							mImageSecctionHeight = mImageSecctionHeightMax;
							holder.picture.setOnTouchListener(null);
						}
						
						// A bitmap narrower than the screen gets the module's border color with 2
						// px of side padding.
						if (width < ConfigManager.getWidth()){
							Utilities.setBackgroundColor(holder.picture,moduleDetail.image.bordercolor);
							holder.picture.setPadding(2, 0, 2, 0);
						}
						
						holder.section_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mImageSecctionHeight));
					}
					@Override
					public void onError() {
						// If the picture fails to load, the whole image section is hidden.
						Utilities.setVisibility(holder.section_image, View.GONE);
					}
				});
			
			// Dragging starts only below 30 percent of the section's height; touches above that
			// are left to the scrolling parent.
			holder.picture.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					return setOnTouchListenerImage(ev, 30);
				}
			});
			
			// Each tap of this button makes the image section 20 px taller than its current
			// height.
			holder.button_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int containerHeight = 20 + rootView.findViewById(R.id.section_image).getHeight();
					rootView.findViewById(R.id.section_image).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, containerHeight));
				}
			});
			
			
			// Without a play image the play button is hidden, but its tag and listeners are still
			// set.
			if (Utilities.hasValue(module.preview.imagePlay)) {
				ImageLoader.download(getActivity(),holder.img_play, module.preview.imagePlay, ConfigManager.getWidth(), 0, false, true);
			}else{
				holder.img_play.setVisibility(View.GONE);
			}
			// The tag carries the Music that clickPlayerMusic reads.
			holder.img_play.setTag(itemMusicFinal);
			holder.img_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// These coordinates are stored by the touch listener below on ACTION_UP, which
					// comes before onClick. A click without a prior touch plays directly.
					if (view.getTag(R.string.touch_x_id) == null || view.getTag(R.string.touch_y_id) == null) {
						player_icon_size = ""+ConfigManager.getWidth();
						clickPlayerMusic(view);
						return;
					}
					// The same transparency test as the album grid buttons, but a transparent
					// pixel or a point outside the view does nothing here.
					int x = (Integer)view.getTag(R.string.touch_x_id);
					int y = (Integer)view.getTag(R.string.touch_y_id);
					if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) return;
					Drawable d = ((ImageButton) view).getDrawable();
					Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(b);
					d.draw(canvas);
					int pixel = b.getPixel(x,y);
					if (Color.alpha(pixel) != 0) {
						player_icon_size = ""+ConfigManager.getWidth();
						clickPlayerMusic(view);
				    }
				}
			});
			
			
			// Passes 0 as the threshold so a touch anywhere on the play button can drag the
			// section; returns false so onClick still fires after ACTION_UP.
			holder.img_play.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					setOnTouchListenerImage(event, 0);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int x = (int)event.getX();
						int y = (int)event.getY();
						v.setTag(R.string.touch_x_id, x);
						v.setTag(R.string.touch_y_id, y);
					}
					return false;
				}
			});
		}
	}
	/**
	 * Turns a touch on the picture section into a height change and sets the application's
	 * stopScroll flag while dragging, so the scroll container holds still; pressAll is the
	 * percentage of the height above which a touch starts a drag.
	 */
	private boolean setOnTouchListenerImage(MotionEvent event, float pressAll) {
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				_lastPosY = event.getY();
				// For example, with a height of 540 and pressAll 30, a touch at y 100 gives about
				// 18 percent, below 30, so no drag starts; with pressAll 0 every touch at y zero
				// or more starts one.
				if (_lastPosY*100/mImageSecctionHeight < pressAll ) {
					_a.stopScroll = false;
				} else {
					mActivePointerId = event.getPointerId(0);
					_a.stopScroll = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are applied only after ACTION_DOWN started a drag, and are read for the
				// pointer recorded then.
				if (_a.stopScroll) {
					try {
						final int pointerIndex = event.findPointerIndex(mActivePointerId);
						final float y = event.getY(pointerIndex);
						//Calculate de diference between init y position and actual y position
						int positionY = (int)(y - _lastPosY);
						// For example, height 540, last y 200 and new y 260 give 600; that is kept
						// if it is between the bounds, otherwise the nearer bound is used.
						int newcontainerHeight = mImageSecctionHeight + positionY;
						if (newcontainerHeight == mImageSecctionHeight) { return true; }
						
						if ( newcontainerHeight > mImageSecctionHeightMax ){
							mImageSecctionHeight = mImageSecctionHeightMax;
						}else if (newcontainerHeight < mImageSecctionHeightMin) {
							mImageSecctionHeight = mImageSecctionHeightMin;
						} else {
							mImageSecctionHeight = newcontainerHeight;
						}
						// The last y is updated after each applied move, so each move adds only
						// its own distance.
						_lastPosY = y;
						holder.section_image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, mImageSecctionHeight));
					} catch (Exception e) {}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger always releases the scroll container.
				_a.stopScroll = false;
				break;
		}
		// Always returns true, so the picture's listener takes the whole gesture, while the play
		// button's listener ignores this value.
		return true;
	}

	HelperConfirm.HelperConfirmInterface confirmListener;
	/**
	 * A purchase skips the dialog when the module needs no confirmation, or once when the
	 * "autodownload" argument is "ok"; otherwise it asks first with the song name and the chosen
	 * price.
	 */
	public void BuyProduct() {
		final ModuleDownloadMusicDetail module = (ModuleDownloadMusicDetail) moduleDetail;
		if (!module.notification.confirm){
			BuyProductContinue();
		}else{
			if (Utilities.hasValue(_autoDownload) && _autoDownload.equals("ok")){
				BuyProductContinue();
				_autoDownload = "nok";
			}else{
				String s = String.format(getString(R.string.helper_confirm_message), _itemMusic.song, _productPrice);
				new HelperConfirm(confirmListener).alert(getActivity(), null, s, getString(R.string.cancel),getString(R.string.accept));
			}
		}
	}
	/**
	 * Opens BuyProcessActivity with the chosen product id, the module, the current section id and
	 * the music item.
	 */
	public void BuyProductContinue() {
		Intent activity = new Intent(getActivity(), BuyProcessActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", _productId);
		extras.putParcelable("module", (ModuleDownloadMusicDetail)_moduleItem.item);
		extras.putString("section",((iBaseActivity) getActivity()).getSection().id);
		extras.putParcelable("feedItem", _itemMusic);
		activity.putExtras(extras);
		getActivity().startActivity(activity);
	}

	/**
	 * The share URL's "{id}" placeholder is replaced by the current product id, which is the
	 * argument's value until a price row is tapped.
	 */
	public void Share(String Song) {
		Utilities.Share(getActivity(), moduleDetail.share.url.replace("{id}",_productId), Song, "", moduleDetail.share);
	}

	private void SetRanting(String Rating) {
		new SetRantingTask().execute(Rating);
	}

	/**
	 * Sends the chosen rating in the background and returns it on success, or an empty string on a
	 * false result or an exception, so the stars change only after the rating was accepted.
	 */
	private class SetRantingTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				result = params[0];
				if (!FeedMusic.setRating(_a, _itemMusic.portal_id, _itemMusic.id, result)) {
					result = "";
				}
			} catch (Exception ex) {
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (Utilities.hasValue(result)) {
				try {
					holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(result) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(result) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(result) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(result) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_context, Float.valueOf(result) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * The album load is cancelled when the fragment stops; its onPostExecute also checks for a
	 * missing activity.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) { task.cancel(true); }
	}

	/**
	 * The player is stopped and released only while it is still playing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (audioItem != null && audioItem.isPlaying()) {
			audioItem.stop();
			audioItem.release();
			audioItem = null;
		}
	}	
	@Override
	public void onConfirmSuccess() {		
		TBLog.i("onSuccess", "onSuccess");
		BuyProductContinue();
	}
	@Override
	public void onConfirmCancel() {
		
	}
	/**
	 * The header view is always hidden first; a non-empty album list calls this with true, and
	 * only a shown album section with an image URI then loads that image.
	 */
	public void setAlbumHeader(boolean action){		
		ImageView itemHeader = (ImageView) rootView.findViewById(R.id.iv_album_header);
		itemHeader.setVisibility(View.GONE);
		if (action && moduleDetail.album_songs.show && Utilities.isURI(moduleDetail.album_songs.image)) {			
			String img = "http://img.cdn.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(moduleDetail.album_songs.image);		
			ImageLoader.downloadLoading(_context, holder.picture, img, moduleDetail.album_songs.image);
		}
	}
}
