/*
 * Kind of device under test, stored by ClientManager and checked by isMeterTerminal.
 */
package com.cyreria.operation.connect;

public enum TerminalEnum {

    METER,      //原有465样表对装接终端进行测试
    COURTS;     //外场机
}
