/*
 * Formats an EditText while the user types so that characters are grouped in fours separated by
 * dots, such as 1234.5678.9, and keeps the cursor near where it was. beforeTextChanged records the
 * old length and dot count, onTextChanged copies the new text and decides whether to reformat, and
 * afterTextChanged rebuilds the text and writes it back. The isChanged flag carries that decision
 * between callbacks and also stops the watcher from reformatting after its own setText.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

public class VersionTextWatcher implements TextWatcher {
    private static final int DEFAULT_MAX_LENGTH = 11;

    private EditText editText;
    private int maxLength;

    // 定义一个Boolean类型，在后面判断中有用到
    private boolean isChanged = false;
    private int beforeTextLength = 0;
    private int dot = 0;//记住“.”的个数
    private StringBuffer buffer = new StringBuffer();

    /**
     * Registers itself on the field; the bind methods keep no reference, so the EditText's
     * listener list is the only holder.
     */
    VersionTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
        editText.addTextChangedListener(this);
    }

    /**
     * 绑定
     */
    public static void bind(EditText editText) {
        new VersionTextWatcher(editText, DEFAULT_MAX_LENGTH);
    }

    public static void bind(EditText editText, int maxLength) {
        new VersionTextWatcher(editText, maxLength);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // The buffer and dot count are reset for every edit, so onTextChanged starts from an empty
        // buffer.
        beforeTextLength = s.length();
        if (buffer.length() > 0) {
            buffer.delete(0, buffer.length());// 清除原有数据
        }
        dot = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '.') {
                dot++;// 以前已经输入的“.”个数
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int onTextLength = s.length();
        buffer.append(s.toString());

        // Nothing is done when the length did not change, when the text has 3 or fewer characters,
        // or when isChanged is already set, which is the case for the nested call caused by
        // setText; that call also clears the flag.
        if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
            isChanged = false;
            return;
        }
        isChanged = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isChanged) {
            int location = editText.getSelectionEnd();
            int index = 0;
            // 去掉所有的“.”
            while (index < buffer.length()) {
                if (buffer.charAt(index) == '.') {
                    buffer.deleteCharAt(index);
                } else {
                    index++;
                }
            }

            int beliefDot = 0; // 计算插入的“.”的个数
            for (int i = 0; i < buffer.length(); i++) {
                // Dots are inserted while the buffer grows, so each index lands four characters
                // after the previous dot: "123456789" becomes "1234.56789" at i=4 and
                // "1234.5678.9" at i=9.
                if (i == 4 || i == 9 || i == 14 || i == 19 || i == 24) {
                    buffer.insert(i, '.');
                    beliefDot++;
                }
            }

            // The cursor moves right by the number of added dots: typing the fifth digit of
            // "12345" gives "1234.5", so the cursor goes from 5 to 6.
            if (beliefDot > dot) {
                location += (beliefDot - dot);
            }

            char tempChar[] = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), tempChar, 0);
            String str = buffer.toString();
            if (location > str.length()) {
                location = str.length();
            } else if (location < 0) {
                location = 0;
            }

            editText.setText(str);
            Editable etable = editText.getText();
            // Only the cursor is capped at maxLength; the text itself is not shortened.
            Selection.setSelection(etable, location < maxLength ? location : maxLength);
            isChanged = false;
        }
    }
}
