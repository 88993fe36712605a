package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.CipherException;
import oracle.security.crypto.core.InvalidKeyException;
import oracle.security.crypto.core.MessageDigest;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.Utils;

/**
 * Carries a list of proof-of-possession challenges. The witnesses must be unique, and the first
 * challenge must name the digest algorithm used for the witness.
 */
public class POPChallenge extends PKIMessageBody
{
    private static final Type TYPE = Type.POP_CHALLENGE;

    private Vector challenges = new Vector();
    /**
     * Set of witnesses used to detect duplicates. Keys and values are the same BigInteger.
     */
    private Hashtable witnessTab = new Hashtable();

    private transient ASN1Object contents;

    /**
     * Create empty <code>POPChallenge</code>.
     */
    public POPChallenge()
    {
        // empty constructor for subsequent use of the modifying methods
    }

    /**
     * Create <code>POPChallenge</code> with a built-in challenge.
     * @param challenge Built-in challenge.
     */
    public POPChallenge(Challenge challenge)
    {
        addChallenge(challenge);
    }

    /**
     * Create <code>POPChallenge</code> from an <code>InputStream</code>.
     * @param is The <code>InputStream</code>.
     * @exception IOException if an I/O error occurs.
     */
    public POPChallenge(InputStream is) throws IOException
    {
        input(is);
    }

    /**
     * Add a built-in challenge to this message.
     * @param challenge Built-in challenge to be added
     */
    public void addChallenge(Challenge challenge)
    {
        // The witness is read as an unsigned magnitude, so witnesses differing only by leading
        // zero bytes, such as {0x00,0x05} and {0x05}, count as duplicates.
        BigInteger witnessInt =
            new BigInteger(1, challenge.getWitness());

        if (witnessTab.get(witnessInt) != null)
            throw new IllegalArgumentException("Challenge random integer must be unique");

        // Later challenges may omit the algorithm and inherit it from an earlier one, so the first
        // one must carry it.
        if (challenges.size() == 0 && challenge.getDigestAlgID() == null)
            throw new IllegalArgumentException("First challenge must specify the " +
                "digest algorithm");

        challenges.addElement(challenge);
        witnessTab.put(witnessInt, witnessInt);
        update();
    }

    /**
     * Return challenges.
     * @return Challenges
     */
    public Vector getChallenges()
    {
        return challenges;
    }

    /**
     * Verify the challenge at the specified index.
     * @param index Index of the challenge to be verified.
     * @param sender Sender in the original CRMF message.
     * @param clientKey Client's private key.
     * @return <code>true</code> if challenge was fulfilled successfully <br>
     *         <code>false</code> otherwise. <br>
     * @exception AlgorithmIdentifierException If this message has invalid
     *                                         digest algorithm identifier.
     * @exception InvalidKeyException If the private key is invalid.
     * @exception CipherException If a decryption error occurs.
     */
    public boolean verify(int index, GeneralName sender, PrivateKey clientKey)
        throws AlgorithmIdentifierException, InvalidKeyException, CipherException
    {
        // An index outside the list throws from Vector.elementAt.
        Challenge chal = (Challenge)challenges.elementAt(index);
        AlgorithmIdentifier algID = chal.getDigestAlgID();

        // a challenge without a digest algorithm uses the one of the
        // nearest preceding challenge that has one

        int witnessAlgIndex;

        // Walks backwards until an algorithm is found. For example, with algorithms only on
        // challenges 0 and 2, index 4 uses challenge 2's algorithm and index 1 uses challenge 0's.
        for (witnessAlgIndex = index;
             algID == null && witnessAlgIndex > 0 ;
             )
        {
            algID = ((Challenge)challenges.elementAt(--witnessAlgIndex)).getDigestAlgID();
        }

        // Reachable for decoded messages, because input does not require the first challenge to
        // carry an algorithm.
        if (algID == null)
        {
            throw new AlgorithmIdentifierException(
                "No digest algorithm found for challenge witness");
        }

        MessageDigest digest =
            MessageDigest.getInstance(algID);

        BigInteger rand = chal.getRandomInt(clientKey);

        // toByteArray is two's-complement, so a value whose top bit is set gains a leading zero
        // byte. For example, 0x80 is hashed as {0x00,0x80}.
        byte[] computedWitness =
            digest.computeDigest(rand.toByteArray());

        if (!Utils.areEqual(chal.getWitness(), computedWitness))
            return false;

        // compare sender data
        if (!sender.equals(chal.getSender(clientKey)))
            return false;

        return true;
    }

    /**
     * Return type of this object.
     * @return Type of this object.
     */
    public Type getType()
    {
        return TYPE;
    }

    /**
     * Output data of this object in a String format record.
     * @return Data of this object in a String format record.
     */
    public String toString()
    {
        return "" + TYPE + " { challenges = "
            + Utils.toString(challenges) + " }";
    }

    /**
     * Read this object from the input stream whose format follows
     * ASN.1 specification.
     * @param is The input stream.
     * @exception IOException if an I/O error occurs.
     */
    public void input(InputStream is) throws IOException
    {
        // The parsed sequence becomes the cache, so re-output reproduces the received bytes.
        update();
        contents = new ASN1Sequence(is);

        ASN1SequenceInputStream sis =
            new ASN1SequenceInputStream(Utils.toStream(contents));

        challenges.removeAllElements();
        witnessTab.clear();

        while (sis.hasMoreData())
        {
            Challenge chal= new Challenge(sis);

            BigInteger witnessInt =
                new BigInteger(1, chal.getWitness());

            // Applies the same unique-witness rule as addChallenge, but raises an input error
            // instead of IllegalArgumentException.
            if (witnessTab.get(witnessInt) != null)
                throw new InvalidInputException("Challenge random integers must be unique");

            challenges.addElement(chal);
            witnessTab.put(witnessInt, witnessInt);
        }

        sis.terminate();
    }

    ASN1Object toASN1Object()
    {
        if (contents == null)
        {
            contents = new ASN1Sequence(challenges);
        }
        return contents;
    }

    void clearCache()
    {
        contents = null;
    }
}
