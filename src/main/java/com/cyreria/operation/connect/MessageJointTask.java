/*
 * Rebuilds whole protocol frames from bytes that arrive in arbitrary chunks. Transport code
 * appends bytes with add2Cache into a shared Vector, which also starts a single background thread
 * if none is alive. That thread asks ProtocolDiscernUtil to recognize a frame at the head of the
 * cache, drops bytes to resynchronize on bad input and hands each complete frame to the data
 * listener. init must run first to set the running flag; stopJoint ends the loop and empties the
 * cache. Some 376.2 frames are answered automatically with the current time through ClientManager.
 */
package com.cyreria.operation.connect;

import android.util.Log;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.connect.listener.OnDataListener;
import com.cyreria.operation.frame.get.Framing3762Get;
import com.cyreria.operation.frame.parse.MessageParser645;
import com.cyreria.operation.protocol.ProtocolEnum;
import com.cyreria.operation.protocol.gdw3762.GDW3762;
import com.cyreria.operation.protocol.util.ConvertUtil;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.protocol.util.MessageProtocol;
import com.cyreria.operation.protocol.util.ProtocolDiscernUtil;
import com.cyreria.operation.utils.DateUtils;
import com.cyreria.operation.utils.FileStoreUtils;
import com.cyreria.operation.utils.TimeUtil;
import com.cyreria.operation.utils.ToastUtils;

import java.util.Vector;

/**
 * 消息拼接
 */
public class MessageJointTask {
    private static final String TAG = "JointTask";
    /**
     * Filled by add2Cache on the caller's thread and consumed only from index 0 by the worker
     * thread.
     */
    private Vector<Byte> mPacketCache = new Vector<>();
    /**
     * The worker's loop condition. It stays false until init, so bytes added earlier stay cached
     * and the thread started for them exits at once.
     */
    private boolean isInitialized;
    private JointPacketThread mJointPacket;
    private OnDataListener mDataListener;
    /**
     * 等待后续数据的次数
     */
    private int waitContinueSize;
    /**
     * Counts cache clears by stopJoint; read and changed only while holding mPacketCache.
     */
    private int clearCount;
    public static final boolean PROTOCOL_DISCERN = true;
    private ProtocolEnum mProtocol;

    public void init(ProtocolEnum mProtocolEnum) {
        isInitialized = true;
        mProtocol = mProtocolEnum;
    }

    public void setOnDataListener(OnDataListener listener) {
        this.mDataListener = listener;
    }

    public void setProtocol(ProtocolEnum protocol) {
        mProtocol = protocol;
    }

    /**
     * Starts a worker when none exists or the previous one has ended, for example after stopJoint.
     * While one is alive this does nothing, so each call starts at most one thread.
     */
    public void judgeStartJoint() {
        if (null == mJointPacket) {
            mJointPacket = new JointPacketThread();
            mJointPacket.setName("joint_packet");
            mJointPacket.start();
        }
        if (!mJointPacket.isAlive()) {
            mJointPacket = null;
            mJointPacket = new JointPacketThread();
            mJointPacket.setName("joint_packet");
            mJointPacket.start();
        }
    }

    public void stopJoint() {
        // The worker sees the flag only at its next loop check, which can come after a sleep of up
        // to 300 ms.
        isInitialized = false;
        if (null != mPacketCache) {
            synchronized (mPacketCache) {
                mPacketCache.clear();
                clearCount++;
            }
        }
    }

    public void add2Cache(byte[] data) {
        // Every chunk triggers the thread check, so processing resumes by itself after the worker
        // has stopped, as long as init has set the running flag.
        for (byte b : data) {
            mPacketCache.add(b);
        }
        judgeStartJoint();
    }

    private static class JointHolder {
        /**
         * Created once, on the first getInstance, through JVM class initialization.
         */
        private static final MessageJointTask JOINT_TASK = new MessageJointTask();
    }

    public static MessageJointTask getInstance() {
        return JointHolder.JOINT_TASK;
    }

    private MessageJointTask() {
    }

    private class JointPacketThread extends Thread {
        @Override
        public void run() {
            // Each pass looks only at the head of the cache. With no bytes it sleeps 300 ms. With
            // a start byte other than these three it drops that byte and retries, so junk before a
            // frame is discarded one byte at a time.
            while (isInitialized) {
                if (FrameUtil.isEmpty(mPacketCache)) {
                    TimeUtil.sleep(300);
                    continue;
                }
                byte head = mPacketCache.get(0);
                if (head == 0x68 || head == (byte) 0x96 || head == (byte) 0x97) {
                    MessageProtocol mp;
                    int gen;
                    synchronized (mPacketCache) {
                        gen = clearCount;
                        mp = ProtocolDiscernUtil.discernMessage(mPacketCache);
                    }
                    // When no protocol matches, the whole cache is discarded, not just one byte.
                    if (null == mp) {
                        Log.e(TAG, "discern:null!");
                        mPacketCache.clear();
                        TimeUtil.sleep(300);
                        continue;
                    }

                    Log.i(TAG, mp.toString());
                    int result = mp.getCode();
                    //1 帧数据长度小于最小协议长度，跳出循环继续接收
                    //2 帧数据校验错误，去除一个字节继续循环
                    //3 接收完整帧，返回数据
                    switch (result) {
                        case 1:
                            // An incomplete frame is retried every 30 ms. After 101 incomplete
                            // passes in a row, about 3 s of sleeping, the raw bytes are saved, the
                            // cache is cleared and the user is warned.
                            waitContinueSize++;
                            TimeUtil.sleep(30);
                            if (waitContinueSize > 100) {
                                SplFileCache.saveTranscriberExceptionMsg("clear by length:" + mPacketCache.toString());
                                mPacketCache.clear();
                                ToastUtils.showShort("收到错误帧，数据长度与协议长度不符！");
                                waitContinueSize = 0;
                            }
                            // continue skips the counter reset below, so the count builds up
                            // across passes.
                            continue;
                        case 2:
                            // Dropping only the first byte lets the recognizer find a later start
                            // byte inside the rejected data.
                            synchronized (mPacketCache) {
                                if (gen == clearCount && !mPacketCache.isEmpty()) {
                                    byte b = mPacketCache.remove(0);
                                    Log.e(TAG, "check fail, rmv 0x" + ConvertUtil.byte2HexString(b));
                                }
                            }
                            break;
                        default:
                            byte[] msgCrop = mp.getMsg();
                            String hexString = ConvertUtil.bytes2HexString(msgCrop);
                            //测试log
                            FileStoreUtils.saveSendAndReceiveLog(DateUtils.getcurrentTime() + "----接收", hexString);
                            Log.i(TAG, "rcv: " + mp.getProtocol().name() + ", msg: " + hexString);
                            // The time reply is sent before the frame reaches the listener.
                            if (mp.getProtocol() == ProtocolEnum.PROTOCOL_3762) {
                                timeACK(new GDW3762(msgCrop));
                            }
                            onNewData(mp.getProtocol(), msgCrop);
                            if (msgCrop.length > 0) {
                                // Exactly the frame's length is removed from the front, so a
                                // following frame already cached is kept for the next pass. For
                                // example, a 20-byte frame in a 25-byte cache leaves 5 bytes.
                                synchronized (mPacketCache) {
                                    if (gen == clearCount) {
                                        mPacketCache.subList(0, msgCrop.length).clear();
                                    }
                                }
                            }
                            break;
                    }
                    waitContinueSize = 0;
                } else {
                    byte b = mPacketCache.remove(0);//消息头不对时将每一个字符弹出
                    Log.e(TAG, "s chr no 68|96|97, is 0x" + ConvertUtil.byte2HexString(b));
                }
            }
        }

    }

    /**
     * Replies only to a 376.2 frame with AFN 0x14 and Fn 2, building the answer from the frame's
     * information field and the current time string converted to bytes in reverse order. Catching
     * every exception keeps a malformed frame from ending the worker's loop.
     */
    private void timeACK(GDW3762 msg) {
        try {
            byte afn = msg.getAFN();
            int fn = msg.getDATAS().getFn();
            if (0x14 == afn && 0x02 == fn) {
                byte[] aData = msg.getInformationField();
                String second = TimeUtil.getSecondTimeNoSymbol();
                Log.i(TAG, second);
                byte[] data = Framing3762Get.getDataUnitMsg(aData, ConvertUtil.hexString2BytesReverse(second), afn, fn);
                ClientManager.getManager().sendMsg(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int calculateMsgLength(Vector<Byte> packet, ProtocolEnum protocolEnum) {
        int result = -1;
        if (ProtocolEnum.PROTOCOL_3761 == protocolEnum) {
            if (packet.size() > 2) {
                result = ((((mPacketCache.get(2) & 0xff) << 8 | (mPacketCache.get(1) & 0xff)) >> 2) & 0xffff) + 8;
            }
        } else if (ProtocolEnum.PROTOCOL_3762 == protocolEnum
                || ProtocolEnum.PROTOCOL_TRANSCRIBER == mProtocol) {
            if (packet.size() > 2) {
                result = ConvertUtil.byte2ToInt(packet.get(1), packet.get(2));
            }
        } else if (ProtocolEnum.PROTOCOL_698 == protocolEnum) {
            if (packet.size() > 2) {
                result = (ConvertUtil.byte2ToInt(packet.get(1), packet.get(2)) & (0x3fff)) + 2;
            }
        } else if (ProtocolEnum.PROTOCOL_645 == mProtocol) {
            //68 + address(6) + 68 + 00+ len + data + cs + 16
            if (packet.size() > 9) {
                result = (packet.get(9) & 0xff) + 9 + 3;
            }
        } else if (ProtocolEnum.PROTOCOL_PERIPHERAL == mProtocol) {
            //事件：
            //68 03 72 DD 02 00 00 30 E8 7C 00 D0 07 0F 0C 11 00 10 02 56 16
            //68 03 72 DD 02 00 00 30 E8 7C 00 98 08 0F 0C 11 00 11 03 01 27 9F 12 3E 33 2C 16
            ///下行：
            //A9 01 00 79 DD 46 00 01 68 03 72 DD 02 00 00 30 3B A9 01 01 03 14 00 8B 31 02 00 AD 32 01 03 01 FF 17 0A 63 62 04 CF 16
            //68 03 72 DD 02 00 00 30 0C 69 00 A4 07 0E 0C 0B 06 03 0D 0A 0B 19 59 16
            if (packet.size() > 13) {
                result = ConvertUtil.byte2ToInt(packet.get(12), packet.get(13)) + 20;//+crc1+endCode
            }
            Log.i(TAG, "J-pkt-p - " + result);
        } else if (ProtocolEnum.PROTOCOL_645_M == mProtocol) {
            if (packet.size() > 8) {
                MessageParser645.equalsDataMaker(cropArray(packet, 1, 6),
                        new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                byte cmd = packet.get(8);
                if (0x01 == cmd || 0x02 == cmd || 0x03 == cmd || 0x11 == cmd) {
                    result = 12;
                }
                if (0x12 == cmd) {
                    result = 14;
                }
                if (0x13 == cmd) {
                    result = 18;
                }
            }
        } else if (ProtocolEnum.PROTOCOL_MONITOR == mProtocol) {
            if (packet.size() > 7) {
                result = (ConvertUtil.byte2ToInt(packet.get(6), packet.get(7))) + 10;
            }
        }
        return result;
    }

    /**
     * The listener is read inside the posted lambda, so whichever listener is set when
     * mainRunnable runs it gets the frame; with a null listener the frame is dropped.
     */
    private void onNewData(ProtocolEnum protocolEnum, final byte[] data) {
        SPLApplication.spl().mainRunnable(() -> {
            if (mDataListener != null) {
                mDataListener.onData(protocolEnum, data);
            }
        });
    }

    private byte[] cropArray(Vector<Byte> src, int from, int length) {
        byte[] crop = new byte[length];
        for (int i = 0; i < length; i++) {
            crop[i] = src.get(from + i);
        }
        return crop;
    }

    private byte[] toArray(Vector<Byte> vector, int length) {
        byte[] array = new byte[length];
        for (int i = 0; i < length; i++) {
            array[i] = vector.get(i);
        }
        return array;
    }
}
