/*
 * Shows the app's configured menu items in a single-column GridView inside a ScrollView.
 * onCreateView creates the adapter empty; onActivityCreated starts FirstLoadTask, which does no
 * real background work, and its onPostExecute appends the ConfigManager menu items to the adapter
 * on the main thread. The BaseFragment hooks and onClick do nothing here.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.SlidingMenuAdapter;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.util.Utilities;

public class SlideMenuFragment extends BaseFragment implements View.OnClickListener {
    ScrollView root;
    GridView gridMenu;
    TerraLApplication app;
    SlidingMenuAdapter adapter;
    AsyncTask<Void, Void, String> task;
    int lastPositionSelected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        app = (TerraLApplication) getActivity().getApplication();
        // Inflated without a parent; the caller attaches the returned ScrollView.
        root = (ScrollView) inflater.inflate(R.layout.sliding_list_menu, null);
        Utilities.setBackgroundColor(root, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.style);
        // Starts with no items; they arrive when FirstLoadTask finishes.
        adapter = new SlidingMenuAdapter(getContext(), null, null, true);
        gridMenu = (GridView) root.findViewById(R.id.gridView_menu);
        gridMenu.setAdapter(adapter);
        gridMenu.setNumColumns(1);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reload();
    }

    private void reloadAllData() {
        // Clearing first means repeated calls replace the list rather than append to it.
        adapter.clear();
        adapter.addAll(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items);
        adapter.notifyDataSetChanged();
    }

    private void reload() {
        // Cancels an unfinished load so only the newest task fills the adapter.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
            task.cancel(true);

        task = new FirstLoadTask();
        task.execute();
    }

    @Override
    protected void setVisible(Intent intent) {

    }

    @Override
    protected void updateUI(Intent intent) {

    }

    @Override
    protected void clickMenuUI(Intent intent) {

    }


    @Override
    public void onClick(View v) {

    }

    private class FirstLoadTask extends AsyncTask<Void, Void, String> {
        FirstLoadTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... args) {
            // An empty result makes onPostExecute return without adding anything.
            if (isCancelled())
                return "";

            // Any non-empty value lets onPostExecute go on.
            return "1";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String value) {

            if (!Utilities.hasValue(value))
                return;

            // An empty configured menu leaves the adapter as it is.
            if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items.size() == 0)
                return;

            // Appends without clearing, unlike reloadAllData, so each completed task adds the
            // configured items once more.
            adapter.addAll(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.items);

        }
    }
}
