/*
 * Shared base for certificate response bodies: an optional list of CA certificates under context
 * tag 1, followed by a required SEQUENCE of CertResponse entries. Subclasses supply only
 * getType(), which toString also uses. Data comes through the constructors, the add methods or
 * input(). toASN1Object assembles the sequence on demand and caches it in contents; both add
 * methods call update() after each change, and input() keeps the parsed sequence as the cache.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.util.Utils;

/**
 * ASN.1
 *   ip    ::= _PKICertRepMessage_
 *   cp    ::= _PKICertRepMessage_
 *   kup   ::= _PKICertRepMessage_
 *   -- PKICertRepMessage
 *        ::= SEQUENCE {
 *              caPubs  [1] SEQUENCE SIZE (1..MAX) OF Certificate OPTIONAL,
 *              response   SEQUENCE OF CertResponse
 *   }
 */
public abstract class PKICertRepMessage extends PKIMessageBody {
    /**
     * Null means the optional tag 1 field is absent; it holds X509 objects once created.
     */
    private Vector caPubs;
    /**
     * Never null, because each constructor creates it and input() clears and refills the same
     * Vector.
     */
    private Vector response;
    private transient ASN1Object contents;

    protected PKICertRepMessage() {
        response = new Vector();
    }

    protected PKICertRepMessage(CertResponse cr) {
        response = new Vector();
        response.addElement(cr);
    }

    protected PKICertRepMessage(InputStream is) throws IOException {
        response = new Vector();
        input(is);
    }

    public void addCertificate(X509 caCert) {
        // Creates caPubs on first use, so getCertificates returns null until a certificate is
        // added or parsed.
        if (caPubs == null) {
            caPubs = new Vector();
        }
        caPubs.addElement(caCert);
        update();
    }

    public void addCertResponse(CertResponse cr) {
        response.addElement(cr);
        update();
    }
    
    public Vector getCertificates() { return caPubs; }

    public Vector getCertResponses() { return response; }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getType() + " { ");
        if (caPubs != null) {
            sb.append("caPubs = " + Utils.toString(caPubs) + ", ");
        }
        sb.append("response = " + Utils.toString(response));
        sb.append(" }");
        return sb.toString();
    }

    public void input(InputStream is) throws IOException {
        update();
        contents = new ASN1Sequence(is);
        ASN1SequenceInputStream ais =
            new ASN1SequenceInputStream(Utils.toStream(contents));

        // The first element is treated as caPubs only when its tag is 1; any other tag leaves
        // caPubs null, and that element is read as the response sequence instead.
        if (ais.getCurrentTag() == 1) {
            ASN1ConstructedInputStream cis = new ASN1ConstructedInputStream(ais, 1);
            ASN1SequenceInputStream asis = new ASN1SequenceInputStream(cis);
            // Reusing the existing Vector keeps references from getCertificates pointing at the
            // current list.
            if (caPubs == null) {
                caPubs = new Vector();
            } else {
                caPubs.removeAllElements();
            }
            while (asis.hasMoreData())
                caPubs.addElement(new X509(asis));
            asis.terminate();
            cis.terminate();
        } else {
            caPubs = null;
        }

        // The response sequence follows caPubs; old entries are dropped, then each parsed
        // CertResponse is appended in order.
        ASN1SequenceInputStream asis = new ASN1SequenceInputStream(ais);
        response.removeAllElements();
        while (asis.hasMoreData())
            response.addElement(new CertResponse(asis));
        asis.terminate();
        ais.terminate();
    }

    ASN1Object toASN1Object() {
        if (contents == null) {
            ASN1Sequence seq = new ASN1Sequence();
            // An empty caPubs list is skipped, so the tag 1 field is written only with at least
            // one certificate. The response sequence is always written, even when empty.
            if (caPubs != null && caPubs.size() > 0) {
                ASN1Sequence cp = new ASN1Sequence();
                for (int i = 0, max = caPubs.size(); i < max; i++) {
                    cp.addElement((X509) caPubs.elementAt(i));
                }
                seq.addElement(new ASN1GenericConstructed(cp, 1));
            }
            ASN1Sequence respSeq = new ASN1Sequence();
            for (int i = 0, max = response.size(); i < max; i++) {
                respSeq.addElement((CertResponse) response.elementAt(i));
            }
            seq.addElement(respSeq);
            contents = seq;
        }
        return contents;
    }

    void clearCache() {
        contents = null;
    }
}
