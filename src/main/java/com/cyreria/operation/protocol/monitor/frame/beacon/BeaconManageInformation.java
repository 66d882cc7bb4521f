/*
 * Splits beacon management information into BeaconItem objects: byte 0 is the item count, and the
 * items follow back to back. Each item's own length field is not consulted, so the loop must know
 * each type's total size in advance. The size is fixed for heads 0x00, 0x01 and 0x02 and computed
 * from inner counts for 0xC0.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon;

import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 定义信标管理信息字段的格式
 *
 * beaconManageInformation
 * 1 ~ n 条信标条目。
 */
public class BeaconManageInformation {

    /**
     * 信标条目个数，标识该帧携带信标条目的数目
     */
    private byte beaconItemCount;

    /**
     * 1-N个信标条目
     */
    private List<BeaconItem> beaconItemList;

    public BeaconManageInformation(byte[] data) {
        // Empty input leaves beaconItemList null, while a zero count gives an empty list.
        if (FrameUtil.isEmpty(data)) {
            return;
        }
        this.beaconItemCount = data[0];
        this.beaconItemList = new ArrayList<>();
        if (this.beaconItemCount == 0) {
            return;
        }
        byte[] beaconManageInformation = Arrays.copyOfRange(data, 1, data.length);
        int offset = 0;
        byte itemHead;
        // Stops after beaconItemCount items or when the offset passes the data. An unknown head
        // adds nothing and leaves offset unchanged, so later iterations see the same byte.
        for (int i=0; i<(this.beaconItemCount & 0xFF); i++) {
            if (offset >= beaconManageInformation.length) {
                break;
            }
            itemHead = beaconManageInformation[offset];
            if (itemHead == 0x00) {
                // Fixed totals include the head and one length byte, for example 15 bytes for a
                // site ability item; if the data ends early, copyOfRange pads the copy with zeros.
                byte[] tempData = Arrays.copyOfRange(beaconManageInformation, offset, offset + 15);
                beaconItemList.add( new BeaconItem(tempData));
                offset += 15;
            }else if (itemHead == 0x01) {
                byte[] tempData = Arrays.copyOfRange(beaconManageInformation, offset, offset + 10);
                beaconItemList.add( new BeaconItem(tempData));
                offset += 10;
            }else if (itemHead == 0x02) {
                byte[] tempData = Arrays.copyOfRange(beaconManageInformation, offset, offset + 7);
                beaconItemList.add( new BeaconItem(tempData));
                offset += 7;
            }else if (itemHead == (byte)0xC0) {
                // 时隙分配条目长度由条目内的时隙个数字段计算
                if (offset + 9 >= beaconManageInformation.length) {
                    break;
                }
                // The size comes from the item's own fields: 2 x byte 3, plus 4 x bits 4-5 of byte
                // 4, plus 4 x byte 9, plus 23. For example, values 2, 1 and 3 give 4 + 4 + 12 + 23
                // = 43 bytes.
                int tempLength = 2 * (beaconManageInformation[offset + 3] & 0xFF) +
                                4 * ((beaconManageInformation[offset + 4] >> 4) & 0x3) +
                                4 * (beaconManageInformation[offset + 9] & 0xFF) + 3 + 20;
                byte[] tempData = Arrays.copyOfRange(beaconManageInformation, offset, offset + tempLength);
                beaconItemList.add(new BeaconItem(tempData));
                offset += tempLength;
            }
        }
    }

    public List<BeaconItem> itemList() {
        return this.beaconItemList;
    }

    @Override
    public String toString() {
        return "BeaconManageInformation{" +
                "beaconItemCount=" + (this.beaconItemCount & 0xFF) +
                ", beaconItemList=" + this.beaconItemList +
                '}';
    }
}
