/*
 * Shows a non-cancelable bottom sheet that reads an address over the infrared client with either
 * the 645 or the 698 protocol, as chosen by the user. show opens and configures the client. The
 * two checked items pick the protocol, and confirm sends the matching address request, then reads
 * and parses the reply in the same call. A parsed address goes to the OnSelectListener, and the
 * sheet dismisses, which releases the client library. isShowFragment guards against a second show
 * and is reset on dismiss and destroy.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.f031;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cyreria.operation.R;
import com.cyreria.operation.connect.velvotor.driver.IrdaLaserClient;
import com.cyreria.operation.frame.get.FramingGet645;
import com.cyreria.operation.frame.get.FramingGet698;
import com.cyreria.operation.frame.parse.MessageParser698;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FieldDlt698;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.dlt698.PiId;
import com.cyreria.operation.protocol.dlt698.apdu.ParseOAD;
import com.cyreria.operation.protocol.dlt698.generalDataType.OI;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.utils.ButtonUtils;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.Arrays;

public class GetAddressIrdaFragment extends BottomSheetDialogFragment implements
    View.OnClickListener {

  private static final String TAG = "GetAddressIrdaFragment";

  private CheckedTextView mProtocol645;
  private CheckedTextView mProtocol698;
  private ProgressBar mProgress;

  private BottomSheetBehavior mBehavior;
  private OnSelectListener mSelectListener;

  private ProtocolEnum mProtocolEnum;
  /**
   * Set by show and cleared by dismiss and onDestroy, so repeated show calls while the sheet is up
   * are ignored.
   */
  private boolean isShowFragment = false;

  /**
   * Assigned only in initIrda, which runs from show; the send and receive paths depend on show
   * having run first.
   */
  private IrdaLaserClient mLaserIrda;

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.dialog_address_irda, container, false);
    initView(v);

    // Not cancelable, so the sheet closes only through the cancel button, a completed read or a
    // failure path that calls dismiss.
    setCancelable(false);
    return v;
  }

  void setOnSelectListener(OnSelectListener selectListener) {
    mSelectListener = selectListener;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The behavior comes from the dialog's sheet view; when there is none, onStart leaves the
    // sheet state alone.
    if (null == mBehavior && null != getDialog()) {
      View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
      if (null != sheet) {
        mBehavior = BottomSheetBehavior.from(sheet);
      }
    }
    if (null != mBehavior) {
      // Expanding on start shows the full sheet at once instead of the collapsed peek height.
      mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }

  private void initView(View v) {
    mProtocol645 = v.findViewById(R.id.ctv_dialog_addr_protocol_645);
    mProtocol698 = v.findViewById(R.id.ctv_dialog_addr_protocol_698);
    mProgress = v.findViewById(R.id.pb_dialog_addr);

    TextView cancel = v.findViewById(R.id.tv_dialog_addr_cancel);
    TextView confirm = v.findViewById(R.id.tv_dialog_addr_confirm);

    mProtocol645.setOnClickListener(this);
    mProtocol698.setOnClickListener(this);

    cancel.setOnClickListener(this);
    confirm.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A repeat tap on the same id that ButtonUtils reports as too fast is ignored, so confirm
    // cannot send two requests back to back.
    if (ButtonUtils.isFastDoubleClick(id)) {
      return;
    }

    if (R.id.ctv_dialog_addr_protocol_645 == id) {
      mProtocol645.setChecked(true);
      mProtocol698.setChecked(false);
      mProtocolEnum = ProtocolEnum.PROTOCOL_645;
    } else if (R.id.ctv_dialog_addr_protocol_698 == id) {
      mProtocol698.setChecked(true);
      mProtocol645.setChecked(false);
      mProtocolEnum = ProtocolEnum.PROTOCOL_698;
    } else if (R.id.tv_dialog_addr_cancel == id) {
      dismiss();
    } else if (R.id.tv_dialog_addr_confirm == id) {
      // Confirm needs a protocol chosen first; otherwise it only shows a hint and keeps the sheet
      // open.
      if (null == mProtocolEnum) {
        ToastUtils.showShort(R.string.select_protocol_type);
        return;
      }

      // Shown while the request runs and hidden again once the request method returns.
      mProgress.setVisibility(View.VISIBLE);
      if (ProtocolEnum.PROTOCOL_645 == mProtocolEnum) {
        addressGet645();
      } else {
        addressGet698();
      }
      mProgress.setVisibility(View.INVISIBLE);
    }
  }

  private void addressGet645() {
    byte[] data = FramingGet645.getAddress();
    mLaserIrda.sendData(data);
    rcvIrda();
  }

  private void addressGet698() {
    // A fresh PIID from PiId is placed in the 698 request.
    byte piId = (byte) PiId.getPiId();
    byte[] data = FramingGet698.getTerminalAddress(piId);
    mLaserIrda.sendData(data);
    rcvIrda();
  }

  // 接收数据
  private void rcvIrda() {
    // Does a single read into a 256-byte buffer and trims the reply to the returned count; zero or
    // a negative return only shows an empty-reply hint and leaves the sheet open.
    byte[] rcvBuffer = new byte[256];
    int rcvRet = mLaserIrda.rcvData(rcvBuffer, 0, rcvBuffer.length);

    if (rcvRet <= 0) {
      ToastUtils.showShort(R.string.empty_rcv_msg);
      return;
    }

    byte[] rcvArray = new byte[rcvRet];
    System.arraycopy(rcvBuffer, 0, rcvArray, 0, rcvRet);

    Log.w(TAG, "GetAddressIrdaFragment: " + ConvertUtil.bytes2HexString(rcvArray));

    if (ProtocolEnum.PROTOCOL_645 == mProtocolEnum) {
      // Replies of six bytes or fewer dismiss without calling the listener; otherwise
      // copyOfRange(1, 7) takes the six bytes at indices 1 to 6, for example from a 12-byte reply,
      // and bytes2HexStringReverse turns them into the address string.
      if (rcvArray.length > 6) {
        byte[] addressBytes = Arrays.copyOfRange(rcvArray, 1, 7);
        String address = ConvertUtil.bytes2HexStringReverse(addressBytes);
        LogUtils.eTag(TAG, "645 address string: " + address);
        if (null != mSelectListener) {
          mSelectListener.onAddressGet(address);
        }
      }
      dismiss();
    } else if (ProtocolEnum.PROTOCOL_698 == mProtocolEnum) {
      parse698(rcvArray);
    }
  }

  private void parse698(byte[] frameBytes) {
    FrameDlt698 frame = new FrameDlt698(frameBytes);
    FieldDlt698 field = new FieldDlt698(frame);
    LogUtils.iTag(TAG, ConvertUtil.bytes2HexString(field.apdu));

    if (field.apdu.length < 3) {
      ToastUtils.showShort(R.string.fail_get);
      return;
    }

    // An APDU whose first byte is 0x05 is treated as a failed read, and the sheet closes.
    if (0x05 == field.apdu[0]) {
      ToastUtils.showShort(R.string.fail_get);
      dismiss();
      return;
    }

    // Skips the first three APDU bytes and parses an OAD from the rest; only object 0x4001 with
    // attribute 2 yields an address, and any other reply leaves the sheet open.
    byte[] oad_data = Arrays.copyOfRange(field.apdu, 3, field.apdu.length);
    ParseOAD parseOAD = new ParseOAD(oad_data);

    OI addressOi = new OI((short) 0x4001);
    if (addressOi.equal(parseOAD.oad.obj) && 2 == parseOAD.oad.attr) {
      ToastUtils.showShort(R.string.address_get);

      String address = MessageParser698.parse40010200(field.apdu);
      LogUtils.eTag(TAG, "698 address string: " + address);
      if (null != mSelectListener) {
        mSelectListener.onAddressGet(address);
      }
      dismiss();
    }
  }

  public interface OnSelectListener {

    void onAddressGet(String address);
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    if (isShowFragment) {
      return;
    }
    isShowFragment = true;

    super.show(manager, tag);

    initIrda();
  }

  private void initIrda() {
    mLaserIrda = IrdaLaserClient.getInstance();
    // initSo and config both report failure with a nonzero return, and a config failure releases
    // the library again with deInitSo.
    if (0 != mLaserIrda.initSo()) {
      ToastUtils.showLong(R.string.fail_open_irda);
      mLaserIrda = null;
      dismiss();
      return;
    }
    if (0 != mLaserIrda.config(1200, 8, 2, 1, 0)) {
      ToastUtils.showLong(R.string.fail_config_communication_param);
      mLaserIrda.deInitSo();
      mLaserIrda = null;
      dismiss();
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    isShowFragment = false;

    // mLaserIrda is null if show never ran or the library was already released, so dismiss still
    // works then; otherwise the library is released, including on the cancel button.
    if (null != mLaserIrda) {
      mLaserIrda.deInitSo();
      mLaserIrda = null;
    }

    if (null != mProgress) {
      mProgress.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    isShowFragment = false;
    if (null != mLaserIrda) {
      mLaserIrda.deInitSo();
      mLaserIrda = null;
    }
  }
}
