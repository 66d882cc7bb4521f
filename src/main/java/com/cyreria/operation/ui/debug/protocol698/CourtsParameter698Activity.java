/*
 * Shows and edits a concentrator's DL/T 698 parameters in three collapsible fragments: wireless
 * public network settings, master station IP and port, and master station number. Values come from
 * three places: a chained read from the device ("one-key get"), a JSON config file, or a chained
 * write ("one-key set"). The values can also be saved back to a file. Device replies arrive
 * through parse698, are routed by service type to parseGetResponse or parseSetResponse, and stored
 * in mConcentrator698 and the cached parameter fields. nextStep then starts the next request,
 * steered by the isOneKeyGet and isOneKeySet flags.
 */
package com.cyreria.operation.ui.debug.protocol698;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.qqtheme.framework.picker.FilePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.apdu.Parse698;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.apdu.ParseResponse698;
import com.cyreria.operation.protocol.dlt698.appClass.CommPara;
import com.cyreria.operation.protocol.dlt698.appClass.SMSPara;
import com.cyreria.operation.protocol.dlt698.appClass.StationPara;
import com.cyreria.operation.protocol.dlt698.courts.Concentrator698;
import com.cyreria.operation.protocol.dlt698.generalDataType.GeneralDataType;
import com.cyreria.operation.protocol.dlt698.generalDataType.OAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;
import com.cyreria.operation.protocol.dlt698.generalDataType.set.CommParaSet;
import com.cyreria.operation.protocol.dlt698.generalDataType.set.StationParaSet;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.protocol698.fragment.MasterStationIpFragment;
import com.cyreria.operation.ui.debug.protocol698.fragment.MasterStationNumberFragment;
import com.cyreria.operation.ui.debug.protocol698.fragment.WirelessPublicModeParameterFragment;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Of the base class's receive callbacks, only parse698 does any work here; frames handed to the
 * 3761, 3762 and peripheral callbacks are ignored on this screen.
 */
public class CourtsParameter698Activity extends BasicCommunicationActivity implements
        View.OnClickListener {
    private final static String TAG = "OneKeyActivity698";

    /**
     * Holds every parameter read, loaded or confirmed. It is replaced wholesale when a config file
     * is loaded. It stays null if the activity was started without an intent, and canSave then
     * reports false.
     */
    private Concentrator698 mConcentrator698 = null;
    /**
     * Taken from the "concentrator_id" extra, falling back to the base class's mCcoId. It may
     * still be empty, and initTitle checks for that.
     */
    private String mCourtsId;

    private ScrollView mContentScroller;
    private WirelessPublicModeParameterFragment mWirelessPublicFragment;
    private MasterStationIpFragment mStationIpFragment;
    private MasterStationNumberFragment mStationNumberFragment;

    /**
     * These three hold the same objects stored in mConcentrator698. convertSet2use writes into
     * commPara and stationPara in place, so each must already be non-null from an earlier read or
     * file load.
     */
    private CommPara commPara;
    private StationPara stationPara;
    private SMSPara smsPara;

    /**
     * The flags select the branch nextStep takes. The start methods set them; they are cleared
     * when the chain finishes or when an unexpected response type arrives.
     */
    private boolean isOneKeyGet;
    private boolean isOneKeySet;

    /**
     * Built by the fragments when a write is started and kept until the matching set response, so
     * only values the device accepted are copied into the cached parameters.
     */
    private CommParaSet commParaSet;
    private StationParaSet stationParaSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concentrator_one_key_2);
        mContext = this;

        // resolveIntent must run before initView, because initTitle reads mCourtsId to choose the
        // title.
        resolveIntent();
        initView();
        initData();

        requestStoragePermission();
    }

    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        mCourtsId = intent.getStringExtra("concentrator_id");
        // 检测集中器ID
        if (TextUtils.isEmpty(mCourtsId)) {
            mCourtsId = mCcoId;
        }
        // A fresh, empty model keyed by the id is created even when the id is empty, so later
        // handlers have somewhere to store parameters.
        mConcentrator698 = new Concentrator698(mCourtsId);
    }

    private void initView() {
        initTitle();
        initContent();
    }

    private void initTitle() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_698_one_key);
        // With no id, no device is connected: the title falls back to a generic label and a hint
        // to connect first is shown.
        if (TextUtils.isEmpty(mCourtsId)) {
            titleFragment.setTitleText(R.string.courts_parameter);
            ToastUtils.showShort(R.string.first_hint_connect_device);
        } else {
            titleFragment.setTitleText(mCourtsId);
        }

        findViewById(R.id.tv_698_one_key_get_from_concentrator).setOnClickListener(this);
        findViewById(R.id.tv_698_one_key_get_from_file).setOnClickListener(this);
        findViewById(R.id.tv_698_one_key_save_as_basic).setOnClickListener(this);
        findViewById(R.id.tv_698_one_key_set).setOnClickListener(this);

    }

    /**
     * Each of the three sections has a header include with its own title text and rotate icon.
     * Each icon toggles the fragment placed directly beneath it in the layout.
     */
    private void initContent() {
        mContentScroller = findViewById(R.id.sv_698_one_key_content);

        View wirelessPublicTitleInclude = findViewById(R.id.include_698_wireless_public_title);
        TextView tvParameterInfo =
                wirelessPublicTitleInclude.findViewById(R.id.tv_parameter_title_text);
        tvParameterInfo.setText(R.string.wireless_public_network_config);
        mWirelessPublicFragment = (WirelessPublicModeParameterFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_698_one_key_wireless_public_parameter);
        // 查找旋转组件
        wirelessPublicTitleInclude.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(
                v -> contentVisibilityRotate(v, mWirelessPublicFragment));

        View masterStationTitleInclude = findViewById(R.id.include_698_master_station_title);
        TextView tvParameterInfo1 =
                masterStationTitleInclude.findViewById(R.id.tv_parameter_title_text);
        tvParameterInfo1.setText(R.string.master_communication_param);
        mStationIpFragment = (MasterStationIpFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_698_one_key_master_station_ip);
        masterStationTitleInclude.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(
                v -> contentVisibilityRotate(v, mStationIpFragment));

        View masterStationNumberTitleInclude =
                findViewById(R.id.include_698_master_station_number_title);
        TextView tvParameterInfo2 =
                masterStationNumberTitleInclude.findViewById(R.id.tv_parameter_title_text);
        tvParameterInfo2.setText(R.string.master_number);
        mStationNumberFragment = (MasterStationNumberFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_698_one_key_master_station_number);
        masterStationNumberTitleInclude.findViewById(R.id.iv_parameter_title_rotate)
                .setOnClickListener(v -> contentVisibilityRotate(v, mStationNumberFragment));
    }

    /**
     * The icon's selected state records that the fragment is hidden. On the first tap the icon is
     * unselected, so the fragment is hidden and the icon turned 180 degrees; the next tap shows
     * the fragment and resets the rotation to 0.
     */
    private void contentVisibilityRotate(View v, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (v.isSelected()) {
            v.setSelected(false);
            transaction.show(fragment);
            v.setRotation(0);
        } else {
            v.setSelected(true);
            transaction.hide(fragment);
            v.setRotation(180);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_698_one_key_get_from_concentrator:
                startOneKeyGet();
                break;

            case R.id.tv_698_one_key_get_from_file:
                showFilePicker();
                break;

            case R.id.tv_698_one_key_save_as_basic:
                saveAs698BasicFile();
                break;

            case R.id.tv_698_one_key_set:
                startOneKeySet();
                break;
        }
    }

    /**
     * The write chain always starts with the wireless public network parameters (attribute 2). The
     * set object the fragment returns is kept so parseSetResponse can copy it once the device
     * confirms.
     */
    private void startOneKeySet() {
        isOneKeySet = true;
        commParaSet = mWirelessPublicFragment.setWirelessPublicConfig();
        // 输入有误时未发送, 结束一键设置
        if (commParaSet == null) {
            isOneKeySet = false;
            return;
        }
        showProgress(getStringRes(R.string.setting_wireless_public_network));
    }

    /**
     * The read chain starts with attribute 2. The progress dialog stays up until nextStep reaches
     * its last step or parse698Type sees an unexpected response type.
     */
    private void startOneKeyGet() {
        isOneKeyGet = true;
        mWirelessPublicFragment.getWirelessPublicConfig();
        showProgress(getStringRes(R.string.getting_wireless_public_network));
    }

    private void showFilePicker() {
        // Browsing is limited to the config files directory, with hidden folders left out.
        FilePicker filePicker = new FilePicker(this, FilePicker.FILE);
        filePicker.setShowHideDir(false);
        filePicker.setRootPath(SplFileCache.getConfigFilesDir());
        filePicker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
        filePicker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        filePicker.setOnFilePickListener(fileFullPath -> {
            // An empty path means no usable file was picked; the current model is kept unchanged.
            if (TextUtils.isEmpty(fileFullPath)) {
                ToastUtils.showLong(R.string.nonexistent_config_file);
                return;
            }

            String config = FileCacheUtil.readFile2String(fileFullPath);
            LogUtils.iTag(TAG, String.format("config: %s", config));
            // The parsed file replaces the whole model, including its id, which the toast below
            // then shows instead of mCourtsId.
            Concentrator698 parsed = JsonUtil.fromJsonType(config,
                    new TypeToken<Concentrator698>() {
                    });
            if (parsed == null) {
                ToastUtils.showLong(R.string.nonexistent_config_file);
                return;
            }
            mConcentrator698 = parsed;

            ToastUtils.showShort(String.format(
                    getStringRes(R.string.fmt_s_read_s_config), mConcentrator698.getId()));

            fillParaData();
        });
        filePicker.show();
    }

    /**
     * Each cached field is overwritten even when the file lacks that parameter, so a missing
     * section becomes null. Only sections that are present are redrawn, so a missing section keeps
     * showing the previous values.
     */
    private void fillParaData() {
        this.commPara = mConcentrator698.getCommPara();
        if (commPara != null) {
            mWirelessPublicFragment.refreshShowData(mConcentrator698.getCommPara());
        }

        this.stationPara = mConcentrator698.getStationPara();
        if (stationPara != null) {
            mStationIpFragment.refreshShowData(stationPara);
        }

        this.smsPara = mConcentrator698.getSmsPara();
        if (smsPara != null) {
            mStationNumberFragment.refreshShowData(smsPara);
        }
    }

    @Override
    protected Drawable getDrawableRes(int resId) {
        return getResources().getDrawable(resId);
    }

    private void initData() {

    }

    /**
     * The dialog pre-fills the current time to the minute as the file name. The input callback is
     * left empty because the text is read only when the confirm button is pressed.
     */
    private void saveAs698BasicFile() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.input(getStringRes(R.string.input_file_name), TimeUtil.getTime2Minute(), false,
                (dialog, input) -> {
                }).inputType(InputType.TYPE_CLASS_TEXT).positiveText(R.string.confirm)
                .onPositive((inputDialog, which) -> {
                    if (inputDialog.getInputEditText() == null) {
                        return;
                    }
                    // The name is trimmed, so a name made only of spaces is rejected as empty.
                    String fileName = inputDialog.getInputEditText().getText().toString().trim();
                    if (TextUtils.isEmpty(fileName)) {
                        ToastUtils.showShort(R.string.empty_file_name);
                        return;
                    }
                    if (canSave()) {
                        if (SplFileCache.saveAs698ConfigFile(fileName, mConcentrator698)) {
                            ToastUtils.showShort(R.string.success_save);
                        } else {
                            ToastUtils.showShort(R.string.fail_save);
                        }
                    } else {
                        ToastUtils.showShort(R.string.retry_confirm_param);
                    }
                }).negativeText(R.string.cancel).title(R.string.input_file_name);
        builder.show();
    }

    /**
     * Saving needs the communication and station parameters. The SMS parameters may still be null,
     * and the file is saved without them.
     */
    private boolean canSave() {
        return !(mConcentrator698 == null || mConcentrator698.getCommPara() == null
                || mConcentrator698.getStationPara() == null);
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void parsePeripheral(byte[] bytes) {

    }

    @Override
    protected void parse698(FrameDlt698 frame) {
        // FieldDlt698 splits the frame so that its APDU bytes can be examined.
        parse698Type(new FieldDlt698(frame));
    }

    private void parse698Type(FieldDlt698 field) {
        // The first APDU byte selects the service. For example, 0x85 & 0x7F gives 0x05 and is
        // handled as a get response, and 0x86 gives 0x06 and is handled as a set response. 0x87
        // passes the check below but matches neither branch, so it is dropped without changing any
        // state.
        byte responseType = field.apdu[0];
        LogUtils.iTag(TAG, "responseType: " + responseType + "\n"
                + ConvertUtil.bytes2HexString(field.apdu));

        // Any other service type ends both chains, closes the progress dialog and reports failure.
        if (responseType != (byte) 0x85 && responseType != (byte) 0x86
                && responseType != (byte) 0x87) {
            isOneKeyGet = false;
            isOneKeySet = false;
            dismissProgress();
            ToastUtils.showShort(R.string.fail_request);
            return;
        }

        int type = responseType & 0x7F;
        if (type == 0x05) {
            parseGetResponse(field);
            return;
        }
        if (type == 0x06) {
            parseSetResponse(field);
        }
    }

    private void parseSetResponse(FieldDlt698 field) {
        ParseResponse698 parseResponse = new ParseResponse698(field);

        // A decode error is logged, ends the one-key set and closes the progress dialog.
        if (parseResponse.error != 0) {
            LogUtils.eTag(TAG, "ERROR ERROR ERROR: " + parseResponse.error);
            isOneKeySet = false;
            dismissProgress();
            return;
        }

        ArrayList<Parse698> results = parseResponse.results;
        if (FrameUtil.isEmpty(results)) {
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }

        Parse698 parse698 = results.get(0);
        // The set result item supplies only the DAR, so the OAD is decoded again from the raw
        // APDU, skipping its first three bytes.
        byte[] oadbs = Arrays.copyOfRange(field.apdu, 3, field.apdu.length);
        OAD oad = new OAD(oadbs);
        // Replies for any object other than OI 0x4500 or 0x4501 are ignored.
        if (!(new OI((short) 0x4500).equal(oad.obj) || new OI((short) 0x4501).equal(oad.obj))) {
            return;
        }
        // A DAR of 0 means the write was accepted. Any other value is shown with its description,
        // and the one-key set ends there with its progress dialog closed.
        if (parse698.dar == 0) {
            if (2 == oad.attr) {
                convertSet2use(commParaSet);
                nextStep(oad.attr);
                ToastUtils.showShort(R.string.success_comm_config_set);
            } else if (3 == oad.attr) {
                convertSet2use(stationParaSet);
                nextStep(oad.attr);
                ToastUtils.showShort(R.string.success_master_comm_param);
            } else if (4 == oad.attr) {
                // Attribute 4 is confirmed without copying any values, because no SMS set object
                // is kept.
                nextStep(oad.attr);
                ToastUtils.showShort(R.string.success_sms_comm_param_set);
            } else if (5 == oad.attr) {
                // Attributes 5 and 6 are only logged and do not advance a chain.
                LogUtils.iTag(TAG, "版本信息回帧!");
            } else if (6 == oad.attr) {
                LogUtils.iTag(TAG, "支持规约列表回帧!");
            }
        } else {
            isOneKeySet = false;
            dismissProgress();
            ToastUtils.showShort(MessageParser698.getDarErrorDescription(parse698.dar & 0xFF));
        }

    }

    /**
     * Copies the values the device confirmed from the set object into the cached parameter object,
     * stores it in the model and redraws the matching fragment. A null argument does nothing.
     */
    private void convertSet2use(GeneralDataType data) {
        if (data == null) {
            return;
        }

        if (data instanceof CommParaSet) {
            CommParaSet set = (CommParaSet) data;
            // 未读取过时, 以设置值新建
            if (commPara == null) {
                commPara = new CommPara(new OAD((short) 0x4500, (byte) 2, (byte) 0).getID());
            }
            commPara.workMode = set.getWorkMode();
            commPara.onlineMode = set.getOnlineMode();
            commPara.linkMode = set.getLinkMode();
            commPara.linkAppMode = set.getLinkAppMode();
            // The port list is replaced by an empty array instead of being taken from the set
            // object.
            commPara.port = new short[0];
            commPara.apn = set.getApnBytes();
            commPara.username = set.getUsrBytes();
            commPara.pwd = set.getPwdBytes();
            commPara.agent = set.getProxyIpBytes();
            commPara.agentPort = set.getProxyPort();
            commPara.expireAndRepeats = set.getTimeoutRedial();
            commPara.heartInterval = set.getHeartbeat();
            mConcentrator698.setCommPara(commPara);
            mWirelessPublicFragment.refreshShowData(commPara);
        } else if (data instanceof StationParaSet) {
            StationParaSet set = (StationParaSet) data;
            if (stationPara == null) {
                stationPara = new StationPara(new OAD((short) 0x4500, (byte) 3, (byte) 0).getID());
            }
            stationPara.ip = set.getIpBytes();
            stationPara.port = set.getPort();
            stationPara.alterIp = set.getAlterIpBytes();
            stationPara.alterPort = set.getAlterPort();
            mConcentrator698.setStationPara(stationPara);
            mStationIpFragment.refreshShowData(stationPara);
        }
    }

    /**
     * Stores a read parameter in both the cache and the model, redraws its fragment, then lets
     * nextStep request the next one. A decode error, an empty result or a result with no parsed
     * object stops processing silently.
     */
    private void parseGetResponse(FieldDlt698 field) {
        ParseResponse698 parseResponse = new ParseResponse698(field);

        if (parseResponse.error != 0) {
            LogUtils.eTag(TAG, "ERROR ERROR ERROR: " + parseResponse.error);
            return;
        }

        ArrayList<Parse698> results = parseResponse.results;
        if (FrameUtil.isEmpty(results)) {
            LogUtils.eTag(TAG, "parse 698 NULL response!");
            return;
        }

        // The first result is cast to ParseOAD, whose appClass already holds the decoded parameter
        // object matching the attribute.
        ParseOAD parse698 = (ParseOAD) results.get(0);
        if (parse698.appClass == null) {
            return;
        }

        if (!(new OI((short) 0x4500).equal(parse698.oad.obj)
                || new OI((short) 0x4501).equal(parse698.oad.obj))) {
            return;
        }

        // Attribute 2 holds CommPara, attribute 3 StationPara and attribute 4 SMSPara. Each cast
        // relies on the decoder producing that type for that attribute.
        if (2 == parse698.oad.attr) {
            commPara = (CommPara) parse698.appClass;
            mConcentrator698.setCommPara(commPara);
            mWirelessPublicFragment.refreshShowData(commPara);
            nextStep(parse698.oad.attr);
        } else if (3 == parse698.oad.attr) {
            this.stationPara = (StationPara) parse698.appClass;
            mConcentrator698.setStationPara(stationPara);
            mStationIpFragment.refreshShowData(stationPara);
            nextStep(parse698.oad.attr);
        } else if (4 == parse698.oad.attr) {
            this.smsPara = (SMSPara) parse698.appClass;
            mConcentrator698.setSmsPara(smsPara);
            mStationNumberFragment.refreshShowData(smsPara);
            nextStep(parse698.oad.attr);
        } else if (5 == parse698.oad.attr) {
            LogUtils.iTag(TAG, "版本信息回帧!");
        } else if (6 == parse698.oad.attr) {
            LogUtils.iTag(TAG, "支持协议回帧!");
        }
    }

    /**
     * Runs the one-key chain, where attr is the attribute just completed. When neither flag is
     * set, as for a single read or write, it does nothing. Example for a write: the attribute 2
     * reply leads to a station write; the attribute 3 reply calls nextStep(3), which goes straight
     * to nextStep(4), which clears the flag and closes the dialog. SMS parameters are therefore
     * never requested in either chain.
     */
    private void nextStep(byte attr) {
        if (isOneKeyGet) {
            if (2 == attr) {
                // 主站通信参数
                mStationIpFragment.getMasterStationIp();
                // The progress dialog is only updated here, because the fragment call above starts
                // the next request.
                showProgress("正在获取主站通信参数表");
            } else if (3 == attr) {
                nextStep((byte) 4);
            } else if (4 == attr) {
                isOneKeyGet = false;
                dismissProgress();
                ToastUtils.showShort("获取完成");
            }
        } else if (isOneKeySet) {
            if (2 == attr) {
                // 主站通信参数
                stationParaSet = mStationIpFragment.setMasterStationIp();
                // A null set object means there is nothing to send for the station section, so the
                // chain skips to the final step.
                if (stationParaSet != null) {
                    showProgress("正在设置主站通信参数表");
                } else {
                    nextStep((byte) 3);
                }
            } else if (3 == attr) {
                nextStep((byte) 4);
            } else if (4 == attr) {
                isOneKeySet = false;
                dismissProgress();
                ToastUtils.showShort("设置完成");
            }
        }
    }

    /**
     * The scroll is posted so it runs after any pending layout pass, when getTop of the target
     * view is up to date.
     */
    private void scrollToDiffLayout(@IdRes int id) {
        mContentScroller.post(() -> {
            mContentScroller.scrollTo(0, findViewById(id).getTop());
        });
    }

}
