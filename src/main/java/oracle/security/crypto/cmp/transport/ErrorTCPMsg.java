/*
 * Builds and parses the TCP transport error reply: an error code made of a major and a minor byte,
 * optional data bytes, and optional UTF-8 text. Constructors pick the code and fill data to suit
 * it. getValueBytes lays out major, minor, a 16-bit data length, the data and then the text, and
 * caches the result in contents. setValueBytes reads the same layout back and maps the code bytes
 * to the shared Code constants through LIST. setText calls update so the text change is reflected
 * in what is sent.
 */
package oracle.security.crypto.cmp.transport;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.util.FixedByteArrayOutputStream;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.Utils;

public class ErrorTCPMsg extends TCPMessage
{
    private static final Type TYPE = Type.ERROR_MSG_REP;


    /**
     * The constructor is private, so the only codes are the constants declared here and ones built
     * while reporting a bad received code.
     */
    public static class Code
    {
	public final static int VERSION_NEGOTIATION = 0x01;
	public final static int CLIENT_ERROR = 0x02;
	public final static int SERVER_ERROR = 0x03;

	public final static Code VERSION_NOT_SUPPORTED =
	 new Code(VERSION_NEGOTIATION, 0x01);
	public final static Code GENERAL_CLIENT_ERROR =
	 new Code(CLIENT_ERROR, 0x00);
	public final static Code INVALID_MESSAGE_TYPE =
	 new Code(CLIENT_ERROR, 0x01);
	public final static Code INVALID_POLL_ID =
	 new Code(CLIENT_ERROR, 0x02);
	public final static Code GENERAL_SERVER_ERROR =
	 new Code(SERVER_ERROR, 0x00);
	//
	// this is only used internally to represent unsupported codes
	private final static Code DUMMY =
	 new Code(-1, -1);

	/**
	 * Indexed as LIST[major][minor] so that received bytes map back to the shared constants, which
	 * lets identity checks like errType == Code.VERSION_NOT_SUPPORTED work. DUMMY fills the slots
	 * with no defined code, such as major 0 or the pair (1, 0).
	 */
	private final static Code LIST[][] =
	{
	    {DUMMY},
	    {DUMMY, VERSION_NOT_SUPPORTED},
	    {GENERAL_CLIENT_ERROR, INVALID_MESSAGE_TYPE, INVALID_POLL_ID},
	    {GENERAL_SERVER_ERROR}
	};

	private int majorValue;
	private int minorValue;

	private Code(int major, int minor)
	{
	    majorValue = major;
	    minorValue = minor;
	}

	public int getMajor()
	{
	    return majorValue;
	}

	public int getMinor()
	{
	    return minorValue;
	}

	public String toString()
	{
	    // Major goes in the high byte and minor in the low byte, so major 2 with minor 1 gives
	    // 0x0201. Pairs with no name are shown as their two bytes in hex.
	    switch (majorValue << 8 | minorValue)
	    {
		case 0x0101:
		    return "Version not supported";
		case 0x0200:
		    return "General client error";
		case 0x0201:
		    return "Invalid message type";
		case 0x0202:
		    return "Invalid poll ID";
		case 0x0300:
		    return "General server error";
		default:
		    return "error 0x" + Utils.toHexString(new byte[] {(byte)majorValue, (byte)minorValue});
	    }
	}
    }


    private Code errorType;


    private byte[] data;

    private String text;

    private transient byte[] contents;


    /**
     * Only VERSION_NOT_SUPPORTED, GENERAL_CLIENT_ERROR and GENERAL_SERVER_ERROR are accepted. Any
     * other code, including INVALID_MESSAGE_TYPE, throws IllegalArgumentException. For a version
     * error, data is the one version byte.
     */
    public ErrorTCPMsg(TCPMessage.Version vers, Code errType)
    {
	super(vers);
	errorType = errType;
	text = errorType.toString();

	if (errType == Code.VERSION_NOT_SUPPORTED)
	{
	    data = new byte[1];
	    data[0] = (byte)vers.getValue();
	    text += ": " + vers;
	}
	else if (errType == Code.GENERAL_CLIENT_ERROR)
	    data = new byte[0];
	else if (errType == Code.GENERAL_SERVER_ERROR)
	    data = new byte[0];
	else
	    throw new IllegalArgumentException("Unsupported error type: " + errType);
    }
    public ErrorTCPMsg(Code errType)
    {
	this(Version.CMP2000, errType);
    }

    /**
     * Reports an unexpected message type; data is the type's value cut to one byte.
     */
    public ErrorTCPMsg(TCPMessage.Version vers, TCPMessage.Type inTyp)
    {
	super(vers);
	errorType = Code.INVALID_MESSAGE_TYPE;
	text = errorType + ": " + inTyp;
	data = new byte[1];
	data[0] = (byte)inTyp.getValue();
    }
    public ErrorTCPMsg(TCPMessage.Type inTyp)
    {
	this(Version.CMP2000, inTyp);
    }

    /**
     * Same as above, but for a raw int type; data holds whatever Utils.wordToBytes gives for typ
     * rather than a single byte.
     */
    public ErrorTCPMsg(TCPMessage.Version vers, int typ)
    {
	super(vers);
	errorType = Code.INVALID_MESSAGE_TYPE;
	text = errorType + ": " + typ;
	data = Utils.wordToBytes(typ);
    }
    public ErrorTCPMsg(int typ)
    {
	this(Version.CMP2000, typ);
    }

    public ErrorTCPMsg(InputStream in) throws IOException
    {
	input(in);
    }


    public TCPMessage.Type getType()
    {
	return TYPE;
    }

    public Code getCode()
    {
	return errorType;
    }

    public byte[] getData()
    {
	return data;
    }

    public void setText(String t)
    {
	text = t;
	update();
    }
    public String getText()
    {
	return text;
    }


    byte[] getValueBytes()
    {
	// Built once and cached; update() clears it when a field changes.
	if (contents == null)
	{
	    int dataLen = data.length;

	    byte textBytes[];
	    if (text != null)
		textBytes = Utils.toUTF8(text);
	    else
		textBytes = new byte[0];

	    // The 4 covers major, minor and the two length bytes. For example, one data byte plus 20
	    // text bytes gives 25.
	    int len = 4 + dataLen + textBytes.length;

	    try
	    {
		FixedByteArrayOutputStream bytes =
		  new FixedByteArrayOutputStream(len);
		bytes.write(errorType.getMajor());
		bytes.write(errorType.getMinor());

		// write data length as a 16-bit unsigned int
		bytes.write(dataLen >> 8);
		// Only the low 8 bits of an int are written, so a data length of 300 goes out as 0x01 then
		// 0x2C.
		bytes.write(dataLen);

		bytes.write(data);
		bytes.write(textBytes);

		contents = bytes.toByteArray();

		bytes.close();
	    }
	    catch (IOException e)
	    {
		throw new StreamableOutputException("Error generating ErrorTCPMsg bytes");
	    }
	}

	return contents;
    }

    void setValueBytes(byte val[])
    {
	// The four header bytes must be present before any index is read.
	if (val.length < 4)
	    throw new StreamableInputException("Invalid errorMsgRep message length: " + val.length);

	int idx = 0;

	byte majErr = val[idx++];
	byte minErr = val[idx++];

	// Java bytes are signed, so values of 0x80 and up read as negative and are rejected. Majors
	// past 3 and minors past the end of their row are rejected too.
	if (majErr < 0 || minErr < 0 ||
	    majErr >= Code.LIST.length || minErr >= Code.LIST[majErr].length)
	    throw new StreamableInputException("Unrecognized error code: " + new Code(majErr, minErr));

	errorType = Code.LIST[majErr][minErr];

	if (errorType == Code.DUMMY)
	    throw new StreamableInputException("Unrecognized error code: " + new Code(majErr, minErr));

	// 16-bit data length
	int datLen = Utils.bytesToShort(val[idx], val[idx+1]) & 0xFFFF;
	idx += 2;
	// The declared length must fit in what follows the header. With 10 bytes in all, idx is 4, so
	// a datLen of 7 is more than the 6 left and is rejected.
	if (datLen > val.length - idx)
	    throw new StreamableInputException("Invalid errorMsgRep data length: " + datLen);
	data = new byte[datLen];
	System.arraycopy(val, idx, data, 0, datLen);
	idx += datLen;

	// Whatever follows the data is the text. When nothing follows, text is null, which
	// getValueBytes and toString both allow for.
	if (idx < val.length)
	{
	    byte textBytes[] = new byte[val.length - idx];
	    System.arraycopy(val, idx, textBytes, 0, textBytes.length);

	    text = Utils.fromUTF8(textBytes);
	}
	else
	    text = null;
    }

    void clearCache()
    {
	contents = null;
    }


    public String toString()
    {
	StringBuffer buf = new StringBuffer();
	buf.append(TYPE.toString());
	buf.append(" { errorType = " + errorType.toString());
	buf.append(", data = " + Utils.toHexString(data));
	if (text != null)
	    buf.append(", text = \"" + text + "\"");
	buf.append(" }");
	return buf.toString();
    }

}
