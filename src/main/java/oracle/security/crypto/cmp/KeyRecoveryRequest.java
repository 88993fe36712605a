/*
 * Acts as the CMP key recovery request body, a list of certificate request messages; all behaviour
 * comes from PKICertReqMessages except getType().
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   krr    ::= PKICertReqMessages
 */
public class KeyRecoveryRequest extends PKICertReqMessages {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.KEY_RECOVERY_REQUEST;

    public KeyRecoveryRequest() {
    }

    public KeyRecoveryRequest(CertReqMsg crm) {
        super(crm);
    }

    public KeyRecoveryRequest(InputStream is) throws IOException {
        super(is);
    }

    public PKIMessageBody.Type getType() { return TYPE; }
}
