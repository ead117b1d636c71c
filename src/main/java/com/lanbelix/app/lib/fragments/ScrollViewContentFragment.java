/*
 * Builds a scrolling screen from the modules of one Section, adding one child fragment per
 * supported module type into a vertical container, plus optional image footer items and any splash
 * screens the section defines. onCreateView reads the section, ids, search info and feed item from
 * the arguments, and onActivityCreated and each swipe-to-refresh call updateUI, which tears down
 * the previous children by their tags before rebuilding them. Splash modules add no views; their
 * indexes are collected and OpenSplash shows them one at a time, with onActivityResult moving on
 * to the next. hiddenViews and showViews rely on child views sitting in the same order in which
 * updateUI counted them.
 */
package com.lanbelix.app.lib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.TerraSplashActivity;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.interfase.iBaseFragment;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.Video;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleArticle;
import com.lanbelix.app.lib.model.definition.ModuleBannerAutoScroll;
import com.lanbelix.app.lib.model.definition.ModuleDownloadList;
import com.lanbelix.app.lib.model.definition.ModuleSplash;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewContentFragment extends BaseFragment implements
iBaseFragment  {
String _id, _id_tag, _id_cp;
String _autodownload = "";

ScrollView _scroll;
	private static final String TAG = "ScrollViewContentFragment";
    private static final String IMAGE_CACHE_DIR = "thumbs";
	Section section;
	SwipeRefreshLayout rootScrollView;
	View rootLayout;
	TerraLApplication app;
    /**
     * Indexes into section.modules of the SPLASH modules found by the last updateUI, in section
     * order.
     */
    List<Integer> _splash_list = new ArrayList<Integer>();
    /**
     * Index into _splash_list of the splash last handled by OpenSplash; -1 means none yet, so the
     * first OpenSplash call starts at entry 0.
     */
    int _splash_position = -1;
    SearchInfo _SearchInfo;
    IFeed _item;
	/**
	 * onCreateView later assigns section from the "section" argument, so a value set here before
	 * the view is created is replaced.
	 */
	public void MenuSection(Section section) {
		  this.section = section;
	 }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 // Builds the content only once the host activity exists, because updateUI needs
		 // getActivity() for the new container and for the config lookups.
		 updateUI(null);
		 Utilities.setBackgroundColor(rootLayout, section.style);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A fixed footer selects a different frame layout; both layouts must define swipe_refresh,
		// sv_scroll, mainframe and footerframe, because this class looks all four up.
		if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.footerFixed == true)
			rootLayout = inflater.inflate(R.layout.scrollview_content_frame_fixed, null);
		else
			rootLayout = inflater.inflate(R.layout.scrollview_content_frame, null);
		

		rootScrollView = (SwipeRefreshLayout)rootLayout.findViewById(R.id.swipe_refresh);
		_scroll = (ScrollView)rootLayout.findViewById(R.id.sv_scroll);
		Utilities.setSwipeRefreshColor(rootScrollView);
		app = (TerraLApplication) getActivity().getApplication();
		section = (Section) getArguments().getParcelable("section");
		_SearchInfo =  (SearchInfo) getArguments().getParcelable("TOSEARCH");
		_id = getArguments().getString("id");
		_autodownload = getArguments().getString("autodownload");
		_id_tag = getArguments().getString("id_tag");
		_item = (IFeed) getArguments().getParcelable("_item");
		_id_cp = getArguments().getString("id_cp");
		((iBaseActivity) getActivity()).setSection(section);
		 // A pull rebuilds every module synchronously on the UI thread and then stops the spinner
		 // right away.
		 rootScrollView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				updateUI(null);
				rootScrollView.setRefreshing(false);
			}
		});
	
		return rootLayout;
	}

	@Override
	protected void clickMenuUI(Intent intent) {
		
	}
	
	
	@Override
	protected void setVisible(Intent intent) {
		
	}
	
	/**
	 * An intent whose "type_update" extra is 1 is ignored; a null intent, or any other value,
	 * rebuilds the whole screen.
	 */
	@Override
	protected void updateUI(Intent intent) {
		if (intent != null){
			if (intent.getIntExtra("type_update", 0) == 1)
				return;
		}
		boolean refresh = false;
		_splash_list.clear();
		_splash_position = -1;
		
		LinearLayout frame = (LinearLayout)rootLayout.findViewById(R.id.mainframe);
		// Child fragments are tagged with their module id, so the old ones are removed first;
		// otherwise the rebuild would leave earlier instances under the same tags.
		for (int j = 0; j < section.modules.size(); j++)
			removeChildFragment(section.modules.get(j).id);
		frame.removeAllViews();
		LinearLayout intenlayout = new LinearLayout(getActivity());
		intenlayout.setOrientation(LinearLayout.VERTICAL);
		// hiddenViews and showViews find this container by the same fixed id.
		intenlayout.setId(12345);
		// A local copy of the search info that is handed to the first matching list module and
		// then cleared, so later lists of the same kind open unfiltered; for example, with a
		// "download" search and two DOWNLOADLIST modules, only the first one receives it.
		SearchInfo _set_SearchInfo = _SearchInfo;
		// Counts the views added so far, so each value is the child index a module's view takes in
		// the container; it is passed to video modules as "position" and used by hiddenViews.
		int _position = 0;
		for (int j = 0; j < section.modules.size(); j++) {
			
			
			switch (section.modules.get(j).type) {
			case LIST: 
				// Only list-like modules (LIST, VIDEOS, FOTOS, DOWNLOADLIST, MUSICLIST,
				// DOWNLOADLISTSUBSCRIPTION) set this flag; if none appear, pull-to-refresh is
				// turned off below.
				refresh = true;
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ModuleGridFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
				break;
			case DOWNLOADDETAIL:
				// A download detail needs a product id; without one the module is skipped and the
				// view count is not advanced.
				if (Utilities.hasValue(_id)) {
					Bundle extras = new Bundle();
					extras.putParcelable("module", section.modules.get(j));
					extras.putString("productId", _id);
					extras.putString("autodownload", _autodownload);
					if (Utilities.hasValue(_id_cp))
						extras.putString("checkbox_cp", _id_cp);
					if (section.modules.get(j).layout.equals("parallax_detail"))
						getChildFragmentManager()
								.beginTransaction()
								.add(intenlayout.getId(),
										ModuleDownloadDetailBlurFragment
												.newInstance(extras),
										section.modules.get(j).id).commit();
					else
						getChildFragmentManager()
								.beginTransaction()
								.add(intenlayout.getId(),
										ModuleDownloadDetailFragment
												.newInstance(extras),
										section.modules.get(j).id).commit();
					_position++;
				}
				break;
			case VIDEO:
				// getClass().equals matches only Video itself, not a subclass of it.
				if (_item != null && _item.getClass().equals(Video.class)) {
					Bundle extras = new Bundle();
					extras.putParcelable("module", section.modules.get(j));
					extras.putParcelable("video", _item);
					extras.putInt("position", (_position));
					getChildFragmentManager()
							.beginTransaction()
							.add(intenlayout.getId(),
									ModuleVideoDetailFragment.newInstance(extras),
									section.modules.get(j).id).commit();
				_position++;
				}
				break;
			case ARTICLE:
				// With a feed item, the article is shown only when the item is exactly an Article;
				// without one, the module must carry its own data to be shown.
				if (_item != null){
					if(_item.getClass().equals(Article.class)) {
						Bundle extras = new Bundle();
						extras.putParcelable("module", section.modules.get(j));
						SetStaticImage((Article)this._item, section.modules.get(j));
						extras.putParcelable("article", _item);
						getChildFragmentManager()
								.beginTransaction()
								.add(intenlayout.getId(),
										ModuleArticleFragment.newInstance(extras),
										section.modules.get(j).id).commit();
						_position++;
					}
				}else{
					if (Utilities.hasValue(((ModuleArticle)section.modules.get(j).item).data)){
						Bundle extras = new Bundle();
						extras.putParcelable("module", section.modules.get(j));
						getChildFragmentManager()
								.beginTransaction()
								.add(intenlayout.getId(),
										ModuleArticleFragment.newInstance(extras),
										section.modules.get(j).id).commit();
						_position++;
					}
				}
				break;
			case VERIFYMSISDN:
				// Download id and content provider are passed only when an id exists; the tag and
				// the "wb_url" argument are forwarded on their own conditions.
				Bundle bundle = new Bundle();
				bundle.putParcelable("module", this.section.modules.get(j));
				if (Utilities.hasValue(_id)){
					bundle.putString("download_id", _id);
					bundle.putString("download_cp", _id_cp);
					if (getArguments().containsKey("feedItem"))
						bundle.putParcelable("download_itemMusic", getArguments().getParcelable("feedItem"));
				}
				if (Utilities.hasValue(_id_tag)) 
					bundle.putString("download_tag", _id_tag);
				if (getArguments().containsKey("wb_url")) 
					bundle.putString("wb_url", getArguments().getString("wb_url"));
				getChildFragmentManager()
						.beginTransaction()
						.add(intenlayout.getId(),
								ModuleVerifyMsisdnFragment.newInstance(bundle),
								section.modules.get(j).id).commit();
				_position++;
				break;
			case MSISDN : 
				// Reuses the bundle variable declared in the VERIFYMSISDN case, since both cases
				// share the switch block's scope.
				bundle = new Bundle();
				bundle.putParcelable("module", this.section.modules.get(j));
				if (Utilities.hasValue(_id)){
					bundle.putString("download_id", _id);
					bundle.putString("download_cp", _id_cp);
					if (getArguments().containsKey("feedItem"))
						bundle.putParcelable("download_itemMusic", getArguments().getParcelable("feedItem"));
				}
				if (Utilities.hasValue(_id_tag)) 
					bundle.putString("download_tag", _id_tag);
				if (getArguments().containsKey("wb_url")) 
					bundle.putString("wb_url", getArguments().getString("wb_url"));
				
				getChildFragmentManager()
						.beginTransaction()
						.add(intenlayout.getId(),
								ModuleMSISDNFragment.newInstance(bundle),
								section.modules.get(j).id).commit();
				_position++;
				break;
			case IMAGE: 
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ScrollviewItemFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
				break;
			case VIDEOS:
				refresh = true;
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ScrollviewItemFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
			break;
			case FOTOS:
				refresh = true;
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ScrollviewItemFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
			break;
			case DOWNLOADLIST:
				refresh= true;
				ModuleDownloadList mDownload = (ModuleDownloadList)section.modules.get(j).item;
				// Horizontal lists always use the list fragment; vertical ones use the grid
				// fragment only when layoutType is 3 and the list fragment otherwise.
				if (mDownload.horizontal)
					getChildFragmentManager()
					.beginTransaction()
					.add(intenlayout.getId(),
							ModuleListDownloadFragment
									.newInstance(section.modules.get(j),_set_SearchInfo),
							section.modules.get(j).id).commit();
				else{
					if (mDownload.layoutType == 3)
						getChildFragmentManager()
						.beginTransaction()
						.add(intenlayout.getId(),
								ModuleDownloadGridFragment
										.newInstance(section.modules.get(j),_set_SearchInfo),
								section.modules.get(j).id).commit();
					else
						getChildFragmentManager()
						.beginTransaction()
						.add(intenlayout.getId(),
								ModuleListDownloadFragment
										.newInstance(section.modules.get(j),_set_SearchInfo),
								section.modules.get(j).id).commit();
				}
				_position++;
				if (_set_SearchInfo != null){
					// A "download" search is consumed by the first download list; a "music" search
					// passes through unchanged to the music lists.
					if (_set_SearchInfo.type.equals("download"))
						_set_SearchInfo = null;
				}
				break;
			case MUSICLIST:
				refresh= true;
				Bundle extras = new Bundle();
				extras.putParcelable("module", section.modules.get(j));
				
				if (_set_SearchInfo != null)
					extras.putParcelable("TOSEARCH", _set_SearchInfo);
				if (getArguments().containsKey("feedItem"))
					extras.putParcelable("feedItem", getArguments().getParcelable("feedItem"));
				getChildFragmentManager()
				.beginTransaction()
				.add(intenlayout.getId(),
						ModuleListMusicFragment
								.newInstance(extras),
						section.modules.get(j).id).commit();
				_position++;
				if (_set_SearchInfo != null){
					if (_set_SearchInfo.type.equals("music"))
						_set_SearchInfo = null;
				}
				break;
			case MUSICDETAIL:
				// A music detail is shown only when the arguments hold a "feedItem"; the product
				// id and content provider are added only if present.
				if (getArguments().containsKey("feedItem")){
					Bundle bundleSong = new Bundle();
					bundleSong.putParcelable("module",
							section.modules.get(j));
					bundleSong.putParcelable("feedItem", getArguments().getParcelable("feedItem"));
					bundleSong.putString("autodownload", _autodownload);
				
					if (Utilities.hasValue(_id)) {
						bundleSong.putString("productId", _id);
						bundleSong.putString("autodownload", _autodownload);
					
						if (Utilities.hasValue(_id_cp))
							bundleSong.putString("checkbox_cp", _id_cp);
					}
					if (section.modules.get(j).layout.equals("parallax_detail"))
						getChildFragmentManager()
								.beginTransaction()
								.add(intenlayout.getId(),
										ModuleDownloadMusicDetailBlurFragment
												.newInstance(bundleSong),
										section.modules.get(j).id).commit();
					else
						getChildFragmentManager()
								.beginTransaction()
								.add(intenlayout.getId(),
										ModuleDownloadMusicDetailFragment
												.newInstance(bundleSong),
										section.modules.get(j).id).commit();
					_position++;
				}
				break;
			case DOWNLOADWALLET : 
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ModuleDownloadWalletListFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
				break;
			case DOWNLOADLISTSUBSCRIPTION:
				refresh = true;
				getChildFragmentManager()
				.beginTransaction()
				.add(intenlayout.getId(),
						ModuleListClubeSuscriptionFragment
								.newInstance(section.modules.get(j),_set_SearchInfo),
						section.modules.get(j).id).commit();
				_position++;
				if (_set_SearchInfo != null){
					if (_set_SearchInfo.type.equals("download"))
						_set_SearchInfo = null;
				}
				break;
			case SPLASH: 
				// Splash modules produce no view and do not advance the view count; OpenSplash
				// handles them after the layout is built.
				_splash_list.add(j);
				break;
			case PUSHSWITCH : 
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ModulePushSwitchFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
				break;
			case SUBSCRIPTION : 
				// Unlike the MSISDN cases, this bundle carries no content provider id.
				Bundle bundleSuscription = new Bundle();
				bundleSuscription.putParcelable("module", this.section.modules.get(j));
				if (Utilities.hasValue(_id)){
					bundleSuscription.putString("download_id", _id);
					if (getArguments().containsKey("feedItem"))
						bundleSuscription.putParcelable("download_itemMusic",getArguments().getParcelable("feedItem"));
				}
				if (Utilities.hasValue(_id_tag)) 
					bundleSuscription.putString("download_tag", _id_tag);
				if (getArguments().containsKey("wb_url")) 
					bundleSuscription.putString("wb_url", getArguments().getString("wb_url"));
				getChildFragmentManager()
						.beginTransaction()
						.add(intenlayout.getId(),
								ModuleSubscriptionFragment.newInstance(bundleSuscription),
								section.modules.get(j).id).commit();
				_position++;
				break;
			case UNSUBSCRIPTION : 
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ModuleUnsubscriptionFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
				break;
			case BANNER :
				// Banners with no items are skipped, so they take no child index.
				if (((ModuleBannerAutoScroll)section.modules.get(j).item).items.size() >0)
				{getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ModuleBannerScrollFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++; }
				break;
			case PARENTALCONTROLAGE : 
				getChildFragmentManager().beginTransaction()
			    .add(intenlayout.getId(), ModuleParentalControlAgeFragment.newInstance(section.modules.get(j))
			    		, section.modules.get(j).id)
			   .commit();
				_position++;
				break;
			default:
				break;
			}
		}
		// The swipe layout is only disabled here, never enabled again in this method.
		if (!refresh)
			rootScrollView.setEnabled(false);
		frame.addView(intenlayout);
		 //footer
		 if (!section.hiddenFooter){
		 LinearLayout footerFrame = (LinearLayout) rootLayout.findViewById(R.id.footerframe);
		 // Footer fragments use the item id with a "_footer" suffix, keeping their tags apart from
		 // body modules that may share the same id.
		 for (int j = 0; j < ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.size(); j++)
			 removeChildFragment(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(j).id + "_footer");
		 footerFrame.removeAllViews();
		 intenlayout = new LinearLayout(getActivity());
			intenlayout.setOrientation(LinearLayout.VERTICAL);
			intenlayout.setId(113456);
		 
			for (int j = 0; j < ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.size(); j++) {
				switch (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(j).type) {
				// Only IMAGE footer items are rendered; other footer types are ignored.
				case IMAGE: 
					getChildFragmentManager().beginTransaction()
				    .add(intenlayout.getId(), ScrollviewItemFragment.newInstance(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(j))
				    		, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(j).id + "_footer")
				   .commit();
					break;
				default:
					break;
				}
			 }
		
			footerFrame.addView(intenlayout);
			footerFrame.setFocusable(false);
		 }
			
			// Runs after every child fragment has been committed, so a splash screen opens over
			// the fully built content.
			if (_splash_list.size() > 0){
				OpenSplash();
			}
			frame.setFocusable(false);
			rootScrollView.setFocusable(false);
			// scroll back to the top once the added fragments are laid out
			_scroll.postDelayed(new Runnable() {
				@Override
				public void run() {
					_scroll.fullScroll(View.FOCUS_UP);
					_scroll.smoothScrollTo(0, 0);
				}
			}, 600L);
	}
    
	/**
	 * Looks the tag up first so that a missing fragment is simply skipped rather than passed to
	 * remove.
	 */
	private void removeChildFragment(String tag) {
		if (getChildFragmentManager().findFragmentByTag(tag) != null)
			getChildFragmentManager().beginTransaction()
			.remove(getChildFragmentManager().findFragmentByTag(tag)).commit();
	}

	public Boolean isSoftKeyBoardVisible() {
        // isAcceptingText reports whether a view is currently connected to the input method, which
        // is taken here as the keyboard being shown.
        boolean isKeyboardShown = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isAcceptingText();
        if (isKeyboardShown)
            TBLog.d(TAG, "Software Keyboard was shown");
        else
            TBLog.d(TAG, "Software Keyboard was not shown");
        return isKeyboardShown;
    }
	
	 @Override
	 public void onAttach(Activity activity) {
	     super.onAttach(activity);
	 }
	 @Override
	 public void onDetach() {
	    
	     super.onDetach();
	 }
	 @Override
	 public void onResume() {
	 	  super.onResume();	
	   }
	 @Override
	 public void onPause() {
	     super.onPause();
	 }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard so it does not stay open after this screen is gone.
        Utilities.hideKeyboardFocus(getActivity());
    }
    
    private class refreshContentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            updateUI(null);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            rootScrollView.setRefreshing(false);
            super.onPostExecute(v);
        }

        @Override
        protected void onCancelled() {
            rootScrollView.setRefreshing(false);
        }
    }
    
    
    /**
     * Shows the next splash that is due and returns after launching it; onActivityResult calls
     * back here for the following one. For example, with two splashes where the first is not due:
     * _splash_position goes 0 to 1, the second opens with it at 1, and after a result other than 1
     * the next call moves it to 2 and the loop ends.
     */
    private void OpenSplash() {

        _splash_position = _splash_position + 1;

        for (int i = _splash_position; i < _splash_list.size(); i++) {
            try {
                Module module = section.modules.get(_splash_list.get(i));
                ModuleSplash mSplash = (ModuleSplash) module.item;
            	boolean go = false;
                // Storage key holding the time this splash was last shown, built from the project
                // id and state, a module id and the loop index.
                String var = ConfigManager.getProjectId() + "."
                        + ConfigManager.getProjectState() + ".splash_"
                        + section.modules.get(i).id + "." + i + ".lastTime";

                Long value = DataManager.GetLong(getActivity(), var);

                // "always" shows each time; "once" only while the stored time is 0; any other show
                // value, or a missing match, leaves the splash hidden.
                if (mSplash.show.equals("always")){
                	go = true;
    			}else if (mSplash.show.equals("once")) {
    				if (value == 0)
    					go = true;
        		}else if (mSplash.show.equals("daily")) {
    				// 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int; the splash returns once
    				// that long has passed since the stored time.
    				if ((value + 24 * 60 * 60 * 1000) <= System.currentTimeMillis())
    					go = true;
    			}
    			else
    				if (mSplash.show.equals("monthly")) {
    					// Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647,
    					// so the 24L keeps this product in long arithmetic.
    					if ((value + 24L * 60 * 60 * 1000 * 30) <= System.currentTimeMillis())
    						go = true;
    				}
                
    			// "unsubscribed" blocks the splash for validated users and "subscribed" blocks it
    			// for the others; any other condition value leaves go unchanged.
    			if (go && !mSplash.condition.equals("none"))
    			{
    				boolean subscribe = Utilities.getIsValidationMSISDN(getActivity());
    				if (mSplash.condition.equals("unsubscribed") & subscribe)
    					go = false;
    				
    				if (!subscribe & mSplash.condition.equals("subscribed"))
    					go = false;
    			}
                if (go) {
                	// The time is saved before launch, so once, daily and monthly splashes count
                	// as shown even if the user leaves the splash right away.
                	DataManager.Save(getActivity(), var, Long.valueOf(System.currentTimeMillis()));
                	
                	Intent intent = new Intent(getActivity(), TerraSplashActivity.class);
                    intent.putExtra("module", mSplash);
                    startActivityForResult(intent, 10);
                    return;
                }
            } catch (Exception e) {
            }
            
            	// Keeps _splash_position equal to the next entry to check, so a later call resumes
            	// after the entries already skipped.
            	_splash_position = _splash_position +1;
            
        }
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
           
        case 10:
                // Result code 1 ends the splash chain; any other result, including a cancel, opens
                // the next due splash.
                if (resultCode != 1)
                {
                	OpenSplash();
                }
                break;
    	} 
    	
    }
    
    
 
  
    
    /**
     * Loads the preview for value into iv_picture, falling back to _default and then to the
     * application's default url; when all three are empty, no image is requested.
     */
    private void setImage(String value, String _default) {
		
		ImageView imageView = (ImageView) rootLayout.findViewById(R.id.iv_picture);
		
		if (Utilities.hasValue(value)) {
			// The preview service takes the configured screen width and the URL-encoded file name
			// as query parameters.
			String url = "http://img.preview.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth()+ "&file=" + Utilities.EncodeURL(value);
			ImageLoader.download(getContext(), imageView, url, value);
		}
		else{
			if (!Utilities.hasValue(_default))
				_default= app.defaulturl;
			if (Utilities.hasValue(_default)){
				String url = "http://img.preview.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(_default);
				ImageLoader.download(getContext(), imageView, url, _default);
			}
		}
		

	}
 
    
	/**
	 * Sets the header picture only for modules with layout "2" whose article settings have the
	 * photo shown; the module's default url is the fallback.
	 */
	private void SetStaticImage(Article article, Module module){
		if (!module.layout.equals("2")) return;
		ModuleArticle mArticle = (ModuleArticle)module.item;
		if (!mArticle.photo.show) return;
		setImage(article.photo, mArticle.photo.defaulturl);
	}
	@Override
	public void hiddenViews(int _position) {
		// Uses the fixed container id from updateUI; _position is a child index counted there, so
		// the order of the added views must match that count.
		LinearLayout frame = (LinearLayout) rootLayout.findViewById(12345);
		int tot = frame.getChildCount();
		Utilities.setVisibility(rootLayout.findViewById(R.id.footerframe), View.GONE);
		for (int i = 0; i < tot; i++) {
			// Every module view except the one at _position is hidden, and that one is
			// stretched to fill the frame. The footer is hidden as well.
			if (i != _position)
				frame.getChildAt(i).setVisibility(View.GONE);
			else
				frame.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	@Override
	public void showViews(int _position) {
		// Reverses hiddenViews: the other modules become visible again, the footer is shown, and
		// the chosen module goes back to wrapping its content height.
		LinearLayout frame = (LinearLayout) rootLayout.findViewById(12345);
		Utilities.setVisibility(rootLayout.findViewById(R.id.footerframe), View.VISIBLE);
		int tot = frame.getChildCount();
		for (int i = 0; i < tot; i++) {
			if (i != _position)
				frame.getChildAt(i).setVisibility(View.VISIBLE);
			else
				frame.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
  
    
}
