/*
 * Represents a serializable network-topology node: an address, drawing coordinates, two flags, a
 * role, a user number, a point number, and an optional list of child nodes that forms a tree.
 * toResultTopologyString flattens one node, without its children, into a CRLF-terminated CSV
 * record.
 */
package com.cyreria.operation.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Node implements Serializable {
	/**
	 * 节点区分表地址
	 */
	private String Addr;
	/**
	 * 节点区分表地址坐标
	 */
	private float x;
	private float y;
	
	/**
	 * The flags and the role default to 0 until set.
	 */
	private int nodeFlag = 0;
	private int agencyNodeFlag = 0;

	/**
	 * 当前组网节点角色
	 */
	private int nodeRole = 0;

	/**
	 * Stays null until setChildList is called. The getter hands back the stored list itself, so
	 * changes made through it alter this node.
	 */
	private ArrayList<Node> childList;
	private String userNo;
	private int pointNo;

	public ArrayList<Node> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<Node> childList) {
		this.childList = childList;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}



	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public String getAddr() {
		return Addr;
	}

	public void setAddr(String addr) {
		Addr = addr;
	}

	public int getNodeFlag() {
		return nodeFlag;
	}

	public void setNodeFlag(int nodeFlag) {
		this.nodeFlag = nodeFlag;
	}

	public int getAgencyNodeFlag() {
		return agencyNodeFlag;
	}

	public void setAgencyNodeFlag(int agencyNodeFlag) {
		this.agencyNodeFlag = agencyNodeFlag;
	}

	public int getNodeRole() {
		return nodeRole;
	}

	public void setNodeRole(int nodeRole) {
		this.nodeRole = nodeRole;
	}

	public int getPointNo() {
		return pointNo;
	}

	public void setPointNo(int pointNo) {
		this.pointNo = pointNo;
	}

	public String toResultTopologyString() {
		// For example, address "01", flags 1 and 0, and role 2 give "01,1,0,2\r\n". x, y, userNo,
		// pointNo and the children are not written.
		return Addr + "," + nodeFlag + "," + agencyNodeFlag + "," + nodeRole + "\r\n";
	}
}
