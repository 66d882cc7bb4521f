/*
 * Decodes a route reply. Byte 0 is the version, bytes 1–4 are the request serial, byte 5 packs a
 * reserved low nibble and a payload type high nibble, byte 6 is the payload length, and the bytes
 * that follow are split into 4-byte TransmissionPath entries. Input shorter than 7 bytes leaves
 * every field at its default. The CSV output adds a second cell with the path list whenever that
 * list is non-empty.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.TransmissionPath;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeRouteReply extends NetworkManageMessage {

    /**
     * 路由修复版本
     */
    private int version;
    /**
     * 路由请求序列号
     */
    private byte[] routerRequestSerial;
    /**
     * 保留 4b
     */
    private int reserve;
    /**
     * 负载数据类型 4b
     */
    private int payloadDataType;
    /**
     * 负载数据长度
     */
    private int payloadDataLength;

    private byte[] payloadData;

    private List<TransmissionPath> pathList;

    public MMeRouteReply(byte[] data) {
        super(data);
        if (FrameUtil.isEmpty(data) || data.length < 7) {
            return;
        }
        // The version byte is not masked, so values of 0x80 and above are negative.
        this.version = data[0];
        // 路由请求序列号长度为 4B
        this.routerRequestSerial = Arrays.copyOfRange(data, 1, 5);
        this.reserve = (data[5] & 0x0F);
        // The mask removes the sign bits that >> brings in from a negative byte. For example, 0x1A
        // gives a reserve of 10 and a payload type of 1.
        this.payloadDataType = ((data[5] >> 4) & 0x0F);
        this.payloadDataLength = (data[6] & 0xFF);

        // With a length of 0, both pathList and payloadData stay null and no path cell is emitted.
        if (this.payloadDataLength > 0) {
            pathList = new ArrayList<>();
            this.payloadData = Arrays.copyOfRange(data, 7, data.length);
            // Paths are built only for lengths of 4 or more, so a length of exactly 4 gives one
            // path. The number of paths is length / 4, so 12 gives three paths and any remainder
            // bytes are ignored. payloadData keeps every byte after offset 6, not just length
            // bytes.
            if (this.payloadDataLength >= 4) {
                for (int i = 0; i < (this.payloadDataLength / 4) && i * 4 < this.payloadData.length; i++) {
                    byte[] pathData = Arrays.copyOfRange(this.payloadData, i * 4, (i + 1) * 4);
                    pathList.add(new TransmissionPath(pathData));
                }
            }
        }
    }

    /**
     * Only types 0 and 1 have names; all other values of the 4-bit type print as reserved.
     */
    public String payloadTypeStr() {
        if (0 == this.payloadDataType) {
            return "未携带负载数据";
        } else if (1 == this.payloadDataType) {
            return "传播路径列表";
        }
        return "保留";
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        if (!FrameUtil.isEmpty(pathList)) {
            list.add(Arrays.toString(pathList.toArray()));
        }

        return list;
    }

    @Override
    public String toCsvString() {
        return "路由回复 " +
                version +
                "（路由修复版本） " +
                (this.routerRequestSerial == null ? 0 : ConvertUtil.bytes2Int(this.routerRequestSerial, 0, 4, false)) +
                "（路由请求序列号） " +
                this.payloadDataType +
                "（" + payloadTypeStr() + "） " +
                this.payloadDataLength +
                "（负载数据长度） ";
    }
}
