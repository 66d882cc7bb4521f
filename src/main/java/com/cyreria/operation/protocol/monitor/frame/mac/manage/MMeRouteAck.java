/*
 * Decodes a route acknowledgement of at least 8 bytes. Byte 0 is the version, bytes 1–3 are
 * reserved and bytes 4–7 are the 4-byte route request serial. Shorter input leaves the arrays null
 * and the version zero.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeRouteAck extends NetworkManageMessage {

    private int version;
    private byte[] reserve;
    private byte[] routerRequestSerial;

    public MMeRouteAck(byte[] data) {
        super(data);

        if (FrameUtil.isEmpty(data) || data.length < 8) {
            return;
        }
        // The byte is assigned without masking, so a value from 0x80 to 0xFF becomes a negative
        // version.
        this.version = data[0];
        this.reserve = Arrays.copyOfRange(data, 1, 4);
        // 路由请求序列号长度为 4B
        this.routerRequestSerial = Arrays.copyOfRange(data, 4,8);
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        return list;
    }

    @Override
    public String toCsvString() {
        // The reserved bytes are left out here and appear only in toString, as hex.
        return "路由应答 " +
                version +
                "（路由修复版本） " +
                ConvertUtil.bytes2Int(routerRequestSerial, 0, 4, false) +
                "（路由请求序列号） ";
    }

    @Override
    public String toString() {
        return "MMeRouteAck{" + "version=" + version + ", reserve=" +
                ConvertUtil.bytes2HexString(reserve) + ", routerRequestSerial=" +
                ConvertUtil.bytes2HexString(routerRequestSerial) +"}";
    }
}
