/*
 * Holds a terminal's hardware capability figures: input and output channel counts, the meter
 * limit, uplink buffer sizes, a six-byte MAC and a list of communication ports. Most values come
 * in through plain setters. The MAC is set as raw bytes through setMacBytes and shown as text
 * through getTerminalMac. Each port in the list decodes its own descriptor, as set up by
 * CommunicationPort. toString combines all of these into one text.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

import java.util.List;

public class TerminalAFN09Fn2 {

    // 脉冲量输入路数
    private int pulseValueInputChannelCount;

    // 开关量输入路数
    private int switchingValueInputChannelCount;

    // 直流模拟量输入路数
    private int dcAnalogValueInputChannelCount;

    // 开关量输出路数（轮次）
    private int switchingValueOutputChannelCount;

    // 最大电表数
    private int supportMaxAmmeterCount;

    // 上行通信最大接收字节
    private int supportUplinkMaxReceiveBuffer;

    // 上行通信最大发送字节
    private int supportUplinkMaxSendBuffer;

    /**
     * Six MAC bytes, each kept as an unsigned 0 to 255 int. setMacBytes is the only code that
     * writes them.
     */
    private int mac1;
    private int mac2;
    private int mac3;
    private int mac4;
    private int mac5;
    private int mac6;


    // 通信端口数量
    private int communicationPortCount;

    // 通信端口
    private List<CommunicationPort> communicationPorts;


    public int getPulseValueInputChannelCount() {
        return pulseValueInputChannelCount;
    }

    public void setPulseValueInputChannelCount(int pulseValueInputChannelCount) {
        this.pulseValueInputChannelCount = pulseValueInputChannelCount;
    }

    public int getSwitchingValueInputChannelCount() {
        return switchingValueInputChannelCount;
    }

    public void setSwitchingValueInputChannelCount(int switchingValueInputChannelCount) {
        this.switchingValueInputChannelCount = switchingValueInputChannelCount;
    }

    public int getDcAnalogValueInputChannelCount() {
        return dcAnalogValueInputChannelCount;
    }

    public void setDcAnalogValueInputChannelCount(int dcAnalogValueInputChannelCount) {
        this.dcAnalogValueInputChannelCount = dcAnalogValueInputChannelCount;
    }

    public int getSwitchingValueOutputChannelCount() {
        return switchingValueOutputChannelCount;
    }

    public void setSwitchingValueOutputChannelCount(int switchingValueOutputChannelCount) {
        this.switchingValueOutputChannelCount = switchingValueOutputChannelCount;
    }

    public int getSupportMaxAmmeterCount() {
        return supportMaxAmmeterCount;
    }

    public void setSupportMaxAmmeterCount(int supportMaxAmmeterCount) {
        this.supportMaxAmmeterCount = supportMaxAmmeterCount;
    }

    public int getSupportUplinkMaxReceiveBuffer() {
        return supportUplinkMaxReceiveBuffer;
    }

    public void setSupportUplinkMaxReceiveBuffer(int supportUplinkMaxReceiveBuffer) {
        this.supportUplinkMaxReceiveBuffer = supportUplinkMaxReceiveBuffer;
    }

    public int getSupportUplinkMaxSendBuffer() {
        return supportUplinkMaxSendBuffer;
    }

    public void setSupportUplinkMaxSendBuffer(int supportUplinkMaxSendBuffer) {
        this.supportUplinkMaxSendBuffer = supportUplinkMaxSendBuffer;
    }

    /**
     * 设置终端MAC地址
     *
     * @param bytes 6-byte
     */
    public void setMacBytes(byte[] bytes) {
        // Needs an array of at least six bytes. The 0xff mask turns a signed byte such as -1 into
        // 255.
        this.mac1 = bytes[0] & 0xff;
        this.mac2 = bytes[1] & 0xff;
        this.mac3 = bytes[2] & 0xff;
        this.mac4 = bytes[3] & 0xff;
        this.mac5 = bytes[4] & 0xff;
        this.mac6 = bytes[5] & 0xff;
    }

    public String getTerminalMac() {
        // Joins the six values in decimal with dots. For example, bytes {0x00, 0x1A, 0x2B, 0xFF,
        // 0x01, 0x10} give "0.26.43.255.1.16". Before setMacBytes runs, the result is
        // "0.0.0.0.0.0".
        return mac1 + "." + mac2 + "." + mac3 + "." + mac4 + "." + mac5 + "." + mac6;
    }

    public int getCommunicationPortCount() {
        return communicationPortCount;
    }

    /**
     * Stored separately from communicationPorts, and nothing checks that it matches the list size.
     */
    public void setCommunicationPortCount(int communicationPortCount) {
        this.communicationPortCount = communicationPortCount;
    }

    public List<CommunicationPort> getCommunicationPorts() {
        return communicationPorts;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up here and in toString.
     */
    public void setCommunicationPorts(List<CommunicationPort> communicationPorts) {
        this.communicationPorts = communicationPorts;
    }

    @Override
    public String toString() {
        // Prints the MAC through getTerminalMac and each port through CommunicationPort.toString.
        // The list prints as null if it was never set.
        return "TerminalAFN09Fn2{" +
                "脉冲量输入路数=" + pulseValueInputChannelCount +
                ", 开关量输入路数=" + switchingValueInputChannelCount +
                ", 直流模拟量输入路数=" + dcAnalogValueInputChannelCount +
                ", 开关量输出路数（轮次）=" + switchingValueOutputChannelCount +
                ", 最大电表数=" + supportMaxAmmeterCount +
                ", 上行通信最大接收字节=" + supportUplinkMaxReceiveBuffer +
                ", 上行通信最大发送字节=" + supportUplinkMaxSendBuffer +
                ", MAC=" + getTerminalMac() +
                ", 通信端口数量=" + communicationPortCount +
                ", communicationPorts=" + communicationPorts +
                '}';
    }
}
