/*
 * Hosts a bottom tab bar and swaps section fragments into the tab content area, keeping a
 * back-navigation history in the application's shared loadings list. onCreate builds tabs from the
 * configured menu items behind two hidden leading tabs, so that a tap on a visible tab normally
 * registers as a change. TabManager.onTabChanged then loads the section through LoadSection, or
 * hands other targets to switchContent, and jumps back to hidden tab 1. switchContent,
 * onBackPressed and LoadSection all record steps through addHistory, which pushes only when the
 * target, id or search flag differs from the top entry. Local broadcasts carry title updates out
 * and menu-click requests in, and for the "terra" type a shake or a menu item opens the project
 * selector.
 */
package com.lanbelix.app.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.fragments.ContentListFragment;
import com.lanbelix.app.lib.fragments.LoadingFragment;
import com.lanbelix.app.lib.fragments.ScrollViewContentFragment;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.AppManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.AppSettings;
import com.lanbelix.app.lib.model.SectionLoaded;
import com.lanbelix.app.lib.model.definition.MenuOption;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.services.TPNRegisterNotificationService;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.ShakeDetector;
import com.lanbelix.app.lib.util.Utilities;

import java.util.HashMap;

public class TabBarMainActivity extends DefaultFragmentActivity
		implements iBaseActivity {
	 private SensorManager mSensorManager;
	    private Sensor mAccelerometer;
	    private ShakeDetector mShakeDetector;
	    /**
	     * Application object cast once in onCreate; onOptionsItemSelected later reads its
	     * clsSelProject from this field.
	     */
	    TerraLApplication app; 
	 TabHost tabHost;
	 /**
	  * Static, so the section stored here is shared by every instance of this activity and is also
	  * written directly by TabManager.LoadSection.
	  */
	 protected static Section currectSection=null;
	 TabManager mTabManager;

	 private final BroadcastReceiver updater = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	   
	    }
	 }; 
	 /**
	  * Finds the TAG extra's position among the configured menu items and selects the matching
	  * tab, e.g. menu position 0 becomes tab 2. An empty tag or a negative position leaves the
	  * tabs unchanged.
	  */
	 private final BroadcastReceiver clickMenu = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		   if (intent!=null){
			   String tag=intent.getStringExtra("TAG");
			   if (Utilities.hasValue(tag))
			   {
				 int index =  Utilities.getMenuPosition(tag, ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items);
				if (index>=0)
				{
					// the first two tabs are hidden
					tabHost.setCurrentTab(index+2);
				}
			   }
		   }
	    }
	 };  
	    /**
	     * Skips the superclass call, so nothing is written to outState.
	     */
	    @Override
	    public void onSaveInstanceState(Bundle outState) {
	    }
	    /**
	     * Action names for the two local receivers, which are registered in onStart and removed in
	     * onStop.
	     */
	    private final IntentFilter filter = new IntentFilter("com.lanbelix.base.UPDATE_FRAGMENTS");
	    private final IntentFilter menufilter = new IntentFilter("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
		@Override
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
		    ConfigManager.setDimensions(this);
	
	        // The no-title feature has to be requested before setContentView, or the framework
	        // throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.content_frame_tabbar);
	      app  =(TerraLApplication)  getApplication();
	    // Seeds the shared history with the first configured section before any tab loads, so
	    // later addHistory calls compare against it.
	    app.loadings.add(new SectionLoaded(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().sections.get(0).id,null));
	  
	   tabHost = (TabHost) findViewById(android.R.id.tabhost);
	  Utilities.setBackgroundColor(tabHost,ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.style);
	 
	
	  // setup() must run before any tab is added, because this TabHost is found by id rather than
	  // provided by a TabActivity.
	  tabHost.setup();
	  
	
	  // TabManager registers itself as the tab-change listener in its constructor, so it must
	  // exist before the addTab calls below.
	  mTabManager = new TabManager(this, tabHost, android.R.id.tabcontent);
	// On first run the flag is cleared and the registration service is started with NOTIF_CLEAR.
	if (AppSettings.isFirsTime()){
		AppSettings.setFistTime(false);
           Intent notice = new Intent(this , TPNRegisterNotificationService.class);
           notice.putExtra("NOTIF_CLEAR", true);
        this.startService(notice);
        }
		else{
			
			// Because && binds tighter than ||, this reads: notifications on, and at least one of
			// the broadcast, signed or unsigned channels active but not registered. Only then is
			// the no-changes flag set and the service started.
			if (AppSettings.isNotificationActive()&&(AppSettings.isNotificationBrodcastActive() &&!AppSettings.isServiceBrodcastRegister() || AppSettings.isNotificationSignedActive()&&!AppSettings.isServiceSignedRegister()||AppSettings.isNotificationUnsignedActive()&&!AppSettings.isServiceUnsignedRegister())){
				AppSettings.setNoChages(true);
			Intent notice = new Intent(this , TPNRegisterNotificationService.class);
	           notice.putExtra("NOTIF_CLEAR", true);
	        this.startService(notice);
			}
		}
	// tab_bar_item5 is used when the menu has five items or fewer, e.g. 4 items use tab_bar_item5
	// and 6 use tab_bar_item.
	int item=R.layout.tab_bar_item;
	if (ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items.size()<=5)
		item=R.layout.tab_bar_item5;
	// dimen[0] is the width handed to addTab, from which each tab icon size is computed.
	int[] dimen = Utilities.getDimension(this);
	// Tab 0 repeats the first menu item and tab 1 is the hiddentab placeholder; both are hidden
	// below. The loop then adds every menu item from position 0, so menu item i sits at tab i+2
	// and the first item's target appears twice among the tab tags.
	mTabManager.addTab(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items.get(0),item,dimen[0]);
	mTabManager.addTab(new MenuOption("hiddentab","hiddentab"),item,dimen[0]);
	 tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
	 tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
	  for (int i=0;i<ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items.size();i++){
		
	  mTabManager.addTab(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items.get(i),item,dimen[0]);
	  }
	      Alertas();
	    	      // Shake detection exists only for the "terra" type; mSensorManager and
	    	      // mShakeDetector stay null otherwise.
	    	      if (ConfigManager.getType().equals("terra")){
	    	    	  

	                  // ShakeDetector initialization
	                mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	                  mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	                  mShakeDetector = new ShakeDetector();
	                  mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

	                      @Override
	                      public void onShake(int count) {
	                    	 
	                    	  // Only a first shake (count 1 or less) acts; e.g. count 2 returns at
	                    	  // once.
	                    	  if (count>1)
	                    		  return;
	                      	     TerraLApplication app = (TerraLApplication) TabBarMainActivity.this.getApplication();	                        
	          	       
	              			Intent intent = new Intent(getApplicationContext(),app.clsSelProject);
                        	// CLEAR_TOP closes activities above an existing selector instance, and
                        	// NEW_TASK allows starting it from the application context.
                        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       	TabBarMainActivity.this.startActivity(intent);
                	
	                      }
	                  });
	    	      } 
		}

		
		
		@Override
		public void onStart() {
			super.onStart();
			// Receivers are live only between onStart and onStop, and each register here has a
			// matching unregister there.
			LocalBroadcastManager.getInstance(this).
			registerReceiver(updater, filter);
			LocalBroadcastManager.getInstance(this).registerReceiver(clickMenu, menufilter);
		}
		
		@Override
		public void onStop() {
			super.onStop();
			LocalBroadcastManager.getInstance(this).
			unregisterReceiver(updater);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(clickMenu);
		}

		@Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {
			// Item id 0 is added only for "terra"; onOptionsItemSelected maps that id to the
			// project selector.
			if (ConfigManager.getType().equals("terra")){
	    
	        menu.add(0, 0, 0,  getApplicationContext().getResources().getString(R.string.ChangeProject));
			}
	        return super.onCreateOptionsMenu(menu);
	    }

		  @Override
		    public boolean onOptionsItemSelected(final MenuItem item) {

		        switch (item.getItemId()) {

		           case 0:
		        	   // Unlike the shake handler, this start sets no intent flags.
		        	   Intent portal = new Intent(getApplicationContext(),app.clsSelProject);
		        	   
		        	   startActivity(portal);
		        	   return true;

		            default:
		                return super.onOptionsItemSelected(item);
		        }

		    }
		 


/**
 * Uses the TAG extra as the menu id and passes all extras on, so a HISTORY extra in the intent can
 * override adding to history.
 */
@Override
public  void switchContent(Intent intent){
	switchContent(intent.getStringExtra("TAG"),true,intent.getExtras());
}

@Override
public  void switchContent(String idmenu){
	switchContent(idmenu,true,null);
}
public   void switchContent(String idmenu,boolean addToHistory){
	switchContent(idmenu,addToHistory,null);
}
@Override
public   void switchContent(String idmenu,boolean addToHistory,Bundle args) {
	if (!Utilities.hasValue(idmenu))
		return;
	// A section id is tested first; after that "app:" and "downloadcms:" are matched anywhere in
	// the lower-cased id, since contains is used rather than a prefix test.
	if (Utilities.isSection(idmenu) ){
	
		TerraLApplication app = (TerraLApplication)  getApplication();
	
		   // A bundle is created when absent so the id can always be stored under "section" for
		   // LoadingFragment; a caller's bundle is changed in place.
		   if (args==null) args=new Bundle();
	    args.putString("section", idmenu);
		mContent = new LoadingFragment();
		   
	   
		mContent.setArguments(args);
		
	   // A HISTORY key in args wins over addToHistory; e.g. HISTORY=false skips addHistory even
	   // though the shorter overloads pass true.
	   if (args.getBoolean("HISTORY",addToHistory))
	   addHistory(app,idmenu,args);
	    // The title update goes out as a local broadcast keyed TAGNAME before loadFrame swaps the
	    // fragment in.
	    Intent intent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
		intent.putExtra("TAGNAME", idmenu);
		LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	    	loadFrame();
		
	     
	}
	else if (idmenu.toLowerCase().contains("app:"))
	{
		new AppManager(this).LoadDefinition(Utilities.getProjectId(idmenu), ConfigManager.getProjectState());
		
	}else if (idmenu.toLowerCase().contains("downloadcms:"))
	{
		// Example: "downloadCMS:News,42" is lower-cased and split to "news,42", then to "news" and
		// "42", and switchContent reruns with id menu "42", TAG "news" and id "42". Fewer than two
		// parts at either split does nothing.
		String[] values=idmenu.toLowerCase().split(":");
		if (values.length>1){
			values=values[1].split(",");
			if (values.length>1){

	    		Bundle bundle = new Bundle();
	    		bundle.putString("TAG",values[0]);
	    		bundle.putString("id",values[1]);
				switchContent(values[1],true,bundle);			}
		}
	}
}
	
	/**
	 * The top entry's target and id are compared, where the new id is args' "id" or "" when
	 * absent; any TOSEARCH key forces a push. Example: with top target "s1" and id "", ("s1",
	 * null) adds nothing while ("s1", args with id "7") adds. Static so TabManager.LoadSection can
	 * call it too.
	 */
	public   static void addHistory(TerraLApplication app,String idmenu,Bundle args) {
	
		boolean isSearch=false;
		String id="";
		if (app.loadings.size()==0)
		{
			app.loadings.add(new SectionLoaded(idmenu,args));
			
		}
		else
		{
						SectionLoaded item= app.loadings.get(app.loadings.size()-1);
						
						if (args!=null)
						{
							if (args.containsKey("id"))
								id=args.getString("id");
							if (args.containsKey("TOSEARCH"))
								isSearch=true;
						
						}
					
						if (!item.target.equals(idmenu)||!item.id.equals(id)||isSearch)
							app.loadings.add(new SectionLoaded(idmenu,args));
			
		}

	}
/**
 * Steps back to the second-to-last history entry by removing the top and reloading that entry's
 * target with its stored extras. Example: [A, B] becomes [A], A is reloaded, and addHistory sees A
 * on top with the same id and adds nothing. With one entry or none Utilities.Alert is shown and
 * super.onBackPressed is never called.
 */
@Override
public void onBackPressed() {

	
	
	TerraLApplication app = (TerraLApplication)  getApplication();
	if (app.loadings.size()>1){
		String step=app.loadings.get(app.loadings.size()-2).target;
		 Bundle args=  app.loadings.get(app.loadings.size()-2).extras;
		app.loadings.remove(app.loadings.size()-1);
		// Size is read after the removal so a push made inside switchContent can be detected
		// below.
		int size=app.loadings.size();
		switchContent(step,true,args);
		// A search entry is always pushed again by addHistory, so that copy is dropped here.
		if (app.loadings.size()>size)
			app.loadings.remove(app.loadings.size()-1);
	}
	else
	Utilities.Alert(this);
}

	/**
	 * A null fragment is ignored and the current mContent stays shown.
	 */
	@Override
	public  void setContent(Fragment nFragment) {
		if (nFragment == null)
		{
			return;
		}
	mContent=nFragment;
		loadFrame();
		
	}
	/**
	 * Does nothing without content or while finishing. The replace is only committed, not executed
	 * at once, unlike LoadSection, which executes pending transactions.
	 */
	private void loadFrame(){
		if (mContent != null) {
		    if(!isFinishing())
		    {
		       getSupportFragmentManager().beginTransaction().replace(android.R.id.tabcontent,mContent).commit();
		    }
		}
	}
	/**
	 * getSection and getSectionDetail both read the same static field.
	 */
	@Override
	public Section getSection() {
		return currectSection;
	}

	@Override
	public void setSection(Section section) {
		// Written through this, but the field is static, so every instance sees the new value.
		this.currectSection=section;
		
	}
	
	@Override
	public Section getSectionDetail() {
		
		return  currectSection;
		
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ConfigManager.getType().equals("terra")){
			// mSensorManager is set only when onCreate saw "terra", so this relies on getType
			// giving the same answer now as it did then.
			mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause, mirroring the registration in onResume.
		if (ConfigManager.getType().equals("terra")){
			mSensorManager.unregisterListener(mShakeDetector);
		}
		super.onPause();
	}

	@Override
	public String getType() {
		return "";
	}

	/**
	 * Builds the tab indicators and turns tab changes into fragment loads in mContainerId. mTabs
	 * holds one TabInfo per tab tag (the item target), so a later tab with the same target
	 * replaces the earlier entry.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
	    private final FragmentActivity mActivity;
	    private final TabHost mTabHost;
	    private final int mContainerId;
	    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	    private final TerraLApplication app;
	    /**
	     * Tab whose fragment LoadSection loaded last; that fragment is detached at the start of
	     * the next load.
	     */
	    TabInfo mLastTab;

	    /**
	     * Pairs a menu option with the fragment LoadSection creates for it; fragment stays null
	     * until that tab first loads.
	     */
	    static final class TabInfo {
	        private final MenuOption item;
	        private final int index;
	        private Fragment fragment;
	        private String tag;

	        TabInfo(MenuOption catalog, int idx) {
	           
	            item = catalog;
	            index = idx;
	            
	        }
	    }

	    /**
	     * Tab content is an empty zero-size view, because the visible content is put into the
	     * container by fragment transactions, not by the TabHost.
	     */
	    static class DummyTabFactory implements TabHost.TabContentFactory {
	        private final Context mContext;

	        public DummyTabFactory(Context context) {
	            mContext = context;
	        }

	        @Override
	        public View createTabContent(String tag) {
	            View v = new View(mContext);
	            v.setMinimumWidth(0);
	            v.setMinimumHeight(0);
	            return v;
	        }
	    }

	    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
	        mActivity = activity;
	        mTabHost = tabHost;
	        mContainerId = containerId;
	        mTabHost.setOnTabChangedListener(this);
	        app = (TerraLApplication) activity.getApplication();
	        
	    }
	    /**
	     * The tab at index gets the selected background colour and text style, and every other tab
	     * gets the selector drawable and normal style. Icons are styled only when coloredicons is
	     * false.
	     */
	    public void setSelectMenu(int index)
	    {
	    	 for (int i=0;i<mTabHost.getTabWidget().getChildCount();i++){
	     	    	
	     	    	
	     	    	TextView text= (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_text);
	     	    	ImageView icon= (ImageView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_icon);
	     	    	if (i!=index){
	     	    		
	     	    		Utilities.setBackgroundDrawableMenuItemSelector(mTabHost.getTabWidget().getChildAt(i),ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.foreColor);
	    	    		
	    	    				
	                   Utilities.setStyleTab(mActivity,text,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal);
	                   if (!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.coloredicons)
	     	    	 	 Utilities.setStyle(icon,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal);
	     	    		
	     	    	
	     	    		
	     	    	}
	     	    	else{
	     	    	 Utilities.setBackgroundColor(mTabHost.getTabWidget().getChildAt(i),ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected);
	          	    	
	                     Utilities.setStyleTab(mActivity,text,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected);
	                  	if (!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.coloredicons)
	     	    	 	Utilities.setStyle(icon,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected);
	     	    	 	
	     	    		
	     	    	}
	     	    }
	    }
	    public void addTab(MenuOption item,int layout,int width) {
	        
	    	View tabIndicator = LayoutInflater.from(mTabHost.getContext())
					.inflate(layout, null);
			TextView text= (TextView)tabIndicator.findViewById(R.id.tab_text);
	    	ImageView icon= (ImageView)tabIndicator.findViewById(R.id.tab_icon);
	    	
	    
	    	Utilities.setBackgroundDrawableMenuItemSelector(tabIndicator,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.foreColor);
    		
				
               Utilities.setStyleTab(mActivity,text,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal);
               if (!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.coloredicons)
 	    	 Utilities.setStyleTab(icon,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal);
    	
	    	// The icon edge in pixels is 8.75% of width, rounded; e.g. width 720 gives 63, used as
	    	// both w and h of the preview request.
	    	double Percent=0.0875;
	    	
	    	int px= (int) Math.round(width*Percent);
	    	
	    	
	   					text.setText(item.label);
					// With an icon, ImageLoader fetches a preview built from px and the encoded
					// icon name; without one the icon view is hidden and only the label shows.
					if (Utilities.hasValue(item.icon))
					{
						String url="http://img.cdn-host.example/framework2/ImgPreview.aspx?f=png&w="+px+"&h="+(px)+"&file="+Utilities.EncodeURL(item.icon);									
						ImageLoader.download(mActivity,icon,url,item.icon);
					}
					else
						((ImageView) tabIndicator.findViewById(R.id.tab_icon)).setVisibility(View.GONE);
					
					 // The tab tag is item.target; onTabChanged receives it and looks it up in
					 // mTabs.
					 TabHost.TabSpec tspec = mTabHost.newTabSpec(item.target).setIndicator(tabIndicator);
					       tspec.setContent(new DummyTabFactory(mActivity));
					       TabInfo info = new TabInfo(item, mTabHost.getChildCount());
						    Fragment currentFrag = mActivity.getSupportFragmentManager().findFragmentByTag(item.label);
						    if(currentFrag != null && !currentFrag.isDetached()){
							      // Detach an attached fragment that already uses this tag
						    	  FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
							      ft.detach(currentFrag);
							      ft.commit();
							    }
					       // mTabs is filled before mTabHost.addTab, so the TabInfo can already be
					       // found if the change listener runs during that call.
					       mTabs.put(item.target, info);
					       mTabHost.addTab(tspec);
					   
	    }
	  
	   
	    @Override
	    public void onTabChanged(String tag) {
	        	// The hiddentab tag is ignored, so the setCurrentTab(1) at the end, which fires
	        	// this listener again, does no further work.
	        	if (tag.equals("hiddentab")) return;
	  	        TabInfo newTab = mTabs.get(tag);
	  	        if (Utilities.hasValue(newTab.item.target)){
	  	        	// "/", URIs and "changeproject" return early and skip the final switch back to
	  	        	// tab 1, leaving the tapped tab current. A URI opens through ACTION_VIEW.
	  	        	if (newTab.item.target.equals("/")) return;
	  	        	if (Utilities.isURI(newTab.item.target)){
	  	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newTab.item.target));
	  	        		mActivity.startActivity(browserIntent);
	  	        		return;
	  	        	}
	  	        	else if (newTab.item.target.toLowerCase().equals("changeproject")){
	  	        
	  	        		
		  	        			Intent intent = new Intent(mActivity,app.clsSelProject);
	    	        		
	    							mActivity.startActivity(intent);
	  	        		return;
	  	        	}
	  	        	// "app:" (project switch) and "downloadcms:" items are routed by the activity
	  	        	else if (!Utilities.isSection(newTab.item.target)){
	  	        		((iBaseActivity) mActivity).switchContent(newTab.item.target);
	  	        	}
	  	        	else{
	  	        		
	  	        	
	  	        		// An empty history loads nothing and a single entry always loads.
	  	        		// Otherwise a new target loads, and the target already on top reloads only
	  	        		// for WEBVIEW sections or when the top's extras hold id or TOSEARCH.
	  	        		// Example: top "news" with no extras, tapping "news" loads nothing.
	  	        		if (app.loadings.size()>0) {
	  	        			if (app.loadings.size()>1)
	  	        			{
	  	        				
	  	        				if (!app.loadings.get(app.loadings.size()-1).target.equals(tag)){
	  	        					LoadSection(newTab,null);	
	  	        				}
	  	        				else
	  	        				{
	  	        					if (Utilities.GetMenuItem(mActivity, tag).type==Section.SectionType.WEBVIEW)
	  	        			 LoadSection(newTab,null);	
	  	        					else if (app.loadings.get(app.loadings.size()-1).extras!=null)
	  	        					{
	  	        						boolean hasid=app.loadings.get(app.loadings.size()-1).extras.containsKey("id");
	  	        						boolean search=app.loadings.get(app.loadings.size()-1).extras.containsKey("TOSEARCH");
	  	    	        			if (hasid|| search)
	  	    	        			 LoadSection(newTab,null);	
	  	        					}
	  	        						
	  	        					
	  	        				}
	  	        			}
	  	        			else
	  	        				LoadSection(newTab,null);
	  	        		}
	  	        	// Indicators are restyled only when normal and selected styles differ in
	  	        	// background colour, fore colour or font size. Every tab is reset to normal,
	  	        	// then the current (just tapped) tab gets the selected style.
	  	        	if (!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal.backgroundColor.equals(ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor)||!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal.foreColor.equals(ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.foreColor)||!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal.fontSize.equals(ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.fontSize))
	  	        	{

	  	        		
	  	        	for (int i=0;i<mTabHost.getTabWidget().getChildCount();i++){
	  	        	    	
	  	        	    	
	  	        	    	TextView text= (TextView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_text);
	  	        	    	ImageView icon= (ImageView)mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_icon);
	  	        	    	
	  	        	    		
	  	        	    		Utilities.setBackgroundDrawableMenuItemSelector(mTabHost.getTabWidget().getChildAt(i),ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.backgroundColor,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected.foreColor);
	  	    	    		
	  	    	    				
	  	                   Utilities.setStyleTab(mActivity,text,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal);	
	  	                   if (!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.coloredicons)
	  	     	    	 	 Utilities.setStyleTab(icon,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.normal);
	  	     	    	
	  	     	    		
	  
	  	     	    		
	  	     	    	}
	  	        	ImageView icon= (ImageView)mTabHost.getCurrentTabView().findViewById(R.id.tab_icon);
		        	TextView text= (TextView)mTabHost.getCurrentTabView().findViewById(R.id.tab_text);
	  	        	Utilities.setStyleTab(mActivity,text,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected);
	  	        	 if (!ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.coloredicons)
		     	    	Utilities.setStyleTab(icon,ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected);
		Utilities.setBackgroundColor(mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()),ConfigManager.getConfig(mActivity.getApplicationContext()).getAppDefinition().menu.selected);
	       	 
	  	        }
	  	        	}
	  	        }
	  	      
	  	        // switch back to the hidden tab
	  	        mTabHost.setCurrentTab(1);	
	    	}
	 

		/**
		 * SCROLLVIEW and LIST sections map to fragment classes; any other type yields null, and
		 * LoadSection then skips the replace.
		 */
		private Class<?> getClass(Section section) {
	
			switch (section.type) {
			case SCROLLVIEW:
				return ScrollViewContentFragment.class;
			case LIST:
				return ContentListFragment.class;
			default:
				break;

			}

			return null;

		}
		/**
		 * The previous tab's fragment is detached and the new one added in one transaction, with
		 * history recorded and the title broadcast. Executing pending transactions completes the
		 * swap before returning. Every call in onTabChanged passes null for sectionob, taking the
		 * LoadingFragment path that passes the target under "section".
		 */
		private void LoadSection(TabInfo newTab,Section sectionob) {
		
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            if (mLastTab != null) {
                if (mLastTab.fragment != null) {
                	 ft.detach(mLastTab.fragment);
                }
            }
           
            
            TerraLApplication app = (TerraLApplication)  mActivity.getApplication();
             // With a section, its type picks the fragment class and the section travels as a
             // parcelable. The outer static currectSection is updated and the title broadcast uses
             // section.id.
             if (sectionob!=null){
            	 Section section = Utilities.GetMenuItem(mActivity, sectionob.id);
            	 
            	 Class<?> clss = getClass(section);

            		if (clss != null) {

            			Bundle bundle = new Bundle();
            			bundle.putParcelable("section", section);

                        if (newTab != null) {
                            newTab.fragment = Fragment.instantiate(mActivity,clss.getName(), bundle);
                          
                        }
                        ft.replace(mContainerId, newTab.fragment, newTab.item.target);
            		}
            		currectSection=section;
           addHistory(app,newTab.item.target,null);
            	 Intent intent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
     			intent.putExtra("TAGNAME", section.id);
     			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent); 
            }
            else{
            	Bundle bundle = new Bundle();
            	 bundle.putString("section", newTab.item.target);
                    newTab.fragment = Fragment.instantiate(mActivity, LoadingFragment.class.getName(),bundle);
                    ft.replace(mContainerId, newTab.fragment, newTab.item.target);
                    Intent intent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
         			intent.putExtra("TAGNAME", newTab.item.target);
         			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent); 
            	
                    addHistory(app,newTab.item.target,null);
                }
            
            // Stored so the next LoadSection detaches this tab's fragment.
            mLastTab = newTab;
            ft.commit();
            mActivity.getSupportFragmentManager().executePendingTransactions();
   
			
		}

	
	
	}
}
