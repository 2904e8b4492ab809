import welreTec.MailHeader;
import welreTec.MailRepository;

/**
 * Plays the managing program: lists the messages of a mailbox, deletes one with delayed commit
 * when an index is given, and checks a reply to the first message's sender.
 */
public class ReadMailbox {

    /** Entry point.
     *
     * @param args the mailbox file name, then an optional index of the message to delete
     */
    public static void main(String[] args) {
        MailRepository repository = new MailRepository(args[0], true);
        System.out.println("Messages: " + repository.getNumMessages());
        for (int i = 0; i < repository.getNumMessages(); i++) {
            System.out.println("--- Message " + i + " (status \"" + repository.getMessageStatus(i) + "\")");
            System.out.print(repository.getMessageHeader(i));
            System.out.println();
            System.out.print(repository.getMessageBody(i));
        }

        if (args.length > 1) {
            int msgIndex = Integer.parseInt(args[1]);
            System.out.println("deleteMessage(" + msgIndex + "): " + repository.deleteMessage(msgIndex));
            System.out.println("Status of message " + msgIndex + ": \"" + repository.getMessageStatus(msgIndex) + "\"");
            repository.commitChanges();
            System.out.println("Messages after commit: " + repository.getNumMessages());
        }

        if (repository.getNumMessages() > 0) {
            MailHeader first = repository.getMessageHeader(0);
            MailHeader reply = new MailHeader(first.getToAddr(), first.getFromAddr(), null, "Re: " + first.getSubject());
            System.out.println("Reply to " + first.getFromAddr() + " passes sendMessage: "
                    + repository.sendMessage(reply, "Thank you.\n"));
        }
    }

}	// End class ReadMailbox.
