/*
 * Carries the original-PKI-messages info type, a list of PKIMessage objects kept in a Vector.
 * Adding a message clears the encoded flag, so encodeValue turns the whole vector into an ASN.1
 * SEQUENCE on the next getValue or output. A value read from a stream is parsed into the vector by
 * decodeValue on first access. addPKIMessage, getPKIMessage and toString each decode first, so
 * received and added messages share one list.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.cmp.PKIMessage;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * OrigPKIMessage ::= PKIMessages
 * </pre>
 */
public class OrigPKIMessageInfo extends InfoTypeAndValue  {

    private static final ASN1ObjectID TYPE = CMP.id_it_OrigPKIMessage;
    Vector pkiMsgs;

    public OrigPKIMessageInfo() {
        super(TYPE);
        pkiMsgs = new Vector();
        decoded = true;
    }

    public OrigPKIMessageInfo(PKIMessage msg) {
        this();
        addPKIMessage(msg);
    }


    public OrigPKIMessageInfo(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    public void addPKIMessage(PKIMessage msg) {
        // A received value is decoded first, so its messages are kept. Clearing encoded makes the
        // next getValue re-encode the whole vector.
        decodeValue();
        pkiMsgs.addElement(msg);
        encoded = false;
    }

    public Vector getPKIMessage() {
        decodeValue();
        return pkiMsgs;
    }


    public String toString() {
        decodeValue();
        StringBuffer b = new StringBuffer();
        b.append("OriginalPKIMessage { ");

        int cnt = pkiMsgs.size();
        for (int i = 0; i < cnt; i++) {
            b.append(pkiMsgs.elementAt(i).toString());
            // Puts a separator only between elements: three messages print as a, b, c, and an
            // empty list prints just the braces.
            if (i < cnt - 1) {
                b.append(", ");
            }
        }
        b.append(" }");
        return b.toString();
    }

    protected void encodeValue() {
        if(!encoded) {
            setValue(new ASN1Sequence(pkiMsgs));
            encoded = true;
            decoded = true;
        }
    }

    protected void decodeValue() {
        if(!decoded) {
            try {
                ASN1SequenceInputStream s =
                    new ASN1SequenceInputStream(Utils.toStream(getValue()));
                // Emptied before parsing so that decoding replaces the list instead of appending
                // to it; an empty SEQUENCE leaves it empty.
                pkiMsgs.removeAllElements();
                while (s.hasMoreData()) {
                    pkiMsgs.addElement(new PKIMessage(s));
                }
                s.terminate();
            } catch (IOException e) {
                throw new StreamableInputException(e.toString());
            }
            decoded = true;
        }
    }


}
