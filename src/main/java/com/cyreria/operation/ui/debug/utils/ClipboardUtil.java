/*
 * Wraps the system clipboard service obtained from the application object: one call replaces the
 * primary clip with a plain-text clip, the other reads the current clip back as text.
 */
package com.cyreria.operation.ui.debug.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.cyreria.operation.SPLApplication;

/**
 * 复制到粘贴板的工具类
 */

public class ClipboardUtil {

    private ClipboardUtil() {

    }

    /**
     * 复制内容到剪贴板
     *
     * @param text 新的文本
     */
    public static void copyText(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) SPLApplication.spl()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // If the service lookup returns null, nothing is copied and the caller gets no signal.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 获取剪贴板的文本
     *
     * @return 剪贴板的文本
     */
    public static CharSequence getText() {
        ClipboardManager clipboard = (ClipboardManager) SPLApplication.spl()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = null;
        if (clipboard != null) {
            clip = clipboard.getPrimaryClip();
        }
        // Returns null when there is no service, no clip or an empty clip; otherwise only item 0
        // is read and coerced to text.
        if (clip != null && clip.getItemCount() > 0) {
            return clip.getItemAt(0).coerceToText(SPLApplication.ctx());
        }
        return null;
    }
}
