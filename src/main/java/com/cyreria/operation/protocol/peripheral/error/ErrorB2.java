/*
 * Decodes a four-byte peripheral error field into readable text in the same way as Error33, with
 * one addition: the first byte also carries a numeric error code whose meaning depends on the node
 * type. errorB2 validates the array, passes the bytes to the private decoders ERR0 to ERR3 (last
 * byte first), and joins their output. ERR0 to ERR2 convert their byte with ConvertUtil.byte2Bits
 * and test fixed positions for '1'. ERR3 also extracts a six-bit number from its byte and looks it
 * up in ccoErrorNumDes or staErrorNumDes, depending on the CCO argument. Nothing is kept between
 * calls.
 */
package com.cyreria.operation.protocol.peripheral.error;

import android.util.Log;

import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

/**
 * 解析错误信息
 *
 */
public class ErrorB2 {

    /**
     * CCO matters only for the error number carried in ERROR[0]; a value of 0 selects the CCO
     * table and every other value selects the STA table.
     */
    public static String errorB2(byte[] ERROR, byte CCO) {
        // Empty input returns an empty string, which looks the same as a field with no flags set
        // and error number 0.
        if (FrameUtil.isEmpty(ERROR)) {
            return "";
        }
        // A length other than four returns a message string rather than throwing.
        if (ERROR.length != 4) {
            return "错误信息数据长度 != 4";
        }
        StringBuilder sb = new StringBuilder();
        // Each branch fires once, in the order i = 0..3, so the text always lists ERROR0 flags
        // (from ERROR[3]) first and the ERROR3 output (from ERROR[0]) last.
        for (int i = 0; i < ERROR.length; i++) {
            //解析 ERROR0
            if (i == 0) {
                sb.append(new ERR0(ERROR[3]).toErrString());
            }
            //解析 ERROR1
            if (i == 1) {
                sb.append(new ERR1(ERROR[2]).toErrString());
            }
            //解析 ERROR2
            if (i == 2) {
                sb.append(new ERR2(ERROR[1]).toErrString());
            }
            //解析 ERROR3
            if (i == 3) {
                // Only the ERROR3 decoder needs the node type, so CCO is passed to it alone.
                sb.append(new ERR3(ERROR[0], CCO).toErrString());
            }
        }

        return sb.toString();
    }

    private ErrorB2() {
    }

    /**
     * ERROR3 错误号，不同节点不同
     */
    private static String ccoErrorNumDes(int errNum) {
        String err = "";
        // CCO-side table for the six-bit error number: 1 to 35 and 48 to 51 have their own texts,
        // and every other value, including 36 to 47 and 52 to 63, gets the generic
        // unspecified-error text.
        switch (errNum) {
            case 1:
                err = "无法获取频段";
                break;
            case 2:
                err = "无法设置CCO MAC";
                break;
            case 3:
                err = "无法设置白名单";
                break;
            case 4:
                err = "【信标帧载荷】帧类型错误";
                break;
            case 5:
                err = "【信标帧载荷】网络类型错误";
                break;
            case 6:
                err = "【信标帧载荷】NID非本网络";
                break;
            case 7:
                err = "【信标帧载荷】非本标准（取值为0，为本标准）";
                break;
            case 8:
                err = "【信标帧载荷】信标时间戳偏差超过1ms";
                break;
            case 9:
                err = "分集拷贝模式错误";
                break;
            case 10:
                err = "符号数错误";
                break;
            case 11:
                err = "【信标帧载荷】源短地址非1";
                break;
            case 12:
                err = "【信标帧载荷】相位非1或2或3";
                break;
            case 13:
                err = "帧校验错误";
                break;
            case 14:
                err = "帧物理块校验错误";
                break;
            case 15:
                err = "【信标帧载荷】不是中央信标";
                break;
            case 16:
                err = "【信标帧载荷】信标周期计数有误";
                break;
            case 17:
                err = "【信标帧载荷】信标条目数错误";
                break;
            case 18:
                err = "【站点能力条目】长度错误";
                break;
            case 19:
                err = "【站点能力条目】源短地址错误";
                break;
            case 20:
                err = "【站点能力条目】代理节点错误";
                break;
            case 21:
                err = "【站点能力条目】源长地址错误";
                break;
            case 22:
                err = "【站点能力条目】成功率有误";
                break;
            case 23:
                err = "【站点能力条目】角色有误，不为4（CCO）";
                break;
            case 24:
                err = "【站点能力条目】层级有误，不为0（CCO层级）";
                break;
            case 25:
                err = "【路由条目】长度错误";
                break;
            case 26:
                // This text already contains line breaks, so together with the newline ERR3
                // appends it takes two lines followed by an empty one.
                err = "【路由条目】路由周期范围不正确或小于剩余时间；\n（合法范围：20 < period < 420）\n";
                break;
            case 27:
                err = "【路由条目】PCO发现列表周期超出范围";
                break;
            case 28:
                err = "【路由条目】STA发现列表周期超出范围";
                break;
            case 29:
                err = "【频段通知条目】长度错误";
                break;
            case 30:
                err = "【频段通知条目】值范围有误（取值0,1,2,3）";
                break;
            case 31:
                err = "【时隙分配条目】长度有误（合法范围为35~467）";
                break;
            case 32:
                err = "【时隙分配条目】非中央信标个数大于代理信标个数";
                break;
            case 33:
                err = "【时隙分配条目】相位取值范围为（1~3）";
                break;
            case 34:
                err = "【时隙分配条目】周期范围有误（1s~10S）";
                break;
            case 35:
                err = "FAIL_MAX";
                break;
            //自定义
            case 48:
                err = "启动HPLC程序失败";
                break;
            case 49:
                err = "测试异常中止";
                break;
            case 50:
                err = "测试过程中，模块断开";
                break;
            case 51:
                err = "测试过程中，检测不到12V";
                break;
            default:
                err = "未明确错误";
                break;
        }
        return err;
    }

    /**
     * ERROR3 错误号，不同节点不同
     */
    private static String staErrorNumDes(int errNum) {
        String err = "";
        // STA-side table for the same six-bit number: only 1 to 12 and 48 to 51 are named, so a
        // code such as 20, which is valid in the CCO table, prints the unspecified-error text
        // here.
        switch (errNum) {
            case 1:
                err = "【信标帧载荷】NID非本网络";
                break;
            case 2:
                err = "【信标帧载荷】非发现信标";
                break;
            case 3:
                err = "【信标帧载荷】组网序列号错误";
                break;
            case 4:
                err = "信标时隙安排不正确";
                break;
            case 5:
                err = "【站点能力条目】源短地址错误";
                break;
            case 6:
                err = "【站点能力条目】代理节点错误";
                break;
            case 7:
                err = "【站点能力条目】源长地址错误";
                break;
            case 8:
                err = "【站点能力条目】角色有误，不为1";
                break;
            case 9:
                err = "【站点能力条目】角色有误，不为2";
                break;
            case 10:
                err = "【站点能力条目】层级有误，不为1（STA层级）";
                break;
            case 11:
                err = "【时隙分配条目】非中央信标数非0";
                break;
            case 12:
                err = "U26_FAIL_MAX";
                break;
            //自定义
            case 48:
                err = "启动HPLC程序失败";
                break;
            case 49:
                err = "测试异常中止";
                break;
            case 50:
                err = "测试过程中，模块断开";
                break;
            case 51:
                err = "测试过程中，检测不到12V";
                break;
            default:
                err = "未明确错误";
                break;
        }
        return err;
    }


    /**
     * Decoder for ERROR0; it converts its byte itself and maps all eight positions, tested from
     * index 7 down to 0.
     */
    private static class ERR0 {
        /**
         * 1*8
         */
        String error;

        /**
         * 错误判断
         */
        ERR0(byte error) {
            this.error = ConvertUtil.byte2Bits(error);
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
     * Decoder for ERROR1 with all eight positions mapped, in the same order as ERR0.
     */
    private static class ERR1 {
        String error;

        ERR1(byte error) {
            this.error = ConvertUtil.byte2Bits(error);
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
     * Decoder for ERROR2; only indices 7 to 3 are tested, so the remaining three positions never
     * produce text.
     */
    private static class ERR2 {
        String error;

        ERR2(byte error) {
            this.error = ConvertUtil.byte2Bits(error);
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
     * Decoder for ERROR3, which reads its byte twice: as a bit string for the index-7 flag and as
     * a number for the error code.
     */
    private static class ERR3 {
        String error;
        /**
         * The raw byte is kept alongside the bit string because the error number is derived
         * arithmetically, not from the string.
         */
        byte errByte;
        byte CCO;

        ERR3(byte error, byte cco) {
            this.errByte = error;
            this.CCO = cco;
            this.error = ConvertUtil.byte2Bits(error);
            // Logs the bit string under the tag Error3 each time this decoder is built, which is
            // once for every errorB2 call that passes the length check.
            Log.i("Error3", this.error);
        }

        String toErrString() {
            StringBuilder err = new StringBuilder();
            // The index-7 flag and the error number are checked independently, so both may appear
            // together.
            if ('1' == error.charAt(7)) {
                err.append("其他异常");
                err.append("\n");
            }
            //>> 保留符号位，>>> 不保留符号位
            int errNum = (errByte >> 2) & 0x3f;
            // The mask keeps bits 2 to 7 of the byte and discards the sign extension, so errNum is
            // in the range 0..63. For example, errByte 0xC8 (-56) becomes 0xFFFFFFF2 after the
            // shift, and & 0x3f leaves 0x32 = 50, the "module disconnected during test" code. A
            // value of 0 means no code and adds no text.
            if (errNum > 0) {
                //ERROR3中的错误号，不同节点表示不一样
                if (CCO == 0) {
                    // Only a CCO byte of exactly 0 reaches this table; any nonzero value, not just
                    // 1, takes the STA branch.
                    err.append(ccoErrorNumDes(errNum));
                    err.append("\n");
                } else {
                    err.append(staErrorNumDes(errNum));
                    err.append("\n");
                }
            }

            return err.toString();
        }
    }
}
