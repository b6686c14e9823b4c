package openchat.client;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/**
 * Starts the chat server stand-in for each test class, as the README starts it, and drives the
 * client's real windows: finds components by type and text, presses them, answers message boxes.
 * Every user made here has the password "pw".
 */
public abstract class ChatTest {

    static final Path Config = Path.of("openchat/client/config.opc");
    static Process Server;
    static int ServerPort;

    @Rule public Timeout Limit = Timeout.seconds(60);

    @BeforeClass public static void StartServer() throws Exception {
        ServerPort = FreePort();
        Server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                System.getProperty("basedir") + "/stubs/ChatServer.java", "" + ServerPort)
                .redirectErrorStream(true).redirectOutput(new File("../chatserver.log")).start();
        Until(() -> { new Socket("localhost", ServerPort).close(); return true; }, 30);
    }

    @AfterClass public static void StopServer() throws IOException {
        Server.destroy();
        Files.deleteIfExists(Config);
    }

    @After public void CloseWindows() throws Exception {
        Edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    static int FreePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Sends one request, line by line, to the server and returns its reply. */
    static String Request(String... lines) throws IOException {
        try (Socket s = new Socket("localhost", ServerPort)) {
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            for (String l : lines) out.println(l);
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        }
    }

    static int NewUser(String nick) throws IOException {
        return Integer.parseInt(Request("NewUser###" + nick + "###" + nick + "@mail###Name " + nick + "###pw###City " + nick + "###Info " + nick));
    }

    static void AddContact(int id, int contact) throws IOException {
        Request("AddContact###" + id + "###" + contact + "###");
    }

    /** Marks the user online with the given inbox port, as another client's login does. */
    static void Online(int id, int port) throws IOException {
        Request("Login###" + id + "###pw###" + port);
    }

    static void WriteConfig(int serverPort, int clientPort, int lastId) throws IOException {
        Files.writeString(Config, "localhost\n" + serverPort + "\n" + clientPort + "\n" + lastId + "\n");
    }

    /** Starts the client as Client does and returns its login window. */
    static JFrame Start(int serverPort, int lastId) throws Exception {
        WriteConfig(serverPort, FreePort(), lastId);
        new ClientOpenChat();
        return Frame("OpenChat");
    }

    static JFrame LogIn(int id) throws Exception {
        return LogIn(id, ServerPort);
    }

    /** Logs the user in through the login window and returns the main window once its inbox listens. */
    static JFrame LogIn(int id, int serverPort) throws Exception {
        JFrame login = Start(serverPort, id);
        int inbox = Integer.parseInt(Files.readAllLines(Config).get(2));
        Fill(login, null, "pw");
        Click(Find(login, JButton.class, "Enter"));
        JFrame main = Frame(id + " - OpenChat");
        Until(() -> {
            try (Socket s = new Socket("localhost", inbox)) { s.getOutputStream().write("Probe\n".getBytes()); }
            return true;
        });
        return main;
    }

    /** Gives the user one contact, logs the user in and waits until the list shows it. */
    static JFrame LogInWithContact(int id, int contact) throws Exception {
        AddContact(id, contact);
        JFrame main = LogIn(id);
        Until(() -> Names(main).size() == 1);
        return main;
    }

    /** Sends a message through the server, retried until it is delivered. */
    static void Send(int from, int to, String text) throws Exception {
        Until(() -> Request("SendMessage###" + from + "###" + to + "###", text).equals("true"));
    }

    static void Until(Callable<Boolean> check) throws InterruptedException {
        Until(check, 10);
    }

    static void Until(Callable<Boolean> check, int seconds) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50))
            try { if (check.call()) return; } catch (Exception e) { }
        fail("Timed out waiting");
    }

    static void Edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static JFrame Frame(String title) throws InterruptedException {
        JFrame[] found = new JFrame[1];
        Until(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getTitle().equals(title)) found[0] = (JFrame) f;
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Component> List<T> All(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof JMenu)
            for (Component m : ((JMenu) c).getMenuComponents()) found.addAll(All(m, type));
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) found.addAll(All(k, type));
        return found;
    }

    static <T extends AbstractButton> T Find(Component c, Class<T> type, String text) {
        for (T b : All(c, type))
            if (text.equals(b.getText())) return b;
        throw new AssertionError("No " + text);
    }

    /** Types the texts into the window's text fields in their order; null leaves a field alone. */
    static void Fill(Component c, String... texts) throws Exception {
        List<JTextComponent> fields = All(c, JTextComponent.class);
        Edt(() -> { for (int i = 0; i < texts.length; i++) if (texts[i] != null) fields.get(i).setText(texts[i]); });
    }

    static void Click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    static void Click(Component c, int count) {
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 2, 2, count, false)));
    }

    /** Waits for a message box, answers it with its first option (OK, Yes) after typing input when given, and returns its text. */
    static String Answer(String input) throws Exception {
        return Answer(input, false);
    }

    /** Waits for a message box and closes its window instead of answering; returns its text. */
    static String Close() throws Exception {
        return Answer(null, true);
    }

    static String Answer(String input, boolean close) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        Until(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && !All(w, JOptionPane.class).isEmpty()) pane[0] = All(w, JOptionPane.class).get(0);
            return pane[0] != null;
        });
        Window box = SwingUtilities.getWindowAncestor(pane[0]);
        SwingUtilities.invokeLater(() -> {
            if (close) box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
            else { if (input != null) pane[0].setInputValue(input); pane[0].setValue(JOptionPane.OK_OPTION); }
        });
        Until(() -> !box.isShowing());
        return "" + pane[0].getMessage();
    }

    static String Answer() throws Exception {
        return Answer(null);
    }

    /** The contact labels of a main window, in their order. */
    static List<JLabel> Contacts(JFrame main) {
        return All(main, JLabel.class).stream()
                .filter(l -> Arrays.stream(l.getMouseListeners()).anyMatch(m -> m instanceof ClientMain.MOUSEClick))
                .collect(Collectors.toList());
    }

    static List<String> Names(JFrame main) {
        return Contacts(main).stream().map(JLabel::getText).collect(Collectors.toList());
    }
}
