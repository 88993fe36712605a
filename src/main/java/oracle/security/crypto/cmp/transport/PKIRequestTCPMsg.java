/*
 * Wraps a PKIMessage as the pkiReq transport message. On output, the value bytes come from
 * Utils.toBytes on the PKIMessage the first time they are needed and are then cached in contents.
 * On input, setValueBytes parses a PKIMessage from the received bytes and keeps those bytes as the
 * cache. Re-sending a received request therefore reuses the exact bytes that arrived.
 */
package oracle.security.crypto.cmp.transport;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.cmp.PKIMessage;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;

public class PKIRequestTCPMsg extends TCPMessage
{
    private static final Type TYPE = Type.PKI_REQ;


    private PKIMessage pkiMsg;

    /**
     * Cached value encoding; transient, so it is rebuilt after deserialization.
     */
    private transient byte[] contents;


    public PKIRequestTCPMsg(PKIMessage msg)
    {
	this(Version.CMP2000, msg);
    }

    public PKIRequestTCPMsg(TCPMessage.Version vers, PKIMessage msg)
    {
	super(vers);
	pkiMsg = msg;
    }

    public PKIRequestTCPMsg(InputStream in) throws IOException
    {
	input(in);
    }


    public TCPMessage.Type getType()
    {
	return TYPE;
    }

    public PKIMessage getPKIMessage()
    {
	return pkiMsg;
    }


    byte[] getValueBytes()
    {
	if (contents == null)
	    contents = Utils.toBytes(pkiMsg);

	return contents;
    }

    void setValueBytes(byte val[])
    {
	try
	{
	    pkiMsg = new PKIMessage(new UnsyncByteArrayInputStream(val));
	}
	catch (IOException e)
	{
	    // Parse errors are rethrown unchecked because setValueBytes declares no IOException.
	    throw new StreamableInputException(e.toString());
	}

	// only cache what was actually in the input stream
	contents = val;
    }

    void clearCache()
    {
	contents = null;
    }

    public String toString()
    {
	return TYPE + " { pkiMsg = " + pkiMsg + " }";
    }

}
