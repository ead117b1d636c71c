/*
 * Hosts one content fragment in a single frame and keeps a navigation history in the application's
 * loadings list, which the back key walks backwards. switchContent routes a target in one of three
 * ways. Section targets load a LoadingFragment, record history and broadcast a title update; app
 * targets load another project definition; downloadcms targets are split into a tag and id and
 * routed again. On first creation it also starts notification registration when needed. For the
 * terra type it adds a menu item and a shake gesture that both open the project selection screen.
 */
package com.lanbelix.app.lib;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.fragments.ContentListFragment;
import com.lanbelix.app.lib.fragments.LoadingFragment;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.AppManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.AppSettings;
import com.lanbelix.app.lib.model.SectionLoaded;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.services.TPNRegisterNotificationService;
import com.lanbelix.app.lib.util.ShakeDetector;
import com.lanbelix.app.lib.util.Utilities;

public class SimpleMainActivity extends DefaultFragmentActivity implements iBaseActivity {
	
	protected Section currectSection;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private ShakeDetector mShakeDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    ConfigManager.setDimensions(this);
	    
	    // A fragment saved under mContent is reused, so the default content below is only built on
	    // a fresh start.
	    if (savedInstanceState != null) mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
	    
	    if (mContent == null) {
	    	mContent = new ContentListFragment();
	    	
	    	if(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().sections.size() > 0) {
	    		
	    		Bundle parameters = new Bundle();

	    		TerraLApplication application = (TerraLApplication)this.getApplication();
	    		String target 			    = ConfigManager.getConfig(getApplicationContext()).getAppDefinition().sections.get(0).id;
	    		// The first section is seeded into history with no extras before any intent target
	    		// is applied, so backing out of a target given in the intent returns to the first
	    		// section.
	    		application.loadings.add(new SectionLoaded(target, null)); 
	    		
	    		// Abre el tag que por parametro le hayan enviado
	    		if(getIntent().hasExtra("target")) {
	    			// When a target is given, the whole intent extras bundle becomes the fragment
	    			// arguments, and the section key is added to it.
	    			parameters = getIntent().getExtras();
		    		target = getIntent().getStringExtra("target");
	    		}
	    		
	    		parameters.putString("section", target);
	    		
	    		mContent = new LoadingFragment();
			    mContent.setArguments(parameters);
	    	}
	    	
		    setContentView(R.layout.content_frame_simple);
		    
		    loadFrame();
		}
	    
	    // Servicio de Alertas para este tipo de proyecto
	    Alertas();
	    
	    // Registra las notificaciones la primera vez o si falta algun registro
	    if(AppSettings.isFirsTime()) {
	    	
	    	// The first-run flag is cleared before the service starts, so the full registration
	    	// with NOTIF_INFO runs once.
	    	AppSettings.setFistTime(false);
	    	
	    	Intent service = new Intent(this, TPNRegisterNotificationService.class);
	    	service.putExtra("NOTIF_INFO", true);
	    	service.putExtra("NOTIF_CLEAR", true);
            this.startService(service);
	    }
	    else if(AppSettings.isNotificationActive()) {
	    	
	    	// Registration is repeated only when some enabled notification kind (broadcast, signed
	    	// or unsigned) has no registration yet.
	    	if((AppSettings.isNotificationBrodcastActive() && !AppSettings.isServiceBrodcastRegister()) ||
			   (AppSettings.isNotificationSignedActive() && !AppSettings.isServiceSignedRegister()) ||
			   (AppSettings.isNotificationUnsignedActive() && !AppSettings.isServiceUnsignedRegister())) {
	    		
	    		AppSettings.setNoChages(true);
	    		
	    		Intent service = new Intent(this, TPNRegisterNotificationService.class);
	    		service.putExtra("NOTIF_CLEAR", true);
	    		this.startService(service);
	    	}
	    }
	    
	    if(ConfigManager.getType().equals("terra")) {

	    	// ShakeDetector initialization
	    	mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    	mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    	 
	    	
	    	mShakeDetector = new ShakeDetector();
	    	mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

	    	  @Override
	    	  public void onShake(int count) {
	    		  
	    		  // A count above 1 is ignored, so only the first shake of a series opens project
	    		  // selection. The flags clear activities above it and allow starting from the
	    		  // application context.
	    		  if(count > 1)
	    			 return;
	    		  
	    		  TerraLApplication application = (TerraLApplication)getApplication();
	    		  
	    		  Intent intent = new Intent(getApplicationContext(), application.clsSelProject);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent); 
	    	  }
	    	});
	    }
	}
	
	
	@Override
	public void onBackPressed() {
		
		TerraLApplication application = (TerraLApplication)this.getApplication();
		int count = application.loadings.size();
		
		// With two or more entries, the last is dropped and the one before it is reloaded with its
		// stored extras. Since that is the same bundle the entry holds, the search clause in
		// addHistory does not re-add it. With one entry or none, Utilities.Alert is shown instead.
		if(count > 1) {
			String target 	= application.loadings.get(count - 2).target;
			Bundle extra 	= application.loadings.get(count - 2).extras;		

			application.loadings.remove(count - 1);	
			
			switchContent(target, true, extra);
		}
		else {
			
			Utilities.Alert(this);
		}
	}
	
	private void loadFrame() {
		// Does nothing while mContent is null; otherwise it swaps the frame's fragment for it.
		if(mContent != null) {
			
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.content_frame, mContent)
			.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(ConfigManager.getType().equals("terra"))
		{
			// Menu item id 0 exists only for the terra type and is handled in
			// onOptionsItemSelected.
			menu.add(0, 0, 0, getApplicationContext().getResources().getString(R.string.ChangeProject));
		}
		
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle action buttons
	    switch(item.getItemId()) {
	    
	    	case 0:
				// Abre la actividad para seleccionar proyecto
				TerraLApplication application = (TerraLApplication)this.getApplication();
				
				// Unlike the shake handler, this opens project selection without task or clear-top
				// flags.
				Intent i = new Intent(getApplicationContext(), application.clsSelProject);
				startActivity(i); 
				
				return true; 
	    	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
		
	@Override
	public void setContent(Fragment fragment) {
		if(fragment == null) return;
		
		mContent = fragment;
		loadFrame();
	}
	
	@Override
	public Section getSection() {
		return currectSection;
	}
	
	@Override
	public void setSection(Section section) {
		currectSection = section;
	}
	
	@Override
	public Section getSectionDetail() {
		return currectSection;
	}
	
	@Override
	public void switchContent(Intent intent) {
		
		// The intent's TAG extra is the target, and all its extras are passed on as the bundle.
		switchContent(intent.getStringExtra("TAG"), true, intent.getExtras());
	}
	
	@Override
	public void switchContent(String target) {

		switchContent(target, true, null);
	}
	
	public void switchContent(String target, boolean addToHistory) {
		
		switchContent(target, addToHistory, null);
	}
	
	@Override
	public void switchContent(String target, boolean addToHistory, Bundle extra) {
		
		TerraLApplication application = (TerraLApplication)this.getApplication();
		
		if(Utilities.isSection(target)) {
			
			if(extra == null) 
				extra = new Bundle();
			
			// The caller's bundle is modified in place, and the same object becomes both the
			// fragment arguments and the history entry's extras.
			extra.putString("section", target);
			
			mContent = new LoadingFragment();
			mContent.setArguments(extra);
			
			// A HISTORY extra overrides addToHistory; the parameter is only the default when the
			// bundle has no such key.
			if(extra.getBoolean("HISTORY", addToHistory)) {
				// Añade el target y los extras a la lista 
				// para mantener orden del historico
				addHistory(application, target, extra);
			}
			
			Intent intent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
			intent.putExtra("TAGNAME", target);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			loadFrame();
		}
		else if(target.toLowerCase().contains("app:")) {
			new AppManager(this).LoadDefinition(Utilities.getProjectId(target), ConfigManager.getProjectState());
		}
		else if(target.toLowerCase().contains("downloadcms:")) {
			
			// Lowercasing happens before splitting, so the tag and id come out lowercase. For
			// example, "downloadCMS:News,42" becomes ["downloadcms", "news,42"], then params
			// ["news", "42"], and routes "news" with TAG news and id 42. Targets without a part
			// after the colon or without a comma are ignored.
			String[] lowerContent = target.toLowerCase().split(":");
				
			if(lowerContent.length > 1) {
					
				String[] params = lowerContent[1].split(",");
				
				if(params.length > 1) {
				
					Bundle content = new Bundle();
					content.putString("TAG", params[0]);
					content.putString("id", params[1]);
					
					switchContent(params[0], true, content);
				}
			}
		}
	}

	/**
	 * Appends unless the last entry has the same target and id. A missing id compares as "".
	 * Searches (TOSEARCH) are appended unless the last entry itself is being reopened.
	 */
	public static void addHistory(TerraLApplication application, String target, Bundle extras) { 
		if(application.loadings.size() == 0) {
			application.loadings.add(new SectionLoaded(target, extras));
		}
		else {
				
			// Obtiene la ultima entrada
			SectionLoaded sl = application.loadings.get(application.loadings.size() - 1);
					
			boolean itsearch = extras.containsKey("TOSEARCH");
					
			String id = "";		
			if(extras != null && extras.containsKey("id"))
				id = extras.getString("id");
			
			// Si target o id son diferentes, o es una busqueda, agrega la entrada nueva
			if(!sl.target.equals(target) || !sl.id.equals(id) || (itsearch && sl.extras != extras)) {
				// Example: the last entry is news with id 42. Routing news with id 42 and no
				// TOSEARCH adds nothing, while id 43 adds an entry. A search is added unless its
				// bundle is the very object the last entry holds.
				application.loadings.add(new SectionLoaded(target, extras));
			}
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// The sensor fields are only created for the terra type, so the listener is registered
		// here and removed in onPause under the same check.
		if(ConfigManager.getType().equals("terra")) {
			// Register the shake detector
			mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onPause() {
		
		if(ConfigManager.getType().equals("terra")) {
			// Unregister the shake detector
			mSensorManager.unregisterListener(mShakeDetector);
		}
		super.onPause();
	}

	@Override
	public String getType() {
		// Always reports an empty type string.
		return "";
	}
}
