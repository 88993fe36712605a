/*
 * Wraps one certificate as a certificate announcement body. The certificate itself is the encoded
 * form, with no enclosing sequence, so input reads a single X509 and toASN1Object returns that
 * same certificate object.
 */
package oracle.security.crypto.cmp;

import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.cert.X509;

public class CertAnnouncement extends PKIMessageBody {
    private final static Type TYPE
	= Type.CERTIFICATE_ANNOUNCEMENT;

    private X509 cert;
    private transient ASN1Object contents;

    public CertAnnouncement() {
    }

    public CertAnnouncement(X509 cert) {
	this.cert = cert;
    }

    public CertAnnouncement(InputStream in)
	throws
	    java.io.IOException {
	input(in);
    }

    public X509 getCertificate() {
	return cert;
    }

    public Type getType() {
	return TYPE;
    }

    public String toString() {
	return new StringBuffer()
	    .append("{ type = ")
	    .append(TYPE)
	    .append(", cert = ")
	    .append(cert)
	    .append(" } ")
	    .toString();
    }

    public void input(InputStream in)
	throws
	    java.io.IOException {
	cert = new X509(in);
	update();
	// Set after update() has run, so the cache holds the certificate just read.
	contents = cert;
    }

    ASN1Object toASN1Object() {
	if (contents == null) {
	    contents = cert;
	}

	return contents;
    }

    void clearCache() {
	contents = null;
    }
}
