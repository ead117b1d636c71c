/*
 * Toggles the inherited root view on orientation changes. On API 24 and later, it acts only in
 * multi-window mode: after 350 ms it shows root in landscape and hides it in portrait. On older
 * versions it does the reverse at once, hiding root in landscape and showing it in portrait.
 */
package com.lanbelix.app.lib.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;

public class VideoTopbarFragment extends DetailTopbarFragment {

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On API 24 and later outside multi-window mode, root keeps whatever visibility it already
        // had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getActivity().isInMultiWindowMode()) {
                final int orientation = newConfig.orientation;
                // The delayed task checks again that the fragment is attached and still in
                // multi-window mode, because either can change within the delay. It uses the
                // orientation captured from this change.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && getActivity().isInMultiWindowMode()) {
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                root.setVisibility(View.VISIBLE);
                            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                root.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 350);
            }
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                root.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                root.setVisibility(View.VISIBLE);
            }
        }
    }
}
