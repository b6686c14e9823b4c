/*
 * A login window that loads saved settings, checks a user id and password with the chat server,
 * and hands a successful login to ClientMain. The constructor reads the config file (host, server
 * port, client port, last id) and pre-fills the id field. Enter sends
 * "Login###id###password###clientPort" over a fresh socket. A reply of "false" means rejection;
 * any other reply rewrites the config file and starts ClientMain. New User passes the current
 * settings to NewUser, and Options opens ClientOptions, which edits this window's host, ports and
 * remember flag directly through a reference to it.
 */
package openchat.client;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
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

class UserLogin extends JFrame {

	private JLabel LabelId, Pass, Hello;
	private JTextField Id;
	private JPasswordField Password;
	/**
	 * The ports 10000 and 10001 are used only when ReadFile does not overwrite them; LastId 0 is
	 * what the id field shows when nothing was saved.
	 */
	private int UserId,PortServer=10000,PortClient=10001,LastId=0;
	private String UserPassword,HostServer="";
	/**
	 * Whether the id is saved after a successful login; the Options checkbox changes it.
	 */
	private boolean check=true;
	
	static ImageIcon iconEnter   = new ImageIcon("openchat/client/icons/gnomeicu-ok.png");
	static ImageIcon iconOptions = new ImageIcon("openchat/client/icons/gnomeicu-info.png");
	static ImageIcon iconNewUser = new ImageIcon("openchat/client/icons/gnomeicu-ffc.png");
	static ImageIcon iconClose   = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");

	public UserLogin() {
		super("OpenChat");
		// IOException is handled inside ReadFile, but a NumberFormatException from a bad or
		// missing line ends up here and is ignored. Fields read before the failure keep their new
		// values: a file with a host and a non-numeric port updates HostServer and leaves both
		// ports at their defaults.
		try { ReadFile(); } catch(Exception e ) {  }
	
		JPanel main = new JPanel(); main.setLayout(new BorderLayout());
	
		Hello = new JLabel("USER IDENTIFICATION",SwingConstants.CENTER);
		LabelId = new JLabel ("id ",SwingConstants.RIGHT);
		Pass = new JLabel ("password ",SwingConstants.RIGHT);
	
		JPanel labels = new JPanel(); labels.setLayout(new GridLayout(2,1)); main.add(labels,BorderLayout.LINE_START); main.add(Hello,BorderLayout.NORTH);
	
		labels.add(LabelId); labels.add(Pass);
	
		JPanel fields = new JPanel(); fields.setLayout(new GridLayout(2,1)); main.add(fields,BorderLayout.CENTER);
	
		Id = new JTextField(12);
		fields.add(Id);
		Id.setText(""+LastId);
	
		Password = new JPasswordField(25);
	
		fields.add(Password);
	
		Panel buttons = new Panel();
		// Two by two grid, filled in add order: Enter and New User on top, Options and Cancel
		// below.
		buttons.setLayout(new GridLayout(2,2));
		main.add(buttons, BorderLayout.PAGE_END);

		JButton Enter = new JButton("Enter",iconEnter); buttons.add(Enter);
		JButton NewUser = new JButton("New User",iconNewUser); buttons.add(NewUser);
		JButton Options = new JButton("Options",iconOptions); buttons.add(Options);
		JButton Cancel = new JButton("Cancel",iconClose); buttons.add(Cancel);
	
		// As in NewUser, one listener dispatches on the button label used as its action command.
		ButtonHandler ouvinte = new ButtonHandler();
		
		Enter.addActionListener(ouvinte);
		Cancel.addActionListener(ouvinte);
		NewUser.addActionListener(ouvinte);
		Options.addActionListener(ouvinte);
		
		getContentPane().add(main);
		setResizable(false);
		setLocation(362,317);
		setSize(300,135);
		setVisible(true);
		show();
	
	}
	
	public class ButtonHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
		
			if(e.getActionCommand().equals("Enter"))
			{

			// testando se esta vazio
				if(Id.getText().length()    !=0 && Password.getPassword().length!=0)
				{
					// An id such as "12a" fails parseInt, shows a message and returns without any
					// connection.
					try 											{ UserId = Integer.parseInt(Id.getText()); }
					catch(Exception error) 							{ JOptionPane.showMessageDialog(null,"The value of ID is invalid. (only integer)"); return;}
					UserPassword = new String(Password.getPassword());

			//	preparando para logar
					String Resposta;
					try
					{
					//	Enviando ID para o Servidor.
						Socket socket_client = new Socket(HostServer, PortServer);
						BufferedReader with_server = new BufferedReader(new InputStreamReader(socket_client.getInputStream()));
						PrintWriter to_server = new PrintWriter(new OutputStreamWriter(socket_client.getOutputStream()));
				
						String Has = "###";
						// For id 7 and the default client port, the sent line is
						// "Login###7###<password>###10001".
						to_server.println("Login"+Has+UserId+Has+UserPassword+Has+PortClient);
						to_server.flush();
						Resposta = new String(with_server.readLine());
						to_server.close(); with_server.close(); socket_client.close();

						// Only the exact reply "false" counts as a failed login; every other reply
						// is treated as success.
						if (Resposta.equals("false"))
						{
							JOptionPane.showMessageDialog(null,"\n    Ops....not connect ! \n\n - The ID or Password is incorrect\n - Client now connected ?\n ","Failed",JOptionPane.ERROR_MESSAGE);
						} else {
							dispose();
							// With remember turned off, 0 is saved, so the next start pre-fills 0
							// instead of this id.
							int salvar=0;
							if(check) salvar=UserId;
							// Four lines in the same order ReadFile parses them: host, server
							// port, client port, saved id.
							WriteFile(HostServer+"\n"+PortServer+"\n"+PortClient+"\n"+salvar);
							// Id.getText() is parsed again here and gives the same value as
							// UserId, since the parse above succeeded.
							new ClientMain(HostServer, PortServer, PortClient, Integer.parseInt(Id.getText()), UserPassword).start();
						}
					} catch(Exception error) { JOptionPane.showMessageDialog(null,"Error in conect to server: [ "+HostServer+" : "+PortServer+" ]"+"\n\n"+error.getMessage()); return; }

				} else { JOptionPane.showMessageDialog(null,"Please, write complete."); }

			}

		//	Cancelando e saindo do chat
			if(e.getActionCommand().equals("Cancel")) System.exit(0);

		//	Criando novo usuario
			if (e.getActionCommand().equals("New User"))
			{
				// Any host or ports changed through Options are passed on, because they live in
				// this window's fields.
				new NewUser(HostServer, PortServer, PortClient).start();
				dispose();
			}
			if(e.getActionCommand().equals("Options"))
			{
				// The login window is only hidden; ClientOptions makes it visible again through
				// its reference.
				setVisible(false);
				new ClientOptions(UserLogin.this).start();
			}
		}
	}
	
	public int ReturnId() {return UserId;}
	public String ReturnPassword() {return UserPassword;}

	/**
	 * Static, so it gets its UserLogin explicitly; as a nested class it may read and write that
	 * window's private fields.
	 */
	static class ClientOptions extends Thread {
		private JFrame jFrame;
		private JPanel jPanel, jButtons,L,R;
		private JButton ButtonUpdate, ButtonClose;
		private JLabel labelIpServer, labelPortServer, labelRemember,labelOptions,labelPortClient;
		private JTextField IpServer,PortS,PortC;
		private Checkbox Remember;
		private final UserLogin login;
		ClientOptions(UserLogin login)
		{
			this.login = login;
		}
		public void run()
		{
			jFrame		= new JFrame();
			jPanel		= new JPanel(new BorderLayout());

			L = new JPanel(new GridLayout(4,1));
			R = new JPanel(new GridLayout(4,1));

			jButtons	= new JPanel(new GridLayout(1,2));

			labelOptions       =	new JLabel("Options", SwingConstants.CENTER);
			labelOptions.setForeground(Color.blue);
			labelIpServer       =	new JLabel(" Ip Server ");
			labelPortServer       =	new JLabel(" Port Server ");
			labelPortClient       =	new JLabel(" Port Client ");
			labelRemember      =	new JLabel(" Remember last Id ");
			
			L.add(labelIpServer); L.add(labelPortServer); L.add(labelPortClient); L.add(labelRemember);

			Remember	= new Checkbox("yes");

			IpServer	= new JTextField();
			PortS= new JTextField();
			PortC= new JTextField();

			try
			{
				IpServer.setText(""+login.HostServer);
				PortS.setText(""+login.PortServer);
				PortC.setText(""+login.PortClient);
				Remember.setState(login.check);
			} catch(Exception e) { }

			R.add(IpServer); R.add(PortS); R.add(PortC);  R.add(Remember);

			// The checkbox writes straight into login.check, so the choice takes effect at once,
			// even if Update is never pressed.
			checkBox Eve = new checkBox();
			Remember.addItemListener(Eve);

			ButtonUpdate = new JButton("Update",iconEnter);
			ButtonClose = new JButton("Close",iconClose);

			jButtons.add(ButtonUpdate);
			jButtons.add(ButtonClose);

			ButtonHandler view = new ButtonHandler();

			ButtonUpdate.addActionListener(view);
			ButtonClose.addActionListener(view);

			jPanel.add(labelOptions,BorderLayout.PAGE_START);
			jPanel.add(L,BorderLayout.LINE_START);
			jPanel.add(R,BorderLayout.CENTER);
			jPanel.add(jButtons,BorderLayout.PAGE_END);

			jFrame.getContentPane().add(jPanel);
			jFrame.setTitle("OpenChat - Options");
			jFrame.setResizable(false);
			jFrame.setLocation(377,321);
			jFrame.setSize(270,135);
			jFrame.setVisible(true);
			jFrame.show();
			// As in NewUser, closing this window with the title-bar button ends the program.
			jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}
		public class checkBox implements ItemListener
		{
			public void itemStateChanged(ItemEvent e)
			{
				login.check = Remember.getState();
			}
		}
		public class ButtonHandler implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				if ( e.getActionCommand().equals("Update"))
				{
					login.HostServer = IpServer.getText();
					// Assignments run in order, so a non-numeric port throws after the host is
					// already updated, and the dialog stays open.
					login.PortServer = Integer.parseInt(PortS.getText());
					login.PortClient = Integer.parseInt(PortC.getText());
					// The new values are held only in the login window; they reach config.opc when
					// WriteFile runs after the next successful login.
					JOptionPane.showMessageDialog(null,"Config wrote ! ( config.opc )"); login.setVisible(true); jFrame.dispose();
				}

				if ( e.getActionCommand().equals("Close")) { login.setVisible(true); jFrame.dispose(); }
			}
		}
	}

	/**
	 * Overwrites the file (append is false) and ends the text with CR LF; I/O and security errors
	 * are printed, not rethrown.
	 */
	public void WriteFile(String Valor)
	{
		try
		{
			File arquivo = new File("openchat/client/config.opc");
			FileWriter fw = new FileWriter(arquivo,false);
			BufferedWriter out = new BufferedWriter(fw);

			out.write(Valor);
			out.write('\r');
			out.write('\n');

			out.close();
		} catch(IOException e) { System.out.println("Error: "+e.getMessage());}
		catch(SecurityException e) { System.out.println("Error: "+e.getMessage());}
	} //Writefile
	
	/**
	 * Returns true only when all four lines were read and parsed. A missing file gives an
	 * IOException that is printed and returns false. A non-numeric or missing number line throws
	 * NumberFormatException, which passes to the caller.
	 */
	public boolean ReadFile()
	{
		boolean status=false;
		try
		{
			File arquivo = new File("openchat/client/config.opc");
			FileReader fr = new FileReader(arquivo);
			BufferedReader in = new BufferedReader(fr);
			HostServer = in.readLine();
			PortServer = Integer.parseInt(in.readLine());
			PortClient = Integer.parseInt(in.readLine());
			LastId     = Integer.parseInt(in.readLine());
			status = true;
			in.close();
		} catch(IOException erro) { System.out.println("Error :"+erro.getMessage());}
		return status;
	} //ReadFile
}
