package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * KeyGenParameters ::= OCTET STRING
 * </pre>
 */
public class KeyGenParamsArchOpt extends PKIArchiveOptionRegControl {

    private byte[] keyGenParams;

    /**
     * No-op constructor for decoding
     */
    public KeyGenParamsArchOpt() {
    }

    public KeyGenParamsArchOpt(byte[] kgParams) {
        this();
        keyGenParams = kgParams;
    }

    /**
     * Constructor initialized by decoding a stream
     */
    public KeyGenParamsArchOpt(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    public byte[] getKeyGenParams() {
        decodeValue();
        return keyGenParams;
    }

    /**
     * Stores the parameters as an OCTET STRING carrying the implicit [1] tag of the
     * keyGenParameters alternative.
     */
    protected void encodeValue() {
        if(!encoded) {
            setValue(ASN1Utils.addImplicitTag(
                new ASN1OctetString(keyGenParams), 1));
            encoded = true;
            decoded = true;
        }
    }

    protected void decodeValue() {
        if(!decoded) {
            try {
                PushbackInputStream is = new PushbackInputStream(Utils.toStream(getValue()));
                int b = is.read();
                // The low five bits of the identifier octet hold the tag number. Only [1] is
                // accepted here.
                int tag = (b & 0x1f);
                if (tag != 1) {
                    throw new ASN1FormatException(
                        "Unexpected keyGenParameters tag: " + tag);
                }
                // push back the universal OCTET STRING tag (4) in place of the implicit [1] tag
                // Only the identifier octet is replaced. The length octets are still in the stream
                // for inputValue.
                is.unread(4);
                keyGenParams = ASN1OctetString.inputValue(is);
            } catch (IOException e) {
                throw new StreamableInputException(e.toString());
            }
            decoded = true;
        }
    }


}
