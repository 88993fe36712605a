/*
 * Holds the encryptedPrivKey alternative of a PKI archive option, either an EncryptedValue or a
 * CMS enveloped-data content info, next to the ASN.1 value kept by the base class. While encoded
 * is false, encodeValue builds that value from whichever field is set. While decoded is false,
 * decodeValue parses the stored value into one field and clears the other. The inherited encoded
 * and decoded flags record which direction is still pending, so each conversion runs at most once
 * for a given value.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cmp.EncryptedValue;
import oracle.security.crypto.cms.CMSEnvelopedDataContentInfo;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * EncryptedKey ::= CHOICE {
 *        encryptedValue        EncryptedValue,
 *        envelopedData     [0] EnvelopedData }
 * </pre>
 */
public class EncryptedPrivKeyArchOpt extends PKIArchiveOptionRegControl {

    private EncryptedValue encryptedKey;
    private CMSEnvelopedDataContentInfo envelopedKey;

    /**
     * No-op constructor for decoding
     */
    public EncryptedPrivKeyArchOpt() {
    }

    public EncryptedPrivKeyArchOpt(EncryptedValue ev) {
        this();
        encryptedKey = ev;
    }

    public EncryptedPrivKeyArchOpt(CMSEnvelopedDataContentInfo ed) {
        this();
        envelopedKey = ed;
    }

    /**
     * Constructor initialized by decoding a stream
     */
    public EncryptedPrivKeyArchOpt(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    /**
     * Decodes the stored value first, so a received option yields its EncryptedValue; the result
     * is null when the enveloped alternative is held.
     */
    public EncryptedValue getEncryptedKey() {
        decodeValue();
        return encryptedKey;
    }

    /**
     * Wraps the chosen alternative in an outer [0] constructed tag, and the enveloped one also
     * gets its own implicit [0] tag inside so decodeValue can tell the two apart. With neither
     * field set no value is stored, but both flags are still set.
     */
    protected void encodeValue() {
        if(!encoded) {
            if (encryptedKey != null) {
                setValue(new ASN1GenericConstructed(encryptedKey, 0));
            } else if (envelopedKey != null) {
                setValue(new ASN1GenericConstructed(
                    ASN1Utils.addImplicitTag(envelopedKey,0), 0));
            }
            encoded = true;
            decoded = true;
        }
    }

    protected void decodeValue() {
        if(!decoded) {
            try {
                // unwrap the outer tag
                ASN1ConstructedInputStream is = new ASN1ConstructedInputStream(
                    Utils.toStream(getValue()), 0);
                int tag = is.getCurrentTag();
                // An inner tag of 0 marks the enveloped-data alternative; any other inner tag is
                // handed to the EncryptedValue parser.
                if (tag == 0) {
                    // replace the implicit [0] tag with the universal SEQUENCE tag (16)
                    is.setCurrentTag(16);
                    envelopedKey = new CMSEnvelopedDataContentInfo(is);
                    encryptedKey = null;
                } else {
                    encryptedKey = new EncryptedValue(is);
                    envelopedKey = null;
                }
                // Ends the [0] wrapper after its one element. A read failure is rethrown as the
                // unchecked StreamableInputException, so the getter declares no checked exception.
                is.terminate();
            } catch (IOException e) {
                throw new StreamableInputException(e.toString());
            }
            decoded = true;
        }
    }


}
