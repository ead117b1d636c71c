/*
 * Top bar for a detail screen. It inflates a bar layout whose tap finishes the host activity. When
 * the host activity reports a section detail, it styles the back button, loads the back icon from
 * config, and chooses between a text title and a title image. The image is used only when the
 * detail header label differs from the section header label and the detail header has an image; it
 * is fetched through a preview URL sized to the screen.
 */
package com.lanbelix.app.lib.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class DetailTopbarFragment extends Fragment {
	LinearLayout root;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// root is set in onCreateView, which runs before onActivityCreated.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TerraLApplication application = (TerraLApplication) getActivity().getApplication();

		// Without a section detail the bar keeps its layout defaults and only gets the click
		// listener.
		if (((iBaseActivity) getActivity()).getSectionDetail() != null) {

			Utilities.setBackgroundColor(root, ((iBaseActivity) getActivity()).getSectionDetail().header.style);
			ImageView button = (ImageView) root.findViewById(R.id.topbar_bt_back);
			ImageView titleimage = (ImageView) root.findViewById(R.id.topbar_title_image);
			TextView title = (TextView) root.findViewById(R.id.topbar_title);
			TextView title_back = (TextView) root.findViewById(R.id.topbar_title_back);
			
			// The back icon is downloaded only when the config gives a value for it.
			if(Utilities.hasValue( ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.iconBack)) {
				
				ImageLoader.download(getActivity(), button, ConfigManager.getConfig(getActivity().getApplicationContext()).getAppDefinition().setting.iconBack, 0, 0, false, true, View.VISIBLE);
			}
			
			Utilities.setStyle(button, ((iBaseActivity) getActivity()).getSectionDetail().header.style);

			// equals is called on the detail label, so that label must not be null.
			String str_title = ((iBaseActivity) getActivity()).getSection().header.label;
			String str_title_detail = ((iBaseActivity) getActivity()).getSectionDetail().header.label;
			titleimage.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			// A detail header that differs from the section header gets its own style or image
			if (!str_title_detail.equals(str_title)){		
				Utilities.setStyle(getActivity(),title, ((iBaseActivity) getActivity()).getSectionDetail().header.style);
				if (Utilities.hasValue(((iBaseActivity) getActivity()).getSectionDetail().header.image)) {
					title.setVisibility(View.GONE);
					String url_image = ((iBaseActivity) getActivity()).getSectionDetail().header.image;
					
				    // The image width is the shorter screen side minus a margin on each side; for
				    // example, a 720 px short side with a 210 px margin gives 720 - 420 = 300 px.
				    int margin = Utilities.dpToPx(getActivity(), 105);
					int height = Utilities.dpToPx(getActivity(), 50);
					int[] dim = Utilities.getDimension(getActivity());
					int width =  (dim[0] < dim[1])?dim[0]:dim[1];
					
					width = width - margin * 2;					
					// The original image address is URL-encoded into the "file" query parameter,
					// next to the computed width and height.
					url_image = "http://img.media.example/framework2/ImgPreview.aspx?f=png"+"&w="+width+"&h="+height+"&file="+Utilities.EncodeURL(url_image);
					
					ImageLoader.download(getActivity(), titleimage, url_image, ((iBaseActivity) getActivity()).getSectionDetail().header.image);
				}
			}

			ImageView back = (ImageView) root.findViewById(R.id.topbar_bt_back);
			Utilities.setStyle(back, ((iBaseActivity) getActivity()).getSectionDetail().header.style);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = (LinearLayout) inflater.inflate(R.layout.article_detail_topbar, null);
		return root;
	}

}
