/*
 * Turns numeric codes from 3762 frames into readable text taken from string resources. Every
 * method is a stateless lookup. It compares the code against a fixed set of values and returns the
 * matching resource through ResourceUtil. When nothing matches, it returns a fallback resource, so
 * an unknown code still yields a string. The two-valued fields (direction, prm, routing mode and
 * node) treat any non-zero input as the second case. No state is shared, so the methods can be
 * called in any order.
 */
package com.cyreria.operation.frame.parse;

import com.cyreria.operation.R;
import com.cyreria.operation.utils.ResourceUtil;

/**
 * 3762辅助工具
 */
public class Parser3762Utils {

    /**
     * 获取传输方向
     * @param dir 传输方向位
     * @return 传输方向描述
     */
    public static String getDirDescription(int dir) {
        // Only 0 selects dir_3762_down. Every other value, including negative inputs or multi-bit
        // values such as 2, goes to the uplink branch, so callers should pass just the single
        // direction bit.
        if (dir == 0) {
            return ResourceUtil.getString(R.string.dir_3762_down);
        } else {
            return ResourceUtil.getString(R.string.dir_3762_up);
        }
    }

    /**
     * 获取启动标志的描述信息
     *
     * @param prm 启动标志
     * @return 启动标志的描述信息
     */
    public static String getPrmDescription(int prm) {
        // Uses the same two-way split as getDirDescription: 0 gives prm_3762_slave_station, and
        // any other value, not just 1, gives prm_3762_launch_station.
        if (prm == 0) {
            return ResourceUtil.getString(R.string.prm_3762_slave_station);
        } else {
            return ResourceUtil.getString(R.string.prm_3762_launch_station);
        }
    }

    /**
     * 根据终端的通信状态获取描述信息
     *
     * @param communication 通信状态
     * @return 描述信息
     */
    public static String getCommunicationDescription(int communication) {
        // Only the codes 0, 1, 2, 3, 10 and 20 have their own text. A value in the gaps, such as 4
        // or 15, gets deny_alternate, the same fallback that getSubClassName and
        // getDenyDescription use.
        if (0 == communication) {
            return getResString(R.string.communication_3762_0);
        } else
            if (1 == communication) {
            return getResString(R.string.communication_3762_1);
        } else if (2 == communication) {
            return getResString(R.string.communication_3762_2);
        } else if (3 == communication) {
            return getResString(R.string.communication_3762_3);
        } else if (10 == communication) {
            return getResString(R.string.communication_3762_10);
        } else if (20 == communication) {
            return getResString(R.string.communication_3762_20);
        } else {
            return getResString(R.string.deny_alternate);
        }
    }

    /**
     * 获取路由模式的描述信息
     *
     * @param mode 路由模式
     * @return 描述信息
     */
    public static String getRouterDescription(int mode) {
        // Any non-zero mode, for example 1 or 3, returns router_mode_3762_1, so only an exact 0
        // picks the first text.
        if (mode == 0) {
            return ResourceUtil.getString(R.string.router_mode_3762_0);
        } else {
            return ResourceUtil.getString(R.string.router_mode_3762_1);
        }
    }

    /**
     * 获取主节点地址的标识描述
     *
     * @param node 节点值
     * @return 节点值的描述信息
     */
    public static String getModuleDescription(int node) {
        // 0 yields operation_node_3762_0_main, and every other value, including negatives, yields
        // operation_node_3762_1_sub.
        if (node == 0) {
            return ResourceUtil.getString(R.string.operation_node_3762_0_main);
        } else {
            return ResourceUtil.getString(R.string.operation_node_3762_1_sub);
        }
    }

    /**
     * 获取用户数据的大分类的描述信息
     *
     * @param classCode 大分类
     * @return 大分类的描述信息
     */
    public static String getClassName(byte classCode) {

        // The switch compares the signed byte directly, so a byte above 0x7F arrives negative
        // (0x90 is -112) and matches no case. It ends at class_3762_default, the same as an
        // unlisted positive code such as 7 through 15.
        switch (classCode) {
            case 1:
                return ResourceUtil.getString(R.string.class_3762_1);
            case 2:
                return ResourceUtil.getString(R.string.class_3762_2);
            case 3:
                return ResourceUtil.getString(R.string.class_3762_3);
            case 4:
                return ResourceUtil.getString(R.string.class_3762_4);
            case 5:
                return ResourceUtil.getString(R.string.class_3762_5);
            case 6:
                return ResourceUtil.getString(R.string.class_3762_6);
            // From here the case labels are decimal, but each resource suffix is the same value
            // written in hex: 16 (0x10) picks class_3762_10 and 21 (0x15) picks class_3762_15.
            // Keep that pairing when adding codes.
            case 16:
                return ResourceUtil.getString(R.string.class_3762_10);
            case 17:
                return ResourceUtil.getString(R.string.class_3762_11);
            case 18:
                return ResourceUtil.getString(R.string.class_3762_12);
            case 19:
                return ResourceUtil.getString(R.string.class_3762_13);
            case 20:
                return ResourceUtil.getString(R.string.class_3762_14);
            case 21:
                return ResourceUtil.getString(R.string.class_3762_15);
        }
        return ResourceUtil.getString(R.string.class_3762_default);
    }

    /**
     * 根据AFN和Fn获取功能描述
     *
     * @param afn AFN数据单元的编码
     * @param fn  Fn数据
     * @return 文字描述
     */
    public static String getSubClassName(byte afn, int fn) {
        // AFN 0 is handled differently from the rest. Fn 1 gives confirm_1, and any other Fn, such
        // as 2, returns deny directly instead of the shared deny_alternate fallback at the end.
        if (afn == 0) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.confirm_1);
            } else {
                return ResourceUtil.getString(R.string.deny);
            }
        } else if (afn == 1) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_1_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_1_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_1_3);
            }
        } else if (afn == 2) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_2_1);
            }
        } else if (afn == 3) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_3);
            } else if (4 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_4);
            } else if (5 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_5);
            } else if (6 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_6);
            } else if (7 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_7);
            } else if (8 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_8);
            } else if (9 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_9);
            } else if (10 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_10);
            } else if (11 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_3_11);
            }
        } else if (afn == 4) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_4_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_4_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_4_3);
            }
        } else if (afn == 5) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_5_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_5_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_5_3);
            } else if (4 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_5_4);
            } else if (5 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_5_5);
            }
        } else if (afn == 6) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_6_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_6_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_6_3);
            } else if (4 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_6_4);
            } else if (5 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_6_5);
            }
        } else if (afn == 16) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_10_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_10_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_10_3);
            } else if (4 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_10_4);
            } else if (5 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_10_5);
            } else if (6 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_10_6);
            }
        } else if (afn == 17) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_11_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_11_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_11_3);
            } else if (4 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_11_4);
            } else if (5 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_11_5);
            } else if (6 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_11_6);
            }
        } else if (afn == 18) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_12_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_12_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_12_3);
            }
        } else if (afn == 19) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_13_1);
            }
        } else if (afn == 20) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_14_1);
            } else if (2 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_14_2);
            } else if (3 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_14_3);
            }
        } else if (afn == 21) {
            if (1 == fn) {
                return ResourceUtil.getString(R.string.sub_class_3762_afn_15_1);
            }
        }
        // Reached for an AFN with no branch, including any negative byte, or for an Fn with no
        // branch under a listed AFN other than 0.
        return ResourceUtil.getString(R.string.deny_alternate);
    }

    // 获取否认响应的描述
    public static String getDenyDescription(byte denyCode) {

        // Masking with 0xFF turns the signed byte into 0 to 255, so 0xFF is compared as 255 rather
        // than -1. Codes 0 to 12 have text, and anything larger falls through to deny_alternate.
        switch (denyCode & 0xFF) {
            case 0:
                return ResourceUtil.getString(R.string.deny_communication_timeout);
            case 1:
                return ResourceUtil.getString(R.string.deny_invalid_data_unit);
            case 2:
                return ResourceUtil.getString(R.string.deny_length_fault);
            case 3:
                return ResourceUtil.getString(R.string.deny_check_fault);
            case 4:
                return ResourceUtil.getString(R.string.deny_class_none);
            case 5:
                return ResourceUtil.getString(R.string.deny_format_fault);
            case 6:
                return ResourceUtil.getString(R.string.deny_meter_no_repeat);
            case 7:
                return ResourceUtil.getString(R.string.deny_meter_no_none);
            case 8:
                return ResourceUtil.getString(R.string.deny_meter_app_no_resp);
            case 9:
                return ResourceUtil.getString(R.string.deny_main_node_busy);
            case 10:
                return ResourceUtil.getString(R.string.deny_main_node_not_support);
            case 11:
                return ResourceUtil.getString(R.string.deny_subnode_no_resp);
            case 12:
                return ResourceUtil.getString(R.string.deny_subnode_not_join);
        }
        return ResourceUtil.getString(R.string.deny_alternate);
    }

    /**
     * AFN=06, Fn=F3 结束任务命令
     *
     * @param changeType 状态切换类型
     * @return 描述信息
     */
    public static String getAFN06F3ChangeTypeDescription(int changeType) {
        // Only change types 1 and 2 have their own text. Type 0 and any other value, for example 3
        // or -1, reuse communication_3762_0.
        if (1 == changeType) {
            return getResString(R.string.end_task_meter_read);
        } else if (2 == changeType) {
            return getResString(R.string.end_task_meter_search);
        } else {
            return getResString(R.string.communication_3762_0);
        }
    }

    /**
     * 获取档案中的设备类型
     *
     * @param type 设备类型，0采集器，1电能表
     * @return 描述信息
     */
    public static String getDeviceType(int type) {
        // 0 and 1 each have their own resource. Any other value, for example 2, falls back to
        // communication_3762_0, the same fallback the neighbouring methods use.
        if (type == 0) {
            return getResString(R.string.electric_energy_collector);
        } else if (1 == type) {
            return getResString(R.string.electric_energy_meter);
        } else {
            return getResString(R.string.communication_3762_0);
        }
    }

    /**
     * @param type 类型
     * @return 描述信息
     */
    public static String getProtocolType(int type) {
        // Type 0 and any unlisted type, for example 4 or -1, return the same communication_3762_0
        // text, so the caller cannot tell them apart. Only 1, 2 and 3 name a protocol resource.
        if (type == 0) {
            return getResString(R.string.communication_3762_0);

        } else if (1 == type) {
            return getResString(R.string.protocol_645_97);
        } else if (2 == type) {
            return getResString(R.string.protocol_645_07);
        } else if (3 == type) {
            return getResString(R.string.protocol_698_45);
        } else {
            return getResString(R.string.communication_3762_0);
        }
    }

    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * lookups.
     */
    private Parser3762Utils() {}

    // 简单的包装一下
    private static String getResString(int resId) {
        // Returns the same result as calling ResourceUtil.getString directly; the methods above
        // use both forms interchangeably.
        return ResourceUtil.getString(resId);
    }
}
