/*
 * Shows a search box styled from the header passed in the launching intent, with a search button
 * and an optional clear button whose icons are fetched as sized PNG previews. Either the
 * keyboard's send action or the search button runs GoToSearch. GoToSearch hides the keyboard and,
 * for a non-empty query, builds a SearchInfo shaped by the configured search type, closes the
 * screen and sends the query as a local broadcast. An empty query just closes the screen.
 */
package com.lanbelix.app.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleSearch;
import com.lanbelix.app.lib.model.definition.PropertiesHeader;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

/**
 * Search screen opened with a "Header" parcelable. On submit it closes itself and broadcasts the
 * query as com.lanbelix.base.UPDATE_ON_LOAD_SECTION.
 */
public class DownloadSearchActivity extends Activity {

	TerraLApplication application;
	PropertiesHeader _section_header;
	ModuleSearch _search;
	CacheManager cache;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.download_search);
		
		// The Header extra is required: without it _section_header is null, and reading its search
		// settings on the next line throws.
		_section_header = getIntent().getParcelableExtra("Header");
		
		_search = _section_header.search;
		
		final EditText editText = (EditText)findViewById(R.id.et_search);
		final ImageView btn_delete = (ImageView)findViewById(R.id.iv_btn_clear);
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
				// Only editor action id 4, the send action, starts the search; returning false for
				// any other action leaves it to the default handling.
				if(actionId == 4) { //send
					GoToSearch();
					return true;
				}
				return false;
			} 
		});
		
		// The clear button only gets a click handler, an icon and extra right padding on the text
		// box when the search settings name a clear-button image.
		if(Utilities.hasValue(_search.clearButton)) {
			
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					editText.setFocusable(true);
					editText.setText("");
				}
			});
			
			// Requests the icon as a PNG preview 50 dp wide and high, converted to pixels for this
			// screen, with the image name URL-encoded as the file parameter.
			String url = "http://img.cdn.example/framework2/ImgPreview.aspx?f=png&w=" + 
					Utilities.dpToPx(this, 50) + "&h=" + 
					Utilities.dpToPx(this, 50) + "&file=" + 
					Utilities.EncodeURL(_search.clearButton);
			ImageLoader.download(this, btn_delete, url, _search.button);

			editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight() + 100, editText.getPaddingBottom());
		}

        ImageView btn_search = (ImageView)findViewById(R.id.iv_btn_search);

        String url = "http://img.cdn.example/framework2/ImgPreview.aspx?f=png&w=" + 
				Utilities.dpToPx(this, 50) + "&h=" + 
				Utilities.dpToPx(this, 50) + "&file=" + 
				Utilities.EncodeURL(_search.button);
		
        cache = new CacheManager(getApplicationContext(), 9);
        
        ImageLoader.download(this, btn_search, url, _search.button);

        // The search icon is tinted with the header's foreground color, matching the header style
        // applied to the bar below.
        Utilities.setColorFilter(btn_search, _section_header.style.foreColor);
        
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	 GoToSearch();
            }
        });
    
        // Colores
		Utilities.setBackgroundColor((LinearLayout) findViewById(R.id.ll_search), _section_header.style);
		Utilities.setStyle(getApplicationContext(), editText, _search.textbox.style);
		
		// Focuses the box and asks for the soft keyboard to be shown, so typing can start as soon
		// as the screen opens.
		editText.requestFocus(); 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	private void GoToSearch() { 
    	
    	Utilities.hideKeyboard(this);
    	
    	TextView tv = (TextView)findViewById(R.id.et_search);
    	
        // An empty query sends nothing and only closes the screen.
        if(Utilities.hasValue(tv.getText().toString())) {
			
        	Intent filter = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");

			Bundle parametros = new Bundle();
			
			parametros.putBoolean("HISTORY", true);
			parametros.putString("TAG", _search.target);
			
			// The search type picks which SearchInfo constructor is used and which search settings
			// travel with the query. Both spellings of subscription are accepted, and an unknown
			// type still sends the broadcast, but without a TOSEARCH entry.
			if(_search.type_search.equals("suscription") || _search.type_search.equals("subscription")) {
				
				parametros.putParcelable("TOSEARCH", new SearchInfo(tv.getText().toString(), _search.data));
			}
			else if(_search.type_search.equals("music")) {
				
				parametros.putParcelable("TOSEARCH", new SearchInfo(tv.getText().toString(), _search.portal_id, _search.types));
			}
			else if(_search.type_search.equals("download")) {
				
				parametros.putParcelable("TOSEARCH", 
										new SearchInfo(tv.getText().toString(), 
												       _search.types, 
												       _search.categories, 
												       _search.sort,
												       _search.prioritized, 
												       _search.suggestions,
												       _search.excategories));
			}
			else if(_search.type_search.equals("all")) {
				
				parametros.putParcelable("TOSEARCH", new SearchInfo(tv.getText().toString()));
			}
			
			filter.putExtras(parametros);
			
			// The screen is finished before the broadcast goes out, so the receiver handles the
			// query after this activity has begun closing.
			this.finish();
			
            LocalBroadcastManager.getInstance(this).sendBroadcast(filter);
        }
        else{ 
            
            finish();
       }
      
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}
}
