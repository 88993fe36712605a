package oracle.security.crypto.cmp.attribute;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1Utils;
import oracle.security.crypto.cert.AttributeTypeAndValue;
import oracle.security.crypto.cmp.CMP;
import oracle.security.crypto.util.InvalidInputException;
import oracle.security.crypto.util.OIDManager;

/**
 * <pre>
 * InfoTypeAndValue ::= SEQUENCE {
 *       infoType               OBJECT IDENTIFIER,
 *       infoValue              ANY DEFINED BY infoType  OPTIONAL }
 * </pre>
 */
public class InfoTypeAndValue extends AttributeTypeAndValue {

    private static final CMP.OIDRegistrar oidReg = new CMP.OIDRegistrar();
    private ASN1ObjectID type;
    private ASN1Object value;
    /**
     * encoded means value holds the current ASN.1 form; decoded means subclass fields reflect
     * value. Subclasses use the pair to convert lazily in each direction.
     */
    protected boolean encoded = false;
    protected boolean decoded = true;
    private ASN1Sequence contents;

    public InfoTypeAndValue() {
    }

    public InfoTypeAndValue(ASN1ObjectID infoType, ASN1Object infoValue) {
        type = infoType;
        value = infoValue;
        // The value is given raw, so subclass fields must be decoded from it on demand.
        encoded = true;
        decoded = false;
    }

    public InfoTypeAndValue(ASN1ObjectID infoType) {
        this(infoType, null);
    }

    public InfoTypeAndValue(InputStream inputStream) throws IOException {
        input(inputStream);
    }

    /**
     * Reads one InfoTypeAndValue and builds the class registered for its OID. Types with no
     * registration come back as a plain InfoTypeAndValue.
     */
    public static InfoTypeAndValue inputInstance(InputStream is)
        throws IOException {
        ASN1SequenceInputStream s = new ASN1SequenceInputStream(is);
        ASN1ObjectID id = new ASN1ObjectID(s);
        ASN1Object v = null;
        if (s.hasMoreData()) {
            v = ASN1Utils.inputASN1Object(s);
        }
        s.terminate();
        Class cl = OIDManager.
            getOIDManager().getMapping(id, "infoTypeAndValue");
        if (cl == null) {
            return new InfoTypeAndValue(id, v);
        }
        InfoTypeAndValue instance = null;
        try {
            // A registered class needs a public no-argument constructor. Reflection and cast
            // failures surface as IOException.
            instance = (InfoTypeAndValue)cl.newInstance();
            // setValue marks the instance undecoded, so its fields are parsed on first access; a
            // null value leaves nothing to decode, so its fields stay as the constructor set them.
            instance.setValue(v);
        } catch (IllegalAccessException e) {
            throw new IOException(e.toString());
        } catch (InstantiationException e) {
            throw new IOException(e.toString());
        } catch (ClassCastException e) {
            throw new IOException(e.toString());
        }
        return instance;
    }


    /**
     * Gets the type of the infoTypeAndValue object
     */
    public ASN1ObjectID getType() {
        return type;
    }

    /**
     * Gets the value of the infoTypeAndValue object
     */
    public ASN1Object getValue() {
        // Encodes first, so pending changes to subclass fields appear in the returned value.
        encodeValue();
        return value;
    }

    /**
     * Sets value of the infoTypeAndValue object
     */
    public void setValue(ASN1Object v) {
        value = v;
        encoded = true;
        // A null value holds nothing to decode, so the fields stay as they are.
        decoded = (v == null);
        // Drops the cached sequence so output and length reflect the new value.
        update();
    }

    protected void encodeValue() {
        encoded = true;
    }

    protected void decodeValue() {
        decoded = true;
    }

    public String toString() {
        return new StringBuffer().append("{ type = ").append(type).append(", value = ").append(value).append(" }").toString();
    }

    public void input(InputStream inputStream)
        throws IOException {
        ASN1SequenceInputStream s = new ASN1SequenceInputStream(inputStream);
        type = new ASN1ObjectID(s);
        if (s.hasMoreData()) {
            value = ASN1Utils.inputASN1Object(s);
        } else {
            value = null;
        }
        s.terminate();
        // The type is taken from the stream, overwriting the one a subclass constructor set.
        update();
        encoded = true;
        decoded = false;
        // Decodes right away, so malformed values fail during input rather than on a later getter.
        decodeValue();

        // The base class accepts any info type. A subclass only accepts a type whose registered
        // class is its own class or a superclass of it.
        if (InfoTypeAndValue.class.equals(this.getClass())) {
            return;
        }
        Class cl = OIDManager.
            getOIDManager().getMapping(type, "infoTypeAndValue");

        if (cl != null && !cl.isAssignableFrom(this.getClass())) {
            throw new InvalidInputException("InfoType " + type +
                                            " invalid for instance of " +
                                            this.getClass().getName());
        }
    }

    public void output(OutputStream outputStream)
        throws IOException {
        toASN1Sequence().output(outputStream);
    }

    public int length() {
        return toASN1Sequence().length();
    }

    private void update() {
        contents = null;
    }

    private ASN1Sequence toASN1Sequence() {
        // Encodes first: subclass fields changed since the last call drop the cache through
        // setValue. The sequence is then built once and reused until update() clears it.
        encodeValue();
        if (contents == null) {
            ASN1Sequence s = new ASN1Sequence();
            s.addElement(type);
            // infoValue is OPTIONAL and is left out entirely when null.
            if (value != null) {
                s.addElement(value);
            }
            contents = s;
        }
        return contents;
    }
}
