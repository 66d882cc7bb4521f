/*
 * Debug screen that asks a concentrator terminal for two data sets and shows them in two
 * collapsible, read-only panels. onCreate builds both panels, then checks the shared mCcoId
 * address. Each panel's Get button sends a no-data request frame through the ClientManager
 * connection. The reply comes back later through the parse3761 override, which picks a decoder by
 * AFN and Fn. It then slices the payload's hex text at fixed byte offsets to fill the EditTexts. A
 * terminal-address reply is also handled; it updates the application's courts id and the title.
 * The other protocol callbacks do nothing here.
 */
package com.cyreria.operation.ui.debug.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.frame.parse.MessageParser;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.Tool;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.TerminalAFN09Fn2;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

public class CourtsInformationActivity extends BasicQueueActivity {
    private static final String TAG = "ConcentratorInformation";

    private TitleFragment mTitle;
    private EditText mInformationFactoryCode;
    private EditText mInformationDeviceNumber;
    private EditText mInformationSoftwareVersion;
    private EditText mInformationSoftwareReleaseDate;
    private EditText mInformationConfigCapacity;
    private EditText mInformationProtocolVersion;
    private EditText mInformationHardwareVersion;
    private EditText mInformationHardwareReleaseDate;
    private EditText mInformationAuthScheme;
    /**
     * Filled in initTerminalInformation after the arrow's listener is registered. This order works
     * because the lambda reads the field only when the arrow is clicked.
     */
    private LinearLayout mInformationContent;
    private EditText mPortConfigAmmeterCapacity;
    private EditText mPortConfigMacAddress;
    private EditText mPortConfigPortCount;
    private EditText mPortConfigPortPurpose;
    private EditText mPortConfigSerialType;
    private EditText mPortConfigChannelType;
    private EditText mPortConfigBaudrateHighest;
    private EditText mPortConfigDeviceCapacity;
    private LinearLayout mConfigContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information_terminal_3761);

        mContext = this;

        // initView has to run before initData, because initData writes to mTitle, which initTitle
        // creates.
        initView();

        initData();
    }

    /**
     * 初始化页面UI
     */
    public void initView() {
        initTitle();

        initTerminalInformation();

        initTerminalPortConfig();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no address, a toast is shown and the title keeps the generic text set in initTitle.
        // The Get buttons still send frames built from the empty mCcoId.
        if (TextUtils.isEmpty(mCcoId)) {
            ToastUtils.showShort(R.string.empty_courts_address);
        } else {
            mTitle.setTitleText(mCcoId);
        }
    }

    private void initTitle() {
        mTitle = titleFragment(R.id.include_terminal_information_header);
        mTitle.setTitleText(R.string.terminal_information);
    }

    private void initTerminalInformation() {
        View includeTitle = findViewById(R.id.include_terminal_information_title);
        ((TextView) includeTitle.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.terminal_information));
        ((ImageView) includeTitle.findViewById(R.id.iv_parameter_title_rotate)).setOnClickListener(clickedRotate ->
                contentVisibilityRotate(clickedRotate, mInformationContent));

        mInformationContent = findViewById(R.id.include_terminal_information_content);
        mInformationFactoryCode = mInformationContent.findViewById(R.id.et_terminal_info_factory_code);
        mInformationDeviceNumber = mInformationContent.findViewById(R.id.et_terminal_info_number);
        mInformationSoftwareVersion = mInformationContent.findViewById(R.id.et_terminal_info_software_version);
        mInformationSoftwareReleaseDate = mInformationContent.findViewById(R.id.et_terminal_info_software_release_date);
        mInformationConfigCapacity = mInformationContent.findViewById(R.id.et_terminal_info_capacity_code);
        mInformationProtocolVersion = mInformationContent.findViewById(R.id.et_terminal_info_protocol_version);
        mInformationHardwareVersion = mInformationContent.findViewById(R.id.et_terminal_info_hardware_version);
        mInformationHardwareReleaseDate = mInformationContent.findViewById(R.id.et_terminal_info_hardware_release_date);
        mInformationAuthScheme = mInformationContent.findViewById(R.id.et_terminal_info_auth_type);

        View includeInfoButtons = mInformationContent.findViewById(R.id.include_terminal_info_buttons);
        TextView btnConcentratorSet = includeInfoButtons.findViewById(R.id.tv_concentrator_set);
        TextView btnConcentratorGet = includeInfoButtons.findViewById(R.id.tv_concentrator_get);
        // The Set button is hidden, so this panel can only read values from the terminal, never
        // write them.
        btnConcentratorSet.setVisibility(View.GONE);
        btnConcentratorGet.setOnClickListener(clickedGet -> getTerminalInformation());
    }

    private void initTerminalPortConfig() {
        View includeTitle = findViewById(R.id.include_terminal_port_config_title);
        ((TextView) includeTitle.findViewById(R.id.tv_parameter_title_text)).setText(getStringRes(R.string.terminal_port_config));
        ((ImageView) includeTitle.findViewById(R.id.iv_parameter_title_rotate)).setOnClickListener(clickedRotate ->
                contentVisibilityRotate(clickedRotate, mConfigContent));

        mConfigContent = findViewById(R.id.include_terminal_port_config_content);
        mPortConfigAmmeterCapacity = mConfigContent.findViewById(R.id.et_port_config_ammeter_capacity);
        mPortConfigMacAddress = mConfigContent.findViewById(R.id.et_port_config_mac);
        mPortConfigPortCount = mConfigContent.findViewById(R.id.et_port_config_port_count);
        mPortConfigPortPurpose = mConfigContent.findViewById(R.id.et_port_config_port_purpose);
        mPortConfigSerialType = mConfigContent.findViewById(R.id.et_port_config_serial_type);
        mPortConfigChannelType = mConfigContent.findViewById(R.id.et_port_config_channel_type);
        mPortConfigBaudrateHighest = mConfigContent.findViewById(R.id.et_port_config_baudrate_highest);
        mPortConfigDeviceCapacity = mConfigContent.findViewById(R.id.et_port_config_device_capacity);

        View includeConfigButtons = mConfigContent.findViewById(R.id.include_port_config_buttons);
        TextView btnConcentratorSet = includeConfigButtons.findViewById(R.id.tv_concentrator_set);
        TextView btnConcentratorGet = includeConfigButtons.findViewById(R.id.tv_concentrator_get);
        btnConcentratorSet.setVisibility(View.GONE);
        btnConcentratorGet.setOnClickListener(clickedGet -> getTerminalPortConfig());
    }

    /**
     * 获取终端信息
     */
    private void getTerminalInformation() {
        // Both Get handlers pass the same view id to isFastDoubleClick, so they share whatever
        // debounce state ButterKnife's helper keeps for that id. When the client is not connected,
        // the click does nothing at all and gives no feedback.
        if (!ButtonUtils.isFastDoubleClick(R.id.tv_concentrator_get)) {
            if (ClientManager.getManager().isConnected()) {
                LogUtils.iTag(TAG, "GET_I");
                GetZDuanXinXi(mCcoId);
            }
        }
    }

    private void getTerminalPortConfig() {
        if (!ButtonUtils.isFastDoubleClick(R.id.tv_concentrator_get)) {
            if (ClientManager.getManager().isConnected()) {
                LogUtils.iTag(TAG, "GET_C");
                GetDuanKouPeiZ(mCcoId);
            }
        }
    }

    public void GetZDuanXinXi(String concentrator) {
        // Builds a request with AFN 0x09 and Fn 1. parse3761 matches the reply on those same two
        // values. The arguments after the AFN are passed through as they stand.
        byte[] bytes = FramingGet.getNoDataFrame(concentrator, (byte) 0x09,
                0x01, 0, 0x00, 0x01, 0,
                (byte) PFC.getPFC());
        ClientManager.getManager().sendMsg(bytes);
    }

    public void GetDuanKouPeiZ(String concentrator) {
        // This differs from GetZDuanXinXi only in the Fn argument, 0x02. That value selects the
        // port-configuration reply branch in parse3761.
        byte[] bytes = FramingGet.getNoDataFrame(concentrator, (byte) 0x09,
                0x02, 0, 0x00, 0x01, 0,
                (byte) PFC.getPFC());
        ClientManager.getManager().sendMsg(bytes);
    }

    /**
     * The arrow's selected state means the panel is collapsed. Each click flips it: selected hides
     * the content and turns the arrow 180 degrees, and unselected shows the content and resets the
     * rotation.
     */
    private void contentVisibilityRotate(View clickedRotate, View rotateContent) {
        if (clickedRotate.isSelected()) {
            clickedRotate.setSelected(false);
            rotateContent.setVisibility(View.VISIBLE);
            clickedRotate.setRotation(0f);
        } else {
            clickedRotate.setSelected(true);
            rotateContent.setVisibility(View.GONE);
            clickedRotate.setRotation(180f);
        }
    }

    @Override
    protected void parse3761(String msg, GDW3761 package_3761) {
        // The payload is the unit's data bytes. Each branch below decodes the payload for one
        // AFN/Fn pair, and any other pair is only logged.
        byte afn = package_3761.getAFN();
        int fn = package_3761.getDATA().getFn();
        byte[] payload = package_3761.getDATA().getDATA();
        LogUtils.iTag(TAG, "AFN: " + afn + ", Fn: " + fn);
        // Handles the parameter-query reply with Fn 0x59, which carries the terminal address. An
        // empty payload stops here with a toast.
        if (FrameAFN.PARAM_QUERY.afn() == afn && 0x59 == fn) {
            //获取终端地址
            if (FrameUtil.isEmpty(payload)) {
                ToastUtils.showLong(String.format(getStringRes(R.string.empty_msg_payload_s), getStringRes(R.string.address_get)));
                return;
            }
            String address = MessageParser.parseTerminalId(payload);
            LogUtils.eTag(TAG, "获取终端地址: " + address);
            // Addresses shorter than 8 characters are rejected. Otherwise the address is stored in
            // the application, and the title is re-read from mCcoId.
            if (address.length() < 8) {
                ToastUtils.showShort(R.string.abnormal_get_address);
            } else {
                mApplication.setCourtsId(address);
                mTitle.setTitleText(mCcoId);
            }
        } else if (0x09 == afn && 0x01 == fn) {
            //终端版本信息，日期为低字节在前的“DDMMYY”
            if (payload == null || payload.length < 41) {
                LogUtils.eTag(TAG, "AFN09 Fn1 payload too short");
                return;
            }
            String payloadHex = Tool.toHex(payload, 0, payload.length, false, false);
            char[] factoryCode = new char[4];
            char[] deviceNumber = new char[8];
            char[] softwareVersion = new char[4];
            int index = 0;
            // Each two-character pair is parsed as one byte and cast to a char, so "41" becomes
            // 65, which becomes 'A'. This loop reads bytes 0 to 3.
            for (int i = 0; i < 4; i++) {
                String item = payloadHex.substring(index, index + 2);
                int key = Integer.parseInt(item, 16);
                char result = (char) key;
                factoryCode[i] = result;
                index++;
                index++;
            }
            String factoryCodeText = String.valueOf(factoryCode);
            // Character index 8 is byte 4, so these eight characters come from bytes 4 to 11.
            index = 8;
            for (int i = 0; i < 8; i++) {
                String item = payloadHex.substring(index, index + 2);
                int key = Integer.parseInt(item, 16);
                char result = (char) key;
                deviceNumber[i] = result;
                index++;
                index++;
            }
            String deviceNumberText = String.valueOf(deviceNumber);
            // Character index 24 is byte 12, so the four software-version characters come from
            // bytes 12 to 15.
            index = 24;
            for (int i = 0; i < 4; i++) {
                String item = payloadHex.substring(index, index + 2);
                int key = Integer.parseInt(item, 16);
                char result = (char) key;
                softwareVersion[i] = result;
                index++;
                index++;
            }
            String softwareVersionText = String.valueOf(softwareVersion);
            // The date uses bytes 16 to 18 with the low byte first, so byte 18 is the year and
            // byte 16 the day. The hex digits are copied as text rather than converted, and the
            // result is shown as 20YY-MM-DD.
            String softwareReleaseYear = "20" + payloadHex.substring(36, 38);
            String softwareReleaseMonth = payloadHex.substring(34, 36);
            String softwareReleaseDay = payloadHex.substring(32, 34);

            char[] configCapacityCode = new char[11];
            char[] protocolVersion = new char[4];
            char[] hardwareVersion = new char[4];
            // Index 38 is byte 19, which starts eleven characters ending at byte 29.
            index = 38;
            for (int i = 0; i < 11; i++) {
                String item = payloadHex.substring(index, index + 2);
                int key = Integer.parseInt(item, 16);
                char result = (char) key;
                configCapacityCode[i] = result;
                index++;
                index++;
            }
            String configCapacityCodeText = String.valueOf(configCapacityCode);
            // Bytes 30 to 33 hold the protocol version, decoded to characters the same way as
            // above.
            index = 60;
            for (int i = 0; i < 4; i++) {
                String item = payloadHex.substring(index, index + 2);
                int key = Integer.parseInt(item, 16);
                char result = (char) key;
                protocolVersion[i] = result;
                index++;
                index++;
            }
            String protocolVersionText = String.valueOf(protocolVersion);

            // Bytes 34 to 37 hold the hardware version.
            index = 68;
            for (int i = 0; i < 4; i++) {
                String item = payloadHex.substring(index, index + 2);
                int key = Integer.parseInt(item, 16);
                char result = (char) key;
                hardwareVersion[i] = result;
                index++;
                index++;
            }
            String hardwareVersionText = String.valueOf(hardwareVersion);
            // The hardware date is read from bytes 38 to 40 in the same reversed order as the
            // software date. Its last substring ends at character 82.
            String hardwareReleaseYear = "20" + payloadHex.substring(80, 82);
            String hardwareReleaseMonth = payloadHex.substring(78, 80);
            String hardwareReleaseDay = payloadHex.substring(76, 78);

            mInformationFactoryCode.setText(factoryCodeText);
            mInformationDeviceNumber.setText(deviceNumberText);
            mInformationSoftwareVersion.setText(softwareVersionText);
            String softwareDate = softwareReleaseYear + "-" + softwareReleaseMonth + "-" + softwareReleaseDay;
            mInformationSoftwareReleaseDate.setText(softwareDate);
            mInformationConfigCapacity.setText(configCapacityCodeText);
            mInformationProtocolVersion.setText(protocolVersionText);
            mInformationHardwareVersion.setText(hardwareVersionText);
            String hardwareDate = hardwareReleaseYear + "-" + hardwareReleaseMonth + "-" + hardwareReleaseDay;
            mInformationHardwareReleaseDate.setText(hardwareDate);
            // The authentication scheme is fixed text and is not taken from the payload.
            mInformationAuthScheme.setText("无");
        } else if (0x09 == afn && 0x02 == fn) {
            //终端端口配置
            TerminalAFN09Fn2 afn09Fn2 = MessageParser.parseAFN09Fn2(payload);
            LogUtils.iTag(TAG, afn09Fn2 != null ? afn09Fn2.toString() : "NULL!");
            if (afn09Fn2 == null || payload == null || payload.length < 17) {
                return;
            }
            String payloadHex = Tool.toHex(payload, 0, payload.length, false, false);
            // Bytes 4 and 5 are swapped to read a little-endian 16-bit value. For example,
            // characters "2C01" become "012C", which is 0x012C, or 300.
            String ammeterCapacity = payloadHex.substring(10, 12) + payloadHex.substring(8, 10);
            int ammeterCapacityInt = Integer.parseInt(ammeterCapacity, 16);
            ammeterCapacity = Integer.toString(ammeterCapacityInt);
            // Bytes 10 to 15 are each shown in decimal and joined with "/", so 0x0A appears as
            // "10".
            String macAddress = Integer.parseInt(payloadHex.substring(20, 22), 16) + "/"
                    + Integer.parseInt(payloadHex.substring(22, 24), 16) + "/" +
                    Integer.parseInt(payloadHex.substring(24, 26), 16) + "/" +
                    Integer.parseInt(payloadHex.substring(26, 28), 16) + "/" +
                    Integer.parseInt(payloadHex.substring(28, 30), 16) + "/" +
                    Integer.parseInt(payloadHex.substring(30, 32), 16);
            // Byte 16 gives the port count, so this branch needs a payload of at least 17 bytes.
            String portCount = Integer.parseInt(payloadHex.substring(32, 34), 16) + "";

            mPortConfigAmmeterCapacity.setText(ammeterCapacity);
            mPortConfigMacAddress.setText(macAddress);
            mPortConfigPortCount.setText(portCount);
            // The remaining port fields come from fixed resources and literals, not from the
            // reply.
            mPortConfigPortPurpose.setText(R.string.special_public_meter_read);
            mPortConfigSerialType.setText(R.string.async_standard);
            mPortConfigChannelType.setText(R.string.RS232_direct);
            String baudrate = getStringRes(R.string.baud_rate_default) + "bps";
            mPortConfigBaudrateHighest.setText(baudrate);
            mPortConfigDeviceCapacity.setText("1");
        }
    }

    /**
     * Replies for 376.2, peripheral and 698 frames, and the two retry-stop notifications, have
     * empty handlers here, so they change nothing on this screen.
     */
    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocolType) {
    }

    @Override
    protected void parsePeripheral(byte[] message) {

    }

    @Override
    protected void parse698(FrameDlt698 message) {

    }

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void errorRetryStop() {

    }
}
