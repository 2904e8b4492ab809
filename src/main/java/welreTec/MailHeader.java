package welreTec;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides attributes of an email and methods for their maintenance and retrieval.
 */
public class MailHeader {

    /** The email address of the message sender. */
    private String fromAddr;

    /** The email address of the message receiver. */
    private String toAddr;

    /** The date when the message was sent, as it appears in the header. */
    private String sentDate;

    /** The "Subject" line of the message. */
    private String subject;

    /** Other, typically less important fields */
    private Map<String, String> miscHeaders = new HashMap<String, String>();

    /** Indicates whether the message is marked for deletion but not yet actually deleted. */
    private boolean isDeleted = false;

    /** Constructor.
     *
     * @param fromAddr email address of the message sender.
     * @param toAddr email address of the message receiver.
     * @param sentDate date/time the message was sent.
     * @param subject the message's subject.
     */
    public MailHeader(String fromAddr, String toAddr, String sentDate, String subject) {
        this();
        this.fromAddr = fromAddr;
        this.toAddr = toAddr;
        this.sentDate = sentDate;
        this.subject = subject;
    }

    /**
     * Leaves all four named fields null; header parsing starts from here and fills them through
     * addField.
     */
    public MailHeader() {
    }

    /** Gets the email address of the message's sender. */
    public String getFromAddr() {
        return this.fromAddr;
    }

    /** Sets the message's sender's email address. */
    protected void setFromAddr(String fromAddr) {
        this.fromAddr = fromAddr;
    }

    /** Get's the email address to for which the message is directed (the recepient). */
    public String getToAddr() {
        return this.toAddr;
    }

    /** Set's the email To value (recepient). */
    protected void setToAddr(String toAddr) {
        this.toAddr = toAddr;
    }

    /** Gets the message's date/time. */
    public String getSentDate() {
        return this.sentDate;
    }

    /** Sets the message's date/time. */
    protected void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    /** Gets the message's subject. */
    public String getSubject() {
        return this.subject;
    }

    protected void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Pending-deletion mark, read by MailRepository when reporting status and committing.
     */
    protected boolean getIsDeleted() {
        return this.isDeleted;
    }

    protected void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * This method is used for adding a parsed header tag and its value to this MailHeader object.
     *
     * @param tag the leading tag of the header field, without the colon, e.g., "From"
     * @param value the data following the tag in the header field, e.g., the sender's email address
     */
    protected void addField(String tag, String value) {
        // Tags match exactly and case-sensitively, so "subject" lands in miscHeaders. A repeated
        // tag keeps only its last value. A null tag throws NullPointerException.
        if (tag.equals("Date"))
            this.sentDate = value;
        else if (tag.equals("From"))
            this.fromAddr = value;
        else if (tag.equals("To"))
            this.toAddr = value;
        else if (tag.equals("Subject"))
            this.subject = value;
        else
            this.miscHeaders.put(tag, value);
    }

    /** Provides a string of the set values of this email header object. */
    @Override
    public String toString() {
        // Only the four named fields appear, in fixed order, each ended by "\n". Null fields are
        // skipped; empty strings are not. Misc fields and the deletion mark are left out. With
        // only the sender set, the result is "From: a@b\n". The date is labelled "sentDate:".
        String outStr = "";
        if (this.fromAddr != null)
            outStr += "From: " + this.fromAddr + "\n";
        if (this.toAddr != null)
            outStr += "To: " + this.toAddr + "\n";
        if (this.sentDate != null)
            outStr += "sentDate: " + this.sentDate + "\n";
        if (this.subject != null)
            outStr += "Subject: " + this.subject + "\n";
        return outStr;
    }

    /** Testing placeholder. */
    public static void main(String[] args) {
    }

}	// End class MailHeader.
