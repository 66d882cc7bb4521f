/*
 * Describes one node of a network topology: address, id, the id of its proxy (parent) node, level,
 * role code and child nodes. The child lists form a tree, which toTopologyRecordString() walks
 * through calculateAllChildSize() to count every node below this one. Role codes 0 to 4 are turned
 * into text in three ways: short names, one-letter symbols and long names. Equality compares only
 * the address.
 */
package com.cyreria.operation.protocol.gdw3762;

import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.Serializable;
import java.util.List;

/** Serializable: a recorded topology (TopologyRecord) carries its nodes in an intent extra. */
public class NodeInformation implements Serializable {

    /**
     * 节点地址
     */
    private String address;

    /**
     * 节点Id
     */
    private int nodeId;

    /**
     * 代理节点Id
     */
    private int proxyNodeId;// 上级节点

    /**
     * 节点级别
     */
    private int nodeLevel;

    /**
     * 0:无效节点, 1:末梢节点(STA), 2:代理节点(PCO), 3:保留节点, 4:CCO
     */
    private int nodeRole;

    /**
     * 节点的子节点集合
     */
    private List<NodeInformation> childList;

    public List<NodeInformation> getChildList() {
        return childList;
    }

    public void setChildList(List<NodeInformation> childList) {
        this.childList = childList;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public int getProxyNodeId() {
        return proxyNodeId;
    }

    public void setProxyNodeId(int proxyNodeId) {
        this.proxyNodeId = proxyNodeId;
    }

    public int getNodeLevel() {
        return nodeLevel;
    }

    public void setNodeLevel(int nodeLevel) {
        this.nodeLevel = nodeLevel;
    }

    public int getNodeRoleInt() {
        return nodeRole;
    }

    /**
     * Codes outside 0–4 give 未知.
     */
    public String getSimpleNodeRole() {

        String role = "";

        switch (nodeRole) {
            case 0:
                role = "无效节点";
                break;
            case 1:
                role = "STA";
                break;
            case 2:
                role = "PCO";
                break;
            case 3:
                role = "保留";
                break;
            case 4:
                role = "CCO";
                break;
            default:
                role = "未知";
                break;
        }

        return role;
    }
    /**
     * Codes 0 and 3 both give XX, while a code outside 0–4 gives a single X.
     */
    public String getSymbolNodeRole(){
        switch (nodeRole) {

            case 0:
                return "XX";

            case 1:
                return "S";

            case 2:
                return "P";

            case 3:
                return "XX";

            case 4:
                return "C";

            default:
                return "X";
        }
    }

    /**
     * Longer labels, used by toString().
     */
    public String getNodeRole() {
        String role = "";

        switch (nodeRole) {
            case 0:
                role = "无效节点";
                break;
            case 1:
                role = "末梢节点(STA)";
                break;
            case 2:
                role = "代理节点(PCO)";
                break;
            case 3:
                role = "保留节点";
                break;
            case 4:
                role = "主节点(CCO)";
                break;
            default:
                role = "未知角色";
                break;
        }

        return role;
    }

    public void setNodeRole(int nodeRole) {
        this.nodeRole = nodeRole;
    }

    public String toResultTopologyString() {
        // Builds one CRLF-terminated line of address, id, proxy id and the raw role number, with
        // no level or child counts.
        return address + "," + nodeId + "," + proxyNodeId + "," + nodeRole + "\r\n";
    }

    /**
     * 表号,节点标识,代理节点标识,级别,角色,下级数量,总节点数量
     *
     * @return
     */
    public String toTopologyRecordString() {
        int childCount = 0;
        int allChildCount = 0;
        // A null or empty child list leaves both counts at 0.
        if (!FrameUtil.isEmpty(childList)) {
            // 下级数量
            childCount = childList.size();
            // 总节点数量
            allChildCount = calculateAllChildSize(childCount, childList);
        }

        return address
                + "," + nodeId
                + "," + proxyNodeId
                + "," + nodeLevel
                + "," + getSymbolNodeRole()
                + "," + childCount
                + "," + allChildCount;
    }

    /**
     * Starts from the direct count passed in, then, for each child that has children, adds that
     * child's count plus everything below it. Suppose this node has children A and B, A has two
     * children, and one of those has three. The result is then 2 + 2 + 3 = 7. The recursion goes
     * one level deeper for each generation of nodes.
     */
    private int calculateAllChildSize(int allChildCount, List<NodeInformation> childList) {
        for (NodeInformation information : childList) {
            List<NodeInformation> childList1 = information.getChildList();
            if (FrameUtil.isEmpty(childList1)) {
                continue;
            }
            allChildCount += calculateAllChildSize(childList1.size(), childList1);
        }
        return allChildCount;
    }


    @Override
    public boolean equals(Object obj) {
        // Only the address decides equality, so id, role and children are ignored; this node's
        // address must be non-null.
        if (!(obj instanceof NodeInformation)) {
            return false;
        }
        return address.equals(((NodeInformation) obj).getAddress());
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public String toString() {
        return "NodeInformation{" +
                "address='" + address + '\'' +
                ", nodeId=" + nodeId +
                ", proxyNodeId=" + proxyNodeId +
                ", nodeLevel=" + nodeLevel +
                ", nodeRole=" + getNodeRole() +
                '}';
    }
}
