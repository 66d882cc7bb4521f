/*
 * Constant data identifiers grouped by kind, each given in two forms. The array ending in _O holds
 * the raw bytes, and the plain array holds the same bytes each raised by 0x33. For example, DATE_O
 * {01, 01, 00, 04} becomes DATE {34, 34, 33, 37}.
 */
package com.cyreria.operation.protocol.dlt645;

public class DataMarker {

    public static class ElectricEnergy {

        /** 正向有功电能数据标识 */
        public static final byte[] POSITIVE_ACTIVE_ENERGY_O = new byte[]{0x00, 0x01, 0x00, 0x00};

        /** 正向有功电能数据标识（加0x33） */
        public static final byte[] POSITIVE_ACTIVE_ENERGY = new byte[]{0x33, 0x33, 0x34, 0x33};

    }

    public static class Parameter {

        /** 日期数据标识 */
        public static final byte[] DATE_O = new byte[]{0x01, 0x01, 0x00, 0x04};

        /** 日期数据标识（加0x33） */
        public static final byte[] DATE = new byte[]{0x34, 0x34, 0x33, 0x37};

        /** 时间数据标识 */
        public static final byte[] TIME_O = new byte[]{0x02, 0x01, 0x00, 0x04};

        /** 时间数据标识（加0x33） */
        public static final byte[] TIME = new byte[]{0x35, 0x34, 0x33, 0x37};

    }

    private DataMarker() {
    }
}
