/*
 * Builds and checks the finRep transport message, whose value is a single zero byte. It carries
 * nothing beyond the version, so encoding produces that byte and decoding only checks it.
 */
package oracle.security.crypto.cmp.transport;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class FinalTCPMsg extends TCPMessage
{
    private static final Type TYPE = Type.FIN_REP;


    /**
     * Transient cache, so it is rebuilt after deserialization.
     */
    private transient byte[] contents;


    public FinalTCPMsg()
    {
	this(Version.CMP2000);
    }

    public FinalTCPMsg(TCPMessage.Version vers)
    {
	super(vers);
    }

    public FinalTCPMsg(InputStream in) throws IOException
    {
	input(in);
    }


    public TCPMessage.Type getType()
    {
	return TYPE;
    }


    byte[] getValueBytes()
    {
	if (contents == null)
	{
	    // a single zero byte
	    contents = new byte[1];
	}

	return contents;
    }

    void setValueBytes(byte val[])
    {
	// Only the first byte is checked; any further bytes are ignored, and an empty array throws
	// ArrayIndexOutOfBoundsException.
	if (val[0] != 0x00)
	    throw new StreamableInputException("Unexpected finRep message value: " +
	      Utils.toHexString(val));
    }

    void clearCache()
    {
	contents = null;
    }


    public String toString()
    {
	return TYPE + " { 0 }";
    }

}
