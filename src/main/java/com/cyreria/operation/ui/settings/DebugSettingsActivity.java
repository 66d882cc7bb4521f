/*
 * Shows the debug settings menu and opens the property-read settings screen when its single entry
 * is tapped.
 */
package com.cyreria.operation.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.utils.ButtonUtils;

public class DebugSettingsActivity extends BasicDebugActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_settings);
        initView();
    }

    private void initView() {
        titleFragment(R.id.fragment_debug_settings).setTitleText(R.string.title_debug_setting);
        findViewById(R.id.tv_debug_settings_read_property).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Taps that ButtonUtils judges to come too quickly on the same view are dropped, so the
        // target screen is not started twice.
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        if (R.id.tv_debug_settings_read_property == id) {
            startActivity(new Intent(mContext, SetReadPropertyActivity.class));
        }
    }
}
