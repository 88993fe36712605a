package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.util.CryptoUtils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * The certificate content a request asks for (RFC 4211), also used to name a certificate in a
 * revocation request.
 * <pre>
 * CertTemplate ::= SEQUENCE {
 *       version      [0] Version               OPTIONAL,
 *       serialNumber [1] INTEGER               OPTIONAL,
 *       signingAlg   [2] AlgorithmIdentifier   OPTIONAL,
 *       issuer       [3] Name                  OPTIONAL,
 *       validity     [4] OptionalValidity      OPTIONAL,
 *       subject      [5] Name                  OPTIONAL,
 *       publicKey    [6] SubjectPublicKeyInfo  OPTIONAL,
 *       issuerUID    [7] UniqueIdentifier      OPTIONAL,
 *       subjectUID   [8] UniqueIdentifier      OPTIONAL,
 *       extensions   [9] Extensions            OPTIONAL }
 * </pre>
 * The tags are implicit, except for issuer and subject: Name is a CHOICE, so their tags are
 * explicit. Every field is read; those without a setter are kept as read and written back
 * unchanged.
 */
public class CertTemplate implements ASN1Object
{
  /**
   * Indexed by tag number, so FIELD_NAMES[t] names field [t]. Its length, 10, sizes the fields
   * array and bounds the tags input accepts (0 to 9).
   */
  private static final String[] FIELD_NAMES = {
    "version", "serialNumber", "signingAlg", "issuer", "validity",
    "subject", "publicKey", "issuerUID", "subjectUID", "extensions"
  };

  /**
   * These typed members mirror fields[1], [3], [5] and [6]. The setters and input keep each one in
   * step with its element, so the getters and toString agree with the encoding.
   */
  private BigInteger serialNumber;
  private X500Principal issuer;
  private X500Principal subject;
  private PublicKey publicKey;
  /**
   * The tagged element of each field, indexed by its tag number; null when the field is absent.
   * The setters replace the element of their field.
   */
  private ASN1Object[] fields = new ASN1Object[FIELD_NAMES.length];

  // cache
  private transient ASN1Object contents;

  /** Creates an empty template; fields are added with the setters. */
  public CertTemplate()
  {
  }

  /** Creates a template with a subject name and a public key, either of which may be null. */
  public CertTemplate(X500Principal subject, PublicKey publicKey)
  {
    // A null argument leaves that field absent. With both null the template encodes as an empty
    // SEQUENCE.
    setSubject(subject);
    setPublicKey(publicKey);
  }

  /** Reads a CertTemplate from the stream. */
  public CertTemplate(InputStream in) throws IOException
  {
    input(in);
  }

  /** Sets the serial number [1], or removes it when null. */
  public void setSerialNumber(BigInteger serialNumber)
  {
    this.serialNumber = serialNumber;
    // The implicit [1] replaces the INTEGER's universal tag; input puts tag 2 back before parsing.
    fields[1] = (serialNumber != null)
      ? ASN1Utils.addImplicitTag(new ASN1Integer(serialNumber), 1) : null;
    update();
  }

  /** Returns the serial number, or null when absent. */
  public BigInteger getSerialNumber()
  {
    return serialNumber;
  }

  /** Sets the issuer name [3], or removes it when null. */
  public void setIssuer(X500Principal issuer)
  {
    this.issuer = issuer;
    fields[3] = (issuer != null) ? nameField(issuer, 3) : null;
    update();
  }

  /** Returns the issuer name, or null when absent. */
  public X500Principal getIssuer()
  {
    return issuer;
  }

  /** Sets the subject name [5], or removes it when null. */
  public void setSubject(X500Principal subject)
  {
    this.subject = subject;
    fields[5] = (subject != null) ? nameField(subject, 5) : null;
    update();
  }

  /** Returns the subject name, or null when absent. */
  public X500Principal getSubject()
  {
    return subject;
  }

  /** Sets the public key [6], or removes it when null. */
  public void setPublicKey(PublicKey publicKey)
  {
    this.publicKey = publicKey;
    // The implicit [6] replaces the SubjectPublicKeyInfo SEQUENCE tag; input puts tag 16 back
    // before parsing.
    fields[6] = (publicKey != null)
      ? ASN1Utils.addImplicitTag(CryptoUtils.subjectPublicKeyInfo(publicKey), 6) : null;
    update();
  }

  /** Returns the public key, or null when absent. */
  public PublicKey getPublicKey()
  {
    return publicKey;
  }

  /** Returns a string representation of this template. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{");
    for (int i = 0; i < fields.length; i++)
    {
      if (fields[i] == null)
      {
        continue;
      }
      sb.append(" " + FIELD_NAMES[i] + " = ");
      switch (i)
      {
      case 1: sb.append(serialNumber); break;
      case 3: sb.append(issuer); break;
      case 5: sb.append(subject); break;
      case 6: sb.append(publicKey); break;
      // The fields without a typed member are shown as their encoding.
      default: sb.append(Utils.toHexString(Utils.toBytes(fields[i]))); break;
      }
      sb.append(',');
    }
    // Strips the comma after the last field. With no fields the last character is '{', so an empty
    // template prints as "{ }".
    if (sb.charAt(sb.length() - 1) == ',')
    {
      sb.setLength(sb.length() - 1);
    }
    sb.append(" }");
    return sb.toString();
  }

  /** Reads a CertTemplate from the stream; the encoding read is kept for output. */
  public void input(InputStream in) throws IOException
  {
    // The cache is cleared first, so if the SEQUENCE cannot be read no earlier encoding is left in
    // its place.
    update();
    ASN1Sequence seq = new ASN1Sequence(in);
    contents = seq;
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(seq));

    // Values from an earlier read or setter are reset, so a field absent from this encoding reads
    // back as null.
    serialNumber = null;
    issuer = null;
    subject = null;
    publicKey = null;
    fields = new ASN1Object[FIELD_NAMES.length];

    // The fields must come in ascending tag order, each at most once.
    int last = -1;
    for (int i = 0; sis.hasMoreData(); i++)
    {
      int tag = sis.getCurrentTag();
      // Tags must be 0 to 9, ascending and unrepeated. For example 1, 5, 6 passes; 5 then 3, a
      // second 5, or a 10 is rejected.
      if (tag <= last || tag >= FIELD_NAMES.length)
      {
        throw new ASN1FormatException("Unexpected CertTemplate field tag: " + tag);
      }
      last = tag;
      // The parsed sequence keeps each context-tagged element as received.
      fields[tag] = seq.elementAt(i);
      switch (tag)
      {
      case 1:
        // implicit [1] INTEGER
        sis.setCurrentTag(2);
        serialNumber = ASN1Integer.inputValue(sis);
        break;
      case 3:
        issuer = inputName(sis, 3);
        break;
      case 5:
        subject = inputName(sis, 5);
        break;
      case 6:
        // implicit [6] SubjectPublicKeyInfo SEQUENCE
        sis.setCurrentTag(16);
        publicKey = CryptoUtils.inputSPKI(new ASN1Sequence(sis));
        break;
      default:
        // Kept only as the element read above.
        ASN1Utils.inputASN1Object(sis);
        break;
      }
    }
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

  // HELPER METHODS (PRIVATE)

  /**
   * Reads an explicitly tagged Name and returns it as a principal.
   */
  private static X500Principal inputName(InputStream in, int tag) throws IOException
  {
    ASN1ConstructedInputStream cis = new ASN1ConstructedInputStream(in, tag);
    ASN1Sequence name = new ASN1Sequence(cis);
    cis.terminate();
    try
    {
      // X500Principal rejects a malformed encoding with IllegalArgumentException; it becomes an
      // ASN1FormatException like the other parse failures here.
      return new X500Principal(Utils.toBytes(name));
    }
    catch (IllegalArgumentException e)
    {
      throw new ASN1FormatException("Invalid name in CertTemplate: " + e.getMessage());
    }
  }

  /**
   * Encodes a principal as the explicitly tagged Name of the given field.
   */
  private static ASN1Object nameField(X500Principal name, int tag)
  {
    try
    {
      // getEncoded gives the DER Name SEQUENCE. It is parsed back into an ASN1Sequence so it can
      // be wrapped in the explicit tag.
      ASN1Sequence seq = new ASN1Sequence(new UnsyncByteArrayInputStream(name.getEncoded()));
      return new ASN1GenericConstructed(seq, tag);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("Invalid name encoding: " + e.getMessage());
    }
  }

  private ASN1Object toASN1()
  {
    if (contents == null)
    {
      ASN1Sequence seq = new ASN1Sequence();
      // Adding by index writes the fields in ascending tag order, which input requires.
      for (int i = 0; i < fields.length; i++)
      {
        if (fields[i] != null)
        {
          seq.addElement(fields[i]);
        }
      }
      // Kept until a setter or input calls update().
      contents = seq;
    }
    return contents;
  }

  private void update()
  {
    contents = null;
  }
}
