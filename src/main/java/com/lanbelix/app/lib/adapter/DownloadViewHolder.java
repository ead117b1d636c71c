/*
 * Bare holder of view references for a row that carries up to two product cards. Fields without a
 * suffix belong to the first card and those ending in _2 to the second. It has no logic; the code
 * that inflates the row assigns and reads every field.
 */
package com.lanbelix.app.lib.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DownloadViewHolder {
    public ImageView picture;
    public TextView title;
    public TextView subtitle;
    public TextView price;
    public View view_rating;
    public TextView provider;
    public TextView category;
    public TextView description;
    public TextView type_download;
    
    public TextView title_2;
    public TextView price_2;
    public TextView provider_2;
    public TextView description_2;
    public TextView type_download_2;
    
    /**
     * img_rating_1 to img_rating_5 are the first card's stars, so img_rating_2 is the first card's
     * second star; img_rating_2_1 to img_rating_2_5 belong to the second card.
     */
    public ImageView img_rating_1;
    public ImageView img_rating_2;
    public ImageView img_rating_3;
    public ImageView img_rating_4;
    public ImageView img_rating_5;
    
    public View card;
    public ImageView picture_2;
    public View card_2;
  
    public View picture_area;
    public View view_rating_2;
    public ImageView img_rating_2_1;
    public ImageView img_rating_2_2;
    public ImageView img_rating_2_3;
    public ImageView img_rating_2_4;
    public ImageView img_rating_2_5;
    
    public ImageView share;
    public ImageView share_2;
    
    public ImageView button_buy;
    public ImageView button_buy_2;

    public View  card_contain_1;
    public View  card_contain_2;
    public View  card_contain_3;
    
}
