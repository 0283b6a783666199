package org.renvero.romance.gui.swing;

/**
 * Says how many of the files given to a conversion were converted successfully.
 */
public class FilesParsedDialog extends javax.swing.JDialog {

    /**
     * Creates new form FilesParsedDialog
     *
     * @param parent
     * @param files
     * @param successful
     */
    public FilesParsedDialog(MainFrame parent, int files, int successful) {
        super(parent, "Files converted");
        initComponents();
        messageLabel.setText(successful + " of " + files + " files converted successfully");
        pack();
        setLocationRelativeTo(parent);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        messageLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        messageLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(messageLabel, java.awt.BorderLayout.CENTER);

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        getContentPane().add(okButton, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel messageLabel;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
}
