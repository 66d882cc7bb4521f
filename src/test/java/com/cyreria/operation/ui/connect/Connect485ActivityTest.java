package com.cyreria.operation.ui.connect;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.wireless485.Wireless485Client;
import com.cyreria.operation.ui.debug.DebugHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The wireless-485 link: the test is the concentrator behind a loopback TCP port. */
@RunWith(RobolectricTestRunner.class)
public class Connect485ActivityTest {

    /**
     * Bound in every test before tearDown runs, because tearDown closes it without a null check.
     */
    private ServerSocket server;
    /**
     * Stays null in tests that never accept a connection, which is why tearDown checks it.
     */
    private Socket peer;

    /**
     * The client and manager are closed before the sockets, so the app side is already shutting
     * down when its peer disappears.
     */
    @After
    public void tearDown() throws IOException {
        Wireless485Client.getInstance().disconnect();
        ClientManager.getManager().close();
        if (peer != null) peer.close();
        server.close();
        // the reader posts its closing error to the main looper: let it run in this test, not the next
        Peer.until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "wireless_in_thread".equals(t.getName())), 5000);
    }

    /**
     * The 3761 request must match byte for byte, because the reply's terminal address becomes the
     * courts id.
     */
    @Test
    public void terminalAddressFrom3761ReplyOpensDebugHome() throws IOException {
        // connect returns only after the app's socket has been accepted, so peer can be read at
        // once.
        Connect485Activity activity = connect(R.id.ctv_protocol_select_3761);
        // AFN 0A F89 to the broadcast address, as the app sends it.
        assertArrayEquals(Peer.hex("68 32 00 32 00 68 4B FF FF FF FF 01 0A 70 00 00 01 0B CE 16"),
                Peer.read(peer.getInputStream(), 5000));
        // Reply AFN 0A F89: area code 1234, terminal 5678 (low byte first).
        reply(Peer.hex("68 42 00 42 00 68 88 34 12 78 56 00 0A 60 00 00 01 0B 34 12 78 56 26 16"));
        // The id joins the area code and the terminal as the reply's comment gives them: "1234" +
        // "5678" = "12345678".
        assertEquals("12345678", debugHomeCourtsId(activity));
    }

    /**
     * The 698 request is not compared in full; the test only checks that it begins a frame.
     */
    @Test
    public void terminalAddressFrom698ReplyOpensDebugHome() throws IOException {
        // The 698 request is not compared in full; the test only checks that it begins a frame.
        Connect485Activity activity = connect(R.id.ctv_protocol_select_698);
        byte[] request = Peer.read(peer.getInputStream(), 5000);
        // 0x68 is the start byte that the expected 3761 request above also begins with.
        assertEquals(0x68, request[0]);
        // GET 4001 0200 answered with octet-string 000000000001.
        reply(Peer.hex("68 21 00 C3 05 01 00 00 00 00 00 00 C8 44"
                + " 85 01 07 40 01 02 00 01 09 06 00 00 00 00 00 01 00 00 C5 CF 16"));
        // The courts id is the octet string's six bytes as hex text.
        assertEquals("000000000001", debugHomeCourtsId(activity));
    }

    /**
     * A denied address must give a toast and must not move on to another screen.
     */
    @Test
    public void deniedAddressStaysOnTheScreen() throws IOException {
        Connect485Activity activity = connect(R.id.ctv_protocol_select_698);
        Peer.read(peer.getInputStream(), 5000);
        // GET 4001 0200 answered with DAR 06 (object undefined).
        reply(Peer.hex("68 1A 00 C3 05 01 00 00 00 00 00 00 1E 95 85 01 07 40 01 02 00 00 06 00 00 5A B7 16"));
        String hint = activity.getString(R.string.abnormal_get_address);
        // The test waits, for up to 5000 ms, until the latest toast is the address hint, because
        // the reply is handled off the test thread.
        Peer.until(() -> hint.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        // Null means no activity was started, so the screen stayed open.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void submitWithoutProtocolAsksForIt() throws IOException {
        // The socket is opened only so that tearDown has a server to close; the app never connects
        // to it.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Connect485Activity activity = Robolectric.buildActivity(Connect485Activity.class).setup().get();
        Peer.click(activity.findViewById(R.id.tv_485_connect_submit));
        assertEquals(activity.getString(R.string.select_protocol_type), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConnectionShowsTheErrorAndTheUnunitedState() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // With the server closed, a connection to its port is refused, while the port number stays
        // readable for the field below.
        server.close(); // nothing listens on its port now
        Connect485Activity activity = Robolectric.buildActivity(Connect485Activity.class).setup().get();
        Peer.click(activity.findViewById(R.id.ctv_protocol_select_3761));
        ((EditText) activity.findViewById(R.id.et_485_connect_address)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.et_485_connect_port)).setText(String.valueOf(server.getLocalPort()));
        Peer.click(activity.findViewById(R.id.tv_485_connect_submit));
        String hint = activity.getString(R.string.abnormal_connection);
        // String.valueOf turns a missing toast into "null", so startsWith cannot fail on null.
        // Only the start is compared, so text after the hint is allowed.
        Peer.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(hint), 5000);
        // Once the connection fails, the state label must show the ununited text.
        assertEquals(activity.getString(R.string.connect_state_ununited),
                ((TextView) activity.findViewById(R.id.tv_485_connect_state)).getText().toString());
    }

    /** Opens the screen, picks the protocol, types the loopback peer and submits; accepts the link. */
    private Connect485Activity connect(int protocolId) throws IOException {
        // Port 0 picks a free port, and a backlog of 1 is enough for the app's single connection.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // accept below throws after 5 s instead of hanging if the app never connects.
        server.setSoTimeout(5000);
        Connect485Activity activity = Robolectric.buildActivity(Connect485Activity.class).setup().get();
        Peer.click(activity.findViewById(protocolId));
        ((EditText) activity.findViewById(R.id.et_485_connect_address)).setText("127.0.0.1");
        ((EditText) activity.findViewById(R.id.et_485_connect_port)).setText(String.valueOf(server.getLocalPort()));
        Peer.click(activity.findViewById(R.id.tv_485_connect_submit));
        // Blocks until the app connects after submit.
        peer = server.accept();
        return activity;
    }

    /**
     * Writes the whole frame, then flushes so the app's reader sees it at once.
     */
    private void reply(byte[] frame) throws IOException {
        peer.getOutputStream().write(frame);
        peer.getOutputStream().flush();
    }

    private static String debugHomeCourtsId(Connect485Activity activity) {
        // The peek does not consume the intent, so getNextStartedActivity below still returns it.
        Peer.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DebugHomeActivity.class.getName(), intent.getComponent().getClassName());
        // Returns the courts_id extra of the DebugHome intent, after checking the intent targets
        // that class.
        return intent.getStringExtra("courts_id");
    }
}
