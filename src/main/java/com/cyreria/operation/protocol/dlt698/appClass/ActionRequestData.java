/*
 * Pairs a method descriptor OMD with its parameter objects. It serializes them as the OMD bytes
 * followed by the parameters' encoded form, which is built once in the constructor.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.OMD;
import com.cyreria.operation.protocol.util.ByteBufferUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class ActionRequestData {
    public OMD omd;
    public appClassFun[] obj;


    public byte[] objData;

    /**
     * A single parameter is stored as its own toApdu bytes. Two or more are prefixed with a 0x01
     * byte and a one-byte count, then concatenated in array order. With an empty array, objData
     * stays null.
     */
    public ActionRequestData(OMD omd, appClassFun[] obj) {
        this.omd = omd;
        this.obj = obj;
        if (obj.length == 1) {
            objData = obj[0].toApdu();
        } else if (obj.length > 1) {

            // The combined encoding of all parameters must fit in this 1000-byte scratch buffer.
            byte[] tmp = new byte[1000];
            int index = 0;

            tmp[index++] = (byte) 0x01;
            tmp[index++] = (byte) obj.length;

            for (appClassFun fun : obj) {
                byte[] buffer = fun.toApdu();
                System.arraycopy(buffer, 0, tmp, index, buffer.length);
                index += buffer.length;
            }

            objData = Arrays.copyOfRange(tmp, 0, index);
        }

    }

    public int length() {
        return omd.length + objData.length;
    }

    /**
     * Writes the OMD bytes and then objData into a buffer sized by length(), and returns its
     * backing array.
     */
    public byte[] data() {
        ByteBuffer byteBuffer = ByteBufferUtil.getByteBuffer(length());
        byteBuffer.put(omd.toByteArray());
        byteBuffer.put(objData);
        return byteBuffer.array();
    }
}
