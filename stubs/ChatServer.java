// Stand-in for the chat server that the OpenChat client talks to: that server is not part of this
// project. It keeps users, contact lists and who is online in memory and delivers messages to the
// clients' inboxes. Start it from the project root: java stubs/ChatServer.java [port] (default 10000).
// Each request is one connection with one line of fields joined by "###"; the reply is one line.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ChatServer {

    static class User {
        int Id, Port;
        String Nick, Email, Name, Password, City, Info, Ip;
        List<Integer> Contacts = new ArrayList<>();
    }

    private static final List<User> Users = new ArrayList<>();
    private static final String Token = "###";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10000;
        ServerSocket server = new ServerSocket(port);
        System.out.println("ChatServer listening on port " + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> Serve(s)).start();
        }
    }

    private static void Serve(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
            String line = in.readLine();
            if (line == null)
                return;
            String[] f = line.split(Token);
            String reply;
            if (f[0].equals("SendMessage")) {
                String text = in.readLine();
                while (in.ready())
                    text += "\n" + in.readLine();
                reply = "" + Deliver(Integer.parseInt(f[2]), "NewMessage" + Token + f[1] + "\n" + text);
            } else
                reply = Answer(f, s.getInetAddress().getHostAddress());
            if (reply != null) {
                out.println(reply);
                out.flush();
            }
            if (f[0].equals("Login") && reply.equals("true") || f[0].equals("Logout"))
                for (User u : Watchers(Integer.parseInt(f[1])))
                    Deliver(u.Id, "UpdateList");
        } catch (Exception e) {
            System.out.println("Bad request: " + e);
        }
    }

    /** Answers every request but SendMessage; null where the client reads no reply. */
    private static String Answer(String[] f, String ip) {
        synchronized (Users) {
            switch (f[0]) {
                case "NewUser": {
                    User u = new User();
                    u.Id = Users.size() + 1;
                    u.Nick = f[1]; u.Email = f[2]; u.Name = f[3]; u.Password = f[4]; u.City = f[5]; u.Info = f[6];
                    Users.add(u);
                    return "" + u.Id;
                }
                case "Login": {
                    User u = Find(f[1]);
                    if (u == null || !u.Password.equals(f[2]))
                        return "false";
                    u.Ip = ip;
                    u.Port = Integer.parseInt(f[3]);
                    return "true";
                }
                case "Logout": {
                    User u = Find(f[1]);
                    if (u != null && u.Password.equals(f[2]))
                        u.Ip = null;
                    return null;
                }
                case "ReturnContactList": {
                    User u = Find(f[1]);
                    String list = "ContactList";
                    if (u != null)
                        for (int id : u.Contacts)
                            list += Entry(Users.get(id - 1));
                    return list;
                }
                case "AddContact": {
                    User u = Find(f[1]);
                    User c = Find(f[2]);
                    if (u == null || c == null || u.Contacts.contains(c.Id))
                        return "false";
                    u.Contacts.add(c.Id);
                    return "true";
                }
                case "DeleteContact": {
                    User u = Find(f[1]);
                    return "" + (u != null && u.Contacts.remove(Integer.valueOf(f[2])));
                }
                case "ReturnUsers": {
                    String list = "Users";
                    for (User u : Users)
                        if (f[1].equals("0") || u.Ip != null)
                            list += Entry(u);
                    return list;
                }
                case "ReturnUserContactInformation": {
                    User u = Find(f[1]);
                    if (u == null)
                        return "false";
                    return u.Nick + Token + u.Email + Token + u.City + Token + u.Name + Token + u.Info;
                }
                case "UpdateUser": {
                    User u = Find(f[1]);
                    if (u == null || !u.Password.equals(f[2]))
                        return "false";
                    u.Nick = f[3]; u.Email = f[4]; u.Name = f[5]; u.City = f[6]; u.Info = f[7];
                    return "true";
                }
                default:
                    return "false";
            }
        }
    }

    private static User Find(String id) {
        int i = Integer.parseInt(id);
        return i >= 1 && i <= Users.size() ? Users.get(i - 1) : null;
    }

    private static String Entry(User u) {
        return Token + u.Id + Token + u.Nick + Token + (u.Ip == null ? "0" + Token + "0" : u.Ip + Token + u.Port);
    }

    /** The online users who have this user as a contact. */
    private static List<User> Watchers(int id) {
        List<User> found = new ArrayList<>();
        synchronized (Users) {
            for (User u : Users)
                if (u.Ip != null && u.Contacts.contains(id))
                    found.add(u);
        }
        return found;
    }

    /** Writes the text to the user's inbox in one flush; false when offline or unreachable. */
    private static boolean Deliver(int id, String text) {
        String ip;
        int port;
        synchronized (Users) {
            User u = Find("" + id);
            if (u == null || u.Ip == null)
                return false;
            ip = u.Ip;
            port = u.Port;
        }
        try (Socket s = new Socket(ip, port)) {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream()));
            out.println(text);
            out.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
