/*
 * Shows a list of downloadable items for one configured module, with an optional tappable header
 * image, and starts the detail or purchase flow for a chosen item. newInstance packs the module
 * and optional search info into the arguments, and onCreateView sets up the context, cache and
 * inflater. onActivityCreated then reads the arguments, resolves the detail module, wires the
 * header and calls reload. reload runs FirstLoadTask, which fetches feed items off the main thread
 * and adds one view per item, or per pair when the layout is "2". Card and buy taps store the
 * tapped Download in itemDownload, which setSMS and BuyProductContinue read afterwards, so a tap
 * must come before either.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.BuyProcessActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.DownloadAdapter;
import com.lanbelix.app.lib.adapter.DownloadViewHolder;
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
import com.lanbelix.app.lib.model.definition.ModuleDownloadDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.DownloadItem;

import java.util.ArrayList;

/**
 * Implements the confirm interface so the dialog shown by onClickBuy calls back into
 * onConfirmSuccess or onConfirmCancel.
 */
public class ModuleDownloadListFragment extends Fragment implements HelperConfirm.HelperConfirmInterface {

    // Instance Objects
    private Context                  _context;
    private LayoutInflater           inflater;
    /**
     * Views whose bitmaps onDestroy recycles; the cache thread is stopped only when this list is
     * non-empty.
     */
    private ArrayList<ImageView>     imageViews;
    private CacheManager             cache;
    private Module                   moduleItem;
    private Module                   moduleDetail;
    private SearchInfo               _searchInfo;
    private View                     rootView;
    private DownloadAdapter          adapter;
    /**
     * The load currently running; reload cancels it if unfinished before starting a new one, so
     * only one load feeds the list at a time.
     */
    private AsyncTask<Void, Void, ArrayList<FeedItem>> task;
    /**
     * Set to this in onCreateView and handed to each HelperConfirm dialog.
     */
    HelperConfirm.HelperConfirmInterface   confirmListener;
    ImageView imageHeader;
    /**
     * The Download taken from the tag of the last tapped card or buy button; null until the first
     * tap.
     */
    Download itemDownload;

    private TerraLApplication app;

    /**
     * A null searchInfo is allowed: FirstLoadTask then loads with the module's own filters, and
     * switchFragment forwards nothing.
     */
    public static Fragment newInstance(final Module moduleItem, final SearchInfo searchInfo) {
        final ModuleDownloadListFragment fragment = new ModuleDownloadListFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable("module", moduleItem);
        bundle.putParcelable("TOSEARCH", searchInfo);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.horizontal_list_scroll, container, false);

        // The application context outlives the activity, so the cache and image loader hold that
        // rather than the activity.
        _context = getActivity().getApplicationContext();
        cache = new CacheManager(_context);
        app = (TerraLApplication) getActivity().getApplication();
        this.inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confirmListener = this;
        imageViews = new ArrayList<ImageView>();

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read the module and search info from the arguments
        moduleItem = getArguments().getParcelable("module");
        _searchInfo = getArguments().getParcelable("TOSEARCH");

        // Looks up the detail module by the list's detail tag and the DOWNLOADDETAIL type; a null
        // result makes onClickBuy show a toast and makes setSMS do nothing.
        moduleDetail = Utilities.GetModule(((ModuleDownloadList) moduleItem.item).detail, ModuleItemType.DOWNLOADDETAIL);

        // Copies the detail's share setting onto the list item so each list row sees the same
        // value as the detail screen.
        if (moduleDetail != null) {
            ((ModuleDownloadList) moduleItem.item).share = ((ModuleDownloadDetail) moduleDetail.item)
            .share;
        }

        // The header is wired only when a source is set; otherwise imageHeader stays null and the
        // view gets no listeners.
        if (Utilities.hasValue(((ModuleDownloadList)moduleItem.item).header.source)) {
            imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);
            // Requests a preview of the encoded source sized to the configured screen width.
            String url = "http://img.media.example/framework2/ImgPreview.aspx?w="+ConfigManager.getWidth()+"&file=" + Utilities.EncodeURL(((ModuleDownloadList)moduleItem.item).header.source);
            ImageLoader.downloadLoading(_context, imageHeader, url, ((ModuleDownloadList)moduleItem.item).header.source);
            imageHeader.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }});

            // Records the touch-down point as view tags so okClickImage can hit-test the click;
            // returning false lets the click listener still fire.
            imageHeader.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        //code for action down
                        int eventX = (int) event.getX();
                        int eventY = (int) event.getY();

                        v.setTag(R.string.touch_x_id,  eventX);
                        v.setTag(R.string.touch_y_id,  eventY);
                    }
                    return false;
                }
            });

        }
        Utilities.setBackgroundColor(rootView, ((ModuleDownloadList) moduleItem.item).style);
        // Runs after the header is set up, because the task's results are added into rootView.
        reload();
    }

    private void reload() {
        // cancel(true) may interrupt the background thread; a cancelled task never reaches
        // onPostExecute.
        if(task!=null && (task.getStatus()!=AsyncTask.Status.FINISHED)) task.cancel(true);

        task = new FirstLoadTask();
        task.execute();
    }

    /**
     * Hides the spinner in both branches; the no-data image is loaded only when one is configured.
     */
    private void showError() {
        ProgressBar pro = (ProgressBar) rootView.findViewById(R.id.loading);

        if(Utilities.hasValue(((ModuleDownloadList)moduleItem.item).nodata.image)){
            String url = ((ModuleDownloadList)moduleItem.item).nodata.image;
            url = "http://img.media.example/framework2/ImgPreview.aspx?w="+ConfigManager.getWidth()+"&file=" + Utilities.EncodeURL(url);

            ImageView img = (ImageView) rootView.findViewById(R.id.iv_image_error);
            ImageLoader.downloadLoading(getActivity(), img, url, ((ModuleDownloadList)moduleItem.item).nodata.image);
            pro.setVisibility(View.GONE);
        } else {
            pro.setVisibility(View.GONE);
        }
    }

    /**
     * item is either one FeedItem or, for layout "2", a list of up to two; any exception is logged
     * and that item is skipped.
     */
    private void AddItem(final Object item) {
        try{
            LinearLayout list = (LinearLayout)rootView.findViewById(R.id.list);

            DownloadItem current  = new DownloadItem(getActivity(), (ModuleDownloadList) moduleItem.item);
            current.createItem();

            // Horizontal lists pass the fixed 0.37f factor to both format and loadData, so the two
            // calls must agree.
            if(((ModuleDownloadList) moduleItem.item).horizontal){
                current.format(true, 0.37f, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                current.format();
            }

            current.setOnClickButtonBuyListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    onClickBuy(v);
                }});

            current.setOnClickCardListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    onClickCard(v);
                }});

            View convertView = current.getContentView();
            DownloadViewHolder viewHolder = current.getHolder();

            list.addView(((ModuleDownloadList) moduleItem.item).horizontal ? current.loadData(convertView, item, viewHolder, 0.37f) : current.loadData(convertView, item, viewHolder));

            // Once laid out, give every child wrap-content width and full height.
            list.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LinearLayout ll = (LinearLayout)rootView.findViewById(R.id.list);

                    ll.getMeasuredHeight();

                    for (int i=0; i< ll.getChildCount(); i++) {
                        ll.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                }
            }, 600);
        }catch(Exception ex){
            TBLog.d("com.lanbelix.app.base", ex.getMessage());
        }
    }

    /**
     * Fills the SMS template only when a detail module exists, SMS is enabled and the text is
     * non-empty; it needs itemDownload set. For example "Buy VALUE:PNONAME at VALUE:PNOPRICE" with
     * name "Song" and price "1.00" becomes "Buy Song at 1.00".
     */
    private void setSMS(){
        if (moduleDetail == null)
            return;

        if (!((ModuleDownloadDetail) moduleDetail.item).notification.smsEnable)
            return;

        String smsText = ((ModuleDownloadDetail) moduleDetail.item).notification.smsText;

        if (Utilities.hasValue(smsText)){
            smsText = smsText.replace(
                "VALUE:PNONAME",
                itemDownload.name).replace(
                "VALUE:PNOPRICE",
                itemDownload.charge_price);

            ((ModuleDownloadDetail) moduleDetail.item).notification.smsTextToSend = smsText;
        }
    }

    /**
     * The card's tag must hold a Download; its type is stored on the application object before the
     * detail section opens with the item id.
     */
    private void onClickCard(View v){
        itemDownload = (Download) v.getTag();
        ((TerraLApplication) getActivity().getApplication()).download_type = itemDownload.typeId;

        setSMS();

        Bundle bundle = new Bundle();
        bundle.putString("TAG",((ModuleDownloadList) moduleItem.item).detail);
        bundle.putString("id", itemDownload.id);

        Utilities.openTarget(getActivity(), ((ModuleDownloadList) moduleItem.item).detail , bundle, true);
    }

    /**
     * Without a detail module there is nothing to pass to the purchase screen, so it stops with a
     * toast.
     */
    private void onClickBuy(View v){
        if (moduleDetail == null) {
            Toast.makeText(getActivity(), "Not exist module detail into secction configurated", Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabling the button blocks repeat taps while the tapped item is read and the next step
        // starts.
        v.setEnabled(false);
        itemDownload  = (Download) v.getTag();

        // When the detail does not ask for confirmation, the purchase starts at once.
        if (!((ModuleDownloadDetail) moduleDetail.item).notification.confirm) {
            BuyProductContinue();
            return;
        }

        HelperConfirm builder = new HelperConfirm(confirmListener);

        // The message shows the item name and its price, formatted with the "##,##0.00" pattern
        // and the item's currency.
        builder.alert(getActivity(), null, String.format(getString(R.string.helper_confirm_message), itemDownload.name, Utilities.getPriceFormat(itemDownload.charge_price , "##,##0.00", "0.00", itemDownload.charge_currency)), getString(R.string.cancel), getString(R.string.accept));
        v.setEnabled(true);
    }

    /**
     * Maps the tap to percentages of the view size and opens the first matching target; the view
     * is disabled meanwhile and re-enabled on every exit path.
     */
    private void okClickImage(View v){

        v.setEnabled(false);

        int imageWith = v.getWidth();
        int imageHeight = v.getHeight();

        // If no touch-down was recorded, there is no point to hit-test, so the header target opens
        // directly.
        if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
            v.setEnabled(true);
            OpenTarget(((ModuleDownloadList)moduleItem.item).header.target);
            return;
        }
        // Example: a tap at x=150 in a view 600 pixels wide gives 150*100/600 = 25, so area
        // coordinates are in percent of the image.
        Double eventX = Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100;
        Double eventY = Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100;

        eventX = eventX / (double)imageWith;
        eventY = eventY / (double) imageHeight;

        ModuleDefault header = ((ModuleDownloadList)moduleItem.item).header;

        // A header-wide target takes priority over every area.
        if(Utilities.hasValue(header.target)){
            OpenTarget(header.target);
        } else {
            for (Region item : header.areas) {
                if (!Utilities.hasValue(item.target))
                    continue;

                // rect coords are x1,y1,x2,y2 with inclusive edges; for example 10,10,50,40
                // contains the point 25,20.
                if (item.shape.equals("rect")) {
                    if (Float.parseFloat(item.coords[0]) <= eventX && eventX <= Float.parseFloat(item.coords[2])
                            && Float.parseFloat(item.coords[1]) <= eventY && eventY <= Float.parseFloat(item.coords[3])) {
                        v.setEnabled(true);
                        OpenTarget(item.target);
                        return;
                    }
                }  else if (item.shape.equals("circle")) {
                    // circle coords are centre x, centre y and radius, all in percent; a tap
                    // inside or on the radius matches.
                    final Double distanceX = eventX - Double.parseDouble(item.coords[0]);
                    final Double distanceY = eventY - Double.parseDouble(item.coords[1]);
                    final Double radio = Math.hypot(distanceX, distanceY);

                    if (radio <= Double.parseDouble(item.coords[2])) {
                        v.setEnabled(true);
                        OpenTarget(item.target);
                        return;
                    }
                }   else if (item.shape.equals("polygon")) {
                    // Areas are checked in order and the first match wins; areas with an empty
                    // target are skipped.
                    if (Utilities.InsidePolygon(item.coords, eventX, eventY)) {
                        v.setEnabled(true);
                        OpenTarget(item.target);
                        return;
                    }
                }
            }
        }
        v.setEnabled(true);
    }

    /**
     * Empty targets and targets that are neither a URI, a menu item nor a section do nothing.
     */
    private void OpenTarget(String target) {
        if (!Utilities.hasValue(target))
            return;

        if (Utilities.isURI(target)){
            Utilities.OpenURL(getActivity(), target);
        } else if (Utilities.isMenuItem(target)) {
            // Menu targets first broadcast the tag locally so listeners can update the menu
            // selection, then switch content.
            Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
            intent.putExtra("TAG", target);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            switchFragment(target);
        } else if (Utilities.isSection(target)) {
            switchFragment(target);
        }
    }

    /**
     * The getActivity check guards against a fragment that is already detached; any search info
     * from the arguments is carried to the new content.
     */
    private void switchFragment(String target){
        if (getActivity() == null)
            return;

        iBaseActivity fca = (iBaseActivity) getActivity();

        Bundle bundle = new Bundle();

        if (this.getArguments().getParcelable("TOSEARCH") != null)
            bundle.putParcelable("TOSEARCH",this.getArguments().getParcelable("TOSEARCH"));
        fca.switchContent(target, true, bundle);
    }

    /**
     * Called directly from onClickBuy or from onConfirmSuccess; both moduleDetail and itemDownload
     * must be set before.
     */
    public void BuyProductContinue() {
        setSMS();

        // setSMS runs first so the module passed below already holds the filled SMS text.
        Intent intent = new Intent(getActivity(), BuyProcessActivity.class);

        Bundle b = new Bundle();
        b.putString("id", itemDownload.id);
        b.putParcelable("module", moduleDetail.item);
        b.putString("section", ((ModuleDownloadList) moduleItem.item).detail);

        intent.putExtras(b);

        getActivity().startActivity(intent);
    }




    //********************************  Stop Function ****************************************//
    @Override
    public void onStop() {
        super.onStop();
    }

    //********************************  Destroy Function ****************************************//
    @Override
    public void onDestroy() {

        super.onDestroy();

        // Stops a load that is still running so onPostExecute cannot touch views of a destroyed
        // fragment.
        if(task!=null && (task.getStatus()!=AsyncTask.Status.FINISHED)) task.cancel(true);

        if (imageViews.size() > 0) {
            for (int i = 0; i < imageViews.size(); i++) {
                try {
                    BitmapDrawable drawable = (BitmapDrawable) imageViews.get(i).getDrawable();
                    if (drawable != null) {
                        // Recycling frees the bitmap memory at once; any failure, such as a
                        // drawable that is not a BitmapDrawable, is ignored, and the image is
                        // cleared in every case.
                        drawable.getBitmap().recycle();
                    }
                } catch (Exception e) {

                }
                imageViews.get(i).setImageBitmap(null);
            }
            cache.stopThread();
        }
    }

    /**
     * Loads the feed off the main thread and fills the list in onPostExecute on the main thread.
     */
    private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {
        @Override
        protected void onPreExecute() {

        }

        protected ArrayList<FeedItem> doInBackground(final Void... params) {

            // A null result makes onPostExecute return at once.
            if(isCancelled()) return null;

            ArrayList<FeedItem> elements = null;

            try{
                String MSISDN = Utilities.getMSISDN(_context);
                // Search type "download" uses the search's own filters with empty minitems; "all"
                // uses the module's filters with the search text; no search uses the module's
                // filters and empty text.
                if(_searchInfo!=null){

                    // Any other search type leaves elements null, so onPostExecute returns early
                    // and the spinner stays visible.
                    if(_searchInfo.type.equals("download")){
                        elements = (ArrayList) FeedDownload.load(getActivity().getApplicationContext(), ((ModuleDownloadList) moduleItem.item).count, "",
                                MSISDN,
                                _searchInfo.sort,
                                _searchInfo.categories,
                                _searchInfo.excategories,
                                _searchInfo.text,
                                _searchInfo.types,
                                _searchInfo.prioritized,
                                _searchInfo.suggestions, "");
                    } else if(_searchInfo.type.equals("all")){
                        elements = (ArrayList) FeedDownload.load(getActivity().getApplicationContext(),
                                ((ModuleDownloadList) moduleItem.item).count, "",
                                MSISDN,
                                ((ModuleDownloadList) moduleItem.item).sort,
                                ((ModuleDownloadList) moduleItem.item).categories,
                                ((ModuleDownloadList) moduleItem.item).excategories,
                                _searchInfo.text,
                                ((ModuleDownloadList) moduleItem.item).types,
                                ((ModuleDownloadList) moduleItem.item).prioritized,
                                ((ModuleDownloadList) moduleItem.item).suggestions, ((ModuleDownloadList) moduleItem.item).minitems);
                    }

                } else {
                    elements = (ArrayList) FeedDownload.load(getActivity().getApplicationContext(),
                            ((ModuleDownloadList) moduleItem.item).count, "",
                            MSISDN,
                            ((ModuleDownloadList) moduleItem.item).sort,
                            ((ModuleDownloadList) moduleItem.item).categories,
                            ((ModuleDownloadList) moduleItem.item).excategories,
                            "",
                            ((ModuleDownloadList) moduleItem.item).types,
                            ((ModuleDownloadList) moduleItem.item).prioritized,
                            ((ModuleDownloadList) moduleItem.item).suggestions, ((ModuleDownloadList) moduleItem.item).minitems);
                }

            } catch (Exception e){
                // A failed load becomes an empty list, which leads to showError rather than an
                // early return.
                elements = new ArrayList<FeedItem>();
            }

            return elements;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        protected void onPostExecute(final ArrayList<FeedItem> result) {

            // The fragment may have been detached during the load; AddItem needs the activity.
            if(getActivity() == null) {
                return;
            }

            if (result == null) {
                return;
            }

            boolean hasData = result.size() > 0;


            try {
                // Layout "2" groups items into pairs; five items give the groups [a,b], [c,d] and
                // [e].
                if (((ModuleDownloadList) moduleItem.item).layout.equals("2")) {
                    //Generate group of 2 items
                    ArrayList<FeedItem> twoRownData = new ArrayList<FeedItem>();
                    for (int i = 0; i < result.size(); i++) {
                        if (twoRownData.size() == 2) {
                            AddItem(twoRownData);
                            twoRownData = new ArrayList<FeedItem>();
                        }
                        twoRownData.add(result.get(i));
                    }

                    if (twoRownData.size() > 0) {
                        AddItem(twoRownData);
                    }
                } else {
                    for (int i = 0; i < result.size(); i++) {
                        AddItem(result.get(i));
                    }
                }
            } catch(Exception e) {
            }

            // hasData was computed before AddItem, so the spinner is hidden even if adding some
            // views failed.
            if (!hasData){
                showError();
            } else {
                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            }


        }
    };

    @Override
    public void onConfirmSuccess() {
        BuyProductContinue();
    }

    /**
     * Nothing to undo, because onClickBuy re-enables the buy button right after showing the
     * dialog.
     */
    @Override
    public void onConfirmCancel() {

    }
}
