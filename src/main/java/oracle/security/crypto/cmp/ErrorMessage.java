package oracle.security.crypto.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1Integer;
import oracle.security.crypto.asn1.ASN1Object;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1SequenceInputStream;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.util.Utils;

/**
 * ASN.1
 *   error ::= ErrorMsgContent
 *   ErrorMsgContent ::= SEQUENCE {
 *             pKIStatusInfo          PKIStatusInfo,
 *             errorCode              INTEGER           OPTIONAL,
 *             errorDetails           PKIFreeText       OPTIONAL
 *   }
 *   PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 */
public class ErrorMessage extends PKIMessageBody
{
  private static final PKIMessageBody.Type TYPE =
    PKIMessageBody.Type.ERROR_MESSAGE;

  private PKIStatusInfo status;
  /**
   * Null when the errorCode element is absent.
   */
  private BigInteger errorCode;
  /**
   * Vector of String texts, created lazily; null means no errorDetails element.
   */
  private Vector errorDetails;

  // cache
  private transient ASN1Object contents;

  /** Creates an empty error message; a status must be set before output. */
  public ErrorMessage()
  {
  }

  /** Creates an error message with the given status. */
  public ErrorMessage(PKIStatusInfo status)
  {
    this.status = status;
  }

  /** Creates an error message with the given status and error code (null for none). */
  public ErrorMessage(PKIStatusInfo status, BigInteger errorCode)
  {
    this.status = status;
    this.errorCode = errorCode;
  }

  /** Reads an ErrorMsgContent from the stream. */
  public ErrorMessage(InputStream in) throws IOException
  {
    input(in);
  }

  /** Appends a text to the errorDetails. */
  public void addErrorDetail(String detail)
  {
    if (errorDetails == null)
    {
      errorDetails = new Vector();
    }
    errorDetails.addElement(detail);
    update();
  }

  /** Returns the status information. */
  public PKIStatusInfo getStatus()
  {
    return status;
  }

  /** Returns the error code, or null when absent. */
  public BigInteger getErrorCode()
  {
    return errorCode;
  }

  /** Returns the error detail texts (Strings), or null when absent; the live Vector. */
  public Vector getErrorDetails()
  {
    return errorDetails;
  }

  /** Returns the body type error. */
  public PKIMessageBody.Type getType()
  {
    return TYPE;
  }

  /** Returns a string representation of this body. */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(TYPE + " { status = " + status);
    if (errorCode != null)
    {
      sb.append(", errorCode = " + errorCode);
    }
    if (errorDetails != null)
    {
      sb.append(", errorDetails = " + Utils.toString(errorDetails));
    }
    sb.append(" }");
    return sb.toString();
  }

  /** Reads an ErrorMsgContent from the stream; the encoding read is kept for output. */
  public void input(InputStream in) throws IOException
  {
    // update() stays ahead of the assignment of contents, so the encoding read below is what
    // toASN1Object returns.
    update();
    contents = new ASN1Sequence(in);
    ASN1SequenceInputStream sis =
      new ASN1SequenceInputStream(Utils.toStream(contents));

    // PKIStatusInfo is mandatory, so it is read without a tag check.
    status = new PKIStatusInfo(sis);

    // optional errorCode (INTEGER tag)
    if (sis.hasMoreData() && sis.getCurrentTag() == 2)
    {
      errorCode = ASN1Integer.inputValue(sis);
    }
    else
    {
      errorCode = null;
    }

    // optional errorDetails (SEQUENCE tag)
    if (sis.hasMoreData() && sis.getCurrentTag() == 16)
    {
      ASN1SequenceInputStream textIn = new ASN1SequenceInputStream(sis);
      errorDetails = new Vector();
      // An empty SEQUENCE read here gives an empty Vector, not null, and the cached input encoding
      // still holds that empty SEQUENCE.
      while (textIn.hasMoreData())
      {
        errorDetails.addElement(ASN1String.inputValue(textIn));
      }
      // Closes the inner text sequence before sis is checked for leftover elements.
      textIn.terminate();
    }
    else
    {
      errorDetails = null;
    }

    // Anything left (an element out of order or unknown) is a format error here.
    sis.terminate();
  }

  /**
   * Builds the encoding only when nothing is cached. After input() the cache holds the parsed
   * sequence; otherwise it holds the sequence built here.
   */
  ASN1Object toASN1Object()
  {
    if (contents == null)
    {
      ASN1Sequence seq = new ASN1Sequence();
      seq.addElement(status);
      if (errorCode != null)
      {
        seq.addElement(new ASN1Integer(errorCode));
      }
      // PKIFreeText has SIZE (1..MAX), so an empty list is not written.
      if (errorDetails != null && errorDetails.size() > 0)
      {
        ASN1Sequence texts = new ASN1Sequence();
        for (int i = 0; i < errorDetails.size(); i++)
        {
          // 12 is the UTF8String tag
          texts.addElement(new ASN1String((String) errorDetails.elementAt(i), 12));
        }
        seq.addElement(texts);
      }
      contents = seq;
    }
    return contents;
  }

  void clearCache()
  {
    contents = null;
  }
}
