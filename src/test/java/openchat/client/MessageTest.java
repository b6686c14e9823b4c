/*
 * Tests message windows: sending through the server to an inbox the test owns, a refused send, and
 * the received messages a logged-in client collects per sender. Incoming messages reach the client
 * only through the server's delivery to its inbox, so the tests send with Send, which retries
 * until the server reports delivery.
 */
package openchat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Sending and receiving messages. */
public class MessageTest extends ChatTest {

    /**
     * The first text area of a message window holds the message text.
     */
    static String Text(JFrame box) {
        return All(box, JTextArea.class).get(0).getText();
    }

    @Test public void SendDeliversTheTextAndClosesTheWindow() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        try (ServerSocket inbox = new ServerSocket(0)) {
            // Accept fails after ten seconds instead of hanging when nothing is delivered.
            inbox.setSoTimeout(10000);
            // Bob is online at the test's own socket, so whatever the server delivers to bob can
            // be read here.
            Online(bob, inbox.getLocalPort());
            JFrame main = LogInWithContact(ann, bob);
            // A double click on the contact opens the window for writing to it, titled by the
            // nick.
            Click(Contacts(main).get(0), 2);
            JFrame box = Frame("bob - OpenChat");
            JButton send = Find(box, JButton.class, "Send");
            // The first send has no text. The first connection the inbox accepts must still carry
            // the typed lines, so this click delivers nothing.
            Click(send);
            Fill(box, "hello bob\nsecond line");
            Click(send);
            try (Socket s = inbox.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // The server prefixes the sender's id and forwards each line of text on its own
                // line.
                assertEquals("NewMessage###" + ann, in.readLine());
                assertEquals("hello bob", in.readLine());
                assertEquals("second line", in.readLine());
            }
            Until(() -> !box.isShowing());
        }
    }

    @Test public void SendToAnOfflineUserIsRefusedAndCancelCloses() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        JFrame main = LogInWithContact(ann, bob);
        Click(Contacts(main).get(0), 2);
        JFrame box = Frame("bob - OpenChat");
        Fill(box, "are you there?");
        Click(Find(box, JButton.class, "Send"));
        // Bob is offline, so the server cannot deliver and the client reports the failure.
        assertTrue(Answer().contains("Message not send."));
        // The text area becomes editable again, so the message can be changed and sent again.
        Until(() -> All(box, JTextArea.class).get(0).isEditable());
        Click(Find(box, JButton.class, "Cancel"));
        Until(() -> !box.isShowing());
    }

    @Test public void ReceivedMessagesMarkTheContactAndNextStepsThroughThem() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob"), stranger = NewUser("zed");
        JFrame main = LogInWithContact(ann, bob);
        // A single # in the text checks that it is not taken for the ### field separator.
        for (String text : List.of("one", "two # 2", "three"))
            Send(bob, ann, text);
        Send(stranger, ann, "who am I");
        // The inbox takes messages in turn: the stranger's window shows that bob's three are in.
        assertEquals("who am I", Text(Frame(stranger + " - OpenChat")));
        JLabel label = Contacts(main).get(0);
        assertSame(ClientMain.iconMessage, label.getIcon());
        // Bob's login rebuilds the list, and his new label keeps the mark.
        Online(bob, FreePort());
        // Waiting for a different label object proves the list was rebuilt.
        Until(() -> Contacts(main).get(0) != label);
        assertSame(ClientMain.iconMessage, Contacts(main).get(0).getIcon());

        Click(Contacts(main).get(0), 2);
        JFrame box = Frame("bob - OpenChat");
        assertEquals("one", Text(box));
        // The button counts the messages still waiting: two after the first, one after the second,
        // and it hides on the last.
        Click(Find(box, JButton.class, "Next - 2"));
        Until(() -> Text(box).equals("two # 2"));
        Click(Find(box, JButton.class, "Next - 1"));
        Until(() -> Text(box).equals("three"));
        assertFalse(Find(box, JButton.class, "Next - 1").isVisible());
        Click(Find(box, JButton.class, "Close"));
        Until(() -> !box.isShowing());
    }

    @Test public void AMessageMarksTheSendersOwnLabelWhateverTheFilterShows() throws Exception {
        int ann = NewUser("ann"), carl = NewUser("carl"), bob = NewUser("bob"), dan = NewUser("dan");
        for (int contact : List.of(carl, bob, dan))
            AddContact(ann, contact);
        Online(bob, FreePort());
        Online(dan, FreePort());
        JFrame main = LogIn(ann);
        Until(() -> Names(main).size() == 3);
        // Filter index 1 shows only online contacts, so offline carl drops out.
        SwingUtilities.invokeLater(() -> All(main, JComboBox.class).get(0).setSelectedIndex(1));
        Until(() -> Names(main).equals(List.of("bob", "dan")));
        Send(bob, ann, "hi ann");
        // Bob's label is found and marked even though the filter has changed the list, while dan's
        // keeps the online icon.
        Until(() -> Contacts(main).get(0).getIcon() == ClientMain.iconMessage);
        assertSame(ClientMain.iconOnline, Contacts(main).get(1).getIcon());
        Click(Contacts(main).get(0), 2);
        assertEquals("hi ann", Text(Frame("bob - OpenChat")));
    }
}
