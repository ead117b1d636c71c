/*
 * Shows a two-button confirmation dialog and reports the user's choice through the callback given
 * to the constructor, with the message rendered as HTML.
 */
package com.lanbelix.app.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

public class HelperConfirm {

    HelperConfirmInterface callback;

    public HelperConfirm(HelperConfirmInterface cb) {
        callback = cb;
    }
    public void alert(Context c, String title, String msg, String reject, String accept){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(Html.fromHtml(msg))
                .setTitle(title);
        builder.setPositiveButton(accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
                // The dialog is dismissed before the callback runs, so the callback may safely
                // open other UI.
                callback.onConfirmSuccess();
            }
        });
        builder.setNegativeButton(reject, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                callback.onConfirmCancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * One method is called per button press; closing the dialog with the back key calls neither.
     */
    public interface HelperConfirmInterface {
        void onConfirmCancel();
        void onConfirmSuccess();
    }
}
