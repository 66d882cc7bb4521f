/*
 * Parses the payload of a beacon frame from a byte array. The first byte is split into bit fields,
 * the next eleven bytes give the networking serial, a four-byte period count and a six-byte CCO
 * MAC, and the last four bytes are the payload check. The bytes from offset 20 up to the check go
 * to BeaconManageInformation, which splits them into the BeaconItem entries that informationItems
 * returns. The other methods only read the parsed fields and render them as Chinese labels for CSV
 * output or as a debug string.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 信标帧帧载荷
 */
public class BeaconFrameLoad {

    /**
     * 信标类型 Bit0~Bit2
     */
    private int beaconType;
    /**
     * 0:组网未完成；1:组网完成
     */
    private int networkingFlag;
    /**
     * 保留
     */
    private int reserve1;
    /**
     * 保留
     * Bit4-Bit5
     */
    private int reserve;
    /**
     * 0:站点不允许发起关联请求；1:站点允许发起关联请求
     * Bit6
     */
    private int startCorrelationFlag;
    /**
     * 0:站点不允许使用信标，1:站点允许使用信标
     * Bit7
     */
    private int beaconUsableFlag;
    /**
     * 组网序列号
     */
    private byte networkingSerial;
    /**
     * 4 Byte 信标周期计数
     */
    private byte[] beaconPeriodicCounting;
    /**
     * 6 Byte CCO的 MAC值
     */
    private byte[] ccoMac;
    /**
     * 信标管理信息
     */
    private byte[] beaconManageInformation;
    /**
     * 4 Byte 帧载荷校验
     */
    private byte[] loadCheckSequence;

    /**
     * Parsed form of beaconManageInformation, built once in the constructor; it stays null when
     * the input is too short.
     */
    private BeaconManageInformation manageInformation;


    public BeaconFrameLoad(byte[] data) {
        // Input under 24 bytes leaves every field at its default: the ints are 0, and the arrays
        // and manageInformation are null.
        if (FrameUtil.isEmpty(data) || data.length < 24) {
            return;
        }
        // Bit layout of byte 0, for example 0x4A (0100 1010): bits 0-2 give type 2, bit 3 gives
        // networkingFlag 1, bits 4-5 give reserve 0, bit 6 gives startCorrelationFlag 1 and bit 7
        // gives beaconUsableFlag 0. Masking after each shift drops the sign extension of a
        // negative byte.
        this.beaconType = data[0] & 0x7;
        this.networkingFlag = (data[0] >> 3) & 0x1;
        this.reserve = (data[0] >> 4) & 0x3;
        this.startCorrelationFlag = (data[0] >> 6) & 0x1;
        this.beaconUsableFlag = (data[0] >> 7) & 0x1;
        this.networkingSerial = data[1];
        this.beaconPeriodicCounting = Arrays.copyOfRange(data, 2, 6);
        this.ccoMac = Arrays.copyOfRange(data, 6, 12);
        // Management information runs from offset 20 to just before the four check bytes, so with
        // exactly 24 bytes this range is empty.
        this.beaconManageInformation = Arrays.copyOfRange(data, 20, data.length - 4);
        this.loadCheckSequence = Arrays.copyOfRange(data, data.length - 4, data.length);
        this.manageInformation = new BeaconManageInformation(beaconManageInformation);
    }

    public byte[] getBeaconPeriodicCounting(){
        return this.beaconPeriodicCounting;
    }

    /**
     * Returns a new empty list only when manageInformation was never built; otherwise it returns
     * the list held inside BeaconManageInformation itself.
     */
    public List<BeaconItem> informationItems() {
        if (this.manageInformation == null) {
            return new ArrayList<>();
        }
        return manageInformation.itemList();
    }

    public BeaconManageInformation getManageInformation() {
        return manageInformation;
    }

    public int beaconItemSize() {
        if (FrameUtil.isEmpty(this.beaconManageInformation)) {
            return 0;
        }
        // The first byte of the management information is the item count, read unsigned so that
        // 0xFF gives 255 rather than -1.
        return this.beaconManageInformation[0] & 0xFF;
    }

    public int getBeaconType() {
        return beaconType;
    }

    /**
     * 信标类型描述
     * @return Beacon Type String
     */
    public String beaconTypeStr() {
        // Types 3 to 7, which fit in the three-bit field, all fall through to the reserved label.
        if (this.beaconType == 0) {
            return "发现信标";
        } else if (1 == this.beaconType) {
            return "代理信标";
        } else if (2 == this.beaconType) {
            return "中央信标";
        }
        return "保留";
    }

    public String networkingFlagStr() {
        if (this.networkingFlag == 0) {
            return "组网未完成";
        } else if (this.networkingFlag == 1) {
            return "组网完成";
        }
        return "保留";
    }

    public String reserveStr() {
        return this.reserve + "（保留） ";
    }

    public String startCorrelationFlagStr() {
        if (this.startCorrelationFlag == 0) {
            return "不允许站点发起关联请求";
        } else if (this.startCorrelationFlag == 1) {
            return "允许站点发起关联请求";
        }
        return "保留";
    }

    public String beaconUsableFlagStr() {
        if (this.beaconUsableFlag == 0) {
            return "不允许使用信标进行信道评估";
        } else if (this.beaconUsableFlag == 1) {
            return "允许使用信标进行信道评估";
        }
        return "保留";
    }

    /**
     * 获取CSV格式的帧载荷内容描述
     * @return CSV格式帧载荷内容
     */
    public String toCsvFrameContent() {
        // Joins the bit fields in bit order, then the serial, MAC and period count, using
        // full-width brackets and spaces; the management items and the check sequence are rendered
        // by other methods.
        return this.beaconType + "（" + beaconTypeStr() + "） " +
                this.networkingFlag + "（" + networkingFlagStr() + "） " +
                reserveStr() +
                this.startCorrelationFlag + "（" + startCorrelationFlagStr() + "） " +
                this.beaconUsableFlag + "（" + beaconUsableFlagStr() + "） " +
                this.networkingSerial + "（组网序列号）" +
                ConvertUtil.bytes2HexString(this.ccoMac) + "（CCOMAC地址）" +
                ConvertUtil.bytes2Int(this.beaconPeriodicCounting, 0, 4, false) + "（信标周期计数）";
    }

    public String frameLoadCheckStr() {
        return ConvertUtil.bytes2HexString(this.loadCheckSequence) + "(帧载荷校验)";
    }

    @Override
    public String toString() {
        return "BeaconFrameLoad{" +
                "beaconType=" + beaconType +
                ", networkingFlag=" + networkingFlag +
                ", startCorrelationFlag=" + startCorrelationFlag +
                ", beaconUsableFlag=" + beaconUsableFlag +
                ", networkingSerial=" + this.networkingSerial +
                ", beaconPeriodicCounting=" + ConvertUtil.bytes2Int(this.beaconPeriodicCounting, 0, 4, false) +
                ", ccoMac=" + ConvertUtil.bytes2HexString(this.ccoMac) +
                ", beaconManageInformation=" + ConvertUtil.bytes2HexString(this.beaconManageInformation) +
                ", loadCheckSequence=" + Arrays.toString(this.loadCheckSequence) +
                ", manageInformation=" + this.manageInformation +
                '}';
    }
}
