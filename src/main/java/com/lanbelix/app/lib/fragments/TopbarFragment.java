/*
 * Builds and maintains the app's header bar from the configured app definition and the current
 * section. onCreateView inflates the header, onActivityCreated sets up the menu icon and first
 * title according to the host activity's type, and setVisible reacts to intents by hiding, showing
 * or retitling the bar. Titling goes through two setTitle overloads: one lays out a root header
 * with the hamburger menu, the other a back-navigation header, chosen from the application's
 * loadings stack. Both record the shown section id in _tag and refresh the search icon through
 * setSearchItem.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.DownloadSearchActivity;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.Menu;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class TopbarFragment extends BaseFragment {
    private TerraLApplication application;
    private boolean _icon_menu_visible = false;
    private boolean _icon_busca_visible = false;
    private Context context;
    private LinearLayout topbar;
    private String _tag;
    private iBaseActivity _contextActivity;

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Every later view lookup goes through this inflated LinearLayout, so it is kept in
        // topbar.
        topbar = (LinearLayout) layoutinflater.inflate(R.layout.application_header, null);
        application = (TerraLApplication) getActivity().getApplication();
        // _tag starts empty so the first setTitle call is never skipped by the same-section check.
        _tag = "";
        context = getActivity();
        // The host activity must implement iBaseActivity, or this cast throws ClassCastException.
        _contextActivity = (iBaseActivity) getActivity();
        return topbar;
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // An empty type is a regular screen, and "buy" hides the menu and gets a non-root title.
        // Any other type leaves the bar as inflated.
        String type = _contextActivity.getType();

        if (type.equals("")) {

            // Without a loaded config nothing is set up, and the bar keeps its inflated state.
            if (ConfigManager.getConfig(getActivity().getApplicationContext()) == null)
                return;

            final ImageView menuBurger = (ImageView) topbar.findViewById(R.id.topbar_menuburger);

            // Any menu type other than hamburger hides the icon. For hamburger menus, the menu
            // container replaces the back container only when a custom icon is configured.
            if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.type != Menu.MenuType.HAMBURGER) {
                menuBurger.setVisibility(View.GONE);
            } else {
                if (Utilities.hasValue(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.icon)) {
                    topbar.findViewById(R.id.ll_content_menuburger).setVisibility(View.VISIBLE);
                    topbar.findViewById(R.id.ll_content_bt_back).setVisibility(View.GONE);
                    ImageLoader.download(getActivity(), menuBurger, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.icon, 0, 0, false, true, View.VISIBLE);
                }
            }

            // An empty tag makes setTitle fall back to the activity's section or the first
            // configured section.
            setTitle("", true);
        } else if (type.equals("buy")) {

            final ImageView menuBurger = (ImageView) topbar.findViewById(R.id.topbar_menuburger);
            menuBurger.setVisibility(View.GONE);

            setTitle("", false);
        }

    }

    @Override
    protected void updateUI(Intent intent) {
        if (getActivity() == null) {
            return;
        }
    }

    @Override
    protected void setVisible(Intent intent) {
        if (getActivity() == null) {
            return;
        }

        // TAGNAME names the section to title. It is only used when neither visibility flag is set.
        String extra = intent.getStringExtra("TAGNAME");


        // debe ocultar el topbar ?
        boolean hidden = intent.getBooleanExtra("hidden", false);
        boolean show = intent.getBooleanExtra("show", false);

        // oculta el topbar
        if (hidden) {
            Utilities.setVisibility(topbar, View.GONE);
            return;
        }

        // muestra el topbar
        if (show) {
            Utilities.setVisibility(topbar, View.VISIBLE);
            return;
        }

        // Buy screens are never treated as root, so they skip the root-only branch in setTitle.
        setTitle(extra, !_contextActivity.getType().equals("buy"));
    }

    @Override
    protected void clickMenuUI(Intent intent) {

    }

    /**
     * Picks the section to show, then either hands off to the back-header overload or lays out the
     * root header. target is the first loading's target and idParent the last loading's id, and
     * both are set only when more than one loading is stacked. For example, loadings [A(target
     * "home"), B(id "b1")] give target "home" and idParent "b1".
     */
    private void setTitle(String tagName, boolean isRoot) {

        String target = "";
        String idParent = "";


        if (application.loadings.size() > 1) {
            target = application.loadings.get(0).target;
            idParent = application.loadings.get(application.loadings.size() - 1).id;
        }

        Section sectionMenu = null;
        // The section is looked up first as the menu item for tagName, then as the activity's
        // section, then as the first configured section. If none is found, the bar is left
        // unchanged.
        if (Utilities.hasValue(tagName))
            sectionMenu = Utilities.GetMenuItem(getActivity(), tagName);

        Section section = null;
        if (sectionMenu == null) {
            if (((iBaseActivity) getActivity()).getSection() != null)
                section = ((iBaseActivity) getActivity()).getSection();
            else if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().sections.size() > 0)
                section = ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().sections.get(0);
        } else {
            section = sectionMenu;
        }

        if (section == null)
            return;

        // Nested screens get the back header when their section isn't the root target and asks for
        // a back button without a home button. When the section is itself the parent, the back
        // title is resolved from the second-to-last loading's target instead. With three loadings,
        // that is loadings[1].target.
        if (application.loadings.size() > 1 && !section.id.equals(target) && section.backbutton && !section.homebutton) {
            if (section.id.equals(idParent)) {
                setTitle(section, application.loadings.get(application.loadings.size() - 2).target);
                return;
            }
            setTitle(section, idParent);
            return;
        }

        // For root calls, a nested section also gets the back header when it isn't home-like and
        // isn't a menu item. Home-like means homebutton is set or the label contains "home" in any
        // case. The back header is used only if the section is the parent or the parent isn't a
        // menu item. Otherwise the root layout follows.
        if (isRoot && !section.homebutton && section.header.label.toLowerCase().lastIndexOf("home") == -1 && !Utilities.isMenuItem(section.id) && application.loadings.size() > 1 && !section.id.equals(target)) {
            if (section.id.equals(idParent)) {
                setTitle(section, application.loadings.get(application.loadings.size() - 2).target);
                return;
            }

            if (!Utilities.isMenuItem(idParent)) {
                setTitle(section, application.loadings.get(application.loadings.size() - 2).target);
                return;
            }
        }

        // The same section is not laid out twice in a row. Because the back overload also sets
        // _tag, a root call for the section it just drew returns here too.
        if (Utilities.hasValue(_tag) && _tag.equals(section.id))
            return;

        _tag = section.id;
        setSearchItem(section);

        // Replaces the onBackPressed handler installed by the other overload with a no-op, so
        // tapping the back container does nothing in the root layout.
        topbar.findViewById(R.id.ll_content_bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final TextView title = (TextView) topbar.findViewById(R.id.topbar_title);
        final ImageView titleImage = (ImageView) topbar.findViewById(R.id.topbar_title_image);
        ImageView menuBurger = (ImageView) topbar.findViewById(R.id.topbar_menuburger);
        ImageView btBack = (ImageView) topbar.findViewById(R.id.topbar_bt_back);

        // The back arrow stays hidden in the root layout. A configured back icon is still loaded
        // into it.
        btBack.setVisibility(View.GONE);

        if (Utilities.hasValue(ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.iconBack)) {
            ImageLoader.download(getActivity(), btBack, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.iconBack, 0, 0, false, true, View.GONE);
        }

        // The background follows the section's style only for root calls or back-button sections.
        // Otherwise the previous background stays.
        if (isRoot || section.backbutton) {

            Utilities.setBackgroundColor(topbar, section.header.style);
        }

        // For hamburger menus, the menu container is shown in place of the back container.
        if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.type == Menu.MenuType.HAMBURGER) {
            menuBurger.setVisibility(View.VISIBLE);
            topbar.findViewById(R.id.ll_content_menuburger).setVisibility(View.VISIBLE);
            topbar.findViewById(R.id.ll_content_bt_back).setVisibility(View.GONE);

        }

        // The text title is the default, and a header image below hides it.
        titleImage.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(section.header.label);
        Utilities.setStyle(context, title, section.header.style);

        // The image request is as wide as the shorter screen side minus twice 45dp, and 50dp tall.
        // For example, a 1080x1920 screen at density 3 gives fixHeight 135, so the width is 1080 -
        // 270 = 810 and the height 150.
        if (Utilities.hasValue(section.header.image)) {
            title.setVisibility(View.GONE);
            String urlImage = section.header.image;
            //url imagen
            int fixHeight = Utilities.dpToPx(getActivity(), 45);
            int[] screenSize = Utilities.getDimension(getActivity());
            int screenSize2 = screenSize[0];
            int screenSize3 = screenSize[1];
            int screenSize4 = (screenSize2 < screenSize3 ? screenSize2 : screenSize3) - (fixHeight * 2);
            urlImage = "http://img.example/framework2/ImgPreview.aspx?f=png&w=" + screenSize4 + "&h=" + Utilities.dpToPx(getActivity(), 50) + "&file=" + Utilities.EncodeURL(urlImage);
            ImageLoader.download(getActivity(), titleImage, urlImage, section.header.image);
        }

        if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.type == Menu.MenuType.HAMBURGER) {
            menuBurger = (ImageView) topbar.findViewById(R.id.topbar_menuburger);
            Utilities.setStyle(menuBurger, section.header.style);
        }

    }

    /**
     * Lays out the back-navigation header for section. If section is null, it falls back to the
     * activity's section, then to the first configured section, and returns if neither exists. It
     * shows the back arrow and its container, hides the menu, and wires both to the activity's
     * onBackPressed.
     */
    private void setTitle(Section section, String tagName) {
        Section sectionMenu = null;
        if (Utilities.hasValue(tagName))
            sectionMenu = Utilities.GetMenuItem(getActivity(), tagName);

        if (section == null) {
            if (((iBaseActivity) getActivity()).getSection() != null)
                section = ((iBaseActivity) getActivity()).getSection();
            else if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().sections.size() > 0)
                section = ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().sections.get(0);
        }
        if (sectionMenu == null)
            sectionMenu = section;

        if (section == null)
            return;

        // Recording the id here makes the root overload skip its next call for the same section.
        _tag = section.id;
        setSearchItem(section);

        //current
        final TextView title = (TextView) topbar.findViewById(R.id.topbar_title);

        //match current menu
        TextView titleBack = (TextView) topbar.findViewById(R.id.topbar_title_back);
        final ImageView titleImage = (ImageView) topbar.findViewById(R.id.topbar_title_image);
        final ImageView titleImageBack = (ImageView) topbar.findViewById(R.id.topbar_title_image_back);

        ImageView menuBurger = (ImageView) topbar.findViewById(R.id.topbar_menuburger);
        ImageView btBack = (ImageView) topbar.findViewById(R.id.topbar_bt_back);
        btBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                _contextActivity.onBackPressed();

            }
        });
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                _contextActivity.onBackPressed();
            }
        });
        // The container gets the same handler as the arrow, so a tap on either goes back.
        topbar.findViewById(R.id.ll_content_bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _contextActivity.onBackPressed();
            }
        });


        Utilities.setBackgroundColor(topbar, section.header.style);
        btBack.setVisibility(View.VISIBLE);
        menuBurger.setVisibility(View.GONE);
        topbar.findViewById(R.id.ll_content_menuburger).setVisibility(View.GONE);
        topbar.findViewById(R.id.ll_content_bt_back).setVisibility(View.VISIBLE);

        Utilities.setStyle(btBack, section.header.style);

        String valueOfTitle = sectionMenu.header.label;
        String valueOfTitleBack = section.header.label;
        // Sections without a back button show an empty title in this layout.
        if(!section.backbutton)
            valueOfTitleBack = "";

        titleImage.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        titleBack.setVisibility(View.VISIBLE);
        title.setText("");
        if (Utilities.hasValue(valueOfTitleBack)) {
            title.setText(valueOfTitleBack);
            Utilities.setStyle(context, title, section.header.style);
        }


        // The image title uses the same sizing as the root overload: the shorter screen side minus
        // twice 45dp, by 50dp.
        if (Utilities.hasValue(section.header.image)) {
            title.setVisibility(View.GONE);
            String urlImage = section.header.image;
            //url imagen
            int fixHeight = Utilities.dpToPx(getActivity(), 45);
            int[] screenSize = Utilities.getDimension(getActivity());
            int screenSize2 = screenSize[0];
            int screenSize3 = screenSize[1];
            int screenSize4 = (screenSize2 < screenSize3 ? screenSize2 : screenSize3) - (fixHeight * 2);
            urlImage = "http://img.example/framework2/ImgPreview.aspx?f=png&w=" + screenSize4 + "&h=" + Utilities.dpToPx(getActivity(), 50) + "&file=" + Utilities.EncodeURL(urlImage);
            ImageLoader.download(getActivity(), titleImage, urlImage, section.header.image);
        }

        // The secondary back title and back image are cleared and hidden at the end, so only the
        // main title or image remains visible.
        titleBack.setText("");
        titleBack.setVisibility(View.GONE);
        titleImageBack.setVisibility(View.GONE);
        if (ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().menu.type == Menu.MenuType.HAMBURGER) {
            menuBurger = (ImageView) topbar.findViewById(R.id.topbar_menuburger);
            Utilities.setStyle(menuBurger, section.header.style);
        }

    }


    /**
     * Shows or hides the search icon according to section.header.search.show and records the state
     * in _icon_busca_visible. When shown, the button image is requested at 50dp square and tinted
     * with the header's foreground color. A tap opens DownloadSearchActivity with a header passed
     * as the "Header" parcelable.
     */
    private void setSearchItem(final Section section) {
        final ImageView search = (ImageView) topbar.findViewById(R.id.iv_btn_search);
        if (!section.header.search.show) {
            search.setVisibility(View.GONE);
            _icon_busca_visible = false;
        } else {

            _icon_busca_visible = true;
            search.setVisibility(View.VISIBLE);
            String url = "http://img.example/framework2/ImgPreview.aspx?f=png&w="
                    + Utilities.dpToPx(getActivity(), 50) + "&h=" + Utilities.dpToPx(getActivity(), 50) + "&file=" + Utilities.EncodeURL(section.header.search.button);
            ImageLoader.download(getActivity(), search, url, section.header.search.button);
            Utilities.setColorFilter(search, section.header.style.foreColor);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the activity's section at click time, falling back to the section this
                    // icon was set up for when the activity has none. The Header extra therefore
                    // follows whatever section the activity holds when tapped.
                    _contextActivity = (iBaseActivity) context;
                    final Section current = _contextActivity.getSection();
                    Intent intent = new Intent(context, DownloadSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Header", (current != null ? current : section).header);
                    intent.putExtras(bundle);
                    startActivity(intent);


                }
            });
        }
    }
}
