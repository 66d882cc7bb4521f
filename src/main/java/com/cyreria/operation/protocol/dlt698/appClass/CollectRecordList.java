/*
 * Decodes a list of collection-point records from a flat value list and encodes the list back to
 * bytes. Each entry is handled by CollectRecord, and its fromData and toApdu calls are chained in
 * list order.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectRecordList extends ComObj {
    private int collectRecordSize;//集采点列表个数
    private List<CollectRecord> collectRecordList;

    /**
     * Entry 0 of choiceData is the record count. Each record then reads its entries starting at
     * position 1, with the position returned by one fromData feeding the next. For example, two
     * records read positions 1..19 and 20..38. Every parsed record keeps the default objID from
     * the no-argument CollectRecord constructor.
     */
    public CollectRecordList(OAD oad, ArrayList<GeneralDataType> choiceData) {

        int startIndex = 0;
        this.objID = oad.getID();


        //  集采点列表个数
        collectRecordSize = ((Int8) choiceData.get(startIndex)).value & 0xff;
        int byteIndex = 1;
        collectRecordList = new ArrayList<>(collectRecordSize);

        for (int i = 0; i < collectRecordSize; i++) {
            CollectRecord meterStateInfo = new CollectRecord();
            byteIndex = meterStateInfo.fromData(byteIndex, choiceData);
            collectRecordList.add(meterStateInfo);
        }
    }

    public List<CollectRecord> getCollectRecordList() {
        return collectRecordList;
    }

    @Override
    public byte[] toApdu() {

        // All records, plus the two header bytes, must fit in the 1000-byte scratch buffer.
        byte[] tmp = new byte[1000];
        int index = 0;
        // 【1】
        tmp[index++] = (byte) 0x01;
        // 集采点列表个数
        tmp[index++] = (byte) collectRecordSize;
        // Records are written only when the list exists and its size equals the count. Otherwise
        // just the 0x01 byte and the count byte are returned; for example, a count of 3 with 2
        // records gives 2 bytes.
        if (collectRecordSize > 0 && collectRecordList != null && collectRecordList.size() == collectRecordSize) {
            for (int i = 0; i < collectRecordSize; i++) {
                byte[] buffer = collectRecordList.get(i).toApdu();

                System.arraycopy(buffer, 0, tmp, index, buffer.length);
                index += buffer.length;
            }
        }

        return Arrays.copyOfRange(tmp, 0, index);
    }

    @Override
    public String toString() {
        return "CollectRecordList{" +
                "collectRecordSize=" + collectRecordSize +
                ", collectRecordList=" + collectRecordList +
                '}';
    }
}
