/*
 * Acts as the placeholder screen while a menu section is prepared, then hands the content area to
 * the fragment that shows that section. The "section" argument is resolved to a Section; a
 * parental-control block redirects at once, otherwise an hourly definition refresh may start and
 * an optional auto-redirect helper runs first, its callbacks resuming the flow. continueProcess
 * picks a background MSISDN verification or section validation task, or none, and a returned code
 * of "ok" leads to loadSection, which builds and shows the section's fragment. Other codes map to
 * redirect targets from the section's or the app's validation JSON, or to a message in the loading
 * view. The fields, rootView's progress bar and app.sectionValidation are shared across these
 * async steps.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedCMS;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.model.ParentalControl;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionWebview;
import com.lanbelix.app.lib.services.DefinitionUpdateService;
import com.lanbelix.app.lib.util.Cipher;
import com.lanbelix.app.lib.util.HelperAutoRedirect;
import com.lanbelix.app.lib.util.TypeTarget;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the auto-redirect helper's callbacks, which call either redirect or continueProcess, so
 * section loading can resume after the helper ends.
 */
public class LoadingFragment extends Fragment implements HelperAutoRedirect.HelperAutoRedirectInterface {

    /**
     * Kept because the async callbacks later hide its progressBar1 or show tvMessage.
     */
    View rootView;
    /**
     * Application context, which UpdateDefinitionService casts to TerraLApplication.
     */
    Context _context;
    /**
     * Resolved from the "section" argument; null when the tag names no menu item, which sends
     * onCreateView to its URI branch.
     */
    Section _section;
    TerraLApplication app;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * input comes through the arguments bundle.
     */
    public LoadingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.section_load, container, false);


        // Requires an arguments bundle; the tag may be a menu section id or a URI.
        String sectionTag = getArguments().getString("section");
        _context = getActivity().getApplicationContext();
        _section = Utilities.GetMenuItem(_context, sectionTag);
        app = (TerraLApplication) getActivity().getApplication();


        if ( _section != null)
        {
            // A section behind parental control that fails validation is stored in
            // app.sectionValidation, then its control target is opened; the early return skips the
            // background and status bar styling below.
            if (_section.controlParental.enabled && !ParentalControl.Validation(_context)){
                redirect( (app.sectionValidation = _section).controlParental.target);
                return rootView;
            } else {
                // Runs before validation, so a stale definition refresh can start even if the
                // section is later refused.
                UpdateDefinitionService();

                // The helper runs asynchronously and its callbacks resume through continueProcess
                // or redirect; without it continueProcess runs straight away.
                if ( _section.moduleAutoRedirect != null )
                    new HelperAutoRedirect(_context, this, _section.moduleAutoRedirect).execute();
                else continueProcess();
            }

            // Styling is applied right away, while the tasks started above are still running.
            Utilities.setBackgroundColor(rootView, _section.style);

            // Window.setStatusBarColor exists only from API 21, hence the version check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try{
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    getActivity().getWindow().getDecorView().setFitsSystemWindows(true);
                    Window w = getActivity().getWindow();
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // A null color turns into the string "null", which parseColor rejects, so the
                    // catch below keeps the default status bar.
                    int color = Color.parseColor(_section.header.style.backgroundColor+"");
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);
                    // Each channel is scaled and floored: #FF8040 gives 255*0.6=153,
                    // 128*0.6=76.8→76 and 64*0.6=38.4→38, so the bar becomes #994C26.
                    double factor = 0.6;

                    // Status bar is a darker shade of the header color
                    color = Color.rgb(
                            (int) Math.floor(red * factor),
                            (int) Math.floor(green * factor),
                            (int) Math.floor(blue * factor)
                    );
                    w.setStatusBarColor(color);
                } catch (Exception ex) {
                    TBLog.i("setStatusBarColor", ex.getMessage());
                }
            }
        } else {
            // A tag that is not a menu item but is a URI opens in the web page fragment; for any
            // other tag the progress bar stays visible.
            if ( Utilities.isURI(sectionTag) ){

                iBaseActivity main = (iBaseActivity) getActivity();
                Bundle args = new Bundle();
                Fragment newFragment = new ModulePageSiteFragment();

                args.putString("url", sectionTag);

                newFragment.setArguments(args);
                main.setContent(newFragment);
            }
        }

        return rootView;
    }

    /**
     * 3.6E06 ms is one hour added to the last refresh time; the sum is a float, so the comparison
     * with the long clock is made at float precision.
     */
    private void UpdateDefinitionService() {
        // Refresh the definitions at most once per hour
        float timeUpdate = ((TerraLApplication) _context ).getLastUpdateDefinition() + 3.6E06F ;
        long currentTime = System.currentTimeMillis();

        if (timeUpdate <= currentTime)
        {
            // The timestamp is updated only when a refresh actually starts, so an offline visit
            // tries again on the next load.
            if (Utilities.isNetworkAvailable( getActivity() ) ){
                ((TerraLApplication) _context ).setLastUpdateDefinition();
                Intent msgIntent = new Intent(_context, DefinitionUpdateService.class);
                msgIntent.putExtra("NOTIF_CLEAR", true);
                _context.startService(msgIntent);
            }
        }
    }

    private void continueProcess() {

        // The result is ignored here; loadSection and the tasks check the network again
        // themselves.
        Utilities.isNetworkAvailable( getActivity() );
        // Without validation, the verification flag chooses between checking the MSISDN in the
        // background and loading the section at once.
        if ( ! _section.validation.enabled ){
            if ( _section.verification )
                new ValidateMSISDNTask().execute();
            else
                loadSection();
        }
        else {
            // Records the section under validation; ValidationSectionTask clears it again on an
            // "ok" code.
            app.sectionValidation = _section;
            // A stored verification result of "ok" switches onlynumber on for this shared Section
            // object, so a section with onlynumber false then goes to ValidateMSISDNTask instead
            // of full validation.
            if(!_section.validation.onlynumber){
                boolean show=Utilities.getVerificationOnlyNumber(getContext()).equals("ok");
                _section.validation.onlynumber=show;
            }
            if ( _section.validation.onlynumber ) {
                new ValidateMSISDNTask().execute();
            } else {
                new ValidationSectionTask().execute();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the fragment for the current section and shows it in the content
     * */
    private void loadSection(){
        Fragment newFragment = null;
        iBaseActivity main = (iBaseActivity) getActivity();
        Bundle args = new Bundle();

        ((iBaseActivity) getActivity()).setSection(_section);
        // the top bar titles the loaded section (a first section from a notification target too)
        Intent titleIntent = new Intent("com.lanbelix.base.BROADCAST_UPDATE_TITLE");
        titleIntent.putExtra("TAGNAME", _section.id);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(titleIntent);

        // Forwards the caller's optional arguments to the section fragment; the hasValue checks
        // skip empty values, while the containsKey checks copy a key even when its value is null.
        if ( getArguments().getParcelable("TOSEARCH") != null ){
            args.putParcelable("TOSEARCH", (SearchInfo) getArguments().getParcelable("TOSEARCH"));
        }

        if ( Utilities.hasValue(getArguments().getString("id")) ){
            args.putString("id", getArguments().getString("id"));
        }

        if ( Utilities.hasValue(getArguments().getString("autodownload")) ){
            args.putString("autodownload", getArguments().getString("autodownload"));
        }

        if ( Utilities.hasValue((Object) getArguments().getParcelable("_item" )) ){
            args.putParcelable("_item", getArguments().getParcelable("_item"));
        }

        if ( Utilities.hasValue(getArguments().getString("id_tag")) ){
            args.putString("id_tag", getArguments().getString("id_tag"));
        }

        if ( getArguments().containsKey("id_cp") ){
            args.putString("id_cp", getArguments().getString("id_cp"));
        }

        if ( getArguments().containsKey("wb_url") ){
            args.putString("wb_url", getArguments().getString("wb_url"));
        }

        if ( getArguments().containsKey("feedItem")) {
            args.putParcelable("feedItem", getArguments().getParcelable("feedItem"));
        }


        // Only warns; the section fragment is still built and shown below.
        if ( ! Utilities.isNetworkAvailable( getActivity() ) ){
            String title = getString(R.string.general_alert);
            String message = getString(R.string.error_no_internet);
            Utilities.alertbox(getActivity(), title, message);
        }

        // A redirect whose conditions include "android" and whose target is a URI replaces the
        // section fragment, so newFragment stays null on this path.
        if ( Arrays.asList(_section.redirect.conditions).contains("android")
                && Utilities.isURI(_section.redirect.target) ){

            redirect(_section.redirect.target, false);

        } else {

            // The line_sep value differs by type: 0 for LIST, MUSICS, WALLET and
            // DOWNLOADSUBSCRIPTION, 2 for VIDEOS, 7 for LISTPLUS, and it is not set for the
            // others. An unlisted type leaves newFragment null.
            switch (_section.type) {
                case LIST:
                    newFragment = new ModuleListFragment();
                    args.putParcelable("section", _section);
                    args.putInt("line_sep", 0);
                    newFragment.setArguments(args);
                    break;
                case MUSICS:
                    newFragment = new DownloadListMusicFragment();
                    args.putParcelable("section", _section);
                    args.putInt("line_sep", 0);
                    newFragment.setArguments(args);
                    break;
                case WALLET:
                    newFragment = new DownloadListMusicWalletFragment();
                    args.putParcelable("section", _section);
                    args.putInt("line_sep", 0);
                    newFragment.setArguments(args);
                    break;
                case WEBVIEW:
                    newFragment = new ModulePageSiteFragment();
                    // WEBVIEW gets its url and html from the section's SectionWebview item rather
                    // than the whole section.
                    args.putString("url", ((SectionWebview) _section.item).url);
                    args.putString("html", ((SectionWebview) _section.item).html);
                    newFragment.setArguments(args);
                    break;
                case VIDEOS:
                    newFragment = new ModuleVideoFragment();
                    args.putParcelable("section", _section);
                    args.putInt("line_sep", 2);
                    newFragment.setArguments(args);
                    break;
                case DOWNLOAD:
                    newFragment = new DownloadListFragment();
                    args.putParcelable("section", _section);
                    newFragment.setArguments(args);
                    break;
                case DOWNLOADSUBSCRIPTION:
                    newFragment = new DownloadListSubscriptionFragment();
                    args.putParcelable("section", _section);
                    args.putInt("line_sep", 0);
                    newFragment.setArguments(args);
                    break;
                case FOTOS:

                    newFragment = new ModuleGalleryFragment();
                    args.putParcelable("section", _section);
                    newFragment.setArguments(args);
                    break;
                case LISTPLUS:
                    newFragment = new ModulesListFragment();

                    args.putParcelable("section", _section);
                    args.putInt("line_sep", 7);

                    newFragment.setArguments(args);
                    break;
                case WISHLIST:
                    newFragment = new ModuleWishListFragment();

                    args.putParcelable("section", _section);

                    newFragment.setArguments(args);
                    break;
                case SCROLLVIEW:
                    newFragment = new ScrollViewContentFragment();

                    args.putParcelable("section", _section);

                    newFragment.setArguments(args);
                    break;
                default:
                    break;
            }
        }

        // Logs an "open_section" event with the header label and section id, on both the redirect
        // and the fragment paths.
        new TrackingTask(getActivity().getApplication()).execute("open_section", _section.header.label, _section.id);

        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);

        main.setContent(newFragment);
    }

    /**
     * Checks the MSISDN through FeedCMS.Verification off the UI thread, then continues based on
     * the code it returns.
     */
    private class ValidateMSISDNTask extends AsyncTask<Void, Void, Void> {
        FeedCMS _feed = null;
        public ValidateMSISDNTask() {
            _feed = new FeedCMS(_context, false);
        }
        @Override
        protected Void doInBackground(Void... args) {
            // Failures are swallowed, so onPostExecute acts on whatever code the feed holds
            // afterwards.
            try {
                _feed.Verification();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may have been detached while the task ran; every step below needs the
            // activity.
            if ( getActivity() == null) return;

            String code = _feed.getCode();
            if (  code.equals("ok") ) {
                loadSection();
            } else {

                if ( ! Utilities.isNetworkAvailable(getActivity()) ){
                    String title = getString(R.string.general_alert);
                    String message = getString(R.string.error_no_internet);
                    Utilities.alertbox(getActivity(), title, message);
                }

                // A verification_tag target takes priority over code mapping; if none is set and
                // onlynumber is false, nothing else happens and the progress bar stays visible.
                if(Utilities.hasValue(_section.verification_tag)){
                    redirect(_section.verification_tag);
                }else{
                    if(_section.validation.onlynumber)
                        procesaRespuesta(code);
                }
            }
        }
    }

    /**
     * Runs section validation off the UI thread, giving FeedCMS a recently stored MSISDN when one
     * exists.
     */
    private class ValidationSectionTask extends AsyncTask<Void, Void, Void> {
        FeedCMS _feed = null;

        public ValidationSectionTask() {
            _feed = new FeedCMS(_context, false);
        }
        @Override
        protected Void doInBackground(Void... args) {
            try {
                // Reads the private preferences file named after the package plus ".data".
                final String PREFS_DATA = app.getApplicationContext().getPackageName() + ".data";
                SharedPreferences prefs = app.getSharedPreferences( PREFS_DATA, Context.MODE_PRIVATE);

                String msisdn = prefs.getString("validation.msisdn", "");
                long lastTimeMsisdn = prefs.getLong("validation.lasttimeMsisdn", 0L);

                // A stored MSISDN is reused for 720 hours
                if( Utilities.hasValue(msisdn) &&
                        (lastTimeMsisdn + (720L * 3600000L) > System.currentTimeMillis()) ){
                    try {
                        // The stored MSISDN is decrypted with the config's "duid" attribute; if
                        // decryption throws, the stored string is passed to the feed as it is.
                        String key  = (String) ConfigManager.getConfig(getActivity().getApplicationContext()).getAttribute("duid");
                        msisdn = Cipher.decryptString(key, msisdn);
                    } catch (Exception ex ) {
                    }

                    _feed.set_msisdn(msisdn);
                    _feed.set_subscription( false );
                }

                // Validation runs in every case; when no fresh MSISDN was stored the feed keeps
                // its own values.
                _feed.Validation();
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if ( getActivity() == null ) return;

            // Tracks an automatic validation whenever the feed reports it is enabled, whatever the
            // result code.
            if ( _feed.isEnabled() ) {
                new TrackingTask(app).execute("application", "validation", "auto");
            }

            String code = _feed.getCode();
            if (  code.equals("ok") ) {
                app.sectionValidation = null;

                loadSection();
            } else {
                procesaRespuesta(code);
            }
        }
    }

    /**
     * Maps a failure code to a redirect target or a message. The section's validation JSON is
     * checked first, then the app definition's; with a section JSON {"pa":"sec_x"}, code "pa"
     * redirects to "sec_x". indexOf is a cheap pre-check, and has() confirms the code is really a
     * key.
     */
    private void procesaRespuesta(String code){
        //Revisamos si tenemos el codigo en nuestro validation de seccion
        if(_section.validation.jsonString.indexOf(code) >= 0) {
            try {
                JSONObject jResponse = new JSONObject(_section.validation.jsonString);
                if (jResponse.has(code)) {
                    redirect(jResponse.getString(code));
                    return;
                }
            }catch (JSONException e) {
            }
        }
        //Revisamos si nuestro validation de las definiciones tiene el codigo
        if(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().validation.jsonString.indexOf(code) >= 0) {
            try {
                JSONObject jResponse = new JSONObject(  ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().validation.jsonString);
                if (jResponse.has(code)) {
                    redirect(jResponse.getString(code));
                    return;
                }
            }catch (JSONException e) {
            }
        }
        //si la busqueda no existio arrojamos un error local
        if ( code.equals("nok") ) {
            showFriendlyError(R.string.validation_error_nok);
        } else if ( code.equals("nomsisdn") ) {
            showFriendlyError(R.string.validation_error_nomsisdn);
        } else if ( code.equals("pa") ) {
            showFriendlyError(R.string.validation_error_pa);
        } else if ( code.equals("na") ) {
            showFriendlyError(R.string.validation_error_na);
        } else
            showFriendlyError(R.string.validation_error);
    }

    private void redirect(String targetId) {
        // Plain redirects do not add to the back stack.
        redirect(targetId, false);
    }

    private void redirect(String targetId, boolean addbackstack) {

        // "/" is ignored on purpose, leaving the loading view as it is.
        if ( targetId.equals("/") ) return;

        TypeTarget target = Utilities.getTypeTarget(targetId);

        // URI targets open in an external activity via ACTION_VIEW; the progress bar is hidden
        // first because this fragment stays on screen.
        if ( target == TypeTarget.URI  ) {

            rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetId));
            getActivity().startActivity(browserIntent);

        } else {
            // A section target first tells the menu which tag is now selected, then the content is
            // switched.
            if ( target == TypeTarget.SECTION ) {
                Intent localIntent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
                localIntent.putExtra("TAG", targetId);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
            }

            switchFragment(targetId, addbackstack);
        }
    }

    /**
     * Replaces the spinner with a text message in the loading view; this is where the flow stops
     * when a section cannot be shown.
     */
    private void showFriendlyError(int resourceId){
        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        TextView tvMessage = ((TextView) rootView.findViewById(R.id.tvMessage));
        tvMessage.setVisibility(View.VISIBLE);

        tvMessage.setText( getResources().getString(resourceId) );
    }

    /**
     * Defaults to adding the change to the back stack.
     */
    private void switchFragment(String tag_section){

        switchFragment(tag_section, true);
    }

    private void switchFragment(String tag_section, boolean addbackstack){
        // May be reached from async callbacks after the fragment has been detached.
        if ( getActivity() == null ) return;

        TypeTarget target = Utilities.getTypeTarget(tag_section);
        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);


        // A target section is refused with the pool error if it is missing, needs validation
        // itself, or has parental control while the current section does too. This stops redirects
        // from leading into another gated section.
        if ( target == TypeTarget.SECTION){

            Section section = Utilities.GetMenuItem(_context, tag_section);

            if ( section == null ) {
                showFriendlyError(R.string.validation_pool_error);
                return;
            }
            else {
                if ( section.validation.enabled ) {
                    showFriendlyError(R.string.validation_pool_error);
                    return;
                } else {
                    if ( section.controlParental.enabled && _section.controlParental.enabled){
                        showFriendlyError(R.string.validation_pool_error);
                        return;
                    } else {
                        ((iBaseActivity) getActivity()).setSection(section);
                    }
                }

            }
        }


        iBaseActivity main = (iBaseActivity) getActivity();
        Bundle bundle = new Bundle();

        //Poniendo los parametros a pasar al fragment
        if ( getArguments().getParcelable("TOSEARCH") != null ) 
            bundle.putParcelable("TOSEARCH", (SearchInfo) getArguments().getParcelable("TOSEARCH"));

        //Agregamos el item
        if (getArguments().getParcelable("_item") != null) {
            bundle.putParcelable("_item", (IFeed) getArguments().getParcelable  ("_item"));
        }
        //Agregamos el Feed Item
        if (getArguments().getParcelable("feedItem") != null) {
            bundle.putParcelable("feedItem", (IFeed) getArguments().getParcelable("feedItem"));
        }

        //Pasamos el url junto con el id de la seccion actual
        if ( getArguments().containsKey("wb_url" ) ){
            bundle.putString("wb_url", getArguments().getString("wb_url"));
            bundle.putString("id_tag", _section.id);
        }

        // The activity resolves tag_section and builds the content itself; the bundle carries only
        // the forwarded extras.
        main.switchContent(tag_section, addbackstack, bundle);
    }

    @Override
    public void onAutoRedirectSuccess(String destination) {
        if ( destination != null )
            redirect(destination, false);
        else continueProcess();
    }

    @Override
    public void onAutoRedirectError() {
        continueProcess();
    }
}
