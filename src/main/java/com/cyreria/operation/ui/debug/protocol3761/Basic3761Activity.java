/*
 * Abstract base activity that gives empty bodies to the BasicQueueActivity callbacks for DLT698,
 * 3762 and peripheral frames and for the deny and error retry stops. Subclasses override only the
 * ones they use.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.dlt698.FrameDlt698;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.ui.basic.BasicQueueActivity;

public abstract class Basic3761Activity extends BasicQueueActivity {

    @Override
    protected void parse698(FrameDlt698 frameDlt698) {

    }

    @Override
    protected void parse3762(GDW3762 frame3762, ProtocolEnum protocolEnum) {

    }

    @Override
    protected void parsePeripheral(byte[] data) {

    }

    @Override
    protected void denyRetryStop() {

    }

    @Override
    protected void errorRetryStop() {

    }
}
