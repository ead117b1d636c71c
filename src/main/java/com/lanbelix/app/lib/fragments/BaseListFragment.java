/*
 * Base list fragment with pull-to-refresh and load-more on scroll. onActivityCreated wires the
 * swipe layout to a task that runs loadNewData and the LoadMoreListView to a task that runs
 * loadOldData, both off the UI thread. After each task the adapter is notified and the refresh
 * spinner or load-more state is cleared, on completion or on cancel. The fragment also takes its
 * section from the arguments or the host activity and builds a footer of image fragments from the
 * app config.
 */
package com.lanbelix.app.lib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.ui.LoadMoreListView;
import com.lanbelix.app.lib.util.Utilities;

public abstract class BaseListFragment extends ListFragment {
	FrameLayout root;
	LoadMoreListView lvItem;
	SwipeRefreshLayout mPullToRefresh;
	View mLoadingView;
	AsyncTask<Void, Void, Void> task;
	Section section;
	boolean _base_show_loading = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (FrameLayout) inflater.inflate(R.layout.list_pull_loadmore, null);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout's list must be a LoadMoreListView, or this cast throws.
		lvItem = (LoadMoreListView) getListView();
		mPullToRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_main);
		Utilities.setSwipeRefreshColor(mPullToRefresh);
		
		// The "section" argument wins over the activity's section; any failure, such as missing
		// arguments or an activity that is not an iBaseActivity, leaves section null.
		try {
			if(getArguments().containsKey("section")) {
				section = getArguments().getParcelable("section");
			} else {
				section =  ((iBaseActivity) getActivity()).getSection();
			}			
		} catch (Exception e) {
		}
		
		mLoadingView = root.findViewById(R.id.load_more_progress_bar);
		ProgressBar progressBar = (ProgressBar) mLoadingView.findViewById(R.id.loading_list);
		// A missing config or setting only skips recoloring the progress bar.
		try {
			Utilities.setCircleProgressbarColor(progressBar, ConfigManager.getConfig(getContext()).getAppDefinition().setting.progressBarColor);
		} catch (Exception e) {
		}

		// Each event starts a new task instance, because an AsyncTask can be executed only once.
		lvItem.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				new LoadMoreDataTask().execute();
			}
		});

		mPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new PullToRefreshDataTask().execute();
			}
		});

		loadFooter();
	}
	
	// Adds the configured image footer items unless the section hides the footer
	private void loadFooter() {
		// A null section counts as a shown footer.
		if(section == null || section.hiddenFooter == false) {
			LinearLayout lyinflater = (LinearLayout)root.findViewById(R.id.footerframe);
			// Clearing first keeps repeated calls from stacking footers.
			lyinflater.removeAllViews();
			 
			LinearLayout lFooter = new LinearLayout(getActivity());
			lFooter.setOrientation(LinearLayout.VERTICAL);
			// The fixed id gives the child fragment transactions a container to add into.
			lFooter.setId(113456);
			try {
				// Only IMAGE items get a fragment, tagged with the item id plus "_footer". Any
				// exception, such as no config, ends the loop and the footer container is then
				// never added.
				for (int i = 0; i < ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.size(); i++) {
					switch (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(i).type) {
					case IMAGE:
						FragmentManager fm = getChildFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ScrollviewItemFragment fscrollFragment = (ScrollviewItemFragment) ScrollviewItemFragment.newInstance(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(i));
						// commit only schedules the add; lFooter is attached to the layout after
						// the loop, before the main thread runs the transaction.
						ft.add(lFooter.getId(), fscrollFragment, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().footer.items.get(i).id + "_footer").commit();
						break;
					default:
						break;
					}
				}
				
				lyinflater.addView(lFooter);				
			} catch (Exception e) {
			}    	
		}		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected abstract void reload();
	protected abstract void loadNewData();
	protected abstract void loadOldData();

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			loadNewData();
			return null;
		}

		@Override
		protected void onCancelled() {
			// A cancelled refresh still stops the spinner.
			mPullToRefresh.setRefreshing(false);
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				super.onPostExecute(result);
			} catch (Exception e) {
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
			// This runs even when notifying threw, so the spinner stops either way.
			mPullToRefresh.setRefreshing(false);
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {			
			if (isCancelled()) {
				return null;
			}
			// Unlike refresh, a failing loadOldData is caught here, so the task still reaches
			// onPostExecute.
			try {
				loadOldData();				
			} catch (Exception e) {
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			lvItem.onLoadMoreComplete();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();				
				super.onPostExecute(result);				
			} catch (Exception e) {
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
			// Called on the success and cancel paths alike.
			lvItem.onLoadMoreComplete();
			
		}
	}
}
