/*
 * Builds and parses the version-2 frame: a header byte, two random nonce bytes, a two-byte length,
 * a length-prefixed TLV head, a length-prefixed payload, a tail byte, and an LRC over every byte
 * before it. Sending goes through pack, which fills a new PackageV2Head, and then objectToBytes,
 * which stores the nonce and lays out the bytes. Receiving goes through readChannel, which
 * collects one whole frame from the channel and parks any surplus bytes in ReceiveBuffer, and then
 * bytesToObject, which checks lengths and the LRC and sets head, payload and receivedNonce.
 * transceive repeats these steps until a frame passes verifySequence, then checks the protocol
 * version against getSequence.
 */
package com.quadarix.shengdijiasdk.protocol.packagev2;

import com.zallalin.core.error.ChannelType;
import com.zallalin.core.error.PadException;
import com.zallalin.device.common.Channel;
import com.zallalin.device.common.DeviceException;
import com.zallalin.device.common.ErrorType;
import com.zallalin.device.packagehandler.AbstractPackageHandler;
import com.zallalin.device.packagehandler.PackageV2Handler;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeoutException;

public class PackageV2Codec extends AbstractPackageHandler {
    private PackageV2Head head;
    /**
     * Checked by readChannel between reads. When true, readChannel throws PadException instead of
     * returning a frame.
     */
    private boolean cancelled;
    /**
     * When true, verifySequence accepts only replies that carry the nonce of the last frame this
     * codec built.
     */
    private boolean sequenceCheckEnabled;

    private byte[] payload;

    /**
     * Nonce written into the most recent outgoing frame by objectToBytes. receivedNonce holds
     * bytes 1 and 2 of the last parsed frame.
     */
    private byte[] nonce;
    private byte[] receivedNonce;

    static byte HEADER_TAG = 0x02;
    private static byte TAIL_TAG = 0x03;

    public PackageV2Codec(Channel channel) {
        super(channel);
    }

    /**
     * Total frame size: 11 bytes of framing plus head and payload. A 6-byte head and a 4-byte
     * payload give 21, and frameLength(0, 0) = 11 is the smallest frame bytesToObject accepts.
     */
    private static int frameLength(int headLength, int payloadLength) {
        return 1 // header
                + 2 // nonce
                + 2 // datalen
                + 2 + headLength // head length + head
                + 2 + payloadLength // payload length + payload
                + 1 // tail
                + 1; // lrc
    }

    /**
     * With checking off, every frame passes. With it on, a frame passes only if its nonce equals
     * the one last sent. It fails if nothing has been parsed yet, and if nothing has been sent,
     * nonce is null and Arrays.equals returns false against any received nonce.
     */
    private boolean verifySequence() {
        getClass().getSimpleName();
        String log = "是否判断包序号:" + this.sequenceCheckEnabled;
        if (this.sequenceCheckEnabled) {
            if (this.receivedNonce == null)
                return false;//receivedNonce为对方发给我的数据中的
            return Arrays.equals(this.nonce, this.receivedNonce);
        } else {
            return true;
        }
    }

    public void setHead(PackageV2Head head) {
        this.head = head;
    }

    public void setSequenceCheckEnabled(boolean sequenceCheckEnabled) {
        this.sequenceCheckEnabled = sequenceCheckEnabled;
    }

    @Override
    public void bytesToObject(byte[] data)
            throws IOException {
        if (data.length < frameLength(0, 0)) {
            throw new IOException(MessageFormat.format(
                    "反序列化的数据长度({0})不足", data.length));
        }
        int dataLength = 0;

        // The length field counts both length prefixes plus head and payload, which is the frame
        // size minus 7, so a 21-byte frame must declare 14.
        dataLength = data.length - frameLength(0, 0) + 2 + 2;

        // data length
        int idx = 3;
        // Big-endian read of bytes 3 and 4. The masks keep negative bytes from sign-extending.
        if (dataLength != ((0xff & data[idx++]) * 256 + (0xff & data[idx++]))) {
            throw new IOException(MessageFormat.format(
                    "读取的数据长度({0})和期望的长度{1}不相等.", dataLength,
                    ((0xff & data[idx - 2]) * 256 + (0xff & data[idx - 1]))));
        }

        // nonce
        this.receivedNonce = new byte[2];
        this.receivedNonce[0] = data[1];
        this.receivedNonce[1] = data[2];

        // head length + head
        int headLength = (0xff & data[idx++]) * 256 + (0xff & data[idx++]);
        // idx now points past the head length, at 7. The head must leave room for the 2-byte
        // payload length, the tail and the LRC, so a 21-byte frame allows at most 10 head bytes.
        if (headLength > data.length - idx - 2 - 1 - 1) {
            throw new IOException(MessageFormat.format(
                    "包头长度({0})超出数据长度({1})", headLength, data.length));
        }
        byte[] headData = new byte[headLength];
        System.arraycopy(data, idx, headData, 0, headData.length);
        // A fresh head is made for each frame, so optional fields absent from this frame stay null
        // rather than carrying over. TLV errors surface as RuntimeException, not IOException, so
        // transceive does not convert them to DeviceException.
        this.head = new PackageV2Head(this);
        try {
            this.head.parseTlv(headData);
        } catch (DeviceException e) {
            throw new RuntimeException("消息解析出错", e);
        }
        idx += headData.length;

        // payload length + payload
        int payloadLength = (0xff & data[idx++]) * 256
                + (0xff & data[idx++]);
        // After a 6-byte head, idx is 15 and room must remain for the tail and the LRC, so a
        // 21-byte frame allows at most 4 payload bytes.
        if (payloadLength > data.length - idx - 1 - 1) {
            throw new IOException(MessageFormat.format(
                    "数据体长度({0})超出数据长度({1})", payloadLength, data.length));
        }
        byte[] payloadData = new byte[payloadLength];
        System.arraycopy(data, idx, payloadData, 0, payloadData.length);
        this.payload = payloadData;

        // lrc
        byte lrc1 = data[data.length - 1];
        // The LRC covers every byte except itself, matching what objectToBytes computed. Head,
        // payload and nonce are already stored at this point, so a frame that fails here still
        // overwrites them.
        byte[] lrcData = new byte[data.length - 1];
        System.arraycopy(data, 0, lrcData, 0, lrcData.length);
        byte lrc2 = Converter.Lrc(lrcData);
        if (lrc1 != lrc2) {
            throw new IOException(MessageFormat.format(
                    "", lrc1,
                    lrc2));
        }
    }

    @Override
    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * Reuses the payload last stored by objectToBytes or bytesToObject.
     */
    @Override
    public byte[] transceive(int timeout) throws PadException, DeviceException, TimeoutException {
        return transceive(this.payload, timeout);
    }

    @Override
    public byte[] transceive(byte[] sendData, int timeout) throws PadException, DeviceException, TimeoutException {
        byte[] readData = null;
        // Keeps reading whole frames and drops any whose nonce does not pass verifySequence. A
        // frame that fails to parse ends the loop with a DeviceException of type Data.
        while ((readData == null) || (!verifySequence())) {
            readData = readChannel(timeout);
            try {
                bytesToObject(readData);
            } catch (IOException e) {
                throw new DeviceException(ErrorType.Data, e.getMessage(), e);
            }
        }
        // These checks apply only to the accepted frame: an empty payload, or a head version other
        // than getSequence(), is an error.
        if (getPayload().length == 0)
            throw new DeviceException(ErrorType.Data, "从POS读取数据为空");
        if (this.head.getVersion() != getSequence()) {
            throw new DeviceException(ErrorType.Data, "POS通信协议版本不一致");
        }
        return getPayload();
    }

    public boolean isSequenceCheckEnabled() {
        return this.sequenceCheckEnabled;
    }

    @Override
    protected byte[] readChannel(int timeout)
            throws PadException, DeviceException, TimeoutException {
        ByteBuffer buffer = ByteBuffer.allocate(4096);

        // Bytes left over from the previous call come first. toBytes returns the whole 4096-byte
        // backing array, so the position is reset to the saved position to count only the valid
        // bytes, and then the store is cleared.
        if (ReceiveBuffer.getInstance().hasData()) {
            buffer.put(ReceiveBuffer.getInstance().toBytes());
            buffer.position(ReceiveBuffer.getInstance().position());
            getClass().getSimpleName();
            String cacheLog = "从缓存获取数据+ " + Converter.bytesToHexString(buffer.array());
            ReceiveBuffer.getInstance().clear2();
        } else {
            buffer.put(getChannel().read(timeout));
        }

        // Five bytes cover the start byte, the nonce and the length field read below.
        while (!(buffer.position() >= 5)) {
            buffer.put(getChannel().read(timeout));
        }

        int idx = 0;
        if (buffer.get(idx) != PackageV2Handler.STX) {
            throw new DeviceException(ErrorType.Read, "数据包头字节不正确");
        }
        int dataLength = 0;
        idx = 3;
        dataLength = ((0xff & buffer.get(idx++)) * 256 + (0xff & buffer.get(idx++)));
        getClass().getSimpleName();
        String lengthLog = "dataLength = " + dataLength;
        // 帧长度 = 数据长度 + 5 (包头、随机数、长度) + 1 (包尾) + 1 (LRC)
        int expectedlenth = dataLength + 5 + 1 + 1;
        // Rejects frames too large for the buffer before more is read. Any put that would pass
        // 4096 bytes throws BufferOverflowException.
        if (expectedlenth > buffer.capacity()) {
            throw new DeviceException(ErrorType.Read, "数据包长度超出缓冲区大小");
        }
        getClass().getSimpleName();
        String expectedLog = "expectedlenth = " + expectedlenth;

        int nowLentg = buffer.position();
        getClass().getSimpleName();
        String positionLog = "nowLentg = " + nowLentg;
        // Reads until the whole frame is in the buffer. A single read may bring in more than one
        // frame.
        while (!this.cancelled && buffer.position() < expectedlenth) {
            buffer.put(getChannel().read(timeout));
            nowLentg = buffer.position();
            getClass().getSimpleName();
            MessageFormat.format("当前收到数据{0}，期望收到数据{1}。",
                    buffer.position(), expectedlenth);
        }

        if (this.cancelled)
            throw new PadException(ChannelType.Pad, "用户已从PAD取消");
        buffer.flip();
        byte[] data = new byte[expectedlenth];
        buffer.get(data);

        // Bytes past this frame belong to the next one. With 30 bytes read and a 21-byte frame,
        // compact and flip leave the 9 extra bytes, which go to ReceiveBuffer for the next
        // readChannel call.
        if (expectedlenth < nowLentg) {
            buffer.position(expectedlenth + 0);
            buffer.compact();
            buffer.flip();
            byte[] temp = new byte[buffer.limit() - buffer.position()];
            buffer.get(temp);
            ReceiveBuffer.getInstance().append(temp);
        }
        return data;
    }

    @Override
    public byte[] objectToBytes(byte[] data) {
        // Needs head set beforehand, as pack does through setHead. A null head throws
        // NullPointerException.
        this.payload = data;
        byte[] headBytes = null;
        try {
            headBytes = this.head.toTlvBytes();
        } catch (DeviceException e) {
            throw new RuntimeException("序列化包头出错", e);
        }

        this.nonce = new byte[2];
        // A new random nonce for each frame, which verifySequence later compares replies against.
        new Random().nextBytes(this.nonce);

        int totalLength = frameLength(headBytes.length, data.length);
        ByteBuffer buffer = ByteBuffer.allocate(totalLength);// 最终发给后台的数据
        // header
        buffer.put(HEADER_TAG);

        // nonce
        buffer.put(this.nonce);

        // size
        int size = 2 + headBytes.length + 2 + data.length;

        // ByteBuffer is big-endian by default, matching how bytesToObject and readChannel read
        // these fields. The short casts keep only the low 16 bits of each length.
        buffer.putShort((short) size);
        buffer.putShort((short) headBytes.length);

        // head
        buffer.put(headBytes);

        // payload size
        buffer.putShort((short) data.length);

        // payload
        buffer.put(data);

        // tail
        buffer.put(TAIL_TAG);

        // Rewinds to read back every byte but the last slot, computes the LRC over them, and
        // writes it into that final slot.
        buffer.position(0);
        byte[] toCheckLrcBytes = new byte[totalLength - 1];
        buffer.get(toCheckLrcBytes);
        byte lrc = Converter.Lrc(toCheckLrcBytes);
        buffer.position(totalLength - 1);
        buffer.put(lrc);

        return buffer.array();
    }


    /**
     * Parses a frame already in hand instead of reading the channel. The loop body runs once,
     * because it either stores the frame or throws. Unlike transceive, it applies only the version
     * check, with no nonce or empty-payload check.
     */
    public byte[] receive(byte[] data, int timeoutMillis) throws DeviceException {
        byte[] readData = null;
        while (readData == null) {
            getClass().getSimpleName();
            String log = "" + Converter.bytesToHexString(data);
            try {
                bytesToObject(data);
                readData = data;
            } catch (IOException e) {
                throw new DeviceException(ErrorType.Data, e.getMessage(), e);
            }
        }
        if (this.head.getVersion() != getSequence()) {
            throw new DeviceException(ErrorType.Data, "POS通信协议版本不一致");
        }
        return getPayload();
    }

    @Override
    public void send(byte[] data) throws DeviceException {
        writeChannel(pack(data));
    }

    @Override
    public byte[] pack(byte[] data) {
        // Each packed frame gets a new head carrying the version from getSequence() and encrypt
        // method 0. The other fields are null, and toTlvBytes does not write them.
        PackageV2Head head = new PackageV2Head(this);
        head.setVersion(getSequence());
        head.setEncryptMethod((byte)0x00);
        head.setProjectName(null);
        head.setProjectCode(null);
        head.setProductName((String) null);
        head.setRandomSeed((byte[]) null);
        head.setCipherKeyVersion((String) null);
        setHead(head);
        return objectToBytes(data);
    }
}
