/*
 * Holds the header of a CMP PKI message and converts it to and from an ASN.1 SEQUENCE whose
 * optional fields carry explicit context tags [0] to [8]. Setters and add methods change a field
 * and then call update(), which drops the cached encoding; toASN1() rebuilds that encoding lazily
 * for output() and length(). input() parses a stream, accepts only versions CMP1999 and CMP2000,
 * and keeps the parsed sequence as the cache. setMessageProtection stores either a password MAC or
 * a signer; computeProtectionBytes uses it, and only its algorithm identifier becomes part of the
 * encoding.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1OctetString;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cert.AttributeTypeAndValueList;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cmp.attribute.InfoTypeAndValue;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.PasswordBasedMAC;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.core.RandomBitsSource;
import oracle.security.crypto.core.Signature;
import oracle.security.crypto.core.SignatureException;
import oracle.security.crypto.util.OIDManager;
import oracle.security.crypto.util.Utils;
import oracle.security.crypto.util.VersionException;

/**
 * PkiHeader ::= SEQUENCE {<br>
 * &nbsp;&nbsp;pvno INTEGER {cmp1999(1), cmp2000(2)},<br>
 * &nbsp;&nbsp;sender GeneralName,<br>
 * &nbsp;&nbsp;recipient GeneralName,<br>
 * &nbsp;&nbsp;messageTime [0] GeneralizedTime OPTIONAL,<br>
 * &nbsp;&nbsp;protectionAlg [1] AlgorithmIdentifier OPTIONAL,<br>
 * &nbsp;&nbsp;senderKID [2] KeyIdentifier OPTIONAL,<br>
 * &nbsp;&nbsp;recipKID [3] KeyIdentifier OPTIONAL,<br>
 * &nbsp;&nbsp;transactionID [4] OCTET STRING OPTIONAL,<br>
 * &nbsp;&nbsp;senderNonce [5] OCTET STRING OPTIONAL,<br>
 * &nbsp;&nbsp;recipNonce [6] OCTET STRING OPTIONAL,<br>
 * &nbsp;&nbsp;freeText [7]<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;SEQUENCE SIZE (1..MAX) of UTF8String,<br>
 * &nbsp;&nbsp;generalInfo [8] AttributeTypeAndValueList OPTIONAL<br>
 * }
 *
 * AttributeTypeAndValueList ::=<br>
 * &nbsp;&nbsp;SEQUENCE OF InfoTypeAndValue
 *
 */
public class PKIMessageHeader implements ASN1Object {

    // Registers the CMP OID mappings before addGeneralInfo looks one up
    private static final CMP.OIDRegistrar oidReg = new CMP.OIDRegistrar();
    /**
     * Set from the constructor or input(); only input() rejects versions other than CMP1999 and
     * CMP2000.
     */
    private PKIMessage.Version version;
    private GeneralName sender;
    private GeneralName recipient;
    private Date messageTime;
    private AlgorithmIdentifier protectionAlg;
    private byte[] senderKID;
    private byte[] recipKID;
    private byte[] transactionID;
    private byte[] senderNonce;
    private byte[] recipNonce;
    /**
     * Vector of String. Null means the [7] field is absent; toASN1() also omits an empty vector.
     */
    private Vector freeText;
    private AttributeTypeAndValueList generalInfo;

    // Parameters from setMessageProtection.
    private transient PasswordBasedMAC pbMac;
    /**
     * At most one of pbMac and sig is non-null, because each setMessageProtection overload nulls
     * the other. Both are transient and are not set by input(), so a parsed header has neither
     * until a setMessageProtection call.
     */
    private transient Signature sig;

    // ASN.1 object cache
    private transient ASN1Object contents;

    /**
     * Leaves every field null; input() or the fields must be filled before output() or length(),
     * because toASN1() reads version.getValue().
     */
    public PKIMessageHeader() {
    }

    public PKIMessageHeader(GeneralName sender, GeneralName recipient) {
        // Defaults the protocol version to CMP2000.
        this(sender, recipient, PKIMessage.Version.CMP2000);
    }
   
    public PKIMessageHeader(GeneralName sender, GeneralName recipient, PKIMessage.Version version) {
        this.sender = sender;
        this.recipient = recipient;
        this.version = version;
    }

    /**
     * Fills every field from the stream and keeps the parsed sequence as the cached encoding.
     */
    public PKIMessageHeader(InputStream in)
            throws IOException {
        input(in);
    }

    public GeneralName getSender() {
        return sender;
    }
   
    public GeneralName getRecipient() {
        return recipient;
    }
   
    public PKIMessage.Version getVersion() {
        return version;
    }
    /**
     * Like every other mutator, clears the cache so the next output() or length() encodes the new
     * value.
     */
    public void setMessageTime(Date messageTime) {
        this.messageTime = messageTime;
        update();
    }
   
    public Date getMessageTime() {
        return messageTime;
    }
   
    /**
     * If the identifier already carries parameters, the MAC is built from them. Otherwise the
     * default random source is passed as well. The header then records pbMac.getAlgID(), not a
     * itself.
     */
    public void setMessageProtection(AlgorithmIdentifier a, byte[] password)
            throws AlgorithmIdentifierException {
        if (a.getParameters() != null) {
            pbMac = new PasswordBasedMAC(a, password);
        }
        else {
            pbMac = new PasswordBasedMAC(a, password, RandomBitsSource.getDefault());
        }
        sig = null;
        setProtectionAlgID(pbMac.getAlgID());
    }
    /**
     * Shortcut that uses AlgID.PasswordBasedMac with no parameters, so the randomized branch above
     * is taken.
     */
    public void setMessageProtection(byte[] password)
            throws AlgorithmIdentifierException {
        setMessageProtection(AlgID.PasswordBasedMac, password);
    }
   
    /**
     * The signer's own identifier is recorded; setPrivateKey can throw InvalidKeyException for a
     * key the algorithm does not accept.
     */
    public void setMessageProtection(AlgorithmIdentifier a,
                                     PrivateKey k)
            throws AlgorithmIdentifierException, InvalidKeyException {
        sig = Signature.getInstance(a);
        sig.setPrivateKey(k);
        pbMac = null;
        setProtectionAlgID(sig.getAlgID());
    }
   
    /**
     * The signature algorithm is chosen from the key. A SignatureException from that choice is
     * rethrown as InvalidKeyException carrying its text.
     */
    public void setMessageProtection(PrivateKey k)
            throws AlgorithmIdentifierException, InvalidKeyException {
        try {
            sig = Signature.getInstance(k);
        }
        catch (SignatureException e) {
            throw new InvalidKeyException(e.toString());
        }
        pbMac = null;
        setProtectionAlgID(sig.getAlgID());
    }
   
    /**
     * protectionAlg is encoded as field [1], so the cache must be cleared.
     */
    private void setProtectionAlgID(AlgorithmIdentifier a)
            throws AlgorithmIdentifierException {
        this.protectionAlg = a;
        update();
    }
   
    public AlgorithmIdentifier getProtectionAlgID() {
        return protectionAlg;
    }
   
    /**
     * MAC takes priority if set, then signature; returns null when no protection was configured,
     * e.g. on a header built only by input().
     */
    byte[] computeProtectionBytes(byte[] data)
            throws SignatureException {
        if (pbMac != null) {
            return pbMac.computeDigest(data);
        }
        if (sig != null) {
            sig.setDocument(data);
            return sig.sign();
        }
        return null;
    }
   
    /**
     * The array is stored, not copied; changing its contents later alters the header but does not
     * clear the cached encoding.
     */
    public void setSenderKID(byte[] senderKID) {
        this.senderKID = senderKID;
        update();
    }
    public byte[] getSenderKID() {
        return senderKID;
    }

    public void setRecipKID(byte[] recipKID) {
        this.recipKID = recipKID;
        update();
    }
    public byte[] getRecipKID() {
        return recipKID;
    }

    public void setTransactionID(byte[] transactionID) {
        this.transactionID = transactionID;
        update();
    }
    public byte[] getTransactionID() {
        return transactionID;
    }

    public void setSenderNonce(byte[] senderNonce) {
        this.senderNonce = senderNonce;
        update();
    }
   
    /**
     * Draws 16 bytes from the default random source and goes through setSenderNonce so the cache
     * is cleared; the returned array is the one stored.
     */
    public byte[] generateSenderNonce() {
        setSenderNonce(RandomBitsSource.getDefault().randomBytes(new byte[16]));
        return senderNonce;
    }
    public byte[] getSenderNonce() {
        return senderNonce;
    }
   
    public void setRecipNonce(byte[] recipNonce) {
        this.recipNonce = recipNonce;
        update();
    }
    public byte[] getRecipNonce() {
        return recipNonce;
    }
   
    /**
     * Creates the vector on first use. Strings added through the vector returned by getFreeText
     * bypass update().
     */
    public void addFreeText(String text) {
        if (freeText == null) {
            freeText = new Vector();
        }
        freeText.addElement(text);
        update();
    }

    public Vector getFreeText() {
        return freeText;
    }

    /**
     * Creates the list on first use; the item is appended after any existing ones.
     */
    public void addGeneralInfo(InfoTypeAndValue itav) {
        if (generalInfo == null) {
            generalInfo = new AttributeTypeAndValueList();
        }
        generalInfo.addAttribute(itav);
        update();
    }

    /**
     * Looks up the class registered for the OID under "infoTypeAndValue" and builds it with its
     * no-arg constructor. If no class is registered, or instantiation or the cast fails, a plain
     * InfoTypeAndValue(oid, v) is used instead.
     */
    public void addGeneralInfo(ASN1ObjectID oid, ASN1Object v) {
        InfoTypeAndValue itav = null;
        Class itavClass =
                OIDManager.getOIDManager().getMapping(oid, "infoTypeAndValue");
        if (itavClass != null) {
            try {
                itav = (InfoTypeAndValue)itavClass.newInstance();
                itav.setValue(v);
            }
            catch (IllegalAccessException ex) {
                itav = null;
            }
            catch (InstantiationException ex) {
                itav = null;
            }
            catch (ClassCastException ex) {
                itav = null;
            }
        }
        if (itav == null) {
            itav = new InfoTypeAndValue(oid, v);
        }
        addGeneralInfo(itav);
    }
   
    /**
     * Adds an item with a null value, through the same lookup as above.
     */
    public void addGeneralInfo(ASN1ObjectID oid) {
        addGeneralInfo(oid, null);
    }

    public AttributeTypeAndValueList getGeneralInfo() {
        return generalInfo;
    }

    /**
     * Every field is followed by a comma, and a trailing comma is removed before the closing
     * brace. With only the three required fields the result is "{ version = V, sender = S,
     * recipient = R }".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("{ version = ");
        sb.append(version);
        sb.append(", sender = ");
        sb.append(sender);
        sb.append(", recipient = ");
        sb.append(recipient);
        sb.append(',');
        if (messageTime != null) {
            sb.append(" messageTime = ");
            sb.append(messageTime);
            sb.append(',');
        }
        if (protectionAlg != null) {
            sb.append(" protectionAlg = ");
            sb.append(protectionAlg);
            sb.append(',');
        }
        if (senderKID != null) {
            sb.append(" senderKID = ");
            sb.append(Utils.toHexString(senderKID));
            sb.append(',');
        }
        if (recipKID != null) {
            sb.append(" recipKID = ");
            sb.append(Utils.toHexString(recipKID));
            sb.append(',');
        }
        if (transactionID != null) {
            sb.append(" transactionID = ");
            sb.append(Utils.toHexString(transactionID));
            sb.append(',');
        }
        if (senderNonce != null) {
            sb.append(" senderNonce = ");
            sb.append(Utils.toHexString(senderNonce));
            sb.append(',');
        }
        if (recipNonce != null) {
            sb.append(" recipNonce = ");
            sb.append(Utils.toHexString(recipNonce));
            sb.append(',');
        }
        if (freeText != null) {
            sb.append(" freeText = {");
            // Each string is quoted, with commas only between entries, e.g. { "a", "b" }.
            int m = freeText.size();
            for (int i = 0; i < m; i++) {
                sb.append(" \"");
                sb.append((String)freeText.elementAt(i));
                sb.append('"');
                if (i != (m-1)) {
                    sb.append(',');
                }
            }
            sb.append(" }");
            sb.append(',');
        }
        // No comma is appended here, so a non-null generalInfo always ends the list.
        if (generalInfo != null) {
            sb.append(" generalInfo = ");
            sb.append(generalInfo);
        }
        // Drops the comma left by the last printed optional field.
        if (sb.charAt(sb.length()-1) == ',') {
            sb.setLength(sb.length()-1);
        }
        sb.append(" }");
        return sb.toString();
    }

    /**
     * Clearing the cache first and then assigning the parsed sequence to contents means output()
     * re-emits the bytes as read until a setter changes a field.
     */
    public void input(InputStream in) throws IOException {
        update();
        contents = new ASN1Sequence(in);
        ASN1SequenceInputStream fin = new ASN1SequenceInputStream(Utils.toStream(contents));

        // The version is converted before the check, so an unknown number reaches the
        // VersionException as whatever getVersion returns.
        version = PKIMessage.Version.getVersion(ASN1Integer.inputValue(fin).intValue());
        if (! (version == PKIMessage.Version.CMP1999 ||
               version == PKIMessage.Version.CMP2000)) {
            throw new VersionException("Unsupported version: " + version);
        }
        sender = new GeneralName(fin);
        recipient = new GeneralName(fin);
       
        // Each optional field is read only if its tag is next, so fields must arrive in ascending
        // tag order. An absent field is reset to null so a reused object keeps no old values. The
        // explicit wrapper is opened with its tag and terminated after the inner value.
        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 0)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 0);
            messageTime = ASN1Date.inputValue(cin);
            cin.terminate();
        }
        else {
            messageTime = null;
        }

        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 1)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 1);
            protectionAlg = new AlgorithmIdentifier(cin);
            cin.terminate();
        }
        else {
            protectionAlg = null;
        }
       
        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 2)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 2);
            senderKID = ASN1OctetString.inputValue(cin);
            cin.terminate();
        }
        else {
            senderKID = null;
        }

        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 3)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 3);
            recipKID = ASN1OctetString.inputValue(cin);
            cin.terminate();
        }
        else {
            recipKID = null;
        }
       
        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 4)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 4);
            transactionID = ASN1OctetString.inputValue(cin);
            cin.terminate();
        }
        else {
            transactionID = null;
        }

        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 5)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 5);
            senderNonce = ASN1OctetString.inputValue(cin);
            cin.terminate();
        }
        else {
            senderNonce = null;
        }

        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 6)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 6);
            recipNonce = ASN1OctetString.inputValue(cin);
            cin.terminate();
        }
        else {
            recipNonce = null;
        }

        // Reads UTF8Strings until the inner sequence ends; an empty [7] sequence yields an empty
        // vector rather than null.
        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 7)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 7);
            ASN1SequenceInputStream sin = new ASN1SequenceInputStream(cin);
            freeText = new Vector();
            while (sin.hasMoreData()) {
                freeText.addElement(ASN1String.inputValue(sin));
            }
            sin.terminate();
            cin.terminate();
        }
        else {
            freeText = null;
        }
       
        // Each entry is decoded by InfoTypeAndValue.inputInstance and appended in stream order.
        if ((fin.hasMoreData()) && (fin.getCurrentTag() == 8)) {
            ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(fin, 8);
            generalInfo = new AttributeTypeAndValueList();
            ASN1SequenceInputStream sin = new ASN1SequenceInputStream(cin);
            while (sin.hasMoreData()) {
                generalInfo.addAttribute(InfoTypeAndValue.inputInstance(sin));
            }
            sin.terminate();
            cin.terminate();
        }
        else {
            generalInfo = null;
        }
       
        // Catches unknown tags and tags out of order. If [5] precedes [4], the [4] check fails,
        // [5] is read, and checks [6] to [8] see tag 4, so this throws with tag 4.
        if (fin.hasMoreData()) {
            throw new ASN1FormatException("Unexpected header field tag: " +
                                          fin.getCurrentTag());
        }

        fin.terminate();
    }

    /**
     * Writes the cached sequence if present, otherwise a newly built one.
     */
    public void output(OutputStream out) throws IOException {
        toASN1().output(out);
    }

    /**
     * Uses the same cache as output(), so both agree on the bytes.
     */
    public int length() {
        return toASN1().length();
    }

    /**
     * Builds elements in tag order, skipping null fields, so a later input() of the result reads
     * every field back.
     */
    private ASN1Object toASN1() {
        if (contents == null) {
            ASN1Sequence seq = new ASN1Sequence();
           
            // Requires version, sender and recipient to be set; they are added without null
            // checks.
            seq.addElement(new ASN1Integer(version.getValue()));
            seq.addElement(sender);
            seq.addElement(recipient);
            if (messageTime != null) {
                seq.addElement
                        (new ASN1GenericConstructed
                          (new ASN1Date(messageTime, true), 0));
            }
            if (protectionAlg != null) {
                seq.addElement(new ASN1GenericConstructed(protectionAlg, 1));
            }
            if (senderKID != null) {
                seq.addElement(new ASN1GenericConstructed(new ASN1OctetString(senderKID), 2));
            }
            if (recipKID != null) {
                seq.addElement(new ASN1GenericConstructed(new ASN1OctetString(recipKID), 3));
            }
            if (transactionID != null) {
                seq.addElement(new ASN1GenericConstructed(new ASN1OctetString(transactionID), 4));
            }
            if (senderNonce != null) {
                seq.addElement(new ASN1GenericConstructed(new ASN1OctetString(senderNonce), 5));
            }
            if (recipNonce != null) {
                seq.addElement(new ASN1GenericConstructed(new ASN1OctetString(recipNonce), 6));
            }
            // An empty freeText vector is left out, although the cache from input() may still hold
            // an empty [7].
            if (freeText != null && freeText.size() > 0) {
                ASN1Sequence fs = new ASN1Sequence();
                int m = freeText.size();
                for (int i = 0; i < m; i++) {
                    // 12 is the UTF8String tag
                    fs.addElement(new ASN1String((String)freeText.elementAt(i), 12));
                }
                seq.addElement(new ASN1GenericConstructed(fs, 7));
            }
            if (generalInfo != null) {
                seq.addElement(new ASN1GenericConstructed(generalInfo, 8));
            }
            // Kept until the next update() call.
            contents = seq;
        }
        return contents;
    }

    /**
     * Called by every mutator and by input(); the next toASN1() call rebuilds the sequence from
     * the fields.
     */
    private void update() {
        contents = null;
    }
}
