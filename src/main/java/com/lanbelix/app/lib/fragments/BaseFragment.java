/*
 * Base fragment that listens for three local broadcast actions and sends each to its own abstract
 * hook for the subclass: the fragment-update action goes to updateUI, the menu-click action to
 * clickMenuUI and the title action to setVisible. The receivers are registered in onStart and
 * removed in onStop, so the hooks run only while the fragment is started.
 */
package com.lanbelix.app.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BaseFragment extends Fragment {
	private final BroadcastReceiver updater = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUI(intent);
		}
	};
	
	private final BroadcastReceiver clickMenu = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			clickMenuUI(intent);
		}
	};
	
	private final BroadcastReceiver updateTitle= new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setVisible(intent);
		}
	};

	private final IntentFilter filter = new IntentFilter("com.lanbelix.base.UPDATE_FRAGMENTS");
	private final IntentFilter menufilter = new IntentFilter("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
	private final IntentFilter titlefilter = new IntentFilter("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
	

	/**
	 * Registration goes through the activity's LocalBroadcastManager, so only broadcasts sent
	 * through that same in-process manager reach these receivers.
	 */
	@Override
	public void onStart() {
		super.onStart();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updater, filter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(clickMenu, menufilter);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateTitle, titlefilter);
	}

	/**
	 * Each receiver registered in onStart is unregistered here, so the hooks stop once the
	 * fragment stops and every onStart begins with no registrations left over.
	 */
	@Override
	public void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updater);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateTitle);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(clickMenu);
	}
	
	/**
	 * Each hook runs on the main thread with the broadcast intent and may read extras from it.
	 */
	protected abstract void updateUI(Intent intent);
	protected abstract void clickMenuUI(Intent intent);
	protected abstract void setVisible(Intent intent);
	
}
