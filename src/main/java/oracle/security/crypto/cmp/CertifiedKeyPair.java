package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

/**
 * A certificate, or an encrypted certificate, with an optional encrypted private key.
 * <pre>
 * CertifiedKeyPair ::= SEQUENCE {
 *       certOrEncCert       CertOrEncCert,
 *       privateKey      [0] EncryptedValue      OPTIONAL,
 *       publicationInfo [1] PKIPublicationInfo  OPTIONAL }
 * CertOrEncCert ::= CHOICE {
 *       certificate     [0] CMPCertificate,
 *       encryptedCert   [1] EncryptedValue }
 * </pre>
 * The tags are explicit (RFC 4210 module). publicationInfo is kept as read.
 */
public class CertifiedKeyPair implements ASN1Object
{
  /**
   * Exactly one of certificate and encryptedCert is non-null in a complete pair.
   */
  private X509 certificate;
  private EncryptedValue encryptedCert;
  private EncryptedValue privateKey;
  private ASN1Object publicationInfo;

  // cache
  private transient ASN1Object contents;

  /** Creates an empty pair, to be filled by input. */
  public CertifiedKeyPair()
  {
  }

  /** Creates a pair holding a certificate only. */
  public CertifiedKeyPair(X509 certificate)
  {
    this(certificate, null);
  }

  /** Creates a pair holding a certificate and an encrypted private key (null for none). */
  public CertifiedKeyPair(X509 certificate, EncryptedValue privateKey)
  {
    // The constructors do not check for null. A pair with neither certificate fails only at output
    // or length.
    this.certificate = certificate;
    this.privateKey = privateKey;
  }

  /** Creates a pair holding an encrypted certificate and an encrypted private key (null for none). */
  public CertifiedKeyPair(EncryptedValue encryptedCert, EncryptedValue privateKey)
  {
    this.encryptedCert = encryptedCert;
    this.privateKey = privateKey;
  }

  /** Reads a CertifiedKeyPair from the stream. */
  public CertifiedKeyPair(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns the certificate, or null when the certificate is encrypted. */
  public X509 getCertificate()
  {
    return certificate;
  }

  /** Returns the encrypted certificate, or null when the certificate is in the clear. */
  public EncryptedValue getEncryptedCert()
  {
    return encryptedCert;
  }

  /** Returns the encrypted private key, or null when absent. */
  public EncryptedValue getPrivateKey()
  {
    return privateKey;
  }

  /** Returns the PKIPublicationInfo as read, or null when absent. */
  public ASN1Object getPublicationInfo()
  {
    return publicationInfo;
  }

  /** Returns a string representation of this pair. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{ ");
    if (encryptedCert != null)
    {
      sb.append("encryptedCert = " + encryptedCert);
    }
    else
    {
      sb.append("certificate = " + certificate);
    }
    if (privateKey != null)
    {
      sb.append(", privateKey = " + privateKey);
    }
    if (publicationInfo != null)
    {
      sb.append(", publicationInfo = " + publicationInfo);
    }
    sb.append(" }");
    return sb.toString();
  }

  /** Reads a CertifiedKeyPair from the stream; the encoding read is kept for output. */
  public void input(InputStream in) throws IOException
  {
    update();
    contents = new ASN1Sequence(in);
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(contents));

    // certOrEncCert: [0] certificate or [1] encryptedCert
    int tag = sis.getCurrentTag();
    ASN1ConstructedInputStream cis;
    // Tags 0 and 1 here are the CHOICE alternatives, each explicitly wrapped. The other member is
    // cleared, so exactly one is set after a read.
    if (tag == 0)
    {
      cis = new ASN1ConstructedInputStream(sis, 0);
      certificate = new X509(cis);
      encryptedCert = null;
    }
    else if (tag == 1)
    {
      cis = new ASN1ConstructedInputStream(sis, 1);
      encryptedCert = new EncryptedValue(cis);
      certificate = null;
    }
    else
    {
      throw new ASN1FormatException("Unexpected certOrEncCert tag: " + tag);
    }
    cis.terminate();

    // The tags of the optional fields restart at 0 after the choice.
    if (sis.hasMoreData() && sis.getCurrentTag() == 0)
    {
      cis = new ASN1ConstructedInputStream(sis, 0);
      privateKey = new EncryptedValue(cis);
      cis.terminate();
    }
    else
    {
      // Reset so that a reused object does not keep a key from an earlier read.
      privateKey = null;
    }

    // publicationInfo is not decoded. Its inner object is kept and wrapped in [1] again on output.
    if (sis.hasMoreData() && sis.getCurrentTag() == 1)
    {
      cis = new ASN1ConstructedInputStream(sis, 1);
      publicationInfo = ASN1Utils.inputASN1Object(cis);
      cis.terminate();
    }
    else
    {
      publicationInfo = null;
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

  private ASN1Object toASN1()
  {
    if (contents == null)
    {
      ASN1Sequence seq = new ASN1Sequence();
      // encryptedCert takes precedence when both are set, as in toString.
      if (encryptedCert != null)
      {
        seq.addElement(new ASN1GenericConstructed(encryptedCert, 1));
      }
      else if (certificate != null)
      {
        seq.addElement(new ASN1GenericConstructed(certificate, 0));
      }
      else
      {
        // Reached when neither alternative is set, for example after the no-argument constructor
        // without input.
        throw new StreamableOutputException("CertifiedKeyPair invalid without certificate");
      }
      if (privateKey != null)
      {
        // privateKey reuses tag 0 after the choice, as input expects.
        seq.addElement(new ASN1GenericConstructed(privateKey, 0));
      }
      if (publicationInfo != null)
      {
        seq.addElement(new ASN1GenericConstructed(publicationInfo, 1));
      }
      contents = seq;
    }
    return contents;
  }

  private void update()
  {
    contents = null;
  }
}
