/*
 * Hosts a single content frame for a section chosen by the intent. onCreate reads SECTION_ID as
 * the current section and TAG as the selected one. It then calls switchContent, which places a
 * LoadingFragment whose arguments carry the tag under "section". Fragments passed to setContent
 * later replace whatever is in the frame.
 */
package com.lanbelix.app.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.fragments.LoadingFragment;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.util.Utilities;

public class TerraContentActitivy extends FragmentActivity implements iBaseActivity {

    protected Section currectSection;
    protected Section currectSectionSel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame_detail);

        String section = getIntent().getStringExtra("TAG");


        currectSection = Utilities.GetMenuItem(this, getIntent().getStringExtra("SECTION_ID"));
        currectSectionSel = Utilities.GetMenuItem(this, section);

        switchContent(section);
    }

    @Override
    public void switchContent(String section) {
        // Passes no back-stack flag and no options, so a fresh Bundle is created below.
        switchContent(section, false, null);
    }

    @Override
    public void switchContent(String section, boolean addToStack, Bundle options) {
        // Creamos un fragment para la seccion
        // Pintamos un loading

        if (options == null)
            options = new Bundle();

        // A caller's options bundle is reused and gets the "section" key, overwriting any value
        // already stored there.
        options.putString("section", section);

        Fragment loadingFragment = new LoadingFragment();
        loadingFragment.setArguments(options);

        loadFrame(loadingFragment);
    }

    private void loadFrame(Fragment fragment) {
        if (fragment != null) {
            // replace is committed without addToBackStack, so the back key leaves the activity
            // instead of returning to the previous fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void setContent(Fragment fragment) {
        if (fragment == null)
            return;

        loadFrame(fragment);
    }

    @Override
    public Section getSection() {
        return currectSection;
    }

    @Override
    public void setSection(Section currectSection) {
        this.currectSection = currectSection;
    }

    @Override
    public Section getSectionDetail() {
        return currectSectionSel;
    }

    @Override
    public String getType() {
        return "";
    }
}
