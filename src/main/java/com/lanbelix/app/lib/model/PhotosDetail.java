package com.lanbelix.app.lib.model;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase Items de la seccion Imagenes, donde se almacena todos los lbumes
 */
public class PhotosDetail implements IFeed
{
	public int	count;
	public ArrayList<Photo>	photos;

	/* Fin de Campos */
	
	/**
	 * Constructor do nothing
	 */
	public PhotosDetail(){}
	
	/**
	 * Constructor
	 * @param jsonobject
	 */
	public PhotosDetail(JSONObject jsonobject) throws JSONException
	{
		// A null object leaves photos null and count 0.
		if (jsonobject == null) return;

		// Aqui iran las conversiones
		count = jsonobject.has("count") ? jsonobject.getInt("count") : 0;
		photos = new ArrayList<Photo>();
		if (jsonobject.has("photo"))
		{
			// Obtenemos los elementos
			JSONArray rarray= jsonobject.optJSONArray("photo");
			// optJSONArray returns null when "photo" is a single object, so it is wrapped in a
			// one-element array.
			if (rarray == null)
			{
				// un solo elemento enviado como objeto
				rarray = new JSONArray();
				rarray.put(jsonobject.getJSONObject("photo"));
			}
			
			// recorremos para obtener los enviados
			for (int i=0; i < rarray.length(); i++)
				photos.add(new Photo(rarray.getJSONObject(i)));
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * No escribe nada en el Parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}
	
}
