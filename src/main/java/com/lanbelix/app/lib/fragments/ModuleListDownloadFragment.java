/*
 * Shows one download-list module as a list or grid of download cards, loads its items in the
 * background and routes taps to a detail section, a purchase flow or header-image targets.
 * newInstance stores the module and an optional search in the arguments, and onActivityCreated
 * reads them back after onCreateView has inflated the views. onActivityCreated then picks card
 * size factors, builds the adapter and calls reload, whose FirstLoadTask fetches items through
 * GetDownloadsItems and hands them to UpdateAdapter. A buy tap may first pass through a confirm
 * dialog whose success callback calls BuyProductContinue, which relies on m_itemDownload as set by
 * the last tap.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadCardAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

/**
 * Implements the confirm callback itself, so the dialog opened in onClickBuy reports accept or
 * cancel straight back to this fragment.
 */
public class ModuleListDownloadFragment extends Fragment implements HelperConfirm.HelperConfirmInterface {

    private RecyclerView m_RecyclerView;
    private DownloadCardAdapter m_Adapter;
    private TerraLApplication m_app;
    private String m_msisdn;
    private Context m_context;
    private SearchInfo m_searchInfo;
    /**
     * List module taken from the "module" argument; every use casts its item to
     * ModuleDownloadList.
     */
    private Module m_moduleItem;
    /**
     * Download-detail module found through the list's detail tag; it may be null, in which case
     * setSMS does nothing and onClickBuy only shows a toast.
     */
    private Module m_moduleDetail;

    /**
     * Holds the screen width from ConfigManager, then the scaled card width once onActivityCreated
     * applies the width factor; setRowsCard derives the column count from it.
     */
    int m_cardWidth = 1;
    View rootView;
    HelperConfirm.HelperConfirmInterface m_confirmInterface;
    AsyncTask<Void, Void, ArrayList<FeedItem>> m_task;
    ImageView m_imageHeader;
    /**
     * Download of the last tapped card or buy button, shared by setSMS, onClickCard and
     * BuyProductContinue.
     */
    Download m_itemDownload;


    /**
     * Fragments need a public no-argument constructor so the framework can re-create them;
     * arguments go in through newInstance instead.
     */
    public ModuleListDownloadFragment( ){
    }

    /**
     * Creates the download list fragment for the given module and optional search.
     */
    public static Fragment newInstance(Module module, SearchInfo toSearchInfo) {

        ModuleListDownloadFragment fragment = new ModuleListDownloadFragment();
        Bundle bundle = new Bundle();
        // These keys are read back in onActivityCreated, and "TOSEARCH" again in switchFragment.
        bundle.putParcelable("module", module);
        bundle.putParcelable("TOSEARCH", toSearchInfo);
        fragment.setArguments(bundle);
        return fragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_list, container, false);
        m_RecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_cards);
        m_RecyclerView.setHasFixedSize(true);

        m_context = getActivity().getApplicationContext();
        m_app = (TerraLApplication) this.getActivity().getApplication();
        m_confirmInterface = this;

        // Unscaled screen width here; onActivityCreated multiplies it by the width factor.
        m_cardWidth = ConfigManager.getWidth( );
        return rootView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        super.onActivityCreated(savedInstanceState);

        m_moduleItem = (Module)getArguments().getParcelable("module");
        m_searchInfo = (SearchInfo)getArguments().getParcelable("TOSEARCH");

        m_msisdn = Utilities.getMSISDN(getActivity());


        // Looks up the DOWNLOADDETAIL module named by the list's detail tag.
        m_moduleDetail = Utilities.GetModule(((ModuleDownloadList)m_moduleItem.item).detail, ModuleItemType.DOWNLOADDETAIL);

        // Copies the detail module's share setting onto the list module, which is the object the
        // adapter is given.
        if( m_moduleDetail != null ){
            ((ModuleDownloadList)m_moduleItem.item).share  = ((ModuleDownloadDetail)m_moduleDetail.item).share;
        }

        // These defaults are always replaced below: horizontal lists use .8/.5 for layout type 3
        // and .37/.37 otherwise, and vertical lists use 1/.5 for layout type 3 and .3/.3
        // otherwise.
        float factorWidth = .37f;
        float factorHeight = .5f;

        if( ((ModuleDownloadList)m_moduleItem.item).horizontal ){
            if( ((ModuleDownloadList)m_moduleItem.item).layoutType == 3) {
                factorWidth = .8f;
                factorHeight = .5f;
            }
            else{
                factorWidth = .37f;
                factorHeight = .37f;
            }
        }
        else{
            if( ((ModuleDownloadList)m_moduleItem.item).layoutType == 3) {
                factorWidth = 1.f;
                factorHeight = .5f;
            }
            else{
                factorWidth = .3f;
                factorHeight = .3f;
            }
        }

        m_Adapter = new DownloadCardAdapter(getActivity(),  (ModuleDownloadList)m_moduleItem.item, factorWidth, factorHeight);

        // For example, a width of 1080 with a vertical non-type-3 list gives round(1080 * .3) =
        // 324.
        m_cardWidth = Math.round( m_cardWidth * factorWidth  );

        if( ((ModuleDownloadList)m_moduleItem.item).horizontal ){
            // Horizontal rows stretch each card to the list's height and keep a horizontal linear
            // manager, which setRowsCard never replaces.
            m_Adapter.setCardHeiht( ViewGroup.LayoutParams.MATCH_PARENT );
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            m_RecyclerView.setLayoutManager(layoutManager);
            m_RecyclerView.setHasFixedSize(true);
        }
        else{
            // Vertical lists start with a plain linear manager; UpdateAdapter swaps in a grid
            // through setRowsCard once items arrive.
            m_RecyclerView.setHasFixedSize(false);
            m_RecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }


        // Turns off nested scrolling, so this list does not take part in nested scrolling with an
        // enclosing scrolling parent.
        m_RecyclerView.setNestedScrollingEnabled(false);

        m_RecyclerView.setAdapter(m_Adapter);

        // Both handlers cast the clicked view's tag to Download, so the adapter has to tag its
        // buttons and cards with the item they show.
        m_Adapter.setOnClickButtonBuyListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBuy(view);
            }
        });


        m_Adapter.setOnClickCardListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCard(view);
            }
        });


        // The header is wired only when it has an image source; otherwise m_imageHeader stays
        // null.
        if (Utilities.hasValue( ( (ModuleDownloadList)m_moduleItem.item ).header.source)) {
            m_imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);

            ImageLoader.download(m_context,  m_imageHeader, ( (ModuleDownloadList)m_moduleItem.item ).header.source, ConfigManager.getWidth(), 0, false, false);

            m_imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });
            // Stores the touch-down position in the view's tags and returns false, so the click
            // still fires and okClickImage can hit-test that position.
            m_imageHeader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        v.setTag(R.string.touch_x_id, x);
                        v.setTag(R.string.touch_y_id, y);
                    }
                    return false;
                }
            });
        }


        Utilities.setBackgroundColor(rootView, ( (ModuleDownloadList)m_moduleItem.item ).style);

        reload();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // In multi-window mode on Android N and later the column count is recomputed 350 ms after
        // the change, otherwise at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {

            final int orientation = newConfig.orientation;

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRowsCard(orientation);
                }
            }, 350);

        } else {
            setRowsCard(newConfig.orientation);
        }
    }


    /**
     * Lays vertical lists out as a grid whose column count Utilities.getTotalCard works out from
     * the orientation and the scaled card width; horizontal lists are left unchanged.
     */
    private void setRowsCard(int orientation) {
        if( ((ModuleDownloadList)m_moduleItem.item).horizontal)
            return;

        int cols = Utilities.getTotalCard(orientation, getActivity(), m_cardWidth);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), cols);
        m_RecyclerView.setLayoutManager(layoutManager);
    }




    /**
     * Accepting the dialog continues the purchase of the download stored by onClickBuy.
     */
    @Override
    public void onConfirmSuccess() {
        BuyProductContinue();
    }

    /**
     * Cancelling drops the purchase; m_itemDownload stays set until the next tap.
     */
    @Override
    public void onConfirmCancel() {
    }

    /**
     * Fills the VALUE:PNONAME and VALUE:PNOPRICE placeholders in the SMS template with the
     * selected download's name and price and stores the result in smsTextToSend, leaving the
     * template unchanged for the next item. The detail module carrying it is what
     * BuyProductContinue passes on. m_itemDownload must be set first, and an empty template leaves
     * any earlier smsTextToSend in place.
     */
    private void setSMS(){
        if( m_moduleDetail == null )
            return;
        if( !((ModuleDownloadDetail)m_moduleDetail.item).notification.smsEnable )
            return;
        String text = ((ModuleDownloadDetail)m_moduleDetail.item).notification.smsText;
        if( Utilities.hasValue(text)){
            text = text.replace("VALUE:PNONAME", m_itemDownload.name);
            text = text.replace("VALUE:PNOPRICE", m_itemDownload.charge_price);
            ((ModuleDownloadDetail)m_moduleDetail.item).notification.smsTextToSend = text;
        }
    }

    /**
     * Records the download's type id on the application object, prepares the SMS text, then opens
     * the detail section with the download id.
     */
    private void onClickCard(View v){
        m_itemDownload = (Download) v.getTag();

        ((TerraLApplication) getActivity().getApplication()).download_type = m_itemDownload.typeId;
        setSMS();

        Bundle args = new Bundle();
        args.putString("TAG", ((ModuleDownloadList)m_moduleItem.item).detail );
        args.putString("id", m_itemDownload.id);
        Utilities.openTarget(getActivity(), ( (ModuleDownloadList)m_moduleItem.item ).detail, args, true);

    }

    /**
     * Without a detail module the purchase cannot go on, so only a toast is shown.
     */
    private void onClickBuy(View v){

        if( m_moduleDetail == null ){
            Toast.makeText(getActivity(), "Not exist module detail into secction configurated", Toast.LENGTH_SHORT).show();
            return;
        }

        m_itemDownload = (Download) v.getTag();

        // When the detail notification asks for confirmation, the purchase resumes in
        // onConfirmSuccess; otherwise it continues at once.
        if( !((ModuleDownloadDetail)m_moduleDetail.item).notification.confirm  ){
            BuyProductContinue();
        }
        else{
            new HelperConfirm(m_confirmInterface).alert(getActivity(), null,
                    String.format(getString(R.string.helper_confirm_message), m_itemDownload.name, Utilities.getPriceFormat(m_itemDownload.charge_price, "##,##0.00", "0.00", m_itemDownload.charge_currency )),
                    getString(R.string.cancel), getString(R.string.accept));
        }
    }

    /**
     * Starts BuyProcessActivity with the download id, the detail module and the detail section
     * tag; m_itemDownload and m_moduleDetail must both be non-null.
     */
    public void BuyProductContinue(){
        setSMS();
        Intent intent = new Intent(getActivity(), BuyProcessActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", m_itemDownload.id);
        bundle.putParcelable("module", m_moduleDetail.item);
        bundle.putString("section", ((ModuleDownloadList)m_moduleItem.item).detail );
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    /**
     * Cancels an unfinished load, so its result goes to onCancelled rather than onPostExecute,
     * then empties the adapter before starting a fresh FirstLoadTask.
     */
    protected void reload(){
        if( m_task != null&& m_task.getStatus() != AsyncTask.Status.FINISHED ) {
            m_task.cancel(true);
        }
        m_Adapter.clear();
        m_task = new FirstLoadTask();
        m_task.execute();

    }

    /**
     * Shows the module's no-data image when one is configured and otherwise hides the progress
     * bar; onPostExecute hides the loading view afterwards either way.
     */
    private void showError() {
        ProgressBar bar = (ProgressBar) rootView.findViewById(R.id.loading);

        if( Utilities.hasValue(((ModuleDownloadList)m_moduleItem.item).nodata.image) ){

            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_image_error);
            ImageLoader.download(getActivity(), iv, ( (ModuleDownloadList)m_moduleItem.item ).nodata.image, ConfigManager.getWidth(), 0, false, false);

        }
        else{
            bar.setVisibility(View.GONE);
        }

    }


    private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected ArrayList<FeedItem> doInBackground(Void... arg0) {
            // Cancellation is checked only before the fetch starts; a cancel during the fetch is
            // left to AsyncTask, which skips onPostExecute.
            if (isCancelled())
                return null;
            // An empty paging value is passed to the fetch.
            return GetDownloadsItems("");
        }

        @Override
        protected void onPostExecute(ArrayList<FeedItem> result) {
            // When the fragment is no longer attached to an activity, the views are left
            // untouched.
            if (getActivity() == null)
                return;

            if (result == null) {
                showError();
            } else {
                try {
                    UpdateAdapter(result);
                } catch (Exception ex) {
                    TBLog.d("com.lanbelix.app.base", ex.getMessage());
                }
            }

            // Reached on success and on error alike, so the loading indicator always disappears
            // after a finished load.
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


    /**
     * A null or empty list shows the error view; otherwise the items are appended, grid columns
     * are set for the current orientation and the adapter is refreshed, with any exception
     * swallowed.
     */
    private void UpdateAdapter(ArrayList<FeedItem> items) {
        if (items == null) {
            showError();
            return;
        }
        else{
            if (items.size() == 0) {
                showError();
                return;
            }
                try {

                m_Adapter.addItem(items);
                setRowsCard( getActivity().getResources().getConfiguration().orientation );

                m_Adapter.notifyDataSetChanged();
            } catch (Exception ex) {
            }
        }
    }

    private void okClickImage(View v) {
        // The header stays disabled while the tap is resolved and is re-enabled on each normal
        // exit path.
        v.setEnabled(false);
        int width = v.getWidth();
        int height = v.getHeight();

        Object tagX = v.getTag(R.string.touch_x_id);
        Object tagY = v.getTag(R.string.touch_y_id);
        // Without a recorded touch only a header-wide target can be opened.
        if (tagX == null || tagY == null) {
            v.setEnabled(true);
            OpenTarget(( (ModuleDownloadList)m_moduleItem.item ).header.target);
            return;
        }

        // Touch position as a percentage of the header size
        Double x = 100 * Double.parseDouble( tagX.toString() ) / width;
        // For example, a tap at x = 270 on a 1080-pixel-wide header gives x = 25.0.
        Double y = 100 * Double.parseDouble( tagY.toString() ) / height;

        ModuleDefault items = ( (ModuleDownloadList)m_moduleItem.item ).header;

        // A header-wide target wins over any defined areas.
        if (Utilities.hasValue(items.target)) {
            OpenTarget(items.target);
        } else {
            // Areas are tested in order and the first hit opens; areas without a target and shapes
            // other than rect, circle and polygon are skipped.
            for (Region value : items.areas) {
                if (Utilities.hasValue(value.target)) {
                    if (value.shape.equals("rect")) {

                        // Rect coords are left, top, right and bottom percentages with inclusive
                        // edges; for example 0,0,50,100 takes every tap on the left half.
                        if (Float.parseFloat(value.coords[0]) <= x && x <= Float.parseFloat(value.coords[2]) && Float.parseFloat(value.coords[1]) <= y && y <= Float.parseFloat(value.coords[3])) {
                            v.setEnabled(true);
                            OpenTarget(value.target);
                            return;
                        }
                    } else if (value.shape.equals("circle")) {

                        // Circle coords are centre x, centre y and radius in the same percentage
                        // units; with a centre of 50,50 and a radius of 10, a tap at 55,55 is
                        // about 7.07 away and counts as a hit.
                        double dist = Math.hypot(Double.parseDouble(value.coords[0]) - x, Double.parseDouble(value.coords[1]) - y);
                        if (dist <= Double.parseDouble(value.coords[2])) {
                            v.setEnabled(true);
                            OpenTarget(value.target);
                            return;
                        }

                    } else if (value.shape.equals("polygon")) {
                        // Polygon coords go unchanged to Utilities.InsidePolygon together with the
                        // percentage position.
                        if (Utilities.InsidePolygon(value.coords, x, y)) {
                            v.setEnabled(true);
                            OpenTarget(value.target);
                            return;
                        }
                    }
                }
            }
        }
        v.setEnabled(true);
    }



    /**
     * URIs are checked first and opened as URLs. A menu-item target is broadcast locally as
     * UPDATE_ON_CLICK_MENU with its tag before the section is switched, and a section is only
     * switched. Any other target is ignored.
     */
    private void OpenTarget(String target) {
        if (!Utilities.hasValue(target)) {
            return;
        }
        if (Utilities.isURI(target)) {
            Utilities.OpenURL(getActivity(), target);
        } else if (Utilities.isMenuItem(target)) {
            Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
            intent.putExtra("TAG", target);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            switchFragment(target);
        } else if (Utilities.isSection(target)) {
            switchFragment(target);
        }
    }


    /**
     * Forwards the search info, when there is any, to the next section; the host activity must
     * implement iBaseActivity.
     */
    private void switchFragment(String section) {
        if (getActivity() == null)
            return;
        iBaseActivity fca = (iBaseActivity) getActivity();

        Bundle args = new Bundle();
        if( getArguments().getParcelable("TOSEARCH") != null )
            args.putParcelable("TOSEARCH", (SearchInfo)getArguments().getParcelable("TOSEARCH") );

        fca.switchContent(section, true, args );
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops an unfinished load, so no result arrives after the fragment is destroyed.
        if( m_task != null&& m_task.getStatus() != AsyncTask.Status.FINISHED ) {
            m_task.cancel(true);
        }
    }


    /**
     * Three cases: without a search, every filter comes from the module. A "download" search uses
     * the search's own filters and text with an empty minitems. An "all" search keeps the module's
     * filters and adds only the search text. The item count always comes from the module, and any
     * other search type or any exception returns null, which leads to showError.
     */
    private ArrayList<FeedItem> GetDownloadsItems(String paging) {

        try {
            if( m_searchInfo == null) {
                return (ArrayList<FeedItem>) FeedDownload.load(getActivity().getApplicationContext(),
                        ((ModuleDownloadList) m_moduleItem.item).count,
                        paging,
                        m_msisdn,
                        ((ModuleDownloadList) m_moduleItem.item).sort,
                        ((ModuleDownloadList) m_moduleItem.item).categories,
                        ((ModuleDownloadList) m_moduleItem.item).excategories,
                        "",
                        ((ModuleDownloadList) m_moduleItem.item).types,
                        ((ModuleDownloadList) m_moduleItem.item).prioritized,
                        ((ModuleDownloadList) m_moduleItem.item).suggestions,
                        ((ModuleDownloadList) m_moduleItem.item).minitems);

            }
            else{
                if( m_searchInfo.type.equals("download"))
                    return (ArrayList<FeedItem>) FeedDownload.load(getActivity().getApplicationContext(),
                            ((ModuleDownloadList) m_moduleItem.item).count,
                            paging,
                            m_msisdn,
                            m_searchInfo.sort,
                            m_searchInfo.categories,
                            m_searchInfo.excategories,
                            m_searchInfo.text,
                            m_searchInfo.types,
                            m_searchInfo.prioritized,
                            m_searchInfo.suggestions,
                            "");

                if( m_searchInfo.type.equals("all")) {
                    return (ArrayList<FeedItem>) FeedDownload.load(getActivity().getApplicationContext(),
                            ((ModuleDownloadList) m_moduleItem.item).count,
                            paging,
                            m_msisdn,
                            ((ModuleDownloadList) m_moduleItem.item).sort,
                            ((ModuleDownloadList) m_moduleItem.item).categories,
                            ((ModuleDownloadList) m_moduleItem.item).excategories,
                            m_searchInfo.text,
                            ((ModuleDownloadList) m_moduleItem.item).types,
                            ((ModuleDownloadList) m_moduleItem.item).prioritized,
                            ((ModuleDownloadList) m_moduleItem.item).suggestions,
                            ((ModuleDownloadList) m_moduleItem.item).minitems);

                }
            }
        }catch(Exception e){
            return null;
        }
        return null;
    }

}
