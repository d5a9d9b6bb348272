/*
 * Frames outgoing payloads for a POS device and reads back the matching reply. buildPacket fills a
 * fresh PackageV2Head, encode serializes it as TLV and wraps it with STX, a two-byte random,
 * big-endian lengths, ETX and an LRC, and send writes the result. exchange then reads whole frames
 * via readChannel and parses each one into head, payload and echoed random. It keeps reading until
 * the echo equals the random from the last encode, so send must come before exchange.
 */
package com.zallalin.device.packagehandler;

import com.zallalin.common.pad.ChannelType;
import com.zallalin.common.pad.PadException;
import com.zallalin.device.core.Channel;
import com.zallalin.device.core.DeviceException;
import com.zallalin.device.core.ErrorType;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeoutException;

/**
 * 报文格式：
 * STX|Rand Num|FL|TL|Tag Data|DL|Data|ETX|Check sum
 * Tag Data(参数区)为TLV格式，Check sum为STX至ETX的LRC校验码
 */
public class PackageV2Handler extends AbstractPackageHandler
{
	private static byte ETX = 3;
	public static byte STX = 2;
	private PackageV2Head head;
	private byte[] random;
	private byte[] payload;
	private byte[] echoedRandom;
	private boolean cancelled;

	public PackageV2Handler(Channel channel)
	{
		super(channel);
	}

	public void setHead(PackageV2Head head)
	{
		this.head = head;
	}

	/**
	 * Total frame size is 11 bytes of fixed fields plus the tag data and payload. For example, 10
	 * bytes of TLV and 5 of data give 26.
	 */
	private static int frameLength(int headLength, int payloadLength)
	{
		int frameLength = 1// STX
				+ 2 // Rand Num
				+ 2 // FL
				+ 2 // TL
				+ headLength // Tag Data
				+ 2 // DL
				+ payloadLength// Data
				+ 1 // ETX
				+ 1; // Check sum
		return frameLength;
	}

	@Override
	public void parse(byte[] data) throws IOException
	{
		if (data.length < frameLength(0, 0))
		{
			throw new IOException(MessageFormat.format("反序列化的数据长度({0})不足", data.length));
		}

		// FL counts TL, tag data, DL and data, which is the frame minus STX, random, FL, ETX and
		// checksum (7 bytes). A 26-byte frame must therefore carry FL = 19.
		int length2 = data.length - frameLength(0, 0) + 2 + 2;
		int length = (data[3] & 0x000000ff) * 256 + (data[4] & 0x000000ff);
		if (length != length2)
		{
			throw new IOException(MessageFormat.format("读取的数据长度({0})和期望的长度{1}不相等.", length2, length));
		}
		// 读取随机数
		echoedRandom = new byte[2];
		// From here on, echoedRandom, head and payload are replaced even if a later length or
		// checksum test throws.
		echoedRandom[0] = data[1];
		echoedRandom[1] = data[2];

		// 读取TLV头
		int tlvLength = (data[5] & 0x000000ff) * 256 + (data[6] & 0x000000ff);
		if (tlvLength > data.length - frameLength(0, 0))
		{
			throw new IOException(MessageFormat.format("参数区长度({0})超出数据包长度({1})", tlvLength, data.length));
		}
		byte[] tlvData = new byte[tlvLength];
		System.arraycopy(data, 7, tlvData, 0, tlvLength);

		// A head parse failure escapes as an unchecked exception. It does not go through the
		// IOException path that exchange turns into a DeviceException.
		head = new PackageV2Head(this);
		try
		{
			head.parseTlv(tlvData);
		}
		catch (DeviceException e)
		{
			throw new RuntimeException("消息解析出错", e);
		}
		// 读取数据区
		int payloadLength = (data[7 + tlvLength] & 0x000000ff) * 256 + (data[7 + tlvLength + 1] & 0x000000ff);
		if (payloadLength > data.length - frameLength(tlvLength, 0))
		{
			throw new IOException(MessageFormat.format("数据区长度({0})超出数据包长度({1})", payloadLength, data.length));
		}
		byte[] payload = new byte[payloadLength];
		System.arraycopy(data, 7 + tlvLength + 2, payload, 0, payloadLength);
		this.payload = payload;
		// 验证校验码
		byte checksum = data[data.length - 1];
		// The LRC over every byte except the last, which is STX through ETX, must equal the
		// trailing byte.
		byte[] data1 = new byte[data.length - 1];
		System.arraycopy(data, 0, data1, 0, data.length - 1);
		byte checksum2 = Converter.Lrc(data1);
		if (checksum != checksum2)
		{
			throw new IOException(MessageFormat.format("", checksum, checksum2));
		}
	}

	/**
	 * 获取实体数据
	 * 
	 * @return
	 */
	@Override
	public byte[] getPayload()
	{
		return payload;
	}

	/**
	 * 以当前实体数据执行交互
	 * 
	 * @throws PadException
	 * @throws DeviceException
	 * @throws TimeoutException
	 */
	public byte[] read(int timeout) throws PadException, DeviceException, TimeoutException
	{
		// exchange only reads, so the request must already have been sent. That send also set the
		// random the reply has to echo.
		return exchange(payload, timeout);
	}

	@Override
	public byte[] exchange(byte[] data, int timeout) throws PadException, DeviceException, TimeoutException
	{
		byte[] receive = null; // 接收到的消息
		// Reads and parses frames until one echoes the random from the last encode. Frames
		// carrying any other random are parsed and then dropped. A parse failure ends the loop as
		// a DeviceException of type Data.
		while (true)
		{
			// 判断是否有数据返回
			if (receive != null)
			{
				// 随机数匹配上为正确的帧
				if (randomMatches())
				{
					break;
				}
			}
			receive = readChannel(timeout);
			try
			{
				parse(receive);
			} catch (IOException e)
			{
				throw new DeviceException(ErrorType.Data, e.getMessage(), e);
			}
		}
		getClass().getSimpleName();
		String message = "" + Converter.bytesToHexString(receive);

		// These checks run only on the matched frame. An empty payload is rejected, and so is a
		// header version that differs from the sequence number.
		if (getPayload().length == 0)
		{
			String s = "从POS读取数据为空";
			throw new DeviceException(ErrorType.Data, s);
		}
		if (head.getVersion() != getSequence())
		{
			throw new DeviceException(ErrorType.Data, "POS通信协议版本不一致");
		}

		return getPayload();
	}

	/**
	 * 校验随机数
	 * 
	 * @return
	 */
	private boolean randomMatches()
	{
		if (echoedRandom == null)
			return false;
		return Arrays.equals(random, echoedRandom);
	}

	/**
	 * 实际执行读数据操作
	 * 
	 * @throws DeviceException
	 * @throws PadException
	 * @throws TimeoutException
	 */
	@Override
	protected byte[] readChannel(int timeout) throws PadException, DeviceException,
			TimeoutException
	{
		// Assembles one frame from channel chunks of any size inside a 4096-byte buffer. A chunk
		// that would overflow the buffer is refused.
		ByteBuffer buffer = ByteBuffer.allocate(4096);
		// 读头部
		byte[] head = getChannel().read(timeout);
		append(buffer, head); // STX
		// 读包长度
		while (buffer.position() < 1 + 2 + 2)
		{
			append(buffer, getChannel().read(timeout));
		}
		if (buffer.get(0) != STX)
		{
			throw new DeviceException(ErrorType.Read, "数据包头字节不正确");
		}
		int contentLength = (buffer.get(3) & 0x000000ff) * 256 + (buffer.get(4) & 0x000000ff)// FL
				+ 5 // STX, Rand Num, FL
				+ 1 // ETX
				+ 1; // Check sum
		while (true && !cancelled)
		{
			// 判断是否已经读到最后
			if (buffer.position() >= contentLength)
			{
				break;
			}
			append(buffer, getChannel().read(timeout));
			getClass().getSimpleName();
			MessageFormat.format("当前收到数据{0}，期望收到数据{1}。", buffer.position(), contentLength);
		}
		if (cancelled)
		{
			throw new PadException(ChannelType.Pad, "用户已从PAD取消");
		}
		// 转换缓存
		((Buffer) buffer).flip();
		// Only the first contentLength bytes are returned. Any extra bytes from the last chunk are
		// not kept.
		byte[] packet = new byte[contentLength];
		buffer.get(packet);
		return packet;
	}

	private static void append(ByteBuffer buffer, byte[] chunk) throws DeviceException
	{
		if (chunk.length > buffer.remaining())
		{
			throw new DeviceException(ErrorType.Read, "数据包长度超出缓存大小");
		}
		buffer.put(chunk);
	}

	/**
	 * 编码数据
	 */
	@Override
	public byte[] encode(byte[] data)
	{
		// The outgoing data becomes the current payload. head must already be set, as buildPacket
		// does.
		payload = data;
		byte[] tlvData;
		try
		{
			tlvData = head.serialize();
		}
		catch (DeviceException e)
		{
			throw new RuntimeException("序列化包头出错", e);
		}
		// Each frame gets a new two-byte random, and exchange accepts only a reply that echoes it.
		random = new byte[2];
		Random random = new Random();
		random.nextBytes(this.random);

		int frameLength = frameLength(tlvData.length, data.length);

		ByteBuffer buffer = ByteBuffer.allocate(frameLength);
		buffer.put(STX);
		buffer.put(this.random);
		// ByteBuffer writes the shorts big-endian, which matches how parse reads them. For
		// example, 10 bytes of TLV and 5 of data give FL = 19.
		int totalLength = tlvData.length + 2 + 2 + data.length;
		buffer.putShort((short) totalLength);
		buffer.putShort((short) tlvData.length);
		buffer.put(tlvData);
		buffer.putShort((short) data.length);
		buffer.put(data);
		buffer.put(ETX);
		((Buffer) buffer).position(0);
		// Reads back everything before the checksum slot to compute the LRC, then writes the LRC
		// into the last byte.
		byte[] bytesForLrc = new byte[frameLength - 1];
		buffer.get(bytesForLrc);
		byte lrc = Converter.Lrc(bytesForLrc);
		((Buffer) buffer).position(frameLength - 1);
		buffer.put(lrc);

		byte[] frameContent = buffer.array();
		return frameContent;
	}

	/**
	 * 发送数据
	 * 
	 * @throws DeviceException
	 */
	@Override
	public void send(byte[] data) throws DeviceException
	{
		writeChannel(buildPacket(data));
	}

	@Override
	public byte[] buildPacket(byte[] data)
	{
		// Builds a fresh header on every call: version from the sequence number, no encryption,
		// fixed project name and code, and an empty product name. The random seed and key version
		// are null, so serialize omits them.
		PackageV2Head head = new PackageV2Head(this);
		head.setVersion(getSequence()); // 版本号
		byte encryptMethod = 0;
		head.setEncryptMethod(encryptMethod);
		head.setProjectName("SampleProject"); // 客户名
		head.setProjectCode("00"); // 客户代码
		head.setProductName(""); // 产品名
		head.setRandomSeed((byte[]) null); // 随机数种子
		head.setCipherKeyVersion((String) null); // 密钥版本
		setHead(head);
		byte[] buffer = encode(data);
		getClass().getSimpleName();
		String message = "" + Converter.bytesToHexString(buffer);

		return buffer;
	}
}
