/*
 * Runs a two-step phone number check: the user enters a number, optionally with an area code, and
 * then a PIN, and each step is sent through FeedCMS.Verification. onCreateView reads the module
 * definition and download arguments, sizes and styles the inputs, prefills the number with
 * load_msisdn and wires the buttons. VerificationMSISDN and VerificationPIN make their request off
 * the UI thread, then both hand their FeedCMS to ProcesaResult. ProcesaResult either moves on to
 * the next content or switches between the number and PIN sections. The shared _progressDialog
 * field lets onDetach dismiss whichever task's dialog is still open.
 */
package com.lanbelix.app.lib.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedCMS;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.SectionLoaded;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleVerifyMsisdn;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.HelperDownload;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class ModuleVerifyMsisdnFragment extends Fragment {

	View rootView;

	ImageView _msisdnAsk;
	ImageView _pinAsk;
	EditText _msisdn;
	EditText _areacode;
	EditText _pin;
	ImageButton _msisdnButton;
	ImageButton _pinButton;
	ImageButton _pinButtonResend;
	LinearLayout _sectionMsisdn;
	LinearLayout _sectionPin;
	LinearLayout _sectionMessageTop;
	LinearLayout _sectionMessageBottom;
	TextView _messageTextBottom;
	ImageView _messageBottom;

	TextView _messageError;
	ImageView _messageErrorImage;
	Module _moduleItem;
	Context _context;
	TerraLApplication application;

	/**
	 * Download context copied from the arguments; when _download_id or _wb_url has a value, a
	 * successful check resumes that download instead of switching to the last loaded section.
	 */
	String _download_id;
	String _download_tag;
	String _wb_url;
	IFeed _download_item;
	String _download_cp;
	/**
	 * Holds the dialog of the most recently started task, whichever of the two it is, so onDetach
	 * can close it.
	 */
	ProgressDialog _progressDialog;

	/**
	 * The bundle must carry a "module" parcelable whose item is a ModuleVerifyMsisdn.
	 * "download_id", "download_tag", "wb_url", "download_itemMusic" and "download_cp" are
	 * optional.
	 */
	public static ModuleVerifyMsisdnFragment newInstance(Bundle bundle) {
		ModuleVerifyMsisdnFragment f = new ModuleVerifyMsisdnFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.list_verify_msisdn_item, container,
				false);
		_context = getActivity().getApplicationContext();

		application = (TerraLApplication) getActivity().getApplication();

		_moduleItem = getArguments().getParcelable("module");

		_download_id = getArguments().getString("download_id");
		_download_tag = getArguments().getString("download_tag");
		_wb_url = getArguments().getString("wb_url");

		if (getArguments().containsKey("download_itemMusic"))
			_download_item = getArguments().getParcelable("download_itemMusic");
		
		if (getArguments().containsKey("download_cp"))
			_download_cp = getArguments().getString("download_cp");
		
		// The hosting activity must implement iBaseActivity; this cast and the later casts fail
		// otherwise.
		Utilities.setBackgroundColor(rootView, ((iBaseActivity)getActivity()).getSection().style);
		
		_msisdnAsk = (ImageView) rootView.findViewById(R.id.iv_msisdn_ask);

		_areacode = (EditText) rootView.findViewById(R.id.txt_areacode);
		_msisdn = (EditText) rootView.findViewById(R.id.txt_msisdn);
		_sectionMsisdn = (LinearLayout) rootView.findViewById(R.id.ll_msisdn_section);
		_sectionPin = (LinearLayout) rootView.findViewById(R.id.ll_pin_section);
		_sectionMessageTop = (LinearLayout) rootView.findViewById(R.id.ll_messageTop_section);
		_sectionMessageBottom = (LinearLayout) rootView.findViewById(R.id.ll_messageBottom_section);
		_messageTextBottom = (TextView) rootView.findViewById(R.id.tv_message_bottom);
		_messageBottom = (ImageView) rootView.findViewById(R.id.iv_message_bottom);
		_pinAsk = (ImageView) rootView.findViewById(R.id.iv_pin_ask);
		_pin = (EditText) rootView.findViewById(R.id.txt_nip);
		_pinButton = (ImageButton) rootView.findViewById(R.id.ib_pin_button);
		_pinButtonResend = (ImageButton) rootView.findViewById(R.id.ib_pin_button_resend);
		_msisdnButton = (ImageButton) rootView.findViewById(R.id.ib_msisdn_button);
		_messageError = (TextView) rootView.findViewById(R.id.tv_message_top);
		_messageErrorImage = (ImageView) rootView.findViewById(R.id.iv_message_top);

		ModuleVerifyMsisdn _moduleMsisdn = (ModuleVerifyMsisdn) _moduleItem.item;

		// A positive msisdn_area_code both shows the area code field and turns on its length check
		// in the number button handler.
		if (_moduleMsisdn.msisdn_area_code > 0) {
			_areacode.setVisibility(View.VISIBLE);
		} else {
			_areacode.setVisibility(View.GONE);
		}

		// The integer division runs before Math.round, so for msisdn_length 10 the minimum width
		// is (10+1)/2 = 5 ems, and for 9 it is also 5.
		_msisdn.setMinEms(Math.round((_moduleMsisdn.msisdn_length + 1) / 2));
		// The LengthFilter stops typing beyond the configured length; shorter input is caught only
		// when the number button is pressed.
		_msisdn.setFilters(new InputFilter[]{new InputFilter.LengthFilter(_moduleMsisdn.msisdn_length)});
		if (_moduleMsisdn.msisdn_area_code > 0) {
			_areacode.setMinEms(Math.round((_moduleMsisdn.msisdn_area_code + 1) / 2));
			_areacode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(_moduleMsisdn.msisdn_area_code)});
		}
		_pin.setMinEms(Math.round((_moduleMsisdn.pin_length + 1) / 2));
		_pin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(_moduleMsisdn.pin_length)});

		Utilities.setStyle(_context, _msisdn, _moduleMsisdn.textbox.style);
		Utilities.setStyle(_context, _areacode, _moduleMsisdn.textbox.style);
		Utilities.setStyle(_context, _pin, _moduleMsisdn.textbox.style);

		String fullUrl = "";
		if (Utilities.hasValue(_moduleMsisdn.ask_label) && Utilities.isURI(_moduleMsisdn.ask_label)) {
			fullUrl = _moduleMsisdn.ask_label;

			// Each label that is a URI is wrapped in the preview endpoint's query, which carries
			// the configured width and the encoded original. ImageLoader gets both the wrapped URL
			// and the raw label.
			fullUrl = "http://img.preview.example/framework2/ImgPreview.aspx?f=jpg&w="
					+ Math.round((ConfigManager.getWidth())) + "&file=" + Utilities.EncodeURL(fullUrl);
			ImageLoader.download(getActivity(), _msisdnAsk, fullUrl, _moduleMsisdn.ask_label);
		}
		if (Utilities.hasValue(_moduleMsisdn.pin_label) && Utilities.isURI(_moduleMsisdn.pin_label)) {
			fullUrl = _moduleMsisdn.pin_label;

			fullUrl = "http://img.preview.example/framework2/ImgPreview.aspx?f=jpg&w="
					+ Math.round((ConfigManager.getWidth())) + "&file=" + Utilities.EncodeURL(fullUrl);
			ImageLoader.download(getActivity(), _pinAsk, fullUrl, _moduleMsisdn.pin_label);
		}
		if (Utilities.hasValue(_moduleMsisdn.ask_button) && Utilities.isURI(_moduleMsisdn.ask_button)) {
			fullUrl = _moduleMsisdn.ask_button;

			fullUrl = "http://img.preview.example/framework2/ImgPreview.aspx?f=jpg&w="
					+ Math.round((ConfigManager.getWidth())) + "&file=" + Utilities.EncodeURL(fullUrl);
			ImageLoader.download(getActivity(), _msisdnButton, fullUrl, _moduleMsisdn.ask_button);
		}
		if (Utilities.hasValue(_moduleMsisdn.pin_button) && Utilities.isURI(_moduleMsisdn.pin_button)) {
			fullUrl = _moduleMsisdn.pin_button;

			fullUrl = "http://img.preview.example/framework2/ImgPreview.aspx?f=jpg&w="
					+ Math.round((ConfigManager.getWidth())) + "&file=" + Utilities.EncodeURL(fullUrl);
			ImageLoader.download(getActivity(), _pinButton, fullUrl, _moduleMsisdn.pin_button);
		}
		if (Utilities.hasValue(_moduleMsisdn.pin_resend) && Utilities.isURI(_moduleMsisdn.pin_resend)) {
			fullUrl = _moduleMsisdn.pin_resend;

			fullUrl = "http://img.preview.example/framework2/ImgPreview.aspx?f=jpg&w="
					+ Math.round((ConfigManager.getWidth())) + "&file=" + Utilities.EncodeURL(fullUrl);
			ImageLoader.download(getActivity(), _pinButtonResend, fullUrl, _moduleMsisdn.pin_resend);
		}

		// The top error message is prepared here, once: an image when pin_error is a URI, its text
		// when it is plain, or the default invalid PIN string. Later code only toggles
		// _sectionMessageTop to show or hide it.
		if (Utilities.hasValue(_moduleMsisdn.pin_error) && Utilities.isURI(_moduleMsisdn.pin_error)) {
			fullUrl = _moduleMsisdn.pin_error;

			fullUrl = "http://img.preview.example/framework2/ImgPreview.aspx?f=jpg&w="
					+ Math.round((ConfigManager.getWidth())) + "&file=" + Utilities.EncodeURL(fullUrl);
			ImageLoader.download(getActivity(), _messageErrorImage, fullUrl, _moduleMsisdn.pin_error);
		} else if (Utilities.hasValue(_moduleMsisdn.pin_error)) {
			_messageError.setText(_moduleMsisdn.pin_error);
			_messageError.setVisibility(View.VISIBLE);
		} else {
			_messageError.setText(_context.getResources().getString(R.string.validation_error_invalidpin));
			_messageError.setVisibility(View.VISIBLE);
		}

		// The same focus handling is used on all three inputs: the keyboard opens when a field
		// gains focus and closes when it loses it.
		_msisdn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeyboard(getActivity());
				} else {
					Utilities.showKeyboard(getActivity());
				}
			}
		});

		_areacode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeyboard(getActivity());
				} else {
					Utilities.showKeyboard(getActivity());
				}
			}
		});

		_pin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utilities.hideKeyboard(getActivity());
				} else {
					Utilities.showKeyboard(getActivity());
				}
			}
		});

		_msisdnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				// Earlier messages are hidden before each attempt, so a stale error is not left on
				// screen during the new request.
				_sectionMessageTop.setVisibility(View.GONE);
				_sectionMessageBottom.setVisibility(View.GONE);

				// The area code is checked only when the module configures one: empty input gives
				// the areacode_empty alert, and any other length than msisdn_area_code gives the
				// formatted version of that alert.
				if (_moduleMsisdn.msisdn_area_code > 0) {
					if ((_areacode.getText().length() > 0 && !_areacode
							.getText().equals(""))) {
						if ((_areacode.getText().length() < _moduleMsisdn.msisdn_area_code || _areacode
								.getText().length() > _moduleMsisdn.msisdn_area_code)) {
							Utilities
									.alertbox(
											getActivity(),
											getString(R.string.general_alert),
											String.format(
													getString(R.string.areacode_empty),
													_moduleMsisdn.msisdn_area_code));
							return;
						}
					} else {
						Utilities
								.alertbox(getActivity(),
										getString(R.string.general_alert),
										getString(R.string.areacode_empty));
						return;
					}
				}

				if ((_msisdn.getText().length() > 0 && !_msisdn.getText()
						.equals(""))) {

					// The number must be exactly msisdn_length characters; each failed check shows
					// an alert and returns before any request starts.
					if ((_msisdn.getText().length() < _moduleMsisdn.msisdn_length || _msisdn
							.getText().length() > _moduleMsisdn.msisdn_length)) {
						Utilities
								.alertbox(
										getActivity(),
										getString(R.string.general_alert),
										String.format(
												getString(R.string.msisdn_length),
												_moduleMsisdn.msisdn_length));
						return;
					}

				} else {
					Utilities.alertbox(getActivity(), getString(R.string.general_alert),
							getString(R.string.msisdn_empty));
					return;
				}

				new VerificationMSISDN().execute();
			}
		});

		_pinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				_sectionMessageTop.setVisibility(View.GONE);
				_sectionMessageBottom.setVisibility(View.GONE);

				// The PIN is sent with no length or empty check here; its validity comes only from
				// the server result.
				new VerificationPIN().execute();
			}
		});

		_pinButtonResend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vw) {
				_sectionMessageTop.setVisibility(View.GONE);
				_sectionMessageBottom.setVisibility(View.GONE);
				// A resend clears the PIN and repeats the number request. Its result runs through
				// the number step of ProcesaResult, which keeps the PIN section shown and the
				// resend button hidden.
				_pinButtonResend.setVisibility(View.GONE);

				_pin.setText("");
				new VerificationMSISDN().execute();
			}
		});


		load_msisdn();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A task's onPostExecute skips dismissing once the fragment is detached, so the dialog is
		// closed here.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
	}

	private void load_msisdn() {
		// A stored number is decrypted with the config attribute "duid"; if decryption throws,
		// result keeps the stored string as it was.
		String result = Utilities.getMSISDN(_context);

		if (Utilities.hasValue(result)) {

			try {
				result = Cipher.decryptString((String) ConfigManager.getConfig(getActivity().getApplicationContext()).getAttribute("duid"), result);
			} catch (Exception ex) {

			}

			ModuleVerifyMsisdn _moduleMsisdn = (ModuleVerifyMsisdn) _moduleItem.item;
			// Digits are taken from the end of result. With a 12-character result "123456789012",
			// msisdn_length 8 and area code 2, the number is substring(4) = "56789012" and the
			// area code is substring(2, 4) = "34".
			String msisdn = result;

			// msisdn
			if ((result.length() - _moduleMsisdn.msisdn_length) >= 0)
				msisdn = result.substring(result.length()
						- _moduleMsisdn.msisdn_length);

			// This runs after the substring cut, so line breaks or spaces within the last
			// msisdn_length characters can leave the prefilled number shorter than msisdn_length.
			msisdn = msisdn.replace("\n", "").trim();

			if (Utilities.hasValue(msisdn))
				_msisdn.setText(msisdn);

			// areacode
			if (_moduleMsisdn.msisdn_area_code > 0) {
				if ((result.length()
						- _moduleMsisdn.msisdn_length - _moduleMsisdn.msisdn_area_code) >= 0) {
					String areacode = result.substring(result.length()
							- _moduleMsisdn.msisdn_length - _moduleMsisdn.msisdn_area_code, result.length() - _moduleMsisdn.msisdn_length);
					if (Utilities.hasValue(areacode))
						_areacode.setText(areacode);
				}
			}

		}
	}

	/**
	 * Sends the number without a PIN; its result goes to ProcesaResult with pinstep false.
	 */
	private class VerificationMSISDN extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		FeedCMS _feed;
		ModuleVerifyMsisdn _moduleMsisdn;

		public VerificationMSISDN() {
			// Each run builds its own FeedCMS, so the code read by ProcesaResult belongs to that
			// request only.
			this._feed = new FeedCMS(_context, true);
			this._moduleMsisdn = (ModuleVerifyMsisdn) _moduleItem.item;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.wait), false);
			_progressDialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String areacode = _areacode.getText().toString();
			String msisdn = _msisdn.getText().toString();

			// The full number is country code, then area code (empty when hidden), then subscriber
			// number. For example "52" + "55" + "12345678" gives "525512345678".
			_feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areacode
					+ msisdn);

			_feed.Verification();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Tracking uses the application object, so this event is sent even when the fragment
			// has been detached.
			if (_feed.isEnabled()) {
				TrackingTask task = new TrackingTask(application);
				task.execute("application", "getmsisdn", "msisdn");
			}

			// Everything below needs the activity, so it is skipped once the fragment is detached
			// (onDetach has already dismissed the dialog).
			if (getActivity() == null)
				return;

			dialog.dismiss();

			ProcesaResult(_feed, false);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			dialog.dismiss();
		}
	}

	/**
	 * Same flow as VerificationMSISDN, but it also sends the typed PIN, and ProcesaResult treats a
	 * failure as a PIN error.
	 */
	private class VerificationPIN extends AsyncTask<Void, Void, Void> {

		ProgressDialog dialog;
		FeedCMS _feed;
		ModuleVerifyMsisdn _moduleMsisdn;

		public VerificationPIN() {
			this._feed = new FeedCMS(_context, true);
			this._moduleMsisdn = (ModuleVerifyMsisdn) _moduleItem.item;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(getActivity(), "",
					getString(R.string.wait), false);
			_progressDialog = dialog;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String areacode = _areacode.getText().toString();
			String msisdn = _msisdn.getText().toString();
			String pin = _pin.getText().toString();

			_feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areacode
					+ msisdn);
			_feed.set_pin(pin);

			_feed.Verification();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (_feed.isEnabled()) {
				TrackingTask task = new TrackingTask(application);
				task.execute("application", "getmsisdn", "pin");
			}

			// Skips the dismiss and the result handling once the fragment is detached, as in
			// VerificationMSISDN; onDetach has already closed the dialog.
			if (getActivity() == null)
				return;

			dialog.dismiss();

			ProcesaResult(_feed, true);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			dialog.dismiss();
		}
	}

	/**
	 * getCode must not return null, since equals is called on it. Only the code "ok" counts as
	 * success; any other code is handled as a failure of the step given by pinstep.
	 */
	private void ProcesaResult(FeedCMS _feed, boolean pinstep) {
		String code = _feed.getCode();

		TrackingTask task = new TrackingTask(application);

        Utilities.hideKeyboardFocus(getActivity());  	
        
		if (code.equals("ok")) {
			if (_feed.isEnabled()) {
				task.execute("application", "getmsisdn", "ok");
			}

			// A host of type "buy" always goes to BuyLoadingFragment after success, whatever
			// download arguments were passed.
			if (((iBaseActivity)getActivity()).getType().equals("buy")) {
				((iBaseActivity)getActivity()).setContent(new BuyLoadingFragment());
			} else {
				if (!Utilities.hasValue(_download_id) && !Utilities.hasValue(_wb_url) ) {
					// Takes the last entry of application.loadings and switches to its target,
					// passing its id when it has one; the list must hold at least one entry here.
					SectionLoaded _item = application.loadings.get(application.loadings.size() - 1);
					String target = _item.target;
					String id = _item.id;
					Bundle bundle = new Bundle();
					bundle.putString("TAG", target);
					if (Utilities.hasValue(id))
						bundle.putString("id", id);
					((iBaseActivity)getActivity()).switchContent(target, false, bundle);
				} else {
					HelperDownload.continueDownload(getActivity(), _download_tag, _download_id, _download_cp, _download_item, _wb_url);
				}
			}
		} else {
			// A failed PIN shows the prepared error message and offers the resend button, and
			// stays on the PIN section.
			if (pinstep) {
				_sectionMessageTop.setVisibility(View.VISIBLE);
				_pinButtonResend.setVisibility(View.VISIBLE);
			} else {
				// After the number step, any code other than "ok" moves the screen from number
				// entry to PIN entry. The code itself is sent as the tracking label.
				if (_feed.isEnabled()) {
					task.execute("application", "getmsisdn", code);
				}

				_sectionMsisdn.setVisibility(View.GONE);
				_sectionPin.setVisibility(View.VISIBLE);
				_pinButtonResend.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * "/" does nothing; a URI opens in an external ACTION_VIEW activity; any other name goes to
	 * the host's switchContent.
	 */
	private void switchFragment(String name) {
		Activity activity = getActivity();

		if (activity == null)
			return;

		if (name.equals("/"))
			return;

		if (Utilities.isURI(name)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(name));
			activity.startActivity(intent);
		} else {
			((iBaseActivity)activity).switchContent(name);
		}
	}
}
