/*
 * Title-bar fragment that inflates a fixed layout and exposes setters for its back icon, title,
 * two trailing texts and a checkbox. initView wires the back icon to hide the soft keyboard and
 * finish the host activity, ignoring rapid repeat taps; setPreviousListener replaces that default.
 * Views are looked up only in onCreateView, so every setter depends on the fragment's view already
 * existing. Only some setters return quietly when it does not.
 */
package com.cyreria.operation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.debug.utils.KeyboardUtils;
import com.cyreria.operation.utils.ButtonUtils;

/**
 * 标题栏Fragment
 */
public class TitleFragment extends Fragment {
    /**
     * All view fields stay null until onCreateView runs initView.
     */
    private ImageView mPreviousImage;
    private TextView mTitleText;
    private TextView mEndBeforeText;
    private TextView mEndText;
    private CheckBox mCheckText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title_bar, container);
        initView(view);
        return view;
    }

    /**
     * Replaces the default back behaviour set in initView. It does nothing if the view has not
     * been created yet.
     */
    public void setPreviousListener(View.OnClickListener listener) {
        if (mPreviousImage == null) {
            return;
        }

        mPreviousImage.setOnClickListener(listener);
    }

    public void setTitleListener(View.OnClickListener listener) {
        if (mTitleText == null) {
            return;
        }

        mTitleText.setOnClickListener(listener);
    }

    /**
     * Must be called after onCreateView, since mEndBeforeText is used without a null test. The
     * view is forced visible so the supplied text shows.
     */
    public void setEndBeforeTextListener(String end, View.OnClickListener listener) {
        if (mEndBeforeText.getVisibility() != View.VISIBLE) {
            mEndBeforeText.setVisibility(View.VISIBLE);
        }

        mEndBeforeText.setText(end);
        mEndBeforeText.setOnClickListener(listener);
    }

    /**
     * Same precondition as above. Only the text changes; any click listener already set on the end
     * text is kept.
     */
    public void setEndText(String title) {
        if (mEndText.getVisibility() != View.VISIBLE) {
            mEndText.setVisibility(View.VISIBLE);
        }

        mEndText.setText(title);
    }

    public void setEndTextListener(String end, View.OnClickListener listener) {
        if (mEndText.getVisibility() != View.VISIBLE) {
            mEndText.setVisibility(View.VISIBLE);
        }

        mEndText.setText(end);
        mEndText.setOnClickListener(listener);
    }

    /**
     * Makes the end text visible and clickable without changing its current text.
     */
    public void setEndClickListener(View.OnClickListener listener) {
        if (mEndText.getVisibility() != View.VISIBLE) {
            mEndText.setVisibility(View.VISIBLE);
        }

        mEndText.setOnClickListener(listener);
    }

    /**
     * Resolves the string resource through the fragment, which requires the fragment to be
     * attached to a context.
     */
    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    /**
     * Returns an empty string before the view exists; otherwise returns the title with surrounding
     * whitespace trimmed.
     */
    public String getTitleText() {
        if (mTitleText == null) {
            return "";
        }

        return mTitleText.getText().toString().trim();
    }

    /**
     * Shows the checkbox with the given label. The listener then reports every later checked-state
     * change.
     */
    public void setCheckListener(String tips, CompoundButton.OnCheckedChangeListener listener) {
        if (mCheckText.getVisibility() != View.VISIBLE) {
            mCheckText.setVisibility(View.VISIBLE);
        }

        mCheckText.setText(tips);
        mCheckText.setOnCheckedChangeListener(listener);
    }

    private void initView(View view) {
        mPreviousImage = view.findViewById(R.id.iv_title_previous);
        mTitleText = view.findViewById(R.id.tv_title_text);
        mEndBeforeText = view.findViewById(R.id.tv_title_end_before);
        mEndText = view.findViewById(R.id.tv_title_end);
        mCheckText = view.findViewById(R.id.cb_title_check);

        mPreviousImage.setOnClickListener((v) -> {

            // Drops a tap that ButtonUtils judges a fast repeat for this view id, so a quick
            // double tap runs the back action only once.
            if (ButtonUtils.isFastDoubleClick(v.getId())) {
                return;
            }

            // getActivity() returns null once the fragment is detached, and then the tap does
            // nothing.
            Activity activity = getActivity();
            if (activity != null)  {
                // The keyboard is hidden while the activity is still alive, before finish removes
                // it.
                KeyboardUtils.hideSoftInput(activity);
                activity.finish();
            }
        });
    }
}
