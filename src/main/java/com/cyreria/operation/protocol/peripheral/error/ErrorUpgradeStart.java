/*
 * Turns the upgrade-start status byte into text, testing bits 0 to 3 and appending one message for
 * each set bit, in that order.
 */
package com.cyreria.operation.protocol.peripheral.error;

/**升级启动
 */
public class ErrorUpgradeStart implements ERROR{

    private byte ERROR;
    public ErrorUpgradeStart(byte error){
        this.ERROR = error;
    }

    @Override
    public String errorMsg() {

        StringBuilder error = new StringBuilder();
        // Messages are joined with no separator. If none of these four bits is set, the result is
        // an empty string, and bits 4 to 7 are ignored.
        if(((ERROR) & 0x01 )== 0x01){
            error.append("总文件校验错");
        }

        if(((ERROR >> 1) & 0x01 )== 0x01){
            error.append("密码错");
        }
        if(((ERROR >> 2) & 0x01 )== 0x01){
            error.append("升级出错");
        }
        if(((ERROR >> 3) & 0x01 )== 0x01){
            error.append("总文件包数错 ");
        }

        return error.toString();
    }
}
