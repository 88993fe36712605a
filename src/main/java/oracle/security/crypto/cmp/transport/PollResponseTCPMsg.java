/*
 * Carries the pollRep transport message: a poll reference followed by a check-back time, each
 * encoded as a word with Utils.wordToBytes. getValueBytes writes them in that order and caches the
 * result. setValueBytes reads them back from fixed positions and keeps the received bytes as the
 * cache.
 */
package oracle.security.crypto.cmp.transport;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.util.FixedByteArrayOutputStream;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

public class PollResponseTCPMsg extends TCPMessage
{
    private static final Type TYPE = Type.POLL_REP;


    private int pollRef;
    private int checkBackTime;


    private transient byte[] contents;


    public PollResponseTCPMsg(TCPMessage.Version vers, int ref, int checkBack)
    {
	super(vers);
	pollRef = ref;
	checkBackTime = checkBack;
    }
    public PollResponseTCPMsg(int ref, int checkBack)
    {
	this(Version.CMP2000, ref, checkBack);
    }

    public PollResponseTCPMsg(InputStream in) throws IOException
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

    public int getCheckBackTime()
    {
	return checkBackTime;
    }


    byte[] getValueBytes()
    {
	if (contents == null)
	{
	    try
	    {
		// Sized to 8 to match setValueBytes, which reads pollRef from bytes 0 to 3 and
		// checkBackTime from bytes 4 to 7.
		FixedByteArrayOutputStream bytes = new FixedByteArrayOutputStream(8);
		bytes.write(Utils.wordToBytes(pollRef));
		bytes.write(Utils.wordToBytes(checkBackTime));

		contents = bytes.toByteArray();
	    }
	    catch (IOException e)
	    {
		throw new StreamableOutputException("Error generating PollResponseTCPMsg bytes");
	    }
	}

	return contents;
    }

    void setValueBytes(byte val[])
    {
	// The field order must match getValueBytes. Fewer than eight bytes throws
	// ArrayIndexOutOfBoundsException, and any bytes past the eighth are ignored but stay in the
	// cached contents.
	pollRef = Utils.bytesToWord(val[0], val[1], val[2], val[3]);
	checkBackTime = Utils.bytesToWord(val[4], val[5], val[6], val[7]);

	contents = val;
    }

    void clearCache()
    {
	contents = null;
    }


    public String toString()
    {
	return TYPE + " { pollRef = " + pollRef + ", checkBackTime = " + checkBackTime + " }";
    }

}
