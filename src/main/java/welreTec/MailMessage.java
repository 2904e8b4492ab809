/*
 * Pairs one MailHeader with a body string; the five-argument constructor builds the header from
 * sender, recipient, date and subject, while the two-argument one takes a header that is already
 * filled in.
 */
package welreTec;

public class MailMessage {
    private MailHeader header;
    private String body;

    /**
     * Leaves header and body null until the setters run, so getHeader returns null before then.
     */
    public MailMessage() {

    }

    public MailMessage(String fromAddr, String toAddr, String sentDate, String subject, String body) {
        header = new MailHeader(fromAddr, toAddr, sentDate, subject);
        this.body = body;
    }

    public MailMessage(MailHeader header, String body) {
        this.header = header;
        this.body = body;
    }

    public MailHeader getHeader() {
        return header;
    }

    protected void setHeader(MailHeader header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    protected void setBody(String body) {
        this.body = body;
    }

    /** Testing placeholder. */
    public static void main(String[] args) {
    }
}
