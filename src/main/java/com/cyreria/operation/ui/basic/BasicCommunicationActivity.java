/*
 * Base for screens that talk to the connected device. On resume the activity registers itself as
 * ClientManager's data listener, and onData sorts each incoming frame by protocol into one of four
 * abstract parse methods. 698 and 376.1 frames go straight through. 376.2 frames are checked for
 * transcriber messages, wrapped transcriber payloads and the concentrator clock report. Peripheral
 * frames are filtered while transparent mode is on. A running error closes the connection and
 * returns to the module-connect screen.
 */
package com.cyreria.operation.ui.basic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.frame.get.Frame3762Util;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParserPeripheral;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.gdw3762.PacketSerial;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.bluetooth.peripheral.MainPeripheralActivity;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

public abstract class BasicCommunicationActivity extends StoragePermissionActivity implements OnDataListener {

    private static final String TAG = "BASIC";

    /**
     * Concentrator id taken from the application at creation. An empty value is only logged, so
     * subclasses must cope with it.
     */
    protected String mCcoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCcoId = mApplication.courtsId();
        if (TextUtils.isEmpty(mCcoId)) {
            Log.e("B-Communication", "通信: 集中器地址为空!");
        }
    }

    @Override
    protected void onResume() {
        // Registered on every resume, not only in onCreate, so returning to this screen renews the
        // registration before super.onResume.
        ClientManager.getManager().setDataListener(this);

        super.onResume();
    }

    protected void setDataListener() {
        ClientManager.getManager().setDataListener(this);
    }

    protected boolean isConnectCourts() {
        return ClientManager.getManager().isConnected();
    }

    @Override
    public void onData(ProtocolEnum protocol, byte[] message) {
        // Empty or null frames are dropped before any logging or parsing.
        if (FrameUtil.isEmpty(message)) {
            return;
        }

        LogUtils.iTag(TAG, "P: " + protocol.name() + " -> " + message.length);

        if (ProtocolEnum.PROTOCOL_698 == protocol) {
            parse698(new FrameDlt698(message));
        } else if (ProtocolEnum.PROTOCOL_3761 == protocol) {
            // The 376.1 handler receives both the hex text of the raw frame and the parsed frame.
            String msg = ConvertUtil.bytes2HexString(message, 0, message.length, true);
            GDW3761 frame3761 = new GDW3761(message);
            parse3761(msg, frame3761);
        } else if (ProtocolEnum.PROTOCOL_3762 == protocol) {
            GDW3762 frame3762 = new GDW3762(message);

            byte afn = frame3762.getAFN();
            int fn = frame3762.getDATAS().getFn();

            // The two tests exclude each other because they need different Fn values under the
            // same AFN. For example, AFN 0xF0 with Fn 27 is a transcriber message, while Fn 8 is a
            // wrapper.
            boolean transcriber = isTranscriberMsg(afn, fn);

            boolean plus = isTranscriberWrapper(afn, fn);

            // 转抄
            if (transcriber || plus) {
                if (transcriber) {
                    Log.i(TAG, "62plus: " + ConvertUtil.byte2HexString(afn) + ", " + fn);

                    // 集中器通信层处理
                    parse3762(frame3762, ProtocolEnum.PROTOCOL_TRANSCRIBER);
                } else {
                    Log.i(TAG, "62: " + ConvertUtil.byte2HexString(afn) + ", " + fn);

                    // 提取数据单元
                    GDW3762 inner3762 = Frame3762Util.extractTranscriberPayload3762(frame3762.getDATAS().getDATA());

                    // 转抄借用3762解析
                    parse3762(inner3762, ProtocolEnum.PROTOCOL_3762);
                }
            } else {
                // A clock report (AFN 0x14, Fn 2) is answered here and never reaches parse3762.
                if (afn == 0x14 && fn == 2) {
                    // 集中器主动上报日历时间(14k-01)
                    replyCourtsClock3762();
                } else {
                    parse3762(frame3762, ProtocolEnum.PROTOCOL_3762);
                }
            }
        } else if (ProtocolEnum.PROTOCOL_PERIPHERAL == protocol) {
            GDWPeripheral gdwPeripheral = MessageParserPeripheral.parsePeripheral(message);
            if (gdwPeripheral != null) {
                byte[] fnBytes = gdwPeripheral.fn();
                // Only two-byte Fn values are handled; anything else is dropped silently.
                if (!FrameUtil.isEmpty(fnBytes) && fnBytes.length == 2) {
                    byte f1 = fnBytes[0];
                    byte f2 = fnBytes[1];

                    // While transparent mode is on, frames with Fn 0x30 0x03 never reach
                    // parsePeripheral. If the frame reports a peripheral launch, the user is asked
                    // to leave, which opens MainPeripheralActivity and finishes this screen.
                    // Otherwise the frame is ignored.
                    if (0x30 == f1 && 0x03 == f2 && mApplication.inTransparent()) {
                        // 透传中
                        if (gdwPeripheral.isPeripheralLaunch()) {
                            DialogUtil.showHintDialog(mContext, getStringRes(R.string.exit_network_measurement), (dialogInterface, which) -> {
                                startActivity(new Intent(mContext, MainPeripheralActivity.class));
                                finish();
                            });
                        }
                    } else {
                        parsePeripheral(message);
                    }
                }
            }
        }
    }

    @Override
    public void onRunningError(Exception exception) {
        // Any runtime error shows a toast, then closes the connection and finishes this screen.
        ToastUtils.showShort(exception.getMessage());
        toBluetoothConnectActivity(true, true);
    }

    protected abstract void parse3761(String msg, GDW3761 gdw3761);

    protected abstract void parse698(FrameDlt698 message);

    protected abstract void parse3762(GDW3762 gdw3762, ProtocolEnum protocol);

    protected abstract void parsePeripheral(byte[] msg);

    /**
     * Builds a 376.2 reply with AFN 0x14 and Fn 2. Its data unit is the current-time hex string
     * converted to bytes in reversed order, and the information field carries a fresh serial
     * number. The frame's hex is saved to the file cache before sending.
     */
    private void replyCourtsClock3762() {
        String timeHex = TimeUtil.getSecondTimeNoSymbol();

        byte[] bytes = Framing3762Get.getDataUnitMsg(Frame3762Util.getInformationField(PacketSerial.getSerialNumber()),
                ConvertUtil.hexString2BytesReverse(timeHex), (byte) 0x14, 2);

        SplFileCache.saveTranscriberExceptionMsg(ConvertUtil.bytes2HexString(bytes));

        ClientManager.getManager().sendMsg(bytes);
    }

    protected boolean isTranscriberMsg(byte afn, int fn) {
        // The (byte) cast matters: afn is signed, so 0xF0 arrives as -16, and an uncast 0xF0 (240)
        // would never match. The other accepted pair is AFN 0 with Fn 1.
        return ((afn == (byte) 0xF0) && (fn == 27 || fn == 170)) || (afn == 0 && fn == 1);
    }

    protected boolean isTranscriberWrapper(byte afn, int fn) {
        return (afn == (byte) 0xF0) && (fn == 8);
    }
}
