/*
 * Contract for host activities that hold the current Section and swap fragments by tag, with
 * optional back-stack entry and arguments.
 */
package com.lanbelix.app.lib.interfase;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanbelix.app.lib.model.definition.Section;

public interface iBaseActivity {
    void setSection(Section section);

    Section getSectionDetail();

    Section getSection();

    void setContent(Fragment frag);

    void switchContent(String tag);

    void switchContent(String tag,boolean active_backstack,Bundle bundle);

    void onBackPressed();

    String getType();


}
