/*
 * Builds lists of RotationPoint records from cached data: meter details for the current module, or
 * AmmeterPoint and SubNodeInformation lists passed in. It also restores a module's stored topology
 * from JSON preferences. The module id for point details comes from the application's shared
 * state, so it reflects whichever module was set there last.
 */
package com.cyreria.operation.cache;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeInformation;
import com.cyreria.operation.ui.debug.utils.ModelConvertUtils;
import com.cyreria.operation.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存数据工具类
 */
public class CacheDataUtil {

   public static List<RotationPoint> getPointDetailList() {
        // The key is the module id currently held by the application, which is an empty string
        // until one is set.
        String resultDetail = SplFileCache.getConcentratorDetails(SPLApplication.spl().courtsId());
        return ModelConvertUtils.ammeter2RotationPoint(resultDetail);
   }

    /**
     * 模块地址包含的表计信息
     */
    public static List<NodeInformation> getTopologyList(String moduleId){
        String result = PreferencesCache.getTopology(FilePathUtil.getTopologyKey(moduleId));
        // A missing or empty stored value yields null rather than an empty list, so callers must
        // check for null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic element type so the JSON array
        // decodes into NodeInformation items.
        return JsonUtil.fromJsonType(result, new TypeToken<List<NodeInformation>>() {
        });
    }

    public static List<RotationPoint> meter2Point(List<AmmeterPoint> ammeterPoint) {
        List<RotationPoint> list = new ArrayList<>();
        // The input list must be non-null; an empty list gives an empty result.
        for (AmmeterPoint point: ammeterPoint) {
            RotationPoint one = new RotationPoint();
            // Concatenation turns the meter number into text, e.g. 12 becomes "12".
            one.setPointNo(point.getMeterNo()+"");
            one.setPointAddr(point.getAddress());
            one.setManufacturersInfo(SPLApplication.spl().getString(R.string.unknown));
            one.setVersion("0000");
            // Every meter point gets fixed protocol type 2 and port 31, while subNode2Point takes
            // the type from each node instead.
            one.setProtocolType(2);
            one.setPortNumber(31);
            one.setActivePoweer("");
            one.setTime("");
            list.add(one);
        }
        return list;
    }

    public static List<RotationPoint> subNode2Point(List<SubNodeInformation> subNodeInformation) {
        List<RotationPoint> list = new ArrayList<>();
        for (SubNodeInformation point: subNodeInformation) {
            RotationPoint one = new RotationPoint();
            // Sub nodes carry no point number here, so it stays an empty string.
            one.setPointNo("");
            one.setPointAddr(point.getAddress());
            one.setManufacturersInfo(SPLApplication.spl().getString(R.string.unknown));
            one.setVersion("0000");
            one.setProtocolType(point.getCommunicationType());
            one.setPortNumber(31);
            one.setActivePoweer("");
            one.setTime("");
            list.add(one);
        }
        return list;
    }
    /**
     * Private constructor keeps the class static-only.
     */
    private CacheDataUtil() {
    }
}
