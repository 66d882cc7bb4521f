/*
 * Reads the collection record configuration table (object 0x6000, attribute 2) from the
 * concentrator over the 698 protocol, lists the records and saves them as JSON. A click on the
 * read button clears old rows and sends one GET request. Responses arrive in parse698, which
 * appends each frame's records through refreshShowData. If the reply is sent in blocks,
 * requestNextFrame asks for the next block until the end flag is set, and then the list is saved.
 * The isStart flag is shared between these steps: an error or an empty reply clears it, and
 * requestNextFrame sends nothing while it is false.
 */
package com.cyreria.operation.ui.debug.protocol698;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.PreferencesCache;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.GetRequestNext698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.appClass.CollectRecord;
import com.cyreria.operation.protocol.dlt698.appClass.CollectRecordList;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.dlt698.generalDataType.Uint16;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.protocol3761.model.ResultSave;
import com.cyreria.operation.ui.debug.protocol698.adapter.CollectRecordAdapter;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 采集档案配置表
 */
public class CollectConfigurationGetActivity extends BasicCommunicationActivity implements View.OnClickListener {
    private static final String TAG = "GetCollectConfiguration";
    private RecyclerView mConfigurationView;
    /**
     * The adapter is built on this same list instance, so every addAll or clear here must be
     * followed by notifyDataSetChanged to keep the rows in step.
     */
    private List<CollectRecord> mCollectList;
    private CollectRecordAdapter mConfigurationAdapter;
    private TextView mCollectCount;
    private Button mTriggerButton;

    /**
     * 是否启动抄读采集档案配置表, 当为 false 时, 不再请求下一帧;
     */
    private boolean isStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_configuration);
        // initView must run first, because initData attaches the adapter to the RecyclerView that
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        titleFragment(R.id.fragment_collect_config).setTitleText(R.string.collect_record_table);

        TextView tvCourtsId = findViewById(R.id.tv_collect_config_courts_id);
        // Shows the concentrator id that both the first request and the saved files are keyed by.
        String txtCourtsId = getStringRes(R.string.prefix_courts) + mCcoId;
        tvCourtsId.setText(txtCourtsId);

        mCollectCount = findViewById(R.id.tv_collect_config_count);
        mCollectCount.setVisibility(View.VISIBLE);
        // The count starts at 0 and is rewritten from the list size in refreshShowData.
        String txtCount = String.format(getStringRes(R.string.prefix_record_count_d), 0);
        mCollectCount.setText(txtCount);

        mConfigurationView = findViewById(R.id.rv_collect_config_data);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        mConfigurationView.setLayoutManager(llManager);
        // 绘制 分割线;
        mConfigurationView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));

        // 触发抄读
        mTriggerButton = findViewById(R.id.btn_collect_config_get);
        Button btnSave = findViewById(R.id.btn_collect_config_save);
        // Hidden. Records are instead written automatically by saveDetailsFile when a read
        // finishes.
        btnSave.setVisibility(View.GONE);

        // event
        btnSave.setOnClickListener(this);
        mTriggerButton.setOnClickListener(this);
    }

    private void initData() {
        mCollectList = new ArrayList<>();
        mConfigurationAdapter = new CollectRecordAdapter(mCollectList);
        mConfigurationView.setAdapter(mConfigurationAdapter);
        mConfigurationAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (FrameUtil.isEmpty(mCollectList)) {
                return;
            }
            // The bounds check keeps a click on a stale row from throwing after the list has been
            // cleared for a new read.
            if (mCollectList.size() > position) {
                CollectRecord record = mCollectList.get(position);
                DialogUtil.showHintDialog(mContext, getStringRes(R.string.debug_hplc_chip), record.toShowString(), (dialog, which) -> dialog.dismiss());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Old results are cleared before a new read, because refreshShowData appends and would
        // otherwise mix two reads together.
        if (R.id.btn_collect_config_get == view.getId()) {
            // 抄读采集配置表 Button
            if (mCollectList.size() > 0) {
                mCollectList.clear();
                mConfigurationAdapter.notifyDataSetChanged();
                mCollectCount.setText(String.format(getStringRes(R.string.prefix_record_count_d), 0));
            }
            // The fast-double-click guard, together with disabling the button, keeps a second GET
            // from starting while one is still in progress. The button is only re-enabled on an
            // error, an empty reply or the last frame.
            if (!ButtonUtils.isFastDoubleClick(R.id.btn_collect_config_get)) {
                // 1. send frame;
                startCollectConfigurationGet();
                // 2. disable button;
                disableTriggerButton();
            }

        } else if (R.id.btn_collect_config_save == view.getId()) {
            // 保存采集档案配置表 Button
            if (FrameUtil.isEmpty(mCollectList)) {
                ToastUtils.showShort(R.string.none_collect_record);
            }
            String jsonStr = JsonUtil.obj2String(mCollectList);
            saveResultFile(jsonStr);
        }
    }

    /**
     * description: 抄读采集档案配置表;
     **/
    private void startCollectConfigurationGet() {
        // 构建 OAD
        OAD oad = new OAD((short) 0x6000, (byte) 0x02, (byte) 0x00);
        // 地址域
        byte[] addr = FrameUtil.convertId2Array(mCcoId);
        // A single address built from the concentrator id, with logical address 0.
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0x0, addr);
        // 控制域
        byte ctrl = Frame698Util.getControlField(0, 1, 0, 0b00000011);
        // A fresh PIID is taken for each request. Follow-up block requests in parse698 also take
        // new ones.
        byte piid = (byte) PiId.getPiId();
        // 单地址
        byte[] frame = FramingGet698.getObjectParameter(oad, tsa, ctrl, piid, 0);

        ClientManager.getManager().sendMsg(frame);
        // Set only after sending. From now on, requestNextFrame may chain further block requests
        // until parse698 clears the flag.
        this.isStart = true;
        showProgress(getStringRes(R.string.getting_collect_record_config_table));
    }

    /**
     * description: 上行提取并展示数据
     * param: collectRecordList : 采集档案信息
     **/
    private void refreshShowData(CollectRecordList collectRecordList) {
        // A null or empty list is ignored, so the count stays as it was.
        if (collectRecordList == null) {
            // NONE data if null;
            return;
        }
        // collectRecordList
        List<CollectRecord> list = collectRecordList.getCollectRecordList();
        if (FrameUtil.isEmpty(list)) {
            // NONE data if empty;
            return;
        }
        // Appends instead of replacing, so records from several blocks add up. For example, 5
        // records followed by 3 records gives a count of 8.
        mCollectList.addAll(list);
        mConfigurationAdapter.notifyDataSetChanged();
        String txtCount = String.format(getStringRes(R.string.prefix_record_count_d), mCollectList.size());
        mCollectCount.setText(txtCount);
    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        if (frame == null) {
            return;
        }
        // disable trigger Button;
        disableTriggerButton();
        FieldDlt698 fieldDlt698 = new FieldDlt698(frame);

        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));

        ParseResponse698 parseResponse698 = new ParseResponse698(fieldDlt698);
        // A positive error code ends the read: isStart is cleared, so no next-block request
        // follows, and the code is shown through its DAR description.
        if (parseResponse698.error > 0) {
            // STOP! if error exists;
            this.isStart = false;
            enableTriggerButton();
            String error = MessageParser698.getDarErrorDescription(parseResponse698.error);
            showHintDialog(error);
            return;
        }
        ArrayList<Parse698> apduParse698s = parseResponse698.results;
        // No results is treated as an empty table and ends the read the same way, without saving a
        // file.
        if (FrameUtil.isEmpty(apduParse698s)) {
            // NONE of data if null | 0;
            this.isStart = false;
            enableTriggerButton();
            dismissProgress();
            // 空记录
            ToastUtils.showShort(R.string.empty_collect_record);
            return;
        }
        for (Parse698 apduParse698 : apduParse698s) {
            // Each result is cast to ParseOAD, and a non-null appClass is cast to
            // CollectRecordList. A result of any other type throws ClassCastException.
            ParseOAD parseOAD = ((ParseOAD) apduParse698);
            if (parseOAD.appClass != null) {
                // 解析数据并展示到 RecyclerView;
                refreshShowData(((CollectRecordList) parseOAD.appClass));
            } else {
                LogUtils.eTag(TAG, "");
            }
        }

        byte[] apdu = fieldDlt698.apdu;
        // apdu[1] is the response kind. 0x01 means the whole table arrived in this one response,
        // so the data is saved and the read ends here.
        if (apdu[1] == 0x01) {
            dismissProgress();
            // save file;
            saveDetailsFile();
            enableTriggerButton();
            return;
        }
        // 0x05 marks a block response. Byte 2 is the response id, byte 3 is the end flag, and
        // bytes 4 and 5 hold the block serial.
        if (apdu[1] == 0x05) {
            // 读取下一帧;
            int response_id = apdu[2] & 0xFF;
            byte endStatus = apdu[3];  //(0数据不在本帧传送完毕,1数据在本帧传送完毕)

            byte[] sBuf = new byte[]{apdu[4], apdu[5]};
            // The two serial bytes are decoded as one Uint16. This is the value that is echoed
            // back in the next-block request.
            Uint16 serial = new Uint16(sBuf);
            LogUtils.iTag(TAG, "resp id: " + response_id + ", endF: " + endStatus + ", serial: " + (int) serial.value);
            // An end flag of 0 asks for more: the received serial is sent back, so a block with
            // serial 3 and flag 0 leads to a request carrying serial 3. Any other value finishes
            // the read and saves the list.
            switch (endStatus) {
                case 0:
                    // The server and client addresses are copied from the response, so the
                    // follow-up goes back to the device that answered.
                    requestNextFrame(((byte) PiId.getPiId()), serial, Frame698Util.getControlField(0, 1, 0, 3), fieldDlt698.serverAddr, fieldDlt698.clientAddr);
                    break;
                default:
                    dismissProgress();
                    ToastUtils.showShort(R.string.done_get);
                    saveDetailsFile();
                    enableTriggerButton();
                    break;
            }
        }
    }

    /**
     * description: 请求下一帧数据;
     * param: serial : 数据块序号
     **/
    private void requestNextFrame(byte piId, Uint16 serial, byte ctrl, byte[] serverAddr, byte clientAddr) {
        // Once an error or an empty reply has cleared isStart, no further block is requested.
        if (!isStart) {
            return;
        }
        GetRequestNext698 getRequestNext698 = new GetRequestNext698(piId, serial);

        FieldDlt698 field = new FieldDlt698(ctrl, serverAddr, clientAddr, getRequestNext698.apdu);
        byte[] resp = FramingGet698.getObjectParameter(field);
        ClientManager.getManager().sendMsg(resp);
        showProgress(getStringRes(R.string.getting_collect_record_next_frame));
    }

    private void saveDetailsFile() {
        // The whole accumulated list is serialised, not just the last block, and stored under the
        // concentrator id.
        String jsonString = JsonUtil.obj2String(mCollectList);
        boolean isSuc = SplFileCache.saveConcentratorDetailsString(mCcoId, jsonString);
        if (isSuc) {
            // The meter mode preference is set only when the file was written.
            PreferencesCache.saveMeterMode(true);
        }
        LogUtils.eTag(TAG, "" + isSuc);
    }

    private void saveResultFile(String jsonStr) {
        // Writes to a different store than saveDetailsFile. On success, a dialog shows the saved
        // path. On failure, the error message is shown as a toast.
        ResultSave resultSave = SplFileCache.saveConcentratorAmmeterString(mCcoId, jsonStr);
        if (resultSave.isSuc()) {
            String txtHint = String.format(getStringRes(R.string.success_save_show_path), resultSave.path());
            showHintDialog(txtHint);
        } else {
            ToastUtils.showShort(resultSave.errMsg());
        }
    }

    @Override
    public boolean isDestroyed() {
        // Dismisses any progress dialog whenever the destroyed state is queried, then returns the
        // base class result.
        dismissProgress();
        return super.isDestroyed();
    }

    /**
     * 3761 frames are ignored on this screen.
     */
    @Override
    protected void parse3761(String msg, GDW3761 frame) {

    }

    /**
     * 3762 frames are ignored on this screen.
     */
    @Override
    protected void parse3762(GDW3762 frame, ProtocolEnum protocol) {

    }

    /**
     * Peripheral bytes are ignored on this screen.
     */
    @Override
    protected void parsePeripheral(byte[] bytes) {

    }

    /**
     * The enabled state and the background are always changed together, so the button's look
     * matches whether it can be pressed.
     */
    private void enableTriggerButton() {
        mTriggerButton.setEnabled(true);
        mTriggerButton.setBackground(getResources().getDrawable(R.drawable.primary_corner));
    }

    private void disableTriggerButton() {
        mTriggerButton.setEnabled(false);
        mTriggerButton.setBackground(getResources().getDrawable(R.drawable.shape_gray_corner));
    }
}
