/*
 * Shows a paged list of subscription downloads. On creation it styles the list, reads the section
 * and optional search info from the arguments, builds an adapter whose variant depends on the
 * module layout, wires the buy, card and image tap handlers, and starts FirstLoadTask. The task
 * fetches the first page in the background, then on the UI thread adds the section's IMAGE
 * modules, the module header and the fetched items through UpdateAdapter. loadOldData appends
 * later pages using total_items as the offset. Purchases pass through an optional confirm dialog
 * into BuyProductContinue, and image taps are hit-tested against map regions in percent
 * coordinates.
 */
package com.lanbelix.app.lib.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadListAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadListSubscription;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class DownloadListSubscriptionFragment extends BaseListFragment implements HelperConfirm.HelperConfirmInterface  {
	/**
	 * Number of IMAGE modules added above the downloads; reset on every rebuild.
	 */
	int total_items_top = 0;
	
	private DownloadListAdapter adapter;
	private ModuleDownloadListSubscription _module;
	private Download itemDownload;
	private SearchInfo _searchInfo;
	private String msisdn;
	private HelperConfirm.HelperConfirmInterface _iHCI;
	AsyncTask<Void, Void, ArrayList<FeedItem>> task_list;
	/**
	 * Counts download items rather than adapter rows, and serves as the offset for the next page.
	 * In layout "1", seven items fill three rows but leave this at 7.
	 */
	int total_items = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TBLog.d("com.lanbelix.app.base", "onActivityCreated()");
		
		final ListView mListView = getListView();
		mListView.setCacheColorHint(0);
		mListView.setDivider(new ColorDrawable(Color.parseColor("#e6e7e8")));
		// The line_sep argument is in dp and defaults to 1, so on a 2.0 density screen the divider
		// is 2 px.
		mListView.setDividerHeight((int) (getArguments().getInt("line_sep", 1) * getResources().getDisplayMetrics().density));
		mListView.setHeaderDividersEnabled(false);
		mListView.setSelector(android.R.color.transparent);
		
		// HelperConfirm reports back through this reference to onConfirmSuccess or
		// onConfirmCancel.
		_iHCI = this;
		section = (Section)getArguments().getParcelable("section");
		_searchInfo = (SearchInfo)getArguments().getParcelable("TOSEARCH");
		((iBaseActivity)getActivity()).setSection(section);
		msisdn = Utilities.getMSISDN(getActivity());
		_module = (ModuleDownloadListSubscription) section.item;
		
		// Layouts "1" and "4" pass 4 to the adapter, and "2", "3" and "5" pass 5; only these five
		// values assign an adapter.
		if (_module.layout.equals("1"))
			adapter = new DownloadListAdapter(getActivity(), 4, _module);
		else if (_module.layout.equals("2"))
			adapter = new DownloadListAdapter(getActivity(), 5, _module);
		else if (_module.layout.equals("3"))
			adapter = new DownloadListAdapter(getActivity(), 5, _module);
		else if (_module.layout.equals("4"))
			adapter = new DownloadListAdapter(getActivity(), 4, _module);
		else if (_module.layout.equals("5"))
			adapter = new DownloadListAdapter(getActivity(), 5, _module);
		
		adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBuy(v);
			}
		});
		
		adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickBuy(v);
			}
		});
		
		adapter.setOnClickButtonCardListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickCard(v);
				
			}
		});
		
		// Image taps go to okClickImage, which maps the touch point onto the photo's clickable
		// areas.
		adapter.setOnClickImageListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				okClickImage(v);
			}
		});
		
		Utilities.setBackgroundColor(root, section.style);
		setListAdapter(adapter);
		
		// Runs only after setListAdapter, because reload clears the adapter and the task fills it.
		reload();
		
	}
	
	/**
	 * Disables the view while handling the tap and re-enables it on every exit path. The adapter
	 * position comes from a view tag; if either touch coordinate tag is missing, the photo's own
	 * target opens directly.
	 */
	private void okClickImage(View view)
	{
		view.setEnabled(false);
		
		int width = view.getWidth();
		int height = view.getHeight();
		
		int position = Integer.parseInt(view.getTag(R.string.touch_x_position).toString());
			
		Photo photo = (Photo)((FeedItem)adapter.getItem(position)).item;
		if (view.getTag(R.string.touch_x_id) == null || view.getTag(R.string.touch_y_id) == null)
		{
			view.setEnabled(true);
			OpenTarget(photo.target);
			return;
		}
		
		// Converts the touch pixel to a percentage of the view size, e.g. x = 150 on a 300 px wide
		// view gives 50.0.
		Double touch_x = ((100 * Double.parseDouble(view.getTag(R.string.touch_x_id).toString())) / width);
		Double touch_y = ((100 * Double.parseDouble(view.getTag(R.string.touch_y_id).toString())) / height);
		
		// A photo-wide target takes precedence, so its regions are not checked.
		if (Utilities.hasValue(photo.target))
		{
			OpenTarget(photo.target);
		}
		else
		{
			// Regions are tested in order and the first match wins; regions without a target are
			// skipped.
			for (Region region : photo.areas)
			{
				if (!Utilities.hasValue(region.target))
					continue;
				
				if (region.shape.equals("rect"))
				{
					// Rect coords are x1, y1, x2, y2 in percent, with inclusive edges.
					if (Float.parseFloat(region.coords[0]) <= touch_x && touch_x <= Float.parseFloat(region.coords[2]) && Float.parseFloat(region.coords[1]) <= touch_y && touch_y <= Float.parseFloat(region.coords[3]))
					{
						view.setEnabled(true);
						OpenTarget(region.target);
						return;
					}
				}
				else if (region.shape.equals("circle"))
				{
					// Circle coords are centre x, centre y and radius. For example, centre (50,50)
					// with radius 10 and a touch at (56,58) gives a distance of exactly 10, which
					// counts as a hit.
					if ((Math.hypot(Double.parseDouble(region.coords[0])-touch_x, Double.parseDouble(region.coords[1])-touch_y)) <= Double.parseDouble(region.coords[2]))
					{
						view.setEnabled(true);
						OpenTarget(region.target);
						return;
					}
				}
				else if (region.shape.equals("polygon"))
				{
					if ((Utilities.InsidePolygon(region.coords, touch_x, touch_y)))
					{
						view.setEnabled(true);
						OpenTarget(region.target);
						return;
					}
				}
			}
		}
			
		// No region matched, so nothing opens.
		view.setEnabled(true);
	}
	
	/**
	 * Checks run in order: a target recognised as a URI opens as a URL and never reaches the menu
	 * or section checks. Menu items also broadcast the tag locally before switching content.
	 */
	private void OpenTarget(String target)
	{
		if (!Utilities.hasValue(target))
			return;
		else if (Utilities.isURI(target))
		{
			Utilities.OpenURL(getActivity(), target);
		}
		else if (Utilities.isMenuItem(target)) {
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			intent.putExtra("TAG", target);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			switchFragment(target);
		}
		else if (Utilities.isSection(target)) {
			switchFragment(target);
		}
	}
	
	/**
	 * Returns when the fragment is detached. Any search info from this fragment's arguments is
	 * forwarded to the new content.
	 */
	private void switchFragment(String target) {
    	if (getActivity() == null)
    		return;
    	
    	iBaseActivity fca = (iBaseActivity) getActivity();
		Bundle bundle = new Bundle();
		if (getArguments().getParcelable("TOSEARCH") != null)
			bundle.putParcelable("TOSEARCH", (SearchInfo)getArguments().getParcelable("TOSEARCH"));
			// Only the putParcelable above is conditional; switchContent runs whether or not
			// search info exists.
			fca.switchContent(target, true, bundle);
    }
	
	/**
	 * Card taps skip the confirmation that buy taps may show.
	 */
	private void onClickCard(View v)
	{
		itemDownload = (Download)v.getTag();
		BuyProductContinue();
	}
	
	private void onClickBuy(View v)
	{
		// Kept in a field so that onConfirmSuccess, which arrives later, can still reach the
		// chosen download.
		itemDownload = (Download)v.getTag();
		
		if (!_module.notification.confirm)
		{
			BuyProductContinue();
			return;
		}
		
		HelperConfirm helperConfirm = new HelperConfirm(_iHCI);
		helperConfirm.alert(getActivity(), null, String.format(getString(R.string.helper_confirm_message), itemDownload.name, Utilities.getPriceFormat(itemDownload.charge_price, "##,##0.00", "0.00", itemDownload.charge_currency)), getString(R.string.cancel), getString(R.string.accept));
	}
	
	/**
	 * Does nothing without a URL. Module params are appended to the URL, and when the module names
	 * a detail section the URL opens there; otherwise it goes through OpenTarget.
	 */
	private void BuyProductContinue() 
	{
		if (!Utilities.hasValue(itemDownload.url))
			return;
		
		String target = Utilities.addParametersURl(itemDownload.url, _module.params);
		String isSection = _module.detail;
		if (Utilities.hasValue(isSection)) 
			Utilities.openSectionURL(getActivity(), isSection, target);	
		else
			OpenTarget(target);
	}

	@Override
	public void onConfirmCancel() {
		
	}

	@Override
	public void onConfirmSuccess() {
		BuyProductContinue();
	}
	
	@Override
	protected void loadNewData() {
		final ArrayList<FeedItem> modules = GetDownloadsItems("");
		// The adapter changes on the UI thread, ahead of the task's notifyDataSetChanged.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				total_items_top = 0; 
				total_items = 0;
		
				// Only IMAGE modules become rows here, and other module types are ignored.
				for (int i = 0; i >= 0 && i < section.modules.size(); i++) {
					switch (section.modules.get(i).type) {
					case IMAGE:
						total_items_top++;
						adapter.addItem(new FeedItem("0",((ModuleDefault) section.modules.get(i).item).source, ((ModuleDefault) section.modules.get(i).item).target, ((ModuleDefault) section.modules.get(i).item).areas));
						break;
					default:
						break;
					}
				}
		
				// showHeader is true, so the module header sits after the IMAGE rows and before
				// the downloads.
				UpdateAdapter(modules, true);
			}
		});
	}
	
	@Override
	protected void loadOldData() {
		
		// After 20 loaded items the next request asks for offset "20". A null or empty page
		// changes nothing, so reaching the end shows no error.
		final ArrayList<FeedItem> modules_l = GetDownloadsItems(String.valueOf(total_items));
		if ((modules_l != null) && (modules_l.size() > 0))
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateAdapter(modules_l, false);
				}
			});
	}
	
	@Override
	protected void reload() {
		// cancel(true) makes the old task end in onCancelled instead of onPostExecute, so a stale
		// first page never lands in the rebuilt list.
		if ((task_list != null) && (task_list.getStatus() != android.os.AsyncTask.Status.FINISHED)) { 
			task_list.cancel(true);
		}
		
		adapter.clear();
		total_items = 0;
		// Stored so that the next reload can cancel it.
		task_list = new FirstLoadTask().execute();
	}
	
	private  class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {
		   ProgressDialog dialog;
		   
		 @Override
	     protected void onPreExecute() {
		   dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
		 }
		 
		   @Override
	    protected ArrayList<FeedItem> doInBackground(Void... params) {
			// Skips the fetch if the task was cancelled before it started.
			if (isCancelled())
				return null;
			
			ArrayList<FeedItem> modules = null;
			modules = GetDownloadsItems("");
			return modules;
	   }

	   @Override
	   protected void onPostExecute(ArrayList<FeedItem> modules) {
		   // When the fragment has been detached, only the dialog is dismissed.
		   if (getActivity() == null){
			   dialog.dismiss();
			   return;
		   }
		   
		   try {
			   total_items_top = 0; 
			   total_items = 0;
			   
			   for (int i = 0; i >= 0 && i < section.modules.size(); i++) {
					switch (section.modules.get(i).type) {
					case IMAGE:
						total_items_top++;
						adapter.addItem(new FeedItem("0",((ModuleDefault) section.modules.get(i).item).source, ((ModuleDefault) section.modules.get(i).item).target, ((ModuleDefault) section.modules.get(i).item).areas));
						break;
					default:
						break;
					}
				}
			   
			   UpdateAdapter(modules, true);
			   // Called once after all additions, so the list redraws a single time.
			   adapter.notifyDataSetChanged();
			   dialog.dismiss();
		   }
		   catch (Exception ex) {
			   dialog.dismiss();
			   TBLog.d("com.lanbelix.app.base", ex.getMessage());
		   }
	   }

	   @Override 
	   protected void onCancelled() {
	     super.onCancelled();
	     dialog.dismiss();
	   }
	}
	
	/**
	 * When the nodata image is a URI, a preview sized to the configured width is loaded. A non-URI
	 * image value shows nothing, and an absent image shows the "items not found" text instead.
	 */
	private void showError()
	{
		String imgerror = _module.nodata.image;
		if (Utilities.hasValue(imgerror))
		{
			if (Utilities.isURI(imgerror)) 
			{
				ImageView ivError = (ImageView)root.findViewById(R.id.iv_image_error);
				TerraLApplication ta = (TerraLApplication) getActivity().getApplication();
				// Backslashes are stripped from the image address before it is URL-encoded into
				// the file parameter.
				String imageUrl = "http://img.previews.example/framework2/ImgPreview.aspx?w="  + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(imgerror.replace("\\",""));
				ImageLoader.download(getActivity(), ivError, imageUrl, imageUrl);
			}
		}
		else
		{
			TextView tvError = (TextView)root.findViewById(R.id.tv_text_error);
			tvError.setText(getActivity().getResources().getString(R.string.itemsnotfound));
			tvError.setVisibility(View.VISIBLE);
			Utilities.setStyle(getActivity(), tvError, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().style);
		}
	}

	
	/**
	 * A null or empty list shows the error view and adds nothing. Exceptions during adding are
	 * swallowed, so rows added before the failure remain.
	 */
	private void UpdateAdapter(ArrayList<FeedItem> modules, boolean showHeader)
	{
		if (modules == null)
		{
			showError();
			return;
		}
		else if (modules.size() == 0) 
		{
			showError();
			return;
		}
		
		if (showHeader && Utilities.hasValue(_module.header.source))
		{
			adapter.addItem(new FeedItem("0",_module.header.source, _module.header.target, _module.header.areas));
		}
		try
		{
			if (_module.layout.equals("1"))
			{  
				// Items are grouped in rows of three
				ArrayList<FeedItem> listModules = new ArrayList<FeedItem>();
				
				// A row is flushed only when the next item arrives, so seven items become rows of
				// 3, 3 and 1, the last added after the loop.
				for (int i = 0; i >= 0 && i < modules.size(); i++) {
					if (listModules.size() == 3)
					{
						adapter.addItem(listModules);
						listModules = new ArrayList<FeedItem>();
					}
					listModules.add(modules.get(i));
					total_items++;
				}
				
				if (listModules.size() > 0)
					adapter.addItem(listModules);
			}
			else
			{
				for (int i = 0; i >= 0 && i < modules.size(); i++) {
					adapter.addItem(modules.get(i));
					total_items++;
				}
			}
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * An empty offset requests the first page. Without search, the module's own data is used; a
	 * "suscription" search uses the search data and text, and an "all" search uses the module data
	 * with the search text. Any other search type, or any exception, yields null, which
	 * UpdateAdapter shows as the error view.
	 */
	private ArrayList<FeedItem> GetDownloadsItems(String offset)
	{
		try
		{
			if (_searchInfo == null)//Listado de suscripciones sin busqueda
				return (ArrayList<FeedItem>)FeedDownload.loadSubscription(getActivity().getApplicationContext(), _module.count, offset, msisdn, _module.sort, _module.data, "", "");
			else if (_searchInfo.type.equals("suscription"))//Listado de suscripciones con busqueda de "suscripciones"
				return (ArrayList<FeedItem>)FeedDownload.loadSubscription(getActivity().getApplicationContext(), _module.count, offset, msisdn, _module.sort, _searchInfo.data, _searchInfo.text, "");
			else if (_searchInfo.type.equals("all"))//Listado de suscripciones con busqueda de "all"
				return (ArrayList<FeedItem>)FeedDownload.loadSubscription(getActivity().getApplicationContext(), _module.count, offset, msisdn, _module.sort, _module.data, _searchInfo.text, "");
		}
		catch (Exception ex) {
		}
		return null;
	}
}
