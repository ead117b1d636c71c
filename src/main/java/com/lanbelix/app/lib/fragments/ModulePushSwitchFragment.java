/*
 * Shows a labelled checkbox that turns push notifications on or off. Its starting state comes from
 * TPushApi.isEnabledNotification. Each toggle asks TPushApi to apply the change and stores the
 * choice through the push library's DataManager; a failed request flips the box back and stores
 * the old value. The label is plain text or, when its text is a URI, a downloaded image.
 */
package com.lanbelix.app.lib.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModulePushSwitch;
import com.lanbelix.app.lib.ui.UIDrawable;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;
import com.lanbelix.tpush.ResponseTPush;
import com.lanbelix.tpush.TPushApi;
import com.lanbelix.tpush.util.DataManager;

public class ModulePushSwitchFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    View rootView;
    CheckBox cb_switch = null;

    /**
     * Stored under "section", the key onCreateView reads back, so the fragment expects to be built
     * through this method.
     */
    public static Fragment newInstance(Module mod) {
        ModulePushSwitchFragment fragment = new ModulePushSwitchFragment();

        Bundle args = new Bundle();
        args.putParcelable("section", mod);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.item_push_switch, container, false);

        Module item = getArguments().getParcelable("section");
        ModulePushSwitch module = (ModulePushSwitch) item.item;

        cb_switch = (CheckBox) this.rootView.findViewById(R.id.cb_switch);

        TextView tv_label = (TextView) this.rootView.findViewById(R.id.tv_label);
        ImageView iv_label = (ImageView) this.rootView.findViewById(R.id.iv_label);

        // For a URI label the image view replaces the text view; the text is still set and styled
        // below but stays hidden.
        if (Utilities.isURI(module.label.text)) {
            tv_label.setVisibility(View.GONE);
            iv_label.setVisibility(View.VISIBLE);

            TerraLApplication application = (TerraLApplication) getActivity().getApplication();

            String url = "http://img.preview.example/framework2/ImgPreview.aspx?w=" + ConfigManager.getWidth() + "&file=" + Utilities.EncodeURL(module.label.text);
            ImageLoader.download(getActivity(), iv_label, url, module.label.text);
        }

        tv_label.setText(module.label.text);
        Utilities.setStyle(getActivity(), tv_label, module.label.style);

        // setBackground exists only from Jelly Bean (API 16), so older releases use the deprecated
        // setBackgroundDrawable with the same selector built from the switch design's background
        // and fore colors.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
            cb_switch.setBackgroundDrawable(UIDrawable.getCheckSelector(getResources(), module.switchDesign.style.backgroundColor, module.switchDesign.style.foreColor));
        else {
            cb_switch.setBackground(UIDrawable.getCheckSelector(getResources(), module.switchDesign.style.backgroundColor, module.switchDesign.style.foreColor));
        }

        // The state is set before the listener is attached, so showing the stored value does not
        // fire onCheckedChanged and send a request.
        cb_switch.setChecked(TPushApi.isEnabledNotification(getContext()));
        cb_switch.setOnCheckedChangeListener(this);
        return this.rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        TPushApi.enabledNotification(getContext(), isChecked, new ResponseTPush() {
            @Override
            public void onError() {
                // The listener is detached during the revert, so TPushApi is not called again.
                cb_switch.setOnCheckedChangeListener(null);
                cb_switch.setChecked(!isChecked);
                DataManager.setEnabledNotification(getContext(), !isChecked);
                cb_switch.setOnCheckedChangeListener(ModulePushSwitchFragment.this);
            }

            @Override
            public void onSuccess() {
            }
        });
        // Keeps the choice where isEnabledNotification reads it; a failure puts the box back
        // and stores that again.
        DataManager.setEnabledNotification(getContext(), cb_switch.isChecked());
    }
}
