/*
 * Extends the queue-based base screen with empty handlers for 3761 frames, 3762 frames and
 * peripheral bytes, so a screen built on it ignores those inputs unless it overrides them.
 */
package com.cyreria.operation.ui.debug.protocol698;

import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3761.GDW3761;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.ui.basic.BasicQueueActivity;

/**
 * Basic 698 protocol Activity
 */
public abstract class Basic698Activity extends BasicQueueActivity {
    @Override
    protected void parse3761(String msg, GDW3761 frame) {

    }

    @Override
    protected void parse3762(GDW3762 frame, ProtocolEnum protocol) {

    }

    @Override
    protected void parsePeripheral(byte[] bytes) {

    }
}
