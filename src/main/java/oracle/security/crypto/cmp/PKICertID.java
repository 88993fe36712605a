/*
 * Identifies a certificate by issuer GeneralName and serial number and encodes the pair as an
 * ASN.1 SEQUENCE. The encoding is cached in contents: input() stores the parsed sequence, toASN1()
 * builds one on first need, and update() empties the cache. output() and length() both go through
 * toASN1(), and equality and hashing compare the encoded bytes.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.util.Utils;

/**
 * ASN.1
 *
 *   PKICertID ::= SEQUENCE {
 *     issuer                        GeneralName,
 *     serialNumber                  Integer
 *   }
 */
public class PKICertID implements ASN1Object {
    private GeneralName issuer;
    private BigInteger serialNumber;
    /**
     * Cached encoding; it stays null until toASN1() builds it or input() parses one.
     */
    private ASN1Object contents;

    public PKICertID() {}

    public PKICertID(GeneralName i, BigInteger sn) {
        issuer = i;
        serialNumber = sn;
    }

    public PKICertID(InputStream is) throws IOException { input(is); }
      
    public GeneralName getIssuer() { return issuer; }

    public BigInteger getSerialNo() { return serialNumber; }
      
    public String toString() {
        return "{ issuer = " + issuer + ", serialNo = " + serialNumber + " }";
    }

    public boolean equals(Object obj) {
        // Two IDs are equal when their encoded bytes match, so the same issuer and serial built
        // separately compare equal. A null or non-PKICertID argument gives false.
        if (obj == null || !(obj instanceof PKICertID))
            return false;
        else
            return Utils.areEqual(Utils.toBytes(this),
                                  Utils.toBytes((PKICertID) obj));
    }

    /**
     * Hashes a String made from the same encoded bytes that equals compares, so IDs that are equal
     * get the same hash code.
     */
    public int hashCode() { return new String(Utils.toBytes(this)).hashCode(); }

    public void input(InputStream is) throws IOException{
        // Clearing first and then storing the parsed sequence makes the cache exactly the
        // structure read.
        update();
        contents = new ASN1Sequence(is);
        ASN1SequenceInputStream ais =
            new ASN1SequenceInputStream(Utils.toStream(contents));
        issuer = new GeneralName(ais);
        serialNumber = ASN1Integer.inputValue(ais);
        ais.terminate();
    }
      
    public void output(OutputStream os) throws IOException {
        toASN1().output(os);
    }

    public int length() { return toASN1().length(); }

    /**
     * The issuer is added as-is and the serial is wrapped as an ASN1Integer, in the same order
     * input() reads them.
     */
    private ASN1Object toASN1() {
        if (contents == null) {
            ASN1Sequence as = new ASN1Sequence();
            as.addElement(issuer);
            as.addElement(new ASN1Integer(serialNumber));
            contents = as;
        }
        return contents;
    }
      
    private void update() { contents = null; }
}
