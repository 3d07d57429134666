/*
 * Opens a Swing window that edits the static boolean and double parameter maps of
 * GeneticAlgorithm. The constructor loads both maps into check boxes and text fields, each tied to
 * its map key, and shows the window at once. OK writes the booleans and then the doubles back into
 * the maps, applies each map through GeneticAlgorithm and closes the window. Cancel closes the
 * window without writing anything.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class ParameterFrame {
	public JFrame frame;
	public JPanel booleanPanel = new JPanel();
	public JPanel doublePanel;
	public ArrayList<JCheckBox> checkBoxes;
	public ArrayList<JTextField> textFields;
	public JButton ok, cancel;

	public ParameterFrame() {
		booleanPanel.setLayout(new BoxLayout(booleanPanel, BoxLayout.PAGE_AXIS));
		booleanPanel.setBorder(BorderFactory
				.createTitledBorder("Boolean Parameters"));
		readBooleanParameter();

		doublePanel = new JPanel();
		// Two columns, so each row pairs a key label with its text field.
		doublePanel.setLayout(new GridLayout(0, 2));
		doublePanel.setBorder(BorderFactory
				.createTitledBorder("Algorithm Parameters"));
		readDoubleParameter();

		ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Booleans are saved first. If a double field fails to parse, the exception
				// escapes here: the booleans are already applied and the window stays open.
				writeBooleanParameter();
				writeDoubleParameter();
				frame.dispose();
			}
		});
		cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
			}
		});

		frame = new JFrame("Parameter");
		frame.setLayout(new FlowLayout());
		frame.add(booleanPanel);
		frame.add(doublePanel);
		frame.add(ok);
		frame.add(cancel);
		frame.setPreferredSize(new Dimension(400, 600));
		frame.pack();
		frame.setVisible(true);
	}

	public void readBooleanParameter() {
		// Called before the map is read; the boxes follow the key set's iteration order.
		GeneticAlgorithm.initBooleanParameter();
		Set<String> keys = GeneticAlgorithm.booleanParameter.keySet();
		checkBoxes = new ArrayList<JCheckBox>();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			Boolean b = GeneticAlgorithm.booleanParameter.get(key);
			// The box text is the map key, and writeBooleanParameter uses it to write the value
			// back.
			checkBoxes.add(new JCheckBox(key, b));
			booleanPanel.add(checkBoxes.get(checkBoxes.size() - 1));
		}
	}

	public void writeBooleanParameter() {
		for (JCheckBox checkBox : checkBoxes) {
			GeneticAlgorithm.booleanParameter.put(checkBox.getText(),
					new Boolean(checkBox.isSelected()));
		}
		// Applies the updated map through GeneticAlgorithm once every box has been written.
		GeneticAlgorithm.setBooleanParameter();
	}

	public void readDoubleParameter() {
		GeneticAlgorithm.initDoubleParameter();
		Set<String> keys = GeneticAlgorithm.doubleParameter.keySet();
		textFields = new ArrayList<JTextField>();
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			Double d = GeneticAlgorithm.doubleParameter.get(key);
			JTextField temp = new JTextField();
			temp.setText("" + d);
			// The component name carries the key for writeDoubleParameter, since the label is a
			// separate component.
			temp.setName(key);
			textFields.add(temp);

			doublePanel.add(new JLabel(key));
			doublePanel.add(temp);
		}
	}

	public void writeDoubleParameter() {
		for (JTextField textField : textFields) {
			// Text that is not a number makes parseDouble throw NumberFormatException. Entries
			// written before it are already in the map, but setDoubleParameter is not reached.
			GeneticAlgorithm.doubleParameter.put(textField.getName(),
					Double.parseDouble(textField.getText()));
		}
		GeneticAlgorithm.setDoubleParameter();
	}

}
