/*
 * Device types; VelvotorClient.typeVelvotor handles only IRDA, LaserIRDA and RS485.
 */
package com.cyreria.operation.connect.velvotor;

public enum VelvotorEnum {
    // velvotor 设备类型
    IRDA,
    LaserIRDA,
    RS485,
    RS232,
    RFID, // 射频
    PESAM, // ICCard
    RESAM, // ICCard
    SecurityUnit,
    SCANNER
}
