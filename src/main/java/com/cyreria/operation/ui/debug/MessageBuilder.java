/*
 * Turns a ChipInformation into one multi-line styled CharSequence for display. Each of the seven
 * lines fills a string resource format with one field. Lines are shown in colorPrimary, except
 * software version and vendor code, which are red. The class has only static members and a private
 * constructor, so it is never instantiated.
 */
package com.cyreria.operation.ui.debug;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.gdw3762.afn10.ChipInformation;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.SpanUtils;

public class MessageBuilder {

    private MessageBuilder() {
    }

    public static CharSequence buildChipInformation(ChipInformation information) {
        SpanUtils spanUtils = new SpanUtils();
        // The first line is appended without a newline before it, and every later block starts
        // with appendLine. The text therefore has no leading or trailing blank line.
        spanUtils.append(String.format(ResourceUtil.getString(R.string.id_node_address), information.getAddress()))
                .setForegroundColor(getColorRes(R.color.colorPrimary));
        spanUtils.appendLine()
                .append(String.format(ResourceUtil.getString(R.string.fmt_s_chip_type), information.getTypeDescription()))
                .setForegroundColor(getColorRes(R.color.colorPrimary));
        spanUtils.appendLine()
                .append(String.format(ResourceUtil.getString(R.string.chip_software_version), information.getChipSoftwareVersion()))
                .setForegroundColor(getColorRes(R.color.red));
        // The raw chip ID bytes are turned into a hex string first, because the format expects
        // text.
        String chipField = ConvertUtil.bytes2HexString(information.getChipIdField());
        spanUtils.appendLine()
                .append(String.format(ResourceUtil.getString(R.string.chip_id_field), chipField))
                .setForegroundColor(getColorRes(R.color.colorPrimary));
        spanUtils.appendLine()
                .append(String.format(ResourceUtil.getString(R.string.chip_category), information.getDeviceCategoryDescription()))
                .setForegroundColor(getColorRes(R.color.colorPrimary));
        spanUtils.appendLine()
                .append(String.format(ResourceUtil.getString(R.string.fmt_s_chip_vendor), information.getVendorCode()))
                .setForegroundColor(getColorRes(R.color.red));
        spanUtils.appendLine()
                .append(String.format(ResourceUtil.getString(R.string.fmt_s_chip_serial), information.getDeviceSerialCode()))
                .setForegroundColor(getColorRes(R.color.colorPrimary));
        return spanUtils.create();
    }

    /**
     * Resolves a color resource ID to a color value through ResourceUtil, for the
     * setForegroundColor calls above.
     */
    public static int getColorRes(int colorRes) {
        return ResourceUtil.getColor(colorRes);
    }

}
