/*
 * Sending side of XModem over a pair of byte streams. send waits for the receiver's opening byte
 * to choose the checksum type. sendDataBlocks then reads the file into a fixed buffer, sendBlock
 * frames and retries each block until ACK, and sendEOT ends the session. Every read goes through
 * readByte, which polls against a Timer. The isTransmitting flag is shared with stopSend, and
 * clearing it makes each loop stop at its next check.
 */
package com.cyreria.operation.ui.bluetooth.peripheral.upgrade.xmodem;

import android.util.Log;

import com.cyreria.operation.SPLApplication;
import com.cyreria.operation.protocol.util.ByteBufferUtil;
import com.cyreria.operation.ui.bluetooth.peripheral.upgrade.listener.OnUpgradeTransmitListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class Modem {

    private static final String TAG = "Modem";

    private static final byte SOH = 1;      // 开始
    private static final byte STX = 2;
    private static final byte EOT = 4;      // 结束
    private static final byte ACK = 6;      // 确认
    private static final byte NAK = 21;     // 不确认
    private static final byte CAN = 24;
    private static final byte ST_C = 67;
    private static final byte CPMEOF = 26;      // 结束

    /**
     * MAXERRORS bounds the NAK or timeout retries for one block. The timeouts are in milliseconds
     * and are passed to Timer.
     */
    private static final int MAXERRORS = 10;
    private static final int SEND_BLOCK_TIMEOUT = 10000;
    private static final int REQUEST_TIMEOUT = 3000;
    private static final int WAIT_FOR_RECEIVER_TIMEOUT = 60000;
    private static final int BLOCK_TIMEOUT = 1000;

    private InputStream inputStream;
    private OutputStream outputStream;
    private final byte[] shortBlockBuffer;
    private final byte[] longBlockBuffer;
    private volatile boolean isTransmitting;
    private OnUpgradeTransmitListener mTransmitListener;

    public Modem(InputStream is, OutputStream os) {
        this.inputStream = is;
        this.outputStream = os;
        this.isTransmitting = false;
        this.shortBlockBuffer = new byte[128];
        this.longBlockBuffer = new byte[1024];
    }

    protected void setOnTransmitListener(OnUpgradeTransmitListener l) {
        this.mTransmitListener = l;
    }

    /**
     * Ignores any byte other than NAK or ST_C. NAK returns false and selects CRC8, ST_C returns
     * true and selects CRC16. When the timer expires, this becomes an IOException whose message
     * UpgradeSendTask matches.
     */
    protected boolean waitReceiverRequest(Timer timer) throws IOException {
        try {
            byte response;
            while (true) {
                response = readByte(timer);
                if (response == NAK) {
                    return false;
                } else if (response == ST_C) {
                    return true;
                }
            }
        } catch (TimeoutException ex) {
            throw new IOException("Timeout waiting for receiver");
        }
    }

    /**
     * Sets isTransmitting before waiting, so stopSend can cancel even during the up to 60-second
     * wait for the receiver. The try-with-resources closes the file on every path. The buffer
     * length chosen here later decides between STX and SOH.
     */
    protected void send(File file, boolean longBlocks) throws IOException {
        this.isTransmitting = true;
        try (DataInputStream instream = new DataInputStream(new FileInputStream(file))) {
            boolean startWithC = this.waitReceiverRequest(new Timer(WAIT_FOR_RECEIVER_TIMEOUT).start());
            CRC crc;
            if (startWithC) {
                crc = new CRC16();
            } else {
                crc = new CRC8();
            }

            byte[] buffer = longBlocks ? new byte[1024] : new byte[128];
            sendDataBlocks(instream, 0x01, crc, buffer);
            // Skips EOT when stopSend cleared the flag mid-transfer, because the CAN bytes have
            // already been sent.
            if (this.isTransmitting) {
                sendEOT();
            }
        }
    }

    /**
     * Sends two CAN bytes, then in finally clears isTransmitting and posts onStopTransmit even if
     * the write failed. Does nothing when no transfer is running.
     */
    public void stopSend() {
        if (!this.isTransmitting) return;
        try {
            interruptTransmission();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            this.isTransmitting = false;
            if (this.mTransmitListener != null)
                SPLApplication.spl().mainRunnable(() -> mTransmitListener.onStopTransmit());
        }
    }

    public boolean inTransmitting() {
        return this.isTransmitting;
    }

    /**
     * block keeps counting as an int, but sendBlock masks it to one byte, so block 256 goes out as
     * 0 and block 257 as 1. onStartTransmit fires only before the first block. A short final read
     * is passed on as bytesRead so that sendBlock can pad it.
     */
    protected void sendDataBlocks(DataInputStream instream, int block, CRC crc, byte[] buffer) throws IOException {
        int bytesRead;
        while ((bytesRead = instream.read(buffer)) != -1) {
            if (!this.isTransmitting) {
                return;
            }
            if (this.mTransmitListener != null && block == 0x01) {
                SPLApplication.spl().mainRunnable(() -> mTransmitListener.onStartTransmit());
            }
            sendBlock(block++, buffer, bytesRead, crc);
            shortSleep();
        }
    }

    /**
     * Tries EOT up to five times, restarting a 300 ms window on each try. ACK completes the
     * transfer and CAN aborts with "Transmission terminated". Any other byte or a timeout moves on
     * to the next try.
     */
    protected void sendEOT() throws IOException {
        Timer timer = new Timer(300);

        for (int count = 0; count < 5; count++) {
            this.sendByte(EOT);
            try {
                byte answer = readByte(timer.start());
                if (answer == ACK) {
                    if (mTransmitListener != null)
                        SPLApplication.spl().mainRunnable(() -> mTransmitListener.onTransmitComplete());
                    return;
                } else if (answer == CAN) {
                    throw new IOException("Transmission terminated");
                }
            } catch (TimeoutException ex) {
            }
        }
        if (mTransmitListener != null)
            SPLApplication.spl().mainRunnable(() -> mTransmitListener.onTransmitComplete());
    }

    /**
     * Pads the unused tail of the buffer with CPMEOF, so a 700-byte read in a 1024-byte buffer
     * fills indexes 700..1023. Each attempt restarts the 10-second timer and rebuilds the whole
     * frame. A NAK or a timeout counts one error and resends the frame. After MAXERRORS errors, or
     * once isTransmitting is cleared, control falls through to the "Too many errors" exception.
     */
    protected void sendBlock(int blockNo, byte[] buffer, int size, CRC crc) throws IOException {
        Timer timer = new Timer(SEND_BLOCK_TIMEOUT);
        if (size < buffer.length) {
            for (int i = size; i < buffer.length; i++) {
                buffer[i] = CPMEOF;
            }
        }

        for (int count = 0; count < MAXERRORS && this.isTransmitting; ) {
            timer.start();
            ByteBuffer bb = ByteBufferUtil.getByteBuffer(3 + buffer.length + crc.getCRCLength());
            if (buffer.length == 1024) {
                bb.put(STX);
            } else {
                bb.put(SOH);
            }
            bb.put((byte) (blockNo & 0xFF));
            // The complement byte lets the receiver check the block number: for blockNo 1, ~1 &
            // 0xFF gives 0xFE.
            bb.put((byte) (~blockNo & 0xFF));
            bb.put(buffer);
            bb.put(getCrcBytes(buffer, crc));

            // sendSize is the full frame length that onTransmitProgress reports, for example 3 +
            // 1024 + 2 = 1029 with a two-byte CRC.
            int sendSize = this.write(bb.array());
            while (this.isTransmitting) {
                try {
                    byte answer = readByte(timer);
                    if (answer == ACK) {
                        if (mTransmitListener != null)
                            SPLApplication.spl().mainRunnable(() -> mTransmitListener.onTransmitProgress(blockNo, sendSize));
                        return;
                    }
                    if (answer == NAK) {
                        count++;
                        break;
                    } else if (answer == CAN) {
                        throw new IOException("Transmission terminated");
                    }
                } catch (TimeoutException ex) {
                    count++;
                    break;
                }
            }
        }
        throw new IOException("Too many errors caught, abandoning transfer");
    }

    /**
     * Lays the CRC value out big-endian in getCRCLength() bytes. With length 2 and value 0x1234, i
     * = 0 puts 0x34 at index 1 and i = 1 puts 0x12 at index 0.
     */
    private byte[] getCrcBytes(byte[] buffer, CRC crc) {
        byte[] temp = new byte[crc.getCRCLength()];
        long value = crc.calcCRC(buffer);
        for (int i = 0; i < crc.getCRCLength(); i++) {
            temp[crc.getCRCLength() - i - 1] = (byte) (value >> (8 * i) & 0xFFL);
        }
        return temp;
    }

    private void writeCRC(byte[] buffer, CRC crc) throws IOException {
        byte[] temp = new byte[crc.getCRCLength()];
        long code = crc.calcCRC(buffer);
        for (int i = 0; i < crc.getCRCLength(); i++) {
            temp[crc.getCRCLength() - i - 1] = (byte) (code >> (8 * i) & 0xFFL);
        }
        this.write(temp);
    }

    /**
     * 写入数据
     *
     * @param buffer 需要写的数据的缓冲区
     * @return 返回写的数据长度
     * @throws IOException
     */
    private synchronized int write(byte[] buffer) throws IOException {
        outputStream.write(buffer);
        outputStream.flush();
        return buffer.length;
    }

    protected synchronized void sendByte(byte b) throws IOException {
        outputStream.write(b);
        outputStream.flush();

        Log.i("X-Modem", "send size: 1, b");
    }

    private void shortSleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ex) {
            try {
                interruptTransmission();
            } catch (IOException ex1) {
            }
            throw new RuntimeException("Transmission was interrupted", ex);
        }
    }

    /**
     * Two consecutive CAN bytes tell the receiver to cancel the transfer.
     */
    protected synchronized void interruptTransmission() throws IOException {
        this.sendByte(CAN);
        this.sendByte(CAN);
    }

    /**
     * Polls available() every 10 ms until a byte arrives or the timer expires, so callers must
     * start the timer first. Each byte read is also posted to onReceiveData.
     */
    private byte readByte(Timer timer) throws IOException, TimeoutException {
        while ((inputStream.available() == 0)) {
            if (timer.isExpired()) {
                throw new TimeoutException();
            }
            this.shortSleep();
        }
        int b = inputStream.read();
        if (mTransmitListener != null)
            SPLApplication.spl().mainRunnable(() -> mTransmitListener.onReceiveData((byte) b));
        return (byte) b;
    }

    class RepeatedBlockException extends Exception {
    }

    class InvalidBlockException extends Exception {
    }

    class SynchronizationLostException extends Exception {
    }

}
