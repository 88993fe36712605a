package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 * The response to one certificate request.
 * <pre>
 * CertResponse ::= SEQUENCE {
 *       certReqId           INTEGER,
 *       status              PKIStatusInfo,
 *       certifiedKeyPair    CertifiedKeyPair    OPTIONAL,
 *       rspInfo             OCTET STRING        OPTIONAL }
 * </pre>
 */
public class CertResponse implements ASN1Object
{
  private BigInteger certReqID;
  private PKIStatusInfo status;
  private CertifiedKeyPair certifiedKeyPair;
  private byte[] rspInfo;

  // cache
  private transient ASN1Object contents;

  /** Creates an empty response, to be filled by input. */
  public CertResponse()
  {
  }

  /** Creates a response with a request id and a status, without a key pair. */
  public CertResponse(BigInteger certReqID, PKIStatusInfo status)
  {
    this(certReqID, status, null, null);
  }

  /** Creates a response with a request id, a status and a certified key pair (null for none). */
  public CertResponse(BigInteger certReqID, PKIStatusInfo status,
                      CertifiedKeyPair certifiedKeyPair)
  {
    this(certReqID, status, certifiedKeyPair, null);
  }

  /** Creates a response from all its fields; the last two may be null. */
  public CertResponse(BigInteger certReqID, PKIStatusInfo status,
                      CertifiedKeyPair certifiedKeyPair, byte[] rspInfo)
  {
    // The cache is still null here, so the first output builds the encoding from these fields.
    this.certReqID = certReqID;
    this.status = status;
    this.certifiedKeyPair = certifiedKeyPair;
    this.rspInfo = rspInfo;
  }

  /** Reads a CertResponse from the stream. */
  public CertResponse(InputStream in) throws IOException
  {
    input(in);
  }

  /** Returns the id of the request this response answers. */
  public BigInteger getCertReqID()
  {
    return certReqID;
  }

  /** Returns the status information. */
  public PKIStatusInfo getStatus()
  {
    return status;
  }

  /** Returns the certified key pair, or null when absent. */
  public CertifiedKeyPair getCertifiedKeyPair()
  {
    return certifiedKeyPair;
  }

  /** Returns the rspInfo octets, or null when absent. */
  public byte[] getRspInfo()
  {
    return rspInfo;
  }

  /** Returns a string representation of this response. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("{ certReqId = " + certReqID);
    sb.append(", status = " + status);
    if (certifiedKeyPair != null)
    {
      sb.append(", certifiedKeyPair = " + certifiedKeyPair);
    }
    if (rspInfo != null)
    {
      sb.append(", rspInfo = " + Utils.toHexString(rspInfo));
    }
    sb.append(" }");
    return sb.toString();
  }

  /** Reads a CertResponse from the stream; the encoding read is kept for output. */
  public void input(InputStream in) throws IOException
  {
    // Drops any cached encoding before reading.
    update();
    // The SEQUENCE read becomes the cache, so output after input writes the bytes received; its
    // encoding is then parsed a second time for the fields.
    contents = new ASN1Sequence(in);
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(contents));

    certReqID = ASN1Integer.inputValue(sis);
    // Optional fields are told apart by universal tag: 16 is SEQUENCE, 4 is OCTET STRING;
    // hasMoreData comes first so an absent field reads nothing.
    status = new PKIStatusInfo(sis);

    // optional certifiedKeyPair (SEQUENCE tag)
    if (sis.hasMoreData() && sis.getCurrentTag() == 16)
    {
      certifiedKeyPair = new CertifiedKeyPair(sis);
    }
    else
    {
      // Absent fields are cleared, so none survive from an earlier input.
      certifiedKeyPair = null;
    }

    // optional rspInfo (OCTET STRING tag)
    if (sis.hasMoreData() && sis.getCurrentTag() == 4)
    {
      rspInfo = ASN1OctetString.inputValue(sis);
    }
    else
    {
      rspInfo = null;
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
    // Built once and kept: fields are only set by the constructors and input, and input clears the
    // cache first.
    if (contents == null)
    {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement(new ASN1Integer(certReqID));
      seq.addElement(status);
      if (certifiedKeyPair != null)
      {
        seq.addElement(certifiedKeyPair);
      }
      if (rspInfo != null)
      {
        seq.addElement(new ASN1OctetString(rspInfo));
      }
      contents = seq;
    }
    return contents;
  }

  /**
   * Called only by input.
   */
  private void update()
  {
    contents = null;
  }
}
