/*
 * Inflates a form for one collector configuration unit and turns its inputs into a CollectRecord.
 * Three groups of check boxes (baud rate, protocol type, wiring mode) act as single-choice groups:
 * onCheckedChanged stores the chosen code in mBaudrate, mProtocol or mLineMode and unchecks the
 * rest of that group. collectRecordParameter then reads every text field and those codes in a
 * fixed order. At the first required value that is missing or unset it shows a toast and returns
 * null. The title can be hidden with hintTitle and shown again by setTitle.
 */
package com.cyreria.operation.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.protocol.dlt698.appClass.CollectRecord;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.utils.ResourceUtil;
import com.cyreria.operation.utils.ToastUtils;

/**
 * 数据采集器任务配置单元布局
 */
public class CollectRecordView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept for looking up the string resources shown as toast messages in collectRecordParameter.
     */
    private Context mContext;
    /**数据采集器配置单元标题*/
    private TextView mCollectTitle;
    /**配置序号*/
    private EditText mSerialConfigEdit;
    /**通讯地址*/
    private EditText mAddressCommunicationEdit;
    /**基本波特率*/
    private CheckBox mBaudrate1200;
    private CheckBox mBaudrate2400;
    private CheckBox mBaudrate4800;
    private CheckBox mBaudrate7200;
    private CheckBox mBaudrate9600;
    // 初始值超出有效范围，表示未选择
    private byte mBaudrate = 12;
    /**通讯规约类型*/
    private CheckBox mProtocolUnknown;
    private CheckBox mProtocol64597;
    private CheckBox mProtocol64507;
    private CheckBox mProtocol69845;
    private CheckBox mProtocol18804;
    // 初始值超出有效范围，表示未选择
    private byte mProtocol = 5;
    /**端口*/
    private EditText mPortEdit;
    /**通讯密码*/
    private EditText mPassword;
    /**费率个数*/
    private EditText mRateSize;
    /**用户大分类号*/
    private EditText mUserType;
    /**接线方式*/
    private CheckBox mLineModeUnknown;
    private CheckBox mLineMode1;
    private CheckBox mLineMode2;
    private CheckBox mLineMode3;
    // 初始值超出有效范围，表示未选择
    private byte mLineMode = 4;
    /**额定电压*/
    private EditText mVoltageEdit;
    /**额定电流*/
    private EditText mCurrentRate;
    /**采集器地址*/
    private EditText mAddressCollector;
    /**资产表号*/
    private EditText mSerialAsset;
    /**互感器倍率*/
    private EditText mPt;
    /**
     * Like mPt this field is optional; an empty field is sent as 0.
     */
    private EditText mCt;


    public CollectRecordView(Context context) {
        this(context, null);
    }

    /**
     * The constructor used when inflating from XML; passing 0 as defStyleAttr applies no default
     * style attribute.
     */
    public CollectRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and the layout is inflated and listeners are attached during
     * construction, so all fields are ready once the view exists.
     */
    public CollectRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        // With attachToRoot true the layout's views become children of this LinearLayout, so they
        // can be found under the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_collect_record_unit, this, true);
        mCollectTitle = view.findViewById(R.id.tv_collect_unit_name);
        mSerialConfigEdit = view.findViewById(R.id.et_collect_unit_serial);
        mAddressCommunicationEdit = view.findViewById(R.id.et_collect_unit_address);

        mBaudrate1200 = view.findViewById(R.id.cb_collect_unit_baudrate_1200);
        mBaudrate2400 = view.findViewById(R.id.cb_collect_unit_baudrate_2400);
        mBaudrate4800 = view.findViewById(R.id.cb_collect_unit_baudrate_4800);
        mBaudrate7200 = view.findViewById(R.id.cb_collect_unit_baudrate_7200);
        mBaudrate9600 = view.findViewById(R.id.cb_collect_unit_baudrate_9600);

        mProtocolUnknown = view.findViewById(R.id.cb_collect_unit_protocol_unknown);
        mProtocol64597 = view.findViewById(R.id.cb_collect_unit_protocol_645_97);
        mProtocol64507 = view.findViewById(R.id.cb_collect_unit_protocol_645_07);
        mProtocol69845 = view.findViewById(R.id.cb_collect_unit_protocol_698_45);
        mProtocol18804 = view.findViewById(R.id.cb_collect_unit_protocol_t188_04);

        mPortEdit = view.findViewById(R.id.et_collect_unit_port);
        mPassword = view.findViewById(R.id.et_collect_unit_password);
        mRateSize = view.findViewById(R.id.et_collect_unit_rate_count);
        mUserType = view.findViewById(R.id.et_collect_unit_user_type);

        mLineModeUnknown = view.findViewById(R.id.cb_collect_unit_line_connect_unknown);
        mLineMode1 = view.findViewById(R.id.cb_collect_unit_line_connect_1);
        mLineMode2 = view.findViewById(R.id.cb_collect_unit_line_connect_2);
        mLineMode3 = view.findViewById(R.id.cb_collect_unit_line_connect_3);

        mVoltageEdit = view.findViewById(R.id.et_collect_unit_voltage);
        mCurrentRate = view.findViewById(R.id.et_collect_unit_current);

        mAddressCollector = view.findViewById(R.id.et_collect_unit_address_collector);
        mSerialAsset = view.findViewById(R.id.et_collect_unit_serial_asset);
        mPt = view.findViewById(R.id.et_collect_unit_pt);
        mCt = view.findViewById(R.id.et_collect_unit_ct);
        // Listeners are attached only after every box has been found; running this earlier would
        // call setOnCheckedChangeListener on null.
        initListener();
    }

    /**
     * One handler serves all fourteen boxes; onCheckedChanged tells them apart by view id.
     */
    private void initListener(){
        mBaudrate1200.setOnCheckedChangeListener(this);
        mBaudrate2400.setOnCheckedChangeListener(this);
        mBaudrate4800.setOnCheckedChangeListener(this);
        mBaudrate7200.setOnCheckedChangeListener(this);
        mBaudrate9600.setOnCheckedChangeListener(this);

        mProtocolUnknown.setOnCheckedChangeListener(this);
        mProtocol64597.setOnCheckedChangeListener(this);
        mProtocol64507.setOnCheckedChangeListener(this);
        mProtocol69845.setOnCheckedChangeListener(this);
        mProtocol18804.setOnCheckedChangeListener(this);

        mLineModeUnknown.setOnCheckedChangeListener(this);
        mLineMode1.setOnCheckedChangeListener(this);
        mLineMode2.setOnCheckedChangeListener(this);
        mLineMode3.setOnCheckedChangeListener(this);
    }

    /**
     * GONE hides the title and also frees its space; setTitle makes it visible again. Does nothing
     * if the title view was not found.
     */
    public void hintTitle(){
        if (mCollectTitle == null){
            return;
        }
        mCollectTitle.setVisibility(GONE);
    }

    public void setTitle(CharSequence title){
        if (mCollectTitle == null){
            return;
        }
        // Visibility changes only when needed, so setTitle after hintTitle shows the title again.
        if (mCollectTitle.getVisibility() != VISIBLE){
            mCollectTitle.setVisibility(VISIBLE);
        }

        mCollectTitle.setText(title);
    }

    /**
     * Returns a filled record, or null after a toast that names the first missing input; checks
     * run in field order, so each call reports only one problem. Decimal fields go through
     * Short.parseShort or Integer.parseInt, which throw NumberFormatException on text that is not
     * a decimal number in range, and this method does not catch it.
     */
    public CollectRecord collectRecordParameter(){
        CollectRecord collectRecord = new CollectRecord();
        String configSerial = mSerialConfigEdit.getText().toString().trim();
        if (TextUtils.isEmpty(configSerial)){
            toastMsg(ResourceUtil.getString(mContext, R.string.input_config_serial));
            return null;
        }
        // Example: " 12 " is trimmed to "12" and stored as the short 12, while "40000" is beyond
        // the short range and throws.
        collectRecord.setConfigSerial(Short.parseShort(configSerial));


        String addressCommunication = mAddressCommunicationEdit.getText().toString().trim();
        if (TextUtils.isEmpty(addressCommunication)){
            toastMsg(ResourceUtil.getString(mContext, R.string.input_address_communication));
            return null;
        }
        // ConvertUtil turns the hex text into bytes; this method checks only for emptiness, not
        // length or digits.
        collectRecord.setCommunicationAddress(ConvertUtil.hexString2Bytes(addressCommunication));


        // Both tests are needed because mBaudrate keeps a stale code: after 2400 is checked and
        // then unchecked, mBaudrate is still 3 but no box is checked, so unselectBaudrate rejects
        // the form. The >6 test catches the initial value 12.
        if (unselectBaudrate()||mBaudrate>6){
            toastMsg(ResourceUtil.getString(mContext,R.string.select_baudrate));
            return null;
        }
        collectRecord.setBaudrate(mBaudrate);


        // The same two-part test as for baud rate; the initial value 5 fails the >4 bound.
        if (unselectProtocol() || mProtocol > 4){
            toastMsg(ResourceUtil.getString(mContext,R.string.select_protocol_type));
            return null;
        }
        collectRecord.setProtocolType(mProtocol);


        String portEdit = mPortEdit.getText().toString().trim();
        if (TextUtils.isEmpty(portEdit)){
            toastMsg(ResourceUtil.getString(mContext,R.string.input_port));
            return null;
        }
        // The port and the password are read as hex text, unlike the decimal rate count and user
        // type below.
        collectRecord.setPort(ConvertUtil.hexString2Bytes(portEdit));


        String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)){
            toastMsg(ResourceUtil.getString(mContext,R.string.input_communication_pwd));
            return null;
        }
        collectRecord.setCommunicationPassword(ConvertUtil.hexString2Bytes(password));


        String rateSize = mRateSize.getText().toString().trim();
        if (TextUtils.isEmpty(rateSize)){
            toastMsg(ResourceUtil.getString(mContext,R.string.input_rate_count));
            return null;
        }
        // Integer.parseInt accepts values beyond the short range, unlike the serial, voltage and
        // current fields.
        collectRecord.setRateSize(Integer.parseInt(rateSize));


        String userType = mUserType.getText().toString().trim();
        if (TextUtils.isEmpty(userType)){
            toastMsg(ResourceUtil.getString(mContext,R.string.input_user_type));
            return null;
        }
        collectRecord.setUserType(Integer.parseInt(userType));


        // Accepts codes 0 to 3. The initial 4 fails the bound, and a stale code left after
        // unchecking is caught by unselectLineMode.
        if (unselectLineMode() || mLineMode > 3){
            toastMsg(ResourceUtil.getString(mContext,R.string.select_wiring_method));
            return null;
        }
        collectRecord.setLineConnectMode(mLineMode);


        String voltage = mVoltageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(voltage)){
            toastMsg(ResourceUtil.getString(mContext,R.string.input_nominal_voltage));
            return null;
        }
        // Rated voltage and rated current are required and are parsed as shorts, so the same
        // decimal and range rules apply.
        collectRecord.setNominalVoltage(Short.parseShort(voltage));


        String rateCurrent = mCurrentRate.getText().toString().trim();
        if (TextUtils.isEmpty(rateCurrent)){
            toastMsg(ResourceUtil.getString(mContext,R.string.input_rated_current));
            return null;
        }
        collectRecord.setRatedCurrent(Short.parseShort(rateCurrent));

        // The collector address and the asset serial are optional: an empty field falls back to a
        // fixed twelve-digit string of zeros before hex conversion.
        String addressCollector = mAddressCollector.getText().toString().trim();
        if (TextUtils.isEmpty(addressCollector)){
            addressCollector = "000000000000";
        }
        collectRecord.setCollectorAddress(ConvertUtil.hexString2Bytes(addressCollector));


        String serialAsset = mSerialAsset.getText().toString().trim();
        if (TextUtils.isEmpty(serialAsset)){
            serialAsset = "000000000000";
        }
        collectRecord.setAssetSerial(ConvertUtil.hexString2Bytes(serialAsset));


        // The transformer ratios are optional too: empty means 0, which is then parsed as a short
        // like the required fields.
        String pt = mPt.getText().toString().trim();
        if (TextUtils.isEmpty(pt)){
            pt = "0";
        }
        collectRecord.setPT(Short.parseShort(pt));


        String ct = mCt.getText().toString().trim();
        if (TextUtils.isEmpty(ct)){
            ct = "0";
        }
        collectRecord.setCT(Short.parseShort(ct));
        // Reached only when every required field has passed; optional fields never cause a null
        // return.
        return collectRecord;
    }

    /**
     * True when no baud box is checked; it is paired with the range test because mBaudrate alone
     * cannot tell a current choice from a stale one.
     */
    private boolean unselectBaudrate(){
        return !mBaudrate1200.isChecked()
                && !mBaudrate2400.isChecked()
                && !mBaudrate4800.isChecked()
                && !mBaudrate7200.isChecked()
                && !mBaudrate9600.isChecked();
    }

    /**
     * The same rule for the protocol group, paired with the mProtocol range test.
     */
    private boolean unselectProtocol(){
        return !mProtocolUnknown.isChecked()
                && !mProtocol64597.isChecked()
                && !mProtocol64507.isChecked()
                && !mProtocol69845.isChecked()
                && !mProtocol18804.isChecked();
    }

    /**
     * The same rule for the wiring group, paired with the mLineMode range test.
     */
    private boolean unselectLineMode(){
        return !mLineModeUnknown.isChecked()
                && !mLineMode1.isChecked()
                && !mLineMode2.isChecked()
                && !mLineMode3.isChecked();
    }

    /**
     * Every validation message goes through this one short toast.
     */
    private void toastMsg(String toast){
        ToastUtils.showShort(toast);
    }

    /**
     * Keeps each group single-choice: checking a box stores its code and unchecks the others.
     * Those setChecked(false) calls come back into this method with isChecked false, which does
     * nothing, so there is no loop. Example: check 4800 and then 9600; the second sets mBaudrate
     * to 6 and unchecks 4800, whose callback is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.cb_collect_unit_baudrate_1200:{
                if (isChecked){
                    mBaudrate = 2;
                    mBaudrate2400.setChecked(false);
                    mBaudrate4800.setChecked(false);
                    mBaudrate7200.setChecked(false);
                    mBaudrate9600.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_baudrate_2400:{
                if (isChecked){
                    mBaudrate = 3;
                    mBaudrate1200.setChecked(false);
                    mBaudrate4800.setChecked(false);
                    mBaudrate7200.setChecked(false);
                    mBaudrate9600.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_baudrate_4800:{
                if (isChecked){
                    mBaudrate = 4;
                    mBaudrate2400.setChecked(false);
                    mBaudrate1200.setChecked(false);
                    mBaudrate7200.setChecked(false);
                    mBaudrate9600.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_baudrate_7200:{
                if (isChecked){
                    mBaudrate = 5;
                    mBaudrate2400.setChecked(false);
                    mBaudrate4800.setChecked(false);
                    mBaudrate1200.setChecked(false);
                    mBaudrate9600.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_baudrate_9600:{
                if (isChecked){
                    mBaudrate = 6;
                    mBaudrate2400.setChecked(false);
                    mBaudrate4800.setChecked(false);
                    mBaudrate7200.setChecked(false);
                    mBaudrate1200.setChecked(false);
                }
                break;
            }

            // Wiring codes match the box numbers, and the unknown box below takes 0.
            case R.id.cb_collect_unit_line_connect_1:{
                if (isChecked){
                    mLineMode = 1;
                    mLineModeUnknown.setChecked(false);
                    mLineMode2.setChecked(false);
                    mLineMode3.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_line_connect_2:{
                if (isChecked){
                    mLineMode = 2;
                    mLineModeUnknown.setChecked(false);
                    mLineMode1.setChecked(false);
                    mLineMode3.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_line_connect_3:{
                if (isChecked){
                    mLineMode = 3;
                    mLineModeUnknown.setChecked(false);
                    mLineMode2.setChecked(false);
                    mLineMode1.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_line_connect_unknown:{
                if (isChecked){
                    mLineMode = 0;
                    mLineMode1.setChecked(false);
                    mLineMode2.setChecked(false);
                    mLineMode3.setChecked(false);
                }
                break;
            }

            // Protocol codes do not follow the order of the cases: 645-07 is 2 while 645-97 is 1.
            case R.id.cb_collect_unit_protocol_645_07:{
                if (isChecked){
                    mProtocol = 2;
                    mProtocolUnknown.setChecked(false);
                    mProtocol64597.setChecked(false);
                    mProtocol69845.setChecked(false);
                    mProtocol18804.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_protocol_645_97:{
                if (isChecked){
                    mProtocol = 1;
                    mProtocolUnknown.setChecked(false);
                    mProtocol64507.setChecked(false);
                    mProtocol69845.setChecked(false);
                    mProtocol18804.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_protocol_698_45:{
                if (isChecked){
                    mProtocol = 3;
                    mProtocolUnknown.setChecked(false);
                    mProtocol64507.setChecked(false);
                    mProtocol64597.setChecked(false);
                    mProtocol18804.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_protocol_t188_04:{
                if (isChecked){
                    mProtocol = 4;
                    mProtocolUnknown.setChecked(false);
                    mProtocol64507.setChecked(false);
                    mProtocol69845.setChecked(false);
                    mProtocol64597.setChecked(false);
                }
                break;
            }
            case R.id.cb_collect_unit_protocol_unknown:{
                if (isChecked){
                    mProtocol = 0;
                    mProtocol64597.setChecked(false);
                    mProtocol64507.setChecked(false);
                    mProtocol69845.setChecked(false);
                    mProtocol18804.setChecked(false);
                }
                break;
            }
            // Any other id leaves all state unchanged.
            default:
                break;
        }
    }

}
