/*
 * Shows the wallet downloads in a list with pull-to-refresh and load-more. The whole wallet is
 * fetched in one call into tempItemsDownloads, and UpdateAdapter copies up to nine items from a
 * start index into the adapter. The first load starts at index 0, and load-more continues at the
 * adapter count without refetching. Refresh refetches, clears the adapter and starts again at 0.
 * Each task notifies the adapter in its onPostExecute and stops its own indicator.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DataListAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.ui.LoadMoreListView;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class ModuleDownloadWalletListFragment extends Fragment{

	private Context _context;
	private View rootView;
	private TerraLApplication application;
	private DataListAdapter adapter;
	LoadMoreListView lvItem;
	SwipeRefreshLayout mPullToRefresh;

	/**
	 * Only the first-load task is kept here; refresh and load-more cancel it if it is still
	 * running.
	 */
	private AsyncTask<Void, Void, ArrayList<FeedItem>> task;
	private Module moduleItem;
	
	public static Fragment newInstance(Module item) {
		Fragment f = new ModuleDownloadWalletListFragment();
		Bundle b = new Bundle();
		b.putParcelable("module", item);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.download_list_wallet, container, false);
		_context = getActivity().getApplicationContext();
		application = ((TerraLApplication) getActivity().getApplication());		

        //Procesamos el PullToRefresh y el Load More!
        lvItem = (LoadMoreListView)rootView.findViewById(R.id.pull_refresh_list);
        mPullToRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_main);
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
        
        ListView list = lvItem;
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider ( new ColorDrawable(Color.parseColor("#e6e7e8")));
        float scale = getResources().getDisplayMetrics().density;
        // Divider height is "line_sep" in dp, default 1, and newInstance never sets it. Example:
        // with density 2.0 it is 2 pixels.
        int line_sep = getArguments().getInt("line_sep",1);
        int dividerPadding = (int) (line_sep * scale);
        list.setDividerHeight(dividerPadding);
        list.setHeaderDividersEnabled(false);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		moduleItem = (Module) getArguments().getParcelable("module");
		// The adapter exists before reload, so FirstLoadTask has something to fill.
		adapter = new DataListAdapter(getActivity(), moduleItem);
		lvItem.setAdapter(adapter);
		reload();
	}
	
	private void reload(){
		if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		task = new FirstLoadTask();
		task.execute();
	}
	
	private void showError(){
		rootView.findViewById(R.id.loading).setVisibility(View.GONE);
	}	
	
	private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>>{
		
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected ArrayList<FeedItem> doInBackground(Void... params) {
		if (isCancelled())
			return null;				
		// The fetched list is also kept in tempItemsDownloads for later pages.
		return GetDownloadsItems();
	}
	
	@Override
	protected void onPostExecute(ArrayList<FeedItem> result) {

		if (getActivity()==null)				
			return;
		
		// A failed fetch ends the loading as an empty one does.
		if (result == null) {
			showError();
			return;
		}
		
		try {
			UpdateAdapter(0);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			TBLog.d("com.lanbelix.app.base",e.getMessage());
		}
		
		// An empty wallet also ends in showError, which just hides the spinner.
		if (result.size() <=0)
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
     * Runs on PullToRefreshDataTask's worker thread. It refetches, then clears the adapter and
     * refills the first page on the UI thread; the list is notified in onPostExecute.
     */
    protected void loadNewData() {
    	// Stops the first load so it cannot add its page on top of the refreshed rows.
    	if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		//Forzar; a failed fetch keeps the rows shown
		if (GetDownloadsItems() == null)
			return;
		// The adapter changes on the UI thread, using the list just stored by the refetch.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	adapter.clear();
				UpdateAdapter(0);
			}
		});
    }

    
    private class PullToRefreshDataTask extends AsyncTask<Void, Void ,Void>{
    	
		@Override
		protected Void doInBackground(Void... params) {
	        if (isCancelled())
				return null;				
			loadNewData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				adapter.notifyDataSetChanged();
	            mPullToRefresh.setRefreshing(false);
	            super.onPostExecute(result);
			} catch (Exception  ex) {
				TBLog.d("com.lanbelix.app.base",ex.getMessage());
			}
		}
		@Override
		protected void onCancelled() {
        	mPullToRefresh.setRefreshing(false);
		}
    }
    
    //LoadMore    
    protected void loadOldData() {
    	// Load-more reuses the stored list and does not refetch.
    	if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);		

		// Continues after the last item shown. Example: with 9 items shown, reading starts at
		// index 9. The adapter changes on the UI thread, ahead of onPostExecute's notify.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UpdateAdapter(adapter.getCount());
			}
		});
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void ,Void>{
		@Override
		protected Void doInBackground(Void... params) {
	        if (isCancelled())
				return null;				
			loadOldData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			try {
				adapter.notifyDataSetChanged();
				lvItem.onLoadMoreComplete();
				super.onPostExecute(result);
			} catch (Exception  ex) {
				TBLog.d("com.lanbelix.app.base",ex.getMessage());
			}
		}
		@Override
		protected void onCancelled() {
			lvItem.onLoadMoreComplete();
		}
	}    
 
    ArrayList<FeedItem> tempItemsDownloads;
    
    /**
     * Fetches everything, with skip 0, take -1 and no token. Any exception returns null and leaves
     * the previous list in tempItemsDownloads.
     */
    private ArrayList<FeedItem> GetDownloadsItems() {
		List<FeedItem> items = null;
		
		try {
			String msisdn = Utilities.getMSISDN(_context);
			int Skip = 0;
			int Take = -1;
			String token = null;
			items = FeedDownload.wallert(getActivity().getApplicationContext(), ConfigManager.getProjectId(), msisdn, Skip, Take, token);
			tempItemsDownloads = (ArrayList<FeedItem>) items;
			return tempItemsDownloads;
		} catch (Exception e) {
			return null;
		}
    }
    
    /**
     * Adds at most nine items starting at Skip. Example: 20 stored items and Skip 9 add indexes 9
     * to 17; Skip 18 adds 18 and 19; a Skip at or past the size adds nothing.
     */
    private void UpdateAdapter(int Skip){
		int page=0;
		for (int i=Skip ; i< tempItemsDownloads.size() ; i++){
			page++;
			adapter.addItem(tempItemsDownloads.get(i));
			if (page==9) break;
		}
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the first-load task is cancelled here; refresh and load-more tasks are not tracked.
		if (task!=null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
	}
}
