/*
 * Decodes a route request, with the same layout as the route reply except for byte 5. There, bits
 * 0–2 are reserved, bit 3 is the path optimization flag and bits 4–7 are the payload type. Byte 6
 * gives the payload length, and the bytes after it become 4-byte TransmissionPath entries. Input
 * shorter than 7 bytes leaves every field at its default. Both toCsvString and toString report the
 * serial as the integer from bytes2Int rather than as hex.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.TransmissionPath;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeRouteRequest extends NetworkManageMessage {

    /**
     * 路由修复版本 8b
     */
    private int version;
    /**
     * 路由请求序列号 4B
     */
    private byte[] routerRequestSerial;
    /**
     * 保留 3b
     */
    private int reserve;
    /**
     * 路径优选标志 1b
     */
    private int pathOptimizationFlag;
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

    public MMeRouteRequest(byte[] data) {
        super(data);
        if (FrameUtil.isEmpty(data) || data.length < 7) {
            return;
        }
        // The version byte is not masked, so values of 0x80 and above come out negative.
        this.version = data[0];
        // 路由请求序列号长度为 4B
        this.routerRequestSerial = Arrays.copyOfRange(data, 1, 5);
        this.reserve = (data[5] & 0x07);
        this.pathOptimizationFlag = ((data[5] >> 3) & 0x01);
        // For example, 0x19 (0001 1001) gives a reserve of 1, a path optimization flag of 1 and a
        // payload type of 1, which is the path list. The final masks drop the sign bits that >>
        // copies in from a negative byte.
        this.payloadDataType = ((data[5] >> 4) & 0x0F);
        this.payloadDataLength = (data[6] & 0xFF);
        // A length of 0 leaves pathList and payloadData null, so csvItemList then emits only the
        // summary cell.
        if (this.payloadDataLength > 0) {
            pathList = new ArrayList<>();
            this.payloadData = Arrays.copyOfRange(data, 7, data.length);
            // The number of paths is length / 4, built only when the length is at least 4. For
            // example, 8 gives two paths and 4 gives one. payloadData holds every byte after
            // offset 6, however large the length is.
            if (this.payloadDataLength >= 4) {
                for (int i = 0; i < (this.payloadDataLength / 4) && i * 4 < this.payloadData.length; i++) {
                    byte[] pathData = Arrays.copyOfRange(this.payloadData, i * 4, (i + 1) * 4);
                    pathList.add(new TransmissionPath(pathData));
                }
            }
        }
    }

    /**
     * Types other than 0 and 1 fall through to the reserved label.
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
        // Unlike the reply, this summary also includes the path optimization flag; the reserved
        // bits appear only in toString.
        return "路由请求 " +
                version +
                "（路由修复版本） " +
                (routerRequestSerial == null ? 0 : ConvertUtil.bytes2Int(routerRequestSerial, 0, 4, false)) +
                "（路由请求序列号） " +
                pathOptimizationFlag +
                "（路径优选标志） " +
                payloadDataType +
                "（" + payloadTypeStr() + "） " +
                payloadDataLength +
                "（负载数据长度） ";
    }

    @Override
    public String toString() {
        return "MMeRouteRequest{" + "version=" + version + ", routerRequestSerial=" +
                (routerRequestSerial == null ? 0 : ConvertUtil.bytes2Int(routerRequestSerial, 0, 4, false)) + ", reserve=" +
                reserve + ", pathOptimizationFlag=" + pathOptimizationFlag + ", payloadDataType=" +
                payloadDataType + ", payloadDataLength=" + payloadDataLength + ", payloadData=" +
                ConvertUtil.bytes2HexString(payloadData) + ", pathList=" + pathList + "}";
    }
}
