/*
 * List fragment that shows a section's feed items. onActivityCreated styles the list, reads the
 * section from the arguments, passes it to the host activity and calls reload. reload clears the
 * adapter and runs a first-load task that shows a progress dialog while loadNewData runs in the
 * background. Pull-to-refresh and load-more from the base class call loadNewData and loadOldData,
 * which fetch through FeedList.load relative to the first or last shown item and add the results
 * on the UI thread. putSource picks the feed by section type.
 */
package com.lanbelix.app.lib.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.DataListAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedList;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionList;
import com.lanbelix.app.lib.model.definition.SectionPhotos;
import com.lanbelix.app.lib.model.definition.SectionVideos;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentListFragment extends BaseListFragment {

	private DataListAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TBLog.d("com.lanbelix.app.base", "onActivityCreated()");
		ListView listView = getListView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(Color.parseColor("#e6e7e8")));
		// Divider height is the "line_sep" argument (default 1) in dp turned into pixels: 1 at
		// density 2.0 gives 2 px, and 3 at density 1.5 gives 4.5, truncated to 4.
		listView.setDividerHeight((int) (getArguments().getInt("line_sep", 1) * getResources().getDisplayMetrics().density));
		listView.setHeaderDividersEnabled(false);
		// Unlike the base class, this requires a "section" argument; section.style below
		// dereferences it.
		section = getArguments().getParcelable("section");
		((iBaseActivity) getActivity()).setSection(section);
		adapter = new DataListAdapter(getActivity());
		Utilities.setBackgroundColor(root, section.style);
		setListAdapter(adapter);
		// reload needs the adapter, so it comes after setListAdapter.
		reload();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	// The feed the section reads, by the section's type
	private void putSource(HashMap<String, String> params) {
		switch (section.type) {
		case LIST:
			params.put("source", ((SectionList) section.item).data);
			break;
		case VIDEOS:
			params.put("source", ((SectionVideos) section.item).data);
			break;
		case FOTOS:
			params.put("source", ((SectionPhotos) section.item).data);
			break;
		// Other section types send no source parameter.
		default:
			break;
		}
	}

	// Fetches items newer than the first one shown and prepends them
	@Override
	protected void loadNewData() {
		
		// This runs on a worker thread; with no activity, an unfinished task in task is cancelled
		// and nothing is fetched.
		if (getActivity() == null) {
			if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
				task.cancel(true);
			return;
		}
		
		ArrayList<FeedItem> feeds;
		HashMap<String, String> params = new HashMap<String, String>();
		putSource(params);

		// With an empty adapter no from or count is sent, so the first load asks for the feed with
		// no position. loadOldData sends -5 from the last item instead.
		if (adapter.getCount() > 0) {
			params.put("from", adapter.getItem(0).id);
			params.put("count", "5");
		}

		feeds = new ArrayList<FeedItem>();
		// A failed load, or a result that is not an ArrayList, leaves the list empty and nothing
		// is added.
		try {
			feeds = (ArrayList<FeedItem>) FeedList.load(getActivity().getApplicationContext(), "list/", params);
		} catch (Exception e) {
		}
		// Inserting at index i keeps the fetched order. For example, 3 new items land at 0, 1 and
		// 2, ahead of the old first item. The adapter changes on the UI thread, ahead of the
		// task's notifyDataSetChanged.
		final ArrayList<FeedItem> loaded = feeds;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < loaded.size(); i++)
					adapter.addItem(i, loaded.get(i));
			}
		});
	}


	// Fetches items older than the last one shown and appends them
	@Override
	protected void loadOldData() {
		
		if (getActivity() == null) {
			if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
				task.cancel(true);
			return;
		}
		
		ArrayList<FeedItem> feeds;
		HashMap<String, String> params = new HashMap<String, String>();
		putSource(params);

		// "from" is the last shown item's id; with an empty adapter the parameters match a fresh
		// load.
		if (adapter.getCount() > 0) {
			params.put("from", adapter.getItem(adapter.getCount() - 1).id);
			params.put("count", "-5");
		}

		feeds = new ArrayList<FeedItem>();
		try {
			feeds = (ArrayList<FeedItem>) FeedList.load(getActivity().getApplicationContext(), "list/", params);
		} catch (Exception e) {
		}
		final ArrayList<FeedItem> loaded = feeds;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Items are appended in the order fetched.
				for (int i = 0; i < loaded.size(); i++)
					adapter.addItem(loaded.get(i));
			}
		});
	}

	@Override
	protected void reload() {		
		// An unfinished earlier task is cancelled before the clear, and the new first-load task is
		// stored in task.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);
		adapter.clear();
		task = new FirstLoadTask();
		task.execute();
	}

	private class FirstLoadTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			loadNewData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// If the fragment has been detached, the UI work is skipped; only the dialog goes.
			if (getActivity() == null) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					TBLog.d("com.lanbelix.app.base", e.getMessage());
				}
				return;
			}
			try {
				adapter.notifyDataSetChanged();
				// The list becomes visible only after the first load completes.
				getListView().setVisibility(View.VISIBLE);
				dialog.dismiss();
			} catch (Exception e) {
				TBLog.d("com.lanbelix.app.base", e.getMessage());
			}

		}

		@Override
		protected void onCancelled() {
			// A cancelled task skips onPostExecute, so the dialog is dismissed here.
			super.onCancelled();
			dialog.dismiss();
		}
	}


}
