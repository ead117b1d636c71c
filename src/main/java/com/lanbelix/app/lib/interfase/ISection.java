/*
 * Marks a section type that can be passed as a Parcelable.
 */
package com.lanbelix.app.lib.interfase;

import android.os.Parcelable;

public interface ISection extends Parcelable {
}
