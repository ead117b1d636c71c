/*
 * Shows a module's subscription download cards, loads them on a background AsyncTask, and opens a
 * target when a card, buy button or header image is tapped. onCreateView inflates the layout and
 * stores the full screen width. onActivityCreated then reads the module and search info from the
 * arguments, sizes the cards, picks a sideways list or a vertical layout, wires the click
 * listeners and calls reload. reload cancels any unfinished FirstLoadTask, clears the adapter and
 * starts a new task, whose result goes through UpdateAdapter either into the adapter or to
 * showError. Card and buy taps store the tapped Download in m_itemDownload, which
 * BuyProductContinue later reads, possibly after a confirmation dialog calls back
 * onConfirmSuccess.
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

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadCardAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadListSubscription;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class ModuleListClubeSuscriptionFragment extends Fragment implements HelperConfirm.HelperConfirmInterface {

    private TerraLApplication m_application;
    private Context m_context;
    private com.lanbelix.app.lib.model.definition.Module m_moduleItem;
    private com.lanbelix.app.lib.model.definition.Module m_moduleDetail;
    private SearchInfo m_searchInfo;
    private String m_msisdn;
    private RecyclerView m_RecyclerView;
    private DownloadCardAdapter m_Adapter;
    /**
     * Current load task; reload and onDestroy cancel it when it has not finished.
     */
    AsyncTask<Void, Void, ArrayList<FeedItem>> m_task;
    View rootView;
    ImageView m_imageHeader;

    /**
     * Holds the full screen width from ConfigManager after onCreateView, then the card width after
     * onActivityCreated scales it; setRowsCard uses it to work out grid column counts.
     */
    int m_cardWidth = 1;

    /**
     * Download taken from the tag of the last tapped card or buy button; BuyProductContinue reads
     * it, including when the confirmation dialog answers later.
     */
    Download m_itemDownload;

    /**
     * Set to this fragment in onCreateView so HelperConfirm calls back onConfirmSuccess or
     * onConfirmCancel here.
     */
    HelperConfirm.HelperConfirmInterface m_confirmListener;


    /**
     * onActivityCreated reads the same "module" and "TOSEARCH" keys, so they must stay in step. A
     * null searchInfo makes GetDownloadsItems load the module's own data without search text.
     */
    public static Fragment newInstance(com.lanbelix.app.lib.model.definition.Module module, SearchInfo searchInfo){
        Fragment frag = new ModuleListClubeSuscriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("module", module);
        bundle.putParcelable("TOSEARCH", searchInfo);
        frag.setArguments(bundle);
        return  frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_list, container, false);
        m_RecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_cards);
        m_RecyclerView.setHasFixedSize(true);
        m_context = getActivity().getApplicationContext();
        m_application = (TerraLApplication) getActivity().getApplication();
        m_confirmListener = this;
        // Must run before onActivityCreated, which scales this width by the card fraction.
        m_cardWidth = ConfigManager.getWidth();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        m_moduleItem = getArguments().getParcelable("module");
        m_searchInfo = getArguments().getParcelable("TOSEARCH");
        m_msisdn = Utilities.getMSISDN(getActivity());
        // Looks up the download detail module named by the list's detail field. When one is found,
        // its share setting is copied onto the list module that the adapter is built from.
        m_moduleDetail = Utilities.GetModule(((ModuleDownloadListSubscription)m_moduleItem.item).detail, ModuleItemType.DOWNLOADDETAIL);

        if (m_moduleDetail != null)
            ((ModuleDownloadListSubscription)m_moduleItem.item).share = ((ModuleDownloadDetail)m_moduleDetail.item).share;

        // 0.37 is the card and image fraction for horizontal lists; vertical lists use 0.30, and
        // layoutType 5 overrides both with full-width cards and half-width images. Example: a
        // 1080-wide screen with a vertical list gives m_cardWidth = round(1080 * 0.30) = 324.
        float cardPorcent = 0.37f;
        float imagePorcent = 0.37f;


        //layout default
        if (!((ModuleDownloadListSubscription)m_moduleItem.item).horizontal){
            cardPorcent = 0.30f;
            imagePorcent = 0.30f;
        }

        if (((ModuleDownloadListSubscription)m_moduleItem.item).layoutType == 5){
            cardPorcent = 1f;
            imagePorcent = .5f;
        }

        //adapter
        m_Adapter = new  DownloadCardAdapter(getActivity(), (ModuleDownloadListSubscription)m_moduleItem.item);
        m_Adapter.setDefaultCardPorcent(cardPorcent);
        m_Adapter.setDefaultImagePorcent(imagePorcent);
        m_cardWidth =  Math.round(m_cardWidth * cardPorcent);

        // Horizontal lists scroll sideways with cards filling the height. Vertical lists start as
        // a single linear column, and setRowsCard turns them into a grid once data arrives.
        if (((ModuleDownloadListSubscription)m_moduleItem.item).horizontal){
            m_Adapter.setCardHeiht(ViewGroup.LayoutParams.MATCH_PARENT);
            m_RecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            m_RecyclerView.setHasFixedSize(true);
        } else {
            m_RecyclerView.setHasFixedSize(false);
            m_RecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        m_RecyclerView.setAdapter(m_Adapter);

        m_Adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBuy(view);
            }
        });

        m_Adapter.setOnClickCardListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickCard(view);
            }
        });


        // The header image is loaded and made tappable only when it has a source; otherwise
        // m_imageHeader stays null.
        if (Utilities.hasValue(((ModuleDownloadListSubscription)m_moduleItem.item).header.source)){
            m_imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);
            ImageLoader.download(m_context, m_imageHeader ,((ModuleDownloadListSubscription)m_moduleItem.item).header.source, ConfigManager.getWidth(), 0, false, false);
            m_imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    okClickImage(view);
                }
            });
            m_imageHeader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Remember the touch position for the image-map click handling
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = (int)event.getX();
                        int y = (int)event.getY();
                        v.setTag(R.string.touch_x_id, x);
                        v.setTag(R.string.touch_y_id, y);
                    }
                    // Returning false lets the click still reach okClickImage, which reads the
                    // stored coordinates.
                    return false;
                }

            });

        }

        Utilities.setBackgroundColor(rootView, ((ModuleDownloadListSubscription)m_moduleItem.item).style);

        reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In multi-window mode on Android N and later, the grid is rebuilt after 350 ms using the
        // orientation captured now; in other cases it is rebuilt at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {

            final int orientation = newConfig.orientation;

            new Handler().postDelayed(new Runnable() {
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
     * Horizontal lists keep their linear layout. Otherwise the layout is replaced by a grid whose
     * column count Utilities.getTotalCard derives from the orientation and the scaled card width.
     */
    private void setRowsCard(int orientation){
        if (((ModuleDownloadListSubscription)m_moduleItem.item).horizontal)
            return;

        int count = Utilities.getTotalCard(orientation, getActivity(), m_cardWidth );
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), count);
        m_RecyclerView.setLayoutManager(lLayout);
    }


    @Override
    public void onConfirmSuccess() {
        BuyProductContinue();
    }

    @Override
    public void onConfirmCancel() {

    }

    /**
     * Card taps skip the confirmation dialog and go straight to BuyProductContinue.
     */
    private void onClickCard(View view) {
        m_itemDownload = (Download) view.getTag();
        BuyProductContinue();
    }

    private void onClickBuy(View view) {
        m_itemDownload = (Download) view.getTag();
        // When the module's notification does not ask for confirmation, the purchase proceeds at
        // once. Otherwise a dialog shows the item name and its price formatted as "##,##0.00", and
        // accepting it leads to onConfirmSuccess.
        if (!((ModuleDownloadListSubscription)m_moduleItem.item).notification.confirm){
            BuyProductContinue();
            return;
        }

        HelperConfirm Helper = new HelperConfirm(this.m_confirmListener);
        Helper.alert(getActivity(), null, String.format(getString(R.string.helper_confirm_message), m_itemDownload.name, Utilities.getPriceFormat(m_itemDownload.charge_price,"##,##0.00", "0.00", m_itemDownload.charge_currency )), getString(R.string.cancel), getString(R.string.accept));
    }

    /**
     * Returns without action when the item has no URL. Otherwise the module params are added to
     * the URL; if the module names a detail section, that section is opened with the URL, and if
     * not, the URL goes through OpenTarget.
     */
    private void BuyProductContinue() {
        if (!Utilities.hasValue(m_itemDownload.url))
            return;

        final String url = Utilities.addParametersURl(m_itemDownload.url, ((ModuleDownloadListSubscription)m_moduleItem.item).params);
        final String target = ((ModuleDownloadListSubscription)m_moduleItem.item).detail;

        if (Utilities.hasValue(target))
            Utilities.openSectionURL(getActivity(), target, url);
        else
            OpenTarget(url);
    }

    /**
     * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older load cannot
     * add items after the adapter is cleared here.
     */
    protected void reload()
    {

        if(m_task != null && m_task.getStatus() != AsyncTask.Status.FINISHED)
        {
            m_task.cancel(true);
        }



        m_Adapter.clear();

        m_task = new FirstLoadTask();
        m_task.execute();
    }


    /**
     * Runs GetDownloadsItems off the main thread and passes its list to UpdateAdapter on the main
     * thread.
     */
    private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected ArrayList<FeedItem> doInBackground(Void... arg0) {

            if(isCancelled()) {
                return null;
            }

            // GetDownloadsItems does not use the category argument.
            return  GetDownloadsItems("");
        }


        @Override
        protected void onPostExecute(final ArrayList<FeedItem> result) {

            // Skips all view work once the fragment is detached from its activity.
            if (getActivity() == null)
                return;

            // A null result comes from a cancelled task or an unknown search type.
            // It returns before the loading view is hidden.
            if(result == null) {
                return;
            }

            // An exception while filling the adapter is only logged, so the loading view below is
            // still hidden.
            try{
                UpdateAdapter(result);
            }catch (Exception ex){
                TBLog.d("com.lanbelix.app.base", ex.getMessage());
            }

            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * With a no-data image, that image is loaded into the error view and the progress bar stays
     * visible; without one, the progress bar is hidden and nothing else is shown.
     */
    private void showError(){
        ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);

        if (Utilities.hasValue(((ModuleDownloadListSubscription)m_moduleItem.item).nodata.image)){
            ImageView img = (ImageView) rootView.findViewById(R.id.iv_image_error);
            ImageLoader.download(getActivity(), img ,((ModuleDownloadListSubscription)m_moduleItem.item).nodata.image, ConfigManager.getWidth(), 0, false, false);
        } else{
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty result shows the error state. Otherwise items are appended, the grid columns
     * are set for the current orientation, and the adapter is refreshed; exceptions in these steps
     * are dropped silently.
     */
    private void UpdateAdapter( ArrayList<FeedItem> result){
        if (result == null){
            showError();
            return;
        }

        if (result.size() == 0){
            showError();
            return;
        }
        try {
            m_Adapter.addItem(result);
            setRowsCard(getActivity().getResources().getConfiguration().orientation);
            m_Adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
    }

    /**
     * The view stays disabled while a tap is resolved and is re-enabled before each return.
     * Without recorded touch coordinates, the header's target is opened directly.
     */
    private void okClickImage(View view) {
        view.setEnabled(false);

        int width = view.getWidth();
        int height = view.getHeight();

        if (view.getTag(R.string.touch_x_id) == null || view.getTag(R.string.touch_y_id) == null) {
            view.setEnabled(true);
            OpenTarget(((ModuleDownloadListSubscription)m_moduleItem.item).header.target);
            return;
        }
        // Touch position as a percentage of the image size
        Double x = Double.parseDouble(view.getTag(R.string.touch_x_id).toString()) * 100 / width;
        Double y = Double.parseDouble(view.getTag(R.string.touch_y_id).toString()) * 100 / height;
        ModuleDefault def = ((ModuleDownloadListSubscription)m_moduleItem.item).header;

        // A target on the header takes precedence over its areas. Otherwise areas are checked in
        // order, areas without a target are skipped, and the first area containing the touch is
        // opened.
        if (Utilities.hasValue(def.target)) {
            OpenTarget(def.target);
        } else {
            for(Region region : def.areas){
                if (!Utilities.hasValue(region.target))
                    continue;

                // Rect coords are left, top, right and bottom in percent, and the edges count as
                // inside.
                if (region.shape.equals("rect")){
                    if (Float.parseFloat(region.coords[0]) <= x  && x <= Float.parseFloat(region.coords[2])) {
                        if (Float.parseFloat(region.coords[1]) <= y  && y <= Float.parseFloat(region.coords[3])){
                            view.setEnabled(true);
                            OpenTarget(region.target);
                            return;
                        }
                    }
                    continue;
                }

                if (region.shape.equals("circle")){

                    // Circle coords are centre x, centre y and radius, all in percent. Example:
                    // centre (50, 50), radius 10 and a touch at (56, 58) give a distance of 10,
                    // which matches.
                    Double distance = Math.hypot(Double.parseDouble(region.coords[0]) - x, Double.parseDouble(region.coords[1]) - y);
                    if (distance <=  Double.parseDouble(region.coords[2])) {
                        view.setEnabled(true);
                        OpenTarget(region.target);
                        return;
                    }
                    continue;
                }
                if (region.shape.equals("polygon")){
                    // Polygon coords are passed unchanged to Utilities.InsidePolygon along with
                    // the percentage touch point.
                    if (Utilities.InsidePolygon(region.coords, x, y)){
                        view.setEnabled(true);
                        OpenTarget(region.target);
                        return;
                    }
                    continue;
                }
            }
        }

        view.setEnabled(true);
    }

    /**
     * URIs open through Utilities.OpenURL. Menu items first broadcast UPDATE_ON_CLICK_MENU locally
     * with the target under "TAG" and then switch content; sections only switch content. Any other
     * target is ignored.
     */
    private void OpenTarget(String target) {
        if (!Utilities.hasValue(target))
            return;

        if (Utilities.isURI(target)){
            Utilities.OpenURL(getActivity(), target);
        }
        else if (Utilities.isMenuItem(target)){
            Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
            intent.putExtra("TAG", target);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            switchFragment(target);
        }else if (Utilities.isSection(target)) {
            switchFragment(target);
        }
    }

    /**
     * The hosting activity must implement iBaseActivity, or the cast below throws.
     */
    private void switchFragment(String target) {
        if (getActivity() == null)
            return;

        ((iBaseActivity) getActivity()).switchContent(target, true, new Bundle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels an unfinished load so it does not post results to a destroyed fragment.
        if(m_task != null && m_task.getStatus() != AsyncTask.Status.FINISHED)
        {
            m_task.cancel(true);
        }
    }

    private ArrayList<FeedItem> GetDownloadsItems( String category ) {
        ArrayList<FeedItem> data = null;
        try {
            // With no search, the module's data and minitems are used without text. For
            // "suscription", the search data and text are used and minitems is empty. For "all",
            // the module data and minitems are used with the search text. Any other type yields
            // null, and any exception yields an empty list.
            if (m_searchInfo == null){
                // count, sort and minitems always come from the module, and the second string
                // argument is always empty.
                data = (ArrayList) FeedDownload.loadSubscription(getActivity().getApplicationContext(),
                        ((ModuleDownloadListSubscription)m_moduleItem.item).count, "", m_msisdn, ((ModuleDownloadListSubscription)m_moduleItem.item).sort, ((ModuleDownloadListSubscription)m_moduleItem.item).data, "", ((ModuleDownloadListSubscription)m_moduleItem.item).minitems);
            } else if (m_searchInfo.type.equals("suscription")){
                data = (ArrayList) FeedDownload.loadSubscription(getActivity().getApplicationContext(),
                        ((ModuleDownloadListSubscription)m_moduleItem.item).count, "", m_msisdn, ((ModuleDownloadListSubscription)m_moduleItem.item).sort, m_searchInfo.data, m_searchInfo.text, "");
            } else if (m_searchInfo.type.equals("all")){
                data = (ArrayList) FeedDownload.loadSubscription(getActivity().getApplicationContext(),
                        ((ModuleDownloadListSubscription)m_moduleItem.item).count, "", m_msisdn, ((ModuleDownloadListSubscription)m_moduleItem.item).sort, ((ModuleDownloadListSubscription)m_moduleItem.item).data, m_searchInfo.text, ((ModuleDownloadListSubscription)m_moduleItem.item).minitems);
            }

        }catch (Exception ex){
            data = new ArrayList<FeedItem>();
        }
        return data;
    }
}
