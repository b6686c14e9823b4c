/*
 * Each test drives the real client against the in-memory server that ChatTest starts once per
 * class, so users from earlier tests in this class stay registered and every test works only with
 * the ids its own NewUser calls return. Server state is set up by direct requests before or during
 * a login, and each check then polls the windows with Until, because list changes and dialogs
 * appear only after the Click or request has returned. Wherever a contact list is seeded, the
 * AddContact order is the order in which the labels show.
 */
package openchat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** The contact list, its filter, adding, removing, searching, info and the live list. */
public class ContactListTest extends ChatTest {

    /**
     * Copies a JList's model into a plain list, reading each element by index, so assertions can
     * use contains and indexOf on what the list shows.
     */
    static List<Object> Items(JList<?> list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) items.add(list.getModel().getElementAt(i));
        return items;
    }

    @Test public void ListShowsStatusAndTheFilterPicksOnlineOrOffline() throws Exception {
        int ann = NewUser("ann"), carl = NewUser("carl"), bob = NewUser("bob");
        AddContact(ann, carl);
        AddContact(ann, bob);
        // Bob logs in before ann, so no update reaches ann. The server only records the free port,
        // which nothing listens on, and that is enough for bob to show as online.
        Online(bob, FreePort());
        JFrame main = LogIn(ann);
        // Labels follow the order in which the contacts were added, carl then bob, not an
        // alphabetical one.
        Until(() -> Names(main).equals(List.of("carl", "bob")));
        assertSame(ClientMain.iconOffline, Contacts(main).get(0).getIcon());
        assertSame(ClientMain.iconOnline, Contacts(main).get(1).getIcon());
        // The first combo box is the status filter. Index 1 keeps only online contacts and index 2
        // only offline ones, as the next two waits show.
        JComboBox<?> status = All(main, JComboBox.class).get(0);
        // The selection is made on the event thread with invokeLater, and the rebuilt list is
        // awaited because the labels change after the filter fires.
        SwingUtilities.invokeLater(() -> status.setSelectedIndex(1));
        Until(() -> Names(main).equals(List.of("bob")));
        SwingUtilities.invokeLater(() -> status.setSelectedIndex(2));
        Until(() -> Names(main).equals(List.of("carl")));
        // A single click selects the label. The check compares by identity, so the client must use
        // the Color.BLUE constant itself.
        Click(Contacts(main).get(0), 1);
        Until(() -> Contacts(main).get(0).getForeground() == Color.BLUE);
    }

    @Test public void AddContactById() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        JFrame main = LogIn(ann);
        Click(Find(main, JMenuItem.class, "Add Contact"));
        // The first Answer types bob's id into the input dialog and confirms it; the second reads
        // and closes the result message.
        Answer("" + bob);
        assertTrue(Answer().contains("Contact User added !"));
        Until(() -> Names(main).equals(List.of("bob")));
    }

    @Test public void AddContactRefusesListedIdAndIdThatIsNoInteger() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        AddContact(ann, bob);
        JFrame main = LogIn(ann);
        JMenuItem add = Find(main, JMenuItem.class, "Add Contact");
        Click(add);
        // Bob was already added by request, so the client refuses the duplicate. Each Click opens
        // its own input box, followed by a result box.
        Answer("" + bob);
        assertTrue(Answer().contains("Contact exist"));
        Click(add);
        // Text that does not parse as an integer gets the invalid-ID message.
        Answer("bob");
        assertTrue(Answer().contains("The value of ID is invalid. (only integer)"));
    }

    /** The client talks to the server through a relay that holds the AddContact reply while the inbox fetches the list. */
    @Test public void AddContactWhileTheInboxUpdatesTheList() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob"), carl = NewUser("carl");
        // held opens once the relay has the client's AddContact line; release lets that line go on
        // to the server.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        // A port of 0 gives any free port. Closing the relay at the end of the try makes accept
        // throw, which ends the relay's loop.
        try (ServerSocket relay = new ServerSocket(0)) {
            new Thread(() -> {
                // Each connection gets its own thread, so other requests pass through while the
                // AddContact one waits on release.
                try { while (true) { Socket c = relay.accept(); new Thread(() -> {
                    try (c) {
                        // Only the first line is read and forwarded with Request, which returns
                        // one reply line; AddContact and ReturnContactList both fit that shape.
                        String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
                        if (line.startsWith("AddContact")) { held.countDown(); release.await(); }
                        new PrintWriter(c.getOutputStream(), true).println(Request(line));
                    } catch (Exception e) { }
                }).start(); } } catch (IOException e) { }
            }).start();
            AddContact(ann, carl);
            // The client is pointed at the relay, while the test's own AddContact and Online calls
            // go straight to the server.
            JFrame main = LogIn(ann, relay.getLocalPort());
            Until(() -> Names(main).size() == 1);
            Click(Find(main, JMenuItem.class, "Add Contact"));
            Answer("" + bob);
            // From here on, the client's AddContact is pending with its reply held.
            held.await();
            // Carl's login makes the server send an update to ann's inbox. The icon change proves
            // the list was fetched again through the relay while the AddContact call was still
            // open.
            Online(carl, FreePort());
            Until(() -> Contacts(main).get(0).getIcon() == ClientMain.iconOnline);
            // Only now does the server see the AddContact, so its result and the second label come
            // after the list refresh.
            release.countDown();
            assertTrue(Answer().contains("Contact User added !"));
            Until(() -> Names(main).size() == 2);
        }
    }

    @Test public void RemoveTheSelectedContact() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        JFrame main = LogInWithContact(ann, bob);
        Click(Contacts(main).get(0), 1);
        JMenuItem remove = Find(main, JMenuItem.class, "Remove Contact");
        Click(remove);
        // Closing the confirm window instead of answering leaves the contact in place, which is
        // why a second Remove still names bob.
        assertTrue(Close().contains("Remove the user :  bob"));
        Click(remove);
        // This time the first option answers the confirmation, and a second box reports the
        // removal.
        assertTrue(Answer().contains("Remove the user :  bob"));
        assertTrue(Answer().contains("Contact User removed !"));
        Until(() -> Names(main).isEmpty());
        // With an empty contact list, the server reply is the bare ContactList header with no
        // entries.
        assertEquals("ContactList", Request("ReturnContactList###" + ann));
    }

    @Test public void InfoAndRemoveAskForASelectedContact() throws Exception {
        int ann = NewUser("ann");
        AddContact(ann, NewUser("bob"));
        JFrame main = LogIn(ann);
        // Bob is on the list but no label was clicked, so each of the three actions only warns.
        Click(Find(main, JButton.class, "Info User"));
        assertTrue(Answer().contains("Select the User Contact."));
        Click(Find(main, JMenuItem.class, "Info User"));
        assertTrue(Answer().contains("Select the User Contact."));
        Click(Find(main, JMenuItem.class, "Remove Contact"));
        assertTrue(Answer().contains("Select the User Contact."));
    }

    @Test public void InfoUserShowsTheSelectedContact() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        JFrame main = LogInWithContact(ann, bob);
        Click(Contacts(main).get(0), 1);
        Click(Find(main, JButton.class, "Info User"));
        JFrame info = Frame("Info User - OpenChat");
        List<JTextComponent> f = All(info, JTextComponent.class);
        // The contact's id is shown on a label, not in a field.
        assertTrue(All(info, JLabel.class).stream().anyMatch(l -> l.getText().equals("" + bob)));
        // Fields run nick, a hidden one at index 1, name, email, city and info, so indexes 2 to 5
        // carry the values NewUser sent for bob.
        assertEquals("bob", f.get(0).getText());
        assertEquals("Name bob", f.get(2).getText());
        assertEquals("bob@mail", f.get(3).getText());
        assertEquals("City bob", f.get(4).getText());
        assertEquals("Info bob", f.get(5).getText());
        // For a contact the nick field is read-only, unlike in My Info.
        assertFalse(f.get(0).isEditable());
        assertFalse(f.get(1).isVisible());
    }

    @Test public void SearchListsUsersAndAddsThePickedOne() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        // A 26-letter nick tests truncation: the name list shows its first 25 letters followed by
        // three dots.
        NewUser("abcdefghijklmnopqrstuvwxyz");
        JFrame main = LogIn(ann);
        Click(Find(main, JButton.class, "Search for User"));
        JFrame search = Frame("Search for User - OpenChat");
        // With the filter untouched, the search includes offline users such as bob.
        Click(Find(search, JButton.class, "Search now"));
        // The window holds three parallel lists: ids, nicks, and a third that shows 0 for an
        // offline user, since the server sends 0 for both address and port.
        List<JList> lists = All(search, JList.class);
        Until(() -> Items(lists.get(0)).contains("" + bob));
        int row = Items(lists.get(0)).indexOf("" + bob);
        assertEquals("bob", Items(lists.get(1)).get(row));
        assertEquals("0", Items(lists.get(2)).get(row));
        assertTrue(Items(lists.get(1)).contains("abcdefghijklmnopqrstuvwxy..."));
        // Selecting in the id list moves the selection of the other two lists to the same row.
        Edt(() -> lists.get(0).setSelectedIndex(row));
        assertEquals(row, lists.get(1).getSelectedIndex());
        assertEquals(row, lists.get(2).getSelectedIndex());
        Click(Find(search, JButton.class, "Add to list"));
        assertTrue(Answer().contains("Contact User added !"));
        Until(() -> Names(main).equals(List.of("bob")));

        // System.out is swapped for a buffer to catch what the client prints on a double click. It
        // is put back in the finally block so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The double click is dispatched at (2,2), inside the first row, which matches the
            // Item 0 in the printed text.
            Click(lists.get(0), 2);
            Until(() -> printed.toString().contains("Double clicked on Item 0"));
        } finally {
            System.setOut(out);
        }
        Click(Find(search, JButton.class, "Close"));
        Until(() -> !search.isShowing());
    }

    @Test public void SearchOfOnlineUsersAndAddWithNothingPickedOrAListedUser() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob"), carl = NewUser("carl");
        AddContact(ann, carl);
        Online(carl, FreePort());
        JFrame main = LogIn(ann);
        Click(Find(main, JMenuItem.class, "Search for User"));
        JFrame search = Frame("Search for User - OpenChat");
        List<JList> lists = All(search, JList.class);
        // Index 1 of the search filter asks for online users only. Ann is herself online, so she
        // appears, and offline bob does not.
        Edt(() -> All(search, JComboBox.class).get(0).setSelectedIndex(1));
        Click(Find(search, JButton.class, "Search now"));
        Until(() -> Items(lists.get(0)).containsAll(List.of("" + ann, "" + carl)));
        assertFalse(Items(lists.get(0)).contains("" + bob));
        // Nothing is selected yet, so Add to list only warns.
        Click(Find(search, JButton.class, "Add to list"));
        assertTrue(Answer().contains("Select the Id of contact."));
        // Carl is already a contact, so adding him is refused.
        Edt(() -> lists.get(0).setSelectedIndex(Items(lists.get(0)).indexOf("" + carl)));
        Click(Find(search, JButton.class, "Add to list"));
        assertTrue(Answer().contains("Contact exist in you list."));
    }

    @Test public void ListFollowsAContactLoggingInAndOut() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        JFrame main = LogInWithContact(ann, bob);
        assertSame(ClientMain.iconOffline, Contacts(main).get(0).getIcon());
        // Bob's login after ann's makes the server send an update to ann's inbox, and the list is
        // rebuilt from the new statuses.
        Online(bob, FreePort());
        // The new labels are laid out, so they are seen.
        Until(() -> Contacts(main).get(0).getIcon() == ClientMain.iconOnline && Contacts(main).get(0).getWidth() > 0);
        // The server sends no reply to Logout and closes the connection, so Request returns null
        // here; what matters is the update pushed to ann.
        Request("Logout###" + bob + "###pw###");
        Until(() -> Contacts(main).get(0).getIcon() == ClientMain.iconOffline && Contacts(main).get(0).getWidth() > 0);
    }
}
