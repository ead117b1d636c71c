/*
 * Shows one module's music list in a RecyclerView: a background task loads feed items, fills a
 * card adapter, and the cards are laid out as a horizontal strip or as a grid sized from the card
 * width and screen orientation. onActivityCreated relies on the views found in onCreateView; it
 * reads the module arguments, sets up the adapter, layout and touch handlers, then calls reload.
 * Taps on cards send a local broadcast carrying the tapped music item. Taps on the header image
 * are matched against its regions to open a URL, a menu item or a section. The running load task
 * is cancelled by reload and by onDestroy.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.MusicCardAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedMusic;
import com.lanbelix.app.lib.model.Music;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicDetail;
import com.lanbelix.app.lib.model.definition.ModuleDownloadMusicList;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.HelperConfirm;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

public class ModuleListMusicFragment extends MusicPlayFragment implements HelperConfirm.HelperConfirmInterface {
    private MusicCardAdapter m_Adapter;
    private RecyclerView m_RecyclerView;
    /**
     * Current load task; reload cancels one that has not finished before replacing it.
     */
    AsyncTask<Void, Void, ArrayList<FeedItem>> m_task;
    ImageView m_imageHeader;

    private SearchInfo m_searchInfo;
    private String m_msisdn;
    private com.lanbelix.app.lib.model.definition.Module m_moduleDetail;
    View rootView;
    HelperConfirm.HelperConfirmInterface m_i;
    /**
     * Last tapped item, taken from the tapped view's tag in onClickCard.
     */
    Music m_itemMusic;
    /**
     * Starts at 1, becomes the screen width in onCreateView, then is scaled by the card percentage
     * in onActivityCreated, e.g. 1080 * 0.30 rounds to 324.
     */
    int m_cardWidth = 1;
    private Context m_context;

    @Override
    public void onConfirmSuccess() {
        BuyProductContinue();
    }

    @Override
    public void onConfirmCancel() {

    }

    /**
     * Loads the first page on a worker thread through GetDownloadsItems with an empty page token,
     * then on the main thread fills the adapter or shows the no-data state; the loading indicator
     * is hidden on both paths.
     */
    private class FirstLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

        @Override
        protected ArrayList<FeedItem> doInBackground(final Void... args) {

            // A task cancelled before it starts returns null; AsyncTask calls onCancelled instead
            // of onPostExecute for cancelled tasks, so this null reaches no view.
            if (isCancelled())
                return null;
            return GetDownloadsItems("");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final ArrayList<FeedItem> feedItems) {
            // When the fragment is no longer attached to an activity, no views are touched.
            if (getActivity() == null)
                return;

            // A null result shows the no-data state and hides the loading indicator.
            if (feedItems == null) {
                showError();
                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                return;
            }

            try {
                // Exceptions from filling the adapter are only logged with their message, and the
                // loading indicator is still hidden below.
                UpdateAdapter(feedItems);

            } catch (Exception ex) {
                TBLog.d("com.lanbelix.app.base", ex.getMessage());
            }
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
            return;


        }
    }

    /**
     * The arguments must hold a "module" parcelable whose item is a ModuleDownloadMusicList;
     * "TOSEARCH" is optional and switches loading to search.
     */
    public static Fragment newInstance(final Bundle arguments) {
        ModuleListMusicFragment f = new ModuleListMusicFragment();
        f.setArguments(arguments);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.layout_list, container, false);

        m_RecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_cards);
        m_RecyclerView.setHasFixedSize(true);
        // Application context, used later to load the header image.
        m_context = getActivity().getApplicationContext();
        _a = (TerraLApplication) getActivity().getApplication();
        m_i = this;
        // Full screen width for now; onActivityCreated scales it to one card's width.
        m_cardWidth = ConfigManager.getWidth();

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The casts below assume the module item is a ModuleDownloadMusicList; any other type
        // throws ClassCastException.
        this._moduleItem = (com.lanbelix.app.lib.model.definition.Module) getArguments().getParcelable("module");
        m_searchInfo = getArguments().getParcelable("TOSEARCH");
        m_msisdn = Utilities.getMSISDN(getActivity());


        // When the detail module named by the list is found, its share flag is copied onto the
        // list, and the list's types fill in the detail's types if it has none.
        m_moduleDetail = Utilities.GetModule(((ModuleDownloadMusicList) this._moduleItem.item).detail, ModuleItemType.MUSICDETAIL);
        if (m_moduleDetail != null) {
            ((ModuleDownloadMusicList) this._moduleItem.item).share = ((ModuleDownloadMusicDetail) m_moduleDetail.item).share;
            if (!Utilities.hasValue(((ModuleDownloadMusicDetail) m_moduleDetail.item).types))
                ((ModuleDownloadMusicDetail) m_moduleDetail.item).types = ((ModuleDownloadMusicList) this._moduleItem.item).types;
        }

        // A card takes 30% of the width in a grid and 37% in a horizontal strip, e.g. 1000 px
        // gives 300 or 370.
        float porcent = 0.30f;
        if (((ModuleDownloadMusicList) this._moduleItem.item).horizontal)
            porcent = 0.37f;
        m_Adapter = new MusicCardAdapter(getActivity(), (ModuleDownloadMusicList) this._moduleItem.item);
        m_Adapter.setDefaultCardPorcent(porcent);
        m_cardWidth = Math.round(m_cardWidth * porcent);
        // A horizontal strip keeps cards at full height with a fixed-size list; the vertical
        // linear manager set here is replaced by a grid in setRowsCard once data arrives.
        if (((ModuleDownloadMusicList) this._moduleItem.item).horizontal) {
            m_Adapter.setCardHeiht(ViewGroup.LayoutParams.MATCH_PARENT);
            m_RecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
            m_RecyclerView.setHasFixedSize(true);
        } else {
            m_RecyclerView.setHasFixedSize(false);
            m_RecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        }
        m_RecyclerView.setAdapter(m_Adapter);

        // The buy button and the card itself both lead to onClickCard.
        m_Adapter.setOnClickButtonBuyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCard(v);
            }
        });
        m_Adapter.setOnClickCardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCard(v);

            }
        });
        // On release, the button's drawable is drawn into a bitmap of the view's size so the pixel
        // under the finger can be tested for transparency.
        m_Adapter.setOnTouchImageButtonPlayerListener (new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEvent.ACTION_UP == event.getAction()) {
                    int x=(int)event.getX();
                    int y=(int)event.getY();
                    // A release outside the view is ignored; this also keeps getPixel inside the
                    // bitmap's bounds.
                    if (x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
                        return false;
                    ImageButton img=(ImageButton)v ;
                    Drawable drawable = img.getDrawable();
                    Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.draw(canvas);
                    int pixel = bitmap.getPixel(x, y);
                    // Only a touch on a non-transparent pixel of the icon starts the player
                    if (Color.alpha(pixel) != 0) {
                        // Both sizes are stored as the view width in decimal text, e.g. "96",
                        // before the player starts.
                        player_icon_size=""+v.getWidth();
                        player_current_icon_size=""+v.getWidth();
                        clickPlayerMusic(v);
                    } else{
                        // A touch on a fully transparent pixel counts as a tap on the card.
                        onClickCard(v);
                    }

                }
                // Returning false leaves the event to the view's normal handling.
                return false;
            }
        });


        // The header is only set up when it has an image source; otherwise m_imageHeader stays
        // null.
        if (Utilities.hasValue(((ModuleDownloadMusicList) this._moduleItem.item).header.source)) {
            m_imageHeader = (ImageView) rootView.findViewById(R.id.iv_image_header);
            ImageLoader.download(m_context, m_imageHeader, ((ModuleDownloadMusicList) this._moduleItem.item).header.source, ConfigManager.getWidth(), 0, false, false);
            m_imageHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    okClickImage(v);
                }
            });
            m_imageHeader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // Only the press position is stored. okClickImage reads these tags; without
                    // them only a header-wide target opens.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = (int) e.getX();
                        int y = (int) e.getY();
                        v.setTag(R.string.touch_x_id, x);
                        v.setTag(R.string.touch_y_id, y);
                    }
                    return false;
                }
            });
        }
        Utilities.setBackgroundColor(rootView, ((ModuleDownloadMusicList) this._moduleItem.item).style);

        // Starts the first load after the adapter and layout exist, because reload clears the
        // adapter.
        reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In multi-window mode the relayout is posted with a 350 ms delay on a Handler for the
        // current thread; in every other case it runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getActivity().isInMultiWindowMode()) {
                final  int orientation=newConfig.orientation;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRowsCard(orientation);
                    }
                }, 350L);

            } else
                setRowsCard(newConfig.orientation);

        } else {
            setRowsCard(newConfig.orientation);
        }
    }

    /**
     * Horizontal lists keep their linear layout. Otherwise Utilities.getTotalCard turns the
     * orientation and scaled card width into the span count, and each call installs a new
     * GridLayoutManager.
     */
    private void setRowsCard(int orientation){
        if (((ModuleDownloadMusicList) this._moduleItem.item).horizontal)
            return;
        int rowsCount = Utilities.getTotalCard(orientation, getActivity(), m_cardWidth);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), rowsCount);
        m_RecyclerView.setLayoutManager(layoutManager);
    }


    ///buy media
    private void onClickBuy(View v) {


    }

    public void BuyProductContinue() {

    }

    /**
     * The view tag must be a Music, and the activity must implement iBaseActivity. The download
     * section string has the form "appcreator|<alias>|<section label>", and the broadcast id for
     * item 42 is "music_42".
     */
    private void onClickCard(View v) {
        m_itemMusic = (Music) v.getTag();
        _a.sectionDownload = "appcreator|" + ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().alias + "|" + ((iBaseActivity) getActivity()).getSection().header.label;
        Intent intent = new Intent("com.lanbelix.base.UPDATE_ON_LOAD_SECTION");
        Bundle bundle = new Bundle();
        bundle.putBoolean("HISTORY", true);
        bundle.putString("id", "music_" + m_itemMusic.id);
        bundle.putString("TAG", ((ModuleDownloadMusicList) this._moduleItem.item).detail);
        bundle.putParcelable("feedItem", m_itemMusic);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

    }

    /**
     * Cancels an unfinished task with interruption, empties the adapter and starts a new task, so
     * each reload replaces all items rather than adding to them.
     */
    protected void reload() {
        if (m_task != null && m_task.getStatus() != FirstLoadTask.Status.FINISHED) {
            m_task.cancel(true);
        }
        m_Adapter.clear();
        m_task = new FirstLoadTask();
        m_task.execute();
    }

    /**
     * With a no-data image, the image is loaded but the loading indicator stays visible;
     * FirstLoadTask hides it afterwards. Without one, the indicator is hidden here.
     */
    private void showError() {
        ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);

        if (Utilities.hasValue(((ModuleDownloadMusicList) this._moduleItem.item).nodata.image)) {
            ImageView imgError = (ImageView) rootView.findViewById(R.id.iv_image_error);
            ImageLoader.download(getActivity(), imgError, ((ModuleDownloadMusicList) this._moduleItem.item).nodata.image, ConfigManager.getWidth(), 0, false, false);

        } else {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list shows the no-data state. Otherwise the items are appended, the grid is
     * set for the current orientation, and the adapter is notified; any exception is swallowed.
     */
    private void UpdateAdapter(ArrayList<FeedItem> data) {

        if (data == null) {
            showError();
            return;
        }
        if (data.size() == 0) {
            showError();
            return;
        }
        try {
            ArrayList<FeedItem> detailItems = data;
            m_Adapter.addItem(detailItems);
            setRowsCard(getActivity().getResources().getConfiguration().orientation);
            m_Adapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * The view stays disabled while a target is resolved, which blocks repeated taps, and it is
     * enabled again on every path.
     */
    private void okClickImage(View v) {

        v.setEnabled(false);
        int w = v.getWidth();
        int h = v.getHeight();
        // With no stored touch position, only the header-wide target can be opened.
        if (v.getTag(R.string.touch_x_id) == null || v.getTag(R.string.touch_y_id) == null) {
            v.setEnabled(true);
            OpenTarget(((ModuleDownloadMusicList) this._moduleItem.item).header.target);
            return;
        }
        // Touch position as a percentage of the image size
        Double x = (Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100) / w;
        Double y = (Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100) / h;
        ModuleDefault def = ((ModuleDownloadMusicList) this._moduleItem.item).header;
        // A header-wide target takes precedence over all regions.
        if (Utilities.hasValue(def.target)) {
            OpenTarget(def.target);
        } else {
            // Regions are checked in order and the first match wins; regions without a target and
            // shapes other than rect, circle and polygon are skipped.
            for (Region reg : def.areas) {
                if (Utilities.hasValue(reg.target)) {
                    if (reg.shape.equals("rect")) {
                        // Rect coords are left, top, right and bottom in percent, with inclusive
                        // edges; e.g. 0,0,50,100 contains the point 50,50.
                        if ((Float.parseFloat(reg.coords[0])) <= x && x <= (Float.parseFloat(reg.coords[2]))
                                && (Float.parseFloat(reg.coords[1])) <= y && y <= (Float.parseFloat(reg.coords[3]))) {
                            v.setEnabled(true);
                            OpenTarget(reg.target);
                            return;
                        }
                    } else if (reg.shape.equals("circle")) {
                        // Circle coords are centre x, centre y and radius in percent; e.g. centre
                        // 50,50 with radius 10 contains the touch 56,58, at distance exactly 10.
                        double ci_x = Double.parseDouble(reg.coords[0]);
                        double ci_y = Double.parseDouble(reg.coords[1]);
                        double ci_radius = Double.parseDouble(reg.coords[2]);
                        double isIn = Math.hypot(ci_x - x, ci_y - y);
                        if (isIn <= ci_radius) {
                            v.setEnabled(true);
                            OpenTarget(reg.target);
                            return;
                        }
                    } else if (reg.shape.equals("polygon")) {
                        if (Utilities.InsidePolygon(reg.coords, x, y)) {
                            v.setEnabled(true);
                            OpenTarget(reg.target);
                            return;
                        }

                    }
                }
            }
        }
        // No region matched, so nothing opens.
        v.setEnabled(true);

    }

    /**
     * Empty targets are ignored. Checks run in order, so a target matching several kinds is
     * handled by the first: a URI opens externally, a menu item is broadcast and then switched to,
     * a section is only switched to, and any other value does nothing.
     */
    private void OpenTarget(String target) {
        if (!Utilities.hasValue(target))
            return;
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
     * Passes on the search info when the fragment has one, so the new content can keep the same
     * search.
     */
    private void switchFragment(String target) {

        if (getActivity() == null)

            return;
        iBaseActivity fca = (iBaseActivity) getActivity();

        Bundle bundle = new Bundle();
        if (getArguments().getParcelable("TOSEARCH") != null)
            bundle.putParcelable("TOSEARCH", (SearchInfo) getArguments().getParcelable("TOSEARCH"));

        fca.switchContent(target, true, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means a load still running cannot deliver its result to the destroyed
        // fragment.
        if (m_task != null && m_task.getStatus() != FirstLoadTask.Status.FINISHED) {
            m_task.cancel(true);
        }

    }

    /**
     * With no search info, loads the module's list, page "1". A "music" search uses the search's
     * own portal, asset types and the given page. An "all" search uses the module's portal and
     * types with page "1". Any other search type, or any exception, gives null, which shows the
     * no-data state.
     */
    private ArrayList<FeedItem> GetDownloadsItems(String nextPage) {

        try {
            if (m_searchInfo == null)
                return (ArrayList) FeedMusic.load(getActivity().getApplicationContext(), ((ModuleDownloadMusicList) this._moduleItem.item).list_id, ((ModuleDownloadMusicList) this._moduleItem.item).portal_id, ((ModuleDownloadMusicList) this._moduleItem.item).count, "1", m_msisdn, "", ((ModuleDownloadMusicList) this._moduleItem.item).types, ((ModuleDownloadMusicList) this._moduleItem.item).minitems);
            else if (m_searchInfo.type.equals("music"))
                return (ArrayList) FeedMusic.search(getActivity().getApplicationContext(), m_searchInfo.portal_id, ((ModuleDownloadMusicList) this._moduleItem.item).count, nextPage, m_msisdn, m_searchInfo.text, m_searchInfo.typeAssents,((ModuleDownloadMusicList) this._moduleItem.item).minitems);
            else if (m_searchInfo.type.equals("all"))
                return (ArrayList) FeedMusic.search(getActivity().getApplicationContext(), ((ModuleDownloadMusicList) this._moduleItem.item).portal_id, ((ModuleDownloadMusicList) this._moduleItem.item).count, "1", m_msisdn, m_searchInfo.text, ((ModuleDownloadMusicList) this._moduleItem.item).types, ((ModuleDownloadMusicList) this._moduleItem.item).minitems);
        } catch (Exception ex) {
        }
        return null;
    }
}
