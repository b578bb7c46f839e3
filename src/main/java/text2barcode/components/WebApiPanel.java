/*
 * Swing settings tab for the web print server: it copies widget values into the AppData settings,
 * persists them, and starts, stops or restarts the WebPrintServer singleton. Data moves one way on
 * save, from the widgets into AppData through save(). It moves back on refresh, from AppData and
 * the live server state into the widgets through updateComponent(). The start switch and the Save
 * button both run save() before touching the server, and a failed save leaves the server alone.
 * Whether most controls are enabled follows whether the server reports itself alive, not the last
 * click on the switch.
 */
package text2barcode.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import juno.util.Convert;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.components.commons.HintTextFieldUI;
import text2barcode.config.AppData;
import text2barcode.printer.PrintJobService;
import text2barcode.service.WebPrintServer;
import text2barcode.utils.Sys;

@SuppressWarnings("serial")
public class WebApiPanel extends JPanel implements TabPanel {
    
    /**
     * Settings object fetched once at construction; save() writes into it and updateComponent()
     * reads from it.
     */
    private final AppData appData = AppData.get();
    
    public WebApiPanel() {
        // The widgets must exist before the calls below decorate them, so this runs first.
        initComponents();
        
        // Installs a UI delegate built with sample comma-separated names; the field itself holds
        // no text at this point.
        txtFilter.setUI(new HintTextFieldUI("4barcode, zebra, tsc, bixolon"));
        
        // Turns the four checkboxes into image switches; on and off is still the plain selected
        // state, so isSelected() and the listeners work unchanged.
        setupSwitch(chckStart);
        setupSwitch(chckAutoRun);
        setupSwitch(chckHardwareAcceleration);
        setupSwitch(chckEnabledTemplates);
    }
    
    /**
     * Static and package-visible, so it needs no panel instance. It replaces the checkbox tick
     * with two classpath images, and the selected icon shows whenever the button is selected. Both
     * image paths must exist on the classpath when the panel is built.
     */
    static void setupSwitch(AbstractButton button) {
        button.setIcon(new ImageIcon(WebApiPanel.class.getResource("/text2barcode/img/switch_off.png")));
        button.setSelectedIcon(new ImageIcon(WebApiPanel.class.getResource("/text2barcode/img/switch_on.png")));
    }
    
    /**
     * Builds every widget, wires each listener to a handler method below and lays the widgets out.
     * It only sets starting widget state and reads nothing from appData, so saved values appear
     * only once updateComponent() runs.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        txtPort = new JTextField();
        chckAutoRun = new JCheckBox();
        btnOpenTheBrowser = new JButton();
        chckEnabledTemplates = new JCheckBox();
        chckHardwareAcceleration = new JCheckBox();
        jLabel3 = new JLabel();
        txtFilter = new JTextField();
        btnReset = new JButton();
        btnSave = new JButton();
        lblConsultDocs = new JLabel();
        chckStart = new JCheckBox();
        jLabel2 = new JLabel();
        cbCodePage = new JComboBox<>();

        setBackground(new java.awt.Color(255, 255, 255));

        jLabel1.setFont(new java.awt.Font("Helvetica Neue", 1, 18)); // NOI18N
        // Every text is looked up by key in this bundle; a missing key makes getString throw
        // MissingResourceException and the panel fails to build.
        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel1.setText(bundle.getString("WebApiPanel.jLabel1.text")); // NOI18N

        // Until updateComponent() runs, the port field shows this bundle text, not the saved port.
        txtPort.setText(bundle.getString("WebApiPanel.txtPort.text")); // NOI18N

        // These selected defaults hold only until updateComponent() overwrites them from appData.
        chckAutoRun.setSelected(true);
        chckAutoRun.setText(bundle.getString("WebApiPanel.chckAutoRun.text")); // NOI18N
        chckAutoRun.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                chckAutoRunItemStateChanged(evt);
            }
        });

        btnOpenTheBrowser.setFont(new Font("Helvetica Neue", 0, 18)); // NOI18N
        btnOpenTheBrowser.setForeground(new Color(25, 118, 210));
        btnOpenTheBrowser.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/browser_24.png"))); // NOI18N
        btnOpenTheBrowser.setText(bundle.getString("WebApiPanel.btnOpenTheBrowser.text")); // NOI18N
        btnOpenTheBrowser.setIconTextGap(10);
        btnOpenTheBrowser.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOpenTheBrowserActionPerformed(evt);
            }
        });

        chckEnabledTemplates.setSelected(true);
        chckEnabledTemplates.setText(bundle.getString("WebApiPanel.chckEnabledTemplates.text")); // NOI18N

        chckHardwareAcceleration.setSelected(true);
        chckHardwareAcceleration.setText(bundle.getString("WebApiPanel.chckHardwareAcceleration.text")); // NOI18N

        jLabel3.setText(bundle.getString("WebApiPanel.jLabel3.text")); // NOI18N

        btnReset.setText(bundle.getString("WebApiPanel.btnReset.text")); // NOI18N
        btnReset.setBorder(null);
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });

        btnSave.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_save_dark.png"))); // NOI18N
        btnSave.setText(bundle.getString("WebApiPanel.btnSave.text")); // NOI18N
        btnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });
        
        lblConsultDocs.setForeground(Color.blue);
        lblConsultDocs.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/about_16.png"))); // NOI18N
        lblConsultDocs.setText(bundle.getString("WebApiPanel.lblConsultDocs.text")); // NOI18N
        lblConsultDocs.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                lblConsultDocsMousePressed(evt);
            }
        });
        
        chckStart.setText(bundle.getString("WebApiPanel.chckStart.text")); // NOI18N
        // Uses an ActionListener, which fires on user clicks but not on setSelected() calls from
        // updateComponent() or Reset, so refreshing or resetting the widgets never starts or stops
        // the server by itself.
        chckStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chckStartActionPerformed(evt);
            }
        });

        jLabel2.setText(bundle.getString("WebApiPanel.jLabel2.text")); // NOI18N

        // Editable, so a code page outside these four entries can be typed; save() stores whatever
        // item or text is selected, through toString().
        cbCodePage.setEditable(true);
        cbCodePage.setModel(new DefaultComboBoxModel<>(new String[] { "UTF-8", "windows-1252", "ISO-8859-1", "Cp1252" }));
        

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontal layout: 40 px margins on both sides, the browser button centred in its own
        // row, the start switch and port field side by side, and Reset kept apart from the docs
        // link by a stretchable gap of at least 275.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnOpenTheBrowser)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(layout.createSequentialGroup()
                    .addGap(40, 40, 40)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(cbCodePage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel2)
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGroup(layout.createSequentialGroup()
                            .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(btnReset)
                                    .addPreferredGap(ComponentPlacement.RELATED, 275, Short.MAX_VALUE)
                                    .addComponent(lblConsultDocs))
                                .addComponent(txtFilter)
                                .addGroup(layout.createSequentialGroup()
                                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jLabel1)
                                        .addComponent(jLabel3)
                                        .addComponent(chckAutoRun)
                                        .addComponent(chckHardwareAcceleration)
                                        .addComponent(chckEnabledTemplates)
                                        .addGroup(layout.createSequentialGroup()
                                            .addComponent(chckStart)
                                            .addPreferredGap(ComponentPlacement.UNRELATED)
                                            .addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(btnSave))
                                    .addGap(0, 0, Short.MAX_VALUE)))
                            .addGap(40, 40, 40))))
        );
        // Vertical order from the top: title, switch and port row, three switches, code page label
        // and box, filter label and field, Save, the 50 px browser button, then Reset and the docs
        // link on a shared baseline, pushed to the bottom by a growing gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(30, 30, 30)
                    .addComponent(jLabel1)
                    .addGap(51, 51, 51)
                    .addGroup(layout.createParallelGroup(Alignment.CENTER)
                        .addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(chckStart))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chckAutoRun)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chckHardwareAcceleration)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chckEnabledTemplates)
                    .addGap(18, 18, 18)
                    .addComponent(jLabel2)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(cbCodePage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jLabel3)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(txtFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(btnSave)
                    .addGap(50, 50, 50)
                    .addComponent(btnOpenTheBrowser, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(btnReset)
                        .addComponent(lblConsultDocs))
                    .addGap(30, 30, 30))
        );
    }
    
    /**
     * Copies every widget value into appData, persists it with guardarOrFail() and returns true on
     * success. The fields are assigned before persisting, so if guardarOrFail() throws, appData
     * already holds the new values in memory while false is returned. Nothing here touches the
     * server; each caller decides that.
     */
    public boolean save() {
        try {
            appData.webAutoRun = chckAutoRun.isSelected();
            // 9100 is the default handed to Convert.toInt for port text it cannot convert.
            appData.webPrintPort = Convert.toInt(txtPort.getText(), 9100);
            appData.webEnabledTemplates = chckEnabledTemplates.isSelected();
            appData.webIsHardwareAcceleration = chckHardwareAcceleration.isSelected();
            appData.webFilterPrinter = txtFilter.getText();
            // A null selection would throw here and land in the catch below like any other
            // failure.
            appData.webCodePage = cbCodePage.getSelectedItem().toString();
            
            appData.guardarOrFail();
            return true;
        } catch (Exception e) {
            // The user is told about the failure here, so callers only react to the false result,
            // as chckStartActionPerformed does by unticking the switch.
            JOptionPane.showMessageDialog(getRootPane(), e.getMessage());
            return false;
        }
    }
    
    /**
     * Saves, then restarts the server only if it is running on a port other than the one just
     * saved. Example: server active on 9100 and the field changed to 9200; save stores 9200, 9100
     * != 9200, so stop() and then start() run. With the port unchanged, other saved settings cause
     * no restart, and a stopped server stays stopped.
     */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {
        if(this.save()) {
            int newPort = appData.webPrintPort;
            WebPrintServer httpServer = WebPrintServer.getInstance();
            // A value of -1 counts as no active server, which skips the restart.
            int activeHttpPort = httpServer.getActiveHttpPort();
            
            // restart a running server when the port changed
            if(activeHttpPort != -1 && activeHttpPort != newPort) {
                // Runs only after save() has already written the new port into appData.
                httpServer.stop();
                httpServer.start();
            }
        }
    }                                       

    /**
     * Resets only the widgets to fixed defaults. Nothing is written to appData, and the server is
     * neither started nor stopped, because setSelected() does not fire chckStart's ActionListener.
     * The values take effect only after Save or a click on the start switch.
     */
    private void btnResetActionPerformed(java.awt.event.ActionEvent evt) {                                         
        txtPort.setText("9100");
        chckAutoRun.setSelected(true);
        chckEnabledTemplates.setSelected(true);
        chckHardwareAcceleration.setSelected(true);
        txtFilter.setText("");
        chckStart.setSelected(true);
        cbCodePage.setSelectedItem(PrintJobService.DEFAULT_CODE_PAGE);
    }                                        

    private void chckAutoRunItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_chckAutoRunItemStateChanged
    }//GEN-LAST:event_chckAutoRunItemStateChanged

    private void btnOpenTheBrowserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnOpenTheBrowserActionPerformed
        // The port comes from the field as currently typed, even if unsaved, so it can differ from
        // the port the server is actually using.
        Sys.openUrl("http://vendor.example/text2barcode/test?port="+txtPort.getText());
    }//GEN-LAST:event_btnOpenTheBrowserActionPerformed

    private void lblConsultDocsMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblConsultDocsMousePressed
        Sys.openUrl("https://help.vendor.example/2023/08/24/text2-barcode-web-print-api/");
    }//GEN-LAST:event_lblConsultDocsMousePressed

    /**
     * Starting requires a successful save first. If save() fails, the switch is unchecked again.
     */
    private void chckStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_chckStartActionPerformed
        // isSelected() already reflects the state after the user's click, so true here means a
        // request to start.
        if(chckStart.isSelected()) {
            if(this.save()) {
                WebPrintServer httpServer = WebPrintServer.getInstance();
                httpServer.start();
                // updateComponent() re-reads appData and sets the switch from isAlive(), so the
                // switch and the enabled controls end up matching the server's reported state
                // rather than the click.
                updateComponent();
            } else {
                chckStart.setSelected(false);
            }
        } else {
            WebPrintServer httpServer = WebPrintServer.getInstance();
            // Stopping needs no save; unsaved edits in the widgets are discarded when
            // updateComponent() below reloads them from appData.
            httpServer.stop();
            updateComponent();
        }
    }//GEN-LAST:event_chckStartActionPerformed

    /**
     * Called through TabPanel. It pulls every value from appData back into the widgets, discarding
     * unsaved edits, then sets the switch and which controls are enabled from the live server.
     */
    @Override
    public void updateComponent() {
        chckAutoRun.setSelected(appData.webAutoRun);
        txtPort.setText(String.valueOf(appData.webPrintPort));
        chckEnabledTemplates.setSelected(appData.webEnabledTemplates);
        chckHardwareAcceleration.setSelected(appData.webIsHardwareAcceleration);
        // Because the combo is editable, a saved code page that is not among the listed entries
        // still shows.
        cbCodePage.setSelectedItem(appData.webCodePage);
        txtFilter.setText(appData.webFilterPrinter);
        WebPrintServer httpServer = WebPrintServer.getInstance();
        // The switch shows whether the server is alive, not the autorun setting or the last click.
        chckStart.setSelected(httpServer.isAlive());
        
        // With the server stopped, the port field, the autorun, acceleration and templates
        // switches, the filter label and field, and the browser button are greyed out; the code
        // page box, Save, Reset and the docs link are never disabled here.
        txtPort.setEnabled(chckStart.isSelected());
        chckAutoRun.setEnabled(chckStart.isSelected());
        chckHardwareAcceleration.setEnabled(chckStart.isSelected());
        // The acceleration switch is visible only on macOS and Linux; elsewhere it is hidden, yet
        // save() still stores its selected state.
        chckHardwareAcceleration.setVisible(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_LINUX);
        chckEnabledTemplates.setEnabled(chckStart.isSelected());
        jLabel3.setEnabled(chckStart.isSelected());
        txtFilter.setEnabled(chckStart.isSelected());
        btnOpenTheBrowser.setEnabled(chckStart.isSelected());
    }
    
    /**
     * Every widget is assigned only in initComponents(), which the constructor runs first.
     */
    private JButton btnOpenTheBrowser;
    private JButton btnReset;
    private JButton btnSave;
    private JCheckBox chckAutoRun;
    private JCheckBox chckEnabledTemplates;
    private JCheckBox chckHardwareAcceleration;
    private JCheckBox chckStart;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel lblConsultDocs;
    private JTextField txtFilter;
    private JTextField txtPort;
    private JComboBox<String> cbCodePage;

}
