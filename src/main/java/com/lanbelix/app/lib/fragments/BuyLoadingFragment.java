package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBuyActivity;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.definition.DownloadBuyProperties;
import com.lanbelix.app.lib.model.definition.Properties;
import com.lanbelix.app.lib.model.definition.PropertiesNotification;
import com.lanbelix.app.lib.model.downloadResult;
import com.lanbelix.app.lib.util.Utilities;

/**
 * Purchase step of BuyProcessActivity: shows the wait state, buys the product the host activity
 * holds (iBuyActivity) and downloads the returned url, or shows the answer. Without a stored
 * MSISDN it hands on to the host's nomsisdn section.
 */
public class BuyLoadingFragment extends Fragment {

	View rootView;
	TextView tvMessage;
	BuyTask task;

	public BuyLoadingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.section_load, container, false);
		tvMessage = (TextView) rootView.findViewById(R.id.tvMessage);
		tvMessage.setText(getString(R.string.wait));
		tvMessage.setVisibility(View.VISIBLE);

		String token = Utilities.getMSISDN(getActivity());
		if (!Utilities.hasValue(token)) {
			((iBuyActivity) getActivity()).loadSectionMSISDN();
		} else if (task == null) {
			task = new BuyTask(token);
			task.execute();
		}
		return rootView;
	}

	/** The detail module of the product (download or music); its buy settings may be absent. */
	private DownloadBuyProperties getBuyProperties() {
		IFeed model = ((iBuyActivity) getActivity()).getModel();
		return (model instanceof DownloadBuyProperties) ? (DownloadBuyProperties) model : new DownloadBuyProperties();
	}

	private class BuyTask extends AsyncTask<Void, Void, downloadResult> {
		String token, productId, portalId;
		boolean music, schedule;
		PropertiesNotification notification;
		Context app;

		BuyTask(String token) {
			iBuyActivity buy = (iBuyActivity) getActivity();
			this.token = token;
			productId = buy.getProductId();
			music = buy.isMusic();
			portalId = music ? buy.getPortalId() : "";
			schedule = buy.getCheckboxValue();
			notification = getBuyProperties().notification;
			if (notification == null) notification = new PropertiesNotification();
			// The Feed calls cast their context to TerraLApplication.
			app = getActivity().getApplicationContext();
		}

		@Override
		protected downloadResult doInBackground(Void... params) {
			if (music) {
				return FeedMusic.discharge(app, productId, token, portalId, notification);
			}
			downloadResult result = FeedDownload.discharge(app, productId, token, schedule, notification);
			// A refused purchase the user agreed to schedule (checkbox) is requested as a scheduled one.
			if (schedule && "nok".equals(result.code)) {
				result = FeedDownload.compra_progamada(app, productId, token);
			}
			return result;
		}

		@Override
		protected void onPostExecute(downloadResult result) {
			if (getActivity() == null) return;
			TBLog.d("com.lanbelix.app.base", "buy " + productId + ": " + result.code);

			if ("ok".equals(result.code)) {
				if (Utilities.hasValue(result.url)) {
					Utilities.goToDischarge(getActivity(), result.url, productId);
				}
				getActivity().finish();
				return;
			}

			DownloadBuyProperties props = getBuyProperties();
			if ("ok_sched".equals(result.code)) {
				showResult(null, R.string.buy_ok_sched);
			} else if ("nok_sched".equals(result.code)) {
				showResult(props.error, R.string.buy_nok_sched);
			} else if ("nok".equals(result.code)) {
				showResult(props.error, R.string.buy_nok);
			} else {
				showResult(props.errordownload, Utilities.isNetworkAvailable(getActivity()) ? R.string.buy_error : R.string.error_no_internet);
			}
		}
	}

	/**
	 * Shows the definition's text for the answer, else the local string; a tap (or Back) goes back
	 * to the section the purchase started from.
	 */
	private void showResult(Properties p, int resourceId) {
		rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
		tvMessage.setText((p != null && Utilities.hasValue(p.text)) ? p.text : getString(resourceId));
		tvMessage.setVisibility(View.VISIBLE);
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) getActivity().finish();
			}
		});
	}
}
