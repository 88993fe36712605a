/*
 * Models the key recovery response body: a required status, an optional new signing certificate,
 * and optional lists of CA certificates and certified key-pair history, with each optional part
 * under its own context tag 0, 1 or 2. Values come from the constructors, the add methods or
 * input(). toASN1Object builds the tagged SEQUENCE on demand and caches it in contents; both add
 * methods call update() after changing data. After input(), contents holds the sequence as read,
 * so re-encoding returns the received structure rather than a rebuilt one.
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
 *   krp ::= SEQUENCE {
 *             status             PKIStatusInfo,
 *             newSigCert     [0] Certificate OPTIONAL,
 *             caCerts        [1] SEQUENCE SIZE (1..MAX) OF Certificate 
 *                                OPTIONAL,
 *             keyPairHist    [2] SEQUENCE SIZE (1..MAX) OF CertifiedKeyPair 
 *                                OPTIONAL
 *   }
 */
public class KeyRecoveryResponse extends PKIMessageBody {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.KEY_RECOVERY_RESPONSE;
    private PKIStatusInfo status;
    private X509 newSigCert;
    /**
     * Null means the tag 1 caCerts field is absent; addCACert creates the list on first use, and
     * input() sets it to null when tag 1 is missing.
     */
    private Vector caCerts;
    /**
     * Follows the same null-means-absent rule as caCerts, but for tag 2, and holds
     * CertifiedKeyPair objects.
     */
    private Vector keyPairHist;
    private transient ASN1Object contents;

    public KeyRecoveryResponse() {
    }

    public KeyRecoveryResponse(PKIStatusInfo si) {
        status = si;
    }

    public KeyRecoveryResponse(PKIStatusInfo si, X509 sigCert) {
        status = si;
        newSigCert = sigCert;
    }

    public KeyRecoveryResponse(InputStream is) throws IOException {
        input(is);
    }

    public void addCACert(X509 caCert) {
        // The list is created lazily, so getCACerts returns null until the first certificate is
        // added or parsed.
        if (caCerts == null) {
            caCerts = new Vector();
        }
        caCerts.addElement(caCert);
        update();
    }

    public void addCertifiedKeyPair(CertifiedKeyPair ckp) {
        if (keyPairHist == null) {
            keyPairHist = new Vector();
        }
        keyPairHist.addElement(ckp);
        update();
    }
      
    public PKIStatusInfo getStatus() { return status; }

    public X509 getNewSigCert() {  return newSigCert; }

    public Vector getCACerts() { return caCerts; }

    public Vector getKeyPairHistory() { return keyPairHist; }

    public PKIMessageBody.Type getType() { return TYPE; }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(TYPE + " { ");
        sb.append("status = { " + status.toString() + " } ");
        if (newSigCert != null) {
            sb.append("newSigCert = { " + newSigCert.toString() + " } ");
        }
        if (caCerts != null) {
            sb.append("caCerts = { ");
            for (int i = 0, max = caCerts.size(); i < max; i++) {
                sb.append(caCerts.elementAt(i).toString());
                if (i < max - 1) {
                    sb.append(", ");
                }
            }
            sb.append(" } ");
        }
        if (keyPairHist != null) {
            sb.append("keyPairHist = { ");
            for (int i = 0, max = keyPairHist.size(); i < max; i++) {
                sb.append(keyPairHist.elementAt(i).toString());
                if (i < max - 1) {
                    sb.append(", ");
                }
            }
            sb.append(" } ");
        }
        sb.append("}");
        return sb.toString();
    }

    public void input(InputStream is) throws IOException {
        // update() runs first and contents is then set to the raw sequence, so the cache matches
        // the bytes read. The fields are then pulled from a stream over that sequence in schema
        // order.
        update();
        contents = new ASN1Sequence(is);
        ASN1SequenceInputStream ais =
            new ASN1SequenceInputStream(Utils.toStream(contents));
        status = new PKIStatusInfo(ais);

        // Each optional field is read only if data remains and the next tag equals its number;
        // otherwise the field is set to null so values from an earlier state don't survive. For
        // example, input holding status and a tag 2 list skips tags 0 and 1, leaving newSigCert
        // and caCerts null, and fills keyPairHist.
        if (ais.hasMoreData() && ais.getCurrentTag() == 0) {
            ASN1ConstructedInputStream cis =
                new ASN1ConstructedInputStream(ais, 0);
            newSigCert = new X509(cis);
            cis.terminate();
        } else {
            newSigCert = null;
        }

        if (ais.hasMoreData() && ais.getCurrentTag() == 1) {
            ASN1ConstructedInputStream cis =
                new ASN1ConstructedInputStream(ais, 1);
            ASN1SequenceInputStream asis = new ASN1SequenceInputStream(cis);
            // An existing Vector is cleared and refilled rather than replaced, so a reference
            // obtained earlier from getCACerts sees the parsed certificates.
            if (caCerts == null) {
                caCerts = new Vector();
            } else {
                caCerts.removeAllElements();
            }
            while (asis.hasMoreData()) {
                caCerts.addElement(new X509(asis));
            }
            asis.terminate();
            cis.terminate();
        } else {
            caCerts = null;
        }

        if (ais.hasMoreData() && ais.getCurrentTag() == 2) {
            ASN1ConstructedInputStream cis =
                new ASN1ConstructedInputStream(ais, 2);
            ASN1SequenceInputStream asis = new ASN1SequenceInputStream(cis);
            // Reuses the existing Vector for the same reason as caCerts, keeping earlier
            // getKeyPairHistory references current.
            if (keyPairHist == null) {
                keyPairHist = new Vector();
            } else {
                keyPairHist.removeAllElements();
            }
            while (asis.hasMoreData()) {
                keyPairHist.addElement(new CertifiedKeyPair(asis));
            }
            asis.terminate();
            cis.terminate();
        } else {
            keyPairHist = null;
        }
        ais.terminate();
    }

    ASN1Object toASN1Object() {
        // Builds only when no cache exists: status first, then each non-null optional part wrapped
        // with its context tag in ascending order, matching the order input() expects. A non-null
        // list is written even if it is empty.
        if (contents == null) {
            ASN1Sequence as = new ASN1Sequence();
            as.addElement(status);
            if (newSigCert != null) {
                as.addElement(new ASN1GenericConstructed(newSigCert, 0));
            }
            if (caCerts != null) {
                as.addElement(new ASN1GenericConstructed(new ASN1Sequence(caCerts), 1));
            }
            if (keyPairHist != null) {
                as.addElement(new ASN1GenericConstructed(new ASN1Sequence(keyPairHist), 2));
            }
            contents = as;
        }
        return contents;
    }

    void clearCache() {
        contents = null;
    }
}
