/*
 * Runs two handheld flows whose device channels connect to a loopback ServerSocket, whose address
 * is published in the "velvotor.peer" system property by peer(). In the first, the test plays a
 * concentrator: the RS-485 connect screen asks for a protocol, sends an F89 query, and on the
 * reply opens SoDebugCourtsActivity for the concentrator id, whose first grid item leads to
 * CourtsParameterActivity and an AFN 0A F1 read. In the second, the test plays a meter over the
 * laser IR channel: InfraredMeterActivity's address and read buttons each send one request,
 * answered from a helper thread by answer. tearDown closes the shared ClientManager, clears the
 * property and closes the server after each test.
 */
package com.cyreria.operation.ui.debug;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.ConnectEnum;
import com.cyreria.operation.connect.MessageJointTask;
import com.cyreria.operation.connect.TerminalEnum;
import com.cyreria.operation.connect.velvotor.VelvotorClient;
import com.cyreria.operation.connect.velvotor.VelvotorEnum;
import com.cyreria.operation.connect.velvotor.driver.IrdaLaserClient;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.protocol3761.CourtsParameterActivity;
import com.cyreria.operation.ui.debug.velvotor.InfraredMeterActivity;
import com.cyreria.operation.ui.connect.Connect485Activity;
import com.cyreria.operation.ui.debug.velvotor.SoDebugCourtsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The handheld's screens: the device library's channels (the stand-in under stubs/native) lead to
 * a TCP peer on this machine that plays the concentrator or the meter. The concentrator's starts
 * from the connect step.
 */
@RunWith(RobolectricTestRunner.class)
public class VelvotorScreensTest {
    /**
     * peer() sets this field, and tearDown closes it, so every test calls peer() first.
     */
    private ServerSocket server;

    /** The peer the native channels connect to at Init. */
    private ServerSocket peer() throws IOException {
        // Port 0 takes any free port, the backlog is 1, and binding to loopback keeps the peer on
        // this machine.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The property holds "host:port" for the bound socket, and the channels read it when they
        // connect.
        System.setProperty("velvotor.peer", InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort());
        return server;
    }

    @After
    public void tearDown() throws IOException {
        // The shared manager is closed before the property is cleared and the server closed, so
        // the next test starts with no open link.
        ClientManager.getManager().close();
        System.clearProperty("velvotor.peer");
        server.close();
    }

    @Test
    public void soCourtsHomeOpensParametersForItsIdOverRs485() throws IOException {
        peer();
        ShadowBuild.setModel("S520");
        // An earlier handheld link set its protocol; a closed wireless-485 or Ethernet link has since stopped the shared joiner.
        VelvotorClient.getInstance().setProtocol(ProtocolEnum.PROTOCOL_698);
        MessageJointTask.getInstance().stopJoint();
        // The connect step, started for the handheld's RS-485 channel; a protocol is asked for first.
        Connect485Activity connect = Robolectric.buildActivity(Connect485Activity.class,
                new Intent().putExtra("velvotor", "RS485")).setup().get();
        // Submitting before a protocol is chosen only shows the select-protocol toast and connects
        // nothing.
        Peer.click(connect.findViewById(R.id.tv_485_connect_submit));
        assertEquals(connect.getString(R.string.select_protocol_type), ShadowToast.getTextOfLatestToast());
        Peer.click(connect.findViewById(R.id.ctv_protocol_select_3761));
        Peer.click(connect.findViewById(R.id.tv_485_connect_submit));
        // accept blocks until the connect step's channel reaches the peer.
        Socket courts = server.accept();
        // The first frame the screen sends must be the F89 query, read with up to 5000 ms to wait.
        byte[] ask = Concentrator.unwake(Peer.read(courts.getInputStream(), 5000));
        assertEquals(89, new GDW3761(ask).getDATA().getFn());
        // AFN 0A F89: area code 1234, terminal 0001 (low byte first)
        courts.getOutputStream().write(Concentrator.frame3761(ask, 0x0A, Peer.hex("00 00 01 0B 34 12 01 00")));
        // The connect step then starts SoDebugCourtsActivity with a courts_id equal to COURTS, the
        // address taken from the F89 reply.
        Intent toHome = Peer.started(connect, SoDebugCourtsActivity.class);
        assertEquals(Concentrator.COURTS, toHome.getStringExtra("courts_id"));

        SoDebugCourtsActivity home = Robolectric.buildActivity(SoDebugCourtsActivity.class, toHome).setup().get();
        assertEquals(Concentrator.COURTS, ((TextView) home.findViewById(R.id.tv_so_debug_courts_id)).getText().toString());
        RecyclerView grid = home.findViewById(R.id.rv_so_debug_courts_recycler);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The first grid item starts the parameter screen with the same id passed on as
        // concentrator_id.
        Peer.click(grid.findViewHolderForAdapterPosition(0).itemView);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Concentrator.COURTS, next.getStringExtra("concentrator_id"));
        CourtsParameterActivity parameters = Concentrator.open(CourtsParameterActivity.class, next);

        // The one-key get sends an AFN 0A F1 request over the same socket, and the screen fills
        // its fields from the answer.
        Peer.click(parameters.findViewById(R.id.tv_one_key_get_from_concentrator));
        byte[] sent = Concentrator.unwake(Peer.read(courts.getInputStream(), 5000));
        GDW3761 req = new GDW3761(sent);
        assertEquals(0x0A, req.getAFN() & 0xFF);
        assertEquals(1, req.getDATA().getFn());
        // The address is rebuilt from frame bytes 8, 7, 10 and 9, high byte first in each pair;
        // with area code 1234 sent as 34 12 and terminal 0001 sent as 01 00, this gives "1234"
        // followed by "0001".
        assertEquals(Concentrator.COURTS, String.format("%02X%02X%02X%02X", req.toBytes()[8], req.toBytes()[7], req.toBytes()[10], req.toBytes()[9]));
        courts.getOutputStream().write(Concentrator.frame3761(sent, 0x0A, Peer.hex(CourtsParameterActivityTest.F1)));
        // The heartbeat field shows 15 once the F1 answer has been parsed, polled for up to 5000
        // ms.
        Peer.until(() -> "15".equals(CourtsParameterActivityTest.text(parameters, R.id.include_uplink_parameter, R.id.et_uplink_parameter_heartbeat)), 5000);
    }

    @Test
    public void infraredMeterShowsAddressAndEnergyFromTheMeter() throws Exception {
        peer();
        // A handheld meter-terminal link over the laser IR channel, as isSo()/isMeterTerminal() dispatch to this screen.
        VelvotorClient client = VelvotorClient.getInstance();
        // The client is set to the laser IR channel and registered with ClientManager; then the
        // channel type and the METER terminal are set, so both isSo and isMeterTerminal hold, as
        // asserted.
        client.typeVelvotor(VelvotorEnum.LaserIRDA);
        client.config(1200, 8, 2, 1, 0);
        ClientManager.getManager().connectSuccess(ConnectEnum.CONNECT_INFRARED_KEYMANTEK, client, ProtocolEnum.PROTOCOL_698, false);
        ClientManager.getManager().setVelvotorEnum(VelvotorEnum.LaserIRDA);
        ClientManager.getManager().setTerminalEnum(TerminalEnum.METER);
        assertTrue(ClientManager.getManager().isSo() && ClientManager.getManager().isMeterTerminal());

        InfraredMeterActivity screen = Robolectric.buildActivity(InfraredMeterActivity.class, new Intent()).setup().get();
        // Building the screen connects the IR channel, so accept returns the meter's socket.
        Socket meter = server.accept();
        try {
            // The address request must start with FEFEFEFE68 and contain AAAAAAAAAAAA and
            // 40010200; the reply carries 11 22 33 44 55 66, which the screen shows as the
            // address.
            String address = answer(meter, screen, R.id.btn_debug_meter_address_get,
                    "68 21 00 C3 05 66 55 44 33 22 11 00 74 CC 85 01 01 40 01 02 00 01 09 06 11 22 33 44 55 66 00 00 FF 68 16");
            assertTrue(address, address.startsWith("FEFEFEFE68") && address.contains("AAAAAAAAAAAA") && address.contains("40010200"));
            assertEquals("地址: 112233445566", text(screen, R.id.tv_debug_meter_receive_address));

            String read = answer(meter, screen, R.id.btn_debug_meter_read,
                    "68 1E 00 C3 05 66 55 44 33 22 11 00 F7 43 85 01 02 00 10 02 01 01 06 00 01 E2 40 00 00 00 DF 16");
            // The read request must contain 665544332211, the address from the previous reply with
            // its bytes reversed as in the reply frame, and the reply's value is shown as
            // 001234.56.
            assertTrue(read, read.contains("665544332211") && read.contains("00100201"));
            assertEquals("解析结果: 001234.56", text(screen, R.id.tv_debug_meter_receive_result));
        } finally {
            // The IR channel is deinitialised in finally, so it is released even when an assertion
            // fails.
            IrdaLaserClient.getInstance().deInitSo();
        }
    }

    /** Taps the button; the meter (another thread) reads the request and replies. Returns the request in hex. */
    private static String answer(Socket meter, InfraredMeterActivity screen, int button, String reply) throws Exception {
        // A one-element array lets the lambda hand the request back, because a captured local must
        // be effectively final.
        String[] request = new String[1];
        Thread thread = new Thread(() -> {
            try {
                InputStream in = meter.getInputStream();
                byte[] buffer = new byte[256];
                // One read of up to 256 bytes is taken as the whole request, and only the n bytes
                // actually read are turned into hex with the spaces removed.
                int n = in.read(buffer);
                request[0] = ConvertUtil.bytes2HexString(Arrays.copyOf(buffer, n)).replace(" ", "");
                meter.getOutputStream().write(Peer.hex(reply));
            } catch (IOException e) {
                // The IOException is wrapped as an AssertionError because Runnable.run cannot
                // throw checked exceptions.
                throw new AssertionError(e);
            }
        });
        thread.start();
        // The tap comes after the thread has started, so the meter is already reading; join waits
        // up to 3000 ms, and if the thread has not stored the request by then, null is returned.
        Peer.click(screen.findViewById(button));
        thread.join(3000);
        return request[0];
    }

    private static String text(InfraredMeterActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
