/*
 * Builds and fills list rows for article feed items, configured either by a Module passed in or by
 * the current Section of the hosting activity. Both sources must be of list type, or the methods
 * return the view unchanged or do nothing. loadLayout inflates one of two row layouts, chosen by
 * the layout string, and binds its child views into the holder. setStyle then applies text styles
 * and hides the parts that are switched off. setContent must run after loadLayout has filled the
 * holder: it sizes images from the screen width, requests them from an image preview service, and
 * writes the date, title and summary.
 */
package com.lanbelix.app.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.AdapterViewHolder;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.Article;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleList;
import com.lanbelix.app.lib.model.definition.Properties;
import com.lanbelix.app.lib.model.definition.PropertiesImage;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionList;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

import java.util.Locale;

public class ArticleItem {

    /**
     * Returns the view untouched when the module is null or not a list; otherwise the module's
     * item must be a ModuleList, which supplies the layout and the per-field properties.
     */
    public static View loadLayout(Context context, LayoutInflater layoutInflater, AdapterViewHolder holder, View view, com.lanbelix.app.lib.model.definition.Module _module) {
        if (_module == null)
            return view;

        if (_module.type != ModuleItemType.LIST)
            return view;

        ModuleList _modulelist = ((ModuleList) _module.item);
        view = loadLayout(layoutInflater, holder, view, _module.layout);
        view = setStyle(context, view, holder, _module.layout, _modulelist.title, _modulelist.summary, _modulelist.datetime, _modulelist.image, _modulelist.detailbutton);
        return view;
    }

    /**
     * Reads the Section from the context, so the context must be an Activity implementing
     * iBaseActivity or the cast throws; a null or non-list section leaves the view unchanged.
     */
    public static View loadLayout(Context context, LayoutInflater layoutInflater, AdapterViewHolder holder, View view) {
        Section _section = ((iBaseActivity) (Activity) context).getSection();

        if (_section == null)
            return view;

        if (!(_section.type == Section.SectionType.LIST))
            return view;

        view = loadLayout(layoutInflater, holder, view, _section.layout);
        view = setStyle(context, view, holder, _section.layout, ((SectionList) _section.item).title, ((SectionList) _section.item).summary, ((SectionList) _section.item).datetime, ((SectionList) _section.item).image, ((SectionList) _section.item).detailbutton);
        return view;
    }

    /**
     * A layout of "2" selects the one-paragraph row and any other value selects the standard row;
     * a null layout throws. The incoming view is discarded and replaced by the new row. Ids absent
     * from the chosen layout leave holder fields null, which is why setStyle checks each one.
     */
    public static View loadLayout(LayoutInflater layoutInflater, AdapterViewHolder holder, View view, String _sectionlayout) {
        LinearLayout ll;

        if (_sectionlayout.equals("2"))
            ll = (LinearLayout) layoutInflater.inflate(R.layout.list_article_item_layout_oneparagraph, null);
        else
            ll = (LinearLayout) layoutInflater.inflate(R.layout.list_article_item, null);

        holder.picture = (ImageView) ll.findViewById(R.id.iv_picture);
        holder.title = (TextView) ll.findViewById(R.id.tv_title);
        holder.subtitle = (TextView) ll.findViewById(R.id.tv_summary);
        holder.datetime = (TextView) ll.findViewById(R.id.tv_date);
        holder.pictureArea = (FrameLayout) ll.findViewById(R.id.picture_area);
        holder.picture = (ImageView) ll.findViewById(R.id.iv_picture);
        holder.pictureMask = (ImageView) ll.findViewById(R.id.iv_picture_mask);
        holder.pictureSeta = (ImageView) ll.findViewById(R.id.iv_picture_seta);
        view = ll;
        return view;
    }

    public static void setContent(Context context, Resources res, FeedItem item, AdapterViewHolder holder) {
        Section _section = ((iBaseActivity) (Activity) context).getSection();

        if (_section == null)
            return;

        if (!(_section.type == Section.SectionType.LIST))
            return;

        setContent(context, res, item, holder, _section.layout, ((SectionList) _section.item).title, ((SectionList) _section.item).summary, ((SectionList) _section.item).datetime, ((SectionList) _section.item).image, ((SectionList) _section.item).detailbutton);
    }

    public static void setContent(Context context, Resources res, FeedItem item, AdapterViewHolder holder, com.lanbelix.app.lib.model.definition.Module _module) {
        if (_module == null)
            return;

        if (_module.type != ModuleItemType.LIST)
            return;

        ModuleList _modulelist = ((ModuleList) _module.item);
        setContent(context, res, item, holder, _module.layout, _modulelist.title, _modulelist.summary, _modulelist.datetime, _modulelist.image, _modulelist.detailbutton);
    }

    /**
     * Hides the picture and its area when images are off, always hides the loading indicator and
     * the arrow image, and styles each text field that exists in the layout.
     */
    private static View setStyle(Context context, View view, AdapterViewHolder holder, String _sectionlayout, Properties title, Properties summary, Properties datetime, PropertiesImage image, PropertiesImage detailbutton) {
        // The picture area is assumed to exist whenever the picture does.
        if (holder.picture != null && !image.show) {
            holder.picture.setVisibility(View.GONE);
            holder.pictureArea.setVisibility(View.GONE);
        }

        if (holder.loading != null)
            holder.loading.setVisibility(View.GONE);

        if (holder.title != null) {
            Utilities.setStyle(context, holder.title, title.style);
            if (!title.show) {
                holder.title.setVisibility(View.GONE);
            }
        }

        if (holder.datetime != null) {
            Utilities.setStyle(context, holder.datetime, datetime.style);
            if (!datetime.show) {
                holder.datetime.setVisibility(View.GONE);
            }
        }

        if (holder.subtitle != null) {
            Utilities.setStyle(context, holder.subtitle, summary.style);
            if (!summary.show) {
                holder.subtitle.setVisibility(View.GONE);
            }
        }

        if (holder.pictureSeta != null) {
            holder.pictureSeta.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The item's payload must be an Article. Sizes come from the screen width: at 1080 px, layout
     * "2" gives 375 wide by 180 high (0.347 and 0.167), and other layouts give 302 by 302 (0.28
     * each).
     */
    public static void setContent(Context context, Resources res, FeedItem item, AdapterViewHolder holder, String _sectionlayout, Properties title, Properties summary, Properties datetime, PropertiesImage image, PropertiesImage detailbutton) {
        int imageWidth = ConfigManager.getWidth();
        int imageWidthTemp = ConfigManager.getWidth();
        int imageHeight = ConfigManager.getWidth();

        if (_sectionlayout.equals("2")) {
            imageWidth = (int) Math.round(imageWidth * 0.347);
            imageHeight = (int) Math.round(imageWidthTemp * 0.167);
        } else {
            imageWidth = (int) Math.round(imageWidth * 0.28);
            imageHeight = (int) Math.round(imageWidthTemp * 0.28);
        }

        Article article = (Article) item.item;
        String dateTimeText = "";

        // The date text stays empty unless the article has a publish value and the date is shown;
        // layout "2" still prefixes this possibly empty text to the title.
        if (Utilities.hasValue(article.published) && (datetime.show))
            dateTimeText = res.getString(R.string.feed_datetime, article.getPublishedFormattedDate("dd", Locale.getDefault()), article.getPublishedFormattedDate("MM", Locale.getDefault()), article.getPublishedFormattedDate("yyyy", Locale.getDefault()));

        // Images are requested through the preview service, cropped to the computed size
        if (image.show) {
            // With a photo, only the picture's width is forced, so the height comes from the
            // layout. If a default image is configured, both URLs go to an ImageLoader instance
            // for placeholder handling; otherwise the photo loads with a loading state.
            if (Utilities.hasValue(article.photo)) {
                holder.picture.getLayoutParams().width = imageWidth;
                String urlStr = "http://img.preview.example/framework2/ImgPreview.aspx?crop=1&h=" + imageHeight + "&w=" + imageWidth + "&file=" + Utilities.EncodeURL(article.photo);

                if (Utilities.hasValue(image.defaulturl)) {
                    String urlStrDefault = "http://img.preview.example/framework2/ImgPreview.aspx?crop=1&h=" + imageHeight + "&w=" + imageWidth + "&file=" + Utilities.EncodeURL(image.defaulturl);
                    ImageLoader imageLoader = new ImageLoader(context, holder.picture, urlStr, urlStrDefault);
                    imageLoader.loadPlaceHolder();
                } else
                    ImageLoader.downloadLoading(context, holder.picture, urlStr, article.photo);
            } else {
                // With no photo, the configured default image is shown instead; with neither, no
                // image is requested.
                if (Utilities.hasValue(image.defaulturl)) {
                    String urlStrDefault = "http://img.preview.example/framework2/ImgPreview.aspx?crop=1&h=" + imageHeight + "&w=" + imageWidth + "&file=" + Utilities.EncodeURL(image.defaulturl);
                    holder.picture.getLayoutParams().width = imageWidth;
                    ImageLoader.downloadLoading(context, holder.picture, urlStrDefault, image.defaulturl);
                }
            }
        }

        // The mask is requested as PNG at the same size, whether or not image display is on.
        if (Utilities.hasValue(image.mask)) {
            String urlStr = "http://img.preview.example/framework2/ImgPreview.aspx?f=png&crop=1&h=" + imageHeight + "&w=" + imageWidth + "&file=" + Utilities.EncodeURL(image.mask);
            holder.picture.getLayoutParams().width = imageWidth;
            ImageLoader.download(context, holder.pictureMask, urlStr, image.mask);
        }


        // Layout "2" merges the date and title into one styled text in the title view and never
        // sets the summary. The detail arrow loads only from a URI, at 8.7% of the screen width
        // (94 px at 1080) but with the row image's height.
        if (_sectionlayout.equals("2")) {
            CharSequence text = Utilities.setStyle(dateTimeText, article.title, datetime.style, title.style);
            holder.title.setText(text);

            String seta = detailbutton.image;

            if (Utilities.isURI(seta)) {
                imageWidth = (int) Math.round(ConfigManager.getWidth() * 0.087);
                String urlStr = "http://img.preview.example/framework2/ImgPreview.aspx?f=png&crop=1&h=" + imageHeight + "&w=" + imageWidth + "&file=" + Utilities.EncodeURL(seta);
                holder.pictureSeta.getLayoutParams().width = imageWidth;
                ImageLoader.downloadLoading(context, holder.pictureSeta, urlStr, seta);
            }

        } else {
            // In other layouts, each field becomes visible only when it is enabled and, for date
            // and summary, has a value; the title is written whenever it is shown, even if empty.
            if (Utilities.hasValue(article.published) && datetime.show) {
                holder.datetime.setVisibility(View.VISIBLE);
                holder.datetime.setText(dateTimeText);
            }

            if (title.show) {
                holder.title.setText(article.title);
                holder.title.setVisibility(View.VISIBLE);
            }

            if (Utilities.hasValue(article.description) && summary.show) {
                holder.subtitle.setText(article.description);
                holder.subtitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
