/*
 * Encodes a set request for one attribute. It writes two fixed header bytes, the request type, the
 * OAD bytes, the value's type id followed by its data bytes, and a closing zero byte.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;

/**
 * 设置-请求-服务序号
 * <p>
 * 名称:
 * 		设置请求类型
 * 		对象属性描述符
 * 		设置值（数据类型 + 数据）
 */

public class SetRequest698 extends Apdu {


    public SetRequest698(byte request_type, OAD oad, GeneralDataType data) {
        // A 4-byte OAD with 2 data bytes gives 1 + 1 + 4 + 1 + 2 + 1 + 1 = 11 bytes.
        int len = 1 + 1 + oad.length + 1 + data.length + 1 + 1;
        this.apdu = new byte[len];
        int index = 0;
        this.apdu[index++] = (byte) 0x06;
        this.apdu[index++] = (byte) 0x01;
        this.apdu[index++] = request_type;
        System.arraycopy(oad.toByteArray(), 0, apdu, index, oad.length);
        index += oad.length;
        // The type id is written on its own here, and then only data.length bytes of
        // data.toByteArray() are copied after it.
        this.apdu[index++] = data.typeId.value();
        System.arraycopy(data.toByteArray(), 0, apdu, index, data.length);
        index += data.length;
        this.apdu[index] = (byte) 0x00;
    }

}
