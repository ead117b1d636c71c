/*
 * Base activity that picks a starting fragment and lets subclasses react to app-wide events.
 * Subclasses implement switchContent, updateMenu and showError, which three local-broadcast
 * receivers call only while the activity is between onStart and onStop. onCreate sets mContent to
 * a ContentListFragment. When the config has sections, it replaces that with a LoadingFragment for
 * the first section or for the "target" extra, and logs it in the application's loadings. For
 * config type "terra", an accelerometer shake (registered in onResume, removed in onPause) and
 * menu item 0 both open the application's project-selection class. Alertas shows the application's
 * configured alert as a dialog whose buttons track, open links, download APKs or switch sections.
 */
package com.lanbelix.app.lib;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.fragments.ContentListFragment;
import com.lanbelix.app.lib.fragments.LoadingFragment;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.SectionLoaded;
import com.lanbelix.app.lib.util.ShakeDetector;
import com.lanbelix.app.lib.util.Utilities;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Receives the intent of each UPDATE_ON_LOAD_SECTION broadcast, delivered on the main thread
     * while the activity is started; its extras describe the section to show.
     */
    protected abstract void switchContent(Intent intent);

    /**
     * Called from an alert button whose target Utilities.isSection accepts, with that target
     * string as the id.
     */
    protected abstract void switchContent(String id);

    protected abstract void updateMenu();

    protected abstract void showError();

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    /**
     * Fragment chosen in onCreate for subclasses to show; this class never attaches it to a view
     * itself.
     */
    protected Fragment               mContent;

    /**
     * These action strings must match the ones senders use; BuyProcessActivity sends
     * UPDATE_ON_LOAD_SECTION with its purchase extras.
     */
    private final IntentFilter sectionfilter = new IntentFilter( "com.lanbelix.base.UPDATE_ON_LOAD_SECTION" );
    private final IntentFilter showError     = new IntentFilter( "com.lanbelix.base.UPDATE_ON_SHOW_ERROR" );
    private final IntentFilter updateMenuFiler = new IntentFilter( "com.lanbelix.base.BROADCAST_UPDATE_MENU" );

    private final BroadcastReceiver loadSection = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            switchContent(intent);
        }
    };

    private final BroadcastReceiver onShowError = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            showError();
        }
    };

    private final BroadcastReceiver onUpdateMenu = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            updateMenu();
        }
    };

    /**
     * Overridden with an empty body and no super call, so nothing is written to outState,
     * including the "mContent" key that onCreate looks up.
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {

    }

    /**
     * Holds the dialog built by OpenAlert so onDestroy can dismiss it if it is still showing.
     */
    Dialog customDialog;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if ( savedInstanceState != null ) {
            // getFragment returns null when the bundle has no "mContent" entry, which leads to the
            // defaults below.
            mContent = getSupportFragmentManager().getFragment( savedInstanceState, "mContent" );
        }
        if ( mContent == null ) {
            mContent = new ContentListFragment();
                
            //Verify not null.
            if(ConfigManager.getConfig( getApplicationContext() )==null)
            {
                // Returning here also skips CreateShakeDetector; for the "terra" type, onResume
                // builds the detector later because mSensorManager is still null.
                return;
            }

            //Load the first section, or the one requested by the "target" extra
            if(ConfigManager.getConfig( getcontext() ).getAppDefinition().sections.size()>0)
            {
                Bundle params = new Bundle();
                String section = ConfigManager.getConfig( getApplicationContext() ).getAppDefinition().sections.get( 0 ).id ;
                // Example: with sections [a, b] and no extra, params holds only section=a; with
                // extra target=b, params becomes the whole launching extras bundle, target
                // included, plus section=b.
                if(getIntent().hasExtra( "target" ))
                {
                    params = getIntent().getExtras();
                    section = getIntent().getStringExtra( "target" );
                }
                params.putString("section",section);
                TerraLApplication myapp = (TerraLApplication) this.getApplication();
                // Records the section as loading in the application-wide list before the
                // LoadingFragment receives it as the "section" argument.
                myapp.loadings.add( new SectionLoaded( section,null ) );
                mContent = new LoadingFragment();
                mContent.setArguments( params );
            }
        }
        CreateShakeDetector();

    }

    /**
     * Only for the "terra" type, this fetches the accelerometer and builds a ShakeDetector whose
     * listener opens project selection; the listener starts receiving events only when onResume
     * registers it.
     */
    private void CreateShakeDetector()
    {
        if( ConfigManager.getType().equals( "terra" ) )
        {
            // ShakeDetector initialization
            mSensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
            mAccelerometer = mSensorManager
                    .getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener( new ShakeDetector.OnShakeListener()
            {

                @Override
                public void onShake( int count )
                {
                    // only the first shake opens the project selection
                    if(count>1)
                        return;
                    TerraLApplication myapp = (TerraLApplication)BaseActivity.this.getApplication();
                    Intent intent = new Intent( getApplicationContext(), myapp.clsSelProject );
                    // setFlags replaces any flags and addFlags ORs in NEW_TASK. CLEAR_TOP finishes
                    // activities above an existing selection activity in its task instead of
                    // stacking a new copy.
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    startActivity( intent );
                }
            } );
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Receivers live from onStart to onStop, so broadcasts sent while the activity is stopped
        // are dropped for it, not queued.
        LocalBroadcastManager.getInstance( this ).registerReceiver( loadSection, sectionfilter );
        LocalBroadcastManager.getInstance( this ).registerReceiver( onShowError, showError );
        LocalBroadcastManager.getInstance( this ).registerReceiver( onUpdateMenu, updateMenuFiler );
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( loadSection );
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( onUpdateMenu );
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( onShowError );

        // Si vengo desde el PUSH API se borra la URL guardada
        if( !DataManager.Get( getApplicationContext(), "TPUSH_URL_FROM_PUSH_CAMPAIGN" ).equals( "" ) ) {
            // The saved push-campaign URL is blanked on stop only when it is non-empty and the
            // value stored under key "1" equals "1".
            if( DataManager.Get( getApplicationContext(), "1" ).equals( "1" ) ) {
                DataManager.Save( getApplicationContext(), "TPUSH_URL_FROM_PUSH_CAMPAIGN", "" );
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if( ConfigManager.getType().equals( "terra" ) )
        {
            // Recreates the detector when onCreate returned before building it, so the manager is
            // set before registerListener uses it.
            if(mSensorManager==null)
            {
                CreateShakeDetector();
            }
            // SENSOR_DELAY_UI rate; paired with the unregister in onPause so the sensor is not
            // read while the activity is in the background.
            mSensorManager.registerListener( mShakeDetector, mAccelerometer,
                    SensorManager.SENSOR_DELAY_UI );
        }

    }

    @Override
    public void onPause()
    {
        if (ConfigManager.getType().equals( "terra" )){
            // The null check covers pause before any detector was built.
            if(mSensorManager!=null)
            {
                mSensorManager.unregisterListener( mShakeDetector );
            }
        }
        super.onPause();
    }



    @Override
    protected void onRestart()
    {
        super.onRestart();


    }

    @Override
    public void onDestroy() {
        // Dismissed before the activity is torn down so its window is not left attached to a
        // destroyed activity.
        if( customDialog != null && customDialog.isShowing() ) customDialog.dismiss();
        super.onDestroy();
        // Each destroy sends an application/close tracking event, whether the activity is
        // finishing or being recreated.
        TrackingTask task = new TrackingTask( getApplication() );
        task.execute( "application", "close" );
    }


    private Context getcontext()
    {
        return getApplicationContext();
    }
    
    //Adds the menu entry to change the project, only for the terra type
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        if( ConfigManager.getType().equals( "terra" ) )
        {
            String xtitle = getApplicationContext().getResources().getString( R.string.ChangeProject );
            // Uses group 0, item id 0 and order 0; onOptionsItemSelected matches id 0.
            menu.add( 0, 0, 0, xtitle );
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        switch( id )
        {
            case 0:
                TerraLApplication myapp = (TerraLApplication)this.getApplication();
                Intent mintent = new Intent( getApplicationContext(),myapp.clsSelProject );
                // Unlike the shake handler, no flags are set, so a new selection activity is
                // pushed onto the current task.
                startActivity( mintent );
                return true;
        }
            return super.onOptionsItemSelected( item );
    }

    /* Muestra la alerta configurada, si hay alguna */
    public void Alertas() {
        // doInBackground does no work; the AsyncTask only defers the alert check to onPostExecute
        // on the main thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground( Void... params ) {
                return null;
            }

            @Override
            protected void onPostExecute( final String html )
            {
                TerraLApplication myapp = (TerraLApplication) BaseActivity.this.getApplication();
                if( Utilities.hasValue( myapp.alert.message ) ) {
                    OpenAlert();
                }
            }
        }.execute( null, null, null );
    }

    /**
     * Builds a dialog with no title that the back key cannot close, holding the alert title,
     * message and one button per entry in alert.buttons, added in list order to the botonera
     * layout.
     */
    private void OpenAlert() {
        final com.lanbelix.app.lib.TerraLApplication myapp = (com.lanbelix.app.lib.TerraLApplication) BaseActivity.this.getApplication();
        customDialog = new Dialog( BaseActivity.this, R.style.Theme_Dialog_Translucent );
        customDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        customDialog.setCancelable( false );
        customDialog.setContentView( R.layout.alert );
        ((TextView) customDialog.findViewById( R.id.titulo )).setText( myapp.alert.title );
        ((TextView) customDialog.findViewById( R.id.contenido )).setText( myapp.alert.message );
        LinearLayout layout = (LinearLayout) customDialog.findViewById( R.id.botonera );
        //si hay 3 botones
        if( myapp.alert.buttons.size() > 2 ) {
            // Three or more buttons stack vertically; one or two share a row.
            layout.setOrientation( LinearLayout.VERTICAL );
        }
        for( int i=0;i< myapp.alert.buttons.size();++i ) {
            Button tv = new Button( this );
            tv.setText( myapp.alert.buttons.get( i ).label );
            // Weight 1 gives every button an equal share of the row or column.
            tv.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1 ) );
            tv.setBackgroundResource( R.drawable.dialog_button_selector );
            tv.setTextColor( getResources().getColor( R.color.darkblue ) );
            // The index stored as the tag lets the shared listener type find its button entry;
            // onClick reads it back with parseInt on the tag's string form.
            tv.setTag( i );
            tv.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    int id = Integer.parseInt( v.getTag().toString() );

                    //para saber si hizo click en alguno de los botones
                    if(Utilities.hasValue( myapp.alert.buttons.get( id ).trackid )) {
                        //registro del boton de la alerta
                        new TrackingTask( myapp ).execute( "alert",myapp.alert.buttons.get( id ).trackid );
                    }

                    // para distinguir si hace click en un web view o en una seccion
                    if(Utilities.isURI( myapp.alert.buttons.get( id ).target )) {
                        // Logs a "push" event with the alert title and "go/" plus the target, e.g.
                        // target s1 gives "go/s1".
                        new TrackingTask( myapp ).execute( "push", myapp.alert.title,"go/"+myapp.alert.buttons.get( id ).target );
                        // si el target es un apk lo descarga, si no, abre el enlace y sale del app
                        if(myapp.alert.buttons.get( id ).type.equals( "apk" )) {
                            // Hands the URL and tracking id to DownloadApkActivity as "url" and
                            // "metric" extras.
                            Intent intent = new Intent(getcontext(), DownloadApkActivity.class);
                            intent.putExtra("url", myapp.alert.buttons.get(id).target);
                            intent.putExtra("metric", myapp.alert.buttons.get(id).trackid);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else {
                            customDialog.dismiss();
                            Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( myapp.alert.buttons.get( id ).target ) );
                            startActivity( i );
                            // After the view intent starts, closeApp ends this process.
                            closeApp();
                        }

                    } else if(Utilities.isSection( myapp.alert.buttons.get( id ).target )) {
                        new TrackingTask( myapp ).execute( "push", myapp.alert.title,"go/"+myapp.alert.buttons.get( id ).target );
                        customDialog.dismiss();
                        // Section targets replace the content in place and keep the app running.
                        switchContent( myapp.alert.buttons.get( id ).target );
                    } else {
                        // Targets that are neither URI nor section only close the dialog; the
                        // tracking call above still ran if trackid was set.
                        customDialog.dismiss();
                    }

                }
            } );
            layout.addView( tv );
        }
        customDialog.show();
    }

    private void closeApp() {
        // finish() is followed by System.exit(0), which ends the whole process.
        finish();System.exit( 0 );
    }
}
