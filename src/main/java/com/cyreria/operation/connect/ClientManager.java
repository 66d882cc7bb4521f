/*
 * Process-wide holder of the active connection. A connect flow hands over the transport client,
 * the connection type and the protocol through connectSuccess. After that the rest of the app
 * sends bytes with sendMsg and asks about the link through the is* predicates. The protocol is
 * pushed into the client, and on USB serial or monitor links it is also mapped to a USB mode that
 * the isUsbSerial* checks compare against. On those links a broadcast receiver watches for the
 * device being unplugged, closes the link and returns the user to the connection screen. close
 * clears the connected flag and disconnects, but the stored client, type and protocol stay in
 * place.
 */
package com.cyreria.operation.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyreria.operation.R;
import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.connect.velvotor.VelvotorEnum;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.ui.ModuleConnectActivity;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

public class ClientManager {
    private static final String TAG = "ClientManager";

    private static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    /**
     * Null until the first connectSuccess and only reassigned there, so after close this still
     * holds the last client.
     */
    private IClient mConnectClient;
    private ProtocolEnum mProtocol;
    private ConnectEnum mConnectEnum;
    /**
     * Derived from the protocol only while the link is USB serial or monitor; on other links it
     * keeps whatever value it last had.
     */
    private UsbModeEnum mUsbModeEnum;
    private boolean isConnected = false;
    private VelvotorEnum mVelvotorEnum;
    /**
     * Created lazily once and reused across connections; it is registered again on each USB serial
     * or monitor connect.
     */
    private UsbDetachReceiver mDetachReceiver;
    private TerminalEnum mTerminalEnum;
    /**
     * Set at connect time and also on its own through setDebugCourts; close does not reset it.
     */
    private boolean canDebugCourts = false;

    public void connectSuccess(ConnectEnum connectType, IClient client, ProtocolEnum protocol,
                               boolean canDebugCourts) {
        mConnectEnum = connectType;
        mConnectClient = client;
        mProtocol = protocol;
        this.canDebugCourts = canDebugCourts;
        this.mConnectClient.setProtocol(protocol);
        // Only USB serial and monitor links need detach watching and a USB mode; other transports
        // leave both untouched.
        if (isConnectUsbSerial()) {
            mUsbModeEnum = getUsbModeEnum(protocol);
            if (null == mDetachReceiver) {
                mDetachReceiver = new UsbDetachReceiver();
            }
            IntentFilter filter = new IntentFilter(ACTION_USB_DETACHED);
            // The filter matches only the detach action, and the receiver unregisters itself after
            // handling it.
            SPLApplication.ctx().registerReceiver(mDetachReceiver, filter);
        }
        isConnected = true;
    }

    /**
     * 发送消息
     */
    public void sendMsg(byte[] msg) {
        // With no client yet or a closed link, nothing is sent: the user sees a prompt and is taken
        // to the connection screen. A send that fails inside the client is printed and swallowed, so
        // callers get no failure signal.
        if (mConnectClient == null || !isConnected) {
            ToastUtils.showShort(getResString(R.string.first_hint_connect_device));
            toSelectActivity(SPLApplication.ctx());
            return;
        }
        try {
            mConnectClient.sendMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProtocolEnum(ProtocolEnum mProtocol) {
        // Keeps the client and the derived USB mode in step with a protocol change made after
        // connecting. For example, switching to PROTOCOL_3762 on a USB serial link makes
        // isUsbSerialCCO true.
        this.mProtocol = mProtocol;
        if (null != mConnectClient) {
            mConnectClient.setProtocol(mProtocol);
        }
        if (isConnectUsbSerial()) {
            mUsbModeEnum = getUsbModeEnum(mProtocol);
        }
    }

    public IClient client() {
        return mConnectClient;
    }

    public void setTerminalEnum(TerminalEnum mTerminalEnum) {
        this.mTerminalEnum = mTerminalEnum;
    }

    public void setVelvotorEnum(VelvotorEnum mVelvotorEnum) {
        this.mVelvotorEnum = mVelvotorEnum;
    }

    public void setDataListener(OnDataListener listener) {
        // A listener set before connectSuccess is dropped because there is no client to pass it
        // to, so set it after connecting.
        if (null != mConnectClient) {
            mConnectClient.setDataListener(listener);
        }
    }

    public void close() {
        // Cleared even when no client exists, so isConnected is false after any close.
        isConnected = false;
        if (null == mConnectClient) {
            return;
        }
        mConnectClient.disconnect();
        if (isConnectUsbSerial() && null != mDetachReceiver) {
            // Android throws when a receiver that is not registered is unregistered, which happens
            // once the detach receiver has removed itself; the exception is only printed.
            try {
                SPLApplication.ctx().unregisterReceiver(mDetachReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setConnected(boolean connected) {
        this.isConnected = connected;
    }

    /**
     * Reflects only connectSuccess, close and setConnected; it is never read back from the client.
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 设置是否可以调试外场机
     */
    public void setDebugCourts(boolean canDCourts) {
        this.canDebugCourts = canDCourts;
    }

    public boolean canDebugCourts() {
        return canDebugCourts;
    }

    /**
     * 是否蓝牙连接
     *
     * @return true if connect bluetooth
     */
    public boolean isConnectBluetooth() {
        return (mConnectEnum != null) && (ConnectEnum.CONNECT_BLUETOOTH == mConnectEnum);
    }

    public boolean isConnectWireless485() {
        return (mConnectEnum != null) && (ConnectEnum.CONNECT_485_WIRELESS == mConnectEnum);
    }

    /**
     * 是否以太网连接
     *
     * @return true if connect ethernet
     */
    public boolean isConnectEthernet() {
        return (mConnectEnum != null) && (ConnectEnum.CONNECT_ETHERNET == mConnectEnum);
    }

    /**
     * Returns null when nothing has connected; showToast lets callers prompt the user in that case
     * without checking the result themselves.
     */
    public ConnectEnum connectEnum(boolean showToast) {
        if (null == mConnectEnum && showToast) {
            ToastUtils.showShort(getResString(R.string.first_hint_connect_device));
        }
        return mConnectEnum;
    }

    public String connectEnumDes() {
        if (null == mConnectEnum) {
            return getResString(R.string.connect_method_none);
        }
        if (ConnectEnum.CONNECT_ETHERNET == mConnectEnum) {
            return getResString(R.string.connect_method_ethernet);
        }
        if (ConnectEnum.CONNECT_USB_SERIAL == mConnectEnum) {
            return getResString(R.string.connect_method_usb_serial);
        }
        if (ConnectEnum.CONNECT_PERIPHERAL == mConnectEnum) {
            return getResString(R.string.connect_method_op_terminal);
        }
        if (ConnectEnum.CONNECT_BLUETOOTH == mConnectEnum) {
            return getResString(R.string.connect_method_bluetooth);
        }
        if (ConnectEnum.CONNECT_485_KEYMANTEK == mConnectEnum) {
            return getResString(R.string.connect_method_keymantek_485);
        }
        if (ConnectEnum.CONNECT_INFRARED_KEYMANTEK == mConnectEnum) {
            return getResString(R.string.connect_method_keymantek_infrared);
        }
        // Every value not matched above, including CONNECT_485_WIRELESS, reaches this line and
        // gets the wireless 485 description.
        return getResString(R.string.connect_method_wireless_485);
    }

    /**
     * Maps each protocol to a USB mode. PROTOCOL_TRANSCRIBER gives TRANSCRIBER, PROTOCOL_3762
     * gives CCO, PROTOCOL_645_M gives MONITOR and null gives null. Anything else, for example
     * PROTOCOL_698, gives DIRECT.
     */
    private UsbModeEnum getUsbModeEnum(ProtocolEnum protocolEnum) {
        if (null == protocolEnum) {
            return null;
        }
        if (ProtocolEnum.PROTOCOL_TRANSCRIBER == protocolEnum) {
            return UsbModeEnum.TRANSCRIBER;
        }
        if (ProtocolEnum.PROTOCOL_3762 == protocolEnum) {
            return UsbModeEnum.CCO;
        }
        if (ProtocolEnum.PROTOCOL_645_M == protocolEnum) {
            return UsbModeEnum.MONITOR;
        }
        return UsbModeEnum.DIRECT;
    }

    /**
     * 是否USB串口连接
     *
     * @return true if connect usb serial
     */
    public boolean isConnectUsbSerial() {
        // Monitor links count as USB serial here, so they also get the detach receiver and the
        // mode mapping.
        return (mConnectEnum != null) && (ConnectEnum.CONNECT_USB_SERIAL == mConnectEnum
                || ConnectEnum.CONNECT_MONITOR == mConnectEnum);
    }

    public boolean isUsbSerialTranscriber() {
        // Type, mode and protocol must all agree. A CONNECT_MONITOR link never qualifies, because
        // the type must be exactly CONNECT_USB_SERIAL.
        return null != mConnectEnum && null != mUsbModeEnum && null != mProtocol
                && ConnectEnum.CONNECT_USB_SERIAL == mConnectEnum
                && UsbModeEnum.TRANSCRIBER == mUsbModeEnum
                && ProtocolEnum.PROTOCOL_TRANSCRIBER == mProtocol;
    }

    public boolean isUsbSerialCCO() {
        return null != mConnectEnum && null != mUsbModeEnum && null != mProtocol
                && ConnectEnum.CONNECT_USB_SERIAL == mConnectEnum
                && UsbModeEnum.CCO == mUsbModeEnum
                && ProtocolEnum.PROTOCOL_3762 == mProtocol;
    }

    public boolean isUsbSerialDirect() {
        // Unlike the two checks above, the protocol only has to be non-null; its value is not
        // compared.
        return null != mConnectEnum && null != mUsbModeEnum && null != mProtocol
                && ConnectEnum.CONNECT_USB_SERIAL == mConnectEnum
                && UsbModeEnum.DIRECT == mUsbModeEnum;
    }

    /**
     * 是否是so库连接（485 和 红外）
     *
     * @return true if keymantek
     */
    public boolean isSo() {
        return (mConnectEnum != null)
                && ((ConnectEnum.CONNECT_485_KEYMANTEK == mConnectEnum)
                || (ConnectEnum.CONNECT_INFRARED_KEYMANTEK == mConnectEnum));
    }

    public boolean isMeterTerminal() {
        return (mTerminalEnum != null) && (TerminalEnum.METER == mTerminalEnum);
    }

    public boolean isSoIrda() {
        // True only for library-based 485 or infrared links whose VelvotorEnum is IRDA or LaserIRDA.
        // The Velvotor value comes from setVelvotorEnum alone and is not reset on close.
        return isSo() && (mVelvotorEnum != null)
                && ((VelvotorEnum.IRDA == mVelvotorEnum) || (VelvotorEnum.LaserIRDA == mVelvotorEnum));
    }

    /**
     * 获取协议枚举
     *
     * @return Protocol enum
     */
    public ProtocolEnum protocol() {
        return mProtocol;
    }


    /**
     * 通协议是否 698
     *
     * @return true if protocol 698
     */
    public boolean isProtocol698() {
        return mProtocol != null && ProtocolEnum.PROTOCOL_698 == mProtocol;
    }

    /**
     * 是否协议 3761
     *
     * @return true if protocol 3761
     */
    public boolean isProtocol3761() {
        return mProtocol != null && ProtocolEnum.PROTOCOL_3761 == mProtocol;
    }

    /**
     * 是否是协议 3762
     *
     * @return true if protocol 3762
     */
    public boolean isProtocol3762() {
        return mProtocol != null && ProtocolEnum.PROTOCOL_3762 == mProtocol;
    }

    public boolean isProtocolTranscriber() {
        return mProtocol != null && ProtocolEnum.PROTOCOL_TRANSCRIBER == mProtocol;
    }

    private void toSelectActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because callers pass the application context or a
        // receiver's context, and Android does not let those start an activity without it.
        Intent intent = new Intent(context, ModuleConnectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The holder class is initialized by the JVM on the first call, so the single instance is
     * created lazily and only once.
     */
    public static ClientManager getManager() {
        return ClientManager.ManagerHolder.MANAGER;
    }

    private ClientManager() {
    }

    private static class ManagerHolder {
        private static final ClientManager MANAGER = new ClientManager();
    }

    private String getResString(int resId) {
        return SPLApplication.spl().getString(resId);
    }

    /**
     * On the detach broadcast, this closes the link and reopens the connection screen only if the
     * current link is still USB serial or monitor. It always shows the disconnect toast, then
     * unregisters itself so it fires once per registration.
     */
    private class UsbDetachReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_DETACHED.equals(action)) {
                if (isConnectUsbSerial()) {
                    close();
                    toSelectActivity(context);
                }
                ToastUtils.showShort(getResString(R.string.connection_disconnect_serial));
                try {
                    // If close has already unregistered this receiver, this second unregister
                    // throws and the exception is only logged.
                    SPLApplication.ctx().unregisterReceiver(this);
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "Serial dis E: " + e.getMessage());
                }
            }
        }
    }
}
