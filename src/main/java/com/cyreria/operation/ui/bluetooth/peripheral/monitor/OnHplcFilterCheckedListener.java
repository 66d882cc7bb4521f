/*
 * Callback that hands a chosen MonitorFilter to whoever handles carrier filter selection.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.monitor;

import com.cyreria.operation.ui.bluetooth.peripheral.monitor.model.MonitorFilter;

/**
 * 载波过滤选择器
 *
 */
public interface OnHplcFilterCheckedListener {

    void onFilterChecked(MonitorFilter filter);
}
