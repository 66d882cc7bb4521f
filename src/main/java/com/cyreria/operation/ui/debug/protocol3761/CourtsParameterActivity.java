/*
 * Lets the user read a concentrator's communication parameters section by section, load or save
 * them as a JSON config file through Gson, and write them back one section at a time or all in a
 * row. Reading all runs through mHandler. Each numbered message asks one section view to send its
 * query and schedules a retry runnable. parse3761 then cancels that retry, parses the reply and
 * sends the next number. Writing all starts at setUplinkParameter: each confirm or deny frame
 * makes driverSetQueue use mState to start the next set, and after the last one a read-back chain
 * compares each returned section with what was sent. The flags isOneKeyGet, isOneKeySet and
 * isBackwardUplinkParameter decide which path a reply takes, and onStop clears them.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.frame.set.FramingSet;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.ConcentratorSPL;
import com.cyreria.operation.protocol.gdw3761.courts.MasterINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.MasterNumber;
import com.cyreria.operation.protocol.gdw3761.courts.ProxyServerSPL;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkMode;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkParameter;
import com.cyreria.operation.protocol.gdw3761.courts.VirtualPrivateNetwork;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.SetStateEnum;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.protocol3761.view.MasterAddressView;
import com.cyreria.operation.ui.debug.protocol3761.view.MasterNumberView;
import com.cyreria.operation.ui.debug.protocol3761.view.TerminalAddressView;
import com.cyreria.operation.ui.debug.protocol3761.view.TerminalClockView;
import com.cyreria.operation.ui.debug.protocol3761.view.UplinkModeView;
import com.cyreria.operation.ui.debug.protocol3761.view.UplinkParameterView;
import com.cyreria.operation.ui.debug.protocol3761.view.VirtualNetworkView;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.StringUtil;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.io.File;

/**
 * 内容：法院地址一键设置
 */

public class CourtsParameterActivity extends BasicCommunicationActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ConcentratorOneKey";

    // 标题栏
    private TitleFragment mTitleText;
    // 参数为空跳转设置、错误重试提示语
    private String mParamLackFmt, mParamRetryFmt;
    // 正在执行命令语
    private String mBeingFmt;
    // 集中器Id
    private String mConcentratorId;
    // 集中器集合（用于一键保存和一键设置）
    private ConcentratorSPL mConcentratorSPL;
    // 是否正在一键获取、一键设置
    private boolean isOneKeyGet = false;
    /**
     * When isOneKeySet is true, a set step with missing input skips ahead to the next step, and a
     * confirm frame advances driverSetQueue instead of closing the progress dialog. When
     * isOneKeyGet is true, each query reply sends the next handler step.
     */
    private boolean isOneKeySet = false;
    // 内容滚动
    private ScrollView mContentScroller;
    // 终端上行通信参数
    private UplinkParameterView mUplinkParamContent;
    /**
     * mUplinkParameter holds the last value parsed from the device or read from a file, and that
     * value is what gets saved. mSetUplinkParameter holds the value last sent by
     * setUplinkParameter and is the reference compared against during read-back. The four pairs
     * below follow the same live/sent pattern.
     */
    private TerminalUplinkParameter mUplinkParameter, mSetUplinkParameter;
    // 是否需要主站确认标志
    private int mNeedMasterConfirmFlag;
    // 主站IP地址和端口
    private MasterAddressView mMasterAddressContent;
    /**
     * mSetMasterAddress stays null until a complete form has been sent, and while it is null,
     * read-back stops at this section.
     */
    private MasterINetAddress mMasterAddress, mSetMasterAddress;
    // 主站电话号码和短信中心号码
    private MasterNumberView mMasterNumberContent;
    private MasterNumber mMasterNumber, mSetMasterNumber;
    // 终端IP地址
    private TerminalAddressView mTerminalAddressContent;
    private TerminalINetAddress mTerminalAddress, mSetTerminalAddress;
    // 终端上行通信工作方式
    private UplinkModeView mUplinkModeContent;
    private TerminalUplinkMode mUplinkMode, mSetUplinkMode;
    // 虚拟专网
    private VirtualNetworkView mVirtualNetContent;
    /**
     * The virtual network pair is the last section of both the one-key set and the read-back
     * chain.
     */
    private VirtualPrivateNetwork mVirtualNetwork, mSetVirtualNetwork;
    // 时钟
    private TerminalClockView mClockContent;
    // 协议相关
    private String msgDes;
    /**
     * This is the sequence value from PFC.getPFC() for the last set request. Its low four bits are
     * matched against the SEQ of the confirm/deny reply.
     */
    private int msgPFC;
    /**
     * Records the set request sent last. driverSetQueue switches on it to pick the next step, and
     * it is reset to the first step after the last one.
     */
    private SetStateEnum mState;

    /**
     * 连续重发三次
     *
     * @param runnable 重发Runnable
     * @param nextMsg  下一条获取消息，-1 为最后一项
     */
    private void judgeSendRepeatOrNext(Runnable runnable, int nextMsg) {
        // mRepeatCount is shared by every get step; a query reply or a new chain resets it, as does
        // this method when the count reaches three. Example: with the count at 2, a call raises it to 3
        // and posts the retry; the next call finds 3, resets it to 0 and sends nextMsg.
        if (mRepeatCount == 3) {
            // -1 marks the clock, the last step, so nothing further is sent and mRepeatCount is
            // not reset; the one-key get ends here as a clock reply would end it.
            if (nextMsg == -1) {
                dismissProgress();
                isOneKeyGet = false;
                return;
            }
            mRepeatCount = 0;
            mHandler.sendEmptyMessage(nextMsg);
        } else {
            mRepeatCount++;
            // The runnable fires if no reply removes it within 5_000 ms; parse3761 removes the
            // matching runnable when the reply arrives.
            mHandler.postDelayed(runnable, 5_000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concentrator_one_key);
        // resolveIntent must run before initData, which either records mConcentratorId into
        // mConcentratorSPL or shows the empty-address toast.
        resolveIntent();
        // Views are looked up and their listeners wired before anything can try to fill them.
        initView();
        initData();
        // 权限申请
        requestStoragePermission();
    }

    /**
     * 解析Intent数据
     * 获取集中器Id，终端通信需要用集中器地址
     */
    private void resolveIntent() {
        Intent intent = getIntent();
        // Without the concentrator_id extra, the id falls back to the application's stored courts
        // id; when the extra is present, its value is used as given.
        if (intent == null || !intent.hasExtra("concentrator_id")) {
            mConcentratorId = SPLApplication.spl().courtsId();
        } else {
            mConcentratorId = intent.getStringExtra("concentrator_id");
        }
    }

    /**
     * 初始化布局UI
     */
    private void initView() {
        initTitleBottom();
        initUplinkParameter();
        initMasterAddress();
        initMasterNumber();
        initTerminalAddress();
        initUplinkMode();
        initVirtualNetwork();
        initTerminalClock();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A fresh, empty collection is created here; loading a config file later replaces it
        // wholesale.
        mConcentratorSPL = new ConcentratorSPL();
        mBeingFmt = getStringRes(R.string.being_s);
        mParamLackFmt = getStringRes(R.string.format_s_parameter_lack_next_set);
        mParamRetryFmt = getStringRes(R.string.format_s_input_parameter);
        // 集中器Id为空时提示，否则记录到集中器集合
        if (TextUtils.isEmpty(mConcentratorId))
            ToastUtils.showShort(R.string.empty_courts_address);
        else mConcentratorSPL.setConcentratorId(mConcentratorId);
    }

    /**
     * 解析终端上行通信参数
     *
     * @param data 报文
     */
    private void parseUplinkParameter(byte[] data) {
        // A null parse result is still stored in mUplinkParameter, so allParamsNotNull fails until
        // a good reply or file arrives.
        mUplinkParameter = MessageParser.parseTerminalUplinkParameter(data);
        if (mUplinkParameter == null)
            return;
        // During read-back the reply is only displayed and compared with what was sent, not stored
        // in mConcentratorSPL; a mismatch scrolls to the section, and in either case the next
        // section's query follows. Outside read-back the reply updates both the collection and the
        // view.
        if (isBackwardUplinkParameter) {
            // If nothing was sent for this section, for example because validation failed during
            // one-key set, nothing is compared and read-back goes on with the next section.
            if (mSetUplinkParameter == null) {
                backwardMasterAddress();
                return;
            }
            mUplinkParamContent.fillUplinkParameter(mUplinkParameter);
            if (!mUplinkParamContent.compareUplinkParameter(mUplinkParameter, mSetUplinkParameter))
                scrollToDiffLayout(R.id.rl_one_key_uplink_parameter);
            // Continues read-back with the master address query; its reply comes back through
            // parse3761 into parseMasterAddress.
            backwardMasterAddress();
        } else {
            mConcentratorSPL.setTerminalUplinkParameter(mUplinkParameter);
            mUplinkParamContent.fillUplinkParameter(mUplinkParameter);
        }
    }

    /**
     * Retry counter shared by all one-key get steps; judgeSendRepeatOrNext increments and resets
     * it.
     */
    private int mRepeatCount = 0;
    /**
     * Runs each one-key get step on the main thread; msg.what 1 to 7 picks the section. Each step
     * shows progress, asks the section view to send its query, then schedules a retry or moves on.
     * Steps are chained by parse3761, which sends what+1 when a reply arrives while isOneKeyGet is
     * set.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The format string is fetched on every message and filled with the label of the
            // section being read.
            String gettingFmt = getStringRes(R.string.getting_s);
            switch (msg.what) {
                case 1:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.uplink_parameter)));
                    mUplinkParamContent.getUplinkParameter();
                    judgeSendRepeatOrNext(mGetParameter, 2);
                    break;
                case 2:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.tv_jzq_connect_internet_address)));
                    mMasterAddressContent.getMasterAddress();
                    judgeSendRepeatOrNext(mGetMasterAddress, 3);
                    break;
                case 3:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.master_number)));
                    mMasterNumberContent.getMasterNumber();
                    judgeSendRepeatOrNext(mGetMasterNumber, 4);
                    break;
                case 4:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.address_terminal)));
                    mTerminalAddressContent.getTerminalAddress();
                    judgeSendRepeatOrNext(mGetTerminalAddress, 5);
                    break;
                case 5:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.uplink_mode)));
                    mUplinkModeContent.getUplinkMode();
                    judgeSendRepeatOrNext(mGetUplinkMode, 6);
                    break;
                case 6:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.virtual_network)));
                    mVirtualNetContent.getVirtualNetwork();
                    judgeSendRepeatOrNext(mGetVirtualNet, 7);
                    break;
                case 7:
                    showProgress(String.format(gettingFmt, getStringRes(R.string.terminal_clock)));
                    mClockContent.getClock();
                    judgeSendRepeatOrNext(mGetClock, -1);
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too; a plain Handler's
            // version does nothing.
            return false;
        }
    });

    // 一键参数获取
    private ConcentratorGetRunnable mGetParameter = new ConcentratorGetRunnable(1, mHandler);
    /**
     * Each retry runnable is built with the same step number the handler's switch uses, and
     * parse3761 removes the matching one when its reply arrives. These runnables are declared
     * after mHandler so their initializers receive a non-null handler; moving them above it would
     * pass null.
     */
    private ConcentratorGetRunnable mGetMasterAddress = new ConcentratorGetRunnable(2, mHandler);
    private ConcentratorGetRunnable mGetMasterNumber = new ConcentratorGetRunnable(3, mHandler);
    private ConcentratorGetRunnable mGetTerminalAddress = new ConcentratorGetRunnable(4, mHandler);
    private ConcentratorGetRunnable mGetUplinkMode = new ConcentratorGetRunnable(5, mHandler);
    private ConcentratorGetRunnable mGetVirtualNet = new ConcentratorGetRunnable(6, mHandler);
    private ConcentratorGetRunnable mGetClock = new ConcentratorGetRunnable(7, mHandler);

    /**
     * 设置集中上行通信参数
     */
    private void setUplinkParameter() {
        // Clears the previous error hint before the fields are checked again.
        mUplinkParamContent.goneErrorHint();
        showProgress(String.format(mBeingFmt, getStringRes(R.string.set_uplink_parameter)));
        String rtsS = mUplinkParamContent.getRtsDelayString();
        // Only the RTS delay may be blank, in which case it defaults to "0"; the other four fields
        // are required.
        rtsS = TextUtils.isEmpty(rtsS) ? "0" : rtsS;
        String sendS = mUplinkParamContent.getSendDelayString(),
                timeS = mUplinkParamContent.getTimeoutString(),
                redialS = mUplinkParamContent.getRedialCountString(),
                heartS = mUplinkParamContent.getHeartbeatString();
        // During one-key set, missing input or a value that is not a valid int skips this step
        // with a toast and starts the next set step directly, with no frame and no confirm. For a
        // single set, the progress dialog closes and the user is asked to fill the fields.
        if (TextUtils.isEmpty(sendS) || TextUtils.isEmpty(timeS)
                || TextUtils.isEmpty(redialS) || TextUtils.isEmpty(heartS)
                || !StringUtil.isInt(rtsS) || !StringUtil.isInt(sendS) || !StringUtil.isInt(timeS)
                || !StringUtil.isInt(redialS) || !StringUtil.isInt(heartS)) {
            if (isOneKeySet) {
                ToastUtils.showShort(String.format(mParamLackFmt, getStringRes(R.string.uplink_parameter)));
                setMasterAddress();
            } else {
                dismissProgress();
                ToastUtils.showShort(String.format(mParamRetryFmt, getStringRes(R.string.uplink_parameter)));
            }
            return;
        }
        // The sent values are kept in mSetUplinkParameter so the read-back after a one-key set can
        // compare the device's reply with them.
        mSetUplinkParameter = new TerminalUplinkParameter();
        mSetUplinkParameter.setDelayTime(getIntFromString(rtsS));
        mSetUplinkParameter.setSendDelayTime(getIntFromString(sendS));
        mSetUplinkParameter.setResponseTimeOut(getIntFromString(timeS));
        mSetUplinkParameter.setResponseRetryCount(getIntFromString(redialS));
        mSetUplinkParameter.setMasterConfirmFlag(mNeedMasterConfirmFlag);
        mSetUplinkParameter.setHeartbeatPeriod(getIntFromString(heartS));
        // 设置数据
        msgPFC = PFC.getPFC();
        msgDes = getStringRes(R.string.set_uplink_parameter);
        // Recording this step lets driverSetQueue continue with setMasterAddress when the confirm
        // arrives.
        mState = SetStateEnum.STATE_SET_UPLINK_PARAMETER;
        mNeedMasterConfirmFlag = 0;
        // Frames are addressed with the application's courts id, not mConcentratorId. Every set
        // frame on this screen passes 0, 0, 0, 1 and true in the same positions.
        byte[] msg = FramingSet.setConcentratorUplinkParameter(mApplication.courtsId(),
                getIntFromString(rtsS),
                getIntFromString(sendS),
                getIntFromString(timeS),
                getIntFromString(redialS),
                mNeedMasterConfirmFlag,
                getIntFromString(heartS),
                0, 0, 0, 1,
                msgPFC, true);
        // The reply arrives asynchronously through the CONFIRM_DENIED branch of parse3761.
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 解析主站IP地址和端口
     *
     * @param data 报文
     */
    private void parseMasterAddress(byte[] data) {
        // Follows the same read-back rule as parseUplinkParameter, with the master address pair.
        mMasterAddress = MessageParser.parseMasterAddress(data);
        if (mMasterAddress == null)
            return;
        if (isBackwardUplinkParameter) {
            if (mSetMasterAddress == null) {
                backwardMasterNumber();
                return;
            }
            mMasterAddressContent.fillMasterAddress(mMasterAddress);
            if (!mMasterAddressContent.compareMasterAddress(mMasterAddress, mSetMasterAddress))
                scrollToDiffLayout(R.id.rl_one_key_master_address);
            // Whether the comparison matched or not, read-back continues with the master number
            // query.
            backwardMasterNumber();
        } else {
            mConcentratorSPL.setMasterInetAddress(mMasterAddress);
            mMasterAddressContent.fillMasterAddress(mMasterAddress);
        }
    }

    /**
     * 设置集中器主站IP地址和端口
     */
    private void setMasterAddress() {
        // Hides the previous error before the new check.
        mMasterAddressContent.goneError();
        showProgress(String.format(mBeingFmt, getStringRes(R.string.set_master_address)));
        String usedIp = mMasterAddressContent.getUsedIp(),
                usedPort = mMasterAddressContent.getUsedPort(),
                alterIp = mMasterAddressContent.getAlternateIp(),
                alterPort = mMasterAddressContent.getAlternatePort(),
                apn = mMasterAddressContent.getApn();
        // All five fields are required, including the alternate ip, the alternate port and the
        // APN.
        if (TextUtils.isEmpty(usedIp) || TextUtils.isEmpty(usedPort)
                || TextUtils.isEmpty(alterIp) || TextUtils.isEmpty(alterPort) || TextUtils.isEmpty(apn)) {
            // During one-key set, a gap here skips ahead to setMasterNumber without sending this
            // frame.
            if (isOneKeySet) {
                ToastUtils.showShort(String.format(mParamLackFmt, getStringRes(R.string.tv_jzq_connect_internet_address)));
                setMasterNumber();
            } else {
                dismissProgress();
                ToastUtils.showShort(String.format(mParamRetryFmt, getStringRes(R.string.tv_jzq_connect_internet_address)));
            }
            return;
        }
        // 设置主站Ip地址和端口数据
        mSetMasterAddress = new MasterINetAddress();
        // The strings are stored as typed, and ip and port formats are not checked here.
        mSetMasterAddress.setUsedIp(usedIp);
        mSetMasterAddress.setUsedPort(usedPort);
        mSetMasterAddress.setAlternateIp(alterIp);
        mSetMasterAddress.setAlternatePort(alterPort);
        mSetMasterAddress.setAPN(apn);
        // 设置数据
        msgPFC = PFC.getPFC();
        msgDes = getStringRes(R.string.set_master_address);
        // Records this step so the next confirm continues with setMasterNumber.
        mState = SetStateEnum.STATE_SET_MASTER_ADDRESS;
        byte[] msg = FramingSet.setConcentratorMasterAddress(mApplication.courtsId(),
                usedIp,
                usedPort,
                alterIp,
                alterPort,
                apn,
                0, 0, 0, 1,
                msgPFC, true);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 解析集中器主站电话号码和短信中心号码
     *
     * @param data 报文
     */
    private void parseMasterNumber(byte[] data) {
        // Follows the same read-back rule as the two sections above; this one continues with the
        // terminal address query.
        mMasterNumber = MessageParser.parseMasterNumber(data);
        if (mMasterNumber == null)
            return;
        if (isBackwardUplinkParameter) {
            if (mSetMasterNumber == null)
                return;
            mMasterNumberContent.fillMasterNumber(mMasterNumber);
            if (!mMasterNumberContent.compareMasterNumber(mMasterNumber, mSetMasterNumber))
                scrollToDiffLayout(R.id.rl_one_key_master_number);
            backwardTerminalAddress();
        } else {
            mConcentratorSPL.setMasterNumber(mMasterNumber);
            mMasterNumberContent.fillMasterNumber(mMasterNumber);
        }
    }

    /**
     * 设置集中器主站电话号码和短信中心号码
     */
    private void setMasterNumber() {
        // No field is checked here, so empty phone or SMS center strings are framed and sent as
        // they are. During one-key set this step always sends a frame.
        mMasterNumberContent.goneError();
        showProgress(String.format(mBeingFmt, getStringRes(R.string.set_master_number)));
        String phone = mMasterNumberContent.getNumberString(),
                smsCenter = mMasterNumberContent.getSmsString();
        // 设置主站电话号码和短信中心号码
        mSetMasterNumber = new MasterNumber();
        mSetMasterNumber.setPhone(phone);
        mSetMasterNumber.setSmsCenter(smsCenter);
        msgPFC = PFC.getPFC();
        msgDes = getStringRes(R.string.set_master_number);
        // The confirm for this step leads driverSetQueue to setTerminalAddress.
        mState = SetStateEnum.STATE_SET_MASTER_NUMBER;
        byte[] msg = FramingSet.setConcentratorMasterNumber(mApplication.courtsId(),
                phone,
                smsCenter,
                0, 0, 0, 1,
                msgPFC, true);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 解析集中器IP地址信息
     *
     * @param data 报文内容
     */
    private void parseTerminalAddress(byte[] data) {
        // Follows the same read-back rule as the sections above; this one continues with the
        // uplink mode query.
        mTerminalAddress = MessageParser.parseTerminalAddress(data);
        if (mTerminalAddress == null)
            return;
        if (isBackwardUplinkParameter) {
            if (mSetTerminalAddress == null) {
                backwardUplinkMode();
                return;
            }
            mTerminalAddressContent.fillTerminalAddress(mTerminalAddress);
            if (!mTerminalAddressContent.compareTerminalAddress(mTerminalAddress, mSetTerminalAddress))
                scrollToDiffLayout(R.id.rl_one_key_terminal_address);
            backwardUplinkMode();
        } else {
            mConcentratorSPL.setTerminalINetAddress(mTerminalAddress);
            mTerminalAddressContent.fillTerminalAddress(mTerminalAddress);
        }
    }

    /**
     * 设置集中器IP地址
     */
    private void setTerminalAddress() {
        mTerminalAddressContent.goneError();
        showProgress(String.format(mBeingFmt, getStringRes(R.string.set_terminal_address)));
        String ip = mTerminalAddressContent.getAddressIp(),
                subnet = mTerminalAddressContent.getAddressSubnet(),
                gateway = mTerminalAddressContent.getGateway(),
                port = mTerminalAddressContent.getMonitorPort();
        // The four address fields are required here; the proxy fields are checked separately
        // below.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(subnet)
                || TextUtils.isEmpty(gateway) || TextUtils.isEmpty(port)) {
            if (isOneKeySet) {
                ToastUtils.showShort(String.format(mParamLackFmt, getStringRes(R.string.address_terminal)));
                setUplinkMode();
            } else {
                dismissProgress();
                ToastUtils.showShort(String.format(mParamRetryFmt, getStringRes(R.string.address_terminal)));
            }
            return;
        }
        // 集中器IP地址及代理参数
        TerminalINetAddress address = new TerminalINetAddress();
        address.setIp(ip);
        address.setSubnetMask(subnet);
        address.setGateway(gateway);
        address.setPort(port);
        // Proxy settings come from mProxyType and mProxyVerifyType, which onCheckedChanged updates
        // from the checkboxes. With type 0, no proxy address, port or credentials are filled in.
        ProxyServerSPL proxyServer = new ProxyServerSPL();
        proxyServer.setmProxyType(mProxyType);
        if (mProxyType != 0) {
            String proxyIp = mTerminalAddressContent.getProxyServerIp(),
                    proxyPort = mTerminalAddressContent.getProxyServerPort();
            proxyServer.setmProxyAddress(proxyIp);
            proxyServer.setmProxyPort(proxyPort);
            proxyServer.setmConnectType(mProxyVerifyType);
            // If the proxy ip or port is missing, no frame is sent: after a toast, a one-key set
            // goes on with setUplinkMode and a single set closes the progress dialog.
            if (TextUtils.isEmpty(proxyIp) || TextUtils.isEmpty(proxyPort)) {
                ToastUtils.showShort(String.format(mParamRetryFmt, getStringRes(R.string.address_terminal)));
                if (isOneKeySet)
                    setUplinkMode();
                else
                    dismissProgress();
                return;
            }
            // Verify type 1, set by the user checkbox, also requires a username and password.
            if (mProxyVerifyType == 1) {
                String user = mTerminalAddressContent.getProxyUsername(),
                        pps = mTerminalAddressContent.getProxyPassword();
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pps)) {
                    ToastUtils.showShort(String.format(mParamRetryFmt, getStringRes(R.string.address_terminal)));
                    if (isOneKeySet)
                        setUplinkMode();
                    else
                        dismissProgress();
                    return;
                }
                proxyServer.setmUsername(user);
                proxyServer.setmPassword(pps);
            }
        }
        address.setProxyServer(proxyServer);
        // This is assigned only after every check passes, so a failed check leaves the previously
        // sent value in place for read-back.
        mSetTerminalAddress = address;
        // 发送请求
        msgPFC = PFC.getPFC();
        msgDes = getStringRes(R.string.set_terminal_address);
        // Records this step so the next confirm continues with setUplinkMode.
        mState = SetStateEnum.STATE_SET_TERMINAL_ADDRESS;
        byte[] msg = FramingSet.setConcentratorAddress(mApplication.courtsId(),
                address,
                0, 0, 0, 1,
                msgPFC, true);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 解析终端上行通信工作方式
     */
    private void parseUplinkMode(byte[] data) {
        // Follows the same read-back rule as the sections above; this one continues with the
        // virtual network query.
        mUplinkMode = MessageParser.parseTerminalUplinkMode(data);
        if (mUplinkMode == null)
            return;
        if (isBackwardUplinkParameter) {
            if (mSetUplinkMode == null) {
                backwardVirtualNet();
                return;
            }
            mUplinkModeContent.fillUplinkMode(mUplinkMode);
            if (!mUplinkModeContent.compareUplinkMode(mUplinkMode, mSetUplinkMode))
                scrollToDiffLayout(R.id.rl_one_key_terminal_uplink_mode);
            backwardVirtualNet();
        } else {
            mConcentratorSPL.setTerminalUplinkMode(mUplinkMode);
            mUplinkModeContent.fillUplinkMode(mUplinkMode);
        }
    }

    /**
     * 设置终端上行通信工作方式
     */
    private void setUplinkMode() {
        mUplinkModeContent.goneError();
        showProgress(String.format(mBeingFmt, getStringRes(R.string.set_terminal_uplink_mode)));
        String interval = mUplinkModeContent.getRedialInterval(),
                count = mUplinkModeContent.getRedialCount(),
                downTime = mUplinkModeContent.getIdleDisconnect(),
                onlineTime = mUplinkModeContent.getOnlineTime();
        // The online time field is not required; if blank, getIntFromString sends it as 0.
        if (TextUtils.isEmpty(interval) || TextUtils.isEmpty(count)
                || TextUtils.isEmpty(downTime) || !StringUtil.isInt(interval)
                || !StringUtil.isInt(count) || !StringUtil.isInt(downTime)) {
            if (isOneKeySet) {
                ToastUtils.showShort(String.format(mParamLackFmt, getStringRes(R.string.uplink_mode)));
                setVirtualNetwork();
            } else {
                dismissProgress();
                ToastUtils.showShort(String.format(mParamRetryFmt, getStringRes(R.string.uplink_mode)));
            }
            return;
        }
        // 终端上行状态
        TerminalUplinkMode uplinkMode = new TerminalUplinkMode();
        // Link type, work mode and online mode come from the checkbox codes held in fields, not
        // from text inputs.
        uplinkMode.setLinkType(mUplinkConnectType);
        uplinkMode.setWorkMode(mUplinkWorkMode);
        uplinkMode.setClientOnlineMode(mUplinkOnlineMode);
        uplinkMode.setRedialInterval(getIntFromString(interval));
        uplinkMode.setRedialCount(getIntFromString(count));
        uplinkMode.setIdleOffline(getIntFromString(downTime));
        uplinkMode.setTimeFrame(getIntFromString(onlineTime));
        LogUtils.iTag(TAG, uplinkMode.toString());
        // Kept as the reference for comparing the uplink mode during read-back.
        mSetUplinkMode = uplinkMode;
        // 发送请求
        msgPFC = PFC.getPFC();
        msgDes = getStringRes(R.string.set_terminal_uplink_mode);
        mState = SetStateEnum.STATE_SET_UPLINK_MODE;
        byte[] msg = FramingSet.setConcentratorUplinkMode(mApplication.courtsId(),
                uplinkMode,
                0, 0, 0, 1,
                msgPFC, true);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 解析虚拟专网参数
     */
    private void parseVirtualNetwork(byte[] data) {
        // This is the last section of the read-back chain, and the flag is cleared here so later
        // query replies update mConcentratorSPL again.
        mVirtualNetwork = MessageParser.parseVirtualNetwork(data);
        if (mVirtualNetwork == null)
            return;
        if (isBackwardUplinkParameter) {
            if (mSetVirtualNetwork == null)
                return;
            mVirtualNetContent.fillVirtualNetwork(mVirtualNetwork);
            if (!mVirtualNetContent.compareVirtualNet(mVirtualNetwork, mSetVirtualNetwork))
                scrollToDiffLayout(R.id.rl_one_key_terminal_virtual_net);
            // Clearing the flag is the only place read-back mode ends; an earlier stop in the
            // chain leaves it true.
            isBackwardUplinkParameter = false;
        } else {
            mConcentratorSPL.setVirtualPrivateNetwork(mVirtualNetwork);
            mVirtualNetContent.fillVirtualNetwork(mVirtualNetwork);
        }
    }

    /**
     * 设置虚拟专网
     */
    private void setVirtualNetwork() {
        // 清除上次错误
        mVirtualNetContent.goneError();
        // The username and password are sent as entered, even when empty.
        showProgress(String.format(mBeingFmt, getStringRes(R.string.set_virtual_network)));
        String user = mVirtualNetContent.getVirtualNetUsername(),
                pps = mVirtualNetContent.getVirtualNetPassword();
        VirtualPrivateNetwork network = new VirtualPrivateNetwork();
        network.setUsername(user);
        network.setPassword(pps);
        mSetVirtualNetwork = network;
        // 发送请求
        msgPFC = PFC.getPFC();
        msgDes = getStringRes(R.string.set_virtual_network);
        // This is the last step, and its confirm makes driverSetQueue finish the one-key set and
        // start read-back.
        mState = SetStateEnum.STATE_SET_VIRTUAL_NETWORK;
        byte[] msg = FramingSet.setConcentratorVirtualPrivateNet(mApplication.courtsId(),
                network,
                0, 0, 0, 1,
                msgPFC, true);
        ClientManager.getManager().sendMsg(msg);
    }

    /**
     * 从集中器获取参数
     */
    private void oneKeyGetFromConcentrator() {
        // Only the first step starts here; later steps are triggered by replies or by running out
        // of retries.
        isOneKeyGet = true;
        mRepeatCount = 0;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 从配置文件读取配置参数
     */
    private void oneKeyGetFromFile() {
        // The chooser receives the config directory, and its result comes back to onActivityResult
        // under request code 2019.
        Intent intent = new Intent(mContext, CourtsConfigFileChooseActivity.class);
        intent.putExtra("config_file_dir", SplFileCache.getConfigFilesDir());
        startActivityForResult(intent, 2019);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request 2019 is handled; every other result just reaches
        // super.
        if ((2019 == requestCode) && (RESULT_OK == resultCode)) {
            if (data == null) return;
            if (data.hasExtra("file_result")) {
                // 获取所选文件
                File file = (File) data.getSerializableExtra("file_result");
                // A null file shows the nonexistent-file toast and leaves the current parameters
                // unchanged.
                if (file == null) {
                    ToastUtils.showLong(R.string.nonexistent_config_file);
                    return;
                }
                // 读取文件配置参数
                String concentrator = FileCacheUtil.readFile2String(file);
                LogUtils.iTag(TAG, String.format("config: %s", file.getName()));
                // An empty read result stops here, before Gson is called.
                if (TextUtils.isEmpty(concentrator)) {
                    showHintDialog("所选文件为空文件!");
                    return;
                }
                // Gson replaces the whole collection, including any concentrator id stored in the
                // file. Text that is not valid JSON, or has no JSON value such as whitespace only,
                // shows the nonexistent-file toast and leaves the current parameters unchanged.
                ConcentratorSPL parsed = JsonUtil.fromJsonType(concentrator,
                        new TypeToken<ConcentratorSPL>() {
                        });
                if (parsed == null) {
                    ToastUtils.showLong(R.string.nonexistent_config_file);
                    return;
                }
                mConcentratorSPL = parsed;
                // The live section fields are refreshed from the file so that saving and
                // allParamsNotNull see the loaded values.
                mUplinkParameter = mConcentratorSPL.getTerminalUplinkParameter();
                mMasterAddress = mConcentratorSPL.getMasterInetAddress();
                mMasterNumber = mConcentratorSPL.getMasterNumber();
                mTerminalAddress = mConcentratorSPL.getTerminalINetAddress();
                mUplinkMode = mConcentratorSPL.getTerminalUplinkMode();
                mVirtualNetwork = mConcentratorSPL.getVirtualPrivateNetwork();
                String text = String.format(getStringRes(R.string.fmt_s_read), file.getName());
                // The toast names the concentrator id from the file if it has one, and the file
                // name otherwise.
                text = TextUtils.isEmpty(mConcentratorSPL.getConcentratorId()) ? text
                        : String.format(getStringRes(R.string.fmt_s_read_s_config), mConcentratorSPL.getConcentratorId());
                ToastUtils.showShort(text);
                fillData();
            }
        }
        // super is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 文件数据显示
     */
    private void fillData() {
        // A null collection is only logged, and the views keep their current content.
        if (mConcentratorSPL == null) {
            LogUtils.eTag(TAG, "Concentrator NULL!");
            return;
        }
        // Each view receives whatever the file held for its section, which may be null if the file
        // lacked it; the clock view is not part of the file.
        mUplinkParamContent.fillUplinkParameter(mConcentratorSPL.getTerminalUplinkParameter());
        mMasterAddressContent.fillMasterAddress(mConcentratorSPL.getMasterInetAddress());
        mMasterNumberContent.fillMasterNumber(mConcentratorSPL.getMasterNumber());
        mTerminalAddressContent.fillTerminalAddress(mConcentratorSPL.getTerminalINetAddress());
        mUplinkModeContent.fillUplinkMode(mConcentratorSPL.getTerminalUplinkMode());
        mVirtualNetContent.fillVirtualNetwork(mConcentratorSPL.getVirtualPrivateNetwork());
    }

    /**
     * 一键设置
     */
    private void oneKeySet() {
        // The flag must be set before the first step so that its validation and confirm handling
        // chain on to the next one.
        isOneKeySet = true;
        setUplinkParameter();
    }

    /**
     * 另存为配置文件
     */
    private void saveAsBasicFile() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        // The input is prefilled with the current time to the minute as a default file name. The
        // input callback is empty because the text is read when the user confirms.
        builder.input(getStringRes(R.string.input_file_name), TimeUtil.getTime2Minute(), false, (dialog, input) -> {
        }).inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.confirm)
                .onPositive((dialog, which) -> {
                    String fileName = dialog.getInputEditText().getText().toString().trim();
                    if (TextUtils.isEmpty(fileName)) {
                        ToastUtils.showShort(R.string.empty_file_name);
                        return;
                    }
                    // Saving needs all six live sections. The saved object is mConcentratorSPL,
                    // which only query replies outside read-back and loaded files update, so
                    // values typed into the form but never read are not included.
                    if (allParamsNotNull()) {
                        // 文件保存
                        if (SplFileCache.saveAsConcentratorConfigFile(fileName, mConcentratorSPL))
                            ToastUtils.showShort(R.string.success_save);
                        else
                            ToastUtils.showShort(R.string.fail_save);
                    } else {
                        ToastUtils.showShort(R.string.retry_confirm_param);
                    }
                })
                .negativeText(R.string.cancel)
                .title(R.string.input_file_name);
        builder.show();
    }

    /**
     * 判断参数是否都不为空
     *
     * @return 参数是否都不为空
     */
    private boolean allParamsNotNull() {
        // Checks the six live section fields; the terminal clock is not part of the saved set.
        return mUplinkParameter != null
                && mMasterAddress != null
                && mMasterNumber != null
                && mTerminalAddress != null
                && mUplinkMode != null
                && mVirtualNetwork != null;
    }

    /**
     * 一键设置时按顺序执行下一项设置
     */
    private void driverSetQueue() {
        // driverSetQueue is called for every confirm/deny frame while isOneKeySet is set, whether
        // the device confirmed or denied, so a denied step still moves on.
        switch (mState) {
            case STATE_SET_UPLINK_PARAMETER:
                setMasterAddress();
                break;
            case STATE_SET_MASTER_ADDRESS:
                setMasterNumber();
                break;
            case STATE_SET_MASTER_NUMBER:
                setTerminalAddress();
                break;
            case STATE_SET_TERMINAL_ADDRESS:
                setUplinkMode();
                break;
            case STATE_SET_UPLINK_MODE:
                setVirtualNetwork();
                break;
            // After the virtual network confirm, the one-key set ends.
            case STATE_SET_VIRTUAL_NETWORK:
                //一键设置完毕
                isOneKeySet = false;
                dismissProgress();
                // The state is reset to the first step before read-back begins.
                mState = SetStateEnum.STATE_SET_UPLINK_PARAMETER;
                // Starts the read-back chain. Each parse method, while isBackwardUplinkParameter
                // is true, calls the next backward method.
                confirmBackwardRead();
                break;
            default:
                break;
        }
    }

    /**
     * 确定回读信息
     */
    private void confirmBackwardRead() {
        // Read-back always starts from the uplink parameter section.
        backwardUplinkParameter();
    }

    /**
     * 回读终端上行通信参数
     */
    private void backwardUplinkParameter() {
        // Setting the flag makes the next query reply be compared instead of stored. Each backward
        // method sets it again, and only parseVirtualNetwork clears it.
        isBackwardUplinkParameter = true;
        mUplinkParamContent.getUplinkParameter();
    }

    /**
     * 回读主站IP地址和端口
     */
    private void backwardMasterAddress() {
        isBackwardUplinkParameter = true;
        // The reply reaches parseMasterAddress, which continues with backwardMasterNumber.
        mMasterAddressContent.getMasterAddress();
    }

    // 是否为参数回读
    private boolean isBackwardUplinkParameter;

    /**
     * 回读集中器主站电话号码和短信中心号码
     */
    private void backwardMasterNumber() {
        isBackwardUplinkParameter = true;
        // The reply reaches parseMasterNumber, which continues with backwardTerminalAddress.
        mMasterNumberContent.getMasterNumber();
    }

    /**
     * 回读集中器IP地址
     */
    private void backwardTerminalAddress() {
        isBackwardUplinkParameter = true;
        // The reply reaches parseTerminalAddress, which continues with backwardUplinkMode.
        mTerminalAddressContent.getTerminalAddress();
    }

    /**
     * 回读终端上行通信工作方式
     */
    private void backwardUplinkMode() {
        isBackwardUplinkParameter = true;
        // The reply reaches parseUplinkMode, which continues with backwardVirtualNet.
        mUplinkModeContent.getUplinkMode();
    }

    /**
     * 回读虚拟专网
     */
    private void backwardVirtualNet() {
        isBackwardUplinkParameter = true;
        // The reply reaches parseVirtualNetwork, which ends read-back.
        mVirtualNetContent.getVirtualNetwork();
    }

    @Override
    public void onClick(View v) {
        // Routes the four bottom-bar buttons registered in initTitleBottom; section set buttons
        // use their own listeners.
        switch (v.getId()) {
            //从集中器读取
            case R.id.tv_one_key_get_from_concentrator:
                oneKeyGetFromConcentrator();
                break;
            //从配置文件
            case R.id.tv_one_key_get_from_file:
                oneKeyGetFromFile();
                break;
            //另存为配置文件
            case R.id.tv_one_key_save_as_basic:
                saveAsBasicFile();
                break;
            //一键设置
            case R.id.tv_one_key_set:
                oneKeySet();
                break;
            default:
                break;
        }
    }

    // 在线模式
    private int mUplinkOnlineMode;
    // 连接类型（UDP/TCP）
    private int mUplinkConnectType;
    // 工作模式
    private int mUplinkWorkMode;
    // 代理模式
    private int mProxyType;
    // 代理服务器认证方式
    private int mProxyVerifyType;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This checkbox handler is shared by the terminal address view and the uplink mode view.
        // Each branch stores a code only when a box becomes checked, so unchecking keeps the last
        // code, and the view calls keep the other boxes in the group in step.
        switch (buttonView.getId()) {
            case R.id.cb_terminal_address_proxy_connect_none:
                // Verify type 0 means no credentials are read; type 1 below makes
                // setTerminalAddress require a username and password.
                if (isChecked)
                    mProxyVerifyType = 0;
                mTerminalAddressContent.switchProxyAuthNone(isChecked);
                LogUtils.iTag(TAG, "proxy verify type: " + mProxyVerifyType);
                break;
            case R.id.cb_terminal_address_proxy_connect_user:
                if (isChecked)
                    mProxyVerifyType = 1;
                mTerminalAddressContent.switchProxyAuthUser(isChecked);
                LogUtils.iTag(TAG, "proxy verify type: " + mProxyVerifyType);
                break;
            case R.id.cb_terminal_address_proxy_http:
                if (isChecked) {
                    // Proxy type codes are 1 for http, 2 for socks4 and 3 for socks5.
                    // setTerminalAddress reads proxy fields only for a nonzero type.
                    mProxyType = 1;
                    mTerminalAddressContent.uncheckExHttpProxy();
                }
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;
            case R.id.cb_terminal_address_proxy_socks4:
                if (isChecked) {
                    mProxyType = 2;
                    mTerminalAddressContent.uncheckExSocks4Proxy();
                }
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;
            case R.id.cb_terminal_address_proxy_socks5:
                if (isChecked) {
                    mProxyType = 3;
                    mTerminalAddressContent.uncheckExSocks5Proxy();
                }
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;
            case R.id.cb_terminal_address_use_proxy:
                // Both checking and unchecking reset the type to 0. Checking shows the proxy layout
                // and unchecking hides it.
                mProxyType = 0;
                mTerminalAddressContent.setProxyLayoutVisibility(isChecked ? View.VISIBLE : View.GONE);
                LogUtils.iTag(TAG, "proxy type: " + mProxyType);
                break;
            case R.id.cb_uplink_mode_connect_tcp:
                // The TCP box stores 0 and the UDP box stores 1; each tells the view to switch the
                // opposite box.
                if (isChecked)
                    mUplinkConnectType = 0;
                mUplinkModeContent.switchConnectUdp(isChecked);
                break;
            case R.id.cb_uplink_mode_connect_udp:
                if (isChecked)
                    mUplinkConnectType = 1;
                mUplinkModeContent.switchConnectTcp(isChecked);
                break;
            case R.id.cb_uplink_mode_online_activate:
                if (isChecked) {
                    // Online mode codes are 1 for always, 2 for activate and 3 for time.
                    mUplinkOnlineMode = 2;
                    mUplinkModeContent.uncheckOnlineExActivate();
                }
                break;
            case R.id.cb_uplink_mode_online_always:
                if (isChecked) {
                    mUplinkOnlineMode = 1;
                    mUplinkModeContent.uncheckOnlineExAlways();
                }
                break;
            case R.id.cb_uplink_mode_online_time:
                if (isChecked) {
                    mUplinkOnlineMode = 3;
                    mUplinkModeContent.uncheckOnlineExTime();
                }
                break;
            case R.id.cb_uplink_mode_work_client:
                if (isChecked) {
                    // Work mode codes are 0 for mix, 1 for client and 2 for server.
                    mUplinkWorkMode = 1;
                    mUplinkModeContent.uncheckWorkModeExClient();
                }
                break;
            case R.id.cb_uplink_mode_work_mix:
                if (isChecked) {
                    mUplinkWorkMode = 0;
                    mUplinkModeContent.uncheckWorkModeExMix();
                }
                break;
            case R.id.cb_uplink_mode_work_server:
                if (isChecked) {
                    mUplinkWorkMode = 2;
                    mUplinkModeContent.uncheckWorkModeExServer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 标题-内容旋转切换
     * 标题选中状态内容不可见，并且标题翻转180度
     * 标题未选中状态内容可见，并且标题恢复原方向
     *
     * @param title   标题
     * @param content 内容
     */
    private void contentVisibilityRotate(View title, View content) {
        // The toggle's selected state means collapsed. Selecting it hides the content and turns
        // the arrow 180 degrees; deselecting shows the content and resets the rotation.
        if (title.isSelected()) {
            title.setSelected(false);
            content.setVisibility(View.VISIBLE);
            title.setRotation(0f);
        } else {
            title.setSelected(true);
            content.setVisibility(View.GONE);
            title.setRotation(180f);
        }
    }

    // 标题栏和底部按钮栏
    private void initTitleBottom() {
        // Sets the title text that parse3761 later replaces with the courts id read from the
        // device.
        mTitleText = titleFragment(R.id.fragment_one_key_3761);
        mTitleText.setTitleText(R.string.one_key_set);
        TextView oneKeyGet, oneKeyGetFile, oneKeySaveFile, oneKeySet;
        oneKeyGet = findViewById(R.id.tv_one_key_get_from_concentrator);
        oneKeyGetFile = findViewById(R.id.tv_one_key_get_from_file);
        oneKeyGet.setOnClickListener(this);
        oneKeyGetFile.setOnClickListener(this);
        oneKeySaveFile = findViewById(R.id.tv_one_key_save_as_basic);
        oneKeySet = findViewById(R.id.tv_one_key_set);
        oneKeySaveFile.setOnClickListener(this);
        oneKeySet.setOnClickListener(this);
        // The scroller is kept so scrollToDiffLayout can jump to a section whose read-back
        // differs.
        mContentScroller = findViewById(R.id.sv_one_key_content);
    }

    // 终端上行通信参数
    private void initUplinkParameter() {
        View title = findViewById(R.id.include_uplink_parameter_title);
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        // The lambda reads mUplinkParamContent when it fires, so assigning the field on the next
        // line is enough.
        toggle.setOnClickListener(v -> contentVisibilityRotate(v, mUplinkParamContent));
        mUplinkParamContent = findViewById(R.id.include_uplink_parameter);
        // The view's set button runs setUplinkParameter outside one-key set, so missing input only
        // shows a retry toast.
        mUplinkParamContent.setSetUplinkParameterListener(v -> setUplinkParameter());
    }

    // 主站IP地址和端口
    private void initMasterAddress() {
        View title = findViewById(R.id.include_master_address_title);
        // The shared title layout's text is set here, while the uplink parameter title above keeps
        // its layout text.
        TextView text = title.findViewById(R.id.tv_parameter_title_text);
        text.setText(getStringRes(R.string.master_address));
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        toggle.setOnClickListener((v) -> contentVisibilityRotate(v, mMasterAddressContent));
        mMasterAddressContent = findViewById(R.id.include_master_address);
        mMasterAddressContent.setMasterAddressSetListener(v -> setMasterAddress());
    }

    // 主站电话号码和短信中心号码
    private void initMasterNumber() {
        View title = findViewById(R.id.include_master_number_title);
        TextView text = title.findViewById(R.id.tv_parameter_title_text);
        text.setText(getStringRes(R.string.master_number));
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        toggle.setOnClickListener((v) -> contentVisibilityRotate(v, mMasterNumberContent));
        mMasterNumberContent = findViewById(R.id.include_master_number);
        // This listener triggers setMasterNumber.
        mMasterNumberContent.setSetClickListener(v -> setMasterNumber());
    }

    // 终端IP地址
    private void initTerminalAddress() {
        View title = findViewById(R.id.include_terminal_address_title);
        TextView text = title.findViewById(R.id.tv_parameter_title_text);
        text.setText(getStringRes(R.string.terminal_address));
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        toggle.setOnClickListener((v) -> contentVisibilityRotate(v, mTerminalAddressContent));
        mTerminalAddressContent = findViewById(R.id.include_terminal_address);
        mTerminalAddressContent.setTerminalAddressSetListener(v -> setTerminalAddress());
        // The activity's onCheckedChanged receives the proxy checkboxes and keeps mProxyType and
        // mProxyVerifyType current.
        mTerminalAddressContent.setTerminalParamCheckListener(this);
    }

    // 终端上行通信工作方式
    private void initUplinkMode() {
        View title = findViewById(R.id.include_uplink_mode_title);
        TextView text = title.findViewById(R.id.tv_parameter_title_text);
        text.setText(getStringRes(R.string.terminal_uplink_mode));
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        toggle.setOnClickListener((v) -> contentVisibilityRotate(v, mUplinkModeContent));
        mUplinkModeContent = findViewById(R.id.include_uplink_mode);
        mUplinkModeContent.setUplinkModeSetListener(v -> setUplinkMode());
        // The uplink mode checkboxes feed mUplinkConnectType, mUplinkWorkMode and
        // mUplinkOnlineMode through onCheckedChanged.
        mUplinkModeContent.setUplinkModeCheckListener(this);
    }

    // 虚拟专网
    private void initVirtualNetwork() {
        View title = findViewById(R.id.include_virtual_net_title);
        TextView text = title.findViewById(R.id.tv_parameter_title_text);
        text.setText(getStringRes(R.string.virtual_network_parameter));
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        toggle.setOnClickListener((v) -> contentVisibilityRotate(v, mVirtualNetContent));
        mVirtualNetContent = findViewById(R.id.include_virtual_net);
        mVirtualNetContent.setVirtualNetSetListener(v -> setVirtualNetwork());
    }

    // 终端时钟
    private void initTerminalClock() {
        View title = findViewById(R.id.include_clock_title);
        TextView text = title.findViewById(R.id.tv_parameter_title_text);
        text.setText(getStringRes(R.string.terminal_clock));
        View toggle = title.findViewById(R.id.iv_parameter_title_rotate);
        toggle.setOnClickListener((v) -> contentVisibilityRotate(v, mClockContent));
        // The clock section has no set action; it is filled only by the level-1 data reply in
        // parse3761.
        mClockContent = findViewById(R.id.include_clock);
    }

    // 滚动到不同的布局
    private void scrollToDiffLayout(int layoutId) {
        // Posting defers the scroll to the scroller's message queue; getTop is the layout's offset
        // within its parent.
        mContentScroller.post(() -> mContentScroller.scrollTo(0, findViewById(layoutId).getTop()));
    }

    /**
     * Blank or unparseable text yields 0, including values beyond int range such as "3000000000";
     * "30" yields 30.
     */
    private int getIntFromString(String data) {
        if (TextUtils.isEmpty(data))
            return 0;
        try {
            return Integer.parseInt(data);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onStop() {
        // Clearing both flags and removing all pending handler messages and retry runnables stops
        // any chain from resending after the screen is hidden. A reply that arrives later is still
        // parsed but no longer advances a chain.
        dismissProgress();
        isOneKeyGet = false;
        isOneKeySet = false;
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw) {
        byte AFN = gdw.getAFN();
        int fn = gdw.getDATA().getFn();
        byte[] content = gdw.getDATA().getDATA();
        // A query reply ends the current step's retries, so the next step starts with a fresh count.
        if (FrameAFN.PARAM_QUERY.afn() == AFN || FrameAFN.DATA_REQUEST_LEVEL_1.afn() == AFN)
            mRepeatCount = 0;
        // Replies are told apart by AFN plus Fn. Each query branch cancels its retry runnable,
        // parses the reply, and advances the get chain only when isOneKeyGet is set.
        if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x59 == fn)) {
            //终端地址回复
            if (FrameUtil.isEmpty(content)) {
                // 返回为空
                ToastUtils.showShort(String.format(getStringRes(R.string.fmt_s_get_s_return_empty),
                        getStringRes(R.string.address_terminal)));
                return;
            }
            // 解析法院地址
            String courtsId = MessageParser.parseTerminalId(content);
            LogUtils.eTag(TAG, "GetTA: " + courtsId);
            // An id shorter than eight characters is rejected before it can replace the collection
            // id and the application-wide courts id.
            if (courtsId.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
                return;
            }
            mConcentratorSPL.setConcentratorId(courtsId);
            // This updates the id that addresses every later set frame, and the title shows it
            // too.
            mApplication.setCourtsId(courtsId);
            ToastUtils.showShort(getStringRes(R.string.address_courts) + ": " + mApplication.courtsId());
            mTitleText.setTitleText(mApplication.courtsId());
        } else if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x01 == fn)) {
            //终端上行通信参数回复
            mHandler.removeCallbacks(mGetParameter);
            // Read-back replies also arrive here; with isOneKeyGet false only the parse step runs,
            // and the parse method sends the next read-back query.
            parseUplinkParameter(content);
            if (isOneKeyGet)
                mHandler.sendEmptyMessage(2);
        } else if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x03 == fn)) {
            //主站IP地址和端口回复
            mHandler.removeCallbacks(mGetMasterAddress);
            parseMasterAddress(content);
            if (isOneKeyGet)
                mHandler.sendEmptyMessage(3);
        } else if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x04 == fn)) {
            //主站电话号码和短信中心号码回复
            mHandler.removeCallbacks(mGetMasterNumber);
            parseMasterNumber(content);
            if (isOneKeyGet)
                mHandler.sendEmptyMessage(4);
        } else if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x07 == fn)) {
            //终端IP地址回复
            mHandler.removeCallbacks(mGetTerminalAddress);
            parseTerminalAddress(content);
            if (isOneKeyGet)
                mHandler.sendEmptyMessage(5);
        } else if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x08 == fn)) {
            //终端上行通信工作方式回复
            mHandler.removeCallbacks(mGetUplinkMode);
            parseUplinkMode(content);
            if (isOneKeyGet)
                mHandler.sendEmptyMessage(6);
        } else if ((FrameAFN.PARAM_QUERY.afn() == AFN) && (0x10 == fn)) {
            //虚拟专网回复
            mHandler.removeCallbacks(mGetVirtualNet);
            parseVirtualNetwork(content);
            if (isOneKeyGet)
                mHandler.sendEmptyMessage(7);
        } else if ((FrameAFN.DATA_REQUEST_LEVEL_1.afn() == AFN) && (0x02 == fn)) {
            //时钟回复
            dismissProgress();
            // The clock reply ends a one-key get and closes the progress dialog.
            isOneKeyGet = false;
            mHandler.removeCallbacks(mGetClock);
            mClockContent.fillTerminalClock(content);
        } else if (FrameAFN.CONFIRM_DENIED.afn() == AFN) {
            //确认/否认报文
            int seq_P = msgPFC & 0xF;
            // Only the low four bits are compared. For example, msgPFC 0x25 and SEQ 0x65 both give
            // 5; with F1 (confirm) that is success, a deny (F2) or any other pairing shows the fail toast.
            int seq_R = gdw.getSEQ() & 0xF;
            LogUtils.iTag(TAG, String.format(L, "P: %d, R: %d", seq_P, seq_R));
            if (seq_P == seq_R && fn == 1) {
                if (!TextUtils.isEmpty(msgDes))
                    ToastUtils.showShort(msgDes.concat(getStringRes(R.string.success)));
            } else {
                if (!TextUtils.isEmpty(msgDes))
                    ToastUtils.showShort(msgDes.concat(getStringRes(R.string.fail)));
            }
            // During one-key set, the next step starts whether the toast reported success or
            // failure.
            if (isOneKeySet) {
                driverSetQueue();
            } else {
                dismissProgress();
            }
        }
    }

    /**
     * Peripheral, DLT698 and 3762 frames are ignored on this screen.
     */
    @Override
    protected void parsePeripheral(byte[] bytes) {

    }

    @Override
    protected void parse698(FrameDlt698 dlt) {

    }

    @Override
    protected void parse3762(GDW3762 gdw, ProtocolEnum protocol) {

    }
}
