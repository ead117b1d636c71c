/*
 * Holds one push's fields and turns them into what the user sees. Each payload-backed setter takes
 * a default and replaces it with the value under a short key in the nested "tpush_data" bundle of
 * the push extras. For that reason the constructors store the extras first and then let init()
 * fill those fields. build() picks a presenter from tpush_type: an image preview activity, a web
 * page, or one of three notification builders. It then finishes the returned notification with
 * sound, vibration and auto-cancel.
 */
package com.lanbelix.tpush.model;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lanbelix.tpush.R;
import com.lanbelix.tpush.TPushApi;
import com.lanbelix.tpush.Utils;
import com.lanbelix.tpush.controller.TPushTrackController;

import java.io.Serializable;

public class TPushNotificationModel implements Serializable {
	private static final int REQUEST_CODE = 55155;
	private static final int NOTIF_ID = 551;

	/**
	 * Transient like context, so neither is written when the model is serialized; a deserialized
	 * copy has both null.
	 */
	private transient Bundle extras;
	private boolean sound;
	private boolean smart;
	private boolean notification;

	private String body;
	private String color;
	private String title;
	private String tag;
	private String title_loc_key;
	private String body_loc_key;
	private String icon;
	private String url;
	private String pushItem;
	private String data;
	private String index;
	private String tpush_type;

	private String action_type;
	private String priotity;
	/**
	 * After init(), these stay 0 unless the payload holds integer text. For example, "8.5" fails
	 * parsing and leaves 0.
	 */
	private int smartQuietStart, smartQuietEnd;
	private Double smartDelay ;
	private String title_loc_args;
	private String body_loc_args;
	private String click_action;

	private Boolean smartMode;

	private String image;

	private final transient Context context;

	public TPushNotificationModel(Context context, Bundle extras){
		this.context = context;
    	// Extras must be stored before init(), whose setters read them through getExtraKey.
    	setExtras(extras);
		init();

	}

	private void init() {
		setIsNotification(false);
		setTpush_type("d");
		setBody("");
		setTitle("");
		setUrl("");
		setPushItem("");
		setSmart(false);
		setPriotity("");
		setSound(true);
		setClick_action("");
		setIndex("");
		setSmartMode(true);
		// The default is 4320.0 unless the payload's "sd" entry parses as a double.
		setSmartDelay("4320.0");
		setAction_type("d");
		setData("");

		setSmartQuietStart("0");
		setSmartQuietEnd("0");

		setImage("");
	}

	public TPushNotificationModel(Context context, String content){
		this.context = context;
		// Same as the Bundle constructor, with the extras rebuilt from a serialized string by
		// Utils.deserializeBundle.
		setExtras( Utils.deserializeBundle(content) );;
		init();

	}


	public boolean getIsNotification() {
		return notification;
	}

	/**
	 * Unlike the other setters, this reads the top-level key "tpush_notificacion" rather than the
	 * nested bundle. It keeps the argument when that entry is not a boolean.
	 */
	public void setIsNotification(boolean isNotification) {
		this.notification=isNotification;
		if( extras != null && extras.containsKey("tpush_notificacion") ){
			try{ this.notification=extras.getBoolean("tpush_notificacion", this.notification); }catch (Exception ignored){}

		}
	}



	public String getAction_type() {
		return action_type;
	}
	public void setAction_type(String action_type) {
		// Lowercased, so "D" and "d" compare alike.
		this.action_type = ((String) getExtraKey( "at", action_type )).toLowerCase();
	}



	public String getIndex() {
		return index;
	}



	public void setIndex(String index) {
		this.index = ((String) getExtraKey( "ix", index ));
	}



	public String getTpush_type() {
		return tpush_type;
	}



	public void setTpush_type(String tpush_type) {
		this.tpush_type =  ((String) getExtraKey( "t", tpush_type )).toLowerCase();
	}




	public String getPriotity() {
		return priotity;
	}



	public void setPriotity(String priotity) {
		// Lowercased. init() passes "", which the builders treat as high priority since only
		// "normal" maps to default.
		this.priotity =  ((String) getExtraKey( "po", priotity )).toLowerCase();
	}








	public void setSmartQuietStart(String smartQuietStart){
		try{
			 // Appending "" turns a payload value of any type into text before parsing. On a parse
			 // failure the previous value stays.
			 this.smartQuietStart=Integer.valueOf((getExtraKey( "qs", smartQuietStart ))+"");
		}catch (Exception ignored){}

	}
	public int getSmartQuietStart() {
		return smartQuietStart;
	}

	public void setSmartQuietEnd(String smartQuietEnd){
		try{
			this.smartQuietEnd=Integer.valueOf( (getExtraKey( "qe", smartQuietEnd ))+"");
		}catch (Exception ignored){}

	}
	public int getSmartQuietEnd() {
		return smartQuietEnd;
	}

	public void setSmartDelay(String smartDelay) {
		try{
			this.smartDelay = Double.valueOf((getExtraKey( "sd", smartDelay ))+"");
		}catch (Exception ignored){}

	}
	public Double getSmartDelay() {
		return smartDelay;
	}

	public void setSmart(boolean smart) {
		// True only when the text is "true" in any case. For example, payload "TRUE" gives true
		// and "yes" gives false.
		this.smart=((String) getExtraKey( "sm", smart+"" )).toLowerCase().equals("true");
	}
	public boolean isSmart() {
		return smart;
	}




	public String getData() {
		return data;
	}



	public void setData(String data) {
		this.data = ((String) getExtraKey( "dt", data ));
	}



	public String getPushItem() {
		return pushItem;
	}



	public void setPushItem(String pushItem) {
		this.pushItem = ((String) getExtraKey( "pi", pushItem ));

	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = ((String) getExtraKey( "url", url ));
	}



	/**
	 * An empty title falls back to the application label, and stays empty if that lookup throws.
	 */
	public String getTitle() {
		if(title.length()==0){
			try{
				return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			}catch (Exception ignored){}
		}
		return title;
	}



	public void setTitle(String title) {
		this.title = ((String) getExtraKey( "ti", title ));
	}



	public String getBody() {
		return body;
	}



	public void setBody(String body) {
		this.body = ((String) getExtraKey( "bd", body ));
	}



	public String getIcon() {
		return icon;
	}



	public void setIcon(String icon) {
		this.icon = ((String) getExtraKey( "ic", icon ));
	}



	public String getClick_action() {
		// Maps null to "", so callers can parse or load the result without a null check.
		return click_action==null?"":click_action;
	}



	public void setClick_action(String click_action) {
		this.click_action = ((String) getExtraKey( "ac", click_action ));;
	}



	public String getBody_loc_args() {
		return body_loc_args;
	}



	public void setBody_loc_args(String body_loc_args) {
		this.body_loc_args = body_loc_args;
	}



	public String getBody_loc_key() {
		return body_loc_key;
	}



	public void setBody_loc_key(String body_loc_key) {
		this.body_loc_key = body_loc_key;
	}



	public String getColor() {
		return color;
	}



	public void setColor(String color) {
		this.color = color;
	}



	public Bundle getExtras() {
		return extras;
	}


	/**
	 * Returns def when extras are null or the nested bundle lacks key. If "tpush_data" is present
	 * but yields no Bundle, the thrown exception makes the result "". For example, tpush_data
	 * {ti:"Hi"} makes setTitle("") store "Hi".
	 */
	private Object getExtraKey(String key, Object def){
		if( extras==null ) return def;
		if( extras.containsKey( "tpush_data" ) ){
			try{
				if(((Bundle)extras.getParcelable( "tpush_data" )).containsKey( key )){
					def=((Bundle)extras.getParcelable( "tpush_data" )).get(key);
				}
			}catch (Exception e){
				def="";
			}
		}
		return def;
	}


	public void setExtras(Bundle extras) {
		this.extras = extras;
	}


	public Boolean getSound() {
		return sound;
	}


	public void setSound(Boolean enabled) {
		// The default argument becomes "yes" or "no" first, then payload text "yes" in any case
		// enables sound. So init()'s true gives sound unless "sn" says otherwise.
		sound=(((String) getExtraKey( "sn", enabled?"yes":"no" )).toLowerCase().equals("yes"));
	}


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getTitle_loc_args() {
		return title_loc_args;
	}


	public void setTitle_loc_args(String title_loc_args) {
		this.title_loc_args = title_loc_args;
	}


	public String getTitle_loc_key() {
		return title_loc_key;
	}


	public void setTitle_loc_key(String title_loc_key) {
		this.title_loc_key = title_loc_key;
	}



	public Boolean getSmartMode() {
		return smartMode;
	}

	public void setSmartMode(Boolean smartMode) {
		this.smartMode=(((String) getExtraKey( "sw", smartMode?"true":"false" )).toLowerCase().equals("true"));
	}



	public String getImage() {
		return image;
	}



	public void setImage(String image) {
		this.image = ((String) getExtraKey( "im", image ));
	}

    /**
     * Reports a tracking label with this push's item and index; failures are ignored.
     */
    public void metric(String lbl){
	    try{
	        TPushTrackController.with(this.context).setPushItem(this.getPushItem()).setIndex(this.getIndex()).metric(lbl);

        }catch (Exception ignored){}
	}

/**
 * Dispatches on tpush_type. "i" and "w" show their content themselves and leave notification null,
 * so build() returns null for them. "cb", "ci" and any other type record the metric "notif"+tag
 * (tag "1" gives "notif1") and build a notification. Null is also returned when a builder yields
 * null or anything throws.
 */
public Notification build(String tag){

	setTag(tag);
	try{
		Notification notification = null;

		if( getTpush_type().equals("i")){
			new ImagePreviewNotification(this, this.context).showImage();
		}else if( getTpush_type().equals("w") ) {
			new PushNotification(this, this.context).showWeb();
		}else {
			if(getTpush_type().equals("cb")){
				metric("notif"+getTag());
				notification = new CustomNotificationBuilder(this,this.context).builder();
			}else if(getTpush_type().equals("ci")){
				metric("notif"+getTag());
				notification = new ImageNotificationBuilder(this,this.context).builder();
			}else {
				metric("notif"+getTag());
				notification = new NotificationBuilder(this,this.context).builder();
			}
		}

		if(notification!=null) {
			// The default notification sound is added only when getSound() is true; vibration and
			// auto-cancel are added in every case.
			if(getSound()){
				notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);;
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			return notification;
		}
	}catch (Exception e){
		e.printStackTrace();
	}
	return null;
}
/**
 * Builds a notification on the package channel with a custom collapsed layout: two fixed remote
 * images, the title and the body. A tap opens the current activity's class or, if there is none,
 * the launch intent, carrying this push's extras. An "appicon" drawable, when found, replaces the
 * icon createBuilder() chose.
 */
Notification getCustomNotification(){

	int resourceIcon  = this.context.getResources().getIdentifier("appicon", "drawable", this.context.getPackageName());

	RemoteViews customLayout = new RemoteViews(this.context.getPackageName(), R.layout.tpush_custom_notification);

	Intent intent;

    if(TPushApi.getCurrentActivity()!=null){
        intent = new Intent(this.context, TPushApi.getCurrentActivity().getClass());
    } else {
        intent = this.context.getPackageManager().getLaunchIntentForPackage( this.context.getPackageName() );
    }

	intent.putExtras(getExtras());


	PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

	NotificationCompat.Builder notiBuilder = new NotificationBuilder(this, this.context).createBuilder();
	if(notiBuilder==null) return null;

	if(resourceIcon<=0) notiBuilder.setSmallIcon(R.mipmap.ic_launcher);
	else notiBuilder.setSmallIcon(resourceIcon);

	notiBuilder.setAutoCancel(true);
	notiBuilder.setContentIntent(pendingIntent);



	notiBuilder.setContent(customLayout);
	customLayout.setImageViewBitmap(R.id.imagenotileft, Utils.getBitmapFromURL("http://cms.example/sc-app/imagesite/store/btn_descargar2.png"));

	customLayout.setImageViewBitmap(R.id.imagenotiright, Utils.getBitmapFromURL("http://cms.example/sc-app/imagesite/store/btn_descargado4.png"));
	customLayout.setTextViewText(R.id.title,  getTitle());
	customLayout.setTextViewText(R.id.text,  getBody());

	Notification notification = notiBuilder.build();

	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	return notification;
}
}
