/*
 * Maps each peripheral error byte F1..FE, named by its hex value, to a description. F0 is the
 * fallback text that GDWPeripheral.errorMsg uses for codes it does not know.
 */
package com.cyreria.operation.protocol.peripheral;

public enum ErrorPeripheral {


    F0("备用"),
    F1("失败"),
    F2("数据已篡改"),
    F3("MAC验证失败"),
    F4("密钥更新失败"),
    F5("密钥协商失败"),
    F6("设置安全配置参数失败"),
    F7("安全等级不匹配"),
    F8("认证失败"),
    F9("初始化失败"),
    FA("参数非法"),
    FB("通信超时"),
    FC("数据格式不正确"),
    FD("无此功能"),
    FE("未插入模块");

    private String error;

    public String error() {
        return error;
    }

    ErrorPeripheral(String error) {
        this.error = error;
    }
}
