/*
 * Shows a modal loading dialog that back and outside touches cannot dismiss, so the caller must
 * dismiss it; setMessage changes its text.
 */
package com.jalverex.memo.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jalverex.memo.AppResourceIds;

public class LoadingDialog extends Dialog {
    private final TextView tvLoading;

    public LoadingDialog(Context context) {
        super(context, AppResourceIds.style.LoadingDialog);
        setContentView(AppResourceIds.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        tvLoading = findViewById(AppResourceIds.id.tv_loading);
    }

    public void setMessage(String message) {
        // Null or empty text falls back to the default loading string rather than showing a blank
        // label.
        if (message == null || message.isEmpty()) {
            tvLoading.setText(AppResourceIds.string.loading);
            return;
        }
        tvLoading.setText(message);
    }
}
