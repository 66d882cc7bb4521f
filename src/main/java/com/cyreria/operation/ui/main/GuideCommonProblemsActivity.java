/*
 * Shows the common-problems guide by reusing the concentrator-install layout, renaming its title
 * and replacing its image background.
 */
package com.cyreria.operation.ui.main;

import android.os.Bundle;
import android.widget.ImageView;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicActivity;

public class GuideCommonProblemsActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with GuideConcentratorInstallActivity, so the ids used below come
        // from that layout.
        setContentView(R.layout.activity_guide_concentrator_install);
        initView();
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.fragment_guide_concentrator_install);
        fragment.setTitleText(R.string.main_guide_common_problems);

        ImageView imageView = findViewById(R.id.iv_guide_concentrator_install);
        // Setting the background resource changes only this screen's image; the shared layout
        // itself is left alone.
        imageView.setBackgroundResource(R.mipmap.bg_guide_common_problems);
    }

}
