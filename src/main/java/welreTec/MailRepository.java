package welreTec;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class acts as a repository for e-mail messages.  It provides methods that allow the managing object to
 * retrieve individual messages, queries as to the status of messages, delete messages, send messages, and commit
 * (finalize) the aforementioned operations.
 */
public class MailRepository {
    /** Array list for storing the "input" mailbox messages. Expands as needed. */
    private ArrayList<MailMessage> messages = new ArrayList<MailMessage>(10);

    /** Index of the current message; -1 when none has been accessed. */
    private int currMsgIndex = -1;

    /** Whether operations are applied when requested, or just marked as "pending", for later bulk commit operation. */
    private boolean delayedCommit;

    /** Reader used for parsing the input file. */
    BufferedReader reader;

    /** Next readable line (look-ahead past current reader) - intended to be a message header. */
    private String readAhead = null;

    /** Constructor; deletions are applied immediately.
     *
     * @param mailboxFilename File name for the e-mail messages file of an IMAP mailbox in standard format.
     */
    public MailRepository(String mailboxFilename) {
        this(mailboxFilename, false);
    }

    /**
     * Parses the whole mailbox. An IOException is only printed, keeping the messages read so far.
     * Malformed input raises Error, which is not caught here.
     */
    public MailRepository(String mailboxFilename, boolean delayedCommit) {
        this();
        this.delayedCommit = delayedCommit;

        try {
            this.reader = new BufferedReader(new FileReader(mailboxFilename));
            // Must precede the loop: it consumes the first line and parks it in readAhead for
            // readNextMessage.
            this.skipImapAdminMessage();	// Skip past any IMAP admin message at top of mailbox.

            MailMessage nextMessage;
            while ((nextMessage = this.readNextMessage()) != null) {
                this.messages.add(nextMessage);
            }
        }
        catch (IOException e) {
            System.err.println(e.getMessage());
        }
        finally {
            // Close the file whether parsing ended, failed or raised Error; null if it never opened.
            try {
                if (this.reader != null)
                    this.reader.close();
            }
            catch (IOException e) {
                System.err.println(e.getMessage());
            }
        }
    }

    private MailRepository() {
        this.delayedCommit = false;
    }

    public int getNumMessages() {
        return this.messages.size();
    }

    /**
     * Retrieves the header only for a requested message.
     * @param msgIndex index of the message for which the header is requested
     * @return the message header of the requested message
     */
    public MailHeader getMessageHeader(int msgIndex) {
        // Only the upper bound is checked; a negative index throws. Messages marked deleted are
        // still returned.
        return msgIndex >= this.messages.size() ? null : this.messages.get(msgIndex).getHeader();
    }

    /**
     * Retrieves the body part (i.e., not the header) of a requested message.
     * @param msgIndex index of the message for which the body is requested
     * @return the contents of the body of the message as a String
     */
    public String getMessageBody(int msgIndex) {
        return msgIndex >= this.messages.size() ? null : this.messages.get(msgIndex).getBody();
    }

    /**
     * Deletes a specified message from the repository.  If this repository object was
     * constructed with the delayedCommit flag set, only the delete flag in the repository
     * message is set to true instead of the message actually being deleted from the repository.  The
     * commit operation will then remove all messages that have been thus marked.
     *
     * @param msgIndex index of the message for which deletion is requested.
     * @return true if the delete succeeded.  This doesn't promise much as the message may only be marked deleted
     * pending a commit.
     * @see #MailRepository(String, boolean)
     */
    public boolean deleteMessage(int msgIndex) {
        boolean retStatus;
        if (msgIndex >= this.messages.size()) {
            retStatus = false;
        }
        else if (this.delayedCommit) {
            // Nothing is removed until commitChanges.
            this.messages.get(msgIndex).getHeader().setIsDeleted(true);
            retStatus = true;
        }
        else {
            // Later messages shift down: deleting index 2 of 5 makes the old index 3 become 2.
            this.messages.remove(msgIndex);
            retStatus = true;
        }
        return retStatus;
    }

    /** Sending is not supported in this version; only the "To:" field of the header is checked.
     * @return true (if not empty "To:" field); an Error is thrown otherwise.
     */
    public boolean sendMessage(MailHeader header, String body) {
        String toAddr = header.getToAddr();
        // Nothing is sent. A null or empty "To:" raises Error rather than returning false.
        if (toAddr != null && !toAddr.isEmpty())
            return true;
        else
            throw new Error("Empty \"To:\" field");
    }

    public String getMessageStatus(int msgIndex) {
        // Always "" without delayed commit. No bound check, so an out-of-range index throws.
        return this.messages.get(msgIndex).getHeader().getIsDeleted() ? "D" : "";
    }

    /** Applies pending changes: with delayed commit, removes the messages marked as deleted
     * from the repository.
     *
     * @return true (if successful).  Currently always successful.
     */
    public boolean commitChanges() {
        if (this.delayedCommit) {
            // implement the delayed deletion (toggle isDeleted on MailHeaders objects to track).
            Iterator <MailMessage> mailIter = this.messages.iterator();
            while (mailIter.hasNext()) {
                MailMessage msg = mailIter.next();
                if (msg.getHeader().getIsDeleted()) {
                    mailIter.remove();
                }
            }
            return true;
        }
        else {
            // do nothing...
            return true;
        }
    }

    // Non-public utility methods.

    private void skipImapAdminMessage() throws IOException {
        String line;
        if ((line = this.readNextLine()) != null) {
            // Test for IMAP admin message at the top of the mailbox.
            if (line.startsWith("From MAILER-DAEMON ")) {
                // Admin lines are dropped up to the next separator line or end of file; that line
                // is parked.
                while ((line = this.readNextLine()) != null && !this.isImapMessageHeaderFlagLine(line)) {
                    // NOP - read and skip intervening lines.
                }
            }
            // Keep the last line read, so processing starts from it.
            this.readAhead = line;
        }
    }

    /**
     * Reads the next message (header and body) from the mailbox.
     *
     * @return the next message, or null when there are no more lines
     * @throws IOException on read failure
     */
    private MailMessage readNextMessage() throws IOException {
        MailHeader nextHeader;
        MailMessage nextMessage = null;
        String line;
        // The separator line is discarded; sender and date come only from header fields.
        if ((line = this.readNextLine()) == null) {
            // There were no more lines, so just quit and return null
        }
        else if (!this.isImapMessageHeaderFlagLine(line)) {
            // Error escapes the constructor's IOException catch.
            throw new Error("Expected IMAP msg header, got:\n" + line + "\n");
        }
        else if ((nextHeader = this.readNextHeader()) != null) {
            // readNextHeader never returns null, so every separator yields a message, even with an
            // empty header or body.
            nextMessage = new MailMessage(nextHeader, this.readNextBody());
        }
        return nextMessage;
    }

    /**
     * Reads header fields up to the first empty line, joining indented continuation lines.
     *
     * @return the parsed header
     * @throws IOException on read failure
     */
    private MailHeader readNextHeader() throws IOException {
        String line;
        String field = "";
        MailHeader nextHeader = new MailHeader();
        // A header ends at the first empty line or end of file. Continuations keep their leading
        // whitespace: "Subject: a" then " b" gives "Subject: a b".
        while ((line = this.readNextLine()) != null && !line.isEmpty()) {
            if (!Character.isWhitespace(line.charAt(0))) {
                // Start of a new field; process the previous one.
                if (!field.isEmpty() && !this.processHeaderField(nextHeader, field))
                    throw new Error("Badly-formatted error1:\n" + field);
                field = line;
            }
            else { // indented line, so must be a continuation line
                if (field.isEmpty())
                    throw new Error("bad header: indented first line??");
                else
                    field += line;
            }
        }
        // Do the last header field after exiting the loop - we have to do the previously saved one
        // before saving the current one.
        if (!field.isEmpty() && !this.processHeaderField(nextHeader, field)) {
            throw new Error("Badly-formatted error2:\n" + field);
        }
        return nextHeader;
    }

    private boolean processHeaderField(MailHeader nextHeader, String field) {
        boolean status = true;
        int colonPos;

        // Splits at the first colon: "Subject: Re: hi" gives tag "Subject", value "Re: hi". Only
        // the value is trimmed.
        if ((colonPos = field.indexOf(':')) < 0) {
            status = false;
        }
        else
            nextHeader.addField(field.substring(0, colonPos), field.substring(colonPos + 1).trim());
        return status;
    }

    /**
     * Reads body lines up to the next message header line or end of file.
     *
     * @return the body text, each line ended with a newline
     * @throws IOException on read failure
     */
    private String readNextBody() throws IOException {
        String line;
        String body = "";
        while ((line = this.readNextLine()) != null) {
            // Only a line matching the full pattern ends the body; other "From " lines stay in it.
            if (this.isImapMessageHeaderFlagLine(line)) {
                // Since this is probably the start of another message, save it for the next
                // readNextMessage call; so return with current body contents.
                this.readAhead = line;
                break;
            }
            // else this is an ordinary line of body text.
            body += line + "\n";
        }
        return body;
    }

    // Matches the "From " separator line: sender, weekday, month, day, time, year and optional zone.
    private static String MESSAGE_HEADER_PATTERN = "^From (\\S+@\\S+|MAILER-DAEMON) [SMTWF][a-z][a-z] " +
            "[JFMASOND][a-z][a-z] (\\d| )\\d \\d\\d:\\d\\d:\\d\\d \\d\\d\\d\\d( [+\\-]?\\d\\d\\d\\d)?$";
    // Compiled once for all lines.
    private static Pattern pattern = Pattern.compile(MESSAGE_HEADER_PATTERN);
    /**
     * Matches "From ", an address with "@" or MAILER-DAEMON, weekday, month, two-character day
     * (space-padded), hh:mm:ss, four-digit year and an optional numeric zone.
     */
    private boolean isImapMessageHeaderFlagLine(String line) {
        // Return value: true if the line satisfies the RE for imap message lines:
        boolean isMsgStart = false;
        if (line.startsWith("From ")) {
            Matcher matcher = pattern.matcher(line);
            // With ^ and $ in the pattern, find() needs the whole line to match.
            if (matcher.find()) {
                isMsgStart = true;
            }
            else {
                // This is not a proper message header flag line.
            }
        }
        else {
            // Not a possible start of a message header line, either (fails preliminary test), so don't bother
            // using the RE.
        }
        return isMsgStart;
    }

    private String readNextLine() throws IOException {
        String nextLine;
        // One-line pushback: a parked line is returned once and cleared before the reader is used
        // again.
        if (this.readAhead != null) {
            nextLine = this.readAhead;
            this.readAhead = null;
        }
        else
            nextLine = this.reader.readLine();
        return nextLine;
    }

    /** Main method for testing.
     *
     * @param args command line args (none)
     */
    public static void main(String[] args) {

    }

}	// End class MailRepository.
