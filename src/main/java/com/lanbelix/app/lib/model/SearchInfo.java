/*
 * Carries the parameters of one search request. Each public constructor fills a different subset
 * of fields and sets type to mark the kind of search: "all", "music", "download" or "suscription".
 * The object travels through an Android Parcel, with the ten strings and the prioritized flag
 * written and read in the same order.
 */
package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Informacion necesaria para controlar la busqueda
*/
public class SearchInfo implements IFeed
{
    // Inicio de variables publicas
	public String		text, types, sort, categories, excategories, suggestions, data;
	/**
	 * Every constructor assigns type itself, so this initializer is always overwritten.
	 */
	public String			type = "download";							// Tipo de busqueda - download - suscription - all - music
	public String 		typeAssents, portal_id;
	
	// Fin de variables publicas
	
    /** Flag que indica si la busqueda debe ser priorizada por categoria */
	public boolean			prioritized;								// Priorizar

	public SearchInfo(String search)
	{
		text = search;
		data= "";
		type = "all";
	}
	
	/**
	 * Leaves data null, unlike the other public constructors, which set it to an empty string.
	 */
	public SearchInfo(String search, String portalId, String assets)
	{
		text = search;
		typeAssents = assets;
		portal_id = portalId; 
		type = "music";
	}
	
	/**
	 * Arguments are stored as assigned: excate goes to suggestions and id goes to excategories.
	 */
	public SearchInfo(String txt, String typ, String cat, String fmt, boolean priority, String excate, String id)
	{
		text = txt;
		types = typ;
		sort = fmt;
		categories = cat;
		prioritized = priority;
		suggestions = excate;
		excategories = id;
		data= "";
		type = "download";
	}

	public SearchInfo(String search, String id){
		text = search;
		data = id;
		type = "suscription";
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
    /**
     * Methodo response to write data
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
		dest.writeString(text);
		dest.writeString(types);
		dest.writeString(sort);
		dest.writeString(categories);
		dest.writeString(excategories);
		dest.writeString(suggestions);
		dest.writeString(data);
		dest.writeString(type);
		dest.writeString(typeAssents);
		dest.writeString(portal_id);
		// writeByte stores the value in a full int slot of the Parcel, so the readInt in the
		// Parcel constructor consumes exactly this entry.
		dest.writeByte((byte) (prioritized ? 1 : 0));
		
    }

    /**
     * Creator
    */
    public static final Creator CREATOR = new Parcelable.Creator(){
    	@Override
    	public SearchInfo createFromParcel(Parcel in){		
			return new SearchInfo(in);
		}
		@Override
		public SearchInfo[] newArray(int size)
		{
			return new SearchInfo[size];
		}
	};
    
	/**
	 * Constructor privado utilizado por el creator
	 */
	private SearchInfo(Parcel source)
	{
		text = source.readString();
		types = source.readString();
		sort = source.readString();
		categories = source.readString();
		excategories = source.readString();
		suggestions = source.readString();
		data = source.readString();
		type = source.readString();
		typeAssents = source.readString();
		portal_id = source.readString();
		prioritized = source.readInt() != 0;
	}
	
}
