/*
 * A Swing window of labelled sliders for tuning game parameters while the game runs. The
 * constructor builds fifteen rows, each holding a label, a slider and a read-only text field. Each
 * slider starts from a UnitType value for HUNTER, GHOST or TRUCK, from a GhostUnit constant, or
 * from a literal. The constructor registers this object as the listener on every slider.
 * stateChanged routes each slider move to a setter. Unit stats go straight into the shared
 * UnitType enum constants, while possession range and the ghost's thrust multiplier go through the
 * controller. Each handler then shows the new value in the paired text field.
 */
package edu.nornedor.cs3152.lab4.dispossessed;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One listener object serves all fifteen sliders, so stateChanged has to tell them apart by
 * comparing the event source with the slider fields.
 */
public class ParameterAdjuster extends JFrame implements ChangeListener{
	/** The controller this adjuster is linked to */
	private DispossessedWorldController controller;
	
	/** Slider for the ghost possession distance */
	private JSlider possessRangeSlider;
	/** Slider for the unit thrust */
	private JSlider thrustSlider;
	/** Slider for the maximum unit velocity	 */
	private JSlider maxVelocitySlider;
	/** Slider for the unit damping */
	private JSlider dampingSlider;
	/** Slider for the ghost thrust */
	private JSlider ghostThrustSlider;
	/** Slider for the ghost's maximum velocity	 */
	private JSlider ghostMaxVelocitySlider;
	/** Slider for the ghost's damping	 */
	private JSlider ghostDampingSlider;
	/** Slider for the multiplier for the ghost's mobile possession thrust */
	private JSlider possessThrustMultiplierSlider;
	/** Slider for the vehicle thrust */
	private JSlider vehicleThrustSlider;
	/** Slider for the vehicle's maximum velocity	 */
	private JSlider vehicleMaxVelocitySlider;
	/** Slider for the vehicle's damping */
	private JSlider vehicleDampingSlider;
	/** Slider for the vehicle steering torque */
	private JSlider vehicleTorqueThrustSlider;
	/** Slider for the minimum vehicle skid velocity	 */
	private JSlider vehicleMinSkidVelocitySlider;
	/** Slider for the lateral damping of the vehicle	 */
	private JSlider vehicleLateralDampingSlider;
	/** Slider for the bullet max speed */
	private JSlider bulletDefSpeedSlider;
	
	/** Text display for the ghost possession distance */
	private JTextField possessRangeDisplay;
	/** Text display for the unit thrust */
	private JTextField thrustDisplay;
	/** Text display for the maximum unit velocity	 */
	private JTextField maxVelocityDisplay;
	/** Text display for the unit damping */
	private JTextField dampingDisplay;
	/** Text display for the ghost thrust */
	private JTextField ghostThrustDisplay;
	/** Text display for the ghost's maximum velocity	 */
	private JTextField ghostMaxVelocityDisplay;
	/** Text display for the ghost's damping	 */
	private JTextField ghostDampingDisplay;
	/** Text display for the multiplier for the ghost's mobile possession thrust */
	private JTextField possessThrustMultiplierDisplay;
	/** Text display for the vehicle thrust */
	private JTextField vehicleThrustDisplay;
	/** Text display for the vehicle's maximum velocity	 */
	private JTextField vehicleMaxVelocityDisplay;
	/** Text display for the vehicle's damping */
	private JTextField vehicleDampingDisplay;
	/** Text display for the vehicle steering torque */
	private JTextField vehicleTorqueThrustDisplay;
	/** Text display for the minimum vehicle skid velocity	 */
	private JTextField vehicleMinSkidVelocityDisplay;
	/** Text display for the lateral damping of the vehicle	 */
	private JTextField vehicleLateralDampingDisplay;
	/** Text display for the bullet max speed */
	private JTextField bulletDefSpeedDisplay;
	
	/**
	 * The controller is stored here and used only in stateChanged, for the possession range and
	 * thrust multiplier sliders. Those two sliders throw a NullPointerException when moved if it
	 * is null.
	 */
	public ParameterAdjuster(DispossessedWorldController controller){
		this.controller = controller;
		// The panel uses JPanel's default flow layout, so where rows wrap depends on the fixed
		// 400-pixel width and on the label widths. The trailing spaces in the label strings below
		// widen the labels and so change where the rows wrap.
		setSize(400,700);
		JPanel panel = new JPanel();
		add(panel);
		
		JLabel possessRangeLabel = new JLabel("Possession Range", SwingConstants.CENTER);
		panel.add(possessRangeLabel);

		// Slider value is ten times the possession range
		possessRangeSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 200,
								      60);
		panel.add(possessRangeSlider);
		// The listener is added only after the slider is built with its starting value, so that
		// starting value fires no change event. The controller is therefore not told the range
		// until the user moves the slider, and the text field is filled by hand just below.
		possessRangeSlider.addChangeListener(this);
		possessRangeSlider.setMajorTickSpacing(40);
		possessRangeSlider.setPaintTicks(true);
		
		// This text has to match the slider's starting value of 60 divided by ten. Update both
		// together.
		possessRangeDisplay = new JTextField("6.0", 3);
		possessRangeDisplay.setEditable(false);
		panel.add(possessRangeDisplay);
		
		JLabel thrustLabel = new JLabel("Unit thrust:           ");
		panel.add(thrustLabel);

		// The cast truncates the float thrust to an int. The value must lie inside the 0 to 400
		// range, because the JSlider constructor rejects a value outside min and max. HUNTER's 120
		// fits.
		thrustSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 400,
								      (int)UnitType.HUNTER.getThrust());
		panel.add(thrustSlider);
		thrustSlider.addChangeListener(this);
		thrustSlider.setMajorTickSpacing(80);
		thrustSlider.setPaintTicks(true);
		
		thrustDisplay = new JTextField(""+(int)UnitType.HUNTER.getThrust(), 3);
		thrustDisplay.setEditable(false);
		panel.add(thrustDisplay);
		
		JLabel maxVelocityLabel = new JLabel("Unit max velocity: ");
		panel.add(maxVelocityLabel);

		// HUNTER's max velocity of 15 becomes the starting position on a 0 to 100 scale. The
		// slider can only set whole numbers.
		maxVelocitySlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.HUNTER.getMaxVelocity());
		panel.add(maxVelocitySlider);
		maxVelocitySlider.addChangeListener(this);
		maxVelocitySlider.setMajorTickSpacing(20);
		maxVelocitySlider.setPaintTicks(true);
		
		maxVelocityDisplay = new JTextField(""+(int)UnitType.HUNTER.getMaxVelocity(), 3);
		maxVelocityDisplay.setEditable(false);
		panel.add(maxVelocityDisplay);
		
		JLabel dampingLabel = new JLabel("Unit damping:       ");
		panel.add(dampingLabel);

		// The range 0 to 100 also caps the largest damping the user can choose. A default above
		// 100 would make this constructor throw.
		dampingSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.HUNTER.getDamping());
		panel.add(dampingSlider);
		dampingSlider.addChangeListener(this);
		dampingSlider.setMajorTickSpacing(20);
		dampingSlider.setPaintTicks(true);
		
		dampingDisplay = new JTextField(""+(int)UnitType.HUNTER.getDamping(), 3);
		dampingDisplay.setEditable(false);
		panel.add(dampingDisplay);
		
		JLabel ghostThrustLabel = new JLabel("Ghost thrust:          ");
		panel.add(ghostThrustLabel);

		// GHOST's thrust of 140 sits within the same 0 to 400 scale used for hunters and vehicles.
		ghostThrustSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 400,
								      (int)UnitType.GHOST.getThrust());
		panel.add(ghostThrustSlider);
		ghostThrustSlider.addChangeListener(this);
		ghostThrustSlider.setMajorTickSpacing(80);
		ghostThrustSlider.setPaintTicks(true);
		
		ghostThrustDisplay = new JTextField(""+(int)UnitType.GHOST.getThrust(), 3);
		ghostThrustDisplay.setEditable(false);
		panel.add(ghostThrustDisplay);
		
		JLabel ghostMaxVelocityLabel = new JLabel("Ghost max velocity:");
		panel.add(ghostMaxVelocityLabel);

		ghostMaxVelocitySlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.GHOST.getMaxVelocity());
		panel.add(ghostMaxVelocitySlider);
		ghostMaxVelocitySlider.addChangeListener(this);
		ghostMaxVelocitySlider.setMajorTickSpacing(20);
		ghostMaxVelocitySlider.setPaintTicks(true);
		
		ghostMaxVelocityDisplay = new JTextField(""+(int)UnitType.GHOST.getMaxVelocity(), 3);
		ghostMaxVelocityDisplay.setEditable(false);
		panel.add(ghostMaxVelocityDisplay);
		
		JLabel ghostDampingLabel = new JLabel("Ghost damping:     ");
		panel.add(ghostDampingLabel);

		ghostDampingSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.GHOST.getDamping());
		panel.add(ghostDampingSlider);
		ghostDampingSlider.addChangeListener(this);
		ghostDampingSlider.setMajorTickSpacing(20);
		ghostDampingSlider.setPaintTicks(true);
		
		ghostDampingDisplay = new JTextField(""+(int)UnitType.GHOST.getDamping(), 3);
		ghostDampingDisplay.setEditable(false);
		panel.add(ghostDampingDisplay);
		
		JLabel possessThrustMultiplierLabel = new JLabel("Possess thrust mult.");
		panel.add(possessThrustMultiplierLabel);

		// This slider holds tenths of the multiplier, and stateChanged divides by 10.0f to get the
		// multiplier back. A slider value of 25 therefore sets 2.5.
		possessThrustMultiplierSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)GhostUnit.POSSESSION_THRUST_MULTIPLIER*10);
		panel.add(possessThrustMultiplierSlider);
		possessThrustMultiplierSlider.addChangeListener(this);
		possessThrustMultiplierSlider.setMajorTickSpacing(20);
		possessThrustMultiplierSlider.setPaintTicks(true);
		
		// The text shows the GhostUnit constant itself rather than the scaled slider value, so it
		// keeps the constant's decimal form.
		possessThrustMultiplierDisplay = new JTextField(""+GhostUnit.POSSESSION_THRUST_MULTIPLIER, 3);
		possessThrustMultiplierDisplay.setEditable(false);
		panel.add(possessThrustMultiplierDisplay);
		
		JLabel vehicleThrustLabel = new JLabel("Vehicle thrust:        ");
		panel.add(vehicleThrustLabel);

		vehicleThrustSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 400,
								      (int)UnitType.TRUCK.getThrust());
		panel.add(vehicleThrustSlider);
		vehicleThrustSlider.addChangeListener(this);
		vehicleThrustSlider.setMajorTickSpacing(80);
		vehicleThrustSlider.setPaintTicks(true);
		
		vehicleThrustDisplay = new JTextField(""+(int)UnitType.TRUCK.getThrust(), 3);
		vehicleThrustDisplay.setEditable(false);
		panel.add(vehicleThrustDisplay);
		
		JLabel vehicleMaxVelocityLabel = new JLabel("Vehicle max velo.: ");
		panel.add(vehicleMaxVelocityLabel);

		vehicleMaxVelocitySlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.TRUCK.getMaxVelocity());
		panel.add(vehicleMaxVelocitySlider);
		vehicleMaxVelocitySlider.addChangeListener(this);
		vehicleMaxVelocitySlider.setMajorTickSpacing(20);
		vehicleMaxVelocitySlider.setPaintTicks(true);
		
		vehicleMaxVelocityDisplay = new JTextField(""+(int)UnitType.TRUCK.getMaxVelocity(), 3);
		vehicleMaxVelocityDisplay.setEditable(false);
		panel.add(vehicleMaxVelocityDisplay);
		
		JLabel vehicleDampingLabel = new JLabel("Vehicle damping:   ");
		panel.add(vehicleDampingLabel);

		vehicleDampingSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.TRUCK.getDamping());
		panel.add(vehicleDampingSlider);
		vehicleDampingSlider.addChangeListener(this);
		vehicleDampingSlider.setMajorTickSpacing(20);
		vehicleDampingSlider.setPaintTicks(true);
		
		vehicleDampingDisplay = new JTextField(""+(int)UnitType.TRUCK.getDamping(), 3);
		vehicleDampingDisplay.setEditable(false);
		panel.add(vehicleDampingDisplay);
		
		JLabel vehicleTorqueThrustLabel = new JLabel("Vehicle torque:    ");
		panel.add(vehicleTorqueThrustLabel);

		// This slider holds thousandths of the torque thrust, because the real values are small
		// fractions. TRUCK's 0.10f becomes 100, and the 0 to 500 range covers 0.0 to 0.5.
		vehicleTorqueThrustSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 500,
								      (int)(1000*UnitType.TRUCK.getTorqueThrust()));
		panel.add(vehicleTorqueThrustSlider);
		vehicleTorqueThrustSlider.addChangeListener(this);
		vehicleTorqueThrustSlider.setMajorTickSpacing(100);
		vehicleTorqueThrustSlider.setPaintTicks(true);
		
		// The raw float is shown rather than the slider integer, so the text matches what
		// stateChanged writes back after dividing by 1000f.
		vehicleTorqueThrustDisplay = new JTextField(""+UnitType.TRUCK.getTorqueThrust(), 3);
		vehicleTorqueThrustDisplay.setEditable(false);
		panel.add(vehicleTorqueThrustDisplay);
		
		JLabel vehicleMinSkidVelocityLabel = new JLabel("V. min skid velo.:");
		panel.add(vehicleMinSkidVelocityLabel);

		// TRUCK's minimum skid velocity of 15 starts the slider. When the slider moves, its setter
		// also recomputes the squared value kept beside it.
		vehicleMinSkidVelocitySlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.TRUCK.getMinSkidVel());
		panel.add(vehicleMinSkidVelocitySlider);
		vehicleMinSkidVelocitySlider.addChangeListener(this);
		vehicleMinSkidVelocitySlider.setMajorTickSpacing(20);
		vehicleMinSkidVelocitySlider.setPaintTicks(true);
		
		vehicleMinSkidVelocityDisplay = new JTextField(""+(int)UnitType.TRUCK.getMinSkidVel(), 3);
		vehicleMinSkidVelocityDisplay.setEditable(false);
		panel.add(vehicleMinSkidVelocityDisplay);
		
		JLabel vehicleLateralDampingLabel = new JLabel("V. lat. damping:  ");
		panel.add(vehicleLateralDampingLabel);

		vehicleLateralDampingSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      (int)UnitType.TRUCK.getLatDamping());
		panel.add(vehicleLateralDampingSlider);
		vehicleLateralDampingSlider.addChangeListener(this);
		vehicleLateralDampingSlider.setMajorTickSpacing(20);
		vehicleLateralDampingSlider.setPaintTicks(true);
		
		vehicleLateralDampingDisplay = new JTextField(""+(int)UnitType.TRUCK.getLatDamping(), 3);
		vehicleLateralDampingDisplay.setEditable(false);
		panel.add(vehicleLateralDampingDisplay);
		
		JLabel bulletDefSpeedLabel = new JLabel("Bullet Max Speed:  ");
		panel.add(bulletDefSpeedLabel);

		// The starting value 20 is a literal rather than a value read from a unit type. The text
		// field below repeats the same literal, so change both together.
		bulletDefSpeedSlider = new JSlider(JSlider.HORIZONTAL,
								      0, 100,
								      20);
		panel.add(bulletDefSpeedSlider);
		bulletDefSpeedSlider.addChangeListener(this);
		bulletDefSpeedSlider.setMajorTickSpacing(20);
		bulletDefSpeedSlider.setPaintTicks(true);
		
		bulletDefSpeedDisplay = new JTextField(""+20, 3);
		bulletDefSpeedDisplay.setEditable(false);
		panel.add(bulletDefSpeedDisplay);
	}

	/**
	 * A JSlider fires change events continuously while it is dragged, and this handler does not
	 * check whether the value is still adjusting, so every step along the drag is applied at once.
	 * The if/else chain checks sources in order and the first match wins. Events from anything
	 * that is not a JSlider, or from a slider not listed, are ignored.
	 */
	@Override
	/**
	 * Handle UI changes 
	 * @param e the slider change event
	 */
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source instanceof JSlider) {
			JSlider slider = (JSlider) source;
			if (source.equals(possessRangeSlider)){
				// Float division keeps the tenths. A slider value of 65 gives 6.5, whereas integer
				// division would give 6. The same expression feeds both the controller and the
				// text field, so the two cannot disagree.
				controller.setPossessionRange(slider.getValue()/10.0f);
				possessRangeDisplay.setText(""+slider.getValue()/10.0f);
			} else if (source.equals(thrustSlider)){
				// HUNTER is a single enum constant shared by the whole program. The write
				// therefore reaches every piece of code that reads UnitType.HUNTER, and it lasts
				// for the rest of the process.
				UnitType.HUNTER.setThrust(slider.getValue());
				thrustDisplay.setText(""+slider.getValue());
			} else if (source.equals(maxVelocitySlider)){
				// setMaxVelocity also recomputes the squared maximum, so getMaxVel2 stays
				// consistent. Moving the slider to 20 stores 20 and 400.
				UnitType.HUNTER.setMaxVelocity(slider.getValue());
				maxVelocityDisplay.setText(""+slider.getValue());
			} else if (source.equals(dampingSlider)){
				UnitType.HUNTER.setDamping(slider.getValue());
				dampingDisplay.setText(""+slider.getValue());
			} else if (source.equals(ghostThrustSlider)){
				// This writes to the GHOST enum constant, not to the current ghost object. That is
				// unlike the thrust multiplier below, which goes through the controller's world.
				UnitType.GHOST.setThrust(slider.getValue());
				ghostThrustDisplay.setText(""+slider.getValue());
			} else if (source.equals(ghostMaxVelocitySlider)){
				UnitType.GHOST.setMaxVelocity(slider.getValue());
				ghostMaxVelocityDisplay.setText(""+slider.getValue());
			} else if (source.equals(ghostDampingSlider)){
				UnitType.GHOST.setDamping(slider.getValue());
				ghostDampingDisplay.setText(""+slider.getValue());
			} else if (source.equals(possessThrustMultiplierSlider)){
				// The change reaches only the ghost object that the controller's world returns at
				// this moment. A null world or ghost makes this line throw.
				controller.getDWorld().getGhost().setPossessionThrustMultiplier(slider.getValue()/10.0f);
				possessThrustMultiplierDisplay.setText(""+slider.getValue()/10.0f);
			} else if (source.equals(vehicleThrustSlider)){
				UnitType.TRUCK.setThrust(slider.getValue());
				vehicleThrustDisplay.setText(""+slider.getValue());
			} else if (source.equals(vehicleMaxVelocitySlider)){
				UnitType.TRUCK.setMaxVelocity(slider.getValue());
				vehicleMaxVelocityDisplay.setText(""+slider.getValue());
			} else if (source.equals(vehicleDampingSlider)){
				UnitType.TRUCK.setDamping(slider.getValue());
				vehicleDampingDisplay.setText(""+slider.getValue());
			} else if (source.equals(vehicleTorqueThrustSlider)){
				// Dividing by 1000f reverses the constructor's scaling. A slider value of 100
				// gives a torque thrust of 0.1.
				UnitType.TRUCK.setTorqueThrust(slider.getValue()/1000f);
				vehicleTorqueThrustDisplay.setText(""+slider.getValue()/1000f);
			} else if (source.equals(vehicleMinSkidVelocitySlider)){
				// setMinSkidVel keeps MIN_SKID_VEL2 in step. A slider value of 15 stores 15 and
				// 225.
				UnitType.TRUCK.setMinSkidVel(slider.getValue());
				vehicleMinSkidVelocityDisplay.setText(""+slider.getValue());
			} else if (source.equals(vehicleLateralDampingSlider)){
				// Lateral damping is written directly. Unlike the max velocity and skid velocity
				// setters, it has no squared companion to update.
				UnitType.TRUCK.setLatDamping(slider.getValue());
				vehicleLateralDampingDisplay.setText(""+slider.getValue());
			} else if (source.equals(bulletDefSpeedSlider)){
				bulletDefSpeedDisplay.setText(""+slider.getValue());
			}
		}
	}

}
