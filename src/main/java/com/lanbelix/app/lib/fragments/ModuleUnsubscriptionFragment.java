/*
 * Lets the user cancel a subscription for the device's MSISDN. With an MSISDN the main image is
 * shown, otherwise the no-MSISDN image. Tapping the main image either starts UnsubscriptionMsisdn
 * at once or, when the module defines areas, hit-tests the touch point against those regions and
 * runs the first matching target. The background task calls FeedCMS.Unsubscription, then hides the
 * main image and shows the NOK or error image according to the returned code. The progress dialog
 * is shared through _progressDialog so onDetach can dismiss it if the fragment leaves first.
 */
package com.lanbelix.app.lib.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.FeedCMS;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleUnsubscription;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.Utilities;

public class ModuleUnsubscriptionFragment extends Fragment {

    ModuleUnsubscription _moduleUnsubscription;
    Module _moduleItem;
    String _msisdn;
    /**
     * Set by the task's onPreExecute and read by onDetach, which dismisses it if it is still
     * showing.
     */
    ProgressDialog _progressDialog;

    /**
     * context and application are set in onCreateView and used later by the task and the click
     * handlers, so no task can start before the view is created.
     */
    Context context;
    TerraLApplication application;
    private View rootView;

    public static Fragment newInstance(Module mod) {
        ModuleUnsubscriptionFragment fragment = new ModuleUnsubscriptionFragment();

        Bundle args = new Bundle();
        args.putParcelable("module", mod);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.module_unsubscription, container, false);

        _moduleItem = getArguments().getParcelable("module");
        _moduleUnsubscription = (ModuleUnsubscription) _moduleItem.item;

        context = getActivity();
        application = (TerraLApplication) getActivity().getApplication();
        _msisdn = Utilities.getMSISDN(context);

        ImageButton ib_image = (ImageButton) rootView.findViewById(R.id.ib_image);
        ImageButton ibo_image = (ImageButton) rootView.findViewById(R.id.ib_nomsisdn_image);
        ImageButton ib_nok_image = (ImageButton) rootView.findViewById(R.id.ib_nok_image);
        ImageButton ib_error_image = (ImageButton) rootView.findViewById(R.id.ib_error_image);

        // An empty or missing MSISDN decides which of the two starting images is visible; the NOK
        // and error images start hidden and are shown only by a result.
        Utilities.SetImagen(context, ib_image, _moduleUnsubscription.image, Utilities.hasValue(_msisdn) ? View.VISIBLE : View.GONE);
        Utilities.SetImagen(context, ibo_image, _moduleUnsubscription.nomsisdn_image, Utilities.hasValue(_msisdn) ? View.GONE : View.VISIBLE);
        Utilities.SetImagen(context, ib_nok_image, _moduleUnsubscription.nok_image, View.GONE);
        Utilities.SetImagen(context, ib_error_image, _moduleUnsubscription.error_image, View.GONE);

        // Without areas any tap on the image unsubscribes; with areas only a tap inside a region
        // with a target does anything.
        if (_moduleUnsubscription.areas.size() == 0) {
            ib_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Call to API Unsuscription
                    new UnsubscriptionMsisdn().execute();
                }
            });
        } else {
            // Records the press position as view tags on ACTION_DOWN for okClickImage to read on
            // the following click. Returning false leaves the event unhandled, so the click still
            // fires.
            ib_image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        v.setTag(R.string.touch_x_id, x);
                        v.setTag(R.string.touch_y_id, y);
                    }
                    return false;
                }
            });

            ib_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });
        }

        // lanzar la NOK
        if (Utilities.hasValue(_moduleUnsubscription.nok_target)) {
            // Each fallback image gets a listener only when its target is set; otherwise tapping
            // it does nothing.
            ib_nok_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.redirect(context, _moduleUnsubscription.nok_target, false);
                }
            });
        }

        // lanza el ERROR
        if (Utilities.hasValue(_moduleUnsubscription.error_target)) {
            ib_error_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.redirect(context, _moduleUnsubscription.error_target, false);
                }
            });
        }

        // lanzar la NOMSISDN
        if (Utilities.hasValue(_moduleUnsubscription.nomsisdn_target)) {
            ibo_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.redirect(context, _moduleUnsubscription.nomsisdn_target, false);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Any code other than the three listed only hides the main image.
     */
    private void procesaResultUnsubscriptionMsisdn(FeedCMS feed) {
        String result = feed.getCode();
        rootView.findViewById(R.id.ib_image).setVisibility(View.GONE);

        if (result.equals("nok")) {
            rootView.findViewById(R.id.ib_nok_image).setVisibility(View.VISIBLE);
        } else if (result.equals("error")) {
            rootView.findViewById(R.id.ib_error_image).setVisibility(View.VISIBLE);
        } else if (result.equals("network_exception")) {
            rootView.findViewById(R.id.ib_error_image).setVisibility(View.VISIBLE);

            // The error broadcast for a network failure is sent only when the current section's
            // error settings ask for it; the hosting activity must implement iBaseActivity.
            if (((iBaseActivity) getActivity()).getSection().error.show) {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.lanbelix.base.UPDATE_ON_SHOW_ERROR"));
            }
        }
    }

    /**
     * Disables the button for the duration of the check. It is enabled again when the check ends,
     * whether or not a region matches.
     */
    private void okClickImage(View v) {
        v.setEnabled(false);

        int v_w = v.getWidth();
        int v_h = v.getHeight();

        // Without a recorded press position, such as a click not preceded by an ACTION_DOWN seen
        // by the touch listener, nothing is hit-tested.
        if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
            v.setEnabled(true);
            return;
        }
        for (Region region : _moduleUnsubscription.areas) {
            // Touch position as a percentage of the view size, the unit the region coords use: a
            // press at x = 150 on a 300-pixel-wide view gives 50.0. Recomputed on every pass of
            // the loop.
            Double point_x = (100 * Double.parseDouble(v.getTag(R.string.touch_x_id).toString())) / (double) v_w;
            Double point_y = (100 * Double.parseDouble(v.getTag(R.string.touch_y_id).toString())) / (double) v_h;

            // Regions without a target are skipped; the first region that matches, in list order,
            // runs its target and ends the loop.
            if (!Utilities.hasValue(region.target)) continue;

            // rect coords are left, top, right, bottom in percent, with the edges counted as
            // inside.
            if (region.shape.equals("rect")) {
                if ((Float.parseFloat(region.coords[0]) <= point_x && point_x <= Float.parseFloat(region.coords[2])) &&
                        (Float.parseFloat(region.coords[1]) <= point_y && point_y <= Float.parseFloat(region.coords[3]))) {
                    v.setEnabled(true);
                    ExcecuteAction(region.target);
                    break;
                }
            } else if (region.shape.equals("circle")) {
                // circle coords are centre x, centre y and radius in percent: centre (50, 50),
                // radius 10 and a press at (56, 58) gives hypot(6, 8) = 10, which matches.
                Double distance = Math.hypot(Double.parseDouble(region.coords[0]) - point_x, Double.parseDouble(region.coords[1]) - point_y);
                if (distance <= Double.parseDouble(region.coords[2])) {
                    v.setEnabled(true);
                    ExcecuteAction(region.target);
                    break;
                }
            } else if (region.shape.equals("polygon")) {
                // polygon coords go whole to Utilities.InsidePolygon together with the percentage
                // point.
                if (Utilities.InsidePolygon(region.coords, point_x, point_y)) {
                    v.setEnabled(true);
                    ExcecuteAction(region.target);
                    break;
                }
            }
        }
        v.setEnabled(true);
    }

    private void ExcecuteAction(String value) {
        // "continue" in any letter case starts the unsubscription; any other value is opened as a
        // target.
        if (value.toLowerCase().equals("continue")) {
            // ejecutar desuscripcion
            new UnsubscriptionMsisdn().execute();
        } else {
            Utilities.openTarget(getContext(), value, false);
        }
    }

    private class UnsubscriptionMsisdn extends AsyncTask<Void, Void, Void> {
        /**
         * The feed is built when the task object is created, using the context stored in
         * onCreateView.
         */
        FeedCMS _feed = new FeedCMS(context, false);
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog is kept on the task for its own dismissal and in _progressDialog so
            // onDetach can reach it.
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread; the outcome stays in _feed and is read by
            // procesaResultUnsubscriptionMsisdn through getCode.
            _feed.set_msisdn(_msisdn);
            _feed.set_subscription(false);

            _feed.Unsubscription();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The tracking event is sent even when the fragment is no longer attached.
            new TrackingTask(application).execute("application", "validation", "unsubscribe");

            // Once detached, the dialog has already been dismissed in onDetach and no result is
            // shown, because the views need an activity.
            if (getActivity() == null) return;

            dialog.dismiss();

            procesaResultUnsubscriptionMsisdn(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task never reaches onPostExecute, so the dialog is dismissed here
            // instead.
            dialog.dismiss();
        }
    }

}
