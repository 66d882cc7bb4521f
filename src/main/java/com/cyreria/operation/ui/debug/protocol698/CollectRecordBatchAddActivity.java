/*
 * Lets the user fill in one to ten collection record configuration units and writes them to the
 * concentrator with a single 698 ACTION request. The first unit comes from the layout. The add
 * button appends more form views to the wrapper, and mCollectViewList keeps their order. The
 * config button reads every view into a CollectRecord. It sends nothing if any unit is incomplete,
 * and otherwise picks method 127 for one record or 128 for several. parse698 reads only the first
 * result of the reply and shows either success or the DAR error text.
 */
package com.cyreria.operation.ui.debug.protocol698;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.Frame698Util;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.ActionRequest698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOMD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.appClass.ActionRequestData;
import com.cyreria.operation.protocol.dlt698.appClass.CollectRecord;
import com.cyreria.operation.protocol.dlt698.generalDataType.OMD;
import com.cyreria.operation.protocol.dlt698.generalDataType.TSA;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.widget.CollectRecordView;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 采集档案配置单元批量新增;
 */
public class CollectRecordBatchAddActivity extends BasicCommunicationActivity implements View.OnClickListener {
    private static final String TAG = "AddCollectRecordBatch";
    private LinearLayout mViewWrapper;
    private ScrollView mScroll;

    /**
     * The unit declared in the layout. It is always the first entry of mCollectViewList.
     */
    private CollectRecordView mRecordView;
    /**
     * 配置单元视图 Height;
     */
    private int mRecordViewHeight;
    /**
     * 配置单元标题前缀, 实际标题从 1 记数 (e.g. 配置单元 - n);
     */
    private String mViewTitlePrefix;

    /**
     * The list order sets both the unit titles and the order of the records in the request. Its
     * size is capped at 10.
     */
    private List<CollectRecordView> mCollectViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_record_add);
        initView();
    }

    private void initView() {
        titleFragment(R.id.fragment_collect_record_add).setTitleText(R.string.add_collect_config_unit);

        mScroll = findViewById(R.id.sv_collect_record_scroll);
        mViewWrapper = findViewById(R.id.ll_collect_record_view_wrapper);
        mRecordView = findViewById(R.id.crv_collect_record_content);

        TextView tvConfigCollectRecord = findViewById(R.id.tv_collect_record_config);
        TextView tvAddCollectRecord = findViewById(R.id.tv_collect_record_add_one);

        tvConfigCollectRecord.setOnClickListener(this);
        tvAddCollectRecord.setOnClickListener(this);

        tvAddCollectRecord.setVisibility(View.VISIBLE);
        mViewTitlePrefix = getStringRes(R.string.collect_unit);
        // 初始化采集档案视图
        mCollectViewList = new ArrayList<>();
        mCollectViewList.add(mRecordView);
        // Titles count from the list size, so the layout unit becomes "prefix - 1".
        mRecordView.setTitle(mViewTitlePrefix + " - " + mCollectViewList.size());
    }

    /**
     * 获取配置单元视图的 Height;
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Height is 0 before layout, so it is read on window focus. The zero check keeps the first
        // non-zero reading and ignores later focus changes.
        if (hasFocus && mRecordViewHeight == 0) {
            mRecordViewHeight = mRecordView.getHeight();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_collect_record_config == view.getId()) {
            // configuration collect record; 配置采集档案
            List<CollectRecord> collectRecords = collectRecordList();
            if (FrameUtil.isEmpty(collectRecords)) {
                return;
            }
            CollectRecord[] collectRecordArray = new CollectRecord[collectRecords.size()];
            collectRecords.toArray(collectRecordArray);
            LogUtils.iTag(TAG, Arrays.toString(collectRecordArray));
            // The progress shown here is dismissed in parse698 when any non-null reply arrives.
            showProgress(getStringRes(R.string.in_config_record));
            // 10 个以内, 使用 批量新增操作
            configCollectRecordBatch(collectRecordArray);

        } else if (R.id.tv_collect_record_add_one == view.getId()) {
            // add next collect record;  新增采集档案配置单元
            if (mCollectViewList.size() == 10) {
                ToastUtils.showShort(R.string.maximum_10_once_add);
                return;
            }
            CollectRecordView collectRecordView = new CollectRecordView(mContext);
            mViewWrapper.addView(collectRecordView);
            mCollectViewList.add(collectRecordView);
            // Numbered from the new list size. For example, the second added view becomes "prefix
            // - 3".
            collectRecordView.setTitle(mViewTitlePrefix + " - " + mCollectViewList.size());
            // Posted so the scroll runs after the new view has been laid out and can actually be
            // reached.
            mScroll.post(() -> {
                mScroll.arrowScroll(View.FOCUS_DOWN);
            });
        }
    }

    private List<CollectRecord> collectRecordList() {
        List<CollectRecord> crList = new ArrayList<>();
        for (CollectRecordView collectRecordView : mCollectViewList) {
            CollectRecord collectRecord = collectRecordView.collectRecordParameter();
            // A single incomplete view aborts the whole batch and returns null instead of a
            // partial list.
            if (collectRecord == null) {
                return null;
            }
            crList.add(collectRecord);
        }
        return crList;
    }

    /**
     * description: 配置采集档案;
     * param: collectRecords : 采集档案参数
     **/
    private void configCollectRecordBatch(CollectRecord[] collectRecords) {
        byte piId = ((byte) PiId.getPiId());

        OMD omd;
        // One record uses method 127 (0x7F). Any larger count uses method 128 (0x80). For example,
        // three records go through 0x80.
        if (collectRecords.length == 1) {
            // 方法 127: 添加一个采集档案配置单元
            omd = new OMD(new byte[]{0x60, 0x00, 0x7F, 0x00});
        } else {
            // 方法 128: 批量添加采集档案配置单元
            omd = new OMD(new byte[]{0x60, 0x00, (byte) 0x80, 0x00});
        }
        // The request always carries every record, whichever method was chosen.
        ActionRequestData requestData = new ActionRequestData(omd, collectRecords);
        ActionRequest698 request = new ActionRequest698(piId, requestData);

        // 地址域
        byte[] addr = FrameUtil.convertId2Array(mCcoId);
        // 控制域
        byte ctrl = Frame698Util.getControlField(0, 1, 0, 0b00000011);
        TSA tsa = new TSA(TSA.AddrType.single, (byte) 0x0, addr);
        // The server address comes from the TSA built from the concentrator id, and the client
        // address is 0.
        FieldDlt698 field = new FieldDlt698(ctrl, tsa.sa, (byte) 0x0, request.apdu);

        byte[] frame = FramingGet698.getObjectParameter(field);
        LogUtils.iTag(TAG, "action127: " + ConvertUtil.bytes2HexString(frame));

        ClientManager.getManager().sendMsg(frame);
    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        if (frame == null) {
            return;
        }
        // The progress is dismissed before parsing, so it also closes when the reply turns out to
        // be empty.
        dismissProgress();
        FieldDlt698 fieldDlt698 = new FieldDlt698(frame);

        LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(fieldDlt698.apdu));


        ParseResponse698 parseResponse698 = new ParseResponse698(fieldDlt698);
        ArrayList<Parse698> apduParse698s = parseResponse698.results;
        if (FrameUtil.isEmpty(apduParse698s)) {
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }
        // Only the first result is read, and it is cast to ParseOMD. A DAR of 0 counts as success,
        // and any other value is shown as its error description.
        ParseOMD parseOMD = ((ParseOMD) apduParse698s.get(0));
        String hintTxt = parseOMD.dar == 0x00 ? getStringRes(R.string.success_config) : MessageParser698.getDarErrorDescription(parseOMD.dar);
        showHintDialog(hintTxt);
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
}
