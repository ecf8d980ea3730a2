/*
 * Builds a Swing side window of controls for a level editor and passes each user change on to the
 * EditorMode it was given. The constructor stacks panels for unit type, object type, wall texture,
 * level bounds, grid and cursor sizes, target kills, filename, and save and load. It registers
 * this frame as the one ActionListener for every interactive control. actionPerformed dispatches
 * on the action command string, reads the control values at that moment and calls the matching
 * editor method. Wall textures arrive later through updateTextures, and other classes in the
 * package can read or set the target-kills spinner.
 */
package edu.nornedor.cs3152.lab4;

import edu.nornedor.cs3152.lab4.dispossessed.UnitType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class EditorAdjuster extends JFrame implements ActionListener {

    /**
     * Receives every setting; this frame only forwards values and keeps no level state of its own.
     */
    private EditorMode editor;
    private JComboBox<UnitType> unitList;
    /**
     * Index order matches the labels given in the constructor loop: 0 Wall, 1 Door, 2 Background,
     * 3 Foreground.
     */
    private JRadioButton[] objects;
    private JComboBox<String> wallTexList;
    private JTextField filenameField;
    /**
     * One chooser is reused across Load clicks, so it reopens in the directory browsed last time.
     */
    private JFileChooser fileChooser = new JFileChooser();
    private JSpinner widthField;
    private JSpinner heightField;
    private JSpinner subField;
    private JSpinner cursWidthField;
    private JSpinner cursHeightField;
    private JSpinner filmWidthField;
    private JSpinner filmHeightField;
    private JSpinner targetKillsField;

    /**
     * Each command string is set on its control and matched in actionPerformed, so a string must
     * stay identical in both places; Resize and Apply also serve as their buttons' visible labels.
     */
    private static final String COMMAND_CHANGE_UNIT_TYPE = "Change Unit Type";
    private static final String COMMAND_CHANGE_OBJECT = "Change Object";
    private static final String COMMAND_SAVE = "Save";
    private static final String COMMAND_LOAD = "Load";
    private static final String COMMAND_CHANGE_WALL_TEXTURE = "Change Wall Texture";
    private static final String COMMAND_RESIZE = "Resize";
    private static final String COMMAND_APPLY = "Apply";

    /**
     * Create and program the GUI pane
     */
    public EditorAdjuster(EditorMode editor){
        super();
        this.editor = editor;
        setSize(400, 700);

        JPanel mainPanel = new JPanel();
        // mainPanel keeps JPanel's default flow layout, so the sub-panels run side by side and
        // wrap within the 400-pixel frame width.
        add(mainPanel);

        //Panel for enemy unit options
        JPanel unitPanel = new JPanel();
        JLabel unitLabel = new JLabel("Unit Type: ", SwingConstants.CENTER);
        unitPanel.add(unitLabel);
        unitList = new JComboBox<>(UnitType.values());
        // Drops the first UnitType constant so it cannot be chosen here; setSelectedIndex(0) then
        // selects what was the second constant.
        unitList.removeItemAt(0);
        unitList.setSelectedIndex(0);
        unitList.setActionCommand(COMMAND_CHANGE_UNIT_TYPE);
        // The listener is attached after the initial selection, so building the window sends no
        // unit type to the editor.
        unitList.addActionListener(this);

        unitPanel.add(unitList);
        mainPanel.add(unitPanel);

        //Panel for object type options
        JPanel objectPanel = new JPanel();
        objectPanel.setLayout(new BoxLayout(objectPanel, BoxLayout.Y_AXIS));
        JLabel objectLabel = new JLabel("Object Type: ", SwingConstants.CENTER);
        objectPanel.add(objectLabel);
        ButtonGroup objectGroup = new ButtonGroup();
        objects = new JRadioButton[4];
        String str = "";
        for (int i = 0; i < objects.length; i++) {
            switch (i) {
                case 0:
                    str = "Wall";
                    break;
                case 1:
                    str = "Door";
                    break;
                case 2:
                    str = "Background";
                    break;
                case 3:
                    str = "Foreground";
                    break;
            }
            // The button text is what setObjectType receives, so renaming a label changes the
            // value the editor gets.
            objects[i] = new JRadioButton(str);
            objectGroup.add(objects[i]);
            objects[i].setActionCommand(COMMAND_CHANGE_OBJECT);
            objects[i].addActionListener(this);
            objectPanel.add(objects[i]);
        }
        // setSelected does not fire an ActionEvent, so the editor is not told about the default
        // Wall choice here.
        objects[0].setSelected(true);
        mainPanel.add(objectPanel);

        //Panel for wall texture
        JPanel wallTexPanel = new JPanel();
        JLabel wallTexLabel = new JLabel("Wall Texture: ", SwingConstants.CENTER);
        wallTexPanel.add(wallTexLabel);
        // The list starts empty and is filled only by updateTextures.
        wallTexList = new JComboBox<>();
        wallTexList.setActionCommand(COMMAND_CHANGE_WALL_TEXTURE);
        wallTexList.addActionListener(this);
        wallTexPanel.add(wallTexList);
        mainPanel.add(wallTexPanel);

        //Panel for level size options
        JPanel boundsPanel = new JPanel();
        boundsPanel.setLayout(new BoxLayout(boundsPanel, BoxLayout.Y_AXIS));
        JLabel widthLabel = new JLabel("bounds.width: ", SwingConstants.CENTER);
        boundsPanel.add(widthLabel);
        // Float arguments make this model hold Float values, which the Resize case casts back to
        // float; the minimum is 1 and there is no maximum.
        widthField = new JSpinner(new SpinnerNumberModel(25.0f, 1.0f, null, 1.0f));
        boundsPanel.add(widthField);
        JLabel heightLabel = new JLabel("bounds.height: ", SwingConstants.CENTER);
        boundsPanel.add(heightLabel);
        heightField = new JSpinner(new SpinnerNumberModel(14.0f, 1.0f, null, 1.0f));
        boundsPanel.add(heightField);
        JButton resizeButton = new JButton(COMMAND_RESIZE);
        resizeButton.setVerticalAlignment(SwingConstants.CENTER);
        resizeButton.setHorizontalAlignment(SwingConstants.CENTER);
        resizeButton.setActionCommand(COMMAND_RESIZE);
        resizeButton.addActionListener(this);
        boundsPanel.add(resizeButton);
        mainPanel.add(boundsPanel);

        //Panel for grid, cursor and filmstrip options
        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new BoxLayout(gridPanel, BoxLayout.Y_AXIS));
        JLabel subLabel = new JLabel("Graph subdivisions", SwingConstants.CENTER);
        gridPanel.add(subLabel);
        // The subdivision count is limited to 1 through 8, while the cursor and filmstrip spinners
        // below only need to be at least 1.
        subField = new JSpinner(new SpinnerNumberModel(1, 1, 8, 1));
        gridPanel.add(subField);
        JLabel cursWidthLabel = new JLabel("Cursor width", SwingConstants.CENTER);
        gridPanel.add(cursWidthLabel);
        cursWidthField = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        gridPanel.add(cursWidthField);
        JLabel cursHeightLabel = new JLabel("Cursor height", SwingConstants.CENTER);
        gridPanel.add(cursHeightLabel);
        cursHeightField = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        gridPanel.add(cursHeightField);
        JLabel filmWidthLabel = new JLabel("FilmStrip width", SwingConstants.CENTER);
        gridPanel.add(filmWidthLabel);
        filmWidthField = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        gridPanel.add(filmWidthField);
        JLabel filmHeightLabel = new JLabel("FilmStrip height", SwingConstants.CENTER);
        gridPanel.add(filmHeightLabel);
        filmHeightField = new JSpinner(new SpinnerNumberModel(1, 1, null, 1));
        gridPanel.add(filmHeightField);
        JButton applyButton = new JButton(COMMAND_APPLY);
        applyButton.setVerticalAlignment(SwingConstants.CENTER);
        applyButton.setHorizontalAlignment(SwingConstants.CENTER);
        applyButton.setActionCommand(COMMAND_APPLY);
        applyButton.addActionListener(this);
        gridPanel.add(applyButton);
        mainPanel.add(gridPanel);

        //Panel for miscellaneous options
        JPanel miscPanel = new JPanel();
        JLabel targetKillsLabel = new JLabel("Target kills", SwingConstants.CENTER);
        miscPanel.add(targetKillsLabel);
        // The minimum of -1 is allowed here, but Save clamps it to 0, so -1 and 0 save the same
        // value.
        targetKillsField = new JSpinner(new SpinnerNumberModel(-1, -1, null, 1));
        miscPanel.add(targetKillsField);
        Component targetKillsFieldEditor = targetKillsField.getEditor();
        JFormattedTextField targetKillsTextField =
                ((JSpinner.DefaultEditor)targetKillsFieldEditor).getTextField();
        // Narrows the spinner's text field to about three characters wide.
        targetKillsTextField.setColumns(3);
        mainPanel.add(miscPanel);

        //Panel for filename and saving
        JPanel filenamePanel = new JPanel();
        JLabel filenameLabel = new JLabel("Filename: ", SwingConstants.CENTER);
        filenamePanel.add(filenameLabel);
        filenameField = new JTextField(20);
        filenameField.setText("level");
        filenamePanel.add(filenameField);
        mainPanel.add(filenamePanel);

        //Panel for save and load buttons
        JPanel saveLoadPanel = new JPanel();
        JButton saveButton = new JButton("Save Level");
        saveButton.setVerticalAlignment(SwingConstants.CENTER);
        saveButton.setHorizontalAlignment(SwingConstants.CENTER);
        saveButton.setActionCommand(COMMAND_SAVE);
        saveButton.addActionListener(this);
        saveLoadPanel.add(saveButton);
        JButton loadButton = new JButton("Load Level");
        loadButton.setVerticalAlignment(SwingConstants.CENTER);
        loadButton.setHorizontalAlignment(SwingConstants.CENTER);
        loadButton.setActionCommand(COMMAND_LOAD);
        loadButton.addActionListener(this);
        saveLoadPanel.add(loadButton);
        mainPanel.add(saveLoadPanel);

    }

    /**
     * Update the editor GUI with updated Textures
     *
     * @param textures Array of the keys to all available Textures for the editor to use
     */
    public void updateTextures(String[] textures) {
        // Replaces the whole list on each call instead of merging with the old entries.
        wallTexList.removeAllItems();
        for (String t : textures) wallTexList.addItem(t);
    }

    /**
     * Called when an editor component is changed by the user; pass the corresponding setting
     * on to the editor
     *
     * @param e Whenever an action is performed on the button group or the text field
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        switch(e.getActionCommand()) {
            case COMMAND_CHANGE_UNIT_TYPE:
                editor.setType((UnitType) unitList.getSelectedItem());
                break;
            case COMMAND_CHANGE_OBJECT:
                for (JRadioButton button : objects)
                    if (button.isSelected()) editor.setObjectType(button.getText());
                break;
            case COMMAND_SAVE:
                // The filename and clamped target kills are pushed to the editor before saveLevel,
                // so the save uses the values currently shown.
                editor.setFilename(filenameField.getText());
                // Unboxes the Integer spinner value; Math.max turns -1 into 0 and leaves, for
                // example, 5 as 5.
                editor.d_world.setTargetKills(Math.max(0, (int)targetKillsField.getValue()));
                editor.saveLevel();
                break;
            case COMMAND_LOAD:
                // Modal call: it blocks until the user picks a file or cancels; on cancel nothing
                // changes.
                int returnVal = fileChooser.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    String path = file.getAbsolutePath();
                    // The level is loaded from the full absolute path, and the bare name is worked
                    // out only afterwards for the filename field.
                    editor.loadLevel(path);
                    String filename = file.getName();
                    // Strip the extension, if there is one
                    int dot = filename.lastIndexOf('.');
                    // lastIndexOf strips only the final extension: "room1.json" becomes "room1",
                    // "a.b.json" becomes "a.b", a name with no dot is kept as is, and a name
                    // starting with its only dot becomes empty.
                    if (dot >= 0) {
                        filename = filename.substring(0, dot);
                    }
                    filenameField.setText(filename);
                    editor.setFilename(filename);
                }
                break;
            case COMMAND_CHANGE_WALL_TEXTURE:
               editor.setWallTexture((String) wallTexList.getSelectedItem());
               break;
            case COMMAND_RESIZE:
                try {
                    // If the spinner holds a number that is not a Float, the cast throws
                    // ClassCastException; it is printed and the bounds stay unchanged.
                    editor.setBounds((float)widthField.getValue(), (float)heightField.getValue());
                } catch(ClassCastException cce) {
                    System.err.println(cce);
                }
                break;
            case COMMAND_APPLY:
                // Apply pushes all five grid, cursor and filmstrip values at once; editing a
                // spinner alone sends nothing until the button is pressed.
                editor.setSubdivisions((int)subField.getValue());
                editor.setCursorSize((int)cursWidthField.getValue(),(int)cursHeightField.getValue());
                editor.setFilmStripSize((int)filmWidthField.getValue(),(int)filmHeightField.getValue());
                break;
        }
    }

    /**
     * Sets the spinner directly without firing an action, so the value reaches the editor only at
     * the next Save.
     */
    void setTargetKills(int value) {
        targetKillsField.setValue(value);

    }

    /**
     * Returns the raw spinner value, so -1 can come back here, unlike the 0 that Save writes.
     */
    int getTargetKills() {
        return (int)targetKillsField.getValue();
    }
}
