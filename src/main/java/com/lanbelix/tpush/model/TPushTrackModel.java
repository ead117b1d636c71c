/*
 * Keeps the TPushTrackController passed to its constructor in a final field.
 */
package com.lanbelix.tpush.model;

import com.lanbelix.tpush.controller.TPushTrackController;

public class TPushTrackModel {

    private final TPushTrackController trackController;

    public TPushTrackModel(TPushTrackController trackController){
        this.trackController=trackController;
    }

    public void register() {

    }

}
