package com.lanbelix.app.lib.model;

import android.os.Parcelable;

/**
 * Marker type for feeds that only requires Android Parcelable support.
 */
public interface IFeed extends Parcelable {


}
