/*
 * Plain holder for the views of one music card: play button, picture, song, price, artist and
 * album text, a rating area with five stars, and share and buy images. It has no behavior and
 * holds the same fields as MusicCardAdapter.ViewHolder, apart from type_download.
 */
package com.lanbelix.app.lib.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class MusicViewHolder {
  public ImageButton img_play;
  public View picture_area;
  public ImageView picture;
  public View card;
  public TextView song;
  public TextView price;
  public TextView artist;
  public TextView album;
  public View view_rating;
  public ImageView img_rating_1;
  public ImageView img_rating_2;
  public ImageView img_rating_3;
  public ImageView img_rating_4;
  public ImageView img_rating_5;
  public ImageView share;
  public ImageView button_buy;
}
