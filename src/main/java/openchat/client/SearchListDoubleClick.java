/*
 * On a double click in the search window's Id list, works out which row was clicked with
 * locationToIndex and prints that index to standard output.
 */
package openchat.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SearchListDoubleClick extends MouseAdapter{
	
    private final ClientMain.SearchUsers searchUsers;

    SearchListDoubleClick(ClientMain.SearchUsers s) {
        super();
        searchUsers=s;
    }
    
    public void mouseClicked(MouseEvent e){
        if (e.getClickCount()==2){
            int index=searchUsers.ListId.locationToIndex(e.getPoint());
            System.out.println("Double clicked on Item "+index);
        }
    }

}
