/*
 * Shows a configured list module's downloads in a grid, loads them in the background and routes
 * taps on cards, on buy buttons and on the header image. onCreateView inflates the grid, then
 * onActivityCreated reads the arguments, picks the adapter layout and column width, wires the
 * listeners and calls reload, whose FirstLoadTask feeds UpdateAdapter. Buy taps either open a
 * HelperConfirm dialog, whose onConfirmSuccess calls BuyProductContinue, or call it directly. Both
 * paths rely on itemDownload having been set from the tapped view's tag. Header taps match the
 * touch point saved by the touch listener against the configured regions.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.ui.CustomGridView;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

/**
 * Implements the confirm interface so the fragment itself can be handed to HelperConfirm as the
 * listener for the buy dialog.
 */
public class ModuleDownloadGridFragment extends Fragment implements HelperConfirm.HelperConfirmInterface {


	private Context _context;
	private TerraLApplication app;
	private SearchInfo _searchInfo;
	View rootView;
	CustomGridView gridview;
	ImageView imageHeader; 
	/**
	 * Last tapped item, set by onClickCard and onClickBuy and read later by setSMS and
	 * BuyProductContinue, possibly after the confirm dialog closes.
	 */
	Download itemDownload;
	/**
	 * The running load; reload and onDestroy cancel it if it has not finished.
	 */
	AsyncTask<Void, Void, ArrayList<FeedItem> > task;

	private String msisdn;

	private com.lanbelix.app.lib.model.definition.Module moduleItem;
	/**
	 * Detail module found through the list's detail tag; it may be null, so setSMS and onClickBuy
	 * check it before use.
	 */
	private com.lanbelix.app.lib.model.definition.Module moduleDetail;
	HelperConfirm.HelperConfirmInterface confirmListener;

	private DownloadAdapter adapter; 

	private CacheManager cache;

	/**
	 * The keys "module" and "TOSEARCH" are read back in onActivityCreated and switchFragment, so
	 * they must stay in step.
	 */
	public static Fragment newInstance(com.lanbelix.app.lib.model.definition.Module module, SearchInfo toSearch) {
		ModuleDownloadGridFragment f  = new ModuleDownloadGridFragment();
		Bundle args = new Bundle();
		args.putParcelable("module", module);
		args.putParcelable("TOSEARCH", toSearch);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.download_grid,container, false);
		gridview = (CustomGridView)rootView.findViewById(R.id.gridView);

		gridview.setExpanded(true);

		_context = getActivity().getApplicationContext();
		app=((TerraLApplication)getActivity().getApplication());

		confirmListener = this;

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		moduleItem = getArguments().getParcelable("module");
		_searchInfo = getArguments().getParcelable("TOSEARCH");

		msisdn = Utilities.getMSISDN(getActivity());

		moduleDetail = Utilities.GetModule(((ModuleDownloadList)moduleItem.item).detail, ModuleItemType.DOWNLOADDETAIL);

		// Copies the detail's share setting onto the list item before the adapter below is built
		// from that item.
		if(moduleDetail!=null)
		{
			((ModuleDownloadList) moduleItem.item).share = ((ModuleDownloadDetail) moduleDetail.item).share;
		}

		// Layouts "1", "2" and "entretenimiento" use 30% of the configured width, so 1080 gives
		// round(324.0) = 324, while layout "3" uses the width minus 20, giving 1060.
		int _valueWhdth = ConfigManager.getWidth();
		if(((ModuleDownloadList)moduleItem.item).layout.equals("1"))
		{
			adapter = new DownloadAdapter(getActivity(), 1, (ModuleDownloadList)moduleItem.item, new CacheManager(_context));

			_valueWhdth = (int) Math.round(_valueWhdth *0.30);

		}
		else if(((ModuleDownloadList)moduleItem.item).layout.equals("2"))
		{
			adapter = new DownloadAdapter(getActivity(), 2, (ModuleDownloadList)moduleItem.item, new CacheManager(_context));

			_valueWhdth = (int) Math.round(_valueWhdth *0.30);  	    
		}
		else if(((ModuleDownloadList)moduleItem.item).layout.equals("3"))
		{
			adapter = new DownloadAdapter(getActivity(), 3, (ModuleDownloadList)moduleItem.item, new CacheManager(_context));

			_valueWhdth = _valueWhdth -20;
		}
		else if(((ModuleDownloadList)moduleItem.item).layout.equals("entretenimiento"))
		{
			adapter = new DownloadAdapter(getActivity(), 10, (ModuleDownloadList)moduleItem.item, new CacheManager(_context));

			_valueWhdth = (int) Math.round(_valueWhdth *0.30);

		}

		gridview.setColumnWidth(_valueWhdth);
		// With AUTO_FIT the grid places as many columns of the chosen width as fit on the screen.
		gridview.setNumColumns(android.widget.GridView.AUTO_FIT);

		adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBuy(v);
			}
		});

		adapter.setOnClickCardListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickCard(v);
			}
		});

		gridview.setAdapter(adapter);

		// The header is set up only when a source is configured; the URL asks the preview service
		// for the image scaled to the configured width.
		if(Utilities.hasValue(((ModuleDownloadList)moduleItem.item).header.source))
		{
			imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);
			String url = "http://img.media.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file="+ Utilities.EncodeURL(((ModuleDownloadList)moduleItem.item).header.source);
			ImageLoader.downloadLoading(_context, imageHeader, url, ((ModuleDownloadList)moduleItem.item).header.source);
			
			imageHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okClickImage(v);   
				}  
			});  

			// Saves the ACTION_DOWN position in the view's tags for okClickImage; returning false
			// leaves the event unconsumed so the click listener still fires.
			imageHeader.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == android.view.MotionEvent.ACTION_DOWN)
					{
						int x = (int) event.getX();
						int y = (int) event.getY();

						v.setTag(R.string.touch_x_id, x);
						v.setTag(R.string.touch_y_id, y);
					}

					return false;
				} 
			});
		}
		Utilities.setBackgroundColor(rootView, ((ModuleDownloadList) moduleItem.item).style);

		reload();
	}

	/**
	 * Replaces the VALUE:PNONAME and VALUE:PNOPRICE placeholders with the tapped item's name and
	 * price. The result is stored in smsTextToSend on the shared detail item, which
	 * BuyProductContinue then passes on as "module".
	 */
	private void setSMS()
	{
		if(moduleDetail == null){return;}
		if(((ModuleDownloadDetail) moduleDetail.item).notification.smsEnable == false){return;}

		String smsText = ((ModuleDownloadDetail) moduleDetail.item).notification.smsText;

		if(Utilities.hasValue(smsText))
		{
			smsText = smsText.replace("VALUE:PNONAME", itemDownload.name);
			smsText = smsText.replace("VALUE:PNOPRICE", itemDownload.charge_price);

			((ModuleDownloadDetail) moduleDetail.item).notification.smsTextToSend = smsText;
		}
	}

	/**
	 * Records the tapped item and its type on the application, then opens the detail section with
	 * the item id.
	 */
	private void onClickCard(View v)
	{
		itemDownload = (Download) v.getTag();

		((TerraLApplication)getActivity().getApplication()).download_type = itemDownload.typeId;

		setSMS();

		Bundle b = new Bundle();
		b.putString("TAG", ((ModuleDownloadList)moduleItem.item).detail);
		b.putString("id", itemDownload.id);

		Utilities.openTarget(getActivity(), ((ModuleDownloadList)moduleItem.item).detail, b, true);
	}

	/**
	 * Needs the detail module for its confirm setting and for the purchase screen, so it stops
	 * with a toast when that module is absent.
	 */
	private void onClickBuy(View v)
	{
		if(moduleDetail == null)
		{
			Toast.makeText(getActivity(), "Not exist module detail into secction configurated", Toast.LENGTH_SHORT).show();
			return;
		}

		itemDownload = (Download) v.getTag(); 

		if(((ModuleDownloadDetail) moduleDetail.item).notification.confirm)
		{  
			HelperConfirm helperconfirm = new HelperConfirm(confirmListener);
			// The confirm text holds the item name and its price, formatted with the "##,##0.00"
			// pattern in the item's currency.
			String mensaje = String.format(getString(R.string.helper_confirm_message), itemDownload.name, Utilities.getPriceFormat(itemDownload.charge_price, "##,##0.00", "0.00", itemDownload.charge_currency));
			helperconfirm.alert(getActivity(), null, mensaje, getString(R.string.cancel), getString(R.string.accept));
		}
		else
		{ 
			BuyProductContinue();
		}
	}

	/**
	 * Public so that onConfirmSuccess can reach it. It expects itemDownload and moduleDetail to be
	 * set by an earlier onClickBuy.
	 */
	public void BuyProductContinue()
	{
		setSMS();

		Intent intent = new Intent(getActivity(), BuyProcessActivity.class);
		Bundle b = new Bundle();

		b.putString("id", itemDownload.id);
		b.putParcelable("module", moduleDetail.item);
		b.putString("section", ((ModuleDownloadList)moduleItem.item).detail);

		intent.putExtras(b);

		getActivity().startActivity(intent);
	}

	/**
	 * Cancels an unfinished load and clears the adapter first, so the new results are not appended
	 * to old items.
	 */
	protected void reload()
	  {
		   if (task!=null && task.getStatus() != FirstLoadTask.Status.FINISHED) 
	       task.cancel(true);

		   adapter.clear();

		   task = new FirstLoadTask();
		   task.execute();
	  }

	private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem> > 
	{
		@Override
		protected ArrayList<FeedItem>  doInBackground(Void... params) 
		{
			if (isCancelled()) 
			{return null;}

			return GetDownloadsItems("");
		}

		@Override
		protected void onPostExecute(ArrayList<FeedItem>  result) 
		{
			// The fragment may have been detached while loading, so no views are touched then.
			if(getActivity() == null){return;}
			// A null result means the load failed or returned no list, so the no-data view is shown.
			if(result == null){showError(); rootView.findViewById(R.id.loading).setVisibility(View.GONE); return;}

			try
			{
				UpdateAdapter(result);
			}
			catch (Exception e) 
			{
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}

			rootView.findViewById(R.id.loading).setVisibility(View.GONE);  
		}

		@Override
		protected void onPreExecute() 
		{
		}

		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}

	/**
	 * When a no-data image is configured it is loaded into the error view, and the progress bar is
	 * hidden by onPostExecute afterwards; otherwise the bar is hidden here.
	 */
	private void showError()
	{ 
		ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.loading);

		if(Utilities.hasValue(((ModuleDownloadList)moduleItem.item).nodata.image))
		{
			String image = ((ModuleDownloadList)moduleItem.item).nodata.image;
			String url = "http://img.media.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file="+ Utilities.EncodeURL(image);

			ImageView imgError = (ImageView) rootView.findViewById(R.id.iv_image_error);

			ImageLoader.downloadLoading(getActivity(), imgError, url, ((ModuleDownloadList)moduleItem.item).nodata.image);
			
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty list is handled like a failed load and shows the no-data view.
	 */
	private void UpdateAdapter(ArrayList<FeedItem> result)
	{
		if(result==null)
		{
			showError();
			return;
		}

		if(result.size()==0)
		{
			showError();
			return;
		}

		try
		{ 
			// Layout "2" groups items into rows of two, so five items give [a,b], [c,d], [e], with
			// the last row holding the single remainder.
			if(((ModuleDownloadList)moduleItem.item).layout.equals("2"))
			{
				ArrayList<FeedItem> _data = new ArrayList<FeedItem>();

				for (int i = 0; i < result.size(); i++) {

					if(_data.size()==2)
					{
						adapter.addItem(_data);
						_data = new ArrayList<FeedItem>();
					}

					_data.add(result.get(i));
				}

				if(_data.size()>0)
					adapter.addItem(_data);


			}
			else
			{
				for (int i = 0; i < result.size(); i++) {
					adapter.addItem(result.get(i));
				}
			}

			adapter.notifyDataSetChanged();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Resolves a tap on the header image to a target: the header-wide target first, otherwise the
	 * first area containing the touch point.
	 */
	private void okClickImage(View v)
	{
		// Disabled while the tap is resolved, and enabled again on every path below.
		v.setEnabled(false);

		int _screenW = v.getWidth();
		int _screenH = v.getHeight();

		Object tagX = v.getTag(R.string.touch_x_id);
		Object tagY = v.getTag(R.string.touch_y_id);
		// Without a recorded touch only a header-wide target can be opened.
		if (tagX == null || tagY == null) {
			v.setEnabled(true);
			OpenTarget(((ModuleDownloadList)moduleItem.item).header.target);
			return;
		}
		int x = Integer.parseInt( tagX.toString() );
		int y = Integer.parseInt( tagY.toString() );

		// touch position as a percentage of the view size
		Double px =  (double) x*100;
		// For example, x = 270 on a 540 px wide view gives 27000 / 540 = 50.0.
		px = (px/_screenW);

		Double py =  (double) y*100;
		py = (py/_screenH);

		ModuleDefault header = ((ModuleDownloadList)moduleItem.item).header;

		// A header-wide target takes priority, so the areas are checked only when it is empty.
		if(Utilities.hasValue(header.target))
		{
			OpenTarget(header.target);
		}
		else
		{
			// Areas are tested in list order and the first one containing the point wins; areas
			// without a target are skipped.
			for (Region r : header.areas) { 

				if(Utilities.hasValue(r.target))
				{
					if(r.shape.equals("rect"))
					{  
						// Rect coordinates are left, top, right and bottom in percent, inclusive
						// on every edge.
						if((Float.parseFloat(r.coords[0]) <=px && px <= Float.parseFloat(r.coords[2])) && (Float.parseFloat(r.coords[1]) <=py && py <= Float.parseFloat(r.coords[3])))
						{ 
							v.setEnabled(true);
							OpenTarget(r.target);
							return;
						}
					}
					else if(r.shape.equals("circle"))
					{
						// Circle coordinates are centre x, centre y and radius. With centre (50,
						// 50) and radius 10, a tap at (56, 58) is exactly 10 away and counts as
						// inside.
						Double distance = Math.hypot(Double.parseDouble(r.coords[0])-px, Double.parseDouble(r.coords[1])-py);

						if(distance <= Double.parseDouble(r.coords[2]))
						{
							v.setEnabled(true);
							OpenTarget(r.target);
							return;
						}
					}
					else if(r.shape.equals("polygon"))
					{
						if(Utilities.InsidePolygon(r.coords, px, py))
						{
							v.setEnabled(true);
							OpenTarget(r.target);
							return;
						}
					} 
					
				}
			}
		}

		// No region matched, so the view is enabled again without opening anything.
		v.setEnabled(true);
	}

	/**
	 * URIs open externally. Menu items also broadcast the tag so the menu can update before the
	 * section switch. Any other tag is ignored.
	 */
	private void OpenTarget(String tag)
	{
		if(!Utilities.hasValue(tag))
		{return;} ;


		if(Utilities.isURI(tag))
		{
			Utilities.OpenURL(getActivity(), tag);
		}
		else if(Utilities.isMenuItem(tag))
		{
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			intent.putExtra("TAG", tag);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent); 

			switchFragment(tag);
		}
		else if(Utilities.isSection(tag))
		{
			switchFragment(tag);
		}
	}

	/**
	 * Passes the current search info on to the next section when one was given.
	 */
	private void switchFragment(String tag) {

		if (getActivity() == null){return;}
		iBaseActivity fca = (iBaseActivity) getActivity();
		Bundle b = new Bundle();

		if(getArguments().getParcelable("TOSEARCH")!=null)
		{
			b.putParcelable("TOSEARCH", getArguments().getParcelable("TOSEARCH"));
		}

		fca.switchContent(tag, true, b);  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels the pending load so it does not finish after the fragment is destroyed.
		if (task!=null && task.getStatus() != FirstLoadTask.Status.FINISHED) 
			task.cancel(true);
	}

	/**
	 * Chooses the filters for FeedDownload.load. Without a search it uses the module's own
	 * settings; a "download" search uses the search's filters and text; an "all" search keeps the
	 * module filters but adds the search text. Any other search type or any exception yields null,
	 * which onPostExecute shows as no data.
	 */
	private ArrayList<FeedItem>  GetDownloadsItems(String offset)
	{
		try
		{
			if(_searchInfo==null)
			{
				return (ArrayList<FeedItem>) FeedDownload.load(getActivity().getApplicationContext(), ((ModuleDownloadList) moduleItem.item).count, offset, msisdn, ((ModuleDownloadList) moduleItem.item).sort, ((ModuleDownloadList) moduleItem.item).categories, ((ModuleDownloadList) moduleItem.item).excategories, "", ((ModuleDownloadList) moduleItem.item).types, ((ModuleDownloadList) moduleItem.item).prioritized, ((ModuleDownloadList) moduleItem.item).suggestions, ((ModuleDownloadList) moduleItem.item).minitems); 
			}
			else
			{
				if(_searchInfo.type.equals("download"))
				{
					// The item count still comes from the module, and minitems is passed empty for
					// this search type.
					return (ArrayList<FeedItem>) FeedDownload.load(getActivity().getApplicationContext(), ((ModuleDownloadList) moduleItem.item).count, offset, msisdn, _searchInfo.sort, _searchInfo.categories, _searchInfo.excategories, _searchInfo.text, _searchInfo.types, _searchInfo.prioritized, _searchInfo.suggestions, ""); 
				} 
				else if(_searchInfo.type.equals("all"))
				{
					return (ArrayList<FeedItem>) FeedDownload.load(getActivity().getApplicationContext(), ((ModuleDownloadList) moduleItem.item).count, offset, msisdn, ((ModuleDownloadList) moduleItem.item).sort, ((ModuleDownloadList) moduleItem.item).categories, ((ModuleDownloadList) moduleItem.item).excategories, _searchInfo.text, ((ModuleDownloadList) moduleItem.item).types, ((ModuleDownloadList) moduleItem.item).prioritized, ((ModuleDownloadList) moduleItem.item).suggestions, ((ModuleDownloadList) moduleItem.item).minitems); 
				}
			}
		}
		catch(Exception ex)
		{
			return null;
		}

		return null;    
	}

	@Override
	public void onConfirmSuccess() {
		BuyProductContinue();
	}

	@Override
	public void onConfirmCancel() {
	}
}
