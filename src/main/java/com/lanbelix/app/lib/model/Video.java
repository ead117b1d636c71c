package com.lanbelix.app.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase Video
 */
public class Video implements IFeed
{
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Clasificacion de duracion del Video.
	 */
	public String	duration;							

	/**
	 * Clasificacion de audiencia
	 */
	public String	audience;								
	
	/**
	 * Clasificacion de contenido.
	 */
	public String	category;									
	
	/**
	 * Descripcion del Video.
	 */
	public String	description;								
	
	/**
	 * Fotografia del Video.
	 */
	public String	photo;

	/**
	 * Reproductor del Video.
	 */
	public String	player;										
	
	/**
	 * ID del Video.
	 */
	public String	id;										
	
	/**
	 * Titulo del Video.
	 */
	public String	title;									
	
	/**
	 * Proveedor del Video.
	 */
	public String	provider;
	
	/**
	 * Fecha del Video.
	 */
	public Date		published;
	
	/**
	 * Define el tipo de video
	 */
	public String source;
	
	/**
	 * Determina si el video es bloqueado en dispositivo.
	 */
	public boolean			blocked;								
	// Fin

	/**
	 * Constructor
	 */
	public Video(JSONObject jsonobject, String provid) throws JSONException
	{
		// A null object leaves every field null and blocked false.
		if (jsonobject == null) return;

		// Aqui iran las conversiones
		id = jsonobject.has("id") ? jsonobject.getString("id") : "";
		title = jsonobject.has("title") ? jsonobject.getString("title") : "";
		photo = jsonobject.has("photo") ? jsonobject.getString("photo") : "";
		audience = jsonobject.has("audience") ?  jsonobject.getString("audience") : "";
		// A missing "duration" gives "00:00". Otherwise the int is passed through
		// Utilities.SecondsToTime.
		duration = jsonobject.has("duration") ? Utilities.SecondsToTime(jsonobject.getInt("duration")) : "00:00";
		description = jsonobject.has("description") ?  jsonobject.getString("description") : "";
		category =  jsonobject.has("category") ?  jsonobject.getString("category") : "";
		source = jsonobject.has("source") ? jsonobject.getString("source") : "";
		blocked = jsonobject.has("blocked") ? jsonobject.getBoolean("blocked") : false;
		// player stays "" unless a "player" object has "mobile". A "player" value that is not an
		// object makes getJSONObject throw out of the constructor.
		player = "";
		provider = provid;
	
		String sDate = jsonobject.has("published") ? jsonobject.getString("published") : "";
		try
		{
			// The first parse expects a numeric offset after the seconds. If it fails, the parse
			// is retried with " -0000" appended. If that also fails, the first error is logged and
			// published stays null.
			if (Utilities.hasValue(sDate)) published = formatter.parse(sDate);
		}
		catch (ParseException ex)
		{
			try
			{
				published = formatter.parse(sDate + " -0000");
			}
			catch (ParseException ex1)
			{
				TBLog.e("com.lanbelix.app.base", ex.getMessage(),  ex1);
			}
		}

		JSONObject jsonPlayer =  jsonobject.has("player") ? jsonobject.getJSONObject("player") : null;
		if (jsonPlayer != null)
		{
			player =  jsonPlayer.has("mobile") ? jsonPlayer.getString("mobile") : "";
		}
	}

	/**
	 * Obtiene una fecha de publicacion con formato
	 * @param format Formato de fecha.
	 * @param locale Designador de cadena predefinida de una localizacin.
	 * @return Fecha formateada.
	 */
	public String getPublishedFormattedDate(String format, Locale locale)
	{
    	// Callers must only use this once published is set, because it stays null when no date was
    	// parsed.
    	SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		return sdf.format(published);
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
		// The write order must match Video(Parcel) field for field. blocked sits between category
		// and provider.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(photo);
		dest.writeString(audience);
		dest.writeString(duration);
		dest.writeString(description);
		dest.writeString(player);
		dest.writeString(category);
		dest.writeByte((byte) (blocked ? 1 : 0));
		dest.writeString(provider);
		dest.writeString(source);
		// An empty string stands for no date, and the reader then leaves published null.
		if (Utilities.hasValue(published)) dest.writeString(formatter.format(published));
		else  dest.writeString("");
	}

	/**
	 * Crea el objeto usando un Parcels
	 */
	public static final Parcelable.Creator CREATOR =
	new Parcelable.Creator()
	{
		/**
		 * Crea un Video de un Parcel
		 */
		@Override
		public Video createFromParcel(Parcel in)
		{
			return new Video(in);
		}
	
		/**
		 * Crea un arreglo de Videos de un Parcel
		 */
		@Override
		public Video[] newArray(int size)
		{
			return new Video[size];
		}
	};
	
	/**
	 * Constructor privado utilizado por el creator
	 */
	private Video(Parcel source)
	{
		id = source.readString();
		title = source.readString();
		photo = source.readString();
		audience = source.readString();
		duration = source.readString();
		description = source.readString();
		player = source.readString();
		category = source.readString();
		blocked = source.readInt() != 0;
		provider = source.readString();
		// The parameter named source hides the field, so this. is needed to reach the field.
		this.source = source.readString();
		try
		{
			String sDate = source.readString();
			// The parcelled date is formatter output, so it is parsed with no suffix. A failure is
			// logged and published stays null.
			if (Utilities.hasValue(sDate)) published = formatter.parse(sDate);
		}
		catch (ParseException e)
		{            
			TBLog.e("com.lanbelix.app.base", e.getMessage(),  e);
		}
	}
}
