/*
 * Checks the ASN.1 layer by encoding values, comparing exact hex against expected DER, and
 * decoding them back. It covers length forms, implicit and explicit tagging with the sequence and
 * constructed streams, how those streams bound and terminate reads, date forms and precision, bit
 * numbering in BIT STRING, and byte-exact re-encoding of a mixed decoded SEQUENCE.
 */
package oracle.security.crypto.asn1;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

import oracle.security.crypto.util.Utils;
import org.junit.Test;

public class ASN1Test
{
  /**
   * Each pair of hex digits becomes one byte; an odd final digit is dropped because the length is
   * halved with integer division.
   */
  private static byte[] hex(String s)
  {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  private static InputStream in(byte[] b)
  {
    return new ByteArrayInputStream(b);
  }

  @Test
  public void lengthsInShortAndLongForm() throws Exception
  {
    // 127 fits the short length form; 128 and 300 need the long form with one and two length
    // bytes.
    int[] sizes = { 127, 128, 300 };
    String[] headers = { "047F", "048180", "0482012C" };
    for (int i = 0; i < sizes.length; i++)
    {
      byte[] der = Utils.toBytes(new ASN1OctetString(new byte[sizes[i]]));
      assertEquals(headers[i], Utils.toHexString(der).substring(0, headers[i].length()));
      // Total size is content plus header bytes, e.g. 300 + "0482012C".length()/2 = 304.
      assertEquals(sizes[i] + headers[i].length() / 2, der.length);
      assertEquals(sizes[i], ASN1OctetString.inputValue(in(der)).length);
    }
    try
    {
      // A length byte of 0x80 means indefinite length, which the decoder must refuse.
      ASN1OctetString.inputValue(in(hex("0480")));
      fail("indefinite length accepted");
    }
    catch (ASN1FormatException e) { }
  }

  @Test
  public void implicitAndExplicitTags() throws Exception
  {
    ASN1Integer five = new ASN1Integer(5);
    // An implicit tag replaces the INTEGER's tag but keeps its content bytes, and the element
    // stays primitive.
    assertEquals("810105", Utils.toHexString(Utils.toBytes(ASN1Utils.addImplicitTag(five, 1))));
    assertEquals("A1020500", Utils.toHexString(Utils.toBytes(
      ASN1Utils.addImplicitTag(new ASN1Sequence(in(hex("30020500"))), 1))));

    ASN1Sequence seq = new ASN1Sequence();
    // Explicit tagging wraps the whole INTEGER encoding inside a constructed [2].
    seq.addElement(new ASN1GenericConstructed(five, 2));
    seq.addElement(ASN1Utils.addImplicitTag(new ASN1Sequence(in(hex("3003020107"))), 0));
    byte[] der = Utils.toBytes(seq);
    assertEquals("300AA203020105A003020107", Utils.toHexString(der));

    ASN1SequenceInputStream seqIn = new ASN1SequenceInputStream(in(der));
    // The sequence stream reports the next element's tag without consuming it.
    assertEquals(2, seqIn.getCurrentTag());
    ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(seqIn, 2);
    assertEquals(BigInteger.valueOf(5), ASN1Integer.inputValue(cin));
    // Terminating the wrapper moves the sequence stream to the next element, here the implicit
    // [0].
    cin.terminate();
    assertEquals(0, seqIn.getCurrentTag());
    // Tag 16 is SEQUENCE, so the implicitly tagged element can be read as an ordinary sequence.
    seqIn.setCurrentTag(16);
    ASN1Sequence inner = new ASN1Sequence(seqIn);
    assertEquals(BigInteger.valueOf(7), ((ASN1Integer) inner.elementAt(0)).getValue());
    assertFalse(seqIn.hasMoreData());
    seqIn.terminate();

    try
    {
      // The expected tag is checked on construction, so a [2] element is rejected when [3] is
      // asked for.
      new ASN1ConstructedInputStream(in(hex("A203020105")), 3);
      fail("wrong explicit tag accepted");
    }
    catch (ASN1FormatException e) { }
  }

  @Test
  public void streamsStopAtTheirElementAndTerminateChecksLeftovers() throws Exception
  {
    // A one-element SEQUENCE followed by a second INTEGER outside it, to show where the sequence
    // stream stops.
    InputStream src = in(hex("3003020101" + "020102"));
    ASN1SequenceInputStream seqIn = new ASN1SequenceInputStream(src);
    assertEquals(BigInteger.ONE, ASN1Integer.inputValue(seqIn));
    // End of data here means the end of the sequence's content, not of the underlying stream.
    assertEquals(-1, seqIn.read());
    seqIn.terminate();
    // After terminate the source sits just past the SEQUENCE, so the outer INTEGER is read next.
    assertEquals(BigInteger.valueOf(2), ASN1Integer.inputValue(src));

    // The declared length covers two INTEGERs but only one is read, so terminate must complain.
    seqIn = new ASN1SequenceInputStream(in(hex("30060201010201020000")));
    ASN1Integer.inputValue(seqIn);
    try
    {
      seqIn.terminate();
      fail("leftover content accepted");
    }
    catch (ASN1FormatException e) { }
    try
    {
      // The length claims 5 content bytes but only 3 follow.
      new ASN1Sequence(in(hex("300502010102")));
      fail("missing content accepted");
    }
    catch (ASN1FormatException e) { }
  }

  @Test
  public void datesInBothFormsToTheSecond() throws Exception
  {
    Date d2026 = new Date(1796904000000L); // 2026-12-10 12:00:00 UTC
    Date d2050 = new Date(2540000000000L);
    Date d1949 = new Date(-640000000000L);
    // GeneralizedTime unless UTCTime is asked for (issue 9 slip 8); both read back
    assertEquals("180F32303236313231303132303030305A", Utils.toHexString(Utils.toBytes(new ASN1Date(d2026))));
    // Passing false selects UTCTime instead of the default GeneralizedTime.
    assertEquals("170D3236313231303132303030305A", Utils.toHexString(Utils.toBytes(new ASN1Date(d2026, false))));
    assertEquals(d2026, ASN1Date.inputValue(in(Utils.toBytes(new ASN1Date(d2026, false)))));
    Date[] dates = { d2026, d2050, d1949 };
    for (int i = 0; i < dates.length; i++)
      assertEquals(dates[i], ASN1Date.inputValue(in(Utils.toBytes(new ASN1Date(dates[i])))));
    // Adding 999 ms still reads back as the whole second, so encoding keeps only seconds.
    Date withMillis = new Date(d2026.getTime() + 999);
    assertEquals(d2026, ASN1Date.inputValue(in(Utils.toBytes(new ASN1Date(withMillis)))));
  }

  @Test
  public void bitStringsNumberBitsFromTheMostSignificant() throws Exception
  {
    ASN1BitString bits = new ASN1BitString(27);
    // Bit 0 is the most significant bit of the first content byte.
    bits.setBit(0);
    bits.setBit(9);
    // a named bit list is written without its trailing zero bits
    assertEquals("0303068040", Utils.toHexString(Utils.toBytes(bits)));
    ASN1BitString read = new ASN1BitString(in(Utils.toBytes(bits)));
    // The highest set bit is 9, so 10 bits remain after trimming, filling two bytes with 6 unused
    // bits.
    assertEquals(10, read.bitLength());
    assertTrue(read.testBit(0));
    assertFalse(read.testBit(1));
    assertTrue(read.testBit(9));
    // With no bit set, all bits are trimmed, leaving only a zero unused-bits count.
    assertEquals("030100", Utils.toHexString(Utils.toBytes(new ASN1BitString(27))));
    // A BIT STRING built from bytes keeps every bit, including trailing zeros.
    assertEquals("0303000102",
                 Utils.toHexString(Utils.toBytes(new ASN1BitString(new byte[] { 1, 2 }))));
  }

  @Test
  public void decodedSequenceReencodesByteForByte() throws Exception
  {
    // OID, UTF8String, BOOLEAN, NULL, GeneralizedTime with fraction, SET, context [1] primitive,
    // nested SEQUENCE with a negative INTEGER and a BIT STRING
    String hexDer = "3038"
      + "06062A864886F70D" + "0C03C3A962" + "0101FF" + "0500"
      + "181132303236313231323130303030302E355A"
      + "3103020101" + "8102ABCD" + "3008" + "0201FF" + "0303078080";
    byte[] der = hex(hexDer);
    ASN1Sequence seq = new ASN1Sequence(in(der));
    // Re-encoding must reproduce every byte, including the fractional seconds and the
    // context-specific primitive element.
    assertEquals(hexDer, Utils.toHexString(Utils.toBytes(seq)));
    assertEquals(der.length, seq.length());
    assertEquals("1.2.840.113549", seq.elementAt(0).toString());
    // An OID built from an arc prefix plus a final arc equals the decoded one.
    assertEquals(new ASN1ObjectID(new int[] { 1, 2, 840 }, 113549), seq.elementAt(0));
    assertEquals("\u00e9b", ((ASN1String) seq.elementAt(1)).getValue());
    assertTrue(seq.elementAt(4) instanceof ASN1Date);
    ASN1Sequence inner = (ASN1Sequence) seq.elementAt(7);
    assertEquals(BigInteger.valueOf(-1), ((ASN1Integer) inner.elementAt(0)).getValue());
    // The two content bytes with 7 unused bits give 16 - 7 = 9 bits.
    assertEquals(9, ((ASN1BitString) inner.elementAt(1)).bitLength());
  }
}
