/*
 * Base type for encodable configuration objects. objID holds the identifier that subclasses take
 * from an OAD's getID.
 */
package com.cyreria.operation.protocol.dlt698.appClass;

public abstract class ComObj  implements appClassFun{
    public int objID;
}
