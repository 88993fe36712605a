/*
 * Holds the old-certificate-ID registration control, an issuer GeneralName plus a serial number.
 * While encoded is false, encodeValue builds a SEQUENCE of the issuer and an INTEGER and stores it
 * as the value. A value read from a stream is parsed back into both fields by decodeValue when
 * either getter is first called. The encoded and decoded flags record which direction is still
 * pending, so each runs at most once for a given value.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

/**
 * <pre>
 * OldCertId ::= CertId
 *
 * CertId ::= SEQUENCE {
 *       issuer          GeneralName,
 *       serialNumber    INTEGER }
 * </pre>
 */
public class OldCertIDRegControl extends RegistrationControl  {

    private static final ASN1ObjectID TYPE = CMP.id_regCtrl_olderCertID;
    private GeneralName issuer;
    private BigInteger serialNumber;

    public OldCertIDRegControl() {
        super(TYPE, null);
    }

    public OldCertIDRegControl(GeneralName i, BigInteger s) {
        this();
        issuer = i;
        serialNumber = s;
    }

    public OldCertIDRegControl(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    public GeneralName getIssuer() {
        decodeValue();
        return issuer;
    }

    public BigInteger getSerialNo() {
        decodeValue();
        return serialNumber;
    }

    protected void encodeValue() {
        if(!encoded) {
            ASN1Sequence seq =  new ASN1Sequence();
            seq.addElement(issuer);
            seq.addElement(new ASN1Integer(serialNumber));
            setValue(seq);
            encoded = true;
            decoded = true;
        }
    }

    protected void decodeValue() {
        if(!decoded) {
            try {
                ASN1SequenceInputStream s =
                    new ASN1SequenceInputStream(Utils.toStream(getValue()));
                issuer = new GeneralName(s);
                // Read in the order encodeValue writes them. An IOException from a malformed value
                // becomes the unchecked StreamableInputException, so the getters declare no
                // checked exception.
                serialNumber = ASN1Integer.inputValue(s);
                s.terminate();
            } catch (IOException e) {
                throw new StreamableInputException(e.toString());
            }
            decoded = true;
        }
    }

}
