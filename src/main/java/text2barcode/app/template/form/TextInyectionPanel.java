/*
 * Provides one page of a template dialog. On it the user edits the text block stored in the
 * template's textInyection field, next to a read-only HTML help pane. The panel acts as a
 * colleague of a DialogMediator: reloadColleague copies the mediator's current T2bTemplate into
 * the text area, and commitColleague writes the area back, so edits reach the model only on
 * commit. Validation and visibility checks always succeed, so this page never blocks the dialog
 * and is never hidden.
 */
package text2barcode.app.template.form;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import text2barcode.components.template.DialogMediator;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.Sys;

public class TextInyectionPanel extends JPanel implements DialogMediator.Colleague<T2bTemplate> {

    /**
     * Only stores the mediator and no model is read here, so the text area shows the bundle's
     * default text until reloadColleague is called.
     */
    public TextInyectionPanel(DialogMediator<T2bTemplate> mediator) {
        this.mediator = mediator;
        
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jScrollPane6 = new JScrollPane();
        jTextPane1 = new JTextPane();
        jLabel23 = new JLabel();
        jLabel24 = new JLabel();
        scrollInputs = new JScrollPane();
        txtInyection = new JTextArea();
        btnResetInputs = new JButton();

        setBackground(new Color(252, 252, 252));

        jLabel12.setFont(new Font("Segoe UI", Font.BOLD, 18));
        // Every caption and the help HTML are looked up by key in this bundle; a missing key makes
        // getString throw MissingResourceException, and the panel cannot be built.
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel12.setText(bundle.getString("TextInyectionPanel.jLabel12.text")); // NOI18N

        jLabel13.setText(bundle.getString("TextInyectionPanel.jLabel13.text")); // NOI18N

        // The pane is read-only and rendered as HTML, so its bundle text is markup shown as
        // formatted help rather than plain text.
        jTextPane1.setEditable(false);
        jTextPane1.setContentType("text/html");
        jTextPane1.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jTextPane1.setText(bundle.getString("TextInyectionPanel.jTextPane1.text")); // NOI18N
        jScrollPane6.setViewportView(jTextPane1);

        jLabel23.setFont(new Font("Segoe UI", Font.BOLD, 15));
        jLabel23.setText(bundle.getString("TextInyectionPanel.jLabel23.text")); // NOI18N

        jLabel24.setForeground(Color.blue);
        jLabel24.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/help_blue_16.png"))); // NOI18N
        jLabel24.setText(bundle.getString("TextInyectionPanel.jLabel24.text")); // NOI18N
        // Acts on mouse press rather than on a full click, so pressing the label is enough to open
        // the help page.
        jLabel24.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jLabel24MousePressed(evt);
            }
        });

        txtInyection.setColumns(20);
        txtInyection.setRows(5);
        // Placeholder text from the bundle; reloadColleague overwrites it with the model's value
        // once the dialog loads a template.
        txtInyection.setText(bundle.getString("TextInyectionPanel.txtInyection.text")); // NOI18N
        scrollInputs.setViewportView(txtInyection);

        btnResetInputs.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_delete_dark.png"))); // NOI18N
        btnResetInputs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                btnResetInputsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally everything starts after a 14-pixel gap. The help pane prefers a width of
        // 788 and can stretch, and the growing gap between the title label and the help link
        // pushes them to opposite edges.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnResetInputs)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel23)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jLabel24))
                            .addComponent(jScrollPane6, GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel13)
                                    .addComponent(jLabel12))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(14, 14, 14))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(scrollInputs)
                        .addContainerGap())))
        );
        // Vertically the components stack top to bottom: heading, subtitle, a help pane fixed at
        // 250 pixels, the title and help link on a shared baseline, the input area fixed at 240
        // pixels, then the reset button, with spare height going to the bottom gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jLabel12)
                .addGap(14, 14, 14)
                .addComponent(jLabel13)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane6, GroupLayout.PREFERRED_SIZE, 250, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel23)
                    .addComponent(jLabel24))
                .addGap(12, 12, 12)
                .addComponent(scrollInputs, GroupLayout.PREFERRED_SIZE, 240, GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6)
                .addComponent(btnResetInputs)
                .addContainerGap(18, Short.MAX_VALUE))
        );
    }// </editor-fold>

    private void jLabel24MousePressed(MouseEvent evt) {
        // Opens the online help page for this input feature through Sys.openUrl; the mouse event
        // itself is not used.
        Sys.openUrl("https://help.vendor.example/2024/01/10/formulario-dinamico-input/");
    }

    private void btnResetInputsActionPerformed(ActionEvent evt) {
        // Only the text area is cleared; the template keeps its previous textInyection until
        // commitColleague runs, which then stores an empty string.
        txtInyection.setText("");
    }

    /**
     * Queried on every reload and commit instead of being cached, so the panel always works on
     * whichever model the mediator holds at that moment.
     */
    final DialogMediator<T2bTemplate> mediator;
    private JButton btnResetInputs;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JScrollPane jScrollPane6;
    private JTextPane jTextPane1;
    private JScrollPane scrollInputs;
    private JTextArea txtInyection;

    @Override
    public JComponent reloadColleague() {
        T2bTemplate model = mediator.getModel();
        // Replaces any uncommitted edits; a null textInyection leaves the area empty, because
        // setText treats null as no text.
        txtInyection.setText(model.textInyection);
        return this;
    }

    @Override
    public void commitColleague() {
        T2bTemplate model = mediator.getModel();
        // Stored verbatim, including an empty string; the print strategies later pass this value
        // to Input.insertInputsIntoData.
        model.textInyection = txtInyection.getText();
    }

    @Override
    public boolean isValidateColleague() {
        // No content check is made, so any text, including empty text, is accepted.
        return true;
    }

    @Override
    public boolean isColleagueVisible() {
        return true;
    }
}
