package com.lanbelix.tpush;

/**
 * Answer of a push server request (TPushApi.enabledNotification, TPushHttp.send).
 */
public interface ResponseTPush {
    void onSuccess();

    void onError();
}
