/*
 * Checks and describes HPLC firmware upgrade files and compares their component versions with
 * those a module reports. A file is accepted only when its 4-byte head matches an STA or CCO
 * marker, its last 4 bytes match UpgradeFile.TAIL, and a CRC16 over the content starting at offset
 * 32 equals the 2 bytes stored at offset 16. The content length is read from offset 4. Once a file
 * is parsed into an UpgradeFile, the other methods turn its CPU0, PZ, CPU1 and multi-part ("Nin1")
 * version bytes into display text, confirmation prompts and equality checks against an
 * F036F102Result. A single stateless instance is shared through a lazy holder.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.parse;

import android.graphics.Color;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.peripheral.f036.F036F102Result;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.MatchUpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.SimpleUpgradeFile;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model.UpgradeFile;
import com.cyreria.operation.ui.bluetooth.utils.Crc16;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SpanUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：HPLC 升级文件解析
 */
public class UpgradeFileParse {

    /**
     * Log tag used by every LogUtils call in this class.
     */
    private static final String TAG = "UpgradeFileParse";

    /**
     * Returns the one shared instance; the holder class is initialised on the first call, so the
     * JVM's class-initialisation locking keeps creation single and thread-safe without explicit
     * synchronisation.
     */
    public static UpgradeFileParse parse() {
        return ParseHolder.PARSE_CLIENT;
    }

    /**
     * 检测是否是可用文件
     *
     * @param file 选择的文件
     * @return {@code boolean}
     */
    public boolean isValidFile(final File file) {
        // True only when the file is non-null, exists, is a regular file and is readable; the null
        // test comes first, so the short-circuit stops the later calls from being made on null.
        return !(null == file || !file.exists() || !file.isFile() || !file.canRead());
    }

    /**
     * Intended as the message to show after isValidFile returned false; any cause other than null
     * or missing, including a directory, falls through to the "not readable" text.
     */
    public String fileValidReason(final File file) {
        if (null == file) {
            return "所选文件为空，请重新选择";
        } else if (!file.exists()) {
            return "文件不存在，请重新选择";
        }
        return "所选文件不可读，请重新选择";
    }

    /**
     * 判断升级文件是否为 HPLC 升级文件 (STA 或者 CCO)
     *
     * @param selectedFile 所选文件
     * @return {@code boolean}
     */
    public boolean isHplcUpgradeFile(final File selectedFile) {
        // 查看所选文件是否存在
        if (!selectedFile.exists() || selectedFile.isDirectory() || !selectedFile.canRead()) {
            // A directory, a missing file or an unreadable file is rejected before any I/O;
            // selectedFile itself must be non-null because exists() is called on it directly.
            return false;
        }

        // Declared outside the try so the finally block can close it on every exit path, including
        // the early returns.
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(selectedFile, "r");

            // 文件头
            randomAccessFile.seek(0);
            // The first 4 bytes must equal one of the STA head markers or the CCO head marker,
            // otherwise the file is rejected without reading further.
            final byte[] head = new byte[4];
            randomAccessFile.read(head);
            if (!(isStaFile(head) || isCcoFile(head))) {
                return false;
            }

            // 文件尾
            randomAccessFile.seek(randomAccessFile.length() - 4);
            // The tail is read after seeking to length minus 4; for a file shorter than 4 bytes
            // that position is negative, seek throws IOException, and the method ends up returning
            // false through the catch block.
            final byte[] tail = new byte[4];
            randomAccessFile.read(tail);
            if (!FrameUtil.equals(UpgradeFile.TAIL, tail)) {
                return false;
            }

            // 读取内容长度
            final byte[] contentLengthBytes = new byte[4];
            randomAccessFile.seek(4);
            randomAccessFile.read(contentLengthBytes);
            // Content length is the 4-byte integer at offsets 4 to 7, decoded with the same
            // byte-order flag that matchUpgradeFile uses, so both validators agree on the value.
            final int contentLength = ConvertUtil.bytes2Int(contentLengthBytes, 0, 4, false);

            // 读取文件原始CRC16
            final byte[] contentCrc16Bytes = new byte[2];
            // The stored CRC16 occupies offsets 16 and 17; the bytes between the length field and
            // the CRC, and from 18 up to 31, are not examined here.
            randomAccessFile.seek(16);
            randomAccessFile.read(contentCrc16Bytes);

            // 内容长度须在文件范围内
            if (!isContentLengthInRange(contentLength, randomAccessFile.length())) {
                // This check must run before the content buffer is allocated: a negative or
                // oversized length would otherwise cause an exception or a huge allocation.
                return false;
            }

            // 计算原始CRC16
            final byte[] contentBytes = new byte[contentLength];
            // Content begins at offset 32; for example, a 1000-byte file with contentLength 968 is
            // read through byte 999, the last tail byte included.
            randomAccessFile.seek(UpgradeFile.LENGTH_HEAD);
            randomAccessFile.read(contentBytes);
            final int calcCrc16 = Crc16.calcCrc16(contentBytes);
            // The computed CRC is converted to a 2-byte array so it can be compared byte for byte
            // with the stored bytes, which keeps the result independent of how the stored bytes
            // would decode as an int.
            final byte[] calcCrc16Bytes = ConvertUtil.int2byte2(calcCrc16);
            LogUtils.iTag(TAG, "f crc: " + ConvertUtil.bytes2HexString(contentCrc16Bytes) + ", calc crc: " + ConvertUtil.bytes2HexString(calcCrc16Bytes));
            return FrameUtil.equals(contentCrc16Bytes, calcCrc16Bytes);
        } catch (IOException e) {
            // An I/O failure is only logged; control then leaves the try block and the method
            // returns false.
            e.printStackTrace();
        } finally {
            if (null != randomAccessFile) {
                try {
                    // Closing happens here for the early returns as well as for the normal path,
                    // so the file handle is never left open.
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 匹配升级文件 CRC16
     *
     * @param selectedFile 所选升级文件
     * @return 匹配升级文件结果 {@code MatchUpgradeFile}
     */
    public MatchUpgradeFile matchUpgradeFile(final File selectedFile) {
        // 初始化
        MatchUpgradeFile resultData = new MatchUpgradeFile(true, "");

        // Runs the same head, tail, length and CRC checks as isHplcUpgradeFile, but returns a
        // MatchUpgradeFile instead of a boolean. It starts as matched with an empty reason and, at
        // the first failing check, is flipped to unmatched with a red, bold reason span. The span
        // names which check failed.
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(selectedFile, "r");

            // 文件头
            randomAccessFile.seek(0);
            final byte[] head = new byte[4];
            randomAccessFile.read(head);
            if (!(isStaFile(head) || isCcoFile(head))) {
                // A head failure returns at once, so the tail and CRC are never read for a file
                // with an unknown head.
                resultData.setMatch(false);
                SpanUtils builder = new SpanUtils();
                builder.append("所选升级文件")
                        .append("[ 头标识校验失败! ]")
                        .setBold()
                        .setForegroundColor(Color.RED)
                        .append(", 请联系升级文件发布人员.");
                resultData.setUnmatchedReason(builder.create());
                return resultData;
            }

            // 文件尾
            randomAccessFile.seek(randomAccessFile.length() - 4);
            final byte[] tail = new byte[4];
            randomAccessFile.read(tail);
            // The raw tail bytes are logged at error level on every call, whether or not they
            // match.
            LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(tail));
            if (!FrameUtil.equals(UpgradeFile.TAIL, tail)) {
                resultData.setMatch(false);
                SpanUtils builder = new SpanUtils();
                builder.append("所选升级文件")
                        .append("[ 尾标识校验失败! ]")
                        .setBold()
                        .setForegroundColor(Color.RED)
                        .append(", 请联系升级文件发布人员.");
                resultData.setUnmatchedReason(builder.create());
                return resultData;
            }

            // 读取内容长度
            final byte[] contentLengthBytes = new byte[4];
            randomAccessFile.seek(4);
            randomAccessFile.read(contentLengthBytes);
            final int contentLength = ConvertUtil.bytes2Int(contentLengthBytes, 0, 4, false);

            // 读取文件原始CRC16
            final byte[] contentCrc16Bytes = new byte[2];
            randomAccessFile.seek(16);
            randomAccessFile.read(contentCrc16Bytes);

            // This stays false when the content length is out of range, so a bad length field is
            // reported to the user as a CRC16 error rather than a separate message.
            boolean crc16Match = false;
            if (isContentLengthInRange(contentLength, randomAccessFile.length())) {
                // 计算原始CRC16
                final byte[] contentBytes = new byte[contentLength];
                randomAccessFile.seek(UpgradeFile.LENGTH_HEAD);
                randomAccessFile.read(contentBytes);
                final int calcCrc16 = Crc16.calcCrc16(contentBytes);
                final byte[] calcCrc16Bytes = ConvertUtil.int2byte2(calcCrc16);
                LogUtils.iTag(TAG, "f crc: " + ConvertUtil.bytes2HexString(contentCrc16Bytes) + ", calc crc: " + ConvertUtil.bytes2HexString(calcCrc16Bytes));
                crc16Match = FrameUtil.equals(contentCrc16Bytes, calcCrc16Bytes);
            }
            // The match flag is overwritten with the CRC result; when it is true, the reason keeps
            // the empty string it was initialised with.
            resultData.setMatch(crc16Match);
            if (!crc16Match) {
                SpanUtils builder = new SpanUtils();
                builder.append("所选升级文件")
                        .append("[ crc16 校验错误! ]")
                        .setBold()
                        .setForegroundColor(Color.RED)
                        .append(", 请联系升级文件发布人员.");
                resultData.setUnmatchedReason(builder.create());
            }
        } catch (IOException e) {
            // An I/O error, including the negative seek caused by a file under 4 bytes, becomes a
            // plain-text "retry later" reason instead of a styled span.
            e.printStackTrace();
            resultData.setMatch(false);
            resultData.setUnmatchedReason("解析文件时软件发生异常, 请稍后重试!");
        } finally {
            if (null != randomAccessFile) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultData;
    }

    /**
     * 内容长度是否在文件范围内 (内容从第 32 字节开始)
     */
    private boolean isContentLengthInRange(final int contentLength, final long fileLength) {
        // The content must fit between offset 32 and the end of the file; for a 100-byte file,
        // lengths 0 to 68 pass, while 69 and -1 fail.
        return contentLength >= 0 && contentLength <= fileLength - UpgradeFile.LENGTH_HEAD;
    }

    /**
     * 升级文件信息
     *
     * @param upgradeFile 升级文件数据封装
     * @return 升级文件描述
     */
    public SimpleUpgradeFile staFileInformation(final UpgradeFile upgradeFile) {
        // Both builders start with a newline, so the description and version text each begin on a
        // new line wherever they are shown.
        StringBuilder fileDesc = new StringBuilder("\n");
        StringBuilder versionInfo = new StringBuilder("\n");  // 版本信息原始数据
        if (upgradeFile.is1020Chip()) {
            fileDesc.append(ResourceUtil.getString(R.string.chip_1020));
        } else {
            fileDesc.append(ResourceUtil.getString(R.string.chip_1020n));
        }
        SimpleUpgradeFile sta = new SimpleUpgradeFile();
        // A file that is neither STA nor CCO returns early with upgrade type 42 and a "select
        // again" description, and its version text is never set.
        if (upgradeFile.fileSTA()) {
            fileDesc.append(ResourceUtil.getString(R.string.module_sta));
        } else if (upgradeFile.fileCCO()) {
            fileDesc.append(ResourceUtil.getString(R.string.module_cco));
        } else {
            LogUtils.iTag(TAG, "head -> " + ConvertUtil.bytes2HexString(upgradeFile.head()) + "tail -> " + ConvertUtil.bytes2HexString(upgradeFile.tail()));
            fileDesc.append(ResourceUtil.getString(R.string.unmatched_file));
            sta.setUpgradeType((byte) 42);
            sta.setFileDesc(ResourceUtil.getString(R.string.select_again_unmatched_hplc_upgrade_file));
            return sta;
        }
        // Checks run in the order CPU0, PZ, CPU1, STA Nin1, CCO Nin1; if a file reports more than
        // one kind, the first one matched decides the upgrade type (1, 2, 3 or 6).
        if (upgradeFile.staCPU0() || upgradeFile.ccoCPU0()) {
            sta.setUpgradeType((byte) 1);
            fileDesc.append(ResourceUtil.getString(R.string.upgrade_file_cpu0));
            versionInfo.append("CPU0        : ").append(parseCPU0(upgradeFile.versionCPU0()));
        } else if (upgradeFile.staPZ() || upgradeFile.ccoPZ()) {
            sta.setUpgradeType((byte) 2);
            fileDesc.append(ResourceUtil.getString(R.string.upgrade_file_pz));
            versionInfo.append("PZ          : ").append(parsePZ(upgradeFile.versionPZ()));
        } else if (upgradeFile.staCPU1() || upgradeFile.ccoCPU1()) {
            sta.setUpgradeType((byte) 3);
            fileDesc.append(ResourceUtil.getString(R.string.upgrade_file_cpu1));
            // A CPU1 file contributes two version lines, one for the NM part and one for the APP
            // part, and the two are parsed with opposite byte layouts.
            versionInfo.append("CPU1 NM     : ").append(parseCPU1Link(upgradeFile.versionCPU1link()));
            versionInfo.append("\n");
            versionInfo.append("CPU1 APP    : ").append(parseCPU1App(upgradeFile.versionCPU1app()));
        } else if (upgradeFile.staNin1()){
            // STA multi-part files use type 6; the chip flag only chooses between the three-in-one
            // and two-in-one label text.
            sta.setUpgradeType((byte) 6);
            if (upgradeFile.is1020Chip()) {
                fileDesc.append(ResourceUtil.getString(R.string.upgrade_file_3in1));
            } else {
                fileDesc.append(ResourceUtil.getString(R.string.upgrade_file_2in1));
            }
            versionInfo.append(version3IN1(upgradeFile));
        } else if (upgradeFile.ccoNin1()) {
            sta.setUpgradeType((byte) 6);
            // For CCO multi-part files the child version lines go into fileDesc after the
            // ccoNin1desc text, so versionInfo holds only its leading newline.
            fileDesc.append(upgradeFile.ccoNin1desc());
            fileDesc.append("\n");
            fileDesc.append(version3IN1(upgradeFile));
        } else {
            // Type 43 marks a file of a recognised kind whose component could not be identified.
            sta.setUpgradeType((byte) 43);
            fileDesc.append(ResourceUtil.getString(R.string.select_again_unmatched_hplc_nin1_file));
        }
        sta.setFileDesc(fileDesc.toString());
        sta.setVersionDesc(versionInfo.toString());
        return sta;
    }

    /**
     * Sends to the STA or CCO multi-part formatter based on the parent file's head; any other head
     * gets the "select again" text.
     */
    private String version3IN1(UpgradeFile upgradeFile) {
        if (upgradeFile.fileSTA()) {
            return version3in1sta(upgradeFile);
        } else if (upgradeFile.fileCCO()){
            return version3in1cco(upgradeFile);
        }
        return ResourceUtil.getString(R.string.select_again_unmatched_hplc_upgrade_file);
    }

    private String version3in1cco(UpgradeFile cco) {
        byte[] fileBitmap = cco.fileBitmap();
        List<UpgradeFile> childFiles = cco.nIn1();
        // An empty bitmap or an empty child list yields the "empty version info" text instead of
        // an exception from fileBitmap[0].
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(childFiles)) {
            return ResourceUtil.getString(R.string.empty_version_info);
        }

        // Only the first bitmap byte is used, and it must be 3, 5, 6 or 7.
        byte btmp = fileBitmap[0];
        if (btmp != 3 && btmp != 5 && btmp != 6 && btmp != 7) {
            return ResourceUtil.getString(R.string.unmatched_hplc_upgrade_file_nin1);
        }
        // The number of children must agree with the bitmap: 3, 5 and 6 each need exactly two
        // children and 7 needs three, so a bitmap of 7 with two children is rejected.
        if ((btmp == 3 && childFiles.size() != 2)
                || (btmp == 5 && childFiles.size() != 2)
                || (btmp == 6 && childFiles.size() != 2)
                || (btmp == 7 && childFiles.size() != 3)
        ) {
            return ResourceUtil.getString(R.string.unmatched_hplc_upgrade_file_nin1_bitmap);
        }

        StringBuilder nin1ver = new StringBuilder();
        // Each child is tested for all three CCO kinds independently, so one child could add
        // several lines; the CPU1 APP line has no trailing newline, so it is expected to come
        // last.
        for (UpgradeFile child : childFiles) {
            if (child.ccoCPU0()) {
                nin1ver.append("CPU0        : ").append(parseCPU0(child.versionCPU0())).append("\n");
            }
            if (child.ccoPZ()) {
                nin1ver.append("PZ          : ").append(parsePZ(child.versionPZ())).append("\n");
            }
            if (child.ccoCPU1()) {
                nin1ver.append("CPU1 NM     : ").append(parseCPU1Link(child.versionCPU1link())).append("\n");
                nin1ver.append("CPU1 APP    : ").append(parseCPU1App(child.versionCPU1app()));
            }
        }
        return nin1ver.toString();
    }

    private String version3in1sta(UpgradeFile sta) {
        // Unlike the CCO version, no bitmap or child-count check is made here; any non-empty child
        // list is formatted.
        List<UpgradeFile> childFiles = sta.nIn1();
        if (FrameUtil.isEmpty(childFiles)) {
            return ResourceUtil.getString(R.string.empty_version_info);
        }

        StringBuilder nin1ver = new StringBuilder();
        for (UpgradeFile child : childFiles) {
            if (child.staCPU0()) {
                nin1ver.append("CPU0        : ").append(parseCPU0(child.versionCPU0())).append("\n");
            }
            if (child.staPZ()) {
                nin1ver.append("PZ          : ").append(parsePZ(child.versionPZ())).append("\n");
            }
            if (child.staCPU1()) {
                nin1ver.append("CPU1 NM     : ").append(parseCPU1Link(child.versionCPU1link())).append("\n");
                nin1ver.append("CPU1 APP    : ").append(parseCPU1App(child.versionCPU1app()));
            }
        }
        return nin1ver.toString();
    }

    /**
     * 判断是否为 STA 文件
     *
     * @param head 文件头
     * @return {@code boolean}
     */
    private boolean isStaFile(final byte[] head) {
        // STA files are recognised by either of two head markers.
        return FrameUtil.equals(UpgradeFile.HEAD_STA, head) || FrameUtil.equals(UpgradeFile.HEAD_STA1, head);
    }

    /**
     * 判断是否为 CCO 文件
     *
     * @param head 文件头
     * @return {@code boolean}
     */
    private boolean isCcoFile(final byte[] head) {
        // The head is logged on each CCO check, which during validation happens for every file
        // that is not STA.
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(head));
        return FrameUtil.equals(UpgradeFile.HEAD_CCO, head);
    }

    /**
     * 升级提示
     *
     * @param moduleInformation 模块信息
     * @param upgradeFile       升级文件
     * @return 升级提示弹框信息
     */
    public CharSequence upgradeHint(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        // Builds the confirmation text for an upgrade. A red, bold "module and file are the same"
        // warning is added for each component whose file version equals the module's version. The
        // text always ends with the "confirm upgrade" question, except for a multi-part file with
        // an empty bitmap.
        SpanUtils builder = new SpanUtils();

        // 检验模组和升级文件版本
        if ((upgradeFile.staCPU0() || upgradeFile.ccoCPU0()) && cpu0equals(moduleInformation, upgradeFile)) {
            // The single-component warnings are appended without separating newlines.
            builder.append(ResourceUtil.getString(R.string.cpu0_module_and_file))
                    .append(ResourceUtil.getString(R.string.same))
                    .setBold()
                    .setForegroundColor(Color.RED);
        }
        if ((upgradeFile.staPZ() || upgradeFile.ccoPZ()) && pzEquals(moduleInformation, upgradeFile)) {
            builder.append(ResourceUtil.getString(R.string.pz_module_and_file))
                    .append(ResourceUtil.getString(R.string.same))
                    .setBold()
                    .setForegroundColor(Color.RED);
        }
        if ((upgradeFile.staCPU1() || upgradeFile.ccoCPU1()) && cpu1equals(moduleInformation, upgradeFile)) {
            builder.append(ResourceUtil.getString(R.string.cpu1_module_and_file))
                    .append(ResourceUtil.getString(R.string.same))
                    .setBold()
                    .setForegroundColor(Color.RED);
        }

        // The multi-part checks below run independently of the single-component checks above, so
        // the warnings from both can appear together.
        if (upgradeFile.staNin1()) {
            byte[] fileBitmap = upgradeFile.fileBitmap();
            if (FrameUtil.isEmpty(fileBitmap)) {
                // An empty bitmap returns a plain string at once, discarding any warnings already
                // built and skipping the confirm question.
                return ResourceUtil.getString(R.string.abnormal_file_bitmap);
            }

            byte btmp = fileBitmap[0];
            if (btmp == 5) {
                // With bitmap 5, the CPU0 and CPU1 warnings use only the multi-part comparisons.
                if (staNin1cpu0equals(moduleInformation, upgradeFile)) {
                    builder.append(ResourceUtil.getString(R.string.cpu0_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }

                if (staNin1cpu1equals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.cpu1_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
            }
            // Bitmap 7 compares all three components; STA bitmap values other than 5 and 7 add no
            // warning.
            if (btmp == 7) {
                if (staNin1cpu0equals(moduleInformation, upgradeFile)) {
                    builder.append(ResourceUtil.getString(R.string.cpu0_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }

                // Later warnings start with a newline, so when the first component differs the
                // text begins with a blank line.
                if (staNin1pzEquals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.pz_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }

                if (staNin1cpu1equals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.cpu1_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
            }
        }

        if (upgradeFile.ccoNin1()) {
            byte[] fileBitmap = upgradeFile.fileBitmap();
            if (FrameUtil.isEmpty(fileBitmap)) {
                return ResourceUtil.getString(R.string.abnormal_file_bitmap);
            }
            // CCO bitmaps choose which pairs are compared: 3 gives CPU0 and PZ, 5 gives CPU0 and
            // CPU1, 6 gives PZ and CPU1, and 7 gives all three, matching the pairs used in
            // compareVersion.
            byte btmp = fileBitmap[0];
            if (btmp == 3) {
                if (ccoNin1cpu0equals(moduleInformation, upgradeFile)) {
                    builder.append(ResourceUtil.getString(R.string.cpu0_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
                if (ccoNin1pzEquals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.pz_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
            }
            if (btmp == 5) {
                if (ccoNin1cpu0equals(moduleInformation, upgradeFile)) {
                    builder.append(ResourceUtil.getString(R.string.cpu0_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
                if (ccoNin1cpu1equals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.cpu1_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
            }

            if (btmp == 6) {
                if (ccoNin1pzEquals(moduleInformation, upgradeFile)) {
                    builder.append(ResourceUtil.getString(R.string.pz_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
                if (ccoNin1cpu1equals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.cpu1_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
            }

            if (btmp == 7) {
                if (ccoNin1cpu0equals(moduleInformation, upgradeFile)) {
                    builder.append(ResourceUtil.getString(R.string.cpu0_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
                if (ccoNin1pzEquals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.pz_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
                if (ccoNin1cpu1equals(moduleInformation, upgradeFile)) {
                    builder.append("\n")
                            .append(ResourceUtil.getString(R.string.cpu1_module_and_file))
                            .append(ResourceUtil.getString(R.string.same))
                            .setBold()
                            .setForegroundColor(Color.RED);
                }
            }
        }
        // The confirm question is always placed on its own line after the warnings.
        return builder.append("\n").append(ResourceUtil.getString(R.string.ask_confirm_upgrade)).create();
    }

    /**
     * 升级提示
     *
     * @param moduleInformation 模块信息
     * @param upgradeFile       升级文件
     * @return 升级提示弹框信息
     */
    public String msgModuleAndFile(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        // Produces a plain-text prompt that lists module and file versions side by side, followed
        // by the confirm question.
        StringBuilder builder = new StringBuilder();

        // Only STA modules get a comparison; for any other module the result is just the confirm
        // question.
        if (moduleInformation.isSTA()) {
            if (upgradeFile.staCPU0()) {
                // Only the first matching file kind is used, in the order CPU0, PZ, CPU1,
                // multi-part.
                builder.append(msgCPU0andPZ(moduleInformation.cpu0(), upgradeFile.staNin1CPU0(), "CPU0"));
            } else if (upgradeFile.staPZ()) {
                builder.append(msgCPU0andPZ(moduleInformation.pz(), upgradeFile.versionPZ(), "PZ"));
            } else if (upgradeFile.staCPU1()) {
                builder.append(msgCPU1(
                        moduleInformation.cpu1link(),
                        upgradeFile.versionCPU1link(),
                        moduleInformation.cpu1app(),
                        upgradeFile.versionCPU1app()));
            } else if (upgradeFile.staNin1()) {
                builder.append(msgNin1(moduleInformation, upgradeFile));
            }
        }

        return builder.append(ResourceUtil.getString(R.string.ask_confirm_upgrade)).toString();
    }

    /**
     * Builds one line of the form "module<type>: x, file<type>: y", plus a "same as module" line
     * when the raw bytes are equal.
     */
    private String msgCPU0andPZ(final byte[] module, final byte[] file, final String type) {
        StringBuilder builder = new StringBuilder();
        String moduleVer = parseCPU0(module);
        String fileVer = parseCPU0(file);
        if ("PZ".equals(type)) {
            moduleVer = parsePZ(module);
            fileVer = parsePZ(file);
        }
        // 显示模组和文件版本
        builder.append(ResourceUtil.getString(R.string.module))
                .append(type)
                .append(": ")
                .append(moduleVer)
                .append(", ")
                .append(ResourceUtil.getString(R.string.file))
                .append(type)
                .append(": ")
                .append(fileVer)
                .append("\n");
        // 模组与文件版本比较
        if (FrameUtil.equals(module, file)) {
            // The comparison uses the raw bytes, not the formatted strings, so two layouts that
            // happen to print alike still count only if their bytes match.
            builder.append(ResourceUtil.getString(R.string.file))
                    .append(type)
                    .append(ResourceUtil.getString(R.string.version_same_to_module))
                    .append(",\n");
        }
        return builder.toString();
    }

    /**
     * CPU1 升级提示
     *
     * @param moduleLink 模组的 NM
     * @param fileLink   文件的 NM
     * @param moduleApp  模块的 APP
     * @param fileApp    文件的 APP
     * @return {@code String}
     */
    private String msgCPU1(final byte[] moduleLink, final byte[] fileLink, final byte[] moduleApp, final byte[] fileApp) {
        // CPU1 has two parts: the NM part is compared directly, while the APP part needs the
        // module bytes reordered first.
        StringBuilder builder = new StringBuilder();
        String moduleVer = parseCPU1Link(moduleLink);
        String fileVer = parseCPU1Link(fileLink);
        // 显示模组和文件版本
        builder.append(ResourceUtil.getString(R.string.cpu1_nm_module))
                .append(": ")
                .append(moduleVer)
                .append(", ")
                .append(ResourceUtil.getString(R.string.cpu1_nm_file))
                .append(": ")
                .append(fileVer)
                .append("\n");

        // Module APP bytes are formatted with the identifier-first layout and file APP bytes with
        // the version-first layout, which matches the byte-order difference handled below.
        String moduleAppVer = parseCPU0(moduleApp);
        String fileAppVer = parseCPU1App(fileApp);
        builder.append(ResourceUtil.getString(R.string.cpu1_app_module))
                .append(": ").append(moduleAppVer)
                .append(", ")
                .append(ResourceUtil.getString(R.string.cpu1_app_file))
                .append(": ")
                .append(fileAppVer)
                .append(", ");
        // 模组与文件版本比较
        if (FrameUtil.equals(moduleLink, fileLink)) {
            builder.append(ResourceUtil.getString(R.string.cpu1_nm_file))
                    .append(ResourceUtil.getString(R.string.version_same_to_module))
                    .append(",\n");
        }
        // 模组 APP 版本字节顺序与文件不同, 调整后再比较
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(7);
        // The module bytes are rotated so that bytes 4 to 6 come first; for example, 11 22 33 44
        // 01 02 03 becomes 01 02 03 11 22 33 44. copyOfRange needs moduleApp to hold at least 4
        // bytes, and pads with zeros up to 7.
        bb.put(Arrays.copyOfRange(moduleApp, 4, 7));
        bb.put(Arrays.copyOfRange(moduleApp, 0, 4));
        byte[] bytes = bb.array();
        // The "same" note for APP appears only when the rotated module bytes equal the file bytes
        // exactly.
        if (FrameUtil.equals(bytes, fileApp)) {
            builder.append(ResourceUtil.getString(R.string.cpu1_app_file))
                    .append(ResourceUtil.getString(R.string.version_same_to_module))
                    .append(",\n");
        }
        return builder.toString();
    }

    /**
     * 三合一数据版本比较
     *
     * @param moduleInformation 模组信息
     * @param upgradeFile       升级文件
     * @return {@code String}
     */
    private String msgNin1(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        // Reads every multi-part component from both sides and then lets the chip flag decide
        // which comparisons appear in the text.
        StringBuilder builder = new StringBuilder();

        byte[] cpu0Module = moduleInformation.cpu0();
        byte[] cpu0File = upgradeFile.staNin1CPU0();
        byte[] pzModule = moduleInformation.pz();
        byte[] pzFile = upgradeFile.staNin1PZ();
        byte[] cpu1LinkModule = moduleInformation.cpu1link();
        byte[] cpu1LinkFile = upgradeFile.staNin1CPU1link();
        byte[] cpu1AppModule = moduleInformation.cpu1app();
        byte[] cpu1AppFile = upgradeFile.staNin1CPU1app();

        // On the 1020 chip the text covers CPU0, PZ and CPU1; otherwise PZ is left out even though
        // its bytes were read.
        if (upgradeFile.is1020Chip()) {
            String cpu0Msg = msgCPU0andPZ(cpu0Module, cpu0File, "CPU0");
            String pzMsg = msgCPU0andPZ(pzModule, pzFile, "PZ");
            String cpu1Msg = msgCPU1(cpu1LinkModule, cpu1LinkFile, cpu1AppModule, cpu1AppFile);

            builder.append(cpu0Msg).append(pzMsg).append(cpu1Msg);
        } else {
            String cpu0Msg = msgCPU0andPZ(cpu0Module, cpu0File, "CPU0");
            String cpu1Msg = msgCPU1(cpu1LinkModule, cpu1LinkFile, cpu1AppModule, cpu1AppFile);

            builder.append(cpu0Msg).append(cpu1Msg);
        }
        return builder.toString();
    }

    /**
     * 比较版本信息
     *
     * @param moduleInformation 模组信息
     * @param upgradeFile       升级文件
     * @return {@code boolean}
     */
    public boolean compareVersion(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        // Returns true only when every component the file carries equals the module's version.
        // Single-component files return at once, and multi-part files combine their per-part
        // results with AND. An unknown module kind, an empty bitmap or an unlisted bitmap value
        // gives false.
        boolean same = false;
        if (moduleInformation.isSTA() || moduleInformation.isCCO()) {
            // Order matters here as well: the first matching file kind decides which comparison is
            // made.
            if (upgradeFile.staCPU0() || upgradeFile.ccoCPU0()) {
                return cpu0equals(moduleInformation, upgradeFile);
            } else if (upgradeFile.staPZ() || upgradeFile.ccoPZ()) {
                return pzEquals(moduleInformation, upgradeFile);
            } else if (upgradeFile.staCPU1() || upgradeFile.ccoCPU1()) {
                return cpu1equals(moduleInformation, upgradeFile);
            } else if (upgradeFile.staNin1()) {
                byte[] fileBitmap = upgradeFile.fileBitmap();
                if (FrameUtil.isEmpty(fileBitmap)) {
                    return false;
                }

                // STA multi-part files recognise only bitmaps 5 and 7; any other value leaves the
                // result false.
                byte btmp = fileBitmap[0];
                if (btmp == 5) { // cpu0 + cpu1
                    boolean cpu0same = staNin1cpu0equals(moduleInformation, upgradeFile);
                    boolean cpu1same = staNin1cpu1equals(moduleInformation, upgradeFile);
                    same = cpu0same && cpu1same;
                } else if (btmp == 7) {// cpu0 + pz + cpu1
                    boolean cpu0same = staNin1cpu0equals(moduleInformation, upgradeFile);
                    boolean pzsame = staNin1pzEquals(moduleInformation, upgradeFile);
                    boolean cpu1same = staNin1cpu1equals(moduleInformation, upgradeFile);
                    same = cpu0same && pzsame && cpu1same;
                }
            } else if (upgradeFile.ccoNin1()) {
                byte[] fileBitmap = upgradeFile.fileBitmap();
                if (FrameUtil.isEmpty(fileBitmap)) {
                    return false;
                }
                // Every part is compared before the results are combined, so each helper runs, and
                // logs, even when an earlier part already differs.
                byte btmp = fileBitmap[0];
                if (btmp == 3) { // cpu0 + pz
                    boolean cpu0same = ccoNin1cpu0equals(moduleInformation, upgradeFile);
                    boolean pzsame = ccoNin1pzEquals(moduleInformation, upgradeFile);
                    same = cpu0same && pzsame;
                } else if (btmp == 5) { // cpu0 + cpu1
                    boolean cpu0same = ccoNin1cpu0equals(moduleInformation, upgradeFile);
                    boolean cpu1same = ccoNin1cpu1equals(moduleInformation, upgradeFile);
                    same = cpu0same && cpu1same;
                } else if (btmp == 6) { // pz + cpu1
                    boolean pzsame = ccoNin1pzEquals(moduleInformation, upgradeFile);
                    boolean cpu1same = ccoNin1cpu1equals(moduleInformation, upgradeFile);
                    same = pzsame && cpu1same;
                } else if (btmp == 7) {// cpu0 + pz + cpu1
                    boolean cpu0same = ccoNin1cpu0equals(moduleInformation, upgradeFile);
                    boolean pzsame = ccoNin1pzEquals(moduleInformation, upgradeFile);
                    boolean cpu1same = ccoNin1cpu1equals(moduleInformation, upgradeFile);
                    same = cpu0same && pzsame && cpu1same;
                }
            }
        }
        // This is reached only for multi-part files, or with false when none of the file-kind
        // checks matched.
        return same;
    }

    /**
     * Compares the module's CPU0 bytes with the single-file CPU0 version.
     */
    private boolean cpu0equals(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        byte[] module = moduleInformation.cpu0();
        byte[] file = upgradeFile.versionCPU0();
        return FrameUtil.equals(module, file);
    }

    private boolean pzEquals(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        byte[] module = moduleInformation.pz();
        byte[] file = upgradeFile.versionPZ();
        return FrameUtil.equals(module, file);
    }

    /**
     * Both halves must match: the NM bytes directly, and the APP bytes after the module's are
     * rotated as in msgCPU1.
     */
    private boolean cpu1equals(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        byte[] module1 = moduleInformation.cpu1link();
        byte[] file1 = upgradeFile.versionCPU1link();
        boolean cpu1equals1 = FrameUtil.equals(module1, file1);
        byte[] module2 = moduleInformation.cpu1app();
        byte[] file2 = upgradeFile.versionCPU1app();
        // The buffer is filled with exactly 3 + 4 bytes, and its backing array is then compared as
        // a whole with the file's APP bytes.
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(7);
        bb.put(Arrays.copyOfRange(module2, 4, 7));
        bb.put(Arrays.copyOfRange(module2, 0, 4));
        byte[] bytes = bb.array();
        boolean cpu1equals2 = FrameUtil.equals(bytes, file2);
        return cpu1equals1 && cpu1equals2;
    }

    /**
     * Like cpu0equals, but reads the file's version from the STA multi-part accessor.
     */
    private boolean staNin1cpu0equals(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        byte[] module = moduleInformation.cpu0();
        byte[] file = upgradeFile.staNin1CPU0();
        return FrameUtil.equals(module, file);
    }

    private boolean staNin1pzEquals(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        byte[] module = moduleInformation.pz();
        byte[] file = upgradeFile.staNin1PZ();
        return FrameUtil.equals(module, file);
    }

    /**
     * Same two-part rule as cpu1equals, using the STA multi-part accessors, and it also logs the
     * rotated module bytes next to the file bytes.
     */
    private boolean staNin1cpu1equals(final F036F102Result moduleInformation, final UpgradeFile upgradeFile) {
        byte[] module1 = moduleInformation.cpu1link();
        byte[] file1 = upgradeFile.staNin1CPU1link();
        boolean cpu1equals1 = FrameUtil.equals(module1, file1);
        byte[] module2 = moduleInformation.cpu1app();
        byte[] file2 = upgradeFile.staNin1CPU1app();
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(7);
        bb.put(Arrays.copyOfRange(module2, 4, 7));
        bb.put(Arrays.copyOfRange(module2, 0, 4));
        byte[] bytes = bb.array();
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(bytes) + " - " + ConvertUtil.bytes2HexString(file2));
        boolean cpu1equals2 = FrameUtil.equals(bytes, file2);
        return cpu1equals1 && cpu1equals2;
    }

    /**
     * The CCO multi-part helpers mirror the STA ones and differ only in which UpgradeFile
     * accessors supply the file bytes.
     */
    private boolean ccoNin1cpu0equals(F036F102Result moduleInformation, UpgradeFile upgradeFile) {
        byte[] module = moduleInformation.cpu0();
        byte[] file = upgradeFile.ccoNin1CPU0();
        return FrameUtil.equals(module, file);
    }

    private boolean ccoNin1pzEquals(F036F102Result moduleInformation, UpgradeFile upgradeFile) {
        byte[] module = moduleInformation.pz();
        byte[] file = upgradeFile.ccoNin1PZ();
        return FrameUtil.equals(module, file);
    }

    /**
     * Same rotation and two-part AND as cpu1equals, taken from the CCO multi-part accessors.
     */
    private boolean ccoNin1cpu1equals(F036F102Result moduleInformation, UpgradeFile upgradeFile) {
        byte[] module1 = moduleInformation.cpu1link();
        byte[] file1 = upgradeFile.ccoNin1CPU1link();
        boolean cpu1equals1 = FrameUtil.equals(module1, file1);
        byte[] module2 = moduleInformation.cpu1app();
        byte[] file2 = upgradeFile.ccoNin1CPU1app();
        ByteBuffer bb = ByteBufferUtil.getByteBuffer(7);
        bb.put(Arrays.copyOfRange(module2, 4, 7));
        bb.put(Arrays.copyOfRange(module2, 0, 4));
        byte[] bytes = bb.array();
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(bytes) + " - " + ConvertUtil.bytes2HexString(file2));
        boolean cpu1equals2 = FrameUtil.equals(bytes, file2);
        return cpu1equals1 && cpu1equals2;
    }

    /**
     * CPU0 and CPU1 NM share the identifier-first layout, while CPU1 APP uses the version-first
     * one.
     */
    private String parseCPU0(final byte[] cpu0) {
        return toVersionDataFirst(cpu0);
    }

    private String parseCPU1Link(final byte[] cpu1link) {
        return toVersionDataFirst(cpu1link);
    }

    private String parseCPU1App(final byte[] cpu1app) {
        return toVersionDataEnd(cpu1app);
    }

    /**
     * Formats identifier-first bytes as "version - identifier". Empty input gives the "empty
     * version info" text, and all-zero or other lengths fall back to plain hex.
     */
    private String toVersionDataFirst(final byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return ResourceUtil.getString(R.string.empty_version_info);
        }

        // 8 字节: 前 4 字节为标识, 后 3 字节为版本
        if (bytes.length == 8 && !FrameUtil.equals(bytes, new byte[8])) {
            // Bytes 0 to 3 form the identifier and bytes 4 to 6 the version; in an 8-byte array,
            // byte 7 is not shown. Both parts are printed in reversed byte order.
            byte[] headBytes = Arrays.copyOfRange(bytes, 0, 4);
            byte[] versionBytes = Arrays.copyOfRange(bytes, 4, 7);
            String mainFrameVer = FrameUtil.bytes2VersionReverse(versionBytes, ".");
            return mainFrameVer + " - " + ConvertUtil.bytes2HexStringReverse(headBytes);
        }

        // 7 字节: 同上
        if (bytes.length == 7 && !FrameUtil.equals(bytes, new byte[7])) {
            byte[] headBytes = Arrays.copyOfRange(bytes, 0, 4);
            byte[] versionBytes = Arrays.copyOfRange(bytes, 4, 7);
            String mainFrameVer = FrameUtil.bytes2VersionReverse(versionBytes, ".");
            return mainFrameVer + " - " + ConvertUtil.bytes2HexStringReverse(headBytes);
        }

        // Reached for all-zero arrays and for any length other than 7 or 8; for example, 5 bytes
        // print as plain hex.
        return ConvertUtil.bytes2HexString(bytes);
    }

    /**
     * The mirror of toVersionDataFirst: the version comes first, in bytes 0 to 2, and the
     * identifier follows in bytes 3 to 6.
     */
    private String toVersionDataEnd(final byte[] bytes) {
        if (FrameUtil.isEmpty(bytes)) {
            return ResourceUtil.getString(R.string.empty_version_info);
        }

        // 8 字节: 前 3 字节为版本, 后 4 字节为标识
        if (bytes.length == 8 && !FrameUtil.equals(bytes, new byte[8])) {
            byte[] versionBytes = Arrays.copyOfRange(bytes, 0, 3);
            byte[] headBytes = Arrays.copyOfRange(bytes, 3, 7);
            String mainFrameVer = FrameUtil.bytes2VersionReverse(versionBytes, ".");
            return mainFrameVer + " - " + ConvertUtil.bytes2HexStringReverse(headBytes);
        }

        // 7 字节: 同上
        if (bytes.length == 7 && !FrameUtil.equals(bytes, new byte[7])) {
            byte[] versionBytes = Arrays.copyOfRange(bytes, 0, 3);
            byte[] headBytes = Arrays.copyOfRange(bytes, 3, 7);
            String mainFrameVer = FrameUtil.bytes2VersionReverse(versionBytes, ".");
            return mainFrameVer + " - " + ConvertUtil.bytes2HexStringReverse(headBytes);
        }

        return ConvertUtil.bytes2HexString(bytes);
    }

    /**
     * PZ data is formatted only in its 8-byte form; a 7-byte PZ array prints as plain hex.
     */
    private String parsePZ(final byte[] pz) {
        if (FrameUtil.isEmpty(pz)) {
            return ResourceUtil.getString(R.string.empty_version_info);
        }

        if (pz.length == 8 && !FrameUtil.equals(pz, new byte[8])) {
            byte[] versionBytes = Arrays.copyOfRange(pz, 0, 3);
            // The version is taken from bytes 0 to 2 and the identifier from bytes 4 to 6, so
            // bytes 3 and 7 do not appear in the text.
            byte[] headBytes = Arrays.copyOfRange(pz, 4, 7);
            String mainFrameVer = FrameUtil.bytes2VersionReverse(versionBytes, ".");
            return mainFrameVer + " - " + ConvertUtil.bytes2HexStringReverse(headBytes);
        }
        return ConvertUtil.bytes2HexString(pz);
    }

    /**
     * The private constructor makes parse() the only way to get an instance.
     */
    private UpgradeFileParse() {
    }

    private static class ParseHolder {
        /**
         * Created when ParseHolder is first touched, which only parse() does.
         */
        private static final UpgradeFileParse PARSE_CLIENT = new UpgradeFileParse();
    }

}
