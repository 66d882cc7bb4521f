/*
 * Wraps one beacon item sliced out by BeaconManageInformation: a one-byte head selects the item
 * type, followed by a length field and variable content. The head decides both how many length
 * bytes to read and which item class decodes the content. For that reason itemHeadStr,
 * isReserveItem, isTimeSlotItem and the two CSV dispatchers must agree on the same four head
 * values: 0x00, 0x01, 0x02 and 0xC0. Any other head is treated as a custom item and printed as raw
 * hex.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon;

import com.cyreria.operation.protocol.monitor.frame.beacon.item.FrequencyNotifyItem;
import com.cyreria.operation.protocol.monitor.frame.beacon.item.RoutingParameterNotifyItem;
import com.cyreria.operation.protocol.monitor.frame.beacon.item.SiteAbilityItem;
import com.cyreria.operation.protocol.monitor.frame.beacon.item.TimeSlotAssignmentItem;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * 定义每个信标条目的格式
 */
public class BeaconItem {

    /**
     * 信标条目类型，1 Byte，标识下列该条目的类型
     */
    private byte itemHead;
    /**
     * 信标条目长度字段，1~2 Byte，标识下列该条目的长度
     */
    private byte[] itemLength;
    /**
     * 信标条目，长度可变
     */
    private byte[] beaconItem;

    /**
     * Expects at least the head byte: a null array throws, and an empty one fails on data[0].
     */
    public BeaconItem(byte[] data) {
        this.itemHead = data[0];
        // 长度字段占用字节数
        int tempLength = (this.itemHead & 0xFF) >= 192 ? 2 : 1;
        // Heads of 192 (0xC0) and above use a two-byte length field, and lower heads use one byte.
        // For example, 0xC0 takes bytes 1-2 as the length and the content from byte 3, while 0x01
        // takes byte 1 and the content from byte 2.
        this.itemLength = Arrays.copyOfRange(data, 1, 1 + tempLength);
        this.beaconItem = Arrays.copyOfRange(data, 1 + tempLength, data.length);
    }

    /**
     * Converts the stored length bytes to an int: one byte is read unsigned, two bytes are
     * combined by ConvertUtil.byte2ToInt, and an absent field gives 0.
     */
    public int itemLength() {
        if (FrameUtil.isEmpty(this.itemLength)) {
            return 0;
        }
        if (this.itemLength.length == 1) {
            return this.itemLength[0] & 0xFF;
        }
        if (this.itemLength.length == 2) {
            return ConvertUtil.byte2ToInt(this.itemLength[0], this.itemLength[1]);
        }
        return 0;
    }

    public byte[] getBeaconItem() {
        return beaconItem;
    }

    /**
     * 保留条目
     * @return boolean
     */
    public boolean isReserveItem() {
        // Comparisons use (byte)0xC0 because the signed head byte would never equal the int 192.
        return this.itemHead != 0x00 && this.itemHead != 0x01 &&
                this.itemHead != 0x02 && this.itemHead != (byte)0xC0;
    }

    /**
     * 描述条目类型
     * @return beaconItem 类型描述
     */
    public String itemHeadStr() {
        if (this.itemHead == 0x00) {
            return "站点能力条目";
        }else if (this.itemHead == 0x01) {
            return "路由参数条目";
        }else if (this.itemHead == 0x02) {
            return "频段变更条目";
        }else if (this.itemHead == (byte)0xC0) {
            return "时隙分配条目";
        }else {
            return "保留";
        }
    }

    /**
     * 是否为时隙条目
     * @return true if timeSlotItem
     */
    public boolean isTimeSlotItem() {
        return this.itemHead == (byte)0xC0;
    }

    /**
     * CSV，信标条目描述
     * @return CSV format String
     */
    public String toCsvString() {
        // Uses the unsigned head for display, so 0xC0 prints as 192 rather than -64.
        int headStr = this.itemHead & 0xFF;
        if (isReserveItem()) {
            // Custom items show only the first itemLength() content bytes as hex, because their
            // inner layout is not decoded.
            return " " +
                    headStr + "（自定义条目）" +
                    itemLength() + "（长度）" +
                    "自定义内容[" + ConvertUtil.bytes2HexString(this.beaconItem,0,itemLength(), true) + "]";
        }else {
            return " " +
                    headStr + "（" + itemHeadStr() + "） " +
                    itemLength() + "（长度） " +
                    itemContentCsv();
        }
    }

    /**
     * Dispatches like itemContentCsv except for time slot items, which return timeSlotInformation
     * instead of toCsvString; each call builds a fresh decoder from the content bytes.
     */
    public String itemSpecialCsv() {
        if (this.itemHead == 0x00) {
            SiteAbilityItem siteAbilityItem = new SiteAbilityItem(this.beaconItem);
            return siteAbilityItem.toCsvString();
        }else if (this.itemHead == 0x01) {
            RoutingParameterNotifyItem routingParameterNotifyItem = new RoutingParameterNotifyItem(this.beaconItem);
            return routingParameterNotifyItem.toCsvString();
        }else if (this.itemHead == 0x02) {
            FrequencyNotifyItem frequencyNotifyItem = new FrequencyNotifyItem(this.beaconItem);
            return frequencyNotifyItem.toCsvString();
        }else if (this.itemHead == (byte)0xC0) {
            TimeSlotAssignmentItem timeSlotAssignmentItem = new TimeSlotAssignmentItem(this.beaconItem);
            return timeSlotAssignmentItem.timeSlotInformation();
        }else {
            return "[]";
        }
    }

    /**
     * CSV，描述内容
     * @return CSV format String
     */
    private String itemContentCsv() {
        if (this.itemHead == 0x00) {
            SiteAbilityItem siteAbilityItem = new SiteAbilityItem(this.beaconItem);
            return siteAbilityItem.toCsvString();
        }else if (this.itemHead == 0x01) {
            RoutingParameterNotifyItem routingParameterNotifyItem = new RoutingParameterNotifyItem(this.beaconItem);
            return routingParameterNotifyItem.toCsvString();
        }else if (this.itemHead == 0x02) {
            FrequencyNotifyItem frequencyNotifyItem = new FrequencyNotifyItem(this.beaconItem);
            return frequencyNotifyItem.toCsvString();
        }else if (this.itemHead == (byte)0xC0) {
            TimeSlotAssignmentItem timeSlotAssignmentItem = new TimeSlotAssignmentItem(this.beaconItem);
            return timeSlotAssignmentItem.toCsvString();
        }else {
            return "[]";
        }
    }

    @Override
    public String toString() {
        return "BeaconItem{" +
                "itemHead=" + this.itemHead +
                ", itemLength=" + itemLength() +
                ", beaconItem=" + ConvertUtil.bytes2HexString(this.beaconItem) +
                '}';
    }
}
