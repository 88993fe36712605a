package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cmp.CMP;

/**
 * <pre>
 *  PKIArchiveOptions ::= CHOICE {
 *       encryptedPrivKey     [0] EncryptedPrivKey,
 *          -- the actual value of the private key
 *       keyGenParameters     [1] KeyGenParameters,
 *          -- parameters which allow the private key to be re-generated
 *       archiveRemGenPrivKey [2] BOOLEAN }
 *          -- set to TRUE if sender wishes receiver to archive the private
 *          -- key of a key pair that the receiver generates in response to
 *          -- this request; set to FALSE if no archival is desired.
 * </pre>
 */

public abstract class PKIArchiveOptionRegControl extends RegistrationControl {

    private static final ASN1ObjectID TYPE = CMP.id_regCtrl_pkiArchiveOptions;

    /**
     * All archive options share one OID. Subclasses differ only by the context tag of the chosen
     * alternative.
     */
    protected PKIArchiveOptionRegControl() {
        super(TYPE, null);
    }

    /**
     * Reads the pkiArchiveOptions control and returns the subclass chosen by the tag of its value.
     * That subclass decodes the raw value lazily.
     */
    public static PKIArchiveOptionRegControl
        inputArchiveOption(InputStream s) throws IOException {
        ASN1SequenceInputStream seqIS = new ASN1SequenceInputStream(s);
        ASN1ObjectID id = new ASN1ObjectID(seqIS);
        // The tag must be read before inputASN1Object consumes the value.
        int tag = seqIS.getCurrentTag();
        ASN1Object value = ASN1Utils.inputASN1Object(seqIS);
        seqIS.terminate();
        // Checked after terminate, so the whole sequence has been consumed even when the OID is
        // rejected.
        if (!id.equals(TYPE)) {
            throw new IOException("Wrong PKI Type: " + id);
        }
        PKIArchiveOptionRegControl control;
        switch(tag) {
            case 0:
                control = new EncryptedPrivKeyArchOpt();
                break;
            case 1:
                control = new KeyGenParamsArchOpt();
                break;
            case 2:
                control = new ArchiveRemGenPrivKeyArchOpt();
                break;
            // Only tags 0, 1 and 2 are defined by the CHOICE. Anything else is a format error.
            default:
                    throw new ASN1FormatException(
                        "Unexpected pkiArchiveOptions tag: " + tag);
        }
        control.setValue(value);
        return control;
    }
}
