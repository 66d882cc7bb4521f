/*
 * Cache type code, plus the separators and key used for cached 3761 meter data held as text.
 */
package com.cyreria.operation.constants;

/**
 * 此类是数据缓存信息
 */
public class CacheConstant {

    private CacheConstant() {
    }

    // 缓存3761规约表计
    public static final int CACHE_3761_METER = 1;
    public static final String CACHE_LINE_SEPARATOR = "\n";
    public static final String CACHE_PARAM_SEPARATOR = ",";
    public static final String METER_MODE_KEY = "meter_mode_3761";

}
