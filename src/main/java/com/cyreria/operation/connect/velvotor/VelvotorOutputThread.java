/*
 * Thread subclass that adds nothing, so starting it runs Thread's default run.
 */
package com.cyreria.operation.connect.velvotor;

public class VelvotorOutputThread extends Thread {
}
