/*
 * Shows a section's content as a scrolling list. onActivityCreated reads the Section from the
 * arguments, picks the list-like module and any splash modules, builds either a
 * DownloadListAdapter (wishlist) or a DataListAdapter, and calls reload. reload starts
 * FirstLoadTask, which fetches header image rows plus the feed through GetItemsFromModule, fills
 * the adapter, and then opens pending splash screens one at a time through OpenSplash and
 * onActivityResult. loadNewData and loadOldData reuse GetItemsFromModule for refresh and paging,
 * and video sections get an ad row through AddAdvetice. Taps on images resolve to a target from
 * the photo or its hot-spot regions, and wishlist rows can open detail sections or play an audio
 * preview, which first stops any preview already playing.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.TerraSplashActivity;
import com.lanbelix.app.lib.adapter.DataListAdapter;
import com.lanbelix.app.lib.adapter.DownloadListAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedList;
import com.lanbelix.app.lib.model.FeedWishList;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownload;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleFotos;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleList;
import com.lanbelix.app.lib.model.definition.ModuleSplash;
import com.lanbelix.app.lib.model.definition.ModuleVideo;
import com.lanbelix.app.lib.model.definition.ModuleVideos;
import com.lanbelix.app.lib.model.definition.ModuleWishlist;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionList;
import com.lanbelix.app.lib.model.definition.SectionPhotos;
import com.lanbelix.app.lib.model.definition.SectionVideos;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ModulesListFragment extends BaseListFragment {

    /**
     * Assigned only when no DOWNLOADWISHLIST module is present; otherwise adapterDownload is used
     * and this stays null.
     */
    private DataListAdapter adapter;
    private DownloadListAdapter adapterDownload;
    /**
     * Number of header image rows that getModules puts ahead of the feed; wallet paging subtracts
     * it from the adapter count to get the offset into the cached wallet data.
     */
    int total_items_top = 0;
    /**
     * Offset into temp_cache for the next wishlist page; reset to 0 on a first load and advanced
     * by each page's size.
     */
    int items_count = 0;
    /**
     * Set when any module is DOWNLOADWISHLIST; from then on every adapter call goes to
     * adapterDownload instead of adapter.
     */
    boolean isWishListModule = false;
    /**
     * Wishlist entries loaded once from FeedWishList and paged from memory; reloaded only while
     * the list is empty.
     */
    ArrayList<JSONObject> temp_cache = new ArrayList<JSONObject>();
    /**
     * Id of the song whose preview is playing, or empty; a tap on the same song stops it instead
     * of restarting it.
     */
    String currentIdSong = "";
    TerraLApplication application;
    AudioItem audioItem;
    /**
     * Pixel size passed as width and height in the preview icon requests.
     */
    String player_icon_size = "50";
    /**
     * Size used for the button that is playing now, so its play icon can be restored at that size
     * when another preview starts.
     */
    String player_current_icon_size = "50";
    /**
     * Button that currently shows the stop icon; its play icon is restored before a new preview
     * starts.
     */
    ImageButton currentImageButtonPlayer;
    /**
     * First-load task; reload and onDestroy cancel it while it has not finished.
     */
    AsyncTask<Void, Void, ArrayList<FeedItem>> task_list;
    /**
     * Last list-like module found in section.modules; it picks the adapter and, for section types
     * other than LIST, VIDEOS and FOTOS, the feed request.
     */
    Module moduleItem;
    /**
     * DOWNLOADDETAIL module from the wishlist's detail list, read by setSMS; stays null without a
     * wishlist module.
     */
    private Module moduleDetail;
    /**
     * Raw wallet response, fetched once and paged locally; loadNewData empties it so a refresh
     * downloads it again.
     */
    String result_cache;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TBLog.d("com.lanbelix.app.base", "onActivityCreated()");

        // Held for its isPlayLoading flag, which the player code sets while a preview loads.
        application = ((TerraLApplication) getActivity().getApplication());
        section = (Section) getArguments().getParcelable("section");
        ((iBaseActivity) getActivity()).setSection(section);

        ListView listView = getListView();
        // A cache color hint of 0 turns off the solid-color scroll cache, so a non-opaque list
        // background still shows while scrolling.
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(Color.parseColor("#e6e7e8")));

        // Divider height in dp, default 1; it is converted to pixels below.
        int lineSep = getArguments().getInt("line_sep", 1);

        // Copies the premium settings of the VIDEO detail module onto the section item, so later
        // readers of the section see them without looking the module up again.
        if (section.type == Section.SectionType.VIDEOS) {
            Module m = Utilities.GetModule(((SectionVideos) section.item).detail, ModuleItemType.VIDEO);
            if (m != null) {
                ModuleVideo mv = (ModuleVideo) m.item;
                ((SectionVideos) section.item).premium_enabled = mv.premium_enabled;
                ((SectionVideos) section.item).freemium_count = mv.freemium_count;
            }

            // The "vdeo" layout forces the divider height to 0, hiding dividers.
            if (((SectionVideos) section.item).layout.equals("vdeo"))
                lineSep = 0;
        }

        // The cast truncates: 1 dp at density 1.5 gives 1.5, stored as 1 px; at density 2.0 it
        // gives 2 px.
        listView.setDividerHeight((int) (lineSep * getResources().getDisplayMetrics().density));
        listView.setHeaderDividersEnabled(true);

        Utilities.setBackgroundColor(root, section.style);

        // Splash indices are collected afresh on each call, and the splash walk restarts before
        // the first entry.
        _splash_list.clear();
        _splash_position = -1;
        // Each list-like module overwrites moduleItem, so with several the last one wins; SPLASH
        // modules are kept by their index into section.modules for OpenSplash.
        for (int i = 0; i < section.modules.size(); i++) {
            switch (section.modules.get(i).type) {
                case LIST:
                    moduleItem = section.modules.get(i);
                    break;
                case VIDEOS:
                    moduleItem = section.modules.get(i);
                    break;
                case FOTOS:
                    moduleItem = section.modules.get(i);
                    break;
                case DOWNLOADWALLET:
                    moduleItem = section.modules.get(i);
                    break;
                case DOWNLOADWISHLIST:
                    moduleItem = section.modules.get(i);
                    isWishListModule = true;
                    // The wishlist also needs its DOWNLOADDETAIL module, whose notification
                    // settings setSMS fills in.
                    moduleDetail = Utilities.GetModule(((ModuleWishlist) moduleItem.item).detail, ModuleItemType.DOWNLOADDETAIL);
                    break;
                case SPLASH:
                	_splash_list.add(i);
                	break;
            }
        }

        if (isWishListModule) {
            // Wishlist rows get three listeners: image taps, card taps and the play button.
            adapterDownload = new DownloadListAdapter(getActivity(), 3, (ModuleDownload) moduleItem.item);
            adapterDownload.setOnClickImageListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });
            adapterDownload.setOnClickButtonCardListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickCardWishList(v);
                }
            });
            adapterDownload.setOnClickImageButtonPlayerListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Taps arriving while the application reports a preview still loading are
                	// ignored, so a second tap cannot start another preview mid-load.
                	TerraLApplication app = ((TerraLApplication) getActivity().getApplication());
    				if(!app.isPlayLoading)
    					clickPlayerMusic(v); 
                }
            });

            setListAdapter(adapterDownload);
        } else {

            adapter = new DataListAdapter(getActivity(), moduleItem);
            adapter.setOnClickImageListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });
            setListAdapter(adapter);
        }

        // Runs after the adapter exists, because reload clears it before starting the first load.
        reload();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void reload() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task's rows
        // never reach the cleared adapter.
        if (task_list != null && task_list.getStatus() != AsyncTask.Status.FINISHED)
            task_list.cancel(true);

        if (isWishListModule)
            adapterDownload.clear();
        else
            adapter.clear();

        task_list = new FirstLoadTask();
        task_list.execute();
    }

    /**
     * Routes a card tap by the exact class of the row's tag. Music rows open the detail_music
     * section with the song as feedItem and HISTORY set; Download rows fill the SMS text, then
     * open the detail section by item id. Either case returns without broadcasting when the module
     * has no matching detail tag, and a tag of any other class does nothing. The broadcast goes
     * through LocalBroadcastManager, so only receivers in this process see it.
     */
    private void okClickCardWishList(View v) {
        if (v.getTag().getClass().equals(Music.class)) {
        	
        	if(!Utilities.hasValue(((ModuleWishlist) moduleItem.item).detail_music)){
        		return;
        	}
        	
            Music item = (Music) v.getTag();

            Intent updateIntent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
            Bundle bundle = new Bundle();
            bundle.putBoolean("HISTORY", true);
            // Song ids are prefixed, so id 42 is sent as "music_42".
            bundle.putString("id", "music_" + item.id);
            bundle.putString("TAG", ((ModuleWishlist) moduleItem.item).detail_music);
            bundle.putParcelable("feedItem", item);
            updateIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent);

        } else if (v.getTag().getClass().equals(Download.class)) {
        	
        	if(!Utilities.hasValue(((ModuleWishlist) moduleItem.item).detail)){
        		return;
        	}
        	
            Download item = (Download) v.getTag();

            // Fills smsTextToSend before the broadcast opens the detail section.
            setSMS(item);

            Intent updateIntent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
            Bundle bundle = new Bundle();

            bundle.putString("TAG", ((ModuleWishlist) moduleItem.item).detail);
            bundle.putString("id", item.id);
            updateIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent);
        }
    }
    
    /**
     * Builds the SMS text for a download from the detail module's template and stores it in
     * smsTextToSend on that shared module object. Nothing changes without a detail module, with
     * SMS disabled or with an empty template. String.replace swaps every occurrence: "Buy
     * VALUE:PNONAME for VALUE:PNOPRICE" with name "Song" and price "1.00" becomes "Buy Song for
     * 1.00".
     */
    private void setSMS(Download item){
        
    	if(moduleDetail == null)
    		return;
    	
    	if(!((ModuleDownloadDetail)moduleDetail.item).notification.smsEnable)
    		return;
    	
        String smsText = ((ModuleDownloadDetail)moduleDetail.item).notification.smsText;
        if(Utilities.hasValue(smsText)){
            smsText = smsText.replace("VALUE:PNONAME", item.name);
            smsText = smsText.replace("VALUE:PNOPRICE", item.charge_price);
            ((ModuleDownloadDetail)moduleDetail.item).notification.smsTextToSend = smsText;
        }
    }
    /**
     * Indices into section.modules of SPLASH modules, in section order.
     */
    List<Integer> _splash_list = new ArrayList<Integer>();
    /**
     * Index into _splash_list of the last splash handled; -1 before the first.
     */
    int _splash_position = -1;
    
    /**
     * Walks _splash_list from the entry after the last one handled and opens the first splash
     * whose show rule and subscription condition allow it, then returns; onActivityResult calls
     * back in when that screen closes, so splashes appear one after another.
     */
    private void OpenSplash(){
    	_splash_position ++;
    	for(int i=_splash_position;i < _splash_list.size(); i++){
    		
                	
                	try {
                		ModuleSplash moduleSplash = (ModuleSplash)section.modules.get(_splash_list.get(i)).item;
			            // The key joins project id, state, module id and loop index, so each
			            // splash keeps its own last-shown time in DataManager; the once rule
			            // treats a stored 0 as never shown.
			            String key = ConfigManager.getProjectId() + "." + ConfigManager.getProjectState() + ".splash_" + section.modules.get(i).id  + "." + i + ".lastTime";
			            long l = DataManager.GetLong(getActivity(), key);
			            
			    		boolean canOpen = false;
			    		// Rules: always opens; once needs a stored time of 0; daily needs
			    		// 86,400,000 ms since the last showing; monthly needs 30 days,
			    		// 2,592,000,000 ms, which is above the int maximum of 2,147,483,647 and so
			    		// is computed as long through 60L. Any other show value leaves canOpen
			    		// false.
			    		if (moduleSplash.show.equals("always")) {
			    		    canOpen = true;
						} else
			    		if (moduleSplash.show.equals("once")) {
					    	canOpen = (l == 0) ? true : false;
			    		} else
						if (moduleSplash.show.equals("daily")) {
							canOpen = ((long)l+(60*60*24*1000) <= System.currentTimeMillis()) ? true : false;
						} else
						if (moduleSplash.show.equals("monthly")) {
							canOpen = ((long)l+(60L*60*24*30*1000) <= System.currentTimeMillis()) ? true : false;
						}
					    
					    if(canOpen)
			    			if(!moduleSplash.condition.equals("none")){
			 					 boolean isValidationMSISDN = Utilities.getIsValidationMSISDN(getActivity());
			 					 if(moduleSplash.condition.equals("unsubscribed") & isValidationMSISDN)
			 						 canOpen = false;
			 					 else if(!isValidationMSISDN & moduleSplash.condition.equals("subscribed"))
								     canOpen = false;							
			    			}
					    
                	if (canOpen) {
                		// The time is saved before launching, so the once, daily and monthly rules
                		// count from this showing.
                		DataManager.Save(getActivity(), key, System.currentTimeMillis());
                		Intent intent = new Intent(getActivity(), TerraSplashActivity.class);
				        intent.putExtra("module", moduleSplash);
				        // Request code 10 is the one onActivityResult matches to continue the
				        // splash walk.
				        startActivityForResult(intent, 10);
                		return;
					} else{
						_splash_position++;
					}
		} catch (Exception e) {
			// A splash whose data cannot be read, for example a module that fails the cast, is
			// skipped.
			_splash_position++;
		}
            		
    }
    
    }
    
      @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than 1 from a splash screen moves on to the next splash; a result of 1
        // ends the walk.
        switch(requestCode) {
        case (10):
            if (resultCode != 1) {
            	OpenSplash();
            }
            break;
        }
    }

    boolean __isAdvertisingShowed = false;
    /**
     * In a video section with a positive adv.pos, inserts one ad row when the adapter holds pos -
     * 1 rows, so the ad becomes row pos: with pos 4 it follows the third row. adv.show
     * "subscribed" or "unsubscribed" restricts it by MSISDN validation and any other value shows
     * it. The flag limits it to one ad per load; loadNewData resets it.
     */
    private void AddAdvetice(){
        if(section.type == Section.SectionType.VIDEOS && ((SectionVideos) section.item).adv.pos > 0 & !__isAdvertisingShowed){

            if(adapter.getCount() == ((SectionVideos) section.item).adv.pos - 1) {

                switch(((SectionVideos) section.item).adv.show){
                    case "subscribed":
    					boolean isValidationMSISDN = Utilities.getIsValidationMSISDN(getActivity());
				
                            if (isValidationMSISDN)
                                __isAdvertisingShowed = true;
                        break;
                    case "unsubscribed":
    					if (!Utilities.getIsValidationMSISDN(getActivity()))
    						__isAdvertisingShowed = true;

                        break;
                    default:
                        __isAdvertisingShowed = true;
                        break;
                }
            }
            // The ad row is a FeedItem with id "0" wrapping a Photo of the ad image, target and
            // track id, so taps on it go through okClickImage like any image.
            if(__isAdvertisingShowed)
                adapter.addItem(new FeedItem("0", new Photo("0", ((SectionVideos) section.item).adv.image, ((SectionVideos) section.item).adv.target, ((SectionVideos) section.item).adv.trackid)));
        }
    }

    /**
     * Returns the rows for one load. An empty from marks a first page, which begins with the
     * header rows from getModules; "old" asks for the page after the last row shown. The request
     * is chosen by section type first, and for other section types by moduleItem's type. Any
     * exception is logged and gives an empty list.
     */
    private ArrayList<FeedItem> GetItemsFromModule(String from){
        HashMap<String,String> params = new HashMap<String, String>();

        try {
            ArrayList<FeedItem> items = null;
            ArrayList<FeedItem> array = null;

            if(!Utilities.hasValue(from))
                items = (ArrayList<FeedItem>) getModules();

            switch (section.type) {
                case LIST:
                	params.put("source", ((SectionList) section.item).data);
                    // Paging passes the last row's id as from and sets count to -5.
                    if(from.equals("old") && adapter.getCount() > 0){
                        params.put("from", adapter.getItem(adapter.getCount()-1).id);
                        params.put("count", "-5");
                    }
                    array = ((ArrayList<FeedItem>)FeedList.load(getActivity().getApplicationContext(), "list/", params));
                    // A LIST section accepts the feed only when its first item is an ARTICLE;
                    // otherwise array is null and a first page keeps only the header rows.
                    if(array.size() > 0 && !array.get(0).type.equals("ARTICLE")) array = null;
                    break;
                case VIDEOS:
                	params.put("source", ((SectionVideos) section.item).data);
                    if(from.equals("old") && adapter.getCount() > 0){
                        params.put("from", adapter.getItem(adapter.getCount()-1).id);
                        params.put("count", "-5");
                    }
                    array = ((ArrayList<FeedItem>)FeedList.load(getActivity().getApplicationContext(), "list/", params));
                    // Same check for VIDEOS sections, which accept only a feed starting with a
                    // VIDEO item.
                    if(array.size() > 0 && !array.get(0).type.equals("VIDEO")) array = null;
                    break;
                case FOTOS:
                	params.put("source", ((SectionPhotos) section.item).data);
                    if(from.equals("old") && adapter.getCount() > 0){
                        params.put("from", adapter.getItem(adapter.getCount()-1).id);
                        params.put("count", "-5");
                    }
                    array = ((ArrayList<FeedItem>)FeedList.load(getActivity().getApplicationContext(), "list/", params));
                    break;
                default:
                // Other section types build the request from the module chosen in
                // onActivityCreated; its item count is sent unless paging replaces it.
                switch (moduleItem.type) {
                    case LIST:
                    	params.put("source", ((ModuleList)moduleItem.item).data);
                        params.put("count", Integer.toString(((ModuleList)moduleItem.item).numItems));
                        if(from.equals("old") && adapter.getCount() > 0){
                            params.put("from", adapter.getItem(adapter.getCount()-1).id);
                            params.put("count", "-5");
                        }
                        array = ((ArrayList<FeedItem>)FeedList.load(getActivity().getApplicationContext(), "list/", params));
                        break;
                    case VIDEOS:
                    	params.put("source", ((ModuleVideos)moduleItem.item).data);
                        params.put("count", ((ModuleVideos)moduleItem.item).items);
                        if(from.equals("old") && adapter.getCount() > 0){
                            params.put("from", adapter.getItem(adapter.getCount()-1).id);
                            params.put("count", "-5");
                        }
                        array = ((ArrayList<FeedItem>)FeedList.load(getActivity().getApplicationContext(), "list/", params));
                        break;
                    case FOTOS:
                    	params.put("source", ((ModuleFotos)moduleItem.item).data);
                        params.put("count", ((ModuleFotos)moduleItem.item).items);
                        if(from.equals("old") && adapter.getCount() > 0){
                            params.put("from", adapter.getItem(adapter.getCount()-1).id);
                            params.put("count", "-5");
                        }
                        array = ((ArrayList<FeedItem>)FeedList.load(getActivity().getApplicationContext(), "list/", params));
                        break;
                    case DOWNLOADWALLET:
                        // The wallet is downloaded once per refresh into result_cache and then
                        // paged locally five at a time. The offset is rows shown minus header
                        // rows: 2 headers and 7 rows give offset 5.
                        String tel = Utilities.getMSISDN(getActivity());
                        if(!Utilities.hasValue(result_cache))
                            result_cache =FeedDownload.wallert(getActivity().getApplicationContext(), ConfigManager.getProjectId(),tel);

                        int total = 0;
                        if(from.equals("old") && adapter.getCount() > 0){
                            total = adapter.getCount()-total_items_top;
                        }
                        array = ((ArrayList<FeedItem>)FeedDownload.wallert(result_cache, total, 5));
                        break;
                    case DOWNLOADWISHLIST:

                        // Wishlist pages hold six entries read from temp_cache; a first page
                        // restarts at offset 0, and items_count then moves to 6, 12 and so on.
                        if(!Utilities.hasValue(from))
                            items_count = 0;
                        if(temp_cache.size() == 0)
                            temp_cache = new FeedWishList(getActivity()).getAllJsonString();

                        array = ((ArrayList<FeedItem>) FeedWishList.load(temp_cache, items_count, 6));
                        items_count += array.size();
                        break;
                }
                break;
            }

            // Only the first page returns the header list with the feed appended. Paging calls
            // return just the new page, which may be empty.
            if(items == null) return array != null ? array : new ArrayList<FeedItem>();
            else if(array != null) items.addAll(array);

            return items;

        }catch (Exception e){
            TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
            return new ArrayList<FeedItem>();
        }
    }

    @Override
    protected void loadNewData() {
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED)
            task.cancel(true);

        // Clears the ad flag and the wallet cache together with the rows, so a refresh rebuilds
        // both. The rows change on the UI thread, ahead of the task's notifyDataSetChanged.
        __isAdvertisingShowed = false;
        result_cache = "";
        final ArrayList<FeedItem> items = GetItemsFromModule("");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWishListModule)
                    adapterDownload.clear();
                else
                    adapter.clear();
                UpdateAdapter(items);
            }
        });
    }

    /**
     * Builds one header row per IMAGE module, in section order, as a FeedItem with id "0" holding
     * the module's source, target and areas, and counts them in total_items_top. Both branches
     * build the same row.
     */
    private List<FeedItem> getModules(){
        List<FeedItem> items = new ArrayList<FeedItem>();
        total_items_top=0;
        for(int i=0; i < section.modules.size(); i++){
            switch (section.modules.get(i).type) {
                case IMAGE:
                    total_items_top++;
                    if(isWishListModule)
                        items.add(new FeedItem("0",((ModuleDefault)section.modules.get(i).item).source,((ModuleDefault)section.modules.get(i).item).target,((ModuleDefault)section.modules.get(i).item).areas));
                    else
                        items.add(new FeedItem("0",((ModuleDefault)section.modules.get(i).item).source,((ModuleDefault)section.modules.get(i).item).target,((ModuleDefault)section.modules.get(i).item).areas));
                    break;
            }
        }
        return items;
    }

    /**
     * Adds rows one at a time and calls AddAdvetice after each, so the ad is inserted exactly when
     * the count reaches adv.pos - 1.
     */
    private void UpdateAdapter(ArrayList<FeedItem> items){
        for(int i=0; i< items.size(); i++){
            if (isWishListModule)
                adapterDownload.addItem(items.get(i));
            else
                adapter.addItem(items.get(i));
            AddAdvetice();
        }
    }

    @Override
    protected void loadOldData() {
        if(task != null && task.getStatus() != AsyncTask.Status.FINISHED)
            task.cancel(true);

        final ArrayList<FeedItem> items = GetItemsFromModule("old");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateAdapter(items);
            }
        });
    }

    /**
     * Resolves a tap on an image row. The tag under R.string.touch_x_position holds the row index;
     * the photo's own target wins, otherwise the stored touch point is tested against each region
     * that has a target, in list order, and the first match opens. The view is disabled while the
     * tap is resolved to absorb repeated taps.
     */
    private void okClickImage(View v){
        v.setEnabled(false);

        int width = v.getWidth();
        int height = v.getHeight();
        int position = Integer.parseInt(v.getTag(R.string.touch_x_position).toString());

        // In wishlist mode the row comes from adapterDownload; in both modes the row's item is
        // read as a Photo.
        Photo p = (Photo) (isWishListModule ? (FeedItem) adapterDownload.getItem(position) : adapter.getItem(position)).item;
        if (Utilities.hasValue(p.target)) {
            OpenTarget(p.target);
        } else {
            // Without both touch coordinates no region can be matched, so the tap is dropped.
            if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
                v.setEnabled(true);
                return;
            }
            for (Region region : p.areas) {
                // Touch position as a percentage of the view size
                Double x = (Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100 / width);
                Double y = (Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100 / height);


                if (Utilities.hasValue(region.target)) {
                    // rect coords are x1, y1, x2, y2 in percent with inclusive edges:
                    // "10","20","50","60" match a touch at 30%, 40%.
                    if (region.shape.equals("rect")) {
                        if (Float.parseFloat(region.coords[0]) <= x && x <= Float.parseFloat(region.coords[2]) && Float.parseFloat(region.coords[1]) <= y && y <= Float.parseFloat(region.coords[3])) {
                            v.setEnabled(true);
                            OpenTarget(region.target);
                            return;
                        }
                    } else if (region.shape.equals("circle")) {
                        // circle coords are cx, cy, r: center 50, 50 with radius 10 matches a
                        // touch at 56, 58, since hypot(6, 8) is exactly 10.
                        Double radius = Math.hypot(Double.parseDouble(region.coords[0]) - x, Double.parseDouble(region.coords[1]) - y);
                        if (radius <= Double.parseDouble(region.coords[2])) {
                            v.setEnabled(true);
                            OpenTarget(region.target);
                            return;
                        }
                    } else if (region.shape.equals("polygon")) {
                        if (Utilities.InsidePolygon(region.coords, x, y)) {
                            v.setEnabled(true);
                            OpenTarget(region.target);
                            return;
                        }
                    }
                }
            }
        }

        v.setEnabled(true);
    }

    /**
     * Checks the target in order: a URI opens through Utilities.OpenURL, a menu item first
     * broadcasts UPDATE_ON_CLICK_MENU with the target and then switches content, and a section
     * only switches content. Anything else is ignored, and a target that passes isURI never
     * reaches the menu test.
     */
    private void OpenTarget(String target) {
        if (!Utilities.hasValue(target))
            return;
        
        if (Utilities.isURI(target)) {
            Utilities.OpenURL(getActivity(), target);
        } else if (Utilities.isMenuItem(target)) {
            Intent updateIntent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
            updateIntent.putExtra("TAG", target);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent);

            switchFragment(target);
        } else if (Utilities.isSection(target)) {
            switchFragment(target);
        }
    }

    private void switchFragment(final String tag) {

        // A detached fragment has no activity to switch content on, so the tap is dropped.
        if (getActivity() == null)
            return;

        iBaseActivity fca = (iBaseActivity) getActivity();
        Bundle toSearch = new Bundle();

        // Search info from this fragment's arguments is passed on, so the next screen keeps the
        // search context.
        if(getArguments().getParcelable("TOSEARCH") != null)
            toSearch.putParcelable("TOSEARCH", (SearchInfo)getArguments().getParcelable("TOSEARCH"));

        fca.switchContent(tag, true, toSearch);
    }

    /**
     * Row clicks do nothing; interaction goes through the view listeners set on the adapters.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // Shows a blocking dialog or the inline loading view, depending on the inherited
            // _base_show_loading flag.
            if (_base_show_loading)
                dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
            else
                mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<FeedItem> doInBackground(Void... voids) {
            // A task cancelled before it starts skips the fetch.
            if (isCancelled()) return null;
            ArrayList<FeedItem> result = GetItemsFromModule("");

            return result;
        }

        /**
         * Hides the loading view, starts the splash walk and dismisses the dialog; every
         * onPostExecute path calls it, so splashes open after the first load whether or not rows
         * came back.
         */
        private void toFinish() {
            mLoadingView.setVisibility(View.GONE);
            
            
            if(_splash_list.size() > 0){
            	OpenSplash();
            }
            if (_base_show_loading)
                dialog.dismiss();

        }

        @Override
        protected void onPostExecute(ArrayList<FeedItem> result) {
            // When the fragment is detached the views are left alone, but loading state still
            // ends.
            if(getActivity() == null) {
                toFinish();
                return;
            }
            if (result == null) {
                toFinish();
                return;
            }
            if (result.size() == 0) {
                // Nothing to list (a non-zero code, a feed of another type or no items)
                TextView notFound = (TextView) root.findViewById(R.id.tv_text_error);
                notFound.setText(R.string.itemsnotfound);
                notFound.setVisibility(View.VISIBLE);
                toFinish();
                return;
            }

            try {
                // Wishlist rows skip AddAdvetice; feed rows call it after each add, as
                // UpdateAdapter does.
                if (isWishListModule)
                    for (int i = 0; i < result.size(); i++) {
                        adapterDownload.addItem(result.get(i));
                    }
                else
                    for (int i = 0; i < result.size(); i++) {
                        adapter.addItem(result.get(i));
                        AddAdvetice();
                    }

                // Rows are added without redrawing, so a single notify here refreshes the list
                // once.
                if (!isWishListModule)
                    adapter.notifyDataSetChanged();
                else
                    adapterDownload.notifyDataSetChanged();

                getListView().setVisibility(View.VISIBLE);
            } catch (Exception e) {
                TBLog.d("com.lanbelix.app.base", e.getMessage());
            }


            toFinish();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (_base_show_loading)
                dialog.dismiss();
        }
    }

    /**
     * Toggles the audio preview of a wishlist song. It builds play and stop icon requests at
     * player_icon_size, sets the tapped button to the stop icon, restores the previous button's
     * play icon at its recorded size, and stops and releases the previous AudioItem. A tap on the
     * song already playing ends there with currentIdSong cleared; any other song is recorded and
     * started. Exceptions are only logged.
     */
    public void clickPlayerMusic(final View v) {
        try {
            final Music itemMusicFinal = (Music) v.getTag();
            final ModuleWishlist module = (ModuleWishlist)moduleItem.item;

            final String urlPlay = "http://img.media.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_icon_size + "&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(module.preview.imagePlay);
            final String urlStop = "http://img.media.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_icon_size + "&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(module.preview.imageStop);

            if (Utilities.hasValue(module.preview.imageStop))
                ImageLoader.download(getActivity().getApplicationContext(), (ImageButton) v, urlStop, module.preview.imageStop);

            if (audioItem != null) {
                String _urlActual = "http://img.media.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_current_icon_size + "&w=" + player_current_icon_size + "&file=" + Utilities.EncodeURL(module.preview.imagePlay);
                ImageLoader.download(getActivity().getApplicationContext(), currentImageButtonPlayer, _urlActual, module.preview.imagePlay);

                try {
                    audioItem.stop();
                    audioItem.release();
                    audioItem = null;
                } catch (Exception e) {
                    TBLog.d("player", e.getMessage());
                }
            }

            // Compared after the old player is released, so a second tap on the playing song stops
            // it while a tap on another song switches to that one.
            if (currentIdSong.equals(itemMusicFinal.id)) {
                currentIdSong = "";
                return;
            }

            // Set before playback starts, so the play-button listener ignores further taps while
            // this preview loads.
            application.isPlayLoading = true;
            player_current_icon_size = player_icon_size;
            currentIdSong = itemMusicFinal.id;
            currentImageButtonPlayer = (ImageButton) v;
            audioItem = new AudioItem(getActivity().getApplicationContext(), urlPlay, urlStop);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	// Playback starts on the UI thread with the song's portal_id and the id
                	// recorded in currentIdSong.
                	audioItem.setDataSourceAndPlay((ImageButton) v, itemMusicFinal.portal_id, currentIdSong);
                }
            });

        } catch (Exception e) {
            TBLog.d("player", e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.audioItem != null) {
            try {
                audioItem.stop();
                audioItem.release();
                audioItem = null;
            } catch (Exception e) {
            }
        }

        try {
            if (task_list != null && task_list.getStatus() != AsyncTask.Status.FINISHED)
                task_list.cancel(true);
        } catch (Exception e) {
        }
    }
}
