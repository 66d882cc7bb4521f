/*
 * Lets the user type text and store it as a config file. The confirm button trims the text and
 * refuses empty content. It then opens a file-name dialog whose confirm action writes the file
 * through SplFileCache and closes the screen only when the save succeeds.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

public class SaveConfigTextActivity extends BasicDebugActivity {

    private static final String TAG = "SaveConfigTextActivity";

    /**
     * Kept as the dialog's context; set in onCreate before initView, so it is non-null whenever a
     * click can happen.
     */
    private Context mContext;

    private EditText mClipEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_save_text);
        initView();
    }

    private void initView() {
        titleFragment(R.id.fragment_save_text).setTitleText(R.string.store_text);
        mClipEdit = findViewById(R.id.et_save_text_edit);

        TextView confirm = findViewById(R.id.tv_save_text_confirm);
        confirm.setOnClickListener(view -> {

            saveTextAsFile();
        });
    }

    private void saveTextAsFile() {
        String text = mClipEdit.getText().toString().trim();

        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(R.string.empty_text_content);
            return;
        }
        // Logs the full trimmed content before the name dialog appears.
        LogUtils.iTag(TAG, String.format("save: %s", text));
        saveAsFile(text);
    }

    private void saveAsFile(String content) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        // The name field is prefilled with the current time to the minute, and empty input is
        // disallowed; the input callback is empty because the name is read in onPositive instead.
        builder.input(getStringRes(R.string.input_file_name), TimeUtil.getTime2Minute(), false, (dialog, input) -> { }).inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    EditText inputEditText = dialog.getInputEditText();
                    // Without an input field there is no name to use, so the save is abandoned
                    // silently.
                    if (null == inputEditText) {
                        return;
                    }

                    String name = inputEditText.getText().toString().trim();

                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort(R.string.empty_file_name);
                        return;
                    }

                    boolean success = SplFileCache.saveTextAsConfigFile(name, content);
                    ToastUtils.showShort(success ? R.string.success_save : R.string.fail_save);
                    // On failure the activity stays open, so the typed text remains available for
                    // another attempt.
                    if (success) {
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .title(R.string.input_file_name);
        builder.show();
    }


}
