/*
 * Reads the concentrator's task configuration table as soon as the screen opens, then shows each
 * decoded table in a dialog. A reply split across several frames is followed by requesting the
 * next frame with the sequence number the reply carries, until the reply's end flag is set.
 * isStart is set when the first request goes out and cleared by an error or an empty reply, which
 * stops any further next-frame requests.
 */
package com.cyreria.operation.ui.debug.protocol698;

import android.os.Bundle;
import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequestNext698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.appClass.taskScheme.TaskConfigurationTable;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;

public class TaskConfigurationGetActivity extends Basic698Activity {

    private static final String TAG = "TaskConfigurationGet";
    /**
     * Set by the first request; an error or empty result clears it so requestNextFrame sends
     * nothing more.
     */
    private boolean isStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_configuration_get);
        startCollectConfigurationGet();
    }

    /**
     * 查询任务配置表
     */
    private void startCollectConfigurationGet() {
        // Requests attribute 2 of object 0x6012, which the parser below decodes as
        // TaskConfigurationTable entries.
        OAD oad = new OAD((short) 0x6012, (byte) 0x02, (byte) 0x00);
        // The target address is a single-address TSA built from the concentrator id.
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0, FrameUtil.convertId2Array(mCcoId));
        byte[] api = FramingGet698.getObjectParameter(oad, tsa, Frame698Util.getControlField(0, 1, 0, 3),
                (byte) PiId.getPiId(), 0);
        ClientManager.getManager().sendMsg(api);
        isStart = true;
        showProgress(getStringRes(R.string.getting_task_config_table));
    }

    /**
     * 请求分帧响应的下一帧
     */
    private void requestNextFrame(byte pfc, Uint16 seq, byte ctrl, byte[] sa, byte vnSrc) {
        // Does nothing once isStart has been cleared, so a late split frame after an error does
        // not start another request.
        if (!isStart) return;
        GetRequestNext698 nextRequest = new GetRequestNext698(pfc, seq);
        // Reuses the server and client address taken from the reply, so the next-frame request goes
        // back to the device that sent the split reply; ctrl is a client request's control field.
        byte[] api = FramingGet698.getObjectParameter(new FieldDlt698(ctrl, sa, vnSrc, nextRequest.apdu));
        ClientManager.getManager().sendMsg(api);
        showProgress(getStringRes(R.string.getting_task_config_next));
    }

    @Override
    protected void denyRetryStop() {
    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        if (frame == null) return;
        FieldDlt698 field = new FieldDlt698(frame);
        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field.apdu));
        ParseResponse698 response = new ParseResponse698(field);
        // A positive error code ends the exchange and shows the text for that code.
        if (response.error > 0) {
            isStart = false;
            showHintDialog(MessageParser698.getDarErrorDescription(response.error));
            return;
        }
        ArrayList<Parse698> results = response.results;
        if (FrameUtil.isEmpty(results)) {
            isStart = false;
            ToastUtils.showShort(R.string.empty_task_config_table);
            return;
        }
        for (Parse698 r : results) {
            // Every result is cast to ParseOAD with its appClass to TaskConfigurationTable, so
            // this loop expects only get-response results for this object.
            ParseOAD oad = (ParseOAD) r;
            if (oad.appClass != null) {
                TaskConfigurationTable table = (TaskConfigurationTable) oad.appClass;
                showHintDialog(table.toString());
                LogUtils.iTag(TAG, table.toString());
                Log.i(TAG, ConvertUtil.bytes2HexString(table.toApdu()));
            } else {
                LogUtils.eTag(TAG, "NULL OAD!!!");
            }
        }

        // APDU byte 1 picks the response form: 0x01 finishes at once, while for 0x05 bytes 2 to 5
        // hold the response id, the end flag and a two-byte sequence.
        if (field.apdu[1] == 0x01) {
            dismissProgress();
        } else if (field.apdu[1] == 0x05) { //分帧响应
            // Masking turns the signed byte into 0..255; for example, byte 0x90 (-112) becomes
            // 144.
            int id = field.apdu[2] & 0x00FF;
            byte endF = field.apdu[3];
            Uint16 seq = new Uint16(new byte[]{field.apdu[4], field.apdu[5]});
            LogUtils.iTag(TAG, "resp id: " + id + ", endF: " + endF + ", serial: " + seq.value);
            // An end flag of 0 asks for the next frame with a fresh piId and the sequence just
            // received; any other value is treated as the last frame.
            if (endF == 0x00) {             // 还有后续帧
                // 请求后续帧
                requestNextFrame((byte) PiId.getPiId(), seq, Frame698Util.getControlField(0, 1, 0, 3), field.serverAddr, field.clientAddr);
            } else {                        // 如果是最后一帧
                dismissProgress();
                ToastUtils.showShort(R.string.done_get);
            }
        }
    }
}
