/*
 * Decodes one topology node record from a flat list of already-parsed typed values and re-encodes
 * it for sending. fromData reads a leading count and five fields in a fixed order. It splits the
 * one-byte info field into a low-nibble level and a high-nibble role, and copies the results into
 * a NodeInformation object that callers get through getNodeInformation. toApdu writes the same
 * five fields back after a structure header, so the field order in fromData and toApdu must stay
 * in step. The remaining methods only format or return the stored fields.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OctetString;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SpanUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Instances made with the no-arg constructor hold no node data until fromData has filled them.
 */
public class TopologyInformation extends ComObj{

    //    节点地址 | OCTET STRING | 节点地址
//    节点类型 | ENUM | { 主节点(0), 从节点(1)
//    节点标识 | LongUnsigned | 节点唯一标识
//    代理节点标识 | LongUnsigned | 主节点的代理从节点唯一标识，主节点无效
//    节点信息 | unsigned | 节点附加信息
    private byte[] nodeAddress;
    private byte nodeType;
    private short nodeTag;
    private short proxyNodeTag;

    /**
     * Raw info value as read. toApdu writes it back whole, while nodeLevel and nodeRole hold its
     * two nibbles.
     */
    private int nodeInformation;

    // 以下在构造通用节点信息的时候会用到
    private NodeInformation universalNodeInformation;
    /**
     * Set only by fromData. It stays 0 for an object that was never parsed.
     */
    private int nodeLevel;
    private int nodeRole;


    // 默认OAD: F2090700
    public TopologyInformation() {
        // The no-arg constructor leaves nodeAddress null, so fromData must run before toApdu or
        // any display method reads it.
        objID = (new OAD(new byte[]{(byte) 0xf2, (byte) 0x09, (byte) 0x07, (byte) 0x00})).getID();
    }

    public TopologyInformation(OAD oad, ArrayList<GeneralDataType> listData) {
        objID = oad.getID();
        // Parsing starts at index 0, so this record's entries must be the first ones in listData.
        fromData(0, listData);
    }

    /**
     * Consumes six consecutive entries starting at pos and returns the index just past them, which
     * lets TopologyInformationList walk several records through one shared list. Each entry is
     * cast to its expected type, so entries out of order fail with ClassCastException, and a short
     * list fails with IndexOutOfBoundsException.
     */
    int fromData(int pos, ArrayList<GeneralDataType> listData) {
        int index = pos;
        // Leading structure count. It is read only to step past it and is only logged.
        byte size = ((Int8) listData.get(index++)).value;
        Log.i("structure", "p size: , " + size);
        nodeAddress = ((OctetString) listData.get(index++)).value;
        nodeType = ((Enum698) listData.get(index++)).value;
        nodeTag = ((Uint16) listData.get(index++)).value;
        proxyNodeTag = ((Uint16) listData.get(index++)).value;
        nodeInformation = ((Uint8) listData.get(index++)).value;

        // 节点信息的低四位：节点层级 高四位：节点角色
        nodeLevel = nodeInformation & 0x0F;
        nodeRole = (nodeInformation >> 4) & 0x0F;

        // 构造通用节点信息
        universalNodeInformation = new NodeInformation();
        universalNodeInformation.setAddress(ConvertUtil.bytes2HexString(nodeAddress));
        universalNodeInformation.setNodeId(nodeTag);
        universalNodeInformation.setProxyNodeId(proxyNodeTag);
        universalNodeInformation.setNodeLevel(nodeLevel);
        universalNodeInformation.setNodeRole(nodeRole);

        return index;
    }

    // 拼装的时候先记得拼装出一个structure
    @Override
    public byte[] toApdu() {
        // Scratch buffer. Only the written prefix is returned at the end.
        byte[] buf = new byte[1000];

        int i = 0;
        // Structure type and element count for the five fields written below, in the same order
        // fromData reads them.
        byte[] structure = new byte[]{0x02, 0x05};
        System.arraycopy(structure, 0, buf, i, structure.length);
        i += structure.length;

        OctetString octetString = new OctetString(this.nodeAddress);
        byte[] ocBuf = octetString.toTypeByteArray();
        System.arraycopy(ocBuf, 0, buf, i, ocBuf.length);
        i += ocBuf.length;

        Enum698 nodeType = new Enum698(this.nodeType);
        byte[] tpBuf = nodeType.toTypeByteArray();
        System.arraycopy(tpBuf, 0, buf, i, tpBuf.length);
        i += tpBuf.length;

        Uint16 nodeTag = new Uint16(this.nodeTag);
        byte[] nodeTagBuf = nodeTag.toTypeByteArray();
        System.arraycopy(nodeTagBuf, 0, buf, i, nodeTagBuf.length);
        i += nodeTagBuf.length;

        Uint16 proxyNodeTag = new Uint16(this.proxyNodeTag);
        byte[] proxyNodeTagBuf = proxyNodeTag.toTypeByteArray();
        System.arraycopy(proxyNodeTagBuf, 0, buf, i, proxyNodeTagBuf.length);
        i += proxyNodeTagBuf.length;

        // Only the low 8 bits of nodeInformation are encoded.
        Uint8 nodeInfo = new Uint8((byte) this.nodeInformation);
        byte[] nodeInfoBuf = nodeInfo.toTypeByteArray();
        System.arraycopy(nodeInfoBuf, 0, buf, i, nodeInfoBuf.length);
        i += nodeInfoBuf.length;

        return Arrays.copyOfRange(buf, 0, i);
    }

//  节点信息 unsigned,
    public String nodeInformationStr(int nodeInformation) {
        // The role comes from the argument's high nibble, but the level is the stored field and is
        // not taken from the argument.
        return "节点层级: " + nodeLevel + ", 节点角色: " + nodeRoleDes(((nodeInformation >> 4) & 0x0F));
    }

    public CharSequence toShowString()
    {
        SpanUtils sp=new SpanUtils();
        // Node information is shown as its bit pattern through byte2Bits, not split into level and
        // role.
        sp.append("节点地址：").append(ConvertUtil.bytes2HexString(nodeAddress)).setForegroundColor(ResourceUtil.getColor(R.color.colorPrimary)).
                appendLine().append("节点类型：").append(getNodeTypeDes(nodeType)).
                appendLine().append("节点标识：").append(nodeTag+"").
                appendLine().append("代理节点标识：").append(proxyNodeTag+"").
                appendLine().append("节点信息：").append(ConvertUtil.byte2Bits((byte) nodeInformation));

        return sp.create();
    }

    public String nodeAddressStr() {
        return ConvertUtil.bytes2HexString(nodeAddress);
    }

    public short getNodeTag() {
        return nodeTag;
    }

    public byte getNodeType() {
        return nodeType;
    }

    public short getProxyNodeTag() {
        return proxyNodeTag;
    }

    public int getNodeLevel() {
        return nodeLevel;
    }

    public int getNodeRole() {
        return nodeRole;
    }
    /**
     * Returns the same value as getNodeType.
     */
    public byte nodeTypeEnum() {
        return nodeType;
    }

    @Override
    public String toString() {
        return "NodeInformation{" +
                "\nnodeAddress=" + ConvertUtil.bytes2HexString(nodeAddress) +
                ", nodeType=" + nodeType + ", " + getNodeTypeDes(nodeType) +
                ", nodeTag=" + nodeTag +
                ", \nproxyNodeTag=" + proxyNodeTag +
                ", " +
                ", nodeInformation=" + ConvertUtil.byte2Bits((byte) nodeInformation) +
                '}';
    }

    /**
     * Null until fromData has run.
     */
    public NodeInformation getNodeInformation() {
        return universalNodeInformation;
    }


    public String getNodeTypeDes(byte nodeType) {
        // Only 0 gives the master-node label. Every other value gets the slave-node label.
        return (nodeType & 0xFF) == 0 ? "主节点" : "从节点";
    }


    /**
     * Roles 1 to 4 get named labels. Anything else, including 0 and 5 to 15, gets the invalid
     * label.
     */
    public String nodeRoleDes(int nodeRole) {
        if (nodeRole == 1)
            return "末梢节点（STA）";
        if (nodeRole == 2)
            return "代理节点（PCO）";
        if (nodeRole == 3)
            return "保留";
        if (nodeRole == 4)
            return "主节点（CCO）";
        return "无效";
    }

}
