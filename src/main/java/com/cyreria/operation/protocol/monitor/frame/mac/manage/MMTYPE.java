/*
 * Lists the network management message types, each tied to a fixed two-byte code that mimeType()
 * returns. In every listed code the first byte is 0x00. The second byte runs from 0x00 to 0x0C for
 * the association, proxy, heartbeat and report messages, and from 0x4F upward for the diagnosis,
 * route and link messages.
 */
package com.cyreria.operation.protocol.monitor.frame.mac.manage;

public enum MMTYPE {

    MMeAssocReq(new byte[]{0x00, 0x00}),
    MMeAssocCnf(new byte[]{0x00, 0x01}),
    MMeAssocGatherInd(new byte[]{0x00, 0x02}),
    MMeChangeProxyReq(new byte[]{0x00, 0x03}),
    MMeChangeProxyCnf(new byte[]{0x00, 0x04}),
    MMeChangeProxyBitMapCnf(new byte[]{0x00, 0x05}),
    MMeLeaveInd(new byte[]{0x00, 0x06}),
    MMeHeartBeatCheck(new byte[]{0x00, 0x07}),
    MMeDiscoverNodeList(new byte[]{0x00, 0x08}),
    MMeSuccessRateReport(new byte[]{0x00, 0x09}),
    MMeNetworkConflictReport(new byte[]{0x00, 0x0A}),
    MMeZeroCrossNTBCollectInd(new byte[]{0x00, 0x0B}),
    MMeZeroCrossNTBReport(new byte[]{0x00, 0x0C}),
    MMeNetworkDiagnose(new byte[]{0x00, 0x4F}),
    MMeRouteRequest(new byte[]{0x00, 0x50}),
    MMeRouteReply(new byte[]{0x00, 0x51}),
    MMeRouteError(new byte[]{0x00, 0x52}),
    MMeRouteAck(new byte[]{0x00, 0x53}),
    MMeLinkConfirmRequest(new byte[]{0x00, 0x54}),
    MMeLinkConfirmResponse(new byte[]{0x00, 0x55});

    private byte[] mimeType;

    /**
     * Returns the array held by the constant itself. A change a caller makes to it is seen by
     * every later use of that constant.
     */
    public byte[] mimeType() {
        return mimeType;
    }

    MMTYPE(byte[] intCode) {
        this.mimeType = intCode;
    }
}
