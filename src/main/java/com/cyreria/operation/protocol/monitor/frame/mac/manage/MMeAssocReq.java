/*
 * Decodes an association request payload of at least 85 bytes, reading fixed offsets. It carries
 * the site MAC, five candidate proxy TEIs, the phase bits, the device, MAC and proxy type codes, a
 * random number, vendor data, a 10-byte version block decoded by SiteVersionInformation, two reset
 * counters, an end-to-end serial and management ID data. toCsvString labels each value, using
 * deviceTypeStr, macTypeStr and proxyTypeStr to turn codes into text. csvItemList holds only that
 * single line.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.SiteVersionInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 关联请求 - 站点申请入网时发送，其中包含站点的版本信息
 */
public class MMeAssocReq extends NetworkManageMessage {
    private byte[] siteMac;
    private int alternativeProxyTEI0;
    private int reserve0;
    private int alternativeProxyTEI1;
    private int reserve1;
    private int alternativeProxyTEI2;
    private int reserve2;
    private int alternativeProxyTEI3;
    private int reserve3;
    private int alternativeProxyTEI4;
    private int reserve4;
    private byte phase;
    private int reserve5;
    private int deviceType;
    private int macType;
    private int reserve6;
    private byte[] randomSiteCorrelation;
    private byte[] vendorCustomInformation;
    private byte[] siteVersionInformation;
    // 站点版本信息
    private SiteVersionInformation siteInformation;
    private byte[] hardResetCount;
    private byte[] softResetCount;
    private int proxyType;
    private byte[] reserve7;
    private byte[] end2EndSerial;
    private byte[] managerIdInformation;

    public MMeAssocReq(byte[] bytes) {
        super(bytes);
        // With a null payload or one under 85 bytes, nothing is parsed: the arrays and
        // siteInformation stay null and the numbers stay zero.
        if (!FrameUtil.isEmpty(bytes) && bytes.length >= 85) {
            this.siteMac = Arrays.copyOfRange(bytes, 0, 6);
            // Each candidate TEI is 12 bits: the low byte comes first, and the low nibble of the
            // next byte gives the high bits. For example, bytes[6]=0x10 and bytes[7]=0x01 give
            // 0x110 = 272. The high nibble goes to the matching reserve field.
            this.alternativeProxyTEI0 = ((bytes[7] & 0x0F) << 8) | (bytes[6] & 0xFF);
            this.reserve0 = (bytes[7] >> 4) & 0x0F;
            this.alternativeProxyTEI1 = ((bytes[9] & 0x0F) << 8) | (bytes[8] & 0xFF);
            this.reserve1 = (bytes[9] >> 4) & 0x0F;
            this.alternativeProxyTEI2 = ((bytes[11] & 0x0F) << 8) | (bytes[10] & 0xFF);
            this.reserve2 = (bytes[11] >> 4) & 0x0F;
            this.alternativeProxyTEI3 = ((bytes[13] & 0x0F) << 8) | (bytes[12] & 0xFF);
            this.reserve3 = (bytes[13] >> 4) & 0x0F;
            this.alternativeProxyTEI4 = ((bytes[15] & 0x0F) << 8) | (bytes[14] & 0xFF);
            this.reserve4 = (bytes[15] >> 4) & 0x0F;
            // The whole byte is kept and printed as bits. reserve5 takes its top two bits
            // separately, so those two bits appear in both outputs.
            this.phase = bytes[16];
            this.reserve5 = (bytes[16] >> 6) & 0x03;
            // The three type codes are masked to unsigned values from 0 to 255 before the lookups
            // compare them.
            this.deviceType = bytes[17] & 0xFF;
            this.macType = bytes[18] & 0xFF;
            this.reserve6 = bytes[19] & 0xFF;
            this.randomSiteCorrelation = Arrays.copyOfRange(bytes, 20, 24);
            this.vendorCustomInformation = Arrays.copyOfRange(bytes, 24, 42);
            this.siteVersionInformation = Arrays.copyOfRange(bytes, 42, 52);
            // Decoded on every successful parse. In toCsvString the raw hex is used only when this
            // is null, which happens when parsing was skipped.
            this.siteInformation = new SiteVersionInformation(this.siteVersionInformation);
            this.hardResetCount = Arrays.copyOfRange(bytes, 52, 54);
            this.softResetCount = Arrays.copyOfRange(bytes, 54, 56);
            this.proxyType = bytes[56] & 0xFF;
            this.reserve7 = Arrays.copyOfRange(bytes, 57, 60);
            this.end2EndSerial = Arrays.copyOfRange(bytes, 60, 64);
            // Offsets 64–88 reach past an 85-byte payload. copyOfRange pads the missing bytes with
            // zeros, so the last three bytes read as zero in that case.
            this.managerIdInformation = Arrays.copyOfRange(bytes, 64, 88);
        }
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        return list;
    }

    @Override
    public String toCsvString() {
        // A payload too short to parse leaves the fields null, so only the label is printed.
        if (siteMac == null) {
            return "关联请求 ";
        }
        // Prefers the decoded version information. Otherwise it falls back to the raw version
        // bytes in hex.
        String siteStr = siteInformation == null ? ConvertUtil.bytes2HexString(siteVersionInformation) : siteInformation.toCsvString();
        return "关联请求 "
                + ConvertUtil.bytes2HexString(siteMac) + "（站点MAC地址） "
                + alternativeProxyTEI0 + "（候选代理TEI0） "
                + reserve0 + "（保留0） "
                + alternativeProxyTEI1 + "（候选代理TEI1） "
                + reserve1 + "（保留1） "
                + alternativeProxyTEI2 + "（候选代理TEI2） "
                + reserve2 + "（保留2） "
                + alternativeProxyTEI3 + "（候选代理TEI3） "
                + reserve3 + "（保留3） "
                + alternativeProxyTEI4 + "（候选代理TEI4） "
                + reserve4 + "（保留4） "
                + ConvertUtil.byte2Bits(phase) + "（相位） "
                + reserve5 + "（保留5） "
                + deviceTypeStr(deviceType) + "（设备类型） "
                + macTypeStr(macType) + "（MAC地址类型） "
                + reserve6 + "（保留6） "
                + ConvertUtil.bytes2Int(randomSiteCorrelation, 0, 4, false) + "（站点关联随机数） "
                + ConvertUtil.bytes2HexString(vendorCustomInformation) + "（厂家自定义信息） "
                + siteStr + "（站点版本信息） "
                + ConvertUtil.byte2ToInt(hardResetCount[0], hardResetCount[1]) + "（硬复位累积次数） "
                + ConvertUtil.byte2ToInt(softResetCount[0], softResetCount[1]) + "（软复位累积次数） "
                + proxyTypeStr(proxyType) + "（代理类型） "
                + ConvertUtil.bytes2Int(reserve7, 0, reserve7.length, false) + "（保留7） "
                + ConvertUtil.bytes2Int(end2EndSerial, 0, end2EndSerial.length, false) + "（端到端序列号） "
                + ConvertUtil.bytes2HexString(managerIdInformation) + "（管理ID信息） "
                ;
    }

    @Override
    public String toString() {
        return Arrays.toString(csvItemList().toArray());
    }

    /**
     * Codes 1–6 name a device kind. Code 0 and anything above 6 give the unknown-device text.
     */
    public String deviceTypeStr(int deviceType) {
        String res;
        if (0x01 == deviceType) {
            res = "抄控器";
        } else if (0x02 == deviceType) {
            res = "集中器本地通信单元";
        } else if (0x03 == deviceType) {
            res = "电表通信单元";
        } else if (0x04 == deviceType) {
            res = "中继器";
        } else if (0x05 == deviceType) {
            res = "II型采集器";
        } else if (0x06 == deviceType) {
            res = "I型采集器单元";
        } else {
            res = "未知设备";
        }
        return res;
    }

    public String macTypeStr(int macType) {
        // Only 0 means the meter address was used as the MAC. Any other value means the module's
        // own MAC.
        return macType == 0 ? "电能表地址作为入网MAC地址" : "通信模块本身的MAC地址作为入网MAC地址";
    }

    public String proxyTypeStr(int proxyType) {
        // Only 0 names a dynamically chosen proxy. Every other value is printed as reserved.
        return proxyType == 0 ? "站点动态选择的代理" : "保留";
    }
}
