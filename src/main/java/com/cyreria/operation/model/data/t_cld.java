/*
 * Describes a measuring-point record as a serializable bean of strings and ints. Three
 * constructors fill different subsets of fields: a short one for connection details, a full one
 * without id, and a full one with id. Any field a constructor skips keeps null or 0 until its
 * setter is called. modifi and no have no constructor argument and are set only through setters.
 */
package com.cyreria.operation.model.data;

import java.io.Serializable;

public class t_cld implements Serializable{
	private String id; //编号
	private String powerNo;	 //用电单位或用户编号
	private String pointNo;	//测量点号
	private String pointName;//测量点名称
	private String meterId;		//表计
	/**
	 * pt and ct are ints, so they default to 0 when a constructor does not set them.
	 */
	private int pt;	//变比
	private int ct;	//变比
	private String comMode;	//通讯方式
	private String comProtocal;//通讯规约类型
	private int port;	//端口
	private String code;//预留字段
	private int rateNum;
	private String hubId;//集中器编号
	private String bclass;//大类
	private String subclass;//子类
	private int orderNo;
	private String inFlag;
	/**
	 * Held as a String rather than a boolean, so callers compare text values.
	 */
	private String checked;
	/**
	 * Set only through setModifi.
	 */
	private String modifi; //修改后电表名称
	/**
	 * No constructor sets no; it stays 0 until setNo is called.
	 */
	private int no;

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getPowerNo() {
		return powerNo;
	}

	public void setPowerNo(String powerNo) {
		this.powerNo = powerNo;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getModifi() {
		return modifi;
	}

	public void setModifi(String modifi) {
		this.modifi = modifi;
	}

	/**
	 * Leaves every field at its default, null or 0, for later filling through setters.
	 */
	public t_cld() {
		super();
	}
	/**
	 * Sets only seven fields. pointName, pt, ct, comProtocal, rateNum, bclass, subclass, orderNo,
	 * inFlag, checked, id, modifi and no stay unset.
	 */
	public t_cld(String powerNo, String pointNo, int port, String comMode, String meterId, String code, String hubId) {
		super();
		this.powerNo = powerNo;
		this.pointNo = pointNo;
		this.port = port;
		this.comMode = comMode;
		this.meterId = meterId;
		this.code = code;
		this.hubId = hubId;
	}
	/**
	 * Sets every field except id, modifi and no. Arguments are positional, so swapping two String
	 * or int parameters compiles but stores the values in the wrong fields.
	 */
	public t_cld(String powerNo, String pointNo, String pointName, String meterId, int pt, int ct, String comMode, String comProtocal, int port, String code, int rateNum, String hubId, String bclass, String subclass, int orderNo, String inFlag, String checked) {
		super();
		this.powerNo = powerNo;
		this.pointNo = pointNo;
		this.pointName = pointName;
		this.meterId = meterId;
		this.pt = pt;
		this.ct = ct;
		this.comMode = comMode;
		this.comProtocal = comProtocal;
		this.port = port;
		this.code = code;
		this.rateNum = rateNum;
		this.hubId = hubId;
		this.bclass = bclass;
		this.subclass = subclass;
		this.orderNo = orderNo;
		this.inFlag = inFlag;
		this.checked = checked;
	}
	/**
	 * Same as the previous constructor, but it also sets id as its first argument. modifi and no
	 * remain unset.
	 */
	public t_cld(String id, String powerNo, String pointNo, String pointName, String meterId, int pt,
                 int ct, String comMode, String comProtocal, int port, String code, int rateNum, String hubId,
                 String bclass, String subclass, int orderNo, String inFlag, String checked) {
		super();
		this.id = id;
		this.powerNo = powerNo;
		this.pointNo = pointNo;
		this.pointName = pointName;
		this.meterId = meterId;
		this.pt = pt;
		this.ct = ct;
		this.comMode = comMode;
		this.comProtocal = comProtocal;
		this.port = port;
		this.code = code;
		this.rateNum = rateNum;
		this.hubId = hubId;
		this.bclass = bclass;
		this.subclass = subclass;
		this.orderNo = orderNo;
		this.inFlag = inFlag;
		this.checked = checked;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPointNo() {
		return pointNo;
	}
	public void setPointNo(String pointNo) {
		this.pointNo = pointNo;
	}

	public String getMeterId() {
		return meterId;
	}

	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}

	public int getPt() {
		return pt;
	}
	public void setPt(int pt) {
		this.pt = pt;
	}
	public int getCt() {
		return ct;
	}
	public void setCt(int ct) {
		this.ct = ct;
	}
	public String getComMode() {
		return comMode;
	}
	public void setComMode(String comMode) {
		this.comMode = comMode;
	}
	public String getComProtocal() {
		return comProtocal;
	}
	public void setComProtocal(String comProtocal) {
		this.comProtocal = comProtocal;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getRateNum() {
		return rateNum;
	}
	public void setRateNum(int rateNum) {
		this.rateNum = rateNum;
	}
	public String getHubId() {
		return hubId;
	}
	public void setHubId(String hubId) {
		this.hubId = hubId;
	}
	public String getBclass() {
		return bclass;
	}
	public void setBclass(String bclass) {
		this.bclass = bclass;
	}
	public String getSubclass() {
		return subclass;
	}
	public void setSubclass(String subclass) {
		this.subclass = subclass;
	}
	public int getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	public String getInFlag() {
		return inFlag;
	}
	public void setInFlag(String inFlag) {
		this.inFlag = inFlag;
	}
	public int getNo() {
		return no;
	}
	public void setNo(int no) {
		this.no = no;
	}

}
