/*
 * Holds the three certificates of a CA key update announcement and converts them to and from an
 * ASN.1 sequence. A body is built either from the three certificates or by parsing a stream with
 * input. input reads the certificates in the fixed order oldWithNew, newWithOld, newWithNew, and
 * toASN1Object writes them back in that same order. The encoded form is cached in contents and
 * reused until clearCache drops it.
 */
package oracle.security.crypto.cmp;

import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.util.Utils;

public class CAKeyUpdateAnn extends PKIMessageBody {
    private final static Type TYPE
	= Type.CA_KEY_UPDATE_ANNOUNCEMENT;

    private X509 oldWithNew;
    private X509 newWithOld;
    private X509 newWithNew;

    /**
     * Cached encoding. It is transient, so after deserialization it is null and toASN1Object
     * rebuilds it from the three certificates.
     */
    private transient ASN1Object contents;

    public CAKeyUpdateAnn() {
    }

    public CAKeyUpdateAnn(X509 oldWithNew,
			  X509 newWithOld,
			  X509 newWithNew) {
	this.oldWithNew = oldWithNew;
	this.newWithOld = newWithOld;
	this.newWithNew = newWithNew;
    }

    public CAKeyUpdateAnn(InputStream in)
	throws
	    java.io.IOException {
	input(in);
    }

    public X509 getOldWithNew() {
	return oldWithNew;
    }

    public X509 getNewWithOld() {
	return newWithOld;
    }

    public X509 getNewWithNew() {
	return newWithNew;
    }

    public Type getType() {
	return TYPE;
    }

    public String toString() {
	StringBuffer buffer = new StringBuffer();

	buffer.append(TYPE);
	buffer.append(" { oldWithNew = ");
	buffer.append(oldWithNew.toString());
	buffer.append(", newWithOld = ");
	buffer.append(newWithOld.toString());
	buffer.append(", newWithNew = ");
	buffer.append(newWithNew.toString());
	buffer.append(" }");

	return buffer.toString();
    }

    public void input(InputStream in)
	throws
	    java.io.IOException {
	update();

	// The sequence just parsed is kept as contents after update() has run, so toASN1Object returns
	// it rather than building a new one.
	contents = new ASN1Sequence(in);

	ASN1SequenceInputStream is
	    = new ASN1SequenceInputStream(Utils.toStream(contents));

	// These three reads must stay in the order toASN1Object adds the elements, because the
	// sequence carries only position and no field names.
	oldWithNew = new X509(is);
	newWithOld = new X509(is);
	newWithNew = new X509(is);

	is.terminate();
    }

    ASN1Object toASN1Object() {
	if (contents == null) {
	    ASN1Sequence seq = new ASN1Sequence();

	    seq.addElement(oldWithNew);
	    seq.addElement(newWithOld);
	    seq.addElement(newWithNew);

	    contents = seq;
	}

	return contents;
    }

    void clearCache() {
	contents = null;
    }
}
