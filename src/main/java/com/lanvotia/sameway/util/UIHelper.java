/*
 * Builds a plain Dialog holding the voice-recording layout and returns it without showing, sizing
 * or styling it.
 */
package com.lanvotia.sameway.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lanvotia.sameway.R;

public class UIHelper {
    public static Dialog getRecordDialog(Context context){
        Dialog dlg = new Dialog(context);
        View root =  View.inflate(context, R.layout.dialog_chat_record, null);
        dlg.setContentView(root);

        return dlg;

    }
}
