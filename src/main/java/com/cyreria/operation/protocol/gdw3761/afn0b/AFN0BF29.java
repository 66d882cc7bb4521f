/*
 * Parses an F29 task configuration reply. The layout is a 2-byte total, a 2-byte count for this
 * frame, and then that many 4-byte entries, each decoded by TaskScheme. The list is built only
 * when every entry the count declares is present.
 */
package com.cyreria.operation.protocol.gdw3761.afn0b;

import android.util.Log;

import com.cyreria.operation.protocol.gdw3761.afn0b.model.TaskScheme;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * F29 任务配置查询
 */
public class AFN0BF29 {

    //任务方案配置总数量, 十进制值采用 2 字节的 BIN 码表示
    private byte[] taskSchemeTotal;

    //本次上报清单的数量, 十进制值采用 2 字节的 BIN 码表示
    private byte[] countReportedThisTime;

    //任务方案列表, 每项 4 字节
    private List<TaskScheme> taskSchemeList;

    public AFN0BF29(byte[] content) {
        // Input shorter than 4 bytes is logged and leaves every field null.
        if (FrameUtil.isEmpty(content) || content.length < 4) {
            Log.e("0B29: ", "length short!!!");
            return;
        }

        taskSchemeTotal = Arrays.copyOfRange(content, 0, 2);
        countReportedThisTime = Arrays.copyOfRange(content, 2, 4);

        int size = thisTimeReportSize();
        if (size > 0) {
            // If the frame cannot hold every declared entry, the list stays null. For example, a
            // count of 3 needs at least 16 bytes. Bytes after the last entry are ignored.
            if (content.length < 4 + 4 * size) {
                return ;
            }
            taskSchemeList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Entry i covers bytes 4+4i up to 8+4i, so entry 1 takes bytes 8 through 11.
                byte[] scheme = Arrays.copyOfRange(content, 4 + 4 * i, 4 + 4 * (i + 1));
                taskSchemeList.add(new TaskScheme(scheme));
            }
        }
    }


    public int taskSchemeSize() {
        return ConvertUtil.byte2ToInt(taskSchemeTotal[0], taskSchemeTotal[1]);
    }

    public int thisTimeReportSize() {
        return ConvertUtil.byte2ToInt(countReportedThisTime[0], countReportedThisTime[1]);
    }

    public List<TaskScheme> taskSchemeList() {
        return taskSchemeList;
    }

    @Override
    public String toString() {
        // Prints the placeholder text whenever FrameUtil.isEmpty reports the list empty, which
        // includes when parsing stopped early.
        return "任务方案配置总数量=" + taskSchemeSize() +
                ", 本次上报清单的数量=" + thisTimeReportSize() +
                ", 任务方案列表=" + (FrameUtil.isEmpty(taskSchemeList) ? "无任务方案" : Arrays.toString(taskSchemeList.toArray()));
    }

}
