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
 * Clase Items de la seccion Imagenes, donde se almacena todos los lbumes
 */
public class Photos implements IFeed
{
	final private static String TAG = "Gallery";
	private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	/**
	 *	Id del registro.
	 */
	public String	id;
	
	/**
	 * Titulo.
	 */
	public String	title;
	
	/**
	 * Descripcion de contenido.
	 */
	public String	description;
	
	/**
	 * Canal.
	 */
	public String	channel;
	
	/**
	 * Foto.
	 */
	public String	photo;
	
	/**
	 * Fecha de publicacion.
	 */
	public Date		published;
	
	/**
	 * Url
	 */
	public String url;
	// Fin de campos
	
	/**
	 * Constructor
	 * @param jsonobject
	 */
	public Photos(JSONObject jsonobject) throws JSONException
	{
		if (jsonobject == null) return;

		// Aqui iran las conversiones
		id = jsonobject.has("id") ? jsonobject.getString("id") : "";
		title = jsonobject.has("title") ? jsonobject.getString("title") : "";
		photo= jsonobject.has("photo") ? jsonobject.getString("photo") : "";
		description = jsonobject.has("description") ? jsonobject.getString("description") : "";
		channel = jsonobject.has("channel") ? jsonobject.getString("channel") : "";

		// A missing "published" gives "", which skips parsing and leaves published null.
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
		
		url = jsonobject.has("url") ? jsonobject.getString("url") : "";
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
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(channel);
		dest.writeString(photo);
		dest.writeString(url);
		// An empty string stands for no date, and the reader then leaves published null.
		if (Utilities.hasValue(published)) dest.writeString(formatter.format(published));
		else  dest.writeString("");
	}
	/**
	 * Crea el objeto usando un Parcels
	 */
	public static final Parcelable.Creator CREATOR =new Parcelable.Creator(){
		@Override
		public Photos createFromParcel(Parcel in) {
			return new Photos(in);
		}

		@Override
		public Photos[] newArray(int size){
			return new Photos[size];	
		}
	};

	/**
	 * Constructor privado utilizado por el creator
	 */
	private Photos(Parcel source)
	{
		id = source.readString();
		title = source.readString();
		description = source.readString();
		channel = source.readString();		
		photo = source.readString();
		url = source.readString();
		try
		{
			String sDate = source.readString();
			// An empty string leaves published null, and a parse failure is ignored without
			// logging.
			if (Utilities.hasValue(sDate)) published = formatter.parse(sDate + " -0000");
		}
		catch (ParseException e)
		{            
		}
	}
}
