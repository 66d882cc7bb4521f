/*
 * A compound view for the concentrator's master phone number and SMS center number, built from two
 * EditTextSPL fields and a pair of Set/Get buttons. Get frames a parameter query with
 * FramingGet.getNoDataFrame and sends it through ClientManager; a caller passes the decoded
 * MasterNumber to fillMasterNumber. The Set listener comes from outside, and compareMasterNumber
 * flags fields whose sent value differs from the read-back one, with goneError clearing the flags.
 * A value made of sixteen '0' characters is shown and compared as an empty string.
 */
package com.cyreria.operation.ui.debug.protocol3761.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.frame.get.FramingGet;
import com.cyreria.operation.protocol.gdw3761.PFC;
import com.cyreria.operation.protocol.gdw3761.courts.MasterNumber;
import com.cyreria.operation.protocol.gdw3761.enumerate.FrameAFN;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.ui.debug.utils.ErrorUtil;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

/**
 * 集中器主站电话号码和短信中心号码
 */
public class MasterNumberView extends LinearLayout {
    private static final String TAG = "MasterNumberView";

    private EditTextSPL mPhoneEdit;
    private EditTextSPL mSmsEdit;
    private TextView mMasterSetText;

    public MasterNumberView(Context context){
        this(context, null);
    }

    public MasterNumberView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the layout is inflated once per instance.
     */
    public MasterNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.layout_concentrator_master_number, this, true);

        mPhoneEdit = rootView.findViewById(R.id.et_master_number_mobile);
        mSmsEdit = rootView.findViewById(R.id.et_master_number_sms);

        mPhoneEdit.setDescription(R.string.master_phone_or_mobile);
        mSmsEdit.setDescription(R.string.master_sms);

        View includeBtns = rootView.findViewById(R.id.include_master_number_buttons);
        mMasterSetText = includeBtns.findViewById(R.id.tv_concentrator_set);
        TextView mMasterGetText = includeBtns.findViewById(R.id.tv_concentrator_get);

        // Only Get is wired here; Set stays inert until setSetClickListener is called.
        mMasterGetText.setOnClickListener(v -> getMasterNumber());
    }

    /**
     * 设置set按钮监听
     */
    public void setSetClickListener(OnClickListener l){
        // The listener goes on the Set button; the Get button is already wired in initView.
        mMasterSetText.setOnClickListener(l);
    }


    /**
     * 获取集中器主站电话及短信中心号码
     */
    public void getMasterNumber(){
        // GET: 获取终端主站电话号码及短信中心号码
        int pfc = PFC.getPFC();
        // pfc is read from PFC.getPFC() on every call, the AFN is the parameter-query code, and
        // the remaining literals 4, 0, 0, 1 and 0 are passed as they stand.
        byte[] numberBytes = FramingGet.getNoDataFrame(
                SPLApplication.spl().courtsId(),
                FrameAFN.PARAM_QUERY.afn(),
                4,
                0,
                0,
                1,
                0,
                pfc
        );

        LogUtils.iTag(TAG, "masterNumber: " + ConvertUtil.bytes2HexString(numberBytes, 0, numberBytes.length, true));
        // Returns without waiting for a reply.
        ClientManager.getManager().sendMsg(numberBytes);
    }

    /**
     * 填充集中器主站电话及短信中心号码信息
     * @param masterNumber 集中器主站号码信息
     */
    public void fillMasterNumber(MasterNumber masterNumber){
        // A null value leaves both fields with their previous content.
        if (masterNumber == null){
            return;
        }

        String phone = masterNumber.getPhone();
        String sms = masterNumber.getSmsCenter();

        // Null or empty becomes an empty field; otherwise getStringExtract0 blanks the
        // sixteen-zero string, so "0000000000000000" shows as "" while "12345" shows unchanged.
        mPhoneEdit.setEditContent(TextUtils.isEmpty(phone) ? "" : getStringExtract0(phone));
        mSmsEdit.setEditContent(TextUtils.isEmpty(sms)? "" : getStringExtract0(sms));
    }

    /**
     * Only an exact match of sixteen '0' characters maps to ""; shorter or longer runs of zeros
     * are returned unchanged.
     */
    private String getStringExtract0(String str){
        String res;
        if ("0000000000000000".equals(str)){
            res = "";
        }else{
            res = str;
        }

        return res;
    }


    /**
     * 比较集中器主站号码、短信中心号码
     * <p>设置error数据显示</p>
     * @param input 输入号码
     * @param output 返回号码
     *
     * @return true - 具备相同属性, false - 不具备相同属性
     */
    public boolean compareMasterNumber(MasterNumber input, MasterNumber output){
        // Input is normalised the same way fillMasterNumber normalises for display, but output is
        // compared as given: input "0000000000000000" against output "" counts as the same,
        // whereas input "" against output "0000000000000000" differs. The input phone and SMS
        // values must be non-null.
        boolean same = true;
        String inPhone = input.getPhone();
        inPhone = "0000000000000000".equals(inPhone) ? "" : inPhone;
        String inSms = input.getSmsCenter();
        inSms = "0000000000000000".equals(inSms) ? "" : inSms;

        // Both fields are always checked, so both can get hints in one call; a field that matches
        // keeps any hint left from an earlier comparison.
        if (!inPhone.equals(output.getPhone())){
            same = false;
            setNumberDiffError(ErrorUtil.getStringDiffHint(inPhone, output.getPhone()));
        }
        if (!inSms.equals(output.getSmsCenter())){
            same = false;
            setSmsDiffError(ErrorUtil.getStringDiffHint(inSms, output.getSmsCenter()));
        }

        return same;
    }

    /**
     * 获取输入的电话号码
     */
    public String getNumberString(){
        // Returns the typed text, not the last value returned by the concentrator.
        return mPhoneEdit.getEditString();
    }

    /**
     * 获取输入的短信中心号码
     */
    public String getSmsString(){
        return mSmsEdit.getEditString();
    }


    public void setNumberDiffError(String error){
        mPhoneEdit.setErrorHint(error);
    }

    public void setSmsDiffError(String error){
        mSmsEdit.setErrorHint(error);
    }

    /**
     * Clears both hints; call it before a new comparison so hints on fields that now match
     * disappear.
     */
    public void goneError(){
        mPhoneEdit.goneErrorHint();
        mSmsEdit.goneErrorHint();
    }

}
