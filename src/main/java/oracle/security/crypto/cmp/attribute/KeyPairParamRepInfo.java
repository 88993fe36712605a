/*
 * Carries the key-pair parameter response info type, whose value is one AlgorithmIdentifier. When
 * built from an identifier it is marked unencoded, so encodeValue stores the identifier as the
 * value on the next getValue or output. When read from a stream, input keeps the raw value and
 * decodeValue parses it into the identifier on first access; a null value decodes to a null
 * identifier.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * KeyPairParamRep ::= AlgorithmIdentifier
 * </pre>
 */
public class KeyPairParamRepInfo extends InfoTypeAndValue {

    private static final ASN1ObjectID TYPE = CMP.id_it_KeyPairParamRep;
    private AlgorithmIdentifier algID;

    public KeyPairParamRepInfo() {
        super(TYPE);
        decoded = true;
    }

    public KeyPairParamRepInfo(AlgorithmIdentifier ai) {
        this();
        algID = ai ;
        // Cleared after this(), which left it set, so that encodeValue runs and stores algID as
        // the value.
        encoded = false;
    }

    public KeyPairParamRepInfo(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    public AlgorithmIdentifier getAlgID() {
        decodeValue();
        return algID;
    }

    public String toString() {
        return new StringBuffer().append(
            "KeyPairParamsResponse { ").append(getAlgID()).append(" }").toString();
    }

    protected void encodeValue() {
        if(!encoded) {
            setValue(algID);
            encoded = true;
            decoded = true;
        }
    }

    protected void decodeValue() {
        if(!decoded) {
            // An info value with no infoValue field reaches here as null and yields a null
            // identifier instead of a parse error.
            if (getValue() != null) {
                try {
                    algID = new AlgorithmIdentifier(Utils.toStream(getValue()));
                } catch (IOException e) {
                    throw new StreamableInputException(e.toString());
                }
            } else {
                algID = null;
            }
            decoded = true;
        }
    }

}
