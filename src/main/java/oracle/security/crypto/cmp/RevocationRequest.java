/*
 * Holds a list of revocation detail entries and converts it to and from one ASN.1 sequence, one
 * element per entry. Entries come from the constructors, from addRevDetails (which calls the
 * inherited update()) or from input(), which replaces the list with what it parses. The encoding
 * is kept in data: toASN1Object builds it only when data is null, and clearCache resets it.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.util.Utils;

//
// Revocation request message body
//

public class RevocationRequest extends PKIMessageBody
{
   private static final PKIMessageBody.Type TYPE = PKIMessageBody.Type.REVOCATION_REQUEST;

   /**
    * Entries in the order they were added or parsed; getRevDetails returns this vector itself, not
    * a copy.
    */
   private Vector certRevDetails = new Vector();
   /**
    * Cached encoding, excluded from serialization; null means toASN1Object builds it again from
    * certRevDetails.
    */
   private transient ASN1Object data;

   public RevocationRequest()
   {
   }

   public RevocationRequest(RevDetails details)
   {
      addRevDetails(details);
   }

   public RevocationRequest(InputStream stream) throws IOException
   {
      input(stream);
   }

   public void addRevDetails(RevDetails rev)
   {
      certRevDetails.addElement(rev);
      update();
   }

   public Vector getRevDetails()
   {
      return certRevDetails;
   }

   public PKIMessageBody.Type getType()
   {
      return TYPE;
   }

   public String toString()
   {
      return TYPE + " { certRevDetails = " + Utils.toString(certRevDetails) + " }";
   }

   public void input(InputStream in) throws IOException
   {
      update();

      // The received sequence is kept as the cache, so toASN1Object returns it as read rather than
      // rebuilding it.
      data = new ASN1Sequence(in);
      // Cleared so that entries held before the call are not mixed with the parsed ones.
      certRevDetails.removeAllElements();
      ASN1SequenceInputStream ain = new ASN1SequenceInputStream(Utils.toStream(data));
      // Each element is read as a RevDetails until the sequence ends; an empty sequence leaves an
      // empty list.
      while (ain.hasMoreData())
      {
         certRevDetails.addElement(new RevDetails(ain));
      }
      ain.terminate();
   }

   ASN1Object toASN1Object()
   {
      if (data == null)
      {
         data = new ASN1Sequence(certRevDetails);
      }
      return data;
   }

   void clearCache()
   {
      data = null;
   }
}
