/*
 * Encodes the master-station setting as an array-typed item holding a primary and a backup entry,
 * each an IP octet string plus a 16-bit port. The constructor converts the dotted IPs to bytes and
 * precomputes length. toByteArray then writes the fields, in the same order, into a buffer of
 * exactly that length.
 */
package com.cyreria.operation.protocol.dlt698.generalDataType.set;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * 主站设置
 */
public class StationParaSet extends GeneralDataType {

    private byte property = 0x02;
    private byte[] ipBytes;   // 主站IP地址
    private short port;     // 端口
    private byte[] alterIpBytes; // 备用主站IP地址
    private short alterPort; // 备用端口

    public StationParaSet(String ip, short port, String alterIp, short alterPort) {
        this.ipBytes = octetIpString2Bytes(ip);
        this.port = port;
        this.alterIpBytes = octetIpString2Bytes(alterIp);
        this.alterPort = alterPort;
        this.typeId = DataType.array;
        // property + two structs of (struct header, octet-string ip, uint16 port)
        this.length = ipBytes.length + 4 + 1
                + 3
                + alterIpBytes.length + 4
                + 3;
    }

    /**
     * Each dotted part is cast to a byte, so a value above 255 wraps. Null or unparsable input
     * prints the stack trace and yields an empty array, which shortens length accordingly.
     */
    private byte[] octetIpString2Bytes(String ip) {
        try {
            String[] split = ip.split("\\.");
            ByteBuffer buffer = ByteBufferUtil.getByteBuffer(split.length);
            for (String s : split) {
                buffer.put((byte) Integer.parseInt(s));
            }
            return buffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[]{};
        }
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(length);
        byteBuffer.put(property);

        // Each ip/port pair is preceded by the struct tag and the byte 0x02; these two bytes count
        // toward the 15 fixed bytes.
        byteBuffer.put(DataType.struct.value())
                .put((byte) 0x02);
        byteBuffer.put(new OctetString(ipBytes).toTypeByteArray());
        byteBuffer.put(new Uint16(port).toTypeByteArray());

        byteBuffer.put(DataType.struct.value())
                .put((byte) 0x02);
        byteBuffer.put(new OctetString(alterIpBytes).toTypeByteArray());
        byteBuffer.put(new Uint16(alterPort).toTypeByteArray());
        return byteBuffer.array();
    }

    public byte[] getIpBytes() {
        return ipBytes;
    }

    public short getPort() {
        return port;
    }

    public byte[] getAlterIpBytes() {
        return alterIpBytes;
    }

    public short getAlterPort() {
        return alterPort;
    }
}
