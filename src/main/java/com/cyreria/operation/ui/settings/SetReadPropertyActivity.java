/*
 * Lets the user pick which property to read and, for the time item, a non-negative time
 * difference, then stores the choice through PropertyReadConfig. onCreate builds the views first
 * and only then creates the PropertyReadSet, which starts on TIME with the time-difference row
 * shown. The matching tag is preselected, so the screen and the state agree from the start. Tag
 * taps switch the enum and the row's visibility, and the confirm button checks the input, saves it
 * and closes the screen.
 */
package com.cyreria.operation.ui.settings;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.ui.settings.config.PropertyReadConfig;
import com.cyreria.operation.ui.settings.model.PropertyReadEnum;
import com.cyreria.operation.ui.settings.model.PropertyReadSet;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 设置表属性读取项目
 */
public class SetReadPropertyActivity extends BasicDebugActivity implements View.OnClickListener {

    private static final String TAG = "SetReadPropertyActivity";

    /**
     * Holds the selection being edited: created in initData, changed by tag taps and handed to
     * PropertyReadConfig on confirm.
     */
    private PropertyReadSet mReadSet;

    private LinearLayout mTimeDiffLayout;
    /**
     * Its text is read only when TIME is the selected item.
     */
    private EditTextSPL mTimeDiffEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_read_property);
        initView();
        initData();
    }

    private void initData() {
        // Must run after initView because it uses mTimeDiffLayout; the TIME default matches the
        // tag that initView preselects.
        mReadSet = new PropertyReadSet();
        mReadSet.setReadEnum(PropertyReadEnum.TIME);
        mTimeDiffLayout.setVisibility(View.VISIBLE);
    }

    private void initView() {
        titleFragment(R.id.fragment_property_read_set).setTitleText(R.string.title_read_item_set);
        mTimeDiffLayout = findViewById(R.id.ll_property_time_layout);
        findViewById(R.id.tv_property_read_confirm).setOnClickListener(this);

        TagFlowLayout tagLayout = findViewById(R.id.tfl_property_read_tag);
        // Tags come from a string array resource, and their text is later compared with single
        // string resources to decide which enum to set.
        List<String> mTagList = Arrays.asList(getStringArrayRes(R.array.debug_settings_property_read));
        TagAdapter<String> tagAdapter = new TagAdapter<String>(mTagList) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                // Passing false for attachToRoot returns the inflated TextView itself rather than
                // the parent, and that view is what the adapter must return for the tag.
                TextView tagTxt = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.layout_text_view, parent, false);
                tagTxt.setText(String.valueOf(tag));
                return tagTxt;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener((view, position, parent) -> {
            // Only the time item shows the time-difference row, and the other known items hide it;
            // a tag whose text matches none of the four resources leaves both the enum and the row
            // unchanged.
            if (getStringRes(R.string.property_time).equals(mTagList.get(position))) {
                mTimeDiffLayout.setVisibility(View.VISIBLE);
                mReadSet.setReadEnum(PropertyReadEnum.TIME);
            } else if (getStringRes(R.string.property_positive_active).equals(mTagList.get(position))) {
                mTimeDiffLayout.setVisibility(View.GONE);
                mReadSet.setReadEnum(PropertyReadEnum.POSITIVE_ACTIVE);
            } else if (getStringRes(R.string.property_positive_active_frozen).equals(mTagList.get(position))) {
                mTimeDiffLayout.setVisibility(View.GONE);
                mReadSet.setReadEnum(PropertyReadEnum.POSITIVE_ACTIVE_FROZEN);
            } else if (getStringRes(R.string.property_voltage).equals(mTagList.get(position))) {
                mTimeDiffLayout.setVisibility(View.GONE);
                mReadSet.setReadEnum(PropertyReadEnum.VOLTAGE);
            }
            return true;
        });
        Set<Integer> checkTagSet = new HashSet<>();
        // Preselects the tag whose text equals the time string, so the highlighted tag matches the
        // TIME default set in initData.
        checkTagSet.add(mTagList.indexOf(getStringRes(R.string.property_time)));
        tagAdapter.setSelectedList(checkTagSet);

        mTimeDiffEdit = findViewById(R.id.et_property_read_time_diff);
        mTimeDiffEdit.setDescription(getStringRes(R.string.input_time_diff_val));
        // The number input type limits the keyboard to digits, but the text is still parsed and
        // checked on confirm.
        mTimeDiffEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        if (R.id.tv_property_read_confirm == id) {
            // Guards against a set with no item; the shown code always starts it at TIME.
            if (mReadSet.getReadEnum() == null) {
                ToastUtils.showShort(R.string.select_read_item);
                return;
            }
            if (PropertyReadEnum.TIME == mReadSet.getReadEnum()) {
                long timeDiff;
                try {
                    // Empty or non-numeric text, or a value beyond the long range, throws
                    // NumberFormatException, so the prompt is shown and nothing is saved.
                    timeDiff = Long.parseLong(mTimeDiffEdit.getEditString());
                } catch (NumberFormatException e) {
                    ToastUtils.showShort(R.string.input_time_diff_val);
                    return;
                }
                if (timeDiff < 0) {
                    ToastUtils.showShort(R.string.input_time_diff_val);
                    return;
                }
                // The entered value is multiplied by 1000 before it is stored, so 30 becomes
                // 30000.
                mReadSet.setReadTimeDiff(timeDiff * 1000L);
            }
            LogUtils.iTag(TAG, mReadSet.toString());
            // Items other than TIME are saved without touching the time difference, and the screen
            // closes after the toast whether saving succeeded or failed.
            boolean saveRes = PropertyReadConfig.saveReadConfig(mReadSet);
            ToastUtils.showShort(saveRes ? R.string.success_save : R.string.fail_save);
            finish();
        }
    }
}
