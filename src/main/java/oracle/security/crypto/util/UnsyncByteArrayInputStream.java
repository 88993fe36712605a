package oracle.security.crypto.util;

import java.io.InputStream;

/**
 * An unsynchronised input stream over a byte array.
 */
public class UnsyncByteArrayInputStream extends InputStream
{
  private byte[] buf;
  private int pos;

  /** Creates a stream over buf. */
  public UnsyncByteArrayInputStream(byte[] buf)
  {
    this.buf = buf;
  }

  /** Reads one byte, or -1 at the end. */
  public int read()
  {
    // The mask turns byte 0xFF into 255, so data never reads as the end marker -1.
    return pos < buf.length ? buf[pos++] & 0xFF : -1;
  }

  /** Reads up to len bytes, or -1 at the end. */
  public int read(byte[] b, int off, int len)
  {
    // A zero-length request returns 0 even at the end.
    if (len == 0)
      return 0;
    if (pos >= buf.length)
      return -1;
    int n = Math.min(len, buf.length - pos);
    System.arraycopy(buf, pos, b, off, n);
    pos += n;
    return n;
  }

  /** Returns the number of bytes left. */
  public int available()
  {
    return buf.length - pos;
  }
}
