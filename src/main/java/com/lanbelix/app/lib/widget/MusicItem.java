package com.lanbelix.app.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.MusicViewHolder;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

/**
 * Builds a card for a music feed item and fills it according to a ModuleMusic config. Only layout
 * "6" is handled; for any other layout every method leaves views unchanged and getContentView
 * returns null. Calls must run in order: createItem inflates the card and fills the holder, format
 * applies styles, visibility and card width, and loadData binds a FeedItem's Music into a holder.
 * The click listeners are attached during loadData, so they must be set before it is called.
 */
public class MusicItem  {

	Context context;
	MusicViewHolder _holder;
	ModuleMusic _module;
	private LayoutInflater _i;
	private View _view;
	/**
	 * The inflater comes from the system service. The holder stays empty until createItem runs.
	 */
	public MusicItem(Context context, CacheManager cacheTypeManager, ModuleMusic module) {
		this._i = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		_holder = new MusicViewHolder();
		this._module = module;
	}
	public MusicItem(Context context, ModuleMusic module){

		this._i = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		_holder = new MusicViewHolder();
		this._module = module;
	}


	/**
	 * Null until set; loadData attaches whatever value is held at that moment.
	 */
	private View.OnClickListener clickButtonBuyListener = null;
	public void setOnClickButtonBuyListener(View.OnClickListener listener){
		clickButtonBuyListener = listener;
	}

	private View.OnClickListener clickCardListener = null;
	public void setOnClickCardListener(View.OnClickListener listener){
		clickCardListener = listener;
	}

	private View.OnClickListener clickImageButtonPlayerListener = null;
	public void setOnClickImageButtonPlayerListener(View.OnClickListener listener){
		clickImageButtonPlayerListener = listener;
	}

	public MusicViewHolder getHolder(){
		return _holder;
	}

	public View getContentView(){
		return this._view;
	}

	public void createItem(){

		// Layout "6" maps to case 8 here; loadData maps the same layout to case 4, and the two
		// numbers are only switch keys.
		int _tagLayout = _module.layout.equals("6") ? 8 : -1;

		switch (_tagLayout){
		case 8:
			View view;
			view = _i.inflate(R.layout.music_template_card_item, null);

			_holder.picture = (ImageView) view.findViewById(R.id.iv_picture);
			_holder.img_play = (ImageButton) view.findViewById(R.id.ib_player);
			_holder.song = (TextView) view.findViewById(R.id.tv_song);

			_holder.price = (TextView) view.findViewById(R.id.tv_price);

			_holder.view_rating = view.findViewById(R.id.view_rating);

			_holder.artist = (TextView) view.findViewById(R.id.tv_artist);

			_holder.album = (TextView) view.findViewById(R.id.tv_album);

			_holder.img_rating_1 = (ImageView) view.findViewById(R.id.img_rating_1);
			_holder.img_rating_2 = (ImageView) view.findViewById(R.id.img_rating_2);
			_holder.img_rating_3 = (ImageView) view.findViewById(R.id.img_rating_3);
			_holder.img_rating_4 = (ImageView) view.findViewById(R.id.img_rating_4);
			_holder.img_rating_5 = (ImageView) view.findViewById(R.id.img_rating_5);
			_holder.card = view.findViewById(R.id.ll_card);
			_holder.share = (ImageView) view.findViewById(R.id.iv_share);
			_holder.button_buy = (ImageView) view.findViewById(R.id.ib_buy_button);

			_view = view;
			break;

		}

	}
	/**
	 * The default ratio of 0.3 makes the card 324 px wide on a 1080 px screen.
	 */
	public void format(float _ratio){
		format(true, _ratio);
	}

	public void format(){
		format(true, 0.3f);
	}
	/**
	 * Price and share are dereferenced for every layout, so createItem must have inflated the card
	 * first. When setParam is false, the card keeps its existing layout params and the ratio has
	 * no effect.
	 */
	public void format(boolean setParam, float _ratio) {
		Utilities.setStyle(context, _holder.song, _module.song.style);
		Utilities.setStyle(context, _holder.price, _module.price.style);
		Utilities.setStyle(context, _holder.artist, _module.artist.style);
		Utilities.setStyle(context, _holder.album, _module.album.style);

		// Without a share URL there is nothing to share, so the icon is hidden.
		if(!Utilities.hasValue(_module.share.url)){
			_holder.share.setVisibility(View.GONE);
		}

		_holder.price.setVisibility(_module.price.show ? View.VISIBLE : View.GONE);

		int imageWidth = ConfigManager.getWidth();
		imageWidth = ConfigManager.getWidth();

		int _tagLayout = _module.layout.equals("6") ? 8 : -1;

		switch (_tagLayout) {
		case 8:
			_holder.view_rating.setVisibility(_module.ranking.show ? View.VISIBLE : View.GONE);
			// The card width is the screen width times the ratio, rounded; the height wraps its
			// content.
			imageWidth = Math.round(imageWidth*_ratio);
			if(setParam) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				_holder.card.setLayoutParams(params);
			}
			break;
		}
	}

	public View loadData(View view, Object item, MusicViewHolder holder) {
		return loadData(view, item, holder, 0.3f);
	}

	/**
	 * Binds into the holder passed in, not the instance's own, so a recycled holder can be filled.
	 * The item must be a FeedItem carrying a Music, and the view is returned unchanged.
	 */
	public View loadData(View view, Object item, MusicViewHolder holder, float _ratio) {
		int imageWidth = ConfigManager.getWidth();
		int _tagLayout = _module.layout.equals("6") ? 4 : -1;
		switch (_tagLayout) {
		case 4:
			final Music itemMusic = (Music) ((FeedItem) item).item;
			final int imgWidth = Math.round(imageWidth*_ratio);

			holder.card.setVisibility(View.VISIBLE);

			if(_module.image.show){
				// Uses only the first preview picture, strips backslashes from its URL and loads
				// it as a square of card width.
				if(itemMusic.preview_pictures.length > 0)
					ImageLoader.downloadWithHolder(context, holder.picture,
							itemMusic.preview_pictures[0].replace("\\", ""),
							imgWidth, imgWidth, true, false);


				// The play button is hidden first and gets the image only when one is configured.
				// Its tag carries the Music so the shared click listener knows which track to
				// play.
				holder.img_play.setVisibility(View.GONE);
				if(Utilities.hasValue(_module.preview.imagePlay))
					ImageLoader.download(context, holder.img_play, _module.preview.imagePlay, 50, 50, true, true);
				holder.img_play.setTag(itemMusic);
				holder.img_play.setOnClickListener(clickImageButtonPlayerListener);
			}

			holder.price.setText(itemMusic.priceText);

			// Star n turns yellow when the rating is at least n, otherwise cinza; "3.5" lights
			// stars 1 to 3. A null or unparseable rating throws on star 1, and all stars are then
			// set to cinza.
			try {
				Utilities.setColorFilter(holder.img_rating_1, context.getResources().getString((Float.valueOf(itemMusic.rating) >= 1)? R.color.yellow : R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_2, context.getResources().getString((Float.valueOf(itemMusic.rating) >= 2)? R.color.yellow : R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_3, context.getResources().getString((Float.valueOf(itemMusic.rating) >= 3)? R.color.yellow : R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_4, context.getResources().getString((Float.valueOf(itemMusic.rating) >= 4)? R.color.yellow : R.color.cinza));
				Utilities.setColorFilter(holder.img_rating_5, context.getResources().getString((Float.valueOf(itemMusic.rating) >= 5)? R.color.yellow : R.color.cinza));
			} catch (Exception e) {
				String cinza = context.getResources().getString(R.color.cinza);
				Utilities.setColorFilter(holder.img_rating_1, cinza);
				Utilities.setColorFilter(holder.img_rating_2, cinza);
				Utilities.setColorFilter(holder.img_rating_3, cinza);
				Utilities.setColorFilter(holder.img_rating_4, cinza);
				Utilities.setColorFilter(holder.img_rating_5, cinza);
			}

			// Artist, song and album follow one rule: GONE when disabled, and INVISIBLE with
			// placeholder text when enabled but empty, so the field still takes its space.
			holder.artist.setVisibility(View.GONE);
			if (_module.artist.show) {
				if (Utilities.hasValue(itemMusic.artist)) {
					holder.artist.setText(itemMusic.artist);
					holder.artist.setVisibility(View.VISIBLE);
				} else {
					holder.artist.setVisibility(View.INVISIBLE);
					holder.artist.setText("artist");
				}
			}

			holder.song.setVisibility(View.GONE);
			if (_module.song.show) {
				if (Utilities.hasValue(itemMusic.song)) {
					holder.song.setText(itemMusic.song);
					holder.song.setVisibility(View.VISIBLE);
				} else {
					holder.song.setVisibility(View.INVISIBLE);
					holder.song.setText("song");
				}
			}

			holder.album.setVisibility(View.GONE);
			if (_module.album.show) {
				if (Utilities.hasValue(itemMusic.album)) {
					holder.album.setText(itemMusic.album);
					holder.album.setVisibility(View.VISIBLE);
				} else {
					holder.album.setVisibility(View.INVISIBLE);
					holder.album.setText("album");
				}
			}

			// The share URL's "{id}" placeholder is replaced with this track's id when clicked.
			holder.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.Share(context, _module.share.url.replace("{id}", itemMusic.id),
							itemMusic.song, "", _module.share);
				}});


			// The card is clickable only when a detail target is configured; otherwise its
			// listener is not changed.
			if(Utilities.hasValue(_module.detail)){
				holder.card.setTag(itemMusic);
				holder.card.setOnClickListener(clickCardListener);
			}

			// The buy image loads at card width with a height argument of 0, and its tag carries
			// the Music for the buy listener.
			if(Utilities.hasValue(_module.buy.image) && Utilities.isURI(_module.buy.image))
			{
				ImageLoader.download(context, holder.button_buy, _module.buy.image,
						imgWidth, 0, false, true);

				String image = _module.buy.image;

				holder.button_buy.setTag(itemMusic);
				holder.button_buy.setOnClickListener(clickButtonBuyListener);
			}

			break;
		}
		return view;
	}
}
