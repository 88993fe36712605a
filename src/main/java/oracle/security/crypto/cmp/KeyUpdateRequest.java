/*
 * Acts as the CMP key update request body, a list of certificate request messages; everything
 * except getType() is inherited from PKICertReqMessages.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * ASN.1
 *   kur    ::= PKICertReqMessages
 */
public class KeyUpdateRequest extends PKICertReqMessages {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.KEY_UPDATE_REQUEST;

    public KeyUpdateRequest() {
    }

    public KeyUpdateRequest(CertReqMsg crm) {
        super(crm);
    }

    public KeyUpdateRequest(InputStream is) throws IOException {
        super(is);
    }

    public PKIMessageBody.Type getType() { return TYPE; }
}
