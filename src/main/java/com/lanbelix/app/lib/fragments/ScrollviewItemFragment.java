/*
 * Renders one configured module as a vertical stack of item views inside a LinearLayout.
 * newInstance stores the module in the arguments, and onActivityCreated reads it back and either
 * adds a single image item at once or starts FirstLoadTask. That task fetches the feed off the
 * main thread, then passes each item to addItem on the main thread, and for video modules it can
 * inject one ad photo. Clicks go through onClick or okClickImage to OpenTarget, which opens a URL,
 * broadcasts a menu update or asks the host to switch content. The host activity must implement
 * iBaseActivity, because several methods cast it.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraArticleDetailActivity;
import com.lanbelix.app.lib.TerraDetailGalleryActitivy;
import com.lanbelix.app.lib.TerraDetailVideoActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.adapter.AdapterViewHolder;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.FeedList;
import com.lanbelix.app.lib.model.Photo;
import com.lanbelix.app.lib.model.SearchInfo;
import com.lanbelix.app.lib.model.Video;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleDefault;
import com.lanbelix.app.lib.model.definition.ModuleFotos;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleList;
import com.lanbelix.app.lib.model.definition.ModuleVideo;
import com.lanbelix.app.lib.model.definition.ModuleVideos;
import com.lanbelix.app.lib.model.definition.Region;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.app.lib.widget.ArticleItem;
import com.lanbelix.app.lib.widget.PhotoItem;
import com.lanbelix.app.lib.widget.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ScrollviewItemFragment extends Fragment implements View.OnClickListener {
    private LinearLayout root;
    LayoutInflater layoutInflater;
    /**
     * The current feed load; reload cancels an unfinished one before starting another, so two
     * loads never append to the same root.
     */
    AsyncTask<Void, Void, Void> task;
    Context _context;
    ViewHolder _moduleValidation;
    /**
     * Set in onActivityCreated from the arguments; addItem, onClick, okClickImage and the load
     * task all read it, so none of them may run before that point.
     */
    private Module moduleItem;
    TerraLApplication terraApp;


    /**
     * The module is stored under "section", the key onActivityCreated reads back.
     */
    public static Fragment newInstance(Module module) {
        ScrollviewItemFragment f = new ScrollviewItemFragment();
        //supply data module
        Bundle args = new Bundle();
        args.putParcelable("section", module);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the returned LinearLayout is the container that addItem appends every
        // item view to.
        root = (LinearLayout) inflater.inflate(R.layout.scrollview_content_group, container, false);
        terraApp = (TerraLApplication) getActivity().getApplication();
        layoutInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        _context = getActivity().getApplicationContext();
        // The background comes from the host's current section style; a host that is not an
        // iBaseActivity throws ClassCastException here.
        Utilities.setBackgroundColor(root, ((iBaseActivity) getActivity()).getSection().style);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before reload, since FirstLoadTask switches on moduleItem.type; module
        // types other than the four below render nothing.
        moduleItem = getArguments().getParcelable("section");
        switch (moduleItem.type) {
            case LIST:
                reload();
                break;
            case VIDEOS:
                //Obtain premium settings from videos in detail
                Module modulevideo = Utilities.GetModule(((ModuleVideos) moduleItem.item).detail, ModuleItemType.VIDEO);
                if (modulevideo != null) {
                    ModuleVideo oModuleVideo = (ModuleVideo) modulevideo.item;
                    if (oModuleVideo != null) {
                        ((ModuleVideos) moduleItem.item).premium_enabled = oModuleVideo.premium_enabled;
                        ((ModuleVideos) moduleItem.item).freemium_count = oModuleVideo.freemium_count;
                    }
                }
                reload();
                break;
            case FOTOS:
                reload();
                break;
            case IMAGE:
                // An IMAGE module needs no network: one FeedItem with id "0" is built from the
                // module's source and target and added synchronously.
                addItem(new FeedItem("0", ((ModuleDefault) moduleItem.item).source, ((ModuleDefault) moduleItem.item).target));
                break;
        }
    }

    /**
     * getType maps the item type to 1 to 5; 5 (unknown) adds nothing, so the default branch only
     * ever handles PICS (2).
     */
    private void addItem(FeedItem item) {
        int _type = getType(item.type);
        int _configtype = getType(item.type);
        View vitem;
        // loadLayout fills this holder with the item's child views, and setContent reads it back
        // to bind the data.
        AdapterViewHolder logviewitem = new AdapterViewHolder();

        switch (_type) {
            case 5:
                return;
            case 1:
                vitem = ArticleItem.loadLayout(getActivity(), layoutInflater, logviewitem, null, moduleItem);
                ArticleItem.setContent(this.getActivity(), getActivity().getResources(), item, logviewitem, moduleItem);
                break;
            case 3:
                vitem = VideoItem.loadLayout(getActivity(), layoutInflater, logviewitem, null, moduleItem);
                VideoItem.setContent(this.getActivity(), getActivity().getResources(), item, logviewitem, moduleItem);
                break;
            case 4:
                vitem = PhotoItem.loadLayout(getActivity(), layoutInflater, logviewitem, null, moduleItem);
                PhotoItem.setContent(this.getActivity(), getActivity().getResources(), item, logviewitem, moduleItem);
                break;
            default:
                vitem = Utilities.loadContentType(layoutInflater, _configtype, logviewitem, null);
                Utilities.setContentType(terraApp, getActivity().getResources(), getActivity(), item, _configtype, logviewitem);
                break;
        }

        // onClick reads this tag back to decide what to open.
        vitem.setTag(item);

        // Photos are clickable only if they have a target, or, failing that, act as an image map
        // when the module is a ModuleDefault with areas; otherwise they stay inert.
        if (_type == 4) {
            if (Utilities.hasValue(((Photo) item.item).target)) {
                // Pressed-state colours come from the menu's selected style in the app
                // configuration.
                Utilities.setBackgroundDrawableMenuItemSelector(vitem, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.backgroundColor, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.selected.foreColor);
                vitem.setOnClickListener(this);
            } else if (moduleItem.item instanceof ModuleDefault && ((ModuleDefault) moduleItem.item).areas.size() > 0) {
                logviewitem.picture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        okClickImage(v);
                    }
                });
                // Records the ACTION_DOWN position as tags on the view, which okClickImage reads
                // when the click follows; returning false lets the event go on to the click
                // listener.
                logviewitem.picture.setOnTouchListener(new View.OnTouchListener() {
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
        } else {
            vitem.setOnClickListener(this);
        }


        // Each video item except the first child gets a 3-pixel-high divider view above it.
        if (root.getChildCount() > 0) {
            if (_type == 3) {
                View divider = new View(_context);
                root.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
            }
        }

        root.addView(vitem);
    }

    /**
     * Tests the areas in list order and opens the first match that has a target. Example: a touch
     * at (150, 60) on a 300x200 view gives (50.0, 30.0), which falls inside a rect with coords
     * 40,20,60,40. The view is disabled during the test and re-enabled on a match, after each area
     * that does not match, or on an exception.
     */
    private void okClickImage(View v) {
        int fectH, fectW;
        double touchx, touchy;
        try {
            v.setEnabled(false);
            fectW = v.getWidth();
            fectH = v.getHeight();
            // touch position as a percentage of the view size
            touchx = (Double.parseDouble(v.getTag(R.string.touch_x_id).toString()) * 100) / fectW;
            touchy = (Double.parseDouble(v.getTag(R.string.touch_y_id).toString()) * 100) / fectH;
            for (Region area : ((ModuleDefault) moduleItem.item).areas) {
                // Areas without a target are skipped.
                if (Utilities.hasValue(area.target)) {
                    // Rect coords are left, top, right and bottom in percent, with inclusive
                    // bounds.
                    if (area.shape.equals("rect")) {
                        if ((Float.parseFloat(area.coords[0]) <= touchx && touchx <= Float.parseFloat(area.coords[2])) && (Float.parseFloat(area.coords[1]) <= touchy && touchy <= Float.parseFloat(area.coords[3]))) {
                            v.setEnabled(true);
                            OpenTarget(area.target);
                            return;
                        }
                    } else if (area.shape.equals("circle")) {
                        // Circle coords are centre x, centre y and radius in percent units;
                        // because x and y are percentages of different sides, on a non-square view
                        // the hit region is an ellipse in pixels.
                        Double dist = Math.hypot(Double.parseDouble(area.coords[0]) - touchx, Double.parseDouble(area.coords[1]) - touchy);
                        if (dist <= Double.parseDouble(area.coords[2])) {
                            v.setEnabled(true);
                            OpenTarget(area.target);
                            return;
                        }
                    } else if (area.shape.equals("polygon")) {
                        // Polygon coords are passed unparsed to Utilities.InsidePolygon.
                        if (Utilities.InsidePolygon(area.coords, touchx, touchy)) {
                            v.setEnabled(true);
                            OpenTarget(area.target);
                            return;
                        }
                    }
                }
                v.setEnabled(true);
            }
        }catch (Exception ex){
            // Missing touch tags (the tag is null) or coords that do not parse end the search
            // without opening anything.
            v.setEnabled(true);
        }
    }

    private void reload() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the old task adds no
        // views.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
            task.cancel(true);

        task = new FirstLoadTask();
        task.execute();
    }

    @Override
    public void onClick(View view) {
        FeedItem item = (FeedItem) view.getTag();
        //Start intent with tag
        int type = getType(item.type);
        switch (type) {
            case 1:
                // This branch casts the module item to ModuleList, so article items are expected
                // only in LIST modules. If the module has a detail tag, the host switches to it in
                // place and gets the article id and item; otherwise a separate detail activity
                // starts.
                if (Utilities.hasValue(((ModuleList) moduleItem.item).detail)) {
                    iBaseActivity a = (iBaseActivity) getActivity();
                    final String detail = ((ModuleList) moduleItem.item).detail;
                    Bundle b = new Bundle();
                    b.putBoolean("HISTORY", true);
                    b.putString("TAG", detail);
                    b.putString("id", ((Article) item.item).id);
                    b.putParcelable("_item", item.item);
                    ((TerraLApplication) getActivity().getApplication()).defaulturl = ((ModuleList) moduleItem.item).image.defaulturl;
                    a.switchContent(detail, true, b);
                } else {
                    Intent in = new Intent(getActivity(), TerraArticleDetailActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("com.lanbelix.base.FEED_ITEM", item);
                    in.putExtras(args);
                    in.putExtra("com.lanbelix.base.FEED_ARTICLE_ID", item.id);
                    in.putExtra("com.lanbelix.base.FEED_ARTICLE_PROVIDER", item.provider);
                    in.putExtra("SECTION_ID", ((iBaseActivity) getActivity()).getSection().id);
                    in.putExtra("MODULE_ID", ((ModuleList) moduleItem.item).id);
                    in.putExtra("ARTICLE", ((Article) item.item));
                    startActivity(in);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;
            case 2:
                final Intent _gallery = new Intent(getActivity(), TerraDetailGalleryActitivy.class);
                // The gallery is launched with NO_HISTORY, so it is not kept on the back stack
                // once left.
                _gallery.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                _gallery.putExtra("Item", item);
                startActivity(_gallery);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 3:
                Video video = (Video) item.item;
                // A blocked video does nothing unless Utilities.getIsValidationMSISDN returns
                // true.
                if (video.blocked && !Utilities.getIsValidationMSISDN(getActivity())) return;

                if (Utilities.hasValue(((ModuleVideos) moduleItem.item).detail)) {
                    iBaseActivity a = (iBaseActivity) getActivity();
                    final String detail = ((ModuleVideos) moduleItem.item).detail;
                    Bundle b = new Bundle();
                    b.putBoolean("HISTORY", true);
                    b.putString("TAG", detail);
                    b.putString("id", ((Video) item.item).id);
                    b.putParcelable("_item", item.item);
                    a.switchContent(detail, true, b);
                } else {
                    Intent in = new Intent(getActivity(), TerraDetailVideoActivity.class);
                    in.putExtra("Item", item);
                    in.putExtra("SECTION_ID", ((iBaseActivity) getActivity()).getSection().id);
                    in.putExtra("module", moduleItem);
                    startActivity(in);
                    getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
                break;
            case 4:
                ImageView iv = (ImageView) view.findViewById(R.id.iv_picture);
                Photo photo = (Photo) item.item;

                // A "video_adv" tracking event is sent only when the photo has a trackid, such as
                // the ad photo built in FirstLoadTask, before its target is opened.
                if (Utilities.hasValue(photo.trackid)) {
                    TrackingTask tracker = new TrackingTask(getActivity().getApplication());
                    tracker.execute("video_adv", photo.trackid, photo.target);
                }
                OpenTarget(photo.target);
                break;
        }
    }

    /**
     * Checks run in order: URI, menu item, then section; a target that matches none of them is
     * ignored.
     */
    private void OpenTarget(String target) {
        if (!Utilities.hasValue(target)) return;

        if (Utilities.isURI(target)) {
            Utilities.OpenURL(getActivity(), target);
        } else if (Utilities.isMenuItem(target)) {
            // A menu target is broadcast locally first so menu listeners can update, then the
            // content is switched.
            Intent intent_menu = new Intent("com.lanbelix.base.UPDATE_ON_CLICK_MENU");
            intent_menu.putExtra("TAG", target);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent_menu);
            switchFragment(target);
        } else if (Utilities.isSection(target)) {
            switchFragment(target);
        }
    }

    /**
     * Forwards this fragment's TOSEARCH argument, if any, to the new content; it does nothing once
     * the fragment is detached.
     */
    private void switchFragment(String tag) {
        if (getActivity() == null)
            return;
        iBaseActivity fca = (iBaseActivity) getActivity();
        final Bundle arguments = new Bundle();
        if (getArguments().getParcelable("TOSEARCH") != null)
            arguments.putParcelable("TOSEARCH", (SearchInfo) getArguments().getParcelable("TOSEARCH"));
        fca.switchContent(tag, true, arguments);
    }

    private int getType(String type) {
        // ARTICLE is 1, PICS 2, VIDEO 3, PHOTO 4, and anything else 5; a null type throws
        // NullPointerException.
        return (type.equals("ARTICLE") ? 1 : (type.equals("PICS") ? 2 : (type.equals("VIDEO") ? 3 : (type.equals("PHOTO") ? 4 : 5))));
    }

    private class FirstLoadTask extends AsyncTask<Void, Void, Void> {
        ArrayList<FeedItem> temp;

        FirstLoadTask() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... args) {
            if (isCancelled()) return null;
            HashMap<String, String> namevalue = new HashMap<>();

            // The request parameters are source and count; LIST takes count from an int, while
            // VIDEOS and FOTOS already hold it as a string.
            switch (moduleItem.type) {
                case LIST:
                    namevalue.put("source", ((ModuleList) moduleItem.item).data);
                    namevalue.put("count", Integer.toString(((ModuleList) moduleItem.item).numItems));
                    break;
                case VIDEOS:
                    namevalue.put("source", ((ModuleVideos) moduleItem.item).data);
                    namevalue.put("count", ((ModuleVideos) moduleItem.item).items);
                    break;
                case FOTOS:
                    namevalue.put("source", ((ModuleFotos) moduleItem.item).data);
                    namevalue.put("count", ((ModuleFotos) moduleItem.item).items);
                    break;
            }
            try {
                // A failed load is swallowed and leaves temp null, so onPostExecute adds nothing.
                temp = (ArrayList<FeedItem>) FeedList.load(getActivity().getApplicationContext(), "list/", namevalue);
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void v) {
            // Skips rendering if the fragment has been detached while loading.
            if (getActivity() == null)
                return;
            if (temp == null)
                return;

            try {
                boolean isAdd = true;
                boolean RefreshPaywall = false;
                boolean activeAdv = false;
                // For VIDEOS with adv.pos > 0, the ad is decided at index pos-1: "subscribed"
                // shows it only when the validation check passes, "unsubscribed" only when it
                // fails, and any other value always shows it. When it is shown, the ad is added, x
                // is stepped back and the last feed item is dropped, so the same index is
                // revisited for its feed item while the total view count stays the same. Example:
                // pos 3 with 10 items gives items 0 and 1, the ad, then items 2 to 8. If pos
                // exceeds the list size, no ad appears.
                for (int x = 0; x < temp.size(); x++) {
                    isAdd = true;
                    switch (moduleItem.type) {
                        case VIDEOS:
                            // Once RefreshPaywall is true, this turns false, so the ad is inserted
                            // at most once.
                            activeAdv = ((ModuleVideos) moduleItem.item).adv.pos > 0 & RefreshPaywall == false;
                            if (activeAdv) {
                                if (x == (((ModuleVideos) moduleItem.item).adv.pos - 1)) {
                                    switch (((ModuleVideos) moduleItem.item).adv.show) {
                                        case "subscribed":
                                            RefreshPaywall = Utilities.getIsValidationMSISDN(getActivity());
                                            break;
                                        case "unsubscribed":
                                            RefreshPaywall = !Utilities.getIsValidationMSISDN(getActivity());
                                            break;
                                        default:
                                            RefreshPaywall = true;
                                            break;
                                    }
                                }
                                // insert the ad once, then revisit the same position for the feed item
                                if (RefreshPaywall) {
                                    addItem(new FeedItem("0", new Photo("0", ((ModuleVideos) moduleItem.item).adv.image, ((ModuleVideos) moduleItem.item).adv.target, ((ModuleVideos) moduleItem.item).adv.trackid)));
                                    --x;
                                    temp.remove(temp.size() - 1);
                                    isAdd = false;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    if (isAdd)
                        addItem(temp.get(x));
                }

            } catch (Exception ex) {
                // Any exception stops the remaining items from being added and is only logged.
                TBLog.d("com.lanbelix.app.base", ex.getMessage());
            }
        }
    }

    static class ViewHolder {

        TextView title;
        TextView datetime;
        ImageView picture;
        FrameLayout pictureArea;
        ProgressBar loading;
    }
}
