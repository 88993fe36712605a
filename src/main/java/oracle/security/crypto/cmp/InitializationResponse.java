/*
 * Acts as the CMP initialization response body; the optional CA certificates, the certificate
 * responses and their encoding all come from PKICertRepMessage, and only getType() differs.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   ip ::= PKICertRepMessage
 */
public class InitializationResponse extends PKICertRepMessage {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.INITIALIZATION_RESPONSE;

    public InitializationResponse() {
    }

    public InitializationResponse(CertResponse cr) {
        super(cr);
    }

    public InitializationResponse(InputStream is) throws IOException {
        super(is);
    }

    public PKIMessageBody.Type getType() { return TYPE; }
}
