/*
 * Carries the pollReq transport message, whose only field is an int poll reference. It is encoded
 * with Utils.wordToBytes and decoded from the first four value bytes with bytesToWord. The
 * encoding is cached in contents until clearCache.
 */
package oracle.security.crypto.cmp.transport;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.util.Utils;

public class PollRequestTCPMsg extends TCPMessage
{
    private static final Type TYPE = Type.POLL_REQ;


    private int pollRef;

    private transient byte[] contents;


    public PollRequestTCPMsg(TCPMessage.Version vers, int ref)
    {
	super(vers);
	pollRef = ref;
    }
    public PollRequestTCPMsg(int ref)
    {
	this(Version.CMP2000, ref);
    }

    public PollRequestTCPMsg(InputStream in) throws IOException
    {
	input(in);
    }


    public TCPMessage.Type getType()
    {
	return TYPE;
    }

    public int getPollRef()
    {
	return pollRef;
    }

    /**
     * True when the given reference equals the one this request carries.
     */
    public boolean checkStatus(int ref)
    {
	return pollRef == ref;
    }


    byte[] getValueBytes()
    {
	if (contents == null)
	    contents = Utils.wordToBytes(pollRef);

	return contents;
    }

    void setValueBytes(byte val[])
    {
	// Only val[0] to val[3] are read. Shorter input throws ArrayIndexOutOfBoundsException, and
	// extra bytes stay in the cached contents.
	pollRef = Utils.bytesToWord(val[0], val[1], val[2], val[3]);

	contents = val;
    }

    void clearCache()
    {
	contents = null;
    }

    public String toString()
    {
	return TYPE + " { pollRef = " + pollRef + " }";
    }

}
