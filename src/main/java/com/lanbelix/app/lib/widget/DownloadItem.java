/*
 * Builds and fills one download card view from a ModuleDownload configuration and Download feed
 * items. The module's layout string and type pick a template number. createItem inflates the
 * matching layout and records its child views in a DownloadViewHolder. format sizes the card
 * against ConfigManager's screen width and applies the module's styles and show flags. loadData
 * writes an item's image, name, price, stars, provider, type, share action and click targets into
 * a holder. createItem must run before format or loadData, click listeners must be set before
 * loadData, and the layout-to-template mapping is repeated in all three methods, so the copies
 * must be kept in step.
 */
package com.lanbelix.app.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.DownloadViewHolder;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class DownloadItem {

	Context context;
	/**
	 * Configuration read by every method: layout and type choose the template, and its show flags,
	 * styles and share, buy and download settings drive formatting and binding.
	 */
	ModuleDownload _module;

	/**
	 * Assigned only by createItem; a field is left unassigned when the template has no view with
	 * that id, and findViewById returns null when the inflated layout lacks the id, which is why
	 * some binders check for null.
	 */
	DownloadViewHolder _holder;
	private LayoutInflater _i = null;

	/**
	 * Stored only; loadData attaches these exact objects to the buy buttons and cards, so a
	 * listener set after loadData does not reach views already bound.
	 */
	private View.OnClickListener clickButtonBuyListener = null;
	private View.OnClickListener clickCardListener = null;
	/**
	 * Root of the inflated template, set by createItem and returned by getContentView.
	 */
	private View _view;

	// ---------------------------------------------------------------------------------------------------------------
	// INIT
	// ---------------------------------------------------------------------------------------------------------------

	public DownloadItem(Context context, ModuleDownload module) {

		_i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this._holder = new DownloadViewHolder();
		this._module = module;
	}

	public DownloadItem(Context context, CacheManager cManager, ModuleDownload module) {

		_i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this._holder = new DownloadViewHolder();
		this._module = module;
	}

	/**
	 * Must be called before loadData for the listener to be attached.
	 */
	public void setOnClickButtonBuyListener(View.OnClickListener clickButtonListener) {

		this.clickButtonBuyListener = clickButtonListener;
	}

	public void setOnClickCardListener(View.OnClickListener clickCardListener) {

		this.clickCardListener = clickCardListener;
	}

	// --------------------------------------------------------------------------------------------------------------
	// GETTERS
	// --------------------------------------------------------------------------------------------------------------

	public DownloadViewHolder getHolder() { return _holder; }

	/**
	 * Null until createItem runs, and still null afterwards when the module's layout matches no
	 * template.
	 */
	public View getContentView() { return _view; }

	// --------------------------------------------------------------------------------------------------------------
	// CREATE ITEM
	// --------------------------------------------------------------------------------------------------------------

	public void createItem() {

		// Stays -1 when no branch below matches, and the switch has no case for -1, so nothing is
		// inflated and _view is not set.
		int template = -1;

		View adView = null;
		// Cleared once a case has inflated a view, so falling through from 11 or 10 into case 1
		// keeps the layout already inflated instead of replacing it.
		boolean b = true;

		// Layouts "1" to "3" split on whether type is "subscription"; "4", "5" and
		// "entretenimiento" ignore type. For example layout "2" with type "subscription" fails the
		// first five tests and gets template 5. A null layout throws NullPointerException here,
		// since equals is called on it.
		if (_module.layout.equals("1") && !_module.type.equals("subscription")) {

			template = 1;

		}else if (_module.layout.equals("2") && !_module.type.equals("subscription")) {

			template = 2;

		}else if (_module.layout.equals("3") && !_module.type.equals("subscription")) {

			template = 3;

		}else if (_module.layout.equals("1") && _module.type.equals("subscription")) {

			template = 4;

		}else if (_module.layout.equals("3") && _module.type.equals("subscription")) {

			template = 5;

		}else if (_module.layout.equals("2") && _module.type.equals("subscription")) {

			template = 5;

		}else if (_module.layout.equals("4")) {

			template = 4;

		}else if (_module.layout.equals("5")) {

			template = 5;

		}else if (_module.layout.equals("entretenimiento")) {

			template = 10;
		}

		switch (template) {
			case 2:

				// Both cards live in one inflated view; most children are searched inside their
				// own card container.
				adView = _i.inflate(R.layout.download_template2_card_two_item, null);
				_holder.card = adView.findViewById(R.id.ll_card_1);
				_holder.card_2 = adView.findViewById(R.id.ll_card_2);

				_holder.picture = (ImageView) _holder.card.findViewById(R.id.iv_picture);
				_holder.share = (ImageView) _holder.card.findViewById(R.id.iv_share);
				_holder.button_buy = (ImageView) _holder.card.findViewById(R.id.ib_buy_button);
				_holder.title = (TextView) _holder.card.findViewById(R.id.tv_title);
				_holder.view_rating = _holder.card.findViewById(R.id.view_rating);
				_holder.price = (TextView) _holder.card.findViewById(R.id.tv_price);
				_holder.provider = (TextView) _holder.card.findViewById(R.id.tv_provider);
				// Searched from the whole view rather than from the card.
				_holder.type_download = (TextView) adView.findViewById(R.id.tv_type_download);
				_holder.description = (TextView) _holder.card.findViewById(R.id.tv_description);
				_holder.img_rating_1 = (ImageView) _holder.card.findViewById(R.id.img_rating_1);
				_holder.img_rating_2 = (ImageView) _holder.card.findViewById(R.id.img_rating_2);
				_holder.img_rating_3 = (ImageView) _holder.card.findViewById(R.id.img_rating_3);
				_holder.img_rating_4 = (ImageView) _holder.card.findViewById(R.id.img_rating_4);
				_holder.img_rating_5 = (ImageView) _holder.card.findViewById(R.id.img_rating_5);

				_holder.picture_2 = (ImageView) _holder.card_2.findViewById(R.id.iv_picture_2);
				_holder.share_2 = (ImageView) _holder.card_2.findViewById(R.id.iv_share_2);
				_holder.button_buy_2 = (ImageView) _holder.card_2.findViewById(R.id.ib_buy_button_2);
				_holder.title_2 = (TextView) _holder.card_2.findViewById(R.id.tv_title_2);
				_holder.view_rating_2 = _holder.card_2.findViewById(R.id.view_rating_2);
				_holder.price_2 = (TextView) _holder.card_2.findViewById(R.id.tv_price);
				_holder.provider_2 = (TextView) _holder.card_2.findViewById(R.id.tv_provider_2);
				_holder.type_download_2 = (TextView) adView.findViewById(R.id.tv_type_download_2);
				_holder.description_2 = (TextView) _holder.card_2.findViewById(R.id.tv_description_2);
				// The second card's stars reuse the first card's ids, so they are searched only
				// inside view_rating_2; a search from adView could return the first card's stars
				// instead.
				_holder.img_rating_2_1 = (ImageView) _holder.view_rating_2.findViewById(R.id.img_rating_1);
				_holder.img_rating_2_2 = (ImageView) _holder.view_rating_2.findViewById(R.id.img_rating_2);
				_holder.img_rating_2_3 = (ImageView) _holder.view_rating_2.findViewById(R.id.img_rating_3);
				_holder.img_rating_2_4 = (ImageView) _holder.view_rating_2.findViewById(R.id.img_rating_4);
				_holder.img_rating_2_5 = (ImageView) _holder.view_rating_2.findViewById(R.id.img_rating_5);

				_view = adView;
				return;

			case 3:

				// Single wide card; unlike templates 4 and 5 it binds description and rating
				// views, which loadData's case 3 fills.
				adView = _i.inflate(R.layout.download_template3_card_item, null);

				_holder.picture = (ImageView) adView.findViewById(R.id.iv_picture);
				_holder.title = (TextView) adView.findViewById(R.id.tv_title);
				_holder.price = (TextView) adView.findViewById(R.id.tv_price);
				_holder.view_rating = adView.findViewById(R.id.view_rating);
				_holder.provider = (TextView) adView.findViewById(R.id.tv_provider);
				_holder.type_download = (TextView) adView.findViewById(R.id.tv_type_download);
				_holder.description = (TextView) adView.findViewById(R.id.tv_description);
				_holder.img_rating_1 = (ImageView) adView.findViewById(R.id.img_rating_1);
				_holder.img_rating_2 = (ImageView) adView.findViewById(R.id.img_rating_2);
				_holder.img_rating_3 = (ImageView) adView.findViewById(R.id.img_rating_3);
				_holder.img_rating_4 = (ImageView) adView.findViewById(R.id.img_rating_4);
				_holder.img_rating_5 = (ImageView) adView.findViewById(R.id.img_rating_5);

				_holder.card = adView.findViewById(R.id.ll_card);
				_holder.share = (ImageView) adView.findViewById(R.id.iv_share);
				_holder.button_buy = (ImageView) adView.findViewById(R.id.ib_buy_button);

				_view = adView;
				return;

			case 4:

				// Templates 4 and 5 bind no rating, provider, type or description views, and
				// loadData's cases 4 and 5 never touch those fields; they bind a category view
				// instead.
				adView = _i.inflate(R.layout.download_template4_card_item, null);

				_holder.picture = (ImageView) adView.findViewById(R.id.iv_picture);
				_holder.price = (TextView) adView.findViewById(R.id.tv_price);
				_holder.title = (TextView) adView.findViewById(R.id.tv_title);
				_holder.category = (TextView) adView.findViewById(R.id.tv_category);
				_holder.share = (ImageView) adView.findViewById(R.id.iv_share);
				_holder.button_buy = (ImageView) adView.findViewById(R.id.ib_buy_button);

				_holder.card = adView.findViewById(R.id.ll_card);
				_view = adView;
				return;

			case 5:

				adView = _i.inflate(R.layout.download_template5_card_item, null);

				_holder.picture = (ImageView) adView.findViewById(R.id.iv_picture);
				_holder.price = (TextView) adView.findViewById(R.id.tv_price);
				_holder.title = (TextView) adView.findViewById(R.id.tv_title);
				_holder.category = (TextView) adView.findViewById(R.id.tv_category);
				_holder.share = (ImageView) adView.findViewById(R.id.iv_share);
				_holder.button_buy = (ImageView) adView.findViewById(R.id.ib_buy_button);

				_holder.card = adView.findViewById(R.id.ll_card);

				_view = adView;
				return;

			// Las plantillas 11 y 10 continuan en la 1 para enlazar las vistas.
			case 11:

				if (b) {
					adView = _i.inflate(R.layout.download_template1_card_item_short_entretenimiento, null, false);
					b = false;
				}

			case 10:

				// Reached either directly or by falling through from 11; with b already false the
				// 11 layout is kept.
				if (b) {
					adView = _i.inflate(R.layout.download_template1_card_item_entretenimiento, null, false);
					b = false;
				}

			case 1:

				// b is still true only when the switch entered at case 1; provider.show then picks
				// the full layout, or the short one when it is false.
				if (b) {

					if (_module.provider.show) {
						adView = _i.inflate(R.layout.download_template1_card_item, null);
					} else {
						adView = _i.inflate(R.layout.download_template1_card_item_short, null);
					}
				}

				// These lookups run on whichever layout was inflated above, whether it came from
				// case 11, 10 or 1.
				_holder.picture = (ImageView) adView.findViewById(R.id.iv_picture);
				_holder.title = (TextView) adView.findViewById(R.id.tv_title);
				_holder.price = (TextView) adView.findViewById(R.id.tv_price);
				_holder.view_rating = adView.findViewById(R.id.view_rating);
				_holder.provider = (TextView) adView.findViewById(R.id.tv_provider);
				_holder.type_download = (TextView) adView.findViewById(R.id.tv_type_download);
				_holder.description = (TextView) adView.findViewById(R.id.tv_description);
				_holder.img_rating_1 = (ImageView) adView.findViewById(R.id.img_rating_1);
				_holder.img_rating_2 = (ImageView) adView.findViewById(R.id.img_rating_2);
				_holder.img_rating_3 = (ImageView) adView.findViewById(R.id.img_rating_3);
				_holder.img_rating_4 = (ImageView) adView.findViewById(R.id.img_rating_4);
				_holder.img_rating_5 = (ImageView) adView.findViewById(R.id.img_rating_5);

				_holder.card = adView.findViewById(R.id.ll_card);
				_holder.share = (ImageView) adView.findViewById(R.id.iv_share);
				_holder.button_buy = (ImageView) adView.findViewById(R.id.ib_buy_button);

				_holder.card_contain_1 = adView.findViewById(R.id.card_contain_1);

				_view = adView;
				break;
		}
	}

	/**
	 * Cards get scale times the screen width and wrap-content height; for example scale 0.5 on a
	 * 1080 px width gives 540 px wide cards in templates 1, 10 and 4.
	 */
	public void format(float scale) {

		format(true, scale, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Uses 0.3 of the screen width and a height matching the parent.
	 */
	public void format() {

		format(true, 0.3f, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Relies on createItem having filled _holder, since price and, when the share URL is missing,
	 * share are dereferenced without null checks. height is used as given for every template;
	 * width depends on the template.
	 */
	public void format(boolean formatCard, float scale, int height) {

		Utilities.setStyle(context, _holder.title, _module.title.style);
		Utilities.setStyle(context, _holder.price, _module.price.style);
		Utilities.setStyle(context, _holder.provider, _module.provider.style);
		Utilities.setStyle(context, _holder.type_download, _module.typedownload.style);

		// Share is only ever hidden here, never made visible again, so the layout's own visibility
		// applies when a URL exists.
		if (!Utilities.hasValue(_module.share.url)) { _holder.share.setVisibility(View.GONE); }
		if (_holder.title != null) { _holder.title.setVisibility((_module.title.show) ? View.VISIBLE : View.GONE); }
		_holder.price.setVisibility((_module.price.show) ? View.VISIBLE : View.GONE);

		// Same mapping as in createItem, so the case chosen here matches the views createItem
		// bound.
		int layout = -1;
		// Screen width in pixels from ConfigManager; the per-template cases below derive the card
		// width from it.
		int width = ConfigManager.getWidth();

		if (_module.layout.equals("1") && !_module.type.equals("subscription")) {

			layout = 1;

		}else if (_module.layout.equals("2") && !_module.type.equals("subscription")) {

			layout = 2;

		}else if (_module.layout.equals("3") && !_module.type.equals("subscription")) {

			layout = 3;

		}else if (_module.layout.equals("1") && _module.type.equals("subscription")) {

			layout = 4;

		}else if (_module.layout.equals("3") && _module.type.equals("subscription")) {

			layout = 5;

		}else if (_module.layout.equals("2") && _module.type.equals("subscription")) {

			layout = 5;

		}else if (_module.layout.equals("4")) {

			layout = 4;

		}else if (_module.layout.equals("5")) {

			layout = 5;

		}else if (_module.layout.equals("entretenimiento")) {

			layout = 10;
		}

		switch (layout) {
			case 1:
			case 10:

				// Cases 1 and 10 size the card as round(width * scale); for example 1080 * 0.3
				// gives 324.
				_holder.view_rating.setVisibility((_module.ranking.show) ? View.VISIBLE : View.GONE);

				int width1 = Math.round(width * scale);
				// When formatCard is false only styles and visibility change and the card keeps
				// its current layout params.
				if (formatCard) {
					_holder.card.setLayoutParams(new LinearLayout.LayoutParams(width1, height));
				}

				break;

			case 2:

				_holder.view_rating.setVisibility((_module.ranking.show) ? View.VISIBLE : View.GONE);

				// Each of the two cards gets half the width minus 10; for example 1080 gives 540 -
				// 10 = 530 per card. width is overwritten, so anything after this in the case sees
				// the reduced value.
				width = (int) Math.round(width * 0.5) - 10;

				if (formatCard) {
					_holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}

				if (formatCard) {
					_holder.card_2.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}

				// The second card's text views get the same module styles as the first, since the
				// shared code above styled only the first card.
				Utilities.setStyle(context, _holder.title_2, _module.title.style);
				Utilities.setStyle(context, _holder.price_2, _module.price.style);
				Utilities.setStyle(context, _holder.provider_2, _module.provider.style);
				Utilities.setStyle(context, _holder.type_download_2, _module.typedownload.style);

				_holder.price_2.setVisibility((_module.price.show) ? View.VISIBLE : View.GONE);
				_holder.view_rating_2.setVisibility((_module.ranking.show) ? View.VISIBLE : View.GONE);
				// The second card's provider and description are always hidden, whatever the
				// module flags say.
				_holder.provider_2.setVisibility(View.GONE);
				_holder.description_2.setVisibility(View.GONE);

				if (!Utilities.hasValue(_module.share.url)) { _holder.share_2.setVisibility(View.GONE); }

				break;

			case 3:
				_holder.view_rating.setVisibility((_module.ranking.show) ? View.VISIBLE : View.GONE);

				// Nearly full width; for example 1080 gives 1060.
				width = width - 20;
				if (formatCard) {
					_holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}
				break;

			case 4:
				// No rating view exists in templates 4 and 5, so only the category gets a style
				// here.
				Utilities.setStyle(context, _holder.category, _module.category.style);

				// width1 is declared in case 1; Java keeps it in scope for later cases but not
				// initialized, so it must be assigned here before use.
				width1 = Math.round(width * scale);
				if (formatCard) {
					_holder.card.setLayoutParams(new LinearLayout.LayoutParams(width1, height));
				}
				break;

			case 5:
				Utilities.setStyle(context, _holder.category, _module.category.style);

				// Same full-width-minus-20 rule as template 3; for example 1080 gives 1060.
				width = width - 20;
				if (formatCard) {
					_holder.card.setLayoutParams(new LinearLayout.LayoutParams(width, height));
				}
				break;
		}
	}

	/**
	 * Binds with scale 0.3.
	 */
	public View loadData(View v, Object data, final DownloadViewHolder holder) {

		return loadData(v, data, holder, 0.3f);
	}
	/**
	 * Fills holder, which need not be _holder, and returns v unchanged without inflating anything.
	 * data must be a FeedItem whose item is a Download, except for layout 2, which takes an
	 * ArrayList<FeedItem> with one or two entries. All the work sits in one try block, so any
	 * exception, such as a wrong data type or an empty list, is only logged and leaves the card
	 * partly filled.
	 */
	public View loadData(View v, Object data, final DownloadViewHolder holder, float scale) {

		int width = 0;
		int height = 0;
		int layout = -1;
		try {

			width = ConfigManager.getWidth();
			height = ConfigManager.getHeight();

			// Same mapping as in createItem and format.
			if (_module.layout.equals("1") && !_module.type.equals("subscription")) {

				layout = 1;

			}else if (_module.layout.equals("2") && !_module.type.equals("subscription")) {

				layout = 2;

			}else if (_module.layout.equals("3") && !_module.type.equals("subscription")) {

				layout = 3;

			}else if (_module.layout.equals("1") && _module.type.equals("subscription")) {

				layout = 4;

			}else if (_module.layout.equals("3") && _module.type.equals("subscription")) {

				layout = 5;

			}else if (_module.layout.equals("2") && _module.type.equals("subscription")) {

				layout = 5;

			}else if (_module.layout.equals("4")) {

				layout = 4;

			}else if (_module.layout.equals("5")) {

				layout = 5;

			}else if (_module.layout.equals("entretenimiento")) {

				layout = 10;
			}

			switch (layout) {
				case 1:
				case 10:
				case 11:

					// Cases 1, 10 and 11 share this binding, matching the views createItem bound
					// for templates 1, 10 and 11.
					final Download item = (Download) ((FeedItem) data).item;

					// Square image side; for example 1080 * 0.3 gives 324, so the preview loads as
					// 324 by 324.
					int height_card = Math.round(width * scale);

					// Made visible explicitly, so a holder that was hidden earlier shows again
					// when data is bound.
					holder.card.setVisibility(View.VISIBLE);

					// Only the first preview picture is used, with backslashes stripped so escaped
					// slashes such as \/ become /.
					if (_module.image.show && item.preview_pictures.length > 0) {

						// LOAD IMAGEN.
						ImageLoader.downloadWithHolder(context, holder.picture, item.preview_pictures[0].replace("\\", ""), height_card, height_card, true, false);
					}

					// Titulo.
					if (Utilities.hasValue(item.name)) { holder.title.setText(item.name); }

					// Precio.
					String price = Utilities.getPriceFormat(item.charge_price, "##,##0.00", "0.00", item.charge_currency);
					// Formats charge_price with thousands grouping and two decimals, passing
					// "0.00" as the third argument; layouts 4 and 5 pass the item's
					// charge_price_string there instead.
					holder.price.setText(price);

					// Star n is filled when rating is at least n; for example a rating of 3.5
					// fills stars 1 to 3 and leaves 4 and 5 empty.
					holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));

					// Distribuidora.
					holder.provider.setVisibility(View.GONE);
					// Hiding first means an item with no provider does not show text left by an
					// earlier binding of the same holder.
					if (_module.provider.show && Utilities.hasValue(item.charge_provider)) {

						holder.provider.setText(item.charge_provider);
						holder.provider.setVisibility(View.VISIBLE);
					}

					// Type download.
					if (holder.type_download != null) {
						// Null-checked because the inflated template may lack this view.
						holder.type_download.setVisibility(View.GONE);
						if (_module.typedownload.show && Utilities.hasValue(item.type)) {

							holder.type_download.setText(item.type);
							holder.type_download.setVisibility(View.VISIBLE);
						}
					}

					// Share.
					holder.share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The {id} placeholder is replaced when the user taps, using the id of
							// the item captured by this listener.
							Utilities.Share(context, _module.share.url.replace("{id}", item.id), item.name, "", _module.share);
						}
					});

					// Card completo si muestra la informacion.
					if (Utilities.hasValue(_module.detail)) {

						// The tag carries the Download to clickCardListener; when detail is empty,
						// this method attaches no listener and no tag to the card.
						holder.card.setTag(item);
						holder.card.setOnClickListener(clickCardListener);
					}

					// LOAD IMAGEN.
					if (Utilities.isURI(_module.buy.image)){

						String image = _module.buy.image;

						// A free item swaps in the download image: charge_price "0" parses to 0
						// and uses download.image if that is a URI, while "4.99" keeps buy.image.
						// A non-numeric price throws here, the exception is caught below, and the
						// button is left without image or listener.
						if (Utilities.hasValue(item.charge_price) && Double.valueOf(item.charge_price) == 0 && Utilities.isURI(_module.download.image)) {
							image = _module.download.image;
						}

						// The button image width is height_card with 0 passed as height.
						ImageLoader.download(context, holder.button_buy, image, height_card, 0, false, true);
						holder.button_buy.setTag(item);
						holder.button_buy.setOnClickListener(clickButtonBuyListener);
					}

					break;

				case 2:

					// Unchecked cast; get(0) throws on an empty list, and the rest of the binding
					// is then skipped.
					final ArrayList<FeedItem> items = (ArrayList<FeedItem>) data;
					final Download item_1 = (Download) items.get(0).item;

					// Half the screen in each dimension; for example 1080 by 1920 gives image
					// bounds of 540 by 960.
					int width2 = (int) Math.round(width * 0.5);
					int height2 = (int) Math.round(height * 0.5);

					// CARD 1.
					holder.card.setVisibility(View.VISIBLE);

					if (item_1.preview_pictures.length > 0 && _module.image.show) {

						// LOAD IMAGEN.
						ImageLoader.downloadWithHolder(context, holder.picture, item_1.preview_pictures[0].replace("\\", ""), width2, height2, true, false);
					}

					// Titulo.
					holder.title.setText(item_1.name);

					// Precio.
					String price_1 = Utilities.getPriceFormat(item_1.charge_price, "##,##0.00", "0.00", item_1.charge_currency);
					holder.price.setText(price_1);

					holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_1.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_1.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_1.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_1.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
					holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_1.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));

					// Distribuidora.
					if (_module.provider.show && Utilities.hasValue(item_1.charge_provider)) { holder.provider.setText(item_1.charge_provider); }

					// Type download.
					if (holder.type_download != null) {
						holder.type_download.setVisibility(View.GONE);
						if (_module.typedownload.show && Utilities.hasValue(item_1.type)) {

							holder.type_download.setText(item_1.type);
							holder.type_download.setVisibility(View.VISIBLE);
						}
					}

					// Share.
					holder.share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Utilities.Share(context, _module.share.url.replace("{id}", item_1.id), item_1.name, "", _module.share);
						}
					});

					// Card completo si muestra la informacion.
					if (Utilities.hasValue(_module.detail)) {

						holder.card.setTag(item_1);
						holder.card.setOnClickListener(clickCardListener);
					}

					// LOAD IMAGEN.
					if (Utilities.isURI(_module.buy.image)) {

						String image = _module.buy.image;

						if (Utilities.hasValue(item_1.charge_price) && Double.valueOf(item_1.charge_price) == 0 && Utilities.isURI(_module.download.image)) {
							image = _module.download.image;
						}

						ImageLoader.download(context, holder.button_buy, image, width2, 0, false, true);
						holder.button_buy.setTag(item_1);
						holder.button_buy.setOnClickListener(clickButtonBuyListener);
					}

					// CARD 2.
					if(items.size() > 1){

						final Download item_2 = (Download) items.get(1).item;

						holder.card_2.setVisibility(View.VISIBLE);

						if (item_2.preview_pictures.length > 0 && _module.image.show) {

							// LOAD IMAGEN.
							ImageLoader.downloadWithHolder(context, holder.picture_2, item_2.preview_pictures[0].replace("\\", ""), width2, height2, true, false);
						}

						// Titulo.
						holder.title_2.setText(item_2.name);

						// Precio.
						String price_2 = Utilities.getPriceFormat(item_2.charge_price, "##,##0.00", "0.00", item_2.charge_currency);
						holder.price_2.setText(price_2);

						// These star views were found inside view_rating_2 by createItem, so they
						// belong to the second card.
						holder.img_rating_2_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_2.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_2_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_2.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_2_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_2.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_2_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_2.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star));
						holder.img_rating_2_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_2.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star));

						// Distribuidora.
						if (_module.provider.show && Utilities.hasValue(item_2.charge_provider)) { holder.provider_2.setText(item_2.charge_provider); }

						// Type download.
						if (holder.type_download_2 != null) {
							holder.type_download_2.setVisibility(View.GONE);
							if (_module.typedownload.show && Utilities.hasValue(item_2.type)) {

								holder.type_download_2.setText(item_2.type);
								holder.type_download_2.setVisibility(View.VISIBLE);
							}
						}

						// Share.
						holder.share_2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Utilities.Share(context, _module.share.url.replace("{id}", item_2.id), item_2.name, "", _module.share);
							}
						});

						// Card completo si muestra la informacion.
						if (Utilities.hasValue(_module.detail)) {

							holder.card_2.setTag(item_2);
							holder.card_2.setOnClickListener(clickCardListener);
						}

						// LOAD IMAGEN.
						if (Utilities.isURI(_module.buy.image)) {

							String image = _module.buy.image;

							if (Utilities.hasValue(item_2.charge_price) && Double.valueOf(item_2.charge_price) == 0 && Utilities.isURI(_module.download.image)) {
								image = _module.download.image;
							}

							ImageLoader.download(context, holder.button_buy_2, image, width2, 0, false, true);
							holder.button_buy_2.setTag(item_2);
							holder.button_buy_2.setOnClickListener(clickButtonBuyListener);
						}
					}
					break;

				case 3:

					final Download item_3 = (Download) ((FeedItem) data).item;

					holder.card.setVisibility(View.VISIBLE);

					// Half the screen width is the image width with 0 passed as height; for
					// example 1080 gives 540.
					int width31 = (int) Math.round(width * 0.5);

					if (_module.image.show && item_3.preview_pictures.length > 0) {

						// LOAD IMAGEN.
						ImageLoader.downloadWithHolder(context, holder.picture, item_3.preview_pictures[0].replace("\\", ""), width31, 0, false, false);
					}

					// Titulo.
					holder.title.setText(item_3.name);

					// Precio.
					String price_3 = Utilities.getPriceFormat(item_3.charge_price, "##,##0.00", "0.00", item_3.charge_currency);
					holder.price.setText(price_3);

					// Cleared first so an item without a description does not keep the previous
					// one; the style is applied only when text is set.
					holder.description.setText("");
					// Each star is null-checked, unlike in cases 1 and 2.
					if (holder.img_rating_1 != null) { holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_3.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star)); }
					if (holder.img_rating_2 != null) { holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_3.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star)); }
					if (holder.img_rating_3 != null) { holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_3.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star)); }
					if (holder.img_rating_4 != null) { holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_3.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star)); }
					if (holder.img_rating_5 != null) { holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, Float.valueOf(item_3.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star)); }

					if (_module.description.show && Utilities.hasValue(item_3.description)) {
						holder.description.setText(item_3.description);
						Utilities.setStyle(context, holder.description, _module.description.style);
					}

					// Distribuidora.
					if (_module.provider.show && Utilities.hasValue(item_3.charge_provider)) { holder.provider.setText(item_3.charge_provider); }

					// Type download.
					if (holder.type_download != null) {
						holder.type_download.setVisibility(View.GONE);
						if (_module.typedownload.show && Utilities.hasValue(item_3.type)) {

							holder.type_download.setText(item_3.type);
							holder.type_download.setVisibility(View.VISIBLE);
						}
					}

					// Share.
					holder.share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Utilities.Share(context, _module.share.url.replace("{id}", item_3.id), item_3.name, "", _module.share);
						}
					});

					// Buy Button.
					// LOAD IMAGEN.
					if (Utilities.isURI(_module.buy.image)) {

						String image = _module.buy.image;

						if (Utilities.hasValue(item_3.charge_price) && Double.valueOf(item_3.charge_price) == 0 && Utilities.isURI(_module.download.image)) {
							image = _module.download.image;
						}

						ImageLoader.download(context, holder.button_buy, image, width31, 0, false, true);
						holder.button_buy.setTag(item_3);
						holder.button_buy.setOnClickListener(clickButtonBuyListener);
					}

					// Card completo si muestra la informacion.
					if (Utilities.hasValue(_module.detail)) {

						holder.card.setTag(item_3);
						holder.card.setOnClickListener(clickCardListener);
					}
					break;

				case 4:
				case 5:
				case 7:

					int width_set = width;
					int height_set= height;

					// Layout 5 uses half the width for the image with 0 passed as height; layout 4
					// uses a square of round(width * scale), for example 324 by 324 at 1080 and
					// 0.3.
					if (layout == 5) {

						width_set = (int) Math.round(width * 0.5);

					} else if (layout == 4) {

						width_set = Math.round(width * scale);
						height_set = width_set;
					}

					final Download item_s = (Download) ((FeedItem) data).item;

					holder.card.setVisibility(View.VISIBLE);

					if (_module.image.show && item_s.preview_pictures.length > 0) {

						if (layout == 5) {

							// LOAD IMAGEN.
							ImageLoader.downloadWithHolder(context, holder.picture, item_s.preview_pictures[0].replace("\\", ""), width_set, 0, false, false);

						}else {

							// LOAD IMAGEN.
							ImageLoader.downloadWithHolder(context, holder.picture, item_s.preview_pictures[0].replace("\\", ""), width_set, height_set, true, false);
						}
					}

					// Titulo.
					if (Utilities.hasValue(item_s.name)) { holder.title.setText(item_s.name); }

					// Precio.
					String price_s = Utilities.getPriceFormat(item_s.charge_price, "##,##0.00", item_s.charge_price_string, item_s.charge_currency);
					holder.price.setText(price_s);

					// Sub titulo.
					holder.category.setVisibility(View.GONE);
					if (_module.category.show && Utilities.hasValue(item_s.subtitle)) {

						holder.category.setText(item_s.subtitle);
						holder.category.setVisibility(View.VISIBLE);
					}

					// Share.
					holder.share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Utilities.Share(context, _module.share.url.replace("{id}", item_s.id), item_s.name, "", _module.share);
						}
					});

					// Unlike layouts 1 to 3, the card is always tagged and given the card listener
					// here, whatever detail holds.
					holder.card.setTag(item_s);
					holder.card.setOnClickListener(clickCardListener);

					// Always uses buy.image; these layouts have no free-item swap to the download
					// image.
					if (Utilities.isURI(_module.buy.image)) {

						// LOAD IMAGEN.
						ImageLoader.download(context, holder.button_buy, _module.buy.image, width_set, 0, false, true);
						holder.button_buy.setTag(item_s);
						holder.button_buy.setOnClickListener(clickButtonBuyListener);
					}
					break;
			}
		}catch (Exception ex){

			// Logs the exception message at debug level, and the method still returns v.
			TBLog.d("download item", ex.getMessage());
		}
		return v;
	}
}
