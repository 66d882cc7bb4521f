/*
 * Shows the concentrator-install guide screen, setting only the title of the title fragment found
 * in its layout.
 */
package com.cyreria.operation.ui.main;

import android.os.Bundle;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicActivity;

public class GuideConcentratorInstallActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_concentrator_install);
        initView();
    }

    private void initView() {
        // This fragment id also exists in GuideCommonProblemsActivity, which reuses the same
        // layout.
        TitleFragment fragment = titleFragment(R.id.fragment_guide_concentrator_install);
        fragment.setTitleText(R.string.main_guide_concentrator_install);
    }

}
