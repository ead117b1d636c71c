/*
 * Shows a module's banner items in an auto-scrolling ViewPager that loops by adding one extra page
 * at each end when there are more than two items. onCreateView reads the Module argument and wires
 * the pager and its listeners. onActivityCreated then starts FirstLoadTask, whose onPostExecute
 * fills BannerAdapter and selects page 1. Pages map to item indexes through the shared positions
 * array, which instantiateItem fills and which onPageSelected, onClickItem and resizePager read.
 * Selecting a page sets the scroll interval from that item's timer, and a tap routes the item's
 * target to a local broadcast, an external view intent or a section switch on the host activity.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleBannerAutoScroll;
import com.lanbelix.app.lib.model.definition.ModuleBannerItem;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.ui.AutoScrollViewPager;
import com.lanbelix.app.lib.ui.StretchyImageView;
import com.lanbelix.app.lib.util.HelperBannerImage;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.TypeTarget;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class ModuleBannerScrollFragment extends Fragment {

	
    private View rootView;
    
	private Context _context;

	Module _moduleItem;
	private ArrayList<ModuleBannerItem> items;
	private BannerAdapter adapter;
	AutoScrollViewPager viewPager;
	private AsyncTask<Void, Void, Void> task;
	/**
	 * Maps a pager page index to the index in items shown on it; sized items.size()+2 so the extra
	 * edge pages also have slots.
	 */
	private int[] positions; 
	/**
	 * Item index of the banner last chosen for display, or -1 before any page has been shown.
	 */
	private int position_actual=-1;
	/**
	 * Last selected page other than 0, used by instantiateItem and onPageSelected to tell which
	 * way the loop is being crossed.
	 */
	private int position_last=-1;
    private boolean first_time=true;
	
	/**
	 * Starting auto-scroll interval; each selected item's timer replaces it.
	 */
	private Integer WAIT=2000;
	
	private boolean isSetHeightBanner=false;
    
    private boolean bannerResize = false;
    
	/**
	 * Stores the module under "module", the only argument onCreateView reads back; this must be
	 * set before the fragment creates its view.
	 */
	public static Fragment newInstance(Module item) {
		ModuleBannerScrollFragment fragment = new ModuleBannerScrollFragment();

		Bundle args = new Bundle();
		args.putParcelable("module", item);
		
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
 
		rootView = inflater.inflate(R.layout.banner_auto_scroll, container,false);
		
		_moduleItem = getArguments().getParcelable("module");
        items = ((ModuleBannerAutoScroll)_moduleItem.item).items;
        _context = getActivity().getApplicationContext();
        // Two more slots than items so that every page index up to the adapter's padded count can
        // be stored.
        positions = new int[items.size()+2];

 		viewPager = (AutoScrollViewPager) rootView.findViewById(R.id.gallery_item);
		adapter = new BannerAdapter(_context);
        viewPager.setAdapter(adapter);
		viewPager.setCycle(true);
		viewPager.setSlideBorderMode(2);
        viewPager.setBorderAnimation(true);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Keeps the parent from taking over touch events while a page moves, so horizontal
				// swipes stay with the pager.
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
			}
    		public void onPageSelected (int position){
	            try{
	                // Page 0 is an extra page: coming back from page 1 jumps without animation to
	                // the last real page (count-2), otherwise to the first real page.
	                if (position == 0) {
	                	if (position_last==1){
	    					viewPager.setCurrentItem(adapter.getCount()-2, false);
	                	}else{
	                    	viewPager.setCurrentItem(1, false);
	                	}
	                }else{ 
	                	position_last = position;
	                	position_actual = positions[position];
	                	first_time = false;
	                	// The timer of the item on this page becomes the new interval; auto-scroll
	                	// is stopped and restarted so the change takes effect at once.
	                	WAIT=items.get(position_actual).timer;
	                    viewPager.stopAutoScroll();
	                    viewPager.setInterval(WAIT);
	                    viewPager.startAutoScroll();
	                }
	            }catch(Exception e){
	                // Any exception here, such as an index outside positions or items, is logged
	                // and the selection is left as is.
	                TBLog.i("Banner","error");
	            }
			}

    		public void onPageScrollStateChanged (int state){
                int position_tmp = viewPager.getCurrentItem();
                // Wrapping only happens when count exceeds 3, which needs at least three items
                // (count is size+2 then). With four items the pages are 0..5: settling on 0 jumps
                // to 4, settling on 5 jumps to 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && adapter.getCount()>3) {
                    //whenever scroll state is idle i.e the selected has been brought into center .. get the position(parray)index and set current item to 1 say data1
                	position_tmp = viewPager.getCurrentItem();
                    if (position_tmp == 0) {
                        viewPager.setCurrentItem(adapter.getCount()-2, false);
                    } else if (position_tmp == adapter.getCount()-1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            // Resizes for the page index read before any jump above.
            resizePager(position_tmp);
			}
	    });
        resizePager(viewPager.getCurrentItem());
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreateView, so the pager and adapter already exist
		// when FirstLoadTask posts its result.
		reload();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Re-measures because resizePager scales the height differently in landscape.
        resizePager(viewPager.getCurrentItem());
    }
	
    
    
	private void onClickItem() {
        int j = viewPager.getCurrentItem();
		// Turns the page index into an item index, since the page count includes the extra edge
		// pages.
		j = positions[j];
        String target = items.get(j).target;
        String targetsection = items.get(j).targetsection;

        if (Utilities.hasValue(items.get(j).tracking))
            new TrackingTask(getActivity().getApplication()).execute("open_banner", items.get(j).tracking, target);

		switch (Utilities.getTypeTarget(target)){
			case APP:		{	redirect(target,false);break; }
			case DOWNLOAD:	{
                // A DOWNLOAD target is split on ':' and only sends a broadcast when there is a
                // second part, which becomes the "id" extra; for example "a:42" sends id "42".
                String[] result = target.split(":");
                if (result.length > 1){
					Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
					Bundle extras = new Bundle();
					extras.putString("TAG", targetsection);
					extras.putString("id", result[1]);
					intent.putExtras(extras);
					LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);

                }
			}break;
            case URI: {


                // With a target section the URL is handed on by broadcast as "wb_url"; without
                // one, redirect opens it in an external view intent.
                if (Utilities.hasValue(targetsection)) {

                    Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
                    Bundle extras = new Bundle();
                    extras.putString("TAG", targetsection);
                    extras.putString("wb_url", target);
                    intent.putExtras(extras);
                    LocalBroadcastManager.getInstance(_context).sendBroadcast(intent);

                } else {
                    redirect(target, true);
                }
            }break;
			// Article, gallery and video targets do nothing on tap.
			case ARTICLE:	{		break; }
			case GALLERY:	{		break; }
			case VIDEO:		{		break; }
			default:		{	redirect(target,true);break; }
		}
    }


    private void redirect(String target,boolean web){
        // A target of "/" is ignored.
        if (target.equals("/"))return;
		if (Utilities.getTypeTarget(target) == TypeTarget.URI) {
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(target)));
		}else{
			// Non-URI targets are announced as a menu click before the content is switched.
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			intent.putExtra("TAG", target);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			switchFragment(target,web);
		}
    }
    
    
    private void switchFragment(String item,boolean web){
        // Returns when the fragment is no longer attached, since the host activity is needed to
        // switch content.
        if (getActivity() == null)return;
        if (Utilities.getTypeTarget(item) == TypeTarget.SECTION){
	        Section section = Utilities.GetMenuItem(_context, item);
	        if (section == null)return; 
        	// Only continues when the section's validation.enabled is false; an unknown section
        	// stops here too.
        	if (!(section.validation.enabled==false))return;
	        ((iBaseActivity) getActivity()).setSection(section);
        }
        iBaseActivity fca = (iBaseActivity)getActivity();
        Bundle params = new Bundle();
        // The search info and feed item are forwarded only when they are present in this
        // fragment's arguments.
        if (getArguments().getParcelable("TOSEARCH") != null)params.putParcelable("TOSEARCH", (SearchInfo)getArguments().getParcelable("TOSEARCH"));
        if (getArguments().getParcelable("_item") != null)params.putParcelable("_item", (IFeed)getArguments().getParcelable("_item"));
        fca.switchContent(item,web,params);
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    //Picasso Listener interface
    ////////////////////////////////////////////////////////////////////////////////////////
    private class bannerImage implements Target {
    	ImageView view;
    	
    	public bannerImage(ImageView view) {
    		this.view = view;
    	}
    	
		@Override
		public void onBitmapFailed(Drawable arg0) {
		}
		@Override
		public void onPrepareLoad(Drawable arg0) {
		}
		@Override
		public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
			this.view.setImageBitmap(arg0);
		}
    };
    ////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private void reload(){
		// Cancels a load still running so that two tasks never post into the adapter together.
		if(task != null && task.getStatus() != AsyncTask.Status.FINISHED){task.cancel(true);}
		task = new FirstLoadTask();
		task.execute();			
    }
    
    private class FirstLoadTask extends  AsyncTask<Void, Void, Void>
    {
    	ArrayList<FeedItem> temp;
    	
		@Override
    	protected void onPreExecute()
    	{
		}
    	
		@Override
		protected Void doInBackground(Void... params)
	    {
			// A task cancelled before it starts leaves items untouched.
			if (isCancelled())return null;
			 try{
   				// Re-reads the module's items; a failing cast is ignored and the previous list is
   				// kept.
   				items = ((ModuleBannerAutoScroll)_moduleItem.item).items;
			 }catch(Exception e){
				 
			 }
        	return null;
	    }
	    
		@Override
		protected void onPostExecute(Void result)
	    {
            // Skips the update once the fragment is detached.
            if (getActivity() == null)return;
			try{
   				adapter.addItems(items);
   				// Page 1 is the first real page when the edge pages are present.
   				viewPager.setCurrentItem(1);
          }catch(Exception e){
              TBLog.d("com.lanbelix.app.base",e.getMessage());
          }
	    }
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
    }
    /**
     * Pages are built from the fragment's items list; bannerItems only decides the count, and it
     * is empty, giving 0 pages, until addItems runs.
     */
    private class BannerAdapter extends PagerAdapter {
    	
        Context context;
        
        public ArrayList<ModuleBannerItem> bannerItems;
        
        public BannerAdapter(Context context){
            this.context = context;
            bannerItems = new ArrayList<ModuleBannerItem>();
        }
        

        public void addItems(ArrayList<ModuleBannerItem> items){
            // Replaces the list reference rather than copying it, then tells the pager to rebuild
            // its pages.
            bannerItems = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Three or more items get one extra page at each end for looping; two or fewer are
            // shown without padding.
            if(bannerItems.size()>2)
            {
                return bannerItems.size()+2;
            }
            else
            {
                return bannerItems.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((ImageView) object);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            int j = 0;
            StretchyImageView imageView = new StretchyImageView(context);
            final ViewPager mm = viewPager;
            int current = mm.getCurrentItem();
                // The first page built picks its item from HelperBannerImage.getImage(items) and
                // sets the scroll interval from that item's timer.
                if (first_time){

                    j=HelperBannerImage.getImage(items);
                    WAIT=items.get(j).timer;
                    viewPager.stopAutoScroll();
                    viewPager.setInterval(WAIT);
                    viewPager.startAutoScroll();
                    first_time  = false;
                    position_actual = j;
                }else if(adapter.getCount()>2){
                      if (current>=0)position_actual = positions[current];
                      // The last selected page, when known, takes priority over the current page
                      // for deciding what comes next.
                      if (position_last>=0)position_actual = positions[position_last];
                     
                        // Building page 1 after the last page was selected reuses that page's
                        // item, so the wrap shows the same banner.
                        if (position == 1 && position_last == getCount()-1){
                        j = positions[position_last];
                        } 
                        else if (position == getCount()-2 && position_last == 1){
                        // Building page count-2 after page 1 was selected resets position_last to
                        // 0 and takes the item stored for page 0.
                        position_last = 0;
                        position_actual = positions[position_last];
                        j = positions[position_last];
                        } 
                        else {
                        j=HelperBannerImage.getImage(items, position_actual);
                                                
                    }
                    
                }else{
                    j=HelperBannerImage.getImage(items, position_actual);
                }

            // Records which item this page shows so selection, taps and resizing can find it.
            positions[position] = j;
            TBLog.i("Banner genera ","pos:"+
                   String.valueOf(position) + "," + 
                   String.valueOf(positions[position])+
                   " - Pos_back: "+String.valueOf(position_last)+
                   " sin actual: "+String.valueOf(position_actual)
                   );
            // The item index is the tag resizePager looks up with findViewWithTag.
            imageView.setTag(j);
            // The preview URL asks for the image at the configured screen width, with the file
            // name URL-encoded.
            String url = "http://images.example/framework2/ImgPreview.aspx?w=" + String.valueOf(ConfigManager.getWidth()) + "&file=" + Utilities.EncodeURL(items.get(j).image);
            ImageLoader.downloadLoading(context,imageView,url, items.get(j).image);

			imageView.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
                    onClickItem();
				}

			});
            ((ViewPager) container).addView(imageView, 0);
            
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int j, Object object) {
        	
            ImageView imageView = (ImageView) object;
            // Clears the drawable before removing the view, so the page no longer holds its
            // bitmap.
            BitmapDrawable bitmapDrawable = ((( BitmapDrawable ) imageView.getDrawable())) ;
            if(bitmapDrawable != null) {
            imageView.setImageDrawable(null);
            }
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, so pages are rebuilt from items after a restore.
            return null;
        }
       
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is paused and starts again in onResume.
        viewPager.stopAutoScroll();
    }
 
    @Override
    public void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    
    /**
     * Sizes the pager from the child whose tag equals the item shown at page position. If no such child exists, nothing
     * is resized, though bannerResize is still set.
     */
    public void resizePager(int position){

        View item = viewPager.findViewWithTag(positions[position]);
        bannerResize = true;
        if(item == null)
            return;

        // Measures at the pager's exact width with an unbounded height to get the image's natural
        // height at that width.
        item.measure(View.MeasureSpec.makeMeasureSpec(viewPager.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = item.getMeasuredWidth();

        int height = item.getMeasuredHeight();
        // A page whose image has not arrived yet measures 0: the pager keeps its height.
        if(height == 0)
            return;
        double r = 0;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // Landscape scales the height by the configured height over the measured width; for
            // example 400 high, 1080 wide and a configured height of 720 give floor(400*720/1080)
            // = 266.
            r =   Math.floor(height * ( ConfigManager.getHeight() / (double) width ) );
            height = (int)r;
            Log.i("orientation", "ORIENTATION_LANDSCAPE ::: " + height);
        }

        // The new height replaces the pager's layout params, which must be RelativeLayout params
        // for its parent.
        RelativeLayout.LayoutParams l_imageView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        viewPager.setLayoutParams(l_imageView);
        viewPager.setVisibility(View.VISIBLE);

    }
}
