/*
 * Decodes a two-byte port descriptor into four small numbers: purpose, serial type, channel type
 * and port number. It also holds the port's capacity limits, which are set through plain setters.
 * setPortDescribeWords has to run before toString or the label getters give real results. Until
 * then every field is 0, so the labels fall to their case-0 texts. getPurpose, getSerial and
 * getChannelType turn the decoded numbers into the labels that toString prints.
 */
package com.cyreria.operation.protocol.gdw3761.courts;

/**
 * 通信端口
 */
public class CommunicationPort {
    /**
     * 端口描述字 (2-byte):
     * 【bit0 - bit4】端口号
     * 【bit5 - bit6】接口及通道类型: 0=直接RS485接口, 1=直接RS232接口, 2=串行接口连接窄带低压载波通信模块, 3=保留
     * 【bit7】串口类型: 0=标准异步串行口, 1=非标准异步串行口
     * 【bit13 - bit15】用途: 0=专变、公变抄表, 1=变电站抄表, 2=台区低压集抄, 3=当地用户侧数据共享, 其他=备用
     */
    private int portPurpose;
    /**
     * Decoded sub-fields of the descriptor. setPortDescribeWords is the only code that writes
     * them, and only the label getters and toString read them.
     */
    private int portSerial;
    private int portInterfaceChannel;
    private int portNumber;

    /**
     * 支持的最大波特率
     */
    private int supportMaxBaudrate;

    /**
     * 最大设备数
     */
    private int supportMaxDevice;

    /**
     * 该端口支持的最大接收缓存字节数
     */
    private int supportMaxReceiveBuffer;

    /**
     * 该端口支持的最大发送缓存字节数
     */
    private int supportMaxSendBuffer;


    /**
     * 设置通信端口描述字， 2-byte类型的数据
     *
     * @param bytes 低字节在前
     */
    public void setPortDescribeWords(byte[] bytes) {
        // bytes[1] is the high byte, and the array needs at least two elements. Masking with 0xff
        // stops a negative byte from sign-extending before the shift, so 0x80 stays 128 instead of
        // -128.
        int unsignedIntNumber = (bytes[1] & 0xff) << 8;
        // Worked example: bytes {0x25, 0x40} give 0x4025. The purpose is (0x4025>>13)&7 = 2, the
        // serial type is (0x25>>7)&1 = 0, the channel is (0x25>>5)&3 = 1 and the port number is
        // 0x25&31 = 5. Bits 8 to 12 are never read.
        int originVal = (bytes[0] & 0xff) | unsignedIntNumber;
        // 1110 0000 0000 0000
        portPurpose = (originVal >> 13) & 7;
        // 1000 0000
        portSerial = (originVal >> 7) & 1;
        // 0110 0000
        portInterfaceChannel = (originVal >> 5) & 3;
        // 0001 1111
        portNumber = originVal & 31;
    }

    public int getSupportMaxBaudrate() {
        return supportMaxBaudrate;
    }

    public void setSupportMaxBaudrate(int supportMaxBaudrate) {
        this.supportMaxBaudrate = supportMaxBaudrate;
    }

    public int getSupportMaxDevice() {
        return supportMaxDevice;
    }

    public void setSupportMaxDevice(int supportMaxDevice) {
        this.supportMaxDevice = supportMaxDevice;
    }

    public int getSupportMaxReceiveBuffer() {
        return supportMaxReceiveBuffer;
    }

    public void setSupportMaxReceiveBuffer(int supportMaxReceiveBuffer) {
        this.supportMaxReceiveBuffer = supportMaxReceiveBuffer;
    }

    public int getSupportMaxSendBuffer() {
        return supportMaxSendBuffer;
    }

    public void setSupportMaxSendBuffer(int supportMaxSendBuffer) {
        this.supportMaxSendBuffer = supportMaxSendBuffer;
    }

    @Override
    public String toString() {
        // Prints the three decoded fields through their label getters and the port number as the
        // raw 0 to 31 value.
        return "通信端口: {" +
                "用途=" + getPurpose() +
                ", 串口类型=" + getSerial() +
                ", 接口及通道类型=" + getChannelType() +
                ", 端口号=" + portNumber +
                ", 最高波特率（bps）=" + supportMaxBaudrate +
                ", 最大设备数=" + supportMaxDevice +
                ", 最大接收字节=" + supportMaxReceiveBuffer +
                ", 最大发送字节=" + supportMaxSendBuffer +
                '}';
    }

    /**
     * portPurpose is a three-bit value, so values 4 through 7 all fall to the default label.
     */
    public String getPurpose() {
        String type;
        switch (portPurpose) {
            case 0:
                type = "专变、公变抄表";
                break;
            case 1:
                type = "变电站抄表";
                break;
            case 2:
                type = "台区低压集抄";
                break;
            case 3:
                type = "当地用户侧数据共享";
                break;
            default:
                type = "备用";
        }
        return type;
    }

    public String getSerial() {
        return portSerial == 0 ? "标准异步串行口" : "非标准异步串行口";
    }

    /**
     * portInterfaceChannel has only two bits, so the default branch is reached only for the value
     * 3.
     */
    public String getChannelType() {
        String type;
        switch (portInterfaceChannel) {
            case 0:
                type = "直接RS485接口";
                break;
            case 1:
                type = "直接RS232接口";
                break;
            case 2:
                type = "串行接口连接窄带低压载波通信模块";
                break;
            default:
                type = "保留";
                break;
        }
        return type;
    }
}
