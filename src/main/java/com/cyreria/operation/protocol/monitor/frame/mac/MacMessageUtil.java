/*
 * Turns the payload of a MAC frame into a typed message object, choosing the class from the MSDU
 * type in the frame head and, for some types, from a code inside the payload. getFrameMsg is the
 * only public entry point. It sends type 0 to getNetworkManageFrame and type 0x30 to
 * getApplicationLayerFrame, and wraps every other type directly. Both helpers test candidate codes
 * one after another with FrameUtil.mmtypeEquals and return on the first match. When no code
 * matches, they fall back to a reserved class, so an unknown code still yields an object. The
 * class holds no state, so concurrent calls share nothing.
 */
package com.cyreria.operation.protocol.monitor.frame.mac;

import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.ActionReport;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.ActiveConcurrentReadingCourts;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.ActiveReadingCourts;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.ApplicationLayerReserved;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.AuthenticationSecurity;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.CommunicationTest;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.ConfirmDeny;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.CourtsDiscern;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.MessageId;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.QueryIdInformation;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.SiteInformationQuery;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.SubnodeActiveRegisterLaunch;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.SubnodeActiveRegisterQuery;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.SubnodeActiveRegisterStop;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.Timing;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.TransferFileData;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.TransferFileDataReplaceLocalBroadcast;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.UpgradeExecute;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.UpgradeStart;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.UpgradeStateQuery;
import com.cyreria.operation.protocol.monitor.frame.mac.applicationLayer.UpgradeStop;
import com.cyreria.operation.protocol.monitor.frame.mac.dataLinkLayer.DataLinkLayerToBeExtendMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.ip.IpMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMTYPE;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeAssocCnf;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeAssocGatherInd;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeAssocReq;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeChangeProxyBitMapCnf;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeChangeProxyCnf;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeChangeProxyReq;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeDiagnose;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeDiscoverNodeList;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeHeartBeatCheck;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeLeaveInd;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeLinkConfirmRequest;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeLinkConfirmResponse;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeNetworkConflictReport;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeReserved;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeRouteAck;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeRouteError;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeRouteReply;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeRouteRequest;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeSuccessRateReport;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeZeroCrossNTBCollectInd;
import com.cyreria.operation.protocol.monitor.frame.mac.manage.MMeZeroCrossNTBReport;
import com.cyreria.operation.protocol.monitor.frame.mac.none.NullMessage;
import com.cyreria.operation.protocol.monitor.frame.mac.toExtend.ToBeExtendMessage;
import com.cyreria.operation.protocol.util.FrameUtil;

import java.util.Arrays;

/**
 * Static-only dispatcher; it is never instantiated and keeps no fields.
 */
public class MacMessageUtil {
    /**
     * Returns one of four outcomes: a typed message, a reserved or to-be-extended wrapper, a
     * NullMessage built with null when the payload is too short to hold its code, or plain null
     * (see the type 0 branch). Callers therefore have to handle both NullMessage and null.
     */
    public static IFrame getFrameMsg(MacFrameHead macFrameHead, byte[] macMessagetByte) {
        IFrame msg;
        // The type is held as an int and compared against byte-cast constants. Those constants are
        // all non-negative, so each cast leaves its value unchanged: (byte) 0x30 is still 48. Any
        // value outside 0 to 49, including a negative one, falls through to ToBeExtendMessage in
        // the final else.
        int messageTypes = macFrameHead.msduType();
        if (messageTypes == (byte) 0x00) {
            // A management payload needs at least its two-byte code. Exactly two bytes passes this
            // check but then hits the length-3 test in getNetworkManageFrame, so a two-byte
            // payload makes this method return null rather than a NullMessage.
            if (FrameUtil.isEmpty(macMessagetByte) || macMessagetByte.length < 2) {
                return new NullMessage(null);
            }
            // The management code is the first two payload bytes. For payload {a, b, c, d},
            // networkCodes is {a, b}.
            byte[] networkCodes = Arrays.copyOfRange(macMessagetByte, 0, 2);
            // The full payload goes down with the code so the helper can cut off the body itself.
            msg = getNetworkManageFrame(networkCodes, macMessagetByte);
        } else if (messageTypes >= (byte) 0x01 && messageTypes <= (byte) 0x2F) {
            //为数据链路层预留1~47
            msg = new DataLinkLayerToBeExtendMessage(macMessagetByte);
        } else if ((byte) 0x30 == messageTypes) {
            //48为应用层交互
            if (FrameUtil.isEmpty(macMessagetByte) || macMessagetByte.length < 3) {
                return new NullMessage(null);
            }
            // For application frames the message id sits at bytes 1 and 2, and byte 0 is skipped.
            // For payload {x, m1, m2, ...}, messageId is {m1, m2}. The length check just above
            // guarantees that index 2 exists.
            byte[] messageId = Arrays.copyOfRange(macMessagetByte, 1, 3);
            // Unlike the management path, the application constructors receive the whole payload,
            // id bytes included.
            msg = getApplicationLayerFrame(messageId, macMessagetByte);
        } else if ((byte) 0x31 == messageTypes) {
          //49为IP报文
            msg = new IpMessage(macMessagetByte);
        } else {
//          other的情况,则返回待扩展的类型如50~255位待扩展的业务预留。
            msg = new ToBeExtendMessage(macMessagetByte);
        }
        // Reached by every branch that builds a message. Only the two short-payload guards return
        // early.
        return msg;
    }


    /**
     * Picks the management message class by comparing the two-byte code against each MMTYPE
     * constant in turn. The first match wins, so if two constants ever shared a code, the earlier
     * test would take it. Payloads shorter than three bytes return null.
     */
    private static IFrame getNetworkManageFrame(byte[] networkCodes, byte[] bytes) {
        // Requires at least one byte of body after the two code bytes. The caller only checks for
        // two bytes, so this is the test that catches a payload of exactly two.
        if (bytes.length < 3) {
            return null;
        }
        // The body excludes the code. Payload {a, b, c, d, e} gives managemsg {c, d, e}, and every
        // management class below, MMeReserved included, receives only that body.
        byte[] managemsg = Arrays.copyOfRange(bytes, 2, bytes.length);
        //报文前2个字节标示了报文类型
        //networkCodes为网络管理报文的前2个字节，后面类似做法一样
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeAssocReq.mimeType(), networkCodes)) {
            return new MMeAssocReq(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeAssocCnf.mimeType(), networkCodes)) {
            return new MMeAssocCnf(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeAssocGatherInd.mimeType(), networkCodes)) {
            return new MMeAssocGatherInd(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeChangeProxyReq.mimeType(), networkCodes)) {
            return new MMeChangeProxyReq(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeChangeProxyCnf.mimeType(), networkCodes)) {
            return new MMeChangeProxyCnf(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeChangeProxyBitMapCnf.mimeType(), networkCodes)) {
            return new MMeChangeProxyBitMapCnf(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeLeaveInd.mimeType(), networkCodes)) {
            return new MMeLeaveInd(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeHeartBeatCheck.mimeType(), networkCodes)) {
            return new MMeHeartBeatCheck(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeDiscoverNodeList.mimeType(), networkCodes)) {
            return new MMeDiscoverNodeList(managemsg);
        }

        if (FrameUtil.mmtypeEquals(MMTYPE.MMeSuccessRateReport.mimeType(), networkCodes)) {
            return new MMeSuccessRateReport(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeNetworkConflictReport.mimeType(), networkCodes)) {
            return new MMeNetworkConflictReport(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeZeroCrossNTBCollectInd.mimeType(), networkCodes)) {
            return new MMeZeroCrossNTBCollectInd(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeZeroCrossNTBReport.mimeType(), networkCodes)) {
            return new MMeZeroCrossNTBReport(managemsg);
        }
        // The constant MMTYPE.MMeNetworkDiagnose maps to the class MMeDiagnose, so the names of
        // the constant and the class differ here.
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeNetworkDiagnose.mimeType(), networkCodes)) {
            return new MMeDiagnose(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeRouteRequest.mimeType(), networkCodes)) {
            return new MMeRouteRequest(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeRouteReply.mimeType(), networkCodes)) {
            return new MMeRouteReply(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeRouteError.mimeType(), networkCodes)) {
            return new MMeRouteError(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeRouteAck.mimeType(), networkCodes)) {
            return new MMeRouteAck(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeLinkConfirmRequest.mimeType(), networkCodes)) {
            return new MMeLinkConfirmRequest(managemsg);
        }
        if (FrameUtil.mmtypeEquals(MMTYPE.MMeLinkConfirmResponse.mimeType(), networkCodes)) {
            return new MMeLinkConfirmResponse(managemsg);
        }

        //未定义的类型,返回MMeReserved类
        return new MMeReserved(managemsg);
    }

    /**
     * Picks the application-layer class by comparing the two-byte id against each MessageId
     * constant, first match wins. Unmatched ids become ApplicationLayerReserved, and every
     * constructor receives the untrimmed payload.
     */
    private static IFrame getApplicationLayerFrame(byte[] messageId, byte[] macMessagetByte) {
        // getFrameMsg already ensures at least three bytes before calling, so from that path this
        // null return is never reached. It matters only if another caller is added.
        if (macMessagetByte.length < 3) {
            return null;
        }
        // Each test uses FrameUtil.mmtypeEquals against messageId. To add a message type, insert
        // its test before the ApplicationLayerReserved fallback at the end.
        if (FrameUtil.mmtypeEquals(MessageId.IdActiveReadingCourts.id(), messageId)) {
            return new ActiveReadingCourts(macMessagetByte);
        }
        // IdActiveReadingRouter builds the same ActiveReadingCourts class as
        // IdActiveReadingCourts, so the two ids share one parser.
        if (FrameUtil.mmtypeEquals(MessageId.IdActiveReadingRouter.id(), messageId)) {
            return new ActiveReadingCourts(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdActiveConcurrentReadingRouter.id(), messageId)) {
            return new ActiveConcurrentReadingCourts(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdTiming.id(), messageId)) {
            return new Timing(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdCommunicationTest.id(), messageId)) {
            return new CommunicationTest(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdActionReport.id(), messageId)) {
            return new ActionReport(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdSubnodeActionRegisterQuery.id(), messageId)) {
            return new SubnodeActiveRegisterQuery(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdSubnodeActionRegisterLaunch.id(), messageId)) {
            return new SubnodeActiveRegisterLaunch(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdSubnodeActionRegisterStop.id(), messageId)) {
            return new SubnodeActiveRegisterStop(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdConfirmDeny.id(), messageId)) {
            return new ConfirmDeny(macMessagetByte);
        }
        // IdDataCollection shares the ActiveConcurrentReadingCourts class with
        // IdActiveConcurrentReadingRouter. Code that needs to tell the two apart must read the id
        // bytes again, since the class alone does not show which id matched.
        if (FrameUtil.mmtypeEquals(MessageId.IdDataCollection.id(), messageId)) {
            return new ActiveConcurrentReadingCourts(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdUpgradeStart.id(), messageId)) {
            return new UpgradeStart(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdUpgradeStop.id(), messageId)) {
            return new UpgradeStop(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdTransferFileData.id(), messageId)) {
            return new TransferFileData(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdTransferFileDataReplaceLocalBroadcast.id(), messageId)) {
            return new TransferFileDataReplaceLocalBroadcast(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdSiteUpgradeStateQuery.id(), messageId)) {
            return new UpgradeStateQuery(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdUpgradeExecute.id(), messageId)) {
            return new UpgradeExecute(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdSiteInformationQuery.id(), messageId)) {
            return new SiteInformationQuery(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdAuthenticationSecurity.id(), messageId)) {
            return new AuthenticationSecurity(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdCourtsDiscern.id(), messageId)) {
            return new CourtsDiscern(macMessagetByte);
        }
        if (FrameUtil.mmtypeEquals(MessageId.IdIdInformation.id(), messageId)) {
            return new QueryIdInformation(macMessagetByte);
        }
        
	    //待扩展的情况
        return new ApplicationLayerReserved(macMessagetByte);
    }

    /**
     * The private constructor blocks instantiation, so all use goes through the static methods.
     */
    private MacMessageUtil() {

    }
}
