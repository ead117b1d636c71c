/*
 * Hosts a left navigation drawer and one content frame, swapping fragments into that frame as the
 * user moves between sections. onCreate builds the drawer list from the configured menu items and,
 * after a short delay, loads whatever fragment mContent holds. Tags from intents, interface
 * callers and back presses go through switchContent, which for a section builds a LoadingFragment,
 * records the visit in the application's shared loadings list and reloads the frame. onBackPressed
 * walks that shared list, while showError and clearLayouts show and hide an error image around
 * each frame load.
 */
package com.lanbelix.app.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.SlidingMenuAdapter;
import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.fragments.LoadingFragment;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.AppManager;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.SectionLoaded;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class SlidingMainActivity extends BaseActivity implements iBaseActivity {
    // Variables
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Set only through setSection and returned by both getSection and getSectionDetail;
     * onBackPressed dereferences it when the history holds one entry, so it must be set by then.
     */
    protected Section currectSection;
    private int positionMenuItemSelected;
    Context __context;
    /**
     * When true, a back press only clears the error and relative layouts instead of navigating the
     * history.
     */
    boolean __isPlaying = false;
    private SlidingMenuAdapter mAdapter;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar exists only from Honeycomb on, and it returns null when the theme has no
        // action bar, hence both guards here and again below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getActionBar() != null) {
             (getActionBar()).hide();
            }
        }
        setContentView(R.layout.content_frame);
        ConfigManager.setDimensions(this);
        __context = this;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_view_inside_nav);
        positionMenuItemSelected = -1;
        setTheme(R.style.AppBaseTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (getActionBar() != null) {
                getActionBar().hide();
            }
        }

        // The adapter's click callback routes every tap to selectItem; the last argument is the
        // MSISDN validation flag, which updateMenu refreshes later.
        mAdapter = new SlidingMenuAdapter(this, ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items,
                new SlidingMenuAdapter.onClickItemMenuListener() {
                    @Override
                    public void onClick(int position) {
                        selectItem(position);
                    }
                },Utilities.getIsValidationMSISDN(this));

        // The first item's target is marked selected only when the menu is nonempty, since get(0)
        // on an empty list would throw.
        if(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items.size() > 0)
            mAdapter.setTagSelected(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items.get(0).target);

        // Set the adapter for the list view
        mDrawerList.setAdapter(mAdapter);
        Utilities.setBackgroundColor(mDrawerList, ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.style);
        mDrawerList.setDividerHeight(0);

        Alertas();
        // The first frame load runs 100 ms later on this thread's Handler; if mContent is still
        // null by then, loadFrame does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFrame();
            }
        }, 100);
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)   {
            selectItem(position);
        }
    }

    /** Opens the target of the selected menu item */
    private void selectItem(int position) {
        // Any exception from the adapter lookup, the configuration or opening the target is logged
        // and swallowed, leaving the drawer closed and the current content in place.
        try {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            // Items with no target value only close the drawer.
            if (Utilities.hasValue(mAdapter.getItem(position).target)) {
                // The highlight is moved and the list redrawn only when the selected and normal
                // background colors differ, because with equal colors the change would not be
                // visible.
                if (!ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.selected.backgroundColor.equals
                        (ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.normal.backgroundColor)) {
                    mAdapter.setTagSelected(mAdapter.getItem(position).target);
                    mAdapter.notifyDataSetChanged();
                }
                Utilities.openTarget(this, mAdapter.getItem(position).target, true);
            }
        } catch (Exception ex) {
            TBLog.e("SlidingMainActivity", "Could not open menu item target", ex);
        }
    }

    public void toggle(View view) {
        // Failures opening the drawer are ignored.
        try {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } catch (Exception e) {

        }
    }


    // ////////////////////////////////////////////////////////////////////////////////////////////////
    private void onClickImageError(View v) {
        // Tapping the error image always hides it, but it reloads the frame only when the
        // section's error command is "retry".
        v.setVisibility(View.GONE);
        if (getSection().error.command.equals("retry")) {
            loadFrame();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////////////

    /** Loads the content from mContent to the main layout */
    private void loadFrame() {
        // With no fragment set, nothing is cleared or loaded.
        if (mContent != null) {

            // Clean layouts before load
            clearLayouts();

            // The transaction is skipped once the activity is finishing.
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, mContent)
                        .commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        if (__isPlaying) {
            clearLayouts();
        } else {
            // Instancio la appLA para el manejo de la pila del menu
            TerraLApplication appLA = ((TerraLApplication) getApplication());
            // With more than one entry, the target is taken from the history; otherwise the single
            // remaining entry is reopened without adding history if it differs from the current
            // section, and Utilities.Alert is shown if it is the current section.
            if (appLA.loadings.size() > 1) {

                String cmd_target = "";
                Bundle extras = null;
                int dd = appLA.loadings.size();
                // For history [A, B, C], backToHome opens A and empties the list, and the
                // switchContent call then re-adds A as its only entry unless A's extras set
                // HISTORY to false. Without backToHome, B is opened and C is removed, leaving [A,
                // B].
                if (ConfigManager.getConfig(getApplicationContext()).getAppDefinition().setting.backToHome) {
                    cmd_target = appLA.loadings.get(0).target;
                    extras = appLA.loadings.get(0).extras;
                    appLA.loadings.clear();
                } else {
                    cmd_target = appLA.loadings.get(dd - 2).target;
                    extras = appLA.loadings.get(dd - 2).extras;
                    appLA.loadings.remove(dd - 1);
                }
                switchContent(cmd_target, true, extras);
            } else {
                // Si es diferente a la ultima seccion del historial vuelve a ella
                if (!currectSection.id.equals(
                        appLA.loadings.get(appLA.loadings.size() - 1).target))
                    switchContent(appLA.loadings.get(appLA.loadings.size() - 1).target, false,
                            appLA.loadings.get(appLA.loadings.size() - 1).extras);
                else
                    Utilities.Alert(this);

            }
        }
    }


    // INTERFACE
    // ////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public String getType() {
        return "";
    }

    @Override
    public void setContent(Fragment fragment) {

        // A null fragment is ignored, so the current content stays.
        if (fragment == null)
            return;
        mContent = fragment;
        loadFrame();

    }

    @Override
    public Section getSection() {
        return currectSection;
    }

    @Override
    public void setSection(Section mCurrentSection) {
        currectSection = mCurrentSection;

        // ErrorMessage
        if (mCurrentSection.error.show) {

            ImageView mImgError;
            mImgError = new ImageView(getBaseContext());
            ImageLoader.download(getApplicationContext(), mImgError,
                    mCurrentSection.error.image, ConfigManager.getWidth(), 0, false, false, View.VISIBLE);
        }

    }

    @Override
    public Section getSectionDetail() {
        return currectSection;
    }

    @Override
    public void switchContent(Intent intent) {
        // The tag comes from the "TAG" extra, and the intent's whole extras bundle is forwarded
        // with history enabled.
        switchContent(intent.getStringExtra("TAG"), true, intent.getExtras());
    }

    @Override
    public void switchContent(String tag) {
        switchContent(tag, true, null);
    }

    /**
     * Skipping the super call means the base implementation never saves fragment or view hierarchy
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // Instance state is intentionally not saved
    }

    @Override
    public void showError() {
        ImageView mImgError;

        // When the section's error is not flagged to show, nothing is displayed.
        if (getSection().error.show) {

            mImgError = new ImageView(getBaseContext());
            ImageLoader.download(getApplicationContext(), mImgError,
                    getSection().error.image, ConfigManager.getWidth(), 0, false, true, View.VISIBLE);
            mImgError.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onClickImageError(v);
                }
            });

            LinearLayout mLayoutError = ((LinearLayout) findViewById(R.id.content_error));
            mLayoutError.setVisibility(View.VISIBLE);

            // A "splash" error layout fills the parent height; any other value wraps the image.
            if (getSection().error.layout.equals("splash")) {

                mLayoutError.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;

            } else {
                mLayoutError.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
            }

            // Old children are removed first, so repeated calls leave a single error image.
            mLayoutError.removeAllViews();
            mImgError.setId(123457);
            mLayoutError.addView(mImgError);
        }
    }

    @Override
    protected void updateMenu() {
        // The menu items and the validation flag are re-read from configuration before redrawing.
        mAdapter.reLoad(ConfigManager.getConfig(getApplicationContext()).getAppDefinition().menu.items,
                Utilities.getIsValidationMSISDN(this));
        mAdapter.notifyDataSetChanged();
    }

    public void switchContent(String tag, boolean addToHistory) {
        switchContent(tag, addToHistory, null);
    }

    @Override
    public void switchContent(String tag, boolean addToHistory, Bundle extras) {
        // Instancio la appLA para el manejo de la pila del menu
        TerraLApplication appLA = ((TerraLApplication) getApplication());
        // Three kinds of tag are handled: section tags, tags containing "app:" and tags containing
        // "downloadcms:", the last two matched anywhere in the lowercased tag; any other tag is
        // silently ignored.
        if (Utilities.isSection(tag)) {

            // The caller's bundle is reused and modified; the "section" key is how the
            // LoadingFragment receives the tag.
            if(extras==null) extras = new Bundle();
            extras.putString("section", tag);

            mContent = new LoadingFragment();
            mContent.setArguments(extras);

            // A "HISTORY" boolean in the extras overrides addToHistory, which serves only as the
            // default.
            if(extras.getBoolean("HISTORY",addToHistory))
                addHistory(appLA,tag, extras);

            // Broadcast
            Intent loRes = new Intent(
                    "com.lanbelix.base.BROADCAST_UPDATE_TITLE");
            // Local receivers get the tag under "TAGNAME" to update the title.
            loRes.putExtra("TAGNAME", tag);
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    loRes);

            // The result of this call is discarded.
            Utilities.isMenuItem(tag);

            loadFrame();

        } else if (tag.toLowerCase().contains("app:")) {

            // An "app:" tag loads another project definition, using the project id extracted from
            // the tag and the current project state.
            new AppManager(this).LoadDefinition(
                    Utilities.getProjectId(tag),
                    ConfigManager.getProjectState());
        } else if (tag.toLowerCase().contains("downloadcms:")) {

            // For "downloadcms:news,42", the colon split gives "news,42" and the comma split gives
            // "news" and "42", so switchContent("42") runs with TAG=news and id=42. The whole tag
            // is lowercased first, and a tag lacking either part does nothing.
            String[] loAux = tag.toLowerCase().split(":");

            if (loAux.length > 1) {

                loAux = loAux[1].split(",");

                if (loAux.length > 1) {
                    Bundle data = new Bundle();
                    data.putString("TAG", loAux[0]);
                    data.putString("id", loAux[1]);
                    switchContent(loAux[1], true, data);
                }
            }
        }
    }

    public static void addHistory(TerraLApplication appLA,String tag, Bundle extras) {
        // An empty history accepts the first entry unconditionally.
        if (appLA.loadings.size() == 0) {
            appLA.loadings.add(new SectionLoaded(tag, extras));
        } else { // Chequeo que el item no sea igual
                // al enviado inmediatamente antes
            SectionLoaded lastSection = appLA.loadings.get(appLA.loadings.size() - 1);
            // Only the immediately preceding entry is compared: with last (news, "42"), a new news
            // tag with id 43 is added but id 42 is skipped, and a missing id compares as the empty
            // string. A sequence A, B, A is still recorded in full.
            String id = (extras != null && extras.containsKey("id") ? extras.getString("id") : "");
            if (!lastSection.target.equals(tag) || !lastSection.id.equals(id))
                // Make section
                appLA.loadings.add(new SectionLoaded(tag, extras));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void clearLayouts(){
        // findViewById returns null when the view is not in the current layout, so each view is
        // checked before use.
        LinearLayout mLayoutError = ((LinearLayout) findViewById(R.id.content_error));
        if(mLayoutError != null) mLayoutError.setVisibility(View.GONE);
        // Every child of the relative layout is removed before a new frame is committed or on a
        // back press while playing.
        RelativeLayout mLayoutRel = ((RelativeLayout) findViewById(R.id.content_relative));
        if(mLayoutRel != null) mLayoutRel.removeAllViews();
    }


}
