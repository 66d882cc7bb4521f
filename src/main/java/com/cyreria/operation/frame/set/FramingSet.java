/*
 * Builds complete GDW3761 downlink frames that write settings to a concentrator, with one static
 * method per Fn. Each method runs the same pipeline. It creates one data unit for its Fn, fills
 * the payload with the matching AFN04FnX or AFN05FnX builder, and attaches the auxiliary field
 * from Frame3761Util.getAux. It then derives the control, address and sequence fields from the
 * caller's form, diff, address, sequence, area and serialNumber. Finally it wraps everything in a
 * GDW3761 object and serializes it with toBytes. The only shared state is the two constants, so
 * the methods are independent, and the caller supplies and tracks the sequence number.
 */
package com.cyreria.operation.frame.set;

import com.cyreria.operation.frame.get.Frame3761Util;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3761.afn04.AFN04FnX;
import com.cyreria.operation.protocol.gdw3761.afn05.AFN05FnX;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkMode;
import com.cyreria.operation.protocol.gdw3761.courts.VirtualPrivateNetwork;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.TransferDIR;
import com.cyreria.operation.protocol.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class FramingSet {

    /**
     * Resolved once when the class loads. Every AFN=04 method puts this code in the frame header,
     * while setConcentratorClock uses FrameAFN.CONTROL instead.
     */
    private final static byte AFN_SET = FrameAFN.PARAM_SETTING.afn();
    /**
     * Passed to getAux for every unit built here, including the AFN=05 clock frame, so every
     * frame's auxiliary field gets the same MASTER_DOWN direction.
     */
    private static final int DIR_SET = TransferDIR.MASTER_DOWN.dir();

    /**
     * 设置主站通信端口监听端口等参数AFN=04,Fn=1
     *
     * @param tsa
     * @param ipEncryptFunction   IP地址加密方式
     * @param ipWorkMode          IP工作模式
     * @param ipAddress           IP地址
     * @param ipMask              子网掩码
     * @param ipGateway           网关地址
     * @param ipMainListenPort    主站监听端口
     * @param sequence            帧序号
     * @param form                帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                帧的区域码
     * @param serialNumber        测试设备编号
     * @param require             是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorUplinkParameter(String tsa, int ipEncryptFunction, int ipWorkMode,
                                                        int ipAddress, int ipMask, int ipGateway, int ipMainListenPort,
                                                        int sequence, int form, int diff, int area,
                                                        int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // The second argument is the Fn (1 here) and matches the createAFN04Fn1 payload set next.
        // The first argument is 0 in every method of this class.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 1);

        // The six IP parameters are all ints, so swapping two of them, such as ipMask and
        // ipGateway, still compiles but puts each value in the other's field of the payload.
        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn1(ipEncryptFunction, ipWorkMode, ipAddress,
                ipMask, ipGateway, ipMainListenPort));

        // The same sequence and serialNumber also feed getSequenceField below, so the unit's
        // auxiliary field and the frame header come from one set of arguments. The require flag
        // reaches only this call.
        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        // getControlField returns a byte, as meterConfig assigns it to a byte without a cast.
        // Widening to int, masking and casting back therefore gives the same value: 0xC4 is -60,
        // becomes 196, then -60 again.
        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        // The tsa string is turned into the address field here; what formats it accepts is decided
        // by Frame3761Util.getAddressField.
        byte[] bytesA = Frame3761Util.getAddressField(tsa);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        // The header is built with AFN_SET, and then exactly one data unit is attached with
        // setDATA. setDATA runs before toBytes so that the serialized bytes include the unit.
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }


    /**
     * 设置主站IP地址和端口AFN=04,Fn=3
     *
     * @param address             TSA地址
     * @param oneIP               主IP地址
     * @param twoIP               备用IP地址
     * @param telephone           主短信号码
     * @param spareTelephoneOne   备用短信号码一
     * @param spareTelephoneTwo   备用短信号码二
     * @param sequence            帧序号
     * @param form                帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                帧的区域码
     * @param serialNumber        测试设备编号
     * @param require             是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorMasterAddress(String address, String oneIP, String twoIP,
                                                      String telephone, String spareTelephoneOne,
                                                      String spareTelephoneTwo, int sequence,
                                                      int form, int diff, int area,
                                                      int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // Fn 3 passes two IP strings and three phone strings to createAFN04Fn3, in the order main
        // IP, backup IP, main number, then the two spare numbers. All five are Strings, so the
        // compiler cannot catch a swapped argument.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 3);

        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn3(oneIP, twoIP, telephone,
                spareTelephoneOne, spareTelephoneTwo));

        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        // The header fields are derived exactly as in setConcentratorUplinkParameter; only the Fn
        // and the payload differ between these setters.
        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

    /**
     * 设置主站电话号码AFN=04,Fn=4
     *
     * @param address             TSA地址
     * @param telephone           电话号码
     * @param flowControlTelephone 流量控制电话号码
     * @param sequence             帧序号
     * @param form                 帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                 帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                 帧的区域码
     * @param serialNumber         测试设备编号
     * @param require              是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorMasterNumber(String address, String telephone,
                                                     String flowControlTelephone, int sequence,
                                                     int form, int diff, int area,
                                                     int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // The Fn 4 payload needs only the two number strings, in the order telephone then
        // flowControlTelephone; the rest of the frame is built like the other AFN=04 setters.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 4);

        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn4(telephone,flowControlTelephone));

        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

    /**
     * 设置终端通信地址AFN=04,Fn=7
     *
     * @param address             TSA地址
     * @param terminalINetAddress 具体数据
     * @param sequence             帧序号
     * @param form                 帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                 帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                 帧的区域码
     * @param serialNumber         测试设备编号
     * @param require              是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorAddress(String address, TerminalINetAddress terminalINetAddress,
                                                int sequence, int form, int diff, int area,
                                                int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // Fn 7 hands the whole TerminalINetAddress object to createAFN04Fn7, which reads the
        // fields it needs.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 7);

        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn7(terminalINetAddress));

        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

    /**
     * 设置终端上行通信工作方式AFN=04,Fn=8
     *
     * @param address             TSA地址
     * @param terminalUplinkMode  具体数据
     * @param sequence             帧序号
     * @param form                 帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                 帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                 帧的区域码
     * @param serialNumber         测试设备编号
     * @param require              是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorUplinkMode(String address, TerminalUplinkMode terminalUplinkMode,
                                                   int sequence, int form, int diff, int area,
                                                   int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // Fn 8 unpacks the uplink settings field by field, so a null terminalUplinkMode throws
        // NullPointerException here, before any frame is built.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 8);

        // Only the time frame is converted first, with ConvertUtil.int2byte3. The other six values
        // go to the builder exactly as the getters return them, in the order link type, work mode,
        // client online mode, redial interval, redial count, idle offline.
        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn8(
                terminalUplinkMode.getLinkType(),
                terminalUplinkMode.getWorkMode(),
                terminalUplinkMode.getClientOnlineMode(),
                terminalUplinkMode.getRedialInterval(),
                terminalUplinkMode.getRedialCount(),
                terminalUplinkMode.getIdleOffline(),
                ConvertUtil.int2byte3(terminalUplinkMode.getTimeFrame())));

        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

    /**
     * 设置PPP虚拟专网用户名，密码AFN=04,Fn=16
     *
     * @param address             TSA地址
     * @param virtualPrivateNetWork  具体数据
     * @param sequence             帧序号
     * @param form                 帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                 帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                 帧的区域码
     * @param serialNumber         测试设备编号
     * @param require              是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorVirtualPrivateNet(String address, VirtualPrivateNetwork virtualPrivateNetWork,
                                                          int sequence, int form, int diff, int area,
                                                          int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // The Fn 16 payload is the user name and password read from virtualPrivateNetWork, so a
        // null object fails here with NullPointerException.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 16);

        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn16(virtualPrivateNetWork.getUsername(),virtualPrivateNetWork.getPassword()));

        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

    /**
     * 设置集中器时间AFN=05,Fn=31
     *
     * @param address             TSA地址
     * @param serverTime     具体数据 服务器的时间
     * @param clockRunError       时钟运行误差
     * @param sequence            帧序号
     * @param form                帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                帧的区域码
     * @param serialNumber        测试设备编号
     * @param require             是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] setConcentratorClock(String address, String serverTime, String clockRunError,
                                              String periodCount, int sequence, int form, int diff, int area,
                                              int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // Fn 31 is built under AFN=05, yet the unit is constructed the same way as the AFN=04
        // setters, and its auxiliary field still uses DIR_SET.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 31);

        // serverTime, clockRunError and periodCount are passed on as strings; any parsing happens
        // inside createAFN05Fn31.
        gdw3761DataUnit.setDATA(AFN05FnX.createAFN05Fn31(serverTime, clockRunError, periodCount));

        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        int function = Frame3761Util.getControlField(form, diff);
        byte fun = (byte) (function & 0xFF);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        // Unlike the other setters, this frame uses FrameAFN.CONTROL.afn() instead of AFN_SET, to
        // match the AFN=05 data unit built above.
        GDW3761 gdw3761 = new GDW3761(fun, bytesA, FrameAFN.CONTROL.afn(), sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

    /**
     * 设置终端抄表电表配置AFN=04,Fn=10
     *
     * @param address             TSA地址
     * @param ammeterPointList    重点电表集合
     * @param sequence            帧序号
     * @param form                帧的行政区码类型（1:IPv4( ;2:IPv;6）
     * @param diff                帧的区域码与本地的区域 （1:相同；2:不相同）
     * @param area                帧的区域码
     * @param serialNumber        测试设备编号
     * @param require             是否需要确认
     * @return gdw376.1-2009标准协议帧
     */
    public static byte[] meterConfig(String address, List<AmmeterPoint> ammeterPointList,
                                     int sequence, int form, int diff, int area,
                                     int serialNumber, boolean require) {
        List<GDW3761DataUnit> gdw3761DataUnits = new ArrayList<>();

        // Fn 10 carries the whole ammeterPointList in one unit; createAFN04Fn10 receives the list
        // exactly as the caller passed it.
        GDW3761DataUnit gdw3761DataUnit = new GDW3761DataUnit(0, 10);
        gdw3761DataUnit.setDATA(AFN04FnX.createAFN04Fn10(ammeterPointList));
        gdw3761DataUnit.setAUX(Frame3761Util.getAux(DIR_SET, require, sequence, serialNumber));

        gdw3761DataUnits.add(gdw3761DataUnit);

        // The control byte is used here as returned, with no mask; this is the same value the
        // other methods get through their int mask and cast.
        byte function = Frame3761Util.getControlField(form, diff);

        byte sequencesField = Frame3761Util.getSequenceField(sequence, area, serialNumber);
        byte[] bytesA = Frame3761Util.getAddressField(address);
        // The frame is assembled in the same way as in the other AFN=04 setters, with AFN_SET and
        // a single unit attached before toBytes.
        GDW3761 gdw3761 = new GDW3761(function, bytesA, AFN_SET, sequencesField);
        gdw3761.setDATA(gdw3761DataUnit);

        return gdw3761.toBytes();
    }

}
