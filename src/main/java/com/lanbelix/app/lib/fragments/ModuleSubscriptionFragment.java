/*
 * Drives a phone-number (MSISDN) subscription and verification screen for a module whose
 * ModuleSubscription settings arrive in the fragment arguments. onCreateView sizes and styles the
 * input boxes, loads remote images for every section, hides all sections and then reveals either
 * the subscribed summary, the direct-subscription section or the number-entry section. Each button
 * starts one of the AsyncTask inner classes, which fills a FeedCMS, calls Validation on a worker
 * thread and passes the feed to a matching procesaResult method on the main thread. Those methods
 * branch on the returned code to swap sections, start the next task, continue through continueOK,
 * or fall back to procesaResponseCode.
 */
package com.lanbelix.app.lib.fragments;

import static com.lanbelix.app.lib.util.Utilities.hasValue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleSubscription;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.HelperDownload;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create it through newInstance or another path that sets arguments, because onCreateView reads
 * the "module" parcelable and the download keys from getArguments() before anything else. The
 * result handlers share the fields below rather than passing values, so the order of tasks decides
 * what each handler sees.
 */
public class ModuleSubscriptionFragment extends Fragment {

    /**
     * Application context used for styles, prefill lookups and every FeedCMS; the ProgressDialogs
     * use the activity instead, because a dialog needs an activity window.
     */
    Context _context;
    /**
     * Supplies the loadings stack that continueOK falls back to, the sectionValidation JSON
     * checked first by procesaResponseCode, and the argument to each TrackingTask.
     */
    TerraLApplication application;

    private View rootView;

    /**
     * The four switchable sections start GONE in onCreateView; the result handlers change only the
     * sections they name, so any other section keeps its visibility.
     */
    LinearLayout ll_subscription_section;
    LinearLayout ll_msisdn_section;
    LinearLayout ll_pin_verification_section;
    LinearLayout ll_pin_subscription_section;

    /**
     * The tasks read these same boxes again by id through rootView, so text set here by prefill or
     * load_msisdn is exactly what gets sent.
     */
    EditText _msisdn_tel;
    EditText _msisdn_areacode;
    TextView _message;
    /**
     * Summary shown only when a stored MSISDN and all three subscribed images are configured; the
     * change button hides it again.
     */
    View _section_subscribed;
    /**
     * Starts hidden; it is shown in place of the direct button after a successful direct
     * subscription, or after a valid subscription PIN when a redirect image is configured.
     */
    ImageButton ib_subscription_ok;
    /**
     * Module Item
     */
    Module _moduleItem;
    /**
     * MSISDN Module
     */
    ModuleSubscription _moduleMsisdn;
    /**
     * Stored MSISDN from Utilities.getMSISDN. load_msisdn and DirectSubscription pass it through
     * Cipher.decryptString with the duid attribute before use, and setMsisdnFormat does too when a
     * format is set; if that call throws, the raw value is used unchanged.
     */
    String _msisdn_value;
    /**
     * Holds the dialog of the most recently started task; each onPreExecute overwrites it, and
     * onDetach dismisses whatever it still points to.
     */
    ProgressDialog _progressDialog;
    /**
     * Data for Download
     */
    String _download_id;
    /**
     * When _download_id or _wb_url has a value, continueOK hands all the download fields to
     * HelperDownload.continueDownload instead of switching content.
     */
    String _download_tag;
    String _download_cp;
    String _wb_url;
    IFeed _download_item;
    /**
     * Becomes true once the user taps the change-number button; every task except
     * DirectSubscription passes it to FeedCMS.setChangeMSISDN, and nothing in this class sets it
     * back to false.
     */
    boolean _setchangemsisdn = false;

    /**
     * Stores the caller's bundle as arguments so onCreateView can read the module and the optional
     * download data.
     */
    public static Fragment newInstance(Bundle extras) {
        Fragment fragment = new ModuleSubscriptionFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.module_subscription, container,
                false);

        _context = getActivity().getApplicationContext();

        application = (TerraLApplication) getActivity().getApplication();

        /* Recibo parametros */
        _moduleItem = getArguments().getParcelable("module");
        // The module's item must be a ModuleSubscription; any other type fails here with a
        // ClassCastException before the view is built.
        _moduleMsisdn = (ModuleSubscription) _moduleItem.item;

        /* Data for download resources */
        _download_id = getArguments().getString("download_id");
        _download_tag = getArguments().getString("download_tag");
        _download_cp = getArguments().getString("download_cp");
        _wb_url = getArguments().getString("wb_url");
        // The music item is optional; without the key _download_item stays null and is forwarded
        // as null to continueDownload.
        if (getArguments().containsKey("download_itemMusic")) {
            _download_item = (IFeed) getArguments().getParcelable("download_itemMusic");
        }

        /**
         * VIEWs
         */
        _message = (TextView) rootView.findViewById(R.id.tv_message);
        /* Subscription section */
        ll_subscription_section = (LinearLayout) rootView.findViewById(R.id.ll_subscription_section);
        ImageButton ib_subscription_direct = (ImageButton) rootView.findViewById(R.id.ib_subscription_direct);
        ib_subscription_ok = (ImageButton) rootView.findViewById(R.id.ib_subscription_ok);
        /* MSISDN section */
        ll_msisdn_section = (LinearLayout) rootView.findViewById(R.id.ll_msisdn_section);
        ImageView iv_msisdn_ask = (ImageView) rootView.findViewById(R.id.iv_msisdn_ask);
        _msisdn_areacode = (EditText) rootView.findViewById(R.id.txt_msisdn_areacode);
        _msisdn_tel = (EditText) rootView.findViewById(R.id.txt_msisdn_tel);
        ImageButton ib_msisdn_button = (ImageButton) rootView.findViewById(R.id.ib_msisdn_button);
        /* Pin Verification section */
        ll_pin_verification_section = (LinearLayout) rootView.findViewById(R.id.ll_pin_verification_section);
        ImageView iv_pin_verification_ask = (ImageView) rootView.findViewById(R.id.iv_pin_verification_ask);
        ImageView iv_pin_verification_error = (ImageView) rootView.findViewById(R.id.iv_pin_verification_error);
        EditText txt_pin_verification_code = (EditText) rootView.findViewById(R.id.txt_pin_verification_code);
        ImageButton ib_pin_verification_button = (ImageButton) rootView.findViewById(R.id.ib_pin_verification_button);
        ImageButton ib_pin_verification_resend = (ImageButton) rootView.findViewById(R.id.ib_pin_verification_resend);
         /* Pin Subscription section */
        ll_pin_subscription_section = (LinearLayout) rootView.findViewById(R.id.ll_pin_subscription_section);
        ImageView iv_pin_subscription_ask = (ImageView) rootView.findViewById(R.id.iv_pin_subscription_ask);
        ImageView iv_pin_subscription_error = (ImageView) rootView.findViewById(R.id.iv_pin_subscription_error);
        EditText txt_pin_subscription_code = (EditText) rootView.findViewById(R.id.txt_pin_subscription_code);
        ImageButton ib_pin_subscription_button = (ImageButton) rootView.findViewById(R.id.ib_pin_subscription_button);
        ImageButton ib_pin_subscription_resend = (ImageButton) rootView.findViewById(R.id.ib_pin_subscription_resend);
        /* Ver Terminos y condiciones */
        ImageView iv_message_bottom = (ImageView) rootView.findViewById(R.id.iv_message_bottom);
         /* Suscripto */
        _section_subscribed = rootView.findViewById(R.id.ll_section_subscribed);
        ImageView iv_subscribed_picture_top = (ImageView) rootView.findViewById(R.id.iv_subscribed_picture_top);
        ImageView iv_subscribed_picture_map = (ImageView) rootView.findViewById(R.id.iv_subscribed_picture_bottom);
        TextView tv_subscribed_phone = (TextView) rootView.findViewById(R.id.tv_subscribed_phone);
        ImageView ib_subscribed_change = (ImageView) rootView.findViewById(R.id.ib_subscribed_change);

        /**
         * Configuracion de estilos de Textbox de TELEFONO
         */
        Utilities.setStyle(_context, _msisdn_tel, _moduleMsisdn.textbox_style);
        Utilities.setStyle(_context, _msisdn_areacode, _moduleMsisdn.textbox_style);
        Utilities.setStyle(_context, txt_pin_verification_code,
                _moduleMsisdn.textbox_style);
        Utilities.setStyle(_context, txt_pin_subscription_code,
                _moduleMsisdn.textbox_style);

        // The area-code box appears only for a positive msisdn_area_code; the same condition below
        // also sets its width and length limit.
        _msisdn_areacode.setVisibility(_moduleMsisdn.msisdn_area_code > 0 ? View.VISIBLE
                : View.GONE);

        // The width runs through integer division before rounding: msisdn_length 10 gives (10+1)/2
        // = 5 ems, and 9 gives 10/2 = 5 as well. The LengthFilter then caps typing at
        // msisdn_length characters.
        _msisdn_tel.setMinEms(Math.round((_moduleMsisdn.msisdn_length + 1) / 2));
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(
                _moduleMsisdn.msisdn_length);
        _msisdn_tel.setFilters(filterArray);

        /**
         * Prellenado de celular en Textbox
         */
        for (Section mod : ConfigManager.getConfig().getAppDefinition().sections) {
            for (Module modx : mod.modules) {
                if (modx.type == ModuleItemType.SUBSCRIPTION
                        && ((ModuleSubscription) modx.item).msisdn_prefill
                        && Utilities.getMSISDNDecPrefill(_context) != null
                        && !Utilities.getMSISDNDecPrefill(_context).isEmpty()) {

                    _msisdn_tel.setText(Utilities.getMSISDNDecPrefill(_context));
                    Utilities.resetMSISDNPrefill(_context);
                }
            }
        }

        /**
         * Configuracion de caracteres max Textbox de celular
         */
        if (_moduleMsisdn.msisdn_area_code > 0) {
            // With msisdn_area_code 3 the box gets (3+1)/2 = 2 ems and accepts at most 3
            // characters.
            _msisdn_areacode.setVisibility(View.VISIBLE);
            /* Recalculo cantidad de caracteres */
            _msisdn_areacode.setMinEms(Math
                    .round((_moduleMsisdn.msisdn_area_code + 1) / 2));
            /* configuro filtro */
            filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(
                    _moduleMsisdn.msisdn_area_code);
            _msisdn_areacode.setFilters(filterArray);
        }

        /**
         * Configuracion de caracteres max Textbox de PIN de verificacion
         */
        /* Recalculo cantidad de caracteres */
        txt_pin_verification_code.setMinEms(Math.round((_moduleMsisdn.pin_verification_length + 1) / 2));
        /* Configuro filtro */
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(_moduleMsisdn.pin_verification_length);
        txt_pin_verification_code.setFilters(filterArray);

         /**
         * Configuracion de caracteres max Textbox de PIN de subscription
         */
        /* Recalculo cantidad de caracteres */
        txt_pin_subscription_code.setMinEms(Math.round((_moduleMsisdn.pin_subscription_length + 1) / 2));
        /* Configuro filtro */
        filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(_moduleMsisdn.pin_subscription_length);
        txt_pin_subscription_code.setFilters(filterArray);

        /**
         * Ocultar secciones
         */
        _section_subscribed.setVisibility(View.GONE);
        // Every section starts hidden so the checks that follow decide alone which one appears
        // first.
        ll_subscription_section.setVisibility(View.GONE);
        ll_msisdn_section.setVisibility(View.GONE);
        ll_pin_verification_section.setVisibility(View.GONE);
        ll_pin_subscription_section.setVisibility(View.GONE);

        /**
         * Seteo Targets
         */
         /* Boton de redirect */
        SetImagen(ib_subscription_direct, _moduleMsisdn.subscription_redirect);
        SetImagen(ib_subscription_ok, _moduleMsisdn.subscription_ok, View.GONE);

        /* Seteo de imagenes DE PANTALLAS: */
        /* Pantalla de MSISDN */
        SetImagen(iv_msisdn_ask, _moduleMsisdn.msisdn_ask);
        SetImagen(ib_msisdn_button, _moduleMsisdn.msisdn_button);
        /* Pantalla de PIN de verificacion */
        SetImagen(iv_pin_verification_ask, _moduleMsisdn.pin_verification_ask);
        SetImagen(iv_pin_verification_error, _moduleMsisdn.pin_verification_error, View.GONE);
        SetImagen(ib_pin_verification_button, _moduleMsisdn.pin_verification_button);
        SetImagen(ib_pin_verification_resend, _moduleMsisdn.pin_verification_resend, View.GONE);
        /* Pantalla de PIN de subscription */
        SetImagen(iv_pin_subscription_ask, _moduleMsisdn.pin_subscription_ask);
        SetImagen(iv_pin_subscription_error, _moduleMsisdn.pin_subscription_error, View.GONE);
        SetImagen(ib_pin_subscription_button, _moduleMsisdn.pin_subscription_button);
        SetImagen(ib_pin_subscription_resend, _moduleMsisdn.pin_subscription_resend, View.GONE);
        /* Pantalla Suscripto */
        SetImagen(iv_subscribed_picture_top, _moduleMsisdn.subscribed_top);
        SetImagen(iv_subscribed_picture_map, _moduleMsisdn.subscribed_bottom);
        // Requests the change-number image at half the configured width through the scale of 0.5.
        SetImagen(ib_subscribed_change, _moduleMsisdn.subscribed_msisdn_change, View.VISIBLE, 0.5);

        // Read once here; SetVisibleSection, load_msisdn, setMsisdnFormat and DirectSubscription
        // all use this copy.
        _msisdn_value = Utilities.getMSISDN(getActivity());

        // Each click builds a new task, so repeated taps can run several requests whose results
        // arrive in any order.
        ib_msisdn_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new validationMSISDN().execute();
            }

        });

        ib_pin_verification_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the typed verification PIN against the number in the phone boxes.
                new validaPinVerification().execute();
            }

        });

        ib_pin_verification_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend runs the same request as the first PIN request after a successful MSISDN
                // check.
                new solicitaPinVerification().execute();
            }
        });

        ib_pin_subscription_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new validaPinSubscription().execute();
            }

        });

        ib_pin_subscription_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new solicitaPinSubscription().execute();
            }
        });
        // Tap areas exist only when subscribed_areasbottom is non-empty; the touch listener
        // records where the finger went down and okClickImage hit-tests that point on click.
        if (_moduleMsisdn.subscribed_areasbottom.size() > 0) {
            iv_subscribed_picture_map
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Only ACTION_DOWN is stored, so the click is matched against where
                            // the press began.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();
                                v.setTag(R.string.touch_x_id, x);
                                v.setTag(R.string.touch_y_id, y);
                            }

                            // Returning false leaves the event unconsumed, so the click listener
                            // below still fires.
                            return false;
                        }
                    });

            iv_subscribed_picture_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });
        }

        /*
         * Si tengo el MSISDN lo debo mostrar asi como el mensaje de subscripto.
		 * De no ser asi, pido los datos del celular.
		 */
        if (hasValue(_msisdn_value)
                && hasValue(_moduleMsisdn.subscribed_bottom)
                && hasValue(_moduleMsisdn.subscribed_top)
                && hasValue(_moduleMsisdn.subscribed_msisdn_change)) {
            // Condition met: show the summary with the formatted number instead of a section, with
            // the chosen section appearing only after the change button is tapped.
            _section_subscribed.setVisibility(View.VISIBLE);
            /* Modificacion del telefono */
            setMsisdnFormat(tv_subscribed_phone, _moduleMsisdn.subscribed_msisdn_format);
            Utilities.setStyle(getActivity(), tv_subscribed_phone, _moduleMsisdn.subscribed_msisdn_style);
            // Clears both boxes and sets _setchangemsisdn before choosing a section; since
            // _msisdn_value still holds a value, SetVisibleSection can still pick the
            // direct-subscription section.
            ib_subscribed_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _section_subscribed.setVisibility(View.GONE);
                    _setchangemsisdn = true;
                    _msisdn_tel.setText("");
                    _msisdn_areacode.setText("");
                    SetVisibleSection();
                }
            });
        } else {
            SetVisibleSection();
        }

        ib_subscription_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct subscription sends the stored _msisdn_value, not the text in the boxes.
                new DirectSubscription().execute();
            }
        });

        ib_subscription_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty target makes continueOK use the target of the last entry in
                // application.loadings.
                continueOK("");
            }
        });

        /* Obtengo el numero de telefono */
        load_msisdn();

        // load_msisdn has just run after the prefill loop, so a stored MSISDN wins over a
        // prefilled one.
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Tasks whose activity is gone return from onPostExecute without dismissing; this is where
        // such a dialog, if it is the latest one, gets closed.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Hit-tests the recorded touch against the configured regions in list order; the first region
     * with a target that contains the point opens it. Touch positions become percentages of the
     * view size, so (150, 90) on a 300x180 view is (50, 50), and region coords are read in the
     * same percent units. A coordinate that is not a number throws NumberFormatException out of
     * this method.
     */
    private void okClickImage(View v) {
        // Disabled while hit-testing. It is re-enabled just before a matched target opens, or
        // once no region matches.
        v.setEnabled(false);

        float a_value = 0;
        float b_value = 0;

        int width = v.getWidth();
        int height = v.getHeight();
        boolean found = false;

        // No stored touch means there is nothing to test; the view is re-enabled before leaving.
        if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
            v.setEnabled(true);
            return;
        }
        // The touch percentages do not depend on the region, so every pass computes the same x and
        // y.
        for (Region area : _moduleMsisdn.subscribed_areasbottom) {
            /* Posicion del toque en porcentaje de la imagen */
            double _x = (100 * Double.parseDouble(v
                    .getTag(R.string.touch_x_id).toString()))
                    / width;
            double _y = (100 * Double.parseDouble(v
                    .getTag(R.string.touch_y_id).toString()))
                    / height;

            Double x = (_x);
            Double y = (_y);

            // Regions without a target are skipped before their shape or coords are parsed.
            if (!hasValue(area.target)) {
                continue;
            }

            // Rect coords are left, top, right, bottom: with "10","20","60","80", the point (50,
            // 50) matches because 10<=50<=60 and 20<=50<=80.
            if (area.shape.equals("rect")) {
                a_value = Float.parseFloat(area.coords[0]);
                b_value = Float.parseFloat(area.coords[2]);
                // found is first set from the x test and then combined with &= for y, so both
                // ranges must hold.
                found = a_value <= x && x <= b_value;
                a_value = Float.parseFloat(area.coords[1]);
                b_value = Float.parseFloat(area.coords[3]);
                found &= a_value <= y && y <= b_value;

                if (found) {
                    v.setEnabled(true);
                    // The view is enabled before openTarget and the loop stops, so at most one
                    // target opens per click.
                    Utilities.openTarget(getContext(), area.target, false);
                    break;
                }
            } else if (area.shape.equals("circle")) {

                // Circle coords are centre x, centre y and radius: centre (50, 50), radius 10 and
                // a touch at (53, 54) give hypot(3, 4) = 5, inside. x and y are percentages of
                // different dimensions, so on a non-square view the area is not a round circle in
                // pixels.
                Double pointRadius = Double.parseDouble(area.coords[2]);
                Double pointx = Double.parseDouble(area.coords[0]);
                Double pointy = Double.parseDouble(area.coords[1]);

                Double r2 = Math.hypot(x - pointx, y - pointy);

                if (r2 <= pointRadius) {
                    v.setEnabled(true);
                    Utilities.openTarget(getContext(), area.target, false);
                    break;
                }

            } else if (area.shape.equals("polygon")) {

                // Polygon coords go to Utilities.InsidePolygon unchanged, together with the
                // percentage point.
                if (Utilities.InsidePolygon(area.coords, x, y)) {
                    v.setEnabled(true);
                    Utilities.openTarget(getContext(), area.target, false);
                    break;
                }
            }
        }

        // Runs after the loop whether or not a region matched.
        v.setEnabled(true);
    }

    /**
     * Direct subscription is offered only when subscription is enabled, a redirect image is
     * configured and a stored MSISDN exists; otherwise the number-entry section shows. Neither
     * branch hides the other section.
     */
    private void SetVisibleSection() {
        if (_moduleMsisdn.subscription_enabled
                && hasValue(_moduleMsisdn.subscription_redirect)
                && hasValue(_msisdn_value)) {
            ll_subscription_section.setVisibility(View.VISIBLE);
            return;
        }
        ll_msisdn_section.setVisibility(View.VISIBLE);
    }

    /**
     * With no format the stored value is shown as-is, without decryption. With a format, the
     * decrypted number is cut to its last msisdn_length characters and laid out with the pattern
     * passed to formateToPhoneNumber; the format argument only decides whether this happens. With
     * msisdn_length 10, "5491123456789" becomes "1123456789".
     */
    private void setMsisdnFormat(TextView tv_msisdn, String format) {
        String msisdn = _msisdn_value;

        if (hasValue(format)) {
            try {
                // A throw from config lookup or decryption is swallowed, leaving msisdn as the
                // stored value.
                String duid = (String) ConfigManager.getConfig(getActivity().getApplicationContext()).getAttribute("duid");
                msisdn = Cipher.decryptString(duid, msisdn);
            } catch (Exception e) {
            }

            String areaCode = msisdn;

            // A number shorter than msisdn_length is kept whole rather than cut.
            if ((msisdn.length() - _moduleMsisdn.msisdn_length) >= 0) {
                areaCode = msisdn.substring(msisdn.length()
                        - _moduleMsisdn.msisdn_length);
            }

            // Newlines and outer spaces are removed so they cannot count as digits in the
            // formatted number.
            areaCode = areaCode.replace("\n", "").trim();

            if (_moduleMsisdn.msisdn_area_code > 0
                    && (msisdn.length()
                    - _moduleMsisdn.msisdn_length
                    - _moduleMsisdn.msisdn_area_code >= 0)) {
                msisdn.substring(msisdn.length()
                                - _moduleMsisdn.msisdn_length
                                - _moduleMsisdn.msisdn_area_code,
                        msisdn.length()
                                - _moduleMsisdn.msisdn_length);
            }

            msisdn = Utilities.formateToPhoneNumber(areaCode, "(XXX)-XXX-XXXX", _moduleMsisdn.msisdn_length);
        }

        tv_msisdn.setText(msisdn);
    }

    /**
     * Shorthand for default visibility VISIBLE and full-width scale.
     */
    private void SetImagen(ImageView view, String path) {
        SetImagen(view, path, View.VISIBLE);
    }

    /**
     * Shorthand for scale 1 with the caller's visibility constant.
     */
    private void SetImagen(ImageView view, String path, int def) {
        SetImagen(view, path, def, 1);
    }

    private void SetImagen(ImageView view, String path, int def, double scale) {
        // The view stays GONE when the path is empty or not a URI, unless ImageLoader changes it
        // later.
        view.setVisibility(View.GONE);

        if (hasValue(path) && Utilities.isURI(path)) {

            // Requested width is the configured width times scale, rounded: 720 with scale 0.5
            // asks for 360 pixels.
            double width = ConfigManager.getWidth();

            width = width * scale;

            String _url = "http://images.example/framework2/ImgPreview.aspx?f=png&w="
                    + (int) Math.round(width) + "&file=";

            // The original path is URL-encoded and appended as the file parameter; the resulting
            // request string is passed to ImageLoader.download both as the source and as the last
            // argument.
            path = _url + Utilities.EncodeURL(path);

            ImageLoader.download(getActivity(), view, path, def, path);
        }
    }

    /**
     * Picks one of three exits after success. A "buy" activity always gets BuyLoadingFragment.
     * Without download data it switches to _newTarget, or, when that is empty, to the target of
     * the last loadings entry, adding its id when present; loadings must then be non-empty or the
     * index -1 throws. With download data it resumes the download.
     */
    private void continueOK(String _newTarget) {

        // The buy check comes first, so a "buy" activity ignores both the target and any download
        // data.
        if (((iBaseActivity) getActivity()).getType().equals("buy")) {
            Fragment _singlefragment = new BuyLoadingFragment();
            ((iBaseActivity) getActivity()).setContent(_singlefragment);
            return;
        }

        if (!hasValue(_download_id) && !hasValue(_wb_url)) {
            Bundle bundle = new Bundle();
            // Example: empty _newTarget with a last loading of target "/home" and id "7" switches
            // to "/home" with TAG "/home" and id "7" in the bundle.
            String TARGET = _newTarget;
            if (!hasValue(TARGET)) {
                SectionLoaded item = application.loadings.get(application.loadings
                        .size() - 1);
                TARGET = item.target;
                if (hasValue(item.id)) {
                    bundle.putString("id", item.id);
                }
            }
            bundle.putString("TAG", TARGET);
            ((iBaseActivity) getActivity()).switchContent(TARGET, false, bundle);
        } else {
            // The download path ignores _newTarget entirely.
            HelperDownload.continueDownload(getActivity(), _download_tag, _download_id, _download_cp, _download_item, _wb_url);
        }
    }

    /**
     * ***************************************************************************************
     */
	/* PROCESOS DE DATOS */
    /**
     * ***************************************************************************************
     */

    /**
     * Proceso los resultados del directo sin MSISDN.
     *
     * @param _feed
     */
    private void procesaResultDirectSubscription(FeedCMS _feed) {
        // On "ok" the direct button gives way to the ok button, which calls continueOK; any other
        // code goes through the shared lookup.
        clearErrors();
        String code = _feed.getCode();
        Utilities.hideKeyboardFocus(getActivity());

        if (code.equals("ok")) { // OK
            rootView.findViewById(R.id.ib_subscription_direct).setVisibility(View.GONE);
            rootView.findViewById(R.id.ib_subscription_ok).setVisibility(View.VISIBLE);
            return;
        }

        procesaResponseCode(code);
    }

    /**
     * Procesa los CODE en base a la configuracion de SECCION y CONFIG
     *
     * @param code
     */
    private void procesaResponseCode(String code) {
        /**
         * Si tengo definicion en la SECCION para ese code, lo proceso.
         */
        if (application.sectionValidation != null
                && application.sectionValidation.validation.jsonString.indexOf(code) >= 0)
            try {
                // Codes resolve in three steps: the section's validation JSON, then the app
                // definition's validation JSON, then built-in messages. indexOf is only a
                // substring pre-check, so code "ok" passes it for a JSON holding only "nok", but
                // has() then fails and the lookup moves on. Malformed JSON is swallowed the same
                // way. With {"nok":"/help"} and code "nok", switchFragment("/help") runs.
                JSONObject targets = new JSONObject(application.sectionValidation.validation.jsonString);
                if (targets.has(code)) {
                    switchFragment(targets.getString(code));
                    return;
                }
            } catch (JSONException e) {
            }

        /**
         * Si tengo definicion dentro de VALIDATION de la configuracion, lo
         * proceso.
         */
        if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().validation.jsonString.indexOf(code) >= 0) {
            // App-level mappings apply only when the section had none for this code, since a
            // section match returns early.
            try {
                JSONObject targets = new JSONObject(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().validation.jsonString);
                if (targets.has(code)) {
                    switchFragment(targets.getString(code));
                    return;
                }
            } catch (JSONException e) {
            }
        }

        /**
         * Default :(
         */
        if (code.equals("nok")) { // NOK
            // Fallback messages go to _message: nok, nomsisdn, pa and na each have their own
            // string, and any other code, including an empty one, gets the generic
            // validation_error.
            Utilities.setValue(_message,
                    getResources().getString(R.string.validation_error_nok));
        } else if (code.equals("nomsisdn")) { // NO MSISDN
            Utilities.setValue(_message,
                    getResources()
                            .getString(R.string.validation_error_nomsisdn));
        } else if (code.equals("pa")) { // PA
            Utilities.setValue(_message,
                    getResources().getString(R.string.validation_error_pa));
        } else if (code.equals("na")) { // NA
            Utilities.setValue(_message,
                    getResources().getString(R.string.validation_error_na));
        } else { // ERROR ?
            Utilities.setValue(_message,
                    getResources().getString(R.string.validation_error));
        }
    }

    /**
     * Proceso los resultados de Validacion de MSISDN.
     *
     * @param _feed
     */
    private void procesaResultValidationMSISDN(FeedCMS _feed) {

        // "ok" leads to a verification PIN request when verification is enabled, else straight to
        // continueOK. "nok" with subscription enabled requests a subscription PIN. "pin" opens the
        // verification PIN section only when verification is on and subscription off. Every other
        // case, including "nok" without subscription, falls to procesaResponseCode.
        clearErrors();

        String code = _feed.getCode();

        Utilities.hideKeyboardFocus(getActivity());

        if (code.equals("ok")) { // OK
            if (_moduleMsisdn.pin_verification_enabled) {
                new solicitaPinVerification().execute();
                return;
            }
            continueOK("");
            return;
        }

        if (code.equals("nok")) { // NOK
            if (_moduleMsisdn.subscription_enabled) {
                new solicitaPinSubscription().execute();
                return;
            }
        } else if (code.equals("pin")) { // PIN

            // Here the PIN already came back with this response, so the section opens without a
            // further request.
            if (_moduleMsisdn.pin_verification_enabled && !_moduleMsisdn.subscription_enabled) {
                ll_msisdn_section.setVisibility(View.GONE);
                ll_pin_verification_section.setVisibility(View.VISIBLE);
                return;
            }

        }

        procesaResponseCode(code);

    }

    /**
     * Cambio el target del fragment
     */
    private void switchFragment(String path) {
        // A detached fragment does nothing, and "/" is treated as no destination.
        if (getActivity() == null) {
            return;
        }

        if (path.equals("/")) {
            // Error
            return;
        }

        // URIs leave the app through an ACTION_VIEW intent; any other path is handed to the
        // activity's switchContent.
        if (Utilities.isURI(path)) {
            getActivity().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
            return;
        }

        ((iBaseActivity) getActivity()).switchContent(path);
    }

    /**
     * Proceso resultados de PIN de Subscription
     *
     * @param _feed
     */
    private void procesaResultsolicitaPinSubscription(FeedCMS _feed) {

        // "ok" continues to pin_subscription_target; "pin" swaps the number-entry section for the
        // subscription PIN section; other codes take the shared lookup.
        clearErrors();

        String code = _feed.getCode();

        Utilities.hideKeyboardFocus(getActivity());

        if (code.equals("ok")) { // OK
            continueOK(_moduleMsisdn.pin_subscription_target);
            return;
        } else if (code.equals("pin")) { // PIN
            ll_msisdn_section.setVisibility(View.GONE);
            ll_pin_subscription_section.setVisibility(View.VISIBLE);
            return;
        }

        procesaResponseCode(code);
    }

    /**
     * Proceso resultados de PIN de Verificacion
     *
     * @param _feed
     */
    private void procesaResultsolicitaPinVerification(FeedCMS _feed) {

        // Same branching for verification. The error icon and resend button are hidden again so a
        // fresh PIN screen shows neither; clearErrors has already hidden them, so this repeats
        // that state.
        clearErrors();

        String code = _feed.getCode();

        Utilities.hideKeyboardFocus(getActivity());

        if (code.equals("ok")) { // OK
            continueOK(_moduleMsisdn.pin_verification_target);
            return;
        } else if (code.equals("pin")) { // PIN
            ll_msisdn_section.setVisibility(View.GONE);
            ll_pin_verification_section.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_pin_verification_error).setVisibility(View.GONE);
            rootView.findViewById(R.id.ib_pin_verification_resend).setVisibility(View.GONE);
            return;
        }

        procesaResponseCode(code);

    }

    /**
     * Proceso resultados de PIN de Subscription
     *
     * @param _feed
     */
    private void procesaResultvalidaPinSubscription(FeedCMS _feed) {
        // A valid subscription PIN shows the subscription section with only the ok button when a
        // redirect image is configured, else continues to pin_subscription_target. "invalidpin"
        // and "network_exception" both show the error icon and resend button.
        clearErrors();

        String code = _feed.getCode();

        Utilities.hideKeyboardFocus(getActivity());

        if (code.equals("ok")) {
            if (hasValue(_moduleMsisdn.subscription_redirect)) {
                ll_msisdn_section.setVisibility(View.GONE);
                ll_pin_verification_section.setVisibility(View.GONE);
                ll_pin_subscription_section.setVisibility(View.GONE);
                rootView.findViewById(R.id.ib_subscription_direct).setVisibility(View.GONE);
                rootView.findViewById(R.id.ib_subscription_ok).setVisibility(View.VISIBLE);
                ll_subscription_section.setVisibility(View.VISIBLE);
                return;
            }

            continueOK(_moduleMsisdn.pin_subscription_target);
            return;
        } else if (code.equals("invalidpin")) {

            rootView.findViewById(R.id.iv_pin_subscription_error).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ib_pin_subscription_resend).setVisibility(View.VISIBLE);
            return;
        } else if (code.equals("network_exception")) {

            rootView.findViewById(R.id.iv_pin_subscription_error).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ib_pin_subscription_resend).setVisibility(View.VISIBLE);
            return;
        }

        procesaResponseCode(code);
    }

    /**
     * Proceso resultados de PIN de Verificacion
     *
     * @param _feed
     */
    private void procesaResultvalidaPinVerification(FeedCMS _feed) {

        // A valid verification PIN continues to pin_verification_target; "invalidpin" and
        // "network_exception" both show the error icon and resend button, which let the user
        // request a new PIN.
        clearErrors();

        String code = _feed.getCode();

        Utilities.hideKeyboardFocus(getActivity());

        if (code.equals("ok")) { // OK
            continueOK(_moduleMsisdn.pin_verification_target);
            return;
        } else if (code.equals("invalidpin")) { // PIN
            rootView.findViewById(R.id.iv_pin_verification_error).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ib_pin_verification_resend).setVisibility(View.VISIBLE);
            return;
        } else if (code.equals("network_exception")) {

            rootView.findViewById(R.id.iv_pin_verification_error).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ib_pin_verification_resend).setVisibility(View.VISIBLE);
            return;
        }

        procesaResponseCode(code);
    }

    /**
     * Remueve todos los mensajes de ERROR.
     */
    private void clearErrors() {

        // Called first in every result handler, so an error from an earlier attempt vanishes
        // before the new code is shown.
        Utilities.setValue(_message, "");
        rootView.findViewById(R.id.iv_pin_subscription_error).setVisibility(View.GONE);
        rootView.findViewById(R.id.ib_pin_subscription_resend).setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_pin_verification_error).setVisibility(View.GONE);
        rootView.findViewById(R.id.ib_pin_verification_resend).setVisibility(View.GONE);
    }

    /**
     * Devuelvo el MSISDN del telefono
     */
    private void load_msisdn() {

        // Splits the decrypted stored MSISDN into the phone part, its last msisdn_length
        // characters, and the area code, the msisdn_area_code characters just before. With
        // msisdn_length 8, msisdn_area_code 2 and "541112345678", the phone box gets "12345678"
        // and the area box "11"; the leading "54" goes into neither box.
        String msisdn = _msisdn_value;

        if (!hasValue(msisdn)) {
            // Sin msisdn :(
            return;
        }

        try {
            String duid = (String) ConfigManager.getConfig(getActivity().getApplicationContext()).getAttribute("duid");
            msisdn = Cipher.decryptString(duid, msisdn);
        } catch (Exception e) {
        }

        String areaCode = msisdn;

        // A number shorter than msisdn_length fills the phone box whole.
        if ((msisdn.length() - _moduleMsisdn.msisdn_length) >= 0) {
            areaCode = msisdn.substring(msisdn.length()
                    - _moduleMsisdn.msisdn_length);
        }

        /**
         * Vacio asigno el callcode o no
         */
        areaCode = areaCode.replace("\n", "").trim();
        // The box keeps its current text, such as a prefill, when nothing is left after trimming.
        if (hasValue(areaCode))
            _msisdn_tel.setText(areaCode);

        // The area code is taken only when one is configured and the number is long enough to hold
        // it.
        if (_moduleMsisdn.msisdn_area_code > 0
                && (msisdn.length()
                - _moduleMsisdn.msisdn_length
                - _moduleMsisdn.msisdn_area_code >= 0)) {

            areaCode = msisdn.substring(msisdn.length()
                            - _moduleMsisdn.msisdn_length - _moduleMsisdn.msisdn_area_code,
                    msisdn.length()
                            - _moduleMsisdn.msisdn_length);

            if (hasValue(areaCode)) {
                _msisdn_areacode.setText(areaCode);
            }

        }

    }

    /**
     * ***************************************************************************************
     */
	/* ASYNCS */
    /**
     * ***************************************************************************************
     */

    private class validaPinSubscription extends
            AsyncTask<Void, Void, Void> {
        /**
         * Checks the subscription PIN. The MSISDN is country code + area box + phone box, so "54",
         * "11" and "12345678" give "541112345678". The subscription flag is true and the PIN comes
         * from the subscription PIN box.
         */
        FeedCMS _feed = new FeedCMS(_context, true);
        ProgressDialog dialog;

        protected void onPreExecute() {
            // Stored in _progressDialog as well, so onDetach can close it if the fragment is
            // detached first.
            dialog = ProgressDialog
                    .show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String areaCode = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_areacode)).getText().toString();
            String telNumber = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_tel)).getText().toString();
            String pin = ((EditText) rootView
                    .findViewById(R.id.txt_pin_subscription_code)).getText().toString();

            _feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areaCode
                    + telNumber);
            _feed.set_subscription(true);
            _feed.setChangeMSISDN(_setchangemsisdn);

            _feed.set_pin(pin);
            // Validation runs on the worker thread; onPostExecute reads the outcome through
            // getCode.
            _feed.Validation();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The tracking event is sent before the activity check, so it fires even when the
            // fragment is detached.
            new TrackingTask(application).execute("application", "validation",
                    "msisdn");

            // Without an activity this returns before dismissing; onDetach closes the latest
            // dialog instead.
            if (getActivity() == null) {
                return;
            }

            dialog.dismiss();
            procesaResultvalidaPinSubscription(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task still has its dialog closed.
            dialog.dismiss();
        }

    }

    private class validaPinVerification extends
            AsyncTask<Void, Void, Void> {
        /**
         * Same request shape as validaPinSubscription but with the subscription flag false, the
         * verification PIN box, and no tracking event.
         */
        FeedCMS _feed = new FeedCMS(_context, true);
        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = ProgressDialog
                    .show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String areaCode = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_areacode)).getText().toString();
            String telNumber = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_tel)).getText().toString();
            String pin = ((EditText) rootView
                    .findViewById(R.id.txt_pin_verification_code)).getText().toString();

            _feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areaCode
                    + telNumber);
            _feed.set_subscription(false);
            _feed.setChangeMSISDN(_setchangemsisdn);

            _feed.set_pin(pin);
            _feed.Validation();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (getActivity() == null) {
                return;
            }

            dialog.dismiss();
            procesaResultvalidaPinVerification(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

    }

    private class solicitaPinVerification extends
            AsyncTask<Void, Void, Void> {
        /**
         * Sends the typed MSISDN with the subscription flag false and no PIN; a "pin" reply opens
         * the verification PIN section in procesaResultsolicitaPinVerification.
         */
        FeedCMS _feed = new FeedCMS(_context, true);
        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = ProgressDialog
                    .show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String areaCode = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_areacode)).getText().toString();
            String telNumber = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_tel)).getText().toString();

            _feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areaCode
                    + telNumber);
            _feed.setChangeMSISDN(_setchangemsisdn);
            _feed.set_subscription(false);

            _feed.Validation();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (getActivity() == null) {
                return;
            }

            dialog.dismiss();
            procesaResultsolicitaPinVerification(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

    }

    private class solicitaPinSubscription extends
            AsyncTask<Void, Void, Void> {
        /**
         * Like solicitaPinVerification but with the subscription flag true; its result reaches
         * procesaResultsolicitaPinSubscription.
         */
        FeedCMS _feed = new FeedCMS(_context, true);
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String areaCode = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_areacode)).getText().toString();
            String telNumber = ((EditText) rootView
                    .findViewById(R.id.txt_msisdn_tel)).getText().toString();

            _feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areaCode
                    + telNumber);
            _feed.set_subscription(true);
            _feed.setChangeMSISDN(_setchangemsisdn);

            _feed.Validation();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (getActivity() == null) {
                return;
            }

            dialog.dismiss();
            procesaResultsolicitaPinSubscription(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

    }

    private class validationMSISDN extends AsyncTask<Void, Void, Void> {
        /**
         * First check of the typed number. Exactly one of two flags is set: set_enabledPin(true)
         * when verification is enabled, pin_verification_onlyok is set and subscription is off,
         * otherwise setResetIfOK(true).
         */
        FeedCMS _feed = new FeedCMS(_context, false);
        ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String areaCode = ((EditText) rootView.findViewById(R.id.txt_msisdn_areacode)).getText().toString();
            String telNumber = ((EditText) rootView.findViewById(R.id.txt_msisdn_tel)).getText().toString();

            _feed.setChangeMSISDN(_setchangemsisdn);
            _feed.set_msisdn(_moduleMsisdn.msisdn_country_code + areaCode + telNumber);
            _feed.set_subscription(false);

            if (_moduleMsisdn.pin_verification_enabled && _moduleMsisdn.pin_verification_onlyok && !_moduleMsisdn.subscription_enabled)
                _feed.set_enabledPin(true);
            else
                _feed.setResetIfOK(true);

            _feed.Validation();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Same tracking event as validaPinSubscription, also sent before the activity check.
            new TrackingTask(application).execute("application", "validation", "msisdn");

            if (getActivity() == null) {
                return;
            }

            dialog.dismiss();
            procesaResultValidationMSISDN(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

    }

    private class DirectSubscription extends AsyncTask<Void, Void, Void> {
        /**
         * Uses the decrypted stored MSISDN rather than the boxes, with no country code prepended
         * and no setChangeMSISDN call. The subscription flag follows the module's
         * subscription_enabled setting.
         */
        FeedCMS _feed = new FeedCMS(_context, false);
        ProgressDialog dialog;

        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), "", getString(R.string.wait), false);
            _progressDialog = dialog;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String msisdn = _msisdn_value;

            try {
                String duid = (String) ConfigManager.getConfig(getActivity().getApplicationContext()).getAttribute("duid");
                // If config lookup or decryption throws, the stored value is sent as-is.
                msisdn = Cipher.decryptString(duid, msisdn);
            } catch (Exception e) {
            }

            _feed.set_msisdn(msisdn);
            _feed.set_subscription(_moduleMsisdn.subscription_enabled);

            _feed.Validation();

            return null;
        }

        protected void onPostExecute(Void result) {

            _feed.isEnabled();

            if (getActivity() == null) {
                return;
            }

            dialog.dismiss();
            procesaResultDirectSubscription(_feed);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
        }

    }
}
