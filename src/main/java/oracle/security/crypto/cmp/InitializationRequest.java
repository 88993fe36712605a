/*
 * Acts as the CMP initialization request body, holding a list of certificate request messages;
 * storage, parsing and encoding all come from PKICertReqMessages, and only getType() differs.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   ir    ::= PKICertReqMessages
 */
public class InitializationRequest extends PKICertReqMessages {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.INITIALIZATION_REQUEST;

    public InitializationRequest() {
    }

    public InitializationRequest(CertReqMsg crm) {
        super(crm);
    }

    public InitializationRequest(InputStream is) throws IOException {
        super(is);
    }

    public PKIMessageBody.Type getType() { return TYPE; }
}
