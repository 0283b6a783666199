/*
 * Shows a batch of files as stacked parser panels, with a read-only summary of the shared
 * MobilityParserConfig, and lets the user start and then close the batch. The constructor copies
 * the config values into labels and adds one MobilityParserPanelImpl per file to mainPanel,
 * passing each panel this frame. The panels themselves are the only record of the batch:
 * getParsers finds them again among mainPanel's children whenever readiness is checked, parsing is
 * started or the frame is disposed. Three counters track progress, and the run button first starts
 * every panel and, once notifyFinished has counted every file, closes the frame.
 */
package org.renvero.romance.gui.swing;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.renvero.romance.gui.MobilityParserPanelImpl;

/**
 * Internal frame that owns the parser panels and the run/close button; its public checkReady and
 * notifyFinished let code holding the frame report readiness and completion.
 */
public class MobilityParserFrame extends javax.swing.JInternalFrame {

    /**
     * Number of panels created in the constructor, one per input file; a batch counts as done when
     * finishedFiles reaches this value.
     */
    private int numberOfFiles = 0;
    /**
     * Incremented once per notifyFinished call, whether that file succeeded or not.
     */
    private int finishedFiles = 0;
    /**
     * Counts the notifyFinished calls that passed true; it is shown with finishedFiles in the
     * summary dialog.
     */
    private int successfulFiles = 0;
    /**
     * Owner frame handed to the FilesParsedDialog when the batch completes.
     */
    private final MainFrame parent;

    /**
     * Creates new form MobilityParserFrame
     *
     * @param parent
     * @param files
     * @param config
     */
    public MobilityParserFrame(MainFrame parent, List<File> files, MobilityParserConfig config) {
        // Must run first, because the summary labels are only created inside initComponents and
        // the setText calls below would otherwise hit null fields.
        initComponents();
        setVisible(true);
        this.parent = parent;
        // Appending "" turns the numeric config value into label text.
        mzLabel.setText(config.mzChannel + "");
        mobilityLabel.setText(config.markerMobility + "");
        // The window is shown multiplied by 100 as a double, so a timeWindow of 0.25 reads "25.0".
        timeWindowLabel.setText(config.timeWindow * 100d + "");
        // Shows the marker range as "low - high" built from the two config bounds.
        markerWindowLabel.setText(config.markerLowTime + " - " + config.markerHighTime);
        suffixLabel.setText(config.suffix);
        // Each file gets its own panel, all sharing one config; numberOfFiles ends equal to the
        // list size, and an empty list leaves it at 0 with no panels added.
        files.stream().forEach((file) -> {
            numberOfFiles++;
            MobilityParserPanelImpl parser = new MobilityParserPanelImpl(this, file, config);
            mainPanel.add(parser);
        });
        // Revalidates the scroll pane so the panels just added to mainPanel are laid out and
        // scrollable.
        mainScrollPanel.validate();
        // Sets the initial closable/run state; with no files, nothing blocks readiness, so both
        // are enabled.
        checkReady();
    }

    /**
     * Enables closing and the run button only when every panel reports isReady, stopping at the
     * first panel that is not ready; with no panels the result is true.
     */
    public final void checkReady() {
        boolean ready = true;
        for (MobilityParserPanelImpl parser : getParsers()) {
            if (!parser.isReady()) {
                ready = false;
                break;
            }
        }
        setClosable(ready);
        runButton.setEnabled(ready);
    }

    /**
     * Closes every parser panel before the frame itself is disposed, so each panel gets its close
     * call while it is still attached.
     */
    @Override
    public void dispose() {
        getParsers().forEach((parser) -> {
            parser.close();
        });
        super.dispose();
    }

    /**
     * Rebuilds the list from mainPanel's current children on each call, skipping any component
     * that is not a parser panel; the order is the order the panels were added.
     */
    private ArrayList<MobilityParserPanelImpl> getParsers() {
        ArrayList<MobilityParserPanelImpl> parsers = new ArrayList<>();
        for (Component component : mainPanel.getComponents()) {
            if (component instanceof MobilityParserPanelImpl) {
                parsers.add((MobilityParserPanelImpl) component);
            }
        }
        return parsers;
    }

    /**
     * When the last expected file reports, a dialog shows the totals, e.g. 3 files with 2
     * successes shows 3 and 2, and the button is relabelled Close. From then on
     * runButtonActionPerformed sees finishedFiles equal to numberOfFiles and disposes the frame.
     */
    public final void notifyFinished(boolean success) {
        finishedFiles++;
        if (success) {
            successfulFiles++;
        }
        if (finishedFiles == numberOfFiles) {
            new FilesParsedDialog(parent, finishedFiles, successfulFiles).setVisible(true);
            runButton.setText("Close");
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Only the panels and labels are created here; mainPanel, mainScrollPanel and runButton
        // are created where they are declared.
        controlsPanel = new javax.swing.JPanel();
        markerPanel = new javax.swing.JPanel();
        markerMzTitleLabel = new javax.swing.JLabel();
        markerMobilityTitleLabel = new javax.swing.JLabel();
        mzLabel = new javax.swing.JLabel();
        mobilityLabel = new javax.swing.JLabel();
        markerWindowTitleLabel = new javax.swing.JLabel();
        markerWindowLabel = new javax.swing.JLabel();
        discardPanel = new javax.swing.JPanel();
        discardWindowTitleLabel = new javax.swing.JLabel();
        suffixTitleLabel = new javax.swing.JLabel();
        timeWindowLabel = new javax.swing.JLabel();
        suffixLabel = new javax.swing.JLabel();

        setMaximizable(true);
        setResizable(true);
        setTitle("Peak verification");

        // The vertical scroll bar stays visible even when the panel list fits.
        mainScrollPanel.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Stacks the parser panels top to bottom in the order they are added.
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));
        mainScrollPanel.setViewportView(mainPanel);

        // One row, two columns: the marker summary on the left, the discard/suffix summary on the
        // right.
        controlsPanel.setLayout(new java.awt.GridLayout(1, 2));

        markerMzTitleLabel.setText("Marker m/z");

        markerMobilityTitleLabel.setText("Marker mobility");

        // Placeholder text; the constructor replaces it with the config value right after this
        // method returns.
        mzLabel.setText("0");

        mobilityLabel.setText("0");

        markerWindowTitleLabel.setText("Marker window");

        markerWindowLabel.setText("0");

        javax.swing.GroupLayout markerPanelLayout = new javax.swing.GroupLayout(markerPanel);
        markerPanel.setLayout(markerPanelLayout);
        markerPanelLayout.setHorizontalGroup(
            markerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(markerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(markerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(markerPanelLayout.createSequentialGroup()
                        .addComponent(markerWindowTitleLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(markerWindowLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, markerPanelLayout.createSequentialGroup()
                        .addComponent(markerMobilityTitleLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mobilityLabel))
                    .addGroup(markerPanelLayout.createSequentialGroup()
                        .addComponent(markerMzTitleLabel)
                        .addGap(37, 37, 37)
                        .addComponent(mzLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(192, Short.MAX_VALUE))
        );
        markerPanelLayout.setVerticalGroup(
            markerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(markerPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(markerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(markerMzTitleLabel)
                    .addComponent(mzLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(markerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(markerWindowTitleLabel)
                    .addComponent(markerWindowLabel))
                .addGap(38, 38, 38)
                .addGroup(markerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(markerMobilityTitleLabel)
                    .addComponent(mobilityLabel))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        controlsPanel.add(markerPanel);

        discardWindowTitleLabel.setText("Discard window");

        suffixTitleLabel.setText("Suffix");

        timeWindowLabel.setText("0");

        suffixLabel.setText("0");

        javax.swing.GroupLayout discardPanelLayout = new javax.swing.GroupLayout(discardPanel);
        discardPanel.setLayout(discardPanelLayout);
        discardPanelLayout.setHorizontalGroup(
            discardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(discardPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(discardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(discardPanelLayout.createSequentialGroup()
                        .addComponent(discardWindowTitleLabel)
                        .addGap(19, 19, 19)
                        .addGroup(discardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(suffixLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(timeWindowLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(suffixTitleLabel))
                .addContainerGap(180, Short.MAX_VALUE))
        );
        discardPanelLayout.setVerticalGroup(
            discardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(discardPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(discardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(discardWindowTitleLabel)
                    .addComponent(timeWindowLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(discardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(suffixTitleLabel)
                    .addComponent(suffixLabel))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        controlsPanel.add(discardPanel);

        runButton.setText("Convert");
        // Every click is routed to runButtonActionPerformed, which decides between starting the
        // batch and closing the frame.
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(controlsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(runButton)
                .addContainerGap())
            .addComponent(mainScrollPanel, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mainScrollPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(runButton, javax.swing.GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                    .addComponent(controlsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Sizes the frame to the preferred sizes of the layout just built, before any parser
        // panels exist.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Acts as Convert while any file is unfinished, starting doParse on every panel, and as Close
     * once all have finished; with zero files 0 < 0 is false, so the first click disposes the
     * frame.
     */
    private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        if (finishedFiles < numberOfFiles) {
            getParsers().forEach((parser) -> {
                parser.doParse();
            });
        } else {
            dispose();
        }
    }//GEN-LAST:event_runButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel controlsPanel;
    private javax.swing.JPanel discardPanel;
    private javax.swing.JLabel discardWindowTitleLabel;
    /**
     * These three components are final and created at declaration, so they already exist when
     * initComponents lays them out.
     */
    protected final javax.swing.JPanel mainPanel = new javax.swing.JPanel();
    protected final javax.swing.JScrollPane mainScrollPanel = new javax.swing.JScrollPane();
    private javax.swing.JLabel markerMobilityTitleLabel;
    private javax.swing.JLabel markerMzTitleLabel;
    private javax.swing.JPanel markerPanel;
    private javax.swing.JLabel markerWindowLabel;
    private javax.swing.JLabel markerWindowTitleLabel;
    private javax.swing.JLabel mobilityLabel;
    private javax.swing.JLabel mzLabel;
    protected final javax.swing.JButton runButton = new javax.swing.JButton();
    private javax.swing.JLabel suffixLabel;
    private javax.swing.JLabel suffixTitleLabel;
    private javax.swing.JLabel timeWindowLabel;
    // End of variables declaration//GEN-END:variables
}
