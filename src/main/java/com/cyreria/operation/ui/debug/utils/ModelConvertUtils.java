/*
 * Converts measurement-point JSON into rotation-point list models, and maps small integer type
 * codes between numberings. The two protocol-type lookups choose between switch tables using the
 * meter mode stored in preferences, so the same input can give a different byte after that setting
 * changes. The frequency pair converts a collection type between the app's numbering and the one
 * sent to or read from the device.
 */
package com.cyreria.operation.ui.debug.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来进行json串<——>数据实体转化以及数据实体转化的工具类
 */
public class ModelConvertUtils {

    /**
     * json（List<AmmeterPoint>）——>List<RotationPoint>
     *
     * @param pointJsonData List<AmmeterPoint>对应的json数据
     * @return List<RotationPoint>
     */
    public static List<RotationPoint> ammeter2RotationPoint(String pointJsonData) {
        // Empty or null JSON shows a toast and returns null rather than an empty list, so callers
        // must handle null.
        if (TextUtils.isEmpty(pointJsonData)) {
            ToastUtils.showShort("没有测量点信息");
            return null;
        }
        List<AmmeterPoint> ammeterPointList = JsonUtil.fromJsonType(pointJsonData, new TypeToken<List<AmmeterPoint>>() {
        });
        // JSON that parses to no entries also returns null, but without a toast.
        if (FrameUtil.isEmpty(ammeterPointList)) {
            return null;
        }
        List<RotationPoint> points = new ArrayList<>();
        for (AmmeterPoint ammeterPoint : ammeterPointList) {
            // Skips any entry whose address equals the application's courtsId, so that point never
            // appears in the result.
            if (SPLApplication.spl().courtsId().equals(ammeterPoint.getAddress())) {
                continue;
            }
            RotationPoint point = new RotationPoint();
            int pointNo = ammeterPoint.getMeterNo();
            // A negative meter number becomes an empty string: -1 gives "", while 5 gives "5".
            point.setPointNo(pointNo < 0 ? "" : String.valueOf(pointNo));
            point.setPointAddr(ammeterPoint.getAddress());
            point.setPortNumber(ammeterPoint.getPort());
            point.setProtocolType(ammeterPoint.getProtocolType());
            point.setActivePoweer("");
            point.setTime("");
            point.setVersion("-");
            points.add(point);
        }
        return points;
    }

    public static byte getReadMeterProtocolType3761(int type) {
        // Meter mode true uses the point table and false the sub-node table; for example, type 2
        // gives 30 in meter mode and 1 otherwise.
        return PreferencesCache.getMeterMode() ? get3761ProtocolDataTypeWithPoint(type) :
                get3761ProtocolDataTypeWithSubNode(type);
    }

    public static byte getReadMeterProtocolType(int type) {
        // Same mode switch for reading: type 2 gives 0 in meter mode and 2 otherwise.
        return PreferencesCache.getMeterMode() ? get3762ReadProtocolTypeWithPoint(type) :
                get3762ProtocolDataTypeWithSubNode(type);
    }

    private ModelConvertUtils() {
    }

    /**
     * Only 1 maps to 0, and 30 or 72 map to 1; every other code, including 0, falls through to 30.
     */
    private static byte get3761ProtocolDataTypeWithPoint(int type) {
        switch (type) {
            case 1:
                return 0;
            case 30:
            case 72:
                return 1;
            default:
                return 30;
        }
    }

    private static byte get3761ProtocolDataTypeWithSubNode(int type) {
        switch (type) {
            case 0:
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Codes 0 to 3 come back unchanged; any other code becomes 1.
     */
    private static byte get3762ProtocolDataTypeWithSubNode(int type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 3:
                return (byte) type;
            default:
                return 1;
        }
    }

    /**
     * The default label shares the case 1 branch, so unlisted codes return 1; 31 and 2 both return
     * 0 like 0, 3 returns 3, and 30 or 72 return 2.
     */
    private static byte get3762ReadProtocolTypeWithPoint(int type) {
        switch (type) {
            case 31:
            case 0:
                return 0;
            default:
            case 1:
                return 1;
            case 2:
                return 0;
            case 3:
                return 3;
            case 72:
            case 30:
                return 2;
        }
    }

    /**
     * 格式转换 App——>集中器，实采——>0
     *
     * @param type 集中器传输类型
     * @return 转换过后的采集类型，发送参数用
     */
    public static int replaceRealFrequency(int type) {
        // App codes 0, 1, 2 and 3 become 0, 1, 6 and 4, and anything else becomes 2;
        // replaceShowFrequency maps 2 back to 1, so an unknown code does not survive a round trip.
        if (type == 0) {
            return 0;
        } else if (1 == type) {
            return 1;
        } else if (2 == type) {
            return 6;
        } else if (3 == type) {
            return 4;
        } else {
            return 2;
        }
    }

    /**
     * 格式转换  集中器——>App，实采——>0
     *
     * @param type 集中器传输类型
     * @return 转换过后的采集类型，获取参数用
     */
    public static int replaceShowFrequency(int type) {
        // Device codes 0, 1, 6 and 4 become 0, 1, 2 and 3; anything else, including 2, becomes 1.
        if (type == 0) {
            return 0;
        } else if (1 == type) {
            return 1;
        } else if (6 == type) {
            return 2;
        } else if (4 == type) {
            return 3;
        } else {
            return 1;
        }
    }

}
