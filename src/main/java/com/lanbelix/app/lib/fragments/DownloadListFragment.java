/*
 * Shows a paged list of downloadable items for one section, with banner images from the section's
 * IMAGE modules placed above the items. It also handles buy buttons, detail cards and tappable
 * image areas. onActivityCreated reads the section and optional search info from the arguments,
 * picks an adapter mode from the section layout, wires the adapter's click listeners and starts
 * FirstLoadTask through reload. GetDownloadsItems fetches items and UpdateAdapter adds them,
 * grouped into rows by layout, while _lastItem counts fetched items and serves as the start offset
 * for loadOldData. A buy goes from onClickBuy through an optional HelperConfirm dialog to
 * BuyProductContinue, and both read the itemDownload set by the click.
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
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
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
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionDownload;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class DownloadListFragment extends BaseListFragment implements HelperConfirm.HelperConfirmInterface
{
	/**
	 * The DOWNLOADDETAIL module found in the section's detail definition, or null when there is
	 * none; onClickBuy refuses to buy without it and setSMS then does nothing.
	 */
	private com.lanbelix.app.lib.model.definition.Module 		moduleDetail;
	/**
	 * The Download of the last card or buy click, taken from the clicked view's tag; setSMS and
	 * BuyProductContinue read it, so they need such a click first.
	 */
	private Download	itemDownload;
	private String 		msisdn;
	/**
	 * Number of IMAGE module banners placed ahead of the feed items; it is reset to zero on each
	 * full rebuild.
	 */
	int 				total_items_top	= 0;
	/**
	 * Count of feed items added since the last full load, passed as the start offset of the next
	 * page; if the first fetch added 20 items, loadOldData asks for items from "20".
	 */
	int					_lastItem		= 0;
	
	private DownloadListAdapter adapter;
	/**
	 * The fragment itself, handed to HelperConfirm so the dialog's answer comes back to
	 * onConfirmSuccess or onConfirmCancel.
	 */
	private HelperConfirm.HelperConfirmInterface _iHCI;
	private SearchInfo			_searchInfo;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		TBLog.d("com.lanbelix.app.base", "onActivityCreated()");
		
		ListView listView = this.getListView();
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(Color.parseColor("#e6e7e8")));
		// line_sep is in dp with a default of 1 and is scaled by the screen density, so 1 at
		// density 2.0 gives a 2 pixel divider; the int cast truncates fractions.
		listView.setDividerHeight((int) (getArguments().getInt("line_sep", 1) * getResources().getDisplayMetrics().density)) ;
		listView.setHeaderDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);		
		
		this._iHCI = this;		
		this.section = (Section)getArguments().getParcelable("section");
		_searchInfo = getArguments().getParcelable("TOSEARCH"); 
		
		((iBaseActivity)this.getActivity()).setSection(section);
		msisdn = Utilities.getMSISDN(this.getActivity());		
		
		moduleDetail = Utilities.GetModule(((SectionDownload)section.item).detail, ModuleItemType.DOWNLOADDETAIL);		
		// Copies the detail module's share value onto the list section item, only when a detail
		// module exists.
		if (moduleDetail != null) { ((SectionDownload)section.item).share = ((ModuleDownloadDetail)moduleDetail.item).share; }
		
		// Maps layout to an adapter mode: "1", "2" and "3" to the same number, "entretenimiento"
		// to 10. Any other layout lists one item per row, as UpdateAdapter fills it, like "3".
		if (((SectionDownload)section.item).layout.equals("1"))
		{
			adapter = new DownloadListAdapter(getActivity(), 1, (ModuleDownload)section.item);
		}
		else if (((SectionDownload)section.item).layout.equals("2"))
		{
			adapter = new DownloadListAdapter(getActivity(), 2, (ModuleDownload)section.item);
		}
		else if (((SectionDownload)section.item).layout.equals("3")) 
		{
			adapter = new DownloadListAdapter(getActivity(), 3, (ModuleDownload)section.item);
		}
		else if (((SectionDownload)section.item).layout.equals("entretenimiento")) 
		{
			adapter = new DownloadListAdapter(getActivity(), 10, (ModuleDownload)section.item);
		}
		else
		{
			adapter = new DownloadListAdapter(getActivity(), 3, (ModuleDownload)section.item);
		}
		
		// Each button view carries its Download in its tag, which onClickBuy and onClickCard read
		// back.
		adapter.setOnClickButtonBuyListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DownloadListFragment.this.onClickBuy(v);
			}
		});
		
		adapter.setOnClickButtonCardListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DownloadListFragment.this.onClickCard(v);
			}
		});
		
		adapter.setOnClickImageListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) { okClickImage(v); }
		});
		
		Utilities.setBackgroundColor(root, this.section.style);		
		
		setListAdapter(adapter);
		
		// The adapter must be set before reload, which clears it and starts the first load.
		reload();
	}
	
	private void okClickImage(View v)
	{
		// The view stays disabled during the hit test, and each return path below enables it again
		// before opening a target.
		v.setEnabled(false);
		int x = v.getWidth();
		int y = v.getHeight();
		
		// The tag holds the adapter position, and the item there must be a FeedItem wrapping a
		// Photo.
		int position =  Integer.parseInt(v.getTag(R.string.touch_x_position).toString());			
		Photo photo = ((Photo)((FeedItem)adapter.getItem(position)).item);
		// Without recorded touch coordinates no hit test is possible, so the photo's own target is
		// opened.
		if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null)
		{
			v.setEnabled(true);
			OpenTarget(photo.target);
			return;
		}
				
		// Touch position as a percentage of the view size
		Double hitboxX = (100d * Double.parseDouble(v.getTag(R.string.touch_x_id).toString())) / x;
		Double hitboxY = (100d * Double.parseDouble(v.getTag(R.string.touch_y_id).toString())) / y;
		
		// A photo target takes precedence over its areas; areas are only tested when the photo has
		// no target.
		if (Utilities.hasValue(photo.target)) 
		{
			OpenTarget(photo.target);
		} 
		else 
		{
			// Areas are tested in list order and the first one with a target that contains the
			// touch wins; coords are percentages like hitboxX and hitboxY, so a rect "10,20,50,60"
			// matches a touch at 30% across and 40% down.
			for (Region zone : photo.areas)
			{
				if (!Utilities.hasValue(zone.target)) { continue; }
				
				switch (zone.shape)
				{
					case "rect":
						if ((Float.parseFloat(zone.coords[0]) <= hitboxX && hitboxX <= Float.parseFloat(zone.coords[2])) && 
							(Float.parseFloat(zone.coords[1]) <= hitboxY && hitboxY <= Float.parseFloat(zone.coords[3])))
						{
							v.setEnabled(true);
							OpenTarget(zone.target);
							return;
						}
						break;
					case "circle":
						// Distance from the circle centre (coords 0 and 1) to the touch, compared
						// with the radius in coords 2; a centre at 50,50 and a touch at 53,54 give
						// 5.
						Double radio = Double.valueOf(Math.hypot(Double.parseDouble(zone.coords[0]) - hitboxX, Double.parseDouble(zone.coords[1]) - hitboxY));
						if (radio <= Double.parseDouble(zone.coords[2]))
						{
							v.setEnabled(true);
							OpenTarget(zone.target);
							return;
						}			
						break;
					case "polygon":
						if (Utilities.InsidePolygon(zone.coords, hitboxX, hitboxY))
						{
							v.setEnabled(true);
							OpenTarget(zone.target);
							return;
						}
						
						break;
				}
				
			}
			
		}		
		v.setEnabled(true);
	}
	
	/**
	 * URIs go to OpenURL; menu items first broadcast UPDATE_ON_CLICK_MENU locally with the target
	 * as TAG and then switch content; sections only switch content; any other or empty target is
	 * ignored.
	 */
	private void OpenTarget(String target)
	{
		if (!Utilities.hasValue(target)) { return; }
		
		if (Utilities.isURI(target))
		{
			Utilities.OpenURL(getActivity(), target);
		}
		else if (Utilities.isMenuItem(target))
		{
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");			
			intent.putExtra("TAG", target);			
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			
			switchFragment(target);
		}
		else if (Utilities.isSection(target))
		{
			switchFragment(target);
		}
	}
	
	/**
	 * The TOSEARCH argument is passed on so the new content keeps the same search; nothing happens
	 * once the fragment is detached.
	 */
	private void switchFragment(String fragmentID)
    {
		if (this.getActivity() == null) { return; }
		
		iBaseActivity ibase = (iBaseActivity) this.getActivity();
		Bundle params   = new Bundle();
		
		if (this.getArguments().getParcelable("TOSEARCH") != null) {
			params.putParcelable("TOSEARCH", (SearchInfo)this.getArguments().getParcelable("TOSEARCH"));
		}
		
        ibase.switchContent(fragmentID, true, params);				
    }
	
	/**
	 * Fills the notification SMS template with the clicked item, so "Buy VALUE:PNONAME for
	 * VALUE:PNOPRICE" with name "Song" and price "1.99" becomes "Buy Song for 1.99". The result is
	 * stored in smsTextToSend on the shared detail module, which BuyProductContinue then sends to
	 * the buy screen.
	 */
	private void setSMS()
	{
		if (moduleDetail == null) { return; }
		if (!((ModuleDownloadDetail) moduleDetail.item).notification.smsEnable) { return; }
		
		String sms = ((ModuleDownloadDetail) moduleDetail.item).notification.smsText;
		
		if (!Utilities.hasValue(sms)) { return; }
	
		String answer = sms.replace("VALUE:PNONAME", itemDownload.name)
				.replace("VALUE:PNOPRICE", itemDownload.charge_price);		
		
		((ModuleDownloadDetail) moduleDetail.item).notification.smsTextToSend = answer;
	}

	/**
	 * Stores the item's type on the application object, prepares the SMS text, then opens the
	 * section's detail target with TAG and the item id.
	 */
	private void onClickCard(View v)
	{
		itemDownload = (Download) v.getTag();
		((TerraLApplication)this.getActivity().getApplication()).download_type = itemDownload.typeId; 
		
		setSMS();
		
		Bundle b = new Bundle();
		b.putString("TAG", ((ModuleDownload)section.item).detail);
		b.putString("id", itemDownload.id);
        
		Utilities.openTarget(this.getActivity(), ((ModuleDownload)section.item).detail, b, true);
	}
	
	
	private void onClickBuy(View v)
	{
		if (moduleDetail == null)
		{
			Toast.makeText(getActivity(), "Not exist module detail into secction configurated", Toast.LENGTH_SHORT).show();
			return;
		}
		
		v.setEnabled (false);
		// Set before either path so BuyProductContinue, reached directly or through
		// onConfirmSuccess, sees the clicked item.
		itemDownload = (Download) v.getTag();
		
		if (!((ModuleDownloadDetail) moduleDetail.item).notification.confirm)
		{
			BuyProductContinue();
			return;
		}
		else
		{			
			// Accepting calls onConfirmSuccess, which continues with BuyProductContinue;
			// cancelling does nothing.
			new HelperConfirm(_iHCI).alert( getActivity(),
											null,
											String.format(getString(R.string.helper_confirm_message), 
														  itemDownload.name, 
														  Utilities.getPriceFormat(itemDownload.charge_price,  "##,##0.00", "0.00", itemDownload.charge_currency)),
											getString(R.string.cancel),
											getString(R.string.accept));
		}		

		v.setEnabled (true);
	}

	/**
	 * Starts BuyProcessActivity with the item id, the detail module and the detail section tag;
	 * moduleDetail must be non-null, which onClickBuy checks first.
	 */
	public void BuyProductContinue()
	{
		setSMS();
		
		Intent intent = new Intent(getActivity(), BuyProcessActivity.class);		
		
		Bundle item = new Bundle();		
		item.putString("id", itemDownload.id);
		item.putParcelable("module", moduleDetail.item);
		item.putString("section", ((SectionDownload)section.item).detail);
		
		intent.putExtras(item);
		
		getActivity().startActivity(intent);		
	}

	/**
	 * The first page is fetched on the calling thread before the post, and only the adapter
	 * rebuild, banners first and items after, runs on the UI thread.
	 */
	@Override protected void	loadNewData() {
		final ArrayList<FeedItem> tmp = GetDownloadsItems("");					// Obtengo los items desde 0		
		
		// The adapter changes on the UI thread, ahead of the task's notifyDataSetChanged.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				total_items_top = 0;
				_lastItem = 0;
		
				for (int j = 0; j < section.modules.size(); j++)
				{
					switch (section.modules.get(j).type)
					{
						case IMAGE:
							total_items_top++;
							adapter.addItem(new FeedItem("" + 0,
														((ModuleDefault) section.modules.get(j).item).source,
														((ModuleDefault) section.modules.get(j).item).target,
														((ModuleDefault) section.modules.get(j).item).areas));
							break;
						default:
							break;
					}
				}
		
				UpdateAdapter(tmp);
			}
		});
	}

	@Override protected void	loadOldData() {
		// Continues from _lastItem; a null or empty page changes nothing here, so the error view
		// appears only on a full load.
		final ArrayList<FeedItem>	tmp = GetDownloadsItems("" + _lastItem);
		if ((tmp != null) && (tmp.size() > 0))
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateAdapter(tmp);
				}
			});
	}
	
	AsyncTask<Void, Void, ArrayList<FeedItem>> task_list;

	@Override
	protected void	reload() {		
		// A running first load is cancelled before the adapter is cleared, so two loads can't add
		// items into the same list; onCancelled dismisses that task's dialog.
		if ((task_list != null) && (task_list.getStatus() != AsyncTask.Status.FINISHED)) task_list.cancel(true);
    	adapter.clear();
    	task_list	= new FirstLoadTask();
    	task_list.execute();
	}
	
	/**
	 * Shows the section's nodata image when one is set, as a preview sized to the configured width
	 * with backslashes removed from the path; otherwise shows the itemsnotfound text in the app
	 * style.
	 */
	private void showError()
	{		
		String url = ((SectionDownload)section.item).nodata.image;		
		if (Utilities.hasValue(url))
		{
			ImageView _imageView = (ImageView)root.findViewById(R.id.iv_image_error);			
			
			TerraLApplication application = (TerraLApplication)getActivity().getApplication();
			String url2 = "http://img.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(url.replace("\\",""));
			
			ImageLoader.download(getActivity(), _imageView, url2, url2);
		}
		else
		{
			TextView _textView = (TextView)root.findViewById(R.id.tv_text_error);
			_textView.setText(getActivity().getResources().getString(R.string.itemsnotfound));
			_textView.setVisibility(View.VISIBLE);
			Utilities.setStyle(getActivity(), _textView, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().style);
		}
	}
	
	/**
	 * A null or empty list shows the error view. Layout "2" adds rows of two, so five items give
	 * rows of 2, 2 and 1; layouts "1" and "entretenimiento" add rows of three, so seven give 3, 3
	 * and 1; other layouts add one item per row. _lastItem grows by items, not rows, and an
	 * exception keeps the rows added so far.
	 */
	private void UpdateAdapter( ArrayList<FeedItem> items ) 
	{
		if (items == null) { showError();return; }
		if (items.size() == 0) { showError();return; }
		
		try 
		{
			if (((SectionDownload)section.item).layout.equals("2"))	
			{
				ArrayList<FeedItem> t1 = new ArrayList<FeedItem>();
				for(int i = 0; i < items.size(); i++) 
				{
					_lastItem += 1;
					
					if (t1.size() == 2) 
					{
						adapter.addItem( t1 );												
						t1 = new ArrayList<FeedItem>();
					}
					t1.add(items.get(i));
				}
				
				if (t1.size() > 0)
					adapter.addItem( t1 );		
			}
			else if (((SectionDownload)section.item).layout.equals("1") || ((SectionDownload)section.item).layout.equals("entretenimiento"))
			{
				ArrayList<FeedItem> t1 = new ArrayList<FeedItem>();
				for(int i = 0; i < items.size(); i++)
				{
					_lastItem += 1;
					
					if (t1.size() == 3)
					{
						adapter.addItem( t1 );
						t1 = new ArrayList<FeedItem>();
					}						
					t1.add(items.get(i));
				}
				if (t1.size() > 0)
					adapter.addItem( t1 );						
			}
			else
			{						
				for(int i = 0; i < items.size(); i++) 
				{
					_lastItem += 1;	
					adapter.addItem( items.get(i) );
				}								
			}
		} 
		catch (Exception e)
		{
		}
	}
	
	/**
	 * With no search the section's own settings drive the query; a "download" search uses the
	 * search's filters with no minitems value; an "all" search keeps the section's filters and
	 * adds the search text. Any other search type, or an exception, gives null, which
	 * UpdateAdapter turns into the error view.
	 */
	private ArrayList<FeedItem> GetDownloadsItems(String min)
	{
		try
		{
			if (_searchInfo == null)
			{
				return (ArrayList) FeedDownload.load(	this.getActivity().getApplicationContext(),
						((SectionDownload)section.item).count,
						min,
						msisdn, 
						((SectionDownload)section.item).sort,
						((SectionDownload)section.item).categories,
						((SectionDownload)section.item).excategories,
						"",
						((SectionDownload)section.item).types,
						((SectionDownload)section.item).prioritized,
						((SectionDownload)section.item).suggestions,
						((SectionDownload)section.item).minitems);
			}
			else if (_searchInfo.type.equals("download"))
			{
				return (ArrayList) FeedDownload.load(	this.getActivity().getApplicationContext(),
						((SectionDownload)section.item).count,
						min,
						msisdn, 
						_searchInfo.sort,
						_searchInfo.categories,
						_searchInfo.excategories,
						_searchInfo.text,
						_searchInfo.types,
						_searchInfo.prioritized,
						_searchInfo.suggestions,
						"");
			}
			else if (_searchInfo.type.equals("all"))
			{
				return (ArrayList) FeedDownload.load(	this.getActivity().getApplicationContext(),
						((SectionDownload)section.item).count,
						min,
						msisdn, 
						((SectionDownload)section.item).sort,
						((SectionDownload)section.item).categories,
						((SectionDownload)section.item).excategories,
						_searchInfo.text,
						((SectionDownload)section.item).types,
						((SectionDownload)section.item).prioritized,
						((SectionDownload)section.item).suggestions,
						((SectionDownload)section.item).minitems);			
			}
		}
		catch (Exception e) { /*Empty*/ }
		
		return null;
	}

	@Override public void onConfirmCancel() {/*Empty*/}
	@Override public void onConfirmSuccess() { BuyProductContinue(); }
	
	/**
	 * Shows a wait dialog, fetches the first page off the UI thread, then adds banners and items
	 * and dismisses the dialog on every path.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>>
	{
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() 
		{
			dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
		}
		
		@Override
		protected ArrayList<FeedItem> doInBackground(Void... params) 
		{
			if (isCancelled()) { return null; }	
			// Resets the offset so paging starts again from the first item.
			_lastItem = 0;
			return GetDownloadsItems("");
		}
		
		@Override
		protected void onPostExecute(ArrayList<FeedItem> items) 
		{	
			// When the fragment is detached only the dialog is dismissed and nothing is added.
			if (getActivity() == null) { dialog.dismiss(); return; }			
			
			try
			{
				total_items_top = 0;
				for (int j = 0; j < section.modules.size(); j++)
				{
					switch (section.modules.get(j).type)
					{					
						case IMAGE:
							total_items_top++;
							adapter.addItem(new FeedItem("" + 0,
														((ModuleDefault) section.modules.get(j).item).source,
														((ModuleDefault) section.modules.get(j).item).target,
														((ModuleDefault) section.modules.get(j).item).areas));
							break;
							
						default:
							break;
					}
				}
					UpdateAdapter( items );
					// Called once after all additions, so the list redraws a single time.
					adapter.notifyDataSetChanged();
					dialog.dismiss();
			}
			catch (Exception e)
			{
				dialog.dismiss();
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			dialog.dismiss();			
		}		
	}
}
