/*
 * Builds the layout of an internal frame and nothing more: a spectrum count across the top, two
 * equal-height plot areas stacked in the middle and a status line at the bottom. The upper area
 * takes a spectrum number and shows m/z, intensity and total readouts beside an empty plot
 * container and a read-only text area. The lower area takes an m/z and shows time, intensity and
 * integral readouts above its own plot container. No listeners are attached and no data is loaded
 * in this class; the protected fields let other code fill the plots, read the inputs and update
 * the readouts.
 */
package org.renvero.romance.gui.swing;

/**
 * Internal frame that shows one mzML file: a spectrum picked by its number, and the signal of one
 * m/z over time.
 */
public class InspectorFrame extends javax.swing.JInternalFrame {

    /**
     * Creates new form InspectorFrame
     */
    public InspectorFrame() {
        // initComponents must run first, because every component field is null until it has been
        // called.
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured or added, so the order of the steps
        // below decides only placement, not whether a reference exists yet.
        countPanel = new javax.swing.JPanel();
        spectraCountTitleLabel = new javax.swing.JLabel();
        spectraCountLabel = new javax.swing.JLabel();
        plotsPanel = new javax.swing.JPanel();
        mzPanel = new javax.swing.JPanel();
        mzControlsPanel = new javax.swing.JPanel();
        loadMzSpectrumTitleLabel = new javax.swing.JLabel();
        loadMzSpectrumField = new javax.swing.JTextField();
        loadMzSpectrumButton = new javax.swing.JButton();
        mzMzTitleLabel = new javax.swing.JLabel();
        mzMzInspectorLabel = new javax.swing.JLabel();
        mzIntensityTitleLabel = new javax.swing.JLabel();
        mzIntensityInspectorLabel = new javax.swing.JLabel();
        mzTotalTitleLabel = new javax.swing.JLabel();
        mzTotalInspectorLabel = new javax.swing.JLabel();
        mzHistogramPanel = new javax.swing.JPanel();
        infoScrollPane = new javax.swing.JScrollPane();
        infoTextArea = new javax.swing.JTextArea();
        timePanel = new javax.swing.JPanel();
        timeControlsPanel = new javax.swing.JPanel();
        loadTimeSpectrumTitleLabel = new javax.swing.JLabel();
        loadTimeSpectrumField = new javax.swing.JTextField();
        loadTimeSpectrumButton = new javax.swing.JButton();
        timeTimeTitleLabel = new javax.swing.JLabel();
        timeTimeLabel = new javax.swing.JLabel();
        timeIntensityTitleLabel = new javax.swing.JLabel();
        timeIntensityLabel = new javax.swing.JLabel();
        timeIntegralTitleLabel = new javax.swing.JLabel();
        timeIntegralLabel = new javax.swing.JLabel();
        timeHistogramPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();

        // A JInternalFrame by default cannot be iconified, maximized or resized, so these three
        // calls turn each one on. Closable is left at its default of false.
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);

        // LEADING lines the count up at the start of the row, which is the left edge for
        // left-to-right text.
        countPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

        spectraCountTitleLabel.setText("Spectra");
        countPanel.add(spectraCountTitleLabel);

        spectraCountLabel.setText("0");
        countPanel.add(spectraCountLabel);

        getContentPane().add(countPanel, java.awt.BorderLayout.NORTH);

        // Two rows and one column: GridLayout gives the spectrum half and the time half the same
        // height, whatever their contents ask for.
        plotsPanel.setLayout(new java.awt.GridLayout(2, 1));

        mzPanel.setLayout(new java.awt.BorderLayout());

        mzControlsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

        loadMzSpectrumTitleLabel.setText("Spectrum number");
        mzControlsPanel.add(loadMzSpectrumTitleLabel);

        // The column count sets only the field's preferred width and does not limit how many
        // characters can be typed. The initial text of 1 means the field is not blank when first
        // shown.
        loadMzSpectrumField.setColumns(6);
        loadMzSpectrumField.setText("1");
        mzControlsPanel.add(loadMzSpectrumField);

        loadMzSpectrumButton.setText("Load spectrum");
        mzControlsPanel.add(loadMzSpectrumButton);

        mzMzTitleLabel.setText("m/z");
        mzControlsPanel.add(mzMzTitleLabel);

        // The readouts start at 0 as placeholders until other code sets them.
        mzMzInspectorLabel.setText("0");
        mzControlsPanel.add(mzMzInspectorLabel);

        mzIntensityTitleLabel.setText("Intensity");
        mzControlsPanel.add(mzIntensityTitleLabel);

        mzIntensityInspectorLabel.setText("0");
        mzControlsPanel.add(mzIntensityInspectorLabel);

        mzTotalTitleLabel.setText("Total");
        mzControlsPanel.add(mzTotalTitleLabel);

        mzTotalInspectorLabel.setText("0");
        mzControlsPanel.add(mzTotalInspectorLabel);

        mzPanel.add(mzControlsPanel, java.awt.BorderLayout.NORTH);

        // The plot container holds nothing here. Its BorderLayout lets a single component added
        // later fill it. The preferred size of 400 by 150 pixels is what pack() uses to size the
        // frame while the container is still empty.
        mzHistogramPanel.setLayout(new java.awt.BorderLayout());
        mzHistogramPanel.setPreferredSize(new java.awt.Dimension(400, 150));
        mzPanel.add(mzHistogramPanel, java.awt.BorderLayout.CENTER);

        // The area is not editable, so it only displays text. Its 20 columns set its preferred
        // width at the EAST edge, where BorderLayout keeps that width and gives the rest to the
        // plot.
        infoTextArea.setEditable(false);
        infoTextArea.setColumns(20);
        infoScrollPane.setViewportView(infoTextArea);

        mzPanel.add(infoScrollPane, java.awt.BorderLayout.EAST);

        plotsPanel.add(mzPanel);

        timePanel.setLayout(new java.awt.BorderLayout());

        timeControlsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING));

        loadTimeSpectrumTitleLabel.setText("m/z");
        timeControlsPanel.add(loadTimeSpectrumTitleLabel);

        // Eight columns make this field wider than the six-column spectrum number field. Unlike
        // that field, it starts empty.
        loadTimeSpectrumField.setColumns(8);
        timeControlsPanel.add(loadTimeSpectrumField);

        loadTimeSpectrumButton.setText("Load time trace");
        timeControlsPanel.add(loadTimeSpectrumButton);

        timeTimeTitleLabel.setText("Time (s)");
        timeControlsPanel.add(timeTimeTitleLabel);

        timeTimeLabel.setText("0");
        timeControlsPanel.add(timeTimeLabel);

        timeIntensityTitleLabel.setText("Intensity");
        timeControlsPanel.add(timeIntensityTitleLabel);

        timeIntensityLabel.setText("0");
        timeControlsPanel.add(timeIntensityLabel);

        timeIntegralTitleLabel.setText("Integral");
        timeControlsPanel.add(timeIntegralTitleLabel);

        timeIntegralLabel.setText("0");
        timeControlsPanel.add(timeIntegralLabel);

        timePanel.add(timeControlsPanel, java.awt.BorderLayout.NORTH);

        timeHistogramPanel.setLayout(new java.awt.BorderLayout());
        // This is the same empty, fillable container and preferred size as the m/z plot, so both
        // halves ask for equal space.
        timeHistogramPanel.setPreferredSize(new java.awt.Dimension(400, 150));
        timePanel.add(timeHistogramPanel, java.awt.BorderLayout.CENTER);

        plotsPanel.add(timePanel);

        getContentPane().add(plotsPanel, java.awt.BorderLayout.CENTER);

        // A single space rather than an empty string gives the label a text height. The status row
        // therefore keeps its place in the layout before any message is shown.
        statusLabel.setText(" ");
        getContentPane().add(statusLabel, java.awt.BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes of its parts, chiefly the two 400 by 150 plot
        // containers.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel countPanel;
    private javax.swing.JScrollPane infoScrollPane;
    /**
     * The protected fields are the inputs, readouts, buttons and plot containers that other code
     * needs. The private ones are titles and layout panels that are not changed after
     * construction.
     */
    protected javax.swing.JTextArea infoTextArea;
    protected javax.swing.JButton loadMzSpectrumButton;
    protected javax.swing.JTextField loadMzSpectrumField;
    private javax.swing.JLabel loadMzSpectrumTitleLabel;
    protected javax.swing.JButton loadTimeSpectrumButton;
    protected javax.swing.JTextField loadTimeSpectrumField;
    private javax.swing.JLabel loadTimeSpectrumTitleLabel;
    private javax.swing.JPanel mzControlsPanel;
    protected javax.swing.JPanel mzHistogramPanel;
    protected javax.swing.JLabel mzIntensityInspectorLabel;
    private javax.swing.JLabel mzIntensityTitleLabel;
    protected javax.swing.JLabel mzMzInspectorLabel;
    private javax.swing.JLabel mzMzTitleLabel;
    private javax.swing.JPanel mzPanel;
    protected javax.swing.JLabel mzTotalInspectorLabel;
    private javax.swing.JLabel mzTotalTitleLabel;
    private javax.swing.JPanel plotsPanel;
    protected javax.swing.JLabel spectraCountLabel;
    private javax.swing.JLabel spectraCountTitleLabel;
    protected javax.swing.JLabel statusLabel;
    private javax.swing.JPanel timeControlsPanel;
    protected javax.swing.JPanel timeHistogramPanel;
    private javax.swing.JPanel timePanel;
    protected javax.swing.JLabel timeIntegralLabel;
    private javax.swing.JLabel timeIntegralTitleLabel;
    protected javax.swing.JLabel timeIntensityLabel;
    private javax.swing.JLabel timeIntensityTitleLabel;
    protected javax.swing.JLabel timeTimeLabel;
    private javax.swing.JLabel timeTimeTitleLabel;
    // End of variables declaration//GEN-END:variables
}
