/*
 * Base list fragment that inflates a grid layout as its root and leaves loading to subclasses
 * through reload, loadNewData and loadOldData. Two private tasks wrap loadNewData and loadOldData
 * off the UI thread and then refresh the list adapter. onStop cancels whatever task the task field
 * holds.
 */
package com.lanbelix.app.lib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;

public abstract class BaseGridFragment extends ListFragment {
	FrameLayout root;
	AsyncTask<Void, Void, Void> task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (FrameLayout) inflater.inflate(R.layout.grid_pull_loadmore, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	protected abstract void reload();
	protected abstract void loadNewData();
	protected abstract void loadOldData();

	@Override
	public void onStop() {
		// cancel(true) may interrupt the worker thread; a cancelled task gets onCancelled instead
		// of onPostExecute, so the adapter is not notified.
		super.onStop();
		if (task != null)
			task.cancel(true);
	}

	private class PullToRefreshDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// The cancel flag is checked once, before loading; a cancel that arrives during
			// loadNewData does not stop it.
			if (isCancelled()) {
				return null;
			}
			loadNewData();
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// The adapter is cast to BaseAdapter to call notifyDataSetChanged; a missing or other
			// adapter throws, and that is only logged at debug level.
			try {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				super.onPostExecute(result);
			} catch (Exception e) {
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
		}
	}

	private class LoadMoreDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			loadOldData();
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				super.onPostExecute(result);
			} catch (Exception e) {
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}
		}
	}
}
