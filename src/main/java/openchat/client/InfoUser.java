/*
 * Fetches one user's contact details from the server and shows them in a form, which can be made
 * editable so the user can send an update. The constructor opens a socket with its reader and
 * writer; run, started on its own thread, uses that connection once for the lookup and then closes
 * it, so run must follow construction and run only once. The Update button opens a fresh
 * connection for each click, after writeComplete checks that no field is blank. The option flag
 * decides whether the fields are editable and whether the password field and Update button appear.
 */
package openchat.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class InfoUser extends Thread{

	private JPanel Register, L, R, E;
        private JButton ButtonClose, ButtonUpdate;
	private JFrame jFrame;
	private JLabel LabelInfo, Label_Id, Label_Login, Label_Name, Label_Email, Label_City, Label_Info, Label_Password, lId;
	private JTextField Login, Name, Email, City, Info, Password;

	static ImageIcon iconUpdate = new ImageIcon("openchat/client/icons/gnomeicu-ok.png");
        static ImageIcon iconClose   = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");
	private int Id, Port;
	private String Token="###", Host;
	private boolean option=false;
	private BufferedReader Receive;
	private PrintWriter Send;
	private Socket Msg;

	public InfoUser(String Host, int Port, String Id, boolean option){
		// A non-numeric Id makes parseInt throw here, before any connection is tried, and the
		// exception leaves the constructor.
		this.Id= Integer.parseInt(Id);
		this.Host= Host;
		this.Port= Port;
		this.option= option;
		try{
			//Establish connection
			Msg= new Socket(Host, Port);	
			Receive= new BufferedReader(new InputStreamReader(Msg.getInputStream()));
			Send= new PrintWriter(new OutputStreamWriter(Msg.getOutputStream()));			
		
		}catch(Exception errorc){
			JOptionPane.showMessageDialog(null,"\nError in communication with server!\nServer online?","Warning",JOptionPane.WARNING_MESSAGE);
		}
	}
	
	public void run(){
		jFrame = new JFrame();
		
		Register= new JPanel();
		L= new JPanel();
		R= new JPanel();
		E= new JPanel();		
		Register.setLayout(new BorderLayout());
		L.setLayout(new GridLayout(8, 1));
		R.setLayout(new GridLayout(8, 1));
		E.setLayout(new GridLayout(1, 2));
                Register.add(L, BorderLayout.LINE_START);
                Register.add(R, BorderLayout.CENTER);
		Register.add(E, BorderLayout.PAGE_END);	
		
		LabelInfo= new JLabel("USER INFORMATION", JLabel.CENTER);
		LabelInfo.setForeground(Color.BLUE);
		Register.add(LabelInfo, BorderLayout.PAGE_START);		

		lId= new JLabel(""+Id, JLabel.LEFT);
		Label_Id= new JLabel(" Id ", JLabel.LEFT);
		Label_Login= new JLabel(" Nick", JLabel.LEFT);
		Label_Name= new JLabel(" Name", JLabel.LEFT);
		Label_Email= new JLabel(" Email", JLabel.LEFT);
		Label_City= new JLabel(" City", JLabel.LEFT);
		Label_Info= new JLabel(" Info", JLabel.LEFT);		
		Label_Password= new JLabel(" Password  ", JLabel.LEFT);
		Label_Password.setVisible(option);

		try{
			Send.println("ReturnUserContactInformation" + Token + Id);
			Send.flush();
			// StringTokenizer treats each '#' as a delimiter and merges runs of them, so an empty
			// field is skipped and later values shift up one place; fewer than five values makes
			// nextToken throw, which lands in the catch below.
			StringTokenizer User= new StringTokenizer(Receive.readLine(),Token);
			// Reply values are taken in the order login, email, city, name, info.
			Login= new JTextField(User.nextToken(), 20);
			Login.setEditable(option);
			Email= new JTextField(User.nextToken(), 50);
			Email.setEditable(option);
			City= new JTextField(User.nextToken(), 30);
			City.setEditable(option);
			Name= new JTextField(User.nextToken(), 100);
			Name.setEditable(option);
			Info= new JTextField(User.nextToken(), 100);
			Info.setEditable(option);
			// The password is never filled from the server; when option is false it stays hidden
			// and empty.
			Password= new JPasswordField();
			Password.setVisible(option);	
			Send.close();
			Receive.close();
			Msg.close();
		}catch(Exception error){
			JOptionPane.showMessageDialog(null,"Error in get Contact Information!\nServer online?","Warning",JOptionPane.WARNING_MESSAGE);
			// Closing is still attempted here; a failure while closing, including a null socket,
			// is ignored, and no window appears.
			try{ Msg.close(); }catch(Exception closing){ }
			return;
		}

		ButtonUpdate = new JButton("Update", iconUpdate);
		ButtonUpdate.setVisible(option);		
		ButtonClose = new JButton("Close",iconClose);

		lId.setForeground(Color.BLUE);

		// Add Components Area
		L.add(Label_Id);
		L.add(Label_Login);
		L.add(Label_Password);
		L.add(Label_Name);
		L.add(Label_Email);
		L.add(Label_City);
		L.add(Label_Info);
		R.add(lId);
		R.add(Login);
		R.add(Password);
		R.add(Name);
		R.add(Email);
		R.add(City);
		R.add(Info);
		E.add(ButtonUpdate);
		E.add(ButtonClose);

		//Event Area
		ButtonHandler Buttons= new ButtonHandler();
		ButtonClose.addActionListener(Buttons);
		ButtonUpdate.addActionListener(Buttons);

		//Set Up
		jFrame.getContentPane().add(Register);
		jFrame.setTitle("Info User - OpenChat");
		jFrame.setResizable(false);
		jFrame.setLocation(312, 289);
		jFrame.setSize(400,210);
		jFrame.setVisible(true);
		jFrame.show();
		jFrame.setDefaultCloseOperation(jFrame.DO_NOTHING_ON_CLOSE);
		
	}

	public class ButtonHandler implements ActionListener{
        	public void actionPerformed(ActionEvent event){
       			// Any command other than "Close" is treated as Update.
       			if(event.getActionCommand().equals("Close"))
				jFrame.dispose();
			else
				//Button Update
				if(writeComplete()){
					try{
						Socket Msg= new Socket(Host, Port);
						BufferedReader BR= new BufferedReader(new InputStreamReader(Msg.getInputStream()));
						PrintWriter PR= new PrintWriter(new OutputStreamWriter(Msg.getOutputStream()));
						// The update line sends id, password, login, email, name, city and info in
						// that order, which differs from the order of the lookup reply, and it
						// ends with a trailing Token.
						PR.println("UpdateUser"+Token+Id+Token+Password.getText()+Token+Login.getText()+Token+Email.getText()+Token+Name.getText()+Token+City.getText()+Token+Info.getText()+Token);
						PR.flush();
						String Response= BR.readLine();
						// Only an exact "true" reply confirms and closes the form; any other reply
						// leaves it open with no message, and a missing reply makes equals throw,
						// which shows the error dialog.
						if (Response.equals("true")){
							JOptionPane.showMessageDialog(null,"Update !");
						jFrame.dispose();
						}
						Msg.close();
						BR.close();
						PR.close();
					}catch(Exception erro){
						JOptionPane.showMessageDialog(null,"Error in Update Contact Information!\nServer online?","Warning",JOptionPane.WARNING_MESSAGE);
					}	
				}else
					JOptionPane.showMessageDialog(null,"Error in Update Contact Information!\nServer online? \n - Write Complet?","Warning",JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Every field is checked rather than stopping at the first blank one, and the result is false
	 * if any of the six is empty.
	 */
	private boolean writeComplete(){
		boolean test= true;	
		if(Login.getText().length()==0)
			test=false;
		if(Email.getText().length()==0)
			test=false;
		if(Name.getText().length()==0)
			test=false;
		if(City.getText().length()==0)
			test=false;
		if(Info.getText().length()==0)
			test=false;
		if(Password.getText().length()==0)
			test=false;
		return(test);
	}
}
