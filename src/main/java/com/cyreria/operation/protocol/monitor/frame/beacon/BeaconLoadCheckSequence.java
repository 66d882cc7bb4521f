/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.cyreria.operation.protocol.monitor.frame.beacon;

public class BeaconLoadCheckSequence {
}
