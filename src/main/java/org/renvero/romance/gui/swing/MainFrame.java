/*
 * Builds the main window and turns its inputs into actions. The left column holds the conversion
 * settings as label and input pairs, the top row holds the inspect and convert buttons, and the
 * centre is a desktop pane for internal frames. Inspecting opens one chosen file in an
 * InspectorFrameImpl. Converting reads every setting into a MobilityParserConfig through
 * makeConfig and hands it, with the chosen files, to a MobilityParserFrame. All three buttons
 * share one file chooser, so each handler resets the chooser's modes before showing it.
 */
package org.renvero.romance.gui.swing;

import java.io.File;
import java.util.Arrays;

import org.renvero.romance.Main;
import org.renvero.romance.gui.InspectorFrameImpl;

/**
 * The program's window: the conversion settings, the buttons that inspect or convert files, and
 * the desktop that holds their internal frames.
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * One chooser serves all three dialogs, so it keeps the folder last browsed between them. Its
     * selection mode and multi-selection setting also persist, which is why every handler sets
     * both before showing it.
     */
    private final javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        initComponents();
        // The title is set here because initComponents never sets one.
        setTitle("Romance " + Main.version());
    }

    /**
     * Makes an unbounded spinner holding a Double: a null minimum and maximum mean no limits, and
     * each arrow click adds or subtracts 1.0. The pattern shows up to six decimals and drops
     * trailing zeros, so 30.0 shows as 30 and 0.125 as 0.125.
     */
    private static javax.swing.JSpinner numberSpinner(double value) {
        javax.swing.JSpinner spinner = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(value, null, null, 1.0));
        spinner.setEditor(new javax.swing.JSpinner.NumberEditor(spinner, "0.######"));
        return spinner;
    }

    private static double valueOf(javax.swing.JSpinner spinner) {
        // numberSpinner's model holds Double values, but casting to Number keeps this working for
        // any numeric model.
        return ((Number) spinner.getValue()).doubleValue();
    }

    /**
     * Reads the settings from the inputs. An empty output folder is set to the first file, so that
     * the output lands beside it.
     */
    private MobilityParserConfig makeConfig(File firstFile) {
        MobilityParserConfig config = new MobilityParserConfig();
        // Each value is copied as it reads when makeConfig runs, so later edits to the inputs do
        // not reach a config already made.
        config.mzChannel = valueOf(mzChannelSpinner);
        config.markerMobility = valueOf(markerMobilitySpinner);
        // The input is a percentage and the config stores a fraction, so the default 50 becomes
        // 0.5.
        config.timeWindow = valueOf(timeWindowSpinner) / 100d;
        config.markerLowTime = valueOf(markerLowTimeSpinner);
        config.markerHighTime = valueOf(markerHighTimeSpinner);
        config.useSecondary = useSecondaryCheckBox.isSelected();
        config.secondaryMzChannel = valueOf(secondaryMzChannelSpinner);
        config.secondaryMobility = valueOf(secondaryMobilitySpinner);
        config.capillaryLength = valueOf(capillaryLengthSpinner);
        config.voltage = valueOf(voltageSpinner);
        config.rampTime = valueOf(rampTimeSpinner);
        config.suffix = suffixField.getText();
        // With the checkbox off, the secondary suffix is set empty even if the field holds text.
        // The secondary m/z and mobility are still copied as shown.
        config.suffixSecondary = config.useSecondary ? suffixSecondaryField.getText() : "";
        config.chromatogramFile = chromatogramFileCheckBox.isSelected();
        // A non-empty field is taken as a path exactly as typed. A relative path is resolved
        // against the working directory when the File is used.
        config.outputDir = outputDirField.getText().isEmpty() ? firstFile : new File(outputDirField.getText());
        return config;
    }

    /**
     * A JInternalFrame starts hidden, so it is made visible after being added. moveToFront then
     * puts it above any frames already on the desktop.
     */
    private void showOnDesktop(javax.swing.JInternalFrame frame) {
        desktopPane.add(frame);
        frame.setVisible(true);
        frame.moveToFront();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonsPanel = new javax.swing.JPanel();
        inspectButton = new javax.swing.JButton();
        convertButton = new javax.swing.JButton();
        settingsContainer = new javax.swing.JPanel();
        settingsPanel = new javax.swing.JPanel();
        mzChannelSpinner = numberSpinner(0);
        markerMobilitySpinner = numberSpinner(0);
        markerLowTimeSpinner = numberSpinner(0);
        markerHighTimeSpinner = numberSpinner(600);
        timeWindowSpinner = numberSpinner(50);
        capillaryLengthSpinner = numberSpinner(1);
        voltageSpinner = numberSpinner(30);
        rampTimeSpinner = numberSpinner(0);
        suffixField = new javax.swing.JTextField();
        useSecondaryCheckBox = new javax.swing.JCheckBox();
        secondaryMzChannelSpinner = numberSpinner(0);
        secondaryMobilitySpinner = numberSpinner(0);
        suffixSecondaryField = new javax.swing.JTextField();
        chromatogramFileCheckBox = new javax.swing.JCheckBox();
        outputDirField = new javax.swing.JTextField();
        outputDirButton = new javax.swing.JButton();
        desktopPane = new javax.swing.JDesktopPane();

        // Closing this window ends the program, together with every internal frame on the desktop.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // pack() below honours this preferred size, so the window opens at 1300 by 850.
        setPreferredSize(new java.awt.Dimension(1300, 850));

        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

        inspectButton.setText("Inspect file...");
        inspectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inspectButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(inspectButton);

        convertButton.setText("Convert files...");
        convertButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                convertButtonActionPerformed(evt);
            }
        });
        buttonsPanel.add(convertButton);

        getContentPane().add(buttonsPanel, java.awt.BorderLayout.NORTH);

        settingsContainer.setLayout(new java.awt.BorderLayout());

        // Zero rows and two columns mean rows grow as needed and components fill the left cell and
        // then the right cell in the order they are added. Each label must therefore be added just
        // before its input, or every later pair shifts by one cell.
        settingsPanel.setLayout(new java.awt.GridLayout(0, 2, 5, 5));
        settingsPanel.add(new javax.swing.JLabel("Marker m/z"));
        settingsPanel.add(mzChannelSpinner);
        settingsPanel.add(new javax.swing.JLabel("Marker mobility"));
        settingsPanel.add(markerMobilitySpinner);
        settingsPanel.add(new javax.swing.JLabel("Marker window from (s)"));
        settingsPanel.add(markerLowTimeSpinner);
        settingsPanel.add(new javax.swing.JLabel("Marker window to (s)"));
        settingsPanel.add(markerHighTimeSpinner);
        settingsPanel.add(new javax.swing.JLabel("Discard window (%)"));
        settingsPanel.add(timeWindowSpinner);
        settingsPanel.add(new javax.swing.JLabel("Capillary length"));
        settingsPanel.add(capillaryLengthSpinner);
        settingsPanel.add(new javax.swing.JLabel("Voltage"));
        settingsPanel.add(voltageSpinner);
        settingsPanel.add(new javax.swing.JLabel("Ramp time (s)"));
        settingsPanel.add(rampTimeSpinner);
        settingsPanel.add(new javax.swing.JLabel("Suffix"));
        suffixField.setText("mobility");
        settingsPanel.add(suffixField);

        useSecondaryCheckBox.setText("Secondary marker");
        settingsPanel.add(useSecondaryCheckBox);
        // A blank label fills the cell to the right of the checkbox, so the next label starts a
        // new row.
        settingsPanel.add(new javax.swing.JLabel());
        settingsPanel.add(new javax.swing.JLabel("Secondary m/z"));
        settingsPanel.add(secondaryMzChannelSpinner);
        settingsPanel.add(new javax.swing.JLabel("Secondary mobility"));
        settingsPanel.add(secondaryMobilitySpinner);
        settingsPanel.add(new javax.swing.JLabel("Secondary suffix"));
        settingsPanel.add(suffixSecondaryField);

        chromatogramFileCheckBox.setText("Chromatogram file");
        settingsPanel.add(chromatogramFileCheckBox);
        settingsPanel.add(new javax.swing.JLabel());
        settingsPanel.add(new javax.swing.JLabel("Output folder"));
        settingsPanel.add(outputDirField);

        outputDirButton.setText("Choose output folder...");
        outputDirButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outputDirButtonActionPerformed(evt);
            }
        });
        // A blank left cell places the button under the output folder field.
        settingsPanel.add(new javax.swing.JLabel());
        settingsPanel.add(outputDirButton);

        // Placed in NORTH, the grid keeps its preferred height instead of stretching down the
        // whole window.
        settingsContainer.add(settingsPanel, java.awt.BorderLayout.NORTH);

        // WEST keeps the settings at their preferred width and gives the remaining space to the
        // desktop.
        getContentPane().add(settingsContainer, java.awt.BorderLayout.WEST);
        getContentPane().add(desktopPane, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void inspectButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inspectButtonActionPerformed
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        // On cancel or a dialog error nothing happens; only an approved choice opens a frame.
        if (fileChooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            showOnDesktop(new InspectorFrameImpl(this, fileChooser.getSelectedFile()));
        }
    }//GEN-LAST:event_inspectButtonActionPerformed

    private void convertButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_convertButtonActionPerformed
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        // Multi-selection is turned on only here; the other two handlers turn it off again.
        fileChooser.setMultiSelectionEnabled(true);
        if (fileChooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            File[] files = fileChooser.getSelectedFiles();
            // files[0] is the first chosen file, which makeConfig uses as the output location when
            // the folder field is empty. Arrays.asList returns a fixed-size list backed by the
            // array.
            showOnDesktop(new MobilityParserFrame(this, Arrays.asList(files), makeConfig(files[0])));
        }
    }//GEN-LAST:event_convertButtonActionPerformed

    private void outputDirButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_outputDirButtonActionPerformed
        // In folders-only mode the chooser returns a directory, and its absolute path fills the
        // field that makeConfig reads on the next convert.
        fileChooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        if (fileChooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            outputDirField.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }//GEN-LAST:event_outputDirButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JSpinner capillaryLengthSpinner;
    private javax.swing.JCheckBox chromatogramFileCheckBox;
    private javax.swing.JButton convertButton;
    private javax.swing.JDesktopPane desktopPane;
    private javax.swing.JButton inspectButton;
    private javax.swing.JSpinner markerHighTimeSpinner;
    private javax.swing.JSpinner markerLowTimeSpinner;
    private javax.swing.JSpinner markerMobilitySpinner;
    private javax.swing.JSpinner mzChannelSpinner;
    private javax.swing.JTextField outputDirField;
    private javax.swing.JButton outputDirButton;
    private javax.swing.JSpinner rampTimeSpinner;
    private javax.swing.JSpinner secondaryMobilitySpinner;
    private javax.swing.JSpinner secondaryMzChannelSpinner;
    private javax.swing.JPanel settingsContainer;
    private javax.swing.JPanel settingsPanel;
    private javax.swing.JTextField suffixField;
    private javax.swing.JTextField suffixSecondaryField;
    private javax.swing.JSpinner timeWindowSpinner;
    private javax.swing.JCheckBox useSecondaryCheckBox;
    private javax.swing.JSpinner voltageSpinner;
    // End of variables declaration//GEN-END:variables
}
