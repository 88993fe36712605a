package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cmp.CMP;

/**
 * Holds name/value pairs as one UTF8String of the form name?value% repeated; insertion order is
 * kept in names, values are looked up in valTab.
 */
public class UTF8PairsRegInfo extends RegistrationInfo
{
    private static final ASN1ObjectID TYPE = CMP.id_regInfo_utf8Pairs;


    // Vector of UTF8 strings
    private Vector names = new Vector();

    private Properties valTab = new Properties();

    private transient StringBuffer pairBuf = new StringBuffer();


    public UTF8PairsRegInfo()
    {
	super(TYPE, null);
    }

    public UTF8PairsRegInfo(String key, String value)
    {
	this();
	decoded = true;  // no need to ever decode in the future
	addPair(key, value);
    }

    public UTF8PairsRegInfo(ASN1String value)
    {
	super(TYPE, value);
	decoded = false;
	decodeValue();  // decode at construction time
    }

    public UTF8PairsRegInfo(InputStream in) throws IOException
    {
	this();
	input(in);
    }

    // return the old value, if present, as a Java String
    public String addPair(String name, String value)
    {
	// A received value is decoded first, so its pairs are kept. Re-adding an existing name moves it
	// to the end of the order and replaces its value, so each name is encoded once.
	decodeValue();
	String oldVal = valTab.getProperty(name);
	if (oldVal != null)
	    names.removeElement(name);

	names.addElement(name);
	valTab.put(name, value);
	// Marks the cached ASN.1 value stale so the next encodeValue rebuilds it.
	encoded = false;

	return oldVal;
    }

    // construct utf8Pairs from name
    public String addPair(String name, GeneralName value)
    {
	String strPrefix = "";

	// Types outside this list get no prefix, so only the toString text is stored.
	if (value.getType() == GeneralName.Type.DIRECTORY_NAME)
	    strPrefix = "X";
	else if (value.getType() == GeneralName.Type.OTHER_NAME)
	    strPrefix = "O";
	else if (value.getType() == GeneralName.Type.RFC822_NAME)
	    strPrefix = "E";
	else if (value.getType() == GeneralName.Type.DNS_NAME)
	    strPrefix = "D";
	else if (value.getType() == GeneralName.Type.URI)
	    strPrefix = "U";
	else if (value.getType() == GeneralName.Type.IP_ADDRESS)
	    strPrefix = "I";

	strPrefix += value.toString();

	return addPair(name, strPrefix);
    }

    public String addPair(Date beginDate, Date endDate)
    {
	// Example: 1 Mar 2024 09:05:00 gives "20240301090500"; both dates give "begin-end", only an
	// end date gives "-end".
	SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmmss");

	String strPeriod = "";

	if (beginDate != null)
	    strPeriod += fm.format(beginDate);

	if (endDate != null)
	    strPeriod += "-" + fm.format(endDate);
	
	return addPair("validity", strPeriod);
    }

    public String getValue(String name)
    {
	// Decodes lazily so pairs parsed from an ASN.1 value are available before lookup.
	decodeValue();
	return valTab.getProperty(name);
    }

    public Enumeration names()
    {
	decodeValue();
	return names.elements();
    }

    private void clearTables()
    {
	names.removeAllElements();
	valTab.clear();
    }

    protected void encodeValue()
    {
	if (!encoded)
	{
	    // reconstruct the character encoding (with escapes) from
	    // the Vector and hashtable implementation
	    StringBuffer buf = new StringBuffer();

	    int num = names.size();

	    for (int i=0; i<num; i++)
	    {
		String name = (String)names.elementAt(i);

		// Names or values containing '?' or '%' are written unescaped and would split differently
		// when decoded.
		buf.append(name);
		buf.append('?');
		buf.append(valTab.getProperty(name));
		buf.append('%');
	    }

	    // special case for empty names/values
	    if (buf.length() == 0)
		buf.append('%');

	    // 12 is the UTF8String tag
	    setValue(new ASN1String(buf.toString(), 12));

	    encoded = true;
	    decoded = true; // not really necessary
	}
    }

    protected void decodeValue()
    {
	if (!decoded)
	{
	    // Scans character by character: '?' switches to the value, '%' ends a pair.
	    StringBuffer inBuf = new StringBuffer(((ASN1String)getValue()).getValue());

	    StringBuffer nameBuf = new StringBuffer();

	    StringBuffer valBuf = new StringBuffer();

	    boolean fName = false;

	    // Clearing first keeps a re-decode from mixing old pairs with new ones. Set before the scan,
	    // whose addPair calls would otherwise decode again.
	    clearTables();
	    decoded = true;

	    int inLen = inBuf.length();

	    for (int i=0; i<inLen; i++)
	    {
		char c = inBuf.charAt(i);

		if (c == '?')
		    fName = true;
		else if (c == '%')
		{
		    // name & value

		    if (nameBuf.length() > 0 || valBuf.length() > 0)
			addPair(nameBuf.toString(), valBuf.toString());

		    nameBuf.setLength(0);
		    valBuf.setLength(0);
		    fName = false;
		}
		else
		{
		    if (fName)
			valBuf.append(c);
		    else
			nameBuf.append(c);
		}
	    }

	    // Input must end on '%'; trailing text or a dangling '?' is rejected.
	    if (nameBuf.length() > 0 || valBuf.length() > 0 || fName)
		throw new IllegalArgumentException("Invalid utf8Pairs encoding");
	}
    }
}
