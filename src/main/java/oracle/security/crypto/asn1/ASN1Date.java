package oracle.security.crypto.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A time as UTCTime or GeneralizedTime, in UTC to the second.
 */
public class ASN1Date implements ASN1Object
{
  private Date value;
  private boolean generalized;
  /** The characters as read, so that a decoded time re-encodes identically */
  private byte[] text;

  /** Creates a time written as GeneralizedTime. */
  public ASN1Date(Date value)
  {
    this(value, true);
  }

  /** Creates a time written as GeneralizedTime when generalized is true, else UTCTime. */
  public ASN1Date(Date value, boolean generalized)
  {
    this.value = value;
    this.generalized = generalized;
  }

  /** Reads a UTCTime or GeneralizedTime. */
  public ASN1Date(InputStream in) throws IOException
  {
    input(in);
  }

  /** Reads a UTCTime or GeneralizedTime and returns its time. */
  public static Date inputValue(InputStream in) throws IOException
  {
    return new ASN1Date(in).getValue();
  }

  /** Returns the time. */
  public Date getValue()
  {
    return value;
  }

  private static SimpleDateFormat format(boolean generalized)
  {
    SimpleDateFormat f =
      new SimpleDateFormat(generalized ? "yyyyMMddHHmmss" : "yyMMddHHmmss");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    if (!generalized)
    {
      Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      start.clear();
      // UTCTime two-digit years are read as 1950 through 2049.
      start.set(1950, 0, 1);
      f.set2DigitYearStart(start.getTime());
    }
    // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
    // over.
    f.setLenient(false);
    return f;
  }

  /** Reads a UTCTime or GeneralizedTime; fractions of a second are dropped. */
  public void input(InputStream in) throws IOException
  {
    int id = ASN1Utils.readByte(in);
    if (id != 0x17 && id != 0x18)
      throw new ASN1FormatException("Not a time tag: " + id);
    generalized = (id == 0x18);
    // The raw characters are kept so that content() can return them unchanged on output.
    text = ASN1Utils.readBytes(in, ASN1Utils.readLength(in));
    String s = new String(text, "US-ASCII");
    int digits = generalized ? 14 : 12;
    // The text must be longer than the digits and end in Z. UTCTime without seconds or with an
    // offset is therefore rejected. Anything between the seconds and Z, such as a fraction, is
    // ignored by the parse.
    if (s.length() <= digits || s.charAt(s.length() - 1) != 'Z')
      throw new ASN1FormatException("Bad time: " + s);
    try
    {
      value = format(generalized).parse(s.substring(0, digits));
    }
    catch (ParseException e)
    {
      throw new ASN1FormatException("Bad time: " + s);
    }
  }

  private byte[] content()
  {
    // Only a decoded time has text; a time built from a Date is formatted afresh.
    if (text != null)
      return text;
    return (format(generalized).format(value) + "Z").getBytes();
  }

  /** Writes the DER encoding. */
  public void output(OutputStream out) throws IOException
  {
    out.write(ASN1Utils.encode(generalized ? 0x18 : 0x17, content()));
  }

  /** Returns the encoded length. */
  public int length()
  {
    return content().length + 2;
  }

  /** Returns the time as text. */
  public String toString()
  {
    return value.toString();
  }
}
