/*
 * Holds the result of one protocol recognition: a status code, the cropped frame bytes and the
 * protocol found. toString prints all three as a log line.
 */
package com.cyreria.operation.protocol.util;

import com.cyreria.operation.protocol.ProtocolEnum;

public class MessageProtocol {
    private int code;
    private byte[] msg;
    private ProtocolEnum protocol;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public void setProtocol(ProtocolEnum protocol) {
        this.protocol = protocol;
    }

    public byte[] getMsg() {
        return msg;
    }

    public ProtocolEnum getProtocol() {
        return protocol;
    }

    /**
     * Code 1 reads as too few buffered bytes and 2 as a failed check. Any other code, including
     * the 200 set on success, reads as success.
     */
    private String codeStr() {
        if (code == 1) {
            return ", 缓存长度 != 计算长度!";
        } else if (code == 2) {
            return ", check != check!";
        }
        return ", dis suc!";
    }
    @Override
    public String toString() {
        return "discern: " + protocol.name() +
                ", code=" + getCode() + codeStr() + ", msg=" + ConvertUtil.bytes2HexString(msg) + "}";
    }
}
