/*
 * Models one task configuration entry: task ID, run frequency, scheme type and number, start and
 * end time, delay, priority, state, two script IDs and the run-time windows. fromData reads these
 * in a fixed order and ends by passing the cursor to TaskExecuteTimeFrame. It returns the position
 * after the entry so TaskConfigurationTable can parse the next unit. toApdu writes the same fields
 * in the same order as a twelve-member structure, so the two methods must stay in step for a round
 * trip.
 */
package com.cyreria.operation.protocol.dlt698.appClass.taskScheme;

import android.util.Log;

import com.cyreria.operation.protocol.dlt698.appClass.ComObj;
import com.cyreria.operation.protocol.dlt698.appClass.model.TaskExecuteTimeFrame;
import com.cyreria.operation.protocol.dlt698.generalDataType.DateTimeS;
import com.cyreria.operation.protocol.dlt698.generalDataType.Enum698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.Int8;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TI;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint8;

import java.util.ArrayList;
import java.util.Arrays;

public class TaskConfigurationUnit extends ComObj {
    private int propertySize; /** 属性数量(12) **/
    private int taskId; /** 任务ID **/
    private TI executeFrequency; /** 执行频率  TI **/
    private byte schemeType; /** 方案类型  **/
    private int schemeSerial; /** 方案编号  **/
    private DateTimeS startTime; /** 开始时间 **/
    private DateTimeS endTime; /** 结束时间 **/
    private TI delay; /** 延时 **/
    private int priority; /** 执行优先级 **/
    private byte state; /** 状态  **/
    private short scriptIdBeforeTaskStart; /** 任务开始前脚本ID  **/
    private short scriptIdAfterTaskDone; /** 任务结束后脚本ID  **/
    private TaskExecuteTimeFrame taskExecuteTimeFrame; /** 任务运行时段  **/

    /**
     * This form sets a fixed object ID and leaves every other field unset. fromData must run
     * before toApdu or toString, because both dereference the TI, DateTimeS and time-frame
     * references.
     */
    public TaskConfigurationUnit() {
        objID = new OAD(new byte[]{0x60, 0x12, 0x02, 0x00}).getID();
    }

    /**
     * Parsing starts at index 0, so this entry's values must come first in the list; the returned
     * end index is discarded.
     */
    public TaskConfigurationUnit(OAD oad, ArrayList<GeneralDataType> data) {
        objID = oad.getID();
        fromData(0, data);
    }

    int fromData(int index, ArrayList<GeneralDataType> data) {
        // The leading member count is only logged and stored; toApdu writes a literal 12 in its
        // place.
        propertySize = ((Int8) data.get(index++)).value;
        Log.i("TaskUnit", "property: " + propertySize);
        taskId = ((Uint8) data.get(index++)).value;
        // TI and DateTimeS items are kept by reference as the decoded objects, and toApdu
        // re-encodes them through their own toTypeByteArray.
        executeFrequency = (TI) data.get(index++);
        schemeType = ((Enum698) data.get(index++)).value;
        schemeSerial = ((Uint8) data.get(index++)).value;
        startTime = (DateTimeS) data.get(index++);
        endTime = (DateTimeS) data.get(index++);
        delay = (TI) data.get(index++);
        priority = ((Uint8) data.get(index++)).value;
        state = ((Enum698) data.get(index++)).value;
        scriptIdBeforeTaskStart = ((Uint16) data.get(index++)).value;
        scriptIdAfterTaskDone = ((Uint16) data.get(index++)).value;
        taskExecuteTimeFrame = new TaskExecuteTimeFrame();
        // The time-frame block comes last, so its returned index marks the end of the whole entry.
        index = taskExecuteTimeFrame.fromData(index, data);
        return index;
    }

    @Override
    public byte[] toApdu() {
        // Every piece is copied into a 1000-byte scratch array that is trimmed at the end. The
        // total encoding must fit in it, or System.arraycopy throws IndexOutOfBoundsException.
        byte[] out = new byte[1000];
        int pos = 0;
        out[pos++] = 0x02; /** 结构类型 **/
        out[pos++] = 12; /** 成员数量 **/
        // taskId, schemeSerial and priority are each narrowed to one byte; for example, 260 would
        // go out as 4.
        byte[] taskIdArray = new Uint8((byte) taskId).toTypeByteArray();
        System.arraycopy(taskIdArray, 0, out, pos, taskIdArray.length);
        pos += taskIdArray.length;

        byte[] executeFrequentArray = executeFrequency.toTypeByteArray();
        System.arraycopy(executeFrequentArray, 0, out, pos, executeFrequentArray.length);
        pos += executeFrequentArray.length;

        byte[] schemeTypeArray = new Enum698(schemeType).toTypeByteArray();
        System.arraycopy(schemeTypeArray, 0, out, pos, schemeTypeArray.length);
        pos += schemeTypeArray.length;

        byte[] schemeSnArray = new Uint8((byte)schemeSerial).toTypeByteArray();
        System.arraycopy(schemeSnArray, 0, out, pos, schemeSnArray.length);
        pos += schemeSnArray.length;

        byte[] startTimeArray = startTime.toTypeByteArray();
        System.arraycopy(startTimeArray, 0, out, pos, startTimeArray.length);
        pos += startTimeArray.length;

        byte[] endTimeArray = endTime.toTypeByteArray();
        System.arraycopy(endTimeArray, 0, out, pos, endTimeArray.length);
        pos += endTimeArray.length;

        byte[] delayArray = delay.toTypeByteArray();
        System.arraycopy(delayArray, 0, out, pos, delayArray.length);
        pos += delayArray.length;

        byte[] priorityArray = new Uint8((byte) priority).toTypeByteArray();
        System.arraycopy(priorityArray, 0, out, pos, priorityArray.length);
        pos += priorityArray.length;

        byte[] stateArray = new Enum698(state).toTypeByteArray();
        System.arraycopy(stateArray, 0, out, pos, stateArray.length);
        pos += stateArray.length;

        byte[] scriptStartArray = new Uint16(scriptIdBeforeTaskStart).toTypeByteArray();
        System.arraycopy(scriptStartArray, 0, out, pos, scriptStartArray.length);
        pos += scriptStartArray.length;

        byte[] scriptEndArray = new Uint16(scriptIdAfterTaskDone).toTypeByteArray();
        System.arraycopy(scriptEndArray, 0, out, pos, scriptEndArray.length);
        pos += scriptEndArray.length;

        // The nested time-frame structure is appended last, matching where fromData read it.
        byte[] timeFrameArray = taskExecuteTimeFrame.toApdu();
        System.arraycopy(timeFrameArray, 0, out, pos, timeFrameArray.length);
        pos += timeFrameArray.length;

        return Arrays.copyOfRange(out, 0, pos);
    }

    /**
     * Codes 1 to 5 name the scheme kind: ordinary collection, event collection, transparent,
     * report and script. Any other code yields an empty label.
     */
    private String schemeTypeStr() {
        if (1 == schemeType) return "普通采集方案";
        else if (2 == schemeType) return "事件采集方案";
        else if (3 == schemeType) return "透明方案";
        else if (4 == schemeType) return "上报方案";
        else if (5 == schemeType) return "脚本方案";
        else return "";
    }

    /**
     * Priority codes 1 to 4 map to labels running from primary down to possible; other values give
     * an empty string.
     */
    private String priorityStr() {
        if (1 == priority) return "首要";
        else if (2 == priority) return "必要";
        else if (3 == priority) return "需要";
        else if (4 == priority) return "可能";
        else return "";
    }

    /**
     * Only 1 (normal) and 2 (disabled) have labels; any other state prints with empty parentheses.
     */
    private String stateStr() {
        if (1 == state) return "正常";
        else if (2 == state) return "停用";
        else return "";
    }

    @Override
    public String toString() {
        // The time-frame part uses TaskExecuteTimeFrame.toString, so its periods appear nested
        // after the last field.
        return "属性数量=" + propertySize + "\n任务ID=" + taskId
                + "\n执行频率=" + executeFrequency.showTI()
                + "\n方案类型=" + schemeType + "(" + schemeTypeStr() + ")"
                + "\n方案编号=" + schemeSerial
                + "\n开始时间=" + startTime.toDateString()
                + "\n结束时间=" + endTime.toDateString()
                + "\n延时=" + delay.showTI()
                + "\n执行优先级=" + priority + "(" + priorityStr() +")"
                + "\n状态=" + state + "(" + stateStr() + ")"
                + "\n任务开始前脚本ID=" + scriptIdBeforeTaskStart
                + "\n任务结束后脚本ID=" + scriptIdAfterTaskDone
                + "\n任务运行时段=" + taskExecuteTimeFrame;
    }
}
