package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cmp.attribute.InfoTypeAndValue;
import oracle.security.crypto.util.Utils;

/**
 * ASN.1
 *   genm ::= GenMsgContent
 *   GenMsgContent ::= SEQUENCE OF InfoTypeAndValue
 */
public class GeneralMessage extends PKIMessageBody
{
  private static final PKIMessageBody.Type TYPE =
    PKIMessageBody.Type.GENERAL_MESSAGE;

  /**
   * Never null, so toString and toASN1Object need no null check; an empty Vector encodes as an
   * empty SEQUENCE.
   */
  private Vector infos = new Vector();

  // cache
  private transient ASN1Object contents;

  /** Creates an empty general message. */
  public GeneralMessage()
  {
  }

  /** Creates a general message holding one InfoTypeAndValue. */
  public GeneralMessage(InfoTypeAndValue info)
  {
    // No update() here: a new object has no cached encoding yet.
    infos.addElement(info);
  }

  /** Reads a GenMsgContent from the stream. */
  public GeneralMessage(InputStream in) throws IOException
  {
    input(in);
  }

  /** Appends an InfoTypeAndValue. */
  public void addInfoTypeAndValue(InfoTypeAndValue info)
  {
    infos.addElement(info);
    update();
  }

  /** Returns the InfoTypeAndValue entries; the live Vector. */
  public Vector getInfoTypeAndValues()
  {
    return infos;
  }

  /** Returns the body type genm. */
  public PKIMessageBody.Type getType()
  {
    return TYPE;
  }

  /** Returns a string representation of this body. */
  public String toString()
  {
    return TYPE + " { infos = " + Utils.toString(infos) + " }";
  }

  /** Reads the entries from the stream, each as the class registered for its OID. */
  public void input(InputStream in) throws IOException
  {
    // update() stays ahead of the assignment of contents, so the sequence read below is what
    // toASN1Object returns.
    update();

    // The parsed sequence is kept as the cached encoding, so output repeats the input bytes.
    contents = new ASN1Sequence(in);
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(contents));

    // Input replaces the entries instead of appending to those already held.
    infos.removeAllElements();
    while (sis.hasMoreData())
    {
      infos.addElement(InfoTypeAndValue.inputInstance(sis));
    }
    sis.terminate();
  }

  ASN1Object toASN1Object()
  {
    if (contents == null)
    {
      // GenMsgContent has no SIZE bound, so an empty list is written as an empty SEQUENCE.
      contents = new ASN1Sequence(infos);
    }
    return contents;
  }

  void clearCache()
  {
    contents = null;
  }
}
