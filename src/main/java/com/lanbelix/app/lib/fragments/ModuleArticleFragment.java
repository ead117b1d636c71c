/*
 * Shows one article inside a module screen, built from the "module" and optional "article"
 * arguments. onCreateView picks a layout from the module's layout value and starts
 * GetArticleDetailTask. The task builds an ArticleDetail from the article's own fields, from the
 * feed by provider and id, or from the module's data URI. Its onPostExecute hands the result to
 * LoadInfo, which fills the views according to the module's show and style settings.
 * onConfigurationChanged resizes the image frame of the title-in-photo layout.
 */
package com.lanbelix.app.lib.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.TerraLApplication;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.ArticleDetail;
import com.lanbelix.app.lib.model.FeedArticle;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleArticle;
import android.os.AsyncTask;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Locale;

public class ModuleArticleFragment extends Fragment {
    View rootView;
    Context _context;
    TerraLApplication application;
    /**
     * Read from the "module" argument; its item must be a ModuleArticle, since it is cast to one
     * in several places.
     */
    Module moduleItem;
    /**
     * May be null; the content then comes from the URI in _module.data instead.
     */
    Article _article;
    ModuleArticle _module;

    /**
     * The bundle must hold a parcelable "module"; "article" is optional.
     */
    public static Fragment newInstance(Bundle params) {
        Fragment module = new ModuleArticleFragment();
        module.setArguments(params);
        return module;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fails if no arguments were set, so create the fragment through newInstance. Layout "2"
        // selects the title-in-photo layout, and any other value selects the plain one.
        moduleItem = getArguments().getParcelable("module");
        if (moduleItem.layout.equals("2"))
            rootView = inflater.inflate(R.layout.article_detail_module_titleinphoto, container, false);
        else
            rootView = inflater.inflate(R.layout.article_detail_module, container, false);
        _article = getArguments().getParcelable("article");
        _module = (ModuleArticle) moduleItem.item;
        application = ((TerraLApplication) getActivity().getApplication());
        _context = getActivity().getApplicationContext();


        // With neither an article nor module data there is nothing to load, so the layout is
        // returned unfilled.
        if (_article == null && !Utilities.hasValue(_module.data))
            return rootView;

        // Started only after the fields above are assigned, because doInBackground reads _article,
        // _module and _context.
        new GetArticleDetailTask().execute();
        return rootView;
    }

    /**
     * Acts only for layout "2". In multi-window mode on Android N and later, portrait gets the
     * fixed height; otherwise landscape does. The fixed height is the ConfigManager width minus
     * 80, and -2 is ViewGroup.LayoutParams.WRAP_CONTENT. Any exception, such as a missing view, is
     * swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (moduleItem.layout.equals("2")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rootView.findViewById(R.id.fl_content_image_title).getLayoutParams().height = ConfigManager.getWidth() - 80;
                    } else {
                        rootView.findViewById(R.id.fl_content_image_title).getLayoutParams().height = -2;
                    }
                } else {
                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        rootView.findViewById(R.id.fl_content_image_title).getLayoutParams().height = ConfigManager.getWidth() - 80;
                    } else {
                        rootView.findViewById(R.id.fl_content_image_title).getLayoutParams().height = -2;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread, called from onPostExecute once a detail has loaded.
     */
    private void LoadInfo(ArticleDetail item) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvDetail = (TextView) rootView.findViewById(R.id.tv_detail);
        TextView tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        TextView tvSummary = (TextView) rootView.findViewById(R.id.tv_summary);
        TextView tvSource = (TextView) rootView.findViewById(R.id.tv_source);
        ImageView ivPicture = (ImageView) rootView.findViewById(R.id.iv_picture);
        // The module's body html flag decides whether the body is rendered as HTML or as plain
        // text.
        if (this._module.body.html)
            tvDetail.setText(Html.fromHtml(item.body));
        else
            tvDetail.setText(item.body);

        ModuleArticle moduleArticle = (ModuleArticle) this.moduleItem.item;
        tvSummary.setVisibility(moduleArticle.summary.show ? View.VISIBLE : View.GONE);
        tvDetail.setVisibility(moduleArticle.body.show ? View.VISIBLE : View.GONE);
        tvSource.setVisibility(moduleArticle.source.show ? View.VISIBLE : View.GONE);

        // Summary visibility is reset here, so it shows only when the text is present and show is
        // set; with show true but an empty summary it stays GONE.
        tvSummary.setVisibility(View.GONE);
        if (Utilities.hasValue(item.summary) && moduleArticle.summary.show) {
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(item.summary);
        }
        // Source keeps the visibility set above when its text is empty, and only gets text when
        // both conditions hold.
        if (Utilities.hasValue(item.source) && moduleArticle.source.show) {
            tvSource.setVisibility(View.VISIBLE);
            tvSource.setText(item.source);
        }

        Utilities.setStyle(this._context, tvSummary, moduleArticle.summary.style);
        Utilities.setStyle(this._context, tvDetail, moduleArticle.body.style);
        Utilities.setStyle(this._context, tvSource, moduleArticle.published.style);
        if (moduleItem.layout.equals("2")) {
            ImageView ivPictureBackground = (ImageView) rootView.findViewById(R.id.iv_picture_background);

            Utilities.setStyle(getActivity(), tvTitle, moduleArticle.headline.style, 2.2, false);
            tvTitle.setText(item.headline);

            // Category text stays empty unless category.show is set and an Article was passed.
            String sCategory = "";
            // Articles loaded from the module's own URI have no Article to take the category from
            if (moduleArticle.category.show && this._article != null)
                sCategory = this._article.category;

            // The date is assembled from day, month and year parts through the feed_datetime
            // string; it is empty when published is missing or hidden.
            String sDate = Utilities.hasValue(item.published) && moduleArticle.published.show ? getResources().getString(R.string.feed_datetime,
                    item.getPublishedFormattedDate("dd", Locale.getDefault()),
                    item.getPublishedFormattedDate("MM", Locale.getDefault()),
                    item.getPublishedFormattedDate("yyyy", Locale.getDefault())) : "";
            // Date and category go into one TextView, each with its own style.
            tvDate.setText(Utilities.setStyle(sDate, sCategory, moduleArticle.published.style, moduleArticle.category.style));

            // The background image loads only when photo.background is a URI, sized to the
            // ConfigManager width.
            if (Utilities.isURI(moduleArticle.photo.background)) {
                ImageLoader.download(getContext(), ivPictureBackground, moduleArticle.photo.background, ConfigManager.getWidth(), 0, false, true);
            }
            // Picture fallback order: the article's photo, then the module's default URL, then the
            // application's default URL; the first with a value is used, and none loads if all are
            // empty.
            if (moduleArticle.photo.show) {
                if (Utilities.hasValue(item.photo_url)) {
                    int imageWidth = ConfigManager.getWidth();
                    ImageLoader.download(_context, ivPicture, item.photo_url, imageWidth, 0, false, false, View.INVISIBLE);
                } else if (Utilities.hasValue(moduleArticle.photo.defaulturl)) {
                    int imageWidth = ConfigManager.getWidth();
                    ImageLoader.download(_context, ivPicture, moduleArticle.photo.defaulturl, imageWidth, 0, false, false, View.INVISIBLE);
                } else if (Utilities.hasValue(application.defaulturl)) {
                    int imageWidth = ConfigManager.getWidth();
                    ImageLoader.download(_context, ivPicture, application.defaulturl, imageWidth, 0, false, false, View.INVISIBLE);
                }
            }
        } else {
            // The plain layout always formats the date and has no default picture.
            tvTitle.setVisibility(moduleArticle.headline.show ? View.VISIBLE : View.GONE);
            tvTitle.setText(item.headline);
            try {
                tvDate.setVisibility(moduleArticle.published.show ? View.VISIBLE : View.GONE);
                Utilities.setStyle(this._context, tvTitle, moduleArticle.headline.style, 2.2);
                Utilities.setStyle(_context, tvDate, moduleArticle.published.style);
                tvDate.setText(
                        this._context.getResources().getString(R.string.feed_datetime,
                                item.getPublishedFormattedDate("dd", Locale.getDefault()),
                                item.getPublishedFormattedDate("MM", Locale.getDefault()),
                                item.getPublishedFormattedDate("yyyy", Locale.getDefault()))
                );
            } catch (Exception ex) {
                tvDate.setVisibility(View.GONE);
            }

            // Loaded only from the article's own photo; nothing is shown when it is absent.
            if (moduleArticle.photo.show && Utilities.hasValue(item.photo_url)) {
                int imageWidth = ConfigManager.getWidth();
                ImageLoader.download(_context, ivPicture, item.photo_url, imageWidth, 0, false, false);
            }
        }
    }

    /**
     * item is written on the background thread and read in onPostExecute on the UI thread; it
     * stays null when loading fails.
     */
    private class GetArticleDetailTask extends AsyncTask<Void, Void, Void> {
        ArticleDetail item;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (_article != null) {
                    // An article that already carries a body is turned into a detail locally,
                    // without a feed request.
                    if (Utilities.hasValue(_article.body) && !_article.body.equals("")) {
                        item = new ArticleDetail();
                        item.body = _article.body;
                        item.headline = _article.title;
                        item.photo_url = _article.photo;
                        item.published = _article.published;
                        item.source = _article.source;
                    } else {
                        // Fetches by path, so provider "p" and id 7 give "article/p/7".
                        item = FeedArticle.get(_context, "article/" + _article.provider + "/" + _article.id, null);
                    }
                } else
                    item = FeedArticle.get(_context, "article/custom/0/?uri=" + Utilities.EncodeURL(_module.data) + (_module.body.html ? "&html=true" : "&html=false"), null);

            } catch (Exception ex) {
            }
            // Any exception above is swallowed, which leaves item null so LoadInfo is skipped.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The views are filled only after a successful load, and while the fragment is still
            // attached. Otherwise they keep their layout defaults.
            if (item != null && getActivity() != null)
                LoadInfo(item);

            super.onPostExecute(result);
        }
    }

}
