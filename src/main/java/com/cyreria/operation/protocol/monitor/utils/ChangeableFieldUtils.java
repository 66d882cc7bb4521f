/*
 * Chooses the parser for a beacon's changeable field by resource type. The types are 0 for the
 * CSMA beacon allocation table, 1 for the SOF allocation table, 2 for the SACK allocation table
 * and 3 for the timestamp beacon. Each parser returns an IChangeable built from the raw bytes.
 */
package com.cyreria.operation.protocol.monitor.utils;

import com.cyreria.operation.protocol.monitor.changeable.BeaconChangeableField;
import com.cyreria.operation.protocol.monitor.changeable.IChangeable;
import com.cyreria.operation.protocol.monitor.changeable.InternetCoordinateChangeableField;
import com.cyreria.operation.protocol.monitor.changeable.SOFChangeableField;
import com.cyreria.operation.protocol.monitor.changeable.SelectiveACKChangeableField;

public class ChangeableFieldUtils {
    private static final String TAG = "C-Field-U";

    private ChangeableFieldUtils() {
    }

    /**
     * Any resourceType outside 0..3 returns null, so callers must check the result. The byte array
     * goes to the chosen constructor as given, and its length is not checked here.
     */
    public static IChangeable parseBeaconChangeableField(int resourceType, byte[] changeableField) {

        if (0 == resourceType) {
            // CSMA信标分配表可变字段
            return new BeaconChangeableField(changeableField);
        } else if (1 == resourceType) {
            // SOF分配表可变字段
            return new SOFChangeableField(changeableField);
        } else if (2 == resourceType) {
            // SACK分配表可变字段
            return new SelectiveACKChangeableField(changeableField);
        } else if (3 == resourceType) {
            // 时间戳信标可变字段
            return new InternetCoordinateChangeableField(changeableField);
        }
        return null;
    }
}
