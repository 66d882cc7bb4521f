/*
 * Holds a device version record made of six visible strings. They are read in a fixed order after
 * a leading count and encoded back in the same order after a structure header. Objects built from
 * an ID alone have every field null until a caller sets them.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.VisibleString;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 设备版本信息
 */
public class Version extends ComObj {

    public byte[] manuID; // 厂商代码
    public byte[] softVersion; // 设备软件版本号
    public byte[] softDate; // 版本发布日期
    public byte[] hardVersion; // 设备硬件版本号
    public byte[] hardDate; //版本号发布日期
    public byte[] manuInfo; // 厂商扩展信息

    /**
     * Sets only the object ID. All six fields stay null until a caller assigns them.
     */
    public Version(int objID) {
        this.objID = objID;
    }

    /**
     * Each entry from index 1 on must be a VisibleString in this order, or the cast fails.
     */
    public Version(OAD oad, ArrayList<GeneralDataType> listData) {
        objID = oad.getID();

        // The count at index 0 is read but not otherwise used, so fields start at index 1.
        byte size = ((Int8) listData.get(0)).value;
        int i=1;
        manuID = ((VisibleString) listData.get(i++)).value;
        softVersion = ((VisibleString) listData.get(i++)).value;
        softDate = ((VisibleString) listData.get(i++)).value;
        hardVersion = ((VisibleString) listData.get(i++)).value;
        hardDate = ((VisibleString) listData.get(i++)).value;
        manuInfo = ((VisibleString) listData.get(i++)).value;
    }

    @Override
    public byte[] toApdu() {
        // Scratch buffer. Only the bytes actually written are returned.
        byte[] buf = new byte[1000];
        int i = 0;
        byte[] structure = new byte[]{0x02, 0x06}; //structure的Type和Size
        System.arraycopy(structure, 0, buf, i, structure.length);
        i += structure.length;

        VisibleString manuCode = new VisibleString(this.manuID);
        byte[] manuCodebuf = manuCode.toTypeByteArray();
        System.arraycopy(manuCodebuf, 0, buf, i, manuCodebuf.length);
        i += manuCodebuf.length;

        VisibleString softVersion = new VisibleString(this.softVersion);
        byte[] sofVersionBuf = softVersion.toTypeByteArray();
        System.arraycopy(sofVersionBuf, 0, buf, i, sofVersionBuf.length);
        i += sofVersionBuf.length;

        VisibleString softDate = new VisibleString(this.softDate);
        byte[] softDateBuf = softDate.toTypeByteArray();
        System.arraycopy(softDateBuf, 0, buf, i, softDateBuf.length);
        i += softDateBuf.length;

        VisibleString hardVersion = new VisibleString(this.hardVersion);
        byte[] hardVersionBuf = hardVersion.toTypeByteArray();
        System.arraycopy(hardVersionBuf, 0, buf, i, hardVersionBuf.length);
        i += hardVersionBuf.length;

        VisibleString hardDate = new VisibleString(this.hardDate);
        byte[] hardDateBuf = hardDate.toTypeByteArray();
        System.arraycopy(hardDateBuf, 0, buf, i, hardDateBuf.length);
        i += hardDateBuf.length;

        VisibleString manuInfo = new VisibleString(this.manuInfo);
        byte[] manuInfoBuf = manuInfo.toTypeByteArray();
        System.arraycopy(manuInfoBuf, 0, buf, i, manuInfoBuf.length);
        i += manuInfoBuf.length;

        // Returns the first i bytes: the 2 header bytes plus each field's type-tagged encoding, in
        // the order written.
        return Arrays.copyOf(buf, i);
    }
}
