/*
 * Holds three private fields with no methods; nothing here sets them.
 */
package com.cyreria.operation.protocol.dlt698.appClass.taskScheme;

public class CommonCollectScheme {
    private int propertySize; /** 属性数量 **/
    private int schemeSn; /** 方案编号 **/
    private short storageDepth; /** 存储深度 **/
}
