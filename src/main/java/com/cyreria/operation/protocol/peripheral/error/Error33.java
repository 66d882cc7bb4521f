/*
 * Turns a four-byte peripheral error field into readable text, with one line for each raised flag.
 * error33 checks the array, then passes each byte to one of four private decoders, last byte
 * first: ERR0 gets the last byte and ERR3 gets the first. It joins what the decoders return. Each
 * decoder receives its byte as the bit string from ConvertUtil.byte2Bits, tests fixed character
 * positions for '1', and appends a message and a newline for each hit. No state is kept between
 * calls, and the private constructor prevents instantiation.
 */
package com.cyreria.operation.protocol.peripheral.error;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 解析错误信息
 *
 */
public class Error33 {

    public static String error33(byte[] ERROR) {
        // An empty input yields an empty string, the same result as four bytes with no flags set,
        // so callers cannot tell the two apart from the output alone.
        if (FrameUtil.isEmpty(ERROR)) {
            return "";
        }
        // A wrong length is reported as a message in the returned string instead of an exception;
        // three or five bytes, for example, never reach the decoders.
        if (ERROR.length != 4) {
            return "错误信息数据长度 != 4";
        }
        StringBuilder sb = new StringBuilder();
        // Each value of i matches exactly one branch, so the loop just runs ERR0 to ERR3 in order;
        // ERROR0 messages come first in the output even though they come from ERROR[3].
        for (int i = 0; i < ERROR.length; i++) {
            //解析 ERROR0
            if (i == 0) {
                String f = ConvertUtil.byte2Bits(ERROR[3]);
                // The bit string must hold at least eight characters, because every decoder
                // indexes up to position 7.
                sb.append(new ERR0(f).toErrString());
            }
            //解析 ERROR1
            if (i == 1) {
                String f = ConvertUtil.byte2Bits(ERROR[2]);
                sb.append(new ERR1(f).toErrString());
            }
            //解析 ERROR2
            if (i == 2) {
                String f = ConvertUtil.byte2Bits(ERROR[1]);
                sb.append(new ERR2(f).toErrString());
            }
            //解析 ERROR3
            if (i == 3) {
                String f = ConvertUtil.byte2Bits(ERROR[0]);
                sb.append(new ERR3(f).toErrString());
            }
        }

        return sb.toString();
    }

    private Error33() {
    }

    /**
     * Decoder for ERROR0: all eight bit-string positions have a message, tested from index 7 down
     * to 0, so the messages appear in that order.
     */
    private static class ERR0 {
        /**
         * 1*8
         */
        String error;

        /**
         * 错误判断
         */
        ERR0(String error) {
            this.error = error;
        }

        String toErrString() {
            StringBuilder err = new StringBuilder();
            if ('1' == error.charAt(7)) {
                err.append("强电未插入");
                err.append("\n");
            }
            if ('1' == error.charAt(6)) {
                err.append("组网异常");
                err.append("\n");
            }
            if ('1' == error.charAt(5)) {
                err.append("载波模块逻辑单元异常");
                err.append("\n");
            }
            if ('1' == error.charAt(4)) {
                err.append("模块通信能力异常");
                err.append("\n");
            }
            if ('1' == error.charAt(3)) {
                err.append("模块功能异常");
                err.append("\n");
            }
            if ('1' == error.charAt(2)) {
                err.append("终端带负载异常");
                err.append("\n");
            }
            if ('1' == error.charAt(1)) {
                err.append("终端主机异常");
                err.append("\n");
            }
            if ('1' == error.charAt(0)) {
                err.append("电能表带负载异常");
                err.append("\n");
            }
            return err.toString();
        }
    }

    /**
     * Decoder for ERROR1, using the same scheme as ERR0 with a different message for each
     * position; all eight positions are used.
     */
    private static class ERR1 {
        String error;

        ERR1(String error) {
            this.error = error;
        }

        String toErrString() {
            StringBuilder err = new StringBuilder();
            if ('1' == error.charAt(7)) {
                err.append("电能表主机异常");
                err.append("\n");
            }
            if ('1' == error.charAt(6)) {
                err.append("采集器带负载异常");
                err.append("\n");
            }
            if ('1' == error.charAt(5)) {
                err.append("采集器主机异常");
                err.append("\n");
            }
            if ('1' == error.charAt(4)) {
                err.append("终端整机通信异常");
                err.append("\n");
            }
            if ('1' == error.charAt(3)) {
                err.append("电能表整机通信异常");
                err.append("\n");
            }
            if ('1' == error.charAt(2)) {
                err.append("采集器整机通信异常");
                err.append("\n");
            }
            if ('1' == error.charAt(1)) {
                err.append("集中器模块未插入");
                err.append("\n");
            }
            if ('1' == error.charAt(0)) {
                err.append("电能表/采集器模块未插入");
                err.append("\n");
            }
            return err.toString();
        }
    }

    /**
     * Decoder for ERROR2; only indices 7 to 3 carry messages, so a '1' at index 2, 1 or 0 adds
     * nothing to the output.
     */
    private static class ERR2 {
        String error;

        ERR2(String error) {
            this.error = error;
        }

        String toErrString() {
            StringBuilder err = new StringBuilder();
            if ('1' == error.charAt(7)) {
                err.append("集中器模块串口异常");
                err.append("\n");
            }
            if ('1' == error.charAt(6)) {
                err.append("电能表/采集器模块串口异常");
                err.append("\n");
            }
            if ('1' == error.charAt(5)) {
                err.append("链路检测异常");
                err.append("\n");
            }
            if ('1' == error.charAt(4)) {
                err.append("下发从节点固定中继路径异常");
                err.append("\n");
            }
            if ('1' == error.charAt(3)) {
                err.append("获取从节点中继路径异常");
                err.append("\n");
            }
            return err.toString();
        }
    }

    /**
     * Decoder for ERROR3; only index 7 is tested, so any other set bit in the first byte of the
     * array produces no text.
     */
    private static class ERR3 {
        String error;

        ERR3(String error) {
            this.error = error;
        }

        String toErrString() {
            StringBuilder err = new StringBuilder();
            if ('1' == error.charAt(7)) {
                err.append("其他异常");
                err.append("\n");
            }
            return err.toString();
        }
    }
}
