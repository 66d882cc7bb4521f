/*
 * Parses a per-phase reply made of a type byte, a two-byte length, then one four-byte record for
 * phase A or three records for phases A, B and C. Each record renders as a date with a weekday or
 * as Error33 error text. The show and error methods join A with whichever of B and C are not the
 * DEFAULT_TYPE marker, one phase per line.
 */
package com.cyreria.operation.protocol.peripheral.f021;

import android.text.TextUtils;

import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.protocol.peripheral.PeripheralConstants;
import com.cyreria.operation.protocol.peripheral.error.Error33;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;

import java.util.Arrays;

public class F021F104 {

    private byte dataType;
    private byte[] dataLength;
    private byte[] phaseDataA;
    private byte[] phaseDataB;
    private byte[] phaseDataC;

    public F021F104(byte[] userData) {
        this.dataType = userData[0];
        this.dataLength = Arrays.copyOfRange(userData, 1, 3);
        // This runs before phaseDataB and phaseDataC are assigned, so the branch is decided from
        // the declared length and from how equalsDataMaker treats those fields while unset. In the
        // single-phase branch both stay null.
        if (isSinglePhase()) {
            this.phaseDataA = Arrays.copyOfRange(userData, 3, 7); // single phase
        } else {
            this.phaseDataA = Arrays.copyOfRange(userData, 3, 7); // three phase
            this.phaseDataB = Arrays.copyOfRange(userData, 7, 11);
            this.phaseDataC = Arrays.copyOfRange(userData, 11, 15);
        }
    }

    public boolean isNormalData() {
        return this.dataType == 0;
    }

    /**
     * True for a declared length of exactly 4, which is one record. It is also true for a longer
     * reply whose B or C record matches the DEFAULT_TYPE marker. Three full records span 12 bytes,
     * offsets 3 to 15.
     */
    public boolean isSinglePhase() {
        return this.dataLength() == 4
                || (this.dataLength() > 4
                && (MessageParser645.equalsDataMaker(PeripheralConstants.DEFAULT_TYPE, this.phaseDataB)
                || MessageParser645.equalsDataMaker(PeripheralConstants.DEFAULT_TYPE, this.phaseDataC)));
    }

    public int dataLength() {
        return ConvertUtil.byte2ToInt(dataLength[0], dataLength[1]);
    }

    /**
     * Formats record A: the first six hex digits become 20YY-MM-DD and byte 0 of the record,
     * the weekday byte, goes to peripheralWeekDate. Fewer than six digits gives
     * an empty string.
     */
    public String phaseDataAStr() {
        String origin = ConvertUtil.bytes2HexStringReverse(phaseDataA);
        if (TextUtils.isEmpty(origin) || origin.length() < 6) return "";
        String date = "20".concat(origin.substring(0, 2))
                .concat("-").concat(origin.substring(2, 4))
                .concat("-").concat(origin.substring(4, 6));
        if (date.length() < 4) return date;
        String week = PeripheralUtil.peripheralWeekDate(phaseDataA[0]);
        return date.concat(" ").concat(week);
    }

    public String phaseDataBStr() {
        String origin = ConvertUtil.bytes2HexStringReverse(phaseDataB);
        if (TextUtils.isEmpty(origin) || origin.length() < 6) return "";
        String date = "20".concat(origin.substring(0, 2))
                .concat("-").concat(origin.substring(2, 4))
                .concat("-").concat(origin.substring(4, 6));
        if (date.length() < 4) return date;
        String week = PeripheralUtil.peripheralWeekDate(phaseDataB[0]);
        return date.concat(" ").concat(week);
    }

    public String phaseDataCStr() {
        String origin = ConvertUtil.bytes2HexStringReverse(phaseDataC);
        if (TextUtils.isEmpty(origin) || origin.length() < 6) return "";
        String date = "20".concat(origin.substring(0, 2))
                .concat("-").concat(origin.substring(2, 4))
                .concat("-").concat(origin.substring(4, 6));
        if (date.length() < 4) return date;
        String week = PeripheralUtil.peripheralWeekDate(phaseDataC[0]);
        return date.concat(" ").concat(week);
    }

    /**
     * Calls all three formatters, so B and C are formatted even when they are null or hold the
     * default marker.
     */
    @Override
    public String toString() {
        return "F021F104{" +
                "dataType=" + dataType +
                ", dataLength=" + dataLength() +
                ", phaseDataA=" + phaseDataAStr() +
                ", phaseDataB=" + phaseDataBStr() +
                ", phaseDataC=" + phaseDataCStr() +
                '}';
    }

    /**
     * Phase A is always written. B and C each add a newline and a labelled line only when their
     * record differs from DEFAULT_TYPE.
     */
    public String data2ShowString() {
        StringBuilder builder = new StringBuilder();
        builder.append("A相：").append(phaseDataAStr());

        if (!MessageParser645.equalsDataMaker(PeripheralConstants.DEFAULT_TYPE, phaseDataB)) {
            builder.append("\n");

            builder.append("B相：").append(phaseDataBStr());
        }

        if (!MessageParser645.equalsDataMaker(PeripheralConstants.DEFAULT_TYPE, phaseDataC)) {
            builder.append("\n");

            builder.append("C相：").append(phaseDataCStr());
        }
        return builder.toString();
    }

    /**
     * Same layout as data2ShowString, except each phase record is passed whole to Error33 instead
     * of the date formatter.
     */
    public String data2ErrString(){
        StringBuilder builder = new StringBuilder();
        builder.append("A相：").append(Error33.error33(phaseDataA));

        if (!MessageParser645.equalsDataMaker(PeripheralConstants.DEFAULT_TYPE, phaseDataB)) {
            builder.append("\n");

            builder.append("B相：").append(Error33.error33(phaseDataB));
        }

        if (!MessageParser645.equalsDataMaker(PeripheralConstants.DEFAULT_TYPE, phaseDataC)) {
            builder.append("\n");

            builder.append("C相：").append(Error33.error33(phaseDataC));
        }
        return builder.toString();
    }
}
