/*
 * Composite input row that inflates a layout holding a description label, an error label, an edit
 * field and a clear icon, and attaches them to itself. All constructors funnel into initView. It
 * looks up the children, adds a text watcher that changes the icon's visibility, and routes icon
 * taps to onClick, which empties the field. Callers then set the labels through the setters and
 * read the trimmed input as a string or an int.
 */
package com.cyreria.operation.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.cyreria.operation.R;

/**
 * Description :
 * 带X清除的EditText
 */

public class EditTextSPL extends LinearLayout implements View.OnClickListener {

    private TextView mDescriptionText;
    private TextView mErrorHintText;
    private EditText mContentEdit;
    private ImageView mClearImage;

    public EditTextSPL(Context context) {
        this(context, null);
    }

    public EditTextSPL(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the child views are always looked up before any
     * setter can run.
     */
    public EditTextSPL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root with attach set to true makes the inflated children part of
        // this LinearLayout. The returned view is this layout itself, so the lookups below search
        // its new children.
        View mSelectView = LayoutInflater.from(getContext()).inflate(R.layout.view_edit_text_spl, this, true);
        mDescriptionText = mSelectView.findViewById(R.id.tv_item_edit_desc);
        mErrorHintText = mSelectView.findViewById(R.id.tv_item_edit_err);
        mContentEdit = mSelectView.findViewById(R.id.et_item_edit_input);
        mClearImage = mSelectView.findViewById(R.id.iv_item_edit_clear);
        mClearImage.setOnClickListener(this);
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mClearImage.setVisibility(VISIBLE);
                } else {
                    mClearImage.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setDescription(@StringRes int id) {
        setDescription(getContext().getResources().getString(id));
    }

    public void setDescription(String description) {
        if (mDescriptionText != null) {
            mDescriptionText.setText(description);
        }
    }

    public void setErrorHint(@StringRes int id) {
        setErrorHint(getContext().getResources().getString(id));
    }

    /**
     * Returns the label's current text, or an empty string when the label was not found in the
     * layout.
     */
    public CharSequence getDescription() {
        if (mDescriptionText == null) {
            return "";
        } else {
            return mDescriptionText.getText();
        }
    }

    public void setErrorHint(String hint) {
        mErrorHintText.setVisibility(VISIBLE);
        if (mErrorHintText != null) {
            mErrorHintText.setText(hint);
        }
    }

    /**
     * Hides the error label and removes its space from the layout; setErrorHint makes it visible
     * again.
     */
    public void goneErrorHint() {
        mErrorHintText.setVisibility(GONE);
    }

    public String getEditString() {
        return mContentEdit.getText().toString().trim();
    }

    /**
     * Returns the trimmed input as an int, with -404 marking input that is not a plain
     * non-negative integer. For example, "  42 " gives 42, while "-5" or "4.2" fail the
     * digits-only check and give -404.
     */
    public int getEditInt() {
        String strInput = mContentEdit.getText().toString().trim();
        int value = -404;
        if (TextUtils.isDigitsOnly(strInput)) {
            try {
                value = Integer.parseInt(strInput);
            } catch (NumberFormatException e) {
                // empty or too large for an int
                value = -404;
            }
        }
        return value;
    }

    public void setEditContent(String content) {
        mContentEdit.setText(content);
    }

    public void setInputType(int type) {
        if (mContentEdit != null) {
            mContentEdit.setInputType(type);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_item_edit_clear) { //清余输入
            // The field is emptied only when it holds more than whitespace, so a field with only
            // spaces keeps them.
            if (!TextUtils.isEmpty(mContentEdit.getText().toString().trim())) {
                mContentEdit.setText("");
            }
        }
    }
}
