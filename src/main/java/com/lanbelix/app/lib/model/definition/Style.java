/*
 * Resolves text and background styling from a JSON definition, optionally inherits unset values
 * from a parent Style, and carries the result across parcels. The private process method reads the
 * "font", "foreground" and "background" objects into string fields and turns a background radius
 * percentage into pixels. The constructors then fill gaps from the parent, either for every
 * inheritable field or only for the groups selected by the FONT_SIZE to BACK_COLOR flags.
 * backgroundRadius is never taken from a parent.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.util.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class Style implements IFeed {

    public String fontSize = "";
    public String foreColor = "";
    public String backgroundColor = "";
    public String fontFamily = "";
    public String fontStyle = "";
    public String backgroundType = "solid";
    public String backgroundJson = "";
    public int backgroundRadius;

    public Style() {
        this.fontSize = "";
        this.foreColor = "";
        this.backgroundColor = "";
        this.fontFamily = "";
        this.fontStyle = "";
        this.backgroundType = "solid";
        this.backgroundJson = "";
        this.backgroundRadius = 0;
    }

    /**
     * With a null object every field keeps its declared initial value: empty strings, a "solid"
     * background type and a radius of 0.
     */
    public Style(JSONObject obj) throws JSONException {
        this.process(obj);
    }

    /**
     * Copies from parent each of the seven string fields that Utilities.hasValue reports as unset
     * after parsing. parent must be non-null whenever a field is left unset, including when obj is
     * null.
     */
    public Style(JSONObject obj, Style parent) throws JSONException {
        this.process(obj);
        if (!Utilities.hasValue(this.fontSize)) this.fontSize = parent.fontSize;
        if (!Utilities.hasValue(this.foreColor)) this.foreColor = parent.foreColor;
        if (!Utilities.hasValue(this.fontStyle)) this.fontStyle = parent.fontStyle;
        if (!Utilities.hasValue(this.fontFamily)) this.fontFamily = parent.fontFamily;
        if (!Utilities.hasValue(this.backgroundColor)) this.backgroundColor = parent.backgroundColor;
        if (!Utilities.hasValue(this.backgroundJson))
            this.backgroundJson = parent.backgroundJson;
        if (!Utilities.hasValue(this.backgroundType)) this.backgroundType = parent.backgroundType;
    }

    /**
     * Inherits only the groups whose bit is set in conditional. For example, FORE_COLOR |
     * BACK_COLOR = 18 fills a missing fore color and the three background strings, while font
     * size, style and family stay as parsed.
     */
    public Style(JSONObject obj, Style parent, int conditional) throws JSONException {
        this.process(obj);
        boolean c1 = (conditional & Style.FONT_SIZE) == Style.FONT_SIZE;
        boolean c2 = (conditional & Style.FORE_COLOR) == Style.FORE_COLOR;
        boolean c3 = (conditional & Style.FONT_STYLE) == Style.FONT_STYLE;
        boolean c4 = (conditional & Style.FONT_FAMILY) == Style.FONT_FAMILY;
        boolean c5 = (conditional & Style.BACK_COLOR) == Style.BACK_COLOR;

        if (!Utilities.hasValue(this.fontSize) && c1) this.fontSize = parent.fontSize;
        if (!Utilities.hasValue(this.foreColor) && c2) this.foreColor = parent.foreColor;
        if (!Utilities.hasValue(this.fontStyle) && c3) this.fontStyle = parent.fontStyle;
        if (!Utilities.hasValue(this.fontFamily) && c4) this.fontFamily = parent.fontFamily;
        if (c5) {
            if (!Utilities.hasValue(this.backgroundColor)) this.backgroundColor = parent.backgroundColor;
            if (!Utilities.hasValue(this.backgroundJson))
                this.backgroundJson = parent.backgroundJson;
            if (!Utilities.hasValue(this.backgroundType))
                this.backgroundType = parent.backgroundType;
        }
    }

    /**
     * Builds a style from parent without any JSON. Each selected group is copied whether or not
     * the parent's value is set, and unselected fields keep their declared initial values. A
     * conditional of 0 therefore yields the same values as the no-argument constructor.
     */
    public Style(Style parent, int conditional) {
        boolean c1 = (conditional & Style.FONT_SIZE) == Style.FONT_SIZE;
        boolean c2 = (conditional & Style.FORE_COLOR) == Style.FORE_COLOR;
        boolean c3 = (conditional & Style.FONT_STYLE) == Style.FONT_STYLE;
        boolean c4 = (conditional & Style.FONT_FAMILY) == Style.FONT_FAMILY;
        boolean c5 = (conditional & Style.BACK_COLOR) == Style.BACK_COLOR;
        if (c1) this.fontSize = parent.fontSize;
        if (c2) this.foreColor = parent.foreColor;
        if (c3) this.fontStyle = parent.fontStyle;
        if (c4) this.fontFamily = parent.fontFamily;
        if (c5) {
            this.backgroundColor = parent.backgroundColor;
            this.backgroundJson = parent.backgroundJson;
            this.backgroundType = parent.backgroundType;
        }
    }

    private void process(JSONObject obj) throws JSONException {
        if (obj == null) return;

        // These defaults apply only to a non-null obj. fontFamily starts as "default", which the
        // final step clears unless the font object supplies another family.
        this.fontFamily = "default";
        this.backgroundType = "solid";
        this.backgroundRadius = 0;

        JSONObject font = obj.has("font") ? obj.getJSONObject("font") : null;
        JSONObject foreground = obj.has("foreground") ? obj.getJSONObject("foreground") : null;
        JSONObject background = obj.has("background") ? obj.getJSONObject("background") : null;

        // A font object sets all four font fields, so any key missing inside it yields an empty
        // string, which the parent-aware constructors may then fill.
        if (font != null) {
            this.fontSize = font.has("size") ? font.getString("size") : "";
            this.foreColor = font.has("color") ? font.getString("color") : "";
            this.fontStyle = font.has("style") ? font.getString("style") : "";
            this.fontFamily = font.has("family") ? font.getString("family") : "";
        }
        // A foreground object is read after font and replaces foreColor even when it has no color
        // key. For example, {"font":{"color":"A"},"foreground":{}} leaves foreColor empty.
        if (foreground != null) {
            this.foreColor = foreground.has("color") ?  foreground.getString("color") : "";
        }

        if (background != null) {
            this.backgroundColor = background.has("color") ? background.getString("color") : "";
            this.backgroundType = background.has("type") ? background.getString("type") : "solid";
            // radius is a percentage of ConfigManager.getWidth(), truncated to an int: radius 5 on
            // a width of 1080 gives 5 * 1080 / 100 = 54. Zero or negative values leave
            // backgroundRadius at 0.
            Double percentage = background.has("radius") ? background.getDouble("radius") : 0;
            try {
                if (percentage > 0) {
                    percentage = (percentage * ConfigManager.getWidth()) / 100;
                    this.backgroundRadius = percentage.intValue();
                }
            } catch (Exception e) {
            }
            this.backgroundJson = background.toString();
        }

        // The comparison is case-insensitive, so "Default" also clears the field. fontStyle is
        // non-null here because it starts from its declared empty string.
        if (this.fontFamily.toLowerCase().equals("default")) this.fontFamily = "";
        if (this.fontStyle.toLowerCase().equals("default")) this.fontStyle = "";
    }


    /**
     * Bit flags for the conditional constructors. Each is a distinct power of two, so they combine
     * with | and are tested with &.
     */
    public final static int FONT_SIZE = 1;
    public final static int FORE_COLOR = 2;
    public final static int FONT_STYLE = 4;
    public final static int FONT_FAMILY = 8;
    public final static int BACK_COLOR = 16;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes size, fore color, family and style, then background color, type, JSON and radius.
        // Style(Parcel) reads in this same order, so both must change together.
        dest.writeString(this.fontSize);
        dest.writeString(this.foreColor);
        dest.writeString(this.fontFamily);
        dest.writeString(this.fontStyle);

        dest.writeString(this.backgroundColor);
        dest.writeString(this.backgroundType);
        dest.writeString(this.backgroundJson);
        dest.writeInt(backgroundRadius);
    }

    public Style(Parcel parcel) {
        this.fontSize = parcel.readString();
        this.foreColor = parcel.readString();
        this.fontFamily = parcel.readString();
        this.fontStyle = parcel.readString();

        this.backgroundColor = parcel.readString();
        this.backgroundType = parcel.readString();
        this.backgroundJson = parcel.readString();
        this.backgroundRadius = parcel.readInt();
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Style createFromParcel(Parcel source) {
            return new Style(source);
        }

        public Style[] newArray(int size) {
            return new Style[size];
        }
    };
}
