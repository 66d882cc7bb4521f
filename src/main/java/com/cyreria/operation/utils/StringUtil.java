/*
 * Formats values and result lists as text, mostly for saving to result files. Two helpers pad a
 * string to a target length at the front or the back. The other methods walk a list in order and
 * join each element's own save-format string, sometimes under a fixed heading. Most of them return
 * an empty string when FrameUtil.isEmpty reports the list empty. The class holds no state, and its
 * private constructor means it is only used through its static methods.
 * isInt tells whether a text parses as an int.
 */
package com.cyreria.operation.utils;

import com.cyreria.operation.model.VersionStatisticsBean;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.MeterReadingInformation;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3762.NodeInformation;
import com.cyreria.operation.protocol.gdw3762.afn03.AFN03F12;
import com.cyreria.operation.protocol.gdw3762.afn10.ChipInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.IdInformation;
import com.cyreria.operation.protocol.gdw3762.afn10.PhaseInformation;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Whether the text parses as an int; null, empty or out-of-range text does not.
     */
    public static boolean isInt(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 在字符串前面补零
     * @param input_string 要补零的字符串
     * @param append 补零字符
     * @param want_len 最终长度
     * @return 返回一个被补零以后的字符串
     */
    public static String prefix0Length(String input_string, String append, int want_len) {
        String new_string = input_string;
        // Input already at or past want_len comes back unchanged and is never cut short, and a
        // null input fails here on length().
        if(new_string.length() < want_len) {
            StringBuilder stringBuilder = new StringBuilder(input_string);
            int now_len = stringBuilder.length();
            // The counter goes up by one for each insertion, not by the length of append, so
            // append is expected to be one character. For example, "12" padded with "0" to 5 gives
            // "00012".
            while(now_len < want_len) {
                stringBuilder.insert(0, append);
                now_len++;
            }
            new_string = stringBuilder.toString();
        }
        return new_string;
    }

    /**
     * 在字符串后面补零
     * @param input_string 要补零的字符串
     * @param append 补零的字符串
     * @param want_len 最终长度
     * @return 返回一个被补零以后的字符串
     */
    public static String tail0Length(String input_string, String append, int want_len) {
        String new_string = input_string;
        // Same rule as the front-padding helper: a long input is returned as it is, and each pass
        // adds one copy of append. For example, "12" with "0" to 4 gives "1200".
        if(new_string.length() < want_len) {
            StringBuilder stringBuilder = new StringBuilder(input_string);
            int now_length = stringBuilder.length();
            while(now_length < want_len) {
                stringBuilder.append(append);
                now_length++;
            }
            new_string = stringBuilder.toString();
        }
        return new_string;
    }

    /**
     * 自己规定的读数结果文件
     * 将抄表内容转换成字符串
     * 以从对象转成文件的结构需要遵循搞文件读取内容的语法
     * @param list 采集点读数列表
     * @param mainNodeInformation 主节点信息
     * @return 字符串
     */
    public static String point2RotationReadingString(List<RotationPoint> list, MeterReadingInformation mainNodeInformation) {
        // When the list is empty, the result has no header line either, so mainNodeInformation is
        // not read at all.
        if(FrameUtil.isEmpty(list)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // 头部信息
        stringBuilder.append(mainNodeInformation.toSaveString());
        // 具体读数信息
        for(RotationPoint dataBean : list) {
            // Lines follow the list order after the main-node header, and each point formats its
            // own line.
            stringBuilder.append(dataBean.toRotationReadingString());
        }
        return stringBuilder.toString();
    }

    /**
     * 组装监表版本信息结果记录信息文件要保存的字符串
     * @param pointList 维护点列表
     * @return 保存文件时使用的字符串
     */
    public static String point2WatchVersionString(List<RotationPoint> pointList) {
        // An empty point list gives an empty string, so callers can write it out without a check.
        if(FrameUtil.isEmpty(pointList)) {
            return "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for(RotationPoint rotationPoint : pointList) {
                stringBuilder.append(rotationPoint.toWatchVersionString());
            }
            return stringBuilder.toString();
        }
    }

    /**
     * 将版本信息统计转换成字符串
     * @param versionStatistics 版本统计信息
     * @return 字符串
     */
    public static String versionStatistics2String(List<VersionStatisticsBean> versionStatistics) {
        if(FrameUtil.isEmpty(versionStatistics)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The statistics heading is written before the per-version lines so that each line from
        // toStatisticsString sits under it.
        stringBuilder.append("------------ 统计信息 ------------\n");
        for(VersionStatisticsBean versionStatisticsBean : versionStatistics) {
            stringBuilder.append(versionStatisticsBean.toStatisticsString());
        }
        // The string ends with two blank lines and the vendor-and-version heading, with no body
        // under it from this method.
        stringBuilder.append("\n\n").append("------------ 厂家及版本信息 ------------\n");
        // The text is returned as built, whatever the platform default charset is.
        return stringBuilder.toString();
    }

    /**
     * 将拓扑数据组装成字符串
     * @param nodeInformationList 节点列表
     * @return 字符串
     */
    public static String node2TopologyString(List<NodeInformation> nodeInformationList) {
        if(FrameUtil.isEmpty(nodeInformationList)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // A comma-separated header row with CRLF line ends. Each node's toResultTopologyString is
        // expected to give one row under these four columns.
        stringBuilder.append("表地址,TEI,代理TEI,层级").append("\r\n");
        for(NodeInformation nodeInformation : nodeInformationList) {
            stringBuilder.append(nodeInformation.toResultTopologyString());
        }
        return stringBuilder.toString();
    }

    /**
     * 将未上线表地址转成字符串
     * @param offlinePointAddressList 未上线表列表
     * @return 字符串
     */
    public static String offlinePoints2String(ArrayList<RotationPoint> offlinePointAddressList) {
        if(FrameUtil.isEmpty(offlinePointAddressList)) {
            return "";
        }
        // The builder starts with two CRLF blank lines so the list stands apart from text appended
        // before it. Each address then goes on its own CRLF line.
        StringBuilder stringBuilder = new StringBuilder("\r\n\r\n");
        stringBuilder.append("未上线列表").append("\r\n");
        for(RotationPoint rotationPoint : offlinePointAddressList) {
            stringBuilder.append(rotationPoint.getPointAddr()).append("\r\n");
        }
        return stringBuilder.toString();
    }

    /**
     * 将未上线节点转字符串
     * @param offlineNodeInformationList 未上线节点列表
     * @return 字符串
     */
    public static String offlineNodes2String(ArrayList<NodeInformation> offlineNodeInformationList) {
        if(FrameUtil.isEmpty(offlineNodeInformationList)) {
            return "";
        }
        // Same layout as the offline-point list, but the addresses come from
        // NodeInformation.getAddress.
        StringBuilder stringBuilder = new StringBuilder("\r\n\r\n");
        stringBuilder.append("未上线列表").append("\r\n");
        for(NodeInformation nodeInformation : offlineNodeInformationList) {
            stringBuilder.append(nodeInformation.getAddress()).append("\r\n");
        }
        return stringBuilder.toString();
    }

    /**
     * 私有化构造器
     */
    private StringUtil() {}


    /**
     * 身份认证结果集转字符串
     * @param cco_information CCO身份认证结果
     * @param sta_information_list STA身份认证结果列表
     * @return 字符串
     */
    public static String idInformation2String(AFN03F12 cco_information, List<IdInformation> sta_information_list) {
        // Unlike most list methods here, there is no early empty return. The CCO heading and the
        // STA heading are always written.
        StringBuilder stringBuilder = new StringBuilder("");

        stringBuilder.append("------------ CCO信息").append(" ------------\n");
        // A null CCO result still leaves its heading followed by two blank lines, so the STA
        // section starts in the same place either way.
        if(cco_information == null) {
            stringBuilder.append("\n\n");
        } else {
            stringBuilder.append(cco_information.toResultSaveString()).append("\n\n");
        }

        stringBuilder.append("------------ STA信息").append(" ------------\n");
        // With no STA results, the string is returned straight from the builder with only the
        // headings.
        if(FrameUtil.isEmpty(sta_information_list)) {
            return stringBuilder.toString();
        }
        for(IdInformation idInformation : sta_information_list) {
            stringBuilder.append(idInformation.toResultSaveString());
        }
        return stringBuilder.toString();
    }

    /**
     * 将芯片信息转成字符串
     * @param chipInformation_list 芯片信息结果列表
     * @return 字符串
     */
    public static String chipInformation2String(List<ChipInformation> chipInformation_list) {
        // An empty chip list still gives the heading line, so the saved file shows the section
        // even with no results.
        StringBuilder stringBuilder = new StringBuilder("");

        stringBuilder.append("------------ 芯片信息").append(" ------------\n");
        if(FrameUtil.isEmpty(chipInformation_list)) {
            return stringBuilder.toString();
        }
        for(ChipInformation chipInformation : chipInformation_list) {
            stringBuilder.append(chipInformation.toResultSaveString());
        }
        // The chip entries follow the heading only when at least one chip entry was added.
        return stringBuilder.toString();
    }

    /**
     * 将相位信息转成字符串
     * @param phaseInformation_list 相位信息结果列表
     * @return 字符串
     */
    public static String phaseInformation2String(List<PhaseInformation> phaseInformation_list) {
        StringBuilder stringBuilder = new StringBuilder("");

        // Same pattern as the chip method: the heading is always present, and the entries are
        // added only for a non-empty list.
        stringBuilder.append("------------ 相位信息").append(" ------------\n");
        if(FrameUtil.isEmpty(phaseInformation_list)) {
            return stringBuilder.toString();
        }
        for(PhaseInformation phaseInformation : phaseInformation_list) {
            stringBuilder.append(phaseInformation.toResultSaveString());
        }
        return stringBuilder.toString();
    }

    /**
     * 在字符串指定位置插入另一个字符串
     * @param target 字符串
     * @param content 要插入的字符串
     * @param position 要插入的位置
     * @return 字符串
     */
    public static String insertStringInSpecifiedPos(String target, String content, int position) {
        StringBuilder builder = new StringBuilder(target);
        // position must lie between 0 and target.length(), or StringBuilder.insert throws
        // StringIndexOutOfBoundsException. For example, target "abcd", content "X" and position 2
        // give "abXcd".
        builder.insert(position, content);
        return builder.toString();
    }

    /**
     * 将电表组转成excel展示字符串
     * @param pointList 电表列表
     * @return 表信息字符串
     */
    public static String ammeter2String(List<AmmeterPoint> pointList) {
        // No header row is written, so the first line comes from the first point's toExcelString.
        if(FrameUtil.isEmpty(pointList)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The rows keep the list order, each joined exactly as toExcelString returns it, with no
        // separator added between them.
        for(AmmeterPoint point : pointList) {
            stringBuilder.append(point.toExcelString());
        }
        return stringBuilder.toString();
    }
}
