/*
 * A small modal dialog and an unrelated path-printing main. In the dialog, clicking Ok or pressing
 * a key while the button has focus increments the shared counter c, sleeps 10 ms on the event
 * thread and prints the count; a key press also prints three heap figures in kilobytes. main never
 * builds the dialog: it prints the absolute path of VposRoot.tmp in the working directory, the
 * part of that path before its last separator, and this class's code source location, then deletes
 * the file if it exists.
 */
package ve.com.megasoft.universal.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ve.com.megasoft.universal.error.VposUniversalException;

public class Test extends JDialog
{
	/**
	 * Shared by both listeners; both run on the event thread, so the increments never interleave.
	 */
	private int c = 0;

	public Test(JFrame parent)
	{
		// Modal, so showing the dialog blocks input to the parent frame until it closes.
		super(parent, "About Dialog", true);
		Box b = Box.createVerticalBox();
		b.add(Box.createGlue());
		b.add(new JLabel("Java source code, product and article"));
		b.add(new JLabel("By Java source and support"));
		b.add(new JLabel("At www.java2s.com"));
		b.add(Box.createGlue());
		// The content pane uses BorderLayout by default, and "Center" and "South" are its region
		// names.
		getContentPane().add(b, "Center");
		JPanel p2 = new JPanel();
		JButton ok = new JButton("Ok");
		p2.add(ok);
		getContentPane().add(p2, "South");
		setSize(250, 150);
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				try
				{
					c = c + 1;
					Thread.sleep(10);
					System.out.println("Wake up!! " + c);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});
		ok.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent keyEvent)
			{
			}

			public void keyReleased(KeyEvent keyEvent)
			{
			}

			public void keyPressed(KeyEvent keyEvent)
			{
				try
				{System.out.println("Memoria Utilizada Heap: " + Runtime.getRuntime().totalMemory() / 1024L + "K");
					// Dividing bytes by 1024 gives whole kilobytes, truncated: 262144000 bytes
					// prints as 256000K.
					System.out.println("Memoria Maxima Disponible del Heap: " + Runtime.getRuntime().maxMemory() / 1024L + "K");
					System.out.println("Memoria Disponible Heap: " + Runtime.getRuntime().freeMemory() / 1024L + "K");
					c = c + 1;
					Thread.sleep(10);
					System.out.println("Wake up!! " + c);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public static void main(String[] args) throws VposUniversalException, IOException
	{
		
		// Creating the File only builds a path from the name; nothing is written to disk here.
		File aux = new File("VposRoot.tmp");

		String absolutePathOfFirstFile = aux.getAbsolutePath();

		absolutePathOfFirstFile.substring(0, absolutePathOfFirstFile.lastIndexOf(File.separator));

		System.out.println(" The absolute path in first form is "+ absolutePathOfFirstFile);
// This takes the part before the last separator of the platform.
System.out.println(absolutePathOfFirstFile.substring(0, absolutePathOfFirstFile.lastIndexOf(File.separator)));
		// The location is the directory or archive this class was loaded from, given as a URL
		// path.
		System.out.println(Test.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		aux.delete();
	}
}
