/*
 * Shows a web page or inline HTML in a WebView and lets the page call back into the app.
 * onCreateView picks the URL ("wb_url", else "url"). For a URI, it can append the stored phone
 * number as a query parameter, ciphered as the webview section asks, then configures and loads the
 * WebView; for anything else, it loads the "html" argument directly. SwAWebClient toggles the
 * progress view and blanks the page on load or SSL errors. It also intercepts marker links that
 * store or reset the number and redirect, and opens Play Store links externally. redirect
 * broadcasts a menu update and then switchFragment makes the tagged section current and shows it.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionWebview;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.Utilities;

public class ModulePageSiteFragment extends Fragment {
	/**
	 * onCreateView reads only the "wb_url", "url" and "html" keys from the arguments, not the
	 * "section" entry stored here.
	 */
	public static Fragment newInstance(com.lanbelix.app.lib.model.definition.Module p) {
		ModulePageSiteFragment fragment = new ModulePageSiteFragment();
		Bundle args = new Bundle();
		args.putParcelable("section",p);
		fragment.setArguments(args);
		return fragment;
	}

	TerraLApplication app;
	Context _context;
	View rootView;

	public ModulePageSiteFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.rootView = inflater.inflate(R.layout.pagesite_item, container,	false);

		this._context = getActivity().getApplicationContext();
		app = (TerraLApplication) getActivity().getApplication();
		

		String _wb_url = getArguments().getString("wb_url");
		String _url = getArguments().getString("url");
		String _html = getArguments().getString("html");


		if (!Utilities.hasValue(_wb_url)) _wb_url = _url;

		TBLog.d("load url", _wb_url);
		
		
		Section _section = null;
		
		_section = ((iBaseActivity) getActivity()).getSection();

		// The URI test comes first, so a non-URI value goes to the inline HTML branch even when it
		// is not empty.
		if (Utilities.isURI(_wb_url)) {
			if (Utilities.hasValue(_wb_url)) {
				final WebView _pagetsite = (WebView) rootView.findViewById(R.id.wv_pagesite);
				_pagetsite.getSettings().setUserAgentString(ConfigManager.getCustomUserAgent());
				
				SectionWebview sw = null;
				
				if (_section!=null) sw = (SectionWebview) _section.item;
				
				// This runs only when the current section's item is a SectionWebview with an
				// encrypt mode set; another item type makes the cast throw.
				if (sw != null && Utilities.hasValue(sw.msisdn.encrypt)) {
					SharedPreferences _mPref = ((TerraLApplication) _context.getApplicationContext()).getSharedPreferences(_context.getPackageName() + ".data", Context.MODE_PRIVATE);
					String msisdn = _mPref.getString("validation.msisdn", "");
					String msisdnenc = "";
					if (Utilities.hasValue(msisdn)) {
						try {
							msisdn = Cipher.decryptString((String) ConfigManager.getConfig(getActivity().getApplicationContext()).getAttribute("duid"),msisdn);
						} catch (Exception e) {
						}
						
						// "time" and "fix" cipher the number keyed by the custom user agent and
						// fall back to the plain number if the cipher throws; "plain" sends it
						// raw. Any other mode leaves msisdnenc empty, so the URL is not changed.
						if (sw.msisdn.encrypt.equalsIgnoreCase("time")) {
							try {
								msisdnenc = Cipher.encryptStringByTimeToUrl(ConfigManager.getCustomUserAgent(),msisdn);
							} catch (Exception e) {
								msisdnenc = msisdn;
							}
						} else if (sw.msisdn.encrypt.equalsIgnoreCase("fix")) {
							try {
								msisdnenc = Cipher.encryptString(ConfigManager.getCustomUserAgent(),msisdn);
							} catch (Exception e) {
								msisdnenc = msisdn;
							}
						} else if (sw.msisdn.encrypt.equalsIgnoreCase("plain")) {
							msisdnenc = msisdn;
						}
						
						if (Utilities.hasValue(msisdnenc)) {
							msisdnenc = Utilities.EncodeURL(msisdnenc);
							String[] values = _wb_url.split("#");
							if (values[0].contains("?")) {
								// add param
								if (values[0].endsWith("&")) {
									_wb_url = values[0] + sw.msisdn.param + "=" + msisdnenc;
								} else {
									_wb_url = values[0] + "&" + sw.msisdn.param + "=" + msisdnenc;
								}
							} else {
								_wb_url = values[0] + "?" + sw.msisdn.param + "=" + msisdnenc;
							}
							
							if (values.length>1) {
								_wb_url += "#" + values[1];
							}
						}
					}
				}
				
				_pagetsite.setWebViewClient(new SwAWebClient());
				_pagetsite.setWebChromeClient(new WebChromeClient());
				_pagetsite.requestFocus(View.FOCUS_DOWN);
				_pagetsite.getSettings().setJavaScriptEnabled(true);
				_pagetsite.getSettings().setDomStorageEnabled(true);
				_pagetsite.getSettings().setSupportZoom(false);
				_pagetsite.getSettings().setBuiltInZoomControls(false);

				_pagetsite.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				_pagetsite.setVerticalScrollBarEnabled(true);

				// Page scripts reach the host activity as "Android" and the helper below as
				// "TerraAppCreator".
				_pagetsite.addJavascriptInterface(getActivity(), "Android");
				_pagetsite.addJavascriptInterface(new WebAppInterface(_context), "TerraAppCreator");

				_pagetsite.setScrollbarFadingEnabled(true);
				
				_pagetsite.setDownloadListener(new DownloadListener() {
				    @Override
				    public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimeType,long contentLength) {
				    	if (!url.toLowerCase().startsWith("file://")) {
				    		Utilities.goToDischarge(_pagetsite.getContext(),url, url);
				    	}
						
				    }
				});
				_pagetsite.loadUrl(_wb_url);
			}
		} else {
			if (Utilities.hasValue(_html)) {
				final WebView _pagetsite = (WebView) rootView.findViewById(R.id.wv_pagesite);
				_pagetsite.addJavascriptInterface(new WebAppInterface(_context), "TerraAppCreator");
				// No WebViewClient is set in this branch, so nothing would hide the progress view;
				// it is hidden at once instead.
				_pagetsite.loadDataWithBaseURL(null, _html, "text/html", "UTF-8", null);
				
				rootView.findViewById(R.id.wb_progress).setVisibility(View.GONE);
				
				_pagetsite.setDownloadListener(new DownloadListener() {
				    @Override
				    public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimeType,long contentLength) {
				    	if (!url.toLowerCase().startsWith("file://")) {
				    		Utilities.goToDischarge(_pagetsite.getContext(),url, url);
				    	}
						
				    }
				});
			}
		}
		
		if (_section!=null) {
			Utilities.setBackgroundColor(this.rootView, ((iBaseActivity) getActivity()).getSection().style);
		}


		return rootView;
	}

	private class SwAWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String uri, Bitmap favicon) {
			rootView.findViewById(R.id.wb_progress).setVisibility(View.VISIBLE);
			super.onPageStarted(view, uri, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String uri) {
			rootView.findViewById(R.id.wb_progress).setVisibility(View.GONE);
			super.onPageFinished(view, uri);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			TBLog.d("Error Load url", failingUrl + " - " + description);
			view.stopLoading();
			// The failing page is replaced by an empty document rather than the WebView's own
			// error page.
			view.loadData("", "text/html", "utf-8");
		}
		
		@Override
		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
			// The load is refused, not continued, and the view is then blanked.
			handler.cancel();
			try {
				view.stopLoading();
				view.loadData("", "text/html", "utf-8");
			} catch (Exception e) {
				
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
		    TBLog.d("com.lanbelix.app.base", url);
			// The debug marker turns on remote content debugging only on KitKat or later and only
			// in a debuggable build; returning true keeps the WebView from navigating to it.
			if (url.indexOf("trrappc/debugchrome/")>=0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					
					if ((_context.getApplicationInfo().flags &
							ApplicationInfo.FLAG_DEBUGGABLE) != 0)
						WebView.setWebContentsDebuggingEnabled(true);
				}
				return true;
			}
			if (url.indexOf("trrappc/open/")>=0 || url.indexOf("trrappc/open-reset/")>=0 || url.indexOf("trrappcmsisdn")>=0) {
				Uri uri = Uri.parse(url);
				
				String msisdn = "";
				
				
				
				// The number is taken from a source in order: open-reset clears it; otherwise the
				// ciphered parameter is decrypted with the user-agent key, then the plain
				// parameter is used, and then "msisdn" for open/ links only.
				if (url.indexOf("trrappc/open-reset/")>=0) {
					Utilities.resetMSISDN(_context);
				} else {
					msisdn = uri.getQueryParameter("trrappcmsisdnenc");

					if (Utilities.hasValue(msisdn)) {
						try {
							msisdn = Cipher.decryptString(ConfigManager.getCustomUserAgent(),msisdn);
						} catch (Exception e) {
						}
					}
					
					if (!Utilities.hasValue(msisdn)) {
						msisdn = uri.getQueryParameter("trrappcmsisdnplain");
					}
					if (!Utilities.hasValue(msisdn) && url.indexOf("trrappc/open/")>=0) {
						msisdn = uri.getQueryParameter("msisdn");
					}
					if (Utilities.hasValue(msisdn)) {
						Utilities.setMSISDN(_context,msisdn);
					}
				}
					
				// A link carrying only the number parameters stores the number and still loads,
				// because it falls through to return false.
				if (url.indexOf("trrappc/open/")>=0 || url.indexOf("trrappc/open-reset/")>=0) {
					view.stopLoading();
					// The last path segment is the target, so ".../trrappc/open/news" redirects to
					// "news".
					String _tag = uri.getLastPathSegment();
					redirect(_tag);
					return true;
				}
			} else {
				if (url.indexOf("https://play.google.com/store/")==0 || url.indexOf("http://play.google.com/store/")==0) {
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					mIntent.setData(Uri.parse(url));
					view.getContext().startActivity(mIntent);
					return true;
				}
			}
			return false;
		}
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public boolean isPackageInstalled(String mAction) {
			
			try {
				mContext.getPackageManager().getApplicationInfo(mAction,0);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@JavascriptInterface
		public boolean launchAppByPackage(String mAction) {
			try {
				Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mAction);
				if (launchIntent != null) {
					mContext.startActivity(launchIntent);
					return true;
				}
				return false;
			} catch (Exception e) {
				
				return false;
			}	
		}
		
		@JavascriptInterface
		public void showToast(String text) {
			// A null text shows nothing; otherwise "{msisdn}" is replaced by the decrypted stored
			// number before the toast.
			if (text!=null) {
		        String phoneNo = Utilities.getMSISDNDec(mContext);
		        text = text.replace("{msisdn}", phoneNo);
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * "/" does nothing, a URI opens with ACTION_VIEW, a known section tag updates the menu and
	 * switches, and any other value is ignored.
	 */
	private void redirect(String redirect) {
		if (redirect.equals("/")) return;
		if (Utilities.isURI(redirect)) {
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(redirect)));
		} else {
			if (Utilities.isSection(redirect)) {
				Intent Nintent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
				Nintent.putExtra("TAG", redirect);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(Nintent);
				switchFragment(redirect);
			}
		}
	}

	private void switchFragment(String tag) {
		if (getActivity() == null)
			return;

		// The section is set on the host before switchContent, so the host's current section
		// matches the content it shows.
		Section section = Utilities.GetMenuItem(_context, tag);
		((iBaseActivity) getActivity()).setSection(section);
		((iBaseActivity) getActivity()).switchContent(tag);
	}
}
