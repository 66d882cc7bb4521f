/*
 * Holds a node total, a response count and a list of ModuleInformation entries from the gdw3762
 * package, each set independently.
 */
package com.cyreria.operation.protocol.gdw3762.afn10;

import com.cyreria.operation.protocol.gdw3762.ModuleInformation;

import java.util.List;

public class AFN10Fn104Up3762 {
    private int nodeTotal ;
    private int responseCount ;
    private List<ModuleInformation> moduleList ;

    public int getNodeTotal() {
        return nodeTotal;
    }

    public void setNodeTotal(int nodeTotal) {
        this.nodeTotal = nodeTotal;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public List<ModuleInformation> getModuleList() {
        return moduleList;
    }

    public void setModuleList(List<ModuleInformation> moduleList) {
        this.moduleList = moduleList;
    }

    @Override
    public String toString() {
        // Labels the list as nodeList in its output.
        return "AFN10Fn104Up3762{" +
                "nodeTotal=" + nodeTotal +
                ", responseCount=" + responseCount +
                ", nodeList=" + moduleList +
                '}';
    }
}
