package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   ccr ::= PKICertReqMessages
 */
public class CrossCertRequest extends PKICertReqMessages
{
  /**
   * Every instance reports this fixed body type; the encoding itself comes entirely from
   * PKICertReqMessages.
   */
  private static final PKIMessageBody.Type TYPE =
    PKIMessageBody.Type.CROSS_CERT_REQUEST;

  /** Creates an empty request; messages are added with addCertReqMsg. */
  public CrossCertRequest()
  {
  }

  /** Creates a request holding one certificate request message. */
  public CrossCertRequest(CertReqMsg crm)
  {
    super(crm);
  }

  /** Parses a SEQUENCE OF CertReqMsg from the stream through the superclass. */
  public CrossCertRequest(InputStream is) throws IOException
  {
    super(is);
  }

  /** Returns the body type ccr. */
  public PKIMessageBody.Type getType()
  {
    return TYPE;
  }
}
