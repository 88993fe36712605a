/*
 * Holds a list of object identifiers as an info-type value, kept either as a Vector of
 * ASN1ObjectID or as an encoded ASN.1 sequence. The base class's encoded and decoded flags record
 * which form is current. Readers and addOID call decodeValue first, so a received value is parsed
 * before use. addOID also clears encoded, so the next encodeValue rebuilds the sequence from the
 * Vector.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class UnsupportedOIDsInfo extends InfoTypeAndValue
{
    private static final ASN1ObjectID TYPE = CMP.id_it_UnsupportedOIDs;


    /**
     * ASN1ObjectID elements in insertion order; adding the same OID twice keeps both.
     */
    Vector oids = new Vector();


    public UnsupportedOIDsInfo()
    {
	super(TYPE);
	decoded = true;
    }

    public UnsupportedOIDsInfo(ASN1ObjectID oid)
    {
	this();
	addOID(oid);
    }

    public UnsupportedOIDsInfo(InputStream in) throws IOException
    {
	this();
	input(in);
    }


    public void addOID(ASN1ObjectID oid)
    {
	// A received value is decoded first, so its OIDs are kept.
	decodeValue();
	oids.addElement(oid);
	encoded = false;
    }

    public Vector getOIDs()
    {
	decodeValue();
	// The Vector itself is returned; changing it directly does not clear encoded the way addOID
	// does.
	return oids;
    }


    public String toString()
    {
	decodeValue();
	StringBuffer b = new StringBuffer();
	b.append("UnsupportedOIDs { ");
	int n = oids.size();
	for (int i=0; i<n; i++)
	{
	    b.append(oids.elementAt(i).toString());
	    if (i < n-1)
		b.append(", ");
	}
	b.append(" }");
	return b.toString();
    }


    protected void encodeValue()
    {
	if (!encoded)
	{
	    setValue(new ASN1Sequence(oids));

	    encoded = true;
	    decoded = true;  // not really necessary
	}
    }

    protected void decodeValue()
    {
	if (!decoded)
	{
	    try
	    {
		ASN1SequenceInputStream seq =
		  new ASN1SequenceInputStream(Utils.toStream(getValue()));

		// Cleared before reading, so decoding again does not append to OIDs already held.
		oids.removeAllElements();

		while (seq.hasMoreData())
		    oids.addElement(new ASN1ObjectID(seq));

		seq.terminate();
	    }
	    catch (IOException e)
	    {
		// Parse errors are rethrown unchecked because decodeValue declares no IOException.
		throw new StreamableInputException(e.toString());
	    }

	    decoded = true;
	}
    }

}
