/*
 * Holds the status list of a revocation response, plus an optional list of revoked certificate IDs
 * and an optional list of CRLs. The two optional lists are null when absent and are created on the
 * first add. input() parses a received sequence into these fields and keeps that sequence as the
 * cached encoding. toASN1Object builds the sequence from the fields only when no cached encoding
 * exists. The single-status constructors fill the lists without calling update(); the add methods
 * call it after each change.
 */
package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ConstructedInputStream;
import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cert.CRL;
import oracle.security.crypto.util.Utils;

//
// Revocation response message body
//
// The first element of the message body is a list of PKIStatusInfo. The
// second optional element, tagged [0], is the list of revoked CertIDs.
// The last optional element, tagged [1], is the list of CRLs.
//

public class RevocationResponse extends PKIMessageBody
{
   private static final PKIMessageBody.Type TYPE = PKIMessageBody.Type.REVOCATION_RESPONSE;

   /**
    * Never null, so encoding always writes the status sequence first, even when it is empty.
    */
   private Vector status = new Vector();
   /**
    * Null when the [0] element is absent; input() sets it back to null if a received message lacks
    * that element.
    */
   private Vector revCerts;
   /**
    * Null when the [1] element is absent; input() resets it the same way.
    */
   private Vector crls;
   private transient ASN1Object data;

   public RevocationResponse()
   {
   }

   public RevocationResponse(PKIStatusInfo state)
   {
      status.addElement(state);
   }

   public RevocationResponse(PKIStatusInfo state, PKICertID certID)
   {
      this(state);
      revCerts = new Vector();
      revCerts.addElement(certID);
   }

   public RevocationResponse(InputStream in) throws IOException
   {
      input(in);
   }

   public void addStatus(PKIStatusInfo state)
   {
      status.addElement(state);
      update();
   }

   /**
    * Status and revCerts share positions only if every status is added with a cert ID;
    * addStatus(state) alone grows status but not revCerts.
    */
   public void addStatus(PKIStatusInfo state, PKICertID certID)
   {
      status.addElement(state);
      if (revCerts == null)
      {
         revCerts = new Vector();
      }
      revCerts.addElement(certID);
      update();
   }

   public void addCRL(CRL crl)
   {
      if (crls == null)
      {
         crls = new Vector();
      }
      crls.addElement(crl);
      update();
   }

   public Vector getStatus()
   {
      return status;
   }

   public Vector getRevCertIDs()
   {
      return revCerts;
   }

   public Vector getCRLs()
   {
      return crls;
   }

   public PKIMessageBody.Type getType()
   {
      return TYPE;
   }

   public String toString()
   {
      StringBuffer buffer = new StringBuffer();

      buffer.append(TYPE + " { ");
      buffer.append("status = { ");
      buffer.append("status = " + Utils.toString(status));
      if (revCerts != null)
      {
         buffer.append(", revCerts = " + Utils.toString(revCerts));
      }
      if (crls != null)
      {
         buffer.append(", crls = " + Utils.toString(crls));
      }
      buffer.append(" }");

      return buffer.toString();
   }

   public void input(InputStream in) throws IOException
   {
      update();

      data = new ASN1Sequence(in);

      // aix walks the outer sequence, while ain below reads its first element, the nested status
      // sequence.
      ASN1SequenceInputStream aix = new ASN1SequenceInputStream(Utils.toStream(data));

      ASN1SequenceInputStream ain = new ASN1SequenceInputStream(aix);
      // Cleared so that statuses held before the call are not mixed with the parsed ones.
      status.removeAllElements();
      while (ain.hasMoreData())
      {
         status.addElement(new PKIStatusInfo(ain));
      }
      ain.terminate();

      // The [0] element is optional and is recognised by the current tag; if it is missing, any
      // earlier cert ID list is dropped.
      if (aix.hasMoreData() && (aix.getCurrentTag() == 0))
      {
         // cin strips the explicit [0] wrapper so the sequence of cert IDs inside can be read.
         ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(aix, 0);
         ain = new ASN1SequenceInputStream(cin);
         if (revCerts == null)
         {
            revCerts = new Vector();
         }
         else
         {
            // An existing vector is reused but emptied, so earlier entries do not survive.
            revCerts.removeAllElements();
         }
         while (ain.hasMoreData())
         {
            revCerts.addElement(new PKICertID(ain));
         }
         ain.terminate();
         cin.terminate();
      }
      else
      {
         revCerts = null;
      }

      // Checked only after [0] has been consumed, which puts [1] at the current position when both
      // are present.
      if (aix.hasMoreData() && (aix.getCurrentTag() == 1))
      {
         ASN1ConstructedInputStream cin = new ASN1ConstructedInputStream(aix, 1);
         ain = new ASN1SequenceInputStream(cin);
         if (crls == null)
         {
            crls = new Vector();
         }
         else
         {
            crls.removeAllElements();
         }
         while (ain.hasMoreData())
         {
            crls.addElement(new CRL(ain));
         }
         ain.terminate();
         cin.terminate();
      }
      else
      {
         crls = null;
      }

      // Ends the outer sequence once all three elements have been read.
      aix.terminate();
   }

   ASN1Object toASN1Object()
   {
      if (data == null)
      {
         ASN1Sequence seq = new ASN1Sequence();

         seq.addElement(new ASN1Sequence(status));
         // An empty list is left out just like a null one. For example, revCerts set to an empty
         // vector gives no [0] element, and decoding that output gives null.
         if ((revCerts != null) && (revCerts.size() > 0))
         {
            seq.addElement(new ASN1GenericConstructed(new ASN1Sequence(revCerts), 0));
         }
         if ((crls != null) && (crls.size() > 0))
         {
            seq.addElement(new ASN1GenericConstructed(new ASN1Sequence(crls), 1));
         }

         data = seq;
      }
      return data;
   }

   void clearCache()
   {
      data = null;
   }
}
