/*
 * Builds and parses frames laid out as STX, type, big-endian 2-byte number, big-endian 2-byte
 * length, data, LRC, and an ETX or ETB terminator. The byte-array constructor parses into the
 * fields and keeps the result code for GetLastError. The building constructor fills the fields and
 * packData. The LRC is the XOR of every byte from type through data, so it can be checked by
 * XORing through the LRC byte and expecting zero.
 */
package com.teltalor.het.link;

/**
 * 封装一个包的协议.
 */
public class CommPackage
{
	// Frame Const
	public final static byte STX = (byte) 2;
	public final static byte ETX = (byte) 3;
	public final static byte ETB = (byte) 23;

	public final static byte MESSAGE = (byte) 77;
	public final static byte NAK = (byte) 78;
	public final static byte DATA = (byte) 68;
	public final static byte CANCEL = (byte) 67;
	public final static byte ACK = (byte) 65;
	public final static byte PARAMATER = (byte) 80;
	public final static byte SHUTDOWN = (byte) 83;
	public final static byte[] COMMPACKTYPE = new byte[]
	{
		ACK, NAK, DATA, PARAMATER, CANCEL, SHUTDOWN, MESSAGE
	};

	public final static int FRAME_SUCCESS = 0x00;

	public final static int FRAME_STX_ERROR = -1;
	public final static int FRAME_LENGTH_ERROR = -2;
	public final static int FRAME_TYPE_ERROR = -3;
	public final static int FRAME_LRC_ERROR = -4;
	public final static int FRAME_ETX_ERROR = -5;

	public final static int FRAME_IGNORE_ERROR = -6;
	public final static int FRAME_NUMBER_ERROR = -7;
	public static final int FRAME_PROTOCOL_ERROR = -8;
	public static final int FRAME_DATA_ERROR = -9;
	public static final int FRAME_NOT_OVER = -10;
	public static final int FRAME_REPEAT = -11;

	// static const error define
	public final static int BIT_LENGTH_ERROR = -6;
	public final static int BIT_INVAILEDCHAR_ERROR = -7;
	public static final int BIT_STX_ERROR = -8;
	public static final int BIT_LRC_ERROR = -9;
	public static final int BIT_ETX_ERROR = -10;
	public static final int BIT_INVALID_DATA = -11;

	private byte frameSTX = STX;
	private byte frameType;
	private short frameNumber;
	private int frameLength;
	private byte[] frameData;
	private byte frameLRC;
	private byte frameETX;

	private byte[] packData;
	private int mError;

	public CommPackage()
	{
		mError = 0;
		frameSTX = STX;
		frameETX = 0;
		frameNumber = 0;
		frameLength = 0;
		frameType = 0;
		frameLRC = 0;
		frameData = null;
		packData = null;
	}

	public CommPackage(byte[] data)
	{
		mError = 0;
		frameSTX = STX;
		frameETX = 0;
		frameNumber = 0;
		frameLength = 0;
		frameType = 0;
		frameLRC = 0;
		frameData = null;
		packData = null;

		// Parse errors are kept in mError rather than thrown. packData stays null here, so
		// rePackData is needed to get bytes from a parsed package.
		mError = analyseCommData(data);
	}

	public int GetLastError()
	{
		return mError;
	}

	public CommPackage(byte[] pdata, byte ftype, short number, boolean checkType)
	{
		mError = 0;
		createCommPack(pdata, ftype, number, checkType);
	}

	protected int analyseCommData(byte[] pData)
	{
		int pos = 0;
		int nFind = -1;
		for (pos = 0; pos < pData.length; pos++)
		{
			// Find the first STX byte
			if (pData[pos] == STX)
			{
				nFind = pos;
				break;
			}
		}

		if (nFind < 0)
		{
			// not find the STX byte
			return FRAME_STX_ERROR;
		}
		pos = nFind;

		// at least contain a null frame
		if (pData.length < pos + 8)
		{
			return FRAME_LENGTH_ERROR;
		}

		// check the frame type. Only process the valid frame.
		frameSTX = pData[pos++];
		frameType = pData[pos++];
		if (!(frameType == ACK || frameType == DATA || frameType == PARAMATER || frameType == NAK
				|| frameType == CANCEL || frameType == SHUTDOWN || frameType == MESSAGE))
		{
			return FRAME_TYPE_ERROR;
		}

		frameNumber = (short) ((pData[pos++] << 8) & (short) 0xff00);
		frameNumber |= (short) (pData[pos++] & (short) 0xff);
		// The length passes through a short, so a high byte of 0x80 or more turns negative. For
		// example 80 00 gives -32768, which is rejected below.
		frameLength = (short) ((pData[pos++] << 8) & (short) 0xff00);
		frameLength |= (short) (pData[pos++] & (short) 0xff);

		if (frameLength < 0)
		{
			return FRAME_LENGTH_ERROR;
		}

		// the whole frame must fit in the input
		if (pos + frameLength + 2 > pData.length)
		{
			return FRAME_LENGTH_ERROR;
		}

		frameData = new byte[frameLength];
		System.arraycopy(pData, pos, frameData, 0, frameLength);
		pos += frameLength;
		frameLRC = pData[pos++];
		frameETX = pData[pos++];

		if (frameETX == ETB)
		{
			// 校验型数据包
			if (CalcLRC(pData, nFind + 1, frameLength + 6) != 0)
			{
				return FRAME_LRC_ERROR;
			}
			return FRAME_NOT_OVER;
		}
		else if (frameETX == ETX)
		{
			// 非校验型数据包
		}
		else
		{
			return FRAME_ETX_ERROR;
		}

		return FRAME_SUCCESS;
	}

	protected byte[] createCommPack(byte[] data, byte ftype, short number, boolean checkType)
	{
		frameType = ftype;
		frameNumber = number;

		if (data != null)
		{
			frameData = data;
			frameLength = (short) data.length;
		}
		else
		{
			frameData = null;
			frameLength = 0;
		}

		if (checkType)
		{
			frameETX = ETX;
		}
		else
		{
			frameETX = ETB;
		}

		// XOR of type, both number bytes, both length bytes and every data byte, matching the
		// analyseCommData check. For example type 0x44, number 1 and no data give 0x44 ^ 0x01 =
		// 0x45.
		frameLRC = 0;
		frameLRC = (byte) (frameLRC ^ frameType);
		frameLRC = (byte) (frameLRC ^ ((frameNumber >> 8) & 0xFF));
		frameLRC = (byte) (frameLRC ^ (frameNumber & 0xFF));
		frameLRC = (byte) (frameLRC ^ ((frameLength >> 8) & 0xFF));
		frameLRC = (byte) (frameLRC ^ (frameLength & 0xFF));
		if (frameData != null)
		{
			frameLRC = (byte) (frameLRC ^ CalcLRC(frameData, 0, frameData.length));
		}

		// Six header bytes plus LRC and terminator account for the extra 8.
		packData = new byte[frameLength + 8];

		int count = 0;

		packData[count++] = frameSTX;
		packData[count++] = frameType;
		packData[count++] = (byte) ((frameNumber >> 8) & 0xFF);
		packData[count++] = (byte) (frameNumber & 0xFF);

		packData[count++] = (byte) ((frameLength >> 8) & 0xFF);
		packData[count++] = (byte) (frameLength & 0xFF);
		if (frameData != null)
		{
			System.arraycopy(frameData, 0, packData, count, frameData.length);
			count += frameData.length;
		}
		packData[count++] = frameLRC;
		packData[count++] = frameETX;

		return packData;
	}

	public void setFrameType(byte type)
	{
		frameType = type;
	}

	public void setFrameLRC(byte lrc)
	{
		frameLRC = lrc;
	}

	public void setFrameData(byte[] data)
	{
		frameData = data;
		// A null array leaves the previous frameLength in place.
		if (frameData != null)
		{
			frameLength = (short) frameData.length;
		}
	}

	public byte getSTX()
	{
		return frameSTX;
	}

	public byte getFrameType()
	{
		return frameType;
	}

	public short getFrameNumber()
	{
		return frameNumber;
	}

	public int getFrameLength()
	{
		return frameLength;
	}

	public byte[] getFrameData()
	{
		return frameData;
	}

	public byte getFrameLRC()
	{
		return frameLRC;
	}

	public byte getETX()
	{
		return frameETX;
	}

	public byte[] getPackData()
	{
		// For ETX frames the LRC slot is refreshed from frameLRC, so setFrameLRC changes the
		// returned bytes. ETB frames return packData unchanged.
		if (frameETX == ETX)
		{
			if (packData != null && packData.length >= 2)
			{
				packData[packData.length - 2] = getFrameLRC();
			}
		}

		return packData;
	}

	public byte[] rePackData()
	{
		// Rebuilds from the current fields, recomputing the LRC and keeping the same terminator
		// type.
		return createCommPack(frameData, frameType, frameNumber, frameETX == ETX);
	}

	public static byte CalcLRC(byte[] data, int offset, int length)
	{
		byte lrc = 0;
		int i;
		// Stops at the array end, so an oversize length is clipped. An empty range gives 0.
		for (i = offset; i < data.length && i < (offset + length); i++)
		{
			lrc = (byte) (lrc ^ data[i]);
		}
		return lrc;
	}

}
