/*
 * Names three meter-reading modes as plain constants without attached values.
 */
package com.cyreria.operation.ui.debug.model;

public enum MeterReadEnum {
    AIDL,
    POINT,
    ROTATIONAL
}
