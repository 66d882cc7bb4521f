/*
 * A shared contract that lets each decoded variable field render its values as a single string.
 */
package com.cyreria.operation.protocol.monitor.changeable;

public interface IChangeable {
    String changeableStr();
}
