/*
 * Shows a paged list of downloadable music, or music search results, with optional header images
 * on top. Each row can start or stop an audio preview, open a detail screen, or open a link
 * through clickable image regions. Data is fetched by GetDownloadsItems and passed through
 * UpdateAdapter: FirstLoadTask does the first load, and loadNewData and loadOldData refresh or
 * append pages. The adapter, the current AudioItem and currentIdSong are shared by the click
 * handlers and the loaders, so a refresh stops the preview and the adapter is told which song is
 * playing.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.MusicListAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;

public class DownloadListMusicFragment extends BaseListFragment implements HelperConfirm.HelperConfirmInterface {
	private MusicListAdapter adapter;
	private ModuleDownloadMusicList _module;	
	private SearchInfo _searchInfo;
	AsyncTask<Void, Void, ArrayList<FeedItem>> task_list;
	/**
	 * total_items_top counts the header images taken from the section's IMAGE modules. total_items
	 * counts feed items, not rows. last_page is the last page number requested by loadNewData or
	 * loadOldData.
	 */
	int total_items_top = 0, total_items = 0, last_page = 0;		
	
	protected AudioItem audioItem;
	
	protected ImageButton currentImageButtonPlayer;
	
	/**
	 * Holds the id of the song now previewing, or an empty string when none is playing.
	 * clickPlayerMusic uses it to tell a toggle-off click from a new song.
	 */
	protected String currentIdSong = "";
	
	/**
	 * These placeholders are replaced in onActivityCreated by 30% of the configured width.
	 */
	String player_icon_size = "50";
	String player_current_icon_size = "50";	
	
	
	private Module moduleDetail;
	Music itemMusic;
	
	private Download itemDownload;
	private String msisdn;
	
	private HelperConfirm.HelperConfirmInterface _iHCI;  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TBLog.d("com.lanbelix.app.base", "onActivityCreated()");
		ListView list = getListView();						
		list.setCacheColorHint( 0 );
		list.setDivider(new ColorDrawable(Color.parseColor("#e6e7e8")));
		// The line_sep argument is in dp and defaults to 1, so at density 2.0 the divider is 2 px.
		list.setDividerHeight((int)(getArguments().getInt("line_sep", 1) * getResources().getDisplayMetrics().density));
		list.setHeaderDividersEnabled(false);
		list.setSelector(android.R.color.transparent);
		_iHCI = this;
				
		section = (Section) getArguments().getParcelable("section");
		_searchInfo = (SearchInfo) getArguments().getParcelable("TOSEARCH");
		
		((iBaseActivity) getActivity()).setSection(section);
		
		msisdn = Utilities.getMSISDN(getActivity());		
		
		_module = (ModuleDownloadMusicList) section.item;
		
		// When a detail module exists, its share setting is copied onto the list module. The
		// detail module also inherits the list's types when it has none of its own.
		moduleDetail = Utilities.GetModule(_module.detail, ModuleItemType.MUSICDETAIL);		
		if(moduleDetail != null){
			_module.share = ((ModuleDownloadMusicDetail) moduleDetail.item).share;
			
			if(!Utilities.hasValue(((ModuleDownloadMusicDetail) moduleDetail.item).types)){
				((ModuleDownloadMusicDetail) moduleDetail.item).types = _module.types;
			}
		}
		
		// The layout value picks the adapter's mode. Layout "6" is also the one that UpdateAdapter
		// groups in threes.
		if(_module.layout.equals("6")){
			adapter = new MusicListAdapter(getActivity(), 8, _module);
		}else{
			adapter = new MusicListAdapter(getActivity(), 9, _module);
		}
			
		// For example, a width of 1080 gives 324, which is used as the preview icon's width and
		// height.
		double d = ConfigManager.getWidth() * 0.3;
		player_icon_size = String.valueOf((int)Math.round(d));
		player_current_icon_size = player_icon_size;
				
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
		
		adapter.setOnClickImageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okClickImage(v);
			}
		});
		
		adapter.setOnClickImageButtonPlayerListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				clickPlayerMusic(v);						
			}
		});
		
		Utilities.setBackgroundColor(root, section.style);
		setListAdapter(adapter);
		
		// The adapter must already be set before reload runs, because reload clears it and the
		// task fills it.
		reload();			
	}
	
	
	/**
	 * The clicked view's tag must be a Music. Any exception in here, including a wrong tag, is
	 * only logged under "player".
	 */
	public void clickPlayerMusic(final View v){
		
		try{ 
			final Music mMusic = (Music)v.getTag();
			
			final String imagePlay = "http://img.cdn.example/framework2/ImgPreview.aspx?crop=1&f=png&h="
					+player_icon_size+"&w="+player_icon_size+"&file="+Utilities.EncodeURL(_module.preview.imagePlay);
	      	 	final String imageStop = "http://img.cdn.example/framework2/ImgPreview.aspx?crop=1&f=png&h="
					+player_current_icon_size+"&w="+player_current_icon_size+"&file="+Utilities.EncodeURL(_module.preview.imageStop);    	 
	      	
	      	// When a stop icon is configured, the clicked button shows it right away.
	      	if(Utilities.hasValue(_module.preview.imageStop)){
				ImageLoader.download(getActivity().getApplicationContext(), (ImageButton) v, imageStop, _module.preview.imageStop);
			}
			
			
	      	// Before anything else happens, the earlier preview is ended: its button goes back to
	      	// the play icon and the player is released. This means at most one AudioItem is held
	      	// at a time.
	      	if(audioItem != null){
	      		final String imagePlaya = "http://img.cdn.example/framework2/ImgPreview.aspx?crop=1&f=png&h="
	      				+player_current_icon_size+"&w="+player_current_icon_size+"&file="+Utilities.EncodeURL(_module.preview.imagePlay);
	      		ImageLoader.download(getActivity().getApplicationContext(), currentImageButtonPlayer, imagePlaya, _module.preview.imagePlay);
	      		audioItem.stop();
	      		audioItem.release(); 
	      		audioItem = null;
	      	}
			
			// Clicking the song that is already playing only stops it
			if(currentIdSong.equals(mMusic.id)){
				currentIdSong = "";				
				return;
			}
					 
			 ((TerraLApplication) getActivity().getApplication()).isPlayLoading = true;
			 
			 player_current_icon_size = player_icon_size;						
			 
			 currentIdSong = mMusic.id;
			 currentImageButtonPlayer = (ImageButton)v;		
			 
			 // The adapter gets the new player and the song id, so rows it draws later can show
			 // which song is playing.
			 audioItem = new AudioItem(getActivity().getApplicationContext(), imagePlay, imageStop);
			 adapter.setAudioItem(audioItem);
			 adapter.setcurrentIdSong(currentIdSong); 
			 
			 getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					audioItem.setDataSourceAndPlay((ImageButton)v, mMusic.portal_id, currentIdSong);
				}
			});															
		
		}catch (Exception e) {
			 TBLog.d("player", e.getMessage());			
		}
	}
	
	
	
	/**
	 * The view stays disabled while a tap is handled and is enabled again on every return path, so
	 * repeated taps can't open more than one target.
	 */
	private void okClickImage(View v){
				
		v.setEnabled(false);		
		
		int height = v.getHeight();
		int width = v.getWidth();
		
		// The position tag indexes the adapter, and that item's payload must be a Photo.
		int position = Integer.parseInt(v.getTag(R.string.touch_x_position).toString());
		
		Photo itemCategoryPhoto = ((Photo)((FeedItem)adapter.getItem(position)).item);			
		// When no touch coordinates were recorded, the photo's own target opens without any region
		// test.
		if(v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null){
			v.setEnabled(true);
			this.OpenTarget(itemCategoryPhoto.target);
			return;
		}
		
		// Touch position as a percentage of the view size
		Double touch_x = Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100.0;
		Double xPercent = (touch_x / width);
		
		Double touch_y = Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100.0;
		Double yPercent = (touch_y / height);				
		
		// A target on the photo itself takes precedence over its regions.
		if(Utilities.hasValue(itemCategoryPhoto.target)){
			this.OpenTarget(itemCategoryPhoto.target);
		}else{
			// Regions are checked in order, and the first one that contains the tap wins. Regions
			// without a target, and shapes other than rect, circle and polygon, are skipped.
			for (Region itemRegion : itemCategoryPhoto.areas) {
			 	if(Utilities.hasValue(itemRegion.target)){
			 		boolean enter = false;
					if(itemRegion.shape.equals("rect")){
						// A rect's coords are left, top, right, bottom. Coords 10,20,60,80 contain
						// the point (50,40).
						if((Float.parseFloat(itemRegion.coords[0]) <= xPercent && xPercent <= Float.parseFloat(itemRegion.coords[2])) && (Float.parseFloat(itemRegion.coords[1]) <= yPercent && yPercent <= Float.parseFloat(itemRegion.coords[3]))){
							enter = true;
						}
					}else if(itemRegion.shape.equals("circle")){					   	
					   	// A circle's coords are centre x, centre y and radius. Centre (40,30) with
					   	// radius 15 contains (50,40), since the distance is about 14.14.
					   	Double d0 = Double.parseDouble(itemRegion.coords[0]) - xPercent;
					   	Double d1 = Double.parseDouble(itemRegion.coords[1]) - yPercent;
					   	Double d2 = Double.parseDouble(itemRegion.coords[2]);
					 	Double hypotenuse = Math.hypot(d0, d1);
					 	if(hypotenuse <= d2){
					 		enter = true;
					 	}					 	
					}else if(itemRegion.shape.equals("polygon")){					   	
					   	enter = Utilities.InsidePolygon(itemRegion.coords, xPercent, yPercent);
					}
					
					if(enter){
						v.setEnabled(true);
						this.OpenTarget(itemRegion.target);
						return;
					}
			 	}			 	
			}
		}
		
		v.setEnabled(true);		
	}

	
	/**
	 * Targets are tested in order: a URI opens externally, a menu item updates the menu and then
	 * switches, and a section switches. Anything else, or an empty target, does nothing.
	 */
	private void OpenTarget(String target){
		if(!Utilities.hasValue(target)) return;
		
		if(Utilities.isURI(target)){	
			Utilities.OpenURL(getActivity(), target);
		}else if(Utilities.isMenuItem(target)){						
			// The local broadcast carries the target under TAG so that listeners can update the
			// menu's selection.
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			intent.putExtra("TAG", target);						
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			
			this.switchFragment(target);
		}else if(Utilities.isSection(target)){
			this.switchFragment(target);
		}		
	}

	
	/**
	 * This returns quietly when the fragment is detached. Any search info in the arguments is
	 * passed on, so the new content keeps the search context.
	 */
	private void switchFragment(String target){
		if(getActivity() == null) return;
		
		iBaseActivity fca = (iBaseActivity) getActivity();	
		
		Bundle args = new Bundle();
		
		if(getArguments().getParcelable("TOSEARCH") != null){
			SearchInfo _searchInfo = (SearchInfo) getArguments().getParcelable("TOSEARCH");
			args.putParcelable("TOSEARCH", _searchInfo);
		}
		fca.switchContent(target, true, args);
	}
	
	
	private void onClickCard(View v){
		// Before the detail screen opens, the application records the download origin as
		// "appcreator|" plus the app alias and the current section's header label.
		itemMusic = (Music) v.getTag();
		((TerraLApplication) getActivity().getApplication()).sectionDownload = "appcreator|" + ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().alias + "|" + ((iBaseActivity) getActivity()).getSection().header.label;
		Bundle args = new Bundle();
		args.putBoolean("HISTORY", true);
		args.putString("id", "music_"+itemMusic.id);
		args.putString("TAG", _module.detail);
		args.putParcelable("feedItem", itemMusic);
		Utilities.openTarget(getActivity(), _module.detail, args, true);
		
	}
	
	
	/**
	 * Buying goes through the same detail screen as tapping the card.
	 */
	private void onClickBuy(View v){
		this.onClickCard(v);
	}		
		
	@Override
	protected void loadNewData() {
		// A refresh stops any preview that is playing. The player itself is kept until the next
		// click or onDestroy.
		if(audioItem != null){
			if(audioItem.isPlaying()){
				audioItem.stop();
			}
		}
		
		last_page = 1;
		// A refresh always asks for page "1". The first load, by contrast, asks for an empty page
		// value.
		final ArrayList<FeedItem> _itemsMain = this.GetDownloadsItems(last_page+"");
		// The adapter changes on the UI thread, ahead of the task's notifyDataSetChanged.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				total_items_top = 0;
				total_items = 0;
		
				// The header images are added again so they stay above the feed items, and
				// total_items_top is recounted.
				for (int i = 0; i < section.modules.size(); i++) {
					switch (section.modules.get(i).type) {
						case IMAGE:
							total_items_top++;
							adapter.addItem(new FeedItem("0", ((ModuleDefault) section.modules.get(i).item).source, ((ModuleDefault) section.modules.get(i).item).target, ((ModuleDefault) section.modules.get(i).item).areas));
						break;
					}
				}
		
				UpdateAdapter(_itemsMain, true);
			}
		});
	}
	
	@Override
	protected void loadOldData() {
		adapter.setcurrentIdSong(currentIdSong);
		// Each call advances the page, even when the fetch returns nothing. On an empty result the
		// adapter is left as it is, and no error is shown.
		last_page++;
		final ArrayList<FeedItem> _itemsMain = this.GetDownloadsItems(last_page+"");
		if(_itemsMain != null && _itemsMain.size() > 0){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateAdapter(_itemsMain, false);
				}
			});
		}
	}
	
	@Override
	protected void reload() {
		// A task that is still running is cancelled so its result can't be added on top of the new
		// load.
		if(task_list != null && task_list.getStatus() != AsyncTask.Status.FINISHED){
			task_list.cancel(true);			
		}
		
		adapter.clear();
		
		total_items = 0;
		task_list = new FirstLoadTask();
		task_list.execute();				
	}
	
	private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {		
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {			
			// The dialog is not cancelable, and every exit path of the task dismisses it.
			dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);		}

		@Override
		protected ArrayList<FeedItem> doInBackground(Void ... params) {
			// If the task was cancelled before it starts fetching, it returns null without a
			// network call.
			if (isCancelled()){ 
				return null;
			}
			
			return GetDownloadsItems("");			
		}
		
		@Override
		protected void onPostExecute(ArrayList<FeedItem> result) {
			// When the fragment is detached, the result is dropped and only the dialog is closed.
			if(getActivity() == null){
				dialog.dismiss();
				return;
			}
			
			try {	
				total_items_top = 0;
				total_items = 0;
								
				// Header images from the section's IMAGE modules come before the feed items, as
				// they do in loadNewData.
				for (int i = 0; i < section.modules.size(); i++) {
					switch (section.modules.get(i).type) {
						case IMAGE:
							total_items_top++;
							adapter.addItem(new FeedItem("0", ((ModuleDefault) section.modules.get(i).item).source, ((ModuleDefault) section.modules.get(i).item).target, ((ModuleDefault) section.modules.get(i).item).areas));
						break;
					}
				}			
											
				UpdateAdapter(result, true);				
				adapter.notifyDataSetChanged();								
				dialog.dismiss();				
			} catch (Exception e) {				
				dialog.dismiss();
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
		}
		
		@Override 
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();									
		}		
	}		
	
	/**
	 * When the nodata image value is a URI, it is loaded at the configured width with its
	 * backslashes removed. When a value is present but is not a URI, nothing is shown. Only when
	 * no value is set does the "items not found" text appear, styled with the app style.
	 */
	private void showError(){
		String imageError = _module.nodata.image;
		if(Utilities.hasValue(imageError)){
			if(Utilities.isURI(imageError)){
				ImageView iv_image = (ImageView)root.findViewById(R.id.iv_image_error);
				TerraLApplication application = (TerraLApplication) getActivity().getApplication();												
				String url_image = "http://img.cdn.example/framework2/ImgPreview.aspx?w="+ConfigManager.getWidth()+"&file="+Utilities.EncodeURL(imageError.replace("\\", ""));
				ImageLoader.download(getActivity(), iv_image, url_image, url_image);																
			}
		}else{
			TextView message = (TextView) root.findViewById(R.id.tv_text_error);
			message.setText(getActivity().getResources().getString(R.string.itemsnotfound));
			message.setVisibility(View.VISIBLE);
			Utilities.setStyle(getActivity(), message, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().style);
		}
	}
	
	
	/**
	 * A null or empty result shows the nodata view and adds nothing. The module header image is
	 * added only on a main load, so it appears once above the first page.
	 */
	private void UpdateAdapter(ArrayList<FeedItem> result, boolean isMain){
		if(result == null){
			showError();
			return ;
		}
		if(result.size() == 0) {
			showError();
			return ;				
		}	
		
		if(isMain){
			if(Utilities.hasValue(_module.header.source)){
				adapter.addItem(new FeedItem("0", _module.header.source, _module.header.target, _module.header.areas));
			}
		}			
		
		try {
			// Layout "6" shows the items in rows of three
			if(_module.layout.equals("6")){									
				ArrayList<FeedItem> gArray = new ArrayList<FeedItem>();
				for (int i = 0; i < result.size(); i++) {											
					if(gArray.size() == 3){
						adapter.addItem(gArray);
						gArray = new ArrayList<FeedItem>();	
						gArray.add(result.get(i));
					}else{
						gArray.add(result.get(i));
					}
					total_items++;						
				}
				if(gArray.size() > 0) adapter.addItem(gArray);
			}else{
				for (int i = 0; i < result.size(); i++) {
					adapter.addItem(result.get(i));
					total_items++;
				}
			}			
		} catch (Exception e) {}
	}
	
	
	/**
	 * Without search info, the module's list is loaded. A "music" search uses the search feed and
	 * the search's portal id. An "all" search loads the module list filtered by the search text.
	 * Any other search type, or any exception, gives null, which UpdateAdapter treats as no data.
	 */
	private ArrayList<FeedItem> GetDownloadsItems(String page){	
		try {
			if(_searchInfo == null){
				return (ArrayList) FeedMusic.load(getActivity().getApplicationContext(), _module.list_id, _module.portal_id, _module.count, page, msisdn, "", _module.types, _module.minitems);
			}else if(_searchInfo.type.equals("music")){
				return (ArrayList) FeedMusic.search(getActivity().getApplicationContext(), _searchInfo.portal_id, _module.count, page, msisdn, _searchInfo.text, _searchInfo.typeAssents, _module.minitems);
			}else if(_searchInfo.type.equals("all")){
				return (ArrayList) FeedMusic.load(getActivity().getApplicationContext(), _module.list_id, _module.portal_id, _module.count, page, msisdn, _searchInfo.text, _module.types, _module.minitems);

			}
			return null;
		} catch (Exception e) {
			return null;
		}	
	}
	
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			// The preview player is stopped and released when the fragment is destroyed, and
			// errors during that are ignored.
			if(audioItem != null){
				audioItem.stop();
				audioItem.release(); 
				audioItem = null;
			}			
		} catch (Exception e) {}
		
	}
	
	
	private void BuyProductContinue(){
	}
	
	
	@Override
	public void onConfirmCancel() {}
	
	@Override
	public void onConfirmSuccess() {}

}
