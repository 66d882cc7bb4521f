/*
 * Lets the user pick one of three serial connection modes and runs the request and reply exchange
 * for each over the shared ClientManager connection. Mode taps swap which layout is visible, and
 * the first two also set the client's protocol. Action buttons build a frame and send it, and
 * replies come back through the parse3761, parse698 and parse3762 overrides. Those handlers store
 * the resulting address as the courts id in mApplication and open the debug screen. Click handlers
 * first drop fast double taps and, for most actions, refuse to send while the client is not
 * connected.
 */
package com.cyreria.operation.ui.connect;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.CommandGetter;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.get.FramingGetTranscriber;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.frame.parse.MessageParserTranscriber;
import com.cyreria.operation.frame.parse.ParseUtils;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.GDW3761DataUnit;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.transcriber.AFNF0F27;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicCommunicationActivity;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ModelUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.List;

public class SelectModeUsbActivity extends BasicCommunicationActivity {

	private static final String TAG = "SelectSerialMode";

	@BindView(R.id.tv_serial_mode_network_id)
	TextView mCourtsIdText;

	@BindView(R.id.tv_serial_mode_transcriber)
	CheckedTextView mModeTranscriberText;
	@BindView(R.id.tv_serial_mode_cco)
	CheckedTextView mModeCcoText;
	@BindView(R.id.tv_serial_mode_concentrator)
	CheckedTextView mModeConcentratorText;

	@BindView(R.id.ll_serial_init_wrapper)
	LinearLayout mInitTranscriberLayout;

	@BindView(R.id.include_serial_direct_protocol)
	View mProtocolView;

	@BindView(R.id.include_serial_concentrator_button)
	View mSearchView;

	@BindView(R.id.et_serial_frequency_baud)
	EditTextSPL mFrequencyBaudEdit;

	@BindView(R.id.rl_serial_cco_layout)
	RelativeLayout mCcoModeLayout;
	@BindView(R.id.ll_serial_concentrator_layout)
	RelativeLayout mConcentratorModeLayout;

	/** 698协议 */
	private CheckedTextView mProtocolName698;
	/** 3761协议 */
	private CheckedTextView mProtocolName3761;

	/**
	 * Serial number from PacketSerial for the latest transcriber request, taken fresh before each
	 * such frame is built.
	 */
	private int mPacketSerial;

	/** 直连协议选择 */
	private ProtocolEnum mDirectProtocol;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_serial_mode);

		// Binding must follow setContentView so the ids resolve in the inflated layout, and
		// initView needs mSearchView and mProtocolView already bound.
		ButterKnife.bind(this);
		initView();
		initData();
	}

	private void initData() {
		setDataListener();
	}


	/**
	 * ********************************** click listener   ***************************************
	 */
	@OnClick(R.id.tv_concentrator_get)
	void searchNetwork() {
		// isFastDoubleClick is keyed by view id, so each button is throttled on its own; the
		// connection check keeps a frame from being sent with no open link.
		if (ButtonUtils.isFastDoubleClick(R.id.tv_concentrator_get)) return;

		if (!ClientManager.getManager().isConnected()) {
			ToastUtils.showShort(R.string.first_connect_serial);
			return;
		}

		searchConcentrator();
	}

	@OnClick(R.id.tv_concentrator_set)
	void transcriberConnect() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_concentrator_set)) return;

		if (!ClientManager.getManager().isConnected()) {
			ToastUtils.showShort(R.string.first_connect_serial);
			return;
		}

		connectConcentrator();
	}

	@OnClick(R.id.tv_serial_cco_mode_connect)
	void ccoConnect() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_cco_mode_connect)) return;

		// No connection check here; the reply is handled in parse3762 under AFN 0x03, Fn 4.
		getMainNodeAddress3762();
	}

	@OnClick(R.id.tv_serial_direct_connect)
	void directConnect() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_direct_connect)) return;

		// mDirectProtocol stays null until one of the two protocol boxes is tapped.
		if (mDirectProtocol == null) {
			ToastUtils.showShort(R.string.select_protocol_type);
			return;
		}

		ClientManager.getManager().setProtocolEnum(mDirectProtocol);

		// The same terminal address request is sent for either protocol; the answer is handled in
		// parse3761 or parse698.
		getMainNodeId3761();
	}

	@OnClick(R.id.tv_serial_mode_transcriber)
	void transcriberModeChecked() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_mode_transcriber)) return;

		// Mode 1 shows the initialisation layout and puts the client on the transcriber protocol.
		switchModeLayoutVisibility(1);

		ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_TRANSCRIBER);
	}

	@OnClick(R.id.tv_serial_mode_cco)
	void ccoModeChecked() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_mode_cco)) return;

		switchModeLayoutVisibility(2);

		ClientManager.getManager().setProtocolEnum(ProtocolEnum.PROTOCOL_3762);
	}

	@OnClick(R.id.tv_serial_mode_concentrator)
	void directModeChecked() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_mode_concentrator)) return;

		// Direct mode changes only the layout; the protocol is set later in directConnect from the
		// chosen box.
		switchModeLayoutVisibility(3);
	}

	@OnClick(R.id.tv_serial_frequency_get)
	void frequencyGet() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_frequency_get)) return;

		if (!ClientManager.getManager().isConnected()) {
			ToastUtils.showShort(R.string.first_connect_serial);
			return;
		}

		concentratorFrequencyGet();
	}

	@OnClick(R.id.tv_serial_frequency_set)
	void frequencySet() {
		if (ButtonUtils.isFastDoubleClick(R.id.tv_serial_frequency_set)) return;

		if (!ClientManager.getManager().isConnected()) {
			ToastUtils.showShort(R.string.first_connect_serial);
			return;
		}

		String freqStr = mFrequencyBaudEdit.getEditString();
		if (TextUtils.isEmpty(freqStr)) {
			ToastUtils.showShort(R.string.empty_frequency);
			return;
		}

		// The field accepts only digits (set in initView), so the text is numeric here.
		int freq = Integer.parseInt(freqStr);

		// The typed value is converted with replaceRealFrequency before framing; parse3762 applies
		// replaceShowFrequency to the byte read back.
		concentratorFrequencySet(freq);
	}

	@OnClick(R.id.ctv_protocol_select_698)
	void checkProtocol698() {
		// The two boxes act as a radio pair: each tap clears the other and records the choice.
		mProtocolName3761.setChecked(false);
		mProtocolName698.setChecked(true);
		mDirectProtocol = ProtocolEnum.PROTOCOL_698;
	}

	@OnClick(R.id.ctv_protocol_select_3761)
	void checkProtocol3761() {
		mProtocolName698.setChecked(false);
		mProtocolName3761.setChecked(true);
		mDirectProtocol = ProtocolEnum.PROTOCOL_3761;
	}


	/**
	 * 根据 tag 选择相应的模式布局显示
	 *
	 * @param modeTag 模式标签 1: 初始化模式，2：CCO模式; 3：直连模式
	 */
	private void switchModeLayoutVisibility(int modeTag) {
		// Any tag other than 1, 2 or 3 shows an error and leaves the current layout as it was.
		if (modeTag != 1 && modeTag != 2 && modeTag != 3) {
			ToastUtils.showShort(R.string.error_parameter);
			return;
		}

		// Each branch checks exactly one mode label and shows only its matching layout, hiding the
		// other two.
		if (modeTag == 1) {
			mModeTranscriberText.setChecked(true);
			mModeCcoText.setChecked(false);
			mModeConcentratorText.setChecked(false);
			mInitTranscriberLayout.setVisibility(View.VISIBLE);
			mCcoModeLayout.setVisibility(View.GONE);
			mConcentratorModeLayout.setVisibility(View.GONE);

		} else if (modeTag == 2) {
			mModeCcoText.setChecked(true);
			mModeTranscriberText.setChecked(false);
			mModeConcentratorText.setChecked(false);
			mCcoModeLayout.setVisibility(View.VISIBLE);
			mInitTranscriberLayout.setVisibility(View.GONE);
			mConcentratorModeLayout.setVisibility(View.GONE);

		} else {
			mModeConcentratorText.setChecked(true);
			mModeTranscriberText.setChecked(false);
			mModeCcoText.setChecked(false);
			mConcentratorModeLayout.setVisibility(View.VISIBLE);
			mInitTranscriberLayout.setVisibility(View.GONE);
			mCcoModeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 直接模式，获取主节点地址(3761协议)
	 */
	private void getMainNodeId3761() {
		// The hex form is logged before sending.
		byte[] terminalAddressCommand = CommandGetter.getTerminalAddress();

		LogUtils.eTag(TAG, ConvertUtil.bytes2HexString(terminalAddressCommand, 0, terminalAddressCommand.length, true));

		ClientManager.getManager().sendMsg(terminalAddressCommand);
	}

	/**
	 * CCO模式，获取主节点地址
	 */
	private void getMainNodeAddress3762() {
		// The frame is built from the information field for a fresh serial, command byte 0x03 and
		// Fn 4; its hex is saved to SplFileCache before it is sent.
		int serial = PacketSerial.getSerialNumber();
		byte commandByte = 0x03;
		int fn = 4;

		byte[] frameData = Framing3762Get.getDataFreeUnitMsg(Frame3762Util.getInformationField(serial),
				commandByte, fn);
		SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(frameData));

		ClientManager.getManager().sendMsg(frameData);
	}

	/**
	 * 真正获得ID操作，进入链接方法
	 */
	private void searchConcentrator() {

		mPacketSerial = PacketSerial.getSerialNumber();
		// parse3762 fills mCourtsIdText from an AFN 0xF0, Fn 27 reply.
		byte[] msgByte = FramingGetTranscriber.getAFNF0HF30(mPacketSerial);

		ClientManager.getManager().sendMsg(msgByte);
	}

	private void connectConcentrator() {
		// The id must already be in mCourtsIdText from a search; it is stored in mApplication
		// before the frequency check, so an empty frequency still leaves the new id saved.
		String courtsId = mCourtsIdText.getText().toString().trim();
		if (TextUtils.isEmpty(courtsId)) {
			ToastUtils.showShort(R.string.first_search_network);
			return;
		}
		mApplication.setCourtsId(courtsId);


		String freqStr = mFrequencyBaudEdit.getEditString();
		if (TextUtils.isEmpty(freqStr)) {
			ToastUtils.showShort(R.string.empty_frequency);
			return;
		}

		mPacketSerial = PacketSerial.getSerialNumber();
		// An AFN 0, Fn 1 reply in parse3762 then opens the debug screen with this stored id and
		// closes this screen.
		byte[] msgByte = FramingGetTranscriber.getAFNF0HF32(mPacketSerial, Integer.parseInt(freqStr));

		ClientManager.getManager().sendMsg(msgByte);
	}

	/**
	 * 获取频段(中心频率)
	 */
	private void concentratorFrequencyGet() {
		// parse3762 reads an AFN 0xF0, Fn 170 reply with status 0 and puts its frequency byte in
		// the edit field.
		mPacketSerial = PacketSerial.getSerialNumber();
		byte[] frameBytes = FramingGetTranscriber.getAFNF0HF170Get(mPacketSerial);

		ClientManager.getManager().sendMsg(frameBytes);
	}

	/**
	 * 设置频段(中心频率)
	 *
	 * @param frequency 频率
	 */
	private void concentratorFrequencySet(int frequency) {
		int realFreq = ModelUtils.replaceRealFrequency(frequency);
		mPacketSerial = PacketSerial.getSerialNumber();
		byte[] frameBytes = FramingGetTranscriber.getAFNF0HF170Set(mPacketSerial, realFreq);

		ClientManager.getManager().sendMsg(frameBytes);
	}

	/**
	 * 直接模式，处理返回来的3761协议消息
	 */
	@Override
	protected void parse3761(String msg, GDW3761 gdw3761) {
		// A null frame ends the wait with an empty-reply message.
		if (gdw3761 == null){
			dismissProgress();
			ToastUtils.showShort(R.string.empty_rcv_msg);
			return;
		}
		byte afn = gdw3761.getAFN();
		GDW3761DataUnit dataUnits = gdw3761.getDATA();

		// A reply without data units is dropped with no message and no dismissProgress call.
		if (dataUnits == null){
			return;
		}

		if (afn == (byte) 0x0A && dataUnits.getFn() == 89){
			String add = Tool.toHex(dataUnits.getDATA(), 0, dataUnits.getDATA().length, false, false);
			LogUtils.eTag(TAG, "id str: " + add);
			// At least 8 hex characters are needed for the reorder below; anything shorter is
			// reported as an address error.
			if (add.length() < 8){
				ToastUtils.showShort(R.string.abnormal_get_address);
				return;
			}
			// Swaps the two characters pairs within each half of the first eight: "11223344"
			// becomes "2211" + "4433" = "22114433".
			String address = add.substring(2, 4)
					+ add.substring(0, 2)
					+ add.substring(6, 8)
					+ add.substring(4, 6);

			mApplication.setCourtsId(address);
			ToastUtils.showShort(getStringRes(R.string.get_courts_address) + ": " + mApplication.courtsId());
			dismissProgress();

			// Unlike the success paths in parse3762, this screen is not finished here.
			ClientManager.getManager().setDebugCourts(true);
			toDebugActivity(mApplication.courtsId());
		}

	}

	@Override
	protected void parsePeripheral(byte[] msg) {

	}

	/**
	 * 直接模式，处理返回来的698协议消息
	 */
	@Override
	protected void parse698(FrameDlt698 msg) {
		if (msg == null){
			dismissProgress();
			ToastUtils.showShort(R.string.empty_rcv_msg);
			return;
		}
		// The APDU is logged in hex and then parsed; an empty result or one under 8 characters is
		// rejected with a toast and no dismissProgress call.
		FieldDlt698 field = new FieldDlt698(msg);

		String data = ConvertUtil.bytes2HexString(field.apdu);
		LogUtils.iTag(TAG, data);

		String address = MessageParser698.parse40010200( field.apdu);
		LogUtils.eTag(TAG, "698 address string: " + address);

		if (TextUtils.isEmpty(address) || address.length() < 8){
			ToastUtils.showShort(R.string.abnormal_get_address);
			return;
		}
		mApplication.setCourtsId(address);

		ToastUtils.showShort(getStringRes(R.string.address_main_node) + ": " + address);
		dismissProgress();

		ClientManager.getManager().setDebugCourts(true);
		toDebugActivity(mApplication.courtsId());
	}

	/**
	 * CCO模式，检查主节点地址消息
	 */
	@Override
	protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolEnum) {
		// Dispatches on AFN and Fn; the toast prints afn as a signed byte, so 0xF0 shows as -16.
		byte afn = gdw3762.getAFN();
		int fn = gdw3762.getDATAS().getFn();
		byte[] body = gdw3762.getDATAS().getDATA();

		ToastUtils.showShort("serial afn: " + afn + ", fn: " + fn);
		if (afn == (byte) 0xF0 && fn == 27){
			AFNF0F27 afnf0F27 = MessageParserTranscriber.parseAFNF0F27(body);
			if (afnf0F27 == null){
				ToastUtils.showShort(R.string.data_exception);
				return;
			}
			List<String> idList = afnf0F27.getIdList();
			// Only the first returned id is shown; an empty list leaves the text unchanged.
			if (!FrameUtil.isEmpty(idList)){
				mCourtsIdText.setText(idList.get(0));
			}

		} else if (afn == (byte) 0xF0 && fn == 170){
			// Status 0 carries the frequency in body[1] (0..255 after masking); status 1 only
			// confirms a set; other values are ignored.
			int status = body[0] & 0xFF;

			if (status == 0){
				int f = body[1] & 0xFF;
				int showF = ModelUtils.replaceShowFrequency(f);
				mFrequencyBaudEdit.setEditContent(String.valueOf(showF));
				LogUtils.iTag(TAG, "频段: " + f + ", showF: " + showF);


			}else if (1 == status){
				ToastUtils.showShort(R.string.success_set);
			}

		}else if (afn == 0 && fn == 1){
			ToastUtils.showShort(R.string.success_connect);

			// Uses the courts id stored earlier by connectConcentrator; finishing removes this
			// screen so back returns past it.
			toDebugActivity(mApplication.courtsId());
			finish();
			return;

		} else if (afn == (byte) 0x03 && fn == 4){
			// An empty address leaves the screen open with no message.
			String address = ParseUtils.parseIdBCD(body,false, false);
			if (!TextUtils.isEmpty(address)){
				mApplication.setCourtsId(address);
				String showStr = getStringRes(R.string.address_main_node) + ": " + address;
				SplFileCache.saveTranscriberExceptionMsg(showStr);
				ToastUtils.showLong(showStr);

				toDebugActivity(address);
				finish();
			}
		}
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		TitleFragment titleFragment = titleFragment(R.id.fragment_select_serial_mode);
		titleFragment.setTitleText(R.string.select_serial_mode);
		// The title's back arrow closes the link only if it is open, while onBackPressed closes it
		// unconditionally.
		titleFragment.setPreviousListener(v -> {
			if (ClientManager.getManager().isConnected()) {
				ClientManager.getManager().close();
			}
			finish();
		});

		// The shared button include is relabelled for this screen; the same ids are also bound to
		// searchNetwork and transcriberConnect.
		TextView transcriberGetText = mSearchView.findViewById(R.id.tv_concentrator_get);
		transcriberGetText.setText(R.string.search_network);
		TextView transcriberSetText = mSearchView.findViewById(R.id.tv_concentrator_set);
		transcriberSetText.setText(R.string.connect);

		mFrequencyBaudEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mFrequencyBaudEdit.setDescription(getStringRes(R.string.transcriber_frequency));
		// Starts the frequency field at "1" so frequencySet and connectConcentrator have a value
		// by default.
		mFrequencyBaudEdit.setEditContent("1");

		// The protocol boxes live inside the included view; checkProtocol698 and checkProtocol3761
		// use these references, which are set here in onCreate.
		mProtocolName698 = mProtocolView.findViewById(R.id.ctv_protocol_select_698);
		mProtocolName3761 = mProtocolView.findViewById(R.id.ctv_protocol_select_3761);
	}


	@Override
	public void onBackPressed() {
		// The link is closed before super finishes the activity.
		ClientManager.getManager().close();
		super.onBackPressed();
	}
}
