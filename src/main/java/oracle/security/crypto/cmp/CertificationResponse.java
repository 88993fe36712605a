/*
 * Tags a PKICertRepMessage body as a certification response (cp). All three constructors hand
 * their argument straight to the matching superclass constructor.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   cp ::= PKICertRepMessage
 */
public class CertificationResponse extends PKICertRepMessage {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.CERTIFICATION_RESPONSE;

    public CertificationResponse() {
    }

    public CertificationResponse(CertResponse cr) {
        super(cr);
    }

    public CertificationResponse(InputStream is) throws IOException {
        super(is);
    }

    /**
     * Reports the fixed body type, which is the same for every instance.
     */
    public PKIMessageBody.Type getType() { return TYPE; }
}
