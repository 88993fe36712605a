/*
 * Carries a list of CRLs as a CRL announcement body, encoded as an ASN.1 sequence of CRLs. Parsing
 * with input replaces the whole list and caches the sequence it read. addCRL appends one CRL and
 * calls update(), and toASN1Object rebuilds the sequence from the list only when no cached copy
 * exists.
 */
package oracle.security.crypto.cmp;

import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.util.Utils;

public class CRLAnnouncement extends PKIMessageBody {
    private final static Type TYPE
	= Type.CRL_ANNOUNCEMENT;

    private Vector crls = new Vector();
    private transient ASN1Object contents;

    public CRLAnnouncement() {
    }

    public CRLAnnouncement(CRL crl) {
	crls.addElement(crl);
    }

    public CRLAnnouncement(InputStream in)
	throws
	    java.io.IOException {
	input(in);
    }

    public void addCRL(CRL crl) {
	crls.addElement(crl);
	update();
    }

    public Vector getCRLs() {
	return crls;
    }

    public Type getType() {
	return TYPE;
    }

    public String toString() {
	return new StringBuffer()
	    .append(TYPE)
	    .append(" { crls = ")
	    .append(Utils.toString(crls))
	    .append(" }")
	    .toString();
    }

    public void input(InputStream in)
	throws
	    java.io.IOException {
	update();

	contents = new ASN1Sequence(in);

	ASN1SequenceInputStream is
	    = new ASN1SequenceInputStream(Utils.toStream(contents));

	// Earlier entries are cleared so that a second input on the same object does not mix two
	// lists. An empty sequence leaves crls empty.
	crls.removeAllElements();

	// Reads CRLs until the sequence is used up, so any count from zero upward is accepted.
	while (is.hasMoreData()) {
	    crls.addElement(new CRL(is));
	}

	is.terminate();
    }

    ASN1Object toASN1Object() {
	if (contents == null) {
	    contents = new ASN1Sequence(crls);
	}

	return contents;
    }

    void clearCache() {
	contents = null;
    }
}
