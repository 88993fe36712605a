/*
 * Carries the key-pair parameter request info type, whose value is an object identifier held
 * directly as the base-class value, so no encode or decode override is needed. getOID only casts
 * that value, and it is null when no identifier was given.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;

/**
 * <pre>
 * KeyPairParamReq ::= OBJECT IDENTIFIER -- AlgID where parameters
 *                                       -- are required
 * </pre>
 */
public class KeyPairParamReqInfo extends InfoTypeAndValue  {

    private static final ASN1ObjectID TYPE = CMP.id_it_KeyPairParamReq;

    public KeyPairParamReqInfo() {
        super(TYPE);
    }

    public KeyPairParamReqInfo(ASN1ObjectID oid) {
        super(TYPE, oid);
    }

    public KeyPairParamReqInfo(InputStream inputStream)
        throws IOException {
        this();
        input(inputStream);
    }

    public ASN1ObjectID getOID() {
        return (ASN1ObjectID)getValue();
    }


    public String toString() {
        return new StringBuffer().append(
            "KeyPairParamsRequest { ").append(getOID()).append(" }").toString();
    }

}
