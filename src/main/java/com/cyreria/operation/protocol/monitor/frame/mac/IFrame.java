/*
 * Contract for decoded MSDU messages that render themselves as CSV text.
 */
package com.cyreria.operation.protocol.monitor.frame.mac;

import java.util.List;

public interface IFrame {
    // 转换为一行可以csv化的字符串
    String toCsvString();
    List<String> csvItemList();
}
