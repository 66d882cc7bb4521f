/*
 * Tests the debug home screen: which grid entries appear for each link protocol, which screens
 * their taps start, and a full Ethernet connection. In that test, a real loopback socket plays the
 * concentrator, first answering the address query and then receiving the parameter screen's first
 * read. Grid cells are located by function code. funcs lists the codes in adapter order, press
 * scrolls to the matching position and taps it, and tap reduces the started intent to its class
 * name.
 */
package com.cyreria.operation.ui.debug;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.bluetooth.BluetoothClient;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.ui.connect.Connect485Activity;
import com.cyreria.operation.ui.debug.activity.CourtsInformationActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeGetActivity;
import com.cyreria.operation.ui.debug.activity.VersionWheelActivity;
import com.cyreria.operation.ui.debug.activity.WheelReadActivity;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.model.HomeMenu;
import com.cyreria.operation.ui.debug.protocol3761.CourtsParameterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each home screen is built through open(), which passes the concentrator address as the
 * "courts_id" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugHomeActivityTest {

    /** On a 376.1 link both grids show, the wheel entries are listed and each tap opens its screen. */
    @Test
    public void gridsOnA3761LinkOpenTheirScreens() {
        // On a 376.1 link, the concentrator grid has five entries and the HPLC grid has twelve,
        // with sub-node adding absent.
        Concentrator.link(ProtocolEnum.PROTOCOL_3761);
        DebugHomeActivity home = open();
        assertEquals(Concentrator.COURTS, ((TextView) home.findViewById(R.id.tv_debug_home_courts_id)).getText().toString());
        assertEquals(5, grid(home, R.id.rv_debug_home_concentrator_recycler).getAdapter().getItemCount());
        List<Byte> hplc = funcs(grid(home, R.id.rv_debug_home_hplc_recycler));
        assertEquals(12, hplc.size());
        // indexOf returns -1 when the function code is not in the HPLC grid at all.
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
        // Concentrator debugging is switched off after linking, so that only the HPLC grid should
        // remain.
        ClientManager.getManager().setDebugCourts(false);
        DebugHomeActivity home = open();
        assertEquals(android.view.View.GONE, home.findViewById(R.id.ll_debug_home_concentrator).getVisibility());
        List<Byte> hplc = funcs(grid(home, R.id.rv_debug_home_hplc_recycler));
        assertEquals(11, hplc.size());
        // Of the eleven entries, sub-node adding is at index 10, which is the last.
        assertEquals(FuncHPLC.HPLC_SUBNODE_ADD.func(), (byte) hplc.get(10));
    }

    /**
     * The connect screen started for Ethernet listens on the port typed (an empty one is refused);
     * the concentrator connects, gives its address, and the debug home reads it over that link.
     */
    @Test
    public void anEthernetConcentratorIsConnectedAndRead() throws Exception {
        // The test starts with no Bluetooth connection.
        BluetoothClient.getInstance().disconnect();
        int port;
        // Binding port 0 makes the system pick a free port. The socket is closed at once, so that
        // the connect screen can listen on that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Connect485Activity connect = Robolectric.buildActivity(Connect485Activity.class,
                new Intent().putExtra("ethernet", true)).setup().get();
        Peer.click(connect.findViewById(R.id.ctv_protocol_select_3761));
        Peer.click(connect.findViewById(R.id.tv_485_connect_submit));
        // Submitting before a port is typed is refused with the empty-address toast.
        assertEquals(connect.getString(R.string.empty_address_port), ShadowToast.getTextOfLatestToast());
        ((EditText) connect.findViewById(R.id.et_485_connect_port)).setText(String.valueOf(port));
        Peer.click(connect.findViewById(R.id.tv_485_connect_submit));
        Socket courts = null;
        // Tries to connect every 20 ms until the screen's server accepts. After five seconds, the
        // last ConnectException is rethrown.
        for (long end = System.currentTimeMillis() + 5000; courts == null; Thread.sleep(20)) {
            try {
                courts = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        try {
            // The first frame from the screen is its address query; the reply frame built from it
            // is AFN 0AH.
            byte[] ask = Peer.read(courts.getInputStream(), 5000);
            courts.getOutputStream().write(Concentrator.frame3761(ask, 0x0A, Peer.hex("00 00 01 0B 34 12 01 00")));
            // The debug home is the activity the connect screen started, opened from that intent.
            DebugHomeActivity home = Concentrator.open(DebugHomeActivity.class, Peer.started(connect, DebugHomeActivity.class));
            assertEquals(Concentrator.COURTS, ((TextView) home.findViewById(R.id.tv_debug_home_courts_id)).getText().toString());
            CourtsParameterActivity parameters = Concentrator.open(CourtsParameterActivity.class,
                    press(home, R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY.func()));
            Peer.click(parameters.findViewById(R.id.tv_one_key_get_from_concentrator));
            // The read is passed through Concentrator.unwake before it is parsed as a 376.1 frame.
            byte[] sent = Concentrator.unwake(Peer.read(courts.getInputStream(), 5000));
            // The one-key get goes out over the socket, and its first query is F1.
            assertEquals(1, new GDW3761(sent).getDATA().getFn());
            assertEquals(Concentrator.COURTS, String.format("%02X%02X%02X%02X", sent[8], sent[7], sent[10], sent[9]));
        } finally {
            // The socket is closed in finally, where courts is never null: the loop only exits
            // with a socket or by throwing before try.
            ClientManager.getManager().close();
            courts.close();
        }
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
        // The function codes keep adapter order, so an index in the list is also the adapter
        // position that press uses.
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            list.add(((HomeMenu) o).func());
        }
        return list;
    }

    /** Taps the grid cell of this function and returns the class of the screen it started. */
    private static String tap(Activity a, int grid, byte func) {
        Intent started = press(a, grid, func);
        // Returns null when the tap started no activity.
        return started == null ? null : started.getComponent().getClassName();
    }

    /** Taps the grid cell of this function and returns the intent it started. */
    private static Intent press(Activity a, int grid, byte func) {
        RecyclerView rv = grid(a, grid);
        int p = funcs(rv).indexOf(func);
        // The row is scrolled into view first, because the RecyclerView only binds view holders
        // for rows on screen.
        rv.scrollToPosition(p);
        Peer.until(() -> rv.findViewHolderForAdapterPosition(p) != null, 2000);
        Peer.click(rv.findViewHolderForAdapterPosition(p).itemView);
        return shadowOf(a).getNextStartedActivity();
    }
}
