package com.cyreria.operation.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.connect.ethernet.EthernetClient;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.CourtsInformationActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeGetActivity;
import com.cyreria.operation.ui.debug.activity.VersionWheelActivity;
import com.cyreria.operation.ui.debug.activity.WheelReadActivity;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.model.HomeMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugHomeActivityTest {

    /** C1: on a 376.1 link both grids show, the wheel entries are listed and each tap opens its screen. */
    @Test
    public void gridsOnA3761LinkOpenTheirScreens() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        DebugHomeActivity home = open();
        assertEquals(Concentrator.COURTS, ((TextView) home.findViewById(R.id.tv_debug_home_courts_id)).getText().toString());
        assertEquals(5, grid(home, R.id.rv_debug_home_concentrator_recycler).getAdapter().getItemCount());
        List<Byte> hplc = funcs(grid(home, R.id.rv_debug_home_hplc_recycler));
        assertEquals(12, hplc.size());
        assertEquals(-1, hplc.indexOf(FuncHPLC.HPLC_SUBNODE_ADD.func()));

        assertEquals(CourtsInformationActivity.class.getName(),
                tap(home, R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_TERMINAL_INFO.func()));
        assertEquals(SubNodeGetActivity.class.getName(), tap(home, R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_SUBNODE_GET.func()));
        assertEquals(WheelReadActivity.class.getName(), tap(home, R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_WHEEL_READ.func()));
        assertEquals(VersionWheelActivity.class.getName(), tap(home, R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_VERSION_SINGLE.func()));
    }

    /** A direct 376.2 link without concentrator debugging: no concentrator grid, sub-node adding listed last. */
    @Test
    public void a3762LinkListsSubNodeAddingButNoConcentratorEntries() {
        Concentrator.link(ProtocolEnum.PROTOCOL_3762);
        ClientManager.getManager().setDebugCourts(false);
        DebugHomeActivity home = open();
        assertEquals(android.view.View.GONE, home.findViewById(R.id.ll_debug_home_concentrator).getVisibility());
        List<Byte> hplc = funcs(grid(home, R.id.rv_debug_home_hplc_recycler));
        assertEquals(11, hplc.size());
        assertEquals(FuncHPLC.HPLC_SUBNODE_ADD.func(), (byte) hplc.get(10));
    }

    /** A link other than Bluetooth (here Ethernet) reaches the function screens too. */
    @Test
    public void anEthernetLinkReachesTheFunctions() {
        BluetoothClient.getInstance().disconnect();
        ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_ETHERNET, EthernetClient.getInstance(),
                ProtocolEnum.PROTOCOL_3761, true);
        DebugHomeActivity home = open();
        assertEquals(CourtsInformationActivity.class.getName(),
                tap(home, R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_TERMINAL_INFO.func()));
    }

    private static DebugHomeActivity open() {
        Intent intent = new Intent().putExtra("courts_id", Concentrator.COURTS);
        return Robolectric.buildActivity(DebugHomeActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(Activity a, int id) {
        return a.findViewById(id);
    }

    private static List<Byte> funcs(RecyclerView rv) {
        List<Byte> list = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            list.add(((HomeMenu) o).func());
        }
        return list;
    }

    /** Taps the grid cell of this function and returns the class of the screen it started. */
    private static String tap(Activity a, int grid, byte func) {
        RecyclerView rv = grid(a, grid);
        int p = funcs(rv).indexOf(func);
        rv.scrollToPosition(p);
        Peer.until(() -> rv.findViewHolderForAdapterPosition(p) != null, 2000);
        Peer.click(rv.findViewHolderForAdapterPosition(p).itemView);
        Intent started = shadowOf(a).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }
}
