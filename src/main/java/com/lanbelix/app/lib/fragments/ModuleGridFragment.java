/*
 * Shows a module's feed items in an auto-fitting grid and routes taps on them to detail screens or
 * navigation targets. A factory stores the module in the arguments under "section". onCreateView
 * inflates the grid and sets its click listener, then onActivityCreated reads the module back,
 * builds the adapter and starts a background load. That load builds source and count parameters
 * from the module's type and fetches the list; back on the main thread it appends the items to the
 * adapter and hides the loading view. Item taps are dispatched by feed type, while image taps are
 * hit-tested against the module's regions and passed to the shared target opener.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraArticleDetailActivity;
import com.lanbelix.app.lib.TerraDetailGalleryActitivy;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.TerraDetailVideoActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DataListAdapter;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedList;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleFotos;
import com.lanbelix.app.lib.model.definition.ModuleList;
import com.lanbelix.app.lib.model.definition.ModuleVideos;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.ui.CustomGridView;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleGridFragment extends Fragment {
	View _rootView;
	CustomGridView _gridview;
	Context _context;

	DataListAdapter _adapter;
	/**
	 * Module shown by this fragment; it is read from the "section" argument in onActivityCreated,
	 * so it is null until then, and every click and load path depends on it.
	 */
	com.lanbelix.app.lib.model.definition.Module _moduleItem;
	/**
	 * Most recent feed load; reload cancels it if it is still running before starting another.
	 */
	AsyncTask<Void, Void, Void> task;
	TerraLApplication app;
	LayoutInflater inflater;

	/**
	 * Creating the fragment here puts the module in the arguments, where onActivityCreated reads
	 * it back under the same "section" key.
	 */
	public static Fragment newInstance(com.lanbelix.app.lib.model.definition.Module moduleItem) {

		ModuleGridFragment fragment = new ModuleGridFragment();
		Bundle args = new Bundle();
		args.putParcelable("section", moduleItem);
		fragment.setArguments(args);
		return fragment;

	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		_rootView = inflater.inflate(R.layout.download_grid, container, false);
		_gridview = (CustomGridView) _rootView.findViewById(R.id.gridView);
		_gridview.setExpanded(true);
		_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				FeedItem item = (FeedItem) parent.getAdapter().getItem(position);
				ModuleGridFragment.this.onClick(item, v);
			}
		});
		// Context, application and inflater are only set here, once the view exists.
		_context = getActivity().getApplicationContext();
		app = (TerraLApplication) getActivity().getApplication();
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return _rootView;
	}

	/**
	 * Maps feed type strings to the cases in onClick: for example "VIDEO" gives 3. Any other
	 * string gives 5, which onClick has no case for, so such taps do nothing. The type must be
	 * non-null, since equals is called on it.
	 */
	private int getType(String type) {
		if (type.equals("ARTICLE"))
			return 1;
		if (type.equals("PICS"))
			return 2;
		if (type.equals("VIDEO"))
			return 3;
		if (type.equals("PHOTO"))
			return 4;
		else
			return 5;

	}

	public void onClick(FeedItem item, View v) {

		switch (getType(item.type)) {
			case 1: {

				// Article taps assume the module item is a ModuleList; when it names a detail
				// target, the article opens inside the host activity instead of a separate detail
				// activity.
				if (Utilities.hasValue(((ModuleList) _moduleItem.item).detail)) {
					iBaseActivity h = ((iBaseActivity) getActivity());
					String target = ((ModuleList) _moduleItem.item).detail;
					Bundle b = new Bundle();
					b.putBoolean("HISTORY", true);
					b.putString("TAG", target);
					b.putString("id", ((Article) item.item).id);
					b.putParcelable("_item", item.item);
					((TerraLApplication) getActivity().getApplication()).defaulturl = ((ModuleList) _moduleItem.item).image.defaulturl;
					h.switchContent(target, true, b);
				} else {
					// Without a detail target, the article detail activity receives the whole feed
					// item plus its id, provider, section id, module id and article as extras.
					Intent intent = new Intent(getActivity(), TerraArticleDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("com.lanbelix.base.FEED_ITEM", item);
					intent.putExtras(bundle);
					intent.putExtra("com.lanbelix.base.FEED_ARTICLE_ID", item.id);
					intent.putExtra("com.lanbelix.base.FEED_ARTICLE_PROVIDER", item.provider);
					intent.putExtra("SECTION_ID", ((iBaseActivity) getActivity()).getSection().id);
					intent.putExtra("MODULE_ID", ((ModuleList) _moduleItem.item).id);
					intent.putExtra("ARTICLE", (Article) item.item);
					startActivity(intent);
					getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
				break;

			}

			case 2: {

				Intent intent = new Intent(getActivity(), TerraDetailGalleryActitivy.class);
				intent.addFlags(0x40000000);
				intent.putExtra("Item", item);

				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			}

			case 3: {
				Intent intent = new Intent(getActivity(), TerraDetailVideoActivity.class);
				intent.putExtra("Item", item);
				intent.putExtra("SECTION_ID", ((iBaseActivity) getActivity()).getSection().id);
				intent.putExtra("module", _moduleItem);
				startActivity(intent);
				getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;

			}

			case 4:
				ImageView imageview = (ImageView) v.findViewById(R.id.iv_picture);
				// Photo taps cast the payload to Photo and hand its target to OpenTarget, which
				// ignores empty targets.
				Photo photo = ((Photo) item.item);
				OpenTarget(photo.target);
				break;

		}
	}

	/**
	 * Hit-tests a tapped image against the module's areas and opens the first region with a
	 * non-empty target that contains the touch. The view stays disabled during the test and is
	 * re-enabled on every exit path; without both touch tags on the view it returns at once.
	 */
	private void okClickImage(View v) {

		v.setEnabled(false);
		int w = v.getWidth();
		int h = v.getHeight();
		if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
			v.setEnabled(true);
			return;
		}
		// touch position as a percentage of the view size
		double x = Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100;

		// Example: a touch at x 150 on a 300-pixel-wide view gives 150 * 100 / 300 = 50, so region
		// coordinates are on a 0 to 100 scale. A zero width gives an infinite or NaN value that no
		// rect or circle test matches.
		double coordx = x / w;

		double y = Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100;

		double coordy = y / h;
		// Regions are checked in list order and the first hit wins; the module item must be a
		// ModuleDefault.
		for (Region region : ((ModuleDefault) _moduleItem.item).areas) {
			if (Utilities.hasValue(region.target)) {
				if (region.shape.equals("rect")) {
					// Rect coords are left, top, right, bottom, and points on the edges count as
					// inside.
					if (Float.parseFloat(region.coords[0]) <= coordx && coordx <= Float.parseFloat(region.coords[2]) && Float.parseFloat(region.coords[1]) <= coordy && coordy <= Float.parseFloat(region.coords[3])) {
						v.setEnabled(true);
						OpenTarget(region.target);
						return;
					}
				} else if (region.shape.equals("circle")) {

					// Circle coords are centre x, centre y and radius in the same percent units,
					// so a centre at (50, 50) with radius 10 matches the touch (56, 58), whose
					// distance is exactly 10.
					if (Math.hypot(Double.parseDouble(region.coords[0]) - coordx, Double.parseDouble(region.coords[1]) - coordy) <= Double.parseDouble(region.coords[2])) {
						v.setEnabled(true);
						OpenTarget(region.target);
						return;
					}
				} else if (region.shape.equals("polygon")) {
					if (Utilities.InsidePolygon(region.coords, coordx, coordy)) {
						v.setEnabled(true);
						OpenTarget(region.target);
						return;
					}

				}
			}

		}
		// No region matched, so nothing is opened.
		v.setEnabled(true);

	}

	/**
	 * The checks run in order: a URI target is opened as a URL even if it would also pass the menu
	 * or section checks, and targets matching none are ignored.
	 */
	private void OpenTarget(String target) {
		if (!Utilities.hasValue(target))
			return;

		if (Utilities.isURI(target))
			Utilities.OpenURL(getActivity(), target);

		else if (Utilities.isMenuItem(target)) {
			// Menu targets first send a local broadcast carrying the tag, then switch content the
			// same way as a section target.
			Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			intent.putExtra("TAG", target);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			switchFragment(target);
		} else if (Utilities.isSection(target)) {
			switchFragment(target);

		}

	}

	private void switchFragment(String target) {
		// Returns when the fragment is no longer attached, since switching needs the host
		// activity.
		if (getActivity() == null)
			return;
		iBaseActivity h = ((iBaseActivity) getActivity());
		Bundle b = new Bundle();
		// Search info is forwarded only if the fragment's arguments carry one under TOSEARCH;
		// newInstance does not set it.
		if (getArguments().getParcelable("TOSEARCH") != null)
			b.putParcelable("TOSEARCH", (SearchInfo) getArguments().getParcelable("TOSEARCH"));
		h.switchContent(target, true, b);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the grid view already exists when the adapter is
		// attached below.
		_moduleItem = ((com.lanbelix.app.lib.model.definition.Module) getArguments().getParcelable("section"));

		int width =ConfigManager.getWidth();
		_adapter = new DataListAdapter(getActivity(), _moduleItem);
		// Image taps inside adapter rows go to region hit-testing rather than to the grid's item
		// click listener.
		_adapter.setOnClickImageListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				okClickImage(v);
			}
		});

		_gridview.setColumnWidth(width);
		// AUTO_FIT fits as many columns of the configured width as the grid allows.
		_gridview.setNumColumns(GridView.AUTO_FIT);
		_gridview.setAdapter(_adapter);

		Utilities.setBackgroundColor(_rootView, ((iBaseActivity) getActivity()).getSection().style);

		// Loading starts only after the adapter is attached, so the results have an adapter to go
		// into.
		reload();
	}



	private void reload() {

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a superseded load
		// never adds its items.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);

		task = new FirstLoadTask();
		task.execute();

	}

	private class FirstLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when loading fails, which onPostExecute treats as nothing to show.
		 */
		ArrayList<FeedItem> temp;

		protected void onPreExecute() {

		}

		protected Void doInBackground(Void... params) {

			if (isCancelled())
				return null;
			HashMap<String, String> param = new HashMap<String, String>();

			// Only LIST, VIDEOS and FOTOS set parameters, and other module types load with an
			// empty map. List counts are converted from int, while the other two already hold
			// strings.
			switch (_moduleItem.type) {
				case LIST:

					param.put("source", ((ModuleList) _moduleItem.item).data);
					param.put("count", Integer.toString(((ModuleList) _moduleItem.item).numItems));
					break;
				case VIDEOS:

					param.put("source", ((ModuleVideos) _moduleItem.item).data);
					param.put("count", ((ModuleVideos) _moduleItem.item).items);
					break;
				case FOTOS:
					param.put("source", ((ModuleFotos) _moduleItem.item).data);
					param.put("count", ((ModuleFotos) _moduleItem.item).items);
					break;

			}

			try {
				// Runs off the main thread; any exception is logged and leaves temp null.
				temp = (ArrayList<FeedItem>) FeedList.load(getActivity().getApplicationContext(), "list/", param);
			} catch (@SuppressWarnings("hiding") Exception e) {
				TBLog.e("ModuleGridFragment", "Feed load failed", e);
			}

			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Void result) {
			// Every exit hides the loading view; a detached fragment or a failed load adds
			// nothing.
			if (getActivity() == null) {
				_rootView.findViewById(R.id.loading).setVisibility(View.GONE);
				return;
			}
			if (temp == null) {
				_rootView.findViewById(R.id.loading).setVisibility(View.GONE);
				return;
			}
			try {
				// Items are appended to the adapter one by one, then a single change notification
				// refreshes the grid.
				for (int i = 0; i < temp.size(); i++)
					_adapter.addItem(temp.get(i));
				_adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			_rootView.findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}

}
