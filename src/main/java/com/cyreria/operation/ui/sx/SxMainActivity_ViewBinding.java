/*
 * Connects SxMainActivity's annotated fields to its layout. The constructor looks up the two text
 * views and the list by id and loads the menu string array, and unbind releases the view
 * references again.
 */
package com.cyreria.operation.ui.sx;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class SxMainActivity_ViewBinding implements Unbinder {

    private SxMainActivity target;

    public SxMainActivity_ViewBinding(SxMainActivity target) {
        // The single-argument form binds against the activity window's decor view, so the content
        // view must already be set, as SxMainActivity does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public SxMainActivity_ViewBinding(SxMainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has another type, and
        // names the field in the message.
        target.mBluetoothName = Utils.findRequiredViewAsType(source, R.id.tv_main_sx_device_name, "field 'mBluetoothName'", TextView.class);
        target.mBluetoothMac = Utils.findRequiredViewAsType(source, R.id.tv_main_sx_device_mac, "field 'mBluetoothMac'", TextView.class);
        target.mItemView = Utils.findRequiredViewAsType(source, R.id.rv_main_sx_content, "field 'mItemView'", RecyclerView.class);

        Context context = source.getContext();
        // The string array is read from resources rather than from a view, and unbind leaves it in
        // place.
        target.mSxMenu = context.getResources().getStringArray(R.array.sx_main);
    }

    @Override
    public void unbind() {
        SxMainActivity target = this.target;
        // A second unbind call throws, because target is cleared on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBluetoothName = null;
        target.mBluetoothMac = null;
        target.mItemView = null;

    }
}
