/*
 * Home screen for debugging one concentrator. It resolves the concentrator ID from the launching
 * intent, falls back to the application-wide courtsId, shows the ID and offers a 4-column grid
 * menu whose only active item opens the parameter screen for that ID. onCreate runs resolveIntent,
 * initView and initData in that order. The menu click reads mCourtsId only when tapped, so the
 * fallback set later in initData still applies.
 */
package com.cyreria.operation.ui.debug.velvotor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicDebugActivity;
import com.cyreria.operation.ui.debug.adapter.GridMenuAdapter;
import com.cyreria.operation.ui.debug.model.HomeMenu;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ModelUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

/**
 * SO 电科院集中器调试
 */
public class SoDebugCourtsActivity extends BasicDebugActivity {

    private static final String TAG = "SoDebugCourtsActivity";

    /**
     * Starts null; filled from the intent extras or, failing that, from SPLApplication in
     * initData.
     */
    private String mCourtsId;

    private TextView mCourtsIdText;

    private String[] courtsTitles;
    private int[] courtsIcons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_so_debug_courts);

        resolveIntent();
        initView();
        initData();
    }

    private void resolveIntent() {
        Intent runningIntent = getIntent();
        // With no intent, mCourtsId stays null and initData supplies the fallback.
        if (runningIntent == null) {
            return;
        }

        // "concentrator_id" wins over "courts_id" when both extras are present.
        if (runningIntent.hasExtra("concentrator_id")) {
            mCourtsId = runningIntent.getStringExtra("concentrator_id");
        } else if (runningIntent.hasExtra("courts_id")) {
            mCourtsId = runningIntent.getStringExtra("courts_id");
        } else {
            // Only a toast here; initData still tries the application-wide ID.
            ToastUtils.showShort("启动SO集中器调试错误: 未传递ID!");
        }
    }

    private void initView() {
        TitleFragment fragment = titleFragment(R.id.fragment_so_debug_courts_title);
        fragment.setTitleText(R.string.debug_home_concentrator);
        fragment.setPreviousListener(view -> {
            // The connection is closed only when it is the SO infrared one, so other connection
            // kinds survive leaving this screen.
            if (ClientManager.getManager().isSoIrda()) {
                ClientManager.getManager().close();
            }

            finish();
        });

        mCourtsIdText = findViewById(R.id.tv_so_debug_courts_id);

        // 菜单数据需在创建菜单列表前准备好
        courtsTitles = new String[] {
                getStringRes(R.string.debug_courts_parameter_one_key)
        };
        // Icons pair with courtsTitles by index, so a new menu entry needs an element at the same
        // position in both arrays.
        courtsIcons = new int[] {
                R.mipmap.debug_courts_parameter_one_key
        };

        RecyclerView courtsMenu = findViewById(R.id.rv_so_debug_courts_recycler);
        // Four columns per row; the single current entry fills the first cell.
        courtsMenu.setLayoutManager(new GridLayoutManager(mContext, 4));
        List<HomeMenu> menuList = ModelUtils.convertRes2TextImageList(courtsIcons, courtsTitles);
        GridMenuAdapter gridMenuAdapter = new GridMenuAdapter(menuList);
        courtsMenu.setAdapter(gridMenuAdapter);
        gridMenuAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only position 0 leads anywhere; any other position shows the not-yet-available
            // toast.
            if (position != 0) {
                ToastUtils.showShort(R.string.unopened_function);
                return;
            }

            // Passes mCourtsId as it stands at tap time, which may be the fallback ID from
            // initData.
            toCourtsParameterActivity(mCourtsId);
        });
    }

    private void initData() {
        // The intent value takes priority; the application-wide courtsId is used only when it is
        // empty.
        if (TextUtils.isEmpty(mCourtsId)) {
            mCourtsId = SPLApplication.spl().courtsId();
        }
        // If no ID is found at all, an error is logged and a toast shown, and the ID label is left
        // untouched.
        if (TextUtils.isEmpty(mCourtsId)) {
            LogUtils.eTag(TAG, "集中器ID为空!");
            ToastUtils.showShort(R.string.empty_courts_address);
        } else {
            mCourtsIdText.setText(mCourtsId);
        }
    }
}
