/*
 * Builds and fills list rows for videos: thumbnail, title, duration, audience and category badges,
 * and a play icon that can switch to a locked icon. Display settings come from a Module or the
 * current Section whose type is VIDEOS. For any other type, the view is returned untouched and
 * setContent does nothing. loadLayout picks one of two layouts by layout name and binds child
 * views into the AdapterViewHolder. setStyle then hides disabled parts and applies styles, and
 * setContent later writes the video's data into those same holder fields, so both must use the
 * same holder. The locked state reads values persisted through DataManager under keys built from
 * the project id and state.
 */
package com.lanbelix.app.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelix.app.base.library.R;
import com.lanbelix.app.lib.adapter.AdapterViewHolder;
import com.lanbelix.app.lib.interfase.iBaseActivity;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.manager.DataManager;
import com.lanbelix.app.lib.model.FeedItem;
import com.lanbelix.app.lib.model.Video;
import com.lanbelix.app.lib.model.definition.Module;
import com.lanbelix.app.lib.model.definition.ModuleItemType;
import com.lanbelix.app.lib.model.definition.ModuleVideos;
import com.lanbelix.app.lib.model.definition.Properties;
import com.lanbelix.app.lib.model.definition.Section;
import com.lanbelix.app.lib.model.definition.SectionVideos;
import com.lanbelix.app.lib.util.ImageLoader;
import com.lanbelix.app.lib.util.Utilities;

public class VideoItem {
	boolean _is_loocked;

    public static View loadLayout(Context mContext, LayoutInflater mInflater, AdapterViewHolder viewHolder, View convertView, Module module) {

        if (module == null)
            return convertView;

        // The type check guards the ModuleVideos casts on the next lines. Without it, a non-video
        // module would throw ClassCastException.
        if(module.type != ModuleItemType.VIDEOS)
            return convertView;

        convertView = loadLayout(mInflater, viewHolder, convertView, module.layout);
        return setStyle(mContext, convertView, viewHolder, module.layout, ((ModuleVideos)module.item).title, ((ModuleVideos)module.item).audience, ((ModuleVideos)module.item).duration, ((ModuleVideos)module.item).category);
    }

    public static View loadLayout(Context mContext, LayoutInflater mInflater, AdapterViewHolder viewHolder, View convertView) {

        Section section = ((iBaseActivity)(Activity)mContext).getSection();

        if (section == null)
            return convertView;

        if(section.type != Section.SectionType.VIDEOS)
            return convertView;

        convertView = loadLayout(mInflater, viewHolder, convertView, section.layout);
        return setStyle(mContext, convertView, viewHolder, section.layout, ((SectionVideos)section.item).title, ((SectionVideos)section.item).audience, ((SectionVideos)section.item).duration, ((SectionVideos)section.item).category);
    }

    public static View loadLayout(LayoutInflater mInflater, AdapterViewHolder viewHolder, View convertView, String layout) {

        if(layout.equals("vdeo")){
            // Both layouts are cast to FrameLayout, so each layout's root must be a FrameLayout.
            // As in PhotoItem, the incoming convertView is discarded.
            convertView = (FrameLayout) mInflater.inflate(R.layout.list_video_item_layout_vdeo, null);
        }else{
            convertView = (FrameLayout) mInflater.inflate(R.layout.list_video_item, null);
        }

        // findViewById returns null for ids absent from the chosen layout, which is why setStyle
        // and setContent null-check most of these holder fields.
        viewHolder.picture = (ImageView)convertView.findViewById(R.id.iv_picture);
        viewHolder.title = (TextView)convertView.findViewById(R.id.tv_title);
        viewHolder.durationTime = (TextView)convertView.findViewById(R.id.tv_durationTime);
        viewHolder.durationPicture = (ImageView)convertView.findViewById(R.id.iv_durationPicture);
        viewHolder.audienceCount = (TextView)convertView.findViewById(R.id.tv_audienceCount);
        viewHolder.audiencePicture = (ImageView)convertView.findViewById(R.id.iv_audiencePicture);
        viewHolder.category = (TextView)convertView.findViewById(R.id.tv_category);
        // These three are kept as plain Views because only their backgrounds are changed, never
        // their text.
        viewHolder.sectionTitle = convertView.findViewById(R.id.ll_section_title);
        viewHolder.picturePlay = (ImageView)convertView.findViewById(R.id.iv_picture_play);

        viewHolder.sectionCategory = convertView.findViewById(R.id.ll_category);
        viewHolder.sectiondurationTime = convertView.findViewById(R.id.ll_durationTime);

        return convertView;
    }

    private static View setStyle(Context mContext, View convertView, AdapterViewHolder viewHolder, String layout, Properties oTitle, Properties oAudience, Properties oDurationTime, Properties oCategory) {

        // Padding is 4.5% of width in both branches. The "vdeo" branch adds a radius of 1.4% of
        // width: for a width of 720, padding is 32 (16 top and bottom) and radius is 10.08,
        // truncated to 10.
        int padding = (int) ((ConfigManager.getWidth() * 4.5) / 100);
        int radius = 0;
        if(layout.equals("vdeo")){
            radius = (int) ((ConfigManager.getWidth() * 1.4) / 100);
            padding = (int) ((ConfigManager.getWidth() * 4.5) / 100);
        }


        if (viewHolder.picture == null) {
            if(viewHolder.picture != null)
                viewHolder.picture.setVisibility(ImageView.GONE);
            if(viewHolder.pictureArea != null)
                viewHolder.pictureArea.setVisibility(ImageView.GONE);
        }
        if(viewHolder.loading != null)
            viewHolder.loading.setVisibility(View.GONE);

        if(viewHolder.title != null){
            // The title is styled even when it is about to be hidden, so later toggling its
            // visibility shows it already styled.
            Utilities.setStyle(mContext, viewHolder.title, oTitle.style);

            if(!oTitle.show){
                viewHolder.title.setVisibility(TextView.GONE);
            }
        }

        if (viewHolder.audiencePicture != null){
            if(!oAudience.show) viewHolder.audiencePicture.setVisibility(ImageView.GONE);
        }
        if (viewHolder.audienceCount != null){
            if(!oAudience.show) viewHolder.audienceCount.setVisibility(TextView.GONE);
        }
        if (viewHolder.durationPicture!=null){
            if(!oDurationTime.show) viewHolder.durationPicture.setVisibility(ImageView.GONE);
        }

        if(viewHolder.durationTime != null){
            if(!oDurationTime.show){
                viewHolder.durationTime.setVisibility(TextView.GONE);
            }else{
                Utilities.setStyle(mContext, viewHolder.durationTime, oDurationTime.style, 2.0, false);

                if(radius > 0){
                    // The radius is written into the shared style object after the text view is
                    // styled but before the container background is set, so only the container
                    // gets rounded corners. The write changes the Properties owned by the Section
                    // or Module, so it persists for every later row.
                    oDurationTime.style.backgroundRadius = radius;
                }
                if(viewHolder.sectiondurationTime != null){
                    Utilities.setBackgroundColor(viewHolder.sectiondurationTime, oDurationTime.style);
                }
            }
        }
        if(viewHolder.category != null){
            if(!oCategory.show){
                viewHolder.category.setVisibility(TextView.GONE);
            }else{

                Utilities.setStyle(mContext, viewHolder.category, oCategory.style, 2.0, false);
                if(radius > 0){
                    oCategory.style.backgroundRadius = radius;
                }
                if(viewHolder.sectionCategory != null){
                    Utilities.setBackgroundColor(viewHolder.sectionCategory, oCategory.style);
                }
            }
        }

        // Only "vdeo" layouts that contain a title container get the outer padding and a
        // two-colour gradient behind the title, rounded with the same radius.
        if(viewHolder.sectionTitle != null && layout.equals("vdeo")){

            int paddingVertical = padding / 2;
            convertView.setPadding(padding, paddingVertical, padding, paddingVertical);

            int colors [] = {Utilities.getColor("#00000000"), Utilities.getColor("#FF000000")};
            Utilities.setBackgroundDegraded(viewHolder.sectionTitle, colors, "top bottom", radius, "bottom");
        }

        return convertView;
    }

    public static void setContent(Context mContext, Resources mResources, FeedItem item, AdapterViewHolder viewHolder) {

        Section section = ((iBaseActivity)(Activity)mContext).getSection();

        if (section == null)
            return;

        if(section.type != Section.SectionType.VIDEOS)
            return;

        // Every display setting and the premium flags are read from the section's SectionVideos.
        // This is the same data that loadLayout used for styling.
        setContent(mContext, mResources, item, viewHolder, section.layout, ((SectionVideos)section.item).title, ((SectionVideos)section.item).audience, ((SectionVideos)section.item).duration, ((SectionVideos)section.item).category, ((SectionVideos)section.item).playericon_default, ((SectionVideos)section.item).playericon_locked, ((SectionVideos)section.item).premium_enabled, ((SectionVideos)section.item).freemium_count);
    }

    public static void setContent(Context mContext, Resources mResources, FeedItem item, AdapterViewHolder viewHolder, Module module) {

        if (module == null)
            return;

        if(module.type != ModuleItemType.VIDEOS)
            return;

        setContent(mContext, mResources, item, viewHolder, module.layout, ((ModuleVideos)module.item).title, ((ModuleVideos)module.item).audience, ((ModuleVideos)module.item).duration, ((ModuleVideos)module.item).category, ((ModuleVideos)module.item).playericon_default, ((ModuleVideos)module.item).playericon_locked, ((ModuleVideos)module.item).premium_enabled, ((ModuleVideos)module.item).freemium_count);
    }

    public static void setContent(Context mContext, Resources mResources, FeedItem item, AdapterViewHolder viewHolder, String layout, Properties oTitle, Properties oAudience, Properties oDuration, Properties oCategory, String defaultIcon, String lockedIcon, boolean premiumEnabled, int freemiumCount) {

        int width = ConfigManager.getWidth();
        int widthArea = ConfigManager.getWidth();
        int heightArea = ConfigManager.getWidth();

        Video mData = (Video)item.item;

        // The thumbnail is given a minimum height of 55% of width, for example 1080 gives 594. The
        // same height is passed to both image downloads below.
        double pictureHeight = (width * 0.55);
        int pictureHeightInt = (int) Math.round(pictureHeight);

        // Unlike the other holder fields, picture is used without a null check, so both layouts
        // must contain iv_picture.
        viewHolder.picture.setMinimumHeight(pictureHeightInt);

        int radius = 0;
        if(layout.equals("vdeo")){
            radius = (int) ((ConfigManager.getWidth() * 1.4) / 100);
        }

        ImageLoader.download(mContext, viewHolder.picture, mData.photo, width, pictureHeightInt, true, false, View.VISIBLE, radius);

        // When show is false, the title is left as setStyle set it, which is already hidden.
        if (oTitle.show) {
            viewHolder.title.setText(mData.title);
            Utilities.setStyle(mContext, viewHolder.title, oTitle.style);
            viewHolder.title.setVisibility(TextView.VISIBLE);
        }

        if (oDuration.show & viewHolder.durationTime != null) {
            // An empty duration hides the text view even when duration display is enabled, while
            // its icon is still loaded.
            if(Utilities.hasValue(mData.duration)) {
                viewHolder.durationTime.setVisibility(TextView.VISIBLE);
                viewHolder.durationTime.setText(mData.duration);
            }else{
                viewHolder.durationTime.setVisibility(TextView.GONE);
            }

            if (viewHolder.durationPicture != null)
                ImageLoader.downloadLoading(mContext, viewHolder.durationPicture, oDuration.icon, oDuration.icon);
        }
        // The count is shown only when audience display is enabled and the video has an audience
        // value. Otherwise its visibility stays as the layout or setStyle left it.
        if (oAudience.show && Utilities.hasValue(mData.audience)) {

            if (viewHolder.audienceCount != null) {
                viewHolder.audienceCount.setVisibility(TextView.VISIBLE);
                viewHolder.audienceCount.setText(mData.audience);
                ImageLoader.downloadLoading(mContext, viewHolder.audiencePicture, oAudience.icon, oAudience.icon);
            }
        }
        if(viewHolder.category != null)
        if(oCategory.show){
            // With category enabled, an empty category hides the badge text. When category display
            // is disabled, setStyle has already hidden it.
            if (Utilities.hasValue(mData.category)) {
                viewHolder.category.setText(mData.category);
                viewHolder.category.setVisibility(TextView.VISIBLE);
            }else{
                viewHolder.category.setVisibility(TextView.GONE);
            }
        }

        if (viewHolder.picturePlay != null) {

            String iconPlay = defaultIcon;

            // The freemium lock check runs only when premium is enabled and
            // Utilities.getIsValidationMSISDN reports false for this context.
            if (premiumEnabled && !Utilities.getIsValidationMSISDN(mContext)){

                // Both keys are scoped by project id and state. The play list defaults to an empty
                // string, so if nothing is stored no video counts as already played.
                String _key = ConfigManager.getProjectId() + "."+ ConfigManager.getProjectState() +"._key_is_continue";
                String play_list = DataManager.Get(mContext, ConfigManager.getProjectId() + "."+ ConfigManager.getProjectState() +".video.play_list", "");

                // Locked once the free quota is used up and this video has not been played yet
                boolean _is_loocked = false;
                // All four conditions must hold: a positive freemium count, the stored int under
                // _key equal to 1, a lockedIcon that is a URI, and this id missing from the play
                // list. The id is searched wrapped in parentheses, so id 42 matches "(42)" but not
                // "(420)".
                if(freemiumCount > 0){
                    if (DataManager.GetInt(mContext, _key) == 1){
                        if(Utilities.isURI(lockedIcon)){
                            if (play_list.indexOf("(" + mData.id + ")") == -1) {
                                _is_loocked = true;
                            }
                        }
                    }
                }

                if(_is_loocked){
                    iconPlay = lockedIcon;
                }
            }

            // A blocked video shows the locked icon regardless of the premium settings or the play
            // list, provided the icon is a URI and the MSISDN check is false.
            if (mData.blocked && Utilities.isURI(lockedIcon) && !Utilities.getIsValidationMSISDN(mContext)){
                iconPlay = lockedIcon;
            }

            // The play icon is downloaded with the thumbnail's width, height and corner radius.
            ImageLoader.download(mContext, viewHolder.picturePlay, iconPlay, width, pictureHeightInt, true, true, View.VISIBLE, radius);
        }

    }


}
