/*
 * Decodes an ID-information message body, the businessMsg held by ApplicationLayerMessage, into
 * header fields. When the direction bit is 1, it also decodes an ID block and a device type. All
 * parsing happens in the constructor; csvItemList, toCsvString and toString only read the fields
 * it set, and both CSV forms add the ID part only when directionPlace is 1. A short body stops
 * parsing early, leaving later fields at 0 and idInformation null.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QueryIdInformation extends ApplicationLayerMessage {
    private int versionProtocol;
    private int msgHeadLength;
    private int directionPlace;
    private int idType;
    private int msgSerial;
    private int idLength;
    private byte[] idInformation;
    private int deviceType;

    public QueryIdInformation(byte[] bs) {
        super(bs);
        // The first four bytes form the fixed header, so an empty or shorter body is left
        // unparsed.
        if (FrameUtil.isEmpty(this.businessMsg) || this.businessMsg.length < 4) {
            return;
        }
        int startIndex = 0;
        versionProtocol = businessMsg[startIndex] & 0x3f;
        // The six-bit value is spread over two bytes: byte0 0xC5 and byte1 0x92 give (0x2 << 2) |
        // 3 = 11. The & 3 drops the sign bits that >> 6 copies in from a negative byte.
        msgHeadLength = (businessMsg[startIndex + 1] & 0x0f) << 2 | businessMsg[startIndex] >> 6 & 3;
        // From the same byte 0x92, bit 4 gives direction 1 and bits 5 to 7 give idType 4; the
        // masks make sign extension harmless.
        directionPlace = businessMsg[startIndex + 1] >> 4 & 1;
        idType = businessMsg[startIndex + 1] >> 5 & 7;
        msgSerial = ConvertUtil.byte2ToInt(businessMsg[startIndex + 2], businessMsg[startIndex + 3]);
        // A reply cut short keeps what it holds: the missing id bytes read as 0 and a missing
        // device type stays 0.
        if (directionPlace != 1 || businessMsg.length < startIndex + 5) {
            return;
        }
        // Masked to 0 to 255, because a negative length would make copyOfRange throw.
        idLength = businessMsg[startIndex + 4] & 0xff;
        idInformation = Arrays.copyOfRange(businessMsg, startIndex + 5, startIndex + 5 + idLength);
        // The device type is read only if a byte follows the ID; otherwise it stays 0.
        if (businessMsg.length > startIndex + 5 + idLength) {
            // The byte is not masked, so values from 0x80 up are stored as negatives and
            // deviceTypeStr falls through to its last branch.
            deviceType = businessMsg[startIndex + 5 + idLength];
        }
    }

    private String directionPlaceStr() {
        if (directionPlace == 0) {
            return "";
        } else {
            return "";
        }
    }

    private String idTypeStr() {
        if (idType == 0) {
            return "";
        } else if (1 == idType) {
            return "";
        } else if (2 == idType) {
            return "";
        } else {
            return "";
        }
    }

    private String deviceTypeStr() {
        if (1 == deviceType) {
            return "";
        } else if (2 == deviceType) {
            return "集中器本地通信单元";
        } else if (3 == deviceType) {
            return "";
        } else if (4 == deviceType) {
            return "";
        } else if (5 == deviceType) {
            return "";
        } else if (6 == deviceType) {
            return "";
        } else if (7 == deviceType) {
            return "三相电表通信单元";
        } else {
            return "";
        }
    }

    @Override
    public List<String> csvItemList() {
        List<String> itemTextList = new ArrayList<>();
        itemTextList.add("" + (int) this.portNo + "" + (int) this.msgControl + "");
        itemTextList.add(this.msgSerial + "" + this.directionPlace + "(" + directionPlaceStr() + ") " + this.idType + "(" + idTypeStr() + ") " + this.versionProtocol + "" + this.msgHeadLength + "");
        if (directionPlace == 1) {
            // Passing idLength as the count matches idInformation exactly, since copyOfRange made
            // the array that long.
            itemTextList.add("" + this.idLength + ") " + ConvertUtil.bytes2HexString(this.idInformation, 0, this.idLength, true) + this.deviceType + "(" + deviceTypeStr() + ")");
        }
        return itemTextList;
    }

    @Override
    public String toCsvString() {
        String s = "" + this.versionProtocol + "" + this.msgHeadLength + "" + this.directionPlace + "" + directionPlaceStr() + ") " + this.idType + "(" + idTypeStr() + ") " + this.msgSerial + "";
        if (directionPlace == 1) {
            return s + this.idLength + "" + ConvertUtil.bytes2HexString(this.idInformation) + "" + this.deviceType + "(" + deviceTypeStr() + ")";
        }
        return s;
    }

    @Override
    public String toString() {
        return "QueryIdInformation{" +
                "versionProtocol=" + versionProtocol +
                ", msgHeadLength=" + msgHeadLength +
                ", directionPlace=" + directionPlace +
                ", idType=" + idType +
                ", msgSerial=" + msgSerial +
                ", idLength=" + idLength +
                ", idInformation=" + ConvertUtil.bytes2HexString(idInformation) +
                ", deviceType=" + deviceType +
                '}';
    }
}
