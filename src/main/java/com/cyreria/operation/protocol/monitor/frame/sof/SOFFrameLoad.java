package com.cyreria.operation.protocol.monitor.frame.sof;

/**
 * SOF帧负载
 */
public class SOFFrameLoad {
}
