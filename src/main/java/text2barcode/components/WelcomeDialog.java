/*
 * Start-up dialog with three clickable tiles and a checkbox. Two tiles pass fixed web addresses to
 * Sys.openUrl, and the third runs the template import dialog and, on success, notifies that
 * templates changed. showDialog() counts each opening in a static counter, clears the result,
 * shows the dialog and returns whether an import succeeded while it was open. When the window
 * closes, the checkbox state is written to user preferences under a fixed key.
 */
package text2barcode.components;

import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import text2barcode.db.Pref;
import text2barcode.events.Events;
import text2barcode.utils.Sys;

@SuppressWarnings("serial")
public class WelcomeDialog extends JDialog {
    
    /**
     * Counts showDialog() calls across all instances while the class is loaded; here it is kept
     * only in memory, starting at zero.
     */
    private static int openings;

    /**
     * The caller chooses modality; showDialog() only returns a meaningful result when modal is
     * true.
     */
    public WelcomeDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setResizable(false);
    }

    private void initComponents() {//GEN-BEGIN:initComponents

        container = new JPanel();
        lblTutorial = new JLabel();
        lblImportTemplates = new JLabel();
        lblvideos = new JLabel();
        chckRememberWhenOpening = new JCheckBox();

        // Disposing on close is what makes windowClosed fire and save the checkbox; with
        // HIDE_ON_CLOSE that event would not come and the preference would not be written.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("WelcomeDialog.title")); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        container.setBackground(new java.awt.Color(255, 255, 255));


        lblTutorial.setBackground(new java.awt.Color(255, 255, 255));
        lblTutorial.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblTutorial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_question_dark.png"))); // NOI18N
        lblTutorial.setText(bundle.getString("WelcomeDialog.lblTutorial.text")); // NOI18N
        lblTutorial.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));
        lblTutorial.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblTutorial.setOpaque(true);
        lblTutorial.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblTutorial.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblTutorialMousePressed(evt);
            }
        });

        lblImportTemplates.setBackground(new java.awt.Color(255, 255, 255));
        lblImportTemplates.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblImportTemplates.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/download_24.png"))); // NOI18N
        lblImportTemplates.setText(bundle.getString("WelcomeDialog.lblImportTemplates.text")); // NOI18N
        lblImportTemplates.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.lightGray));
        lblImportTemplates.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblImportTemplates.setOpaque(true);
        lblImportTemplates.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblImportTemplates.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblImportTemplatesMousePressed(evt);
            }
        });
        
        
        lblvideos.setBackground(new java.awt.Color(255, 255, 255));
        lblvideos.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblvideos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_code_dark.png"))); // NOI18N
        lblvideos.setText(bundle.getString("WelcomeDialog.lblvideos.text")); // NOI18N
        lblvideos.setBorder(BorderFactory.createLineBorder(java.awt.Color.lightGray));
        lblvideos.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblvideos.setOpaque(true);
        lblvideos.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        lblvideos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblvideosMousePressed(evt);
            }
        });
        
        
        // Starts ticked every time the dialog is built and is not filled in from the stored
        // preference, so closing writes true unless the user unticks it.
        chckRememberWhenOpening.setSelected(true);
        chckRememberWhenOpening.setText(bundle.getString("WelcomeDialog.chckRememberWhenOpening.text")); // NOI18N

        GroupLayout containerLayout = new GroupLayout(container);
        container.setLayout(containerLayout);
        // Three 150 x 80 tiles: videos below tutorial in a right-aligned column, import to their
        // right after a 24 px gap, margins of at least 38 px, and the checkbox on its own row
        // underneath.
        containerLayout.setHorizontalGroup(
            containerLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(containerLayout.createSequentialGroup()
                    .addContainerGap(38, Short.MAX_VALUE)
                    .addGroup(containerLayout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(lblvideos, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblTutorial, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                    .addGap(24, 24, 24)
                    .addComponent(lblImportTemplates, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(38, Short.MAX_VALUE))
                .addGroup(containerLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(chckRememberWhenOpening)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        containerLayout.setVerticalGroup(
            containerLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(containerLayout.createSequentialGroup()
                    .addGap(20, 20, 20)
                    .addGroup(containerLayout.createParallelGroup(Alignment.CENTER)
                        .addComponent(lblImportTemplates, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addComponent(lblTutorial, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                    .addGap(24, 24, 24)
                    .addComponent(lblvideos, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 24, Short.MAX_VALUE)
                    .addComponent(chckRememberWhenOpening)
                    .addContainerGap())
        );

        // The white container fills the whole content pane in both directions.
        GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(container, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(container, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the layout's preferred size; setResizable(false) in the constructor
        // then keeps that size.
        this.pack();
    }//GEN-END:initComponents

    @SuppressWarnings("deprecation")
	private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Writes the checkbox state under a fixed key and commits at once, so it is stored on
        // every close, whether or not the user changed it.
        Pref pref = Pref.user();
        pref.put("welcomeRememberWhenOpening", chckRememberWhenOpening.isSelected());
        pref.commit();
    }//GEN-LAST:event_formWindowClosed

    private void lblTutorialMousePressed(MouseEvent evt) {//GEN-FIRST:event_lblTutorialMousePressed
    	Sys.openUrl("https://help.vendor.example/category/text2-barcode/");
    }//GEN-LAST:event_lblTutorialMousePressed

    private void lblImportTemplatesMousePressed(MouseEvent evt) {//GEN-FIRST:event_lblImportTemplatesMousePressed
    	MainFrame mainFrame = MainFrame.getInstance();
    	// Built with the main frame as parent and modal set to true; this welcome dialog stays
    	// open behind it.
    	ImportTemplateWebDialog dialog = new ImportTemplateWebDialog(mainFrame, true);
    	if(dialog.showDialog(mainFrame)) {
            // Once true it stays true for this showing; a later cancelled import does not reset
            // it.
            resultOk = true;
            Events.notifyTemplateUpdate();
        }
    }//GEN-LAST:event_lblImportTemplatesMousePressed

    private void lblvideosMousePressed(MouseEvent evt) {//GEN-FIRST:event_lblvideosMousePressed
    	Sys.openUrl("https://help.vendor.example/2023/08/24/text2-barcode-comandos-especiales");
    }//GEN-LAST:event_lblvideosMousePressed

    /**
     * True once a template import succeeded during the current showing; showDialog() clears it
     * before each showing.
     */
    private boolean resultOk;
    
    /**
     * Returns whether a template import succeeded. When the dialog is modal, setVisible(true)
     * blocks until it closes, so the flag covers the whole showing; when it is not modal, the call
     * returns at once and the result is false.
     */
    public boolean showDialog(JComponent component) {
    	openings++;
        // Cleared each time so that a result from an earlier showing of the same instance cannot
        // carry over.
        resultOk = false;
        this.setLocationRelativeTo(component);
        this.setVisible(true);
        return resultOk;
    }

	/**
	 * Number of showDialog() calls since the class was loaded. The count goes up before each
	 * showing, so it is already 1 during the first one.
	 */
	public static int getOpenings() {
		return openings;
	}

    private JCheckBox chckRememberWhenOpening;    
    private JPanel container;
    private JLabel lblImportTemplates;
    private JLabel lblTutorial;
    private JLabel lblvideos;
}
