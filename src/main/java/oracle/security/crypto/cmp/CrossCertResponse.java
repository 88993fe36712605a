/*
 * Tags a PKICertRepMessage body as a cross-certification response (ccp). All three constructors
 * hand their argument straight to the matching superclass constructor.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   ccp ::= PKICertRepMessage
 */
public class CrossCertResponse extends PKICertRepMessage {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.CROSS_CERT_RESPONSE;

    public CrossCertResponse() {
    }

    public CrossCertResponse(CertResponse cr) {
        super(cr);
    }

    public CrossCertResponse(InputStream is) throws IOException {
        super(is);
    }

    /**
     * Reports the fixed body type, which is the same for every instance.
     */
    public PKIMessageBody.Type getType() { return TYPE; }
}
