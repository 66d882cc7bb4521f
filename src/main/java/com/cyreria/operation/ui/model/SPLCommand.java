/*
 * Holds one command to be sent: a serial number, an optional inner serial and flag key, the frame
 * bytes, a timeout and an optional ThreadUtils.Task. Every constructor sets the timeout to 5000
 * (five seconds by the field comment). Fields a constructor does not take keep their defaults
 * until the matching setter runs: serialInner 0, flag null, task null. Callers read the values
 * back through accessors, and commandData() hides an empty frame behind a zero-length array.
 */
package com.cyreria.operation.ui.model;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.ThreadUtils;

/**
 * 类描述: SPL命令项
 */
public class SPLCommand {
    /**
     * Milliseconds, going by the five-second default named in the timeout field comment.
     */
    private static final long DEFAULT_TIMEOUT = 5000;
    /**
     * 标识 任务标识
     */
    private String flag;
    /**
     * 内部任务序号
     */
    private int serialInner;
    /**
     * 任务序号
     */
    private int serial;
    /**
     * 下发命令
     */
    private byte[] commandData;
    /**
     * 扩展 超时时间，默认 5s
     */
    private long timeout;
    /**
     * 扩展 任务执行任务
     */
    private ThreadUtils.Task task;

    /**
     * Only the serial and frame are set here; serialInner stays 0 and flag stays null unless their
     * setters are called.
     */
    public SPLCommand(int serial, byte[] commandData) {
        this.serial = serial;
        this.commandData = commandData;
        this.timeout = DEFAULT_TIMEOUT;
    }

    public SPLCommand(int serial, int serialInner, byte[] commandData) {
        this.serial = serial;
        this.serialInner = serialInner;
        this.commandData = commandData;
        this.timeout = DEFAULT_TIMEOUT;
    }

    public SPLCommand(int serial, int serialInner, String flag, byte[] commandData) {
        this.serial = serial;
        this.serialInner = serialInner;
        this.flag = flag;
        this.commandData = commandData;
        this.timeout = DEFAULT_TIMEOUT;
    }

    public void setSerialInner(int serialInner) {
        this.serialInner = serialInner;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setTask(ThreadUtils.Task task) {
        this.task = task;
    }

    public int serial() {
        return this.serial;
    }

    public String serialStr() {
        return String.valueOf(serial);
    }

    public int serialInner() {
        return this.serialInner;
    }

    public String flagKey() {
        return this.flag;
    }

    public byte[] commandData() {
        // When FrameUtil.isEmpty reports the stored frame as empty, a new zero-length array is
        // returned instead, so callers can read its length without a separate check. Otherwise the
        // stored array itself is handed out.
        return FrameUtil.isEmpty(commandData) ? new byte[0] : commandData;
    }

    public long timeout() {
        return this.timeout;
    }

    public ThreadUtils.Task task() {
        return this.task;
    }

    @Override
    public String toString() {
        // The hex form is built from the raw field, not from commandData().
        return "SPLCommand{" +
                "flag='" + flag + '\'' +
                ", serial=" + serial +
                ", serialInner=" + serialInner +
                ", commandData=" + ConvertUtil.bytes2HexString(commandData) +
                ", timeout=" + timeout +
                ", task=" + task +
                '}';
    }
}
