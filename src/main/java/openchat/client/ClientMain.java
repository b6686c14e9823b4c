/*
 * Runs the chat client's contact window: run() builds the Swing frame, loads the contact list from
 * the server and then starts a StartInbox thread that accepts incoming connections on the client
 * port. Each server request opens a new socket to HostServer:PortServer, writes one line of fields
 * joined by Token and, where a reply is expected, reads one line back. Three parallel Vectors (id,
 * login, ip) and the LIST labels are rebuilt together by GetListContact. Incoming messages wait in
 * MessageList as marker/text pairs until MOUSEClick opens them on a double click.
 */
package openchat.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Runs as its own thread; run() is what creates the frame and starts the inbox listener, so it has
 * to be started once for the client to work.
 */
class ClientMain extends Thread{

    /* BUTTONS AND PANELS */
    private JFrame       jFrame;
    private JButton      InfoUser,SearchUser,LabelOnline;
    /**
     * The label last clicked in the contact list. Its text is a login, and Info User and Remove
     * Contact use that text to find the selected contact's id; empty text means nothing is
     * selected yet.
     */
    private JLabel       LabelLastAccess;
    /**
     * LIST holds one JLabel per contact that passes the STATUS filter, and USERS wraps it inside
     * the scroll pane.
     */
    private JPanel       Main,Buttons,LIST,USERS;
    private JScrollPane  UsersScroll;
    private JComboBox    jComboStatus;

    /* SERVER COMMUNICATION */
    private String HostServer,Token="###",UserPassword;
    /**
     * STATUS is the index chosen in jComboStatus: 0 shows all contacts, 1 only online ones, 2 only
     * offline ones. UserId goes into every request line, and PortClient is the local port
     * StartInbox listens on.
     */
    private int    PortServer,PortClient,UserId,STATUS=0;

    /* MOUSE LISTENERS */
    private MOUSEClick MOUSE;
    private MouseListener mouseListener;

    /* CONTACT LIST OF CLIENT */
    private Vector ContactListId=new Vector(),
                   ContactListLogin=new Vector(),
                   ContactListIp=new Vector(),
                   MessageList=new Vector();

    /* THESE IMAGES: STATUS(ONLINE,OFFLINE) MESSAGE INBOX */
    static ImageIcon iconOnline  = new ImageIcon("openchat/client/icons/online.png");
    /**
     * ImageIcon(String) reads a file path relative to the working directory, so these icons only
     * show when the client is started from the directory that holds openchat/client/icons.
     */
    static ImageIcon iconOffline = new ImageIcon("openchat/client/icons/offline.png");
    /**
     * MOUSEClick checks a label's icon against this exact shared instance to tell that it has
     * unread messages, so labels must be given this static object and not a newly loaded copy.
     */
    static ImageIcon iconMessage = new ImageIcon("openchat/client/icons/message.png");
    static ImageIcon iconFind    = new ImageIcon("openchat/client/icons/url.png");    
    static ImageIcon iconInfo  = new ImageIcon("openchat/client/icons/chat.png"); 

    /* THIS IMAGES: BUTTONS, MENU, EDITOR MESSAGE */
    /* INFO USER FRAME */
    /* SEARCH FOR USERS FRAME */
    static ImageIcon iconAdd    = new ImageIcon("openchat/client/icons/gnomeicu-ffc.png");
    static ImageIcon iconRem    = new ImageIcon("openchat/client/icons/gnomeicu-occ.png");
    static ImageIcon iconSearch = new ImageIcon("openchat/client/icons/gnomeicu-url.png");
    static ImageIcon iconMy     = new ImageIcon("openchat/client/icons/gnomeicu-file.png");    
    static ImageIcon iconAbout  = new ImageIcon("openchat/client/icons/gnomeicu-offline.png");
    static ImageIcon iconExit   = new ImageIcon("openchat/client/icons/gnomeicu-dnd.png");
    static ImageIcon iconSend   = new ImageIcon("openchat/client/icons/gnomeicu-ok.png");
    static ImageIcon iconClose  = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");

    /* *********** WINDOW OF CLIENT OPENCHAT *********** */
    public ClientMain(String HostServer, int PortServer,int PortClient,int UserId,String Password){
        this.HostServer=new String(HostServer);
        this.PortServer=PortServer;
        this.PortClient=PortClient;
        this.UserId=UserId;
        UserPassword=Password;
    }
    /* *************************************** */


    /* *********** START WINDOW OF THE CLIENT *********** */
    public void run(){

        /* Creats the JFrame and applike the all componets with panels JPanel */
        jFrame   = new JFrame();
        Main     = new JPanel(new BorderLayout());
        // Three rows: the status combo box, then the Info User and Search for User buttons.
        Buttons  = new JPanel(new GridLayout(3,1));
        // Zero rows means any number of rows in one column, so each added contact label becomes a
        // new row with a 5 pixel gap.
        LIST     = new JPanel(new GridLayout(0,1,0,5));
        USERS    = new JPanel(new BorderLayout(2,5));

        USERS.add(LIST,BorderLayout.PAGE_START);
        UsersScroll=new JScrollPane(LIST);
        UsersScroll.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
        USERS.add(BorderLayout.NORTH,LIST);

        // MOUSE has to exist before GetListContact runs, because that method attaches it to every
        // contact label it creates.
        MOUSE=new MOUSEClick(this);
        
        /* Get the Contact list */
        GetListContact();

        /* All componets of window */
        LabelOnline     = new JButton("Online");
        LabelLastAccess = new JLabel("");
        SearchUser      = new JButton("Search for User",iconSearch);
        InfoUser        = new JButton("Info User",iconInfo);
        
        /* All options of jComboStatus */
        String[] jComboOptions={"All Users","Online","Offline"};
        // The option order matters: the selected index is stored directly as STATUS, so "All
        // Users" is 0, "Online" 1 and "Offline" 2.
        jComboStatus=new JComboBox(jComboOptions);
        jComboStatus.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                // A selection change fires a DESELECTED event for the old item as well as a
                // SELECTED event for the new one; checking for SELECTED keeps the list from being
                // loaded twice.
                if (evt.getStateChange() == ItemEvent.SELECTED ) {
                    STATUS = jComboStatus.getSelectedIndex();
                    // The filter is applied by fetching the whole list again from the server, not
                    // by filtering the Vectors already held.
                    GetListContact();
                }
            }
        });

        Buttons.add(jComboStatus);
        Buttons.add(InfoUser);
        Buttons.add(SearchUser);

        /* Button Eventos - buttons actions */
        ButtonHandler bh = new ButtonHandler();
        // ButtonHandler tells the two buttons apart by their text, so changing a button's label
        // means changing its branch there too.
        InfoUser.addActionListener(bh);
        SearchUser.addActionListener(bh);

        /* Menus - menus options */
        JMenu   Options = new JMenu("Options");
                Options.setMnemonic('O');
        JMenu   ExitMenu   = new JMenu("Exit");
                ExitMenu.setMnemonic('E');

        JMenuItem AddContact     = new JMenuItem("Add Contact",iconAdd);
        JMenuItem RemoveContact  = new JMenuItem("Remove Contact",iconRem);
        JMenuItem InfoUserMenu   = new JMenuItem("Info User",iconInfo);
        JMenuItem SearchUserMenu = new JMenuItem("Search for User",iconSearch);
        JMenuItem MyInfoMenu     = new JMenuItem("My Info",iconMy);
        JMenuItem AboutMenu      = new JMenuItem("About",iconAbout);
        JMenuItem ExitMenuItem   = new JMenuItem("Exit",iconExit);
        JMenuItem LogoutMenuItem = new JMenuItem("Logout",iconOffline);

        ExitMenu.add(LogoutMenuItem);
        ExitMenu.addSeparator();
        ExitMenu.add(ExitMenuItem);

        Options.add(AddContact);
        Options.add(RemoveContact);
        Options.add(InfoUserMenu);
        Options.add(SearchUserMenu);
        Options.addSeparator();
        Options.add(MyInfoMenu);
        Options.addSeparator();
        Options.add(AboutMenu);

            /* MENU EVENT */
            ClickMenuItems cmi=new ClickMenuItems();

            // One listener serves all eight menu items and recognises them by their text, so
            // renaming an item also needs the matching branch in ClickMenuItems changed.
            InfoUserMenu.addActionListener(cmi);
            ExitMenuItem.addActionListener(cmi);
            LogoutMenuItem.addActionListener(cmi);
            AddContact.addActionListener(cmi);
            RemoveContact.addActionListener(cmi);
            SearchUserMenu.addActionListener(cmi);
            AboutMenu.addActionListener(cmi);
            MyInfoMenu.addActionListener(cmi);
            
            /* Create the Menu */
            JMenuBar Barra=new JMenuBar();
            jFrame.setJMenuBar(Barra);
            Barra.add(Options);
            Barra.add(ExitMenu);

            /* Add componets in window! */
            Main.add(LabelOnline,BorderLayout.PAGE_START);
            Main.add(new JScrollPane(USERS),BorderLayout.CENTER);
            Main.add(Buttons,BorderLayout.PAGE_END);
            
        jFrame.getContentPane().add(Main);
        jFrame.setTitle(UserId+" - OpenChat");
        jFrame.setLocation(844,132);
        jFrame.setSize(170,500);
        jFrame.setVisible(true);
        jFrame.show();
        // Closing the window does nothing; the client only ends through the Exit menu item, which
        // logs out before exiting.
        jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        /* Start Thread to create ServerSocket to messages of client */
        (new StartInbox(this,PortClient)).start();
    }
    /* ************************************* */

    /**
     * Sends a contact command (add, remove) to the server and returns its reply, "false" when none comes
     */
    public String ContactUser(String Com,int idport)
    {
        // Starts as "false" and stays so when connecting or reading throws, so callers only need
        // to compare the result with "true".
        String flag="false";
        Socket MSG; BufferedReader Reply; PrintWriter Send;
        try{
            /* Inicialize the connection with server */
            MSG=new Socket(HostServer,PortServer);
            Send=new PrintWriter(new OutputStreamWriter(MSG.getOutputStream()));
            Reply=new BufferedReader(new InputStreamReader(MSG.getInputStream()));

            /* Send the string: COMMAND###USER###CONTACT### */
            Send.println(Com+Token+UserId+Token+idport+Token);
            // The request line is COMMAND###UserId###idport###; for example
            // ContactUser("AddContact",42) with UserId 5 sends AddContact###5###42###. Flushing
            // pushes it out before the blocking readLine waits for the answer.
            Send.flush();

            /* Read the reply of server */
            flag=Reply.readLine();
            // readLine gives null when the server closes the connection without answering; that is
            // treated as a refusal.
            if(flag == null) flag="false";

            /* Close all communication ... */
            Send.close();
            Reply.close();
            MSG.close();
        }catch (Exception ERR){
            // Any failure, including the server not accepting the connection, only shows a dialog;
            // the method still returns the flag.
            JOptionPane.showMessageDialog(null,"Server down!\n\n"+ERR.getMessage());
        }
        return flag;
    }

    /**
     * Logout from the server... status now is offline
     */
     public void Logout(){
        Socket MSG; PrintWriter Send;
        try{
            MSG=new Socket(this.HostServer,this.PortServer);
            Send=new PrintWriter(new OutputStreamWriter(MSG.getOutputStream()));
            // Sends Logout###UserId###password### and does not wait for an answer.
            Send.println("Logout"+Token+UserId+Token+UserPassword+Token);
            Send.flush();
            MSG.close();
            Send.close();

            /* Clear list of Contacts... */
            ContactListId.clear();
            ContactListLogin.clear();
            ContactListIp.clear();
            LIST.removeAll();
            LIST.revalidate();
        }catch(Exception error){
            JOptionPane.showMessageDialog(null,"Error :: Server offline or password is bad.\n\n"+error.getMessage());
        }
    }


    /* Classe of the componets of Menu */
    public class ClickMenuItems implements ActionListener{
        /**
         * getActionCommand defaults to the menu item's text. The branches are separate ifs, so an
         * item runs only the branch whose text equals its own.
         */
        public void actionPerformed(ActionEvent e){

            /* MENU: About */
            if(e.getActionCommand().equals("About"))
                new About();

            /* MENU: Logout */
            if(e.getActionCommand().equals("Logout"))
                Logout();

            /* MENU: Exit OpenChat */
            if(e.getActionCommand().equals("Exit")){
                // Logout is sent first so the server is told before the process ends.
                Logout();
                System.exit(0);
            }

            /* MENU: My Info */
            if(e.getActionCommand().equals("My Info")){
                (new InfoUser(HostServer,PortServer,""+UserId,true)).start();
            }

            /* MENU: Info User */
            if(e.getActionCommand().equals("Info User")){
                // An empty label text means no contact has been clicked yet.
                if(!LabelLastAccess.getText().equals(""))
                {
                    // The id is found by matching the clicked login against ContactListLogin; with
                    // duplicate logins the first match wins.
                    for(int i=0;i<ContactListId.size();i++)
                        if(ContactListLogin.get(i).equals(LabelLastAccess.getText()))
                        {
                             (new InfoUser(HostServer,PortServer,""+ContactListId.get(i),false)).start();
                             break;
                        }
                } else
                    JOptionPane.showMessageDialog(null,"\nSelect the User Contact.");
            }

            /* MENU: Add Contact */
            if(e.getActionCommand().equals("Add Contact")){
                int id;
                try{
                  // showInputDialog returns null when the dialog is cancelled, which is handled by
                  // returning without a message.
                  String input=JOptionPane.showInputDialog("What is ID of the New Contact User ?");
                  /* Dialog cancelled */
                  if(input==null)
                      return;
                  // Any non-integer text throws NumberFormatException, which is reported as an
                  // invalid id.
                  id=Integer.parseInt(input);
                }catch(Exception ERR){
                  JOptionPane.showMessageDialog(null,"\nThe value of ID is invalid. (only integer)\n");
                  return;
                }

                // The contact list is reloaded only when the server answers exactly "true".
                if(ContactUser("AddContact",id).equals("true"))
                {
                    JOptionPane.showMessageDialog(null,"\n Contact User added !");
                    GetListContact();
                }
                else
                    JOptionPane.showMessageDialog(null,"\n Contact: \n    - Not found\n    - Contact exist");

            }

             /* MENU: Remove Contact */
            if(e.getActionCommand().equals("Remove Contact")){
                // bOpt first holds the confirm dialog's answer and is then reused to hold the id
                // of the contact to delete.
                int bOpt=0;

                if(LabelLastAccess.getText().equals(""))
                    JOptionPane.showMessageDialog(null,"\nSelect the User Contact.");
                else {

                  bOpt=JOptionPane.showConfirmDialog(null,"Remove the user :  "+LabelLastAccess.getText(),"Remove Uset - OpenChat",JOptionPane.YES_NO_OPTION);
                  if ( bOpt == JOptionPane.YES_OPTION)
                  {
                   for(int i=0;i<ContactListLogin.size();i++)
                       if(LabelLastAccess.getText().equals(ContactListLogin.get(i))){
                           // Ids are stored as Strings, so the element is turned into text and
                           // parsed back to an int.
                           bOpt=Integer.parseInt(""+ContactListId.get(i));
                           break;
                       }

                   if(ContactUser("DeleteContact",bOpt).equals("true"))
                       {
                        JOptionPane.showMessageDialog(null,"\n Contact User removed !");
                        GetListContact();
                        // The removed contact's label no longer exists after the reload, so the
                        // selection text is cleared as well.
                        LabelLastAccess.setText("");
                       }
                        else
                            JOptionPane.showMessageDialog(null,"\n Contact: \n    - Not found\n    - Contact exist");
                  }
                }
            }

            /* MENU: Search for Users */
            if(e.getActionCommand().equals("Search for User"))
                (new SearchUsers(ClientMain.this)).start();

        }
    }

    /* GET CONTACT LIST FROM SERVER */
    private void GetListContact(){
	// Sends ReturnContactList###UserId and expects one reply line: the word ContactList followed
	// by groups of four fields per contact (id, login, ip, and a fourth field that is read and
	// ignored).
	String argument;
        Socket MSG; BufferedReader Reply; PrintWriter Send;
	try{
            /* Inicialize the connection with server */
            MSG=new Socket(HostServer,PortServer);
            Reply=new BufferedReader(new InputStreamReader(MSG.getInputStream()));
            Send=new PrintWriter(new OutputStreamWriter(MSG.getOutputStream()));
            argument="ReturnContactList"+Token+UserId;

            Send.println(argument);
            Send.flush();
            StringTokenizer t;
            // StringTokenizer treats each character of Token as a delimiter, so "###" splits
            // exactly like "#" and empty fields disappear; field values must not contain '#'. A
            // null reply makes this throw, and the outer catch reports it.
            t=new StringTokenizer(Reply.readLine(),Token);

            /* Close all communication ... */
            MSG.close();
            Reply.close();
            Send.close();

            String fromserver;
            fromserver=t.nextToken();
            // If the reply does not start with ContactList, the current list and labels stay as
            // they were.
            if(!fromserver.equals("ContactList"))
                return;

            try{
                /* Connection is good... Clear list arrays */
                ContactListId.clear();
                ContactListLogin.clear();
                ContactListIp.clear();

                /* Clear vector of arrays */
                ContactListIp.removeAllElements();
                ContactListLogin.removeAllElements();
                ContactListId.removeAllElements();

                /* Clear list of componets */
                LIST.removeAll();
                LIST.revalidate();

                // Each pass consumes exactly four tokens. A short last group throws
                // NoSuchElementException, which the inner catch reports; contacts added before it
                // remain, but the final revalidate is skipped.
                while(t.hasMoreTokens())
                {
                    String Id,Login,Ip;
                    Id=t.nextToken();
		    Login=t.nextToken();
                    Ip=t.nextToken();
                    t.nextToken();

                    /* Add contact to Vector */
                    ContactListId.addElement(Id);
                    ContactListLogin.addElement(Login);
                    ContactListIp.addElement(Ip);
                    // A marker "MessageTo###id" in MessageList means unread text from this contact
                    // is waiting, so the message icon survives a reload of the list.
                    boolean Unread=MessageList.contains("MessageTo"+Token+Id);

                    /* Add and organize the contacts according to your status ! => label => vector */
                        if((STATUS==1 || STATUS==0) && !Ip.equals("0"))
                        {
                          // An Ip of "0" marks an offline contact. With STATUS 1 only contacts
                          // with another Ip get a label; with STATUS 0 both tests are made, but
                          // the Ip check lets only one of them pass, so each contact gets at most
                          // one label.
                          JLabel Contact=new JLabel(Login,Unread?iconMessage:iconOnline,SwingConstants.LEFT);
                          // GridLayout ignores the BorderLayout constraint; each add simply
                          // appends the next row.
                          LIST.add(BorderLayout.CENTER,Contact);
                          Contact.addMouseListener(MOUSE);
                          Contact.addMouseListener(mouseListener);
                        }

                        if((STATUS==2 || STATUS==0) && Ip.equals("0"))
                        {
                          JLabel Contact=new JLabel(Login,Unread?iconMessage:iconOffline,SwingConstants.LEFT);
                          LIST.add(BorderLayout.CENTER,Contact);
                          Contact.addMouseListener(MOUSE);
                          Contact.addMouseListener(mouseListener);
                        }
                }
                // Revalidating after all labels are added makes the panel lay out the new rows.
                LIST.revalidate();
            }catch(Exception ERR) {
                JOptionPane.showMessageDialog(null,"Error in ContactList.\n\n"+ERR.getMessage());
            }

	}catch (Exception ERR){
            JOptionPane.showMessageDialog(null,"Error in ContactList.\n\n"+ERR.getMessage());
	}
    }

    /* A CLASS FOR THE CONTACT LIST (MOUSE ACTION) */
    static class MOUSEClick extends MouseAdapter{
        /**
         * As a static class it has no outer instance, so it reaches the window's fields through
         * this explicit reference.
         */
        private final ClientMain client;

        MOUSEClick(ClientMain c) {
            super();
            client=c;
        }

        public void mouseClicked(MouseEvent e){

            if(!client.LabelLastAccess.equals(""))
                client.LabelLastAccess.setForeground(Color.BLACK);
                
            JLabel lab;
            // The cast holds because MOUSE is only attached to the contact labels made in
            // GetListContact.
            lab=( JLabel )e.getComponent();
            // Storing the clicked label here is what Info User and Remove Contact later read the
            // selected login from.
            client.LabelLastAccess =lab;
            String Msg="";

            int From=0;
            // Finds the contact whose login equals the label text; its index i selects the id and
            // ip from the parallel Vectors.
            for(int i=0;i<client.ContactListLogin.size();i++)
            {
                // call the msgBoxSend ! <= double clicked
                if((lab.getText().equals(client.ContactListLogin.get(i)) && e.getClickCount()==2))
                {
                    // For Receive message !
                    if(lab.getIcon() == ClientMain.iconMessage){
                        // The icon goes back to the online icon because all waiting messages for
                        // this contact are taken out below.
                        lab.setIcon(ClientMain.iconOnline);
                        // The outer loop repeats the inner scan until no marker for this contact
                        // is left, so every waiting message is gathered in one window.
                        for(int f=0;f<client.MessageList.size();f++)
                          for(int k=0;k<client.MessageList.size();k++)
                            if(("MessageTo"+client.Token+client.ContactListId.get(i)).equals(client.MessageList.get(k)))
                            {
                                From=i;
                                // Removing the marker shifts its text into position k, so get(k)
                                // reads the text and the second removal drops it. Example:
                                // [MessageTo###7, "hi", MessageTo###7, "yo"] for id 7 gives Msg
                                // "hi###yo###" and an empty list.
                                client.MessageList.removeElementAt(k);
                                Msg+=""+client.MessageList.get(k)+client.Token;
                                client.MessageList.removeElementAt(k);
                                // Resetting f keeps the outer loop going after the list has
                                // shrunk; it only ends once a full inner scan finds no marker and
                                // f reaches the list size.
                                f=0;
                                break;
                            }
                        (new MsgBoxReceive(Integer.parseInt(""+client.ContactListId.get(From)),""+client.ContactListLogin.get(From),""+client.ContactListIp.get(From),Msg)).start();
                        break;
                    }
                    else{
                      // A double click on a label without unread messages opens a send window with
                      // this contact's id, login and ip.
                      lab.setForeground(Color.BLACK);
                      lab.repaint();

                      /* Send a message ! */
                      (new MsgBox(client.HostServer,client.PortServer,client.UserId,client.ContactListId.get(i),client.ContactListLogin.get(i),client.ContactListIp.get(i))).start(); 
                      break;
                    }
                }

                // single mouse click !
                if((lab.getText().equals(client.ContactListLogin.get(i)) && e.getClickCount()==1))
                {
                    // A single click only marks the label blue; the previously clicked label was
                    // set back to black at the start of this method.
                    lab.setForeground(Color.BLUE);
                    lab.repaint();
                }
            }
        }
    }


    /* ACTION BUTTON CLASS EVENT ********************************* */ 
    class ButtonHandler implements ActionListener{

        public void actionPerformed(ActionEvent event)
        {
            /* INFO USER */
            if(event.getActionCommand().equals("Info User")){
                    // Same lookup as the Info User menu branch: the clicked login is matched to
                    // find the contact id.
                    if(!LabelLastAccess.getText().equals(""))
                    {
                        for(int i=0;i<ContactListId.size();i++)
                            if(ContactListLogin.get(i).equals(LabelLastAccess.getText()))
                            {
                                 (new InfoUser(HostServer,PortServer,""+ContactListId.get(i),false)).start();
                                 break;
                            }
                    } else
                        JOptionPane.showMessageDialog(null,"\nSelect the User Contact.");
            }

            /* SEARCH FOR USERS */
            if(event.getActionCommand().equals("Search for User"))
                (new SearchUsers(ClientMain.this)).start();

        }
    }

    /*  MSG BOX RECEIVE MESSAGES */
    static class StartInbox extends Thread{

        /**
         * These fields are reused for each incoming connection; they are only used from this
         * thread's run and NewMessage.
         */
        private ServerSocket ServerMessage;
        private Socket       Inbox;
        private StringTokenizer MSG; 
        private BufferedReader E;
        private String Confirm;
        private int IdFrom,PortClient;
        private final ClientMain client;

    public StartInbox(ClientMain  c,int PortIn){
        super();
        client=c;
        this.PortClient=PortIn;
    }

    public void run()
    {
        try{
            // If the port cannot be bound, the catch prints an error and the thread ends, so the
            // client receives nothing.
            ServerSocket SocketReceive=new ServerSocket(this.PortClient);
            while(true)
                {
                    Socket SocketIn = SocketReceive.accept();
                    // Each connection is handled on this thread, so the next accept only happens
                    // after NewMessage returns.
                    NewMessage(SocketIn);
                }
            }catch(Exception errr){
                System.err.println("Erro: canal de comunicacao::CLIENTEOPENCHAT");
		return;
            }
    }

    private void NewMessage(Socket s){
       try{        
            Inbox=s;

            E=new BufferedReader(new InputStreamReader(Inbox.getInputStream()));

            /* Read string: COMMAND###ID */
            MSG=new StringTokenizer(E.readLine(),"###");
            // The first field is the command; the literal "###" here splits exactly like
            // client.Token.
            Confirm=MSG.nextToken();

            if(Confirm.equals("UpdateList")){
                // UpdateList makes the client fetch its whole contact list from the server again.
                client.GetListContact();
            }
            
            /* New message from another user */
            if(Confirm.equals("NewMessage")){
                // The second field is the sender's id; the message text follows on the next lines
                // of the connection.
                IdFrom=Integer.parseInt(MSG.nextToken());
                String Msg="";

                try{
                     // Lines are joined with '\n' while more input is already available; reading
                     // stops at the first point where ready() reports none, so only lines already
                     // sent by then become part of the message.
                     while(true){
                         Msg+=E.readLine();
                         if(E.ready()==true)
                            Msg+='\n';
                         else
                             break;
                         }
                 }catch(Exception errr){ System.out.println("ERRO NO FOR CLIENT :"+errr.getMessage()); }

                boolean Marked=false;

                // Ids are stored as Strings, so the number is turned into text for indexOf; -1
                // means the sender is not a contact, and the loop guard then skips the search.
                int c=client.ContactListId.indexOf(""+IdFrom);
                // Every component in LIST is a JLabel added by GetListContact, so the cast holds;
                // the sender's label is found by its login text.
                for(int i=0;c>=0 && i<client.LIST.getComponentCount();i++)
                    if((( JLabel )client.LIST.getComponent(i)).getText().equals(client.ContactListLogin.get(c)))
                    {
                        JLabel b=( JLabel )client.LIST.getComponent(i);

                        b.setForeground(Color.BLUE);
                        b.repaint();
                        b.setIcon(ClientMain.iconMessage);

                        // Keep the message until the contact is double clicked
                        client.MessageList.addElement("MessageTo"+client.Token+IdFrom);
                        client.MessageList.addElement(Msg);

                        Marked=true;
                        break;
                    }

                // When the sender has no visible label (not a contact, or hidden by the filter),
                // the message opens at once, named by its id and the connection's remote address.
                if(Marked==false){
                    (new MsgBoxReceive(IdFrom,""+IdFrom,Inbox.getInetAddress().getHostAddress(),Msg)).start();
                }
            }

         }catch (Exception errt){ 
             System.out.println("errrooooo");
             System.out.println(errt.getMessage());
         }
         // Close Connection!
         try{
            // The reader and socket are closed whether or not handling the message succeeded.
            E.close();
            Inbox.close();
	 }catch (Exception errClose){ System.out.println("erro ao close do client"); }
    }

}

   /***********************  FRAME FOR SEARCH OF USERS *******************************/
    static class SearchUsers extends Thread{

    /* BUTTONS AND PANELS */
    private JFrame       jFrame;
    private JPanel       jPanel,jButtons,jLists,jLabels;
    private JButton      ButtonSearch,ButtonClose,ButtonAdd;
    private JLabel       LabelId,LabelLogin,LabelIp,LabelSearch;
    /**
     * Left package-visible because SearchListDoubleClick reads it.
     */
    JList    ListId;
    private JList    ListLogin,ListIp;
    JComboBox         ComboSearchFor;
    private String[]     jComboSearchOptions={"All Users","Online Users"};
    /**
     * Starts at 0, which matches "All Users", the combo box's first option; its value is sent with
     * each search.
     */
    int OptionSearch;

    /* SERVER COMMUNICATION */
    private StringTokenizer UsersFound;
    private String Token="###";
    /**
     * Parallel by index like the main window's lists; each search replaces all three with new
     * Vectors.
     */
    private Vector UserIdFound,UserLoginFound,UserIpFound;

    private final ClientMain client;

    /**
     * Search for USERS
     */
    SearchUsers(ClientMain  c){
      super();
      client=c;
    }

    /**
     * Only builds the search window; the server is contacted when "Search now" is pressed.
     */
    public void run(){

        /*
         * Creats the JFrame and applike the all componets with panels JPanel
         * JFrame contains: JPanel p1= LABELS
         *    			    JPanel p2= JList and JScrollPane
         *				    JPane l3=BUTTONS (SEARCH,ADD,CLOSE)
         */
        jFrame   = new JFrame();
        jPanel   = new JPanel(new BorderLayout());
        jLists   = new JPanel(new GridLayout(1,3));
        jButtons = new JPanel(new GridLayout(1,3));
        // Two rows of three: a blank cell, the title and the combo box, then the three column
        // headers.
        jLabels  = new JPanel(new GridLayout(2,3));

        /* Buttons ... */
        ButtonSearch = new JButton("Search now",iconSend);
        ButtonClose  = new JButton("Close",iconClose);
        ButtonAdd    = new JButton("Add to list",iconAdd);
        jButtons.add(ButtonSearch);
        jButtons.add(ButtonAdd);
        jButtons.add(ButtonClose);

        /* Button Eventos - buttons actions */
        ButtonClickSearch bh = new ButtonClickSearch();
        ButtonSearch.addActionListener(bh);
        ButtonClose.addActionListener(bh);
        ButtonAdd.addActionListener(bh);

        ComboSearchFor = new JComboBox(jComboSearchOptions);
        ComboSearchFor.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent evt) {
            if (evt.getStateChange() == ItemEvent.SELECTED ) {
                OptionSearch = ComboSearchFor.getSelectedIndex();
            }
        }
        });

        LabelSearch   = new JLabel("User Search", SwingConstants.CENTER);
        LabelSearch.setForeground(Color.BLUE);
        LabelId    = new JLabel("  Id  ( select here )");
        LabelLogin = new JLabel("  Nick");
        LabelIp    = new JLabel("  Ip");

        /* Add componets in window */
        jLabels.add(new JLabel());
        jLabels.add(LabelSearch);
        jLabels.add(ComboSearchFor);

        jLabels.add(LabelId);
        jLabels.add(LabelLogin);
        jLabels.add(LabelIp);

        ListId    = new JList();
        ListLogin = new JList();
        ListIp   = new JList();

        /* Add the componets in frame .... !!! JScrollPane */
        jLists.add(ListId);
        jLists.add(ListLogin);
        jLists.add(ListIp);

        /* Item in List */
        ItemSelect SelectItem=new ItemSelect();
        // The Id list is the only one that gets the double-click listener.
        ListId.addListSelectionListener(SelectItem);
        ListId.addMouseListener(new SearchListDoubleClick(this));
        ListIp.addListSelectionListener(SelectItem);
        ListLogin.addListSelectionListener(SelectItem);

        /* Add all components in frame ! */
        jPanel.add(jLabels,BorderLayout.PAGE_START);
        jPanel.add(new JScrollPane(jLists),BorderLayout.CENTER);
        jPanel.add(jButtons,BorderLayout.PAGE_END);

        jFrame.getContentPane().add(jPanel);
        jFrame.setTitle("Search for User - OpenChat");
        jFrame.setLocation(200,259);
        jFrame.setSize(600,250);
        jFrame.setVisible(true);
        jFrame.show();
        jFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

           /* CLASSES FOR THE ITEM SELECT */
           class ItemSelect implements ListSelectionListener
            {
             public void valueChanged( ListSelectionEvent e ){

              // The Id list drives the selection: its selected row is copied to the Nick and Ip
              // lists. A selection made only in those two lists is cleared, which is why the
              // header says to select the Id.
              if ( !ListId.isSelectionEmpty() ) {
               ListLogin.setSelectedIndex( ListId.getSelectedIndex() );
               ListIp.setSelectedIndex( ListId.getSelectedIndex() );
              } else {
               if ( !(ListLogin.isSelectionEmpty() && ListIp.isSelectionEmpty()) ) {
                ListLogin.clearSelection();
                ListIp.clearSelection();
               }
              }
             }
           }
           class ButtonClickSearch implements ActionListener
            {
             /**
              * Dispatches on the button text, so the labels given in run and these strings have to
              * match.
              */
             public void actionPerformed(ActionEvent event)
             {
             if(event.getActionCommand().equals("Search now"))
               SearchNowUsers();

             // Only the window is disposed; this thread already finished when run returned.
             if(event.getActionCommand().equals("Close"))
               jFrame.dispose();

            if(event.getActionCommand().equals("Add to list"))
            {
               int IdAdd;

                if(ListId.isSelectionEmpty())
                    JOptionPane.showMessageDialog(null,"\n Select the Id of contact.");
                else {
                    // The Id list was filled from UserIdFound in the same order, so its selected
                    // index points at the matching id.
                    IdAdd=Integer.parseInt(""+UserIdFound.get(ListId.getSelectedIndex()));
                    if(client.ContactUser("AddContact",IdAdd).equals("true"))
                    {
                        JOptionPane.showMessageDialog(null,"\n Contact User added !");
                        // GetListContact is private to ClientMain but reachable here because this
                        // class is nested inside it; it refreshes the main window after the add.
                        client.GetListContact();
                    }
                   else
                        JOptionPane.showMessageDialog(null,"\n Contact exist in you list.");
                }
             }
           }
        }

        /* SEARCH FOR USERS !!! */
        private void SearchNowUsers(){
         // Sends ReturnUsers###OptionSearch### and expects one line: a header token, then groups
         // of four fields (id, login, ip, and one ignored field).
         Socket MSG; BufferedReader Reply; PrintWriter Send;
         try{

            /* Inicialize the connection with server */
            MSG=new Socket(client.HostServer,client.PortServer);
            Reply=new BufferedReader(new InputStreamReader(MSG.getInputStream()));
            Send=new PrintWriter(new OutputStreamWriter(MSG.getOutputStream()));
            try{

                /* Return to all users or online users */
		String argument="ReturnUsers"+Token+OptionSearch+Token;
                Send.println(argument);
                Send.flush();

		// A null reply makes this throw; the inner catch prints it and the sockets are still
		// closed below.
		UsersFound=new StringTokenizer(Reply.readLine(),Token);
                UserIdFound=new Vector();
                UserIpFound=new Vector();
                UserLoginFound=new Vector();

                // Skips the header token before reading the user groups.
                UsersFound.nextToken();

                while(UsersFound.hasMoreTokens())
                {
                    String Id,Login,Ip;

                    Id=UsersFound.nextToken();
                    Login=UsersFound.nextToken();
                    Ip=UsersFound.nextToken();
                    UsersFound.nextToken();
                    // Only the displayed login is shortened: a 30 character login becomes its
                    // first 25 characters plus "...", 28 in all. The id used for adding is
                    // unaffected.
                    if(Login.length()>25)
                        Login=Login.substring(0,25)+"...";

                    UserIdFound.addElement(Id);
                    UserLoginFound.addElement(Login);
                    UserIpFound.addElement(Ip);

                }

                /* Clear select items in frame */
                ListId.clearSelection();
                ListLogin.clearSelection();
                ListIp.clearSelection();

                ListId.setListData(UserIdFound);
                ListLogin.setListData(UserLoginFound);
                ListIp.setListData(UserIpFound);

            }catch(Exception ERR){
                System.out.println("erro ao procurar nego"+ERR.getMessage());
            }

            /* Close all connections... */
            Reply.close();
            Send.close();
            MSG.close();

         }catch (Exception ERR){
            // Reached when the connection cannot be opened or closing fails; the lists keep their
            // previous content.
            JOptionPane.showMessageDialog(null,"\nError in communication with server!\nServer online?","Warning",JOptionPane.WARNING_MESSAGE);
         }
        }

    }
    /**
    * END OF CLASS SEARCH FOR USERS
    */
}

/* ************************* END OF WINDOW OF CLIENT OPENCHAT ************************* */
