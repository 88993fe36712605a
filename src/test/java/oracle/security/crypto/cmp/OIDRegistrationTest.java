package oracle.security.crypto.cmp;

import static org.junit.Assert.assertSame;

import java.math.BigInteger;

import org.junit.Test;

import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cmp.attribute.RegTokenRegControl;

/**
 * Issue 6 slip 2: in a fresh JVM (one per test class) the very first addRegControl by OID already
 * gives the registered class. Nothing else here may touch the library first.
 */
public class OIDRegistrationTest
{
  @Test
  public void firstRegControlByOIDIsRegisteredClass()
  {
    // Must stay the only library use in this class, since the assertion checks that adding by OID
    // on first contact already yields the registered class.
    CertRequest cr = new CertRequest(new CertTemplate(), BigInteger.ONE);
    cr.addRegControl(CMP.id_regCtrl_regToken, new ASN1String("x", 12));
    assertSame(RegTokenRegControl.class, cr.getRegControls().elementAt(0).getClass());
  }
}
