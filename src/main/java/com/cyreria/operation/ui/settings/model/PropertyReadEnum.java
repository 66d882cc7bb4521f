/*
 * Lists the ways a property can be read, each tied to the string under which it is persisted and
 * matched when loaded back.
 */
package com.cyreria.operation.ui.settings.model;

public enum PropertyReadEnum {

    TIME("property_time"),
    POSITIVE_ACTIVE("property_positive_active"),
    POSITIVE_ACTIVE_FROZEN("property_positive_active_frozen"),
    VOLTAGE("voltage");

    private String sProperty;

    PropertyReadEnum(String s) {
        this.sProperty = s;
    }

    public String property() {
        return sProperty;
    }
}
