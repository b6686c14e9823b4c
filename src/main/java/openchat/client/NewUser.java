/*
 * A registration window that runs as a thread and sends a new account to the chat server. run()
 * builds a form whose Send and Cancel buttons share one ButtonHandler. On Send the handler checks
 * the form and opens a socket to the host and port given to the constructor. It sends one
 * "###"-joined line starting with "NewUser", reads one reply line and shows it as the new user's
 * id. After that reply, and also on Cancel, it closes this window and opens a fresh UserLogin
 * window.
 */
package openchat.client;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class NewUser extends Thread
{
    private JFrame jFrame;
    private JLabel LNewUser,Label_Login,Label_Name,Label_Email,Label_City,Label_Info,Label_Password,Label_CCPassword;
    private JTextField Login, Name, Email, City, Info;
    private JPasswordField Password,CCPassword;
    private JButton Send, Cancel;
    private int UserId,PortServer,PortClient;
    private String UserPassword,HostServer,Title;

    static ImageIcon iconSend    = new ImageIcon("openchat/client/icons/gnomeicu-ok.png");
    static ImageIcon iconCancel  = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");

    /**
     * Only stores the connection settings; no window exists until start() runs run() on the new
     * thread.
     */
    public NewUser(String ip,int ports, int portc)
    {
	HostServer = ip;
	PortServer = ports;
	PortClient = portc;
    }

    public void run()
    {
	jFrame = new JFrame();
	JPanel main = new JPanel();
	JPanel labels = new JPanel();
	JPanel dados = new JPanel();
	JPanel buttons = new JPanel();
	main.setLayout(new BorderLayout());
	// Both grids have seven rows, and each label sits beside its field only because labels and
	// fields are added in the same order (Nick, Password, Confirm, Name, Email, City, Info);
	// reordering one list without the other misaligns the form.
	labels.setLayout(new GridLayout(7,1));
	dados.setLayout(new GridLayout(7,1));
	buttons.setLayout(new GridLayout(1,2));

	main.add(labels,BorderLayout.LINE_START);
	main.add(dados,BorderLayout.CENTER);
	main.add(buttons,BorderLayout.PAGE_END);

	LNewUser = new JLabel("NEW USER - WRITE INFORMATION",SwingConstants.CENTER);
	main.add(LNewUser,BorderLayout.PAGE_START);

	Label_Login = new JLabel(" Nick",SwingConstants.LEFT);
	Label_Name = new JLabel(" Name",SwingConstants.LEFT);
	Label_Email = new JLabel(" Email",SwingConstants.LEFT);
	Label_City = new JLabel(" City",SwingConstants.LEFT);
	Label_Info = new JLabel(" Info",SwingConstants.LEFT);
	Label_Password = new JLabel(" Password  ",SwingConstants.LEFT);
	Label_CCPassword = new JLabel(" Confirm Password  ",SwingConstants.LEFT);

	// These numbers are preferred widths in columns for JTextField, not limits on how much text
	// can be typed.
	Login = new JTextField(20);
	Email = new JTextField(50);
	City = new JTextField(30);
	Name = new JTextField(100);
	Info = new JTextField(100);
	Password = new JPasswordField();
	CCPassword = new JPasswordField();

	Send = new JButton("Send",iconSend);
	Cancel = new JButton("Cancel",iconCancel);

	labels.add(Label_Login);
	labels.add(Label_Password);
	labels.add(Label_CCPassword);
	labels.add(Label_Name);
	labels.add(Label_Email);
	labels.add(Label_City);
	labels.add(Label_Info);

	dados.add(Login);
	dados.add(Password);
	dados.add(CCPassword);
	dados.add(Name);
	dados.add(Email);
	dados.add(City);
	dados.add(Info);

	buttons.add(Send);
	buttons.add(Cancel);

	// A single handler serves both buttons and tells them apart by action command, which for a
	// JButton defaults to its label text, so renaming "Send" or "Cancel" breaks the dispatch.
	ButtonHandler ouvinte= new ButtonHandler(HostServer,PortServer);

        Send.addActionListener(ouvinte);
	Cancel.addActionListener(ouvinte);

        jFrame.getContentPane().add(main);
        jFrame.setTitle("OpenChat - New User");
        jFrame.setResizable(false);
        jFrame.setLocation(312, 289);
        jFrame.setSize(400, 190);
        jFrame.setVisible(true);
        jFrame.show();
        // Closing this window with the title-bar button ends the whole program rather than
        // returning to the login window.
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	
    }

    public class ButtonHandler implements ActionListener
    {
	String HostServer,Token,Message;
	int PortServer;
	public ButtonHandler(String ip,int ports)
	{
	    HostServer = ip;
	    PortServer = ports;
	}
	/**
	 * Returns false if any text field or the password is empty, or if the two password fields
	 * differ (for example "abc" and "abd"); a field holding only spaces still counts as filled.
	 */
	private boolean writeComplete()
	{
	    boolean res = true;
	    if (Login.getText().length()           ==0) res=false;
	    if (Email.getText().length()           ==0) res=false;
	    if (Name.getText().length()            ==0) res=false;
	    if (City.getText().length()            ==0) res=false;
	    if (Info.getText().length()            ==0) res=false;
	    if (new String(Password.getPassword()).length() ==0) res=false;
	    if (!new String(Password.getPassword()).equals(new String(CCPassword.getPassword())))  res=false;

	    return res;
	}
        public void actionPerformed(ActionEvent e)
        {
	    // The separator joins the fields into one line in the order Login, Email, Name, password,
	    // City, Info, which differs from the on-screen order, e.g.
	    // "NewUser###bob###b@x###Bob###pw###Rio###hi".
	    String Has = "###";
	    if (e.getActionCommand().equals("Send"))
		try
	    	{
		    // Validation runs before the socket is opened, so an incomplete form never causes a
		    // connection.
		    if(!writeComplete())
		    {
			JOptionPane.showMessageDialog(null,"Please, write correct and complete");
			return;
		    }
		    // A failure to connect is caught by the outer catch, which reports the host and port.
		    Socket socket_client = new Socket(HostServer, PortServer);
		    BufferedReader with_server = new BufferedReader(new InputStreamReader(socket_client.getInputStream()));
		    PrintWriter to_server = new PrintWriter(new OutputStreamWriter(socket_client.getOutputStream()));

		    String UserPasswordGetText;
		    try{UserPasswordGetText   = new String(Password.getPassword()); }
		    catch(Exception error){JOptionPane.showMessageDialog(null,"Write correct ?"); return; }

		    /* write to server */
		    try
		    {
			to_server.println("NewUser"+Has+Login.getText()+Has+Email.getText()+Has+Name.getText()+Has+UserPasswordGetText+Has+City.getText()+Has+Info.getText());
			// The PrintWriter was created without auto-flush, so without this the line stays
			// buffered and the readLine below waits for a reply that never comes.
			to_server.flush();
		    }
		    catch(Exception error){JOptionPane.showMessageDialog(null,"Error send, verify the server"); return; }

		    /* read from server */
		    try{
			// Blocks until the server sends one line, which is shown verbatim as the assigned id.
			String Resposta = with_server.readLine();
			jFrame.setVisible(false);
			JOptionPane.showMessageDialog(null,"\nUser added, id number: "+Resposta+"\n");
			jFrame.dispose();
			// The UserLogin constructor shows its own window, so creating it is enough to return
			// to the login screen.
			JFrame frame = new UserLogin();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		    } catch(Exception error){ JOptionPane.showMessageDialog(null,"Error, insert");}
		    // Reached after a failed read too, because that inner catch does not return; reader,
		    // writer and socket are closed in that order.
		    with_server.close();
		    to_server.close();
		    socket_client.close();
	    	} catch(Exception error) { JOptionPane.showMessageDialog(null,"Error in conect to server: [ "+HostServer+" : "+PortServer+" ]"); }

	    // A separate if rather than else, but the two commands never match together; it opens a
	    // new login window before closing this one.
	    if ( e.getActionCommand().equals("Cancel")) { new UserLogin(); jFrame.dispose(); }

	}
    } //buttons Handler
}
