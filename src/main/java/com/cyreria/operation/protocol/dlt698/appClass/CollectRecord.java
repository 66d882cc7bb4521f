/*
 * Holds one collection-point configuration record and converts it between three forms. fromData
 * decodes it from a flat list of typed protocol values, toApdu encodes it back to bytes, and
 * toShowString and toString render it as text. fromData reads nineteen list entries in a fixed
 * order and also fills the Gson-named derived fields. toApdu writes the same fields in the same
 * order, each group with its own header and member count. The description helpers turn enum bytes
 * into baud rates, protocol names and wiring names.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SpanUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 集采点配置
 * 		【2】
 * 		【4】
 * 		配置序号
 * 		基本对象
 * 		通信地址 TSA
 * 		波特率 Enum
 * 		规约类型 Enum
 * 		端口 OAD
 * 		通信密码 OctetString
 * 		费率个数 Uint8
 * 		用户类型 Uint8
 * 		接线方式 Enum
 * 		额定电压 Uint16
 * 		额定电流 Uint16
 * 		扩展对象
 * 		电能表/采集器地址 TSA
 * 		资产管理编码 OctetString
 * 		变比 PT
 * 		变比 CT
 * 		附加对象
 */
public class CollectRecord extends ComObj {
    /**
     * The annotated fields take these names when Gson serializes the object. communicationId,
     * baudrateInt and passwordStr are derived copies set only in fromData, so the setters leave
     * them unchanged.
     */
    @SerializedName("pointNo")
    private short configSerial;//配置序号   LongUnsigned
    @SerializedName("meterId")
    private String communicationId;

    /**
     * Holds the rate in bits per second parsed from getBaudrateDes. For example, enum 6 gives
     * 9600, and an enum outside 0..10 gives 0.
     */
    @SerializedName("comMode")
    private int baudrateInt;

    @SerializedName("comProtocal")
    private byte protocolType;//规约类型 enum    0未知  1DLT-645 1997  2DLT-645 2007 3DLT-698.45  4CJ/T 188-2004

    /**
     * Holds the raw sa bytes of the parsed TSA. getCommunicationAddress reads a length byte at
     * index 1 of this array.
     */
    private byte[] communicationAddress;//通信地址 TSA
    private byte baudrate;//波特率 enum {300bps(0), 600bps(1), 1200bps(2),
    // 2400bps(3), 4800bps(4), 7200bps(5),
    // 9600bps(6),
    // 19200bps(7), 38400bps(8), 57600bps(9), 115200bps(10)}
    // 与测量点列表 (AmmeterPoint) 的 int "port" 区分, 使采集档案可作为测量点缓存读取
    @SerializedName("portOad")
    private byte[] port;//端口号  OAD
    private byte[] communicationPassword;//通信密码 OCTET_STRING
    private int rateSize;//费率个数 unsigned
    private int userType;//用户类型 unsigned
    private byte lineConnectMode;//接线方式 enum
    // （0：未知 1：单相 2：三相三线 3：三相四线）
    private short nominalVoltage;//额定电压 LongUnsigned
    private short ratedCurrent;//额定电流 LongUnsigned

    private byte[] collectorAddress;//电能表 采集器地址 TSA 	逻辑地址
    private byte[] assetSerial;//资产管理编码 OCTET_STRING
    private short PT;//变比 PT 	LongUnsigned
    private short CT;//变比 CT	LongUnsigned

    /**
     * Holds the hex form of communicationPassword, filled only when fromData parses the record.
     */
    @SerializedName("code")
    private String passwordStr;//通信密码的十六进制字符串

    /**
     * Used for list parsing. objID comes from a fixed four-byte OAD, and every field keeps its
     * Java default until fromData or the setters fill it.
     */
    public CollectRecord() {
        byte[] bytes = new byte[]{(byte) 0x60, 0x01, 0x02, 0x00,};
        OAD oad = new OAD(bytes);
        this.objID = oad.getID();
    }

    /**
     * Parses from list position 0. The position returned by fromData is not needed here.
     */
    public CollectRecord(OAD oad, ArrayList<GeneralDataType> choiceData) {
        int startIndex = 0;
        this.objID = oad.getID();
        fromData(startIndex, choiceData);
    }

    /**
     * Reads nineteen consecutive entries of choiceData starting at index, which is a list
     * position, not a byte offset. It returns the position after the last entry (1 in gives 20),
     * so records can be read back to back. Each entry is cast to the type its field expects, so a
     * short or misordered list throws IndexOutOfBoundsException or ClassCastException.
     */
    int fromData(int index, ArrayList<GeneralDataType> choiceData) {

        int byteIndex = index;


        // This marker and the basic, extended and annex markers are read only to advance the
        // position and are logged.
        Int8 property = (Int8) choiceData.get(byteIndex++);
        Log.i("CollectRecord", "property: " + property.value);

        // 配置序号
        configSerial = ((Uint16) choiceData.get(byteIndex++)).value;

        // 基本对象
        Int8 basic_obj = (Int8) choiceData.get(byteIndex++);

        Log.i("CollectRecord", "basic_obj: " + basic_obj.value);


        // 通信地址 TSA
        communicationAddress = ((TSA) choiceData.get(byteIndex++)).sa;
        // getCommunicationAddress reads the field assigned on the line above, so this call must
        // stay after that assignment.
        communicationId = getCommunicationAddress();
        // 波特率 Enum
        baudrate = ((Enum698) choiceData.get(byteIndex++)).value;
        // getBaudrateDes returns a decimal string on every path, so parseInt gets a number. An
        // unknown enum yields 0.
        baudrateInt = Integer.parseInt(getBaudrateDes(baudrate));
        //  规约类型 Enum
        protocolType = ((Enum698) choiceData.get(byteIndex++)).value;
        // 端口 OAD

        port = choiceData.get(byteIndex++).toByteArray();//OAD

        // 通信密码 OctetString
        OctetString password = (OctetString) choiceData.get(byteIndex++);

        communicationPassword = password.value;

        passwordStr = ConvertUtil.bytes2HexString(communicationPassword);

        // 费率个数 Uint8
        rateSize = ((Uint8) choiceData.get(byteIndex++)).value;
        // 用户类型 Uint8
        userType = ((Uint8) choiceData.get(byteIndex++)).value;
        // 接线方式 Enum
        lineConnectMode = ((Enum698) choiceData.get(byteIndex++)).value;
        // 额定电压 Uint16
        nominalVoltage = ((Uint16) choiceData.get(byteIndex++)).value;
        // 额定电流 Uint16
        ratedCurrent = ((Uint16) choiceData.get(byteIndex++)).value;
        // 扩展对象
        Int8 extended_obj = (Int8) choiceData.get(byteIndex++);
        Log.i("CollectRecord", "extended_obj: " + extended_obj.value);
        // 电能表/采集器地址 TSA
        collectorAddress = ((TSA) choiceData.get(byteIndex++)).sa;
        // 资产管理编码 OctetString
        assetSerial = ((OctetString) choiceData.get(byteIndex++)).value;
        // 变比 PT
        PT = ((Uint16) choiceData.get(byteIndex++)).value;
        // 变比 CT
        CT = ((Uint16) choiceData.get(byteIndex++)).value;
        // 附加对象
        Int8 annex_obj = (Int8) choiceData.get(byteIndex++);
        Log.i("CollectRecord", "annex_obj: " + annex_obj.value);
        return byteIndex;
    }


    /**
     * Encodes the record as nested groups. It writes a two-byte header and the serial, then the
     * basic group (0x02, ten members), the extended group (2, four members) and an empty annex
     * group (1, count 0). Each field is written as its toTypeByteArray output.
     */
    @Override
    public byte[] toApdu() {

        // The whole record must fit in 1000 bytes or arraycopy throws. The result is trimmed to
        // the bytes actually written.
        byte[] tmp = new byte[1000];
        int index = 0;
        // 【2】
        tmp[index++] = (byte) 0x02;
        // 【4】
        tmp[index++] = (byte) 0x04;
        // 配置序号
        byte[] buffer = new Uint16(configSerial).toTypeByteArray();
        // Every field follows this pattern: copy the encoded bytes at index, then advance index by
        // their length. The order of these blocks is therefore the output order.
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 基本对象分类
        tmp[index++] = 0x02;
        // 分量个数
        tmp[index++] = 0x0A;//通信地址,波特率，规约类型，端口，通信密码.费率个数,用户类型,接线方式,额定电压,额定电流

        // 通信地址 TSA
        buffer = new TSA(TSA.AddrType.single, (byte) 0, communicationAddress).toTypeByteArray();
        // Both addresses are wrapped in a new TSA of type single with 0 as its second argument.
        // Only the stored sa bytes carry over from a parsed record.
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 波特率 Enum
        buffer = new Enum698(baudrate).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        //  规约类型 Enum
        buffer = new Enum698(protocolType).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 端口 OAD
        buffer = new OAD(port).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 通信密码 OctetString
        buffer = new OctetString(communicationPassword).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 费率个数 Uint8
        buffer = new Uint8((byte) rateSize).toTypeByteArray();
        // The Uint8 built above keeps only the low byte of rateSize. userType below is narrowed
        // the same way.
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 用户类型 Uint8
        buffer = new Uint8((byte) userType).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 接线方式 Enum
        buffer = new Enum698(lineConnectMode).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 额定电压 Uint16
        buffer = new Uint16(nominalVoltage).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 额定电流 Uint16
        buffer = new Uint16(ratedCurrent).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 扩展对象分类
        tmp[index++] = 2;
        // 分量个数
        tmp[index++] = 4;//逻辑地址,资产号,pt,ct

        // 逻辑地址 TSA
        buffer = new TSA(TSA.AddrType.single, (byte) 0, collectorAddress).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 资产管理编码 OCTET_STRING
        buffer = new OctetString(assetSerial).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 变比 PT 	LongUnsigned  PT
        buffer = new Uint16(PT).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 变比 CT	LongUnsigned  CT
        buffer = new Uint16(CT).toTypeByteArray();
        System.arraycopy(buffer, 0, tmp, index, buffer.length);
        index += buffer.length;
        // 附加对象分类
        tmp[index++] = 1;
        // 分量个数
        tmp[index++] = 0;

        return Arrays.copyOfRange(tmp, 0, index);
    }

    /**
     * Short.toString is signed, so a stored value above 32767 shows as negative.
     */
    public String getConfigSerial() {
        return Short.toString(configSerial);
    }


    /**
     * Returns the hex of the bytes after index 1 when the byte at index 1, plus one, equals their
     * count; otherwise it returns the whole array in hex. For example, 8 bytes with 5 at index 1
     * leave 6 trailing bytes; 5 + 1 = 6, so bytes 2..7 are returned. With 3 there, all 8 bytes are
     * returned.
     */
    public String getCommunicationAddress() {

        // An array that FrameUtil.isEmpty rejects, or one shorter than 8 bytes, gives an empty
        // string.
        if (FrameUtil.isEmpty(communicationAddress) || communicationAddress.length < 8) {
            return "";
        }

        int indexOfLen = 1;
        int len = communicationAddress[indexOfLen] & 0xff;
        int indexOfAddr = indexOfLen + 1;
        byte[] addressTmp = Arrays.copyOfRange(communicationAddress, indexOfAddr, communicationAddress.length);

        if (len + 1 != addressTmp.length) {

            return ConvertUtil.bytes2HexString(communicationAddress);
        }

        return ConvertUtil.bytes2HexString(addressTmp);
    }

    public byte protocolEnum() {
        return this.protocolType;
    }

    /**
     * Reads the enum as unsigned and returns its rate in bits per second as a string: 0 gives
     * "300" and 10 gives "115200". Any other value, including bytes read as 11..255, gives "0".
     */
    public String getBaudrateDes(byte baudrate) {
        int baudrateTmp = baudrate & 0xff;
        if (baudrateTmp == 0) {

            return Integer.toString(300);
        }
        if (1 == baudrateTmp) {

            return Integer.toString(600);

        }
        if (2 == baudrateTmp) {

            return Integer.toString(1200);
        }
        if (3 == baudrateTmp) {
            return Integer.toString(2400);
        }
        if (4 == baudrateTmp) {

            return Integer.toString(4800);
        }
        if (5 == baudrateTmp) {
            return Integer.toString(7200);
        }
        if (6 == baudrateTmp) {
            return Integer.toString(9600);
        }
        if (7 == baudrateTmp) {
            return Integer.toString(19200);
        }
        if (8 == baudrateTmp) {
            return Integer.toString(38400);
        }
        if (9 == baudrateTmp) {
            return Integer.toString(57600);
        }
        if (10 == baudrateTmp) {
            return Integer.toString(115200);
        }
        return "0";
    }

    public void setConfigSerial(short configSerial) {
        this.configSerial = configSerial;
    }

    /**
     * The setters store array references as given. Later changes to the caller's array appear in
     * toApdu and in the text output.
     */
    public void setCommunicationAddress(byte[] communicationAddress) {
        this.communicationAddress = communicationAddress;
    }

    public void setBaudrate(byte baudrate) {
        this.baudrate = baudrate;
    }

    public void setProtocolType(byte protocolType) {
        this.protocolType = protocolType;
    }

    public void setPort(byte[] port) {
        this.port = port;
    }

    public void setCommunicationPassword(byte[] communicationPassword) {
        this.communicationPassword = communicationPassword;
    }

    public void setRateSize(int rateSize) {
        this.rateSize = rateSize;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setLineConnectMode(byte lineConnectMode) {
        this.lineConnectMode = lineConnectMode;
    }

    public void setNominalVoltage(short nominalVoltage) {
        this.nominalVoltage = nominalVoltage;
    }

    public void setRatedCurrent(short ratedCurrent) {
        this.ratedCurrent = ratedCurrent;
    }

    public void setCollectorAddress(byte[] collectorAddress) {
        this.collectorAddress = collectorAddress;
    }

    public void setAssetSerial(byte[] assetSerial) {
        this.assetSerial = assetSerial;
    }

    public void setPT(short PT) {
        this.PT = PT;
    }

    public void setCT(short CT) {
        this.CT = CT;
    }

    public byte getBaudrate() {
        return baudrate;
    }

    public byte getProtocolType() {
        return protocolType;
    }

    public byte[] getPort() {
        return port;
    }

    /**
     * Inserts a decimal point before the last digit: 2200 gives "220.0" and 15 gives "1.5". Values
     * below 10 get a "0." prefix, so 5 gives "0.5".
     */
    private String decimalPointPlaceOne(short src) {
        if (src < 10) {
            return "0." + src;
        } else {
            String strTmp = Short.toString(src);
            int len = strTmp.length();
            return strTmp.substring(0, len - 1) + "." + strTmp.substring(len - 1);
        }
    }

    /**
     * Builds a styled multi-line summary of the basic-object fields only; collector address, asset
     * serial, PT and CT are left out. Voltage and current show one decimal place, inserted by
     * decimalPointPlaceOne.
     */
    public CharSequence toShowString() {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append("地址：").append(getCommunicationAddress()).setForegroundColor(ResourceUtil.getColor(R.color.colorPrimary));
        spanUtils.appendLine().append("波特率：").append(getBaudrateDes(baudrate));
        spanUtils.appendLine().append("规约类型：").append(getProtocolDes(protocolType));
        spanUtils.appendLine().append("端口：").append(ConvertUtil.bytes2HexString(port));


        spanUtils.appendLine().append("通信密码：").append(ConvertUtil.bytes2HexString(communicationPassword));
        spanUtils.appendLine().append("费率个数：").append("" + rateSize);
        spanUtils.appendLine().append("用户类型：").append("" + userType);
        spanUtils.appendLine().append("接线方式：").append(getLineConnectDes(lineConnectMode));

        spanUtils.appendLine().append("额定电压：").append(decimalPointPlaceOne(nominalVoltage));
        spanUtils.appendLine().append("额定电流：").append(decimalPointPlaceOne(ratedCurrent));

        return spanUtils.create();
    }

    /**
     * Debug text that puts raw values next to their descriptions, including the extended fields
     * that toShowString leaves out.
     */
    @Override
    public String toString() {
        return "CollectRecord{" +
                "configSerial=" + configSerial +
                "\ncommunicationAddress=" + ConvertUtil.bytes2HexString(communicationAddress) +
                ", baudrate=" + baudrate + ", " + getBaudrateDes(baudrate) +
                ", protocolType=" + protocolType + ", " + getProtocolDes(protocolType) +
                "\nport=" + ConvertUtil.bytes2HexString(port) +
                ", communicationPassword=" + ConvertUtil.bytes2HexString(communicationPassword) +
                ", rateSize=" + rateSize +
                ", userType=" + userType +
                ", lineConnectMode=" + lineConnectMode + ", " + getLineConnectDes(lineConnectMode) +
                ", nominalVoltage=" + nominalVoltage +
                ", ratedCurrent=" + ratedCurrent +
                "\ncollectorAddress=" + ConvertUtil.bytes2HexString(collectorAddress) +
                ", assetSerial=" + ConvertUtil.bytes2HexString(assetSerial) +
                ", PT=" + PT +
                ", CT=" + CT +
                '}';
    }

    /**
     * Reads the byte as unsigned. Values 0..3 map to unknown, single phase, three-phase three-wire
     * and three-phase four-wire; anything else maps to an error text.
     */
    public String getLineConnectDes(byte lineConnectMode) {
        int lineConnectModeTmp = lineConnectMode & 0xff;

        if (lineConnectModeTmp == 0) {

            return "未知";
        }
        if (1 == lineConnectModeTmp) {

            return "单相";

        }
        if (2 == lineConnectModeTmp) {

            return "三相三线";
        }
        if (3 == lineConnectModeTmp) {
            return "三相四线";
        }


        return "错误的接线方式描述";
    }

    /**
     * Reads the byte as unsigned. 0 is unknown and 1..4 map to the protocol names below; anything
     * else maps to an error text.
     */
    public String getProtocolDes(byte protocolType) {

        int protocolTypeTmp = protocolType & 0xff;

        if (protocolTypeTmp == 0) {

            return "未知";
        }
        if (1 == protocolTypeTmp) {

            return "DL/T645-1997";

        }
        if (2 == protocolTypeTmp) {

            return "DL/T645-2007";
        }
        if (3 == protocolTypeTmp) {
            return "DL/T698.45";
        }
        if (4 == protocolTypeTmp) {

            return "CJ/T 188-2004";
        }

        return "错误的规约描述";
    }
}
