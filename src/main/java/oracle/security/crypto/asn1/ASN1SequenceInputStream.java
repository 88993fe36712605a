package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the elements of a SEQUENCE in place: the constructor consumes
 * the identifier and length, and the stream then yields the contents,
 * never reading past the end of the element.
 */
public class ASN1SequenceInputStream extends InputStream
{
  private InputStream in;

  /** Content bytes not yet taken from the underlying stream */
  private int remaining;

  /** A peeked identifier octet, or -1 */
  private int pending = -1;

  /** Opens the SEQUENCE that is the next element of in. */
  public ASN1SequenceInputStream(InputStream in) throws IOException
  {
    this(in, 0x30);
  }

  /** Opens the next element of in, whose identifier octet must be id. */
  ASN1SequenceInputStream(InputStream in, int id) throws IOException
  {
    this.in = in;
    int b = ASN1Utils.readByte(in);
    if (b != id)
      throw new ASN1FormatException("Expected tag 0x" + Integer.toHexString(id)
                                    + ", found 0x" + Integer.toHexString(b));
    // remaining counts content octets only; the identifier and length are already consumed.
    remaining = ASN1Utils.readLength(in);
  }

  /** Returns true while content of the element is left to read. */
  public boolean hasMoreData() throws IOException
  {
    return pending >= 0 || remaining > 0;
  }

  /**
   * Returns the tag number of the next element without consuming it,
   * or -1 at the end of the contents.
   */
  public int getCurrentTag() throws IOException
  {
    if (pending < 0)
    {
      if (remaining == 0)
        return -1;
      pending = ASN1Utils.readByte(in);
      // The peeked octet is taken from the underlying stream and counted off remaining. For this
      // reason hasMoreData and read must both check pending.
      remaining--;
    }
    // Only the low five bits are returned, so class and constructed bits are lost: 0xA1 gives 1.
    return pending & 0x1F;
  }

  /**
   * Makes the next element read as if its tag were the universal tag
   * number tag; its constructed bit is kept.
   */
  public void setCurrentTag(int tag) throws IOException
  {
    if (getCurrentTag() < 0)
      throw new ASN1FormatException("No element left");
    // The constructed bit is kept and the class bits cleared: 0xA1 retagged to 16 becomes 0x30.
    pending = (pending & 0x20) | tag;
  }

  /** Checks that the contents have been read completely. */
  public void terminate() throws IOException
  {
    if (hasMoreData())
      throw new ASN1FormatException("Unread data left in element");
  }

  /** Reads one content byte, or -1 at the end of the contents. */
  public int read() throws IOException
  {
    if (pending >= 0)
    {
      int b = pending;
      pending = -1;
      return b;
    }
    if (remaining == 0)
      return -1;
    int b = ASN1Utils.readByte(in);
    remaining--;
    return b;
  }

  /** Reads up to len content bytes. */
  public int read(byte[] buf, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    if (pending >= 0)
    {
      // A pending octet is returned alone, so callers must loop for the rest, as readBytes does.
      buf[off] = (byte) read();
      return 1;
    }
    if (remaining == 0)
      return -1;
    // The read is capped at remaining, so it never reaches into the next element.
    int n = in.read(buf, off, Math.min(len, remaining));
    // An early end of the underlying stream is an error, not -1, because remaining says more
    // content is due.
    if (n < 0)
      throw new ASN1FormatException("Unexpected end of data");
    remaining -= n;
    return n;
  }
}
