/*
 * Shows a configured subscription module as an auto-fitting grid of downloads, with an optional
 * tappable header image whose taps resolve to targets by region. Creation fills in views and a
 * click-listener reference, and then onActivityCreated reads the module and search arguments,
 * builds the adapter, wires up card, buy and header handlers and starts a background load.
 * FirstLoadTask fetches feed items off the main thread and hands them to UpdateAdapter, or to
 * showError when nothing comes back. Clicks store the chosen Download in itemDownload, so the
 * confirm-dialog callback can buy the same item later. Every navigation passes through OpenTarget,
 * which picks a URL, menu or section route.
 */
package com.lanbelix.app.lib.fragments;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.CacheManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Download;
import com.lanbelix.app.lib.model.FeedDownload;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadListSubscription;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.ui.CustomGridView;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

/**
 * Acts as its own confirm-dialog listener, so onConfirmSuccess and onConfirmCancel receive the
 * answer to the buy prompt.
 */
public class ModuleDownloadGridSubscriptionFragment extends Fragment implements HelperConfirm.HelperConfirmInterface{

    CustomGridView gridview;

    private Context _context;
    Module moduleItem;
    private SearchInfo _searchInfo;

    View rootView;

    private String msisdn;
    private CacheManager cache;

    private DownloadAdapter adapter;

    /**
     * Holds the current load, so reload and onDestroy can cancel one that has not finished before
     * it is replaced or the fragment is destroyed.
     */
    AsyncTask<Void, Void, Void> task;

    ImageView imageHeader;

    TerraLApplication application;

    HelperConfirm.HelperConfirmInterface confirmListener;
    /**
     * Set on every card or buy click and read later by BuyProductContinue, including after the
     * confirm dialog returns.
     */
    Download itemDownload;

    /**
     * Stores the module and optional search under the keys "module" and "TOSEARCH", which
     * onActivityCreated and switchFragment read back from the arguments.
     */
    public static Fragment newInstance(Module _moduleItem, SearchInfo _search) {
        ModuleDownloadGridSubscriptionFragment f = new ModuleDownloadGridSubscriptionFragment();

        Bundle args = new Bundle();

        args.putParcelable("module", _moduleItem);
        args.putParcelable("TOSEARCH", _search);

        f.setArguments(args);

        return f;
    }

    public ModuleDownloadGridSubscriptionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_grid, container, false);

        gridview = (CustomGridView) rootView.findViewById(R.id.gridView);
        gridview.setExpanded(true);

        // The application context is kept for the cache and image loader, so they do not hold on
        // to the activity.
        _context = getActivity().getApplicationContext();

        application = (TerraLApplication) getActivity().getApplication();

        confirmListener = this;

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Every later use casts moduleItem.item to ModuleDownloadListSubscription, so this
        // fragment only works with modules of that kind.
        moduleItem = getArguments().getParcelable("module");
        _searchInfo = getArguments().getParcelable("TOSEARCH");

        msisdn = Utilities.getMSISDN(getActivity());

        int width1 = ConfigManager.getWidth();

        // Layouts "1" and "4" use adapter mode 4 with a column width of 30% of the configured
        // width, for example round(1080 × 0.30) = 324. Layouts "2", "3" and "5" use mode 5 and
        // keep the full width.
        if (((ModuleDownloadListSubscription) moduleItem.item).layout.equals("1"))
        {
            width1  = (int) Math.round(width1 * 0.30);
            adapter = new DownloadAdapter(getActivity(),4, (ModuleDownloadListSubscription) moduleItem.item, new CacheManager(_context));
        }else if (((ModuleDownloadListSubscription) moduleItem.item).layout.equals("2"))
        {
            adapter = new DownloadAdapter(getActivity(),5, (ModuleDownloadListSubscription) moduleItem.item, new CacheManager(_context));
        }else if (((ModuleDownloadListSubscription) moduleItem.item).layout.equals("3"))
        {
            adapter = new DownloadAdapter(getActivity(),5, (ModuleDownloadListSubscription) moduleItem.item, new CacheManager(_context));
        }else if (((ModuleDownloadListSubscription) moduleItem.item).layout.equals("4"))
        {
            width1  = (int) Math.round(width1 * 0.30);
            adapter = new DownloadAdapter(getActivity(),4, (ModuleDownloadListSubscription) moduleItem.item, new CacheManager(_context));
        }else if (((ModuleDownloadListSubscription) moduleItem.item).layout.equals("5"))
        {
            adapter = new DownloadAdapter(getActivity(),5, (ModuleDownloadListSubscription) moduleItem.item, new CacheManager(_context));
        }

        gridview.setColumnWidth(width1);
        // With AUTO_FIT the grid fits as many columns of width1 as the view allows, so the
        // narrower layouts get several columns.
        gridview.setNumColumns(GridView.AUTO_FIT);

        // The adapter puts each Download in the tag of the clicked view, and onClickBuy and
        // onClickCard read it back from there.
        adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBuy(v);
            }
        });

        adapter.setOnClickCardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCard(v);
            }
        });

        gridview.setAdapter(adapter);


        // The double negation means this block runs only when the header has a source image set.
        if (!Utilities.hasValue(((ModuleDownloadListSubscription) moduleItem.item).header.source)==false)
        {
            imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);

            // Requests a preview scaled to the configured width, with the source path URL-encoded
            // into the query.
            String img = "http://img.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(((ModuleDownloadListSubscription) moduleItem.item).header.source);

            ImageLoader.downloadLoading(_context, imageHeader,  img, ((ModuleDownloadListSubscription) moduleItem.item).header.source);

            imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });

            // Remember where the header was touched so the click can be mapped to a region
            imageHeader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int newLeft = (int) event.getX();
                        int newTop = (int) event.getY();
                        view.setTag(R.string.touch_x_id, newLeft);
                        view.setTag(R.string.touch_y_id, newTop);
                    }
                    // Returning false lets the touch go on to the click listener, which then reads
                    // the stored coordinates.
                    return false;
                }
            });

        }

        Utilities.setBackgroundColor(rootView, ((ModuleDownloadListSubscription) moduleItem.item).style);

        // Runs last, because the adapter has to be attached before reload clears it and the task
        // fills it.
        reload();
    }

    /**
     * Card taps go straight to the purchase flow and skip the confirmation that onClickBuy may
     * show.
     */
    private void onClickCard(View v)
    {
        itemDownload = (Download) v.getTag();

        BuyProductContinue();

    }

    private void onClickBuy(View v)
    {
        itemDownload = (Download) v.getTag();

        // Without confirmation the item is bought at once. Otherwise a dialog shows its name and
        // formatted price, and only onConfirmSuccess continues.
        if (!((ModuleDownloadListSubscription) moduleItem.item).notification.confirm)
        {
            BuyProductContinue();
        }else {

            HelperConfirm helperConfirm = new HelperConfirm(confirmListener);

            helperConfirm.alert(getActivity(),null,String.format(getString(R.string.helper_confirm_message), itemDownload.name, Utilities.getPriceFormat(itemDownload.charge_price,"##,##0.00", "0.00", itemDownload.charge_currency)),getString(R.string.cancel),getString(R.string.accept));
        }
    }

    /**
     * Does nothing when the item has no URL. The module's params are appended first, and a
     * configured detail section then opens with the URL; otherwise OpenTarget decides how the URL
     * is opened.
     */
    private void BuyProductContinue() {
        if (Utilities.hasValue(itemDownload.url))
        {
            String finalURL = Utilities.addParametersURl(itemDownload.url, ((ModuleDownloadListSubscription) moduleItem.item).params);

            String detail = ((ModuleDownloadListSubscription) moduleItem.item).detail;

            if (Utilities.hasValue(detail))
            {
                Utilities.openSectionURL(getActivity(),detail,finalURL);
            }else {
                OpenTarget(finalURL);
            }

        }
    }

    protected void reload() {
        // Cancelling with interruption stops the old task from adding a second batch of items to
        // the cleared adapter.
        if (task != null && task.getStatus() != FirstLoadTask.Status.FINISHED)
            task.cancel(true);

        adapter.clear();
        task = new FirstLoadTask();
        task.execute();
    }

    private void showError()
    {
        ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.loading);
        if (Utilities.hasValue(((ModuleDownloadListSubscription) moduleItem.item).nodata.image))
        {
            String _image_url = ((ModuleDownloadListSubscription) moduleItem.item).nodata.image;
            String img = "http://img.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(_image_url);

            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_image_error);

            ImageLoader.downloadLoading(getActivity(),iv, img,((ModuleDownloadListSubscription) moduleItem.item).nodata.image);
        }else {
            pb.setVisibility(View.GONE);
        }
    }

    private class FirstLoadTask extends AsyncTask<Void, Void, Void> {

        ArrayList<FeedItem> temp;
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Cancellation is checked only here, before the fetch, so a fetch already in progress
            // runs to its end.
            if (isCancelled())
                return null;

            temp = GetDownloadsItems("");

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // If the fragment has lost its activity, nothing is updated and the result is dropped.
            if (getActivity() == null)
                return;

            if (getActivity() == null)
                return;

            // Errors while filling the adapter are logged at debug level, so the spinner below is
            // still hidden.
            try {

                UpdateAdapter(temp);
            } catch (Exception e) {
                TBLog.d("com.lanbelix.app.base", e.getMessage());
            }

            // Hidden on both the success path and the error path, after showError has had the
            // chance to show the no-data image.
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }



    /**
     * A null or empty list both lead to showError. Otherwise all items are added first, and the
     * grid is told of the change once.
     */
    private void UpdateAdapter(final ArrayList<FeedItem> files){
        if (files == null){
            showError();
            return;
        }else{
            if (files.size() == 0) {
                showError();
                return;
            }

            try{
                for (int i = 0; i < files.size(); i++)
                {
                    adapter.addItem(files.get(i));
                }
                adapter.notifyDataSetChanged();
            }catch(Exception e){
                return;
            }
        }
    }


    private void okClickImage(View v)
    {
        // The view stays disabled while the tap is resolved and is enabled again before each
        // return below, which blocks repeat taps.
        v.setEnabled(false);
        int width = v.getWidth();
        int height = v.getHeight();

        // Touch position as a percentage of the view size
        if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null)
        {
            v.setEnabled(true);
            OpenTarget(((ModuleDownloadListSubscription) moduleItem.item).header.target);
            return;
        }
        Double _width = Double.parseDouble(v.getTag(R.string.touch_x_id).toString());
        // The tag is set only by the ACTION_DOWN handler; without a touch only a header-wide
        // target applies. For example, a touch at x = 270 on a 1080-wide view gives 25.0.
        Double _x =  (100 * _width ) / (double) width;

        Double _height = Double.parseDouble(v.getTag(R.string.touch_y_id).toString());
        Double _y =  (100 * _height) / (double) height;

        ModuleDefault _item = ((ModuleDownloadListSubscription) moduleItem.item).header;

        // A target set on the header itself wins over all regions, whatever point was tapped.
        if (Utilities.hasValue(_item.target))
        {
            OpenTarget(_item.target);
        }else {

            // Regions are checked in list order, regions without a target are skipped, and the
            // first region containing the point opens its target.
            for (Region region : _item.areas)
            {
                if (Utilities.hasValue(region.target))
                {
                    if (region.shape.equals("rect"))
                    {
                        // Rect coords are left, top, right and bottom in percent, with inclusive
                        // edges. For example, a tap at (25, 40) lies inside 0,0,50,50.
                        if (Float.parseFloat(region.coords[0]) <= _x  && _x  <= Float.parseFloat(region.coords[2])) {
                            if (Float.parseFloat(region.coords[1]) <= _y && _y <= Float.parseFloat(region.coords[3])) {
                                v.setEnabled(true);
                                OpenTarget(region.target);
                                return;
                            }
                        }
                    }else if (region.shape.equals("circle"))
                    {

                        // Circle coords are centre x, centre y and radius, all in percent. For
                        // example, centre (50,50) with radius 10 contains (56,58), which is at
                        // distance 10.
                        Double distance = Math.hypot(Double.parseDouble(region.coords[0]) - _x , Double.parseDouble(region.coords[1]) - _y);

                        if (distance <= Double.parseDouble(region.coords[2])) {
                            v.setEnabled(true);
                            OpenTarget(region.target);
                            return;
                        }

                    }else if (region.shape.equals("polygon"))
                    {
                        // Polygon coords are passed unchanged to Utilities.InsidePolygon with the
                        // percent point.
                        if (Utilities.InsidePolygon(region.coords, _x, _y)){
                            v.setEnabled(true);
                            OpenTarget(region.target);
                            return;
                        }
                    }

                }
            }

        }

        // Reached when the header target was opened or no region matched the tap, in which case
        // nothing opens.
        v.setEnabled(true);
    }

    private void OpenTarget(String target)
    {
        // The checks run in order, so a target taken as a URI is never treated as a menu item or
        // section, and a target that matches none of them is ignored.
        if (!Utilities.hasValue(target)){return;}

        if (Utilities.isURI(target)){
            Utilities.OpenURL(getActivity(), target);
        }else if (Utilities.isMenuItem(target)){

            // The local broadcast tells other parts of the app which menu entry was chosen before
            // the content is switched.
            Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
            intent.putExtra("TAG", target);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            switchFragment(target);
        }else if (Utilities.isSection(target)) {
            switchFragment(target);
        }
    }


    private void switchFragment(String sectionValue)
    {
        if (getActivity() == null)
            return;

        // The hosting activity has to implement iBaseActivity, and the search passed in, if any,
        // goes on to the new section.
        iBaseActivity fca = (iBaseActivity) getActivity();
        Bundle parameters = new Bundle();
        if (getArguments().getParcelable("TOSEARCH") !=null)
        {
            parameters.putParcelable("TOSEARCH", (SearchInfo) getArguments().getParcelable("TOSEARCH"));
        }
        fca.switchContent(sectionValue,true,parameters);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps an unfinished load from delivering results after the fragment is gone.
        if (task != null && task.getStatus() != FirstLoadTask.Status.FINISHED)
            task.cancel(true);
    }

    /**
     * The tag argument is not read. Without a search the module's own data and minitems are used
     * with no text. A "suscription" search uses the search's data and text with no minitems, and
     * an "all" search uses the module's data and minitems with the search text.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<FeedItem> GetDownloadsItems(String tag)
    {
        ArrayList<FeedItem> _items = null;

        try
        {
            if (_searchInfo==null)
            {
                _items = (ArrayList) FeedDownload.loadSubscription(getActivity().getApplicationContext(), ((ModuleDownloadListSubscription) moduleItem.item).count, "", msisdn, ((ModuleDownloadListSubscription) moduleItem.item).sort, ((ModuleDownloadListSubscription) moduleItem.item).data, "", ((ModuleDownloadListSubscription) moduleItem.item).minitems);
            }else {

                if (_searchInfo.type.equals("suscription"))
                {
                    _items = (ArrayList) FeedDownload.loadSubscription(getActivity().getApplicationContext(), ((ModuleDownloadListSubscription) moduleItem.item).count, "", msisdn, ((ModuleDownloadListSubscription) moduleItem.item).sort, _searchInfo.data, _searchInfo.text, "");
                }else if (_searchInfo.type.equals("all"))
                {
                    _items = (ArrayList) FeedDownload.loadSubscription(getActivity().getApplicationContext(), ((ModuleDownloadListSubscription) moduleItem.item).count, "", msisdn, ((ModuleDownloadListSubscription) moduleItem.item).sort, ((ModuleDownloadListSubscription) moduleItem.item).data, _searchInfo.text, ((ModuleDownloadListSubscription) moduleItem.item).minitems);
                }

            }

            return _items;
        }catch(Exception e){
            return null;
        }
    }


    /**
     * Continues with the itemDownload stored before the dialog opened.
     */
    @Override
    public void onConfirmSuccess() {
        BuyProductContinue();
    }

    /**
     * Declining ends the flow, and nothing is bought or opened.
     */
    @Override
    public void onConfirmCancel() {

    }
}
