/*
 * Field-only holder for a row with two product cards, the first without a suffix and the second
 * with _2; whatever builds the row assigns and reads every field.
 */
package com.lanbelix.app.lib.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.lib.ui.StretchyImageView;

/**
 * Same shape as DownloadViewHolder, minus the subtitle, category, type, buy and container fields.
 * Both pictures are StretchyImageView.
 */
public class DownloadViewHolder2 {
	public StretchyImageView picture;
	public TextView title;
	public TextView price;
	public View view_rating;
	public TextView provider;
	public TextView description;
	
	public TextView title_2;
	public TextView price_2;
	public TextView provider_2;
	public TextView description_2;
	
	/**
	 * These five are the first card's stars, so img_rating_2 is the first card's second star. The
	 * second card's stars are img_rating_2_1 to img_rating_2_5.
	 */
	public ImageView img_rating_1;
	public ImageView img_rating_2;
	public ImageView img_rating_3;
	public ImageView img_rating_4;
	public ImageView img_rating_5;
	
	public View card;
	public StretchyImageView picture_2;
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
}
