/*
 * Lists the access-result constants, each paired with a fixed Chinese text that description()
 * returns. A constant stores no numeric code; apart from its name, only its declaration order and
 * this text tell it apart.
 */
package com.cyreria.operation.protocol.dlt698;

public enum DAR {
    SUCCESS("成功"),
    INVALID_HARDWARE("硬件失效"),
    INVALID_MOMENT("暂时失效"),
    REFUSE_READ_WRITE("拒绝读写"),
    OBJECT_UNDEFINED("对象未定义"),
    OBJECT_CLASS_NON_CONFORMITY("对象接口类不符合"),
    OBJECT_NONEXISTENCE("对象不存在"),
    TYPE_NOT_MATCH("类型不匹配"),
    INDEX_OUT("越界"),
    DATA_UNUSE("数据块不可用"),
    CANCEL_FRAME_SPLIT("分帧传输已取消"),
    FRAME_SPLIT_OUT("不处于分帧传输状态"),
    CANCEL_WRITE_BLOCK("块写取消"),
    WRITE_BLOCK_STATE_NONEXISTENCE("不存在块写状态"),
    INVALID_DATA_SERIAL("数据块序号无效"),
    WRONG_PWD_NOT_AUTH("密码错/未授权"),
    RATE_CANT_MODIFY("通信速率不能更改"),
    RANGE_OUT_YEAR("年时区数超"),
    RANGE_OUT_DAY("日时段数超"),
    RANGE_OUT_RATE("费率数超"),
    SAFE_AUTH_NOT_MATCH("安全认证不匹配"),
    REPEAT_RECHARGE("重复充值"),
    FAILED_VERIFY_ESAM("ESAM验证失败"),
    FAILED_SAFE_AUTH("安全认证失败"),
    USER_NOT_MATCH("客户编号不匹配"),
    WRONG_RECHARGE_COUNT("充值次数错误"),
    RANGE_OUT_ELECTRIC("购电超囤积"),
    ERROR_ADDRESS("地址异常"),
    WRONG_SYMMETRIC_DECRYPTION("对称解密错误"),
    WRONG_ASYMMETRIC_DECRYPTION("非对称解密错误"),
    WRONG_SIGN("签名错误"),
    METER_HANGS("电能表挂起"),
    INVALID_TIME_STAMP("时间标签无效"),
    REQUEST_TIMEOUT("请求超时"),
    WRONG_ESAM_P2P2("ESAM的P1P2不正确"),
    WRONG_ESAM_LC("ESAM的LC错误"),

    OTHER("其它");

    /**
     * Set once by the constructor, but it is neither private nor final, so other code in this
     * package can read or replace it directly.
     */
    String dar;
    DAR(String description) {
        this.dar = description;
    }

    public String description() {
        return dar;
    }
}
