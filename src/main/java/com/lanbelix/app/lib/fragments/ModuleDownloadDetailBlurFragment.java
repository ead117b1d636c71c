/*
 * Shows the detail screen of one downloadable product and starts its purchase. onCreateView reads
 * the "module", "productId", "autodownload" and optional "checkbox_cp" arguments.
 * onActivityCreated then runs task_load_detail, which fetches the product in the background and
 * hands its Download to load_detail to bind texts, stars, wishlist, share, buy and schedule
 * controls and the preview image. Buying goes through BuyProduct, which either calls
 * BuyProductContinue directly or shows a HelperConfirm dialog whose onConfirmSuccess calls it;
 * BuyProductContinue opens BuyProcessActivity. onStop cancels an unfinished load and onStart
 * restarts it.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedWishList;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.ui.UIDrawable;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

/**
 * The fragment is its own HelperConfirmInterface, so the dialog opened in BuyProduct reports back
 * to onConfirmSuccess and onConfirmCancel below.
 */
public class ModuleDownloadDetailBlurFragment extends Fragment
                                            implements HelperConfirm.HelperConfirmInterface {
	
	com.lanbelix.app.lib.model.definition.Module _moduleItem;
	String _productId;
	String _productName;
	/**
	 * Replaced in onCreateView by the application's download_type and passed to
	 * FeedDownload.Detail by the load task.
	 */
	String _download_type = "";
	Context _context;
	ModuleDownloadDetail _module_detail;
	View rootView;
	Holder holder;
	TerraLApplication terraApplication;
	/**
	 * The value "ok" makes the load task call BuyProduct once the views are bound; BuyProduct then
	 * sets it to "nok", so a later tap asks for confirmation again.
	 */
	String _autoDownload;
	HelperConfirm.HelperConfirmInterface confirmListener;
	/**
	 * Initial state of the scheduled-purchase checkbox: the "checkbox_cp" argument when present,
	 * otherwise the module's schedule default.
	 */
	protected boolean _checkbox_cp;
	String _mDescription;
    /**
     * Pointer captured on ACTION_DOWN in the lower half of the image and read again on
     * ACTION_MOVE.
     */
    private int mActivePointerId;
    /**
     * Y of the previous drag event in view coordinates; each move adds only the distance since
     * this point.
     */
    private float _lastPosY = 0.0f;
    /**
     * Current height of the image section, kept between mImageSecctionHeightMin and
     * mImageSecctionHeightMax while dragging.
     */
    private int mImageSecctionHeight;
    /**
     * Starts at half the screen width and becomes the loaded bitmap's height in the preview
     * onSuccess, e.g. width 1080 gives 540, then a bitmap 800 high raises it to 800.
     */
    private int mImageSecctionHeightMax;
    /**
     * Stays at half the screen width, so dragging can never make the section shorter than its
     * first height.
     */
    private int mImageSecctionHeightMin;
	
    /**
     * The current detail load; reload and onStop cancel it if unfinished, and onStart checks
     * whether it was cancelled.
     */
    private AsyncTask<Void, Void, FeedItem> task;

    /**
     * The extras become the fragment arguments; onCreateView needs "module", whose item must be a
     * ModuleDownloadDetail, and "productId".
     */
    public static Fragment newInstance(Bundle extras) {
    	ModuleDownloadDetailBlurFragment r = new ModuleDownloadDetailBlurFragment();
    	r.setArguments(extras);
    	
    	return r;
    }
    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_moduleItem = getArguments().getParcelable("module");
		_productId = getArguments().getString("productId");
		_autoDownload = getArguments().getString("autodownload");
		confirmListener = this;
		
		// A present "checkbox_cp" argument checks the box only when it is the string "1"; any
		// other value leaves it unchecked.
		if (getArguments().containsKey("checkbox_cp"))
			_checkbox_cp = getArguments().getString("checkbox_cp").equals("1");
		else
			_checkbox_cp = ((ModuleDownloadDetail) _moduleItem.item).schedule.checkbox_checked;
		
		_module_detail = (ModuleDownloadDetail)_moduleItem.item;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.layout_download_detail_blur, container,false);
		// The application context is used for styles, drawables and the background feed calls.
		_context = getActivity().getApplicationContext();
		terraApplication = (TerraLApplication) getActivity().getApplication();
		_download_type = terraApplication.download_type;
		holder = new Holder();
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load starts here, after the activity exists, because its result needs getActivity()
		// and rootView.
		reload();
	}
	
	/**
	 * Cancelling first means a cancelled task gets onCancelled instead of onPostExecute, so only
	 * the newest load binds the views.
	 */
	private void reload() {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		
		task = new task_load_detail();
		task.execute();
		
		loadCacheImage(((ModuleDownloadDetail)_moduleItem.item).error.image);
		loadCacheImage(((ModuleDownloadDetail)_moduleItem.item).errordownload.image);
		loadCacheImage(((ModuleDownloadDetail)_moduleItem.item).notification.image);
	}

	/**
	 * Runs on the main thread from task_load_detail.onPostExecute. It looks up every view into
	 * holder again, then binds the Download fields and the module settings.
	 */
	private void load_detail(final Download itemDownload) {
    
		
	    holder.picture = (ImageView) rootView.findViewById(R.id.iv_picture);
	    holder.share = (ImageView) rootView.findViewById(R.id.iv_share);
	    holder.card = rootView.findViewById(R.id.ll_card);
	    holder.wish_list = (ImageView) rootView.findViewById(R.id.iv_wishlist);
	    holder.title = (TextView) rootView.findViewById(R.id.tv_title);
	    holder.price = (TextView) rootView.findViewById(R.id.tv_price);
	    holder.view_rating = rootView.findViewById(R.id.view_rating);
	    holder.provider = (TextView) rootView.findViewById(R.id.tv_provider);
	    holder.description = (TextView) rootView.findViewById(R.id.tv_description);
	    holder.img_rating_1 = (ImageView) rootView.findViewById(R.id.img_rating_1);
	    holder.img_rating_2 = (ImageView) rootView.findViewById(R.id.img_rating_2);
	    holder.img_rating_3 = (ImageView) rootView.findViewById(R.id.img_rating_3);
	    holder.img_rating_4 = (ImageView) rootView.findViewById(R.id.img_rating_4);
	    holder.img_rating_5 = (ImageView) rootView.findViewById(R.id.img_rating_5);
	    holder.button_buy = (ImageView) rootView.findViewById(R.id.ib_buy_button);
	    holder.type_download = (TextView) rootView.findViewById(R.id.tv_type_download);
	    holder.pictureBack = (ImageView) rootView.findViewById(R.id.iv_pictureBack);
	    holder.section_image = (FrameLayout) rootView.findViewById(R.id.section_image);

	    holder.purchasesText = (TextView) rootView.findViewById(R.id.tv_purchasesText);
	    
	    int width = Math.round(ConfigManager.getWidth());
	    // Integer half of the screen width, e.g. 1081 gives 540; all three heights start equal, so
	    // there is no drag range until the bitmap height is known.
	    int seccionImageHeight = Math.round(width/2);
	    mImageSecctionHeightMax = seccionImageHeight;
	    mImageSecctionHeightMin = seccionImageHeight;
	    mImageSecctionHeight = seccionImageHeight;
	    
	    // The card view may be missing from the layout, hence the null check.
	    if (holder.card != null)
	    {
	    	holder.card.setVisibility(View.VISIBLE);
	    }
	    
	    final ModuleDownloadDetail _module = (ModuleDownloadDetail)_moduleItem.item;
	    
	    // SHARE
	    if (Utilities.hasValue(_module.share.url) == false) {
			// INVISIBLE rather than GONE, so the icon keeps its place in the row.
			holder.share.setVisibility(View.INVISIBLE);
		}
		else {
			holder.share.setVisibility(View.VISIBLE);
		}
	    
	    // WISH LIST
	    if (_module.wishlist.show == false)
	    {
	    	// Only hidden here; when show is true the icon keeps its layout visibility, and its
	    	// image is set further down only if an image URI is given.
	    	holder.wish_list.setVisibility(View.INVISIBLE);			
	    }
	    
	    // TITULO
	    holder.title.setText(itemDownload.name);
	    // Kept for the confirmation message built in BuyProduct.
	    _productName = itemDownload.name;

	    // PRECIO
	    // throws if the price is not numeric
	    Double.valueOf(itemDownload.charge_price);

	    // Formatted price kept in _s_price for the confirmation message, e.g. "1234.5" with
	    // pattern "##,##0.00" gives 1,234.50 with the currency added by getPriceFormat.
	    _s_price = com.lanbelix.app.lib.util.Utilities.getPriceFormat(itemDownload.charge_price, "##,##0.00", "0.00", itemDownload.charge_currency);
	    holder.price.setText(_s_price);
	    Utilities.setStyle(_context, holder.title, _module.title.style);
	    Utilities.setStyle(_context, holder.price, _module.price.style, 2.0, false);
	    	
	    holder.price.setVisibility(_module.price.show ? View.VISIBLE : View.GONE);
	    holder.title.setVisibility(_module.title.show ? View.VISIBLE : View.GONE);
	    holder.title.setVisibility(_module.title.show ? View.VISIBLE : View.GONE);
    	holder.view_rating.setVisibility(_module.ranking.show ? View.VISIBLE : View.GONE);
    	holder.provider.setVisibility(View.GONE);
	    holder.type_download.setVisibility(View.GONE);
	    	
	    // Star i is filled when the rating is at least i, e.g. rating "3.5" fills stars 1 to 3 and
	    // leaves 4 and 5 empty; a non-numeric rating throws here.
	    holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(itemDownload.rating) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star)));
	    holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(itemDownload.rating) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star)));
	    holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(itemDownload.rating) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star)));
	    holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(itemDownload.rating) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star)));
	    holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(itemDownload.rating) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star)));
	    
	    // True makes setReadMoreDetail return early; it is set back to false below only when a
	    // read-more image URI exists.
	    _read_more_collapse = true;
	    // DESCRIPTION
	    if (_module_detail.description.show && Utilities.hasValue(itemDownload.description)) {
	    	_mDescription = itemDownload.description;
	    	holder.description.setText(itemDownload.description);
	    	holder.description.setVisibility(View.VISIBLE);
	    	Utilities.setStyle(_context, holder.description, _module.description.style);
	    
	    	int backgroundColor = Utilities.getColor(_module.description.style.backgroundColor);
	    	// Same color with alpha 200 of 255; the gradient runs from it at the bottom to fully
	    	// transparent at the top, fading the end of the text.
	    	int trasparentColor = android.graphics.Color.argb(200, android.graphics.Color.red(backgroundColor), android.graphics.Color.green(backgroundColor), android.graphics.Color.blue(backgroundColor));
	    	
	    	GradientDrawable gd = new GradientDrawable(
	    			GradientDrawable.Orientation.BOTTOM_TOP,
	    			new int[] {trasparentColor, 0x0});
	    	
    		rootView.findViewById(R.id.tv_description_degradate).setVisibility(View.VISIBLE);
    		
    		// setBackground exists only from API 16 (JELLY_BEAN), so older devices use
    		// setBackgroundDrawable.
    		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
    			rootView.findViewById(R.id.tv_description_degradate).setBackgroundDrawable(gd);
	        } else {
	        	rootView.findViewById(R.id.tv_description_degradate).setBackground(gd);
	        }
    		
	    	// A line limit is set only when max is positive; otherwise the TextView keeps its
	    	// default line settings.
	    	if (_module_detail.description.max > 0)	{
	    		holder.description.setSingleLine(false);
	    		holder.description.setMaxLines(_module_detail.description.max);
	    		holder.description.setEllipsize(TextUtils.TruncateAt.END);
	    	}
    		
    		// Fade height is half the line limit times 30 pixels, e.g. max 6 gives 3 * 30 = 90.
    		int max = Math.round(holder.description.getMaxLines()/2);
	    	int height = max * 30;
	    	rootView.findViewById(R.id.tv_description_degradate).getLayoutParams().height = height;
    		
    		// Button and fade start hidden; setReadMoreDetail shows them after layout only if the
    		// text is actually cut off.
    		showReadMore(false);
    		
    		// The read-more button exists only when description.more is a URI, which is loaded as
    		// its image below.
    		if (Utilities.isURI(_module_detail.description.more)) {
    			_read_more_collapse = false;
    			setReadMoreDetail();
	    	}
    		
	    }
	    
	    // PROVIDER
	    if (Utilities.hasValue(itemDownload.charge_provider)) {
	    	// The provider line is shown only for a non-empty provider, otherwise it stays GONE
	    	// from above.
	    	holder.provider.setText(itemDownload.charge_provider);
	    	holder.provider.setVisibility(View.VISIBLE);
	    	Utilities.setStyle(_context, holder.provider, _module.provider.style);
	    }
	    
	    // Tipo Descarga
	    if (holder.type_download != null)
	    {
			// Hidden again and styled first, then shown only when the module allows it and the
			// item has a type.
			holder.type_download.setVisibility(View.GONE);
	    	Utilities.setStyle(_context, holder.type_download, _module.typedownload.style);
	    	
	    	if (_module.typedownload.show && Utilities.hasValue(itemDownload.type)) {
		    	holder.type_download.setText(itemDownload.type);
		    	holder.type_download.setVisibility(View.VISIBLE);
		    }
	    }
	    
	    // Compartir
	    holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share(itemDownload.name);
			}
		});
	    
	    // Boton comprar
	    if ((Utilities.hasValue(_module.buy.image) && Utilities.isURI(_module.buy.image))
	    	|| ((Double.valueOf(itemDownload.charge_price) == 0 && (Utilities.hasValue(_module.download.image) && Utilities.isURI(_module.download.image)))))
	    {
		    // This sets show on the module object, the same object later put into the
		    // BuyProcessActivity extras.
		    _module.buy.show = true;
		    
		    String imageKey = _module.buy.image;
		    
		    // Free items use the download image instead, e.g. price "0" with both images set picks
		    // download.image.
		    if (Double.valueOf(itemDownload.charge_price) == 0 && Utilities.isURI(_module.download.image))
		    	imageKey = _module.download.image; 
		    
		    // The preview request asks for a PNG at the screen width; the original image URI is
		    // passed to ImageLoader as well.
		    String url = "http://img.preview-host.example/framework2/ImgPreview.aspx?f=png&w="+width+"&file=" + Utilities.EncodeURL(imageKey);
		    ImageLoader.download (getActivity(), holder.button_buy, url, imageKey);
		    holder.button_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BuyProduct();
				}
			});
	    }
	    
	    Utilities.setStyle(_context, holder.purchasesText, _module.buy.style, 2.0, false);
	    // {TYPE} becomes the item type in upper case and {type} the type as is, e.g. type "app"
	    // turns "Get {TYPE}" into "Get APP".
	    Utilities.setValue(holder.purchasesText, _module.buy, _module.buy.text.replace("{TYPE}", itemDownload.type.toUpperCase()).replace("{type}", itemDownload.type));
	    
	    
	    
	    // WISHLIST
	    if (_module.wishlist.show && Utilities.hasValue(_module.wishlist.image) && Utilities.isURI(_module.wishlist.image)) {
	    	// The icon shows imageOn when the item id is already stored in the wishlist, otherwise
	    	// image.
	    	FeedWishList myFeedWishList = new FeedWishList(getActivity());
	    	
	    	if (myFeedWishList.existsJsonString(itemDownload.id))
				ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.imageOn, ConfigManager.getWidth(), 0, false, true);
	    	else
	    		ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.image, ConfigManager.getWidth(), 0, false, true);

		    // A tap removes a stored item or adds the item's string form; the icon is swapped only
		    // when that store call returns true, and any exception leaves the icon as it was.
		    holder.wish_list.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try {
		            	FeedWishList myFeedWishList = new FeedWishList(getActivity());
						
		        		if (myFeedWishList.existsJsonString(itemDownload.id)) {
		        			if (myFeedWishList.deleteJsonString(itemDownload.id))
		        				ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.image, ConfigManager.getWidth(), 0, false, true);
		        		}
		        		else {
		        			if (myFeedWishList.addJsonString(itemDownload.toString()))
			    				ImageLoader.download(getActivity(), holder.wish_list, _module.wishlist.imageOn, ConfigManager.getWidth(), 0, false, true);
		        		}
		        	} catch (Exception ex) {
		        	}
	            	
	            }
	        });
	    }


	    
	    // RANKING
	    holder.img_rating_1.setOnClickListener(new View.OnClickListener() {
            // Each star sends its value 1 to 5 through SetRantingTask; the stars are redrawn only
            // after the server call succeeds.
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
	    
	    // COMPRA PROGRAMADA
	    if (_module.schedule.mode.toLowerCase().equals("checkbox")) {
	    	
	    	CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb_switch);
	    	TextView tv = (TextView) rootView.findViewById(R.id.tv_label);
	    	ImageView iv = (ImageView) rootView.findViewById(R.id.iv_label);

	    	cb.setChecked(_checkbox_cp);
	    	
	    	// A label whose text is a URI is loaded as an image in place of the text label.
	    	if (Utilities.isURI(_module.schedule.checkbox_label.text)) {
	    		tv.setVisibility(View.GONE);
	    		iv.setVisibility(View.VISIBLE);
	    		
	    		TerraLApplication terraApplication = (TerraLApplication) getActivity().getApplication();
                String url = "http://img.preview-host.example/framework2/ImgPreview.aspx?w="+ConfigManager.getWidth()+"&file=" + Utilities.EncodeURL(_module.schedule.checkbox_label.text);
                ImageLoader.download (getActivity(), iv, url, _module.schedule.checkbox_label.text);
	    	}
	    	else {

	    		tv.setText(_module.schedule.checkbox_label.text);
		    	Utilities.setStyle(getActivity(), tv, _module.schedule.checkbox_label.style);
	    		
	    	}

		    // Any failure building the selector is ignored, leaving the checkbox with its layout
		    // background.
		    try {
		    	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			    	cb.setBackgroundDrawable(UIDrawable.getCheckSelector(getResources(), _module.schedule.checkbox_switch.backgroundColor, _module.schedule.checkbox_switch.foreColor));
		        } else {
		        	cb.setBackground(UIDrawable.getCheckSelector(getResources(), _module.schedule.checkbox_switch.backgroundColor, _module.schedule.checkbox_switch.foreColor));
		        }
		    	
		    	
			} catch (Exception e) {}
	    }
	    else {
	    	rootView.findViewById(R.id.view_compra_progamada).setVisibility(View.GONE);
	    }

	    // READ MORE
	    if (Utilities.isURI(_module_detail.description.more)) {
            // The read-more button's image is loaded at the screen height.
            ImageLoader.download (getActivity(), (ImageView) rootView.findViewById(R.id.iv_reade_more), _module_detail.description.more, ConfigManager.getHeight(), 0, false, false, View.GONE);
             
            rootView.findViewById(R.id.iv_reade_more).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Expanding sets the flag back to true so a later setReadMoreDetail, e.g.
					// after rotation, does not show the button again, and lifts the line limit.
					_read_more_collapse = true;
					showReadMore(false);
	            	holder.description.setMaxLines(Integer.MAX_VALUE);
				}
			});
	    }

	    // PREVIEW
        if (itemDownload.preview_pictures != null && itemDownload.preview_pictures.length > 0 && Utilities.hasValue(itemDownload.preview_pictures[0])) {
            
        	ImageLoader.download (getActivity(), holder.picture, itemDownload.preview_pictures[0].replace("\\", ""), ConfigManager.getWidth(), 0, false, false, View.VISIBLE, 0, ConfigManager.getWidth()/2, _module_detail.image.minwidthfull, 0, new Callback () {

				@Override
				public void onError() {
					// On a failed load the whole image section is hidden.
					Utilities.setVisibility(holder.section_image, View.GONE);
				}

				@Override
				public void onSuccess() {
					// The same picture is also loaded into pictureBack, with 25 as the last
					// argument where the front image passes 0.
					ImageLoader.download (getActivity(), holder.pictureBack, itemDownload.preview_pictures[0].replace("\\", ""), ConfigManager.getWidth(), 0, false, false, View.VISIBLE, 0, ConfigManager.getWidth()/2, _module_detail.image.minwidthfull, 25);
					Utilities.setVisibility(holder.section_image, View.VISIBLE);
					
					// The cast assumes the loaded drawable is a BitmapDrawable; a different
					// drawable throws here.
					Bitmap bitmap = ((BitmapDrawable) holder.picture.getDrawable()).getBitmap();
					
					mImageSecctionHeightMax = bitmap.getHeight();
					int imgWidth = bitmap.getWidth();
				
					// A bitmap shorter than the starting height shrinks the section to the bitmap
					// and removes the drag listener, e.g. 400 against 540 leaves a fixed 400
					// section.
					if(mImageSecctionHeightMax < mImageSecctionHeight) {
						mImageSecctionHeight = mImageSecctionHeightMax;

						holder.picture.setOnTouchListener(null);
					}
					
					// Images narrower than the screen get the module border color behind them and
					// 2-pixel side padding.
					if (imgWidth < ConfigManager.getWidth()) {
						Utilities.setBackgroundColor(holder.picture, _module_detail.image.bordercolor);
						holder.picture.setPadding( 2, 0, 2, 0 );
					}
				
					// LinearLayout params mean section_image must sit in a LinearLayout.
					LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mImageSecctionHeight);
					holder.section_image.setLayoutParams(buttonLayoutParams);
				}
        	});
        	
        	// dragging from the lower half of the image resizes the image section
        	holder.picture.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						float posY;
						int pointerIndex;
						
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							_lastPosY = event.getY();
							// The touch Y as a percent of the section height decides the mode,
							// e.g. height 540 and y 300 is about 55, so it drags; y 200 is about
							// 37, so stopScroll stays false.
							if ((_lastPosY * 100f) / mImageSecctionHeight < 50) {
								// stopScroll is a flag on the shared application object, set here
								// and cleared on ACTION_UP.
								terraApplication.stopScroll = false;
							}
							else {
								mActivePointerId = event.getPointerId(0);
								terraApplication.stopScroll = true;
							}
							
							break;
						}
						case MotionEvent.ACTION_MOVE: {
							if (terraApplication.stopScroll) {
								pointerIndex = event.findPointerIndex(mActivePointerId);
								posY = event.getY(pointerIndex);
								
								int diferencia = (int) (posY - _lastPosY);
								// Example: height 540, last Y 300, new Y 360 gives a difference of
								// 60 and a value of 600; a value of 900 is clamped to the maximum,
								// and one under 540 to the minimum.
								int value = diferencia + mImageSecctionHeight;
								
								// A zero difference needs no relayout, and _lastPosY stays where
								// it was.
								if (value == mImageSecctionHeight)
									return true;
								
								if (value > mImageSecctionHeightMax)
									mImageSecctionHeight = mImageSecctionHeightMax;
								else if (value < mImageSecctionHeightMin)
									mImageSecctionHeight = mImageSecctionHeightMin;
								else 
									mImageSecctionHeight = value;
								
								// Storing the new Y makes the next move add only its own distance.
								_lastPosY = posY;
								
								LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mImageSecctionHeight);
								holder.section_image.setLayoutParams(buttonLayoutParams);
							}
							break;
						}
						case MotionEvent.ACTION_UP: {
							// Lifting the finger releases the drag, whether or not one was active.
							terraApplication.stopScroll=false;
							break;
						}
						}
					}
					catch (Exception ex) {
					}
					
					// Returning true in every case makes the image consume every event it gets,
					// including top-half touches and caught exceptions.
					return true;
				}		
			});
        }
        
    }
	
	/**
	 * Waits for the next pre-draw of the description, when its layout exists, and shows the
	 * read-more button and fade only if the last line is ellipsized. The listener removes itself,
	 * so each call checks once, and returning true lets the draw proceed. Both API branches
	 * register the same check.
	 */
	private void setReadMoreDetail() {
    	// Skipped when there is no read-more image or the user already expanded the text.
    	if (_read_more_collapse)
    		return;
    	
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	if (holder.description.getViewTreeObserver().isAlive())
	    		holder.description.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener () {

					@Override
					public boolean onPreDraw() {
						boolean show = false;
						Layout layout = holder.description.getLayout();

						if(layout != null){
							int lines = layout.getLineCount();
							if(lines > 0)
								if(layout.getEllipsisCount(lines-1) > 0)
									show = true;
						}
						
						showReadMore(show);
						holder.description.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
	    		});
	    } else {
	    	if (holder.description.getViewTreeObserver().isAlive()) {
				holder.description.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener () {
					@Override
					public boolean onPreDraw () {
						boolean show = false;
						Layout layout = holder.description.getLayout();

						if (layout != null) {
							int lines = layout.getLineCount();
							
							if (lines > 0) {
								if (layout.getEllipsisCount(lines-1) > 0)
									show = true;
							}
						}
						
						showReadMore(show);
						holder.description.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
			}
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	   
		try {
			holder.description.postDelayed(new Runnable() {
			    public void run() {
			        setReadMoreDetail();
			    }
			}, 100);
		}
		catch (Exception ex) {
			
		}
	}
	
	/**
	 * Picks removeGlobalOnLayoutListener below API 16 and removeOnGlobalLayoutListener from API 16
	 * on.
	 */
	private void removeOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        holder.description.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
	    }
	    else {
	        holder.description.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
	    }
	}
	    
	/**
	 * Formatted price set in load_detail; stays empty until the detail has loaded.
	 */
	String _s_price = "";

	/**
	 * Without a required confirmation the purchase starts at once. With one, an "autodownload" of
	 * "ok" skips the dialog once and is then set to "nok". Otherwise a dialog with no title shows
	 * the product name and the price, and its accept button leads to onConfirmSuccess.
	 */
	public void BuyProduct() {
		if (((ModuleDownloadDetail)_moduleItem.item).notification.confirm == false) {
			BuyProductContinue();
			return;
		} else {
			if (Utilities.hasValue(_autoDownload) && _autoDownload.equals("ok")) {
				BuyProductContinue();
				_autoDownload = "nok";
				return;
			}
			
			String title = null;
			String message = String.format(getString(R.string.helper_confirm_message), _productName, _s_price);
			String cancel = getString(R.string.cancel);
			String ok = getString(R.string.accept);
			
			new HelperConfirm(confirmListener).alert(getActivity(), title, message, cancel, ok);
		}
	}
	
	/**
	 * True when no read-more button should appear: before load_detail decides, without a read-more
	 * image, or after the user expanded the text.
	 */
	protected boolean _read_more_collapse = false;
	/**
	 * The button and the fade overlay are always shown or hidden together.
	 */
	private void showReadMore(boolean show) {
		if (show) {
			Utilities.setVisibility(rootView.findViewById(R.id.iv_reade_more), View.VISIBLE);
			Utilities.setVisibility(rootView.findViewById(R.id.tv_description_degradate), View.VISIBLE);
		}
		else {
			
			Utilities.setVisibility(rootView.findViewById(R.id.iv_reade_more), View.GONE);
			Utilities.setVisibility(rootView.findViewById(R.id.tv_description_degradate), View.GONE);
			
			
		}
		
	}
	
	
	/**
	 * Passes the product id, the module detail and the host's section id to BuyProcessActivity;
	 * the host activity must implement iBaseActivity. The checkbox state is added only in checkbox
	 * schedule mode.
	 */
	public void BuyProductContinue() {
		
		Intent intent = new Intent(getActivity(), BuyProcessActivity.class);
	
		Bundle extras = new Bundle();
		extras.putString("id", _productId);
		extras.putParcelable("module", ((ModuleDownloadDetail)_moduleItem.item));
		extras.putString("section", ((iBaseActivity)getActivity()).getSection().id);
		if (((ModuleDownloadDetail)_moduleItem.item).schedule.mode.toLowerCase().equals("checkbox")) {
			CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb_switch);
			extras.putBoolean("checkbox_cp", cb.isChecked());
		}
		
		intent.putExtras(extras);
		getActivity().startActivity(intent);

	}
	
	public void Share(String title) {
		// {id} in the share URL becomes the product id, e.g. ".../p/{id}" with id 42 gives
		// ".../p/42".
		Utilities.Share(getActivity(), ((ModuleDownloadDetail)_moduleItem.item).share.url.replace("{id}", _productId), title, "", ((ModuleDownloadDetail)_moduleItem.item).share);
	}
	
	private void SetRanting(String ranting) {
		new SetRantingTask().execute(ranting);
	}
	
    /**
     * Sends the rating in the background and returns it on success, or "" on a false result or an
     * exception; onPostExecute redraws the stars only for a non-empty result.
     */
    private class SetRantingTask  extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg) {
			try {
				String ranking = arg[0];
				if (FeedDownload.setRating(_context, _productId, ranking))
					return ranking;
			} catch (Exception ex) {}
			
			
			return "";
		}

		@Override
        protected void onPostExecute(String result) {
			
			if (Utilities.hasValue(result)) {				
				holder.img_rating_1.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(result) >= 1 ? R.drawable.ic_star_a : R.drawable.ic_star)));
			    holder.img_rating_2.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(result) >= 2 ? R.drawable.ic_star_a : R.drawable.ic_star)));
			    holder.img_rating_3.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(result) >= 3 ? R.drawable.ic_star_a : R.drawable.ic_star)));
			    holder.img_rating_4.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(result) >= 4 ? R.drawable.ic_star_a : R.drawable.ic_star)));
			    holder.img_rating_5.setImageDrawable(Utilities.getDrawable(_context, (Float.valueOf(result) >= 5 ? R.drawable.ic_star_a : R.drawable.ic_star)));
			}
        }
    }
	
    /**
     * Loads the product detail off the main thread, giving null when cancelled before it starts or
     * when the feed call throws.
     */
    private class task_load_detail extends AsyncTask <Void, Void, FeedItem>
    {
            @Override protected void onPreExecute(){}

            @Override protected FeedItem doInBackground(Void... params) 
            {
                    if(isCancelled())
                            return null;

                    try
                    {
                    	return FeedDownload.Detail(_context, _productId, _download_type);
                    }
                    catch(Exception ex)
                    {
                            return null;
                    }
            }

            @Override protected void onPostExecute(FeedItem data)
            {
            	// A null activity means the fragment is detached, so no view is touched.
            	if (getActivity() == null)
           		 return;
            	
            	// A failed load leaves the screen as inflated, with no retry.
            	if (data == null)
            		return;
            	
            	// The feed item's payload must be a Download.
            	load_detail((Download)data.item);
            	
            	// Auto buy runs only after the views are bound, so the name and price are already
            	// set; BuyProduct then changes the flag to "nok".
            	if (Utilities.hasValue(_autoDownload) && _autoDownload.equals("ok")) {
					 BuyProduct();
				}
            }

            @Override protected void onCancelled()
            {
                    super.onCancelled();
            }
    }

    /**
     * View references filled again by each load_detail call and used by the listeners and the
     * rating task.
     */
    private class Holder {
		public ImageView pictureBack;
		public FrameLayout section_image;
	    public ImageView picture;
	    public ImageView share;
	    public View card;
	    public ImageView wish_list;
	    public TextView title;
	    public TextView price;
	    public View view_rating;
	    public TextView provider;
	    public TextView description;
	    public ImageView img_rating_1;
	    public ImageView img_rating_2;
	    public ImageView img_rating_3;
	    public ImageView img_rating_4;
	    public ImageView img_rating_5;
	    public ImageView button_buy;
	    public TextView type_download;
	    public TextView purchasesText;
	}
  
	@Override
	public void onStart() {
	    super.onStart();
	    // A load cancelled in onStop is started again when the screen returns.
	    if (task != null && task.isCancelled()) {
			reload();
		}
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Only an unfinished load is cancelled, and onStart restarts only a cancelled one, so a
	    // finished load is not fetched again on return.
	    if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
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
	
	private void loadCacheImage(String url) {
	}
	
	/**
	 * Picasso target that puts one loaded bitmap into both the front and the back image view;
	 * failure and prepare callbacks do nothing.
	 */
	private class DetailImageTarget implements Target {
		
		ImageView view;
		ImageView viewBlur;

	    public DetailImageTarget(ImageView view, ImageView viewBlur) {
	        this.view = view;
			this.viewBlur = viewBlur;
	    }

	    @Override
	    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
	    	this.view.setImageBitmap(bitmap);
			this.viewBlur.setImageBitmap(bitmap);
	    }

	    @Override
	    public void onBitmapFailed(Drawable errorDrawable) {
	    	
	    }

	    @Override
	    public void onPrepareLoad(Drawable placeHolderDrawable) {

	    }
	}
}
