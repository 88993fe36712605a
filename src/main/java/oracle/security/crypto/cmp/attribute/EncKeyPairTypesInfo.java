/*
 * Carries a list of algorithm identifiers as an info type and value, encoded as one sequence.
 * Adding an entry decodes any received value first and then marks the value for re-encoding. The
 * getters and toString also decode first. encodeValue writes no value at all for an empty list,
 * and decodeValue turns a missing value back into a null list.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.core.AlgorithmIdentifier;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class EncKeyPairTypesInfo extends InfoTypeAndValue
{
   private static final ASN1ObjectID TYPE = CMP.id_it_EncKeyPairTypes;

   /**
    * Package-private; null means no entries, and an empty vector is encoded the same way.
    */
   Vector algIDs;

   public EncKeyPairTypesInfo()
   {
      super(TYPE);
      decoded = true;
   }

   public EncKeyPairTypesInfo(AlgorithmIdentifier algID)
   {
      this();
      addAlgID(algID);
   }

   public EncKeyPairTypesInfo(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public void addAlgID(AlgorithmIdentifier algID)
   {
      // A received value is decoded first, so its entries are kept beside the new one.
      decodeValue();
      if (algIDs == null)
      {
         algIDs = new Vector();
      }
      algIDs.addElement(algID);

      // Marks the value as stale so the next encodeValue writes the list with the new entry.
      encoded = false;
   }

   public Vector getAlgIDs()
   {
      decodeValue();
      return algIDs;
   }

   public String toString()
   {
      decodeValue();
      StringBuffer buffer = new StringBuffer();
      buffer.append("EncKeyPairTypes { ");
      // A null list counts as zero entries, so toString gives "EncKeyPairTypes {  }".
      int count = (algIDs != null) ? algIDs.size() : 0;
      for (int i = 0; i < count; i++)
      {
         buffer.append(algIDs.elementAt(i).toString());
         // The separator goes only between entries. With three entries, it is added after the
         // first two.
         if (i < (count - 1))
         {
            buffer.append(", ");
         }
      }
      buffer.append(" }");

      return buffer.toString();
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         // For example, an empty vector sets a null value, and decoding a null value gives algIDs
         // = null rather than an empty vector.
         if ((algIDs != null) && (algIDs.size() > 0))
         {
            setValue(new ASN1Sequence(algIDs));
         }
         else
         {
            setValue(null);
         }

         encoded = true;
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         if (getValue() != null)
         {
            try
            {
               // Reads each element of the stored sequence as an AlgorithmIdentifier until the
               // sequence ends.
               ASN1SequenceInputStream stream = new ASN1SequenceInputStream(Utils.toStream(getValue()));
               if (algIDs == null)
               {
                  algIDs = new Vector();
               }
               else
               {
                  // An existing vector is reused but emptied, so locally added entries are
                  // replaced by the decoded ones.
                  algIDs.removeAllElements();
               }
               while (stream.hasMoreData())
               {
                  algIDs.addElement(new AlgorithmIdentifier(stream));
               }
               stream.terminate();
            }
            catch (IOException e)
            {
               // Rethrown unchecked because the getters and addAlgID do not declare IOException.
               throw new StreamableInputException(e.toString());
            }
         }
         else
         {
            algIDs = null;
         }

         decoded = true;
      }
   }
}
