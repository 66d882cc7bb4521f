/*
 * Turns the upgrade-state reply byte into text, appending one message for each set bit in bit
 * order with no separator.
 */
package com.cyreria.operation.protocol.peripheral.error;

/**升级状态回复
 */
public class ErrorUpgradeState implements ERROR {

    private byte ERROR;
    public ErrorUpgradeState(byte error){
        this.ERROR = error;
    }

    @Override
    public String errorMsg() {

        StringBuilder error = new StringBuilder();
        // Only bits 0, 1, 3, 4 and 5 are tested, so bit 2 and bits 6 and 7 add nothing. For
        // example, 0x04 on its own yields an empty string.
        if(((ERROR) & 0x01 )== 0x01){
            error.append("硬件版本错误");
        }

        if(((ERROR >> 1) & 0x01 )== 0x01){
            error.append("软件版本错误");
        }
        if(((ERROR >> 3) & 0x01 )== 0x01){
            error.append("设备型号错误");
        }
        if(((ERROR >> 4) & 0x01 )== 0x01){
            error.append("设备ID错误");
        }
        if(((ERROR >> 5) & 0x01 )== 0x01){
            error.append("升级密码错误");
        }
        return error.toString();
    }
}
