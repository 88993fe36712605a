package oracle.security.crypto.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream into a byte array of a fixed size; writing past
 * the end is an IOException.
 */
public class FixedByteArrayOutputStream extends OutputStream
{
  private byte[] buf;
  private int pos;

  /** Creates a stream that holds exactly size bytes. */
  public FixedByteArrayOutputStream(int size)
  {
    buf = new byte[size];
  }

  /** Writes one byte. */
  public void write(int b) throws IOException
  {
    if (pos >= buf.length)
      throw new IOException("Output exceeds " + buf.length + " bytes");
    buf[pos++] = (byte) b;
  }

  /** Writes len bytes of b. */
  public void write(byte[] b, int off, int len) throws IOException
  {
    // Compared against the remaining space, so pos + len is never computed and cannot overflow.
    if (len > buf.length - pos)
      throw new IOException("Output exceeds " + buf.length + " bytes");
    System.arraycopy(b, off, buf, pos, len);
    pos += len;
  }

  /** Returns the array; it is complete once size bytes were written. */
  public byte[] toByteArray()
  {
    // The live array, not a copy; unwritten tail bytes stay zero.
    return buf;
  }
}
