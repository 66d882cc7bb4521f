/*
 * Holds one electricity meter's record as a serializable bean in which every value, including
 * dates and energy readings, is a String. Two constructors fill meter identity, location and
 * reading fields, the longer one adding powerNo and the four time-of-use readings. The other
 * fields are set only through setters. toAddressString emits a single CRLF-terminated line built
 * from meterId.
 */
package com.cyreria.operation.model.data;

import java.io.Serializable;

public class t_dnb implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * edits to this class; changing it makes Java reject them.
	 */
	private static final long serialVersionUID = 132L;
	private String id;         // 编号
	private String meterId;    //电表编号
	private String workId;     //工单号
	private String staId;	//变电站号
	private String userNo;//用电户号
	private String lineName;//线路
	private String meterAdd;//表地址
	private String meterPlace;//表位置
	private String meterAddv;//通信地址编号
	private String lineNo;//线路编号
	private String box;	//表箱号
	private String meterDate;//安装日期
	/**
	 * The readings are kept as text, so this class neither parses nor range-checks them; callers
	 * must convert them before doing arithmetic.
	 */
	private String sumPower;//参考走字
	private String tipPower;	//尖时刻用量	
	private String peakPower;	//峰时刻用量	
	private String valleyPower;	//谷时刻用量	
	private String flatPower;	//平时刻用量
	private String meterProducer;//生产厂家
	private String meterType;
	private String runStatus;
	private String meterPhase;//铭牌相位

	/**
	 * pointNo, tm and modularId are set through setters; only pointNo also has a constructor
	 * argument.
	 */
	private String pointNo;
	private String tm;
	private String modularId;

	/**
	 * remarks, updateBy and updateDate are not set by any constructor.
	 */
	private String remarks; //备注
	private String updateBy; //更新者编号
	private String updateDate; //更新日期
	private String powerNo;


	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getPowerNo() {
		return powerNo;
	}

	public void setPowerNo(String powerNo) {
		this.powerNo = powerNo;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMeterId() {
		return meterId;
	}
	public void setMeterId(String meterId) {
		this.meterId = meterId;
	}
	public String getWorkId() {
		return workId;
	}
	public void setWorkId(String workId) {
		this.workId = workId;
	}
	public String getStaId() {
		return staId;
	}
	public void setStaId(String staId) {
		this.staId = staId;
	}
	public String getMeterAdd() {
		return meterAdd;
	}
	public void setMeterAdd(String meterAdd) {
		this.meterAdd = meterAdd;
	}
	public String getMeterPlace() {
		return meterPlace;
	}
	public void setMeterPlace(String meterPlace) {
		this.meterPlace = meterPlace;
	}
	public String getLineNo() {
		return lineNo;
	}
	public void setLineNo(String lineNo) {
		this.lineNo = lineNo;
	}
	public String getBox() {
		return box;
	}
	public void setBox(String box) {
		this.box = box;
	}
	public String getMeterAddv() {
		return meterAddv;
	}
	public void setMeterAddv(String meterAddv) {
		this.meterAddv = meterAddv;
	}
	public String getMeterDate() {
		return meterDate;
	}
	public void setMeterDate(String meterDate) {
		this.meterDate = meterDate;
	}
	public String getSumPower() {
		return sumPower;
	}
	public void setSumPower(String sumPower) {
		this.sumPower = sumPower;
	}
	public String getTipPower() {
		return tipPower;
	}
	public void setTipPower(String tipPower) {
		this.tipPower = tipPower;
	}
	public String getPeakPower() {
		return peakPower;
	}
	public void setPeakPower(String peakPower) {
		this.peakPower = peakPower;
	}
	public String getValleyPower() {
		return valleyPower;
	}
	public void setValleyPower(String valleyPower) {
		this.valleyPower = valleyPower;
	}
	public String getFlatPower() {
		return flatPower;
	}
	public void setFlatPower(String flatPower) {
		this.flatPower = flatPower;
	}
	public String getMeterType() {
		return meterType;
	}
	public void setMeterType(String meterType) {
		this.meterType = meterType;
	}
	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getMeterPhase() {
		return meterPhase;
	}

	public void setMeterPhase(String meterPhase) {
		this.meterPhase = meterPhase;
	}

	public String getMeterProducer() {
		return meterProducer;
	}

	public void setMeterProducer(String meterProducer) {
		this.meterProducer = meterProducer;
	}

	public String getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(String runStatus) {
		this.runStatus = runStatus;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getModularId() {
		return modularId;
	}

	public void setModularId(String modularId) {
		this.modularId = modularId;
	}

	public String getPointNo() {
		return pointNo;
	}

	public void setPointNo(String pointNo) {
		this.pointNo = pointNo;
	}

	/**
	 * The parameters lineNo, box and meterAddv are assigned in a different order from their
	 * listing, but each still goes to its own field. powerNo, id, workId, staId, userNo, lineName,
	 * the time-of-use readings, meterProducer, runStatus, meterPhase, tm, modularId, remarks,
	 * updateBy and updateDate all stay null.
	 */
	public t_dnb(String meterId, String pointNo, String meterAdd, String meterPlace, String lineNo, String box, String meterAddv, String meterDate, String sumPower, String meterType) {
		super();
		this.meterId = meterId;
		this.pointNo = pointNo;
		this.meterAdd = meterAdd;
		this.meterPlace = meterPlace;
		this.meterAddv = meterAddv;
		this.lineNo = lineNo;
		this.box = box;
		this.meterDate = meterDate;
		this.sumPower = sumPower;
		this.meterType = meterType;
	}
	/**
	 * Creates a record with every field null, to be filled entirely by setters.
	 */
	public t_dnb() {
		super();
	}
	/**
	 * Adds powerNo and the tip, peak, valley and flat readings to the shorter constructor's set.
	 * Every argument is a String, so passing them in the wrong order compiles and silently stores
	 * values in the wrong fields.
	 */
	public t_dnb(String meterId,String powerNo, String pointNo, String meterAdd,
			String meterPlace, String lineNo, String box, String meterAddv, String meterDate,
			String sumPower, String tipPower, String peakPower, String valleyPower, String flatPower, String meterType) {
		super();
		this.meterId = meterId;
		this.powerNo = powerNo;
		this.pointNo = pointNo;
		this.meterAdd = meterAdd;
		this.meterPlace = meterPlace;
		this.lineNo = lineNo;
		this.box = box;
		this.meterAddv = meterAddv;
		this.meterDate = meterDate;
		this.sumPower = sumPower;
		this.tipPower = tipPower;
		this.peakPower = peakPower;
		this.valleyPower = valleyPower;
		this.flatPower = flatPower;
		this.meterType = meterType;
	}

	/**
	 * 拼接文件字符串
	 */
	public String toAddressString(){
		// Writes meterId, not meterAdd, followed by CRLF. For example, "M01" gives "M01\r\n", and
		// a null meterId gives "null\r\n".
		return  meterId + "\r\n";
	}
}
