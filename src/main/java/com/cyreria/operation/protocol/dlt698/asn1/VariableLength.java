/*
 * Converts between a length field and its integer value. One constructor parses the field from the
 * front of a buffer, and the other builds the field bytes for a given length.
 */
package com.cyreria.operation.protocol.dlt698.asn1;

// Length field: one byte below 0x80, otherwise 0x80 | byte count followed by the big-endian length
public class VariableLength
{
	public byte[] lengthBytes;
	public int	lengthSize;
	public int	valueSize;
	
	public VariableLength(byte[] buffer)
	{
		// This keeps the whole buffer that was passed in, so lengthBytes can be longer than
		// lengthSize.
		lengthBytes = buffer;
		
		if ((lengthBytes[0] & 0x80) != 0x80)
		{
			lengthSize = 1;
			valueSize = lengthBytes[0];
		}
		else
		{
			int l = lengthBytes[0] & 0x7f;
			valueSize = 0;
			for (int i = 0; i < l; i++)
				valueSize = (valueSize * 256) + (0xff & buffer[i + 1]);
			lengthSize = l + 1;
		}
	}
	
	public VariableLength(int length)
	{
		if (length < 128)
		{
			lengthBytes = new byte[1];
			lengthBytes[0] = (byte) length;
			lengthSize = 1;
		}
		else
		{
			// This looks for the highest non-zero byte, from bit 24 down. For 300 that is bit 8,
			// so lenLen becomes 1 and the field is 82 01 2C.
			int lenLen = 24;
			while (lenLen != 0)
			{
				int tmp = 255 << lenLen;
				if ((length & tmp) != 0x00)
					break;
				lenLen -= 8;
			}
			lenLen /= 8;
			lengthBytes = new byte[lenLen + 2];
			lengthSize = lengthBytes.length;
			lengthBytes[0] = (byte) (0x80 | (lenLen + 1));
			for (int i = 1; lenLen >= 0; i++)
			{
				lengthBytes[i] = (byte) (length >> (lenLen * 8));
				lenLen--;
			}
		}
		valueSize = length;
	}
	
	
}
