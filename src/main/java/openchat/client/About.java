/*
 * Shows a fixed About window. A read-only text block and an image sit side by side in a flow
 * panel, with a title label above and a Close button below. The window's own close control does
 * nothing, so the Close button, handled by the inner listener, is the only way to dismiss it.
 */
package openchat.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class  About {
	
	private JFrame jFrame = new JFrame();
	private JPanel jPanel = new JPanel(new BorderLayout());
 	private JPanel jAbout = new JPanel(new FlowLayout());
	private JButton ButtonOk;
	private JTextArea textAbout=new JTextArea("\n"+
                        "\n"+
                        "OpenChat version 0.1b   \n"+
                        "\n"+
                        " Author: Jane Doe  \n"+
                        "\n"+
                        " http://www.project.example  \n"+
                        " contact@project.example"+
                        "\n\n Gnu Public License (GPL)"+
                        "\n \n \n ");
	private JLabel labelAbout;
	private JLabel labelOpenChat;

	/**
	 * Both icons load from relative file paths when the class is first used, so a missing file
	 * gives an empty icon rather than an error.
	 */
	static ImageIcon iconLinux= new ImageIcon("icons/linux.jpg");
        static ImageIcon iconClose   = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");

        public About(){

		// Components Area
		textAbout.setEditable(false);
		textAbout.setAlignmentX(JTextArea.CENTER_ALIGNMENT);
		textAbout.setBackground(Color.LIGHT_GRAY);
		labelOpenChat = new JLabel("OpenChat", JLabel.CENTER);

		labelAbout= new JLabel(iconLinux);
		ButtonOk = new JButton("Close",iconClose);

		// Add Components Area
		jAbout.add(textAbout);
		jAbout.add(labelAbout);
		jPanel.add(labelOpenChat, BorderLayout.PAGE_START);
		jPanel.add(jAbout,BorderLayout.CENTER);
		jPanel.add(ButtonOk,BorderLayout.PAGE_END);

		//Event Area
		ButtonHandler Buttons= new ButtonHandler();
		ButtonOk.addActionListener(Buttons);

		//Set Up
		jFrame.getContentPane().add(jPanel);
		jFrame.setTitle("About - OpenChat");
		jFrame.setResizable(true);
		jFrame.setLocation(312, 289);
		jFrame.setSize(300,300);
		jFrame.setVisible(true);
		jFrame.show();
		// This is set after the frame is shown; with DO_NOTHING_ON_CLOSE the title-bar close
		// control is ignored.
		jFrame.setDefaultCloseOperation(jFrame.DO_NOTHING_ON_CLOSE);	
	}

	class ButtonHandler implements ActionListener{
		public void actionPerformed(ActionEvent event){
			// A button's action command defaults to its text, so renaming the button away from
			// "Close" stops this match.
			if(event.getActionCommand().equals("Close"))
				 jFrame.dispose();
		}
	}
}
