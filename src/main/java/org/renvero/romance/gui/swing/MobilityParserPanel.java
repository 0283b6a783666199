/*
 * Lays out one file's section of a conversion inside an etched border. A title line sits on top,
 * one or two plot containers sit side by side in the middle, the peak-time fields and cursor
 * readout are on the right, and a log line runs along the bottom. The class only builds
 * components; its protected fields let other code put plots in the containers, read and write the
 * peak times, and update the title, cursor and log text.
 */
package org.renvero.romance.gui.swing;

/**
 * One file of a conversion: the marker plots, where a click sets the peak time, the peak times
 * that will be used and the file's progress.
 */
public class MobilityParserPanel extends javax.swing.JPanel {

    /**
     * Creates new form MobilityParserPanel
     */
    public MobilityParserPanel() {
        // Every component field stays null until initComponents has run.
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        titleLabel = new javax.swing.JLabel();
        plotsPanel = new javax.swing.JPanel();
        histogramContainer = new javax.swing.JPanel();
        histogramContainerSecondMarker = new javax.swing.JPanel();
        fieldsPanel = new javax.swing.JPanel();
        peakTimeTitleLabel = new javax.swing.JLabel();
        peakTimeField = new javax.swing.JTextField();
        secondaryPeakLabel = new javax.swing.JLabel();
        secondaryPeakField = new javax.swing.JTextField();
        cursorTimeTitleLabel = new javax.swing.JLabel();
        cursorTimeLabel = new javax.swing.JLabel();
        logLabel = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());
        setLayout(new java.awt.BorderLayout());

        titleLabel.setText("File");
        add(titleLabel, java.awt.BorderLayout.NORTH);

        // BoxLayout leaves out the hidden secondary plot.
        plotsPanel.setLayout(new javax.swing.BoxLayout(plotsPanel, javax.swing.BoxLayout.X_AXIS));

        // Each container holds nothing here, and its BorderLayout lets one plot added later fill
        // it.
        histogramContainer.setLayout(new java.awt.BorderLayout());
        plotsPanel.add(histogramContainer);

        histogramContainerSecondMarker.setLayout(new java.awt.BorderLayout());
        plotsPanel.add(histogramContainerSecondMarker);

        add(plotsPanel, java.awt.BorderLayout.CENTER);

        // Two columns with rows added as needed, so each title label must be added just before its
        // value, or the pairs shift by one cell.
        fieldsPanel.setLayout(new java.awt.GridLayout(0, 2, 5, 5));

        peakTimeTitleLabel.setText("Marker peak time (s)");
        fieldsPanel.add(peakTimeTitleLabel);
        fieldsPanel.add(peakTimeField);

        secondaryPeakLabel.setText("Secondary peak time (s)");
        fieldsPanel.add(secondaryPeakLabel);
        fieldsPanel.add(secondaryPeakField);

        cursorTimeTitleLabel.setText("Cursor time (s)");
        fieldsPanel.add(cursorTimeTitleLabel);

        // The cursor readout and the log line both start at 0 as placeholders.
        cursorTimeLabel.setText("0");
        fieldsPanel.add(cursorTimeLabel);

        add(fieldsPanel, java.awt.BorderLayout.EAST);

        logLabel.setText("0");
        add(logLabel, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JLabel cursorTimeLabel;
    private javax.swing.JLabel cursorTimeTitleLabel;
    private javax.swing.JPanel fieldsPanel;
    protected javax.swing.JPanel histogramContainer;
    protected javax.swing.JPanel histogramContainerSecondMarker;
    protected javax.swing.JLabel logLabel;
    protected javax.swing.JTextField peakTimeField;
    private javax.swing.JLabel peakTimeTitleLabel;
    private javax.swing.JPanel plotsPanel;
    protected javax.swing.JTextField secondaryPeakField;
    /**
     * This label is protected, unlike the primary peak-time title label, so code outside the class
     * can change it together with secondaryPeakField.
     */
    protected javax.swing.JLabel secondaryPeakLabel;
    protected javax.swing.JLabel titleLabel;
    // End of variables declaration//GEN-END:variables
}
