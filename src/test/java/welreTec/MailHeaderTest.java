/*
 * Builds a header by hand and a full message from the same four values, then checks that both
 * print the same text, with the date under the label sentDate, and that the body is kept as given.
 */
package welreTec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests making a header and a message by hand.
 */
public class MailHeaderTest {

    @Test
    void makeHeaderAndMessageByHand() {
        MailHeader header = new MailHeader("a@b", "c@d", "Mon, 14 Dec 2026", "Hi");
        assertEquals("From: a@b\nTo: c@d\nsentDate: Mon, 14 Dec 2026\nSubject: Hi\n", header.toString());
        MailMessage message = new MailMessage("a@b", "c@d", "Mon, 14 Dec 2026", "Hi", "Hello\n");
        assertEquals(header.toString(), message.getHeader().toString());
        assertEquals("Hello\n", message.getBody());
    }

}	// End class MailHeaderTest.
