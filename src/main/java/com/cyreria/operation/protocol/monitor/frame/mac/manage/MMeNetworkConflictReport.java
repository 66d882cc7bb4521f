/*
 * Decodes a network conflict report payload into a 6-byte CCO MAC address, a neighbour network
 * count, a network number width and the raw neighbour items, and renders them as CSV text. The
 * constructor passes the whole array to the superclass and then fills the fields once; the CSV
 * methods only read them. With fewer than 8 bytes every field stays null or zero. csvItemList puts
 * the toCsvString summary in the first cell and the decoded neighbour list in the second.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeNetworkConflictReport extends NetworkManageMessage {

    /**
     * CCO MAC地址
     */
    private byte[] ccoMac;
    /**
     * 邻居网络个数
     */
    private byte neighborNodesCount;
    /**
     * 网络号字节宽度
     */
    private byte networkNumberWidth;
    /**
     * 邻居网络项
     */
    private byte[] neighborNodesItem;

    public MMeNetworkConflictReport(byte[] data) {
        super(data);

        if (FrameUtil.isEmpty(data) || data.length < 8) {
            return;
        }
        this.ccoMac = Arrays.copyOfRange(data, 0, 6);
        // 邻居网络个数
        this.neighborNodesCount = data[6];
        // 网络号字节宽度
        this.networkNumberWidth = data[7];
        // 判断是否有邻居网络
        if (data.length < 8 + (this.neighborNodesCount & 0xFF) * 3) {
            this.neighborNodesItem = new byte[0];
            return;
        }
        // 复制邻居网络项
        this.neighborNodesItem = Arrays.copyOfRange(data, 8, data.length);
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        String nodesItem = "";
        if (!FrameUtil.isEmpty(neighborNodesItem) && neighborNodesItem.length >= 3) {
            StringBuilder stringBuilder = new StringBuilder("[");
            // The count is masked to 0–255, and each neighbour is read as the next 3-byte slice of
            // the items. Two neighbours give "[邻居网络0:a,邻居网络1:b]".
            for (int i = 0; i < (neighborNodesCount & 0xFF); i++) {
                byte[] addrBytes = Arrays.copyOfRange(neighborNodesItem, i * 3, (i + 1) * 3);
                int addrInt = ConvertUtil.bytes2Int(addrBytes, 0, addrBytes.length, false);
                stringBuilder.append("邻居网络").append(i).append(":").append(addrInt).append(",");
            }
            // This deletes the trailing comma left by the last entry before the bracket is closed.
            nodesItem = stringBuilder.deleteCharAt(stringBuilder.length() - 1).append("]").toString();
        }

        list.add(nodesItem);
        return list;
    }

    @Override
    public String toCsvString() {
        return "网络冲突上报 " +
                (FrameUtil.isEmpty(ccoMac) ? "" : ConvertUtil.bytes2HexString(ccoMac)) +
                "（CCO MAC地址） " +
                (neighborNodesCount & 0xFF) +
                "（邻居网络个数） " +
                (networkNumberWidth & 0xFF) +
                "（网络号字节宽度） ";
    }
}
