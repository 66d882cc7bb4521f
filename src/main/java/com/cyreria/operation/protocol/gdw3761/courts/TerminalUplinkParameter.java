/*
 * Holds the terminal's uplink command timing and retry settings as int values: processing delay,
 * send delay, response timeout, retry count, master confirm flag and heartbeat period. They can be
 * filled all at once through the six-argument constructor or one at a time through the setters.
 * Nothing checks units or ranges.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

// 上行命令参数
public class TerminalUplinkParameter {

    // 延时等待处理
    private int mDelayTime;

    // 延时等待发送数据
    private int mSendDelayTime;

    // 响应超时时间
    private int mResponseTimeOut;

    // 响应重发次数
    private int mResponseRetryCount;

    // 主站通信无流量自动确认标志
    private int mMasterConfirmFlag;

    // 链接保持心跳周期
    private int mHeartbeatPeriod;

    /**
     * Leaves every setting at 0.
     */
    public TerminalUplinkParameter() {
    }

    /**
     * All six parameters are ints in field order: processing delay, send delay, response timeout,
     * retry count, confirm flag, heartbeat period. Swapping two of them compiles but stores the
     * values in the wrong fields.
     */
    public TerminalUplinkParameter(int mDelayTime, int mSendDelayTime, int mResponseTimeOut, int mResponseRetryCount, int mMasterConfirmFlag, int mHeartbeatPeriod) {
        this.mDelayTime = mDelayTime;
        this.mSendDelayTime = mSendDelayTime;
        this.mResponseTimeOut = mResponseTimeOut;
        this.mResponseRetryCount = mResponseRetryCount;
        this.mMasterConfirmFlag = mMasterConfirmFlag;
        this.mHeartbeatPeriod = mHeartbeatPeriod;
    }

    public int getDelayTime() {
        return mDelayTime;
    }

    public void setDelayTime(int mDelayTime) {
        this.mDelayTime = mDelayTime;
    }

    public int getSendDelayTime() {
        return mSendDelayTime;
    }

    public void setSendDelayTime(int mSendDelayTime) {
        this.mSendDelayTime = mSendDelayTime;
    }

    public int getResponseTimeOut() {
        return mResponseTimeOut;
    }

    public void setResponseTimeOut(int mResponseTimeOut) {
        this.mResponseTimeOut = mResponseTimeOut;
    }

    /**
     * Returns the retry count exactly as it was stored, with no lower or upper bound applied.
     */
    public int getResponseRetryCount() {
        return mResponseRetryCount;
    }

    public void setResponseRetryCount(int mResponseRetryCount) {
        this.mResponseRetryCount = mResponseRetryCount;
    }

    public int getMasterConfirmFlag() {
        return mMasterConfirmFlag;
    }

    /**
     * The flag is stored as an int, so any value is accepted, not just 0 and 1.
     */
    public void setMasterConfirmFlag(int mMasterConfirmFlag) {
        this.mMasterConfirmFlag = mMasterConfirmFlag;
    }

    public int getHeartbeatPeriod() {
        return mHeartbeatPeriod;
    }

    public void setHeartbeatPeriod(int mHeartbeatPeriod) {
        this.mHeartbeatPeriod = mHeartbeatPeriod;
    }

    @Override
    public String toString() {
        // Prints every setting as a plain number, so unset values show as 0.
        return "TerminalUplinkParameter{" +
                "mDelayTime=" + mDelayTime +
                ", mSendDelayTime=" + mSendDelayTime +
                ", mResponseTimeOut=" + mResponseTimeOut +
                ", mResponseRetryCount=" + mResponseRetryCount +
                ", mMasterConfirmFlag=" + mMasterConfirmFlag +
                ", mHeartbeatPeriod=" + mHeartbeatPeriod +
                '}';
    }
}
