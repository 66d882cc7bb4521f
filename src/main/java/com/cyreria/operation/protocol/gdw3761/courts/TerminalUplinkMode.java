/*
 * Holds the terminal's uplink connection settings as raw int codes: link type, work mode, client
 * online mode, redial interval and count, idle time and allowed time frame. There is no
 * constructor with arguments and no range checks. Every field starts at 0 and takes whatever a
 * setter is given, including negative values.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

// 终端上行通信
public class TerminalUplinkMode {

    // 链接类型
    private int mLinkType;

    // 工作方式
    private int mWorkMode;

    // 客户机在线方式
    private int mClientOnlineMode;

    // 客户机模式重拨时间间隔
    private int mRedialInterval;

    // 客户机模式重拨次数
    private int mRedialCount;

    // 客户机模式允许空闲时间间隔
    private int mIdleOffline;

    // 允许的时间段
    private int mTimeFrame;


    /**
     * Returns the raw link-type code. No translation to a name happens here.
     */
    public int getLinkType() {
        return mLinkType;
    }


    /**
     * Accepts any int. Nothing limits the value to valid link-type codes.
     */
    public void setLinkType(int mLinkType) {
        this.mLinkType = mLinkType;
    }

    public int getWorkMode() {
        return mWorkMode;
    }

    public void setWorkMode(int mWorkMode) {
        this.mWorkMode = mWorkMode;
    }

    public int getClientOnlineMode() {
        return mClientOnlineMode;
    }

    public void setClientOnlineMode(int mClientOnlineMode) {
        this.mClientOnlineMode = mClientOnlineMode;
    }

    public int getRedialInterval() {
        return mRedialInterval;
    }

    public void setRedialInterval(int mRedialInterval) {
        this.mRedialInterval = mRedialInterval;
    }

    public int getRedialCount() {
        return mRedialCount;
    }

    public void setRedialCount(int mRedialCount) {
        this.mRedialCount = mRedialCount;
    }

    public int getIdleOffline() {
        return mIdleOffline;
    }

    public void setIdleOffline(int mIdleOffline) {
        this.mIdleOffline = mIdleOffline;
    }


    /**
     * Returns mTimeFrame as a single int, with no splitting into separate periods in this class.
     */
    public int getTimeFrame() {
        return mTimeFrame;
    }

    public void setTimeFrame(int mTimeFrame) {
        this.mTimeFrame = mTimeFrame;
    }

    @Override
    public String toString() {
        // Prints every code as a plain number.
        return "TerminalUplinkMode{" +
                "mLinkType=" + mLinkType +
                ", mWorkMode=" + mWorkMode +
                ", mClientOnlineMode=" + mClientOnlineMode +
                ", mRedialInterval=" + mRedialInterval +
                ", mRedialCount=" + mRedialCount +
                ", mIdleOffline=" + mIdleOffline +
                ", mTimeFrame=" + mTimeFrame +
                '}';
    }
}
