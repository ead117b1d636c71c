/*
 * Runs a purchase screen with no title bar. It reads a product id, a module, a section id, an
 * optional feed item and a checkbox flag from the launching intent, then shows a
 * BuyLoadingFragment in content_frame. Fragments read these values through the iBaseActivity and
 * iBuyActivity getters and swap the displayed fragment with setContent. loadSectionMSISDN finishes
 * this activity and broadcasts UPDATE_ON_LOAD_SECTION, which BaseActivity subclasses receive. A
 * feed item in the intent marks the purchase as music; that changes how the module is cast and
 * adds the item to the broadcast.
 */
package com.lanbelix.app.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.fragments.BuyLoadingFragment;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.interfase.iBuyActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.Utilities;

public class BuyProcessActivity extends FragmentActivity implements iBaseActivity, iBuyActivity {

	protected String   _productId;
	protected IFeed    _module;
	protected boolean  _checkbox_cp;
    protected Section _section;
    protected IFeed _itemMusic;

	protected Fragment mContent;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	
		// Must run before setContentView further down, or the window rejects the feature request.
		requestWindowFeature( Window.FEATURE_NO_TITLE ); 
	
		ConfigManager.setDimensions( this );
	
		//get the library arguments
		_productId   = getIntent().getStringExtra( "id" );
		_module      = getIntent().getParcelableExtra( "module" );
		String _id   = getIntent().getStringExtra( "section" );

        if(getIntent().hasExtra( "feedItem" )){
            _itemMusic = getIntent().getParcelableExtra( "feedItem" );
        }

        // The "section" id is resolved to its Section through Utilities.GetMenuItem.
        _section = Utilities.GetMenuItem( getApplicationContext(), _id );
		
	    _checkbox_cp = getIntent().getBooleanExtra( "checkbox_cp", false );
		
		// The field is unset on every new instance, so onCreate always starts with the loading
		// fragment.
		if ( mContent == null ) {
		  //use a loading spinner while we fetch the requested section
			mContent = new BuyLoadingFragment();
		}

		setContentView( R.layout.content_frame_simple );

		loadFrame();

		//hide top navigation
		try {
			// If the layout has no topbar_area, the null result throws and the empty catch ignores
			// it.
			findViewById( R.id.topbar_area ).setVisibility( View.GONE );
		} catch ( Exception e ) { }
	}

	/**
	 * Puts mContent into content_frame unless the activity is already finishing; a null fragment
	 * finishes the activity.
	 */
	private void loadFrame() {
		if ( mContent != null )
		{
			if(!isFinishing()){
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction().replace( R.id.content_frame, mContent ).commit();
			}
		}
		else {
			//lost the fragment, get out of here
			finish();
		}
	}

	@Override
	public IFeed getModel() {
		return _module;
	}

	@Override
	public String getProductId() {
		return _productId;
	}

	@Override
	public boolean getCheckboxValue() {
		return _checkbox_cp;
	}

	@Override
	public void loadSectionMSISDN()
	{
        String TAG = "";
        // Music purchases carry a ModuleDownloadMusicDetail, others a ModuleDownloadDetail; both
        // supply the nomsisdn tag.
        if(isMusic()){
            TAG = ((ModuleDownloadMusicDetail)_module).nomsisdn;
        }
        else{
            TAG = ((ModuleDownloadDetail)_module).nomsisdn;

        }

		if ( !Utilities.hasValue( TAG ) )
		{
			finish();
		}

		Intent  intent = new Intent( "com.lanbelix.base.UPDATE_ON_LOAD_SECTION" );
		Bundle  params = new Bundle();
		params.putBoolean( "HISTORY", false );
		params.putString( "TAG", TAG );
		params.putString( "id", _productId );
		params.putString( "id_tag", _section.id );
        // The checkbox goes out as "1" when checked and "-0" otherwise.
        params.putString( "id_cp", _checkbox_cp ? "1" : "-0" );
        if(isMusic()){
            params.putParcelable( "feedItem", _itemMusic );
        }

        TerraLApplication myapp = (TerraLApplication)this.getApplication();

		intent.putExtras( params );

		// finish() comes before the broadcast; LocalBroadcastManager delivers it later on the main
		// thread to any started receiver.
		finish();
		LocalBroadcastManager.getInstance( this ).sendBroadcast( intent );		
	}
	
	@Override
	public void setContent( Fragment fragment ) {
		// A null fragment is ignored and the current content stays.
		if ( fragment == null ) {
			return;
		}
		mContent = fragment;
		loadFrame();
	}

    @Override
    public Section getSection() {
        return _section;
    }


    @Override
    public void setSection( Section section ) {

    } 

    @Override
    public void switchContent( String id ) {

    }

    @Override
    public void switchContent( String id, boolean useBack, Bundle params ) {

    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {

    }

    @Override
    public String getPortalId() {
        // Casts the feed item to Music; it only has a value when isMusic is true.
        return ((Music)_itemMusic).portal_id;
    }

    @Override
    public boolean isMusic() {
        return _itemMusic != null;
    }

    @Override
    public Section getSectionDetail() {
        return null;
    }

    @Override
    public String getType() {
        return "buy";
    }
}
