/*
 * Keeps one progress dialog in a static field, tied to the Context it was built with. getInstance
 * reuses it for the same Context and builds a new one for another. Detaching the dialog's window
 * clears the field.
 */
package com.cyreria.operation.ui.bluetooth.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 加载中模态框，同一页面共用一个实例（show 与 dismiss 分别 getInstance）。
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog sDialog;
    private final Context mOwner;

    private LoadingDialog(Context context) {
        super(context);
        mOwner = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 返回键可关闭，点击外部不关闭
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the current instance clears the field, so an older dialog detaching late does not
        // drop a newer one.
        if (sDialog == this) {
            sDialog = null;
        }
    }

    public static LoadingDialog getInstance(Context context) {
        // Contexts are compared by identity, so a different Context gets its own dialog.
        if (sDialog == null || sDialog.mOwner != context) {
            sDialog = new LoadingDialog(context);
        }
        return sDialog;
    }
}
