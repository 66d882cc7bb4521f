/*
 * Millisecond deadline used by Modem's polling reads. start() records the current time and returns
 * this for chaining. isExpired() becomes true once more than timeout ms have passed since that
 * start, and calling start() again opens a fresh window.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

class Timer {
    private long startTime = 0;
    private long stopTime = 0;
    private long timeout =0;

    public Timer(long timeout) {
        this.timeout = timeout;
    }

    public Timer start() {
        this.startTime = System.currentTimeMillis();
        this.stopTime = 0;
        return this;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
    }

    /**
     * Before any start() the base time is 0, so any positive timeout already reads as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > (this.startTime + this.timeout);
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getStopTime() {
        return this.stopTime;
    }

    public long getTotalTime() {
        return this.stopTime - this.startTime;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isWorking() {
        return this.stopTime != 0;
    }

}
