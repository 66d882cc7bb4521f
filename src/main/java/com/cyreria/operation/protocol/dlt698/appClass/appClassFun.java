/*
 * Declares toApdu, the encoding method the classes here implement to produce their wire bytes.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

/**
 * ComObj可以转成的Apdu接口
 */
public interface appClassFun {
    byte[] toApdu();

}
