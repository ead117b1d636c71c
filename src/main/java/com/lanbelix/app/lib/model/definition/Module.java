/*
 * Reads one module from JSON. Its string "type" is mapped to a ModuleItemType, and that type picks
 * which concrete module class parses the same JSON into the item field. The type name is also
 * written to a Parcel ahead of the item, so the reader can choose the matching creator to rebuild
 * it. Adding a type means adding its string mapping, a case in the JSON switch and a case in the
 * parcel switch, all naming the same class.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class Module implements IFeed {

    public String id;
    public String layout;
    public ModuleItemType type;
    /**
     * Holds the concrete module parsed from the same JSON object, typed only as IFeed so that any
     * module class fits.
     */
    public IFeed item;

    /**
     * A null object returns at once and leaves every field null. The style is passed to each
     * module class except the banner one.
     */
    public Module(JSONObject json, Style style) throws JSONException {

        if (json == null)
            return;

        // A missing "type" defaults to "m-list", so such a module becomes a LIST.
        String t = json.has("type") ? json.getString("type") : "m-list";

        this.id = json.has("id") ? json.getString("id") : "";
        // A missing "layout" defaults to "basic", and a missing "id" gives the empty string.
        this.layout = json.has("layout") ? json.getString("layout") : "basic";
        // Matching is exact and case-sensitive, and the first equal string wins. Any string not
        // listed falls through to IMAGE: "m-msisdn2" gives SUBSCRIPTION, while "M-LIST" or
        // "m-gallery" give IMAGE.
        this.type = t.equals("m-list") ? ModuleItemType.LIST
                : t.equals("m-msisdn") ? ModuleItemType.MSISDN
                : t.equals("m-pushswitch") ? ModuleItemType.PUSHSWITCH
                : t.equals("m-downloadlist") ? ModuleItemType.DOWNLOADLIST
                : t.equals("m-downloaddetail") ? ModuleItemType.DOWNLOADDETAIL
                : t.equals("m-videos") ? ModuleItemType.VIDEOS
                : t.equals("m-article") ? ModuleItemType.ARTICLE
                : t.equals("m-fotos") ? ModuleItemType.FOTOS
                : t.equals("m-verifymsisdn") ? ModuleItemType.VERIFYMSISDN
                : t.equals("m-downloadwallet") ? ModuleItemType.DOWNLOADWALLET
                : t.equals("m-msisdn2") ? ModuleItemType.SUBSCRIPTION
                : t.equals("m-unsubscription") ? ModuleItemType.UNSUBSCRIPTION
                : t.equals("m-download-wishlist") ? ModuleItemType.DOWNLOADWISHLIST
                : t.equals("m-banner-auto-scroll") ? ModuleItemType.BANNER
                : t.equals("m-auto-redirect") ? ModuleItemType.AUTOREDIRECT
                : t.equals("m-parental-control-age") ? ModuleItemType.PARENTALCONTROLAGE
                : t.equals("m-downloadlist-subscription") ? ModuleItemType.DOWNLOADLISTSUBSCRIPTION
                : t.equals("m-music-list") ? ModuleItemType.MUSICLIST
                : t.equals("m-music-detail") ? ModuleItemType.MUSICDETAIL
                : t.equals("m-video") ? ModuleItemType.VIDEO
                : t.equals("m-downloadwalletmusic") ? ModuleItemType.DOWNLOADWALLETMUSIC
                : t.equals("m-splash") ? ModuleItemType.SPLASH
                : ModuleItemType.IMAGE;

        // Each case builds the matching class from the whole JSON object. AUTOREDIRECT has no
        // case, so item stays null for that type.
        switch (this.type) {
            case LIST:
                this.item = new ModuleList(json, style);
                break;
            case MSISDN:
                this.item = new ModuleMsisdn(json, style);
                break;
            case IMAGE:
                this.item = new ModuleDefault(json, style);
                break;
            case VIDEOS:
                this.item = new ModuleVideos(json, style);
                break;
            case FOTOS:
                this.item = new ModuleFotos(json, style);
                break;
            case PUSHSWITCH:
                this.item = new ModulePushSwitch(json, style);
                break;
            case DOWNLOADLIST:
                this.item = new ModuleDownloadList(json, style);
                break;
            case VERIFYMSISDN:
                this.item = new ModuleVerifyMsisdn(json, style);
                break;
            case DOWNLOADDETAIL:
                this.item = new ModuleDownloadDetail(json, style);
                break;
            case DOWNLOADWALLET:
                this.item = new ModuleDownloadWallet(json, style);
                break;
            case ARTICLE:
                this.item = new ModuleArticle(json, style);
                break;
            case SUBSCRIPTION:
                this.item = new ModuleSubscription(json, style);
                break;
            case UNSUBSCRIPTION:
                this.item = new ModuleUnsubscription(json, style);
                break;
            case DOWNLOADWISHLIST:
                this.item = new ModuleWishlist(json, style);
                break;
            case BANNER:
                // The banner module is the only one built without the style.
                this.item = new ModuleBannerAutoScroll(json);
                break;
            case PARENTALCONTROLAGE:
                this.item = new ModuleParentalControlAge(json, style);
                break;
            case DOWNLOADLISTSUBSCRIPTION:
                this.item = new ModuleDownloadListSubscription(json, style);
                break;
            case MUSICLIST:
                this.item = new ModuleDownloadMusicList(json, style);
                break;
            case MUSICDETAIL:
                this.item = new ModuleDownloadMusicDetail(json, style);
                break;
            case VIDEO:
                this.item = new ModuleVideo(json, style);
                break;
            case SPLASH:
                this.item = new ModuleSplash(json, style);
                break;
            case DOWNLOADWALLETMUSIC:
                this.item = new ModuleDownloadWalletMusic(json, style);
                break;
        }

    }

    /**
     * The item writes its fields inline with no marker of its own. The reader relies on the type
     * name written before it to choose the matching creator, so the type must come first. A
     * null item (AUTOREDIRECT) writes nothing, and the reader leaves it null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // id and layout come first, then the type name, matching the read order in the parcel
        // constructor.
        parcel.writeString(this.id);
        parcel.writeString(this.layout);
        // Storing name() lets ModuleItemType.valueOf recover the constant on the reading side.
        parcel.writeString(this.type == null ? null : this.type.name());
        if (this.item != null)
            this.item.writeToParcel(parcel, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Footer's createTypedArrayList uses this creator to rebuild each module.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
        @Override
        public Module createFromParcel(Parcel source) {
            return new Module(source);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };

    /**
     * Reads id, layout and type in the order they were written, then hands the rest of the parcel
     * to the creator chosen by the type.
     */
    private Module(Parcel source) {

        this.id = source.readString();
        this.layout = source.readString();
        // A name that matches no constant raises IllegalArgumentException, which is caught and
        // leaves type null.
        try {
            this.type = ModuleItemType.valueOf(source.readString());
        }
        catch (IllegalArgumentException e) {
            this.type = null;
        }

        // Each case must name the same class the JSON switch built for that type. Otherwise the
        // creator would read another class's layout and misalign every later field in the parcel.
        switch (this.type) {
            case LIST:
                // The result of createFromParcel is cast to IFeed so it can be stored in item.
                this.item = (IFeed) ModuleList.CREATOR.createFromParcel(source);
                break;
            case MSISDN:
                this.item = (IFeed) ModuleMsisdn.CREATOR.createFromParcel(source);
                break;
            case IMAGE:
                this.item = (IFeed) ModuleDefault.CREATOR.createFromParcel(source);
                break;
            case VIDEOS:
                this.item = (IFeed) ModuleVideos.CREATOR.createFromParcel(source);
                break;
            case FOTOS:
                this.item = (IFeed) ModuleFotos.CREATOR.createFromParcel(source);
                break;
            case PUSHSWITCH:
                this.item = (IFeed) ModulePushSwitch.CREATOR.createFromParcel(source);
                break;
            case DOWNLOADLIST:
                this.item = (IFeed) ModuleDownloadList.CREATOR.createFromParcel(source);
                break;
            case VERIFYMSISDN:
                this.item = (IFeed) ModuleVerifyMsisdn.CREATOR.createFromParcel(source);
                break;
            case DOWNLOADDETAIL:
                this.item = (IFeed) ModuleDownloadDetail.CREATOR.createFromParcel(source);
                break;
            case DOWNLOADWALLET:
                this.item = (IFeed) ModuleDownloadWallet.CREATOR.createFromParcel(source);
                break;
            case ARTICLE:
                this.item = (IFeed) ModuleArticle.CREATOR.createFromParcel(source);
                break;
            case SUBSCRIPTION:
                this.item = (IFeed) ModuleSubscription.CREATOR.createFromParcel(source);
                break;
            case UNSUBSCRIPTION:
                this.item = (IFeed) ModuleUnsubscription.CREATOR.createFromParcel(source);
                break;
            case DOWNLOADWISHLIST:
                this.item = (IFeed) ModuleWishlist.CREATOR.createFromParcel(source);
                break;
            case BANNER:
                this.item = (IFeed) ModuleBannerAutoScroll.CREATOR.createFromParcel(source);
                break;
            case PARENTALCONTROLAGE:
                this.item = (IFeed) ModuleParentalControlAge.CREATOR.createFromParcel(source);
                break;
            case DOWNLOADLISTSUBSCRIPTION:
                this.item = (IFeed) ModuleDownloadListSubscription.CREATOR.createFromParcel(source);
                break;
            case MUSICLIST:
                this.item = (IFeed) ModuleDownloadMusicList.CREATOR.createFromParcel(source);
                break;
            case MUSICDETAIL:
                this.item = (IFeed) ModuleDownloadMusicDetail.CREATOR.createFromParcel(source);
                break;
            case VIDEO:
                this.item = (IFeed) ModuleVideo.CREATOR.createFromParcel(source);
                break;
            case DOWNLOADWALLETMUSIC:
                this.item = (IFeed) ModuleDownloadWalletMusic.CREATOR.createFromParcel(source);
                break;
            case SPLASH:
                this.item = (IFeed) ModuleSplash.CREATOR.createFromParcel(source);
                break;
            // AUTOREDIRECT lands here and reads no further data from the parcel.
            default:
                break;
        }


    }
}
