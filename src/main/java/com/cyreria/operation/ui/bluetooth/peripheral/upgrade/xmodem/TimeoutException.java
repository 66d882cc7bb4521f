/*
 * Signals that a Timer expired before an expected byte arrived.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

class TimeoutException extends Exception {
}
