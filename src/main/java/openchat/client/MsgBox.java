/*
 * Lets the user write one message to a single recipient and send it to the server. The constructor
 * only stores the server address and the ids; run, on its own thread, builds the compose window.
 * The button listener calls SendMessage, which opens its own connection for each attempt. A failed
 * send keeps the window open and editable for another try, while any other reply closes it.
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MsgBox extends Thread{
	
	private JLabel LabelStatus;
	private JButton ButtonSend, ButtonCancel;
	private JPanel jPanel, jTop, jButtons;
	private JFrame jFrame;
	private JTextArea textArea;

	private String IpTo, LoginTo, HostServer, Token="###";
	private int IdFrom, IdTo, PortServer;
	static ImageIcon iconSend   = new ImageIcon("openchat/client/icons/gnomeicu-ok.png");
	static ImageIcon iconCancel = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");	

	public MsgBox(String HostServer, int PortServer, int IdFrom, Object IdTo, Object LoginTo, Object IpTo){
		this.HostServer = HostServer;
		this.PortServer = PortServer;
		this.IdFrom = IdFrom;
		// IdTo may arrive as any object; it is turned into its string form and parsed, so a value
		// whose text is not an integer throws here.
		this.IdTo = Integer.parseInt(""+IdTo);
		// String concatenation turns a null login or IP into the text "null" rather than failing.
		this.LoginTo = ""+LoginTo;
		this.IpTo = ""+IpTo;
	}

	public void run(){
		
		jFrame = new JFrame();
		jFrame.setTitle(LoginTo + " - OpenChat");
		jPanel = new JPanel(new BorderLayout(0,0));
		jTop = new JPanel(new GridLayout(2,1));
		jButtons = new JPanel(new GridLayout(1,2));
		ButtonSend = new JButton("Send", iconSend);
		ButtonCancel= new JButton("Cancel", iconCancel);
		LabelStatus = new JLabel(" Message to "+LoginTo +"     Id: " + IdTo + "     Ip Address: " +IpTo);
		textArea = new JTextArea(5,20);
		jTop.add(LabelStatus);
		jButtons.add(ButtonSend);
		jButtons.add(ButtonCancel);
		ButtonHandler Buttons= new ButtonHandler();
		ButtonSend.addActionListener(Buttons);
		ButtonCancel.addActionListener(Buttons);
		
		jPanel.add(jTop, BorderLayout.PAGE_START);
		jPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		jPanel.add(jButtons, BorderLayout.PAGE_END);

		jFrame.getContentPane().add(jPanel);
		jFrame.setLocation(300,300);
		jFrame.setSize(400,200);
		jFrame.setVisible(true);
		jFrame.show();

	
	}
	
	public class ButtonHandler implements ActionListener{
        	public void actionPerformed(ActionEvent event){
       			// Empty text makes Send do nothing. During a send the text area is locked so the
       			// text can't change, and it is unlocked again only when the reply is "false".
       			if(event.getActionCommand().equals("Send"))
				if(textArea.getText().length() != 0){
					textArea.setEditable(false);
					if(SendMessage().equals("false")){
						JOptionPane.showMessageDialog(null,"Message not send.\n\n");
						textArea.setEditable(true);
					}
					else
						jFrame.dispose();
				}

			// Cancel first unlocks a locked text area and closes the window only when the area is
			// already editable, so from a locked state it takes two clicks.
			if(event.getActionCommand().equals("Cancel"))
				if(!textArea.isEditable())
					textArea.setEditable(true);
				else
					jFrame.dispose();
		}
        }

	/**
	 * Returns the server's reply line, or "false" when none comes or after any exception. The
	 * header line carries sender and recipient ids, and the message text follows as the next line.
	 */
	public String SendMessage(){
		String resposta="false";
		try{
                	Socket socket= new Socket(HostServer, PortServer);
                	BufferedReader input= new BufferedReader(new InputStreamReader(socket.getInputStream()));
        	        PrintWriter output= new PrintWriter (new OutputStreamWriter(socket.getOutputStream()));

			// The header ends with a trailing Token. println then sends the text as the following
			// line, so text with line breaks goes out as several lines.
			output.println("SendMessage"+Token+IdFrom+Token+IdTo+Token);
			output.flush();
			output.println(textArea.getText());	
			output.flush();
			// readLine blocks until the server sends a line or closes the connection.
			resposta= input.readLine();
			if(resposta == null) resposta="false";
			socket.close();
			input.close();
			output.close();
		}catch(Exception erro){
			JOptionPane.showMessageDialog(null,"Error send message.\n\n"+erro.getMessage());
			resposta="false";
		}
		return(resposta);
	}	

}
