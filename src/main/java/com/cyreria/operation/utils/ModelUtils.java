package com.cyreria.operation.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.peripheral.model.PeripheralFunctionMenu;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.model.HomeMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers that build the menu lists shown by the debug and peripheral screens, and that
 * translate vendor codes and frequency values for display.
 */
public class ModelUtils {

    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private ModelUtils() {
    }

    /**
     * Pairs each image id with the name at the same index, in array order, so ids {a, b, c} and
     * names {x, y, z} give three entries: (x, a), (y, b), (z, c). Invalid input never throws: it
     * always yields an empty, modifiable list.
     */
    public static List<HomeMenu> convertRes2TextImageList(int[] mGridViewImageIds, String[] mGridViewItemName) {
        List<HomeMenu> list = new ArrayList<>();
        // If either array is missing or empty, an empty list is returned quietly, with no toast.
        if (null == mGridViewImageIds || mGridViewImageIds.length == 0 || FrameUtil.isEmpty(mGridViewItemName)) {
            return list;
        }

        // Arrays of different lengths are rejected as a whole rather than cut to the shorter one.
        // The user sees a short toast saying the lengths do not match, and the caller gets an
        // empty list.
        if (mGridViewImageIds.length != mGridViewItemName.length) {
            ToastUtils.showShort("图标长度和标题长度不符");
            return list;
        }

        for (int i = 0; i < mGridViewImageIds.length; i++) {
            // Every entry gets function byte 0, so menus built here cannot be told apart by
            // function code, only by position, title or image.
            list.add(new HomeMenu((byte)0, mGridViewItemName[i], mGridViewImageIds[i]));
        }

        return list;
    }

    /**
     * Matches the code exactly and case-sensitively against fixed two-letter codes and returns the
     * matching localized vendor string. HI and HR share one string, and PE is the only code also
     * accepted in lower case ("pe"). A null or empty code gives "".
     */
    public static String moduleVendorCodeDes(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        if (code.equals("XJ")) {
            return ResourceUtil.getString(R.string.vendor_xj);
        } else if (code.equals("ES")) {
            return ResourceUtil.getString(R.string.vendor_es);
        } else if (code.equals("HI") || code.equals("HR")) {
            return ResourceUtil.getString(R.string.vendor_hi_hr);
        } else if (code.equals("pe") || code.equals("PE")) {
            return ResourceUtil.getString(R.string.vendor_pe);
        } else if (code.equals("QJ")) {
            return ResourceUtil.getString(R.string.vendor_qj);
        } else if (code.equals("YM")) {
            return ResourceUtil.getString(R.string.vendor_ym);
        } else if (code.equals("TX")) {
            return ResourceUtil.getString(R.string.vendor_tx);
        } else if (code.equals("SX")) {
            return ResourceUtil.getString(R.string.vendor_sx);
        } else if (code.equals("WS")) {
            return ResourceUtil.getString(R.string.vendor_ws);
        } else if (code.equals("HF")) {
            return ResourceUtil.getString(R.string.vendor_hf);
        } else if (code.equals("LX")) {
            return ResourceUtil.getString(R.string.vendor_lx);
        } else if (code.equals("JH")) {
            return ResourceUtil.getString(R.string.vendor_jh);
        } else if (code.equals("HX")) {
            return ResourceUtil.getString(R.string.vendor_hx);
        } else if (code.equals("NL")) {
            return ResourceUtil.getString(R.string.vendor_nl);
        } else if (code.equals("TC")) {
            return ResourceUtil.getString(R.string.vendor_tc);
        } else if (code.equals("GD")) {
            return ResourceUtil.getString(R.string.vendor_gd);
        } else if (code.equals("FC")) {
            return ResourceUtil.getString(R.string.vendor_fc);
        } else if (code.equals("LH")) {
            return ResourceUtil.getString(R.string.vendor_lh);
        } else if (code.equals("NR")) {
            return ResourceUtil.getString(R.string.vendor_nr);
        } else if (code.equals("ZW")) {
            return ResourceUtil.getString(R.string.vendor_zw);
        } else if (code.equals("ZC")) {
            return ResourceUtil.getString(R.string.vendor_zc);
        } else if (code.equals("HZ")) {
            return ResourceUtil.getString(R.string.vendor_hz);
        } else if (code.equals("JR")) {
            return ResourceUtil.getString(R.string.vendor_jr);
        } else if (code.equals("NK")) {
            return ResourceUtil.getString(R.string.vendor_nk);
        } else if (code.equals("KD")) {
            return ResourceUtil.getString(R.string.vendor_kd);
        } else if (code.equals("FF")) {
            return ResourceUtil.getString(R.string.vendor_ff);
        } else {
            // An unknown code is returned as-is inside full-width parentheses, so "AB" becomes
            // "（AB）". The caller therefore always gets text to show, even for a vendor with no
            // entry.
            return "（" + code + "）";
        }
    }

    // Maps a displayed frequency index to the real frequency value
    public static int replaceRealFrequency(int frequency) {
        // Maps 0→0, 1→1, 2→6 and 3→4. Every other input, including negatives and 4 or more, falls
        // through to 2.
        if (frequency == 0) {
            return 0;
        } else if (1 == frequency) {
            return 1;
        } else if (2 == frequency) {
            return 6;
        } else if (3 == frequency) {
            return 4;
        }
        return 2;
    }

    // Maps a real frequency value back to its displayed index
    public static int replaceShowFrequency(int frequency) {
        // Reverses only 6→2 and 4→3, and keeps 0 and 1 as they are. Every other value, including
        // 2, gives index 1. So a round trip is not always exact: index 4 becomes real 2 here, and
        // real 2 shows as index 1.
        if (frequency == 0) {
            return 0;
        } else if (1 == frequency) {
            return 1;
        } else if (6 == frequency) {
            return 2;
        } else if (4 == frequency) {
            return 3;
        }
        return 1;
    }

    /**
     * Builds nine peripheral entries in a fixed order, each keyed by its Function0 code and labeled
     * from the given context's resources. All nine share the same icon, so the label is what tells
     * them apart on screen.
     */
    public static List<PeripheralFunctionMenu> peripheralMenu(Context context) {
        List<PeripheralFunctionMenu> list = new LinkedList<>();
        list.add(new PeripheralFunctionMenu(Function0.QUERY.code(),
                ResourceUtil.getString(context, R.string.sx_main_peripheral_param_get),
                R.mipmap.debug_hplc_chip));
        list.add(new PeripheralFunctionMenu(Function0.SET.code(),
                ResourceUtil.getString(context, R.string.sx_main_peripheral_param_set),
                R.mipmap.debug_hplc_chip));

        list.add(new PeripheralFunctionMenu(Function0.DETECTION_HPLC.code(),
                ResourceUtil.getString(context, R.string.detection_hplc),
                R.mipmap.debug_hplc_chip));
        list.add(new PeripheralFunctionMenu(Function0.DETECTION_CONSISTENCY.code(),
                ResourceUtil.getString(context, R.string.carrier_detection_hplc_protocol),
                R.mipmap.debug_hplc_chip));
        list.add(new PeripheralFunctionMenu(Function0.DETECTION_NETWORK_DEBUG.code(),
                ResourceUtil.getString(context, R.string.detection_network_virtual_courts),
                R.mipmap.debug_hplc_chip));
        list.add(new PeripheralFunctionMenu(Function0.DETECTION_NETWORK_COURTS.code(),
                ResourceUtil.getString(context, R.string.detection_network_connect_courts),
                R.mipmap.debug_hplc_chip));
        list.add(new PeripheralFunctionMenu(Function0.DETECTION_MONITOR.code(),
                ResourceUtil.getString(context, R.string.detection_network_monitor),
                R.mipmap.debug_hplc_chip));

        list.add(new PeripheralFunctionMenu(Function0.ONLINE_UPGRADE.code(),
                ResourceUtil.getString(context, R.string.upgrade_online),
                R.mipmap.debug_hplc_chip));
        list.add(new PeripheralFunctionMenu(Function0.PLC_UPGRADE.code(),
                ResourceUtil.getString(context, R.string.upgrade_module_spl),
                R.mipmap.debug_hplc_chip));
        return list;
    }

    /**
     * Builds the five station debug entries, each keyed by its FuncHPLC function code and paired
     * with its own label and icon, in the order they are added.
     */
    public static List<HomeMenu> debugHomeCourtsMenu(Context context) {
        List<HomeMenu> list = new ArrayList<>();

        list.add(new HomeMenu(FuncHPLC.COURTS_MEASURE_POINT_GET.func(),
                ResourceUtil.getString(context, R.string.debug_courts_read_meter),
                R.mipmap.debug_courts_read_meter));

        list.add(new HomeMenu(FuncHPLC.COURTS_PARAMETER_ONE_KEY.func(),
                ResourceUtil.getString(context, R.string.debug_courts_parameter_one_key),
                R.mipmap.debug_courts_parameter_one_key));

        list.add(new HomeMenu(FuncHPLC.COURTS_TERMINAL_INFO.func(),
                ResourceUtil.getString(context, R.string.debug_courts_terminal_information),
                R.mipmap.debug_courts_terminal_information));

        list.add(new HomeMenu(FuncHPLC.COURTS_MEASURE_POINT_WRITE.func(),
                ResourceUtil.getString(context, R.string.debug_courts_write_meter),
                R.mipmap.debug_courts_write_meter));

        list.add(new HomeMenu(FuncHPLC.COURTS_PARAMETER_COMPARISION.func(),
                ResourceUtil.getString(context, R.string.debug_courts_comparison_courts),
                R.mipmap.debug_courts_comparison_courts));

        return list;
    }


    /**
     * Builds thirteen HPLC debug entries, then cuts entries from the tail depending on the
     * connection state held by ClientManager. The order of the last three entries matters.
     */
    public static List<HomeMenu> debugHomeHplcMenu(Context context) {

        List<HomeMenu> list = new ArrayList<>();

        list.add(new HomeMenu(FuncHPLC.HPLC_SUBNODE_GET.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_read_node),
                R.mipmap.debug_hplc_read_subnode));

        list.add(new HomeMenu(FuncHPLC.HPLC_TOPOLOGY.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_topology),
                R.mipmap.debug_hplc_read_topology));

        list.add(new HomeMenu(FuncHPLC.HPLC_CONCURRENT_READ.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_concurrent_read),
                R.mipmap.debug_hplc_concurrent_read));

        list.add(new HomeMenu(FuncHPLC.HPLC_FREQUENCY.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_frequency),
                R.mipmap.debug_hplc_frequency));

        list.add(new HomeMenu(FuncHPLC.HPLC_PHASE.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_phase),
                R.mipmap.debug_hplc_phase));

        list.add(new HomeMenu(FuncHPLC.HPLC_CHIP.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_chip),
                R.mipmap.debug_hplc_chip));

        list.add(new HomeMenu(FuncHPLC.HPLC_MODULE_ID.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_module_id),
                R.mipmap.debug_hplc_module_id));

        list.add(new HomeMenu(FuncHPLC.HPLC_VERSION_PAGE.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_version_page),
                R.mipmap.debug_hplc_version_page));

        list.add(new HomeMenu(FuncHPLC.HPLC_MULTI_NET.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_multi_net),
                R.mipmap.debug_hplc_multi_net));

        list.add(new HomeMenu(FuncHPLC.HPLC_COMPARISON_RECORD.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_comparison_record),
                R.mipmap.debug_hplc_comparison_record));

        // This entry reuses the write-meter icon from the station menu. It is the first of the
        // last three entries; the protocol check below removes it.
        list.add(new HomeMenu(FuncHPLC.HPLC_SUBNODE_ADD.func(),
                ResourceUtil.getString(context, R.string.add_subnode),
                R.mipmap.debug_courts_write_meter));

        // The last two entries, this one and the next, are the ones removed when station debugging
        // is not allowed. Appending a new entry at the end would change which entries get cut.
        list.add(new HomeMenu(FuncHPLC.HPLC_WHEEL_READ.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_rotation_read),
                R.mipmap.debug_hplc_rotation_read));

        list.add(new HomeMenu(FuncHPLC.HPLC_VERSION_SINGLE.func(),
                ResourceUtil.getString(context, R.string.debug_hplc_version_single),
                R.mipmap.debug_hplc_version_single));


        // Adding sub-nodes needs a direct 376.2 link (its screen parses 376.2 replies only), so the
        // entry is removed on other protocols; the two concentrator entries then stay the last two.
        if (!ClientManager.getManager().isProtocol3762() && !ClientManager.getManager().isProtocolTranscriber()) {
            list.remove(list.size() - 3);
        }

        // Without any truncation, the full ArrayList itself is returned.
        List<HomeMenu> menu = list;
        if (!ClientManager.getManager().canDebugCourts()) {
            // When station debugging is not allowed, the two concentrator entries are cut. subList
            // returns a view backed by list, not a copy, so the caller shares storage with it.
            menu = list.subList(0, list.size() - 2);
        }

        return menu;
    }
}
