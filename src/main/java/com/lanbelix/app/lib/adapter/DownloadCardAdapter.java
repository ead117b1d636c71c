/*
 * Feeds a RecyclerView with cards for downloadable products, as set out by a ModuleDownload
 * definition. The caller hands over a list of FeedItem entries through addItem. onCreateViewHolder
 * picks a row layout from the module's layoutType and sizes it. The ViewHolder constructor looks
 * up the views, styles them from the module and hides the card. onBindViewHolder then fills in one
 * Download and shows the card again. Card width and picture size are fractions of the screen width
 * from ConfigManager, and clicks on the card and buy button go to caller-set listeners with the
 * Download attached as the view's tag.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class DownloadCardAdapter extends RecyclerView.Adapter<DownloadCardAdapter.ViewHolder> {
    TerraLApplication app;
    Resources         resources;
    LayoutInflater    inflater;
    Context           context;
    /**
     * Each entry's item field must hold a Download for its row to be bound; addItem replaces the
     * whole list.
     */
    ArrayList<FeedItem> items;
 
    ModuleDownload _module;
    /**
     * _cardPorcent and _imgPorcent are fractions of the screen width, not whole percentages: 0.3
     * on a 1080-pixel-wide screen gives 324 pixels.
     */
    float _cardPorcent; 
    float _imgPorcent;
    /**
     * Height given to every row created in onCreateViewHolder; it stays WRAP_CONTENT unless
     * setCardHeiht is called.
     */
    int   _viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    /**
     * Either listener may stay null; onBindViewHolder attaches whatever is set at bind time, so
     * rows already bound keep the earlier listener.
     */
    private View.OnClickListener clickButtonBuyListener = null;
    private View.OnClickListener clickCardListener      = null;
     
	/**
	 * Uses 30% of the screen width for both card and picture. The context must be an Activity
	 * whose application is a TerraLApplication, or the casts throw.
	 */
	public DownloadCardAdapter(Context context, ModuleDownload module) {    		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.app      = (TerraLApplication) ((Activity) context).getApplication();
		this.resources = context.getResources();
		this.context  = context;
		this.items = new ArrayList<FeedItem>();
		this._module = module;
		this._cardPorcent = 30 / (float)100; // 30%
		this._imgPorcent  = 30 / (float)100; // 30%
	}
	
    /**
     * Same as the other constructor but with caller-chosen fractions, for example 0.5f for half
     * the screen width.
     */
    public DownloadCardAdapter(Context context, ModuleDownload module, float defaultCardPorcent, float defaultImgPorcent) {           
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.app      = (TerraLApplication) ((Activity) context).getApplication();
        this.resources = context.getResources();
        this.context  = context;
        this.items = new ArrayList<FeedItem>();
        this._module = module;
        this._cardPorcent = defaultCardPorcent; //porcentaje del ancho de la pantalla
        this._imgPorcent  = defaultImgPorcent; // porcentaje del ancho de la pantalla
    }
	
	public void setOnClickButtonBuyListener(View.OnClickListener listener) { clickButtonBuyListener = listener; }
	public void setOnClickCardListener(View.OnClickListener listener)      { clickCardListener = listener; }
	
	/**
	 * The ViewHolder constructor copies these fractions, so a change only resizes holders created
	 * afterwards, while onBindViewHolder reads _imgPorcent afresh for the picture download size.
	 */
	public void setDefaultCardPorcent(float porcent) { _cardPorcent = porcent; }
	public void setDefaultImagePorcent(float porcent) { _imgPorcent = porcent; }
	
	/**
	 * Setear un tamano especifico para cada vista.
	 * @param height
	 */
	public void setCardHeiht(int height){
	    // Read only in onCreateViewHolder, so rows already created keep their old height.
	    this._viewHeight = height;
	}
      	
    @Override
    public DownloadCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The int parameter is RecyclerView's view type. The layout depends only on
        // _module.layoutType, so all rows of one adapter share a layout. Types 1, 2 and any
        // unlisted value use the default download layout, while 4 and 5 use the subscription
        // layouts.
        View itemView = null;
        switch(_module.layoutType){
            case 1: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_download_default, parent, false);
            break;
            case 2: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_download_default, parent, false);
            break;
            case 3: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_download_template3, parent, false);
            break;
            case 4: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_suscription_default, parent, false);
            break;
            case 5: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_suscription_template3, parent, false);
            break;
            case 10: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_download_entretenimiento, parent, false);
                break;
            default: itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_download_default, parent, false);
        }
        //Para setear un tamano especifico a las vistas
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, _viewHeight));
        // The holder receives the fractions current at creation time.
        return new ViewHolder(itemView, context, _module, _cardPorcent, _imgPorcent);
    }
    
    public void addItem(ArrayList<FeedItem> data) {
        // Keeps the caller's list object itself and does not notify the RecyclerView, so the
        // caller must call notifyDataSetChanged afterwards.
        items = data;
    }

    public void clear() {
        // Empties the list in place; after addItem this is the caller's own list, which is emptied
        // too. No change notification is sent.
        items.clear();
    }
	
    @Override
    public int getItemCount() {
        return items.size();
    }
 
    /**
     * Holds a row's views and does the one-time setup before any item is bound: sizing, styling
     * and visibility driven by the module.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView picture;
        public TextView title;
        public TextView subtitle;
        public TextView price;
        public View     view_rating;
        public TextView provider;
        public TextView category;
        public TextView description;
        public TextView type_download;
        
        public ImageView img_rating_1;
        public ImageView img_rating_2;
        public ImageView img_rating_3;
        public ImageView img_rating_4;
        public ImageView img_rating_5;
        
        public View      card;
        public View      picture_area;
        
        public ImageView share;
        public ImageView button_buy;
        
        public ViewHolder(View itemView, Context context, ModuleDownload _module, float _cardPorcent, float _imgPorcent) {
            super(itemView);
            // Any exception ends the setup quietly, leaving the later steps undone.
            try{
                int _width = ConfigManager.getWidth();
                
                // Both sizes are rounded fractions of the screen width: with a width of 720 and
                // 0.3, img_pic is 216.
                int img_pic = Math.round(ConfigManager.getWidth() * _imgPorcent);
                int card_width = Math.round(_width * _cardPorcent);
                
                // findViewById returns null for ids absent from the inflated layout, so which
                // fields are set depends on layoutType.
                picture       	  = (ImageView) itemView.findViewById(R.id.iv_picture); 
                title	      	  = (TextView)  itemView.findViewById(R.id.tv_title);
                price         	  = (TextView)  itemView.findViewById(R.id.tv_price);
                view_rating   	  = 			itemView.findViewById(R.id.view_rating);
                provider          = (TextView)  itemView.findViewById(R.id.tv_provider);
                category	 	  = (TextView)  itemView.findViewById(R.id.tv_category);
                type_download     = (TextView)  itemView.findViewById(R.id.tv_type_download);
                description       = (TextView)  itemView.findViewById(R.id.tv_description);
                
                img_rating_1 	  = (ImageView) itemView.findViewById(R.id.img_rating_1);
                img_rating_2 	  = (ImageView) itemView.findViewById(R.id.img_rating_2);
                img_rating_3 	  = (ImageView) itemView.findViewById(R.id.img_rating_3);
                img_rating_4 	  = (ImageView) itemView.findViewById(R.id.img_rating_4);
                img_rating_5 	  = (ImageView) itemView.findViewById(R.id.img_rating_5);
                
                card          	  = 		    itemView.findViewById(R.id.ll_card);
                share             = (ImageView) itemView.findViewById(R.id.iv_share);
                button_buy        = (ImageView) itemView.findViewById(R.id.ib_buy_button);
                
                // Each text view gets the style configured for its own field in the module.
                Utilities.setStyle(context, title, _module.title.style);
                Utilities.setStyle(context, price, _module.price.style);
                Utilities.setStyle(context, provider, _module.provider.style);
                Utilities.setStyle(context, category, _module.category.style);
                Utilities.setStyle(context, description, _module.description.style);
                Utilities.setStyle(context, type_download, _module.typedownload.style);
                Utilities.setVisibility(view_rating, _module.ranking.show ? View.VISIBLE : View.GONE);
                
                //set max width in card
                card.setLayoutParams(new LinearLayout.LayoutParams(card_width, ViewGroup.LayoutParams.MATCH_PARENT));
                
                //set img
                Utilities.setVisibility(picture, _module.image.show ? View.VISIBLE : View.GONE);
                if (_module.image.show) {
                    // The picture is made square, img_pic by img_pic.
                    picture.getLayoutParams().height = img_pic; 
                    picture.getLayoutParams().width  = img_pic; 
                } 
                
                //Ocultamos todas las vistas
                Utilities.setVisibility(card, View.GONE);
                Utilities.setVisibility(price, View.GONE);
                // The share icon shows only when the module has a share URL; each star follows
                // ranking.show.
                Utilities.setVisibility(share, Utilities.hasValue(_module.share.url) ? View.VISIBLE : View.GONE);
                Utilities.setVisibility(img_rating_1, _module.ranking.show ? View.VISIBLE : View.GONE);
                Utilities.setVisibility(img_rating_2, _module.ranking.show ? View.VISIBLE : View.GONE);
                Utilities.setVisibility(img_rating_3, _module.ranking.show ? View.VISIBLE : View.GONE);
                Utilities.setVisibility(img_rating_4, _module.ranking.show ? View.VISIBLE : View.GONE);
                Utilities.setVisibility(img_rating_5, _module.ranking.show ? View.VISIBLE : View.GONE);
                
                // Without a buy image URI the button stays hidden, and onBindViewHolder never
                // loads or wires it.
                if(!Utilities.isURI(_module.buy.image)){
                    Utilities.setVisibility(button_buy, View.GONE);
                }
            }catch(Exception e){
                
            }
            
        }
    }
 
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The whole bind runs in one try. If the entry's item is not a Download, the rest of the
        // row is left unbound.
        try {
        	final Download item = (Download)items.get(position).item;
        	
        	int _width = ConfigManager.getWidth();
            int _height = ConfigManager.getHeight();
        	
            // Recomputed from the current _imgPorcent, so it can differ from the holder's picture
            // size if setDefaultImagePorcent was called after the holder was created.
            int img_pic = Math.round(_width * _imgPorcent);
            
            // Undoes the hiding done in the ViewHolder constructor. When the module shows images
            // and the item has any, the first preview picture is then loaded at img_pic square,
            // with its backslashes removed.
            Utilities.setVisibility(holder.card, View.VISIBLE);
            
            //download list image for card
            if (_module.image.show && item.preview_pictures.length > 0)
                ImageLoader.downloadWithHolder(context, holder.picture, item.preview_pictures[0].replace("\\",""), img_pic, img_pic, true, false);
            
            Utilities.setValue(holder.title, _module.title, item.name);
            
            String c_price = "";
            // Subscription layouts 4 and 5 pass the item's own charge_price_string as the third
            // argument of getPriceFormat; every other layout passes the fixed "0.00".
            if (_module.layoutType == 4 || _module.layoutType == 5){
                c_price = Utilities.getPriceFormat(item.charge_price, "##,##0.00", item.charge_price_string, item.charge_currency);
            }else{
                c_price = Utilities.getPriceFormat(item.charge_price, "##,##0.00", "0.00", item.charge_currency);
            }
            
            Utilities.setValue(holder.price, _module.price, c_price);
            
            // Stars are only touched when ranking is shown, and each one is null-checked because
            // the inflated layout may lack it.
            if (_module.ranking.show) {
                // The rating is parsed as a float for each star. Star n is filled when rating >=
                // n, so 3.5 fills three stars. A product without one has "0".
                if (holder.img_rating_1 != null) holder.img_rating_1.setImageDrawable(Utilities.getDrawable(context, (Float.valueOf(item.rating) >= 1) ? R.drawable.ic_star_a : R.drawable.ic_star));
                if (holder.img_rating_2 != null) holder.img_rating_2.setImageDrawable(Utilities.getDrawable(context, (Float.valueOf(item.rating) >= 2) ? R.drawable.ic_star_a : R.drawable.ic_star));
                if (holder.img_rating_3 != null) holder.img_rating_3.setImageDrawable(Utilities.getDrawable(context, (Float.valueOf(item.rating) >= 3) ? R.drawable.ic_star_a : R.drawable.ic_star));
                if (holder.img_rating_4 != null) holder.img_rating_4.setImageDrawable(Utilities.getDrawable(context, (Float.valueOf(item.rating) >= 4) ? R.drawable.ic_star_a : R.drawable.ic_star));
                if (holder.img_rating_5 != null) holder.img_rating_5.setImageDrawable(Utilities.getDrawable(context, (Float.valueOf(item.rating) >= 5) ? R.drawable.ic_star_a : R.drawable.ic_star));
            }
            
            // Provider, type and description come from fields of the same meaning; the category
            // view shows the item's subtitle.
            Utilities.setValue(holder.provider, _module.provider, item.charge_provider);
            Utilities.setValue(holder.type_download, _module.typedownload, item.type);
            Utilities.setValue(holder.category, _module.category, item.subtitle);
            Utilities.setValue(holder.description, _module.description, item.description);
            
            // The listener is replaced on every bind so a recycled row shares its current item.
            // The URL is built at click time by putting the item id in place of {id}.
            if (holder.share != null)
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = _module.share.url.replace("{id}", item.id);
                        Utilities.Share(context, url, item.name, "", _module.share);
                    }
                });
            
            // The card becomes clickable only when the module defines a detail. The Download in
            // the tag tells the shared listener which item was tapped.
            if (Utilities.hasValue(_module.detail)) {
                holder.card.setTag(item);
                holder.card.setOnClickListener(clickCardListener);
            }
            
            // The buy image is the default. For module types other than "subscription", a free
            // item switches to the download image when one is configured.
            if (Utilities.isURI(_module.buy.image)) {
                String url = _module.buy.image; 
                if(!_module.type.equals("subscription")){//No validamos descarga solo si es suscripcion
                // charge_price is parsed as a double, so "0" and "0.00" both count as free. A
                // product without a charge keeps the buy image.
                if(Utilities.hasValue(item.charge_price) && Double.valueOf(item.charge_price) == 0 && Utilities.isURI(_module.download.image)) url = _module.download.image ;
                }
                ImageLoader.download(context, holder.button_buy, url, img_pic, 0, false, true);

                // As with the card, the tag carries the Download for clickButtonBuyListener.
                holder.button_buy.setTag(item);
                holder.button_buy.setOnClickListener(clickButtonBuyListener);
            }
        } catch(Exception e){
            
        }
    }
}
