/*
 * Carries a CA key update announcement as an info type and value. The announcement object is used
 * directly as the value when encoding. When decoding, the value is parsed back through the generic
 * message body reader. Flags shared with the base class make each conversion happen at most once
 * per change.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CAKeyUpdateAnn;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.cmp.PKIMessageBody;
import oracle.security.crypto.util.StreamableInputException;
import oracle.security.crypto.util.Utils;

public class CAKeyUpdateInfo extends InfoTypeAndValue
{
   private static final ASN1ObjectID TYPE = CMP.id_it_CAKeyUpdateInfo;

   private CAKeyUpdateAnn keyUpdate;

   public CAKeyUpdateInfo()
   {
      super(TYPE);
      // Starting as decoded keeps the getter from parsing a value that has not been set yet.
      decoded = true;
   }

   public CAKeyUpdateInfo(CAKeyUpdateAnn keyUpdate)
   {
      this();
      this.keyUpdate = keyUpdate;
      // Forces encodeValue to write the new announcement.
      encoded = false;
   }

   public CAKeyUpdateInfo(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public CAKeyUpdateAnn getKeyUpdAnn()
   {
      decodeValue();
      return keyUpdate;
   }

   public String toString()
   {
      // Goes through the getter, so printing a received value triggers decoding.
      return "CAKeyUpdateInfo { " + getKeyUpdAnn() + " }";
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         setValue(keyUpdate);

         encoded = true;
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         try
         {
            // The parsed body is cast, so a body of any other type throws ClassCastException.
            keyUpdate = (CAKeyUpdateAnn)PKIMessageBody.inputInstance(Utils.toStream(getValue()));
         }
         catch (IOException e)
         {
            throw new StreamableInputException(e.toString());
         }

         decoded = true;
      }
   }
}
