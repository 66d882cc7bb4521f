/*
 * Key names and int codes passed between pages, so that sender and receiver share one constant
 * rather than repeating literal strings.
 */
package com.cyreria.operation.constants;

/**
 * 目的：
 * 1). 解耦
 * 2). 防止页面跳转出错和降低调试难度
 */

public class SkipConstant {
    public static final String CHOOSE_TYPE = "choose_page_type";
    public static final String DATA_TOPOLOGY_RECORD = "topology_record";
    public static final String CONFIG_DIR = "config_file_dir";
    public static final String FILE_RESULT = "file_result";

    /**
     * Same text as ConcentratorConstant.ID, so values put under either constant land on the same
     * key.
     */
    public static final String KEY_CONCENTRATOR_ID = "concentrator_id";
    public static final String KEY_SERIAL_MODE = "serial_mode";
    public static final String KEY_TIME_DIFF = "time_read_time_diff";

    public static final String K_COURTS_ID = "courts_id";
    public static final String K_MODULE_ID = "h_module_address";
    public static final String K_DETECTION_TYPE = "detection_type";

    /**
     * Distinct ints 1 and 2, so the two detection kinds never compare equal.
     */
    public static final int V_DETECTION_PLC = 1;
    public static final int V_DETECTION_HPLC = 2;

    public static final int CHOOSE_ONLY = 1;

    /**
     * These four read_parameter keys differ only in suffix, and must stay distinct so that one
     * entry does not overwrite another.
     */
    public static final String KEY_READ_PARAMETER_TIMEOUT = "read_parameter_timeout";
    public static final String KEY_READ_PARAMETER_REDIAL = "read_parameter_redial";
    public static final String KEY_READ_PARAMETER_REDIAL_COUNT = "read_parameter_redial_count";
    public static final String KEY_READ_PARAMETER_NEXT_TYPE = "read_parameter_next_type";

    private SkipConstant() {
    }
}
