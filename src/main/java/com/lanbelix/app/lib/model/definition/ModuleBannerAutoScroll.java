package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.model.IFeed;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleBannerAutoScroll implements IFeed {

	// CAMPOS
	public String id;
	public ArrayList<ModuleBannerItem> items;

	// CONSTRUCTORES
	/**
	 * Parsear el objeto para la seccion BannerAutoScroll
	 * 
	 * @param json
	 *            objeto json
	 * 
	 * @throws JSONException
	 *             si ocurre algun error parseando los datos
	 */
	public ModuleBannerAutoScroll(final JSONObject json) throws JSONException {
		if (json == null) {return;}

		this.id = json.has("id") ? json.getString("id") : "";
		this.items = new ArrayList<ModuleBannerItem>();
		// A missing "items" key leaves an empty list, never null.
		if(json.has("items")){
			JSONArray itemsJSON = json.optJSONArray("items");
			if(itemsJSON==null){
				// un unico item viene como objeto en lugar de arreglo
				itemsJSON = new JSONArray();
				itemsJSON.put(json.getJSONObject("items"));
			}
			// Counts kept items only. For entries [valid, no image, valid] the positions are 0 and
			// 1, because a skipped entry does not use up a slot.
			int count = 0;
			for (int i = 0; i < itemsJSON.length(); i++) {
				// A bad entry is logged and skipped so one malformed item does not drop the rest.
				// An "items" value that is neither array nor object still throws above.
				try {
					ModuleBannerItem item = new ModuleBannerItem(itemsJSON.getJSONObject(i),count);
					if (Utilities.isURI(item.image)) {
						count++;
						this.items.add(item);
					}
				} catch (Exception e) {
					TBLog.i("com.lanbelix.app.base", " error definicion section ["+id+"] modules desc: "+e.getMessage());
				}
				
					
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
		dest.writeString(this.id);
		dest.writeTypedList(this.items);
	}

	/**
	 * Constructor privado que crea el objeto a partir de un <code>Parcel</code>
	 * .
	 * 
	 * @param in
	 *            parcel
	 */
	private ModuleBannerAutoScroll(final Parcel in) {
		this.id = in.readString();
		this.items = in.createTypedArrayList(ModuleBannerItem.CREATOR);
	}

	/**
	 * Estructura para crear usando objetos Parcelables.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public ModuleBannerAutoScroll createFromParcel(final Parcel source) {
			return new ModuleBannerAutoScroll(source);
		}

		@Override
		public ModuleBannerAutoScroll[] newArray(final int size) {
			return new ModuleBannerAutoScroll[size];
		}

	};

}
