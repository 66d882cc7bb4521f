/*
 * Lists rotation points whose reading is either a device time or a status text. Points are marked
 * online or offline by the address colour. A reading that holds a space is treated as a date and
 * time and compared with the current time; if the gap exceeds the configured limit the reading is
 * red like a failure. Only the part after the space is shown in the row.
 */
package com.cyreria.operation.ui.debug.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cyreria.operation.R;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.ui.settings.config.PropertyReadConfig;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.TimeUtil;

import java.util.List;

public class ReadTimeAdapter extends BaseQuickAdapter<RotationPoint, BaseViewHolder> {

    public ReadTimeAdapter(List<RotationPoint> data) {
        super(R.layout.item_meter_read, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RotationPoint item) {
        TextView tvAddress = helper.getView(R.id.tv_item_meter_read_address);
        if (item.isOnline()) {
            tvAddress.setTextColor(ResourceUtil.getColor(R.color.blue));
        } else {
            tvAddress.setTextColor(ResourceUtil.getColor(R.color.gray_light));
        }
        String power = item.getActivePoweer();
        boolean timeError = false;
        // Only readings that hold a space are parsed, so status texts such as timeout or fail skip
        // the time check.
        if (!TextUtils.isEmpty(power) && power.contains(" ")) {
            long nowMills = TimeUtil.getNowMills();
            long readTimeMills = TimeUtil.dateTime2mills(power);
            long diff =  PropertyReadConfig.getReadConfig().getReadTimeDiff();
            // The absolute gap is compared, so a device clock running ahead counts as much as one
            // running behind. For example, a gap of 90000 against a limit of 60000 sets the error
            // flag.
            timeError = Math.abs(nowMills - readTimeMills) > diff;
            LogUtils.iTag("DTime", power + "nowM=" + nowMills + ", tM=" + readTimeMills + ", diff=" + diff + ", isE=" + timeError);
        }
        TextView tvPower = helper.getView(R.id.tv_item_meter_read_power);
        // Timeout is tested before the time error, so a timeout text stays gray. A time outside
        // the limit turns red like a failure, and any other value is green.
        if ("".equals(power)) {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.red));
        } else if (ResourceUtil.getString(R.string.timeout).equals(power)) {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.gray_light));
        } else if (ResourceUtil.getString(R.string.fail).equals(power) || timeError) {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.red));
        } else {
            tvPower.setTextColor(ResourceUtil.getColor(R.color.green));
        }
        // The colour has already been chosen from the full value, so trimming here only changes
        // the text shown. For example, "a b" displays "b", and only the second space-separated
        // token is kept.
        if (power.contains(" ")) {
            power = power.split(" ")[1];
        }
        helper.setText(R.id.tv_item_meter_read_address, item.getPointAddr())
                .setText(R.id.tv_item_meter_read_power, power);
    }
}
