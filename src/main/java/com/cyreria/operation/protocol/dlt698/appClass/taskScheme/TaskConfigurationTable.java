/*
 * Parses and re-encodes a table of task configurations. The constructor takes the object ID from
 * the given OAD and reads the task count from position 0 of the decoded list. Each
 * TaskConfigurationUnit then consumes its own slice through a shared cursor, so units are read
 * back to back. toApdu writes an array tag and the count, followed by each unit's structure
 * encoding, and toString lists every unit under a numbered heading.
 */
package com.cyreria.operation.protocol.dlt698.appClass.taskScheme;

import android.util.Log;

import com.cyreria.operation.protocol.dlt698.appClass.ComObj;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskConfigurationTable extends ComObj {
    private int taskConfigurationSize; /** 任务配置表数量 **/
    private List<TaskConfigurationUnit> taskConfigurationList;

    public TaskConfigurationTable(OAD oad, ArrayList<GeneralDataType> data) {
        objID = oad.getID();
        int pos = 0;
        // The list must begin with the count, or the cast at index 0 fails.
        taskConfigurationSize = ((Int8) data.get(pos++)).value & 0xff;
        Log.i("TaskTable", "property: " + taskConfigurationSize);
        taskConfigurationList = new ArrayList<>(taskConfigurationSize);
        for (int i = 0;i < taskConfigurationSize; i ++){
            TaskConfigurationUnit tcu = new TaskConfigurationUnit();
            pos = tcu.fromData(pos, data);
            taskConfigurationList.add(tcu);
        }
    }

    @Override
    public byte[] toApdu() {
        byte[] out = new byte[1000];
        int pos = 0;
        out[pos++] = 0x01; /** 数组类型 **/
        // Only the low eight bits of the count are kept, so more than 255 tasks cannot be
        // expressed in this byte.
        out[pos++] = (byte) taskConfigurationSize; /** 成员数量 **/
        if (taskConfigurationSize > 0 && taskConfigurationList != null
                && taskConfigurationList.size() == taskConfigurationSize) {
            for (int i = 0; i < taskConfigurationSize; i ++){
                byte[] typeArray = taskConfigurationList.get(i).toApdu();
                if (pos + typeArray.length > out.length) {
                    out = Arrays.copyOf(out, Math.max(out.length * 2, pos + typeArray.length));
                }
                System.arraycopy(typeArray, 0, out, pos, typeArray.length);
                pos += typeArray.length;
            }
        }

        return Arrays.copyOfRange(out, 0, pos);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("任务配置表:\n任务数: " + taskConfigurationSize + ".");
        // The loop runs up to the stored count, so the list must hold at least that many entries
        // or get(i) throws.
        if (taskConfigurationSize > 0 && !FrameUtil.isEmpty(taskConfigurationList)) {
            for (int i = 0; i < taskConfigurationSize; i++) {
                sb.append("\n====================\n");
                sb.append("任务").append(i).append(":\n");
                TaskConfigurationUnit unit = taskConfigurationList.get(i);
                if (unit != null) sb.append(unit.toString());
            }
        }

        return sb.toString();
    }
}
