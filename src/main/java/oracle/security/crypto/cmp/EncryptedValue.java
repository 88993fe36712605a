package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1BitString;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

/**
 * An encrypted value of RFC 4211. This class only carries the parts; it does not encrypt or
 * decrypt.
 * <pre>
 * EncryptedValue ::= SEQUENCE {
 *       intendedAlg   [0] AlgorithmIdentifier  OPTIONAL,
 *       symmAlg       [1] AlgorithmIdentifier  OPTIONAL,
 *       encSymmKey    [2] BIT STRING           OPTIONAL,
 *       keyAlg        [3] AlgorithmIdentifier  OPTIONAL,
 *       valueHint     [4] OCTET STRING         OPTIONAL,
 *       encValue       BIT STRING }
 * </pre>
 * The tags are implicit.
 */
public class EncryptedValue implements ASN1Object
{
  private AlgorithmIdentifier intendedAlg;
  private AlgorithmIdentifier symmAlg;
  private byte[] encSymmKey;
  private AlgorithmIdentifier keyAlg;
  private byte[] valueHint;
  private byte[] encValue;

  // cache
  private transient ASN1Object contents;

  /** Creates an empty value, to be filled by input. */
  public EncryptedValue()
  {
  }

  /** Creates a value from its parts; every part except encValue may be null. */
  public EncryptedValue(AlgorithmIdentifier intendedAlg, AlgorithmIdentifier symmAlg,
                        byte[] encSymmKey, AlgorithmIdentifier keyAlg, byte[] valueHint,
                        byte[] encValue)
  {
    this.intendedAlg = intendedAlg;
    this.symmAlg = symmAlg;
    this.encSymmKey = encSymmKey;
    this.keyAlg = keyAlg;
    this.valueHint = valueHint;
    this.encValue = encValue;
  }

  /** Reads an EncryptedValue from the stream. */
  public EncryptedValue(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns the algorithm the decrypted value is intended for, or null. */
  public AlgorithmIdentifier getIntendedAlg()
  {
    return intendedAlg;
  }

  /** Returns the symmetric algorithm that encrypted the value, or null. */
  public AlgorithmIdentifier getSymmAlg()
  {
    return symmAlg;
  }

  /** Returns the encrypted symmetric key, or null. */
  public byte[] getEncSymmKey()
  {
    return encSymmKey;
  }

  /** Returns the algorithm that encrypted the symmetric key, or null. */
  public AlgorithmIdentifier getKeyAlg()
  {
    return keyAlg;
  }

  /** Returns the value hint, or null. */
  public byte[] getValueHint()
  {
    return valueHint;
  }

  /** Returns the encrypted value. */
  public byte[] getEncValue()
  {
    return encValue;
  }

  /** Returns a string representation of this value. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    if (intendedAlg != null)
    {
      sb.append(" intendedAlg = " + intendedAlg + ",");
    }
    if (symmAlg != null)
    {
      sb.append(" symmAlg = " + symmAlg + ",");
    }
    if (encSymmKey != null)
    {
      sb.append(" encSymmKey = " + Utils.toHexString(encSymmKey) + ",");
    }
    if (keyAlg != null)
    {
      sb.append(" keyAlg = " + keyAlg + ",");
    }
    if (valueHint != null)
    {
      sb.append(" valueHint = " + Utils.toHexString(valueHint) + ",");
    }
    sb.append(" encValue = ");
    sb.append(encValue != null ? Utils.toHexString(encValue) : "null");
    sb.append(" }");
    return sb.toString();
  }

  /** Reads an EncryptedValue from the stream; the encoding read is kept for output. */
  public void input(InputStream in) throws IOException
  {
    update();
    contents = new ASN1Sequence(in);
    // The element count, taken before reading, fixes how many optional fields come before
    // encValue. With a count of 0 the loop is skipped and the missing encValue is reported below.
    int count = ((ASN1Sequence) contents).size();
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(contents));

    intendedAlg = null;
    symmAlg = null;
    encSymmKey = null;
    keyAlg = null;
    valueHint = null;
    encValue = null;

    // The last element is always encValue. Since getCurrentTag ignores the class bits, a
    // keyAlg [3] could not be told from the universal BIT STRING by its tag alone, so the
    // elements before the last are the optional fields.
    int last = -1;
    for (int i = 0; i < count - 1; i++)
    {
      int tag = sis.getCurrentTag();
      // Optional tags must be 0 to 4, ascending and unrepeated. For example [1] then [4] passes,
      // while [2] then [1] fails.
      if (tag <= last || tag > 4)
      {
        throw new ASN1FormatException("Unexpected EncryptedValue field tag: " + tag);
      }
      last = tag;
      switch (tag)
      {
      case 0:
        // Each case puts the universal tag back (16 SEQUENCE, 3 BIT STRING, 4 OCTET STRING) before
        // parsing, since the tags are implicit.
        sis.setCurrentTag(16);
        intendedAlg = new AlgorithmIdentifier(sis);
        break;
      case 1:
        sis.setCurrentTag(16);
        symmAlg = new AlgorithmIdentifier(sis);
        break;
      case 2:
        sis.setCurrentTag(3);
        encSymmKey = ASN1BitString.inputValue(sis);
        break;
      case 3:
        sis.setCurrentTag(16);
        keyAlg = new AlgorithmIdentifier(sis);
        break;
      // After the range check only tag 4 reaches here.
      default:
        sis.setCurrentTag(4);
        valueHint = ASN1OctetString.inputValue(sis);
        break;
      }
    }
    // The last element must be an untagged BIT STRING. An empty SEQUENCE, or one with only
    // optional fields, fails here.
    if (!sis.hasMoreData() || sis.getCurrentTag() != 3)
    {
      throw new ASN1FormatException("EncryptedValue without encValue");
    }
    encValue = ASN1BitString.inputValue(sis);
    sis.terminate();
  }

  /** Writes the DER encoding to the stream. */
  public void output(OutputStream out) throws IOException
  {
    toASN1().output(out);
  }

  /** Returns the length of the DER encoding. */
  public int length()
  {
    return toASN1().length();
  }

  private ASN1Object toASN1()
  {
    if (contents == null)
    {
      // The no-argument and parts constructors can leave encValue null; input always sets it or
      // throws.
      if (encValue == null)
      {
        throw new StreamableOutputException("EncryptedValue invalid without encValue");
      }
      // Optional fields are added in tag order 0 to 4, the order input requires.
      ASN1Sequence seq = new ASN1Sequence();
      if (intendedAlg != null)
      {
        seq.addElement(ASN1Utils.addImplicitTag(intendedAlg, 0));
      }
      if (symmAlg != null)
      {
        seq.addElement(ASN1Utils.addImplicitTag(symmAlg, 1));
      }
      if (encSymmKey != null)
      {
        seq.addElement(ASN1Utils.addImplicitTag(new ASN1BitString(encSymmKey), 2));
      }
      if (keyAlg != null)
      {
        seq.addElement(ASN1Utils.addImplicitTag(keyAlg, 3));
      }
      if (valueHint != null)
      {
        seq.addElement(ASN1Utils.addImplicitTag(new ASN1OctetString(valueHint), 4));
      }
      // encValue is last and untagged, which lets input find it by position.
      seq.addElement(new ASN1BitString(encValue));
      contents = seq;
    }
    return contents;
  }

  private void update()
  {
    contents = null;
  }
}
