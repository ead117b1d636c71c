/*
 * Describes the layout and styling of a music module: song, artist, album, image, ranking, price,
 * buy, share, download, preview and related parts. It can be built from a JSON definition, copied
 * from a ModuleWishlist for a given layout, or rebuilt from a Parcel. error, download, schedule
 * and validationclub are not declared in this class and come from the DownloadBuyProperties
 * superclass. The Parcel methods move those inherited fields together with this class's own fields
 * in one fixed order.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleMusic extends DownloadBuyProperties implements IFeed {

    public String layout;
    public String detail;
    /**
     * This is the module's own Style. In the JSON constructor it is the base for every Properties
     * part below.
     */
    public Style style;
    public Properties item;
    public Properties song;
    public PropertiesImage image;
    public Properties artist;
    public Properties album;
    public Properties ranking;
    public Properties price;
    public Properties buy;
    public PropertiesShare share;
    public PropertiesImage nodata;
    public PropertiesImage wishlist;
    public PropertiesPreview preview;
    public Properties typedownload;

    /**
     * Copies references from the wishlist module rather than new objects. Both modules therefore
     * share the same Style and Properties instances, and a change made through one is seen by the
     * other. detail comes from the wishlist's detail_music, and layout comes from the caller.
     */
    public ModuleMusic(ModuleWishlist module, String layout) {
        this.layout = layout;
        this.detail = module.detail_music;

        this.style = module.style;
        this.item = module.item;
        this.song = module.song;
        this.image = module.image;
        this.ranking = module.ranking;
        this.price = module.price;
        this.error = module.error;
        this.share = module.share;
        this.nodata = module.nodata;
        this.wishlist = module.wishlist;
        this.download = module.download;
        this.artist = module.artist;
        this.album = module.album;
        this.preview = module.preview;
        this.typedownload = module.typedownload;
        try {
            this.buy = module.buy;
        } catch (Exception ex) {
            this.buy = new Properties(this.style);
        }
    }

    public ModuleMusic(JSONObject definition, Style appStyle) throws JSONException {
        if (definition == null) {
            return;
        }

        this.layout = definition.has("layout") ? definition.getString("layout") : "";
        this.detail = definition.has("detail") ? definition.getString("detail") : "";
        // The style is built first because every Properties created below takes this.style rather
        // than appStyle. A missing "style" key passes null together with appStyle.
        this.style = new Style(definition.has("style") ? definition.getJSONObject("style") : null, appStyle);
        this.item = definition.has("item") ? new Properties(definition.getJSONObject("item"), this.style) : new Properties(this.style);
        // The song part is first taken from the "title" key. A later "song" key can replace it.
        this.song = definition.has("title") ? new Properties(definition.getJSONObject("title"), this.style) : new Properties(this.style);
        this.image = definition.has("image") ? new PropertiesImage(definition.getJSONObject("image")) : new PropertiesImage();
        this.ranking = definition.has("ranking") ? new Properties(definition.getJSONObject("ranking"), this.style) : new Properties(this.style);
        this.price = definition.has("price") ? new Properties(definition.getJSONObject("price"), this.style) : new Properties(this.style);
        this.error = definition.has("error") ? new Properties(definition.getJSONObject("error"), this.style) : new Properties(this.style);
        this.share = definition.has("share") ? new PropertiesShare(definition.getJSONObject("share")) : new PropertiesShare();
        this.nodata = definition.has("nodata") ? new PropertiesImage(definition.getJSONObject("nodata")) : new PropertiesImage();
        this.wishlist = definition.has("wishlist") ? new PropertiesImage(definition.getJSONObject("wishlist")) : new PropertiesImage();
        this.download = definition.has("download") ? new PropertiesDownload(definition.getJSONObject("download"), this.style) : new PropertiesDownload();
        // "song" takes precedence over "title". With both keys present, song comes from "song".
        // With only "title", the earlier value is kept. With neither, song is the style default
        // built above.
        this.song = definition.has("song") ? new Properties(definition.getJSONObject("song"), this.style) : this.song;
        this.artist = definition.has("artist") ? new Properties(definition.getJSONObject("artist"), this.style) : new Properties(this.style);
        this.album = definition.has("album") ? new Properties(definition.getJSONObject("album"), this.style) : new Properties(this.style);
        this.preview = definition.has("preview") ? new PropertiesPreview(definition.getJSONObject("preview")) : new PropertiesPreview();
        this.typedownload = definition.has("typedownload") ? new Properties(definition.getJSONObject("typedownload"), this.style) : new Properties(this.style);
        // buy is parsed inside a try block. If building it throws, for example because "buy" is
        // not a JSON object and getJSONObject throws JSONException, buy falls back to a default
        // Properties on this.style instead of failing the whole constructor.
        try {
            this.buy = definition.has("buy") ? new Properties(definition.getJSONObject("buy"), this.style) : new Properties(this.style);
        } catch (Exception ex) {
            buy = new Properties(this.style);
        }
    }

    //region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the Parcel layout, including the inherited error, download, schedule and
        // validationclub fields. The Parcel constructor below reads exactly this sequence, so both
        // must change together.
        dest.writeString(this.layout);
        dest.writeString(this.detail);
        this.style.writeToParcel(dest, flags);
        this.item.writeToParcel(dest, flags);
        this.song.writeToParcel(dest, flags);
        this.image.writeToParcel(dest, flags);
        this.artist.writeToParcel(dest, flags);
        this.album.writeToParcel(dest, flags);
        this.ranking.writeToParcel(dest, flags);
        this.price.writeToParcel(dest, flags);
        this.error.writeToParcel(dest, flags);
        this.buy.writeToParcel(dest, flags);
        this.share.writeToParcel(dest, flags);
        this.nodata.writeToParcel(dest, flags);
        this.wishlist.writeToParcel(dest, flags);
        this.download.writeToParcel(dest, flags);
        this.preview.writeToParcel(dest, flags);
        this.typedownload.writeToParcel(dest, flags);
        // The inherited schedule and validationclub are written last.
        this.schedule.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.validationclub ? 1 : 0));
    }

    /**
     * Unlike the other Parcel constructors in this package, this one is public. Callers can
     * rebuild a ModuleMusic directly from a Parcel as well as through CREATOR.
     */
    public ModuleMusic(Parcel in) {
        this.layout = in.readString();
        this.detail = in.readString();
        this.style = (Style) Style.CREATOR.createFromParcel(in);
        this.item = (Properties) Properties.CREATOR.createFromParcel(in);
        this.song = (Properties) Properties.CREATOR.createFromParcel(in);
        this.image = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
        this.artist = (Properties) Properties.CREATOR.createFromParcel(in);
        this.album = (Properties) Properties.CREATOR.createFromParcel(in);
        this.ranking = (Properties) Properties.CREATOR.createFromParcel(in);
        this.price = (Properties) Properties.CREATOR.createFromParcel(in);
        this.error = (Properties) Properties.CREATOR.createFromParcel(in);
        this.buy = (Properties) Properties.CREATOR.createFromParcel(in);
        this.share = (PropertiesShare) PropertiesShare.CREATOR.createFromParcel(in);
        this.nodata = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
        this.wishlist = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
        this.download = (PropertiesDownload) PropertiesDownload.CREATOR.createFromParcel(in);
        this.preview = (PropertiesPreview) PropertiesPreview.CREATOR.createFromParcel(in);
        this.typedownload = (Properties) Properties.CREATOR.createFromParcel(in);
        this.schedule = (PropertiesSchedule) PropertiesSchedule.CREATOR.createFromParcel(in);
        this.validationclub = in.readInt() != 0;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ModuleMusic createFromParcel(Parcel source) {
            return new ModuleMusic(source);
        }

        public ModuleMusic[] newArray(int size) {
            return new ModuleMusic[size];
        }
    };
    //endregion
}
