/*
 * Holds the TLV parameter area of a V2 frame and converts it in both directions. serialize turns
 * the fields into a map keyed by FieldIdsInitiative ids and hands it to TlvSerializer. parseTlv
 * fills the fields back from a deserialized map. PackageV2Handler creates one head per outgoing
 * frame in buildPacket and one per received frame in parse, then reads the version back to check
 * the reply.
 */
package com.zallalin.device.packagehandler;

import com.zallalin.device.core.DeviceException;
import com.zallalin.device.core.ErrorType;
import com.zallalin.device.protocol.Field;
import com.zallalin.device.protocol.FieldIdsInitiative;
import com.zallalin.device.protocol.FieldImpl;
import com.zallalin.device.protocol.TlvSerializer;
import com.zallalin.sdk.Converter;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;

class PackageV2Head
{
	final PackageV2Handler handler;
	private byte encryptMethod;
	private int version;

	private String cipherKeyVersion;
	private String productName;
	private String projectCode;
	private String projectName;
	private byte[] randomSeed;

	PackageV2Head(PackageV2Handler defaultPackageHandler)
	{
		this.handler = defaultPackageHandler;
	}

	public String getCipherKeyVersion()
	{
		return this.cipherKeyVersion;
	}

	public void setEncryptMethod(byte encryptMethod)
	{
		this.encryptMethod = encryptMethod;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public void setCipherKeyVersion(String cipherKeyVersion)
	{
		this.cipherKeyVersion = cipherKeyVersion;
	}

	/**
	 * 解析上行数据
	 * 
	 * @param tlvData
	 */
	public void parseTlv(byte[] tlvData) throws DeviceException
	{
		getClass().getSimpleName();
		MessageFormat.format("Uplink data for [{0}]：{1}", getClass().getSimpleName(),
				Converter.bytesToHexString(tlvData));
		HashMap<Integer, Field> map = TlvSerializer.deserialize(tlvData);

		// The protocol version entry must be present and hold a decimal integer string. If it is
		// missing, reading its value from the null entry throws.
		setVersion(Integer.valueOf(map.get(FieldIdsInitiative.PROTOCOL_VERSION).getStringValue()));
		Field f = map.get(FieldIdsInitiative.ENCRYPT_METHOD);
		if (f != null)
		{
			setEncryptMethod(f.getByteValue());
		}
		else
		{
			// An absent encryption method counts as 0, the same value buildPacket sends.
			setEncryptMethod((byte) 0);
		}
		// The remaining fields are optional. Any that are absent stay null in the fresh head that
		// parse creates.
		f = map.get(FieldIdsInitiative.PROJECT_NAME);
		if (f != null)
		{
			setProjectName(f.setEncoding("").getStringValue());
		}
		f = map.get(FieldIdsInitiative.PROJECT_CODE);
		if (f != null)
		{
			setProjectCode(f.setEncoding("ASCII").getStringValue());
		}
		f = map.get(FieldIdsInitiative.PRODUCT_NAME);
		if (f != null)
		{
			setProductName(f.setEncoding("ASCII").getStringValue());
		}
		f = map.get(FieldIdsInitiative.RANDOM_SEED);
		if (f != null)
		{
			setRandomSeed(f.getBytes());
		}
		f = map.get(FieldIdsInitiative.CIPHER_KEY_VERSION);
		if (f != null)
		{
			// The key version travels as BCD bytes and is held here as its digit string. serialize
			// converts it back to bytes.
			setCipherKeyVersion(Converter.bytesToBcdString(f.getBytes()));
		}
		getClass().getSimpleName();
		MessageFormat.format("Uplink TLV data for [{0}]：{1}", getClass().getSimpleName(),
				TlvSerializer.format(map));
		this.logDownlink();
	}

	public byte getEncryptMethod()
	{
		return encryptMethod;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public void setRandomSeed(byte[] randomSeed)
	{
		this.randomSeed = randomSeed;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProjectCode(String projectCode)
	{
		this.projectCode = projectCode;
	}

	public String getProjectCode()
	{
		return projectCode;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public byte[] getRandomSeed()
	{
		return randomSeed;
	}

	public int getVersion()
	{
		return version;
	}

	protected void logDownlink()
	{
		getClass().getSimpleName();
		MessageFormat.format("Downlink object for [{0}]: {1}", getClass().getSimpleName(), this);
	}

	/**
	 * 序列化包头
	 * 
	 * @return
	 * @throws DeviceException
	 */
	public byte[] serialize() throws DeviceException
	{
		logDownlink();
		// Version and encryption method are always written. The fields after them are written only
		// when non-null.
		HashMap<Integer, Field> map = new HashMap<Integer, Field>();
		Field field = null;
		field = new FieldImpl();
		// The version goes out as its decimal text, the form that parseTlv reads back with
		// Integer.valueOf.
		field.setStringValue(String.valueOf(getVersion()));
		map.put(FieldIdsInitiative.PROTOCOL_VERSION, field);

		field = new FieldImpl();
		field.setByteValue(getEncryptMethod());
		map.put(FieldIdsInitiative.ENCRYPT_METHOD, field);

		if (getProjectName() != null)
		{
			field = new FieldImpl();
			// Each text field is written with the same encoding setting that parseTlv applies to
			// that field id, so the values round-trip.
			field.setEncoding("");
			field.setStringValue(getProjectName());
			map.put(FieldIdsInitiative.PROJECT_NAME, field);
		}

		if (getProjectCode() != null)
		{
			field = new FieldImpl();
			field.setEncoding("ASCII");
			field.setStringValue(getProjectCode());
			map.put(FieldIdsInitiative.PROJECT_CODE, field);
		}

		if (getProductName() != null)
		{
			field = new FieldImpl();
			field.setEncoding("ASCII");
			field.setStringValue(getProductName());
			map.put(FieldIdsInitiative.PRODUCT_NAME, field);
		}

		// buildPacket sets the seed and key version to null, so its frames carry neither. A parsed
		// head re-serializes them only if the device sent them.
		if (getRandomSeed() != null)
		{
			field = new FieldImpl();
			field.setBytes(getRandomSeed());
			map.put(FieldIdsInitiative.RANDOM_SEED, field);
		}

		if (getCipherKeyVersion() != null)
		{
			byte[] bytes = Converter.bcdStringToBytes(getCipherKeyVersion());
			field = new FieldImpl();
			field.setBytes(bytes);
			map.put(FieldIdsInitiative.CIPHER_KEY_VERSION, field);
		}
		getClass().getSimpleName();
		MessageFormat.format("Downlink TLV data for [{0}]:{1}", getClass().getSimpleName(),
				TlvSerializer.format(map));
		byte[] data;
		try
		{
			data = TlvSerializer.serialize(map);
			getClass().getSimpleName();
			MessageFormat.format("Downlink data for [{0}]: ({1} bytes) {2}",
					getClass().getSimpleName(), data.length, Converter
					.bytesToHexString(data));
		}
		catch (IOException e)
		{
			// Serializer I/O failures surface as a DeviceException of type Data, which encode then
			// wraps in a RuntimeException.
			throw new DeviceException(ErrorType.Data, e.getMessage(), e);
		}
		return data;
	}

	@Override
	public String toString()
	{
		return "PackageV2Head [cipherKeyVersion=" + cipherKeyVersion + ", encryptMethod="
				+ encryptMethod + ", productName=" + productName + ", projectCode=" + projectCode
				+ ", projectName=" + projectName + ", randomSeed=" + Arrays.toString(randomSeed)
				+ ", version=" + version + "]";
	}
}
