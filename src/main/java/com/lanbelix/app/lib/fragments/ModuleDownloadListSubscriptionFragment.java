/*
 * Shows a module of purchasable download items: a header image with tappable regions above a list
 * of item cards filled by a background fetch. onActivityCreated reads the module and optional
 * search info from the arguments and sets up the header. It then calls reload, whose FirstLoadTask
 * fetches feed items off the UI thread and builds one card per item, or shows the no-data image. A
 * card or buy tap stores that item in itemDownload, then BuyProductContinue runs either at once or
 * after a confirm dialog. Header taps are turned into percentages of the image size and matched
 * against regions to choose a target for OpenTarget.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadAdapter;
import com.lanbelix.app.lib.adapter.DownloadViewHolder;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadListSubscription;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.DownloadItem;

import java.util.ArrayList;

public class ModuleDownloadListSubscriptionFragment extends Fragment implements HelperConfirm.HelperConfirmInterface{

	/**
	 * Created in onCreateView; onDestroy stops its thread only when imageViews is non-empty.
	 */
	private CacheManager cache;
	private Context _context;
	private View rootView;
	private TerraLApplication application;
	private Module moduleItem;
	private AsyncTask<Void, Void, Void> task;
	/**
	 * onDestroy recycles the bitmaps of these views.
	 */
	private ArrayList<ImageView> imageViews;
	private LayoutInflater inflater;

	ImageView imageHeader;
	private SearchInfo _searchInfo;
	private DownloadAdapter adapter;
	/**
	 * The item from the last buy or card tap. BuyProductContinue reads it, including when the
	 * confirm dialog calls back later, so a newer tap replaces it.
	 */
	Download itemDownload;
	
	/**
	 * The "module" and "TOSEARCH" keys are read back in onActivityCreated and switchFragment. A
	 * null searchInfo selects the default fetch in FirstLoadTask.
	 */
	public static Fragment newInstance(Module item, SearchInfo searchInfo) {
		Fragment f = new ModuleDownloadListSubscriptionFragment();
		Bundle b = new Bundle();
		b.putParcelable("module", item);
		b.putParcelable("TOSEARCH", searchInfo);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.horizontal_list_scroll, container, false);
		_context = getActivity().getApplicationContext();
		cache = new CacheManager(_context);
		application = ((TerraLApplication) getActivity().getApplication());
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Lets HelperConfirm call back onConfirmSuccess or onConfirmCancel on this fragment.
		confirmListener = this;
		imageViews = new ArrayList<ImageView>();
		return rootView;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so rootView and _context are already set when the header and
		// the fetch use them.
		moduleItem = (Module) getArguments().getParcelable("module");
		_searchInfo = (SearchInfo)getArguments().getParcelable("TOSEARCH");
		
		//Header image
		ModuleDownloadListSubscription detail = ((ModuleDownloadListSubscription)moduleItem.item);
		if (Utilities.hasValue(detail.header.source)){
			imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);
			// The preview request carries the configured width and the encoded source. The
			// unencoded source is passed separately to ImageLoader.
			String source  = "http://images.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(detail.header.source);
			ImageLoader.downloadLoading(_context, imageHeader, source, detail.header.source);
			imageHeader.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					okClickImageHeader(v);
				}
			});
			// Stores the ACTION_DOWN position as view tags for okClickImageHeader to read.
			// Returning false lets the click still fire, and the click handler reads these
			// tags to find the touched region.
			imageHeader.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					  //Remember the touch position for the click handler
					  switch (event.getAction()) {
				      case MotionEvent.ACTION_DOWN:
				    	  // Coordinates are pixels relative to the image view, which
				    	  // okClickImageHeader divides by the view size.
				    	  int x = (int)event.getX();
				    	  int y = (int)event.getY();
					      v.setTag(R.string.touch_x_id, x);
					      v.setTag(R.string.touch_y_id, y);
					      break;
					  }
					return false;
				}
			}				
		);				
		}
			
			// The background style is applied whether or not a header is shown.
			Utilities.setBackgroundColor(rootView, detail.style);
			reload();
	}

	/**
	 * A running fetch is cancelled first so that only the new task adds rows.
	 */
	private void reload(){
		if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		task = new FirstLoadTask();
		task.execute();
	}
	
	/**
	 * The spinner is hidden in both branches; the error image loads only when nodata.image has a
	 * value.
	 */
	private void showError(){
		ProgressBar progreess = (ProgressBar) rootView.findViewById(R.id.loading);
		//Image loading
		if (Utilities.hasValue(((ModuleDownloadListSubscription)moduleItem.item).nodata.image)){
			String source = ((ModuleDownloadListSubscription)moduleItem.item).nodata.image;
			source = "http://images.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(source);
			ImageView image = (ImageView) rootView.findViewById(R.id.iv_image_error);
			ImageLoader.downloadLoading(getActivity(), image, source, ((ModuleDownloadListSubscription)moduleItem.item).nodata.image);
			progreess.setVisibility(View.GONE);
		}
		else{
			progreess.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * temp is written in doInBackground and read in onPostExecute; it stays null if nothing was
	 * fetched.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, Void>{
		
		ArrayList<FeedItem> temp;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled())
				return null;
			// Any exception leaves temp null, which onPostExecute shows as the error state.
			try {
				String msisdn = Utilities.getMSISDN(_context);
				// With no search info, the fetch uses the module data and an empty search text.
				// "suscription" uses the search data in place of the module data and an empty
				// minitems. "all" keeps the module data but adds the search text. Any other type
				// leaves temp null.
				if (_searchInfo!=null){
					if (_searchInfo.type.equals("suscription")){
						temp = (ArrayList<FeedItem>) FeedDownload.loadSubscription(getActivity().getApplicationContext(), ((ModuleDownloadListSubscription)moduleItem.item).count,"",msisdn,((ModuleDownloadListSubscription)moduleItem.item).sort, _searchInfo.data, _searchInfo.text, "");
					}
					else if (_searchInfo.type.equals("all")){
						temp = (ArrayList<FeedItem>) FeedDownload.loadSubscription(getActivity().getApplicationContext(), ((ModuleDownloadListSubscription)moduleItem.item).count,"",msisdn,((ModuleDownloadListSubscription)moduleItem.item).sort, ((ModuleDownloadListSubscription)moduleItem.item).data, _searchInfo.text, ((ModuleDownloadListSubscription)moduleItem.item).minitems);
					}
				}
				else
					temp = (ArrayList<FeedItem>) FeedDownload.loadSubscription(getActivity().getApplicationContext(), ((ModuleDownloadListSubscription)moduleItem.item).count, "", msisdn, ((ModuleDownloadListSubscription)moduleItem.item).sort, ((ModuleDownloadListSubscription)moduleItem.item).data, "", ((ModuleDownloadListSubscription)moduleItem.item).minitems);							
			} catch (Exception e) {

			}	
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// The fragment is no longer attached, so the UI is not touched.
			if (getActivity()==null)				
				return;
			
			if (temp == null){
				showError();
				return;
			}
			// Decided from the fetched count alone, so rows that fail to build still count as data
			// and hide the spinner.
			boolean loadData = false;
			
			if (temp.size()>0)
				loadData = true;
			
			try {
				for (int i = 0 ; i< temp.size() ; i++){
					AddItem(temp.get(i));
				}
			} catch (Exception e) {
			}
			
			if (!loadData)
				showError();
			else 	
				rootView.findViewById(R.id.loading).setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Builds one card view for a feed item and appends it to the list. Horizontal modules pass
	 * 0.37 to both format and loadData, so the two calls must agree.
	 */
	private void AddItem(Object fi){
		try{
		//Content layout
		LinearLayout layoutcontent = (LinearLayout) rootView.findViewById(R.id.list);
		//Create the item view
		DownloadItem downloadItem = new DownloadItem(getActivity(), (ModuleDownloadListSubscription)moduleItem.item);
		downloadItem.createItem();
		if (((ModuleDownloadListSubscription)moduleItem.item).horizontal){
			downloadItem.format((float)0.37);
		}
		else{
			downloadItem.format();
		}
		// Buy and card taps both lead to onClickBuy.
		downloadItem.setOnClickButtonBuyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBuy(v);
			}
		});
		downloadItem.setOnClickCardListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCard(v);
			}
		});
		
		View itemview = downloadItem.getContentView();
		
		//Layout content
		DownloadViewHolder holder = downloadItem.getHolder();
		if (((ModuleDownloadListSubscription)moduleItem.item).horizontal){
			itemview = downloadItem.loadData(itemview,fi,holder,(float)0.37);
		}else{
			itemview = downloadItem.loadData(itemview,fi,holder);
		}
		layoutcontent.addView(itemview);
		//Refresh layout height!
        layoutcontent.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout layoutcontent = (LinearLayout) rootView.findViewById(R.id.list);
				layoutcontent.getMeasuredHeight();
		        for (int i = 0; i < layoutcontent.getChildCount(); i++)
		        {
		            //Height fill parent!
		            View child = layoutcontent.getChildAt(i);
		            child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		        }
			}
		}, 600);
				
		}
		catch (Exception ex){
			TBLog.d("com.lanbelix.app.base",ex.getMessage());
		}
	}

	/**
	 * A card tap behaves exactly like a buy tap.
	 */
	private void onClickCard(View v){
		onClickBuy(v);
	}
	
	/**
	 * The clicked view's tag must be a Download. The view is disabled while handling and
	 * re-enabled in both branches. With confirm on, the purchase waits for onConfirmSuccess.
	 */
	private void onClickBuy(View v){
		v.setEnabled(false);
		//Check the confirm option
		itemDownload = (Download)v.getTag();
		HelperConfirm helperConfirm;
		if (!((ModuleDownloadListSubscription)moduleItem.item).notification.confirm){
			BuyProductContinue();
			v.setEnabled(true);
		}
		else{
			 String message = String.format(getString(R.string.helper_confirm_message),
					 itemDownload.name, 
					 Utilities.getPriceFormat(itemDownload.charge_price,"##,##0.00","0.00", itemDownload.charge_currency));
			 helperConfirm = new HelperConfirm(confirmListener);
			 helperConfirm.alert(getActivity(), 
					null, 
					message,
					getString(R.string.cancel),
					getString(R.string.accept));
			 v.setEnabled(true);
		}
	}
	
	HelperConfirm.HelperConfirmInterface confirmListener;
	@Override
	public void onConfirmSuccess() {
		BuyProductContinue();
	}
	
	@Override
	public void onConfirmCancel() {}	
	
	/**
	 * Maps the tap to percentages of the view size and opens the first matching target, or nothing
	 * if none matches.
	 */
	private void okClickImageHeader(View v){
		v.setEnabled(false);
		
		//Touch positions
		int imageViewWidth = v.getWidth();
		int imageViewHeight = v.getHeight();
		Object tagX = v.getTag(R.string.touch_x_id);
		Object tagY = v.getTag(R.string.touch_y_id);
		// No recorded touch: the tap falls back to header.target, which OpenTarget ignores when
		// empty.
		if (tagX == null || tagY == null){
			OpenTarget(((ModuleDownloadListSubscription)moduleItem.item).header.target);
			v.setEnabled(true);
			return;
		}
		double xPixels = Double.parseDouble(tagX.toString());
		double yPixels = Double.parseDouble(tagY.toString());
		// Example: a tap at x=150 on a 600-pixel-wide view gives xPercent 25.0.
		Double xPercent = xPixels * 100.0 / imageViewWidth;
		Double yPercent = yPixels * 100.0 / imageViewHeight;
		
		ModuleDefault header = ((ModuleDownloadListSubscription)moduleItem.item).header;
		//If has to open one target directly !
		if (Utilities.hasValue(header.target)){
			OpenTarget(header.target);
			v.setEnabled(true);
			return;
		}
		
		//Have to go after areas		
		for (Region area : header.areas){
			//If there is no reference neither press!
			if (!Utilities.hasValue(area.target))
				continue;
			// Rect coords are x1,y1,x2,y2 in percent with inclusive bounds. Example: 10,20,40,60
			// matches a tap at 25%,30%.
			if (area.shape.equals("rect")){
				//Press area
				if ( Float.parseFloat(area.coords[0]) <= xPercent && 
					 xPercent <= Float.parseFloat(area.coords[2]) &&
			         Float.parseFloat(area.coords[1]) <= yPercent && 
			         yPercent <= Float.parseFloat(area.coords[3])){
					v.setEnabled(true);
					String target = area.target;
					OpenTarget(target);
					return;
				}
			}
			else if (area.shape.equals("circle")){
				//Center axis
				Double coordinate_x = Double.parseDouble(area.coords[0]);
				Double coordinate_y = Double.parseDouble(area.coords[1]);
				Double rayPercent = Double.parseDouble(area.coords[2]);
				// Circle coords are centre x, centre y and radius in percent. Example: centre
				// 50,50 with radius 10 matches a tap at 56,58, since hypot(6,8) is exactly 10.
				if (Math.hypot(coordinate_x - xPercent, coordinate_y - yPercent) <= rayPercent){
					v.setEnabled(true);
					String target = area.target;
					OpenTarget(target);
					return;
				}
			}
			//POLY
			else if (area.shape.equals("polygon")){
				if (Utilities.InsidePolygon(area.coords, xPercent, yPercent)){
					v.setEnabled(true);
					String target = area.target;
					OpenTarget(target);
					return;
				}
			}
		}
		v.setEnabled(true);
	}
	
	/**
	 * An empty target does nothing. A URL is checked before menu items, and menu items before
	 * sections; a target matching none of these is ignored.
	 */
	private void OpenTarget(String target){

		//Default
		if (!Utilities.hasValue(target)){
			return;
		}
		//URL
		if (Utilities.isURI(target)){
			Utilities.OpenURL(getActivity(), target);
		}
		//MENU SPECIAL CASES
		else if (Utilities.isMenuItem(target)){
			// The menu is told about the tag over a local broadcast before the content switches.
			Intent i = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			i.putExtra("TAG", target);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
			switchFragment(target);
		}
		//SECTION ITEM
		else if (Utilities.isSection(target)){
			switchFragment(target);
		}
	}

	/**
	 * The current search info is forwarded to the new content when this fragment received one.
	 */
	private void switchFragment(String tag){
		if (getActivity() == null)
			return;
		iBaseActivity fca = (iBaseActivity) getActivity();
		Bundle data = new Bundle();
		if (getArguments().getParcelable("TOSEARCH")!=null){
			data.putParcelable("TOSEARCH", (SearchInfo)getArguments().getParcelable("TOSEARCH"));
		}
		fca.switchContent(tag, true, data);
	}	
	
	/**
	 * Appends the module params to the item URL. With a detail section set, that section opens
	 * with the URL; otherwise the URL goes to OpenTarget. Nothing happens when the item has no
	 * URL.
	 */
	private void BuyProductContinue()
	{
		if (Utilities.hasValue(itemDownload.url)){
			String url = Utilities.addParametersURl(itemDownload.url, ((ModuleDownloadListSubscription)moduleItem.item).params);
			
			//Abrir con el formmulario
			if (Utilities.hasValue(((ModuleDownloadListSubscription)moduleItem.item).detail)){
				String section = ((ModuleDownloadListSubscription)moduleItem.item).detail;
				//Go to section with parameters
				Utilities.openSectionURL(getActivity(), section, url);
			}
			else{
				//URL
				OpenTarget(url);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops a fetch still running so its onPostExecute does not add rows.
		if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		
		// A drawable that is not a BitmapDrawable throws inside the try; its view is still
		// cleared.
		if (imageViews.size()>0){
			for (int i=0 ; i < imageViews.size() ; i++) {
				try{
			        Drawable drawable = imageViews.get(i).getDrawable();
			        if (drawable != null) {
			        	((BitmapDrawable) drawable).getBitmap().recycle();
			        }
				}catch(Exception ex){}
		        imageViews.get(i).setImageBitmap(null);
			}
			cache.stopThread();
		}
	}
}
