/*
 * Decodes an association gather indication. A 16-byte fixed header carries the result, level, CCO
 * MAC, proxy TEI and a site count in byte 11. It is followed by 8-byte site entries, each wrapped
 * in a SiteMacInformation. Bytes from offset 16 onward are kept raw as siteInformation.
 * toCsvString prints the header, that raw hex and the decoded entries. csvItemList adds the
 * entries again as a second item.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.SiteMacInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeAssocGatherInd extends NetworkManageMessage {
    private byte result;
    private byte siteLevel;
    private byte[] ccoMac;
    private int proxyTEI;
    private int reserve;
    private byte reserve1;
    private byte collectSiteCount;
    private byte[] reserve2;
    private List<SiteMacInformation> siteMacInformationList;
    private byte[] siteInformation;

    public MMeAssocGatherInd(byte[] bytes) {
        super(bytes);
        // With a null payload or one under 16 bytes, nothing is parsed: the list and
        // siteInformation stay null and the numbers stay zero.
        if (!FrameUtil.isEmpty(bytes) && bytes.length >= 16) {
            this.result = bytes[0];
            this.siteLevel = bytes[1];
            this.ccoMac = Arrays.copyOfRange(bytes, 2, 8);
            this.proxyTEI = (((bytes[9] & 0x0F) << 8) | (bytes[8] & 0xFF)) & 0xFFF;
            this.reserve = (bytes[9] >> 4) & 0x0F;
            this.reserve1 = bytes[10];
            this.collectSiteCount = bytes[11];
            this.reserve2 = Arrays.copyOfRange(bytes, 12, 16);
            siteMacInformationList = new ArrayList<>();
            // This local hides the byte field of the same name and holds the count as unsigned,
            // from 0 to 255.
            int collectSiteCount = collectSiteCountInt();
            // A count of zero leaves the list empty and siteInformation a zero-length array,
            // whatever bytes follow the header.
            if (collectSiteCount == 0) {
                siteInformation = new byte[0];
                return;
            }
            siteInformation = Arrays.copyOfRange(bytes, 16, bytes.length);
            // each site entry takes 8 bytes
            for (int i = 0; i < collectSiteCount && i * 8 < siteInformation.length; i++) {
                // copyOfRange pads with zeros past the end of the data. With a count of 3 and 20
                // trailing bytes, the third entry takes bytes 16–19 and four zero bytes. Trailing
                // bytes beyond count×8 are never parsed.
                byte[] siteEntry = Arrays.copyOfRange(siteInformation, i * 8, (i + 1) * 8);
                SiteMacInformation siteMacInformation = new SiteMacInformation(siteEntry);
                siteMacInformationList.add(siteMacInformation);
            }
        }
    }

    // 汇总站点数
    private int collectSiteCountInt() {
        // Masking turns a byte such as 0xC8 into 200 rather than −56.
        return collectSiteCount & 0xFF;
    }

    private String ccoMacStr() {
        return FrameUtil.isEmpty(ccoMac) ? "" : ConvertUtil.bytes2HexString(ccoMac);
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        // The entries are added as a separate item only when at least one was parsed.
        if (!FrameUtil.isEmpty(siteMacInformationList)) {
            list.add(Arrays.toString(siteMacInformationList.toArray()));
        }
        return list;
    }

    @Override
    public String toCsvString() {
        // An empty or null entry list is printed as an empty string.
        String siteStr = FrameUtil.isEmpty(siteMacInformationList) ? "" : Arrays.toString(siteMacInformationList.toArray());
        return "关联汇总指示"
                + (result & 0xFF) + "（结果） "
                + (siteLevel & 0xFF) + "（站点层级） "
                + ccoMacStr() + "（CCO MAC地址） "
                + proxyTEI + "（代理TEI） "
                + reserve + "（保留） "
                + (reserve1 & 0xFF) + "（保留） "
                + (collectSiteCount & 0xFF) + "（汇总站点数） "
                + ConvertUtil.bytes2Int(reserve2, 0, reserve2.length, false) + "（保留） "
                + ConvertUtil.bytes2HexString(siteInformation) + "（站点信息） "
                + siteStr
                ;
    }

    @Override
    public String toString() {
        return Arrays.toString(csvItemList().toArray());
    }
}
