/*
 * Decodes a communication success rate report. Bytes 0–1 hold a 12-bit TEI and a 4-bit reserve,
 * bytes 2–3 the site total, and after that one 4-byte SuccessRateInformation record per site. The
 * constructor fills the record list only when the array is long enough for every record. The CSV
 * output gives the raw record bytes as hex in the summary and the decoded list in a second cell.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.NetworkManageMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.model.SuccessRateInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MMeSuccessRateReport extends NetworkManageMessage {
    /**
     * 12b
     */
    private int TEI;
    /**
     * 4b
     */
    private int reserve;

    private byte[] siteTotal;
    private byte[] successRateInformation;

    /**
     * The list is created with the object, so it is never null, only empty when parsing stops
     * early.
     */
    private List<SuccessRateInformation> successRateInformationList = new ArrayList<>();

    public MMeSuccessRateReport(byte[] data) {
        super(data);

        if (FrameUtil.isEmpty(data) || data.length < 4) {
            return;
        }

        // The low byte supplies TEI bits 0–7 and the low nibble of byte 1 supplies bits 8–11. For
        // example, 0x34 and 0x52 give TEI 0x234 = 564 and a reserve of 5.
        this.TEI = (((data[1] & 0x0F) << 8) | (data[0] & 0xFF)) & 0x0FFF;
        this.reserve = ((data[1] >> 4) & 0x0F);
        this.siteTotal = Arrays.copyOfRange(data, 2, 4);
        // This local int shadows the byte-array field of the same name.
        int siteTotal = siteTotalInt();
        // A total of 0, or an array too short for total × 4 record bytes, leaves an empty record
        // array and list. For example, a total of 3 needs at least 16 bytes.
        if (0 == siteTotal || data.length < (4 + (siteTotal * 4))) {
            this.successRateInformation = new byte[0];
            return;
        }

        this.successRateInformation = Arrays.copyOfRange(data, 4, data.length);

        for (int i = 0; i < siteTotal; i++) {
            byte[] subData = Arrays.copyOfRange(this.successRateInformation, i * 4, (i+1) * 4);
            this.successRateInformationList.add(new SuccessRateInformation(subData));
        }
    }

    private int siteTotalInt() {
        return FrameUtil.isEmpty(siteTotal) ? 0 : ConvertUtil.byte2ToInt(siteTotal[0], siteTotal[1]);
    }

    @Override
    public List<String> csvItemList() {
        List<String> list = new ArrayList<>();
        list.add(toCsvString());
        // The second cell is always added, with only its label when no records were decoded.
        list.add((FrameUtil.isEmpty(successRateInformationList) ? "" : Arrays.toString(successRateInformationList.toArray())) + "（通信成功率信息） ");
        return list;
    }

    @Override
    public String toCsvString() {
        String finalRes = "";
        if (!FrameUtil.isEmpty(successRateInformation)) {
            finalRes = ConvertUtil.bytes2HexString(successRateInformation);
        }
        return "通信成功率上报 " +
                TEI +
                "（TEI） " +
                reserve +
                "（保留） " +
                siteTotalInt() +
                "（站点总数） " +
                finalRes +
                "（通信成功率信息） ";
    }
}
