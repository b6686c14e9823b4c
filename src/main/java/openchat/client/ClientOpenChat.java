/*
 * Opens the login window and makes closing it end the program; if anything throws while doing so,
 * it shows an error dialog, prints the exception message and exits.
 */
package openchat.client;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ClientOpenChat {
	
	private int UserId;
	private String UserPassword;
	private String HostServer;
	private int PortServer, PortClient;

	//Open the login window
        public ClientOpenChat() {
		try{
			//Create our UserLogin instance
			UserLogin frame = new UserLogin();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		}catch(Exception e){
			JOptionPane.showMessageDialog(null,"Error in create the local Client, change the Port: [ 127.0.0.1 : " + PortClient + " ]");
			System.out.println(e.getMessage());
			System.exit(0);
		}
        }
}
