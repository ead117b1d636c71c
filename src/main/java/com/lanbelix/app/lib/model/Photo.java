/*
 * Holds one image entry built either from explicit values or from a JSON object, and moves it
 * through an Android Parcel. The value constructors differ in whether areas or trackid is
 * supplied, and each fills the other with an empty default. Only the six string fields go into the
 * Parcel, in the same order on write and read. areas is therefore not carried, and the Parcel
 * constructor leaves it null.
 */
package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.model.definition.Region;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase que contiene la informacion acerca de una imagen
 */
public class Photo implements IFeed
{
	// Inicio de campos
	public String	id, source, target, photo_url, description, trackid;
	public ArrayList<Region> areas;
	// Fin de campos

	public Photo(String _id, String _source, String _target, ArrayList<Region> _areas)
	{
		this.id = _id;
		this.source = _source;
		this.target = _target;
		this.areas = _areas;
		// trackid is set to empty rather than left null when the caller supplies areas instead.
		this.trackid = "";
	}
	
	public Photo(String _id, String _source, String _target, String _trackid)
	{
		this.id = _id;
		this.source = _source;
		this.target = _target;
		this.trackid = _trackid;
		// A fresh empty list, so callers can add regions without a null check.
		this.areas = new ArrayList<Region>();
	}
	public Photo(String _id, String _source, String _target)
	{
		this.id = _id;
		this.source = _source;
		this.target = _target;
		this.trackid = "";
		this.areas = new ArrayList<Region>();
	}
	
	/**
	 * Constructor
	 * @param jsonobject
	 */
	public Photo(JSONObject jsonobject) throws JSONException
	{
		// A null JSON object leaves every field, including areas, null.
		if (jsonobject == null) return;

		// Aqui iran las conversiones
		id = jsonobject.has("id") ? jsonobject.getString("id") : "";
		source = jsonobject.has("source") ? jsonobject.getString("source") : "";
		target = jsonobject.has("target") ?  jsonobject.getString("target") : "";
		photo_url =  jsonobject.has("photo_url") ? jsonobject.getString("photo_url") : "";
		description = jsonobject.has("description") ? jsonobject.getString("description") : "";
		trackid = jsonobject.has("trackid") ? jsonobject.getString("trackid") : "";
		
		// JSON input never carries regions here, so areas always starts empty.
		areas = new ArrayList<Region>();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Empaca el objeto
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The order here must match the reads in the Parcel constructor.
		dest.writeString(id);
		dest.writeString(source);
		dest.writeString(target);
		dest.writeString(photo_url);
		dest.writeString(description);
		dest.writeString(trackid);
	}
	/**
	 * Crea el objeto usando un Parcels
	 */
	public static final Parcelable.Creator CREATOR =new Parcelable.Creator(){
		@Override
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		@Override
		public Photo[] newArray(int size){
			return new Photo[size];	
		}
	};

	/**
	 * Constructor privado utilizado por el creator
	 */
	private Photo(Parcel source)
	{
		id = source.readString();
		// The parameter named source shadows the field, so this. is required to assign the field.
		this.source = source.readString();
		target = source.readString();
		photo_url =  source.readString();
		description = source.readString();
		trackid = source.readString();
	}

}
