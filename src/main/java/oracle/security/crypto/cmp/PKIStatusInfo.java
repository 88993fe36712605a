package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1BitString;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.util.Utils;

/**
 * Holds one CMP PKIStatusInfo. A decoded or built ASN.1 form is cached in contents, and every
 * mutator clears it so the next output re-encodes.
 */
public class PKIStatusInfo implements ASN1Object
{
    //    PKIStatusInfo ::= SEQUENCE {
    //        status        PKIStatus,
    //        statusString  PKIFreeText                OPTIONAL,
    //        failInfo      PKIFailureInfo             OPTIONAL  }
    //
    private Status status;
    /**
     * Vector of String texts. Null means the statusString element is absent; this is distinct from
     * an empty sequence, which input can produce.
     */
    private Vector statusText;
    /**
     * One flag per failure bit, indexed by Failure value. Null means no failInfo element. A
     * decoded array keeps the bit length of the received BIT STRING, so it may be shorter or
     * longer than Failure.LIST.
     */
    private boolean[] failInfo;
    /**
     * Kept next to failInfo so getFailures can size its result without rescanning. toASN1 and
     * toString treat zero as "no failInfo".
     */
    private int failCount;

    // cached object
    private ASN1Object contents;

    /**
     * Create an empty <code>PKIStatusInfo</code>.
     */
    public PKIStatusInfo()
    {
    }

    /**
     * Create a <code>PKIStatusInfo</code> using the specified
     * status.
     * @param status <code>Status</code> for this message.
     */
    public PKIStatusInfo(Status status)
    {
        this.status = status;
    }


    /**
     * Create a <code>PKIStatusInfo</code> using the specified
     * status and status text description.
     * @param status <code>Status</code> for this message.
     * @param description Text description.
     */
    public PKIStatusInfo(Status status, String description)
    {
        this.status = status;
        // Appends to the list rather than replacing it, so this text becomes the first one that
        // getStatusText returns.
        addStatusText(description);
    }

    /**
     * Create a <code>PKIStatusInfo</code> using the specified
     * status and failure info.
     * @param status <code>Status</code> for this message.
     * @param failure The failure.
     */
    public PKIStatusInfo(Status status, Failure failure)
    {
        this.status = status;
        addFailure(failure);
    }

    /**
     * Create a <code>PKIStatusInfo</code> using the specified
     * status, status text description and failure info.
     * @param status <code>Status</code> for this message.
     * @param text Text description.
     * @param failure The failure.
     */
    public PKIStatusInfo(Status status, String text, Failure failure)
    {
        this.status = status;
        addStatusText(text);
        addFailure(failure);
    }

    /**
     * Reconstruct <code>PKIStatusInfo</code> from <code>InputStream</code>.
     * @param is the <code>InputStream</code>.
     * @exception IOException if an I/O error occurs.
     */
    public PKIStatusInfo(InputStream is) throws IOException
    {
        input(is);
    }

    /**
     * Return the <code>Status</code> of this message description.
     * @return <code>Status</code> for this message.
     */
    public Status getStatus()
    {
        return status;
    }

    /**
     * Add a status text message to this message description.
     * @param description Text description.
     */
    public void addStatusText(String description)
    {
        // Created lazily so that a PKIStatusInfo without texts still encodes with no statusString
        // element.
        if (statusText == null)
        {
            statusText = new Vector();
        }
        statusText.addElement(description);
        update();
    }

    /**
     * Return the first status text message for this message description.
     * @return Text description.
     */
    public String getStatusText()
    {
        // Only the first text is returned. A decoded empty sequence leaves a non-null but empty
        // Vector here, which gives null too.
        return (statusText != null && statusText.size() > 0) ? (String)statusText.elementAt(0) : null;
    }

    /**
     * Return all status text messages for this message description.
     * @return Text descriptions.
     */
    public Vector getStatusTexts()
    {
        // This is the live Vector, not a copy. Callers that change it bypass update(), so an
        // already cached encoding stays in use.
        return statusText;
    }

    /**
     * Add a failure to this message description.
     * @param failure The failure.
     */
    public void addFailure(Failure failure)
    {
        // Widens to Failure.LIST.length and keeps the existing bits. For example, a decoded 3-bit
        // string {t,f,t} becomes a 27-element array with bits 0 and 2 still set. This lets any
        // Failure value be indexed without going out of bounds.
        if (failInfo == null || failInfo.length < Failure.LIST.length)
        {
            boolean[] newFailInfo = new boolean[Failure.LIST.length];

            if (failInfo != null)
            {
                System.arraycopy(failInfo, 0,
                    newFailInfo, 0, failInfo.length);
            }
            failInfo = newFailInfo;
        }
        // The index is the Failure's value, which is the bit position in the encoded BIT STRING. A bit
        // already set is not counted again.
        if (!failInfo[failure.getValue()])
            ++failCount;
        failInfo[failure.getValue()] = true;
        update();
    }

    /**
     * Add failures to a message description.
     * @param failures An array of <code>Failure</code> objects.
     */
    public void addFailures(Failure[] failures)
    {
        // Same widening as addFailure, done once before the loop.
        if (failInfo == null || failInfo.length < Failure.LIST.length)
        {
            boolean[] newFailInfo = new boolean[Failure.LIST.length];

            if (failInfo != null)
            {
                System.arraycopy(failInfo, 0,
                    newFailInfo, 0, failInfo.length);
            }
            failInfo = newFailInfo;
        }
        // Counts each bit that was not set before, in the same way as addFailure.
        for (int i = 0; i < failures.length; ++i)
        {
            if (!failInfo[failures[i].getValue()])
                ++failCount;
            failInfo[failures[i].getValue()] = true;
        }
        update();
    }

    /**
     * Test whether a message description has a given failure.
     * @param failure the failure.
     * @return <code>true</code> if the failure was set,
     *         <code>false</code> otherwise.
     */
    public boolean hasFailure(Failure failure)
    {
        // An index past a shorter decoded array reads as not set rather than throwing.
        int idx = failure.getValue();
        return (failInfo != null && idx < failInfo.length)
            ? failInfo[idx] : false;
    }

    /**
     * Return the failure vector from the message description.
     * @return An array of <code>Failure</code> objects.
     */
    public Failure[] getFailures()
    {
        // Returns null, not an empty array, when no failure is recorded.
        if (failInfo == null || failCount == 0)
        {
            return null;
        }
        Failure[] failures = new Failure[failCount];

        // Scans bits in ascending order, so the result follows bit order rather than the order in
        // which failures were added. Bit k maps to Failure.LIST[k], which relies on LIST index
        // equal to value.
        for (int i = 0, k = 0; k < failInfo.length; ++k)
        {
            if (failInfo[k])
            {
                failures[i++] = Failure.LIST[k];
            }
        }
        return failures;
    }

    /**
     * Provide a String representation of this object.
     * @return The String representation of this object.
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append("{ status = " + status);

        if (statusText != null)
            b.append(", statusText = " + Utils.toString(statusText));

        // A failInfo array with no bits set prints nothing, matching the encoding, which omits the
        // BIT STRING in that case.
        if (failInfo != null && failCount > 0)
        {
            b.append(", failInfo = { ");

            Failure[] fails = getFailures();

            for (int i = 0; i < fails.length; ++i)
            {
                if (fails[i] != null)
                    b.append(fails[i].toString());

                if (i != fails.length - 1)
                    b.append(", ");
            }
            b.append(" }");
        }
        b.append(" }");
        return b.toString();
    }

    /**
     * Compare this <code>Object</code> to another and determine
     * if they are equal.
     * @param o The <code>Object</code> to compare against.
     * @return <code>true</code> if the objects are equal.<br>
     *         <code>false</code> otherwise.
     */
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof PKIStatusInfo))
            return false;

        PKIStatusInfo other = (PKIStatusInfo)o;

        // Identity comparison works because Status has a private constructor, so the only
        // instances are the constants. Input always picks one of those from LIST.
        if (status != other.status)
            return false;

        // The reverse case (this text list non-null, other null) is handled by Vector.equals
        // returning false.
        if (statusText == null && other.statusText != null)
            return false;

        if (statusText != null)
        {
            if (!statusText.equals(other.statusText))
                return false;
        }

        // failInfo can be null to indicate no failInfo
        if (failInfo == other.failInfo)
            return true;

        if (failInfo == null || other.failInfo == null)
            return false;

        // have to work carefully here because the arrays can be different lengths.
        int minLen = Math.min(failInfo.length, other.failInfo.length);

        for (int i = 0; i < minLen; ++i)
        {
            if (failInfo[i] != other.failInfo[i])
                return false;
        }

        if (failInfo.length > other.failInfo.length)
        {
            for (int i = other.failInfo.length; i < failInfo.length; ++i)
            {
                if (failInfo[i])
                {
                    return false;
                }
            }
        }
        else
        {
            for (int i = failInfo.length; i < other.failInfo.length; ++i)
            {
                if (other.failInfo[i])
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Return the hashcode this object.
     * @return The hashcode this object.
     */
    public int hashCode()
    {
        // Derived from toString, which lists status, texts and only the set failure bits. Objects
        // that equals treats as equal therefore print, and hash, the same.
        return toString().hashCode();
    }

    /**
     * Read this object from the input stream whose format follows
     * ASN.1 specification.
     * @param is The input stream.
     * @exception IOException if an I/O error occurs.
     */
    public void input(InputStream is) throws IOException
    {
        // The cache is cleared first, then replaced by the parsed sequence. A later output writes
        // back the received encoding unchanged until a mutator is called.
        update();
        contents = new ASN1Sequence(is);

        ASN1SequenceInputStream sis =
            new ASN1SequenceInputStream(Utils.toStream(contents));

        int enumVal = ASN1Integer.inputValue(sis).intValue();

        try
        {
            // Status.LIST index equals the status value. A negative value or one above 6 falls out
            // of range and is reported as a format error.
            status = Status.LIST[enumVal];
        }
        catch (ArrayIndexOutOfBoundsException exc)
        {
            throw new ASN1FormatException("Unknown CMP status code: " + enumVal);
        }

        // optional statusText (SEQUENCE tag)
        if (!sis.hasMoreData() || sis.getCurrentTag() != 16)
        {
            statusText = null;
        }
        else
        {
            ASN1SequenceInputStream seqIn =
                new ASN1SequenceInputStream(sis);

            if (statusText == null)
            {
                statusText = new Vector();
            }
            else
            {
                // Reuses the existing Vector, so a reference obtained earlier from getStatusTexts
                // sees the new texts.
                statusText.removeAllElements();
            }

            while (seqIn.hasMoreData())
            {
                statusText.addElement(ASN1String.inputValue(seqIn));
            }
            seqIn.terminate();
        }

        // optional failInfo (BIT STRING tag)
        if (!sis.hasMoreData() || sis.getCurrentTag() != 3)
        {
            failInfo = null;
            failCount = 0;
        }
        else
        {
            ASN1BitString abs = new ASN1BitString(sis);

            // Sized to the received bit length, not to Failure.LIST. addFailure widens it later if
            // needed.
            failInfo = new boolean[abs.bitLength()];
            failCount = 0;

            // failCount is rebuilt from the set bits, so it matches the decoded array exactly.
            for (int i = 0; i < failInfo.length; ++i)
            {
                try
                {
                    failInfo[i] = abs.testBit(i);

                    // A set bit is looked up in Failure.LIST, which ends at the last known code.
                    if (failInfo[i] && Failure.LIST[i] != null)
                        ++failCount;
                }
                catch (ArrayIndexOutOfBoundsException exc)
                {
                    throw new ASN1FormatException("Unknown CMP failure code: " + i);
                }
            }
        }

        // Ends reading of the outer sequence after the optional elements have been consumed.
        sis.terminate();
    }

    /**
     * Write this object in the ASN.1 encoded format to
     * the output stream.
     * @param os The output stream.
     * @exception IOException if an I/O error occurs.
     */
    public void output(OutputStream os) throws IOException
    {
        toASN1().output(os);
    }

    /**
     * Return the length of this object for its ASN.1 encoded
     * format.
     * @return The length of this object for its ASN.1 encoded
     *         format.
     */
    public int length()
    {
        return toASN1().length();
    }

    // HELPER METHODS (PRIVATE)

    private ASN1Object toASN1()
    {
        // Built once and reused until update() clears it. The status field must be set by this
        // point.
        if (contents == null)
        {
            ASN1Sequence seq = new ASN1Sequence();
            seq.addElement(new ASN1Integer(status.getValue()));
            if (statusText != null)
            {
                ASN1Sequence stSeq =  new ASN1Sequence();

                for (int i = 0; i < statusText.size(); ++i)
                {
                    // 12 is the UTF8String type
                    stSeq.addElement(new ASN1String((String)statusText.
                        elementAt(i), 12));
                }

                seq.addElement(stSeq);
            }
            // The BIT STRING is written only if at least one bit is set. Its length is
            // failInfo.length, which is 27 bits for arrays built through addFailure.
            if (failInfo != null && failCount > 0)
            {
                ASN1BitString abs = new ASN1BitString(failInfo.length);

                for (int i = 0; i < failInfo.length; ++i)
                {
                    if (failInfo[i])
                    {
                        abs.setBit(i);
                    }
                }
                seq.addElement(abs);
            }
            contents = seq;
        }
        return contents;
    }

    /**
     * Called by every mutator so that output and length reflect the current fields.
     */
    private void update()
    {
        contents = null;
    }

    // INNER CLASSES

    /**
     * A CMP status code.
     */

    public static class Status
    {
        //    Status values:
        //
        //       0 means "accepted" -- the enrollment was successfully
        //                 completed.
        //       1 means "grantedWithMods" -- the enrollment was successfully
        //                 completed, but the CA had to change some elements
        //                 of the certTemplate found in the request.  The
        //                 statusString will provide some indication of what
        //                 is different about the response as compared to the
        //                 request.
        //       2 means "rejection" -- the request was not granted;
        //                 information about why the request was not granted
        //                 may be provided via failInfo and/or statusString.
        //       3 means "waiting" -- holding is considered to be a type of
        //                 "rejection".  The intended meaning is that a
        //                 problem has been identified with the request that
        //                 cannot be resolved without some action on the part
        //                 of the user.  Alternatively, the request PDU may
        //                 have simply delayed the process of enrolling.
        //       4 means "revocationWarning" for key update -- some CA
        //                 personnel have been notified of an impending
        //                 revocation of the user's current public key but a
        //                 new cert has been supplied in case the '94 PKCS#10
        //                 was used to send in a proof-of-possession and that
        //                 was late,
        //       5 means "revocationNotification" for key update -- informs
        //                 user that the user's public key has been revoked
        //                 by his/her CA (perhaps due to compromise or the
        //                 CA's key being compromised).
        //       6 means "keyUpdateWarning" for key update -- a key update
        //                 was requested and this request was successful
        //                 but there is a new (reduced) set of allowed
        //                 usages for the new cert (compared to old cert)

        public static final Status GRANTED = new Status(0);
        public static final Status GRANTED_WITH_MODS = new Status(1);
        public static final Status REJECTION = new Status(2);
        public static final Status WAITING = new Status(3);
        public static final Status REVOCATION_WARNING = new Status(4);
        public static final Status REVOCATION_NOTIFICATION = new Status(5);
        public static final Status KEY_UPDATE_WARNING = new Status(6);

        /**
         * Array index must equal each constant's value, because input decodes with LIST[value].
         */
        static final Status[] LIST =
            { GRANTED, GRANTED_WITH_MODS, REJECTION, WAITING,
              REVOCATION_WARNING, REVOCATION_NOTIFICATION,
              KEY_UPDATE_WARNING
            };

        private int value;

        private Status(int value)
        {
            this.value = value;
        }

        /**
         * Return data value of this status code.
         * @return The data value of this status code.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Return String representation of this object.
         * @return The String representation of this object.
         */
        public String toString()
        {
            switch (value)
            {
                case 0:
                    return "accepted";
                case 1:
                    return "grantedWithMods";
                case 2:
                    return "rejection";
                case 3:
                    return "waiting";
                case 4:
                    return "revocationWarning";
                case 5:
                    return "revocationNotification";
                case 6:
                    return "keyUpdateWarning";
                default:
                    return "code " + value;
            }
        }
    }

    /**
     * A CMP failure code.
     */

    public static class Failure
    {
        //       bad alg         (bit 0)
        //             Unrecognized or unsupported Algorithm Identifier
        //       bad message check (bit 1) -- integrity check failed (e.g., signature
        //                 did not verify)
        //       bad request       (bit 2) -- transaction not permitted or supported
        //       bad time          (bit 3) -- messageTime was not sufficiently close
        //                 to the system time, as defined by local policy
        //       bad cert id       (bit 4) -- no certificate could be found matching
        //                 the provided criteria
        //       bad data format   (bit 5) -- the data submitted has the wrong format
        //       wrong authority   (bit 6) -- the authority indicated in the request
        //                 is different from the one creating the response token
        //       incorrect data    (bit 7) -- the requester's data is incorrect (for
        //                 notary services)
        //       missing time stamp (bit 8) -- when the timestamp is missing but
        //                 should be there (by policy)
        //       bad pop           (bit 9) -- the proof-of-possession failed
        //       certRevoked       (bit10) -- the certificate has already been revoked
        //       certConfirmed     (bit11) -- the certificate has already been confirmed
        //       wrongIntegrity    (bit12) -- invalid integrity, password based instead
        //                 of signature or vice-versa
        //       badRecipientNonce (bit13) -- invalid recipient nonce, either missing or
        //                 wrong value
        //       timeNotAvailable  (bit14) -- the TSA's time source is not available
        //       unacceptedPolicy  (bit15) -- the requested TSA policy is not supported
        //                 by the TSA
        //       unacceptedExtension (bit16) -- the requested extension is not supported
        //                 by the TSA
        //       addInfoNotAvailable (bit17) -- the additional information requested
        //                 could not be understood or is not available
        //       badSenderNonce    (bit18) -- invalid sender nonce, either missing or
        //                 wrong size
        //       badCertTemplate   (bit19) -- invalid cert. template or missing mandatory
        //                 information
        //       signerNotTrusted  (bit20) -- signer of the message unknown or not trusted
        //       transactionIdInUse (bit21) -- the transaction identifier is already in use
        //       unsupportedVersion (bit22) -- the version of the message is not supported
        //       notAuthorized      (bit23) -- the sender was not authorized to make the preq
        //       systemUnavail      (bit24) -- the request cannot be handled due to system
        //                 unavailability
        //       systemFailure      (bit25) -- the request cannot be handled due to system
        //                 failure
        //       duplicateCertReq   (bit26) -- certificate cannot be issued because a
        //                 duplicate certificate already exists
        //       The failures are encoded as a BIT STRING

        public static final Failure BAD_ALG = new Failure(0);
        public static final Failure BAD_MESSAGE_CHECK = new Failure(1);
        public static final Failure BAD_REQUEST = new Failure(2);

        public static final Failure BAD_TIME = new Failure(3);
        public static final Failure BAD_CERT_ID = new Failure(4);
        public static final Failure BAD_DATA_FORMAT = new Failure(5);
        public static final Failure WRONG_AUTHORITY = new Failure(6);

        public static final Failure INCORRECT_DATA = new Failure(7);
        public static final Failure MISSING_TIME_STAMP = new Failure(8);
        public static final Failure BAD_POP = new Failure(9);
        public static final Failure CERT_REVOKED = new Failure(10);

        public static final Failure CERT_CONFIRMED = new Failure(11);
        public static final Failure WRONG_INTEGRITY = new Failure(12);
        public static final Failure BAD_RECIPIENT_NONCE = new Failure(13);
        public static final Failure TIME_NOT_AVAILABLE = new Failure(14);

        public static final Failure UNACCEPTED_POLICY = new Failure(15);
        public static final Failure UNACCEPTED_EXTENSION = new Failure(16);
        public static final Failure ADD_INFO_NOT_AVAILABLE = new Failure(17);
        public static final Failure BAD_SENDER_NONCE = new Failure(18);

        public static final Failure BAD_CERT_TEMPLATE = new Failure(19);
        public static final Failure SIGNER_NOT_TRUSTED = new Failure(20);
        public static final Failure TRANSACTION_ID_IN_USE = new Failure(21);
        public static final Failure UNSUPPORTED_VERSION = new Failure(22);

        public static final Failure NOT_AUTHORIZED = new Failure(23);
        public static final Failure SYSTEM_UNAVAILABLE = new Failure(24);
        public static final Failure SYSTEM_FAILURE = new Failure(25);
        public static final Failure DUPLICATE_CERT_REQ = new Failure(26);

        /**
         * Array index must equal each constant's value. It is the bit position used by addFailure,
         * getFailures and the array width.
         */
        private static final Failure[] LIST =
            { BAD_ALG, BAD_MESSAGE_CHECK, BAD_REQUEST, BAD_TIME,
              BAD_CERT_ID, BAD_DATA_FORMAT, WRONG_AUTHORITY,
              INCORRECT_DATA, MISSING_TIME_STAMP, BAD_POP,
              CERT_REVOKED, CERT_CONFIRMED, WRONG_INTEGRITY,
              BAD_RECIPIENT_NONCE, TIME_NOT_AVAILABLE,
              UNACCEPTED_POLICY, UNACCEPTED_EXTENSION,
              ADD_INFO_NOT_AVAILABLE, BAD_SENDER_NONCE,
              BAD_CERT_TEMPLATE, SIGNER_NOT_TRUSTED,
              TRANSACTION_ID_IN_USE, UNSUPPORTED_VERSION,
              NOT_AUTHORIZED, SYSTEM_UNAVAILABLE,
              SYSTEM_FAILURE, DUPLICATE_CERT_REQ
            };

        private int value;

        private Failure(int value)
        {
            this.value = value;
        }

        /**
         * Return data value of this failure code.
         * @return The data value of this failure code.
         */
        public int getValue()
        {
            return value;
        }

        /**
         * Return String representation of this object.
         * @return The String representation of this object.
         */
        public String toString()
        {
            switch (value)
            {
                case 0:
                    return "badAlg";
                case 1:
                    return "badMessageCheck";
                case 2:
                    return "badRequest";
                case 3:
                    return "badTime";
                case 4:
                    return "badCertId";
                case 5:
                    return "badDataFormat";
                case 6:
                    return "wrongAuthority";
                case 7:
                    return "incorrectData";
                case 8:
                    return "missingTimeStamp";
                case 9:
                    return "badPOP";
                case 10:
                    return "certRevoked";
                case 11:
                    return "certConfirmed";
                case 12:
                    return "wrongIntegrity";
                case 13:
                    return "badRecipientNonce";
                case 14:
                    return "timeNotAvailable";
                case 15:
                    return "unacceptedPolicy";
                case 16:
                    return "unacceptedExtension";
                case 17:
                    return "addInfoNotAvailable";
                case 18:
                    return "badSenderNonce";
                case 19:
                    return "badCertTemplate";
                case 20:
                    return "signerNotTrusted";
                case 21:
                    return "transactionIdInUse";
                case 22:
                    return "unsupportedVersion";
                case 23:
                    return "notAuthorized";
                case 24:
                    return "systemUnavail";
                case 25:
                    return "systemFailure";
                case 26:
                    return "duplicateCertReq";
                default:
                    return "code " + value;
            }
        }
    }
}
