/*
 * Pairs each application-layer message kind with a fixed identifier array, kept in the order
 * written, which id() returns. The coded constants hold two bytes with a leading 0x00. The last
 * three constants hold empty arrays, so they have no code to compare or emit.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer;

public enum MessageId {
    /**
     * Codes run from 0x00 0x01 to 0x00 0x36 with gaps; for example, no constant holds 0x00 0x05 or
     * 0x00 0x07.
     */
    IdActiveReadingCourts(new byte[]{0x00, 0x01}),
    IdActiveReadingRouter(new byte[]{0x00, 0x02}),
    IdActiveConcurrentReadingRouter(new byte[]{0x00, 0x03}),
    /**
     * 启动校时
     */
    IdTiming(new byte[]{0x00, 0x04}),
    /**
     * 通信测试
     */
    IdCommunicationTest(new byte[]{0x00, 0x06}),
    /**
     * 控制结果上报
     */
    IdActionReport(new byte[]{0x00, 0x08}),
    /**
     * 查询子节点主动注册状态
     */
    IdSubnodeActionRegisterQuery(new byte[]{0x00, 0x11}),
    /**
     * 启动子节点主动注册
     */
    IdSubnodeActionRegisterLaunch(new byte[]{0x00, 0x12}),
    /**
     * 停止子节点主动注册
     */
    IdSubnodeActionRegisterStop(new byte[]{0x00, 0x13}),
    /**
     * 确认否认
     */
    IdConfirmDeny(new byte[]{0x00, 0x20}),
    /**
     * 数据召测
     */
    IdDataCollection(new byte[]{0X00, 0X21}),
    /**
     * 启动传输文件
     */
    IdUpgradeStart(new byte[]{0X00, 0X30}),
    /**
     * 停止传输文件
     */
    IdUpgradeStop(new byte[]{0X00, 0X31}),
    /**
     * 传输文件数据
     */
    IdTransferFileData(new byte[]{0X00, 0X32}),
    /**
     * 传输文件数据代替本地广播模式
     */
    IdTransferFileDataReplaceLocalBroadcast(new byte[]{0X00, 0X33}),
    /**
     * 查询终端对象升级状态
     */
    IdSiteUpgradeStateQuery(new byte[]{0X00, 0X34}),
    /**
     * 执行终端对象升级
     */
    IdUpgradeExecute(new byte[]{0X00, 0X35}),
    /**
     * 查询中继通信单元信息
     */
    IdSiteInformationQuery(new byte[]{0X00, 0X36}),
    /**
     * 身份认证及密钥协商
     */
    IdAuthenticationSecurity(new byte[]{}),
    /**
     * 路由监测、发现
     */
    IdCourtsDiscern(new byte[]{}),
    /**
     * ID信息查询
     */
    IdIdInformation(new byte[]{});
    /**
     * Assigned only in the constructor; its length is 2 or 0.
     */
    private byte[] msgId;

    /**
     * Returns the stored array itself, so a length of 0 marks the three uncoded constants.
     */
    public byte[] id() {
        return msgId;
    }

    MessageId(byte[] msgId) {
        this.msgId = msgId;
    }

}
