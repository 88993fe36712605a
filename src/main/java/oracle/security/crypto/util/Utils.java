package oracle.security.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;

/**
 * Static helpers for encodings, byte arrays and streams.
 */
public final class Utils
{
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  private Utils() { }

  /** Returns the DER encoding of obj. */
  public static byte[] toBytes(ASN1Object obj)
  {
    try
    {
      // Presized from length(); the buffer still grows if length() is short.
      ByteArrayOutputStream out = new ByteArrayOutputStream(obj.length());
      obj.output(out);
      return out.toByteArray();
    }
    catch (IOException e)
    {
      throw new StreamableOutputException(e.toString());
    }
  }

  /** Returns a stream over the DER encoding of obj. */
  public static InputStream toStream(ASN1Object obj)
  {
    return new UnsyncByteArrayInputStream(toBytes(obj));
  }

  /** Returns the elements of v as readable text. */
  public static String toString(Vector v)
  {
    if (v == null)
      return "null";
    StringBuffer buf = new StringBuffer("{");
    for (int i = 0; i < v.size(); i++)
    {
      buf.append(i == 0 ? " " : ", ");
      buf.append(v.elementAt(i));
    }
    return buf.append(" }").toString();
  }

  /** Returns the bytes in hexadecimal. */
  public static String toHexString(byte[] b)
  {
    if (b == null)
      return "null";
    StringBuffer buf = new StringBuffer(2 * b.length);
    for (int i = 0; i < b.length; i++)
      buf.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
    return buf.toString();
  }

  /** True when both arrays are null or hold the same bytes. */
  public static boolean areEqual(byte[] a, byte[] b)
  {
    // Both null gives true; exactly one null gives false.
    return java.util.Arrays.equals(a, b);
  }

  /** Reads a 4-byte big-endian word. */
  public static int inputWord(InputStream in) throws IOException
  {
    byte[] b = inputBytes(in, 4);
    return bytesToWord(b[0], b[1], b[2], b[3]);
  }

  /** Returns the 4-byte big-endian form of w. */
  public static byte[] wordToBytes(int w)
  {
    return new byte[] { (byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w };
  }

  /** Reads exactly len bytes into buf from off; an early end is an IOException. */
  public static void inputByteArray(byte[] buf, int off, int len, InputStream in)
    throws IOException
  {
    // read may return fewer bytes than asked, hence the loop.
    while (len > 0)
    {
      int n = in.read(buf, off, len);
      if (n < 0)
        throw new IOException("Unexpected end of stream");
      off += n;
      len -= n;
    }
  }

  /** Reads exactly len bytes. */
  public static byte[] inputBytes(InputStream in, int len) throws IOException
  {
    // Refused here rather than as NegativeArraySizeException; zero reads nothing and returns an
    // empty array.
    if (len < 0)
      throw new IOException("Negative length " + len);
    byte[] buf = new byte[len];
    inputByteArray(buf, 0, len, in);
    return buf;
  }

  /** Returns the UTF-8 encoding of s. */
  public static byte[] toUTF8(String s)
  {
    try
    {
      return s.getBytes("UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every JVM must support UTF-8, so this is not expected to run.
      throw new IllegalStateException(e.toString());
    }
  }

  /** Decodes UTF-8 bytes. */
  public static String fromUTF8(byte[] b)
  {
    try
    {
      return new String(b, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e.toString());
    }
  }

  /** Returns the big-endian 16-bit value of two bytes. */
  public static short bytesToShort(byte hi, byte lo)
  {
    // The cast wraps: 0xFF, 0xFF gives -1.
    return (short) (((hi & 0xFF) << 8) | (lo & 0xFF));
  }

  /** Returns the big-endian 32-bit value of four bytes. */
  public static int bytesToWord(byte b0, byte b1, byte b2, byte b3)
  {
    // Each byte is masked before shifting; 0x12 0x34 0x56 0x78 gives 0x12345678.
    return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
  }
}
