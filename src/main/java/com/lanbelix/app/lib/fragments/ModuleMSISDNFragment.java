/*
 * Collects a phone number, plus an optional area code and PIN, checks it through a background
 * validation call, and routes the app by the code that comes back. onCreateView reads the module
 * definition from the arguments and sizes and styles the inputs from it. It then fills the inputs
 * from a stored, ciphered number and wires two buttons, each of which starts a background task.
 * Each task builds country code + area code + number, runs FeedCMS.Validation off the main thread,
 * and then passes the feed to ProcesaResult on the main thread. ProcesaResult looks the result
 * code up first in the validation section's mapping and then in the app definition's mapping; if
 * neither matches, it shows a message or swaps the number step for the PIN step. The dialog of the
 * most recently started task is kept in a shared field so onDetach can close it.
 */
package com.lanbelix.app.lib.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedCMS;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.ModuleMsisdn;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleMSISDNFragment extends Fragment {
	
	
	/**
	 * The bundle must carry a ModuleMsisdn-backed module under "module", because onCreateView
	 * reads it without a null check.
	 */
	public static Fragment newInstance(Bundle p) {
		ModuleMSISDNFragment fragment = new ModuleMSISDNFragment();
		fragment.setArguments(p);
		return fragment;
	}

	TerraLApplication app;
	Context _context;
	EditText _areacode;
	EditText _msisdn;
	EditText _pin;
	TextView _ask_pin;
	TextView _message;
	View rootView;
	/**
	 * Its item is cast to ModuleMsisdn throughout the class, so any other item type throws
	 * ClassCastException.
	 */
	com.lanbelix.app.lib.model.definition.Module _moduleItem;
	String _download_id;
	String _download_tag;
	String _download_cp;
	String _wb_url;
	FeedItem _download_item;
	RelativeLayout _section_msisdn;
	RelativeLayout _section_pin;
	RelativeLayout _section_subscribed;
	/**
	 * Holds only the latest task's dialog; a dialog from an earlier task is reached only through
	 * that task's own field.
	 */
	ProgressDialog _progressDialog;
	public ModuleMSISDNFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		
		this.rootView = inflater.inflate(R.layout.list_msisdn_item, container,
				false);

		this._context = getActivity().getApplicationContext();
		app = (TerraLApplication) getActivity().getApplication();
		
		this._moduleItem = getArguments().getParcelable("module");
		this._download_id = getArguments().getString("download_id");
		this._download_tag = getArguments().getString("download_tag");
		this._download_cp = getArguments().getString("download_cp");
		this._wb_url = getArguments().getString("wb_url");
		if (getArguments().containsKey("download_itemMusic")) {
			this._download_item = getArguments().getParcelable(
					"download_itemMusic");
		}

		

		// The host activity must implement iBaseActivity, or this cast throws.
		iBaseActivity cb = (iBaseActivity) getActivity();
		Section _section = cb.getSection();

		Utilities.setBackgroundColor(this.rootView, _section.style);


		_areacode = (EditText) rootView.findViewById(R.id.txt_areacode);
		_msisdn = (EditText) rootView.findViewById(R.id.txt_msisdn);
		_pin = (EditText) rootView.findViewById(R.id.txt_nip);
		_ask_pin = (TextView) rootView.findViewById(R.id.tv_ask_pin);
		_section_msisdn = (RelativeLayout) rootView.findViewById(R.id.ll_section_msisdn);
		_section_pin = (RelativeLayout) rootView.findViewById(R.id.ll_section_pin);


		_message = (TextView) rootView.findViewById(R.id.tv_message);
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(_areacode, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(_msisdn, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInput(_pin, InputMethodManager.SHOW_IMPLICIT);
		
		Button _accept = (Button) rootView.findViewById(R.id.btn_accept);
		Button _accept_pin = (Button) rootView.findViewById(R.id.btn_accept_pin);
		ModuleMsisdn mc = (ModuleMsisdn) _moduleItem.item;
		
		// The area code input exists for the user only when the module gives it a positive length.
		this._areacode.setVisibility((mc.msisdn_area_code>0)?View.VISIBLE:View.GONE);
		
		// The minimum width is about half the digit count, computed in integer arithmetic, so
		// length 10 gives 11/2 = 5 ems and length 7 gives 8/2 = 4; LengthFilter caps typing at
		// msisdn_length characters.
		this._msisdn.setMinEms(Math.round((mc.msisdn_length+1)/2));
		this._msisdn.setFilters(new InputFilter[] {
			    new InputFilter.LengthFilter(mc.msisdn_length)
			});
		
		if (mc.msisdn_area_code>0) {
			this._areacode.setMinEms(Math.round((mc.msisdn_area_code+1)/2));
			this._areacode.setFilters(new InputFilter[] {
				    new InputFilter.LengthFilter(mc.msisdn_area_code)
				});
		}

		// When the PIN is disabled, the PIN input keeps its layout defaults.
		if (mc.pin_enabled) {
			this._pin.setMinEms(Math.round((mc.pin_length+1)/2));
			this._pin.setFilters(new InputFilter[] {
				    new InputFilter.LengthFilter(mc.pin_length)
				});
		}
		
		
		_accept.setText(mc.button.label);
		_accept_pin.setText(mc.button.label);
		
		Utilities.setStyle(_accept, mc.button.style);
		Utilities.setStyle(_accept_pin, mc.button.style);

		Utilities.setStyle(_context,_msisdn, mc.textbox.style);
		Utilities.setStyle(_context,_areacode, mc.textbox.style);
		Utilities.setStyle(_context,_pin, mc.textbox.style);
		Utilities.setStyle(_context,_ask_pin, ConfigManager.getConfig(_context.getApplicationContext()).getAppDefinition().style);
		
		// The PIN hint stays hidden until a "pin" result arrives from the number step.
		this._ask_pin.setVisibility(View.GONE);
		this._ask_pin.setText(mc.pin_ask);
		
		_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click clears the old message and starts a new task, so several quick clicks
				// start several validations.
				_message.setText("");
				new ValidationMSISDN().execute();
			}

		});
		
		
		_accept_pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_message.setText("");
				new ValidationPIN().execute();
			}

		});



		load_msisdn();
		
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A task that finishes after detach returns before dismissing its dialog, so a dialog that
		// is still showing is closed here instead.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}
	
	
	private void load_msisdn() {
		// The number is stored under "validation.msisdn" in the private file named packageName +
		// ".data", ciphered with the config attribute "duid" as key.
		SharedPreferences _mPref = ((TerraLApplication) _context.getApplicationContext()).getSharedPreferences(_context.getPackageName() + ".data", Context.MODE_PRIVATE);

		String msisdn = _mPref.getString("validation.msisdn", "");
		if (Utilities.hasValue(msisdn)) {
			try {
				// If decryption throws, the raw stored string is parsed as it is.
				msisdn = Cipher.decryptString((String) ConfigManager.getConfig(_context.getApplicationContext()).getAttribute("duid"),msisdn);
			} catch (Exception e) {
			}

			String _areacode = "";
			ModuleMsisdn mc = (ModuleMsisdn) _moduleItem.item;
			String number = msisdn;
			// The last msisdn_length characters form the number and the area code lies just before
			// them; for a stored value of "4455512345678" with lengths 8 and 3, number =
			// substring(5) = "12345678" and area code = substring(2,5) = "555". A shorter value is
			// used whole.
			if (msisdn.length()-mc.msisdn_length >= 0) {
				number = msisdn.substring(msisdn.length()-mc.msisdn_length);
			}
			
			// Only the number is stripped of newlines and trimmed; the area code is not.
			number = number.replace("\n", "").trim();

			if (Utilities.hasValue(number)) {
				this._msisdn.setText(number);
			}
			
			// the area code sits right before the number in the stored value
			if (mc.msisdn_area_code > 0 && msisdn.length()-mc.msisdn_length-mc.msisdn_area_code >= 0) {
				_areacode = msisdn.substring(
						msisdn.length()-mc.msisdn_length-mc.msisdn_area_code,msisdn.length()-mc.msisdn_length
						);
				if (Utilities.hasValue(_areacode)) {
					this._areacode.setText(_areacode);
				}
			}
			
		}
	
	}

	/**
	 * pin tells whether the result came from the PIN step, which changes how the "pin" code is
	 * handled.
	 */
	private void ProcesaResult(FeedCMS e,boolean pin) {
		ModuleMsisdn mm = (ModuleMsisdn) this._moduleItem.item;
		
		String code = e.getCode();
		
		Utilities.hideKeyboardFocus(this.getActivity());
		
		if (code.equals("ok")) {
			// On "ok" the app moves to the validation section if it has one, and otherwise to the
			// current section, by its id.
			Section _section = (app.sectionValidation!=null)?app.sectionValidation:((iBaseActivity) getActivity()).getSection();
			switchFragment(_section.id);
			return;
		} else {
			if (app.sectionValidation!=null) {
				// The substring test is only a quick filter; json.has decides, and a JSON parse
				// error falls through to the app-level mapping.
				if (app.sectionValidation.validation.jsonString.indexOf(code)>=0) {
					try {
						JSONObject json = new JSONObject(app.sectionValidation.validation.jsonString);
						if (json.has(code)) {
							switchFragment(json.getString(code));
							return;
						}
					} catch (JSONException e1) {
					}
				}
			}
		
			// The app definition's mapping is used only when the section mapping did not redirect.
			if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().validation.jsonString.indexOf(code)>=0) {
				try {
					JSONObject json = new JSONObject(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().validation.jsonString);
					if (json.has(code)) {
						switchFragment(json.getString(code));
						return;
					}
				} catch (JSONException e1) {
				}
			
			}
			
			if (code.equals("nok")) {
				_message.setText(getResources().getString(R.string.validation_error_nok));		
			} else if (code.equals("pin")) {
				// A "pin" result from the number step moves the user to the PIN step; the same
				// result from the PIN step counts as a wrong PIN.
				if (pin) {
					_message.setText(mm.pin_error);
				} else {
					_message.setText("");	
					this._section_msisdn.setVisibility(View.GONE);
					this._section_pin.setVisibility(View.VISIBLE);
					this._ask_pin.setVisibility(mm.pin_enabled?View.VISIBLE:View.GONE);
				}
			} else if (code.equals("invalidpin")) {
				_message.setText(mm.pin_error);
			} else if (code.equals("nomsisdn")) {		
				_message.setText(getResources().getString(R.string.validation_error_nomsisdn));
			} else if (code.equals("pa")) {	
				_message.setText(getResources().getString(R.string.validation_error_pa));		
			} else if (code.equals("na")) {		
				_message.setText(getResources().getString(R.string.validation_error_na));
			} else {
				_message.setText(getResources().getString(R.string.validation_error));
			}
		}
	}
	
	
	
	/**
	 * "/" means stay on the current screen; a URI opens with ACTION_VIEW, and any other value is
	 * passed as a tag to the host's switchContent.
	 */
	private void switchFragment(String menutag) {
		// This runs after background work, so the fragment may already be detached.
		if (getActivity() == null)
			return;
		
		if (menutag.equals("/")) return;

		if (Utilities.isURI(menutag)) {
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(menutag)));
		} else {
			((iBaseActivity) getActivity()).switchContent(menutag);
		}
	}
	
	/**
	 * The fields are set when the task is built on the main thread inside the click handler, so
	 * the module and feed are captured at click time.
	 */
	private class ValidationPIN extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		com.lanbelix.app.lib.model.FeedCMS _feed = new com.lanbelix.app.lib.model.FeedCMS(_context,((ModuleMsisdn) _moduleItem.item).pin_enabled);
		ModuleMsisdn _moduleMsisdn = (ModuleMsisdn) _moduleItem.item;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
			// Kept in the shared field so onDetach can dismiss it if the fragment goes away
			// mid-call.
			_progressDialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String areacode = _areacode.getText().toString();
			String msisdn = _msisdn.getText().toString();
			String pin = _pin.getText().toString();
			
			// Plain concatenation, so with country code "1", an empty area code and "12345678",
			// the value sent is "112345678".
			_feed.set_msisdn(_moduleMsisdn.msisdn_country_code+areacode + msisdn);
			_feed.set_pin(pin);
			_feed.set_subscription(_moduleMsisdn.subscription);

			_feed.Validation();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The tracking event is sent before the detach check, so it is recorded even when the
			// result is dropped.
			new TrackingTask(app).execute("application", "validation", "pin");
			if (getActivity() == null)
				return;
			dialog.dismiss();
			ProcesaResult(_feed,true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}
	}


	private class ValidationMSISDN extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		com.lanbelix.app.lib.model.FeedCMS _feed = new com.lanbelix.app.lib.model.FeedCMS(_context,((ModuleMsisdn) _moduleItem.item).pin_enabled);
		ModuleMsisdn _moduleMsisdn = (ModuleMsisdn) _moduleItem.item;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "",	getString(R.string.wait), false);
			_progressDialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String areacode = _areacode.getText().toString();
			String msisdn = _msisdn.getText().toString();
			
			_feed.set_msisdn(_moduleMsisdn.msisdn_country_code+areacode + msisdn);
			
			// Without a PIN step, the feed is told to reset on an ok result, because this is the
			// only validation call the user will make.
			if (!((ModuleMsisdn) _moduleItem.item).pin_enabled) _feed.setResetIfOK(true);

			_feed.Validation();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			new TrackingTask(app).execute("application", "validation", "msisdn");
			if (getActivity() == null)
				return;
			dialog.dismiss();
			ProcesaResult(_feed,false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}
	}

	

}
