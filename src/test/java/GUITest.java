/*
 * Drives the Swing window and the parameter dialog through their real components, reading private
 * ones by reflection. The window helper builds a GUI and runs its private initialize, and field
 * reads any private field of it; JobTest uses both. Tests change static settings of
 * GeneticAlgorithm and the test-function domains, and closeWindows puts them back after each test
 * so no test sees another's choices.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jfree.chart.JFreeChart;
import org.junit.After;
import org.junit.Test;

/**
 * The window, the parameter dialog and the checks on what the user types; these need a screen
 * (Xvfb in CI).
 */
public class GUITest {

	/**
	 * Disposes every frame and restores each static flag, rate and domain a test may change, back
	 * to the values the other tests start from.
	 */
	@After
	public void closeWindows() {
		for (Frame frame : Frame.getFrames())
			frame.dispose();
		GeneticAlgorithm.LOG_RESULT = false;
		GeneticAlgorithm.PRINT_GRAPH = false;
		GeneticAlgorithm.USE_DEFAULT_SEED = false;
		GeneticAlgorithm.STEP_ALGORITHM = false;
		GeneticAlgorithm.SHOW_DIVERSITY = true;
		GeneticAlgorithm.INITIAL_MUTAION_RATE = 0.2;
		GeneticAlgorithm.INITIAL_CROSSOVER_RATE = 0.8;
		SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{0, 1.00};
		MultiObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN = new double[]{0, 1};
	}

	@Test
	public void mainOpensTheWindow() {
		GUI.main(new String[0]);
		boolean shown = false;
		for (Frame frame : Frame.getFrames())
			shown |= frame.isVisible() && frame.getTitle().equals("Evolutionary Algorithm");
		assertTrue(shown);
	}

	@Test
	public void parameterOkWritesBackAndCancelLeaves() {
		ParameterFrame parameters = new ParameterFrame();
		// Ticks every box but Show diversity and types 0.05 for the mutation rate and 0.6
		// elsewhere, so each setting differs from what closeWindows restores.
		for (JCheckBox box : parameters.checkBoxes)
			box.setSelected(!box.getText().equals("Show diversity"));
		for (JTextField field : parameters.textFields)
			field.setText(field.getName().equals("Mutation Rate") ? "0.05" : "0.6");
		parameters.ok.doClick();
		assertTrue(GeneticAlgorithm.LOG_RESULT && GeneticAlgorithm.PRINT_GRAPH && GeneticAlgorithm.USE_DEFAULT_SEED
				&& GeneticAlgorithm.STEP_ALGORITHM && !GeneticAlgorithm.SHOW_DIVERSITY);
		assertEquals(0.05, GeneticAlgorithm.INITIAL_MUTAION_RATE, 0);
		assertEquals(0.6, GeneticAlgorithm.INITIAL_CROSSOVER_RATE, 0);

		parameters = new ParameterFrame();
		for (JCheckBox box : parameters.checkBoxes)
			box.setSelected(false);
		for (JTextField field : parameters.textFields)
			field.setText("0.9");
		// Cancel must write nothing back. The flags and the rate keep the values that the first
		// dialog's OK stored, not the cleared boxes or 0.9.
		parameters.cancel.doClick();
		assertTrue(GeneticAlgorithm.LOG_RESULT && GeneticAlgorithm.STEP_ALGORITHM);
		assertEquals(0.05, GeneticAlgorithm.INITIAL_MUTAION_RATE, 0);
	}

	@Test
	public void showDiversityAppliesToTheNextChart() throws Exception {
		GUI gui = window();
		((JList<?>) field(gui, "combinatorialFunctionList")).setSelectedIndex(1);
		// The flag is read when setGeneticAlgorithm builds the chart, so turning it off first must
		// leave the chart's second dataset null.
		GeneticAlgorithm.SHOW_DIVERSITY = false;
		gui.setGeneticAlgorithm();
		Field chart = Display.class.getDeclaredField("chart");
		chart.setAccessible(true);
		assertNull(((JFreeChart) chart.get(field(gui, "display"))).getXYPlot().getDataset(1));
	}

	@Test
	public void clickOnTheLineChartLeavesItsZoom() throws Exception {
		Display display = field(window(), "display");
		Field label = Display.class.getDeclaredField("lblChart");
		label.setAccessible(true);
		JLabel chart = (JLabel) label.get(display);
		// A single click at the label's origin must leave automatic zoom switched on.
		chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		assertTrue(display.autoZoom);
	}

	@Test
	public void badInputTurnsRedAndStartsNothing() throws Exception {
		GUI gui = window();
		JButton start = field(gui, "startButton");

		// chromosome size that is not a number
		JTextField chromosome = field(gui, "chromosomeSizeTF");
		chromosome.setText("ten");
		start.doClick();
		// A chromosome size that is not a number stops Start before any thread is made, and the
		// button keeps its label.
		assertNull(((GeneticAlgorithm<?>) field(gui, "ga")).t);
		assertEquals("Start", start.getText());
		chromosome.setText("3");

		((JRadioButton) field(gui, "realCodedRB")).setSelected(true);
		JTextField function = field(gui, "functionS1TF");
		JTextField lower = field(gui, "xLowerTF");
		JTextField upper = field(gui, "xUpperTF");
		function.setText("x*");
		// A comma in place of a decimal point is rejected. Both faulty fields turn red, while the
		// valid upper bound stays black.
		lower.setText("-1,5");
		start.doClick();
		assertEquals(Color.RED, function.getForeground());
		assertEquals(Color.RED, lower.getForeground());
		assertEquals(Color.BLACK, upper.getForeground());
		assertEquals("Start", start.getText());
		assertFalse((Boolean) field(gui, "running"));

		// an edit clears the red
		function.setText("x*x");
		assertEquals(Color.BLACK, function.getForeground());
	}

	static GUI window() throws Exception {
		GUI gui = new GUI();
		// initialize is private, so it is called through reflection to get a fully built window
		// without going through main.
		Method initialize = GUI.class.getDeclaredMethod("initialize");
		initialize.setAccessible(true);
		initialize.invoke(gui);
		return gui;
	}

	@SuppressWarnings("unchecked")
	static <T> T field(GUI gui, String name) throws Exception {
		// Looks the field up on GUI itself, so only fields declared there are found. The unchecked
		// cast lets the caller choose the type, and a wrong type fails where the value is
		// assigned.
		Field field = GUI.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(gui);
	}
}
