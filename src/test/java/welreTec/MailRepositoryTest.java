/*
 * Writes small mailbox texts to files in a per-test temporary directory, opens each one with
 * MailRepository, and checks what its queries and deletions return. Loading skips an admin message
 * only when it comes first, joins folded header lines, and raises Error on malformed text, but
 * gives an empty repository for a missing file. Deletion is immediate unless the repository was
 * opened with true, in which case it only marks the message until commitChanges.
 */
package welreTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the jobs of MailRepository on small mailbox files, and the parsing rules they rest on.
 */
public class MailRepositoryTest {

    /** An admin message at the top, then three messages. */
    private static final String MAILBOX =
            "From MAILER-DAEMON Thu Dec 17 09:00:00 2026\n"
            + "Subject: DON'T DELETE THIS MESSAGE -- FOLDER INTERNAL DATA\n\nInternal data.\n\n"
            + "From alice@example.org Mon Dec  7 10:15:30 2026\n"
            + "From: alice@example.org\nTo: bob@example.org\nDate: Mon, 7 Dec 2026\n"
            + "Subject: Minutes of the meeting\n on the new mail server\n\nHere are the minutes.\n\n"
            + "From bob@example.org Tue Dec 15 08:02:11 2026 +0100\n"
            + "From: bob@example.org\nTo: alice@example.org\nSubject: Re: Minutes\n\n"
            + "Thanks.\nFrom the third item on, I have questions.\n\n"
            + "From carol@example.org Wed Dec 16 17:45:00 2026\n"
            + "From: carol@example.org\nTo: alice@example.org\nSubject: Lunch\n\nFriday?\n";

    /**
     * JUnit creates a fresh directory for each test and removes it afterwards, so files written by
     * one test never reach another.
     */
    @TempDir
    Path tempDir;

    /** Writes the given text to a new mailbox file and returns its name. */
    private String write(String text) throws IOException {
        // A unique name per call lets one test write several mailboxes, as the malformed-input
        // loop does.
        Path file = Files.createTempFile(this.tempDir, "mailbox", ".mbox");
        Files.writeString(file, text);
        return file.toString();
    }

    @Test
    void loadSkipsAdminMessageAndJoinsFoldedLines() throws IOException {
        MailRepository repository = new MailRepository(this.write(MAILBOX));
        assertEquals("alice@example.org", repository.getMessageHeader(0).getFromAddr());
        // The folded line's newline is dropped and its leading space kept, giving a single space
        // between "meeting" and "on".
        assertEquals("Minutes of the meeting on the new mail server", repository.getMessageHeader(0).getSubject());
        // Relies on ready() throwing IOException once the repository has closed its reader after
        // parsing.
        assertThrows(IOException.class, () -> repository.reader.ready(), "the file is closed after parsing");
    }

    @Test
    void countMessages() throws IOException {
        assertEquals(3, new MailRepository(this.write(MAILBOX)).getNumMessages());
        // An empty file yields zero messages without error, unlike non-empty text that lacks a
        // separator line.
        assertEquals(0, new MailRepository(this.write("")).getNumMessages());
    }

    @Test
    void readHeader() throws IOException {
        MailRepository repository = new MailRepository(this.write(MAILBOX));
        // The Date field is printed under the label sentDate, and an index one past the last
        // message gives null rather than an exception.
        assertEquals("From: alice@example.org\nTo: bob@example.org\nsentDate: Mon, 7 Dec 2026\n"
                + "Subject: Minutes of the meeting on the new mail server\n", repository.getMessageHeader(0).toString());
        assertNull(repository.getMessageHeader(3));
    }

    @Test
    void readBody() throws IOException {
        MailRepository repository = new MailRepository(this.write(MAILBOX));
        // The line starting "From the" stays in the body, which also keeps the blank line before
        // the next separator.
        assertEquals("Thanks.\nFrom the third item on, I have questions.\n\n", repository.getMessageBody(1));
        assertNull(repository.getMessageBody(3));
    }

    @Test
    void deleteAtOnce() throws IOException {
        MailRepository repository = new MailRepository(this.write(MAILBOX));
        // Without the second constructor argument the message goes at once: the count drops from 3
        // to 2, later messages shift down one index, and index 2 then no longer exists, so
        // deleting it fails.
        assertTrue(repository.deleteMessage(0));
        assertEquals(2, repository.getNumMessages());
        assertEquals("bob@example.org", repository.getMessageHeader(0).getFromAddr());
        assertEquals("", repository.getMessageStatus(0));
        assertFalse(repository.deleteMessage(2));
    }

    @Test
    void deleteWithDelayedCommit() throws IOException {
        // With true, deletion only sets status "D"; the count stays 3 until commitChanges removes
        // the message and moves the third one to index 1.
        MailRepository repository = new MailRepository(this.write(MAILBOX), true);
        assertTrue(repository.deleteMessage(1));
        assertEquals("D", repository.getMessageStatus(1));
        assertEquals("", repository.getMessageStatus(0));
        assertEquals(3, repository.getNumMessages());
        assertTrue(repository.commitChanges());
        assertEquals(2, repository.getNumMessages());
        assertEquals("carol@example.org", repository.getMessageHeader(1).getFromAddr());
    }

    @Test
    void sendMessageChecksToField() throws IOException {
        MailRepository repository = new MailRepository(this.write(MAILBOX));
        assertTrue(repository.sendMessage(new MailHeader("a@b", "c@d", null, "Hi"), "Hello\n"));
        // An empty or null To field makes sendMessage throw an Error subclass instead of returning
        // false.
        assertThrows(Error.class, () -> repository.sendMessage(new MailHeader("a@b", "", null, "Hi"), ""));
        assertThrows(Error.class, () -> repository.sendMessage(new MailHeader("a@b", null, null, "Hi"), ""));
    }

    @Test
    void onlyFullSeparatorLinesStartAMessage() throws IOException {
        // Each line differs from the accepted form in one way: a sender with no at sign, a
        // one-digit day after a single space, a time without seconds, and a zone in letters
        // instead of a numeric offset.
        String nearMisses = "From someone Mon Dec 14 10:00:00 2026\n"
                + "From a@b Mon Dec 7 10:00:00 2026\n"
                + "From a@b Mon Dec 14 10:00 2026\n"
                + "From a@b Mon Dec 14 10:00:00 2026 UTC\n";
        // Separators with and without a numeric offset both start messages, and the near misses
        // end up verbatim in the first body.
        MailRepository repository = new MailRepository(this.write("From a@b Mon Dec 14 10:00:00 2026 -0500\n"
                + "Subject: one\n\n" + nearMisses + "From a@b Tue Dec 15 10:00:00 2026\nSubject: two\n\n"));
        assertEquals(2, repository.getNumMessages());
        assertEquals(nearMisses, repository.getMessageBody(0));
    }

    @Test
    void adminMessageIsSkippedOnlyAtTheTop() throws IOException {
        // A MAILER-DAEMON message in second place is kept as an ordinary message.
        MailRepository repository = new MailRepository(this.write("From a@b Mon Dec 14 10:00:00 2026\n"
                + "Subject: one\n\nFrom MAILER-DAEMON Thu Dec 17 09:00:00 2026\nFrom: MAILER-DAEMON\n\n"));
        assertEquals(2, repository.getNumMessages());
        assertEquals("MAILER-DAEMON", repository.getMessageHeader(1).getFromAddr());
    }

    @Test
    void malformedInputRaisesError() throws IOException {
        String separator = "From a@b Mon Dec 14 10:00:00 2026\n";
        // The cases are text with no leading separator, a field line without a colon in the middle
        // and at the end of the header, and a continuation line with no field before it.
        for (String text : new String[] {
                "Subject: no separator line\n\nbody\n",
                separator + "No colon in this field\nSubject: x\n\n",
                separator + "Subject: x\nNo colon in the last field\n\n",
                separator + " indented first line\n\n"}) {
            // A local copy is needed because the lambda can only capture an effectively final
            // variable; passing the text as the message shows which case failed.
            String mailbox = this.write(text);
            assertThrows(Error.class, () -> new MailRepository(mailbox), text);
        }
    }

    @Test
    void missingFileGivesEmptyRepository() {
        // A missing file gives an empty repository rather than a thrown exception.
        assertEquals(0, new MailRepository(this.tempDir.resolve("missing.mbox").toString()).getNumMessages());
    }

    @Test
    void headerStringSkipsNullAndOtherFields() throws IOException {
        MailRepository repository = new MailRepository(this.write("From a@b Mon Dec 14 10:00:00 2026\n"
                + "X-Mailer: test\nSubject: s\nFrom: a@b\n\n"));
        // Unknown fields such as X-Mailer are dropped, absent fields are skipped, and From is
        // printed before Subject even though the file has them the other way round.
        assertEquals("From: a@b\nSubject: s\n", repository.getMessageHeader(0).toString());
    }

}	// End class MailRepositoryTest.
