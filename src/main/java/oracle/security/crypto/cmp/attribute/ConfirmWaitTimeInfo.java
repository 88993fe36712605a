/*
 * Carries a time as an info type and value, written as an ASN1Date and read back from it lazily.
 */
package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import oracle.security.crypto.asn1.ASN1Date;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.cmp.CMP;

public class ConfirmWaitTimeInfo extends InfoTypeAndValue
{
   private static final ASN1ObjectID TYPE = CMP.id_it_ConfirmWaitTime;

   private Date time;

   public ConfirmWaitTimeInfo()
   {
      super(TYPE);
      // Starting as decoded keeps the getter from reading a value that does not exist yet.
      decoded = true;
   }

   public ConfirmWaitTimeInfo(Date time)
   {
      this();
      this.time = time;
      encoded = false;
   }

   public ConfirmWaitTimeInfo(InputStream stream) throws IOException
   {
      this();
      input(stream);
   }

   public Date getTime()
   {
      decodeValue();
      return time;
   }

   public String toString()
   {
      decodeValue();
      return "ConfirmWaitTime { " + time + " }";
   }

   protected void encodeValue()
   {
      if (!encoded)
      {
         // The Date is wrapped in an ASN1Date for encoding.
         setValue(new ASN1Date(time));

         encoded = true;
         decoded = true;
      }
   }

   protected void decodeValue()
   {
      if (!decoded)
      {
         // Assumes the value is an ASN1Date; any other type throws ClassCastException.
         time = ((ASN1Date)getValue()).getValue();
         decoded = true;
      }
   }
}
