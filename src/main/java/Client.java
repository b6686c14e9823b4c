/*
 * Starts the client by creating ClientOpenChat, which opens the login window.
 */
import openchat.client.ClientOpenChat;

class Client {

	public static void main(String[] args){
            new ClientOpenChat();
        }
}
