/*
 * Writes received monitor frames into an Excel workbook through the jxl library, keeping one
 * workbook and one sheet in static fields that all methods share. createWorkbookSheet must run
 * first: it opens the file, creates the sheet and fills header row 0 with the resource column
 * titles followed by numbered columns. Callers then write one record per row with
 * writeMonitor2Csv, for example using getWorkbookRowNum as the next free row index, and finish
 * with close, which puts everything into the file. rcvNum and createCsvName supply a running
 * serial and a time-based file name without touching the workbook.
 */
package com.cyreria.operation.ui.monitor;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.debug.model.MonitorCsv;
import com.cyreria.operation.utils.ResourceUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * monitor工具类
 */
public class MonitorCsvUtil {

    private static final String TAG = "MonitorCsvUtil";
    /**
     * 接收序号，从0开始
     */
    private static AtomicLong RCV_NUM = new AtomicLong(0);

    /**
     * Assigned only by createWorkbookSheet and written out by close, so it stays null until a
     * sheet has been created.
     */
    private static WritableWorkbook mWritableWorkbook;

    /**
     * Target of every addCell call; it is the sheet at index 0 of the current workbook.
     */
    private static WritableSheet mWritableSheet;

    /**
     * Returns the current serial and then advances it, so the first call yields 0 and the next 1;
     * the AtomicLong keeps the values unique across threads.
     */
    public static long rcvNum() {
        return RCV_NUM.getAndIncrement();
    }

    /**
     * 创建Excel表格名称
     */
    public static String createCsvName() {
        // The name is the prefix plus the current hour, minute and second, so two names created
        // within the same second are equal.
        return "JKQ_" + new SimpleDateFormat("HH时mm分ss秒", Locale.CHINESE).format(new Date());
    }

    /**
     * 获取数据行总数
     */
    public static int getWorkbookRowNum() {
        // Counts rows up to the last one written, header included: with only the header present it
        // returns 1, which is the index the first record can use.
        return mWritableSheet.getRows();
    }

    /**
     * 将Monitor转成Csv写入
     *
     * @param row
     * @param monitorCsv {@link MonitorCsv}
     */
    public static void writeMonitor2Csv(int row, MonitorCsv monitorCsv) throws WriteException, IOException {
        // Columns are filled left to right from 0, so the eleven fixed fields take columns 0 to 10
        // and the item list starts at column 11.
        int column = 0;
        Label label_serial = new Label(column++, row, String.valueOf(monitorCsv.getSerial()));
        mWritableSheet.addCell(label_serial);

        Label label_rcvTime = new Label(column++, row, monitorCsv.getRcvTime());
        mWritableSheet.addCell(label_rcvTime);

        Label label_intervalStr = new Label(column++, row, String.valueOf(monitorCsv.intervalStr()));
        mWritableSheet.addCell(label_intervalStr);

        Label label_frameLength = new Label(column++, row, String.valueOf(monitorCsv.getFrameLength()));
        mWritableSheet.addCell(label_frameLength);

        // Masking with 0x0FF keeps only the low eight bits, so a value of -1 is written as 255
        // rather than as a negative number; the same holds for ntb and the diff value.
        Label label_rssi = new Label(column++, row, String.valueOf(monitorCsv.getRssi() & 0x0FF));
        mWritableSheet.addCell(label_rssi);

        Label label_ntb = new Label(column++, row, String.valueOf(monitorCsv.getNtb() & 0x0FF));
        mWritableSheet.addCell(label_ntb);

        Label label_diffValue = new Label(column++, row, String.valueOf(monitorCsv.getDiffValue() & 0x0FF));
        mWritableSheet.addCell(label_diffValue);

        Label label_frameType = new Label(column++, row, monitorCsv.getFrameType());
        mWritableSheet.addCell(label_frameType);

        Label label_changeableField = new Label(column++, row, monitorCsv.getChangeableField());
        mWritableSheet.addCell(label_changeableField);

        Label label_frameLoadFormat = new Label(column++, row, monitorCsv.getFrameLoadFormat());
        mWritableSheet.addCell(label_frameLoadFormat);

        Label label_frameContent = new Label(column++, row, monitorCsv.getFrameContent());
        mWritableSheet.addCell(label_frameContent);

        // The item list has variable length and shifts the four trailing columns: with three items
        // they fill columns 11 to 13 and the space field lands in column 14. A list that
        // FrameUtil.isEmpty reports as empty adds no columns.
        List<String> itemStrList = monitorCsv.getItemStrList();
        if (!FrameUtil.isEmpty(itemStrList)) {
            for (int i = 0; i < itemStrList.size(); i++) {
                Label label_item = new Label(column + i, row, itemStrList.get(i));
                mWritableSheet.addCell(label_item);
            }
            column += itemStrList.size();
        }

        Label label_space = new Label(column++, row, monitorCsv.getSpace());
        mWritableSheet.addCell(label_space);

        Label label_specialInfo = new Label(column++, row, monitorCsv.getSpecialInformation());
        mWritableSheet.addCell(label_specialInfo);

        Label label_loadCheck = new Label(column++, row, monitorCsv.getFrameLoadCheck());
        mWritableSheet.addCell(label_loadCheck);

        // The last label uses column without advancing it, because nothing follows; with three
        // items this is column 17.
        Label label_blockCheck = new Label(column, row, monitorCsv.getPhysicalBlockCheck());
        mWritableSheet.addCell(label_blockCheck);
    }

    /**
     * 写入结束并关闭
     */
    public static void close() {
        // write puts the added cells into the file and close then releases the workbook; a failure
        // in either step is printed and swallowed, so callers get no exception.
        try {
            mWritableWorkbook.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mWritableWorkbook.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建表单
     *
     * @param mFilePath  路径
     * @param sheetTitle 标题
     */
    public static void createWorkbookSheet(String mFilePath, String sheetTitle) throws WriteException, IOException {
        // Only when the file exists or can be created are the workbook and sheet fields assigned;
        // otherwise they keep whatever they held before and no header is written.
        if (FileCacheUtil.createOrExistsFile(mFilePath)) {
            mWritableWorkbook = Workbook.createWorkbook(FileCacheUtil.getFileByPath(mFilePath));
            //创建工作表
            mWritableSheet = mWritableWorkbook.createSheet(sheetTitle, 0);
            //添加表头字段
            String[] columns = ResourceUtil.getStringArrayRes(R.array.csv_monitor_column);
            int size = columns.length;
            for (int i = 0; i < size; i++) {
                // Header titles go in row 0, one per column, so record rows must start at 1.
                Label label = new Label(i, 0, columns[i]);
                mWritableSheet.addCell(label);
            }
            //添加编号列 1..17
            final int itemCount = 17;
            // The 17 numbered cells follow the resource titles; if the array held 11 titles, they
            // would fill columns 11 to 27.
            for (int j = 0; j < itemCount; j++) {
                Label label = new Label(size + j, 0, String.valueOf(j + 1));
                mWritableSheet.addCell(label);
            }
        }
    }
}
