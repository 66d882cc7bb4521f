/*
 * Parses the body of a discover-node-list network management message into typed fields and renders
 * them as text. The constructor reads a fixed 32-byte header and then three variable parts in
 * order. First come 2-byte up-router entries, counted by header byte 23. Next is a site bitmap
 * whose byte length comes from bytes 26-27. Whatever remains is kept as received discover-list
 * information. A running offset advances past each part, so where the bitmap starts depends on the
 * router count. The private helpers decode the 2-byte fields on demand, and csvItemList and
 * toCsvString both read the parsed state to build labeled output.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.UpRouterInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeDiscoverNodeList extends NetworkManageMessage {

    /**
     * TEI
     */
    private int TEI;

    /**
     * 代理TEI
     */
    private int proxyTEI;

    /**
     * 角色
     * <p>
     * 1 = STA
     * <p>
     * 2 = PCO
     * <p>
     * 3 = 保留
     * <p>
     * 4 = CCO
     */
    private int role;

    /**
     * 层级
     */
    private int level;

    /**
     * MAC
     */
    private byte[] mac;

    /**
     * CCO MAC
     */
    private byte[] ccoMac;

    /**
     * 相线
     */
    private int phase;

    /**
     * 保留
     */
    private int reserve;

    /**
     * 代理质量
     */
    private int proxySiteChannelQuality;

    /**
     * 与代理上行通信成功率
     */
    private int proxySiteCommunicationSuccessRate;

    /**
     * 与代理下行通信成功率
     */
    private int proxySiteDownCommunicationSuccessRate;

    /**
     * 站点总数
     */
    private byte[] totalSite;

    /**
     * 上行路由列表
     */
    private List<UpRouterInformation> upRouterList;

    /**
     * 发送发现列表次数
     */
    private int sendDiscoverNodeListMessageCount;

    /**
     * 上行路由条目总数
     */
    private int totalUpRouterItem;

    /**
     * 路由周期到期剩余时间
     */
    private byte[] routerPeriodRemainingTime;

    /**
     * 位图大小
     */
    private byte[] bitmapSize;

    /**
     * 最小通信成功率
     */
    private int lowestCommunicationSuccessRate;

    /**
     * 保留
     */
    private byte[] reseve1;

    /**
     * Raw up-router entry bytes, 2 per entry starting at offset 32. It is empty when the entry
     * count is zero or when the body is too short to hold every declared entry.
     */
    private byte[] upRouterInformation;

    /**
     * Raw site bitmap bytes taken right after the router block, sized by the bitmap size field. It
     * stays null if parsing stopped at the router block.
     */
    private byte[] siteBitmap;

    /**
     * Every byte left after the bitmap. It stays null when the constructor returns early because
     * the router entries or the bitmap did not fit.
     */
    private byte[] rcvDiscoverListInformation;

    /**
     * Bodies that are empty or shorter than 32 bytes leave every field at its default, so the list
     * and all byte arrays stay null.
     */
    public MMeDiscoverNodeList(byte[] body) {
        super(body);

        if (!FrameUtil.isEmpty(body) && body.length >= 32) {
            // TEI is 12 bits: body[0] is the low byte and the low nibble of body[1] supplies the
            // high 4 bits. For example, body[0]=0x34 and body[1]=0x52 give 0x234 = 564.
            this.TEI = ((body[1] & 0x0F) << 8 | (body[0] & 0xFF)) & 0x0FFF;
            // The proxy TEI shares body[1]: its upper nibble becomes the low 4 bits, and body[2]
            // supplies the upper 8 bits. The 0x0FFF mask drops the sign bits a negative body[2]
            // carries after widening. With body[1]=0x52 and body[2]=0x17 the result is 0x175.
            this.proxyTEI = (body[2] << 4 | (body[1] >> 4 & 0x000F)) & 0x0FFF;
            // Role is the low nibble of body[3] and level is the high nibble. The shift
            // sign-extends, but the 0x000F mask keeps only the 4 level bits.
            this.role = body[3] & 0x000F;
            this.level = body[3] >> 4 & 0x000F;
            this.mac = Arrays.copyOfRange(body, 4, 4 + 6);
            this.ccoMac = Arrays.copyOfRange(body, 10, 10 + 6);
            // Keeps the low 6 bits of body[16], which hold three 2-bit phase codes that
            // csvItemList splits apart. The top 2 bits go to reserve.
            this.phase = body[16] & 0x003F;
            this.reserve = (body[16] >> 6) & 0x0003;
            // Masking with 0xFF reads these single bytes as unsigned 0-255 rather than Java's
            // signed -128..127.
            this.proxySiteChannelQuality = body[17] & 0x0FF;
            this.proxySiteCommunicationSuccessRate = body[18] & 0x0FF;
            this.proxySiteDownCommunicationSuccessRate = body[19] & 0x0FF;
            this.totalSite = Arrays.copyOfRange(body, 20, 22);
            this.upRouterList = new ArrayList<>(this.totalUpRouterItem);
            this.sendDiscoverNodeListMessageCount = body[22] & 0x0FF;
            // This count decides how many 2-byte router entries follow the header, and so where
            // the bitmap begins.
            this.totalUpRouterItem = body[23] & 0x0FF;
            this.routerPeriodRemainingTime = Arrays.copyOfRange(body, 24, 24 + 2);
            this.bitmapSize = Arrays.copyOfRange(body, 26, 26 + 2);
            this.lowestCommunicationSuccessRate = body[28] & 0x0FF;
            this.reseve1 = Arrays.copyOfRange(body, 29, 29 + 3);
            // 位图之前
            int fillSize = 32;
            // 上行路由
            if (this.totalUpRouterItem <= 0) {
                this.upRouterInformation = new byte[0];
            } else {
                // Entries begin at offset 32, so 3 entries span bytes 32-37 and routerLength is
                // 38.
                int routerLength = 32 + this.totalUpRouterItem * 2;
                // If the body cannot hold every declared entry, parsing stops here. No partial
                // entries are kept, and the bitmap and the remaining information are never read.
                if (body.length < routerLength) {
                    this.upRouterInformation = new byte[0];
                    return;
                }
                this.upRouterInformation = Arrays.copyOfRange(body, 32, routerLength);
                fillSize = routerLength;
                // Each 2-byte slice becomes one UpRouterInformation, kept in the order it appears
                // in the body.
                for (int index = 0; index < totalUpRouterItem; index++) {
                    byte[] routerItem = Arrays.copyOfRange(upRouterInformation, index * 2, (index + 1) * 2);
                    this.upRouterList.add(new UpRouterInformation(routerItem));
                }
            }
            // Decoded only now, because the bitmap offset is known only after the router block has
            // been consumed.
            int bitmapSizeVal = bitmapSizeInt();
            // 位图
            if (bitmapSizeVal <= 0) {
                this.siteBitmap = new byte[0];
            } else {
                // The bitmap starts where the router block ended. With 3 entries and a bitmap size
                // of 4 it covers bytes 38-41, and the offset moves to 42.
                int bitmapEnd = fillSize + bitmapSizeVal;
                // A bitmap that does not fit stops parsing, leaving the received-information bytes
                // unread.
                if (body.length < bitmapEnd) {
                    this.siteBitmap = new byte[0];
                    return;
                }
                this.siteBitmap = Arrays.copyOfRange(body, fillSize, bitmapEnd);
                fillSize = bitmapEnd;
            }
            // 接收发现列表信息
            if (body.length < fillSize) {
                this.rcvDiscoverListInformation = new byte[0];
                return;
            }
            // Everything after the bitmap is kept raw. When the bitmap ends exactly at the body
            // end, this is an empty array.
            this.rcvDiscoverListInformation = Arrays.copyOfRange(body, fillSize, body.length);
        }
    }

    /**
     * Returns 0 when the field was never parsed or is not exactly 2 bytes; otherwise byte2ToInt
     * combines the two bytes. The next two helpers follow the same pattern.
     */
    private int siteTotalInt() {
        return !FrameUtil.isEmpty(totalSite) && totalSite.length == 2 ? ConvertUtil.byte2ToInt(totalSite[0], totalSite[1]) : 0;
    }

    private int routerPeriodRemaining() {
        return !FrameUtil.isEmpty(routerPeriodRemainingTime) && routerPeriodRemainingTime.length == 2 ? ConvertUtil.byte2ToInt(routerPeriodRemainingTime[0], routerPeriodRemainingTime[1]) : 0;
    }

    private int bitmapSizeInt() {
        return !FrameUtil.isEmpty(bitmapSize) && bitmapSize.length == 2 ? ConvertUtil.byte2ToInt(bitmapSize[0], bitmapSize[1]) : 0;
    }

    /**
     * Supplies the bracketed label printed after the raw role number. Any code outside 1-4 prints
     * the unknown label.
     */
    private String roleStr() {
        if (1 == this.role) {
            return "(STA) ";
        } else if (2 == this.role) {
            return "(PCO) ";
        } else if (3 == this.role) {
            return "(保留) ";
        } else if (4 == this.role) {
            return "(CCO) ";
        } else {
            return "(未知) ";
        }
    }

    /**
     * Builds five text lines: identity fields, phases with proxy link quality, counters, up-router
     * entries, and finally the bitmap as bits followed by the received information in hex on a new
     * line.
     */
    @Override
    public List<String> csvItemList() {
        List<String> resultList = new ArrayList<>();
        String mac;
        if (FrameUtil.isEmpty(this.mac)) {
            mac = "";
        } else {
            mac = ConvertUtil.bytes2HexString(this.mac);
        }
        String ccoMac;
        if (FrameUtil.isEmpty(this.ccoMac)) {
            ccoMac = "";
        } else {
            ccoMac = ConvertUtil.bytes2HexString(this.ccoMac);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("发现列表 ");
        builder.append(TEI);
        builder.append("(TEI) ");
        builder.append(proxyTEI);
        builder.append("(代理TEI) ");
        builder.append(role);
        builder.append(roleStr());
        builder.append(level);
        builder.append("（层级） ");
        builder.append(mac);
        builder.append("（MAC地址） ");
        builder.append(ccoMac);
        builder.append("（CCO MAC地址） ");
        resultList.add(builder.toString());
        // The 6 phase bits hold three 2-bit codes, lowest bits first. Phase 0b100111 (39) splits
        // into 3, 1 and 2, which print as C, A and B.
        int phase1 = phase & 0x0000003;
        int phase2 = phase >> 2 & 0x00000003;
        int phase3 = phase >> 4 & 0x000000003;
        builder = new StringBuilder();
        builder.append(phase1);
        builder.append(phaseStr(phase1));
        builder.append(phase2);
        builder.append(phaseStr(phase2));
        builder.append(phase3);
        builder.append(phaseStr(phase3));
        builder.append(proxySiteChannelQuality);
        builder.append("(代理质量) ");
        builder.append(proxySiteCommunicationSuccessRate);
        builder.append("(与代理站点上行通信成功率) ");
        builder.append(proxySiteDownCommunicationSuccessRate);
        builder.append("(与代理站点下行通信成功率)");
        resultList.add(builder.toString());
        builder = new StringBuilder();
        builder.append(siteTotalInt());
        builder.append("（站点总数） ");
        builder.append(sendDiscoverNodeListMessageCount);
        builder.append("（发送发现列表个数） ");
        builder.append(totalUpRouterItem);
        builder.append("（上行路由条目总数） ");
        builder.append(routerPeriodRemaining());
        builder.append("（路由周期到期剩余时间） ");
        builder.append(bitmapSizeInt());
        builder.append("（位图大小） ");
        builder.append(lowestCommunicationSuccessRate);
        builder.append("（最小通信成功率） ");
        resultList.add(builder.toString());
        // The list is empty when the header declared no router entries.
        if (FrameUtil.isEmpty(this.upRouterList)) {
            resultList.add("上行路由条目信息 (无) ");
        } else {
            resultList.add("上行路由条目信息 " + Arrays.toString(this.upRouterList.toArray()));
        }
        resultList.add(ConvertUtil.bytes2Bits(this.siteBitmap) + "\n" + ConvertUtil.bytes2HexString(this.rcvDiscoverListInformation));
        return resultList;
    }

    /**
     * Produces one line holding every parsed field, including both reserve fields and the raw
     * router, bitmap and received-information bytes. Any array that FrameUtil.isEmpty reports as
     * empty prints as empty text or 0.
     */
    @Override
    public String toCsvString() {
        String mac;
        if (FrameUtil.isEmpty(this.mac)) {
            mac = "";
        } else {
            mac = ConvertUtil.bytes2HexString(this.mac);
        }
        String ccoMac;
        if (FrameUtil.isEmpty(this.ccoMac)) {
            ccoMac = "";
        } else {
            ccoMac = ConvertUtil.bytes2HexString(this.ccoMac);
        }
        int reseve;
        if (FrameUtil.isEmpty(this.reseve1)) {
            reseve = 0;
        } else {
            reseve = ConvertUtil.bytes2Int(this.reseve1, 0, this.reseve1.length, false);
        }
        String upRouterInformation;
        if (FrameUtil.isEmpty(this.upRouterInformation)) {
            upRouterInformation = "";
        } else {
            upRouterInformation = ConvertUtil.bytes2HexString(this.upRouterInformation);
        }
        String siteBitmap;
        if (FrameUtil.isEmpty(this.siteBitmap)) {
            siteBitmap = "";
        } else {
            siteBitmap = ConvertUtil.bytes2Bits(this.siteBitmap);
        }
        String rcvDiscoverListInformation;
        if (FrameUtil.isEmpty(this.rcvDiscoverListInformation)) {
            rcvDiscoverListInformation = "";
        } else {
            rcvDiscoverListInformation = ConvertUtil.bytes2HexString(this.rcvDiscoverListInformation);
        }
        String upRouterList;
        if (FrameUtil.isEmpty(this.upRouterList)) {
            upRouterList = "";
        } else {
            upRouterList = Arrays.toString(this.upRouterList.toArray());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("发现列表 ");
        builder.append(this.TEI);
        builder.append("（TEI） ");
        builder.append(this.proxyTEI);
        builder.append("（代理TEI） ");
        builder.append(this.role);
        builder.append("（角色） ");
        builder.append(this.level);
        builder.append("（层级） ");
        builder.append(mac);
        builder.append("（MAC地址） ");
        builder.append(ccoMac);
        builder.append("（CCO MAC地址） ");
        // Printed in binary without leading zeros, so a phase of 0b000111 shows as 111.
        builder.append(Integer.toBinaryString(this.phase));
        builder.append("（相线） ");
        builder.append(this.reserve);
        builder.append("（保留） ");
        builder.append(this.proxySiteChannelQuality);
        builder.append("（代理站点信道质量） ");
        builder.append(this.proxySiteCommunicationSuccessRate);
        builder.append("（代理站点通信成功率） ");
        builder.append(this.proxySiteDownCommunicationSuccessRate);
        builder.append("（代理站点下行通信成功率） ");
        builder.append(siteTotalInt());
        builder.append("（站点总数） ");
        builder.append(this.sendDiscoverNodeListMessageCount);
        builder.append("（发送发现列表报文个数） ");
        builder.append(this.totalUpRouterItem);
        builder.append("（上行路由条目总数） ");
        builder.append(routerPeriodRemaining());
        builder.append("（路由周期到期剩余时间） ");
        builder.append(bitmapSizeInt());
        builder.append("（位图大小） ");
        builder.append(this.lowestCommunicationSuccessRate);
        builder.append("（最小通信成功率） ");
        builder.append(reseve);
        builder.append("（保留） ");
        builder.append(upRouterInformation);
        builder.append("（上行路由条目信息） ");
        builder.append(siteBitmap);
        builder.append("（发现站点列表位图） ");
        builder.append(rcvDiscoverListInformation);
        builder.append("（接收发现列表信息） ");
        builder.append(upRouterList);
        builder.append("（上行路由列表） ");
        return builder.toString();
    }

    /**
     * Labels one 2-bit phase code: 1, 2 and 3 map to A, B and C. Since the input is masked to 2
     * bits, only 0 reaches the N label.
     */
    private String phaseStr(int phase) {
        if (1 == phase) {
            return "(A相) ";
        } else if (2 == phase) {
            return "(B相) ";
        } else if (3 == phase) {
            return "(C相) ";
        } else {
            return "(N相) ";
        }
    }

}
