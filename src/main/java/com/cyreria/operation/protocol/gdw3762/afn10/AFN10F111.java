/*
 * Holds a node's multi-network view: how many networks it supports, its own network identifier,
 * the main node address as raw bytes, and neighbor entries as integers. The address stays raw and
 * is rendered to text only when getMainNodeIdMainStr is called.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.cyreria.operation.frame.parse.ParseUtils;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;
import java.util.List;

public class AFN10F111 {
    private int multiNodeTotal ;//当前节点支持的多网络节点数量
    private int netIdMine ;//网络标识
    private byte[] mainNodeIdMine ;//主节点通信地址
    private List<Integer> neighborNodeList  ;//邻居节点列表

    public int getMultiNodeTotal() {
        return multiNodeTotal;
    }

    public void setMultiNodeTotal(int multiNodeTotal) {
        this.multiNodeTotal = multiNodeTotal;
    }

    public int getNetIdMine() {
        return netIdMine;
    }

    public void setNetIdMine(int netIdMine) {
        this.netIdMine = netIdMine;
    }

    public String getMainNodeIdMainStr() {
        // FrameUtil.isEmpty screens out null or empty bytes, so ParseUtils.parseIdBCD is never
        // called on them and the caller gets an empty string instead.
        if(FrameUtil.isEmpty(mainNodeIdMine)){
            return "" ;
        }
        return ParseUtils.parseIdBCD(mainNodeIdMine, true, false) ;
    }

    public byte[] getMainNodeIdMine() {
        return mainNodeIdMine;
    }

    public void setMainNodeIdMine(byte[] mainNodeIdMine) {
        this.mainNodeIdMine = mainNodeIdMine;
    }


    public List<Integer> getNeighborNodeList() {
        return neighborNodeList;
    }

    public void setNeighborNodeList(List<Integer> neighborNodeList) {
        this.neighborNodeList = neighborNodeList;
    }

    @Override
    public String toString() {
        return "AFN10F111{" +
                "multiNodeTotal=" + multiNodeTotal +
                ", netIdMine=" + netIdMine +
                ", mainNodeIdMine=" + Arrays.toString(mainNodeIdMine) +
                ", neighborNodeList=" + neighborNodeList +
                '}';
    }
}
