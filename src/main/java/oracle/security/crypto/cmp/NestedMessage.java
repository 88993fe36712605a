/*
 * Holds a sequence of complete PKIMessage objects as the nested-message body. Every constructor
 * creates the list; addPKIMessage appends to it, and input() empties and refills it. toASN1Object
 * wraps the list as an ASN.1 SEQUENCE on demand and caches the result in contents until clearCache
 * empties it.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

/**
 * ASN.1
 *   nested    ::= SEQUENCE OF PKIMessage
 */
public class NestedMessage extends PKIMessageBody {
    private static final PKIMessageBody.Type TYPE =
        PKIMessageBody.Type.NESTED_MESSAGE;
    /**
     * Never null, because each constructor creates it; input() clears and refills this same
     * Vector, so references from getNestedMessage see the parsed messages.
     */
    private Vector pkiMsg;
    private transient ASN1Object contents;

    public NestedMessage() {
        pkiMsg = new Vector();
    }

    public NestedMessage(PKIMessage msg) {
        pkiMsg = new Vector();
        pkiMsg.addElement(msg);
    }

    public NestedMessage(InputStream is) throws IOException {
        pkiMsg = new Vector();
        input(is);
    }

    public void addPKIMessage(PKIMessage msg) {
        pkiMsg.addElement(msg);
        update();
    }
      
    public Vector getNestedMessage() { return pkiMsg; }

    public PKIMessageBody.Type getType() { return TYPE; }

    public String toString() {
        return TYPE + " { pkiMsg = " + Utils.toString(pkiMsg) + " }";
    }

    public void input(InputStream is) throws IOException {
        // update() precedes storing the raw sequence, so the cache matches the bytes read. Each
        // element is then parsed as a PKIMessage until no data remains, so an empty sequence
        // leaves an empty list.
        update();
        contents = new ASN1Sequence(is);
        ASN1SequenceInputStream asis =
            new ASN1SequenceInputStream(Utils.toStream(contents));
        pkiMsg.removeAllElements();
        while (asis.hasMoreData()) {
            pkiMsg.addElement(new PKIMessage(asis));
        }
        asis.terminate();
    }

    ASN1Object toASN1Object() {
        if (contents == null) {
            contents = new ASN1Sequence(pkiMsg);
        }
        return contents;
    }

    void clearCache() {
        contents = null;
    }
}
