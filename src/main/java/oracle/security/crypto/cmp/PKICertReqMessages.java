/*
 * Shared base for request bodies that carry a list of certificate request messages, held in one
 * CertReqMessages object whose own encoding serves as this body's encoding. Subclasses add only
 * getType(). contents caches the encoding, input() replaces the whole list, and addCertReqMsg
 * calls update() after appending.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1Object;

/**
 * ASN.1
 *   ir    ::= _PKICertReqMessages_
 *   cr    ::= _PKICertReqMessages_
 *   p10cr ::= CertificationRequest
 *   -- PKICertReqMessages
 *        ::= SEQUENCE of CertReqMsg
 */
public abstract class PKICertReqMessages extends PKIMessageBody {
    private CertReqMessages crms;
    private transient ASN1Object contents;

    protected PKICertReqMessages() {
        crms = new CertReqMessages();
    }

    protected PKICertReqMessages(CertReqMsg crm) {
        crms = new CertReqMessages();
        crms.addCertReqMsg(crm);
    }

    protected PKICertReqMessages(InputStream is) throws IOException {
        crms = new CertReqMessages();
        input(is);
    }

    public void addCertReqMsg(CertReqMsg crm) {
        crms.addCertReqMsg(crm);
        update();
    }

    public CertReqMessages getCertReqMessages()  { return crms; }

    public String toString() {
        return getType() + " { crms = " + crms + " }";
    }

    public void input(InputStream is) throws IOException {
        // A new CertReqMessages replaces the one the constructor made; update() then runs before
        // contents is set, so the parsed encoding stays cached.
        crms = new CertReqMessages(is);
        update();
        contents = crms.toASN1();
    }

    ASN1Object toASN1Object() {
        // When nothing is cached, the encoding is taken from crms.toASN1() and stored for later
        // calls.
        if (contents == null) {
            contents = crms.toASN1();
        }
        return contents;
    }

    void clearCache() {
        contents = null;
    }
}
