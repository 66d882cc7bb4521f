/*
 * Holds a parsed reply with the route address count and the address list. The count can only be
 * set, and the list is stored as given.
 */
package com.cyreria.operation.protocol.transcriber;

import java.util.List;

// 抄控器 AFN F0 F27 应答：途径地址数量及地址列表
public class AFNF0F27 {
    private int count;//途径地址数量
    private List<String> idList;//途径地址（每个6字节）

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getIdList() {
        return idList;
    }

    public void setIdList(List<String> idList) {
        this.idList = idList;
    }
}
