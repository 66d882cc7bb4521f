/*
 * Decodes an association confirm payload, reading fixed offsets over the first 40 bytes. Those
 * bytes hold both MAC addresses, the result code, the level, two 12-bit TEIs, the subpackage count
 * and serial, and four 4-byte values. Any bytes after offset 40 are kept as router table data and
 * are also decoded into a RouterTableInformation when there are at least 8 of them. csvItemList
 * gives the summary line, followed by the router table line when one was built. toString prints
 * that list.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.RouterTableInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeAssocCnf extends NetworkManageMessage {
    private byte[] siteMac;
    private byte[] ccoMac;
    private byte result;
    private byte siteLevel;
    private int siteTEI;
    private int reserve0;
    private int proxyTEI;
    private int reserve1;
    private byte subpackageTotal;
    private byte subpackageSerial;
    private byte[] randomSiteCorrelation;
    private byte[] timeReassociation;
    private byte[] end2EndSerial;
    private byte[] pathSerial;
    private byte[] reserve2;
    private byte[] routerTableInformation;
    private RouterTableInformation routerTable;

    public MMeAssocCnf(byte[] bytes) {
        super(bytes);
        // With a null payload or one under 40 bytes, nothing is parsed: the array fields stay
        // null, the numeric fields stay zero and routerTable stays null.
        if (!FrameUtil.isEmpty(bytes) && bytes.length >= 40) {
            this.siteMac = Arrays.copyOfRange(bytes, 0, 6);
            this.ccoMac = Arrays.copyOfRange(bytes, 6, 12);
            this.result = bytes[12];
            this.siteLevel = bytes[13];
            // The TEI is 12 bits wide. Its low 8 bits come from bytes[14] and its high 4 bits from
            // the low nibble of bytes[15]. For example, bytes[14]=0x34 and bytes[15]=0xA2 give
            // (0x2<<8)|0x34 = 0x234 = 564.
            this.siteTEI = (((bytes[15] & 0x0F) << 8) | (bytes[14] & 0xFF)) & 0xFFF;
            // Java bytes are signed, so 0xA2 >> 4 sign-extends to 0xFFFFFFFA. The & 0x0F keeps
            // only the nibble, giving 10.
            this.reserve0 = (bytes[15] >> 4) & 0x0F;
            this.proxyTEI = (((bytes[17] & 0x0F) << 8) | (bytes[16] & 0xFF)) & 0xFFF;
            this.reserve1 = 0x0F & (bytes[17] >> 4);
            this.subpackageTotal = bytes[18];
            this.subpackageSerial = bytes[19];
            this.randomSiteCorrelation = Arrays.copyOfRange(bytes, 20, 24);
            this.timeReassociation = Arrays.copyOfRange(bytes, 24, 28);
            this.end2EndSerial = Arrays.copyOfRange(bytes, 28, 32);
            this.pathSerial = Arrays.copyOfRange(bytes, 32, 36);
            this.reserve2 = Arrays.copyOfRange(bytes, 36, 40);
            // With exactly 40 bytes this copy is an empty array, not null.
            this.routerTableInformation = Arrays.copyOfRange(bytes, 40, bytes.length);
            // Under 8 trailing bytes no table is built, so csvItemList returns the summary line
            // alone.
            if (!FrameUtil.isEmpty(routerTableInformation) && routerTableInformation.length >= 8) {
                this.routerTable = new RouterTableInformation(routerTableInformation);
            }
        }
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        if (routerTable != null) {
            list.add(routerTable.toCsvString());
        }
        return list;
    }

    @Override
    public String toCsvString() {
        // A payload too short to parse leaves the fields null, so only the label is printed.
        if (siteMac == null) {
            return "关联确认 ";
        }
        // The trailing router table bytes are printed here as raw hex even when routerTable also
        // decoded them for the second CSV item.
        return "关联确认 "
                + ConvertUtil.bytes2HexString(siteMac) + "（站点MAC地址） "
                + ConvertUtil.bytes2HexString(ccoMac) + "（CCO MAC地址） "
                + (result & 0xFF) + "（" + resultStr(result) + "） "
                + (siteLevel & 0xFF) + "（站点层级） "
                + siteTEI + "（站点TEI） "
                + proxyTEI + "（代理TEI） "
                + (subpackageTotal & 0xFF) + "（总分包数） "
                + (subpackageSerial & 0xFF) + "（分包序号） "
                + ConvertUtil.bytes2Int(randomSiteCorrelation, 0, 4, false) + "（站点关联随机数） "
                + ConvertUtil.bytes2Int(timeReassociation, 0, 4, false) + "（重新关联时间） "
                + ConvertUtil.bytes2Int(end2EndSerial, 0, 4, false) + "（端到端序列号） "
                + ConvertUtil.bytes2Int(pathSerial, 0, 4, false) + "（路径序号） "
                + ConvertUtil.bytes2HexString(routerTableInformation)
                ;
    }

    @Override
    public String toString() {
        return Arrays.toString(csvItemList().toArray());
    }

    /**
     * Maps result codes 0x00–0x0D to text. 0x07 and every other value give the reserved text.
     * Because result is a signed byte, codes 0x80–0xFF arrive as negative numbers and also reach
     * the final branch.
     */
    public String resultStr(byte result) {
        if (result == 0) {
            return "关联请求成功";
        } else if (0x01 == result) {
            return "该站点不在白名单中";
        } else if (0x02 == result) {
            return "该站点在黑名单中";
        } else if (0x03 == result) {
            return "加入的站点个数超过上限";
        } else if (0x04 == result) {
            return "没有设置白名单列表";
        } else if (0x05 == result) {
            return "代理站点个数超过上限";
        } else if (0x06 == result) {
            return "子站点个数超过上限";
        } else if (0x07 == result) {
            return "保留";
        } else if (0x08 == result) {
            return "重复的MAC地址";
        } else if (0x09 == result) {
            return "超过拓扑层级";
        } else if (0x0A == result) {
            return "站点再次关联请求入网成功";
        } else if (0x0B == result) {
            return "新的站点试图以自己的子站点为代理来入网";
        } else if (0x0C == result) {
            return "组网拓扑中存在环路";
        } else if (0x0D == result) {
            return "CCO端未知原因出错";
        } else {
            return "保留";
        }
    }
}
