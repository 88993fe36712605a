/*
 * Tags a PKICertReqMessages body as a cross-certification request (ccr). All three constructors
 * hand their argument straight to the matching superclass constructor.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   ccr    ::= PKICertReqMessages
 */
public class CrossCertRequest extends PKICertReqMessages {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.CROSS_CERT_REQUEST;

    public CrossCertRequest() {
    }

    public CrossCertRequest(CertReqMsg crm) {
        super(crm);
    }

    public CrossCertRequest(InputStream is) throws IOException {
        super(is);
    }

    /**
     * Reports the fixed body type, which is the same for every instance.
     */
    public PKIMessageBody.Type getType() { return TYPE; }
}
