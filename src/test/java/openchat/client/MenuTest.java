/*
 * Tests the main window's My Info, About and Logout menu items, checking their effect both in the
 * windows and through direct server requests.
 */
package openchat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** My Info, About and Logout. */
public class MenuTest extends ChatTest {

    @Test public void MyInfoUpdatesOwnData() throws Exception {
        int ann = NewUser("ann");
        Click(Find(LogIn(ann), JMenuItem.class, "My Info"));
        JFrame info = Frame("Info User - OpenChat");
        List<JTextComponent> fields = All(info, JTextComponent.class);
        assertEquals("ann", fields.get(0).getText());
        // In My Info the nick field is editable, unlike the read-only one shown for a contact.
        assertTrue(fields.get(0).isEditable());
        // The password field gets the real password, because the server updates the data only when
        // it matches.
        Fill(info, "anna", "pw", "Anna B", "anna@mail", "Lima", "new info");
        Click(Find(info, JButton.class, "Update"));
        assertTrue(Answer().contains("Update !"));
        Until(() -> !info.isShowing());
        assertEquals("anna###anna@mail###Lima###Anna B###new info", Request("ReturnUserContactInformation###" + ann));
    }

    @Test public void MyInfoWarnsOfABlankField() throws Exception {
        int ann = NewUser("ann");
        Click(Find(LogIn(ann), JMenuItem.class, "My Info"));
        JFrame info = Frame("Info User - OpenChat");
        // Only the city field, at index 4, is blanked; the others keep the loaded data.
        Fill(info, null, "pw", null, null, "");
        Click(Find(info, JButton.class, "Update"));
        assertTrue(Answer().contains("Write Complet?"));
        assertTrue(info.isShowing());
    }

    @Test public void AboutOpensAndCloses() throws Exception {
        Click(Find(LogIn(NewUser("ann")), JMenuItem.class, "About"));
        JFrame about = Frame("About - OpenChat");
        Click(Find(about, JButton.class, "Close"));
        Until(() -> !about.isShowing());
    }

    @Test public void LogoutTakesTheUserOfflineAndClearsTheList() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        JFrame main = LogInWithContact(ann, bob);
        // ReturnUsers with a value other than 0 lists only online users. An entry reads
        // ###id###nick###, so this match picks ann's.
        assertTrue(Request("ReturnUsers###1###").contains("###" + ann + "###ann###"));
        Click(Find(main, JMenuItem.class, "Logout"));
        Until(() -> Names(main).isEmpty());
        // The server side is polled as well, since nothing tells the test when the logout request
        // has been handled.
        Until(() -> !Request("ReturnUsers###1###").contains("###" + ann + "###ann###"));
    }
}
