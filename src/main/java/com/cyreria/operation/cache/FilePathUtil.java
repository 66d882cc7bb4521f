/*
 * Builds and prepares the on-disk paths the app writes under a single storage root: config files,
 * meter and sub-node lists, reading data, result files, reports, topology records and daily
 * monitor logs. Every directory constant is fixed once at class load from
 * FileCacheUtil.getExternalStoragePath(), but directories and files are created lazily by the
 * getters that hand out a path. Most getters create the directory, then create the file, and
 * return null after showing a toast if either step fails, so callers must null-check the result.
 * Several file names carry a minute stamp, and newestAmmeterFile finds the latest such file again
 * by name prefix.
 */
package com.cyreria.operation.cache;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.protocol.ResultSaveEnum;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Describe:
 * 定义文件路径或文件路径生成
 *
 */

public class FilePathUtil {
	/**
	 * Suffix added to most generated file names; the config getters check endsWith on it so a name
	 * that already has it is not given a second one.
	 */
	public static final String SPL_TAIL = ".txt";
	/**
	 * Evaluated once when the class loads, and every directory constant below is built from it, so
	 * a storage path that changes later is not picked up.
	 */
	public final static String SPL_ROOT = FileCacheUtil.getExternalStoragePath().concat("/SPL");
	private final static String SPL_CONCENTRATOR_DIR = SPL_ROOT.concat("/config");
	private final static String SPL_CONCENTRATOR_AMMETER_DIR = SPL_ROOT.concat("/ammeter");
	private final static String SPL_TRANSCRIBER_DIR = SPL_ROOT.concat("/transcriber");
	private final static String SPL_RESULT_DIR = SPL_ROOT.concat("/result");
	private final static String SPL_REPORT_DIR = SPL_ROOT.concat("/report");
	private final static String SPL_TOPOLOGY_DIR = SPL_ROOT.concat("/topology");
	private final static String SPL_CRASH_DIR = SPL_ROOT.concat("/crash");
	/**
	 * Lives inside the config directory; getBasicConfigFilePath creates it on demand, and
	 * is3761BasicExists only tests for it.
	 */
	private final static String SPL_COURTS_BASIC_FILE = SPL_CONCENTRATOR_DIR.concat("/").concat("集中器参数基准文件").concat(FilePathUtil.SPL_TAIL);
	private final static String SPL_MONITOR_DIR = SPL_ROOT.concat("/monitor");
	/**
	 * Suffix appended by getTopologyKey; for example an address 000000000000 gives the key
	 * 000000000000_topology.
	 */
	private final static String KEY_TOPOLOGY_PREFERENCE = "_topology";

	private FilePathUtil() {
	}

	/**
	 * 配置文件目录
	 *
	 * @return
	 */
	public static String getConfigFilesDir() {
		return SPL_CONCENTRATOR_DIR;
	}

	/**
	 * 拓扑记录根目录
	 *
	 * @return
	 */
	public static String getTopologyRecordRootDir() {
		return SPL_TOPOLOGY_DIR;
	}

	/**
	 * 唯一拓扑记录目录
	 *
	 * @param uuid
	 * @return
	 */
	public static String getTopologyRecordDirWithId(String uuid) {
		String configFilePath = SPL_TOPOLOGY_DIR.concat("/").concat(uuid);
		// On failure the path is set to null instead of returning early, so the single return
		// hands back either the full directory path or null.
		if (!FileCacheUtil.createOrExistsDir(configFilePath)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_file_topology));
			configFilePath = null;
		}
		return configFilePath;
	}

	/**
	 * 崩溃日志根目录
	 *
	 * @return
	 */
	public static String getSplCrashDir() {
		return SPL_CRASH_DIR;
	}

	/**
	 * 获取配置文件全路径
	 *
	 * @param configFileName -文件名称
	 * @return 000000000000.txt
	 */
	public static String getConfigFilePath(String configFileName) {
		if (!FileCacheUtil.createOrExistsDir(SPL_CONCENTRATOR_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// Both "abc" and "abc.txt" resolve to config/abc.txt, so callers may pass the name with or
		// without the suffix.
		if (configFileName.endsWith(FilePathUtil.SPL_TAIL)) {
			configFileName = SPL_CONCENTRATOR_DIR.concat("/").concat(configFileName);
		} else {
			configFileName = SPL_CONCENTRATOR_DIR.concat("/").concat(configFileName).concat(FilePathUtil.SPL_TAIL);
		}
		// createOrExistsFile is used here rather than createFileByDeleteOldFile, so repeated calls
		// for the same name return the same file.
		if (!FileCacheUtil.createOrExistsFile(configFileName)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_file_config));
			return null;
		}
		return configFileName;
	}

	public static String getBasicConfigFilePath() {
		if (!FileCacheUtil.createOrExistsFile(SPL_COURTS_BASIC_FILE)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		return SPL_COURTS_BASIC_FILE;
	}

	public static boolean is3761BasicExists() {
		// Only checks for the file; unlike getBasicConfigFilePath it makes no create call.
		return FileCacheUtil.isFileExists(SPL_COURTS_BASIC_FILE);
	}

	public static String get698ConfigFilePath(String configFileName) {
		if (!FileCacheUtil.createOrExistsDir(SPL_CONCENTRATOR_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// The suffix is added before "-698", so "abc" becomes "abc.txt" and the final path is
		// config/abc.txt-698, a name that does not end in SPL_TAIL.
		if (!configFileName.endsWith(FilePathUtil.SPL_TAIL)) {
			configFileName = configFileName.concat(FilePathUtil.SPL_TAIL);
		}
		configFileName = SPL_CONCENTRATOR_DIR.concat("/").concat(configFileName + "-698");
		if (!FileCacheUtil.createOrExistsFile(configFileName)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_file_config));
			return null;
		}

		return configFileName;
	}

	/**
	 * 获取电表信息文件路径
	 *
	 * @param concentratorAddress -集中器地址
	 * @return className@000000000000Point20:20:01.txt
	 */
	public static String getAmmetersFilePath(String concentratorAddress) {
		if (!FileCacheUtil.createOrExistsDir(SPL_CONCENTRATOR_AMMETER_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// 模块@集中器地址芯片信息在本地的存储路径
		String model = SPLApplication.spl().getString(R.string.model_measure_point);
		// The name is address, then the model text, then the minute stamp, then .txt, with no
		// separator; newestAmmeterFile depends on this layout because it matches on the
		// address-plus-model prefix.
		String filePath = SPL_CONCENTRATOR_AMMETER_DIR.concat("/").concat(concentratorAddress)
				.concat(model).concat(TimeUtil.getTime2CacheMinute()).concat(SPL_TAIL);
		// Failure here shows the measure-point error text, and null is returned.
		if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_file_measure_point));
			return null;
		}
		return filePath;
	}

	public static String getSubNodeFilePath(String concentratorAddress) {
		if (!FileCacheUtil.createOrExistsDir(SPL_CONCENTRATOR_AMMETER_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// 模块@集中器地址芯片信息在本地的存储路径
		String model = SPLApplication.spl().getString(R.string.model_subnode);
		// Same layout as getAmmetersFilePath, but with the model_subnode text, so the two kinds of
		// file in the ammeter directory differ only by that text; getSubNodeFileContent must use
		// the same resource to find them.
		String filePath = SPL_CONCENTRATOR_AMMETER_DIR.concat("/").concat(concentratorAddress)
				.concat(model).concat(TimeUtil.getTime2CacheMinute()).concat(SPL_TAIL);
		if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_file_measure_point));
			return null;
		}
		return filePath;
	}

	public static String getSubNodeFileContent(String concentratorAddress) {
		String model = SPLApplication.spl().getString(R.string.model_subnode);
		// When no matching file exists, newestAmmeterFile returns null and that null is passed
		// straight to readFile2String.
		return FileCacheUtil.readFile2String(newestAmmeterFile(concentratorAddress.concat(model)));
	}

	/**
	 * The newest file in the ammeter folder whose name starts with prefix, or null: the files are
	 * saved with a minute stamp after the prefix, and the stamps sort by time.
	 */
	private static String newestAmmeterFile(String prefix) {
		String newest = null;
		List<File> files = FileCacheUtil.listFilesInDir(SPL_CONCENTRATOR_AMMETER_DIR);
		// The files != null test in the loop condition makes a missing or unreadable directory
		// behave like an empty one.
		for (int i = 0; files != null && i < files.size(); i++) {
			String name = files.get(i).getName();
			// The name comparison is plain string order; for example, between the stamps 10:05 and
			// 09:59 the first differing character is '1' against '0', so the 10:05 file is kept.
			// The endsWith test skips any file without the .txt suffix.
			if (name.startsWith(prefix) && name.endsWith(SPL_TAIL) && (newest == null || name.compareTo(newest) > 0)) {
				newest = name;
			}
		}
		return newest == null ? null : SPL_CONCENTRATOR_AMMETER_DIR.concat("/").concat(newest);
	}

	/**
	 * 获取抄表数据路径
	 *
	 * @param time
	 * @return
	 */
	public static String getTranscriberFilePath(String time) {
		if (!FileCacheUtil.createOrExistsDir(SPL_TRANSCRIBER_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// The time string becomes the file name verbatim; getTranscriberSubNodeContent must be
		// given the same string to read it back.
		String filePath = SPL_TRANSCRIBER_DIR.concat("/").concat(time).concat(SPL_TAIL);
		if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file));
			return null;
		}
		return filePath;
	}

	public static String getTranscriberSubNodeContent(String time) {
		// Builds the same path as getTranscriberFilePath but neither creates the directory nor the
		// file before reading.
		return FileCacheUtil.readFile2String(SPL_TRANSCRIBER_DIR.concat("/").concat(time).concat(SPL_TAIL));
	}

	public static String getTranscriberExceptionPath() {
		if (!FileCacheUtil.createOrExistsDir(SPL_TRANSCRIBER_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// The name is fixed and createOrExistsFile keeps an existing file, so every call shares
		// one exception file.
		String filePath = SPL_TRANSCRIBER_DIR.concat("/").concat("exception").concat(SPL_TAIL);
		if (!FileCacheUtil.createOrExistsFile(filePath)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file));
			return null;
		}
		return filePath;
	}

	/**
	 * 获取电表信息内容
	 *
	 * @param concentratorAddress -集中器地址
	 * @return
	 */
	public static String getAmmetersFileContent(String concentratorAddress) {
		String model = SPLApplication.spl().getString(R.string.model_measure_point);
		return FileCacheUtil.readFile2String(newestAmmeterFile(concentratorAddress.concat(model)));
	}

	/**
	 * 获取拓扑测量读取文件全路径 （本地文件）
	 *
	 * @return 000000000000Topology20:20:01.txt
	 */
	public static String getResultTopologyFilePath(String concentratorAddress) {
		String tipContent = SPLApplication.spl().getString(R.string.fail_file_topology);
		// This wrapper and the four result getters after it differ only in the toast text and the
		// ResultSaveEnum value passed to getResultFilePath.
		return getResultFilePath(concentratorAddress, tipContent, ResultSaveEnum.TOPOLOGY);
	}

	/**
	 * 获取抄表读取文件全路径 （本地文件）
	 *
	 * @return 000000000000TransmitMeterL20:20:01.txt
	 */
	public static String getResultAmmeterReadingFilePath(String concentratorAddress) {
		String tipContent = SPLApplication.spl().getString(R.string.fail_file_read_wheel);
		return getResultFilePath(concentratorAddress, tipContent, ResultSaveEnum.READING_ROTATION);
	}

	/**
	 * 版本源路
	 *
	 * @param concentratorAddress -集中器地址
	 * @return
	 */
	public static String getResultVersionWatchFilePath(String concentratorAddress) {
		String tipContent = SPLApplication.spl().getString(R.string.fail_file_version);
		return getResultFilePath(concentratorAddress, tipContent, ResultSaveEnum.VERSION_WATCH);
	}

	/**
	 * 获取识别历史文件路径
	 *
	 * @param concentratorAddress -集中器地址
	 * @return 集中器地址到时间，精确到分钟，秒不要
	 */
	public static String getIdInformationFilePath(String concentratorAddress) {
		String tipContent = SPLApplication.spl().getString(R.string.fail_file_id_info);
		return getResultFilePath(concentratorAddress, tipContent, ResultSaveEnum.ID_INFORMATION);
	}

	/**
	 * 芯片状态保存路径
	 *
	 * @param concentratorAddress
	 * @return
	 */
	public static String getChipInformationFilePath(String concentratorAddress) {
		String tipContent = SPLApplication.spl().getString(R.string.fail_file_chip_info);
		return getResultFilePath(concentratorAddress, tipContent, ResultSaveEnum.CHIP_INFORMATION);
	}

	/**
	 * 载波的相信息文件
	 *
	 * @param concentratorAddress
	 * @return
	 */
	public static String getPhaseInformationFilePath(String concentratorAddress) {
		String tipContent = SPLApplication.spl().getString(R.string.fail_file_phase_info);
		return getResultFilePath(concentratorAddress, tipContent, ResultSaveEnum.PHASE_INFORMATION);
	}

	private static String getResultFilePath(String concentratorAddress, String tipContent, ResultSaveEnum treatmentType) {
		if (!FileCacheUtil.createOrExistsDir(SPL_RESULT_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// For example, an address 000000000000 with the topology save type gives
		// result/000000000000Topology plus the minute stamp plus .txt, as the Javadoc of
		// getResultTopologyFilePath shows.
		String filePath = SPL_RESULT_DIR.concat("/").concat(concentratorAddress).concat(treatmentType.getSaveType())
				.concat(TimeUtil.getTime2CacheMinute()).concat(SPL_TAIL);
		if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
			// A failure to create the file shows the caller's specific text; a directory failure
			// above shows the general folder error instead.
			ToastUtils.showShort(tipContent);
			return null;
		}
		return filePath;
	}

	/**
	 * 点测表文件路径
	 *
	 * @param meterFileRecord
	 * @return
	 */
	public static String getReportFilePath(String meterFileRecord) {
		if (!FileCacheUtil.createOrExistsDir(SPL_REPORT_DIR)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// The record string is used directly as the name prefix, followed by the minute stamp and
		// SPL_TAIL.
		String filePath = SPL_REPORT_DIR.concat("/").concat(meterFileRecord).concat(TimeUtil.getTime2CacheMinute()).concat(SPL_TAIL);
		if (!FileCacheUtil.createFileByDeleteOldFile(filePath)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file));
			return null;
		}
		return filePath;
	}

	public static String getResultDirPath() {
		return SPL_RESULT_DIR;
	}

	public static String getTopologyKey(String concentratorAddress) {
		return concentratorAddress.concat(KEY_TOPOLOGY_PREFERENCE);
	}

	public static String getMeterDir() {
		return SPL_CONCENTRATOR_AMMETER_DIR;
	}

	public static String getMonitorLogPath(String fileName) {
		// Logs are grouped into one subfolder per day, named JKQ_ followed by
		// TimeUtil.yearMonthDayCN().
		String timeSlices = "/JKQ_" + TimeUtil.yearMonthDayCN();
		String preDirs = SPL_MONITOR_DIR.concat(timeSlices);
		if (!FileCacheUtil.createOrExistsDir(preDirs)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		String filePath = preDirs.concat("/").concat(fileName).concat(SPL_TAIL);
		// Unlike the other getters, this failure returns null without a toast.
		if (!FileCacheUtil.createOrExistsFile(filePath)) return null;
		return filePath;
	}

	public static String getMonitorCsvPath(String fileName) {
		String timeSlices = "/JKQ_" + TimeUtil.yearMonthDayCN();
		String preDirs = SPL_MONITOR_DIR.concat(timeSlices);
		if (!FileCacheUtil.createOrExistsDir(preDirs)) {
			ToastUtils.showShort(SPLApplication.spl().getString(R.string.fail_create_file_folder));
			return null;
		}
		// Only the day folder is created here; the .csv file itself is left for the caller to
		// create.
		return preDirs.concat("/").concat(fileName).concat(".csv");
	}

	public static String getMonitorDir() {
		return SPL_MONITOR_DIR;
	}
}
