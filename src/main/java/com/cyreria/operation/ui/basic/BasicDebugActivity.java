/*
 * Base activity for the debug screens that gives subclasses protected helpers, each opening one
 * debug page. Most helpers start a fixed target. Several ask ClientManager which protocol the
 * connected client uses and choose a screen on every call, so the choice follows the current
 * connection and not any state held here. The context, application and hint dialog come from
 * BasicActivity.
 */
package com.cyreria.operation.ui.basic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.ui.debug.activity.ChipInformationActivity;
import com.cyreria.operation.ui.debug.activity.ConcurrentReadTimeActivity;
import com.cyreria.operation.ui.debug.activity.CourtsInformationActivity;
import com.cyreria.operation.ui.debug.activity.HPLCFrequencyActivity;
import com.cyreria.operation.ui.debug.activity.IdInformationActivity;
import com.cyreria.operation.ui.debug.activity.MultiNetworkActivity;
import com.cyreria.operation.ui.debug.activity.PhaseInformationActivity;
import com.cyreria.operation.ui.debug.activity.ReadParameterActivity;
import com.cyreria.operation.ui.debug.activity.ReportDebugActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeAddActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeGetActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeOperationActivity;
import com.cyreria.operation.ui.debug.activity.TopologyNetworkActivity;
import com.cyreria.operation.ui.debug.activity.VersionPageActivity;
import com.cyreria.operation.ui.debug.activity.VersionWheelActivity;
import com.cyreria.operation.ui.debug.activity.WheelReadActivity;
import com.cyreria.operation.ui.debug.comparison.ComparisonCourtsActivity;
import com.cyreria.operation.ui.debug.comparison.ComparisonRecordActivity;
import com.cyreria.operation.ui.debug.protocol3761.CourtsParameterActivity;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointSetActivity;
import com.cyreria.operation.ui.debug.protocol698.CollectConfigurationGetActivity;
import com.cyreria.operation.ui.debug.protocol698.CollectRecordBatchAddActivity;
import com.cyreria.operation.ui.debug.protocol698.CourtsParameter698Activity;
import com.cyreria.operation.ui.debug.protocol698.NetworkTopologyUnitGetActivity;
import com.cyreria.operation.ui.debug.protocol698.PositiveActivePowerActivity;

public class BasicDebugActivity extends BasicActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 电能表读取
     */
    protected void toReadMeasurePointActivity() {
        // The protocol is read on each call, so changing the connection between taps changes which
        // screen opens. 698 gets the collect-configuration reader and every other protocol gets
        // the parameter reader.
        if (ClientManager.getManager().isProtocol698()) {
            startActivity(new Intent(mContext, CollectConfigurationGetActivity.class));
        } else {
            startActivity(new Intent(mContext, ReadParameterActivity.class));
        }
    }

    /**
     * 电能表写入
     */
    protected void toWriteMeasurePointActivity() {
        // This uses the same split as the read helper: 698 opens the batch record add screen and
        // every other protocol opens the measure point setter.
        if (ClientManager.getManager().isProtocol698()) {
            startActivity(new Intent(mContext, CollectRecordBatchAddActivity.class));
        } else {
            startActivity(new Intent(mContext, MeasurePointSetActivity.class));
        }
    }

    /**
     * 台区通信
     */
    protected void toCourtsParameterActivity(String courtsId) {
        // TextUtils.isEmpty treats null and "" alike, so a caller may pass either to fall back on
        // the application's current courts id. A non-empty argument always wins.
        if (TextUtils.isEmpty(courtsId)) {
            courtsId = mApplication.courtsId();
        }

        // The intent is built without a target so the protocol check below can set the class while
        // the extra and the start call stay shared by both branches.
        final Intent intent = new Intent();
        if (ClientManager.getManager().isProtocol698()) {
            intent.setClass(mContext, CourtsParameter698Activity.class);
        } else {
            intent.setClass(mContext, CourtsParameterActivity.class);
        }
        // Both target classes receive the id under the same "concentrator_id" key they read,
        // including when the id came from the application fallback.
        intent.putExtra("concentrator_id", courtsId);
        startActivity(intent);
    }

    /**
     * 台区信息
     */
    protected void toCourtsInformationActivity() {
        startActivity(new Intent(mContext, CourtsInformationActivity.class));
    }

    /**
     * 台区对比
     */
    protected void toComparisonCourtsActivity() {
        startActivity(new Intent(mContext, ComparisonCourtsActivity.class));
    }

    /**
     * 从节点读取
     */
    protected void toSubNodeReadActivity() {
        final Intent intent = new Intent();
        intent.setClass(mContext, SubNodeGetActivity.class);
        startActivity(intent);
    }

    /**
     * 网络拓扑
     */
    protected void toTopologyActivity() {
        final Intent intent = new Intent();
        // 698 connections get the topology unit reader and all others get the general topology
        // screen.
        if (ClientManager.getManager().isProtocol698()) {
            intent.setClass(mContext, NetworkTopologyUnitGetActivity.class);
        } else {
            intent.setClass(mContext, TopologyNetworkActivity.class);
        }
        startActivity(intent);
    }

    /**
     * 并发抄表时长
     */
    protected void toConcurrentMeterReadActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, ConcurrentReadTimeActivity.class);
        startActivity(intent);
    }

    /**
     * HPLC频率校对
     */
    protected void toHplcFrequencyActivity() {
        startActivity(new Intent(mContext, HPLCFrequencyActivity.class));
    }

    /**
     * 相位信息
     */
    protected void toPhaseActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, PhaseInformationActivity.class);
        startActivity(intent);
    }

    /**
     * 芯片信息
     */
    protected void toChipActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, ChipInformationActivity.class);
        startActivity(intent);
    }

    /**
     * 模块ID
     */
    protected void toModuleIdActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, IdInformationActivity.class);
        startActivity(intent);
    }

    /**
     * 模块升级
     */
    protected void toModuleUpgradeActivity() {
        // empty
    }

    /**
     * 软件版本
     */
    protected void toVersionPageActivity() {
        final Intent intent = new Intent();
        intent.setClass(mContext, VersionPageActivity.class);
        startActivity(intent);
    }

    /**
     * 从节点操作页面
     */
    protected void toSubNodeOperationActivity() {
        startActivity(new Intent(mContext, SubNodeOperationActivity.class));
    }

    /**
     * 上报信息调试
     */
    protected void toReportDebugActivity() {
        startActivity(new Intent(mContext, ReportDebugActivity.class));
    }

    /**
     * 下挂集中器组网
     */
    protected void toMultiNetworkActivity() {
        startActivity(new Intent(mContext, MultiNetworkActivity.class));
    }

    /**
     * 批次对比
     */
    protected void toComparisonRecordActivity() {
        startActivity(new Intent(mContext, ComparisonRecordActivity.class));
    }

    /**
     * 从节点添加
     */
    protected void toSubnodeAdditionActivity() {
        startActivity(new Intent(mContext, SubNodeAddActivity.class));
    }

    /**
     * 电能表读取
     */
    protected void toCourtsReadActivity() {
        // Unlike the other helpers, this checks 3761 first and has a third branch. With neither
        // protocol, no screen opens and the user only sees the hint dialog.
        if (ClientManager.getManager().isProtocol3761()) {
            startActivity(new Intent(mContext, WheelReadActivity.class));
        } else if (ClientManager.getManager().isProtocol698()) {
            startActivity(new Intent(mContext, PositiveActivePowerActivity.class));
        } else {
            showHintDialog("集中器抄表暂时不支持此协议!");
        }
    }

    /**
     * 轮抄电表读取
     */
    protected void toWheelMeterReadActivity() {
        // This shares the protocol dispatch and the unsupported-protocol hint with
        // toCourtsReadActivity, so any change there changes this entry too.
        toCourtsReadActivity();
    }

    /**
     * 轮抄电表版本
     */
    protected void toWheelMeterVersionActivity() {
        startActivity(new Intent(mContext, VersionWheelActivity.class));
    }

    /**
     * 透传落表信息
     */
    protected boolean isTranscriberMsg(final byte command, final int length) {
        // Returns true only when both values match. Command (byte) 0xF0 with length 8 gives true,
        // while the same command with length 9, or another command with length 8, gives false. The
        // cast is needed because the literal 0xF0 is the int 240, while a byte with that bit
        // pattern holds -16, so an uncast comparison would never match.
        return command == (byte) 0xF0 && length == 8;
    }
}
