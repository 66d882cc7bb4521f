/*
 * Shared base for screens that talk to the Bluetooth peripheral. onCreate takes the peripheral
 * device the application already holds. Subclasses then build frames with it and hand them to the
 * send-and-timeout methods inherited from BasicQueueActivity. Each send wraps the payload in an
 * SPLCommand with a function flag, a timeout and a task. The exit-task helpers rely on mDevice
 * being set, because the frame's function config and id come from it. The 698, 3761 and 3762 parse
 * hooks and the retry-stop hooks are empty, so those frames are ignored unless a subclass
 * overrides them.
 */
package com.cyreria.operation.ui.bluetooth;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cyreria.operation.connect.ClientManager;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.peripheral.ControlFieldPeripheral;
import com.cyreria.operation.protocol.peripheral.GDWPeripheral;
import com.cyreria.operation.protocol.peripheral.f001.F001F101;
import com.cyreria.operation.protocol.peripheral.function.Function0;
import com.cyreria.operation.ui.HomeWatcher;
import com.cyreria.operation.ui.basic.BasicQueueActivity;
import com.cyreria.operation.ui.model.SPLCommand;
import com.cyreria.operation.utils.ThreadUtils;

public abstract class BasicPeripheralActivity extends BasicQueueActivity {

    private HomeWatcher mHomeWatcher;

    /**
     * Peripheral identity read from the application in onCreate. It is null when none was stored,
     * and createExitMsg dereferences it without a check.
     */
    protected F001F101 mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDevice = mApplication.peripheralDevice();
        // With no stored device but an active Bluetooth connection, the user is sent back to the
        // connect screen. With no connection at all, the activity carries on with mDevice null.
        if (mDevice == null) {
            if (ClientManager.getManager().isConnectBluetooth()) {
                toBluetoothConnectActivity(true, false);
            }
        }

    }

    /**
     * Differs from the overload below only in argument order: the task comes before the timeout.
     * Both set the flag with Byte.toString, so function byte 0x05 gives "5" and (byte) 0x81 gives
     * "-127".
     */
    protected void sendPeripheralMsg(byte module, byte f, byte[] data, ThreadUtils.Task task, long timeout) {
        SPLCommand command = new SPLCommand(module, data);
        command.setFlag(Byte.toString(f));
        command.setTask(task);
        command.setTimeout(timeout);
        sendThenScheduleTimeoutTask(command);
    }

    protected void sendPeripheralMsg(byte module,
                                     byte function,
                                     byte[] data,
                                     long timeout,
                                     ThreadUtils.Task timeoutTask) {
        SPLCommand command = new SPLCommand(module, data);
        command.setTask(timeoutTask);
        command.setTimeout(timeout);
        command.setFlag(Byte.toString(function));
        sendThenScheduleTimeoutTask(command);
    }

    /**
     * Builds the same command as sendPeripheralMsg but hands it to
     * sendThenScheduleTimeoutTaskFixedCount instead.
     */
    protected void sendPeripheralMsgAtFixRate(byte module,
                                              byte f,
                                              byte[] data,
                                              ThreadUtils.Task task,
                                              long timeout) {
        SPLCommand command = new SPLCommand(module, data);
        command.setFlag(Byte.toString(f));
        command.setTask(task);
        command.setTimeout(timeout);
        sendThenScheduleTimeoutTaskFixedCount(command);
    }

    protected byte[] createExitMsg(byte module) {
        final ControlFieldPeripheral controlField = new ControlFieldPeripheral();
        // The function bytes are the exit-task code followed by 1, and the data field passed after
        // them is an empty array.
        byte[] bytes = {
                Function0.EXIT_TASK.code(), 1
        };
        return new GDWPeripheral(mDevice.functionConfig(),
                mDevice.idBytes(),
                controlField.field(),
                bytes,
                new byte[]{}, module)
                .toBytes();
    }

    protected void sendExitTaskMsg(byte module, ThreadUtils.Task task) {
        byte[] msg = createExitMsg(module);
        // Exit frames always use a fixed 3000 ms timeout and carry the exit-task code as their
        // flag.
        sendPeripheralMsg(module, Function0.EXIT_TASK.code(), msg, task, 3000);
    }

    protected void startWatchHome() {
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher();
        }
        // Android broadcasts ACTION_CLOSE_SYSTEM_DIALOGS when the Home or recent-apps key
        // dismisses system dialogs, which is how the watcher sees those presses.
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcher, homeFilter);
    }

    protected void stopWatchHome() {
        if (mHomeWatcher != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // for example when stopWatchHome runs without a prior startWatchHome. Any such
                // exception is caught and only printed.
                unregisterReceiver(mHomeWatcher);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void parse698(FrameDlt698 dlt698) {

    }

    @Override
    protected void parse3761(String msg, GDW3761 gdw3761) {

    }

    @Override
    protected void parse3762(GDW3762 gdw3762, ProtocolEnum protocol) {

    }

    @Override
    protected void errorRetryStop() {

    }

    @Override
    protected void denyRetryStop() {

    }
}
