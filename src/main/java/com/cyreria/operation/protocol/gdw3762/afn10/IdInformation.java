/*
 * Holds one node's identification record: address, a packed node-type flag, vendor code, ID length
 * and format, and the ID itself. The setters unpack or convert values as they store them.
 * setNodeType splits the flag into an update bit and a module-type nibble, and setIdField turns
 * the raw ID bytes into a hex string. toResultSaveString joins the address, module label, vendor
 * code and ID into one comma-separated line.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.cyreria.operation.protocol.util.ConvertUtil;

public class IdInformation {

    private String address;

    private int nodeType;
    private int updateState;
    private int moduleType;

    private String vendorCode;
    private int idLength;
    private int idFormat;
    private byte[] idField;
    private String id;

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Keeps the whole flag and derives two parts from it: bit 7 is the update state and the low
     * four bits are the module type. Flag 0x81, for example, gives updateState 1 and moduleType 1.
     */
    public void setNodeType(int flag) {
        this.nodeType = flag;
        this.updateState = (flag >> 7) & 1;
        this.moduleType = flag & 15;
    }

    public String getUpdateState() {
        String result = "已更新";
        if (1 == updateState){
            result = "未更新";
        }
        return result;
    }

    /**
     * Only module types 0 and 1 have labels, so nibble values 2 to 15 return the unknown label.
     */
    public String getModuleType() {
        String result = "未知";
        if (0 == moduleType){
            result = "电表模块";
        }else if (1 == moduleType){
            result = "采集器模块";
        }
        return result;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setIdLength(int idLength) {
        this.idLength = idLength;
    }

    public void setIdFormat(int idFormat) {
        this.idFormat = idFormat;
    }

    /**
     * Replaces any id given earlier through setId, so whichever of the two setters runs last
     * decides the id.
     */
    public void setIdField(byte[] idField) {
        this.idField = idField;
        this.id = ConvertUtil.bytes2HexString(this.idField);
    }
    public void setId(String id){this.id=id;}

    public String getAddress() {
        return address;
    }

    public int getNodeType() {
        return nodeType;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "IdInformation{" +
                "address='" + address + '\'' +
                ", nodeType=" + nodeType +
                ", vendorCode=" + vendorCode +
                ", idLength=" + idLength +
                ", idFormat=" + idFormat +
                ", id='" + id + '\'' +
                '}';
    }

    /**
     * Writes one record line ending in a newline. Unset strings appear as null, and a record
     * without setNodeType gets the type-0 label because moduleType defaults to 0.
     */
    public String toResultSaveString() {
        StringBuilder result = new StringBuilder();
        result.append(this.address).append(",")
                .append(this.getModuleType()).append(",")
                .append(this.vendorCode).append(",")
                .append(this.id).append("\n");
        return result.toString();
    }
}
