/*
 * Holds an F10 reply: a count and a list of measurement points, with plain accessors and a
 * toString. The count and the list are set separately, and nothing keeps them consistent.
 */
package com.cyreria.operation.protocol.gdw3761.afn0a;

import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;

import java.util.List;

/**
 * F10 应答: 数量及测量点列表
 */
public class AFN0AF103761 {

    /**
     * 数量
     */
    private int count;

    //测量点信息列表
    private List<AmmeterPoint> pointList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<AmmeterPoint> getPointList() {
        return pointList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show here.
     */
    public void setPointList(List<AmmeterPoint> pointList) {
        this.pointList = pointList;
    }

    @Override
    public String toString() {
        return "AmmetersAFN0AFn10{" +
                "count=" + count +
                ", pointList=" + pointList +
                '}';
    }

}
