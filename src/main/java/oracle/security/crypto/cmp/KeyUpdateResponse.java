/*
 * Acts as the CMP key update response body; CA certificates, certificate responses and encoding
 * are inherited from PKICertRepMessage, and only getType() differs.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   kup ::= PKICertRepMessage
 */
public class KeyUpdateResponse extends PKICertRepMessage {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.KEY_UPDATE_RESPONSE;

    public KeyUpdateResponse() {
    }

    public KeyUpdateResponse(CertResponse cr) {
        super(cr);
    }

    public KeyUpdateResponse(InputStream is) throws IOException {
        super(is);
    }

    public PKIMessageBody.Type getType() { return TYPE; }
}
