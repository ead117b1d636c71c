/*
 * Records a navigated target together with its extras Bundle, taking id from the Bundle's "id"
 * string. It is parceled as target, then id, then the Bundle written inline and read back through
 * Bundle.CREATOR.
 */
package com.lanbelix.app.lib.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.util.Utilities;

/**
 * Informacion que se agregara al historico de acciones realizadas
*/
public class SectionLoaded implements IFeed
{
	/**
	 * Variables publicas
	 */
	// Inicio
	public String 			id, target;
	public Bundle extras;
	
	// Fin
	public SectionLoaded(String trg, Bundle fmt)
	{
		target = trg;
		extras = fmt;
		id = "";
		// id stays empty when extras is null or its "id" entry has no value.
		if (extras != null) id = Utilities.hasValue(extras.getString("id")) ? extras.getString("id") : "";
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
		dest.writeString(target);
		dest.writeString(id);
		// extras must be non-null whenever the object is parceled, since its own writeToParcel is
		// called directly.
		extras.writeToParcel(dest, flags);
    }

    /**
     * Creator
    */
    public static final Creator CREATOR = new Parcelable.Creator(){
    	@Override
    	public SectionLoaded createFromParcel(Parcel in){		
			return new SectionLoaded(in);
		}
		@Override
		public SectionLoaded[] newArray(int size)
		{
			return new SectionLoaded[size];
		}
	};
    
	/**
	 * Constructor privado utilizado por el creator
	 */
	private SectionLoaded(Parcel source)
	{
		target = source.readString();
		id = source.readString();
		// The Bundle is read right after id, mirroring the write order.
		extras = Bundle.CREATOR.createFromParcel(source);
	}
	
}
