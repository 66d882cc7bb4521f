/*
 * Decodes an array of topology node records from one flat list: a count at index 0, then each
 * record's entries in turn. The running index is passed from one TopologyInformation.fromData call
 * to the next. toApdu writes an array header with that count, followed by each record's own
 * structure encoding.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopologyInformationList extends ComObj {

    private int nodeSize;
    private List<TopologyInformation> nodeList;

    public TopologyInformationList(OAD oad, ArrayList<GeneralDataType> listData) {
        objID = oad.getID();

        int i = 0;
        // Number of records. The loop below reads exactly this many records from the entries that
        // follow.
        nodeSize = ((Int8) listData.get(i++)).value & 0xff;
        nodeList = new ArrayList<>(nodeSize);

        for (int j = 0; j < nodeSize; j++) {
            TopologyInformation nodeInformation = new TopologyInformation();
            // fromData returns the index after the record it read, so the next record starts
            // there.
            i = nodeInformation.fromData(i, listData);
            nodeList.add(nodeInformation);
        }
    }

    public List<TopologyInformation> getNodeList()
    {
        return nodeList;
    }

    @Override
    public byte[] toApdu() {
        byte[] buf = new byte[1000];

        int i = 0;
        // Array header: a type byte, then the record count as a single byte.
        buf[i++] = (byte) 0x01;
        buf[i++] = (byte) this.nodeSize;

        // 从拼装Array的时候，剩下的就都是structure了
        if (nodeSize > 0 && nodeList != null && nodeList.size() == nodeSize) {
            // Records are appended only when the list size matches the count; otherwise just the
            // two header bytes are returned. Example: nodeSize 0 yields 0x01 0x00.
            i = 2;
            for (int j = 0; j < this.nodeSize; j++) {
                // 这里的toApdu结构体中(structure)type和length已经拼装好了
                byte[] informationBuf = nodeList.get(j).toApdu();
                System.arraycopy(informationBuf, 0, buf, i, informationBuf.length);
                i += informationBuf.length;
            }
        }

        return Arrays.copyOfRange(buf, 0, i);
    }

    @Override
    public String toString() {
        return "TopologyInformationList{" +
                "nodeSize=" + nodeSize +
                ", nodeList=" + nodeList +
                '}';
    }
}
