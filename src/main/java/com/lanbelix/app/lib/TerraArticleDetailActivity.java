/*
 * Shows one article's detail. An AsyncTask builds an ArticleDetail either from the article passed
 * in the intent or by fetching it from the feed. On success, LoadInfo fills the title, summary,
 * body, date and picture views and styles them. Styles come from the matching module when the
 * intent names one inside a scroll-view section, otherwise from the section's list definition.
 * Pull-to-refresh reruns the same task. Of the iBaseActivity methods, only the section getters and
 * setter do anything; the content-switching ones are empty.
 */
package com.lanbelix.app.lib;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.google.analytics.TrackingTask;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.ArticleDetail;
import com.lanbelix.app.lib.model.FeedArticle;
import com.lanbelix.app.lib.model.definition.ModuleList;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionList;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Locale;

public class TerraArticleDetailActivity extends FragmentActivity implements
        iBaseActivity {

    String article_id = "";
    String article_provider = "";
    Article article = null;
    Section _section;
    ModuleList _module;
    Context _c;
    SwipeRefreshLayout mPullToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.article_detail);

        mPullToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        _c = this;

        article_id = getIntent().getStringExtra(
                "com.lanbelix.base.FEED_ARTICLE_ID");
        article_provider = getIntent().getStringExtra(
                "com.lanbelix.base.FEED_ARTICLE_PROVIDER");
        _section = Utilities.GetMenuItem(this,
                getIntent().getStringExtra("SECTION_ID"));
        article = (Article) getIntent().getParcelableExtra("ARTICLE");

        String module_id = getIntent().getStringExtra("MODULE_ID");

        // _module stays null unless a module id is given, the section is SCROLLVIEW and one of its
        // modules has that id. LoadInfo relies on that null to fall back to the section's own list
        // styles.
        if (Utilities.hasValue(module_id) && _section.type == Section.SectionType.SCROLLVIEW) {
            for (int i = 0; i < _section.modules.size(); i++) {
                if (_section.modules.get(i).id.equals(module_id)) {
                    _module = (ModuleList) _section.modules.get(i).item;
                    break;
                }
            }
        }

        // Each refresh starts a new task whose result goes through the same onPostExecute, which
        // also stops the spinner.
        mPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetArticleDetailTask().execute();
            }
        });

        Utilities.setBackgroundColor(findViewById(R.id.content_detail), _section.style);

        new GetArticleDetailTask().execute();
    }

    private void LoadInfo(ArticleDetail detail) {
        TerraLApplication _app = ((TerraLApplication) getApplication());

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_detail = (TextView) findViewById(R.id.tv_detail);
        TextView tv_summary = (TextView) findViewById(R.id.tv_summary);
        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        ImageView iv_picture = (ImageView) findViewById(R.id.iv_picture);

        tv_title.setText(detail.headline);
        tv_detail.setText(detail.body);
        tv_summary.setText(detail.summary);

        // If formatting the published date throws, for example when the date is missing or can't
        // be parsed, the date view is hidden instead of showing a partial date.
        try {
            tv_date.setText(getResources().getString(
                    R.string.feed_datetime,
                    detail.getPublishedFormattedDate("dd", Locale.getDefault()),
                    detail.getPublishedFormattedDate("MM", Locale.getDefault()),
                    detail.getPublishedFormattedDate("yyyy", Locale.getDefault())));
        } catch (Exception ex) {
            tv_date.setVisibility(View.GONE);
        }

        // configuramos el estilo para titular, resumen y contenido
        if (_module == null) {
            // The title uses the summary style with an extra 2.2 argument to Utilities.setStyle,
            // while the summary and body use the summary style unchanged.
            Utilities.setStyle(_c, tv_title, ((SectionList) _section.item).summary.style,
                    2.2);
            Utilities.setStyle(_c, tv_summary, ((SectionList) _section.item).summary.style);
            Utilities.setStyle(_c, tv_detail, ((SectionList) _section.item).summary.style);
            Utilities.setStyle(_c, tv_date, ((SectionList) _section.item).datetime.style);
        } else {
            Utilities.setStyle(_c, tv_title, _module.summary.style, 2.2);

            Utilities.setStyle(_c, tv_summary, _module.summary.style);
            Utilities.setStyle(_c, tv_detail, _module.summary.style);

            Utilities.setStyle(_c, tv_date, _module.datetime.style);
        }

        tv_summary.setVisibility(Utilities.hasValue(detail.summary) ? View.VISIBLE
                : View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) _c).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The picture is requested at the screen's pixel width: on a 1080-pixel-wide screen the
        // query carries w=1080, with the encoded original photo URL as the file parameter.
        int _width = metrics.widthPixels;

        if (Utilities.hasValue(detail.photo_url)) {
            String url = "http://img.cdn.example/framework2/ImgPreview.aspx" + "?w=" + _width
                    + "&file="
                    + Utilities.EncodeURL(detail.photo_url);
            ImageLoader.downloadLoading(_c, iv_picture,
                    url, detail.photo_url);
        }

        // Sent only after the views are filled, so each successful load or refresh sends one
        // open_article event labelled with the article id and provider joined by a slash.
        new TrackingTask(this.getApplication()).execute("open_article", detail.headline, article_id + "/" + article_provider);
    }

    @Override
    public Section getSection() {
        return _section;
    }

    @Override
    public void setSection(Section section) {
        _section = section;
    }

    @Override
    public void setContent(Fragment fragment) {

    }

    @Override
    public Section getSectionDetail() {
        return _section;
    }

    @Override
    public void switchContent(String id) {

    }

    @Override
    public void switchContent(String tag, boolean addToBackStack,
                              Bundle options) {

    }

    @Override
    public String getType() {
        return "";
    }

    /**
     * Runs the lookup off the main thread; item stays null when the fetch returns nothing or
     * throws, and onPostExecute treats that as a reason to close the screen.
     */
    private class GetArticleDetailTask extends AsyncTask<Void, Void, Void> {
        com.lanbelix.app.lib.model.ArticleDetail item = null;

        @Override
        protected Void doInBackground(Void... params) {
            Context c = TerraArticleDetailActivity.this._c;

            try {

                // When the intent's article already carries a body, its fields are copied into a
                // new ArticleDetail with no network call. Otherwise the feed is asked for the
                // provider and id path; provider "p1" and id "42" request "article/p1/42".
                if (Utilities.hasValue(article.body) && !article.body.equals("")) {

                    item = new ArticleDetail();

                    item.body = article.body;
                    item.headline = article.title;
                    item.photo_url = article.photo;
                    item.published = article.published;
                    item.source = article.source;

                } else {

                    // Obtenemos el detalle del articulo desde el feed.
                    item = FeedArticle.get(c.getApplicationContext(), "article/" + article_provider + "/" + article_id,
                            null);

                }

            } catch (Exception ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A null result closes the screen on a pull-to-refresh too, not only on the first
            // load.
            if (item == null) {
                TerraArticleDetailActivity.this.finish();
            } else {
                LoadInfo(item);
                mPullToRefresh.setRefreshing(false);
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // On cancel the only cleanup is clearing the refresh spinner.
            mPullToRefresh.setRefreshing(false);
        }
    }
}
