package oracle.security.crypto.cmp.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.util.FixedByteArrayOutputStream;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.Streamable;
import oracle.security.crypto.util.StreamableOutputException;
import oracle.security.crypto.util.UnsyncByteArrayInputStream;
import oracle.security.crypto.util.Utils;
import oracle.security.crypto.util.VersionException;

/**
 *  An abstract class to handle PKI transport messages.
 */
public abstract class TCPMessage implements Streamable
{
  /**
   *  The Type class defines possible CMP TCP transport message types
   */
  public static class Type
  {
    public static final Type PKI_REQ = new Type(0);
    public static final Type POLL_REP = new Type(1);
    public static final Type POLL_REQ = new Type(2);
    public static final Type FIN_REP = new Type(3);
    private static final Type UNUSED = new Type(4); // no message class exists for type 4
    public static final Type PKI_REP = new Type(5);
    public static final Type ERROR_MSG_REP = new Type(6);
    /**
     * Indexed by wire value, so each entry's position must equal its value; UNUSED keeps slot 4
     * filled.
     */
    private static final Type[] LIST = { PKI_REQ, POLL_REP, POLL_REQ, FIN_REP,
                                         UNUSED, PKI_REP, ERROR_MSG_REP };
    private int value;

    private Type(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch(value)
      {
        case 0: return "pkiReq";
        case 1: return "pollRep";
        case 2: return "pollReq";
        case 3: return "finRep";
        case 5: return "pkiRep";
        case 6: return "errorMsgRep";
        default: return "type" + value;
      }
    }
  }

  /**
   *  The Version class defines supported CMP TCP transport versions.
   *
   *  <P>
   *  The version <B>CMP2000</B> is used by default.
   *  </P>
   */
  public static class Version
  {
    public static final Version CMP1999 = new Version(-1);
    public static final Version CMP2000 = new Version(10);
    private static final Version[] LIST = { CMP1999, CMP2000 };
    private int value;

    static Version getVersion(int versionValue)
    {
      switch(versionValue)
      {
        case -1: return CMP1999;
        case 0xFF: return CMP1999; // -1 as output writes it and input reads it back
        case 10: return CMP2000;
        default: return null;
      }
    }

    private Version(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch(value)
      {
        case -1: return "CMP1999";
        case 10: return "CMP2000";
        default: return "CMP TCP v" + value;
      }
    }
  }

  /**
   *  The Flag class defines possible CMP TCP transport message flags
   */
  public static class Flag
  {
    public static final Flag CLOSE_CONNECTION = new Flag(0);
    private static final Flag[] LIST = { CLOSE_CONNECTION };
    private int value;

    private Flag(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public String toString()
    {
      switch(value)
      {
        case 0: return "CLOSE_CONNECTION";
        default: return "flag" + value;
      }
    }
  }

  private Version version;
  private boolean[] flags;
  /**
   * Cached encoding, rebuilt on demand.
   */
  private transient byte[] contents;

  /**
   *  Creates a TCPMessage with no flag set, using the CMP2000 version.
   */
  protected TCPMessage()
  {
    this(Version.CMP2000);
  }

  /**
   *  Creates a TCPMessage with no flag set, using the given version.
   *
   *  @param version the TCP Version to use
   */
  protected TCPMessage(Version version)
  {
    this.version = version;
    // Eight flag bits per flag byte.
    flags = new boolean[8 * getNumFlagBytes(version)];
  }

  private static int getNumFlagBytes(Version version)
  {
    if(version == Version.CMP1999)
    {
      return 1;
    }
    else if(version == Version.CMP2000)
    {
      return 1;
    }
    // Reached when the version is null or not one of the two constants.
    throw new IllegalArgumentException("Flags size unknown for version " + version);
  }

  /**
   *  Returns the TCP Version of this TCPMessage
   *
   *  @return the TCP Version of this TCPMessage
   */
  public Version getVersion()
  {
    return version;
  }

  /**
   *  To be implemented in subclasses to return the Type of each TCPMessage
   *
   *  @return the Type of this TCPMessage
   */
  public abstract Type getType();

  /**
   *  Sets a flag in this TCPMessage.
   *
   *  @param flag the Flag to set
   */
  public void setFlag(Flag flag)
  {
    int value = flag.getValue();
    if(value < flags.length)
    {
      flags[value] = true;
      update();
    }
    else
    {
      throw new IllegalArgumentException("Flags bit index " + value +
                                         " invalid for version " + version);
    }
  }

  /**
   *  Returns true if this TCPMessage has the Flag set.
   *
   *  @param flag the Flag to check
   *  @return true if this TCPMessage has the Flag set
   */
  public boolean hasFlag(Flag flag)
  {
    int value = flag.getValue();
    // Out-of-range flags read as unset instead of throwing.
    return value < flags.length ? flags[value] : false;
  }

  /**
   *  Creates a TCPMessage with the Type set to the type specified in a byte stream.
   *
   *  @param is the InputStream containing the encoded TCPMessage
   *  @return a new TCPMessage with the specified Type.
   */
  public static TCPMessage inputInstance(InputStream is) throws IOException
  {
    int msgLen = Utils.inputWord(is);
    if(msgLen < 2 || msgLen > Integer.MAX_VALUE - 4)
    {
      throw new InvalidInputException("Invalid PKI TCP message length: " + msgLen);
    }
    // The buffer holds the 4-byte length word plus msgLen body bytes. The upper bound keeps 4 +
    // msgLen from overflowing int, e.g. msgLen 10 gives a 14-byte array.
    byte[] bytes = new byte[4 + msgLen];
    int pos = 0;

    // The length word is copied back in, so the buffer handed to the subclass constructor is the
    // complete frame.
    System.arraycopy(Utils.wordToBytes(msgLen), 0, bytes, pos, 4);
    pos += 4;

    int versionVal = is.read() & 0xFF;
    Version version = Version.getVersion(versionVal);
    if(version == null)
    {
      throw new VersionException("Unsupported PKI TCP transport version: " + versionVal);
    }
    bytes[pos++] = (byte)versionVal;

    int numFlagBytes = getNumFlagBytes(version);
    // This check runs after the version byte because the flag byte count depends on the version.
    // The minimum is one version byte, the flag bytes and one type byte: 3 with one flag byte.
    if(msgLen < 1 + numFlagBytes + 1)
    {
      throw new InvalidInputException("Invalid PKI TCP message length: " + msgLen);
    }
    Utils.inputByteArray(bytes, pos, numFlagBytes, is);
    pos += numFlagBytes;

    int typeVal = is.read() & 0xFF;
    bytes[pos++] = (byte)typeVal;

    // The rest of the body is the value, e.g. msgLen 10 with one flag byte leaves 7 value bytes.
    Utils.inputByteArray(bytes, pos, msgLen - 1 - numFlagBytes - 1, is);

    UnsyncByteArrayInputStream bais = new UnsyncByteArrayInputStream(bytes);
    switch(typeVal)
    {
      case 0: return new PKIRequestTCPMsg(bais);
      case 1: return new PollResponseTCPMsg(bais);
      case 2: return new PollRequestTCPMsg(bais);
      case 3: return new FinalTCPMsg(bais);
      case 5: return new PKIResponseTCPMsg(bais);
      case 6: return new ErrorTCPMsg(bais);
      default: throw new InvalidInputException("Unexpected PKI TCP message type: " + typeVal);
    }
  }

  abstract byte[] getValueBytes();

  abstract void setValueBytes(byte[] bytes);

  abstract void clearCache();

  /**
   *  Reads an input stream to initialize this TCPMessage.
   *
   *  @param is an InputStream containing a byte stream of this TCPMessage.
   *         Note that the Type of the message that is read from the
   *         InputStream must match that of this TCPMessage, else an
   *         InvalidInputException error is thrown.
   */
  public void input(InputStream is) throws IOException
  {
    int msgLen = Utils.inputWord(is);

    int versionVal = is.read() & 0xFF;
    version = Version.getVersion(versionVal);
    if(version == null)
    {
      throw new VersionException("Unsupported PKI TCP transport version: " + versionVal);
    }

    int numFlagBytes = getNumFlagBytes(version);
    if(msgLen < 1 + numFlagBytes + 1)
    {
      throw new InvalidInputException("Invalid PKI TCP message length: " + msgLen);
    }

    // Flags are rebuilt from scratch so no flag from earlier state survives.
    flags = new boolean[8 * numFlagBytes];
    byte[] flagBytes = Utils.inputBytes(is, numFlagBytes);
    for(int i = 0; i < flagBytes.length; i++)
    {
      for(int j = 0; j < 8; j++)
      {
        // Bit j of flag byte i (least significant first) is flag index i * 8 + j, matching the
        // packing in toByteArray. CLOSE_CONNECTION alone is 0x01.
        if((flagBytes[i] & (1 << j)) != 0)
        {
          int flagIndex = i * 8 + j;
          // Any set bit beyond the known flags is rejected, so currently only bit 0 is accepted.
          if(flagIndex >= Flag.LIST.length)
          {
            throw new InvalidInputException("Unexpected PKI TCP message flag: " + flagIndex);
          }
          setFlag(Flag.LIST[flagIndex]);
        }
      }
    }

    int typeVal = is.read() & 0xFF;
    if(typeVal >= Type.LIST.length)
    {
      throw new InvalidInputException("Unexpected PKI TCP message type: " + typeVal);
    }
    // Type 4 passes the bounds check but maps to UNUSED, which no message type returns, so it
    // fails here.
    if(getType() != Type.LIST[typeVal])
    {
      throw new InvalidInputException("Unexpected PKI TCP message type: " + Type.LIST[typeVal]);
    }

    setValueBytes(Utils.inputBytes(is, msgLen - 1 - flagBytes.length - 1));

    // Drops the cached encoding and the subclass cache now that every field has been replaced.
    update();
  }

  /**
   *  Writes the encoded byte stream of this TCPMessage to the specified OutputStream
   *
   *  @param os the OutputStream on which to write this TCPMessage
   */
  public void output(OutputStream os) throws IOException
  {
    os.write(toByteArray());
  }

  /**
   *  Returns the number of bytes in this TCPMessage encoded representation.
   *
   *  @return the number of bytes in this TCPMessage encoded representation
   */
  public int length()
  {
    return toByteArray().length;
  }

  /**
   * Every change to flags, version or value must call this so that toByteArray re-encodes.
   */
  void update()
  {
    contents = null;
    clearCache();
  }

  /**
   * The encoding is built once and cached until update(); output() and length() share it.
   */
  private byte[] toByteArray()
  {
    if(contents == null)
    {
      int versionVal = version.getValue();
      byte[] flagBytes = new byte[getNumFlagBytes(version)];
      // j moves to the next flag byte after every 8 flags.
      for(int i = 0, j = 0; i < flags.length; i++)
      {
        if(i > 0 && (i % 8) == 0)
        {
          j++;
        }
        if(flags[i])
        {
          flagBytes[j] |= 1 << (i % 8);
        }
      }
      int typeVal = getType().getValue();
      byte[] valueBytes = getValueBytes();

      // The length word counts the version, flag, type and value bytes but not itself. One flag
      // byte and a 5-byte value give 8, for a 12-byte frame.
      int valueLen = 1 + flagBytes.length + 1 + valueBytes.length;
      byte[] lengthBytes = Utils.wordToBytes(valueLen);
      try
      {
        FixedByteArrayOutputStream fbaos =
                          new FixedByteArrayOutputStream(valueLen + lengthBytes.length);
        fbaos.write(lengthBytes);
        // write(int) keeps only the low 8 bits, so CMP1999's -1 goes out as 0xFF, which getVersion
        // maps back to CMP1999.
        fbaos.write(versionVal);
        fbaos.write(flagBytes);
        fbaos.write(typeVal);
        fbaos.write(valueBytes);
        contents = fbaos.toByteArray();
      }
      catch(IOException e)
      {
        throw new StreamableOutputException("Error generating TCP message bytes");
      }
    }
    return contents;
  }
}
