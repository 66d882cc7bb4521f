/*
 * Decodes and encodes a task's set of run-time windows: an interval type plus a list of hour and
 * minute periods. fromData walks a flattened list of decoded values with a shared cursor. It reads
 * a member count, the type enum and a period count, then hands the cursor to each TimeFrame so the
 * periods are consumed in order, and returns where the next reader should start. toApdu rebuilds a
 * two-member structure holding the enum and an array of TimeFrame encodings.
 */
package com.cyreria.operation.protocol.dlt698.appClass.model;

import android.util.Log;

import com.cyreria.operation.protocol.dlt698.appClass.ComObj;
import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskExecuteTimeFrame extends ComObj {
    private int propertySize; /** 属性数量 **/
    private byte type; /** 类型 **/
    private int timeFrameSize; /** 时段数量 **/
    private List<TimeFrame> frameList;

    /**
     * Each cast assumes that exact type sits at that position, or a ClassCastException is thrown;
     * a list that is too short gives IndexOutOfBoundsException.
     */
    public int fromData(int index, ArrayList<GeneralDataType> data) {
        propertySize = ((Int8) data.get(index++)).value;

        Log.i("TaskTimeFrame", "property: " + propertySize);
        type = ((Enum698) data.get(index++)).value;
        timeFrameSize = ((Int8) data.get(index++)).value & 0xff;
        frameList = new ArrayList<>(timeFrameSize);
        for (int i = 0; i < timeFrameSize; i++) {
            TimeFrame tf = new TimeFrame();
            index = tf.fromData(index, data);
            frameList.add(tf);
        }
        return index;
    }

    @Override
    public byte[] toApdu() {
        byte[] out = new byte[1000];
        int pos = 0;
        out[pos++] = 0x02; /** 结构类型 **/
        out[pos++] = 2; /** 成员数量 **/
        byte[] typeArray = new Enum698(type).toTypeByteArray();
        System.arraycopy(typeArray, 0, out, pos, typeArray.length);
        pos += typeArray.length;
        /*** 时段表数量 ****/
        out[pos++] = 0x01;
        // Only the low eight bits of the count are kept, so 256 periods would encode as 0.
        out[pos++] = (byte) timeFrameSize;
        if (timeFrameSize > 0 && frameList != null && timeFrameSize == frameList.size()) {
            for (int i = 0; i < timeFrameSize; i++) {
                byte[] timeFrameArray = frameList.get(i).toApdu();
                System.arraycopy(timeFrameArray, 0, out, pos, timeFrameArray.length);
                pos += timeFrameArray.length;
            }
        }

        return Arrays.copyOfRange(out, 0, pos);
    }

    /**
     * Values 0 to 3 say which ends of each period are inclusive; for example 0 means closed start
     * and open end. Any other value is labelled as an extended type.
     */
    private String typeStr() {
        if (type == 0) return "前闭后开";
        else if (1 == type) return "前开后闭";
        else if (2 == type) return "前闭后闭";
        else if (3 == type) return "前开后开";
        else return "扩展类型";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(" { 属性数量=" + propertySize
                + ", 类型=" + type + "(" + typeStr() + ")" + ", 时段数量=" + timeFrameSize);
        if (timeFrameSize > 0) {
            for (int i = 0; i < timeFrameSize; i++) {
                sb.append("\n------------\n");
                sb.append("时段").append(i).append(":\n");
                TimeFrame tf = frameList.get(i);
                if (tf != null) sb.append(tf.toShowStr()).append("}\n");
            }
        }

        return sb.toString();
    }
}
