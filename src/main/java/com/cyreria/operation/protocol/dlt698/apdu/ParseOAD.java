/*
 * Parses one result that begins with an OAD. Byte 4 chooses between an error code and encoded
 * data, and length records the bytes consumed. On success, appClass holds a typed object chosen by
 * the object identifier and attribute.
 */
package com.cyreria.operation.protocol.dlt698.apdu;

import com.cyreria.operation.protocol.dlt698.appClass.CollectRecordList;
import com.cyreria.operation.protocol.dlt698.appClass.CommPara;
import com.cyreria.operation.protocol.dlt698.appClass.SMSPara;
import com.cyreria.operation.protocol.dlt698.appClass.StationPara;
import com.cyreria.operation.protocol.dlt698.appClass.SupportProtocol;
import com.cyreria.operation.protocol.dlt698.appClass.TopologyInformationList;
import com.cyreria.operation.protocol.dlt698.appClass.Version;
import com.cyreria.operation.protocol.dlt698.appClass.taskScheme.TaskConfigurationTable;
import com.cyreria.operation.protocol.dlt698.asn1.Asn1;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;

import java.util.ArrayList;
import java.util.Arrays;

public class ParseOAD extends Parse698 {

    public OAD oad;
    public Object appClass; //返回明文

    public ParseOAD(byte[] data) {
        ArrayList<GeneralDataType> datas = new ArrayList<>();
        oad = new OAD(data);
        // A zero at byte 4 makes byte 5 the dar and the entry 6 bytes long. Otherwise dar stays 0
        // and Asn1.getAsnValue decodes values from byte 5 into datas, so a 20-byte decoded value
        // makes length 25.
        if (data[4] == 0x00) {
            dar = data[5];
            length = 6;
        } else {
            int asnLen = Asn1.getAsnValue(Arrays.copyOfRange(data, 5, data.length), datas);
            length = 5 + asnLen;
        }

        // The identifiers checked below differ, so at most one branch matches. When none matches,
        // or dar is non-zero, appClass stays null and the decoded datas are not kept.
        appClass = null;
        if (dar == 0x00) {
            // This case returns the first decoded value itself rather than a wrapping class.
            if (oad.obj.equal(new OI((short) 0x4000)) && oad.attr == 2) {    //电表时间
                appClass = datas.get(0);
            }
            if (oad.obj.equal(new OI((short) 0x4500)) || oad.obj.equal(new OI((short) 0x4501))) {
                if (oad.attr == 2) {    //通信配置
                    appClass = new CommPara(oad, datas);
                } else if (oad.attr == 3) { //电能表主站信息9
                    appClass = new StationPara(oad, datas);
                } else if (oad.attr == 4) { //电能表联网模块主站信息
                    appClass = new SMSPara(oad, datas);
                } else if (oad.attr == 5) { //电能表联网模块网络参数
                    appClass = new Version(oad, datas);
                } else if (oad.attr == 6) { //电能表联网相关协议配置
                    appClass = new SupportProtocol(oad, datas);
                }
            }
            if (oad.obj.equal(new OI((short) 0x6000)) && oad.attr == 2) {    //采集档案
                appClass = new CollectRecordList(oad, datas);
            }
            if (oad.obj.equal(new OI((short) 0x6012)) && oad.attr == 2) {    //任务配置单元
                appClass = new TaskConfigurationTable(oad, datas);
            }
            if (oad.obj.equal(new OI((short) 0xf209)) && oad.attr == 7) {    //载波拓扑
                appClass = new TopologyInformationList(oad, datas);
            }

        }
    }
}
