/*
 * Displays the user's wish list as a grid of cards and handles taps on them. onCreateView inflates
 * the layout and finds the grid. onActivityCreated then reads the "section" argument, wires the
 * adapter's two click listeners, sizes the columns and calls reload, which runs FirstLoadTask to
 * read stored wish-list JSON off the UI thread and fill the adapter. A card tap broadcasts a
 * request to open a music or download detail section. A play-button tap toggles an audio preview,
 * using the shared fields audioItem, currentIdSong and currentImageButtonPlayer so that this
 * fragment holds at most one player; onDestroy releases that player.
 */
package com.lanbelix.app.lib.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.WishListAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedWishList;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleWishlist;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.ui.CustomGridView;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.AudioItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ModuleWishListFragment extends Fragment  {
	TerraLApplication _a;
	CustomGridView _gridview;
	WishListAdapter _adapter;
	LayoutInflater _i;
	View _rootView;
	Context _context;
	Section _section;
	/**
	 * Holds the most recent load; reload cancels it if it is still running before replacing it.
	 */
	AsyncTask<Void, Void, ArrayList<FeedItem>> task;
	int total_items_top = 0;	
	/**
	 * The DOWNLOADDETAIL module found in the wish list's detail; setSMS does nothing while this is
	 * null.
	 */
	private com.lanbelix.app.lib.model.definition.Module moduleDetail;
	
	/**
	 * The module travels as a parcelable argument under "section", so it survives fragment
	 * recreation; onActivityCreated reads it back.
	 */
	public static Fragment newInstance(com.lanbelix.app.lib.model.definition.Module section) {
		Fragment fragment = new ModuleWishListFragment();
		Bundle args = new Bundle();

	    args.putParcelable("section", section);
	    
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		_rootView = inflater.inflate(R.layout.wishlist_grid, container, false);
		_gridview = (CustomGridView) _rootView.findViewById(R.id.gridView);
		_gridview.setExpanded(true);
		_context = getActivity().getApplicationContext();
		_a = ((TerraLApplication) getActivity().getApplication());
		this._i = (LayoutInflater) getActivity().getSystemService(
				 this.getActivity().LAYOUT_INFLATER_SERVICE);
		return _rootView;
	}
	
	/**
	 * Maps a content type to a code: "ARTICLE" 1, "PICS" 2, "VIDEO" 3, "PHOTO" 4, and any other
	 * string 5. contentType must not be null, since equals is called on it.
	 */
	private int getType(String contentType) {
		
		return contentType.equals("ARTICLE") ? 1
				: contentType.equals("PICS") ? 2
						: contentType.equals("VIDEO") ? 3
								: contentType.equals("PHOTO") ? 4
										: 5;
	}
	



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments are read here rather than in onCreateView because the adapter below needs the
		// attached activity.
		_section = (Section) this.getArguments().getParcelable("section");
		_adapter = new WishListAdapter(this.getActivity(), (ModuleWishlist) _section.item);
		_adapter.setOnClickButtonCardListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okClickCardWishList(v);
			}
		});
		_adapter.setOnClickImageButtonPlayerListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (((TerraLApplication) getActivity().getApplication()).isPlayLoading)
					return; // bloqueando mientras se carga; isPlayLoading se pone en true en el método clickPlayerMusic.
				clickPlayerMusic(v);
			}
		});
		
		moduleDetail = Utilities.GetModule(((ModuleWishlist) _section.item).detail, ModuleItemType.DOWNLOADDETAIL);

	    double width = ConfigManager.getWidth();
		// Each column gets 30% of the screen width, e.g. 1080 px gives round(324.0) = 324 px.
		// AUTO_FIT then fits about three columns, less spacing and padding.
		int maxColumnaWidth = (int) Math.round(width * .30);
		_gridview.setColumnWidth(maxColumnaWidth);
        _gridview.setNumColumns(GridView.AUTO_FIT);
		
		_gridview.setAdapter(_adapter);
		
		// The hosting activity must implement iBaseActivity, or this cast throws
		// ClassCastException.
		Utilities.setBackgroundColor(_rootView, ((iBaseActivity) getActivity()).getSection().style);		
		
		// Runs only after the adapter is attached, so onPostExecute has a grid to refresh.
		reload();
	}

	/**
	 * cancel(true) makes the old task run onCancelled, which dismisses its dialog, instead of
	 * onPostExecute.
	 */
	private void reload() {
		
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);

		task = new FirstLoadTask();
		task.execute();
	}

	/**
	 * Reads every stored wish-list JSON object and passes them to FeedWishList.load with 0 and -1.
	 * On any exception it logs and returns an empty list, so callers get an empty list, never
	 * null.
	 */
	private ArrayList<FeedItem> GetItemsFromModule(String dataFromjsonPOST) {
		ArrayList<FeedItem> retValue;
		HashMap<String, String> p = new HashMap<String, String>();

		try {
			FeedWishList f = new FeedWishList(getActivity());
			ArrayList<org.json.JSONObject> json = f.getAllJsonString(); 
			retValue = (ArrayList) FeedWishList.load(json, 0 , -1);
		} catch (Exception e) {
			TBLog.e("com.lanbelix.app.base", e.getMessage(), e);
			retValue = new ArrayList<FeedItem>();
		}
		
		return retValue;
	}

	/**
	 * Shows a blocking dialog, reads the wish list off the UI thread, then fills and refreshes the
	 * grid. Every exit path dismisses the dialog.
	 */
	private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

		ProgressDialog dialog;
	
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
		}
        

		@Override
		protected ArrayList<FeedItem> doInBackground(Void... params) {
			// A task cancelled before it starts returns null; onCancelled then runs in place of
			// onPostExecute.
			if (isCancelled())
				return null;
			
			total_items_top = 0;
			ArrayList<FeedItem> items = GetItemsFromModule("");

			return items;
		}
		

		@Override
		protected void onPostExecute(ArrayList<FeedItem> items) {
			// The inline loading view is hidden before the checks below, so it disappears on every
			// path.
			_rootView.findViewById(R.id.loading).setVisibility(View.GONE);
			// getActivity is null once the fragment has been detached during the load; the adapter
			// is left untouched then.
			if (getActivity() == null) {
				dialog.dismiss();
				return;
			}
			if (items == null) {				
				dialog.dismiss();
				return;
			}

			if (items.size() == 0) {
				dialog.dismiss();				
				return;
			}

			// Items are appended to whatever the adapter already holds, and a single notify
			// redraws the grid once.
			try {
				for (int k = 0; k < items.size(); k++) 
					_adapter.addItem(items.get(k));
				_adapter.notifyDataSetChanged();
			} catch (Exception ex) {
				TBLog.d("com.lanbelix.app.base", ex.getMessage());
			}
			dialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}
	}

	/**
	 * Chooses the branch by the exact class of the view tag, so subclasses of Music or Download
	 * match neither branch. For Music, it broadcasts HISTORY true, the id "music_" + item.id (for
	 * example "music_42") and the item itself. For Download, it stores typeId on the application,
	 * prepares the SMS text and broadcasts the raw id. Nothing is sent when the matching detail
	 * tag has no value.
	 */
	private void okClickCardWishList(View view) {

		if (view.getTag().getClass().equals(Music.class)) {
			if (Utilities.hasValue(((ModuleWishlist) _section.item).detail_music)) {
				Music item = (Music) view.getTag();
				Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
				Bundle mBundle = new Bundle();
				mBundle.putBoolean("HISTORY", true);
				mBundle.putString("id", "music_" + item.id);
				mBundle.putString("TAG", ((ModuleWishlist) _section.item).detail_music);
				mBundle.putParcelable("feedItem", item);
				intent.putExtras(mBundle);
				LocalBroadcastManager.getInstance( getActivity()).sendBroadcast(intent);				
			}
		} else if (view.getTag().getClass().equals(Download.class)) {
			if (Utilities.hasValue(((ModuleWishlist) _section.item).detail)) {
				Download item = (Download) view.getTag();
				((TerraLApplication) getActivity().getApplication()).download_type = item.typeId;
				// Runs before the broadcast, so smsTextToSend is already set when the detail
				// section is requested.
				setSMS(item);
				Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
				Bundle mBundle = new Bundle();
				mBundle.putString("TAG", ((ModuleWishlist) _section.item).detail);
				mBundle.putString("id", item.id);
				intent.putExtras(mBundle);
				LocalBroadcastManager.getInstance( getActivity()).sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Fills the SMS template's placeholders and stores the result in smsTextToSend on the shared
	 * notification object. For example, "Buy VALUE:PNONAME for VALUE:PNOPRICE" with name "Song"
	 * and price "1.00" becomes "Buy Song for 1.00". It returns early when there is no detail
	 * module, SMS is disabled or the text is empty.
	 */
	private void setSMS(Download download) {
		if (moduleDetail == null)
			return;
		
		if (!((ModuleDownloadDetail) moduleDetail.item).notification.smsEnable)
			return;

		String sms = ((ModuleDownloadDetail) moduleDetail.item).notification.smsText;
		
		if (!Utilities.hasValue(sms))
			return;

		sms = sms.replace("VALUE:PNONAME", download.name).replace("VALUE:PNOPRICE", download.charge_price);;
			
		((ModuleDownloadDetail) moduleDetail.item).notification.smsTextToSend = sms;
	}
	

	/**
	 * AUDIO PLAYER
	 */

	public void clickPlayerMusic(final View v) {
		// The view's tag must be a Music item. The method shows the stop icon on the tapped
		// button. If a track is active, it redraws the previous button with the play icon and
		// releases that player. If the same track was tapped, it only clears the id, which stops
		// playback. Otherwise it creates a new AudioItem and starts it. Any exception is logged.
		try {
		    final Music itemMusicFinal = (Music)v.getTag();
		    final ModuleWishlist item = (ModuleWishlist) _section.item;

		    // Both icon URLs use player_icon_size for height and width and carry the URL-encoded
		    // image name.
		    final String playIconUrl = "http://images.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_icon_size + "&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(item.preview.imagePlay);
		    final String stopIconUrl = "http://images.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_icon_size + "&w=" + player_icon_size + "&file=" + Utilities.EncodeURL(item.preview.imageStop);
		    
		    // Configurar el imageplayer del vista actual.
		    if(Utilities.hasValue(item.preview.imageStop)){
		      ImageLoader.download(getActivity().getApplicationContext(), (ImageButton)v, stopIconUrl, item.preview.imageStop);
		    }
		    
		    // Si hay alguna cancion desactivala.
		    if(audioItem != null) {
			  // The previous button is redrawn at player_current_icon_size, the size it was last
			  // drawn with.
			  final String currentIconUrl = "http://images.example/framework2/ImgPreview.aspx?crop=1&f=png&h=" + player_current_icon_size + "&w=" + player_current_icon_size + "&file=" + Utilities.EncodeURL(item.preview.imagePlay);
			  ImageLoader.download(getActivity().getApplicationContext(), currentImageButtonPlayer, currentIconUrl, item.preview.imagePlay);
			  
	          try {
				audioItem.stop();
				audioItem.release();
				audioItem = null;
		      } catch (Exception e) {
		        TBLog.d("player", e.getMessage());
		      }
		    }

		    // si estas tratando de desactivar.
		    if(currentIdSong.equals(itemMusicFinal.id)){	      
			  currentIdSong = "";
			  return;
		    }

		    // activando
		    _a.isPlayLoading = true;
		    player_current_icon_size = player_icon_size; // volver al tamanho original.

		    currentIdSong = itemMusicFinal.id;
		    currentImageButtonPlayer = (ImageButton)v;
		    audioItem = new AudioItem(getActivity().getApplicationContext(), playIconUrl, stopIconUrl);

		    // runOnUiThread runs the Runnable at once when called on the UI thread, as it is from
		    // the click listener; otherwise it posts it.
		    getActivity().runOnUiThread(new Runnable()
			{
		      public void run() {
		        audioItem.setDataSourceAndPlay((ImageButton)v, itemMusicFinal.portal_id, currentIdSong);
		      }
		    });
		  } catch (Exception e) {
		    TBLog.d("player", e.getMessage());
		  }
		}
	
		/**
		 * Player state shared across clicks: audioItem is null when nothing plays, and
		 * currentIdSong is empty then. The sizes are strings because they are pasted into icon
		 * URLs.
		 */
		AudioItem audioItem;
		ImageButton currentImageButtonPlayer;
		String currentIdSong = "";
		String player_icon_size = "50";
		String player_current_icon_size = "50";

	@Override
	  public void onDestroy() {
	    super.onDestroy();
	    // Stops and releases any active player so audio does not outlive the fragment; errors
	    // during release are ignored.
	    if (audioItem != null) {
	      try {
	        audioItem.stop();
	        audioItem.release();
	        audioItem = null;
	      } 
	      catch (Exception e) 
	      {
	      	
	      }
	    }
	  }

	public void onClick(FeedItem item, View view) {
	}
}
