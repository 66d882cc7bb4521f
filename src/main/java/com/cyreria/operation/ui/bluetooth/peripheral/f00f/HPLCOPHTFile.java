/*
 * Reads an upgrade file fully into memory and slices its fixed header into fields. The header
 * holds a four-byte marker, a length, a one-byte type flag, and hardware and software version and
 * date bytes; the upgrade payload runs from offset 32 to the end. Each is…File check compares the
 * marker with HEAD and then the flag, so callers build the object from a File and check its type
 * before using the versions or payload.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f00f;

import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.io.File;
import java.util.Arrays;

class HPLCOPHTFile {

    private static final byte[] HEAD = new byte[]{-86, -86, -86, -86};

    private byte[] fileHead;
    private byte[] fileLength;
    /**
     * Type selector read from byte 8: the values 0 to 4 select isOPHTAppFile through isOPHTJkqFile
     * in that order.
     */
    private byte fileFlag;
    private byte[] hardwareVersion;
    private byte[] hardwareDate;
    private byte[] softwareVersion;
    private byte[] softwareDate;
    private byte[] fileOrigin;

    boolean isOPHTAppFile() {
        return FrameUtil.equals(HEAD, fileHead) && 0 == fileFlag;
    }

    boolean isOPHTStaFile() {
        return FrameUtil.equals(HEAD, fileHead) && 1 == fileFlag;
    }

    boolean isOPHTCcoFile() {
        return FrameUtil.equals(HEAD, fileHead) && 2 == fileFlag;
    }

    boolean isOPHTYzxFile() {
        return FrameUtil.equals(HEAD, fileHead) && 3 == fileFlag;
    }

    boolean isOPHTJkqFile() {
        return FrameUtil.equals(HEAD, fileHead) && 4 == fileFlag;
    }

    byte[] hardwareVersion() {
        return hardwareVersion;
    }

    byte[] hardwareDate() {
        return hardwareDate;
    }

    byte[] softwareVersion() {
        return softwareVersion;
    }

    byte[] softwareDate() {
        return softwareDate;
    }

    String hardwareVersionStr() {
        return FrameUtil.bytes2Version(hardwareVersion, ".");
    }

    String hardwareDateStr() {
        return FrameUtil.bytes2Version(hardwareDate, ".");
    }

    String softwareVersionStr() {
        return FrameUtil.bytes2Version(softwareVersion, ".");
    }

    String softwareDateStr() {
        return FrameUtil.bytes2Version(softwareDate, ".");
    }

    byte[] upgradeFile() {
        return fileOrigin;
    }

    HPLCOPHTFile(File file) {
        // Defaults are set first so the version getters return sized arrays even when the path
        // cannot be read; flag 5 matches none of the checks 0 to 4, so such a file is rejected as
        // every type.
        initVar();
        if (file.exists() && !file.isDirectory() && file.canRead()) {
            byte[] array = FileCacheUtil.fileToByte(file);
            if (array.length < 32) {
                return;
            }

            fileHead = Arrays.copyOfRange(array, 0, 4);
            fileLength = Arrays.copyOfRange(array, 4, 8);
            fileFlag = array[8];
            hardwareVersion = Arrays.copyOfRange(array, 9, 11);
            hardwareDate = Arrays.copyOfRange(array, 11, 14);
            softwareVersion = Arrays.copyOfRange(array, 14, 18);
            softwareDate = Arrays.copyOfRange(array, 18, 21);

            // Bytes 21 to 31 are skipped and the payload starts at offset 32, so a 5032-byte file
            // gives a 5000-byte upgradeFile().
            fileOrigin = Arrays.copyOfRange(array, 32, array.length);
        }
    }


    private void initVar() {
        fileHead = new byte[4];
        fileLength = new byte[4];
        fileFlag = 5;
        hardwareVersion = new byte[2];
        hardwareDate = new byte[3];
        softwareVersion = new byte[4];
        softwareDate = new byte[3];
    }
}
