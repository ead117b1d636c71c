/*
 * Shows a module's music items in a grid, with an optional header image whose tap position can
 * open different targets. onCreateView inflates the layout and keeps the grid, context and confirm
 * listener, and onActivityCreated then uses them. onActivityCreated reads the "module" and
 * optional "TOSEARCH" arguments, wires the adapter's click callbacks and the header, then calls
 * reload. reload runs FirstLoadTask, which fetches items off the main thread through
 * GetDownloadsItems and fills the adapter through UpdateAdapter, or shows the no-data image. Card
 * taps and header taps end in Utilities.openTarget, OpenTarget or switchFragment.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.MusicAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.ui.CustomGridView;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class ModuleDownloadGridMusicFragment extends MusicPlayFragment implements HelperConfirm.HelperConfirmInterface{

	/**
	 * The load currently in flight; reload and onDestroy cancel it when it has not finished.
	 */
	AsyncTask<Void, Void, Void> task;
	private MusicAdapter adapter;
	private CacheManager cache;
	CustomGridView gridview;
	ImageView imageHeader;
	/**
	 * Last tapped item, read from the tapped view's tag by onClickCard and onClickBuy.
	 */
	Music itemMusic;
	/**
	 * Set to this fragment in onCreateView and handed to HelperConfirm, so dialog results arrive
	 * at onConfirmSuccess or onConfirmCancel.
	 */
	HelperConfirm.HelperConfirmInterface confirmListener;
	private Context context;
	/**
	 * Null means a plain list load; otherwise GetDownloadsItems chooses search or filtered load
	 * from its type.
	 */
	private SearchInfo searchInfo;
	private Module moduleDetail;
	private String msisdn;
	View rootView;
	
	/**
	 * The arguments must hold a "module" parcelable whose item is a ModuleDownloadMusicList,
	 * because onActivityCreated casts it without a check.
	 */
	public static Fragment newInstance(Bundle args) {
		ModuleDownloadGridMusicFragment fragment = new ModuleDownloadGridMusicFragment();
        fragment.setArguments(args);
		return fragment;
	}
	
    @SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle b) {

        rootView = inflater.inflate(R.layout.download_grid,vg, false);

        gridview = (CustomGridView) rootView.findViewById(R.id.gridView);
        gridview.setExpanded(true);
        context = getActivity().getApplicationContext();
        _a = (com.lanbelix.app.lib.TerraLApplication) getActivity().getApplication();
        confirmListener = this;
		return rootView;
		
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every later cast of _moduleItem.item to ModuleDownloadMusicList depends on this
		// argument.
		_moduleItem = (Module) this.getArguments().getParcelable("module");
		searchInfo = (SearchInfo) this.getArguments().getParcelable("TOSEARCH");
		msisdn = Utilities.getMSISDN(getActivity());
        
		//Asignar detalle
		moduleDetail = Utilities.GetModule(((ModuleDownloadMusicList)_moduleItem.item).detail, ModuleItemType.MUSICDETAIL);
		if(moduleDetail!=null){
			((ModuleDownloadMusicList)_moduleItem.item).share = ((ModuleDownloadMusicDetail)moduleDetail.item).share;
			if(!Utilities.hasValue(((ModuleDownloadMusicDetail)moduleDetail.item).types)){
				((ModuleDownloadMusicDetail)moduleDetail.item).types = ((ModuleDownloadMusicList)_moduleItem.item).types;
			}
		}
		
		// Column width is the configured width, or 30% of it for layout "6": 1080 gives
		// round(324.0) = 324, so AUTO_FIT fits about three columns.
		int w = ConfigManager.getWidth();
		if(((ModuleDownloadMusicList)_moduleItem.item).layout.equals("6"))
		{
			w = (int)Math.round(w*0.3);
		}
		adapter = new MusicAdapter(getActivity(), 8, (ModuleDownloadMusicList)_moduleItem.item, new CacheManager(context));
		
		gridview.setColumnWidth(w);
		gridview.setNumColumns(GridView.AUTO_FIT);
		// The buy button and the card both go to onClickCard, so a tap on either opens the detail
		// target.
		adapter.setOnClickButtonBuyListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCard(v);		
			}
		});
		
		adapter.setOnClickCardListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCard(v);
			}
		});
		adapter.setOnClickImageButtonPlayerListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the inherited icon size before clickPlayerMusic handles the tap.
				player_icon_size = "50";
        		clickPlayerMusic(v);
			}
		});
		
		gridview.setAdapter(adapter);
		
		// The header is only wired when a source is set; otherwise imageHeader stays null.
		if(Utilities.hasValue(((ModuleDownloadMusicList)_moduleItem.item).header.source))
		{
			imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);
			
			// The preview request carries the configured width and the URL-encoded source, and the
			// loader also receives the raw source.
			String finalSourceHeader = "http://images.example/framework2/ImgPreview.aspx?w="+ConfigManager.getWidth()+"&file="+Utilities.EncodeURL(((ModuleDownloadMusicList)_moduleItem.item).header.source);
			ImageLoader.downloadLoading(context, imageHeader, finalSourceHeader, ((ModuleDownloadMusicList)_moduleItem.item).header.source);
			
			imageHeader.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					okClickImage(v);
				}
			});
			// Remember where the header was touched so the click can be mapped to a region
			imageHeader.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN is recorded. Returning false lets the click still fire, and
					// okClickImage then reads these tags.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						int x = (int) event.getX();
						int y = (int) event.getY();
						v.setTag(R.string.touch_x_id, x);
						v.setTag(R.string.touch_y_id, y);
					}
					return false;
				}
			});
		}
		
		// reload comes last because it clears the adapter, which must already exist.
		com.lanbelix.app.lib.util.Utilities.setBackgroundColor(rootView,((ModuleDownloadMusicList)_moduleItem.item).style);
        reload();

	}
    
    /**
     * The tapped view's tag must be a Music. The method records "appcreator|alias|section label"
     * on the application and passes the item with id "music_" plus its id (id 42 gives "music_42")
     * to the list's detail target.
     */
    private void onClickCard(View v)
	{
    	itemMusic = (Music) v.getTag();
		_a.sectionDownload = "appcreator|"+ ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().alias+"|"+((iBaseActivity)getActivity()).getSection().header.label;
		Bundle data = new Bundle();
		data.putBoolean("HISTORY",true);
		data.putString("id", "music_"+itemMusic.id);
		data.putString("TAG", ((ModuleDownloadMusicList)_moduleItem.item).detail);
		data.putParcelable("feedItem", itemMusic);
		Utilities.openTarget(getActivity(), ((ModuleDownloadMusicList)_moduleItem.item).detail, data, true);
	}
    
    /**
     * Without a confirm flag it continues at once. Otherwise it shows a dialog built from the song
     * and price text and disables the tapped button.
     */
    private void onClickBuy(View v)
    {
    	itemMusic = (Music) v.getTag();
    	if(!((ModuleDownloadMusicList)_moduleItem.item).notification.confirm){
			BuyProductContinue();    		
    	}else{
    		HelperConfirm hc = new HelperConfirm(confirmListener);
        	hc.alert(getActivity(), null, String.format(getString(R.string.helper_confirm_message),itemMusic.song, itemMusic.priceText), getString(R.string.cancel), getString(R.string.accept));
        	v.setEnabled(false);    		
    	}
    }
    
	/**
	 * Cancels any unfinished load so two tasks never fill the adapter, then empties the adapter
	 * before starting a new one.
	 */
	protected void reload() {

    	if(task!=null && task.getStatus()!=AsyncTask.Status.FINISHED)
	    	task.cancel(true);
  	  	adapter.clear();
  	  	task = new FirstLoadTask();
  	  	task.execute();
	}
	
	/**
	 * Fetches into temp on a background thread, then applies the result on the main thread in
	 * onPostExecute.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, Void>{
		
		ArrayList<FeedItem> temp;
    	@Override
        protected void onPreExecute(){}
    	@Override
        protected Void doInBackground(Void... unused) {
            if (isCancelled()) return null;
            temp = GetDownloadsItems("");
            return null;
        }
 
        @Override
        protected void onPostExecute(Void unused) {
        	// Stops when the fragment is detached, since the steps below need the activity and
        	// views.
        	if(getActivity()==null)return;
        	if(getActivity()==null)return;
        	try{
        		// Errors are only logged; the spinner below is hidden either way.
        		UpdateAdapter(temp);
			}catch(Exception ex){TBLog.d("com.lanbelix.app.base",ex.getMessage());}
			rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        }
        
        @Override
        protected void onCancelled() {
          super.onCancelled();
        }
	}
	
	/**
	 * Returns null on any exception, or when the search type is neither "music" nor "all".
	 * callOrders only reaches search, and FirstLoadTask passes "". The "all" case is the plain
	 * load with the search text in the slot the plain load leaves empty.
	 */
	private ArrayList<FeedItem> GetDownloadsItems(String callOrders)
	{
		ArrayList<FeedItem> temp = null;
		try{
			if(searchInfo==null)
			{
				temp = (ArrayList) FeedMusic.load(getActivity().getApplicationContext(),((ModuleDownloadMusicList)_moduleItem.item).list_id,
						((ModuleDownloadMusicList)_moduleItem.item).portal_id, ((ModuleDownloadMusicList)_moduleItem.item).count, "1" , msisdn, "", ((ModuleDownloadMusicList)_moduleItem.item).types, ((ModuleDownloadMusicList)_moduleItem.item).minitems);
			}
			else
			{
				if(searchInfo.type.equals("music"))
				{
					temp = (ArrayList) FeedMusic.search(getActivity().getApplicationContext(), searchInfo.portal_id,(((ModuleDownloadMusicList)_moduleItem.item).count), callOrders,msisdn,searchInfo.text,searchInfo.typeAssents,((ModuleDownloadMusicList)_moduleItem.item).minitems);
				}
				else if(searchInfo.type.equals("all"))
				{
					temp = (ArrayList) FeedMusic.load(getActivity().getApplicationContext(), ((ModuleDownloadMusicList)_moduleItem.item).list_id, ((ModuleDownloadMusicList)_moduleItem.item).portal_id, ((ModuleDownloadMusicList)_moduleItem.item).count, "1" , msisdn, searchInfo.text, ((ModuleDownloadMusicList)_moduleItem.item).types, ((ModuleDownloadMusicList)_moduleItem.item).minitems);
				}
			}
			
		}catch(Exception e){}
		return temp;
	}
	
	/**
	 * Null and empty results both show the error state. Items are added one at a time and the grid
	 * is notified once at the end.
	 */
	private void UpdateAdapter(ArrayList<FeedItem> temp)
	{
		if(temp == null)
		{
			showError();
		}
		else if(temp.size() == 0)
		{
			showError();
		}
		else
		{
			try{
				for(int i = 0; i < temp.size() ; i++)
				{
					adapter.addItem(temp.get(i));
				}
				adapter.notifyDataSetChanged();	
			}
			catch(Exception ex){}
							
		}		
	}
	
	/**
	 * With a configured no-data image, this loads it into iv_image_error and leaves the spinner
	 * for FirstLoadTask to hide. Otherwise it hides the spinner here.
	 */
	private void showError(){
		ProgressBar pr = (ProgressBar) rootView.findViewById(R.id.loading);
		if(Utilities.hasValue(((ModuleDownloadMusicList)_moduleItem.item).nodata.image)){
			String NODATAurl = ((ModuleDownloadMusicList)_moduleItem.item).nodata.image;
			String finalSourceNODATA = "http://images.example/framework2/ImgPreview.aspx?w="+ConfigManager.getWidth()+"&file="+Utilities.EncodeURL(NODATAurl);
			ImageView ivError = (ImageView) rootView.findViewById(R.id.iv_image_error);
			ImageLoader.downloadLoading(getActivity(), ivError, finalSourceNODATA, ((ModuleDownloadMusicList)_moduleItem.item).nodata.image);
		}else{
			pr.setVisibility(View.GONE);
		}
	}
	@Override
	public void onDestroy () {
		super.onDestroy();
		// Stops a pending load so it cannot run onPostExecute after the fragment is gone.
		if(task!=null && task.getStatus()!=AsyncTask.Status.FINISHED)
	    	task.cancel(true);
	}
	
	
	/**
	 * The view stays disabled while the tap is resolved and is re-enabled on every exit. Without a
	 * recorded touch, the header's own target opens directly.
	 */
	private void okClickImage(View v)
	{
		v.setEnabled(false);
		int w = v.getWidth();
		int h = v.getHeight();
		if(v.getTag(R.string.touch_x_id)==null || v.getTag(R.string.touch_y_id)==null)
		{
			v.setEnabled(true);
			OpenTarget(((ModuleDownloadMusicList)_moduleItem.item).header.target);
			return;
		}
		// Touch position as a percentage of the view size
		double X = (100 * Double.parseDouble(v.getTag(R.string.touch_x_id).toString()));
		X = X/ w;
		double Y = (100 * Double.parseDouble(v.getTag(R.string.touch_y_id).toString()));
		Y = Y/h;
		
		ModuleDefault item =  ((ModuleDownloadMusicList)_moduleItem.item).header;
		
		// A header target wins over the areas, so the touch position is then ignored.
		if(Utilities.hasValue(item.target))
		{
			OpenTarget(item.target);
		}
		else
		{
			// Areas are checked in order and the first match opens. Areas without a target, and
			// unknown shapes, are skipped. All coordinates are percentages of the view.
			for(Region area : item.areas)
			{
				if(Utilities.hasValue(area.target))
				{
					if(area.shape.equals("rect"))
					{
						// coords are x1, y1, x2, y2, and the edges count as inside.
						if((Float.parseFloat(area.coords[0]) <=  X && X <= Float.parseFloat(area.coords[2])) &&
								(Float.parseFloat(area.coords[1]) <= Y && Y <= Float.parseFloat(area.coords[3])))
						{
							v.setEnabled(true);
							OpenTarget(area.target);
							return;
						}
					}
					else if(area.shape.equals("circle"))
					{
						// coords are centre x, centre y and radius. For centre (50,50), radius 10
						// and point (56,58), hypot(6,8) = 10, which is inside because the test is
						// <=.
						Double p1 = Double.parseDouble(area.coords[0]) - X;
						Double p2 = Double.parseDouble(area.coords[1]) - Y;
						Double distance = Math.hypot(p1, p2);
						
						if(distance <= Double.parseDouble(area.coords[2]))
						{
							v.setEnabled(true);
							OpenTarget(area.target);
							return;
						}
					}
					else if(area.shape.equals("polygon"))
					{
						// The polygon test is delegated to Utilities.InsidePolygon with the raw
						// coords.
						if(Utilities.InsidePolygon(area.coords, X, Y))
						{
							v.setEnabled(true);
							OpenTarget(area.target);
							return;
						}
					}
				}
			}
		}
		// No area matched, so the view is re-enabled without opening anything.
		v.setEnabled(true);
	}
	
	/**
	 * Checks run in order: an empty target does nothing, a URI opens as a URL, a menu item
	 * broadcasts its tag and then switches, and a section only switches. Any other target is
	 * ignored.
	 */
	private void OpenTarget(String target)
	{
		if(!Utilities.hasValue(target)) return;
		if(Utilities.isURI(target))
		{
			Utilities.OpenURL(getActivity(),target);
		}
		else if(Utilities.isMenuItem(target))
		{
			// The menu update broadcast carries the target as "TAG", and the fragment switch
			// follows it.
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			intent.putExtra("TAG", target);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			switchFragment(target);
		}
		else if(Utilities.isSection(target))
		{
			switchFragment(target);
		}
	}
	
	/**
	 * Does nothing when detached. It forwards the "TOSEARCH" argument so the next screen keeps the
	 * same search.
	 */
	private void switchFragment(String tag){
		if (getActivity() != null) {
			iBaseActivity a = (iBaseActivity) getActivity();
			Bundle b = new Bundle();
			if(this.getArguments().getParcelable("TOSEARCH")!=null)
				b.putParcelable("TOSEARCH", (SearchInfo) this.getArguments().getParcelable("TOSEARCH"));
			a.switchContent(tag,true,b);
		}
	}

	@Override
	public void onConfirmSuccess() {
	}
	private void BuyProductContinue()
	{
	}
	@Override
	public void onConfirmCancel() {
	}
}
