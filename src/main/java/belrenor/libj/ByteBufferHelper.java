/*
 * Reads fixed-width C-string fields out of a ByteBuffer, as one-byte units or as UTF-16LE. Both
 * readers first take the whole field through getField and only then look for the terminator.
 */
package belrenor.libj;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ByteBufferHelper
{
	/**
	 * Reads a fixed-size field that holds a NUL-terminated string of one-byte units (e.g. UTF-8).
	 * The position moves past the whole field (or to the limit, if fewer bytes remain), so the
	 * next field can be read right after.
	 */
	public static String getCStrAsString(ByteBuffer buffer, int fieldLen, String charsetName)
	{
		byte[] field = getField(buffer, fieldLen);
		int len = 0;
		while (len < field.length && field[len] != 0)
		{
			len++;
		}
		return new String(field, 0, len, Charset.forName(charsetName));
	}

	/**
	 * Reads a fixed-size field that holds a NUL-terminated UTF-16LE string, as written by
	 * Conv.stringToUtf16CStr. The string ends at the first 2-byte 0 unit. The position moves as in
	 * getCStrAsString(buffer, fieldLen, charsetName).
	 */
	public static String getCStrAsString(ByteBuffer buffer, int fieldLen)
	{
		byte[] field = getField(buffer, fieldLen);
		int len = 0;
		// Steps two bytes at a time and stops at the first aligned zero pair. With fieldLen 8
		// holding 'A',0,'B',0,0,0 and two more bytes, len ends at 4, giving "AB", while the
		// position still moves 8. An odd last byte never enters the string.
		while (len + 1 < field.length && (field[len] != 0 || field[len + 1] != 0))
		{
			len += 2;
		}
		return new String(field, 0, len, StandardCharsets.UTF_16LE);
	}

	private static byte[] getField(ByteBuffer buffer, int fieldLen)
	{
		// Capped by remaining(), so a buffer that is too short yields a shorter field instead of a
		// BufferUnderflowException.
		byte[] field = new byte[Math.min(fieldLen, buffer.remaining())];
		buffer.get(field);
		return field;
	}
}
