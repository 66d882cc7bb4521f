/*
 * Decodes the data-unit bodies of GDW3761 and GDW3762 responses into model objects, with one
 * public static entry point per response type. Each parser checks a minimum length and returns
 * null, or an empty list, when the input is too short. It then walks the bytes with a running
 * index and assembles multi-byte integers low byte first. Repeated records, such as network nodes,
 * communication ports and meter points, are cut into fixed-size slices and passed to private
 * per-record parsers, and null results from those are dropped. BCD phone numbers and clock fields
 * are decoded nibble by nibble, and weekday names come from Android string resources.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3761.afn0a.AFN0AF103761;
import com.cyreria.operation.protocol.gdw3761.courts.CommunicationPort;
import com.cyreria.operation.protocol.gdw3761.courts.MasterINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.MasterNumber;
import com.cyreria.operation.protocol.gdw3761.courts.ProxyServerSPL;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalAFN09Fn2;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkMode;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkParameter;
import com.cyreria.operation.protocol.gdw3761.courts.VirtualPrivateNetwork;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.AFN10Fn2Up3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据解析器
 */
public class MessageParser {
    /**
     * Layout: a 2-byte node total, a 2-byte start serial and a 1-byte response count, then one
     * 11-byte record per node. With a count of 3, at least 5 + 33 = 38 bytes are needed.
     */
    public static AFN10Fn2Up3762 parseBJAFN0CF221(byte[] allData) {
        if (FrameUtil.isEmpty(allData)||allData.length<5){
            return null;
        }
        AFN10Fn2Up3762 afN10Fn2Up3762 = new AFN10Fn2Up3762();
        int index = 0;
        int total = (allData[index++] & 0xFF) | ((allData[index++] & 0xFF) << 8);
        afN10Fn2Up3762.setNodeTotal(total);
        int serial = (allData[index++] & 0xFF) | ((allData[index++] & 0xFF) << 8);
        afN10Fn2Up3762.setStartSerial(serial);
        int responseCount = allData[index++] & 0xFF;
        afN10Fn2Up3762.setResponseCount(responseCount);
        List<NodeInformation> list = new ArrayList<>();
        // Truncated record data still returns the header fields, but with an empty node list
        // rather than null.
        if (allData.length < (5 + 11 * responseCount)){
            afN10Fn2Up3762.setNodeList(list);
            return afN10Fn2Up3762;
        }
        for (int i = 0; i < responseCount; i++) {
            int start = 5 + 11 * i;
            // Each slice is exactly 11 bytes, which covers every index that parseNodeInformation
            // reads.
            byte[] data = Arrays.copyOfRange(allData,start,11 + start);
            NodeInformation nodeInformation = parseNodeInformation(data);
            if (null != nodeInformation){
                list.add(nodeInformation);
            }
        }
        afN10Fn2Up3762.setNodeList(list);
        return afN10Fn2Up3762;
    }

    /**
     * Record layout: bytes 0-5 hold the address, 6-7 the node id, 8-9 the proxy node id (both low
     * byte first), and byte 10 packs level and role.
     */
    private static NodeInformation parseNodeInformation(byte[] data) {
        if (FrameUtil.isEmpty(data) || data.length < 11 - 3){
            return null;
        }
        NodeInformation nodeInformation = new NodeInformation();
        byte[] address = Arrays.copyOfRange(data,0,6);
        // The address is stored low byte first on the wire, so it is reversed before being turned
        // into hex text.
        String addr = ConvertUtil.bytes2HexStringReverse(address);
        nodeInformation.setAddress(addr);
        int nodeId = (data[7] & 0xFF) << 8 | data[6] & 0xFF;
        nodeInformation.setNodeId(nodeId);
        int superIndex = (data[9] & 0xFF) << 8 | data[8] & 0xFF;
        nodeInformation.setProxyNodeId(superIndex);
        byte level = data[10];
        // The low nibble is the level and the high nibble is the role, so a byte of 0x23 gives
        // level 3 and role 2.
        int l = level & 0x0f;
        nodeInformation.setNodeLevel(l);
        int r = (level >> 4) &0x0f;
        nodeInformation.setNodeRole(r);
        return nodeInformation;
    }

    public static String parseTerminalId(byte[] data) {
        // The id is the first four bytes in the order 1, 0, 3, 2, so 0x34 0x12 0x78 0x56 reads as
        // 12 34 78 56 in hex. There is no length check, so the input must hold at least four
        // bytes.
        return ConvertUtil.bytes2HexString(new byte[]{data[1],data[0],data[3],data[2]});
    }

    public static TerminalUplinkParameter parseTerminalUplinkParameter(byte[] data) {
        if (data == null || data.length < 6){
            return null;
        }
        int delayTime = data[0] & 0xFF;
        int delaySendTime = data[1] & 0xFF;
        // Byte 3 is split: its high nibble is the retry count, and its low nibble becomes the top
        // four bits of a 12-bit timeout completed by byte 2. With data[2]=0x2C and data[3]=0x31,
        // the retry count is 3 and the timeout is 0x12C = 300.
        int retryCount = (data[3] >> 4)&0x0F;
        int timeout = (data[3] & 0x0F) << 8 | data[2] & 0xFF;
        // Only the low three bits of byte 4 are kept for the master-confirm flag.
        int masterConfirm = data[4] & 0x07;
        int heartBeat = data[5] & 0xFF;
        TerminalUplinkParameter terminalUplinkParameter = new TerminalUplinkParameter();
        terminalUplinkParameter.setDelayTime(delayTime);
        terminalUplinkParameter.setSendDelayTime(delaySendTime);
        terminalUplinkParameter.setResponseRetryCount(retryCount);
        terminalUplinkParameter.setResponseTimeOut(timeout);
        terminalUplinkParameter.setMasterConfirmFlag(masterConfirm);
        terminalUplinkParameter.setHeartbeatPeriod(heartBeat);
        return terminalUplinkParameter;
    }

    public static MasterINetAddress parseMasterAddress(byte[] data) {
        // Layout: 4-byte primary IP, 2-byte port, 4-byte alternate IP, 2-byte port, then the APN
        // from offset 12 to the end; the 28-byte minimum therefore leaves at least 16 APN bytes.
        if (null ==data || data.length < 28){
            return null;
        }
        int index = 0;
        String usedIp = (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff);
        // Ports are little-endian, so bytes 0x50 0x1F give 0x1F50 = 8016.
        int usedPort = (0xffff & (data[index++] & 0xff | (data[index++] & 0xff) << 8));
        String alternateIp = (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff);
        int alternatePort = (0xffff & (data[index++] & 0xff | (data[index++] & 0xff) << 8));
        byte[] copyOfRange = Arrays.copyOfRange(data, index, data.length);
        // Everything after the two addresses is decoded as APN text, and trim strips padding and
        // surrounding whitespace.
        String apn = new String(ConvertUtil.bytes2Chars(copyOfRange)).trim();
        MasterINetAddress masterINetAddress = new MasterINetAddress();
        masterINetAddress.setUsedIp(usedIp);
        masterINetAddress.setUsedPort(String.valueOf(usedPort));
        masterINetAddress.setAlternateIp(alternateIp);
        masterINetAddress.setAlternatePort(String.valueOf(alternatePort));
        masterINetAddress.setAPN(apn);
        return masterINetAddress;
    }

    public static MasterNumber parseMasterNumber(byte[] data) {
        if (null == data || data.length < 16){
            return null;
        }
        MasterNumber masterNumber = new MasterNumber();
        // A high nibble of 1 in the first byte selects the form with two 8-byte numbers, the
        // master phone and then the SMS centre; otherwise only the first 8 bytes are decoded, as
        // the phone number.
        boolean isDuxlMode = ((data[0] >> 4) & 0x0F) == 0x01;
        if (isDuxlMode) {
            byte[] masterData = Arrays.copyOfRange(data, 0, 8);
            byte[] smsData = Arrays.copyOfRange(data, 8, 16);
            String masterPhone = getNumber(masterData);
            String smsPhone = getNumber(smsData);
            masterNumber.setPhone(masterPhone);
            masterNumber.setSmsCenter(smsPhone);
        } else {
            String phone = getNumber(Arrays.copyOfRange(data, 0, 8));
            masterNumber.setPhone(phone);
        }
        return masterNumber;
    }

    /**
     * Decodes each byte into two digits, high nibble first, so 0x13 0x8F yields "138".
     */
    private static String getNumber(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte bData : data) {
            int code2 = bData >> 4 & 0x0f;
            int code1 = bData & 0x0f;
            replaceChar(sb, code2, code1);
        }
        return sb.toString();
    }

    /**
     * Within each nibble, 0xA becomes a comma, 0xB becomes "#", 0xF is skipped as padding, and any
     * other value is appended as its decimal number.
     */
    private static void replaceChar(StringBuilder sb, int code2, int code1) {
        if (code2 == 0x0a) {
            sb.append(",");
        } else if (code2 == 0x0b) {
            sb.append("#");
        } else if (code2 != 0x0F) {
            sb.append(code2);
        }
        if (code1 == 0x0a) {
            sb.append(",");
        } else if (code1 == 0x0b) {
            sb.append("#");
        } else if (code1 != 0x0F) {
            sb.append(code1);
        }
    }

    public static TerminalINetAddress parseTerminalAddress(byte[] data) {
        // The minimum of 24 bytes covers three 4-byte addresses, the proxy type, the proxy IP and
        // port, the connect type, two length bytes and the final 2-byte port.
        if (data == null || data.length < 24){
            return null;
        }
        TerminalINetAddress terminalINetAddress = new TerminalINetAddress();
        int index = 0;
        String ip = (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff);
        String mask = (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff);
        String gateway= (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff);
        terminalINetAddress.setIp(ip);
        terminalINetAddress.setSubnetMask(mask);
        terminalINetAddress.setGateway(gateway);
        ProxyServerSPL proxyServer = new ProxyServerSPL();
        // Byte 12 is the proxy type, followed by the proxy IP at 13-16 and its port at 17-18, so
        // the connect type sits at offset 19.
        int type = data[index++] & 0xff;
        String proxyAddress= (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff) + "." + (data[index++] & 0xff);
        int proxyPort = (data[index++] & 0xff) | ((data[index++] & 0xff) << 8);
        proxyServer.setmProxyType(type);
        proxyServer.setmProxyAddress(proxyAddress);
        proxyServer.setmProxyPort(String.valueOf(proxyPort));
        int connectType = data[index++] & 0xff;
        proxyServer.setmConnectType(connectType);
        // Connect type 0 means no credentials. Any other value is followed by a length-prefixed
        // username and password, each bounds-checked so that the trailing bytes are still present;
        // if they are missing, the method returns null.
        if (connectType == 0){
            proxyServer.setmUsername("");
            proxyServer.setmPassword("");
            // skip the two empty length bytes of username and password
            index += 2;
        }else{
            int userNameLength = data[index++] & 0xff;
            // Needs the username bytes, one password-length byte and the two trailing port bytes.
            if (data.length < index + userNameLength + 1 + 2){
                return null;
            }
            byte[] userCode = Arrays.copyOfRange(data, index, index + userNameLength);
            index += userNameLength;
            int passWordLength = data[index++] & 0xff;
            if (data.length < index + passWordLength + 2){
                return null;
            }
            byte[] passwordCode = Arrays.copyOfRange(data, index, index + passWordLength);
            index += passWordLength;
            String user = new String(ConvertUtil.bytes2Chars(userCode)).trim();
            String pass = new String(ConvertUtil.bytes2Chars(passwordCode)).trim();
            proxyServer.setmUsername(user);
            proxyServer.setmPassword(pass);
        }
         // proxyPort is reused here for the final two bytes. The proxy server's port has already
         // been copied into it as a string, so the reuse does not overwrite it; the new value is
         // stored as the terminal port.
         proxyPort = (data[index++] & 0xff) | ((data[index++] & 0xff) << 8);
        terminalINetAddress.setProxyServer(proxyServer);
        terminalINetAddress.setPort(String.valueOf(proxyPort));
        return terminalINetAddress;
    }

    public static TerminalUplinkMode parseTerminalUplinkMode(byte[] data) {
        if (data == null || data.length < 8){
            return null;
        }
        TerminalUplinkMode terminalUplinkMode = new TerminalUplinkMode();
        // Byte 0 packs three fields: bit 7 is the link type, bits 4-5 the work mode and bits 0-1
        // the client online mode.
        terminalUplinkMode.setLinkType((data[0] >> 7) & 0x01);
        terminalUplinkMode.setWorkMode((data[0] >> 4) & 0x03);
        terminalUplinkMode.setClientOnlineMode(data[0] & 0x03);
        // Bytes 1-2 are the redial interval, low byte first.
        int clientInterval = (data[2] & 0xff) << 8 | data[1] & 0xff;
        terminalUplinkMode.setRedialInterval(clientInterval);
        int clientCount = data[3] & 0xff;
        terminalUplinkMode.setRedialCount(clientCount);
        int idleOffline = data[4] & 0xff;
        terminalUplinkMode.setIdleOffline(idleOffline);
        // Bytes 5-7 are turned into a bit string and parsed in base 2, giving one integer of up to
        // 24 bits; the bit order is whatever ConvertUtil.bytes2Bits produces.
        int timeFrame = Integer.parseInt(ConvertUtil.bytes2Bits(Arrays.copyOfRange(data, 5, 8)), 2);
        terminalUplinkMode.setTimeFrame(timeFrame);
        return terminalUplinkMode;
    }

    public static VirtualPrivateNetwork parseVirtualNetwork(byte[] data) {
        // Needs at least 64 bytes: the first 32 are the username and all remaining bytes are the
        // password, so the password field can be longer than 32.
        if (null == data || data.length < (16 + 16 + 32)) {
            return null;
        }

        VirtualPrivateNetwork network = new VirtualPrivateNetwork();
        int index = 0;
        byte[] userCode = Arrays.copyOfRange(data, index, index + 32);
        byte[] pwCode = Arrays.copyOfRange(data, index + 32, data.length);
        String user = new String(ConvertUtil.bytes2Chars(userCode)).trim();
        String pw = new String(ConvertUtil.bytes2Chars(pwCode)).trim();

        network.setUsername(user);
        network.setPassword(pw);
        return network;
    }

    public static TerminalAFN09Fn2 parseAFN09Fn2(byte[] allData) {
        // The 17-byte fixed header holds four 1-byte channel counts, three 2-byte little-endian
        // values, a 6-byte MAC and a 1-byte port count.
        if (FrameUtil.isEmpty(allData) || allData.length < 17){
            return null;
        }
        TerminalAFN09Fn2 terminalAFN09Fn2 = new TerminalAFN09Fn2();
        int index = 0;
        int pulseAmount = allData[index++] & 0xff;
        terminalAFN09Fn2.setPulseValueInputChannelCount(pulseAmount);
        int switchAmount = allData[index++] & 0xff;
        terminalAFN09Fn2.setSwitchingValueInputChannelCount(switchAmount);
        int directAnalogAmount = allData[index++] & 0xff;
        terminalAFN09Fn2.setDcAnalogValueInputChannelCount(directAnalogAmount);
        int outAmount = allData[index++] & 0xff;
        terminalAFN09Fn2.setSwitchingValueOutputChannelCount(outAmount);
        int maxAmount = (allData[index++] & 0xff) | ((allData[index++] & 0xff) << 8);
        terminalAFN09Fn2.setSupportMaxAmmeterCount(maxAmount);
        int maxReceive = (allData[index++] & 0xff) | ((allData[index++] & 0xff) << 8);
        terminalAFN09Fn2.setSupportUplinkMaxReceiveBuffer(maxReceive);
        int maxSend = (allData[index++] & 0xff) | ((allData[index++] & 0xff) << 8);
        terminalAFN09Fn2.setSupportUplinkMaxSendBuffer(maxSend);
        byte[] address = Arrays.copyOfRange(allData, index, index + 6);
        index += 6;
        terminalAFN09Fn2.setMacBytes(address);
        int portAmount = allData[index++] & 0xff;
        terminalAFN09Fn2.setCommunicationPortCount(portAmount);
        // With no ports, or too few bytes for portAmount 12-byte port records, the object returns
        // without a port list ever being set.
        if (portAmount <= 0){
            return terminalAFN09Fn2;
        }
        if (allData.length < (17 + portAmount * 12)){
            return terminalAFN09Fn2;
        }
        List<CommunicationPort> communicationPorts = new ArrayList<>();
        for (int i = 0; i < portAmount; i++) {
            byte[] portCode = Arrays.copyOfRange(allData, index, index + 12);
            CommunicationPort port = parseCommunicationPort(portCode);
            if (null!= port){
                communicationPorts.add(port);
            }
            // The index advances even when a port slice fails to parse, so later records stay
            // aligned.
            index += 12;
        }
        terminalAFN09Fn2.setCommunicationPorts(communicationPorts);
        return terminalAFN09Fn2;
    }

    /**
     * Port layout: a 2-byte descriptor kept as raw bytes, a 4-byte baud rate read by
     * ConvertUtil.bytes2Int, then three 2-byte little-endian limits for devices, receive buffer
     * and send buffer.
     */
    private static CommunicationPort parseCommunicationPort(byte[] data) {
        if (FrameUtil.isEmpty(data) || data.length < 12){
            return null;
        }
        CommunicationPort communicationPort = new CommunicationPort();
        int index = 0;
        byte[] desWords = Arrays.copyOfRange(data, index, index + 2);
        index += 2;
        communicationPort.setPortDescribeWords(desWords);
        int baudrate = ConvertUtil.bytes2Int(data, index, 4, false);
        index += 4;
        communicationPort.setSupportMaxBaudrate(baudrate);
        int maxDevice = (data[index++] & 0xff) | ((data[index++] & 0xff) << 8);
        communicationPort.setSupportMaxDevice(maxDevice);
        int maxReceive = (data[index++] & 0xff) | ((data[index++] & 0xff) << 8);
        communicationPort.setSupportMaxReceiveBuffer(maxReceive);
        int maxSend = (data[index++] & 0xff) | ((data[index++] & 0xff) << 8);
        communicationPort.setSupportMaxSendBuffer(maxSend);
        return communicationPort;
    }

    public static AFN0AF103761 parse3761AFN0AF10(byte[] bytes) {
        if (FrameUtil.isEmpty(bytes) || bytes.length < 2){
            return null;
        }
        AFN0AF103761 afN0AF103761 = new AFN0AF103761();
        // The first two bytes are the point count, low byte first, followed by one 27-byte record
        // per point. Ten points need 2 + 270 = 272 bytes.
        int pointAmount = (bytes[1] & 0xff) << 8 | bytes[0] & 0xff;
        afN0AF103761.setCount(pointAmount);
        List<AmmeterPoint> pointList = new ArrayList<>();
        // Truncated point data keeps the count but sets an empty list rather than returning null.
        if (bytes.length < 2 + pointAmount * 27){
            afN0AF103761.setPointList(pointList);
            return afN0AF103761;
        }
        for (int i = 0; i < pointAmount; i++) {
            int start = 2 + i * 27;
            byte[] data = Arrays.copyOfRange(bytes, start, start + 27);
            AmmeterPoint point = parseAmmeter(data);
            if (null!= point) {
                pointList.add(point);
            }
        }
        afN0AF103761.setPointList(pointList);
        return afN0AF103761;
    }

    /**
     * Same record walk as parse3761AFN0AF10, but it returns only the list, which is empty on short
     * input. The input must not be null, because its length is read directly.
     */
    public static List<AmmeterPoint> parseAmmeters(byte[] bytes) {
        List<AmmeterPoint> pointList = new ArrayList<>();
        if ( bytes.length < 2){
            return pointList;
        }
        int pointAmount = (bytes[1] & 0xff) << 8 | bytes[0] & 0xff;
        if (bytes.length < 2 + pointAmount * 27){
            return pointList;
        }
        for (int i = 0; i < pointAmount; i++) {
            int start = 2 + i * 27;
            byte[] data = Arrays.copyOfRange(bytes, start, start + 27);
            AmmeterPoint point = parseAmmeter(data);
            if (null!= point) {
                pointList.add(point);
            }
        }
        return pointList;
    }

    /**
     * Record layout: 0-1 meter number, 2-3 owning point number, 4 baud rate and port, 5 protocol,
     * 6-11 address, 12-17 password, 18 tariff count, 19 integer and decimal places, 20-25 owning
     * terminal, 26 user category.
     */
    private static AmmeterPoint parseAmmeter(byte[] data) {
        if (FrameUtil.isEmpty(data) || data.length < 27) {
            return null;
        }
        AmmeterPoint ammeterPoint = new AmmeterPoint();
        int meterNo = ConvertUtil.byte2ToInt(data[0], data[1]);
        ammeterPoint.setMeterNo(meterNo);
        int belongTo = ConvertUtil.byte2ToInt(data[2], data[3]);
        ammeterPoint.setBelongToPointNo(belongTo);
        int pv = data[4] & 0xFF;
        ammeterPoint.setBaudrateAndPort(pv);
        int pt = data[5] & 0xFF;
        ammeterPoint.setProtocolType(pt);
        byte[] address = Arrays.copyOfRange(data, 6, 12);
        // The address and terminal fields are reversed before hex conversion, but the password
        // bytes are converted in their wire order.
        String addr = ConvertUtil.bytes2HexStringReverse(address);
        ammeterPoint.setAddress(addr);
        String passCode = ConvertUtil.bytes2HexString(Arrays.copyOfRange(data, 12, 18));
        ammeterPoint.setPassword(passCode);
        int rate = data[18] & 0xFF;
        ammeterPoint.setElectricRateCount(rate);
        int integerCount = data[19] & 0xFF;
        ammeterPoint.setIntegerAndDecimalPlaceCount(integerCount);
        String belongToTerminal = ConvertUtil.bytes2HexStringReverse(Arrays.copyOfRange(data, 20, 26));
        ammeterPoint.setBelongToTerminal(belongToTerminal);
        int userType = data[26] & 0xFF;
        ammeterPoint.setUserCategory(userType);
        return ammeterPoint;
    }

    /**
     * Fields are BCD from seconds at byte 0 up to year at byte 5. Printing the raw BCD value with
     * toHexString shows its decimal digits, so 0x59 becomes "59"; single digits other than the year
     * lose their leading zero, so 0x05 prints as "5".
     */
    public static String[] parseTerminalClock(byte[] data) {
        if (null == data || data.length < 6){
            return null;
        }
        int year = ((data[5] >> 4) & 0x0f) << 4 | data[5] & 0x0f;
        // Byte 4 shares space: bit 4 is the month tens digit and bits 5-7 are the weekday. For
        // 0x32, the month is 0x12 (printed "12") and the weekday is 1.
        int month = ((data[4] >> 4) & 0x01) << 4 | data[4] & 0x0f;
        int week = (data[4] >> 5) & 0x07;
        int day = ((data[3] >> 4) & 0x0f) << 4 | data[3] & 0x0f;
        int hour = ((data[2] >> 4) & 0x0f) << 4 | data[2] & 0x0f;
        int min = (data[1] >> 4 & 0x0F) << 4 | data[1] & 0x0F;
        int second = (data[0] >> 4 & 0x0F) << 4 | data[0] & 0x0F;
        String[] clocks = new String[3];
        // The year is prefixed with "20", so only years 2000 to 2099 can be shown.
        clocks[0] = "20" + (year < 0x10 ? "0" : "") + Integer.toHexString(year) + "-" + Integer.toHexString(month) + "-" + Integer.toHexString(day);
        clocks[1] = replaceWeek(week);
        clocks[2] = Integer.toHexString(hour) + ":" + Integer.toHexString(min) + ":" + Integer.toHexString(second);
        return clocks;
    }

    /**
     * Values 1-7 map to localized Monday to Sunday strings; any other value, including 0, is
     * returned as its number in text.
     */
    private static String replaceWeek(int week) {
        switch (week){
            case 1:
                return getResString(R.string.week_mon);
            case 2:
                return getResString(R.string.week_tue);
            case 3:
                return getResString(R.string.week_wed);
            case 4:
                return getResString(R.string.week_thu);
            case 5:
                return getResString(R.string.week_fri);
            case 6:
                return getResString(R.string.week_sat);
            case 7:
                return getResString(R.string.week_sun);
            default:
                return String.valueOf(week);
        }
    }

    private static String getResString(int resId) {
        return ResourceUtil.getString(resId);
    }

    private MessageParser() {
    }
}
