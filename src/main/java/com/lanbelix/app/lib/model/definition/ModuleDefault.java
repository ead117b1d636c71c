package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.IFeed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleDefault implements IFeed {

    // CAMPOS
    public String id;
    public String source;
    public String target;
    public ArrayList<Region> areas;

    // CONSTRUCTORES
    public ModuleDefault() {
        this.source = "";
        this.areas = new ArrayList<Region>();
    }

    /**
     * Parsear el objeto para la seccion Base
     * 
     * @param json
     *            objeto json
     * 
     * @throws JSONException
     *             si ocurre algun error parseando los datos
     */
    public ModuleDefault(final JSONObject json, final Style payloadStyle) throws JSONException {
        
        // A null json leaves every field null, unlike the no-argument constructor.
        if (json == null) {return;}

        this.id = json.has("id") ? json.getString("id") : "";
        this.target = json.has("target") ? json.getString("target") : "";
        this.source = json.has("source") ? json.getString("source") : "";
        
        this.areas = new ArrayList<Region>();

        if(json.has("areas")){
            JSONArray areasJSON = json.optJSONArray("areas");
            if(areasJSON==null){
                // una unica area viene como objeto en lugar de arreglo
                areasJSON = new JSONArray();
                // getJSONObject throws JSONException when "areas" is neither array nor object, so
                // the whole parse fails.
                JSONObject areaJSON = json.getJSONObject("areas");
                if(areaJSON!=null){
                    areasJSON.put(areaJSON);
                }
            }
            // There is no per-area try, so one Region that fails to parse aborts the whole
            // constructor.
            for (int i = 0; i < areasJSON.length(); i++) {
                this.areas.add(new Region(areasJSON.getJSONObject(i)));
            }
        
        }

    }

    // IMPLEMENTACION PARCELABLE

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // id, target, source and areas go into the parcel, in the order the Parcel constructor reads
        // them.
        dest.writeString(this.id);
        dest.writeString(this.target);
        dest.writeString(this.source);
        dest.writeList(this.areas);
    }

    /**
     * Constructor privado que crea el objeto a partir de un
     * <code>Parcel</code>.
     * 
     * @param in
     *            parcel
     */
    private ModuleDefault(final Parcel in) {
        this.id = in.readString();
        this.target = in.readString();
        this.source = in.readString();
        this.areas = new ArrayList<Region>();
        in.readList(this.areas, Region.class.getClassLoader());
    }

    /**
     * Estructura para crear usando objetos Parcelables.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        
        @Override
        public ModuleDefault createFromParcel(final Parcel source) {
            return new ModuleDefault(source);
        }
        
        @Override
        public ModuleDefault[] newArray(final int size) {
            return new ModuleDefault[size];
        }
        
    };
    
}
