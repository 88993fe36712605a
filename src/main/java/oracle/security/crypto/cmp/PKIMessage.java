package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1BitString;
import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.InvalidMACException;
import oracle.security.crypto.core.PasswordBasedMAC;
import oracle.security.crypto.core.PublicKey;
import oracle.security.crypto.core.Signature;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.util.Utils;

/**
 * A CMP message, consisting of a header, a body, optional
 * protection bytes and optional extra certificates.
 */
public class PKIMessage implements ASN1Object
{
  /** PKI Message Header */
  private PKIMessageHeader header;

  /** Message Body */
  private PKIMessageBody body;

  /** Protection */
  private byte [] protection = null;

  /** Extra certificates */
  private Vector extraCerts = null;

  /**
   * The ASN1 representation - if undefined it is set to null
   */
  private transient ASN1Object contents;

  /** The default constructor */
  public PKIMessage() { }

  /**
   * Create a new message with the specified sender, recipient
   * and body.
   * @param sender The sender, typically a certificate DN.
   * @param recipient The recipient, typically a certificate DN.
   * @param body The a PKIMessage body contains all relevant 
       information concerning the message's details.
   */
  public PKIMessage(GeneralName sender, GeneralName recipient,
    PKIMessageBody body) throws CMPException
  {
    this(sender, recipient, body, Version.CMP2000);
  }

  /**
   * Create a new message with the specified sender, recipient
   * and body.
   * @param sender The sender, typically a certificate DN.
   * @param recipient The recipient, typically a certificate DN.
   * @param body The a PKIMessage body contains all relevant 
       information concerning the message's details.
   * @param version the version of the CMP message
   */
  public PKIMessage(GeneralName sender, GeneralName recipient,
    PKIMessageBody body, Version version) throws CMPException
  {
    this(new PKIMessageHeader(sender, recipient, version), body);
  }

  /**
   * Create a new message with the specified header and body.
   * @param header The PKI Message Header.
   * @param body The PKIMessages's Body.
   */
  public PKIMessage(PKIMessageHeader header, PKIMessageBody body)
  {
    this.header = header;
    this.body = body;
  }

  /**
   * Create a new PKIMessage decoded from the
   * given source as a sequence of ASN1 bytes.
   * @param src The source input stream.
   */
  public PKIMessage(InputStream src) throws IOException
  {
    input(src);
  }

  /** Returns the Header */
  public PKIMessageHeader getHeader()
  {
    return header;
  }

  /** Returns the Body */
  public PKIMessageBody getBody()
  {
    return body;
  }

  /** Return the Version */
  public Version getVersion()
  {
    return header.getVersion();
  }
  
  /** Add a Certificate */
  public void addCertificate(X509 cert)
  {
    if (extraCerts == null)
      extraCerts = new Vector();
    extraCerts.addElement(cert);
    update();
  }

  /** Returns extra Certificates - may be null */
  public Vector getExtraCerts()
  {
    return extraCerts;
  }

  /** 
   * Return the protectionAlgID from the Header - (if any,
   * else null)
   */
  public AlgorithmIdentifier getProtectionAlgID()
  {
    return header.getProtectionAlgID();
  }

  /** Compute the Protection */
  public void computeProtection() throws SignatureException
  {
    // Protection covers the DER encoding of header and body together, so any later change to
    // either leaves these bytes stale until this is called again.
    protection = header.computeProtectionBytes(getProtectedPart());
    // The cached encoding may hold the old protection bytes or none at all, so it is dropped here.
    update();
  }

  /** 
   * Return the bytes of the protection - If undefined computes
   * bytes and returns them - may return null if no protectionAlg
   * is defined.
   */
  public byte [] getProtectionBytes() throws SignatureException
  {
    // Protection is computed lazily only when the header names an algorithm; with no algorithm
    // this returns null and leaves the message unprotected.
    if (protection == null && header.getProtectionAlgID() != null)
      computeProtection();
    return protection;
  }

  /** Get the encoded protected part (header and body) of the message */
  public byte [] getProtectedPart()
  {
    // Header and body are wrapped in a fresh SEQUENCE so the signed or MACed bytes match what a
    // peer rebuilds from the received message.
    ASN1Sequence protectedPart = new ASN1Sequence();
    protectedPart.addElement(header);
    protectedPart.addElement(body);
    return Utils.toBytes(protectedPart);
  }

  /**
   * Verify the protection of the PKIMessage, using the
   * specified password based shared secret. If the
   * Message is not protected using passwordbaseMac, an
   * exception is thrown.
   * @param password The shared secret.
   */
  public boolean verifyProtection(byte [] password)
    throws InvalidMACException 
  {
    AlgorithmIdentifier protectionAlgID = header.getProtectionAlgID();
    // A message with an algorithm but no protection bytes, or the reverse, is rejected rather than
    // treated as passing.
    if (protectionAlgID == null || protection == null)
      throw new InvalidMACException("Message not protected");

    // Only the PasswordBasedMac OID is accepted here; a signature-protected message must go
    // through the public key overload.
    if (!protectionAlgID.getOID().equals(AlgID.PasswordBasedMac.getOID()))
      throw new InvalidMACException("Message not protected using PasswordBasedMac");

    try
    {
      PasswordBasedMAC mac = new PasswordBasedMAC( protectionAlgID, password );
      byte [] computedMac = mac.computeDigest(getProtectedPart());
      // The MAC is recomputed over the current header and body and compared with the stored bytes,
      // so edits made after decoding make this return false.
      return Utils.areEqual(protection, computedMac);
    }
    catch (AlgorithmIdentifierException e)
    {
      throw new InvalidMACException(e.toString());
    }
  }

  /**
   * Verify the protection of the PKIMessage, using the
   * specified public key to verify.
   * @param pk The public key to verify the signature with.
   */
  public boolean verifyProtection(PublicKey pk) 
    throws SignatureException 
  {
    AlgorithmIdentifier protectionAlgID = header.getProtectionAlgID();
    // Both the algorithm in the header and the stored bytes are needed before a Signature is
    // built.
    if (protectionAlgID == null || protection == null)
      throw new SignatureException("Message not protected");
    try
    {
      // The signature algorithm is chosen from the header's protectionAlgID, not by the caller.
      Signature signature = Signature.getInstance(protectionAlgID);
      signature.setPublicKey(pk);
      signature.setDocument(getProtectedPart());
      signature.setSigBytes(protection);
      return signature.verify();
    }
    catch (AuthenticationException e)
    {
      throw new SignatureException(e.toString());
    }
    catch (AlgorithmIdentifierException e)
    {
      throw new SignatureException(e.toString());
    }
    catch (InvalidKeyException e)
    {
      throw new SignatureException(e.toString());
    }
  }

  /** Returns the String representation of the message */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("{ header = " + header);
    buf.append(", body = " + body);
    if (protection != null)
    {
      buf.append(", protection = " + Utils.toHexString(protection));
    }
    if (extraCerts != null)
    {
      buf.append(", extraCerts = {");
      int nCerts = extraCerts.size();
      for (int i = 0; i < nCerts; i++)
      {
        X509 cert = (X509) extraCerts.elementAt(i);
        buf.append(" (subject=" + cert.getSubject());
        buf.append(", issuer=" + cert.getIssuer() + ")");
        if (i != nCerts-1) buf.append(',');
      }
      buf.append(" }");
    }
    buf.append(" }");
    return buf.toString();
  }

  public void input(InputStream src) throws IOException
  {
    // Read the entire body of the message - then input fields.
    update();
    // The whole outer SEQUENCE is read and kept as the cached encoding, so output re-emits the
    // received bytes unchanged.
    contents = new ASN1Sequence(src);
    ASN1SequenceInputStream seqIn =
      new ASN1SequenceInputStream(Utils.toStream(contents));
    header = new PKIMessageHeader(seqIn);
    body = PKIMessageBody.inputInstance(seqIn);
    // Protection is the optional [0] element; when it is absent, any protection left from earlier
    // is cleared.
    if (seqIn.hasMoreData() && seqIn.getCurrentTag() == 0)
    {
      ASN1ConstructedInputStream cstrIn =
        new ASN1ConstructedInputStream(seqIn, 0);
      protection = ASN1BitString.inputValue(cstrIn);
      cstrIn.terminate();
    }
    else
      protection = null;
    // Extra certificates are the optional [1] element holding a SEQUENCE of certificates; an
    // existing vector is emptied and reused rather than appended to.
    if (seqIn.hasMoreData() && seqIn.getCurrentTag() == 1)
    {
      if (extraCerts == null)
        extraCerts = new Vector();
      else
        extraCerts.removeAllElements();
      ASN1ConstructedInputStream cstrIn =
        new ASN1ConstructedInputStream(seqIn, 1);
      ASN1SequenceInputStream certIn =
        new ASN1SequenceInputStream(cstrIn);
      while (certIn.hasMoreData())
        extraCerts.addElement(new X509(certIn));
      certIn.terminate();
      cstrIn.terminate();
    }
    else
      extraCerts = null;
    // Terminating checks that the outer sequence has been fully consumed after the optional
    // fields.
    seqIn.terminate();
  }

  public void output(OutputStream dest) throws IOException
  {
    toASN1().output(dest);
  }

  public int length()
  {
    return toASN1().length();
  }

  /**
   * Return a cached ASN1 representation of the Message
   */
  private ASN1Object toASN1()
  {
    // The encoding is built only once; every setter must call update() or output will write the
    // old fields.
    if (contents == null)
    {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement(header);
      seq.addElement(body);
      if (protection != null)
      {
        ASN1BitString bitString = new ASN1BitString(protection);
        seq.addElement(new ASN1GenericConstructed(bitString, 0));
      }
      // An empty certificate list is not encoded, so a message with no extra certificates and one
      // with an empty vector produce the same bytes.
      if (extraCerts != null && extraCerts.size() > 0)
      {
        ASN1Sequence certSeq = new ASN1Sequence(extraCerts);
        seq.addElement(new ASN1GenericConstructed(certSeq, 1));
      }
      contents = seq;
    }
    return contents;
  }

  /** Reset cache fields on an update */
  private void update()
  {
    contents = null;
  }

  /**
   * A class to represent a value for a PKIMessage Version -
   * There are two versions defined, thus the values are
   * CMP1999 and CMP2000.
   */
  public static class Version
  {
    /** One */
    public static final Version CMP1999 = new Version(1);

    /** Two */
    public static final Version CMP2000 = new Version(2);

    /** Returns a version for the given value, or null if not defined */
    static Version getVersion(int value)
    {
      // Only values 1 and 2 map to constants; any other value gives null, and callers must handle
      // that.
      switch (value)
      {
      case 1: return CMP1999;
      case 2: return CMP2000;
      default: return null;
      }
    }

    /** The Version Value */
    private int value;

    /**
     * The constructor is private so Version instances are limited to the two constants, which
     * makes reference equality hold between them.
     */
    private Version(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch (value)
      {
      case 1: return "CMP1999";
      case 2: return "CMP2000";
      // This branch can only run through a Version built with a value other than 1 or 2, and the
      // two constants never are.
      default: return "CMP v" + value;
      }
    }
  }
}
