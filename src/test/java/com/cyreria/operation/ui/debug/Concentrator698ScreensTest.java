/*
 * Tests the DL/T 698 concentrator debug screens under Robolectric. Each test first links a
 * Concentrator over PROTOCOL_698, then opens a screen from a debug home list and taps its button.
 * It then hands answer698 the request the screen should send along with the scripted reply, and
 * checks the toast, dialog, row list or view text that results. The helpers record, node, task and
 * meterFrame build the data parts of those replies, and readArchive leaves meters 1 and 2 in the
 * archive for the HPLC screens. Buttons guarded by ButtonUtils go through tap, and dialogText
 * reads the content of the latest dialog.
 */
package com.cyreria.operation.ui.debug;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cyreria.operation.Peer;
import com.cyreria.operation.R;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.ui.debug.model.FuncHPLC;
import com.cyreria.operation.ui.debug.protocol698.CollectConfigurationGetActivity;
import com.cyreria.operation.ui.debug.protocol698.CollectRecordBatchAddActivity;
import com.cyreria.operation.ui.debug.protocol698.CourtsParameter698Activity;
import com.cyreria.operation.ui.debug.protocol698.NetworkTopologyUnitGetActivity;
import com.cyreria.operation.ui.debug.protocol698.PositiveActivePowerActivity;
import com.cyreria.operation.ui.debug.protocol698.TaskConfigurationGetActivity;
import com.cyreria.operation.ui.debug.protocol698.CollectRecordBatchAddActivity;
import com.cyreria.operation.ui.debug.protocol698.CourtsParameter698Activity;
import com.cyreria.operation.ui.debug.protocol698.NetworkTopologyUnitGetActivity;
import com.cyreria.operation.ui.debug.protocol698.PositiveActivePowerActivity;
import com.cyreria.operation.ui.debug.protocol698.TaskConfigurationGetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 698 concentrator screens, the test playing the concentrator. */
@RunWith(RobolectricTestRunner.class)
public class Concentrator698ScreensTest {
    /** One 6000 archive unit: serial n, meter address, 2400 bd, DL/T 698.45, port F2010201, 220.0 V. */
    static String record(int n, String addr) {
        // The serial is formatted with %02X as one byte: record(3, …) puts "12 00 03". A serial
        // above 255 would print three digits and shift every later byte. addr must be six
        // space-separated hex bytes. The leading space lets records be appended straight after a
        // reply head that ends in a hex byte.
        return String.format(" 02 04 12 00 %02X 02 0A 55 07 05 %s 16 03 16 03 51 F2 01 02 01 09 00 11 04 11 00 16 01"
                + " 12 08 98 12 00 0F 02 04 55 07 05 00 00 00 00 00 00 09 00 12 00 01 12 00 01 01 00", n, addr);
    }

    /** 4500 attr 2: mixed/always online/TCP/, listen ports 9000 and 9001, APN cmnet, user/pwd, proxy 10.0.0.1:8080, heartbeat 60 s. */
    static final String COMM = "02 0C 16 00 16 00 16 00 16 00 01 02 12 23 28 12 23 29 0A 05 63 6D 6E 65 74 0A 04 75 73 65 72"
            + " 0A 03 70 77 64 09 04 0A 00 00 01 12 1F 90 11 79 12 00 3C";
    /** 4500 attr 3: master station 10.1.2.3:8080, backup 10.1.2.4:8081. */
    static final String STATION = "01 02 02 02 09 04 0A 01 02 03 12 1F 90 02 02 09 04 0A 01 02 04 12 1F 91";

    @Test
    public void courtsParametersReadAllThenARefusedSet() {
        // The link comes before the screen opens, so the screen's requests can reach the
        // concentrator side from its first tap.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        // Opens the one-key courts parameter screen through the concentrator list of the debug
        // home, using its FuncHPLC entry.
        CourtsParameter698Activity activity = Concentrator.fromHome(CourtsParameter698Activity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // The read-all tap sends attribute 2 and then attribute 3 of object 4500. The two
        // answer698 calls below follow that order.
        tap(activity.findViewById(R.id.tv_698_one_key_get_from_concentrator));
        cc.answer698("05 01 PP 45 00 02 00 00", "85 01 PP 45 00 02 00 01 " + COMM + " 00 00");
        cc.answer698("05 01 PP 45 00 03 00 00", "85 01 PP 45 00 03 00 01 " + STATION + " 00 00");
        // Reaching the "获取完成" toast shows that both replies were parsed before the field checks
        // run.
        Peer.until(() -> "获取完成".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("cmnet", edit(activity, R.id.et_wireless_apn));
        // The two listen ports in COMM appear in one TextView joined by ",\n", so the exact
        // separator is part of the expected text.
        assertEquals("9000,\n9001", ((TextView) activity.findViewById(R.id.tv_wireless_monitor_ports)).getText().toString());
        assertEquals("60", edit(activity, R.id.et_wireless_heartbeat));
        assertEquals("10.1.2.3", edit(activity, R.id.et_master_station_used_ip));
        assertEquals("8081", edit(activity, R.id.et_master_station_alter_port));

        // write all: the concentrator refuses with DAR 255 (other), which has no entry in the DAR table
        tap(activity.findViewById(R.id.tv_698_one_key_set));
        // The reply carries FF where the success code would be. The assertion on the next line
        // expects the generic error_undefined string for that code.
        cc.answer698("06 01 PP 45 00 02 00 02 0C", "86 01 PP 45 00 02 00 FF 00 00");
        Peer.until(() -> activity.getString(R.string.error_undefined).equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    /** D-698: a master station port above 32767 (40000) is sent as its unsigned 16 bits, 12 9C 40. */
    @Test
    public void masterStationPortAbove32767IsSent() {
        // This test needs no read first: all four master station fields are filled directly before
        // the set.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CourtsParameter698Activity activity = Concentrator.fromHome(CourtsParameter698Activity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_PARAMETER_ONE_KEY);
        // ids and values are parallel arrays, so index i fills field ids[i] with values[i]. Both
        // must keep the same length and order.
        int[] ids = {R.id.et_master_station_used_ip, R.id.et_master_station_used_port,
                R.id.et_master_station_alter_ip, R.id.et_master_station_alter_port};
        String[] values = {"10.1.2.3", "40000", "10.1.2.4", "8081"};
        for (int i = 0; i < ids.length; i++) {
            ((com.cyreria.operation.ui.widget.EditTextSPL) activity.findViewById(ids[i])).setEditContent(values[i]);
        }
        // The set button is the one inside the master station button group, found through its
        // include, not a screen-wide id.
        Peer.click(activity.findViewById(R.id.include_master_station_buttons).findViewById(R.id.tv_concentrator_set));
        // As a signed 16-bit value 40000 would be 40000 − 65536 = −25536. The expected request
        // therefore pins the bytes 12 9C 40 for the used port, while the backup port 8081 keeps 12
        // 1F 91.
        cc.answer698("06 01 PP 45 00 03 00 01 02 02 02 09 04 0A 01 02 03 12 9C 40 02 02 09 04 0A 01 02 04 12 1F 91",
                "86 01 PP 45 00 03 00 00 00 00");
        Peer.until(() -> activity.getString(R.string.success_master_comm_param).equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    /**
     * Reads the entered text of an EditTextSPL field. The cast fails if id points to any other
     * view type.
     */
    static String edit(android.app.Activity activity, int id) {
        return ((com.cyreria.operation.ui.widget.EditTextSPL) activity.findViewById(id)).getEditString();
    }

    @Test
    public void collectArchiveReadFollowsTheSplitFrames() {
        // Each test creates its own link, so replies scripted here serve only this test's screen.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectConfigurationGetActivity activity = Concentrator.fromHome(CollectConfigurationGetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        tap(activity.findViewById(R.id.btn_collect_config_get));
        // The first reply is split: it carries records 1 and 2 (two elements), and the screen must
        // then ask for the following frame.
        cc.answer698("05 01 PP 60 00 02 00 00", "85 05 PP 00 00 01 01 01 60 00 02 00 01 01 02"
                + record(1, "00 00 00 00 00 01") + record(2, "00 00 00 00 00 02") + " 00 00");
        // answer698 returns the request frame the screen sent. Here that is the follow-up request
        // for the next frame, which gets record 3 as the one remaining element.
        FieldDlt698 next = cc.answer698("05 05 PP 00 01 00",
                "85 05 PP 01 00 02 01 01 60 00 02 00 01 01 01" + record(3, "00 00 00 00 00 03") + " 00 00");
        // The mask turns the signed ctrl byte into 0 to 255 before it is compared with 0x43.
        assertEquals(0x43, next.ctrl & 0xFF);
        TextView count = activity.findViewById(R.id.tv_collect_config_count);
        // Waiting on the count text first lets the adapter finish updating before its total is
        // checked: 2 + 1 = 3 rows.
        Peer.until(() -> count.getText().toString().contains("3"), 3000);
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_collect_config_data)).getAdapter().getItemCount());
    }

    @Test
    public void collectArchiveDarIsShown() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectConfigurationGetActivity activity = Concentrator.fromHome(CollectConfigurationGetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        tap(activity.findViewById(R.id.btn_collect_config_get));
        // The reply carries 03 where data would be, and the screen is expected to show "拒绝读写" as
        // the dialog content. dialogText returns null while no such dialog is showing, so equals
        // stays false until it appears.
        cc.answer698("05 01 PP 60 00 02 00", "85 05 PP 01 00 01 00 03 00 00");
        Peer.until(() -> "拒绝读写".equals(dialogText()), 3000);
    }

    /** Reading again clears the rows and the count; an empty result then ends the read and closes the progress. */
    @Test
    public void collectArchiveReadAgainWithAnEmptyResultShowsNoRows() {
        // A single unsplit 85 01 reply with two records sets up two visible rows before the second
        // read.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectConfigurationGetActivity activity = Concentrator.fromHome(CollectConfigurationGetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        RecyclerView rows = activity.findViewById(R.id.rv_collect_config_data);
        tap(activity.findViewById(R.id.btn_collect_config_get));
        cc.answer698("05 01 PP 60 00 02 00 00", "85 01 PP 60 00 02 00 01 01 02"
                + record(1, "00 00 00 00 00 01") + record(2, "00 00 00 00 00 02") + " 00 00");
        // getChildCount counts laid-out row views, so two means both records are on screen.
        Peer.until(() -> rows.getChildCount() == 2, 3000);
        // the second read gets a last frame with no result
        tap(activity.findViewById(R.id.btn_collect_config_get));
        // The progress dialog is captured right after the second tap, before the empty reply
        // arrives, so the last assertion checks that same dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // This last frame carries no records. The test expects the empty_collect_record toast,
        // zero rows, the count formatted with 0, and the progress dialog dismissed.
        cc.answer698("05 01 PP 60 00 02 00 00", "85 05 PP 01 00 01 01 00 00 00");
        Peer.until(() -> activity.getString(R.string.empty_collect_record).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals(0, rows.getChildCount());
        assertEquals(String.format(activity.getString(R.string.prefix_record_count_d), 0),
                ((TextView) activity.findViewById(R.id.tv_collect_config_count)).getText().toString());
        assertEquals(false, progress.isShowing());
    }

    @Test
    public void collectArchiveAddSendsTheUnitsAsABatch() {
        // The batch add screen comes from the write entry of the concentrator list.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectRecordBatchAddActivity activity = Concentrator.fromHome(CollectRecordBatchAddActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_WRITE);
        // The first unit is the one built into the screen layout. Tapping add-one appends another
        // unit view to the wrapper.
        fillUnit(activity.findViewById(R.id.crv_collect_record_content), "1", "000000000001");
        Peer.click(activity.findViewById(R.id.tv_collect_record_add_one));
        android.view.ViewGroup units = activity.findViewById(R.id.ll_collect_record_view_wrapper);
        // The newly added unit is taken as the wrapper's last child, so this relies on add-one
        // appending at the end.
        fillUnit(units.getChildAt(units.getChildCount() - 1), "2", "000000000002");
        Peer.click(activity.findViewById(R.id.tv_collect_record_config));
        // The expected request uses method 80 and begins with the first unit's bytes, built from
        // the fillUnit values. The reply returns 00, and the screen should show success_config in
        // a dialog.
        cc.answer698("07 01 PP 60 00 80 00 01 02 02 04 12 00 01 02 0A 55 07 05 00 00 00 00 00 01 16 03 16 03 51"
                + " F2 01 02 01 09 01 00 11 04 11 00 16 01 12 08 98 12 00 0F", "87 01 PP 60 00 80 00 00 00 00 00");
        Peer.until(() -> activity.getString(R.string.success_config).equals(dialogText()), 3000);
    }

    @Test
    public void collectArchiveAddOfOneUnitShowsTheDar() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectRecordBatchAddActivity activity = Concentrator.fromHome(CollectRecordBatchAddActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_WRITE);
        fillUnit(activity.findViewById(R.id.crv_collect_record_content), "1", "000000000001");
        // With only the built-in unit filled, the request goes out under method 7F instead of the
        // batch method 80.
        Peer.click(activity.findViewById(R.id.tv_collect_record_config));
        // The 03 code in the reply should show the same refusal text as the archive read.
        cc.answer698("07 01 PP 60 00 7F 00 02 04 12 00 01", "87 01 PP 60 00 7F 00 03 00 00 00");
        Peer.until(() -> "拒绝读写".equals(dialogText()), 3000);
    }

    static String node(String addr) {
        // addr is six hex bytes. Node units are appended after a reply head, just as record units
        // are.
        return " 02 05 09 06 " + addr + " 16 01 12 00 01 12 00 00 11 01";
    }

    /** The archive read of meters 1 and 2 leaves the meter list the HPLC screens compare against. */
    static void readArchive(Concentrator cc) {
        // The archive is read through its own screen. The screen opened afterwards is then checked
        // against what this read left behind.
        CollectConfigurationGetActivity archive = Concentrator.fromHome(CollectConfigurationGetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        tap(archive.findViewById(R.id.btn_collect_config_get));
        cc.answer698("05 01 PP 60 00 02 00 00", "85 01 PP 60 00 02 00 01 01 02"
                + record(1, "00 00 00 00 00 01") + record(2, "00 00 00 00 00 02") + " 00 00");
        // The count text containing "2" marks the end of this read.
        Peer.until(() -> ((TextView) archive.findViewById(R.id.tv_collect_config_count)).getText().toString().contains("2"), 3000);
    }

    @Test
    public void topologyAcrossSplitFramesIsComparedWithTheReadArchive() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        // Before the topology read, the archive holds meters …01 and …02.
        readArchive(cc);

        NetworkTopologyUnitGetActivity activity = Concentrator.fromHome(NetworkTopologyUnitGetActivity.class,
                R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_TOPOLOGY);
        Peer.click(activity.findViewById(R.id.butGet));
        // The topology is split over two frames. The first holds the node AA 00 00 00 00 00 and
        // the node …01, and the second holds the node …09.
        cc.answer698("05 01 PP F2 09 07 00 00", "85 05 PP 00 00 01 01 01 F2 09 07 00 01 01 02"
                + node("AA 00 00 00 00 00") + node("00 00 00 00 00 01") + " 00 00");
        cc.answer698("05 05 PP 00 01 00", "85 05 PP 01 00 02 01 01 F2 09 07 00 01 01 01" + node("00 00 00 00 00 09") + " 00 00");
        // Of the two archive meters only …01 appears among the topology nodes, and the offline
        // text is expected to show a count of 1. This gets a 5000 ms limit because it spans two
        // frames.
        String offline = String.format(activity.getString(R.string.prefix_offline_count_d), 1);
        Peer.until(() -> offline.equals(((TextView) activity.findViewById(R.id.tvOfflineNo)).getText().toString()), 5000);
        // The online count text is asserted with its leading space.
        assertEquals(" 2", ((TextView) activity.findViewById(R.id.tvOnlineNo)).getText().toString());
    }

    /** The meter's own 698 reply (server address = its TSA, byte-reversed), as the concentrator forwards it. */
    static String meterFrame(String reversedAddr, String apdu) {
        // Builds a full 698 frame with ctrl 0xC3 and the server address "05" plus the six reversed
        // bytes. Meter 000000000001 is therefore passed as "01 00 00 00 00 00".
        byte[] f = com.cyreria.operation.frame.get.FramingGet698.getObjectParameter(new FieldDlt698((byte) 0xC3,
                Peer.hex("05 " + reversedAddr), (byte) 0, Peer.hex(apdu)));
        // The frame length is prefixed as one %02X byte. A frame over 255 bytes would print more
        // digits than one byte.
        return String.format("%02X ", f.length) + com.cyreria.operation.protocol.util.ConvertUtil.bytes2HexString(f);
    }

    @Test
    public void forwardActiveEnergyIsReadMeterByMeterThroughTheConcentrator() {
        // Each run reads the archive first, so the wheel read has meters 1 and 2 to ask for, in
        // that order.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        readArchive(cc);

        PositiveActivePowerActivity activity = Concentrator.fromHome(PositiveActivePowerActivity.class,
                R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_WHEEL_READ);
        tap(activity.findViewById(R.id.tv_concurrent_read_start));
        // meter 1 answers 0010 0201 = 123.45 kWh; meter 2 answers DAR 6 (object does not exist)
        cc.answer698("09 07", "89 07 PP F2 09 00 00 01 "
                + meterFrame("01 00 00 00 00 00", "85 01 01 00 10 02 01 01 06 00 00 30 39 00 00") + " 00 00");
        // The empty "09 07" prefix stands for each forwarded request. The second answer goes to
        // meter 2's request, which comes after meter 1's has been answered.
        cc.answer698("09 07", "89 07 PP F2 09 00 00 01 "
                + meterFrame("02 00 00 00 00 00", "85 01 02 00 10 02 01 00 06 00 00") + " 00 00");
        // The done_meter_read toast marks the end of the run, after which both rows and both
        // counters are checked.
        Peer.until(() -> activity.getString(R.string.done_meter_read).equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("000123.45", energy(activity, 0));
        assertEquals("对象不存在", energy(activity, 1));
        // the counts stay after the run ends, for the title and the saved file
        assertEquals("1", HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_success));
        assertEquals("1", HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_failed));
    }

    @Test
    public void forwardActiveEnergyReplyAfterItsTimeoutIsNotCountedAgain() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        readArchive(cc);
        PositiveActivePowerActivity activity = Concentrator.fromHome(PositiveActivePowerActivity.class,
                R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_WHEEL_READ);
        tap(activity.findViewById(R.id.tv_concurrent_read_start));
        // next takes meter 1's request without replying, so the screen's wait for meter 1 runs
        // out.
        cc.next();                                           // meter 1 is not answered within 5 s
        // The 8000 ms limit covers the 5 s meter wait plus scheduling slack.
        Peer.until(() -> "1".equals(HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_failed)), 8000);
        // meter 1's answer comes late, while meter 2 is asked; then meter 2 answers
        cc.answer698("09 07", "89 07 PP F2 09 00 00 01 "
                + meterFrame("01 00 00 00 00 00", "85 01 01 00 10 02 01 01 06 00 00 30 39 00 00") + " 00 00");
        // Meter 2's real answer is sent unprompted through Peer.reply, with 00 written out in the
        // slot where answer698 takes PP.
        Peer.reply(cc.socket, cc.frame698(Peer.hex("89 07 00 F2 09 00 00 01 "
                + meterFrame("02 00 00 00 00 00", "85 01 02 00 10 02 01 01 06 00 00 30 39 00 00") + " 00 00")));
        // Row 1 filling in shows that the reply for meter 2 was matched by its address, even after
        // a late frame for meter 1.
        Peer.until(() -> "000123.45".equals(energy(activity, 1)), 3000);
        assertEquals(activity.getString(R.string.timeout), energy(activity, 0));
        // The late reply leaves the counts at 1 success and 1 failure.
        assertEquals("1", HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_success));
        assertEquals("1", HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_failed));
    }

    /** What row i of the forward active energy list shows. */
    static String energy(PositiveActivePowerActivity activity, int i) {
        // The rows are read from the BaseQuickAdapter's data list, not from laid-out views, so
        // rows that are not laid out can still be checked.
        java.util.List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>)
                ((RecyclerView) activity.findViewById(R.id.rv_concurrent_read_content)).getAdapter()).getData();
        // getActivePoweer is the point's display text: a value such as "000123.45", the timeout
        // string, or a DAR text.
        return ((com.cyreria.operation.model.data.RotationPoint) rows.get(i)).getActivePoweer();
    }

    /** D-698: the run ends when the last archive point is not a 698 meter (meter 2 is DL/T 645-2007); it counts as failed. */
    @Test
    public void forwardActiveEnergyRunEndsWhenTheLastPointIsNot698() {
        // This test reads its own archive because record 2 must differ from the one readArchive
        // uses.
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        CollectConfigurationGetActivity archive = Concentrator.fromHome(CollectConfigurationGetActivity.class,
                R.id.rv_debug_home_concentrator_recycler, FuncHPLC.COURTS_MEASURE_POINT_GET);
        tap(archive.findViewById(R.id.btn_collect_config_get));
        // Replacing "16 03 16 03" with "16 03 16 02" changes only record 2's protocol byte,
        // marking meter 2 as not 698.
        cc.answer698("05 01 PP 60 00 02 00 00", "85 01 PP 60 00 02 00 01 01 02" + record(1, "00 00 00 00 00 01")
                + record(2, "00 00 00 00 00 02").replace("16 03 16 03", "16 03 16 02") + " 00 00");
        Peer.until(() -> ((TextView) archive.findViewById(R.id.tv_collect_config_count)).getText().toString().contains("2"), 3000);

        PositiveActivePowerActivity activity = Concentrator.fromHome(PositiveActivePowerActivity.class,
                R.id.rv_debug_home_hplc_recycler, FuncHPLC.HPLC_WHEEL_READ);
        tap(activity.findViewById(R.id.tv_concurrent_read_start));
        // Only meter 1 is answered. The run must still finish without a request for meter 2.
        cc.answer698("09 07", "89 07 PP F2 09 00 00 01 "
                + meterFrame("01 00 00 00 00 00", "85 01 01 00 10 02 01 01 06 00 00 30 39 00 00") + " 00 00");
        Peer.until(() -> activity.getString(R.string.done_meter_read).equals(ShadowToast.getTextOfLatestToast()), 3000);
        // The start button's text going back to meter_read_start shows that the run has ended.
        assertEquals(activity.getString(R.string.meter_read_start), HplcScreensTest.text(activity, R.id.tv_concurrent_read_start));
        assertEquals("1", HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_success));
        assertEquals("1", HplcScreensTest.text(activity, R.id.tv_concurrent_read_total_failed));
    }

    /** One 6012 task unit: id n, every 15 min, ordinary scheme 1, 2024-01-01 to 2051-01-01, all day. */
    static String task(int n) {
        // The task id is formatted with %02X as one byte: task(3) puts "11 03". Ids above 255
        // would break the byte layout.
        return String.format(" 02 0C 11 %02X 54 01 00 0F 16 01 11 01 1C 07 E8 01 01 00 00 00 1C 08 03 01 01 00 00 00"
                + " 54 01 00 00 11 02 16 01 12 00 00 12 00 00 02 02 16 00 01 01 02 04 11 00 11 00 11 17 11 3B", n);
    }

    @Test
    public void taskTableFromTheHiddenTitleTapFollowsTheSplitFrames() {
        Concentrator cc = Concentrator.link(ProtocolEnum.PROTOCOL_698);
        // The screen is reached from a title tap on the debug home, not from a list entry.
        DebugHomeActivity home = org.robolectric.Robolectric.buildActivity(DebugHomeActivity.class).setup().get();
        Peer.click(home.findViewById(R.id.tv_title_text));
        // Concentrator.open starts the screen from the intent the title tap recorded.
        Concentrator.open(TaskConfigurationGetActivity.class, shadowOf(home).getNextStartedActivity());
        cc.answer698("05 01 PP 60 12 02 00 00", "85 05 PP 00 00 01 01 01 60 12 02 00 01 01 02" + task(1) + task(2) + " 00 00");
        // String.valueOf keeps contains from failing while dialogText returns null.
        Peer.until(() -> String.valueOf(dialogText()).contains("任务数: 2"), 3000);
        // The task table is also split: tasks 1 and 2 come in the first frame, and the follow-up
        // request is answered with task 3.
        FieldDlt698 next = cc.answer698("05 05 PP 00 01 00",
                "85 05 PP 01 00 02 01 01 60 12 02 00 01 01 01" + task(3) + " 00 00");
        assertEquals(0x43, next.ctrl & 0xFF);
        Peer.until(() -> String.valueOf(dialogText()).contains("任务ID=3"), 3000);
    }

    /** Fills one CollectRecordView: 2400 bd, DL/T 698.45, port F2010201, password 00, 4 rates, user 0, 220.0 V 1.5 A. */
    static void fillUnit(android.view.View unit, String serial, String address) {
        // Values are entered as the screen's fields take them: the voltage "2200" and current "15"
        // give 220.0 V and 1.5 A.
        text(unit, R.id.et_collect_unit_serial, serial);
        text(unit, R.id.et_collect_unit_address, address);
        // The check boxes are clicked, not set directly, so each one's click handling runs.
        Peer.click(unit.findViewById(R.id.cb_collect_unit_baudrate_2400));
        Peer.click(unit.findViewById(R.id.cb_collect_unit_protocol_698_45));
        text(unit, R.id.et_collect_unit_port, "F2010201");
        text(unit, R.id.et_collect_unit_password, "00");
        text(unit, R.id.et_collect_unit_rate_count, "4");
        text(unit, R.id.et_collect_unit_user_type, "0");
        Peer.click(unit.findViewById(R.id.cb_collect_unit_line_connect_1));
        text(unit, R.id.et_collect_unit_voltage, "2200");
        text(unit, R.id.et_collect_unit_current, "15");
    }

    /**
     * Sets the text of an EditText under parent. Only the subtree of parent is searched, so fields
     * in different units stay apart.
     */
    static void text(android.view.View parent, int id, String value) {
        ((android.widget.EditText) parent.findViewById(id)).setText(value);
    }

    /**
     * A tap outside ButtonUtils' double-click window: its last click time outlives a test while
     * Robolectric's clock starts again, so it is cleared first.
     */
    static void tap(android.view.View view) {
        // sLastClickTime is a static field, so it is set through reflection with a null target.
        try {
            java.lang.reflect.Field last = com.cyreria.operation.utils.ButtonUtils.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test, not just this tap.
            throw new AssertionError(e);
        }
        // Idling the main looper for one second also runs any posted work before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Peer.click(view);
    }

    static String dialogText() {
        // Only the newest dialog is read. An older dialog still open behind it is not seen.
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null for a dialog that is not a MaterialDialog or is not showing, so callers
        // compare it with a literal first or wrap it in String.valueOf.
        return d instanceof MaterialDialog && d.isShowing() ? String.valueOf(((MaterialDialog) d).getContentView().getText()) : null;
    }
}
