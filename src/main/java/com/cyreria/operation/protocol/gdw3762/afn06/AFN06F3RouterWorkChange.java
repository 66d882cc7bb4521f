/*
 * Holds a single work-task change type code, set once in the constructor. There is no setter, so
 * each change needs a new instance.
 */
package com.cyreria.operation.protocol.gdw3762.afn06;

/**
 * AFN06 F3 路由工作任务变动信息
 */
public class AFN06F3RouterWorkChange {
    private int workTaskChangeType;

    public AFN06F3RouterWorkChange(int workTaskChangeType) {
        this.workTaskChangeType = workTaskChangeType;
    }

    public int getWorkTaskChangeType() {
        return workTaskChangeType;
    }

    @Override
    public String toString() {
        return "AFN06F3RouterWorkChange{" +
                "workTaskChangeType=" + workTaskChangeType +
                '}';
    }
}
