package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;

import oracle.security.crypto.asn1.ASN1BitString;
import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

/**
 * CHOICE with exactly one of the three fields non-null. Both toASN1 and toString check them in the
 * order thisMessage, subsequentMsg, dhMAC.
 */
class POPOPrivKey implements ASN1Object
{
    //   POPOPrivKey ::= CHOICE {
    //     thisMessage      [0] BIT STRING,
    //     subsequentMessage[1] SubsequentMessage,
    //     dhMAC            [2] BIT STRING }
    //
    //   SubsequentMessage ::= INTEGER {
    //     encrCert (0),
    //     challengeResp (1)
    //   }

    private EncryptedValue thisMessage = null;
    private BigInteger subsequentMsg = null;
    private byte[] dhMAC = null;

    private transient ASN1Object contents = null;

    /**
     * Create <code>POPOPrivKey</code> with thisMessage element.
     * @param thisMessage This message.
     */
    public POPOPrivKey(EncryptedValue thisMessage)
    {
        this.thisMessage = thisMessage;
    }

    /**
     * Create <code>POPOPrivKey</code> with subsequentMsg element.
     * @param subsequentMsg Subsequent message.
     */
    public POPOPrivKey(BigInteger subsequentMsg)
    {
        this.subsequentMsg = subsequentMsg;
    }

    /**
     * Create <code>POPOPrivKey</code> with dhMAC element.
     * @param dhMAC Diffie-Hellman MAC computation.
     */
    public POPOPrivKey(byte[] dhMAC)
    {
        this.dhMAC = dhMAC;
    }

    /**
     * Reconstruct <code>POPOPrivKey</code> from <code>InputStream</code>.
     * @param is the <code>InputStream</code>.
     * @exception IOException if an I/O error occurs.
     */
    public POPOPrivKey(InputStream is) throws IOException
    {
        input(is);
    }

    /**
     * Return this message.
     * @return This message.
     */
    public EncryptedValue getThisMessage()
    {
        return thisMessage;
    }

    /**
     * Return subsequent message.
     * @return Subsequent message.
     */
    public BigInteger getSubsequentMsg()
    {
        return subsequentMsg;
    }

    /**
     * Return Diffie-Hellman MAC computation.
     * @return Diffie-Hellman MAC computation.
     */
    public byte[] getDHMac()
    {
        return dhMAC;
    }

    /**
     * Output data of this object in a String format record.
     * @return Data of this object in a String format record.
     */
    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append('{');
        if (thisMessage != null)
        {
            b.append(" thisMessage = ");
            b.append(thisMessage);
            b.append(',');
        }
        else if (subsequentMsg != null)
        {
            b.append(" subsequentMessage = ");
            b.append(subsequentMsg);
            b.append(',');
        }
        else if (dhMAC != null)
        {
            b.append(" dhMAC = ");
            b.append(Utils.toHexString(dhMAC));
            b.append(',');
        }
        else
        {
            b.append(" null");
        }
        // Removes the comma left by whichever branch ran, so the result reads as "{ name = value
        // }".
        if (b.charAt(b.length() - 1) == ',')
            b.setLength(b.length() - 1);
        b.append(" }");
        return b.toString();
    }

    /**
     * Read this object from the input stream whose format follows
     * ASN.1 specification.
     * @param is The input stream.
     * @exception IOException if an I/O error occurs.
     */
    public void input(InputStream is) throws IOException
    {
        // Needs only one byte of pushback, which is the default buffer, to swap the tag byte.
        PushbackInputStream pis = new PushbackInputStream(is);

        thisMessage = null;
        subsequentMsg = null;
        dhMAC = null;
        // At end of stream, read returns -1. -1 & 0x1F is 31, which lands in the default case as a
        // format error.
        int code = pis.read();
        // Only the low five bits are used, so the class and constructed bits of the context tag
        // are ignored. Only single-byte tag numbers 0 to 2 are accepted.
        int tag = code & 0x1F;

        switch (tag)
        {
            case 0:
                // Pushes back 3, the universal BIT STRING tag, so the implicitly tagged content
                // parses as a plain BIT STRING.
                pis.unread(3); // replace implicit tag with BIT STRING tag
                // The bit string content holds the encoded EncryptedValue, which is decoded in a
                // second pass.
                byte[] bits = ASN1BitString.inputValue(pis);
                thisMessage = new EncryptedValue(new
                    UnsyncByteArrayInputStream(bits));
                break;
            case 1:
                // Pushes back 2, the universal INTEGER tag, in place of the context tag [1].
                pis.unread(2); // replace implicit tag with INTEGER tag
                int val = ASN1Integer.inputValue(pis).intValue();
                // Only encrCert (0) and challengeResp (1) are accepted.
                if (val != 0 && val != 1)
                {
                    throw new ASN1FormatException("Unkown subsequentMessage value: " + val);
                }
                subsequentMsg = BigInteger.valueOf(val);
                break;
            case 2:
                pis.unread(3); // replace implicit tag with BIT STRING tag
                dhMAC = ASN1BitString.inputValue(pis);
                break;
            default:
                throw new ASN1FormatException("Unexpected tag in choice: " + tag);
        }
        // Clears the cache after parsing, so a later output re-encodes from the decoded fields
        // rather than copying input bytes.
        update();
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
        if (contents == null)
        {
            // thisMessage is wrapped as a BIT STRING of its encoding and given implicit tag [0],
            // the reverse of input.
            if (thisMessage != null)
            {
                ASN1BitString abs = new ASN1BitString(Utils.toBytes(thisMessage));

                contents = ASN1Utils.addImplicitTag(abs, 0);
            }
            else if (subsequentMsg != null)
            {
                ASN1Integer aint = new ASN1Integer(subsequentMsg);

                contents = ASN1Utils.addImplicitTag(aint, 1);
            }
            else if (dhMAC != null)
            {
                ASN1BitString abs = new ASN1BitString(dhMAC);

                contents = ASN1Utils.addImplicitTag(abs, 2);
            }
            else
            {
                // Reached when the byte-array or BigInteger constructor was given null.
                throw new IllegalStateException("POPOPrivKey has no contents");
            }
        }
        return contents;
    }

    private void update()
    {
        contents = null;
    }
}
