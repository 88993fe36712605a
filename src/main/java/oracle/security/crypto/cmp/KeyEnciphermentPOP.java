/*
 * Holds a key-encipherment proof of possession as one POPOPrivKey, carrying either an encrypted
 * key or a subsequent-message code. That POPOPrivKey doubles as the ASN.1 encoding; contents
 * caches it after input() or on the first toASN1Object call, and clearCache empties it.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Object;

/**
 * ASN.1
 *   keyEncipherment       [2] POPOPrivKey,
 */
public class KeyEnciphermentPOP extends ProofOfPossession {
    private static final ProofOfPossession.Type TYPE =
        ProofOfPossession.Type.KEY_ENCIPHERMENT;
    private POPOPrivKey popopk;
    private transient ASN1Object contents;

    public KeyEnciphermentPOP(EncryptedValue enVal) {
        popopk = new POPOPrivKey(enVal);
    }

    public KeyEnciphermentPOP(SubsequentMsg sType) {
        // The enum's numeric code becomes an integer choice, which getSubsequentMsgType later
        // compares back against the known codes.
        popopk = new POPOPrivKey(BigInteger.valueOf(sType.getValue()));
    }

    public KeyEnciphermentPOP(InputStream is) throws IOException {
        input(is);
    }

    public ProofOfPossession.Type getType() { return TYPE; }

    public EncryptedValue getEncryptedKey() {
        return popopk.getThisMessage();
    }

    public ProofOfPossession.SubsequentMsg getSubsequentMsgType() {
        // A null code means no subsequent-message choice was set; the two known codes map to their
        // constants and any other value throws IllegalStateException.
        BigInteger sType = popopk.getSubsequentMsg();
        if (sType == null) {
            return null;
        } else if (sType.equals(BigInteger.valueOf(ProofOfPossession.SubsequentMsg.ENCR_CERT.getValue()))) {
            return ProofOfPossession.SubsequentMsg.ENCR_CERT;
        } else if (sType.equals(BigInteger.valueOf(ProofOfPossession.SubsequentMsg.CHALLENGE_RESP.getValue()))) {
            return ProofOfPossession.SubsequentMsg.CHALLENGE_RESP;
        } else {
            throw new IllegalStateException("Unknown subsequentMessage type: " + sType);
        }
    }

    public String toString() {
        return TYPE + " " + ((popopk != null) ? popopk.toString() : "= null");
    }

    public void input(InputStream is) throws IOException {
        popopk = new POPOPrivKey(is);
        // Calling update() before setting contents keeps the freshly parsed object as the cached
        // encoding.
        update();
        contents = popopk;
    }

    ASN1Object toASN1Object() {
        if (contents == null) {
            contents = popopk;
        }
        return contents;
    }

    void clearCache() {
        contents = null;
    }
}
