/*
 * Tests HPLC grid screens on a 698 link. Each test opens a screen, taps its read button, and
 * checks through expect698 the AFN and Fn of the 376.2 request wrapped in the proxy. It then
 * answers with reply698, or with a DAR via reply698Dar, and checks what the screen shows. The text
 * and dialogText readers come from HplcScreensTest.
 */
package com.cyreria.operation.ui.debug;

import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.debug.activity.HPLCFrequencyActivity;
import com.cyreria.operation.ui.debug.activity.IdInformationActivity;
import com.cyreria.operation.ui.debug.activity.MultiNetworkActivity;
import com.cyreria.operation.ui.debug.activity.SubNodeGetActivity;
import com.cyreria.operation.ui.debug.activity.TopologyNetworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.cyreria.operation.ui.debug.HplcScreensTest.text;
import static org.junit.Assert.assertEquals;

/** HPLC grid screens on a 698 link: the 376.2 frames travel in 698 proxy requests (F209) and come back in proxy responses. */
@RunWith(RobolectricTestRunner.class)
public class Hplc698ScreensTest {

    /** Sub-node count and one page of nodes through the proxy; the list shows them. */
    @Test
    public void subNodeArchiveIsReadThroughTheProxy() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        SubNodeGetActivity a = Robolectric.buildActivity(SubNodeGetActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btnStartRead));
        // The count query (AFN 10H F1) must be answered before the page query (F2) is sent.
        cc.expect698(0x10, 1);
        cc.reply698(0x10, 1, "02 00 00 04");
        cc.expect698(0x10, 2);
        cc.reply698(0x10, 2, "02 00 02 01 00 00 00 00 01 11 09  02 00 00 00 00 01 21 0A");
        Peer.until(() -> text(a, R.id.tvzs).endsWith("2"), 3000);
        // Both nodes of the page become list rows.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.myListView)).getAdapter().getItemCount());
    }

    /** Topology pages of 5 on 698; online/offline against the archive; the CCO is online but not in it. */
    @Test
    public void topologyIsReadThroughTheProxy() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        // A cached archive of three meters is set up, against which the topology's online and
        // offline counts are compared.
        Concentrator.archive(3);
        TopologyNetworkActivity a = Robolectric.buildActivity(TopologyNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.butGet));
        byte[] request = cc.expect698(0x10, 21);
        // The start index and count sit three bytes before the frame's last two bytes, which are
        // not checked.
        assertEquals("start 1, count 5", "01 00 05", Concentrator.hex(request, request.length - 5, 3));
        cc.reply698(0x10, 21, "02 00 01 00 02  01 00 34 12 00 00 01 00 00 00 40  01 00 00 00 00 01 02 00 01 00 11");
        Peer.until(() -> text(a, R.id.tvClds).endsWith("%"), 3000);
        assertEquals(" 1", text(a, R.id.tvOnlineNo));
        // One archive meter is online and the other two count as offline.
        assertEquals("离线数量: 2", text(a, R.id.tvOfflineNo));
        String outOfArchive = String.format(a.getString(R.string.prefix_out_record_count_d), 1);
        // The CCO in the topology is counted once as outside the archive.
        Peer.until(() -> outOfArchive.equals(text(a, R.id.tv_topology_record_out_count)), 3000);
    }

    /** The current band is read through the proxy. */
    @Test
    public void frequencyBandIsReadThroughTheProxy() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        HPLCFrequencyActivity a = Robolectric.buildActivity(HPLCFrequencyActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_hplc_frequency_get));
        cc.expect698(0x03, 16);
        // A one-byte reply of 01 shows as the text of the first band.
        cc.reply698(0x03, 16, "01");
        Peer.until(() -> !text(a, R.id.tv_hplc_frequency_current).isEmpty(), 3000);
        assertEquals(a.getString(R.string.tv_hplc_frequency_band1), text(a, R.id.tv_hplc_frequency_current));
    }

    /** A proxy response with a DAR instead of the forwarded frame shows the DAR's text. */
    @Test
    public void proxyDarIsShown() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        HPLCFrequencyActivity a = Robolectric.buildActivity(HPLCFrequencyActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.btn_hplc_frequency_get));
        cc.expect698(0x03, 16);
        cc.reply698Dar(3);
        // DAR 3 shows in a dialog as "拒绝读写" (read/write refused).
        Peer.until(() -> "拒绝读写".equals(HplcScreensTest.dialogText()), 3000);
    }

    /** The CCO's module id is read through the proxy. */
    @Test
    public void ccoIdIsReadThroughTheProxy() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        IdInformationActivity a = Robolectric.buildActivity(IdInformationActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_id_information_cco_get));
        cc.expect698(0x03, 12);
        cc.reply698(0x03, 12, "58 43 03 01 44 55 66");
        Peer.until(() -> !text(a, R.id.tv_id_information_cco).isEmpty(), 3000);
        // Spaces are stripped, because the screen may group the id bytes.
        assertEquals("445566", text(a, R.id.tv_id_information_cco).replace(" ", ""));
    }

    /** The multi-network information comes back through the proxy. */
    @Test
    public void multiNetworkIsReadThroughTheProxy() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        MultiNetworkActivity a = Robolectric.buildActivity(MultiNetworkActivity.class).setup().get();
        Peer.click(a.findViewById(R.id.tv_multi_net_get));
        cc.expect698(0x10, 111);
        cc.reply698(0x10, 111, "01 01 00 00 01 00 34 12 00 00 0A 00 00");
        // One neighbour is reported, and the list has one row.
        Peer.until(() -> text(a, R.id.tv_multi_net_neighbor_total).endsWith(" 1"), 3000);
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.lv_multi_net_data)).getAdapter().getItemCount());
    }
}
