/*
 * Builds an article module's display settings from a JSON object and carries them across Android
 * Parcels. The constructor first resolves this module's Style from an optional "style" object plus
 * the caller's parent style, then hands that resolved style to each text part (headline,
 * published, source, summary, body, category) as its fallback, while the photo gets no style.
 * writeToParcel and the private Parcel constructor must move the fields in the same order, and
 * CREATOR is the entry point for the Parcel side.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleArticle implements IFeed {

    // CAMPOS
    public String data;

    public Style style;
    
    public PropertiesImage photo;
    public PropertiesStyle headline;
    public PropertiesStyle published;
    
    public PropertiesStyle source;
    public PropertiesStyle summary;
    public PropertiesBody body;
    public PropertiesStyle category;
    
 // CONSTRUCTORES

    /**
     * Parsear el objeto para la seccion Article
     * 
     * @param json
     *            objeto json
     * 
     * @throws JSONException
     *             si ocurre algun error parseando los datos
     */
    public ModuleArticle(final JSONObject json,final Style parentStyle) throws JSONException {
        // A null object returns before any field is set, so every field stays null.
        if (json == null) {return;}
        
        this.data = json.has("data") ? json.getString("data") : "";

        // The style must be built before the parts below, because each of them receives
        // this.style; when "style" is absent, null is passed and parentStyle is the only source
        // given.
        this.style = new Style(json.has("style") ? json.getJSONObject("style") : null,parentStyle );
        
        // An absent key still yields a default object rather than null, so writeToParcel has a
        // target for every part.
        this.photo = json.has("photo") ? new PropertiesImage(json.getJSONObject("photo")) :  new PropertiesImage();
        this.headline = json.has("headline") ? new PropertiesStyle(json.getJSONObject("headline"),this.style) : new PropertiesStyle(this.style);
        this.published = json.has("published") ? new PropertiesStyle(json.getJSONObject("published"),this.style) : new PropertiesStyle(this.style);
        
        this.source = json.has("source") ? new PropertiesStyle(json.getJSONObject("source") ,this.style) : new PropertiesStyle(this.style);
        this.summary = json.has("summary") ? new PropertiesStyle(json.getJSONObject("summary") ,this.style) : new PropertiesStyle(this.style);
        this.body = json.has("body") ? new PropertiesBody(json.getJSONObject("body") ,this.style) :  new PropertiesBody(this.style);
        this.category = json.has("category") ? new PropertiesStyle(json.getJSONObject("category") ,this.style) :  new PropertiesStyle(this.style);
        
    }
 
    // IMPLEMENTACION PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here is data, style, photo, headline, published, source, summary, body,
        // category; the Parcel constructor reads exactly this sequence, so adding or moving a
        // field needs the same change in both places.
        dest.writeString(this.data);
        this.style.writeToParcel(dest, flags);
        this.photo.writeToParcel(dest, flags);
        this.headline.writeToParcel(dest, flags);
        this.published.writeToParcel(dest, flags);
        this.source.writeToParcel(dest, flags);
        this.summary.writeToParcel(dest, flags);
        this.body.writeToParcel(dest, flags);
        this.category.writeToParcel(dest, flags);
    }

    /**
     * Constructor privado que crea el objeto a partir de un
     * <code>Parcel</code>.
     * 
     * @param in
     *            parcel
     */
    private ModuleArticle(final Parcel in) {
        this.data = in.readString();
        // Each nested creator consumes its own slice of the parcel, so these reads only line up if
        // every nested writeToParcel wrote what its creator reads.
        this.style = (Style) Style.CREATOR.createFromParcel(in);
        this.photo = (PropertiesImage) PropertiesImage.CREATOR.createFromParcel(in);
        this.headline = (PropertiesStyle) PropertiesStyle.CREATOR.createFromParcel(in);
        this.published = (PropertiesStyle) PropertiesStyle.CREATOR.createFromParcel(in);
        this.source = (PropertiesStyle) PropertiesStyle.CREATOR.createFromParcel(in);
        this.summary = (PropertiesStyle) PropertiesStyle.CREATOR.createFromParcel(in);
        this.body = (PropertiesBody) PropertiesBody.CREATOR.createFromParcel(in);
        this.category = (PropertiesStyle) PropertiesStyle.CREATOR.createFromParcel(in);
    }

    /**
     * Estructura para crear usando objetos Parcelables.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
        @Override
        public ModuleArticle createFromParcel(final Parcel source) {
            return new ModuleArticle(source);
        }
        
        @Override
        public ModuleArticle[] newArray(final int size) {
            return new ModuleArticle[size];
        }
        
    };
    
}
