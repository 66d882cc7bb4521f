package com.cyreria.operation.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * 进度框与提示/确认对话框
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /**
     * 创建进度框，可取消等属性由调用方设置
     */
    public static ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    public static void showProgressDialog(ProgressDialog dialog, String msg) {
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 提示框，只有确认按钮
     */
    public static void showHintDialog(Context context, CharSequence content,
                                      MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(android.R.string.ok)
                .onPositive(onPositive)
                .cancelable(false)
                .show();
    }

    public static void showHintDialog(Context context, String title, CharSequence content,
                                      MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .onPositive(onPositive)
                .cancelable(false)
                .show();
    }

    /**
     * 确认/取消框，两个按钮的文字与回调由调用方给出
     */
    public static void showActionDialog(Context context, String title, CharSequence content,
                                        String positive, MaterialDialog.SingleButtonCallback onPositive,
                                        String negative, MaterialDialog.SingleButtonCallback onNegative) {
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .positiveText(positive)
                .onPositive(onPositive)
                .negativeText(negative)
                .onNegative(onNegative)
                .cancelable(false)
                .show();
    }

    /**
     * 确认/取消框，取消只关闭对话框
     */
    public static void showActionDialogNegativeDismiss(Context context, CharSequence content,
                                                       MaterialDialog.SingleButtonCallback onPositive) {
        new MaterialDialog.Builder(context)
                .content(content)
                .positiveText(android.R.string.ok)
                .onPositive(onPositive)
                .negativeText(android.R.string.cancel)
                .cancelable(false)
                .show();
    }
}
