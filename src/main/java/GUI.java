/*
 * Builds the Swing window that configures and runs the genetic algorithms, and can instead run a
 * batch of repeated experiments without any window. Radio buttons choose single or multiple
 * objectives and bit-string or real-coded encoding; their listeners switch the cards of
 * functionPanel and call setDefaultParameter, which rebuilds the algorithm to refill the parameter
 * fields with its defaults. The Start button rebuilds the algorithm once more from the current
 * fields, starts it, and locks the controls until it is stopped. The pause and step buttons change
 * the STEP flag and stepNum counter of the algorithm held in ga. startBackgroundExperiment uses
 * the shared gaList to keep at most two runs queued at once.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GUI {
	
	private static final int screenDevice = 0;// Variable for choosing display device
	private final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	private final GraphicsDevice[] gs = ge.getScreenDevices();
	/**
	 * Index 0 picks the first entry of getScreenDevices; the window is created on this
	 * configuration, and its bounds give screenSize.
	 */
	private final GraphicsConfiguration gc = gs[screenDevice].getDefaultConfiguration();
	
	final private Dimension screenSize = new Dimension(gc.getBounds().width, gc.getBounds().height);
	final private int controlHeight = 220;
	final private int graphWidthOffset = 200;// Width offset for making a decent window
	final private int graphHeigtOffset = 120;// Height offset for making a decent window
	final private int graphWidth = 800;// Width limitation of the Display
	/**
	 * The window is held to 900 pixels, or the screen height less 50 if that is smaller, and the
	 * control area and offset are then taken away. On a 1080 pixel screen this is min(900, 1030) -
	 * 220 - 120 = 560; on a 768 pixel screen it is 718 - 340 = 378.
	 */
	final private int graphHeight = Math.min(900, screenSize.height - 50) - controlHeight - graphHeigtOffset;// Height limitation of the Display

	/**
	 * Shared by every instance; startBackgroundExperiment adds each run it starts to the front and
	 * waits on this list as its lock.
	 */
	public static LinkedList<GeneticAlgorithm<?>> gaList = new LinkedList<GeneticAlgorithm<?>>();
	
	/**
	 * Set and cleared only by the Start button; it decides whether the next press stops the
	 * current run or builds and starts a new one.
	 */
	private boolean running = false;
	/**
	 * Replaced by every call to setGeneticAlgorithm, so a change to any setting also drops the
	 * previous, unstarted instance.
	 */
	private GeneticAlgorithm<?> ga;
	private Display display;

	private ExcelHandler excelHandler;
	private JScrollPane scrollPane;
	
	// Setting panel and it's components
	private JFrame frame;
	
	private JMenuBar menuBar;
	private JMenu menu;
	private JMenuItem menuItem;
	
	private JPanel controlPanel;
	private JPanel objectiveTypePanel;
	private JPanel encodingTypePanel;
	private JPanel functionPanel;
	private JPanel combinatorialPanel;
	private JPanel singlePanel;
	private JPanel multiPanel;
	private JPanel variableRangePanel;
	private JPanel parameterPanel;
	private JPanel sequencePanel;
	
	private JRadioButton singleRB;
	private JRadioButton multiRB;
	private JRadioButton bitStringRB;
	private JRadioButton realCodedRB;
	private JButton startButton;
	private JButton pauseButton;
	private JButton stepButton;
	private JTextField chromosomeSizeTF;
	private JTextField populationSizeTF;
	private JTextField generationSizeTF;
	private JTextField functionS1TF;
	private JTextField functionM1TF;
	private JTextField functionM2TF;
	private JTextField xLowerTF;
	private JTextField xUpperTF;
	private JLabel chromosomeSizeL;
	private JLabel populationSizeL;
	private JLabel generationSizeL;
	private JLabel function1L;
	private JLabel function2L;
	private JLabel xL;
	
	private JList<String> combinatorialFunctionList;
	private JList<String> singleFunctionList;
	private JList<String> multiFunctionList;
	
	// Constant for GUI
	private int componentMaxHeight = 150;
	/**
	 * 150 + 40 = 190; the objective panel is given a third of that, 63 with integer division.
	 */
	private int subPanelHeight = componentMaxHeight + 40;
	private Dimension objectivePanelDimension = new Dimension(200, subPanelHeight / 3);
	private Dimension functionSTFDimension = new Dimension(200, 25);
	private Dimension functionMTFDimension = new Dimension(200, 25);
	private Dimension domainTFDimension = new Dimension(70, 20);
	private Dimension subFunctionPanelDimension = new Dimension(300, subPanelHeight);
	private Dimension realValueFunctionListDimension = new Dimension(70, componentMaxHeight);
	
	// Setup GUI
	private void initialize() {
		frame = new JFrame("Evolutionary Algorithm", gc);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		excelHandler = new ExcelHandler();
		// The display is given the computed graph size and shares the ExcelHandler created just
		// above.
		display = new Display(graphWidth, graphHeight, excelHandler);
		scrollPane = new JScrollPane(display);
		// The scroll pane is taller than the graph by the height offset, so the window still fits
		// when the graph grows.
		scrollPane.setPreferredSize(new Dimension(1000, graphHeight + graphHeigtOffset));

		// Initialize
		// Panel
		functionPanel = new JPanel();
		functionPanel.setOpaque(true);
		functionPanel.setLayout(new CardLayout());
		
		// Radio Buttons
		bitStringRB = new JRadioButton("Bit-String");
		// The listener does not check e.getStateChange(), so it runs when the button is deselected
		// as well as when it is selected; when both encoding listeners run, the card and range
		// panel set by the later one remain.
		bitStringRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CardLayout cardLayout = (CardLayout) functionPanel.getLayout();
				cardLayout.show(functionPanel, "COMBINATORIAL");
				variableRangePanel.setVisible(false);
				setDefaultParameter();
			}
		});
		
		realCodedRB = new JRadioButton("Real-Coded");
		realCodedRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				CardLayout cardLayout = (CardLayout) functionPanel.getLayout();
				cardLayout.show(functionPanel, "SINGLE");
				variableRangePanel.setVisible(true);
				setDefaultParameter();
			}
		});
		
		ButtonGroup encodingGroup = new ButtonGroup();
		encodingGroup.add(bitStringRB);
		encodingGroup.add(realCodedRB);

		// Radio Button Group for choosing objective type (Single or Multi Objective)
		// Selecting multiple objectives forces real-coded encoding

		singleRB = new JRadioButton("Single");
		// Switching back to Single re-enables both encoding buttons, which the Multiple listener
		// disables, then shows the card that matches whichever encoding is still selected.
		singleRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				bitStringRB.setEnabled(true);
				realCodedRB.setEnabled(true);
				CardLayout cardLayout = (CardLayout) functionPanel.getLayout();
				if (bitStringRB.isSelected()) {
					cardLayout.show(functionPanel, "COMBINATORIAL");
					variableRangePanel.setVisible(false);
				} else if (realCodedRB.isSelected()) {
					cardLayout.show(functionPanel, "SINGLE");
					variableRangePanel.setVisible(true);
				}
				setDefaultParameter();
			}
		});

		multiRB = new JRadioButton("Multiple");
		multiRB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Selecting real-coded first runs realCodedRB's own listener, which shows the
				// SINGLE card; the show call below then replaces it with MULTIPLE.
				realCodedRB.setSelected(true);
				bitStringRB.setEnabled(false);
				realCodedRB.setEnabled(false);
				CardLayout cardLayout = (CardLayout) functionPanel.getLayout();
				cardLayout.show(functionPanel, "MULTIPLE");
				variableRangePanel.setVisible(true);
				setDefaultParameter();
			}
		});

		ButtonGroup objectiveGroup = new ButtonGroup();
		objectiveGroup.add(singleRB);
		objectiveGroup.add(multiRB);

		// Label and Text Field
		parameterPanel = new JPanel();
		// Zero rows lets the grid add rows as needed, so each label and text field pair added
		// below forms one row of two columns.
		parameterPanel.setLayout(new GridLayout(0, 2));
		parameterPanel.setBorder(BorderFactory.createTitledBorder("Parameter"));
		chromosomeSizeL  = new JLabel("Chromosome: ");
		chromosomeSizeL.setHorizontalAlignment(SwingConstants.RIGHT);
		populationSizeL = new JLabel("Population: ");
		populationSizeL.setHorizontalAlignment(SwingConstants.RIGHT);
		generationSizeL = new JLabel("Generation: ");
		generationSizeL.setHorizontalAlignment(SwingConstants.RIGHT);
		
		chromosomeSizeTF = new JTextField();
		populationSizeTF = new JTextField();
		generationSizeTF = new JTextField();

		parameterPanel.add(chromosomeSizeL);
		parameterPanel.add(chromosomeSizeTF);
		parameterPanel.add(populationSizeL);
		parameterPanel.add(populationSizeTF);
		parameterPanel.add(generationSizeL);
		parameterPanel.add(generationSizeTF);

		// Panel for choosing combinatorial functions
		combinatorialPanel = new JPanel();
		combinatorialPanel.setBorder(BorderFactory.createTitledBorder("Single Objective"));
		combinatorialPanel.setPreferredSize(subFunctionPanelDimension);
		DefaultListModel<String> combinatorialFunctionListModel = new DefaultListModel<String>();
		combinatorialFunctionListModel.add(0, "Valley");
		combinatorialFunctionListModel.add(1, "ONE-MAX");
		combinatorialFunctionListModel.add(2, "Subsetsum");
		combinatorialFunctionListModel.add(3, "MMDP");
		combinatorialFunctionListModel.add(4, "P-PEAKS");
		combinatorialFunctionListModel.add(5, "COUNTSAT");
		combinatorialFunctionListModel.add(6, "QAP");
		combinatorialFunctionList = new JList<String>(combinatorialFunctionListModel);
		// Interval selection allows a run of entries, but getSelectedIndex returns only the first
		// one, so a single function is still chosen.
		combinatorialFunctionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// Preselecting entry 0 means the index read by setGeneticAlgorithm is never -1 at startup.
		combinatorialFunctionList.setSelectedIndex(0);
		combinatorialFunctionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setDefaultParameter();
			}
		});
		JScrollPane combinatorialFunctionListScroller = new JScrollPane(combinatorialFunctionList);
		combinatorialFunctionListScroller.setPreferredSize(new Dimension(170, componentMaxHeight));
		combinatorialPanel.add(combinatorialFunctionListScroller);
		
		// Panel for choosing single objective function
		singlePanel = new JPanel(new GridBagLayout());
		singlePanel.setBorder(BorderFactory.createTitledBorder("Single Objective"));
		singlePanel.setPreferredSize(subFunctionPanelDimension);
		DefaultListModel<String> singleFunctionListModel = new DefaultListModel<String>();
		// One entry per formula in FUNCTION_LIST_STRING, shown as Test1, Test2 and so on, so list
		// index i maps to formula i.
		for(int i = 0; i < SingleObjectiveTestFunction.FUNCTION_LIST_STRING.length; i++) {
			singleFunctionListModel.add(i, "Test"+(i+1));
		}
		singleFunctionList = new JList<String>(singleFunctionListModel);
		singleFunctionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		singleFunctionList.setSelectedIndex(0);
		singleFunctionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The selected formula text is copied into the editable field, which replaces any
				// earlier edit the user made.
				int index = singleFunctionList.getSelectedIndex();
				functionS1TF.setText(SingleObjectiveTestFunction.FUNCTION_LIST_STRING[index]);
				setDefaultParameter();
			}
		});
		JScrollPane singleFunctionListScroller = new JScrollPane(singleFunctionList);
		singleFunctionListScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		singleFunctionListScroller.setPreferredSize(realValueFunctionListDimension);
		function1L = new JLabel("Function 1");
		functionS1TF = new JTextField();
		functionS1TF.setPreferredSize(functionSTFDimension);
		functionS1TF.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Fills the field before the document listener is attached, so this first setText does not
		// trigger that listener.
		int index = singleFunctionList.getSelectedIndex();
		functionS1TF.setText(SingleObjectiveTestFunction.FUNCTION_LIST_STRING[index]);
		// setGeneticAlgorithm turns a field red when its text fails to parse; any insert or
		// removal turns it black again.
		functionS1TF.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {}
		    public void removeUpdate(DocumentEvent e) {
		        functionS1TF.setForeground(Color.BLACK);
		    }
		    public void insertUpdate(DocumentEvent e) {
		        functionS1TF.setForeground(Color.BLACK);
		    }
		});
		GridBagConstraints constraints = new GridBagConstraints();
		
		// The list occupies column 0 across four rows, with a right inset of 10 that separates it
		// from the label and field in column 1.
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 4;		
		constraints.insets = new Insets(0, 0, 0, 10);
		singlePanel.add(singleFunctionListScroller, constraints);
		
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridheight = 1;
		constraints.gridx++;
		singlePanel.add(function1L, constraints);
		constraints.gridy++;
		constraints.insets = new Insets(0, 0, 10, 0);
		// The bottom inset of 10 adds space below the text field.
		singlePanel.add(functionS1TF, constraints);
		
		// Panel for choosing multi-objective functions
		multiPanel = new JPanel(new GridBagLayout());
		multiPanel.setBorder(BorderFactory.createTitledBorder("Multiple Objective"));
		multiPanel.setPreferredSize(subFunctionPanelDimension);
		DefaultListModel<String> multiFunctionListModel = new DefaultListModel<String>();
		for(int i = 0; i < MultiObjectiveTestFunction.FUNCTION_LIST_STRING.length; i++) {
			multiFunctionListModel.add(i, "Test"+(i+1));
		}
		multiFunctionList = new JList<String>(multiFunctionListModel);
		multiFunctionList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		multiFunctionList.setSelectedIndex(0);
		multiFunctionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int index = multiFunctionList.getSelectedIndex();
				// Each multi-objective entry holds two formulas, copied into the two fields in
				// order.
				functionM1TF.setText(MultiObjectiveTestFunction.FUNCTION_LIST_STRING[index][0]);
				functionM2TF.setText(MultiObjectiveTestFunction.FUNCTION_LIST_STRING[index][1]);
				setDefaultParameter();
			}
		});
		JScrollPane multiFunctionListScroller = new JScrollPane(multiFunctionList);
		multiFunctionListScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		multiFunctionListScroller.setPreferredSize(realValueFunctionListDimension);
		// The local index is reused, now holding the multi-objective selection, which is 0 here
		// because of the preselection above.
		index = multiFunctionList.getSelectedIndex();
		// function1L is assigned a new label here; the single panel keeps the label it was given
		// earlier, since that object was already added to it.
		function1L = new JLabel("Function 1");
		function2L = new JLabel("Function 2");
		functionM1TF = new JTextField();
		functionM1TF.setPreferredSize(functionMTFDimension);
		functionM1TF.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		functionM1TF.setText(MultiObjectiveTestFunction.FUNCTION_LIST_STRING[index][0]);
		functionM1TF.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {}
		    public void removeUpdate(DocumentEvent e) {
		        functionM1TF.setForeground(Color.BLACK);
		    }
		    public void insertUpdate(DocumentEvent e) {
		        functionM1TF.setForeground(Color.BLACK);
		    }
		});
		functionM2TF = new JTextField();
		functionM2TF.setPreferredSize(functionMTFDimension);
		functionM2TF.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		functionM2TF.setText(MultiObjectiveTestFunction.FUNCTION_LIST_STRING[index][1]);
		functionM2TF.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {}
		    public void removeUpdate(DocumentEvent e) {
		        functionM2TF.setForeground(Color.BLACK);
		    }
		    public void insertUpdate(DocumentEvent e) {
		        functionM2TF.setForeground(Color.BLACK);
		    }
		});
		
		// Text Field for variable range
		variableRangePanel = new JPanel(new FlowLayout());
		variableRangePanel.setBorder(BorderFactory.createTitledBorder("Variable Range"));
		xL = new JLabel(" < x < ");
		// These starting bounds come from the first multi-objective entry; setVariableRange
		// overwrites them once the radio buttons are selected at the end of setup.
		xLowerTF = new JTextField(""+MultiObjectiveTestFunction.VARIABLE_DOMAIN[index][0]);
		xLowerTF.setPreferredSize(domainTFDimension);
		xLowerTF.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {}
		    public void removeUpdate(DocumentEvent e) {
		        xLowerTF.setForeground(Color.BLACK);
		    }
		    public void insertUpdate(DocumentEvent e) {
		        xLowerTF.setForeground(Color.BLACK);
		    }
		});
		xUpperTF = new JTextField(""+MultiObjectiveTestFunction.VARIABLE_DOMAIN[index][1]);
		xUpperTF.setPreferredSize(domainTFDimension);
		xUpperTF.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {}
		    public void removeUpdate(DocumentEvent e) {
		        xUpperTF.setForeground(Color.BLACK);
		    }
		    public void insertUpdate(DocumentEvent e) {
		        xUpperTF.setForeground(Color.BLACK);
		    }
		});
		variableRangePanel.add(xLowerTF);
		variableRangePanel.add(xL);
		variableRangePanel.add(xUpperTF);
		
		constraints = new GridBagConstraints();
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridheight = 4;		
		constraints.insets = new Insets(0, 0, 0, 10);
		// Same grid as the single panel, but column 1 holds two label and field pairs across rows
		// 0 to 3.
		multiPanel.add(multiFunctionListScroller, constraints);
		
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.gridheight = 1;
		constraints.gridx++;
		multiPanel.add(function1L, constraints);
		constraints.gridy++;
		constraints.insets = new Insets(0, 0, 10, 0);
		multiPanel.add(functionM1TF, constraints);
		constraints.gridy++;
		constraints.insets = new Insets(0, 0, 0, 0);
		multiPanel.add(function2L, constraints);
		constraints.gridy++;
		multiPanel.add(functionM2TF, constraints);
		
		// The names given here must match the strings passed to cardLayout.show in the radio
		// button listeners.
		functionPanel.add(combinatorialPanel, "COMBINATORIAL");
		functionPanel.add(singlePanel, "SINGLE");
		functionPanel.add(multiPanel, "MULTIPLE");
		
		// Panel for choosing single or multi-objective
		objectiveTypePanel = new JPanel();
		objectiveTypePanel.setPreferredSize(objectivePanelDimension);
		objectiveTypePanel.setBorder(BorderFactory.createTitledBorder("Objective"));
		objectiveTypePanel.add(singleRB);
		objectiveTypePanel.add(multiRB);

		// Panel for choosing encoding type
		encodingTypePanel = new JPanel();
		encodingTypePanel.setBorder(BorderFactory.createTitledBorder("Encoding"));
		encodingTypePanel.add(bitStringRB);
		encodingTypePanel.add(realCodedRB);
		
		startButton = new JButton("Start");
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {	
				if(running) {
					// Step mode is cleared before stopping, so the pause button shows "||" after
					// the label check at the end of this listener.
					ga.STEP = false;
					startButton.setText("Start");
					ga.stop();
					running = false;
					enablePanel();
				}else {
					try {
						// A new algorithm is built from the current controls, so edits made after
						// the last setDefaultParameter call are used.
						setGeneticAlgorithm();				
						// setParameter takes chromosome, generation, population in that order,
						// which differs from the order of the fields on screen.
						ga.setParameter(Integer.parseInt(chromosomeSizeTF.getText()),
										Integer.parseInt(generationSizeTF.getText()),
										Integer.parseInt(populationSizeTF.getText()) );
					}catch (Exception e) {
						// Any parse or build failure is printed and the listener returns, leaving
						// running false and the controls enabled.
						System.err.println(e);
						return;
					}			
					startButton.setText("Stop");				
					ga.start();
					running = true;
					disablePanel();
				}
				// The label shows "|>" while the algorithm is in step mode and "||" while it runs
				// freely.
				if(ga.STEP)
					pauseButton.setText("|>");
				else
					pauseButton.setText("||");
			}
		});
		
		// These calls come after every panel, list and field they touch exists, since they fire
		// listeners at once. With neither objective yet selected, setGeneticAlgorithm takes its
		// final else branch; selecting Single then shows COMBINATORIAL and builds the grid
		// algorithm, so ga is set before the pause and step buttons can be pressed.
		bitStringRB.setSelected(true);
		singleRB.setSelected(true);

		pauseButton = new JButton("||");
		pauseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Entering step mode only changes the label; leaving it also raises stepNum by one
				// before the flag flips.
				if(!ga.STEP)
					pauseButton.setText("|>");
				else {
					ga.stepNum++;
					pauseButton.setText("||");
				}
				ga.STEP = !ga.STEP;
			}
		});
		
		stepButton = new JButton(">>");
		stepButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Adds one to ga.stepNum, the same counter the pause button raises when it leaves
				// step mode.
				ga.stepNum++;
			}
		});
		
		sequencePanel = new JPanel();
		sequencePanel.setBorder(BorderFactory.createTitledBorder("Sequence"));
		sequencePanel.add(pauseButton);
		sequencePanel.add(stepButton);

		controlPanel = new JPanel(new GridBagLayout());
		controlPanel.setPreferredSize(new Dimension(900, controlHeight));
		controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.WHITE),
																"Setting", 
																TitledBorder.CENTER, 
																TitledBorder.TOP));
		// Column 0 stacks the objective, encoding and range panels; the parameter and function
		// panels each span those three rows in columns 1 and 2; column 3 holds Start above the
		// sequence buttons.
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		controlPanel.add(objectiveTypePanel, constraints);
		constraints.gridy++;
		controlPanel.add(encodingTypePanel, constraints);
		constraints.gridy++;
		controlPanel.add(variableRangePanel, constraints);
		constraints.gridx++;
		constraints.gridy = 0;
		constraints.gridheight = 3;
		controlPanel.add(parameterPanel, constraints);
		constraints.gridx++;
		controlPanel.add(functionPanel, constraints);
		constraints.gridx++;
		constraints.gridheight = 1;
		controlPanel.add(startButton, constraints);
		constraints.gridy++;
		controlPanel.add(sequencePanel, constraints);
		
		this.menuBar = new JMenuBar();
		this.menu = new JMenu("Options");
		this.menuBar.add(this.menu);
		this.menuItem = new JMenuItem("Parameter...");
		this.menuItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A new ParameterFrame is created on every click of the menu item.
				new ParameterFrame();
			}
			
		});
		this.menu.add(this.menuItem);
		frame.setJMenuBar(this.menuBar);
		
		// The frame height is the scroll pane height plus the control panel height, so with a 560
		// pixel graph it asks for 560 + 120 + 220 = 900.
		frame.setPreferredSize(new Dimension(1000, graphHeight + graphHeigtOffset + controlHeight));
		frame.setLayout(new BorderLayout());
		frame.add(scrollPane, BorderLayout.CENTER);
		frame.add(controlPanel, BorderLayout.PAGE_END);
		
		// pack sizes the frame from these preferred sizes before it is shown.
		frame.pack();
		frame.setVisible(true);
		
	}
	
	public void setGeneticAlgorithm() throws Exception {
		// Two slots cover the multi-objective case; the single-objective path fills only expr[0].
		Expression[] expr = new Expression[2];
		// The bit-string algorithms build their chart as they are made, so the diversity setting
		// is copied first.
		display.isDisplayDiversity = GeneticAlgorithm.SHOW_DIVERSITY;
		// Display is a CardLayout. Card GRAPH is the default view, and card GRID is shown only for
		// the grid algorithm, which is list entry 0.
		CardLayout cardLayout = (CardLayout) display.getLayout();
		cardLayout.show(display, Display.GRAPH);
		display.setPreferredSize(new Dimension(graphWidth, graphHeight));
		if(singleRB.isSelected()) {		// Single Objective
			if(bitStringRB.isSelected()) {
				// Entry 6 of the list (QAP) gets a PermutationGeneticAlgorithm; every other
				// non-zero entry builds a BitStringGeneticAlgorithm with its list index.
				if(combinatorialFunctionList.getSelectedIndex() == 0) {
					cardLayout.show(display, Display.GRID);
					ga = new GridGeneticAlgorithm(display);
				}else { 
					if(combinatorialFunctionList.getSelectedIndex() == 6) {
						ga = new PermutationGeneticAlgorithm(display, combinatorialFunctionList.getSelectedIndex());					
					}else
						ga = new BitStringGeneticAlgorithm(display, combinatorialFunctionList.getSelectedIndex());
				}
			}else if(realCodedRB.isSelected()){
				// With the predefined flag set, the selected list index is used and the typed
				// formula and range fields are not read.
				if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION) {
					ga = new RealCodedGeneticAlgorithm(display, singleFunctionList.getSelectedIndex());				
				}else {
					// Each field is parsed in its own try block, so every invalid field turns red
					// in one pass; only the last exception is kept and thrown.
					Exception exception = null;
					try {
						expr[0] = new Expression(functionS1TF.getText());	
					}catch(SyntaxException e) {
						functionS1TF.setForeground(Color.RED);
						exception = e;
					}
					
					try {
						// The parsed bounds go straight into a static array, so a valid bound is
						// stored even when another field fails.
						SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN[0] = Double.parseDouble(xLowerTF.getText());	
					}catch(NumberFormatException e) {
						xLowerTF.setForeground(Color.RED);
						exception = e;
					}
					try {
						SingleObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN[1] = Double.parseDouble(xUpperTF.getText());	
					}catch(NumberFormatException e) {
						xUpperTF.setForeground(Color.RED);
						exception = e;
					}
					
					// Throwing here leaves ga as it was before this call, since the new algorithm
					// is built only after this check.
					if(exception != null){
						throw exception;
					}
					ga = new RealCodedGeneticAlgorithm(display, expr);
				}
			}
		}
		else if(multiRB.isSelected()){	// Multi-Objective
			if(GeneticAlgorithm.USE_PREDEFINED_FUNCTION) {
				ga = new MultiObjectiveRealCodedGeneticAlgorithm(display, multiFunctionList.getSelectedIndex());				
			}else {
				Exception exception = null;
				try{
					expr[0] = new Expression(functionM1TF.getText());	
					// A valid typed formula is written back into the shared list, so selecting
					// this entry again later shows the edited text rather than the original.
					MultiObjectiveTestFunction.FUNCTION_LIST_STRING[multiFunctionList.getSelectedIndex()][0] = functionM1TF.getText();
				}catch(SyntaxException e) {
					functionM1TF.setForeground(Color.RED);
					exception = e;
				}
				
				try{
					expr[1] = new Expression(functionM2TF.getText());
					MultiObjectiveTestFunction.FUNCTION_LIST_STRING[multiFunctionList.getSelectedIndex()][1] = functionM2TF.getText();
				}catch(SyntaxException e) {
					functionM2TF.setForeground(Color.RED);
					exception = e;
				}
				
				try {
					MultiObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN[0] = Double.parseDouble(xLowerTF.getText());	
				}catch(NumberFormatException e) {
					xLowerTF.setForeground(Color.RED);
					exception = e;
				}
				try {
					MultiObjectiveTestFunction.USER_DEFINED_VARIABLE_DOMAIN[1] = Double.parseDouble(xUpperTF.getText());	
				}catch(NumberFormatException e) {
					xUpperTF.setForeground(Color.RED);
					exception = e;
				}
				
				if(exception != null) {
					throw exception;
				}
				ga = new MultiObjectiveRealCodedGeneticAlgorithm(display, expr);
			}
			
			// Every path in this branch assigns a MultiObjectiveRealCodedGeneticAlgorithm, so the
			// cast holds.
			display.setOptimizer((MultiObjectiveRealCodedGeneticAlgorithm) ga);
		}else {
			// Reached only when neither objective button is selected, as during the first
			// selection call at the end of setup.
			ga = new BitStringGeneticAlgorithm(display, 0);
		}
		
		// Step mode is copied from the static settings each time a new algorithm is built.
		ga.STEP = GeneticAlgorithm.STEP_ALGORITHM;
	}
	
	/**
	 * Rebuilds the algorithm only to read its default sizes into the parameter fields; the later
	 * Start press builds another one from those fields.
	 */
	public void setDefaultParameter() {
		setVariableRange();
		try {
			setGeneticAlgorithm();
		}catch (Exception e) {
			System.err.println(e);
			// On a build failure the parameter fields keep their previous values.
			return;
		}
		// These public fields are read from the algorithm just built, so the values follow the
		// chosen encoding and function.
		chromosomeSizeTF.setText(""+ga.CHROMOSOME_SIZE);
		populationSizeTF.setText(""+ga.POPULATION_SIZE);
		generationSizeTF.setText(""+ga.GENERATION_SIZE);
	}
	
	/**
	 * Writes the predefined bounds of the selected function into the range fields; with neither
	 * objective selected it changes nothing. Single mode reads singleFunctionList even when
	 * bit-string encoding is chosen and the range panel is hidden.
	 */
	public void setVariableRange() {
		if(singleRB.isSelected() ) {
			int index = singleFunctionList.getSelectedIndex();
			xLowerTF.setText(""+SingleObjectiveTestFunction.VARIABLE_DOMAIN[index][0]);
			xUpperTF.setText(""+SingleObjectiveTestFunction.VARIABLE_DOMAIN[index][1]);
		}else if (multiRB.isSelected()) {
			int index = multiFunctionList.getSelectedIndex();
			xLowerTF.setText(""+MultiObjectiveTestFunction.VARIABLE_DOMAIN[index][0]);
			xUpperTF.setText(""+MultiObjectiveTestFunction.VARIABLE_DOMAIN[index][1]);
		}
	}
	
	
	/**
	 * Enable all JComponent in control panel
	 */
	public void enablePanel() {
		singleRB.setEnabled(true);
		multiRB.setEnabled(true);
		// In multi-objective mode the encoding buttons stay disabled, as the Multiple listener
		// leaves them.
		if(!multiRB.isSelected()) {
			bitStringRB.setEnabled(true);
			realCodedRB.setEnabled(true);			
		}
		chromosomeSizeTF.setEnabled(true);
		populationSizeTF.setEnabled(true);
		generationSizeTF.setEnabled(true);
		combinatorialFunctionList.setEnabled(true);
		singleFunctionList.setEnabled(true);
		multiFunctionList.setEnabled(true);
		functionS1TF.setEnabled(true);
		functionM1TF.setEnabled(true);
		functionM2TF.setEnabled(true);
		xLowerTF.setEnabled(true);
		xUpperTF.setEnabled(true);
	}
	
	/**
	 * Disable all JComponent in control panel
	 */
	public void disablePanel() {
		// Called only after a run has started, so the settings cannot be changed while it is
		// running.
		singleRB.setEnabled(false);
		multiRB.setEnabled(false);
		bitStringRB.setEnabled(false);
		realCodedRB.setEnabled(false);
		chromosomeSizeTF.setEnabled(false);
		populationSizeTF.setEnabled(false);
		generationSizeTF.setEnabled(false);
		combinatorialFunctionList.setEnabled(false);
		singleFunctionList.setEnabled(false);
		multiFunctionList.setEnabled(false);
		functionS1TF.setEnabled(false);
		functionM1TF.setEnabled(false);
		functionM2TF.setEnabled(false);
		xLowerTF.setEnabled(false);
		xUpperTF.setEnabled(false);
	}
	
	public void startBackgroundExperiment() {
		
		// Two neighborhood sizes paired with 2 and 5 parameters give 7 combinations; at 100 runs
		// each that is 700 runs.
		int repeat = 100;
		int[] neighborHoodSize = { 2, 3};
		double[][] probabilityParam = {{20, 30}, {10, 20, 30, 50, 100}};
		
		for(int i = 0; i < neighborHoodSize.length; i++) {
			for(int j = 0; j < probabilityParam[i].length; j++) {
				for(int n=0; n < repeat;) {
					System.out.println("Experiment No."+i+" "+j+" "+n);
					
					// A zero-size display is enough here, since no window is ever built in this
					// mode.
					GeneticAlgorithm<?> ga = new TestSelectivePressure(new Display(0,0,new ExcelHandler()));
					
					ga.SELECTION_SCHEME = GeneticAlgorithm.POLYNOMIAL_SELECTION;
					ga.POLYNOMIAL_PARAMETER = probabilityParam[i][j];
					ga.neighborhoodSize = neighborHoodSize[i];

					// The algorithm's own default sizes are passed back to it, in the chromosome,
					// generation, population order.
					ga.setParameter(ga.chromosomeSize, ga.generationSize, ga.populationSize);

					ga.start();	
					
					// The new run goes to the front of the shared list after it has been started.
					gaList.addFirst(ga);
					
					// Wait while two experiments are queued
					synchronized(gaList) {
						// This method never removes entries from the list, so leaving the loop
						// needs another thread to remove one and call notify on gaList.
						while(gaList.size() == 2) {
							try {
								gaList.wait();
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
						}
						
						// The for loop has no update part; the counter rises only here, after the
						// wait has ended.
						n++;	
					}
				}
				
				try {
					// A 20 second pause follows each parameter combination, after its 100 runs
					// have been started.
					Thread.sleep(20000);
				} catch (InterruptedException e) {
					
					e.printStackTrace();
				}
				
			}
					
		}
		
	}
	
	public static void main(String[] args) {
		// Constructing GUI already queries the screen devices through the field initializers, in
		// both modes.
		GUI gui = new GUI();
		// The argument "experiment" runs the batch experiment in place of the window.
		if(args.length > 0 && args[0].equals("experiment"))
			gui.startBackgroundExperiment();
		else
			gui.initialize();
	}
}
