/*
 * Shows a configured list of music items inside a fragment, optionally with a clickable header
 * image, by loading a music feed in the background and inflating one card per item (or per pair of
 * items) into a linear container. Setup is split between onCreateView, which inflates the layout
 * and creates helpers, and onActivityCreated, which reads the "module" and "TOSEARCH" arguments,
 * prepares the header and starts FirstLoadTask through reload. The task's results drive AddItem or
 * showError on the UI thread. Clicks on cards, buy buttons and header regions resolve to a target
 * string that OpenTarget routes to a URL, a menu broadcast or a fragment switch.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.MusicViewHolder;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleMusic;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.MusicItem;

import java.util.ArrayList;

public class ModuleDownloadListMusicFragment extends MusicPlayFragment implements HelperConfirm.HelperConfirmInterface
{
	private View					rootView;

	private CacheManager			cache;
	private ArrayList<ImageView>	imageViews;
	private LayoutInflater			layoutInflater;
	private Context					_context;
	HelperConfirm.HelperConfirmInterface	confirmListener;
	Music							itemMusic;
	ImageView						imageHeader;
	private com.lanbelix.app.lib.model.definition.Module	moduleDetail;
	/**
	 * Null when the fragment shows a plain list; when set, its type selects between a music search
	 * and a filtered list load.
	 */
	private SearchInfo				_searchInfo;
	/**
	 * Kept so reload and onDestroy can cancel a load still in progress.
	 */
	private AsyncTask<Void, Void, Void>	task;

	public static Fragment newInstance( Bundle bundle )
	{
		ModuleDownloadListMusicFragment fmnt = new ModuleDownloadListMusicFragment();
		fmnt.setArguments( bundle );
		return fmnt;
	}

	@Override
	public View onCreateView( LayoutInflater p_inflater, ViewGroup container, Bundle savedInstanceState )
	{
		rootView = p_inflater.inflate( R.layout.horizontal_list_scroll, container, false );
		_context = getActivity().getApplicationContext();
		// Helpers are created here, before onActivityCreated runs, because that method and the
		// load task use rootView, _context and confirmListener.
		cache = new CacheManager( _context );
		_a = (TerraLApplication) getActivity().getApplication();

		layoutInflater = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// The fragment is its own confirm listener, so a confirmed purchase arrives in
		// onConfirmSuccess.
		confirmListener = this;
		imageViews = new ArrayList<ImageView>();
		return rootView;

	}

	@Override
	public void onActivityCreated( Bundle p_savedInstanceState )
	{
		super.onActivityCreated( p_savedInstanceState );

		_moduleItem = (com.lanbelix.app.lib.model.definition.Module) getArguments().getParcelable( "module" );
		_searchInfo = (SearchInfo) getArguments().getParcelable( "TOSEARCH" );

		// The detail module named by the list's detail tag inherits the list's share setting, and
		// the list's types only when it has none of its own.
		moduleDetail = Utilities.GetModule( ((ModuleDownloadMusicList) _moduleItem.item).detail,
		    ModuleItemType.MUSICDETAIL );
		if( moduleDetail != null )
		{
			( (ModuleDownloadMusicList) _moduleItem.item ).share = ( (ModuleDownloadMusicDetail) moduleDetail.item ).share;

			if( !Utilities.hasValue( ( (ModuleDownloadMusicDetail) moduleDetail.item ).types ) )
				( (ModuleDownloadMusicDetail) moduleDetail.item ).types = ( (ModuleDownloadMusicList) _moduleItem.item ).types;

		}

		// The header image is wired only when a source is set; otherwise imageHeader stays null
		// and okClickImage is never reached.
		if( Utilities.hasValue( ( (ModuleDownloadMusicList) _moduleItem.item ).header.source ) )
		{
			imageHeader = (ImageView) rootView.findViewById( R.id.iv_image_header );

			// The preview request is sized to the configured screen width; the raw source is
			// passed too, alongside the preview URL.
			String strThumbEncode = "http://img.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth()
			    + "&file=" + Utilities.EncodeURL( ( (ModuleDownloadMusicList) _moduleItem.item ).header.source );
			ImageLoader.downloadLoading( _context, imageHeader, strThumbEncode,
			    ((ModuleDownloadMusicList) _moduleItem.item).header.source );
			imageHeader.setOnClickListener( new View.OnClickListener()
			{

				@Override
				public void onClick( View v )
				{
					okClickImage( v );
				}
			} );

			// Returning false lets the click listener still fire after the touch; the press
			// position saved in view tags is what okClickImage uses to hit-test regions.
			imageHeader.setOnTouchListener( new View.OnTouchListener()
			{
				@Override
				public boolean onTouch( View view, MotionEvent event )
				{

					if( event.getAction() == MotionEvent.ACTION_DOWN )
					{
						int touch_x = (int) event.getX();
						int touch_y = (int) event.getY();
						view.setTag( R.string.touch_x_id, touch_x );
						view.setTag( R.string.touch_y_id, touch_y );
					}
					return false;
				}
			} );
		}

		Utilities.setBackgroundColor( rootView, ( (ModuleDownloadMusicList) _moduleItem.item ).style );
		// Must run after _moduleItem and _searchInfo are read, since the task depends on both.
		reload();

	}

	private void reload()
	{
		// A load still running is cancelled so only the newest task adds items to the list.
		if( task != null && task.getStatus() != AsyncTask.Status.FINISHED )
			task.cancel( true );

		task = new FirstLoadTask();
		task.execute();
	}

	private class FirstLoadTask extends AsyncTask<Void, Void, Void>
	{
		ArrayList<FeedItem> temp;

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground( Void... p_params )
		{
			if( isCancelled() )
				return null;

			// Any exception leaves temp empty, so onPostExecute adds no items and shows the error
			// view.
			try
			{
				String msisdn = Utilities.getMSISDN( _context );

				// Search type "music" runs a search; "all" loads the list filtered by the search
				// text; any other type leaves temp null, so onPostExecute returns early and the
				// loading indicator stays visible.
				if( _searchInfo != null )
				{
					if( _searchInfo.type.equals( "music" ) )
					{
						temp = (ArrayList) FeedMusic.search( getActivity().getApplicationContext(),
						    _searchInfo.portal_id, ( (ModuleDownloadMusicList) _moduleItem.item ).count, "1", msisdn,
						    _searchInfo.text, _searchInfo.typeAssents,
						    ((ModuleDownloadMusicList) _moduleItem.item).minitems );
					}
					else
					{
						if( _searchInfo.type.equals( "all" ) )
						{
							temp = (ArrayList) FeedMusic.load( getActivity().getApplicationContext(),
							    ( (ModuleDownloadMusicList) _moduleItem.item ).list_id,
							    ( (ModuleDownloadMusicList) _moduleItem.item ).portal_id,
							    ( (ModuleDownloadMusicList) _moduleItem.item ).count, "1", msisdn, _searchInfo.text,
							    ((ModuleDownloadMusicList) _moduleItem.item).types, ((ModuleDownloadMusicList) _moduleItem.item).minitems );
						}
					}
				}
				else
				{
					// Without search info the list loads with an empty filter text; the "1"
					// argument is passed the same way on every path.
					temp = (ArrayList) FeedMusic.load( getActivity().getApplicationContext(),
					    ( (ModuleDownloadMusicList) _moduleItem.item ).list_id,
					    ( (ModuleDownloadMusicList) _moduleItem.item ).portal_id,
					    ( (ModuleDownloadMusicList) _moduleItem.item ).count, "1", msisdn, "",
					    ((ModuleDownloadMusicList) _moduleItem.item).types, ((ModuleDownloadMusicList) _moduleItem.item).minitems );

				}

			}
			catch( Exception ex )
			{
				temp = new ArrayList<FeedItem>();
			}
			return null;
		}

		@Override
		protected void onPostExecute( Void p_result )
		{
			// The fragment may have been detached while loading; touching views then would fail.
			if( getActivity() == null )
				return;

			if( temp == null )
				return;

			// Computed before items are added, so an exception while building cards does not
			// change whether the error view is shown.
			boolean hasItems = temp.size() > 0;
			try
			{
				// Layout "2" groups items into pairs. For five items a to e, a and b are added,
				// then at i=2 the pair is flushed and c starts a new pair, at i=4 c and d are
				// flushed, and after the loop e is added alone.
				if( ((ModuleDownloadMusicList) _moduleItem.item).layout.equals("2") )
				{
					ArrayList<FeedItem> twoItems = new ArrayList<FeedItem>();

					for( int i = 0; i < temp.size(); i++ )
					{
						if( twoItems.size() == 2 )
						{
							AddItem( twoItems );
							twoItems = new ArrayList<FeedItem>();
						}
						twoItems.add( temp.get( i ) );
					}
					if( twoItems.size() > 0 )
					{
						AddItem( twoItems );
					}
				}
				else
				{
					// Any other layout adds one card per feed item.
					for( int i = 0; i < this.temp.size(); i++ )
					{
						AddItem( temp.get( i ) );
					}
				}

			}
			catch( Exception ex )
			{

			}

			if( !hasItems )
			{
				showError();
			}
			else
			{
				rootView.findViewById( R.id.loading ).setVisibility( View.GONE );
			}
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}

	private void showError()
	{
		// When a no-data image is configured it is loaded into the error view and this method
		// leaves the progress bar as it is; only without an image is the bar hidden.
		ProgressBar pgbLoading = (ProgressBar) rootView.findViewById( R.id.loading );

		if( Utilities.hasValue( ( (ModuleDownloadMusicList) _moduleItem.item ).nodata.image ) )
		{
			String imgurl = ( (ModuleDownloadMusicList) _moduleItem.item ).nodata.image;
			String strThumbEncode = "http://img.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth()
			    + "&file=" + Utilities.EncodeURL( imgurl );

			ImageView imgView = (ImageView) rootView.findViewById( R.id.iv_image_error );
			ImageLoader.downloadLoading( getActivity(), imgView, strThumbEncode,
			    ( (ModuleDownloadMusicList) _moduleItem.item ).nodata.image );

		}
		else
			pgbLoading.setVisibility( View.GONE );

	}

	/**
	 * p_item is either a single FeedItem or a list of up to two, matching the layout chosen in
	 * onPostExecute; MusicItem.loadData receives it unchanged.
	 */
	private void AddItem(Object p_item)
	{
		try
		{
			LinearLayout llList = (LinearLayout) rootView.findViewById( R.id.list );
			
			// The module item is cast both to ModuleMusic here and to ModuleDownloadMusicList
			// elsewhere; if a cast or any card step throws, the exception is logged and the item
			// is skipped.
			final MusicItem musicItem = new MusicItem( getActivity(), (ModuleMusic) _moduleItem.item );

			musicItem.createItem();

			// Horizontal lists format and fill cards with the 0.37 scale factor; vertical lists
			// use the default sizing.
			if( ( (ModuleDownloadMusicList) _moduleItem.item ).horizontal )
			{
				musicItem.format( 0.37f );
			}
			else
			{
				musicItem.format();
			}

			musicItem.setOnClickButtonBuyListener( new View.OnClickListener()
			{

				public void onClick( View v1 )
				{
					onClickBuy( v1 );

				}
			} );

			musicItem.setOnClickCardListener( new View.OnClickListener()
			{

				public void onClick( View v1 )
				{
					onClickCard( v1 );
				}

			} );

			musicItem.setOnClickImageButtonPlayerListener( new View.OnClickListener()
			{

				public void onClick( View v1 )
				{
					// The player icon size is set before every play click so the shared player
					// code uses the size for this list.
					player_icon_size = "50";
					clickPlayerMusic( v1 );

				}
			} );

			View viewItem = musicItem.getContentView();
			MusicViewHolder holder = musicItem.getHolder();
			if( ( (ModuleDownloadMusicList) _moduleItem.item ).horizontal )
				viewItem = musicItem.loadData( viewItem, p_item, holder, 0.37f );
			else
				viewItem = musicItem.loadData( viewItem, p_item, holder );
			llList.addView( viewItem );
		}
		catch( Exception ex )
		{
			TBLog.d( "com.lanbelix.app.base", ex.getMessage() );
		}
	}

	private void onClickCard( View v1 )
	{
		// The clicked view's tag carries the Music object set by the card.
		itemMusic = (Music) v1.getTag();
		// The download section is recorded as "appcreator", the app alias and the current
		// section's header label, separated by pipes.
		_a.sectionDownload = "appcreator|" + ConfigManager.getConfig( getActivity().getApplicationContext() ).getAppDefinition().alias
		    + "|" + ( (iBaseActivity) getActivity() ).getSection().header.label;
		Bundle bundle = new Bundle();
		bundle.putBoolean( "HISTORY", true );
		// The detail target receives the music as a parcelable plus an id of the form "music_"
		// followed by the music id.
		bundle.putString( "id", "music_" + itemMusic.id );
		bundle.putString( "TAG", ( (ModuleDownloadMusicList) _moduleItem.item ).detail );
		bundle.putParcelable( "feedItem", itemMusic );

		Utilities.openTarget( getActivity(), ( (ModuleDownloadMusicList) _moduleItem.item ).detail, bundle, true );
	}

	private void onClickBuy( View view )
	{
		// Without a configured confirmation, buying behaves like opening the card's detail.
		if( !( (ModuleDownloadMusicList) _moduleItem.item ).notification.confirm )
		{
			onClickCard( view );
		}
		else
		{
			itemMusic = (Music) view.getTag();
			HelperConfirm hconfirm = new HelperConfirm( confirmListener );
			hconfirm.alert( getActivity(), null, String.format(
			    getString( R.string.helper_confirm_message ), itemMusic.song, itemMusic.priceText ),
			    getString( R.string.cancel ), getString( R.string.accept ) );

			// The buy button is disabled while the confirmation dialog is open, so repeated taps
			// do not open more dialogs.
			view.setEnabled( false );
		}
	}

	@Override
	public void onConfirmSuccess()
	{
		BuyProductContinue();
	}

	@Override
	public void onConfirmCancel()
	{
	}

	private void BuyProductContinue()
	{
	}

	private void okClickImage( View v )
	{
		v.setEnabled( false );
		int width = v.getWidth();
		int height = v.getHeight();

		// With no recorded touch position there is nothing to hit-test, so only the header's own
		// target is opened.
		if( v.getTag( R.string.touch_x_id ) == null || v.getTag( R.string.touch_y_id ) == null )
		{
			v.setEnabled( true );
			OpenTarget( ((ModuleDownloadMusicList) _moduleItem.item).header.target );
			return;
		}

		// touch position as a percentage of the image size
		Double hit_x = ( Double.parseDouble( v.getTag( R.string.touch_x_id ).toString() ) * (double) 100 ) / width;
		Double hit_y = ( Double.parseDouble( v.getTag( R.string.touch_y_id ).toString() ) * (double) 100 ) / height;
		ModuleDefault _header = ((ModuleDownloadMusicList) _moduleItem.item).header;
		// A header-wide target takes precedence and the areas are not checked.
		if( Utilities.hasValue( _header.target ) )
			OpenTarget( _header.target );
		else
		{
			for( Region region : _header.areas )
			{
				if( Utilities.hasValue( region.target ) )
				{
					// Rect coords are left, top, right, bottom in percent; both axes must fall
					// within their bounds, inclusive.
					if( region.shape.equals( "rect" ) )
					{
						if( Float.parseFloat( region.coords[0] ) <= hit_x && hit_x <= Float.parseFloat( region.coords[2] ) )
							if( Float.parseFloat( region.coords[1] ) <= hit_y && hit_y <= Float.parseFloat( region.coords[3] ) )
							{
								v.setEnabled( true );
									OpenTarget( region.target );
									break;
							}
					}
					else if( region.shape.equals( "circle" ) )
					{
						// Circle coords are centre x, centre y and radius in percent. With centre
						// (50,50), radius 10 and a hit at (56,58), hypot(6,8)=10, which is within
						// the radius, so the target opens.
						double x2 = Double.parseDouble( region.coords[0] );
						double y2 = Double.parseDouble( region.coords[1] );

						double rectHit_x = hit_x -x2;
						double rectHit_y = hit_y -y2;

						Double distance = java.lang.Math.hypot( rectHit_x, rectHit_y );

						if( distance <= Double.parseDouble( region.coords[2] ) )
						{
							v.setEnabled( true );
								OpenTarget( region.target );
								break;
						}

					}
					else if( region.shape.equals( "polygon" ) )
					{
						// Region checks stop at the first area whose shape contains the hit; areas
						// without a target are skipped.
						if( Utilities.InsidePolygon( region.coords, hit_x, hit_y ) )
						{
							v.setEnabled( true );
								OpenTarget( region.target );
								break;
						}
					}
				}
			}
		}

		// Re-enables the image whether or not a region matched.
		v.setEnabled( true );
	}

	private void OpenTarget( String target )
	{
		if( !Utilities.hasValue( target ) )
			return;

		// Checked in this order: a URI opens externally, a menu item notifies the menu by local
		// broadcast and then switches fragment, a section only switches; any other target is
		// ignored.
		if( Utilities.isURI( target ) )
		{
			Utilities.OpenURL( getActivity(), target );
		}
		else if( Utilities.isMenuItem( target ) )
		{
			Intent intent = new Intent( "com.lanbelix.base.UPDATE_ON_CLICK_MENU" );
			intent.putExtra( "TAG", target );
			LocalBroadcastManager.getInstance( (Context) getActivity() ).sendBroadcast( intent );
			switchFragment( target );
		}
		else if( Utilities.isSection( target ) )
		{
			switchFragment( target );
		}

	}

	private void switchFragment( String target )
	{
		if( getActivity() == null )
			return;

		iBaseActivity ma = (iBaseActivity) getActivity();
		Bundle args = new Bundle();
		// The search info is passed on so the next fragment keeps the same search context.
		if( getArguments().getParcelable( "TOSEARCH" ) != null )
		{
			args.putParcelable( "TOSEARCH", (SearchInfo) getArguments().getParcelable( "TOSEARCH" ) );
		}

		ma.switchContent( target, true, args );
	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cancelling here keeps a pending task from posting results to the destroyed fragment.
		if( task != null && task.getStatus() != AsyncTask.Status.FINISHED )
			task.cancel( true );

		// Bitmaps held by tracked image views are recycled and cleared one by one, with per-view
		// failures ignored; the cache thread is stopped only when at least one view was tracked.
		if( imageViews.size() > 0 )
		{
			ImageView view;
			for( int i = 0; i < imageViews.size(); i++ )
			{
				try
				{
					view = imageViews.get( i );
					Drawable drawable = view.getDrawable();

					if( drawable != null )
						( (BitmapDrawable) drawable ).getBitmap().recycle();

				}
				catch( Exception e )
				{

				}
				imageViews.get( i ).setImageBitmap( null );
			}
			cache.stopThread();
		}
	}

}
