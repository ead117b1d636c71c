/*
 * Opens the item tapped in the inherited list. Article items either switch to the section's detail
 * section with the article as an argument or, when no detail section is set, start
 * TerraArticleDetailActivity. Picture items open the gallery activity, and any other type is
 * ignored.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanbelix.app.lib.TerraArticleDetailActivity;
import com.lanbelix.app.lib.TerraDetailGalleryActitivy;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.SectionList;
import com.lanbelix.app.lib.util.Utilities;

public class ModuleListFragment extends ModulesListFragment {

    public ModuleListFragment() {
        super();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter is expected to hold FeedItem objects whose type string picks the branch
        // below.
        final FeedItem item = (FeedItem) l.getAdapter().getItem(position);

        if (item.type.equals("ARTICLE")) {
            // A configured detail section keeps the article inside the app's section navigation
            // and records the section's default image url on the application object.
            if( Utilities.hasValue(((SectionList) section.item).detail)) {
                iBaseActivity fca = (iBaseActivity) getActivity();

                String section_detail = ((SectionList) section.item).detail;


                Bundle args = new Bundle();
                args.putBoolean("HISTORY", true);
                args.putString("TAG", section_detail);
                args.putParcelable("_item", item.item );

                ( (TerraLApplication) getActivity().getApplication()).defaulturl = ((SectionList) section.item).image.defaulturl;

                fca.switchContent(section_detail, true, args );
            }
            else{

                // The article is passed both as provider plus id and as the whole Article object,
                // together with the current section id.
                final Intent intent = new Intent(getActivity(), TerraArticleDetailActivity.class);
                intent.putExtra("com.lanbelix.base.FEED_ARTICLE_ID", item.id);
                intent.putExtra("com.lanbelix.base.FEED_ARTICLE_PROVIDER", item.provider);
                intent.putExtra("SECTION_ID", ((iBaseActivity) getActivity()).getSection().id);
                intent.putExtra("ARTICLE", ((Article) item.item));
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

        }
        else if (item.type.equals("PICS")) {
            // The whole FeedItem goes to the gallery under the "Item" key, with the same slide
            // transition as articles.
            final Intent intent = new Intent(getActivity(), TerraDetailGalleryActitivy.class);
            intent.putExtra("Item", item);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }

    }
}
