/*
 * Converts between Java values and the byte layouts that native structures use: IPv4 text to a
 * little-endian int, hardware-address bytes to text, and strings to UTF-16LE C strings.
 */
package belrenor.libj;

import java.nio.charset.StandardCharsets;

public final class Conv
{
	/**
	 * "a.b.c.d" as the int a native in_addr.s_addr reads on a little-endian machine: a in the
	 * lowest byte, d in the highest (a | b << 8 | c << 16 | d << 24).
	 */
	public static int ipv4StrToIntLE(String strIp)
	{
		String[] parts = strIp.split("\\.");
		int ip = 0;
		for (int i = 0; i < 4; i++)
		{
			ip |= (Integer.parseInt(parts[i]) & 0xFF) << (8 * i);
		}
		return ip;
	}

	/**
	 * A hardware address as "AA:BB:CC:DD:EE:FF"; null when there is none.
	 */
	public static String macBytesToStr(byte[] mac)
	{
		if (mac == null)
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++)
		{
			if (i > 0)
			{
				sb.append(':');
			}
			sb.append(String.format("%02X", mac[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The string as a NUL-terminated UTF-16LE C string: its UTF-16LE bytes followed by a 2-byte 0.
	 */
	public static byte[] stringToUtf16CStr(String str)
	{
		byte[] chars = str.getBytes(StandardCharsets.UTF_16LE);
		// A new array starts zeroed, so the two bytes after the copied text form the terminator:
		// "AB" becomes six bytes.
		byte[] cstr = new byte[chars.length + 2];
		System.arraycopy(chars, 0, cstr, 0, chars.length);
		return cstr;
	}
}
