/*
 * Carries a PKCS #10 certificate request as a CMP message body, using the CertificateRequest
 * object itself as the ASN.1 encoding. contents caches that object: input() sets it after parsing,
 * toASN1Object fills it when empty, and clearCache resets it.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.cert.CertificateRequest;

/**
 * ASN.1
 *   p10cr      CertificationRequest
 */
public class PKCS10CertReq extends PKIMessageBody {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.PKCS10_CERT_REQUEST;
    private CertificateRequest certReq;
    private transient ASN1Object contents;

    public PKCS10CertReq() {
    }

    public PKCS10CertReq(CertificateRequest req) {
        certReq = req;
    }

    public PKCS10CertReq(InputStream is) throws IOException {
        input(is);
    }

    public CertificateRequest getCertRequest() { return certReq; }

    public PKIMessageBody.Type getType() { return TYPE; }

    public String toString() {
        return "{ type = " + TYPE + ", certReq = " + certReq + " }";
    }

    public void input(InputStream is) throws IOException {
        certReq = new CertificateRequest(is);
        // update() comes before the cache is set, so the parsed request stays cached.
        update();
        contents = certReq;
    }

    ASN1Object toASN1Object() {
        // After the no-argument constructor and without input(), certReq is null, so this returns
        // null.
        if (contents == null) {
            contents = certReq;
        }
        return contents;
    }

    void clearCache() {
        contents = null;
    }
}
