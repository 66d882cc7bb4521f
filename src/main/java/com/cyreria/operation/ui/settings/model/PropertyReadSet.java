/*
 * Holds one read setting: the mode, both as an enum and as its string, plus a time difference.
 * Either setter for the mode keeps the other form in step.
 */
package com.cyreria.operation.ui.settings.model;

/**
 * 读取选项
 */
public class PropertyReadSet {

    private PropertyReadEnum readEnum;
    private String readProperty;
    /**
     * -1 means no time difference has been set.
     */
    private long readTimeDiff = -1L;

    /**
     * 读取方式
     */
    public PropertyReadEnum getReadEnum() {
        return readEnum;
    }

    public void setReadEnum(PropertyReadEnum readEnum) {
        this.readEnum = readEnum;
        // readEnum must not be null here, since its property string is read at once.
        this.readProperty = readEnum.property();
    }

    public String getReadProperty() {
        return readProperty;
    }

    public void setReadProperty(String readProperty) {
        this.readProperty = readProperty;
        // Linear search for the first constant whose property string equals the argument. If none
        // matches, readEnum keeps its previous value rather than being cleared, while readProperty
        // still takes the new string.
        for (PropertyReadEnum e : PropertyReadEnum.values()) {
            // A null argument matches no constant, because equals is called on the enum's string.
            if (e.property().equals(readProperty)) {
                readEnum = e;
                break;
            }
        }
    }

    /**
     * 异常时间差
     */
    public long getReadTimeDiff() {
        return readTimeDiff;
    }

    public void setReadTimeDiff(long readTimeDiff) {
        this.readTimeDiff = readTimeDiff;
    }

    @Override
    public String toString() {
        return "PropertyReadSet{" +
                "readEnum=" + readEnum + "-" + (readEnum != null ? readEnum.property() : "") +
                ", readTimeDiff=" + readTimeDiff +
                '}';
    }
}
