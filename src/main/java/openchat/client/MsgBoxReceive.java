/*
 * Shows messages received from one sender, one at a time, in a read-only window. The constructor
 * stores a single string holding all messages joined by the Token. run builds the window, and
 * ReadMessage splits that string the first time it is called, then returns each message from an
 * iterator. The Next button's label carries the count of unread messages, and the listener matches
 * clicks against that same label, so Amount and the label must change together.
 */
package openchat.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MsgBoxReceive extends Thread{

        private JPanel jPanel, jTop, jButtons;
	private JTextArea jTextArea;
	private JButton ButtonNext, ButtonClose;
	private JLabel LabelStatus;
	private JFrame jFrame;
	
        private Iterator<String> Messages;

	private String Message, IpFrom, LoginFrom, Token="###";
	private int IdFrom, Amount=0;
	static ImageIcon iconNext   = new ImageIcon("openchat/client/icons/gnomeicu-ok.png");
	static ImageIcon iconClose   = new ImageIcon("openchat/client/icons/gnomeicu-cancel.png");

        public MsgBoxReceive(int IdFrom, String LoginFrom, String IpFrom, String Message){
		this.IdFrom = IdFrom;
		this.LoginFrom = LoginFrom;
		this.Message= Message;
		this.IpFrom = IpFrom;
	}

        public void run(){
                jFrame = new JFrame();
		jFrame.setTitle(LoginFrom + " - OpenChat");	
                jPanel = new JPanel(new BorderLayout(0, 0));
                jTop = new JPanel(new GridLayout(2,1));
                jButtons = new JPanel(new GridLayout(1,2));
                // The Next button gets its text only in ReadMessage, so it must be created before
                // the text area below asks for the first message.
                ButtonNext= new JButton(iconNext);
                ButtonClose = new JButton("Close", iconClose);
		jTextArea = new JTextArea(ReadMessage(), 5, 20);
		jTextArea.setEditable(false);
		jTextArea.setBackground(Color.LIGHT_GRAY); 
                LabelStatus = new JLabel(" Message from "+LoginFrom +"     Id: " + IdFrom + "     Ip Address: " +IpFrom);
                jTop.add(LabelStatus);

                jButtons.add(ButtonNext);
                jButtons.add(ButtonClose);
                ButtonHandler Buttons= new ButtonHandler();
                ButtonNext.addActionListener(Buttons);
                ButtonClose.addActionListener(Buttons);

                jPanel.add(jTop, BorderLayout.PAGE_START);
                jPanel.add(new JScrollPane(jTextArea), BorderLayout.CENTER);
                jPanel.add(jButtons, BorderLayout.PAGE_END);

                jFrame.getContentPane().add(jPanel);
                jFrame.setLocation(300, 300);
                jFrame.setSize(400, 200);
                jFrame.setVisible(true);
                jFrame.show();
        }

        private String ReadMessage(){
		// Amount counts the messages not yet shown. Zero here means the messages are split for the
		// first time. For example, three messages give three tokens, so Amount becomes 2 and the
		// label reads "Next - 2".
		if(Amount == 0){
			// split treats Token as a pattern in which '#' is literal and drops trailing empty
			// strings: "a###b###" gives two messages, while an empty Message gives one empty
			// message.
			List<String> AllMessages= Arrays.asList(Message.split(Token));
			Messages= AllMessages.iterator();
			Amount= AllMessages.size();
			Amount--;
			if(Amount == 0){
				ButtonNext.setVisible(false);
			}
			else
				ButtonNext.setText("Next - " + Amount);
		}
       	       	return(Messages.next());
        }

        private class ButtonHandler implements ActionListener{
                public void actionPerformed(ActionEvent event){
                        // A button without an explicit action command reports its text, so this
                        // compares against the current label. From "Next - 2", a click shows the
                        // second message and relabels the button "Next - 1"; the next click shows
                        // the third and hides the button.
                        if(event.getActionCommand().equals("Next - " + Amount) ){
				if(Amount > 0){
					jTextArea.setText(ReadMessage());
					// Amount is reduced after reading, so ReadMessage never splits the messages again
					// partway through them.
					Amount--;
					if(Amount == 0)
						ButtonNext.setVisible(false);
					else
						ButtonNext.setText("Next - " + Amount);	
				}
                        	else
					ButtonNext.setVisible(false);
			}	
                        if(event.getActionCommand().equals("Close"))
                                jFrame.dispose();


                }
	}
}
