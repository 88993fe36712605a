/*
 * Holds a CMP publication-information registration control: an action saying whether to publish
 * the certificate, plus a list of method and location pairs that only the publish action may
 * carry. The data lives both in fields and in an encoded ASN.1 value, and the encoded and decoded
 * flags inherited from RegistrationControl record which side is current. Mutators and getters call
 * decodeValue first so a received value is parsed into the fields before use. Output and length
 * call encodeValue, which rebuilds SEQUENCE { INTEGER action, SEQUENCE OF SinglePubInfo } from the
 * fields. pubInfos keeps entries in order for encoding, while locTable groups locations by method
 * for lookup.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1FormatException;
import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public
class PKIPubInfoRegControl extends RegistrationControl {

  /**
   * Action constants with a private constructor; the code compares an action against these
   * instances with != rather than equals.
   */
  public static class Action {

    public static final Action DONT_PUBLISH   = new Action( 0 );
    public static final Action PLEASE_PUBLISH = new Action( 1 );

    private int value;

    private Action( int value ) {
      this.value = value;
    }

    public int getValue( ) {
      return value;
    }

  }

  /**
   * Publication method constants whose integer is what gets encoded; equals and hashCode compare
   * that integer, which is what lets Method serve as a Hashtable key in locTable.
   */
  public static class Method {

    public static final Method DONT_CARE = new Method( 0 );
    public static final Method X500      = new Method( 1 );
    public static final Method WEB       = new Method( 2 );
    public static final Method LDAP      = new Method( 3 );

    private int value;

    private Method( int value ) {
      this.value = value;
    }

    public int getValue( ) {
      return value;
    }

    public boolean equals( Object o ) {
      if( o == null ) {
        return( false );
      }

      if( this == o ) {
        return( true );
      }

      return( value == ((Method) o).value );
    }

    public int hashCode( ) {
      // Equal integers give equal BigInteger hash codes, so hashCode stays consistent with equals.
      return( BigInteger.valueOf( value ).hashCode( ) );
    }
  }

  private static final ASN1ObjectID TYPE 
    = CMP.id_regCtrl_pkiPublicationInfo;

  private Action        action;
  /**
   * Every SinglePubInfo in the order it was added or decoded; this is the list encodeValue writes
   * out.
   */
  private Vector        pubInfos;
  /**
   * Maps each Method to a Vector of its non-null locations; it is created together with pubInfos,
   * so it is null exactly when pubInfos is.
   */
  private Hashtable     locTable;

  /**
   * Starts with a null action, so calling addPubInfo on an instance built this way throws, because
   * the action is not PLEASE_PUBLISH.
   */
  public PKIPubInfoRegControl( ) {
    super( TYPE, null );
    decoded = true;
  }

  public PKIPubInfoRegControl( Action action ) {
    this( );
    this.action  = action;
  }

  /**
   * The action must be PLEASE_PUBLISH, otherwise addPubInfo throws IllegalArgumentException during
   * construction.
   */
  public PKIPubInfoRegControl( Action    action,
			       Method    pubMethod,
			       GeneralName pubLocation ) {
    this( action );
    addPubInfo( pubMethod, pubLocation );
  }

  public PKIPubInfoRegControl( InputStream inStream )
       throws IOException 
  {
    this( );
    input( inStream );
  }

  public void addPubInfo( Method method, GeneralName location ) {
    // A received value is decoded first, so its action and entries are kept.
    decodeValue( );
    putPubInfo( method, location );
    // Marks the encoding stale so the next output or length re-encodes with the new entry.
    encoded = false;
  }

  /**
   * Shared by addPubInfo and decodeValue; each call appends one entry, duplicates included.
   * Example: adding (X500, a), (X500, null) and (WEB, b) gives three pubInfos entries and locTable
   * X500 -> [a], WEB -> [b]. A null location still registers its method, with an empty Vector if
   * the method is new.
   */
  private void putPubInfo( Method method, GeneralName location ) {
    if( action != Action.PLEASE_PUBLISH ) {
      throw( new IllegalArgumentException(
                   "Action must be PLEASE_PUBLISH") );
    }

    if( pubInfos == null ) {
      pubInfos = new Vector( );
      locTable = new Hashtable( );
    }

    pubInfos.addElement( new SinglePubInfo( method, location ) );
    Vector locVector = (Vector) locTable.get( method );
    if( locVector == null ) {
      locVector = new Vector( );
    }
    if( location != null ) {
      locVector.addElement( location );
    }
    locTable.put( method, locVector );
  }

  public Action getAction( ) {
    decodeValue( );
    return( action );
  }

  public boolean hasPubMethod( Method method ) {
    decodeValue( );
    return( (locTable != null) ? locTable.containsKey( method )
                               : false );
  }

  public Enumeration pubMethods( ) {
    decodeValue( );
    // Returns null, not an empty enumeration, when no entry was ever added or decoded.
    return( (locTable != null) ? locTable.keys( ) : null );
  }

  /**
   * Returns the Vector held in locTable itself, or null when the method has no entry; a method
   * whose locations were all null yields an empty Vector.
   */
  public Vector getPubLocations( Method method ) {
    decodeValue( );
    if( !hasPubMethod( method ) ) {
      return( null );
    }
    return( (Vector) locTable.get( method ) );
  }

  /**
   * Empties both collections so a re-decode does not append to entries from an earlier value; the
   * null check on pubInfos covers locTable too, since the two are created together.
   */
  private void clearTables( ) {
    if( pubInfos != null ) {
      pubInfos.removeAllElements( );
      locTable.clear( );
    }
  }

  /**
   * The optional list is left out when empty, which is the only form decodeValue accepts for
   * DONT_PUBLISH.
   */
  protected void encodeValue( ) {
    if( !encoded ) {
      ASN1Sequence asn1 = new ASN1Sequence( );
      asn1.addElement( new ASN1Integer( action.getValue( ) ) );
      if(  pubInfos != null
        && pubInfos.size( ) > 0 ) {
        asn1.addElement( new ASN1Sequence( pubInfos ) );
      }
      setValue( asn1 );
      // setValue leaves a non-null value marked as needing decode, so both flags are set
      // afterwards because the fields already match the value just built.
      encoded = true;
      decoded = true;
    }
  }

  protected void decodeValue( ) {
    if( !decoded ) {
      try {
        clearTables( );
        ASN1SequenceInputStream asn1Stream
          = new ASN1SequenceInputStream( Utils.toStream( getValue( ) ) );
	// The action integer maps 0 to DONT_PUBLISH and 1 to PLEASE_PUBLISH; any other value is
	// rejected by the default case.
	int actionInt = ASN1Integer.inputValue( asn1Stream ).intValue( );
	switch( actionInt ) {
	case 0:
	  action = Action.DONT_PUBLISH;
	  if( asn1Stream.hasMoreData( ) ) {
	    throw( new ASN1FormatException(
		     "Publication info not allowed for action 'dontPublish'") );
	  }
	  break;

	case 1:
	  // action is set before the list is read because putPubInfo refuses entries unless the action
	  // is PLEASE_PUBLISH.
	  action = Action.PLEASE_PUBLISH;
	  if( asn1Stream.hasMoreData( ) ) {
	    ASN1SequenceInputStream listStream
	      = new ASN1SequenceInputStream( asn1Stream );
	    while( listStream.hasMoreData( ) ) {
	      SinglePubInfo spi = new SinglePubInfo( listStream );
	      putPubInfo( spi.getPubMethod( ), spi.getPubLocation( ) );
	    }
	    listStream.terminate( );
	    // A list that is present but empty is an error, so a decoded PLEASE_PUBLISH value has
	    // either no list or at least one entry.
	    if( pubInfos == null || pubInfos.size( ) == 0 ) {
	      throw( new ASN1FormatException(
		       "Invalid empty publication info list") );
	    }
	  }
	  break;

	default:
	  throw( new ASN1FormatException(
		   "Unknown publication action: " + actionInt) );
	}
        asn1Stream.terminate( );
      } catch( IOException e ) {
        // decodeValue is called from getters that declare no IOException, so parse failures are
        // rethrown as StreamableInputException.
        throw( new StreamableInputException( e.toString( ) ) );
      }
      // Set only on success, so after a failed parse the next call tries again.
      decoded = true;
    }
  }

  /**
   * One publication entry, encoded as SEQUENCE { INTEGER method, optional GeneralName location };
   * its encoding is built once and cached in contents.
   */
  private static class SinglePubInfo
            implements ASN1Object {

    private Method      pubMethod;
    private GeneralName pubLocation;

    private transient ASN1Object contents = null;

    public SinglePubInfo( Method pubMethod ) {
      this.pubMethod = pubMethod;
    }

    public SinglePubInfo( Method pubMethod,
			  GeneralName pubLocation ) {
      this.pubMethod   = pubMethod;
      this.pubLocation = pubLocation;
    }

    public SinglePubInfo( InputStream inStream ) throws IOException
    {
      input( inStream );
    }

    public Method getPubMethod( ) {
      return( pubMethod );
    }

    public GeneralName getPubLocation( ) {
      return( pubLocation );
    }

    /**
     * Maps method integers 0 to 3 onto the Method constants and rejects any other value; the
     * location is read only when data remains in the sequence, so otherwise it stays null.
     */
    public void input( InputStream inStream ) throws IOException
    {
      ASN1SequenceInputStream asn1Stream 
	= new ASN1SequenceInputStream( inStream );

      int mth = ASN1Integer.inputValue( asn1Stream ).intValue( );
      switch( mth ) {
      case 0:
        pubMethod = Method.DONT_CARE;
        break;
      case 1:
        pubMethod = Method.X500;
        break;
      case 2:
        pubMethod = Method.WEB;
        break;
      case 3:
        pubMethod = Method.LDAP;
        break;
      default:
        throw( new ASN1FormatException(
               "Unknown publication method: " + mth) );
      }

      if( asn1Stream.hasMoreData( ) ) {
        pubLocation = new GeneralName( asn1Stream );
      }
      asn1Stream.terminate( );

      // Drops the cached encoding so toASN1 rebuilds it from the fields just read.
      update( );
    }

    public void output( OutputStream outStream ) throws IOException
    {
      toASN1( ).output( outStream );
    }

    public int length( ) {
      return( toASN1( ).length( ) );
    }

    /**
     * Lazily builds and caches the sequence; output and length both go through here, so they share
     * one encoding.
     */
    private ASN1Object toASN1( ) {
      if( contents == null ) {
	ASN1Sequence seq = new ASN1Sequence( );
	seq.addElement( new ASN1Integer( pubMethod.getValue( ) ) );
	if( pubLocation != null ) {
	  seq.addElement( pubLocation );
	}
	contents = seq;
      }
      return( contents );
    }

    private void update( ) {
      contents = null;
    }

  }

}
