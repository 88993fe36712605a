package oracle.security.crypto.util;

import java.util.Hashtable;

import oracle.security.crypto.asn1.ASN1ObjectID;

/**
 * A registry of classes by object identifier and context name, built
 * on a parent registry that answers what this one does not hold. One
 * manager is the current global one.
 */
public class OIDManager
{
  /**
   * The initial global manager has no parent and no mappings.
   */
  private static OIDManager current = new OIDManager(null);

  private OIDManager parent;
  private Hashtable mappings = new Hashtable();

  /** Creates a manager that also answers from parent, which may be null. */
  public OIDManager(OIDManager parent)
  {
    this.parent = parent;
  }

  /** Returns the current global manager. */
  public static synchronized OIDManager getOIDManager()
  {
    return current;
  }

  /** Makes manager the current global manager. */
  public static synchronized void setOIDManager(OIDManager manager)
  {
    current = manager;
  }

  /** Maps oid in context to cl. */
  public synchronized void setMapping(ASN1ObjectID oid, String context, Class cl)
  {
    // The key joins context and the OID's text, so both must match on lookup.
    mappings.put(context + " " + oid, cl);
  }

  /** Returns the class mapped to oid in context, here or in a parent, or null. */
  public synchronized Class getMapping(ASN1ObjectID oid, String context)
  {
    Class cl = (Class) mappings.get(context + " " + oid);
    // A mapping here shadows the parent's mapping for the same key.
    if (cl == null && parent != null)
      return parent.getMapping(oid, context);
    return cl;
  }
}
