/*
 * Shows six groups of terminal parameters (uplink parameters, master address, master number,
 * terminal address, uplink mode, virtual network), each held in its own embedded fragment. It can
 * read them all from the connected device, write them all back, or save the screen values as the
 * basic config file. Device replies arrive in parse3761, which routes each GDW3761 query reply by
 * Fn to a parse method. That method fills the fragment, compares the values with the saved
 * baseline in mConcentratorSPL and calls the next query. Writes advance one item per confirm frame
 * through driverSetQueue, then a readback pass re-queries everything. mState, msgPfc and msgDes
 * always describe the set frame currently in flight.
 */
package com.cyreria.operation.ui.debug.comparison;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.ConcentratorSPL;
import com.cyreria.operation.protocol.gdw3761.courts.MasterINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.MasterNumber;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalINetAddress;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkMode;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalUplinkParameter;
import com.cyreria.operation.protocol.gdw3761.courts.VirtualPrivateNetwork;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3761.enumerate.SetStateEnum;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.debug.protocol3761.fragment.MasterStationIpFragment1;
import com.cyreria.operation.ui.debug.protocol3761.fragment.MasterStationNumberFragment1;
import com.cyreria.operation.ui.debug.protocol3761.fragment.TerminalIpFragment;
import com.cyreria.operation.ui.debug.protocol3761.fragment.TerminalUplinkModeFragment;
import com.cyreria.operation.ui.debug.protocol3761.fragment.UplinkParameterFragment;
import com.cyreria.operation.ui.debug.protocol3761.fragment.VirtualPrivateNetworkFragment;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 比对法院项目 参数测试
 *
 */
public class ComparisonCourtsActivity extends BasicCommunicationActivity implements View.OnClickListener {
	
	private static final String TAG = "CourtsParamsComparison";

	/**
	 * The scroll container that scrollToDiffLayout moves so the first mismatching section comes
	 * into view.
	 */
	private ScrollView mContentScroller;

	/**
	 * Resolved from the layout by the init methods, not created here; every query and set frame is
	 * sent through these fragments, which also hold the values shown on screen.
	 */
	private UplinkParameterFragment mUplinkParamContent;
	private MasterStationIpFragment1 mMasterStationIpContent;
	private MasterStationNumberFragment1 mMasterStationNumberContent;
	private TerminalIpFragment mTerminalIpContent;
	private TerminalUplinkModeFragment mTerminalUplinkModeContent;
	private VirtualPrivateNetworkFragment mVirtualNetworkContent;

	/**
	 * These three are always written together by setControlValue. mState tells driverSetQueue
	 * which item comes next, the low four bits of msgPfc are matched against a confirm reply's
	 * SEQ, and msgDes names the step in toasts and progress text.
	 */
	private SetStateEnum mState;
	private int msgPfc;
	private String msgDes;

	/**
	 * When isOneKeyGet or isBackwardParameter is set, each next helper goes on to the following
	 * query; virtualNetworkEnd clears both once the last item is handled.
	 */
	private boolean isOneKeyGet;//是否为一键获取
	private boolean isOneKeySet;//是否为一键设置
	private boolean isBackwardParameter;//是否为回读

	/**
	 * Format string that takes the item name and then the fragment's diff description; it is
	 * loaded once in initData.
	 */
	private String mCompareFormat;
	/**
	 * Baseline that every device reply is compared against; it comes from the saved basic config,
	 * and collectParameterData overwrites it with the screen values.
	 */
	private ConcentratorSPL mConcentratorSPL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concentrator_one_key_1);
		initTitle();
		// initContent must run before any button click, because the click handlers use fragment
		// fields that are only resolved there.
		initContent();
		initData();
		requestStoragePermission();//对存储的权限管理
	}

	private void initTitle() {
		TitleFragment fragment = titleFragment(R.id.fragment_comparison_courts);
		// mCcoId is inherited from BasicCommunicationActivity; when it is empty, the screen shows
		// a generic title and a toast asking the user to connect a device first.
		if (TextUtils.isEmpty(mCcoId)) {
			fragment.setTitleText(R.string.courts_parameter);
			ToastUtils.showShort(R.string.first_hint_connect_device);
		} else {
			fragment.setTitleText(mCcoId);
		}

		// All three buttons are handled by this activity's onClick.
		findViewById(R.id.tv_3761_one_key_get_from_concentrator).setOnClickListener(this);
		findViewById(R.id.tv_3761_one_key_save_as_basic).setOnClickListener(this);
		findViewById(R.id.tv_3761_one_key_set).setOnClickListener(this);
	}

	private void initContent() {
		mContentScroller = findViewById(R.id.sv_3761_one_key_content);

		initUplinkParameter();
		initMasterIp();
		initMasterNumber();
		initTerminalIp();
		initTerminalUploadMode();
		initVirtualNetwork();
	}

	private void initData() {
		mConcentratorSPL = SplFileCache.getInputBasicConfigFile();//读取基本配置的参数
		// If no basic config is returned, an empty ConcentratorSPL is used instead. Each parse
		// method then skips its comparison whenever the matching getter returns null.
		if (mConcentratorSPL == null) {
			mConcentratorSPL = new ConcentratorSPL();
		}

		Log.i(TAG, mConcentratorSPL.toString());

		//不一致时候的提示
		mCompareFormat = getStringRes(R.string.hint_courts_params_reset);
	}

	@Override
	public void onClick(View v) {
		//根据按钮的点击，生成相应的响应
		switch (v.getId()) {
			case R.id.tv_3761_one_key_get_from_concentrator://一键回读参数
				startOneKeyGet();
				break;
			case R.id.tv_3761_one_key_save_as_basic://保存当前模式
				saveAs3761BasicFile();
				break;
			case R.id.tv_3761_one_key_set://一键设置
				startOneKeySet();
				break;
		}
	}

	//一键设置，从头开始一项一项的设置
	private void startOneKeySet() {
		// Only the first frame is sent here. Each confirm reply in parse3761 calls driverSetQueue,
		// which sends the next item, so the replies drive the whole sequence.
		isOneKeySet = true;
		// A fresh PFC value is taken for every frame so that the confirm reply can be matched to
		// it by its low nibble.
		setControlValue(PFC.getPFC(), getStringRes(R.string.set_uplink_parameter), SetStateEnum.STATE_SET_UPLINK_PARAMETER);
		driverNextWithNoneParam(mUplinkParamContent.setUplinkParameter(msgPfc));
		showProgress(getStringRes(R.string.setting) + msgDes);
	}

	//参数为空时提示缺少参数，一键设置时继续设置下一项；不为空时只记录日志
	private void driverNextWithNoneParam(Object o) {
		if (o == null) {
			switch (mState) {
				case STATE_SET_UPLINK_PARAMETER:
					if (isOneKeySet) {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_parameter_lack_next_set), getStringRes(R.string.uplink_parameter)));
						setControlValue(PFC.getPFC(), getStringRes(R.string.set_master_address), SetStateEnum.STATE_SET_MASTER_ADDRESS);


						MasterINetAddress address = mMasterStationIpContent.setMasterAddress(msgPfc);

						try {
							driverNextWithNoneParam(address);
						} catch (Throwable e) {
							throw e;
						}
					} else {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_input_parameter), getStringRes(R.string.uplink_parameter)));//不是一键设置的话就给出提示
					}

					break;
				case STATE_SET_MASTER_ADDRESS:
					if (isOneKeySet) {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_parameter_lack_next_set), getStringRes(R.string.tv_jzq_connect_internet_address)));

						setControlValue(PFC.getPFC(), getStringRes(R.string.set_master_number), SetStateEnum.STATE_SET_MASTER_NUMBER);
						driverNextWithNoneParam(mMasterStationNumberContent.setMasterNumber(msgPfc));
					} else {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_input_parameter), getStringRes(R.string.tv_jzq_connect_internet_address)));
					}

					break;
				case STATE_SET_MASTER_NUMBER:
					if (isOneKeySet) {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_parameter_lack_next_set), getStringRes(R.string.master_number)));
						setControlValue(PFC.getPFC(), getStringRes(R.string.set_terminal_address), SetStateEnum.STATE_SET_TERMINAL_ADDRESS);
						driverNextWithNoneParam(mTerminalIpContent.setTerminalAddress(msgPfc));
					} else {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_input_parameter), getStringRes(R.string.master_number)));
					}

					break;
				case STATE_SET_TERMINAL_ADDRESS:
					if (isOneKeySet) {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_parameter_lack_next_set), getStringRes(R.string.address_terminal)));
						setControlValue(PFC.getPFC(), getStringRes(R.string.set_terminal_uplink_mode), SetStateEnum.STATE_SET_UPLINK_MODE);
						driverNextWithNoneParam(mTerminalUplinkModeContent.setUplinkMode(msgPfc));
					} else {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_input_parameter), getStringRes(R.string.address_terminal)));
					}

					break;
				case STATE_SET_UPLINK_MODE:
					if (isOneKeySet) {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_parameter_lack_next_set), getStringRes(R.string.terminal_uplink_mode)));
						setControlValue(PFC.getPFC(), getStringRes(R.string.set_virtual_network), SetStateEnum.STATE_SET_VIRTUAL_NETWORK);
						driverNextWithNoneParam(mVirtualNetworkContent.setVirtualNetwork(msgPfc));
					} else {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_input_parameter), getStringRes(R.string.terminal_uplink_mode)));
					}

					break;
				case STATE_SET_VIRTUAL_NETWORK:
					if (isOneKeySet) {
						isOneKeySet = false;
						dismissProgress();
						ToastUtils.showShort(R.string.end_task_one_key_set);

						mState = SetStateEnum.STATE_SET_UPLINK_PARAMETER;

						confirmBackwardRead();
					} else {
						ToastUtils.showShort(String.format(getStringRes(R.string.format_s_input_parameter), getStringRes(R.string.virtual_network)));
					}
				default:
					break;
			}

			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		} else {
			LogUtils.iTag(TAG, "uplinkParam: " + o.toString());
		}
	}

	/**
	 * The parameters shadow the fields of the same name, so this.* is needed to store them.
	 */
	private void setControlValue(int msgPfc, String msgDes, SetStateEnum mState) {
		this.msgPfc = msgPfc;
		this.msgDes = msgDes;
		this.mState = mState;
	}

	private void startOneKeyGet() {
		// Only the first query, for Fn 1, is sent here. Each parse method then calls the next
		// query in the order 1, 3, 4, 7, 8, 16, and parseVirtualNetwork clears this flag at the
		// end.
		isOneKeyGet = true;
		mUplinkParamContent.getUplinkParameter();
		showProgress(getStringRes(R.string.getting_wireless_public_network));
	}

	//保存下发的文件
	private void saveAs3761BasicFile() {
		// If a basic file already exists, saveBasicFile runs only from the dialog's action
		// callback; otherwise it runs at once.
		if (FilePathUtil.is3761BasicExists()) {//判断文件是否存在
			String content = getStringRes(R.string.ask_file_exist_covered_confirm);//文件存在就提示覆盖
			DialogUtil.showActionDialogNegativeDismiss(mContext, content, (dialog, action) -> saveBasicFile());
		} else {
			saveBasicFile();
		}
	}

	//真正的保存下发的文件
	private void saveBasicFile() {
		// Screen values are copied into mConcentratorSPL before writing. This same object is the
		// comparison baseline for the rest of the session, so later reads are judged against what
		// was just saved.
		collectParameterData();

		if (canSave()) {
			if (SplFileCache.saveInputAsBasicConfigFile(mConcentratorSPL)) {
				ToastUtils.showShort(R.string.success_save);
			} else {
				ToastUtils.showShort(R.string.fail_save);
			}
		} else {
			ToastUtils.showShort(R.string.retry_confirm_param);
		}
	}

	//把下发的数据都收集起来
	private void collectParameterData() {
		// Each setter replaces one baseline item with whatever the fragment currently returns, in
		// the same six-item order that the query chain uses.
		TerminalUplinkParameter terminalUplinkParameter = mUplinkParamContent.getTerminalUplinkParameter();
		mConcentratorSPL.setTerminalUplinkParameter(terminalUplinkParameter);

		MasterINetAddress masterINetAddress = mMasterStationIpContent.getMasterINetAddress();
		mConcentratorSPL.setMasterInetAddress(masterINetAddress);

		MasterNumber masterNumberM = mMasterStationNumberContent.getMasterNumberM();
		mConcentratorSPL.setMasterNumber(masterNumberM);

		TerminalINetAddress terminalINetAddress = mTerminalIpContent.getTerminalINetAddress();
		mConcentratorSPL.setTerminalINetAddress(terminalINetAddress);

		TerminalUplinkMode terminalUplinkMode = mTerminalUplinkModeContent.getTerminalUplinkMode();
		mConcentratorSPL.setTerminalUplinkMode(terminalUplinkMode);

		VirtualPrivateNetwork virtualPrivateNetwork = mVirtualNetworkContent.getVirtualPrivateNetwork();
		mConcentratorSPL.setVirtualPrivateNetwork(virtualPrivateNetwork);
	}

	@Override
	protected void parse3761(String msg, GDW3761 gdw3761) {
		// A frame that failed to parse arrives as null and is ignored, so no progress dialog is
		// dismissed for it.
		if (gdw3761 == null) return;

		byte afn = gdw3761.getAFN();
		int fn = gdw3761.getDATA().getFn();
		byte[] dataContent = gdw3761.getDATA().getDATA();

		// Only PARAM_QUERY replies with Fn 1, 3, 4, 7, 8 or 16 are handled, one item each; other
		// Fn values under that AFN fall through and are ignored.
		if (FrameAFN.PARAM_QUERY.afn() == afn && 1 == fn) {
			//上行通信参数
			parseUplinkParameter(dataContent);
		} else if (FrameAFN.PARAM_QUERY.afn() == afn && 3 == fn) {
			//主站ip地址
			parseMasterAddress(dataContent);
		} else if (FrameAFN.PARAM_QUERY.afn() == afn && 4 == fn) {
			//主站电话号码 和短信中心号码
			parseMasterNumber(dataContent);
		} else if (FrameAFN.PARAM_QUERY.afn() == afn && 7 == fn) {
			//终端ip地址
			parseTerminalAddress(dataContent);
		} else if (FrameAFN.PARAM_QUERY.afn() == afn && 8 == fn) {
			//工作模式
			parseUplinkMode(dataContent);
		} else if (FrameAFN.PARAM_QUERY.afn() == afn && 16 == fn) {
			//虚拟网设置
			parseVirtualNetwork(dataContent);
		} else if (FrameAFN.CONFIRM_DENIED.afn() == afn) {
			// The reply counts as a success when the low four bits of the sent PFC equal those of
			// the reply SEQ; for example, a PFC of 0x23 and a SEQ of 0x63 both give 3, so a
			// success toast is shown.
			int p = msgPfc & 0x0f;
			int r = gdw3761.getSEQ() & 0x0f;

			LogUtils.iTag(TAG, String.format(L, "P: %d, R: %d", p, r));

			if (p == r) {
				if (!TextUtils.isEmpty(msgDes)) {
					ToastUtils.showShort(msgDes.concat(getStringRes(R.string.success)));
				}
			} else {
				if (!TextUtils.isEmpty(msgDes)) {
					ToastUtils.showShort(msgDes.concat(getStringRes(R.string.fail)));
				}
			}

			// During a one-key set the sequence moves on after every confirm frame, whether the
			// P/R check matched or not; outside it, the confirm only ends the progress dialog.
			if (isOneKeySet) {
				driverSetQueue();
			} else {
				dismissProgress();
			}

			// driverSetQueue has already updated msgDes by this point. The check therefore matches
			// when the reply to the uplink-mode step arrives and the virtual-network frame has
			// just been sent.
			if (isOneKeySet && getStringRes(R.string.set_virtual_network).equals(msgDes)) {
				dismissProgress();
				ToastUtils.showShort(R.string.done_one_key_set);
			}
		}
	}

	/**
	 * Each case sends the item that follows the one named by mState and records the new state.
	 * After the virtual-network confirm, the sequence is reset and a readback of all items begins.
	 */
	private void driverSetQueue() {
		switch (mState) {
			case STATE_SET_UPLINK_PARAMETER:
				setControlValue(PFC.getPFC(), getStringRes(R.string.set_master_address), SetStateEnum.STATE_SET_MASTER_ADDRESS);
				driverNextWithNoneParam(mMasterStationIpContent.setMasterAddress(msgPfc));
				showProgress(String.format(getStringRes(R.string.being_s), msgDes));
				break;
			case STATE_SET_MASTER_ADDRESS:
				setControlValue(PFC.getPFC(), getStringRes(R.string.set_master_number), SetStateEnum.STATE_SET_MASTER_NUMBER);
				driverNextWithNoneParam(mMasterStationNumberContent.setMasterNumber(msgPfc));
				showProgress(String.format(getStringRes(R.string.being_s), msgDes));
				break;
			case STATE_SET_MASTER_NUMBER:
				setControlValue(PFC.getPFC(), getStringRes(R.string.set_terminal_address), SetStateEnum.STATE_SET_TERMINAL_ADDRESS);
				driverNextWithNoneParam(mTerminalIpContent.setTerminalAddress(msgPfc));
				showProgress(String.format(getStringRes(R.string.being_s), msgDes));
				break;
			case STATE_SET_TERMINAL_ADDRESS:
				setControlValue(PFC.getPFC(), getStringRes(R.string.set_terminal_uplink_mode), SetStateEnum.STATE_SET_UPLINK_MODE);
				driverNextWithNoneParam(mTerminalUplinkModeContent.setUplinkMode(msgPfc));
				showProgress(String.format(getStringRes(R.string.being_s), msgDes));
				break;
			case STATE_SET_UPLINK_MODE:
				setControlValue(PFC.getPFC(), getStringRes(R.string.set_virtual_network), SetStateEnum.STATE_SET_VIRTUAL_NETWORK);
				driverNextWithNoneParam(mVirtualNetworkContent.setVirtualNetwork(msgPfc));
				showProgress(String.format(getStringRes(R.string.being_s), msgDes));
				break;
			case STATE_SET_VIRTUAL_NETWORK:
				// isOneKeySet is cleared before the readback starts, so later confirm frames no
				// longer advance this queue.
				isOneKeySet = false;
				dismissProgress();

				mState = SetStateEnum.STATE_SET_UPLINK_PARAMETER;
				confirmBackwardRead();

				break;
			default:
				break;
		}
	}

	private void confirmBackwardRead() {
		// The flag must be set before the query is sent. With it set, each parse method moves on
		// to the next item, and mismatches are only scrolled to, with no dialog.
		isBackwardParameter = true;
		mUplinkParamContent.getUplinkParameter();
	}

	private void parseUplinkParameter(byte[] dataContent) {
		// Ends the progress dialog started for this query before any dialog or next query can open
		// a new one.
		dismissProgress();

		// An unparsable payload still moves the chain on to the next item, so one bad reply does
		// not stall a one-key get.
		TerminalUplinkParameter uplinkParam = MessageParser.parseTerminalUplinkParameter(dataContent);

		if (uplinkParam == null) {
			uplinkParameterNextMasterAddress();
			return;
		}

		// Device values are put on screen before the comparison, so the user sees what the device
		// holds even when a mismatch is found.
		mUplinkParamContent.fillUplinkParameter(uplinkParam);

		TerminalUplinkParameter terminalUplinkParameter = mConcentratorSPL.getTerminalUplinkParameter();

		// With no saved baseline for this item there is nothing to compare, so the chain simply
		// moves on.
		if (terminalUplinkParameter == null) {
			uplinkParameterNextMasterAddress();
			return;
		}

		//为true则说明无误，继续发送下一个协议
		if (mUplinkParamContent.compareUplinkParameter(uplinkParam, terminalUplinkParameter, isBackwardParameter)) {
			uplinkParameterNextMasterAddress();
		} else {
			// On a mismatch the screen scrolls to this section. During a readback no dialog is
			// shown and no next query is sent, so the chain ends at this item.
			scrollToDiffLayout(R.id.rl_courts_comparison_uplink_param);

			if (!isBackwardParameter) {
				String des = String.format(mCompareFormat, getStringRes(R.string.uplink_parameter), mUplinkParamContent.getCompareDiffDescription());
				// Confirm puts the baseline values back into the fragment, and only on screen;
				// cancel keeps the device values. Both buttons continue the chain, so the next
				// query waits for the user's choice.
				DialogUtil.showActionDialog(mContext, getStringRes(R.string.hint), des, getStringRes(R.string.confirm_1), (dialog, action) -> {
					mUplinkParamContent.fillUplinkParameter(terminalUplinkParameter);
					uplinkParameterNextMasterAddress();
				}, getStringRes(R.string.cancel), (dialog, action) -> uplinkParameterNextMasterAddress());
			} else {
				isBackwardParameter = false;
			}
		}
	}

	private void uplinkParameterNextMasterAddress() {
		// A single manual query sets neither flag, so it stops after its own item. The progress
		// text is shown only for a one-key get, so a readback runs without it.
		if (isOneKeyGet || isBackwardParameter) {
			mMasterStationIpContent.getMasterAddress();

			if (isOneKeyGet) {
				String format = getStringRes(R.string.getting_s);
				showProgress(String.format(format, getStringRes(R.string.tv_jzq_connect_internet_address)));
			}
		}
	}

	private void parseMasterAddress(byte[] dataContent) {
		dismissProgress();

		// Same steps as parseUplinkParameter, for the Fn 3 reply.
		MasterINetAddress inetAddress = MessageParser.parseMasterAddress(dataContent);

		if (inetAddress == null) {
			masterAddressNextMasterNumber();
			return;
		}

		mMasterStationIpContent.fillMasterAddress(inetAddress);

		MasterINetAddress masterInetAddress = mConcentratorSPL.getMasterInetAddress();
		if (masterInetAddress == null) {
			masterAddressNextMasterNumber();
			return;
		}

		if (mMasterStationIpContent.compareMasterAddress(inetAddress, masterInetAddress, isBackwardParameter)) {
			masterAddressNextMasterNumber();
		} else {
			// During a readback the chain ends here on a mismatch; otherwise the dialog decides
			// which values stay on screen before the next query.
			scrollToDiffLayout(R.id.rl_courts_comparison_master_ip);

			if (!isBackwardParameter) {
				String des = String.format(mCompareFormat, getStringRes(R.string.tv_jzq_connect_internet_address), mMasterStationIpContent.getCompareDiffDescription());
				DialogUtil.showActionDialog(mContext, getStringRes(R.string.hint), des, getStringRes(R.string.confirm_1), (dialog, action) -> {
					mMasterStationIpContent.fillMasterAddress(masterInetAddress);
					masterAddressNextMasterNumber();
				}, getStringRes(R.string.cancel), (dialog, action) -> masterAddressNextMasterNumber());
			} else {
				isBackwardParameter = false;
			}
		}
	}

	private void masterAddressNextMasterNumber() {
		if (isOneKeyGet || isBackwardParameter) {
			// The next query is sent only while a one-key get or readback is running.
			mMasterStationNumberContent.getMasterNumber();
			if (isOneKeyGet) {
				showProgress(String.format(getStringRes(R.string.getting_s), getStringRes(R.string.master_number)));
			}
		}
	}

	private void parseMasterNumber(byte[] dataContent) {
		dismissProgress();
		// Same steps as parseUplinkParameter, for the Fn 4 reply.
		MasterNumber masterNumber = MessageParser.parseMasterNumber(dataContent);
		if (masterNumber == null) {
			masterNumberNextTerminalAddress();
			return;
		}

		mMasterStationNumberContent.fillMasterNumber(masterNumber);
		MasterNumber masterNumberM = mConcentratorSPL.getMasterNumber();
		if (masterNumberM == null) {
			masterNumberNextTerminalAddress();
			return;
		}

		if (mMasterStationNumberContent.compareMasterNumber(masterNumber, masterNumberM, isBackwardParameter)) {
			masterNumberNextTerminalAddress();
		} else {
			scrollToDiffLayout(R.id.rl_courts_comparison_master_number);

			if (!isBackwardParameter) {
				String des = String.format(mCompareFormat, getStringRes(R.string.master_number), mMasterStationNumberContent.getCompareDiffDescription());
				DialogUtil.showActionDialog(mContext, getStringRes(R.string.hint), des, getStringRes(R.string.confirm_1), (dialog, action) -> {
					// Refills the fragment with the saved numbers; nothing is sent to the device
					// here.
					mMasterStationNumberContent.fillMasterNumber(masterNumberM);
					masterNumberNextTerminalAddress();
				}, getStringRes(R.string.cancel), (dialog, action) -> masterNumberNextTerminalAddress());
			} else {
				isBackwardParameter = false;
			}
		}
	}

	private void masterNumberNextTerminalAddress() {
		if (isOneKeyGet || isBackwardParameter) {
			// The next query is for Fn 7; its reply arrives in parseTerminalAddress.
			mTerminalIpContent.getTerminalAddress();
			if (isOneKeyGet) {
				showProgress(String.format(getStringRes(R.string.getting_s), getStringRes(R.string.address_terminal)));
			}
		}
	}

	private void parseTerminalAddress(byte[] dataContent) {
		dismissProgress();

		// Same steps as parseUplinkParameter, for the Fn 7 reply.
		TerminalINetAddress inetAddress = MessageParser.parseTerminalAddress(dataContent);
		if (inetAddress == null) {
			terminalAddressNextUploadMode();
			return;
		}

		mTerminalIpContent.fillTerminalAddress(inetAddress);

		TerminalINetAddress terminalINetAddress = mConcentratorSPL.getTerminalINetAddress();

		if (terminalINetAddress == null) {
			terminalAddressNextUploadMode();
			return;
		}

		if (mTerminalIpContent.compareTerminalAddress(inetAddress, terminalINetAddress, isBackwardParameter)) {
			terminalAddressNextUploadMode();
		} else {
			scrollToDiffLayout(R.id.rl_courts_comparison_terminal_ip);

			if (!isBackwardParameter) {
				String des = String.format(mCompareFormat, getStringRes(R.string.address_terminal), mTerminalIpContent.getCompareDiffDescription());
				DialogUtil.showActionDialog(mContext, getStringRes(R.string.hint), des, getStringRes(R.string.confirm_1), (dialog, action) -> {
					// Restores the saved terminal address on screen before continuing the chain.
					mTerminalIpContent.fillTerminalAddress(terminalINetAddress);
					terminalAddressNextUploadMode();
				}, getStringRes(R.string.cancel), (dialog, action) -> terminalAddressNextUploadMode());
			} else {
				isBackwardParameter = false;
			}
		}
	}

	private void terminalAddressNextUploadMode() {
		if (isOneKeyGet || isBackwardParameter) {
			// The next query is for Fn 8; its reply arrives in parseUplinkMode.
			mTerminalUplinkModeContent.getUplinkMode();
			if (isOneKeyGet) {
				showProgress(String.format(getStringRes(R.string.getting_s), getStringRes(R.string.uplink_mode)));
			}
		}
	}

	private void parseUplinkMode(byte[] dataContent) {
		dismissProgress();

		// Same steps as parseUplinkParameter, for the Fn 8 reply.
		TerminalUplinkMode uplinkMode = MessageParser.parseTerminalUplinkMode(dataContent);
		if (uplinkMode == null) {
			terminalUploadModeNextVirtualNetwork();
			return;
		}

		mTerminalUplinkModeContent.fillUplinkMode(uplinkMode);

		TerminalUplinkMode terminalUplinkMode = mConcentratorSPL.getTerminalUplinkMode();
		if (terminalUplinkMode == null) {
			terminalUploadModeNextVirtualNetwork();
			return;
		}

		if (mTerminalUplinkModeContent.compareUplinkMode(uplinkMode, terminalUplinkMode, isBackwardParameter)) {
			terminalUploadModeNextVirtualNetwork();
		} else {
			scrollToDiffLayout(R.id.rl_courts_comparison_terminal_upload_mode);

			if (!isBackwardParameter) {
				String des = String.format(mCompareFormat, getStringRes(R.string.terminal_uplink_mode), mTerminalUplinkModeContent.getCompareDiffDescription());
				DialogUtil.showActionDialog(mContext, getStringRes(R.string.hint), des, getStringRes(R.string.confirm), (dialog, action) -> {
					// Only the on-screen values change; the chain then moves on to the last item.
					mTerminalUplinkModeContent.fillUplinkMode(terminalUplinkMode);

					terminalUploadModeNextVirtualNetwork();
				}, getStringRes(R.string.cancel), (dialog, action) -> terminalUploadModeNextVirtualNetwork());
			} else {
				isBackwardParameter = false;
			}
		}
	}

	private void terminalUploadModeNextVirtualNetwork() {
		if (isOneKeyGet || isBackwardParameter) {
			// The last query, for Fn 16; its reply arrives in parseVirtualNetwork.
			mVirtualNetworkContent.getVirtualNetwork();
			if (isOneKeyGet) {
				showProgress(String.format(getStringRes(R.string.getting_s), getStringRes(R.string.virtual_network)));
			}
		}
	}

	private void parseVirtualNetwork(byte[] dataContent) {
		dismissProgress();

		// As the final item, this reply ends the chain.
		VirtualPrivateNetwork virtualPrivateNetwork = MessageParser.parseVirtualNetwork(dataContent);
		if (virtualPrivateNetwork == null) {
			virtualNetworkEnd();
			return;
		}

		mVirtualNetworkContent.fillVirtualNetwork(virtualPrivateNetwork);

		VirtualPrivateNetwork privateNetworkM = mConcentratorSPL.getVirtualPrivateNetwork();
		if (privateNetworkM == null) {
			virtualNetworkEnd();
			return;
		}

		// Unlike the earlier items, the end of the chain here does not depend on the comparison or
		// on the dialog: virtualNetworkEnd runs in every path.
		if (!mVirtualNetworkContent.compareVirtualNet(virtualPrivateNetwork, privateNetworkM, isBackwardParameter)) {
			scrollToDiffLayout(R.id.rl_courts_comparison_virtual_network);

			if (!isBackwardParameter) {
				String des = String.format(mCompareFormat, getStringRes(R.string.virtual_network), mVirtualNetworkContent.getCompareDiffDescription());
				// The positive action only refills the fragment with the baseline values; no
				// further query follows.
				DialogUtil.showActionDialogNegativeDismiss(mContext, des, (dialog, action) -> mVirtualNetworkContent.fillVirtualNetwork(privateNetworkM));
			}
		}

		virtualNetworkEnd();
	}

	private void virtualNetworkEnd() {
		// Clears whichever mode was running, so a later single query does not chain on.
		if (isOneKeyGet) {
			isOneKeyGet = false;
		}

		if (isBackwardParameter) {
			isBackwardParameter = false;
		}
	}

	private void scrollToDiffLayout(int layoutId) {
		// Posted so the lookup and scroll run after the pending layout pass, when getTop returns a
		// position that has been laid out.
		mContentScroller.post(() -> {
			View view = findViewById(layoutId);
			mContentScroller.scrollTo(0, view.getTop());
		});
	}

	/**
	 * The selected state marks a hidden section. For example, the first tap finds it unselected,
	 * hides the fragment and turns the arrow 180 degrees; a second tap shows it again and resets
	 * the arrow to 0.
	 */
	private void contentVisibilityRotate(View rotateView, Fragment targetFragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (rotateView.isSelected()) {
			rotateView.setSelected(false);
			transaction.show(targetFragment);
			rotateView.setRotation(0F);
		} else {
			rotateView.setSelected(true);
			transaction.hide(targetFragment);
			rotateView.setRotation(180F);
		}
		transaction.commit();
	}

	private void initUplinkParameter() {
		// Every section reuses the same title layout with the same child ids, so its views are
		// found through titleLayout and not through the activity.
		View titleLayout = findViewById(R.id.include_3761_wireless_public_title);
		((TextView) titleLayout.findViewById(R.id.tv_parameter_title_text)).setText(R.string.wireless_public_network_config);
		// The layout must declare this fragment; a missing one leaves the field null and the
		// listener call below fails.
		mUplinkParamContent = (UplinkParameterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_3761_one_key_wireless_public_parameter);
		titleLayout.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(v -> contentVisibilityRotate(v, mUplinkParamContent));
		// The section's own set button sends only this item. The confirm reply then ends the
		// progress dialog unless a one-key set is running.
		mUplinkParamContent.setSetUplinkParameterListener(v -> {
			setControlValue(PFC.getPFC(), getStringRes(R.string.wireless_public_network_config), SetStateEnum.STATE_SET_UPLINK_PARAMETER);
			mUplinkParamContent.setUplinkParameter(msgPfc);

			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		});
	}

	private void initMasterIp() {
		View titleLayout = findViewById(R.id.include_3761_master_station_title);
		((TextView) titleLayout.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.master_address));
		mMasterStationIpContent = (MasterStationIpFragment1) getSupportFragmentManager().findFragmentById(R.id.fragment_3761_one_key_master_station_ip);
		titleLayout.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(v -> contentVisibilityRotate(v, mMasterStationIpContent));
		// Sends only the master address, with its own PFC, so the confirm reply can be matched
		// against it.
		mMasterStationIpContent.setMasterAddressSetListener(v -> {
			setControlValue(PFC.getPFC(), getStringRes(R.string.set_master_address), SetStateEnum.STATE_SET_MASTER_ADDRESS);
			mMasterStationIpContent.setMasterAddress(msgPfc);
			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		});
	}

	private void initMasterNumber() {
		View titleLayout = findViewById(R.id.include_3761_master_station_number_title);
		((TextView) titleLayout.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.master_number));
		mMasterStationNumberContent = (MasterStationNumberFragment1) getSupportFragmentManager().findFragmentById(R.id.fragment_3761_one_key_master_station_number);
		titleLayout.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(v -> contentVisibilityRotate(v, mMasterStationNumberContent));
		// Sends only the master number frame; the confirm toast uses msgDes set here.
		mMasterStationNumberContent.setSetClickListener(v -> {
			setControlValue(PFC.getPFC(), getStringRes(R.string.set_master_number), SetStateEnum.STATE_SET_MASTER_NUMBER);
			mMasterStationNumberContent.setMasterNumber(msgPfc);
			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		});
	}

	private void initTerminalIp() {
		View titleLayout = findViewById(R.id.include_3761_terminal_ip_title);
		((TextView) titleLayout.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.terminal_address));
		mTerminalIpContent = (TerminalIpFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_3761_one_key_terminal_ip);
		titleLayout.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(v -> contentVisibilityRotate(v, mTerminalIpContent));
		// Sends only the terminal address frame and records it as the current step.
		mTerminalIpContent.setTerminalAddressSetListener(v -> {
			setControlValue(PFC.getPFC(), getStringRes(R.string.set_terminal_address), SetStateEnum.STATE_SET_TERMINAL_ADDRESS);
			mTerminalIpContent.setTerminalAddress(msgPfc);
			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		});
	}

	private void initTerminalUploadMode() {
		View titleLayout = findViewById(R.id.include_3761_terminal_upload_mode_title);
		((TextView) titleLayout.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.terminal_uplink_mode));
		mTerminalUplinkModeContent = (TerminalUplinkModeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_3761_one_key_terminal_upload_mode);
		titleLayout.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(v -> contentVisibilityRotate(v, mTerminalUplinkModeContent));
		// Sends only the uplink mode frame and records it as the current step.
		mTerminalUplinkModeContent.setUplinkModeSetListener(v -> {
			setControlValue(PFC.getPFC(), getStringRes(R.string.set_terminal_uplink_mode), SetStateEnum.STATE_SET_UPLINK_MODE);
			mTerminalUplinkModeContent.setUplinkMode(msgPfc);
			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		});
	}

	private void initVirtualNetwork() {
		View titleLayout = findViewById(R.id.include_3761_virtual_network_title);
		((TextView) titleLayout.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.virtual_network_parameter));
		mVirtualNetworkContent = (VirtualPrivateNetworkFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_3761_virtual_network);
		titleLayout.findViewById(R.id.iv_parameter_title_rotate).setOnClickListener(v -> contentVisibilityRotate(v, mVirtualNetworkContent));
		// Sends only the virtual network frame; when no one-key set is running, its confirm reply
		// just ends the progress dialog.
		mVirtualNetworkContent.setVirtualNetSetListener(v -> {
			setControlValue(PFC.getPFC(), getStringRes(R.string.set_virtual_network), SetStateEnum.STATE_SET_VIRTUAL_NETWORK);
			mVirtualNetworkContent.setVirtualNetwork(msgPfc);
			showProgress(String.format(getStringRes(R.string.being_s), msgDes));
		});
	}

	private boolean canSave() {
		return true;
	}

	@Override
	protected void parse698(FrameDlt698 frameDlt698) {

	}

	@Override
	protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {

	}

	@Override
	protected void parsePeripheral(byte[] data) {

	}
}
