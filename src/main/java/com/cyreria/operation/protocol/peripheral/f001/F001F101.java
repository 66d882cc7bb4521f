/*
 * Parses the reply to a main-node broadcast query into fixed-width byte fields, then turns those
 * fields into display text. The constructor walks a running offset through the data area once and
 * copies out each field. Every formatter afterwards reads only the stored arrays, and only
 * setDeviceId can replace one. informationList is the main consumer: it calls each formatter in
 * turn to build label/value rows. peripheralSupport and peripheralSupportMenu decode the
 * function-configuration bits into feature names or menu entries. The getters hand out the stored
 * arrays themselves, not copies.
 */
package com.cyreria.operation.protocol.peripheral.f001;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.CalculateUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;
import com.cyreria.operation.ui.model.PeripheralInformationItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**查询主节点广播应答
 */
public class F001F101 {

    //设备型号 12
    private byte[] deviceModel;
    //设备ID号 6
    private byte[] deviceId;
    //硬件版本号 2
    private byte[] hardwareVersion;
    //硬件版本日期 3
    private byte[] hardwareVersionDate;

    //软件版本号 4
    private byte[] softwareVersion;
    //软件版本日期 3
    private byte[] softwareVersionDate;
    //电池容量 4
    private byte[] batteryCapacity;
    //功能配置 4
    private byte[] functionConfig;
    //外设模块响应主设备时间 2
    private byte[] peripheralResponseTime;
    //esam版本 5
    private byte[] esamVersion;
    //esam序列号 8
    private byte[] esamSerial;
    //对称密钥版本 16
    private byte[] symmetricKeyVersion;
    //会话时效门限 4
    private byte[] sessionTimeThreshold;
    //会话时效剩余时间 4
    private byte[] sessionTimeRemaining;
    //ASCTR单地址应用协商计数器 4
    private byte[] ASCTRConsultWithSingleIdAppCounter;
    //AMRCTR外设主动上报计数器 4
    private byte[] AMRCTRReportCounter;
    //AGSEQ应用广播通信序列号 4
    private byte[] AGSEQBroadcastSerial;
    //esam发布信息 40
    private byte[] esamReleaseInformation;
    //外设类型 1
    private byte peripheralType;
    //安全参数版本日期 3
    private byte[] securityParameterVersionDate;
    //安全参数版本 1
    private byte securityParameterVersion;
    //安全等级 1
    private byte securityLevel;
    //预留 4
    private byte[] reserve;

    /**
     * The layout is fixed because pos advances by each field's len. Field offsets are 0 model, 12
     * ID, 18 hardware version, 20 its date, 23 software version, 27 its date, 30 battery, 34
     * function config, 38 response time, 40 ESAM version, 45 serial, 53 key version, 69 threshold,
     * 73 remaining time, 77 ASCTR, 81 AMRCTR, 85 AGSEQ, 89 release info, 129 type, 130 security
     * date, 133 security version, 134 level and 135 reserve, making 139 bytes in all. Resizing or
     * reordering any step shifts every later field.
     */
    public F001F101(byte[] dataArea) {
        int pos = 0, len;
        len = 12;
        // Arrays.copyOfRange pads with zero bytes when dataArea ends before pos + len. A short
        // buffer therefore gives zero-filled trailing fields instead of failing, as long as pos
        // itself is not past the end of the array.
        deviceModel = Arrays.copyOfRange(dataArea,pos,pos + len);

        // This step must run before len is reassigned, because it skips over the field just copied
        // using that field's length.
        pos += len;
        len = 6;
        deviceId = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 2;
        hardwareVersion = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 3;
        hardwareVersionDate = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 4;
        softwareVersion = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 3;
        softwareVersionDate = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 4;
        batteryCapacity = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 4;
        functionConfig = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 2;
        peripheralResponseTime = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 5;
        esamVersion = Arrays.copyOfRange(dataArea,pos,pos + len);

        pos += len;
        len = 8;
        esamSerial = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 16;
        symmetricKeyVersion = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 4;
        sessionTimeThreshold = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 4;
        sessionTimeRemaining = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 4;
        ASCTRConsultWithSingleIdAppCounter = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 4;
        AMRCTRReportCounter = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 4;
        AGSEQBroadcastSerial = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;
        len = 40;
        esamReleaseInformation = Arrays.copyOfRange(dataArea,pos,pos + len);
        pos += len;

        // The single-byte fields are read by direct index, so dataArea needs at least 135 bytes
        // (offset 134 holds securityLevel), or an ArrayIndexOutOfBoundsException is thrown. The
        // reserve copy that follows may still be zero-padded.
        peripheralType = dataArea[pos];
        pos += 1;
        securityParameterVersionDate = Arrays.copyOfRange(dataArea,pos,pos + 3);
        pos += 3;
        securityParameterVersion = dataArea[pos];
        pos += 1;
        securityLevel = dataArea[pos];
        pos += 1;
        // Reading stops at offset 139, and any bytes past that are ignored.
        reserve = Arrays.copyOfRange(dataArea,pos,pos + 4);

    }

    /**
     * Replaces the stored reference without copying it or checking its length. idString, toString
     * and informationList then show the new bytes.
     */
    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The getters return the field arrays directly, so changing their contents changes what every
     * formatter below prints.
     */
    public byte[] getDeviceModel() {
        return deviceModel;
    }

    public byte[] idBytes() {
        return deviceId;
    }

    public byte[] getHardwareVersion() {
        return hardwareVersion;
    }

    public byte[] getHardwareVersionDate() {
        return hardwareVersionDate;
    }

    public byte[] getSoftwareVersion() {
        return softwareVersion;
    }

    public byte[] getSoftwareVersionDate() {
        return softwareVersionDate;
    }

    /**
     * Returns the raw 4-byte configuration that peripheralSupport and peripheralSupportMenu decode
     * bit by bit.
     */
    public byte[] functionConfig() {
        return functionConfig;
    }

    /**设备ID号，如00,00,00,00,00,00
     * @return
     */
    public String idString() {
        // Uses bytes2HexString rather than the Reverse variant used by most formatters here;
        // reserveString does the same.
        return ConvertUtil.bytes2HexString(deviceId);
    }

    /**设备型号名称
     * @return 12
     */
    public String modelString()   {
        // The 12 model bytes go through ConvertUtil.bytes2CharsReverse, and the char array is
        // wrapped as a String without any trimming in this method.
        return new String(ConvertUtil.bytes2CharsReverse(deviceModel));

    }

    /**硬件版本号名称
     * @return
     */
    public String hardwareString() {
        String _hardwareVersion = ConvertUtil.bytes2HexStringReverse(hardwareVersion);
        // Splits the hex text after two characters, so "0102" becomes "01.02". substring throws if
        // the text is shorter than two characters.
        return _hardwareVersion.substring(0,2).concat(".").concat(_hardwareVersion.substring(2));
    }

    /**硬件版本日期
     * @return
     */
    public String hardwareDateString() {
        String _hardwareVersionDate = ConvertUtil.bytes2HexStringReverse(hardwareVersionDate);
        // Prefixes "20" and inserts dashes after the second and fourth characters, so "230415"
        // becomes "2023-04-15". The text needs at least four characters or substring throws.
        // softwareDateString and securityDateString repeat this pattern.
        return "20".concat(_hardwareVersionDate.substring(0,2).concat("-").concat(_hardwareVersionDate.substring(2,4).concat("-").concat(_hardwareVersionDate.substring(4))));
    }

    /**软件版本号
     * @return
     */
    public String softwareString() {
        String _softwareVersion = ConvertUtil.bytes2HexStringReverse(softwareVersion);
        return _softwareVersion.substring(0,2).concat(".")
                .concat(_softwareVersion.substring(2,4)).concat(".")
                .concat(_softwareVersion.substring(4,6).concat(".").concat(_softwareVersion.substring(6)));
    }

    /**软件版本日期
     * @return
     */
    public String softwareDateString() {
        String _softwareVersionDate = ConvertUtil.bytes2HexStringReverse(softwareVersionDate);
        return  "20".concat(_softwareVersionDate.substring(0,2).concat("-").concat(_softwareVersionDate.substring(2,4).concat("-").concat(_softwareVersionDate.substring(4))));
    }

    /**电池容量
     * @return
     */
    public String batteryString() {
        String batteryCapacity = ConvertUtil.bytes2HexStringReverse(this.batteryCapacity);

        // Keeps everything from the fifth character on and drops the first four, so "00003000"
        // gives "3000mAh".
        return  batteryCapacity.substring(4).concat("mAh");
    }

    /**外设模块响应主设备时间
     * @return
     */
    public String responseTimeString() {
        String peripheralResponseTime = ConvertUtil.bytes2HexStringReverse(this.peripheralResponseTime);
        // This guard turns short text into an empty string instead of a substring exception.
        // Otherwise a point goes after the third character, so "0150" becomes "015.0秒".
        if(peripheralResponseTime.length() < 4 )
            return "";
        return peripheralResponseTime.substring(0, 3).concat(".").concat(peripheralResponseTime.substring(3)).concat("秒");
    }
    /**ESAM版本
     * @return
     */
    public String esamVersionString() {
        return ConvertUtil.bytes2HexStringReverse(esamVersion);
    }

    /**ESAM序列号
     * @return
     */
    public String esamSerialString() {
        return ConvertUtil.bytes2HexStringReverse(esamSerial);
    }

    /**对称密钥版本
     * @return
     */
    public String symmetricKeySum(){
        // Shows the result of CalculateUtil.calculateAnd over all 16 bytes, converted with
        // String.valueOf. toString prints the same bytes as hex instead.
        return String.valueOf(CalculateUtil.calculateAnd(symmetricKeyVersion));

    }

    /**会话时效门限
     * @return
     */
    public String sessionThresholdString() {
        // Returns an empty string when FrameUtil.isEmpty flags the array, and otherwise its hex
        // text; sessionRemainingString follows the same rule.
        if(FrameUtil.isEmpty(sessionTimeThreshold))
            return "";
        return ConvertUtil.bytes2HexStringReverse(sessionTimeThreshold);

    }

    /**会话时效剩余时间
     * @return
     */
    public String sessionRemainingString() {
        if(FrameUtil.isEmpty(sessionTimeRemaining))
            return "";
        return ConvertUtil.bytes2HexStringReverse(sessionTimeRemaining);

    }

    /**
     * The three counter rows in informationList go through calculateAnd over four bytes each,
     * while toString shows the same counters through ConvertUtil.bytes2Int.
     */
    public String asctrSum() {
        return String.valueOf(CalculateUtil.calculateAnd(ASCTRConsultWithSingleIdAppCounter));
    }

    public String amrctrSum() {
        return String.valueOf(CalculateUtil.calculateAnd(AMRCTRReportCounter));
    }

    public String agseqSum() {
        return String.valueOf(CalculateUtil.calculateAnd(AGSEQBroadcastSerial));
    }

    /**
     * ESAM发布信息
     * @return
     */
    public String esamReleaseString() {
        return ConvertUtil.bytes2HexStringReverse(esamReleaseInformation);
    }
    /**外设类型
     * @return
     */
    public String peripheralTypeString() {
        // Only type codes 0x01 to 0x06 have names. Zero and every other value, including negative
        // bytes, fall through to 备用.
        if(0x01 == peripheralType){
            return "超高频";

        } else if(0x02 == peripheralType){
            return "采集故障识别模块";

        } else if(0x03 == peripheralType){
            return "三相计量故障识别模块";

        } else if(0x04 == peripheralType){
            return "单相计量故障识别模块";

        } else if(0x05 == peripheralType){
            return "蓝牙打印机";

        } else if(0x06 == peripheralType){
            return "HPLC运维手持终端";

        } else return "备用";

    }

    /**安全参数版本日期
     * @return
     */
    public String securityDateString() {
        String securityParameterVersionDate = ConvertUtil.bytes2HexStringReverse(this.securityParameterVersionDate);
        // Uses the same date layout as hardwareDateString; this copy uses + for the "20" prefix
        // but gives identical text.
        return "20" + securityParameterVersionDate.substring(0,2).concat("-").concat(securityParameterVersionDate.substring(2,4).concat("-").concat(securityParameterVersionDate.substring(4)));
    }
    /**安全参数版本
     * @return
     */
    public String securityVersionString() {

        // Shows the single byte as hex via ConvertUtil.byte2HexString; securityLevelString does
        // the same for the level.
        return ConvertUtil.byte2HexString(this.securityParameterVersion);
    }

    public String securityLevelString() {
        return ConvertUtil.byte2HexString(this.securityLevel);
    }

    public String reserveString() {
        return ConvertUtil.bytes2HexString(this.reserve);
    }

    @Override
    public String toString() {
        // Builds debug text with one group per line and '#' joining related values. It calls
        // peripheralSupport and most formatters, so it throws wherever they would. The symmetric
        // key version, session times and counters appear in raw hex or integer form rather than
        // the informationList form.
        return modelString() + "#" + idString() + "\n" +
                hardwareString() + "#" + hardwareDateString()+"\n" +
                softwareString() + "#" + softwareDateString()+"\n" +
                batteryString()+"\n" +
                Arrays.toString(peripheralSupport().toArray())+"\n"+
                responseTimeString()+"\n"+
                esamVersionString() + "#" + esamSerialString() +
                        ConvertUtil.bytes2HexStringReverse(symmetricKeyVersion)+"\n"+
                ConvertUtil.bytes2HexString(sessionTimeThreshold)+"\n"+
                ConvertUtil.bytes2HexString(sessionTimeRemaining)+"\n"+
                ConvertUtil.bytes2Int(ASCTRConsultWithSingleIdAppCounter,0,4,false) +"\n"+
                ConvertUtil.bytes2Int(AMRCTRReportCounter,0,4,false) +"\n"+
                ConvertUtil.bytes2Int(AGSEQBroadcastSerial,0,4,false)+"\n"+
                esamReleaseString() +"\n"+
                peripheralTypeString() +"\n"+
                securityDateString() +"#"+securityVersionString() +"#"+ securityLevelString();
    }

    /**
     * 功能支持
     * @return
     */
    public List<String> peripheralSupport(){
        // Names are appended in bit-text order: characters 0 to 7 of functionConfig[0], then
        // characters 0 to 7 of functionConfig[1], then character 0 of functionConfig[2].
        // functionConfig[3] is never read.
        List<String> peripheralSupport = new ArrayList<>();
        // byte2Bits must return at least eight characters, or charAt(7) throws
        // StringIndexOutOfBoundsException.
        String supportStr = ConvertUtil.byte2Bits(this.functionConfig[0]);

        if(supportStr.charAt(0) == '1' ){
            peripheralSupport.add("超高频RFID");
        }
        if(supportStr.charAt(1) == '1' ){
            peripheralSupport.add("载波检测");
        }
        if(supportStr.charAt(2) == '1' ){
            peripheralSupport.add("SIM卡检测");
        }
        if(supportStr.charAt(3) == '1' ){
            peripheralSupport.add("现场校验");
        }
        if(supportStr.charAt(4) == '1' ){
            peripheralSupport.add("微功率无线");
        }
        if(supportStr.charAt(5) == '1' ){
            peripheralSupport.add("串户检测");
        }
        if(supportStr.charAt(6) == '1' ){
            peripheralSupport.add("场强检测");
        }
        if(supportStr.charAt(7) == '1' ){
            peripheralSupport.add("台区识别");
        }
        // functionConfig[1] supplies the next eight names, from RS485 at character 0 to 电能表通用故障 at
        // character 7.
        supportStr = ConvertUtil.byte2Bits(functionConfig[1]);
        if(supportStr.charAt(0) == '1' ){
            peripheralSupport.add("RS485");
        }
        if(supportStr.charAt(1) == '1' ){
            peripheralSupport.add("RS232");
        }
        if(supportStr.charAt(2) == '1' ){
            peripheralSupport.add("蓝牙打印机");
        }
        if(supportStr.charAt(3) == '1' ){
            peripheralSupport.add("购电卡");
        }
        if(supportStr.charAt(4) == '1' ){
            peripheralSupport.add("数据透传");
        }
        if(supportStr.charAt(5) == '1' ){
            peripheralSupport.add("信息交互");
        }
        if(supportStr.charAt(6) == '1' ){
            peripheralSupport.add("环境参数");
        }
        if(supportStr.charAt(7) == '1' ){
            peripheralSupport.add("电能表通用故障");
        }
        // Only character 0 of the third byte is tested, and it adds HPLC检测 at the end of the list.
        supportStr = ConvertUtil.byte2Bits(this.functionConfig[2]);
        if(supportStr.charAt(0) == '1' ){
            peripheralSupport.add("HPLC检测");
        }
        return peripheralSupport;
    }

    /**
     * 功能支持字符串
     * @param list
     * @param tok
     * @return
     */
    public String supportStr(List<String> list, String tok) {

        StringBuilder supportStr = new StringBuilder();
        // Puts tok between items and none after the last, so ["RS485", "RS232"] with "\n" gives
        // "RS485\nRS232". An empty list gives an empty string.
        for (int i = 0; i < list.size(); i++) {
            if(i == list.size() - 1){
                supportStr.append(list.get(i));
            }else {
                supportStr.append(list.get(i)).append(tok);
            }

        }
        return supportStr.toString();
    }

    /**
     * 返回以用户身份支持的功能，包含功能编号、功能名称、功能Logo
     * @return
     */
    public List<PeripheralFunctionMenu> peripheralSupportMenu(){
        // Walks the same bits as peripheralSupport, but each set bit becomes a
        // PeripheralFunctionMenu holding a Function0 code, the label and the same mipmap icon.
        // Only functionConfig[0] and functionConfig[1] are read, so the HPLC bit adds no menu
        // entry.
        List<PeripheralFunctionMenu> menuList = new ArrayList<>();
        String supportStr = ConvertUtil.byte2Bits(this.functionConfig[0]);
        if(supportStr.charAt(0) == '1' ){
            // When a bit is added or moved, these labels have to be kept in step with the ones in
            // peripheralSupport.
            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.RFID.code(),"超高频RFID", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(1) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.DETECTION_CARRIER.code(),"载波检测", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(2) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.DETECTION_SIM.code(),"SIM卡检测", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(3) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.CHECK_SPOT.code(),"现场校验", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(4) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.MICROPOWER_WIRELESS.code(),"微功率无线", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(5) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.DETECTION_COURTS.code(),"串户检测", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(6) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.DETECTION_FIELD_INTENSITY.code(),"场强检测", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(7) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.DETECTION_COURTS.code(),"台区识别", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        // Switches to the second configuration byte, and the character indexes start again at 0.
        supportStr = ConvertUtil.byte2Bits(this.functionConfig[1]);
        if(supportStr.charAt(0) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.RS485.code(),"RS485", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(1) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.RS232.code(),"RS232", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(2) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.RS232.code(),"蓝牙打印机", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(3) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.POWER_PURCHASE_CARD.code(),"购电卡", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(4) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.DATA_TRANSPARENT.code(),"数据透传", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(5) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.INFORMATION_INTERACTION.code(),"信息交互", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(6) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.GET_ENVIRONMENT.code(),"环境参数", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        if(supportStr.charAt(7) == '1' ){

            PeripheralFunctionMenu peripheralFunctionMenu = new PeripheralFunctionMenu(Function0.METER_GENERAL_FAILURE.code(),"电能表通用故障", R.mipmap.main_menu_courts_info);
            menuList.add(peripheralFunctionMenu);
        }
        return menuList;
    }

    public List<PeripheralInformationItem> informationList(){
        // The row order here is the display order. Every formatter runs on each call, so the rows
        // are rebuilt from the stored bytes each time, and an exception from any formatter stops
        // the whole list.
        List<PeripheralInformationItem> info = new ArrayList<>();
        info.add(new PeripheralInformationItem("设备型号:",modelString()));
        info.add(new PeripheralInformationItem("设备ID号:",idString()));
        info.add(new PeripheralInformationItem("硬件版本号:",hardwareString()));
        info.add(new PeripheralInformationItem("硬件版本日期:",hardwareDateString()));
        info.add(new PeripheralInformationItem("软件版本号:",softwareString()));
        info.add(new PeripheralInformationItem("软件版本日期:",softwareDateString()));
        info.add(new PeripheralInformationItem("电池容量:",batteryString()));
        // Feature names are joined with newlines into a single value cell.
        info.add(new PeripheralInformationItem("功能配置:",supportStr(peripheralSupport(),"\n")));
        info.add(new PeripheralInformationItem("外设模块响应主设备时间",responseTimeString()));
        info.add(new PeripheralInformationItem("ESAM版本:",esamVersionString()));
        info.add(new PeripheralInformationItem("ESAM序列号:",esamSerialString()));
        info.add(new PeripheralInformationItem("对称密钥版本:",symmetricKeySum()));
        info.add(new PeripheralInformationItem("会话时效门限:",sessionThresholdString()));
        info.add(new PeripheralInformationItem("会话时效剩余时间:",sessionRemainingString()));

        info.add(new PeripheralInformationItem("ASCTR单地址应用协商计数器:",asctrSum()));
        info.add(new PeripheralInformationItem("AMRCTR外设主动上报计数器:",amrctrSum()));
        info.add(new PeripheralInformationItem("AGSEQ应用广播通信序列号:",agseqSum()));
        info.add(new PeripheralInformationItem("ESAM发布信息:",esamReleaseString()));

        info.add(new PeripheralInformationItem("外设类型:",peripheralTypeString()));
        info.add(new PeripheralInformationItem("安全参数版本日期:",securityDateString()));
        info.add(new PeripheralInformationItem("安全参数版本:",securityVersionString()));
        info.add(new PeripheralInformationItem("安全等级:",securityLevelString()));
        info.add(new PeripheralInformationItem("预留:",reserveString()));
        return info;
    }
}
