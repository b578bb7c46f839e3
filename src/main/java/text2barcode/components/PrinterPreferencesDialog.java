/*
 * Edits the printer settings of a T2bTemplate in a dialog: printer mode, resolution, media width,
 * height and gap, and image filter. setModel copies a template's fields into the controls, the
 * user edits them, and OK runs isInputValid and then commit, which writes the controls back into
 * the same template object before the dialog closes. showDialog opens the dialog and returns
 * whether OK finished, which acts as a blocking call when the dialog was built modal. Each of the
 * seven radio buttons calls updateComponent when it becomes selected, which enables only the
 * controls the chosen mode uses and swaps the two preview icons.
 */
package text2barcode.components;

import javax.swing.ImageIcon;

import juno.util.Convert;

import text2barcode.components.commons.ErrorProvider;
import text2barcode.components.commons.HintTextFieldUI;
import text2barcode.lib.Lang;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.SwingUtil;

/**
 * Results go into the template passed to setModel, or into a new one that commit creates; resultOk
 * tells showDialog whether that write happened through OK.
 */
public class PrinterPreferencesDialog extends javax.swing.JDialog {

    /**
     * Marks the one control that failed the last isInputValid call; it is cleared at the start of
     * each check.
     */
    ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Template being edited; it stays null until setModel, and if it is still null, commit creates
     * a fresh T2bTemplate and keeps it here, so later commits reuse that object.
     */
    T2bTemplate model;
    /**
     * Set true only by the OK handler after a successful commit; showDialog resets it to false
     * before each showing, so Cancel or closing the window reports false.
     */
    boolean resultOk = false;

    /**
     * Creates new form PrinterPreferencesDialog
     */
    public PrinterPreferencesDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The hint UIs are installed after initComponents because the text fields only exist once
        // it has run.
        txtW.setUI(new HintTextFieldUI("51"));
        txtH.setUI(new HintTextFieldUI("25"));
        txtGap.setUI(new HintTextFieldUI("3"));

        // Needed because initComponents selects None, Continuous and Dithering before attaching
        // their listeners, so no item event has run updateComponent yet; this call disables the
        // media controls for the default None mode and clears the media icon set in
        // initComponents.
        updateComponent();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnGroupMode = new javax.swing.ButtonGroup();
        btnGroupGap = new javax.swing.ButtonGroup();
        btnGroupDithering = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        rbtnNoneMode = new javax.swing.JRadioButton();
        rbtnLabelMode = new javax.swing.JRadioButton();
        rbtnReceiptMode = new javax.swing.JRadioButton();
        mediaSettingsPanel = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        cbDpi = new javax.swing.JComboBox<String>();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        txtW = new javax.swing.JTextField();
        txtH = new javax.swing.JTextField();
        lblSizeMm = new javax.swing.JLabel();
        rbtnContinuous = new javax.swing.JRadioButton();
        rbtnGap = new javax.swing.JRadioButton();
        txtGap = new javax.swing.JTextField();
        lblGapMm = new javax.swing.JLabel();
        lblSizeMm1 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        lblGap = new javax.swing.JLabel();
        lblMediaTypeIcon = new javax.swing.JLabel();
        graphicsPanel = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        rbtnBlackAndWhite = new javax.swing.JRadioButton();
        rbtnDithering = new javax.swing.JRadioButton();
        jLabel4 = new javax.swing.JLabel();
        lblGraphicsOptionsIcon = new javax.swing.JLabel();
        btnPanel = new javax.swing.JPanel();
        btnOk = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        // Closing via the window frame disposes the dialog without touching resultOk, so it
        // behaves like Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // All visible texts come from this bundle; the label mode and gap radio texts below are
        // read from keys with a TemplateDialog prefix, so those entries must keep those names in
        // this bundle.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("PrinterPreferencesDialog.title")); // NOI18N
        // A CardLayout holding the single card jPanel1, added at the end of this method, so that
        // panel fills the whole content pane.
        getContentPane().setLayout(new java.awt.CardLayout());

        jPanel1.setBackground(new java.awt.Color(252, 252, 252));

        jLabel14.setText(bundle.getString("PrinterPreferencesDialog.jLabel14.text")); // NOI18N

        // The three mode radios share btnGroupMode, so selecting one deselects the others and
        // getPrinterMode returns one of 0, 1 or 2.
        btnGroupMode.add(rbtnNoneMode);
        rbtnNoneMode.setSelected(true);
        rbtnNoneMode.setText(bundle.getString("PrinterPreferencesDialog.rbtnNoneMode.text")); // NOI18N
        rbtnNoneMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnNoneModeItemStateChanged(evt);
            }
        });

        btnGroupMode.add(rbtnLabelMode);
        rbtnLabelMode.setText(bundle.getString("TemplateDialog.rbtnLabelMode.text")); // NOI18N
        rbtnLabelMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnLabelModeItemStateChanged(evt);
            }
        });

        btnGroupMode.add(rbtnReceiptMode);
        rbtnReceiptMode.setText(bundle.getString("PrinterPreferencesDialog.rbtnReceiptMode.text")); // NOI18N
        rbtnReceiptMode.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnReceiptModeItemStateChanged(evt);
            }
        });

        mediaSettingsPanel.setBackground(java.awt.Color.white);
        mediaSettingsPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(229, 229, 229), 1, true));

        jLabel9.setText(bundle.getString("PrinterPreferencesDialog.jLabel9.text")); // NOI18N

        // The item order is a contract: getPrinterDpi and setPrinterDpi map index 0 to 152, 1 to
        // 203, 2 to 300 and 3 to 600, so reordering or inserting entries means changing both
        // switches.
        cbDpi.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "6 dpmm (152 dpi)", "8 dpmm (203 dpi)", "12 dpmm (300 dpi)", "24 dpmm (600 dpi)" }));
        // Index 1 is the default, which getPrinterDpi reports as 203; it also stays in place when
        // setModel passes a dpi outside the four listed values.
        cbDpi.setSelectedIndex(1);

        jLabel10.setText(bundle.getString("PrinterPreferencesDialog.jLabel10.text")); // NOI18N

        jLabel11.setText(bundle.getString("PrinterPreferencesDialog.jLabel11.text")); // NOI18N

        lblSizeMm.setText(bundle.getString("PrinterPreferencesDialog.lblSizeMm.text")); // NOI18N

        // Continuous and Gap share a group; isGap is stored as whether Gap is selected, so
        // Continuous is simply the false side of that flag.
        btnGroupGap.add(rbtnContinuous);
        rbtnContinuous.setSelected(true);
        rbtnContinuous.setText(bundle.getString("PrinterPreferencesDialog.rbtnContinuous.text")); // NOI18N
        rbtnContinuous.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnContinuousItemStateChanged(evt);
            }
        });

        btnGroupGap.add(rbtnGap);
        rbtnGap.setText(bundle.getString("TemplateDialog.rbtnGap.text")); // NOI18N
        rbtnGap.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnGapItemStateChanged(evt);
            }
        });

        lblGapMm.setText(bundle.getString("PrinterPreferencesDialog.lblGapMm.text")); // NOI18N

        lblSizeMm1.setText(bundle.getString("PrinterPreferencesDialog.lblSizeMm1.text")); // NOI18N

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_label_dark.png"))); // NOI18N
        jLabel1.setText(bundle.getString("PrinterPreferencesDialog.jLabel1.text")); // NOI18N

        jLabel2.setText(bundle.getString("PrinterPreferencesDialog.jLabel2.text")); // NOI18N

        lblGap.setText(bundle.getString("PrinterPreferencesDialog.lblGap.text")); // NOI18N

        lblMediaTypeIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // This starting icon is replaced at once by the updateComponent call in the constructor,
        // which clears it for the default None mode.
        lblMediaTypeIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/label_gap_175.png"))); // NOI18N
        lblMediaTypeIcon.setText(bundle.getString("PrinterPreferencesDialog.lblMediaTypeIcon.text")); // NOI18N
        lblMediaTypeIcon.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblMediaTypeIcon.setOpaque(true);

        javax.swing.GroupLayout mediaSettingsPanelLayout = new javax.swing.GroupLayout(mediaSettingsPanel);
        mediaSettingsPanel.setLayout(mediaSettingsPanelLayout);
        // Two columns, labels and then controls after a fixed 10-pixel gap, with text fields fixed
        // at 70 pixels wide; a stretchable gap of at least 113 pixels pushes the 200-pixel preview
        // icon to the right edge.
        mediaSettingsPanelLayout.setHorizontalGroup(
            mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel9)
                            .addComponent(jLabel10)
                            .addComponent(jLabel11)
                            .addComponent(jLabel2)
                            .addComponent(lblGap))
                        .addGap(10, 10, 10)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(cbDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(txtGap, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblGapMm))
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(txtW, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblSizeMm))
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(txtH, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(lblSizeMm1))
                            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                                .addComponent(rbtnContinuous)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(rbtnGap))))
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 113, Short.MAX_VALUE)
                .addComponent(lblMediaTypeIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Rows run top to bottom: section heading, resolution, width, height, media type radios,
        // then gap; each row aligns on the text baseline except the media type row, which is
        // centered, and the icon sits beside them at a fixed 200-pixel height.
        mediaSettingsPanelLayout.setVerticalGroup(
            mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(mediaSettingsPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(cbDpi, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel9))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtW, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblSizeMm)
                            .addComponent(jLabel10))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtH, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblSizeMm1)
                            .addComponent(jLabel11))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                            .addComponent(jLabel2)
                            .addComponent(rbtnContinuous)
                            .addComponent(rbtnGap))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(mediaSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(txtGap, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(lblGapMm)
                            .addComponent(lblGap)))
                    .addComponent(lblMediaTypeIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        graphicsPanel.setBackground(java.awt.Color.white);
        graphicsPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(229, 229, 229), 1, true));

        jLabel12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_image_ldark.png"))); // NOI18N
        jLabel12.setText(bundle.getString("PrinterPreferencesDialog.jLabel12.text")); // NOI18N

        // Both filter radios share a group and Dithering starts selected, matching the dither icon
        // set below, so getImageFilter returns 1 until the user or setImageFilter changes it.
        btnGroupDithering.add(rbtnBlackAndWhite);
        rbtnBlackAndWhite.setText(bundle.getString("PrinterPreferencesDialog.rbtnBlackAndWhite.text")); // NOI18N
        rbtnBlackAndWhite.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnBlackAndWhiteItemStateChanged(evt);
            }
        });

        btnGroupDithering.add(rbtnDithering);
        rbtnDithering.setSelected(true);
        rbtnDithering.setText(bundle.getString("PrinterPreferencesDialog.rbtnDithering.text")); // NOI18N
        rbtnDithering.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                rbtnDitheringItemStateChanged(evt);
            }
        });

        jLabel4.setText(bundle.getString("PrinterPreferencesDialog.jLabel4.text")); // NOI18N

        lblGraphicsOptionsIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblGraphicsOptionsIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/dither_filter.png"))); // NOI18N
        lblGraphicsOptionsIcon.setText(bundle.getString("PrinterPreferencesDialog.lblGraphicsOptionsIcon.text")); // NOI18N
        lblGraphicsOptionsIcon.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        lblGraphicsOptionsIcon.setOpaque(true);

        javax.swing.GroupLayout graphicsPanelLayout = new javax.swing.GroupLayout(graphicsPanel);
        graphicsPanel.setLayout(graphicsPanelLayout);
        graphicsPanelLayout.setHorizontalGroup(
            graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(graphicsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(graphicsPanelLayout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addGap(10, 10, 10)
                        .addComponent(rbtnBlackAndWhite)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbtnDithering))
                    .addComponent(jLabel12))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(lblGraphicsOptionsIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        graphicsPanelLayout.setVerticalGroup(
            graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(graphicsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(lblGraphicsOptionsIcon, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(graphicsPanelLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(jLabel12)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(graphicsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(rbtnBlackAndWhite)
                            .addComponent(rbtnDithering)
                            .addComponent(jLabel4))))
                .addContainerGap())
        );

        // Right-aligned flow, so OK and then Cancel sit at the lower right in the order they are
        // added.
        btnPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        btnOk.setText(bundle.getString("PrinterPreferencesDialog.btnOk.text")); // NOI18N
        btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnOkActionPerformed(evt);
            }
        });
        btnPanel.add(btnOk);

        btnCancel.setText(bundle.getString("PrinterPreferencesDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        btnPanel.add(btnCancel);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // 14-pixel side margins wrap both panels and the mode row; the trailing gap with zero
        // minimum keeps the mode radios packed to the left while the panels stretch to full width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(btnPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(mediaSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(graphicsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel14)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbtnLabelMode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rbtnReceiptMode)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(rbtnNoneMode)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(14, 14, 14))
        );
        // The media panel takes any extra height, the graphics panel keeps its preferred height,
        // and a gap of at least 86 pixels grows to hold the buttons at the bottom.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(rbtnLabelMode)
                    .addComponent(rbtnReceiptMode)
                    .addComponent(rbtnNoneMode))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(mediaSettingsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(graphicsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 86, Short.MAX_VALUE)
                .addComponent(btnPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        getContentPane().add(jPanel1, "card2");

        // Sizes the dialog to the preferred sizes of its layouts; showDialog later only positions
        // it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only label mode is checked; receipt and None modes always pass. Old error markers are
     * cleared first, then the check stops at the first failure so only one field is flagged at a
     * time, in the order resolution, width, height. Width and height are checked only with Gap
     * media, so with Continuous media a width of 0 passes, and the gap size is never checked. A
     * field counts as missing when Convert.toFloat gives zero or less, e.g. "0" or "-5".
     */
    public boolean isInputValid() {
        errorProvider.clear();

        if (rbtnLabelMode.isSelected()) {
            // getPrinterDpi gives -1 only when the combo has no selection, so this catches an
            // empty choice rather than a bad number.
            if (getPrinterDpi() <= 0) {
                errorProvider.setError(cbDpi, Lang.get("validation.required"));
                return false;
            }

            if (rbtnGap.isSelected()) {
                if (Convert.toFloat(txtW.getText()) <= 0) {
                    errorProvider.setError(txtW, Lang.get("validation.required"));
                    return false;
                }
                if (Convert.toFloat(txtH.getText()) <= 0) {
                    errorProvider.setError(txtH, Lang.get("validation.required"));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Within a group, item events fire for the button losing selection and for the one gaining it;
     * filtering on SELECTED runs updateComponent once per switch instead of twice.
     */
    private void rbtnNoneModeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnNoneModeItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnNoneModeItemStateChanged

    /**
     * Same SELECTED filter as the None handler; label mode lets updateComponent enable the media
     * controls.
     */
    private void rbtnLabelModeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnLabelModeItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnLabelModeItemStateChanged

    /**
     * Same SELECTED filter; receipt mode keeps only resolution and width enabled through
     * updateComponent.
     */
    private void rbtnReceiptModeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnReceiptModeItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnReceiptModeItemStateChanged

    /**
     * Switching to Gap enables the gap field and shows the gap media icon, but only while label
     * mode is on.
     */
    private void rbtnGapItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnGapItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnGapItemStateChanged

    /**
     * Leaves resultOk false and the template untouched, since commit is never called on this path.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * A failed check keeps the dialog open with the field flagged. On success, commit writes the
     * template before resultOk is set and the dialog is disposed, which lets showDialog return. If
     * commit throws, the error is shown, and the dialog stays open with resultOk still false.
     */
    private void btnOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOkActionPerformed
        try {
            if (isInputValid()) {
                commit();
                resultOk = true;
                dispose();
            }
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }//GEN-LAST:event_btnOkActionPerformed

    /**
     * Switching to Continuous disables the gap field and shows the continuous media icon.
     */
    private void rbtnContinuousItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnContinuousItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnContinuousItemStateChanged

    /**
     * For the filter radios, updateComponent matters only for the graphics preview icon; it also
     * recomputes the mode enablement, which stays the same.
     */
    private void rbtnBlackAndWhiteItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnBlackAndWhiteItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnBlackAndWhiteItemStateChanged

    /**
     * Shows the dither preview icon through updateComponent.
     */
    private void rbtnDitheringItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_rbtnDitheringItemStateChanged
        if (evt.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
            updateComponent();
        }
    }//GEN-LAST:event_rbtnDitheringItemStateChanged

    /**
     * Derives every control state from the current selections alone, so it can run any number of
     * times in any order. Resolution and width serve both label and receipt modes, height and the
     * media radios only label mode, and the gap field only label mode with Gap media. For example,
     * receipt mode enables the combo and width field, disables height, the media radios and gap,
     * and shows the receipt icon; None disables all of them and removes the icon. Caption labels
     * such as lblGap are never toggled.
     */
    private void updateComponent() {
        boolean isZpl = rbtnLabelMode.isSelected();
        boolean isEsc = rbtnReceiptMode.isSelected();
        boolean isGap = rbtnGap.isSelected();

        cbDpi.setEnabled(isZpl || isEsc);
        txtW.setEnabled(isZpl || isEsc);
        lblSizeMm.setEnabled(isZpl || isEsc);
        txtH.setEnabled(isZpl);
        lblSizeMm1.setEnabled(isZpl);
        rbtnContinuous.setEnabled(isZpl);
        rbtnGap.setEnabled(isZpl);
        txtGap.setEnabled(isZpl && isGap);
        lblGapMm.setEnabled(isZpl && isGap);

        // The media icon follows the mode first and the media type second; the image resources are
        // loaded anew on each call.
        if (isZpl) {
            if (isGap) {
                lblMediaTypeIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/label_gap_175.png")));
            } else {
                lblMediaTypeIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/label_continuous_175.png")));
            }
        } else if (isEsc) {
            lblMediaTypeIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/receipt_175.png")));
        } else {
            lblMediaTypeIcon.setIcon(null);
        }

        // The filter preview follows only the filter choice, whatever the mode.
        if (rbtnDithering.isSelected()) {
            lblGraphicsOptionsIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/dither_filter.png")));
        } else {
            lblGraphicsOptionsIcon.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/threshold_filter.png")));
        }
    }

    /**
     * Maps the combo index to dots per inch; an index outside 0 to 3, which means no selection,
     * gives -1, which isInputValid treats as missing.
     */
    public int getPrinterDpi() {
        switch (cbDpi.getSelectedIndex()) {
            case 0:
                // 6dpmm
                return 152;
            case 1:
                // 8dpmm
                return 203;
            case 2:
                // 12dpmm
                return 300;
            case 3:
                // 24dpmm
                return 600;
            default:
                return -1;
        }
    }

    /**
     * Reverse of getPrinterDpi; a value other than 152, 203, 300 or 600, for example 250 or 0,
     * keeps the current selection, so a later commit stores that selection's dpi instead, 203 on a
     * fresh dialog.
     */
    public void setPrinterDpi(int dpi) {
        switch (dpi) {
            case 152:
                // 6dpmm
                cbDpi.setSelectedIndex(0);
                break;
            case 203:
                // 8dpmm
                cbDpi.setSelectedIndex(1);
                break;
            case 300:
                // 12dpmm
                cbDpi.setSelectedIndex(2);
                break;
            case 600:
                // 24dpmm
                cbDpi.setSelectedIndex(3);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 for None, 1 for label and 2 for receipt, the same codes setPrinterMode accepts; -1
     * only when no mode radio is selected.
     */
    public int getPrinterMode() {
        if (rbtnNoneMode.isSelected()) {
            return 0;
        } else if (rbtnLabelMode.isSelected()) {
            return 1;
        } else if (rbtnReceiptMode.isSelected()) {
            return 2;
        }
        return -1;
    }

    /**
     * Selecting a radio that was not already selected fires its item listener, which runs
     * updateComponent, so setModel leaves the enablement matching the mode. Codes other than 0, 1
     * and 2 keep the current mode.
     */
    public void setPrinterMode(int mode) {
        switch (mode) {
            case 0:
                rbtnNoneMode.setSelected(true);
                break;
            case 1:
                rbtnLabelMode.setSelected(true);
                break;
            case 2:
                rbtnReceiptMode.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * 0 for black and white and 1 for dithering, matching setImageFilter; -1 only when neither is
     * selected.
     */
    public int getImageFilter() {
        if (rbtnBlackAndWhite.isSelected()) {
            return 0;
        } else if (rbtnDithering.isSelected()) {
            return 1;
        }
        return -1;
    }

    /**
     * Any other code keeps the current choice, Dithering on a fresh dialog.
     */
    public void setImageFilter(int opt) {
        if (opt == 0) {
            rbtnBlackAndWhite.setSelected(true);
        } else if (opt == 1) {
            rbtnDithering.setSelected(true);
        }
    }

    /**
     * The model must be non-null because its fields are read directly. The reference is kept so
     * that commit writes back into the same object. Numbers reach the text fields through
     * String.valueOf, so a whole width shows with a trailing .0, as in 51.0.
     */
    public void setModel(T2bTemplate model) {
        this.model = model;
        setPrinterMode(model.printerMode);
        setPrinterDpi(model.printerDpi);
        txtW.setText(String.valueOf(model.w));
        txtH.setText(String.valueOf(model.h));
        // A false value cannot deselect a grouped radio, because ButtonGroup ignores that, so
        // Continuous shows only if it was already selected, as on a fresh dialog.
        rbtnGap.setSelected(model.isGap);
        txtGap.setText(String.valueOf(model.gap));
        setImageFilter(model.imageFilterType);
    }

    /**
     * Copies every control into the model, even those that updateComponent disabled, so in receipt
     * mode the height and gap fields are still parsed and stored. A template is created only when
     * none was set, and the same instance is returned, so a caller that passed one to setModel
     * sees the change in place. The OK handler calls this only after isInputValid succeeds, but
     * other callers of this public method get no check.
     */
    public T2bTemplate commit() {
        if (model == null) {
            model = new T2bTemplate();
        }
        model.printerMode = getPrinterMode();
        model.printerDpi = getPrinterDpi();
        model.w = Convert.toFloat(txtW.getText());
        model.h = Convert.toFloat(txtH.getText());
        model.isGap = rbtnGap.isSelected();
        model.gap = Convert.toFloat(txtGap.getText());
        model.imageFilterType = getImageFilter();
        return model;
    }

    /**
     * Resets resultOk so an earlier OK does not carry into this showing, centers the dialog over
     * the given component, and shows it. For a modal dialog, setVisible blocks until OK or Cancel
     * disposes it, so the returned flag reflects the user's choice; a non-modal dialog returns
     * false at once.
     */
    public boolean showDialog(java.awt.Component component) {
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel btnPanel;
    private javax.swing.JButton btnOk;
    private javax.swing.JButton btnCancel;
    private javax.swing.ButtonGroup btnGroupMode;
    private javax.swing.ButtonGroup btnGroupGap;
    private javax.swing.ButtonGroup btnGroupDithering;
    /**
     * Its item order must match the index switches in getPrinterDpi and setPrinterDpi.
     */
    private javax.swing.JComboBox<String> cbDpi;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JPanel mediaSettingsPanel;
    private javax.swing.JPanel graphicsPanel;
    private javax.swing.JLabel lblGapMm;
    private javax.swing.JLabel lblGap;
    private javax.swing.JLabel lblGraphicsOptionsIcon;
    private javax.swing.JLabel lblMediaTypeIcon;
    private javax.swing.JLabel lblSizeMm;
    private javax.swing.JLabel lblSizeMm1;
    private javax.swing.JRadioButton rbtnDithering;
    private javax.swing.JRadioButton rbtnContinuous;
    private javax.swing.JRadioButton rbtnGap;
    private javax.swing.JRadioButton rbtnLabelMode;
    private javax.swing.JRadioButton rbtnNoneMode;
    private javax.swing.JRadioButton rbtnReceiptMode;
    private javax.swing.JRadioButton rbtnBlackAndWhite;
    private javax.swing.JTextField txtGap;
    private javax.swing.JTextField txtW;
    private javax.swing.JTextField txtH;
    // End of variables declaration//GEN-END:variables
}
