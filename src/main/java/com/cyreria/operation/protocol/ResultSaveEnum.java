/*
 * Names the kinds of result that can be saved. Each kind carries a Chinese label, returned by
 * getSaveType(); for example, TOPOLOGY gives "拓扑".
 */
package com.cyreria.operation.protocol;

public enum ResultSaveEnum {

    /**
     * 拓扑
     */
    TOPOLOGY("拓扑"),

    /**
     * 轮抄
     */
    READING_ROTATION("轮抄"),

    /**
     * 版本
     */
    VERSION_WATCH("版本查看"),

    /**
     * 相位信息
     */
    PHASE_INFORMATION("相位信息"),

    /**
     * id信息
     */
    ID_INFORMATION("ID信息"),

    /**
     * 芯片信息
     */
    CHIP_INFORMATION("芯片信息");


    String saveType;

    ResultSaveEnum(String saveType){
        this.saveType = saveType;
    }

    public String getSaveType() {
        return saveType;
    }
}
