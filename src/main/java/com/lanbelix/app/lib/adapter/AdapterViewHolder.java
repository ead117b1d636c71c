/*
 * Holds the views of one list row so the row's widgets can be reached again from the view tag on
 * recycling instead of being looked up each time; DataListAdapter fills it once per new row and
 * reads it back for reused ones.
 */
package com.lanbelix.app.lib.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AdapterViewHolder
{
	public View walletItem;
	public TextView title;
	public TextView subtitle;	
	public TextView category;
	public TextView datetime;
	public TextView durationTime;
	/**
	 * Left null when the layout that filled this holder has no picture, which is why
	 * DataListAdapter checks it before clearing the image.
	 */
	public ImageView picture;
	public ProgressBar loading;
	public View sectionCategory;
	public View sectiondurationTime;
	public View sectionTitle;
	public ImageView pictureMask;
	public ImageButton downloadPicture;
	public ImageView durationPicture;
	public ImageView audiencePicture;
	public ImageView picturePlay;
	public ImageView pictureSeta;
	public TextView audienceCount;
	public FrameLayout pictureArea;
	
}
