/*
 * Holds the master station's phone number and SMS center number as strings. The no-argument
 * constructor gives both a fixed placeholder value, so neither is null unless set that way.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

// 主站电话号码或 SIM 卡号

public class MasterNumber {

    // 电话号码
    private String mPhone;

    // 短信中心号码
    private String mSmsCenter;

    /**
     * Fills both numbers with sixteen '0' characters, so toString and the getters return text even
     * before a real number is set.
     */
    public MasterNumber() {
        this.mPhone = "0000000000000000";
        this.mSmsCenter = "0000000000000000";
    }

    public MasterNumber(String mPhone, String mSmsCenter) {
        this.mPhone = mPhone;
        this.mSmsCenter = mSmsCenter;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getSmsCenter() {
        return mSmsCenter;
    }

    public void setSmsCenter(String mSmsCenter) {
        this.mSmsCenter = mSmsCenter;
    }

    @Override
    public String toString() {
        return "MasterNumber{" +
                "mPhone='" + mPhone + '\'' +
                ", mSmsCenter='" + mSmsCenter + '\'' +
                '}';
    }
}
