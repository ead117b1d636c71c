/*
 * Shows a paged list of music items from a wallet feed, with image banners on top, an optional
 * header, and inline audio previews. onActivityCreated sets up the list, picks an adapter variant
 * from the module layout, wires the click listeners and calls reload, which runs FirstLoadTask to
 * fetch the first page in the background and fill the adapter on the UI thread. loadNewData and
 * loadOldData, overrides of the base class, fetch page 1 or the next page through
 * GetDownloadsItems and pass results to UpdateAdapter. clickPlayerMusic, loadNewData and onDestroy
 * share the player fields, and a new preview is created only after the previous one is released.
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
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadWalletMusic;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;

public class DownloadListMusicWalletFragment extends BaseListFragment implements HelperConfirm.HelperConfirmInterface {

	private HelperConfirm.HelperConfirmInterface _iHCI;
	private MusicListAdapter adapter;

	/**
	 * total_items_top counts IMAGE modules added as banner rows, total_items counts feed items
	 * added, and last_page is the page number sent with the next fetch.
	 */
	int total_items_top = 0, total_items = 0, last_page = 1;

	private SearchInfo _searchInfo;
	private String msisdn;
	private ModuleDownloadWalletMusic _module;
	private com.lanbelix.app.lib.model.definition.Module moduleDetail;
	private Download itemDownload;
	Music itemMusic;
	/**
	 * Held so reload can cancel an unfinished load before starting another.
	 */
	AsyncTask<Void, Void, ArrayList<FeedItem>> task_list;

	// PLAYER DE MUSICA
	protected AudioItem audioItem;
	/**
	 * Id of the song whose preview is active, empty when none is; a second tap on the same id
	 * stops it.
	 */
	protected String currentIdSong = "";
	protected ImageButton currentImageButtonPlayer;
	/**
	 * Both start as "50" but onActivityCreated overwrites them with 30% of the screen width.
	 */
	String player_icon_size = "50",player_current_icon_size = "50";
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TBLog.d("com.lanbelix.app.base", "onActivityCreated()");
		ListView listView = getListView();
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(Color.parseColor("#e6e7e8")));
		// line_sep is in density-independent units with a default of 1; e.g. 1 at density 2.0
		// gives a 2 px divider.
		listView.setDividerHeight((int) (getArguments().getInt("line_sep", 1) * getResources().getDisplayMetrics().density));
		listView.setHeaderDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);

		_iHCI = this;

		section = getArguments().getParcelable("section");
		_searchInfo = getArguments().getParcelable("TOSEARCH");

		((iBaseActivity) getActivity()).setSection(section);
		
		this.msisdn = Utilities.getMSISDN(getActivity());

		// The cast is direct, so a section whose item is not ModuleDownloadWalletMusic throws
		// ClassCastException here.
		_module = (ModuleDownloadWalletMusic) section.item;

		// Layout "6" uses adapter view type 8 and UpdateAdapter groups its feed items three per
		// row; any other layout uses type 12 with one item per row.
		if (_module.layout.equals("6")) {
			adapter = new MusicListAdapter(getActivity(), 8, _module);
		} else {
			adapter = new MusicListAdapter(getActivity(), 12, _module);
		}

		// e.g. a 720 px width gives 216.0, so both icon sizes become "216".
		double width = (double) ConfigManager.getWidth() * 0.3;
		player_current_icon_size = player_icon_size = String.valueOf((int) Math.round(width));

		adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickBuy(v);

			}
		});

		adapter.setOnClickButtonCardListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

		Utilities.setBackgroundColor(this.root, section.style);
		this.setListAdapter(adapter);
		// reload relies on the adapter and _module set above.
		this.reload();
	}

	
	/**
	 * Toggles the preview of the Music in the button's tag. Any active player is stopped and
	 * released and its button gets the play icon back; if the tapped song was the one playing, the
	 * id is cleared and nothing new starts. Otherwise a new AudioItem is built with the play and
	 * stop icon URLs, handed to the adapter with the song id so rows can show the right state, and
	 * started on the UI thread.
	 */
	public void clickPlayerMusic(final View v) {

		try {

			final Music itemMusicFinal = (Music) v.getTag();
			
			String playUrl = "http://img.cdn.example/framework2/ImgPreview.aspx?crop=1&f=png&h="+player_icon_size+"&w="+player_icon_size+"&file="+Utilities.EncodeURL(_module.preview.imagePlay);
			String stopUrl = "http://img.cdn.example/framework2/ImgPreview.aspx?crop=1&f=png&h="+player_current_icon_size+"&w="+player_current_icon_size+"&file="+Utilities.EncodeURL(_module.preview.imageStop);
			
			// The tapped button switches to the stop icon at once, before playback begins.
			if (Utilities.hasValue(_module.preview.imageStop))
				ImageLoader.download(getActivity().getApplicationContext(), (ImageButton) v, stopUrl, _module.preview.imageStop);
			
			if (audioItem != null) {
				String uri=  "http://img.cdn.example/framework2/ImgPreview.aspx?crop=1&f=png&h="+player_current_icon_size+"&w="+player_current_icon_size+"&file="+Utilities.EncodeURL(_module.preview.imagePlay);
				ImageLoader.download(getActivity().getApplicationContext(), currentImageButtonPlayer, uri, _module.preview.imagePlay);
				audioItem.stop();
				audioItem.release();
				audioItem = null;
			}

			// This check runs after the old player is released, so a repeat tap acts as stop.
			if (currentIdSong.equals(itemMusicFinal.id)) {
				currentIdSong = "";
				return;
			}

			((TerraLApplication) getActivity().getApplication()).isPlayLoading = true;
			player_current_icon_size = player_icon_size;
			currentIdSong = itemMusicFinal.id;
			currentImageButtonPlayer = (ImageButton) v;
			audioItem = new AudioItem(getActivity().getApplicationContext(), playUrl, stopUrl);
			
			adapter.setAudioItem(audioItem);
			adapter.setcurrentIdSong(currentIdSong);

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					audioItem.setDataSourceAndPlay((ImageButton)v, itemMusicFinal.portal_id, currentIdSong);
				}
			});
		} catch (Exception e) {
			// Any failure, including a tag that is not a Music, is only logged.
			TBLog.d("player", e.getMessage());
		}
	}

	
	/**
	 * Maps a tap on a banner image to a target. The view is disabled while the hit test runs, to
	 * block repeated taps, and re-enabled before each return.
	 */
	private void okClickImage(final View v) {

		v.setEnabled(false);
		int ratio_width = v.getWidth();
		int ratio_hegith = v.getHeight();

		// The tag holds the adapter position, whose item is expected to wrap a Photo.
		int position = Integer.parseInt(v.getTag(R.string.touch_x_position).toString());
		Photo item = (Photo) ((FeedItem) adapter.getItem(position)).item;
		// Without recorded touch coordinates, the image's own target opens.
		if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
			v.setEnabled(true);
			this.OpenTarget(item.target);
			return;
		}

		// Touch position as a percentage of the view size
		Double finalx = Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100 / (double) ratio_width;
		// e.g. a touch at x 150 on a 600 px wide view gives 25.0; region coordinates are compared
		// in the same percent units.
		Double finaly = Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100 / (double)ratio_hegith;

		// A target on the whole image takes precedence over its regions.
		if (Utilities.hasValue(item.target)) {
			this.OpenTarget(item.target);
		} else {
			// Regions are tested in list order and the first hit with a non-empty target opens, so
			// later overlapping regions are never reached.
			Region[] areas = item.areas.toArray(new Region[0]);

			for (int i = 0, l = areas.length; i < l; i++) {
				String target = areas[i].target;

				if (!Utilities.hasValue(target))
					continue;

				String shape = areas[i].shape;

				// rect coords are two opposite corners x1, y1, x2, y2, tested inclusively with x1
				// <= x2 and y1 <= y2 assumed; e.g. 10,10,50,40 contains the point (25,20).
				if (shape.equals("rect")) {
					double x1 = Float.parseFloat(areas[i].coords[0]);
					double y1 = Float.parseFloat(areas[i].coords[1]);

					double x2 = Float.parseFloat(areas[i].coords[2]);
					double y2 = Float.parseFloat(areas[i].coords[3]);

					if (x1 <= finalx && finalx <= x2 && y1 <= finaly && finaly <= y2) {
						v.setEnabled(true);
						this.OpenTarget(areas[i].target);
						return;
					}
				} else if (shape.equals("circle")) {
					double x1 = Double.parseDouble(areas[i].coords[0]);
					double y1 = Double.parseDouble(areas[i].coords[1]);
					double circleradius = Double.parseDouble(areas[i].coords[2]);
					double distance = Math.hypot(x1 - finalx, y1 - finaly);

					if (distance <= circleradius) {

						v.setEnabled(true);
						this.OpenTarget(areas[i].target);
						return;
					}
				} else if (shape.equals("polygon")) {

					if (Utilities.InsidePolygon(areas[i].coords, finalx, finaly)) {
						v.setEnabled(true);
						this.OpenTarget(areas[i].target);
						return;
					}
				}
			}

		}

		v.setEnabled(true);

	}

	

	/**
	 * URIs open externally; menu items also broadcast the tag so the menu can update, then switch
	 * content as sections do. Targets matching none of these are ignored.
	 */
	private void OpenTarget(String target) {
		if (!Utilities.hasValue(target))
			return;

		if (Utilities.isURI(target))
			Utilities.OpenURL(this.getActivity(), target);
		else if (Utilities.isMenuItem(target)) {
			Intent i = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
			i.putExtra("TAG", target);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);

			this.switchFragment(target);

		} else if (Utilities.isSection(target))
			this.switchFragment(target);

	}

	/**
	 * The search info from this fragment's arguments is forwarded so the next screen keeps the
	 * query.
	 */
	private void switchFragment(String target) {
		if (getActivity() == null)
			return;
		iBaseActivity fca = (iBaseActivity) getActivity();
		Bundle bundle = new Bundle();
		
		if (this.getArguments().getParcelable("TOSEARCH") != null)
			bundle.putParcelable("TOSEARCH", (SearchInfo) this.getArguments().getParcelable("TOSEARCH"));
		
		fca.switchContent(target, true, bundle);
		
	}

	private void onClickCard(View v) {

		itemMusic = (Music)v.getTag();

		// A download starts only when the item carries a download URL.
		if (Utilities.hasValue(itemMusic.urlDownload)){
			Utilities.goToDischarge(getActivity(), itemMusic.urlDownload, itemMusic.id );
    	}
		
			
	}

	/**
	 * The buy button behaves exactly like a card click.
	 */
	private void onClickBuy(View v) {
		onClickCard(v);
	}

	private void BuyProductContinue() {}

	
	
	/*
	 * ADAPTER FUNCTIONS
	 */
	@Override
	protected void loadNewData() {
		// A playing preview is only stopped, not released, and currentIdSong stays set.
		if (audioItem != null && audioItem.isPlaying())
			audioItem.stop();
		
		this.last_page = 1;
		// The fetch runs on the calling thread; only the adapter rebuild is posted to the UI
		// thread.
		final ArrayList<FeedItem> feeds = GetDownloadsItems("" + this.last_page);
		// The adapter changes on the UI thread, ahead of the task's notifyDataSetChanged.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.clear();
				total_items_top = 0;
				total_items = 0;
				int i = 0, l = 0;
				l = section.modules.size();
				// IMAGE modules of the section become banner rows ahead of the header and feed
				// items, the same as in FirstLoadTask.
				for (; i < l; i++) {
					switch (section.modules.get(i).type) {
					case IMAGE:
						total_items_top++;
						adapter.addItem(new FeedItem("0", ((ModuleDefault) section.modules.get(i).item).source,
								((ModuleDefault) section.modules.get(i).item).target,
								((ModuleDefault) section.modules.get(i).item).areas)
								);
						break;
					default:
						break;
					}
				}
				UpdateAdapter(feeds, true);
			}
		});
	}

	@Override
	protected void loadOldData() {
		adapter.setcurrentIdSong(currentIdSong);

		// Nova consulta
		this.last_page++;
		// The page counter advances before the fetch and is not rolled back when the page is empty
		// or the fetch fails.
		final ArrayList<FeedItem> feeds = GetDownloadsItems(String.valueOf(this.last_page));
		// Empty or failed pages leave the list as it is, whereas UpdateAdapter would show the
		// error view.
		if (feeds != null && feeds.size() > 0)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UpdateAdapter(feeds, false);
				}
			});
		
	}

	@Override
	protected void reload() {
		// Cancelamos la carga actual
		if (this.task_list != null && this.task_list.getStatus() != AsyncTask.Status.FINISHED)
			this.task_list.cancel(true);
		
		// The list empties at once; total_items is set to 0 again when the task posts its result.
		this.adapter.clear();
		this.total_items = 1;
		this.task_list = new FirstLoadTask();
		this.task_list.execute();
	}

	/**
	 * Shows a blocking progress dialog, fetches with an empty start value in the background, then
	 * builds banners, header and feed rows. The dialog is dismissed on success, on error, on
	 * cancel and when the fragment is detached.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

		ProgressDialog dialog;

		public FirstLoadTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
		}

		@Override
		protected ArrayList<FeedItem> doInBackground(Void... args) {
			if (this.isCancelled())
				return null;

			return GetDownloadsItems("");
		}

		@Override
		protected void onPostExecute(ArrayList<FeedItem> feed) {
			// If the fragment has been detached, the result is dropped and only the dialog closes.
			if (getActivity() == null) {
				this.dialog.dismiss();
				return;
			}

			try {
				int i = 0, l = 0;

				total_items_top = 0;
				total_items = 0;
				l = section.modules.size();
				for (; i < l; i++) {
					switch (section.modules.get(i).type) {
					case IMAGE:
						total_items_top++;
						adapter.addItem(new FeedItem("0", ((ModuleDefault) section.modules.get(i).item).source,
								((ModuleDefault) section.modules.get(i).item).target,
								((ModuleDefault) section.modules.get(i).item).areas)
								);
						break;
					default:
						break;
					}
				}

				UpdateAdapter(feed, true);

				// Needed here because UpdateAdapter only adds items and never notifies the list.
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
	 * With no nodata image, a text message styled from the app config appears; with a URI, the
	 * image loads sized to the screen width with backslashes removed; any other value shows
	 * nothing.
	 */
	private void showError() {

		String imagelink = this._module.nodata.image;

		if (!Utilities.hasValue(imagelink)) {
			TextView tv_text_error = (TextView) this.root.findViewById(R.id.tv_text_error);
			tv_text_error.setText(getActivity().getResources().getString(R.string.itemsnotfound));
			tv_text_error.setVisibility(View.VISIBLE);
			Utilities.setStyle(getActivity(), tv_text_error, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().style);
		} else if (Utilities.isURI(imagelink)) {
			ImageView iv_image_error = (ImageView) this.root.findViewById(R.id.iv_image_error);
			TerraLApplication app_temp = (TerraLApplication) this.getActivity().getApplication();
			String uri = "http://img.cdn.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file="
					+ Utilities.EncodeURL(imagelink.replace("\\", ""));
			ImageLoader.download(this.getActivity(), iv_image_error, uri, uri);
		}
	}
	
	/**
	 * Null or empty feeds show the error view and add nothing, not even the header. addHeader is
	 * true only when the first page is being built.
	 */
	private void UpdateAdapter(ArrayList<FeedItem> feeds, boolean addHeader) {
		if (feeds == null) {
			this.showError();
			return;
		}

		if (feeds.size() == 0) {
			this.showError();
			return;
		}

		// ADICIONADO IMAGEN DE HEADER Y HEADER
		if (addHeader && Utilities.hasValue(this._module.header.source)) {
			FeedItem item_header = new FeedItem("0", this._module.header.source, this._module.header.target,
					this._module.header.areas);
			adapter.addItem(item_header);
		}

		try {
			ArrayList<FeedItem> row = new ArrayList<FeedItem>();
			if (this._module.layout.equals("6")) {
				// e.g. 7 items give rows of 3, 3 and 1, while total_items grows by 7 since it
				// counts items, not rows.
				int k = 0, rowindex = 3;
				for (; k < feeds.size(); k++) {

					if (row.size() == rowindex) {
						adapter.addItem(row);
						row = new ArrayList<FeedItem>();
					}

					row.add(feeds.get(k));
					this.total_items++;
				}

				if (row.size() > 0)
					adapter.addItem(row);

			} else {
				int k = 0;
				for (; k < feeds.size(); k++) {
					adapter.addItem(feeds.get(k));
					this.total_items++;
				}
			}
		} catch (Exception e) {
			// Errors while filling the adapter are ignored.
		}
	}

	/*
	 * SERVICES
	 */
	private ArrayList<FeedItem> GetDownloadsItems(String start)  {
		// Any exception becomes null, which callers treat as no data. start is "" on the first
		// load and a page number afterwards.
		try {
			return (ArrayList) FeedMusic.loadWallet(getActivity().getApplicationContext(), 
					this._module.portal_id, this._module.count, start, this.msisdn, "", this._module.minitems);
		} catch (Exception e) {return null; }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is stopped and released so no audio outlives the fragment.
		if (this.audioItem != null)
			try {
				this.audioItem.stop();
				this.audioItem.release();
				this.audioItem = null;}
			catch (Exception e) {}
	}

	@Override
	public void onConfirmSuccess() {
	}

	@Override
	public void onConfirmCancel() {
	}

}
