/*
 * Abstract base for fragment activities that hand each UPDATE_ON_LOAD_SECTION broadcast intent to
 * switchContent and can show the application's configured alert. Unlike BaseActivity, the receiver
 * is registered in onStart but only removed in onDestroy, so section broadcasts still reach a
 * stopped activity. Alertas waits for the main thread and opens OpenAlert's dialog when the alert
 * has a message. Each dialog button closes it, is tracked, and then opens a link, downloads an APK
 * or switches to a section. Stopping clears the saved push-campaign URL under the same test as
 * BaseActivity, and destroying sends an application close tracking event.
 */
package com.lanbelix.app.lib;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.util.Utilities;

public abstract class DefaultFragmentActivity extends FragmentActivity {

    /**
     * Receives the broadcast intent on the main thread, including while the activity is stopped.
     */
    protected abstract void switchContent( Intent intent );
    /**
     * Called with an alert button's target when Utilities.isSection accepts it.
     */
    protected abstract void switchContent( String id );

    /**
     * Not assigned in this class; subclasses fill it.
     */
    protected          Fragment       mContent;
    private final IntentFilter sectionfilter = new IntentFilter( "com.lanbelix.base.UPDATE_ON_LOAD_SECTION" );

    private final BroadcastReceiver loadSection = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            switchContent( intent );
        }
    };

    /**
     * Empty body without a super call, so no instance state is saved here.
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {

    }

    Dialog customDialog;


    @Override
    public void onStart() {
        super.onStart();
        // the receiver stays registered until onDestroy, so avoid registering it twice
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( loadSection );
        // On the first onStart the unregister targets a receiver that is not yet registered, which
        // LocalBroadcastManager ignores without error.
        LocalBroadcastManager.getInstance( this ).registerReceiver( loadSection, sectionfilter );
    }

    @Override
    public void onStop() {
        super.onStop();

        // Si vengo desde el PUSH API se borra la URL guardada
        if( !DataManager.Get( getApplicationContext(), "TPUSH_URL_FROM_PUSH_CAMPAIGN" ).equals( "" ) ) {
            // The saved URL is blanked only when it is non-empty and the value under key "1"
            // equals "1".
            if( DataManager.Get( getApplicationContext(), "1" ).equals( "1" ) ) {
                DataManager.Save( getApplicationContext(), "TPUSH_URL_FROM_PUSH_CAMPAIGN", "" );
            }
        }
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
                
        
    }

    @Override
    public void onDestroy() {
        // Dismissed before teardown so the dialog window is not left attached to a destroyed
        // activity.
        if( customDialog != null && customDialog.isShowing() ) {
            customDialog.dismiss();
        }
        super.onDestroy();
        TrackingTask task = new TrackingTask(getApplication());
        task.execute("application", "close");
        // Removes the receiver that stayed registered through every stop since onStart.
        LocalBroadcastManager.getInstance( this ).unregisterReceiver( loadSection );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Context getcontext()
    {
        return getApplicationContext();
    }

    /* Muestra la alerta configurada, si hay alguna */
    public void Alertas() {
        // The background step returns null; onPostExecute runs the message check on the main
        // thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground( Void... params ) {
                return null;
            }

            @Override
            protected void onPostExecute( final String html )
            {
                TerraLApplication myapp = (TerraLApplication) DefaultFragmentActivity.this.getApplication();
                if( Utilities.hasValue( myapp.alert.message ) ) 
                {
                    OpenAlert();
                }
            }
        }.execute( null, null, null );
    }

    /**
     * Same dialog as in BaseActivity, but every button click dismisses it first.
     */
    private void OpenAlert() {
        final TerraLApplication myapp = (TerraLApplication) DefaultFragmentActivity.this.getApplication();
        customDialog = new Dialog( DefaultFragmentActivity.this, R.style.Theme_Dialog_Translucent );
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
            tv.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1 ) );
            tv.setBackgroundResource( R.drawable.dialog_button_selector );
            tv.setTextColor( getResources().getColor( R.color.darkblue ) );
            // The index is stored as the tag so onClick can find the matching entry in
            // alert.buttons.
            tv.setTag( i );
            tv.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Dismissing up front means APK downloads and unrecognized targets also close
                    // the dialog.
                    customDialog.dismiss();
                    int id = Integer.parseInt( v.getTag().toString() );

                    //para saber si hizo click en alguno de los botones
                    if(Utilities.hasValue( myapp.alert.buttons.get( id ).trackid )) {
                        //registro del boton de la alerta
                        new TrackingTask( myapp ).execute( "alert",myapp.alert.buttons.get( id ).trackid );
                    }

                    // para distinguir si hace click en un web view o en una seccion
                    if(Utilities.isURI( myapp.alert.buttons.get( id ).target )) {
                        // Logs "push" with the alert title and "go/" plus the target before acting
                        // on it.
                        new TrackingTask( myapp ).execute( "push", myapp.alert.title,"go/"+myapp.alert.buttons.get( id ).target );
                        // si el target es un apk lo descarga, si no, abre el enlace y sale del app
                        if(myapp.alert.buttons.get( id ).type.equals( "apk" )) {
                            // The download activity receives the URL and tracking id as "url" and
                            // "metric" extras.
                            Intent intent = new Intent(getcontext(), DownloadApkActivity.class);
                            intent.putExtra("url", myapp.alert.buttons.get(id).target);
                            intent.putExtra("metric", myapp.alert.buttons.get(id).trackid);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        else {
                            Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( myapp.alert.buttons.get( id ).target ) );
                            startActivity( i );
                            // After the view intent starts, the whole process exits.
                            closeApp();
                        }
                    } else if(Utilities.isSection( myapp.alert.buttons.get( id ).target )) {
                        new TrackingTask( myapp ).execute( "push", myapp.alert.title,"go/"+myapp.alert.buttons.get( id ).target );
                        // Section targets replace the content and keep the app running.
                        switchContent( myapp.alert.buttons.get( id ).target );
                    }
                }
            } );
            layout.addView( tv );
        }
        customDialog.show();
    }

    private void closeApp() {
        finish();
        // System.exit(0) ends the process right after finish(), along with every activity in it.
        System.exit( 0 );
    }
}
