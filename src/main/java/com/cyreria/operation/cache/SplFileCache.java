/*
 * Saves per-concentrator data to text files and reads it back. Configuration objects are
 * serialised to JSON. Measurement points, topology, readings, versions and ID, chip and phase
 * information are formatted by StringUtil, and report, log and topology-record text is written as
 * given. Each save method gets a target path from FilePathUtil (or the details directory below),
 * prepares the file through FileCacheUtil, then writes it, returning false or a ResultSave instead
 * of throwing. Most early exits also show a toast built from SPLApplication string resources.
 * Readers take the same id, so a file's path must stay identical between its save and get methods.
 */
package com.cyreria.operation.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.model.VersionStatisticsBean;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.MeterReadingInformation;
import com.cyreria.operation.protocol.dlt698.courts.Concentrator698;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3761.courts.ConcentratorSPL;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn03.AFN03F12;
import com.cyreria.operation.protocol.gdw3762.afn10.ChipInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.IdInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.PhaseInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.utils.PeripheralUtil;
import com.cyreria.operation.ui.debug.model.TopologyRecord;
import com.cyreria.operation.ui.debug.protocol3761.model.ResultSave;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.StringUtil;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplFileCache {
    /**
     * Both saveConcentratorDetailsString and getConcentratorDetails build id + ".txt" inside this
     * directory, so changing the layout means changing both methods together.
     */
    private static final String SPL_CONCENTRATOR_DETAILS_DIR =
            FilePathUtil.SPL_ROOT + "/details";

    /**
     * 保存 集中器配置文件
     *
     * @param id           集中器ID地址
     * @param concentrator 集中器配置类
     * @return 是否保存成功
     */
    public static boolean saveAsConcentratorConfigFile(String id, ConcentratorSPL concentrator) {
        // A null config, or one whose own concentrator ID is empty, is rejected before any path is
        // resolved. The file location is still derived from the id argument, not from the object's
        // ID.
        if (concentrator == null) {
            return false;
        }
        if (TextUtils.isEmpty(concentrator.getConcentratorId())) {
            return false;
        }
        String cfgPath = FilePathUtil.getConfigFilePath(id);
        if (TextUtils.isEmpty(cfgPath)) {
            return false;
        }
        // This is serialised with a fresh Gson, whereas the basic config below goes through
        // JsonUtil, so whatever reads this file must accept Gson's JSON output.
        return FileCacheUtil.writeFileFromString(cfgPath, new Gson().toJson(concentrator));
    }

    /**
     * 保存 输入的 基础配置为配置文件
     *
     * @param concentrator 大集中配置
     * @return 是否保存成功
     */
    public static boolean saveInputAsBasicConfigFile(ConcentratorSPL concentrator) {
        // Only null is rejected here, with no ID check, because the basic config lives at one
        // fixed path that takes no id.
        if (concentrator == null) return false;
        String filePath = FilePathUtil.getBasicConfigFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return FileCacheUtil.writeFileFromString(filePath,
                JsonUtil.obj2String(concentrator));
    }

    /**
     * 从缓存中获取 基础配置
     *
     * @return 大集中配置
     */
    public static ConcentratorSPL getInputBasicConfigFile() {
        String filePath = FilePathUtil.getBasicConfigFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        String configStr = FileCacheUtil.readFile2String(filePath);
        if (TextUtils.isEmpty(configStr)) {
            return null;
        }
        // The anonymous TypeToken subclass carries the ConcentratorSPL type to JsonUtil. A missing
        // path or an empty file returns null rather than an empty config, so callers must
        // null-check.
        return JsonUtil.fromJsonType(configStr,
                new TypeToken<ConcentratorSPL>() {
                });
    }

    /**
     * 保存 698集中器配置文件
     *
     * @param id          集中器ID地址
     * @param concentrator 集中器配置类
     * @return 是否保存成功
     */
    public static boolean saveAs698ConfigFile(String id, Concentrator698 concentrator) {
        if (concentrator == null) {
            return false;
        }
        // The object is checked through getId while the path comes from the id argument. This
        // mirrors saveAsConcentratorConfigFile but uses the 698 path and JsonUtil serialisation.
        if (TextUtils.isEmpty(concentrator.getId())) {
            return false;
        }
        String cfgPath = FilePathUtil.get698ConfigFilePath(id);
        if (TextUtils.isEmpty(cfgPath)) {
            return false;
        }
        return FileCacheUtil.writeFileFromString(cfgPath, JsonUtil.obj2String(concentrator));
    }

    /**
     * 将字符串保存为配置文件
     *
     * @param id        集中器ID地址
     * @param configStr json字符串格式的配置
     * @return 是否保存成功
     */
    public static boolean saveTextAsConfigFile(String id, String configStr) {
        // The string is written verbatim without being parsed, so malformed JSON is stored as is.
        // It targets the same path as saveAsConcentratorConfigFile.
        if (TextUtils.isEmpty(configStr)) {
            return false;
        }
        String cfgPath = FilePathUtil.getConfigFilePath(id);
        if (TextUtils.isEmpty(cfgPath)) {
            return false;
        }
        return FileCacheUtil.writeFileFromString(cfgPath, configStr);
    }

    /**
     * 获取配置文件的存放地址
     *
     * @return 配置文件的存放地址
     */
    public static String getConfigFilesDir() {
        return FilePathUtil.getConfigFilesDir();
    }

    /**
     * 保存 获取到的特定集中器表点信息
     *
     * @param id     集中器ID地址
     * @param points 表点列表
     * @return 是否保存成功
     */
    public static boolean saveConcentratorAmmeters(String id, List<AmmeterPoint> points) {
        // An empty id and an empty list each stop with their own toast before any file is touched.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_courts_address));
            return false;
        }
        if (FrameUtil.isEmpty(points)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_measure_point_info));
            return false;
        }
        // The file is prepared by createFileByDeleteOldFile before writing, and a false result
        // stops with a toast. saveMeasurePointForExcel and saveConcentratorAmmeterString use this
        // same path, so whichever ran last decides whether getConcentratorAmmeters sees JSON or
        // display text.
        String filePath = FilePathUtil.getAmmetersFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_measure_point));
            return false;
        }
        return FileCacheUtil.writeFileFromString(filePath,
                new Gson().toJson(points));
    }

    /**
     * 保存 获取到的特定集中器表点信息，用于导出到 excel
     *
     * @param id     集中器地址
     * @param points 测量点列表
     * @return 是否成功保存
     */
    public static boolean saveMeasurePointForExcel(String id, List<AmmeterPoint> points) {
        // The path and file preparation match saveConcentratorAmmeters, but the content is
        // StringUtil.ammeter2String text rather than Gson JSON. The id is not checked here.
        if (FrameUtil.isEmpty(points)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_measure_point_info));
            return false;
        }
        String filePath = FilePathUtil.getAmmetersFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_measure_point));
            return false;
        }
        return FileCacheUtil.writeFileFromString(filePath,
                StringUtil.ammeter2String(points));
    }

    /**
     * 保存 可以直接展示的 字符串 到文件
     *
     * @param id          集中器ID地址
     * @param ammeterDesc 集中器表点可直接展示 的 信息
     * @return 保存结果
     */
    public static ResultSave saveConcentratorAmmeterString(
            String id, String ammeterDesc) {
        // Once the content is present and the file is prepared, the returned object gets setSuc
        // from the final write and the path that was written to before it is returned.
        ResultSave msg = new ResultSave();
        if (TextUtils.isEmpty(ammeterDesc)) {
            msg.setSucAndError(false,
                    SPLApplication.spl().getString(R.string.empty_measure_point_info));
            return msg;
        }
        String filePath = FilePathUtil.getAmmetersFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            msg.setSucAndError(false,
                    SPLApplication.spl().getString(R.string.fail_file_measure_point));
            return msg;
        }
        msg.setSuc(FileCacheUtil.writeFileFromString(filePath, ammeterDesc));
        msg.setPath(filePath);
        return msg;
    }

    /**
     * 获取 集中器缓存的所有表点信息。
     *
     * @param id 集中器地址
     * @return 表点信息字符串
     */
    public static String getConcentratorAmmeters(String id) {
        // FilePathUtil resolves and reads the ammeters file for this id, and the content is in
        // whichever format the last save used.
        return FilePathUtil.getAmmetersFileContent(id);
    }

    /**
     * 保存 集中器子节点信息
     *
     * @param id          集中器ID地址
     * @param nodeListStr 子节点信息列表字符串
     * @return 是否成功保存
     */
    public static boolean saveConcentratorSubNodeString(String id, String nodeListStr) {
        // This shares the sub-node path with saveTranscriberNodeList, so for the same id each
        // method writes to the file the other uses.
        if (TextUtils.isEmpty(nodeListStr)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_measure_point_info));
            return false;
        }
        String filePath = FilePathUtil.getSubNodeFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_measure_point));
            return false;
        }
        return FileCacheUtil.writeFileFromString(filePath, nodeListStr);
    }

    /**
     * 获取子节点信息 字符串。
     *
     * @param id 集中器ID地址
     * @return null 或 子节点信息列表字符串。
     */
    public static String getConcentratorSubNodes(String id) {
        return FilePathUtil.getSubNodeFileContent(id);
    }

    /**
     * 保存 专用抄表器扫描出的 子节点 列表到文件
     *
     * @param id          抄表器ID地址
     * @param nodeListStr 子节点信息列表字符串
     * @return 保存结果
     */
    public static ResultSave saveTranscriberNodeList(String id, String nodeListStr) {
        // As in saveConcentratorAmmeterString, the ResultSave carries the write result and the
        // sub-node file path.
        ResultSave msg = new ResultSave();
        if (TextUtils.isEmpty(nodeListStr)) {
            msg.setSucAndError(false,
                    SPLApplication.spl().getString(R.string.empty_measure_point_info));
            return msg;
        }
        String filePath = FilePathUtil.getSubNodeFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            msg.setSucAndError(false,
                    SPLApplication.spl().getString(R.string.fail_file_measure_point));
            return msg;
        }
        msg.setSuc(FileCacheUtil.writeFileFromString(filePath, nodeListStr));
        msg.setPath(filePath);
        return msg;
    }

    /**
     * 获取 专用抄表器扫描出的 子节点 列表
     *
     * @param id 抄表器ID地址
     * @return 扫描出的 子节点 列表
     */
    public static String getTranscriberNodeList(String id) {
        // This reads through getTranscriberSubNodeContent, a different FilePathUtil call from the
        // one getConcentratorSubNodes uses.
        return FilePathUtil.getTranscriberSubNodeContent(id);
    }

    /**
     * 保存 扫描抄表器 存在 错误码的设备
     *
     * @param content 扫描抄表器 存在 错误码的设备 信息
     * @return 是否成功保存
     */
    public static boolean saveTranscriberExceptionMsg(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_subnode_info));
            return false;
        }
        String savePath = FilePathUtil.getTranscriberExceptionPath();
        if (!TextUtils.isEmpty(savePath)) {
            // Every entry is appended to one shared exception file whose path has no id, and the
            // trailing newline keeps each entry on its own line. An empty path returns false
            // without a toast.
            return FileCacheUtil.writeFileFromString(savePath, content + "\n", true);
        }
        return false;
    }

    /**
     * 保存 获取到的 集中器详情 到 SPL_CONCENTRATOR_DETAILS_DIR 的 id.txt 文件
     *
     * @param id      集中器ID地址
     * @param content 集中器详情 信息
     * @return 是否保存成功
     */
    public static boolean saveConcentratorDetailsString(String id, String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_measure_point_info));
            return false;
        }
        // The details directory is created on demand because its path is built here rather than by
        // FilePathUtil. For example, id "0001" gives SPL_ROOT/details/0001.txt.
        if (!FileCacheUtil.createOrExistsDir(SPL_CONCENTRATOR_DETAILS_DIR)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_create_file_folder));
            return false;
        }
        String filePath = SPL_CONCENTRATOR_DETAILS_DIR + "/"
                + id + ".txt";
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_measure_point));
            return false;
        }
        return FileCacheUtil.writeFileFromString(filePath, content);
    }

    /**
     * 保存 获取到的拓扑信息 到 txt 文件
     *
     * @param id           集中器地址
     * @param resultNodes  集中器所得到的拓扑结果信息
     * @param offlinePoint 离线测量点信息
     * @return 是否保存成功
     */
    public static boolean saveResultTopology(
            String id,
            List<NodeInformation> resultNodes,
            ArrayList<RotationPoint> offlinePoint) {
        // An empty topology list aborts with a toast. An empty offline list does not abort and
        // only skips the second write.
        if (FrameUtil.isEmpty(resultNodes)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_topology_list));
            return false;
        }
        String filePath = FilePathUtil.getResultTopologyFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_topology));
            return false;
        }
        boolean isSuc = FileCacheUtil.writeFileFromString(
                filePath,
                StringUtil.node2TopologyString(resultNodes));
        // Offline points are appended after the topology text in the same file. Because isSuc
        // comes first in the &&, a failed first write skips the append and returns false. With no
        // offline points, the first write's result is returned.
        if (FrameUtil.isEmpty(offlinePoint)) {
            return isSuc;
        }
        String rp = StringUtil.offlinePoints2String(offlinePoint);
        return isSuc && FileCacheUtil.writeFileFromString(filePath, rp,
                true);
    }

    /**
     * 保存 获取到的抄表结果 到 txt 文件
     *
     * @param id                 集中器地址
     * @param resultPoints       已抄表测量点信息
     * @param rotationReadingMsg 其它抄表信息
     * @return 是否保存成功
     */
    public static boolean saveResultRotationReadings(
            String id,
            List<RotationPoint> resultPoints,
            MeterReadingInformation rotationReadingMsg) {
        // At least one read point is required. The MeterReadingInformation is passed straight to
        // the formatter and is not checked here.
        if (FrameUtil.isEmpty(resultPoints)) {
            ToastUtils.showShort(SPLApplication.spl().getString(R.string.empty_read_wheel_list));
            return false;
        }
        String filePath = FilePathUtil.getResultAmmeterReadingFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_read_wheel));
            return false;
        }
        return FileCacheUtil.writeFileFromString(
                filePath, StringUtil.point2RotationReadingString(resultPoints,
                        rotationReadingMsg));
    }

    /**
     * 保存 集中器所探测到的软件版本信息 到 txt 文件
     *
     * @param id                        集中器地址
     * @param nodesResult               节点信息
     * @param concentratorVersionResult 集中器版本信息
     * @return 是否保存成功
     */
    public static boolean saveResultWatchVersion(
            String id,
            List<RotationPoint> nodesResult,
            List<VersionStatisticsBean> concentratorVersionResult) {
        // The file is prepared before any content check, so it is recreated even when no node
        // versions follow.
        String filePath = FilePathUtil.getResultVersionWatchFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_version));
            return false;
        }
        boolean isSuc = FileCacheUtil.writeFileFromString(
                filePath,
                StringUtil.versionStatistics2String(concentratorVersionResult));
        // Concentrator version statistics are written first. An empty node list shows a toast but
        // still returns the first write's result.
        if (FrameUtil.isEmpty(nodesResult)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.empty_version_list));
            return isSuc;
        }
        // The append call is placed before "&& isSuc", so node versions are appended even when the
        // statistics write failed, though the method then returns false.
        return FileCacheUtil.writeFileFromString(
                filePath,
                StringUtil.point2WatchVersionString(nodesResult),
                true) && isSuc;
    }

    /**
     * 保存 获取的集中器 ID 信息
     *
     * @param id               集中器地址
     * @param concentratorInfo 集中器信息
     * @param moduleInfo       模块信息
     * @return 是否保存成功
     */
    public static boolean saveIdInformation(
            String id,
            AFN03F12 concentratorInfo,
            List<IdInformation> moduleInfo) {
        // Concentrator and module information are combined into one text by StringUtil and written
        // in a single pass. Neither argument is checked here.
        String filePath = FilePathUtil.getIdInformationFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_id_info));
            return false;
        }
        return FileCacheUtil.writeFileFromString(
                filePath,
                StringUtil.idInformation2String(concentratorInfo, moduleInfo));
    }

    /**
     * 保存 获取的集中器 芯片 信息
     *
     * @param id            集中器地址
     * @param chipInfoList  芯片信息
     * @return 是否保存成功
     */
    public static boolean saveChipInformation(
            String id,
            List<ChipInformation> chipInfoList) {
        // This follows the same prepare-then-write steps as saveIdInformation, with its own path
        // and failure toast.
        String filePath = FilePathUtil.getChipInformationFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_chip_info));
            return false;
        }
        return FileCacheUtil.writeFileFromString(
                filePath,
                StringUtil.chipInformation2String(chipInfoList));
    }

    /**
     * 保存 获取的集中器 相位 信息
     *
     * @param id            集中器地址
     * @param phaseInfoList 相位信息
     * @return 是否保存成功
     */
    public static boolean savePhaseInformation(
            String id,
            List<PhaseInformation> phaseInfoList) {
        // Phase information follows the same prepare-then-write steps, and the list is handed to
        // the formatter unchecked.
        String filePath = FilePathUtil.getPhaseInformationFilePath(id);
        if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
            ToastUtils.showShort(
                    SPLApplication.spl().getString(R.string.fail_file_phase_info));
            return false;
        }
        return FileCacheUtil.writeFileFromString(
                filePath,
                StringUtil.phaseInformation2String(phaseInfoList));
    }

    /**
     * 保存 报告信息 到 报告文件
     */
    public static boolean saveReportMsg(
            String fileName,
            String msg) {
        // The file name becomes a path under the report location via FilePathUtil. An empty path
        // returns false with no toast, and msg is written without a content check.
        String filePath = FilePathUtil.getReportFilePath(fileName);
        if (TextUtils.isEmpty(filePath)) return false;
        return FileCacheUtil.writeFileFromString(
                filePath,
                msg);
    }

    /**
     * 保存 获得到的拓扑记录，以追加方式写入记录文本。
     *
     * @param id     ID地址
     * @param record 拓扑记录实体
     * @return 是否成功保存
     */
    public static boolean saveTopologyRecordForWeb(String id, TopologyRecord record) {
        // Records with the same start time share one file named from that time in seconds plus "_"
        // and the id. createOrExistsFile keeps an existing file, so each call appends another
        // record string instead of starting over.
        if (TextUtils.isEmpty(id)) return false;
        String recordDir = FilePathUtil.getTopologyRecordDirWithId(id);
        if (TextUtils.isEmpty(recordDir)) return false;
        String fileName = TimeUtil.getSecondTimeNoSymbol(record.getGetStartTime())
                + "_" + id;
        String fP = recordDir + "/" + fileName + ".txt";
        if (!FileCacheUtil.createOrExistsFile(fP)) {
            return false;
        }
        return FileCacheUtil.writeFileFromString(
                fP,
                record.toRecordString(), true);
    }

    /**
     * 保存 获得到的拓扑记录。
     *
     * @param id     ID地址
     * @param record 拓扑记录实体
     * @return 是否成功保存
     */
    public static boolean saveTopologyRecord(String id, TopologyRecord record) {
        if (TextUtils.isEmpty(id)) return false;
        String recordDir = FilePathUtil.getTopologyRecordDirWithId(id);
        if (TextUtils.isEmpty(recordDir)) return false;
        // Here the file is named id-time.txt from getTime, and the record is stored as JSON
        // without the append flag, unlike the appended text lines of saveTopologyRecordForWeb.
        String fileName = String.valueOf(record.getTime());
        String fP = recordDir + "/" + id + "-" + fileName + ".txt";
        if (!FileCacheUtil.createOrExistsFile(fP)) {
            return false;
        }
        return FileCacheUtil.writeFileFromString(
                fP,
                JsonUtil.obj2String(record));
    }

    /**
     * 获取 集中器详细信息。
     *
     * @param id 集中器地址
     * @return 集中器详细信息
     */
    public static String getConcentratorDetails(String id) {
        // This builds exactly the path that saveConcentratorDetailsString writes for the same id.
        return FileCacheUtil.readFile2String(SPL_CONCENTRATOR_DETAILS_DIR + "/"
                + id + ".txt");
    }

    /**
     * 获取 结果文件列表
     *
     * @return 结果文件列表
     */
    public static List<File> getResultFileList() {
        return FileCacheUtil.listFilesInDir(FilePathUtil.getResultDirPath());
    }

    //构建保存的文件路径
    private static String createSaveFilePath(String dirPath, String identifier) {
        // Joins the directory, the identifier and TimeUtil.getTime2Day() with a literal '+'
        // between identifier and day, so an identifier maps to a new name only when the day string
        // changes.
        return dirPath + "/" + identifier + "+" + TimeUtil.getTime2Day() + ".txt";
    }

    /**
     * 追加 日志记录到 指定的文件中
     *
     * @param file 日志文件
     * @param msg  日志记录
     * @return 是否保存成功
     */
    public static boolean saveMonitorLog(String file, String msg) {
        // A newline is put before the message only when the file already has content, so entries
        // are separated without a leading blank line. A length of 0 or less gets the bare message.
        String ms = FileCacheUtil.getFileLength(file) > 0L ? "\n"
                + msg : msg;
        return FileCacheUtil.writeFileFromString(file, ms, true);
    }

    /**
     * 保存 外设检测信息 到 报告文件
     *
     * @param recordFile 记录名称
     * @param type       外设类型标识
     * @param idCode     设备编号
     * @param note       保存的内容
     */
    public static boolean savePeripheralDetectionMsg(
            String recordFile,
            byte type,
            byte idCode,
            String note) {
        // PeripheralUtil derives the report file name from the record name and the two identifying
        // bytes, and the note is written there without the append flag.
        String fn = PeripheralUtil.getReportFileName(recordFile, type, idCode);
        String createFP = FilePathUtil.getReportFilePath(fn);
        if (TextUtils.isEmpty(createFP)) return false;
        return FileCacheUtil.writeFileFromString(createFP, note);
    }

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private SplFileCache() {}
}
