/*
 * Supplies feed items to a list view. It maps each item's type string to a numeric view type and
 * hands inflation and binding to a per-type widget helper, or to Utilities for any other type.
 * getView inflates a layout only when no recycled view is given and keeps an AdapterViewHolder in
 * the view tag. On reuse it clears the old picture and then binds the new item. The optional
 * Module from the second constructor selects the module-aware helper variants. Callers change _d
 * directly or through the add methods, and nothing here calls notifyDataSetChanged.
 */
package com.lanbelix.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.ArticleItem;
import com.lanbelix.app.lib.widget.PhotoItem;
import com.lanbelix.app.lib.widget.VideoItem;
import com.lanbelix.app.lib.widget.WalletItem;

import java.util.ArrayList;

public class DataListAdapter extends BaseAdapter{
	
	LayoutInflater layoutInflater;
	Context context;
	Resources resources;
	iBaseActivity	 _imageCache;
	TerraLApplication     app;
	Module module;

	public ArrayList<FeedItem> _d;
	private View.OnClickListener clickImageListener = null;
	
	public DataListAdapter(Context context) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity that also implements iBaseActivity; any other context
		// throws ClassCastException.
		app = (TerraLApplication) ((Activity)context).getApplication();
		resources =context.getResources();
		this.context = context;
		_d = new ArrayList<FeedItem>();
		_imageCache = ((iBaseActivity)context);		
	}
	
	public boolean _ads = false;
	
	public DataListAdapter(Context context, Module module) {
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = (TerraLApplication) ((Activity)context).getApplication();
		resources =context.getResources();
		this.context = context;
		_d = new ArrayList<FeedItem>();
		_imageCache = ((iBaseActivity)context);		
		this.module = module;
	}
	
	public void setOnClickImageListener(View.OnClickListener listener){
		clickImageListener = listener;
	}


	public void clear(){
		_d.clear();
	}
	@Override
	public int getViewTypeCount(){
		// Android requires every view type to be at least 0 and below this count. The values
		// returned are 1, 2, 3, 4 and 6, which all fit.
		return 9;
	}
	@Override
	public int getItemViewType(int position){
		
		FeedItem feedItem = _d.get(position);
		// ARTICLE maps to 1, VIDEO to 3, WALLET to 6, PHOTO to 4 and any other string to 2, so the
		// starting value 3 is always overwritten. A null type throws NullPointerException.
		int _type = 3;
		if(feedItem.type.equals("ARTICLE")){
			_type = 1;
		}
		else if(feedItem.type.equals("VIDEO")){
			_type = 3;
		}else{
			if(feedItem.type.equals("WALLET")){
				_type = 6;		
			}else{
				if(feedItem.type.equals("PHOTO")){
					_type = 4;		
				}
				else{
					_type = 2;
				}
			}
		}		

		return _type;
	}
	public void addItem(FeedItem item){
		_d.add(item);
	}
	public void addItem(int index, FeedItem item){
		
		// Skips the insert only when the item already at that index has the same id. For example,
		// inserting item "a" at 0 twice in a row adds it once. A matching id at any other position
		// is not checked, and an index above size() throws from ArrayList.add.
		if(index < _d.size() && _d.get(index).id.equals(item.id)){
			return;
		}
		
		_d.add(index, item);
	}
	
	public void addAllToEnd(ArrayList<FeedItem> feedItems){		
		_d.addAll(feedItems);
	}	

	@Override
	public int getCount() {
		return (_d != null?_d.size():0);
	}

	@Override
	public FeedItem getItem(int position) {
		return _d.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted before a row.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		int item_type = this.getItemViewType(position);
		
		  // Only types 1 to 4 are clickable, so wallet rows (6) are disabled.
		  if(   item_type != 1
		     && item_type != 2
		     && item_type != 3
		     && item_type != 4) {

			return false;
		  }else{
			if(item_type == 4){
				Photo p = (Photo) this.getItem(position).item;
				// A photo row is clickable only if its Photo has a target value.
				if(!Utilities.hasValue(p.target)){
					return false;
				}
			}
		  }
		return true;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int _item_type = this.getItemViewType(position);

		AdapterViewHolder _holder;		
		if (convertView == null) {

			_holder = new AdapterViewHolder();
			
				switch(_item_type){
				case 1:
					if(module != null){
						convertView = ArticleItem.loadLayout(context, layoutInflater, _holder, convertView, module);
					}else{
						convertView = ArticleItem.loadLayout(context, layoutInflater, _holder, convertView);	
					}
					break;
				case 4:
					if(module != null){
						convertView = PhotoItem.loadLayout(context, layoutInflater, _holder, convertView, module);
					}else{
						convertView = PhotoItem.loadLayout(context, layoutInflater, _holder, convertView);
					}
					break;
				case 3:
					if(module != null){
						convertView = VideoItem.loadLayout(context, layoutInflater, _holder, convertView, module);
					}else{
						convertView = VideoItem.loadLayout(context, layoutInflater, _holder, convertView);
					}
					break;
				case 6:
					convertView = WalletItem.loadLayout(context, layoutInflater, _holder, convertView, module);
					// Falls back to an empty View so the setTag call below never hits null.
					if(convertView == null)
						convertView = new View(context);
					break;
				default:
					convertView = Utilities.loadContentType(layoutInflater,_item_type, _holder, convertView);
					break;
				}
		

			convertView.setTag(_holder);
		} else { 
			_holder = (AdapterViewHolder) convertView.getTag();
			// Clears the recycled row's picture so the previous item's image does not stay on
			// screen while the new one loads.
			if(_holder.picture != null){
				Drawable d = null;
				_holder.picture.setImageDrawable(d);
			}
		}		
		
		final FeedItem item = getItem(position);

		switch(_item_type){
		case 1:
			if(module != null){
				ArticleItem.setContent(context, resources, item, _holder, module);
			}else{
				ArticleItem.setContent(context, resources, item, _holder);
			}
			break;
		case 4:
			if(module != null){
				PhotoItem.setContent(context, resources, item, _holder, module);
			}
			else{
				PhotoItem.setContent(context, resources, item, _holder);
			}
			// Stores the row position on the picture so the shared click listener can tell which
			// row was tapped.
			_holder.picture.setTag(R.string.touch_x_position,position);
			_holder.picture.setOnClickListener(clickImageListener);
			if(((Photo)item.item).areas.size() > 0){
				// Records the ACTION_DOWN coordinates as tags on the view. It returns false so the
				// click listener still receives the tap.
				_holder.picture.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							int x = (int)(event.getX()); 
							int y = (int)(event.getY());
							v.setTag(R.string.touch_x_id, x);
							v.setTag(R.string.touch_y_id, y);							
						}
						return false;
					}	
			       });
			}
			break;
		case 3:
			if(module != null){				
				VideoItem.setContent(context, resources, item, _holder, module);
			}else{				
				VideoItem.setContent(context, resources, item, _holder);
			}
			break;
		case 6:
			// Wallet content is bound only when a module was supplied; without one the row keeps
			// its freshly inflated or recycled state.
			if(module != null){				
				WalletItem.setContent(context, resources, item, _holder, module);
			}
			break;
		default:	
			Utilities.setContentType(app, resources, context, item, _item_type, _holder, module);
		 	break;
		}
		
		return convertView;
	
	}	
	
}
