/*
 * Represents the implicit-confirm info type, whose value carries no data: encodeValue always
 * stores an ASN.1 NULL, and nothing needs parsing, so the constructor marks it decoded and leaves
 * it to be encoded on first use.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Null;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;

/**
 * ImplicitConfirm info type; its value is always encoded as NULL.
 */
public class ImplicitConfirmInfo extends InfoTypeAndValue  {

    private static final ASN1ObjectID TYPE = CMP.id_it_ImplicitConfirm;


    public ImplicitConfirmInfo() {
        super(TYPE);
        decoded = true;
        encoded = false;
    }

    public ImplicitConfirmInfo(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    public String toString() {
        return new StringBuffer().append("ImplicitConfirm { null }").
            toString();
    }


    protected void encodeValue() {
        if(!encoded) {
            setValue(new ASN1Null());
            encoded = true;
            decoded = true;
        }
    }

}
