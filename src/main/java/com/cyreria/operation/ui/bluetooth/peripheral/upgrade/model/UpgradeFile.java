/*
 * Parses upgrade images into header fields, version bytes and, for combined images, embedded
 * sub-images. The public constructor reads a file through RandomAccessFile in a fixed order: the
 * header fields first, then the file flag and chip type decide where the version bytes sit or how
 * to cut the file into parts, and the last four bytes become the tail. Each cut part is passed as
 * a byte array to the private constructor, which reads the same header layout from array offsets
 * and fills its own version fields. Callers test the type with the flag predicates and read
 * versions through getters. The Nin1 getters use the bitmap byte to pick which sub-file holds each
 * version.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.model;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.CrashUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpgradeFile {

    /**
     * Size of the header in front of every image or part. It is added to the INDEX constants to
     * reach version bytes, and used to step from one embedded part to the next.
     */
    public final static int LENGTH_HEAD = 32;

    /**
     * Size of every version buffer; the CPU0 and CPU1 getters return only the first seven of these
     * bytes.
     */
    public final static int LENGTH_VERSION = 8;

    /**
     * Bytes after each part's payload, added when sizing an embedded part so that its tail is
     * copied with it.
     */
    public final static int LENGTH_TAIL = 4;

//头文件 1-4
    public final static byte[] HEAD_STA = { 85,  85,  85,  85};
    /**
     * Second header value that fileSTA() accepts alongside HEAD_STA.
     */
    public final static byte[] HEAD_STA1 = {85,  85, -86, -86};
    public final static byte[] HEAD_CCO = {-86, -86, -86, -86};

//尾文件
    public final static byte[] TAIL = {-86, -86, -86, -86};

//升级文件类型标识
    private final static byte[] STA_CPU1 =   {-39, -55, -71, -87};
    /**
     * Flag values compared against fileFlag by the predicates below; the constructors branch on
     * them to choose what to read.
     */
    private final static byte[] STA_PZ   =   {-38, -54, -70, -86};
    private final static byte[] STA_CPU0 =   {-37, -53, -69, -85};
    private final static byte[] STA_3IN1 =   {-34, -50, -66, -82};

    private final static byte[] CCO_CPU1 =   {-42, -58, -74, -90};
    private final static byte[] CCO_PZ   =   {-41, -57, -73, -89};
    private final static byte[] CCO_CPU0 =   {-40, -56, -72, -88};
    private final static byte[] CCO_NIN1 =   {-35, -51, -67, -83};

    /**
     * Tested only by cfg(); neither constructor has a branch for it, so such a file keeps its
     * freshly allocated version buffers.
     */
    private final static byte[] CFG_CCO_STA =   {-36, -52, -68, -84};

//芯片类型
    private final static byte[] CHIP_1020 = {0x30, 0x32};
    /**
     * Compared against chipType by is1020Chip() and is1020NChip(). Both constructors test only
     * is1020Chip(), so a chip type matching neither value takes the 1020N offsets.
     */
    private final static byte[] CHIP_1020N = {0x30, 0x33};

    /**
     * Header fields in read order. Their array sizes, set in initVar(), decide how many bytes each
     * read takes.
     */
    private byte[] head;
    private byte[] length;
    private byte[] fileFlag;
    private byte[] chipType;
    private byte[] vendor;
    private byte[] crc;
    private byte[] fileBitmap;
    /**
     * Filled only for Nin1 files, in the order the parts appear in the file. Parts built from byte
     * arrays never get sub-files of their own.
     */
    private List<UpgradeFile> subFiles;

    private byte[] versionCpu0;//44-52 224-232
    private byte[] versionPz;//12308-12316
    private byte[] versionCpu1link;//224-232   340-348
    private byte[] versionCpu1app;//245-253  361-369
    private byte[] tail;

//各子类型文件版本号起始索引（文件头之后）
    private static final int INDEX_1020_CPU0 = 192;
    /**
     * Used for PZ files of both chip types, since the PZ branch has no chip test.
     */
    private static final int INDEX_1020_PZ = 12276;
    private static final int INDEX_1020_CPU1_LINK = 192;
    private static final int INDEX_1020_CPU1_APP = 213;

    /**
     * Each INDEX value is counted from the end of the header. The private constructor uses the
     * same positions with LENGTH_HEAD already added, e.g. 12 + 32 = 44 and 308 + 32 = 340.
     */
    private static final int INDEX_1020N_CPU0 = 12;
    private static final int INDEX_1020N_CPU1_LINK = 308;
    private static final int INDEX_1020N_CPU1_APP = 329;

    /**
     * Allocates every field before any check, so a missing, unreadable or directory path still
     * yields an object whose arrays are non-null but whose predicates compare against freshly
     * allocated bytes.
     */
    public UpgradeFile(File file) {
            initVar();

            if (!file.exists() || file.isDirectory() || !file.canRead()) {
                return;
            }

            RandomAccessFile rafFile = null;
            try {
                rafFile = new RandomAccessFile(file, "r");
                // Running position, advanced by what each read returns and re-seeked so that the
                // next field starts where the last one ended.
                int index = 0;
                //head
                index += rafFile.read(head);
                rafFile.seek(index);
                //length
                index += rafFile.read(length);
                rafFile.seek(index);
                //file flag
                index += rafFile.read(fileFlag);
                rafFile.seek(index);
                //chip type
                index += rafFile.read(chipType);
                rafFile.seek(index);
                //vendor
                index += rafFile.read(vendor);
                rafFile.seek(index);
                //crc
                index += rafFile.read(crc);
                // After crc the index is 4+4+4+2+2+2 = 18. Four more bytes are skipped, so the
                // bitmap comes from offset 22.
                rafFile.seek(index + 4);
                //file bit map
                rafFile.read(fileBitmap);

                // The flag and chip type must already be read here, because every branch below
                // depends on them.
                if (staCPU0() || ccoCPU0()) {
                    rafFile.seek(LENGTH_HEAD + (is1020Chip() ? INDEX_1020_CPU0 : INDEX_1020N_CPU0));
                    rafFile.read(versionCpu0);
                }
                else if (staPZ() || ccoPZ()) {
                    rafFile.seek(LENGTH_HEAD + INDEX_1020_PZ);
                    rafFile.read(versionPz);
                }
                else if (staCPU1() || ccoCPU1()) {
                    if (is1020Chip()) {
                        rafFile.seek(LENGTH_HEAD + INDEX_1020_CPU1_LINK);
                        rafFile.read(versionCpu1link);
                        rafFile.seek(LENGTH_HEAD + INDEX_1020_CPU1_APP);
                        rafFile.read(versionCpu1app);
                    }
                    else {
                        rafFile.seek(LENGTH_HEAD + INDEX_1020N_CPU1_LINK);
                        rafFile.read(versionCpu1link);
                        rafFile.seek(LENGTH_HEAD + INDEX_1020N_CPU1_APP);
                        rafFile.read(versionCpu1app);
                    }
                }
                else if (staNin1()) {
                    if (is1020Chip()) {
                        byte[] temp = new byte[4];

                        //first part
                        rafFile.seek(LENGTH_HEAD + 4);
                        rafFile.read(temp);
                        int offset = 0;
                        offset += LENGTH_HEAD;
                        offset += ConvertUtil.bytes2Int(temp, 0, 4, false);
                        offset += LENGTH_TAIL;
                        // A part spans header + length + tail. If the length field reads 1000,
                        // offset = 32 + 1000 + 4 = 1036 bytes, copied from file position 32.
                        byte[] firstBytes = new byte[checkedLength(rafFile, offset)];
                        rafFile.seek(LENGTH_HEAD);
                        rafFile.read(firstBytes);
                        UpgradeFile firstUpgradeFile = new UpgradeFile(firstBytes);
                        subFiles.add(firstUpgradeFile);

                        //second part
                        offset += LENGTH_HEAD;
                        rafFile.seek(offset + 4);
                        rafFile.read(temp);
                        int length2 = 0;
                        length2 += LENGTH_HEAD;
                        // If the second length field reads 500, length2 = 536 and the third part
                        // starts at 1068 + 536 = 1604.
                        length2 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                        length2 += LENGTH_TAIL;
                        byte[] secondBytes = new byte[checkedLength(rafFile, length2)];
                        rafFile.seek(offset);
                        rafFile.read(secondBytes);
                        UpgradeFile secondUpgradeFile = new UpgradeFile(secondBytes);
                        subFiles.add(secondUpgradeFile);

                        //third part
                        offset += length2;
                        rafFile.seek(offset + 4);
                        rafFile.read(temp);
                        int length3 = 0;
                        length3 += LENGTH_HEAD;
                        length3 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                        length3 += LENGTH_TAIL;
                        byte[] thirdBytes = new byte[checkedLength(rafFile, length3)];
                        rafFile.seek(offset);
                        rafFile.read(thirdBytes);
                        UpgradeFile thirdUpgradeFile = new UpgradeFile(thirdBytes);
                        subFiles.add(thirdUpgradeFile);

                    }
                    else {
                        byte[] temp = new byte[4];
                        //first part
                        rafFile.seek(LENGTH_HEAD + 4);
                        rafFile.read(temp);
                        int offset = 0;
                        offset += LENGTH_HEAD;
                        offset += ConvertUtil.bytes2Int(temp, 0, 4, false);
                        offset += LENGTH_TAIL;
                        byte[] firstBytes = new byte[checkedLength(rafFile, offset)];
                        rafFile.seek(LENGTH_HEAD);
                        rafFile.read(firstBytes);
                        UpgradeFile firstUpgradeFile = new UpgradeFile(firstBytes);
                        subFiles.add(firstUpgradeFile);

                        //second part
                        offset += LENGTH_HEAD;
                        rafFile.seek(offset + 4);
                        rafFile.read(temp);
                        int length2 = 0;
                        length2 += LENGTH_HEAD;
                        length2 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                        length2 += LENGTH_TAIL;
                        byte[] secondBytes = new byte[checkedLength(rafFile, length2)];
                        rafFile.seek(offset);
                        rafFile.read(secondBytes);
                        UpgradeFile secondUpgradeFile = new UpgradeFile(secondBytes);
                        subFiles.add(secondUpgradeFile);
                    }
                }
                else if (ccoNin1()) {
                    // An empty or zero bitmap is only logged. Parsing continues, and the switch
                    // below falls to default, so no sub-files are added.
                    if (FrameUtil.isEmpty(fileBitmap)||FrameUtil.equals(fileBitmap, new byte[]{0})) {
                        LogUtils.eTag(this.getClass().getSimpleName(), "f bitmap empty!");
                    }

                    LogUtils.iTag(this.getClass().getSimpleName(), ConvertUtil.bytes2HexString(fileBitmap));

                    // The bitmap value decides how many parts are cut: 3, 5 and 6 give two parts
                    // and 7 gives three. Any other value leaves subFiles empty.
                    switch (fileBitmap[0]) {
                        case 5: {
                            byte[] temp = new byte[4];
                            //first part
                            rafFile.seek(LENGTH_HEAD + 4);
                            rafFile.read(temp);
                            int offset = 0;
                            offset += LENGTH_HEAD;
                            offset += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            offset += LENGTH_TAIL;
                            byte[] firstBytes = new byte[checkedLength(rafFile, offset)];
                            rafFile.seek(LENGTH_HEAD);
                            rafFile.read(firstBytes);
                            UpgradeFile firstUpgradeFile = new UpgradeFile(firstBytes);
                            subFiles.add(firstUpgradeFile);

                            //second part
                            offset += LENGTH_HEAD;
                            rafFile.seek(offset + 4);
                            rafFile.read(temp);
                            int length2 = 0;
                            length2 += LENGTH_HEAD;
                            length2 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            length2 += LENGTH_TAIL;
                            byte[] secondBytes = new byte[checkedLength(rafFile, length2)];
                            rafFile.seek(offset);
                            rafFile.read(secondBytes);
                            UpgradeFile secondUpgradeFile = new UpgradeFile(secondBytes);
                            subFiles.add(secondUpgradeFile);
                            break;
                        }
                        case 3: {
                            byte[] temp = new byte[4];
                            //first part
                            rafFile.seek(LENGTH_HEAD + 4);
                            rafFile.read(temp);
                            int offset = 0;
                            offset += LENGTH_HEAD;
                            offset += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            offset += LENGTH_TAIL;
                            byte[] firstBytes = new byte[checkedLength(rafFile, offset)];
                            rafFile.seek(LENGTH_HEAD);
                            rafFile.read(firstBytes);
                            UpgradeFile firstUpgradeFile = new UpgradeFile(firstBytes);
                            subFiles.add(firstUpgradeFile);

                            //second part
                            offset += LENGTH_HEAD;
                            rafFile.seek(offset + 4);
                            rafFile.read(temp);
                            int length2 = 0;
                            length2 += LENGTH_HEAD;
                            length2 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            length2 += LENGTH_TAIL;
                            byte[] secondBytes = new byte[checkedLength(rafFile, length2)];
                            rafFile.seek(offset);
                            rafFile.read(secondBytes);
                            UpgradeFile secondUpgradeFile = new UpgradeFile(secondBytes);
                            subFiles.add(secondUpgradeFile);
                            break;
                        }
                        case 6: {
                            byte[] temp = new byte[4];
                            //first part
                            rafFile.seek(LENGTH_HEAD + 4);
                            rafFile.read(temp);
                            int offset = 0;
                            offset += LENGTH_HEAD;
                            offset += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            offset += LENGTH_TAIL;
                            byte[] firstBytes = new byte[checkedLength(rafFile, offset)];
                            rafFile.seek(LENGTH_HEAD);
                            rafFile.read(firstBytes);
                            UpgradeFile firstUpgradeFile = new UpgradeFile(firstBytes);
                            subFiles.add(firstUpgradeFile);

                            //second part
                            offset += LENGTH_HEAD;
                            rafFile.seek(offset + 4);
                            rafFile.read(temp);
                            int length2 = 0;
                            length2 += LENGTH_HEAD;
                            length2 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            length2 += LENGTH_TAIL;
                            byte[] secondBytes = new byte[checkedLength(rafFile, length2)];
                            rafFile.seek(offset);
                            rafFile.read(secondBytes);
                            UpgradeFile secondUpgradeFile = new UpgradeFile(secondBytes);
                            subFiles.add(secondUpgradeFile);
                            break;
                        }
                        case 7: {
                            byte[] temp = new byte[4];
                            //first part
                            rafFile.seek(LENGTH_HEAD + 4);
                            rafFile.read(temp);
                            int offset = 0;
                            offset += LENGTH_HEAD;
                            offset += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            offset += LENGTH_TAIL;
                            byte[] firstBytes = new byte[checkedLength(rafFile, offset)];
                            rafFile.seek(LENGTH_HEAD);
                            rafFile.read(firstBytes);
                            UpgradeFile firstUpgradeFile = new UpgradeFile(firstBytes);
                            subFiles.add(firstUpgradeFile);

                            //second part
                            offset += LENGTH_HEAD;
                            rafFile.seek(offset + 4);
                            rafFile.read(temp);
                            int length2 = 0;
                            length2 += LENGTH_HEAD;
                            length2 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            length2 += LENGTH_TAIL;
                            byte[] secondBytes = new byte[checkedLength(rafFile, length2)];
                            rafFile.seek(offset);
                            rafFile.read(secondBytes);
                            UpgradeFile secondUpgradeFile = new UpgradeFile(secondBytes);
                            subFiles.add(secondUpgradeFile);

                            //third part
                            offset += length2;
                            rafFile.seek(offset + 4);
                            rafFile.read(temp);
                            int length3 = 0;
                            length3 += LENGTH_HEAD;
                            length3 += ConvertUtil.bytes2Int(temp, 0, 4, false);
                            length3 += LENGTH_TAIL;
                            byte[] thirdBytes = new byte[checkedLength(rafFile, length3)];
                            rafFile.seek(offset);
                            rafFile.read(thirdBytes);
                            UpgradeFile thirdUpgradeFile = new UpgradeFile(thirdBytes);
                            subFiles.add(thirdUpgradeFile);
                            break;
                        }
                        default: break;
                    }
                }

                // The tail always comes from the last four bytes of the whole file, whatever
                // branch ran above.
                rafFile.seek((int) (rafFile.length() - 4));
                rafFile.read(tail);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (null != rafFile) {
                    try {
                        rafFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    /**
     * Rejects a part size that is negative or larger than the whole file before it is used to
     * allocate a buffer. The size is not checked against the current position, only against the
     * total length.
     */
    private static int checkedLength(RandomAccessFile raf, int size) throws IOException {
        if (size < 0 || size > raf.length()) {
            throw new IOException("invalid part length: " + size);
        }
        return size;
    }

    /**
     * Compares chipType as read from the header, so it is only meaningful after a constructor has
     * filled that field.
     */
    public boolean is1020Chip() {
        return FrameUtil.equals(chipType, CHIP_1020);
    }

    public boolean is1020NChip() {
        return FrameUtil.equals(chipType, CHIP_1020N);
    }

    /**
     * Needs both a matching head and a matching tail. A parse that failed before the tail read
     * compares a freshly allocated tail against TAIL and returns false.
     */
    public boolean fileSTA() {
        return (FrameUtil.equals(HEAD_STA, head) || FrameUtil.equals(HEAD_STA1, head)) && FrameUtil.equals(TAIL, tail);
    }

    public boolean fileCCO() {
        return FrameUtil.equals(HEAD_CCO, head) && FrameUtil.equals(TAIL, tail);
    }

    /**
     * Each flag predicate is a plain comparison of fileFlag against one constant. The constructors
     * use them to branch, and callers use them to classify the file.
     */
    public boolean staCPU0() {
        return FrameUtil.equals(STA_CPU0, fileFlag);
    }

    public boolean staPZ() {
        return FrameUtil.equals(STA_PZ, fileFlag);
    }

    public boolean staCPU1() {
        return FrameUtil.equals(STA_CPU1, fileFlag);
    }

    public boolean staNin1() {
        return FrameUtil.equals(STA_3IN1, fileFlag);
    }

    public boolean ccoCPU0() {
        return FrameUtil.equals(CCO_CPU0, fileFlag);
    }

    public boolean ccoPZ() {
        return FrameUtil.equals(CCO_PZ, fileFlag);
    }

    public boolean ccoCPU1() {
        return FrameUtil.equals(CCO_CPU1, fileFlag);
    }

    public boolean ccoNin1() {
        return FrameUtil.equals(CCO_NIN1, fileFlag);
    }

    public boolean cfg() {
        return FrameUtil.equals(CFG_CCO_STA, fileFlag);
    }

    /**
     * Called first by both constructors so that every field is non-null even when parsing stops
     * early.
     */
    private void initVar() {
        head = new byte[4];
        length = new byte[4];
        fileFlag = new byte[4];
        chipType = new byte[2];
        vendor = new byte[2];
        crc = new byte[2];
        fileBitmap = new byte[1];
        subFiles = new ArrayList<>();
        tail = new byte[4];
        versionCpu0 = new byte[LENGTH_VERSION];
        versionPz = new byte[LENGTH_VERSION];
        versionCpu1link = new byte[LENGTH_VERSION];
        versionCpu1app = new byte[LENGTH_VERSION];
    }

    /**
     * Reads the same header layout from a part cut out of a combined file. The version offsets are
     * LENGTH_HEAD plus the INDEX constants, because the array starts at the part's own header;
     * e.g. 192 + 32 = 224.
     */
    private UpgradeFile(byte[] bytes) {
        initVar();

        try {
            // Arrays.copyOfRange pads with zeros when the range runs past the end, and throws when
            // the start is beyond the array. A short part therefore gets zero-padded fields or
            // ends up in the catch block.
            head = Arrays.copyOfRange(bytes, 0, 4);
            length = Arrays.copyOfRange(bytes, 4, 8);
            fileFlag = Arrays.copyOfRange(bytes, 8, 12);
            chipType = Arrays.copyOfRange(bytes, 12, 14);
            vendor = Arrays.copyOfRange(bytes, 14, 16);
            crc = Arrays.copyOfRange(bytes, 16, 18);
            if (staCPU0() || ccoCPU0()) {
                int startIndex = is1020Chip() ? 224 : 44;
                versionCpu0 = Arrays.copyOfRange(bytes, startIndex, startIndex + 8);
            }
            else if (staPZ() || ccoPZ()) {
                // This offset is taken for PZ parts of every chip type, as in the file
                // constructor.
                versionPz = Arrays.copyOfRange(bytes, 12308, 12308 + 8);
            }
            else if (staCPU1() || ccoCPU1()) {
                int version1startIndex = is1020Chip() ? 224 : 340;
                versionCpu1link = Arrays.copyOfRange(bytes, version1startIndex, version1startIndex + 8);
                int version2startIndex = is1020Chip() ? 245 : 361;
                versionCpu1app = Arrays.copyOfRange(bytes, version2startIndex, version2startIndex + 8);
            }

            // For an array shorter than four bytes the start index is negative and copyOfRange
            // throws. The tail then keeps the array from initVar().
            tail = Arrays.copyOfRange(bytes, bytes.length - 4, bytes.length);
        } catch (Exception e) {
            CrashUtils.saveThrowableMsg(e);
        }
    }

    public byte[] head() {
        return head;
    }

    public byte[] tail() {
        return tail;
    }

    /**
     * Returns a new seven-byte copy, so changes by the caller do not reach this object.
     */
    public byte[] versionCPU0() {
        return Arrays.copyOfRange(versionCpu0, 0, 7);
    }

    /**
     * Returns the field itself, all eight bytes, unlike the other version getters.
     */
    public byte[] versionPZ() {
        return versionPz;
    }

    public byte[] versionCPU1link() {
        return Arrays.copyOfRange(versionCpu1link, 0, 7);
    }

    public byte[] versionCPU1app() {
        return Arrays.copyOfRange(versionCpu1app, 0, 7);
    }

    /**
     * Returns the live list, so changes by the caller alter this object's parts.
     */
    public List<UpgradeFile> nIn1() {
        return subFiles;
    }

    /**
     * Picks the part holding CPU0 by bitmap value: for 3, 5 and 7 it is the first part. For 6 or
     * any other value it falls back to this object's own field, which the Nin1 path of the file
     * constructor never fills.
     */
    public byte[] staNin1CPU0() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return Arrays.copyOfRange(versionCpu0, 0, 7);
        }

        switch (fileBitmap[0]) {
            case 3:
            case 5:
            case 7:
                return Arrays.copyOfRange(subFiles.get(0).versionCpu0, 0, 7);
            case 6:
            default:
                return Arrays.copyOfRange(versionCpu0, 0, 7);
        }
    }

    /**
     * For 3 and 7 the PZ part comes second and for 6 it comes first. Value 5 has no PZ part and
     * returns this object's own buffer.
     */
    public byte[] staNin1PZ() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return versionPz;
        }

        switch (fileBitmap[0]) {
            case 3:
            case 7:
                return subFiles.get(1).versionPz;
            case 6:
                return subFiles.get(0).versionPz;
            case 5:
            default:
                return versionPz;
        }
    }

    /**
     * For 5 and 6 the CPU1 part is the second entry and for 7 it is the third. Value 3 has no CPU1
     * part and falls back to this object's field.
     */
    public byte[] staNin1CPU1link() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return Arrays.copyOfRange(versionCpu1link, 0, 7);
        }

        switch (fileBitmap[0]) {
            case 5:
            case 6:
                return Arrays.copyOfRange(subFiles.get(1).versionCpu1link, 0, 7);
            case 7:
                return Arrays.copyOfRange(subFiles.get(2).versionCpu1link, 0, 7);
            case 3:
            default:
                return Arrays.copyOfRange(versionCpu1link, 0, 7);
        }
    }

    /**
     * Uses the same part selection as staNin1CPU1link() but returns the app version bytes.
     */
    public byte[] staNin1CPU1app() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return Arrays.copyOfRange(versionCpu1app, 0, 7);
        }

        switch (fileBitmap[0]) {
            case 5:
            case 6:
                return Arrays.copyOfRange(subFiles.get(1).versionCpu1app, 0, 7);
            case 7:
                return Arrays.copyOfRange(subFiles.get(2).versionCpu1app, 0, 7);
            case 3:
            default:
                return Arrays.copyOfRange(versionCpu1app, 0, 7);
        }
    }

    /**
     * Returns the one-byte array itself; only the ccoNin1 path of the file constructor branches on
     * its value.
     */
    public byte[] fileBitmap() {
        return fileBitmap;
    }

    /**
     * Follows the same bitmap-to-part mapping as staNin1CPU0().
     */
    public byte[] ccoNin1CPU0() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return Arrays.copyOfRange(versionCpu0, 0, 7);
        }

        switch (fileBitmap[0]) {
            case 3:
            case 5:
            case 7:
                return Arrays.copyOfRange(subFiles.get(0).versionCpu0, 0, 7);
            case 6:
            default:
                return Arrays.copyOfRange(versionCpu0, 0, 7);
        }
    }

    /**
     * Follows the same mapping as staNin1PZ(): second part for 3 and 7, first part for 6.
     */
    public byte[] ccoNin1PZ() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return versionPz;
        }

        switch (fileBitmap[0]) {
            case 3:
            case 7:
                return subFiles.get(1).versionPz;
            case 6:
                return subFiles.get(0).versionPz;
            case 5:
            default:
                return versionPz;
        }
    }

    /**
     * Follows the same mapping as staNin1CPU1link(): second part for 5 and 6, third part for 7.
     */
    public byte[] ccoNin1CPU1link() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return Arrays.copyOfRange(versionCpu1link, 0, 7);
        }

        switch (fileBitmap[0]) {
            case 5:
            case 6:
                return Arrays.copyOfRange(subFiles.get(1).versionCpu1link, 0, 7);
            case 7:
                return Arrays.copyOfRange(subFiles.get(2).versionCpu1link, 0, 7);
            case 3:
            default:
                return Arrays.copyOfRange(versionCpu1link, 0, 7);
        }
    }

    /**
     * Follows the same mapping as staNin1CPU1app().
     */
    public byte[] ccoNin1CPU1app() {
        if (FrameUtil.isEmpty(fileBitmap) || FrameUtil.isEmpty(subFiles)) {
            return Arrays.copyOfRange(versionCpu1app, 0, 7);
        }

        switch (fileBitmap[0]) {
            case 5:
            case 6:
                return Arrays.copyOfRange(subFiles.get(1).versionCpu1app, 0, 7);
            case 7:
                return Arrays.copyOfRange(subFiles.get(2).versionCpu1app, 0, 7);
            case 3:
            default:
                return Arrays.copyOfRange(versionCpu1app, 0, 7);
        }
    }

    /**
     * Labels the bitmap values with the combinations the getters above assume. For example, 6
     * names pz and cpu1, matching PZ in the first part and CPU1 in the second.
     */
    public String ccoNin1desc() {
        if (FrameUtil.isEmpty(fileBitmap)) {
            return ResourceUtil.getString(R.string.abnormal_file_parse);
        }
        switch (fileBitmap[0]) {
            case 3:
                return ResourceUtil.getString(R.string.upgrade_file_2in1_cpu0_pz);
            case 5:
                return ResourceUtil.getString(R.string.upgrade_file_2in1_cpu0_cpu1);
            case 6:
                return ResourceUtil.getString(R.string.upgrade_file_2in1_pz_cpu1);
            case 7:
                return ResourceUtil.getString(R.string.upgrade_file_3in1);
            default:
                return ResourceUtil.getString(R.string.upgrade_file_unidentified_nin1);
        }
    }

    /**
     * Prints sub-files through their own toString(). lengthInt decodes the length field with the
     * same bytes2Int call the parser uses for part sizes.
     */
    @Override
    public String toString() {
        return "UpgradeFile{" +
                "head=" + ConvertUtil.bytes2HexString(head) +
                ", length=" + ConvertUtil.bytes2HexString(length) +
                ", lengthInt=" + ConvertUtil.bytes2Int(length,0,4,false) +
                ", fileFlag=" + ConvertUtil.bytes2HexString(fileFlag) +
                ", chipType=" + ConvertUtil.bytes2HexString(chipType) +
                ", vendor=" + ConvertUtil.bytes2HexString(vendor) +
                ", crc=" + ConvertUtil.bytes2HexString(crc) +
                ", versionCpu0=" + ConvertUtil.bytes2HexString(versionCpu0) +
                ", versionPz=" + ConvertUtil.bytes2HexString(versionPz) +
                ", versionCpu1link=" + ConvertUtil.bytes2HexString(versionCpu1link) +
                ", versionCpu1app=" + ConvertUtil.bytes2HexString(versionCpu1app) +
                ", nIn1=" + subFiles +
                ", tail=" + ConvertUtil.bytes2HexString(tail) +
                '}';
    }
}
