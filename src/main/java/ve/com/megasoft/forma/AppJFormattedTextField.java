package ve.com.megasoft.forma;

import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFormattedTextField;

/**
 * Cuando se hace focus o Click al mouse el caret se va a la posicion
 * inicial, independientemente de donde este. Para resolver esto
 * se le agrega este JFormattedTextField.
 */
public class AppJFormattedTextField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;

	public AppJFormattedTextField(){
		super();
		keyPressedListener();
	}
	
	private void keyPressedListener() {
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				int key = evt.getKeyCode();
				// Enter behaves like Tab and moves focus to the next component.
				if (key == KeyEvent.VK_ENTER) {
					transferFocus(); //Enter key
				}
			}
		});
	}
	
	protected void processFocusEvent(FocusEvent evt) {
		super.processFocusEvent(evt);
		
		if(evt.getID() == FocusEvent.FOCUS_GAINED){
			// The caret goes to the end of the trimmed text and the selection runs back to 0, so
			// typing replaces the whole value. For "1.500" the selection spans 5 to 0.
			setCaretPosition(getText().trim().length());
			moveCaretPosition(0);
		} else{
			// Any other focus event clears the selection.
			select(0,0);
		}
	}
	
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);

		if (e.getID() == MouseEvent.MOUSE_CLICKED) {  
			// Clicking into a blank field places the caret at the start.
			if(getText().trim().length()==0) setCaretPosition(0);
		}
	}

}
