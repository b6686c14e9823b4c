/*
 * Tests the login window and the windows it opens, checking both what the client shows and,
 * through direct requests or the config file, what it wrote. Each test starts a fresh client from
 * a config written for it, so the server port and the last id are chosen per test.
 */
package openchat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Start, Options, New user and Login. */
public class LoginTest extends ChatTest {

    @Test public void StartShowsTheLastIdOfConfig() throws Exception {
        // The last-id line of the config fills the first text field.
        JFrame login = Start(ServerPort, 42);
        assertEquals("42", All(login, JTextComponent.class).get(0).getText());
    }

    @Test public void OptionsPointTheNextLoginAtTheServer() throws Exception {
        int id = NewUser("olga");
        // The config points at a free port with no server behind it, so the first login fails with
        // a connection error.
        JFrame login = Start(FreePort(), id);
        Fill(login, null, "pw");
        Click(Find(login, JButton.class, "Enter"));
        assertTrue(Answer().contains("Error in conect to server"));

        // Opening Options and closing it brings the login window back.
        Click(Find(login, JButton.class, "Options"));
        Click(Find(Frame("OpenChat - Options"), JButton.class, "Close"));
        Frame("OpenChat");
        Click(Find(login, JButton.class, "Options"));
        JFrame options = Frame("OpenChat - Options");
        // The second field of Options holds the server port.
        Fill(options, null, "" + ServerPort);
        Checkbox remember = All(options, Checkbox.class).get(0);
        // AWT's Checkbox.setState fires no ItemEvent, so the event is dispatched by hand for the
        // client's listener to see the box cleared.
        Edt(() -> {
            remember.setState(false);
            remember.dispatchEvent(new ItemEvent(remember, ItemEvent.ITEM_STATE_CHANGED, remember, ItemEvent.DESELECTED));
        });
        Click(Find(options, JButton.class, "Update"));
        assertTrue(Answer().contains("Config wrote !"));
        Frame("OpenChat");
        Click(Find(login, JButton.class, "Enter"));
        Frame(id + " - OpenChat");
        // With remember cleared, the last-id line holds 0 instead of the user's id.
        assertEquals("0", Files.readAllLines(Config).get(3).trim());
    }

    @Test public void NewUserIsAddedAndGetsALoginWindow() throws Exception {
        Click(Find(Start(ServerPort, 0), JButton.class, "New User"));
        JFrame form = Frame("OpenChat - New User");
        // The fields in order are nick, password, repeated password, name, email, city and info.
        Fill(form, "nina", "secret", "secret", "Nina N", "nina@mail", "Rio", "hello");
        Click(Find(form, JButton.class, "Send"));
        String text = Answer();
        assertTrue(text.contains("User added, id number: "));
        // Keeps only the digits of the message; the fixed text before the id has none.
        String id = text.replaceAll("\\D", "");
        Frame("OpenChat");
        // The server answers nick, email, city, name and info in that order, so each form field is
        // checked in its own slot.
        assertEquals("nina###nina@mail###Rio###Nina N###hello", Request("ReturnUserContactInformation###" + id));
        // Logging in with the typed password shows that it reached the server.
        assertEquals("true", Request("Login###" + id + "###secret###" + FreePort()));
    }

    @Test public void NewUserRefusesBlankFieldsAndPasswordsThatDiffer() throws Exception {
        Click(Find(Start(ServerPort, 0), JButton.class, "New User"));
        JFrame form = Frame("OpenChat - New User");
        Fill(form, "nina", "secret", "other", "Nina N", "nina@mail", "Rio", "hello");
        Click(Find(form, JButton.class, "Send"));
        assertTrue(Answer().contains("Please, write correct and complete"));
        // The passwords now match but the city is blank, which is refused the same way.
        Fill(form, null, null, "secret", null, null, "");
        Click(Find(form, JButton.class, "Send"));
        assertTrue(Answer().contains("Please, write correct and complete"));
        Click(Find(form, JButton.class, "Cancel"));
        Frame("OpenChat");
        Until(() -> !form.isShowing());
    }

    @Test public void LoginOpensTheMainWindowAndWritesConfig() throws Exception {
        int ann = NewUser("ann"), bob = NewUser("bob");
        AddContact(ann, bob);
        JFrame main = LogIn(ann);
        Until(() -> Names(main).equals(List.of("bob")));
        // A successful login writes the user's id into the last-id line.
        assertEquals("" + ann, Files.readAllLines(Config).get(3).trim());
    }

    @Test public void LoginRefusesWrongPasswordBlankFieldAndIdThatIsNoInteger() throws Exception {
        int id = NewUser("lena");
        JFrame login = Start(ServerPort, id);
        JButton enter = Find(login, JButton.class, "Enter");
        Fill(login, null, "wrong");
        Click(enter);
        assertTrue(Answer().contains("Ops....not connect"));
        Fill(login, null, "");
        Click(enter);
        assertTrue(Answer().contains("Please, write complete."));
        // The password is right, but the id has a letter prefix.
        Fill(login, "x" + id, "pw");
        Click(enter);
        assertTrue(Answer().contains("The value of ID is invalid. (only integer)"));
        // None of the refusals closes the login window.
        assertTrue(login.isShowing());
    }
}
