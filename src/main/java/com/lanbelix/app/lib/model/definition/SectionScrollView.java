/*
 * Implements ISection with no stored state: the constructor reads nothing from its JSON argument
 * and writeToParcel writes nothing, so instances carry no data through a parcel.
 */
package com.lanbelix.app.lib.model.definition;

import android.os.Parcel;

import com.lanbelix.app.lib.interfase.ISection;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionScrollView implements ISection {

    public  SectionScrollView(JSONObject obj, Style parent) throws JSONException {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
