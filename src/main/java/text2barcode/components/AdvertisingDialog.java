/*
 * Shows an undecorated square dialog with an advertising banner and contact details, and only lets
 * it be closed after a countdown ends. When the window first opens, loadBanner picks the next
 * Advertising and fills in or hides the page, email, phone and WhatsApp rows. waitTimer then
 * counts seconds down in lblCount, and at zero the hide button takes the counter's place. Pressing
 * hide sets resultOk and disposes the dialog; that flag is what showDialog returns once setVisible
 * unblocks for a modal dialog. Clicking the banner or a contact value opens a page, mailto:, tel:
 * or WhatsApp link through Sys.openUrl.
 */
package text2barcode.components;

import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.net.URLEncoder;

import javax.swing.ImageIcon;
import javax.swing.Timer;

import juno.util.Strings;

import org.apache.commons.lang3.SystemUtils;

import text2barcode.components.commons.WindowDragListener;
import text2barcode.config.AppConfigs;
import text2barcode.model.Advertising;
import text2barcode.utils.SwingUtil;
import text2barcode.utils.Sys;
import text2barcode.utils.Utils;

public class AdvertisingDialog extends javax.swing.JDialog {

    /**
     * Becomes true only in btnHideMousePressed. Each showDialog call resets it to false first.
     */
    private boolean resultOk;
    private Timer timer;
    /**
     * Seconds left before the hide button appears. It is read from AppConfigs once when the dialog
     * is built and counts down to 0 in waitTimer.
     */
    private int second = AppConfigs.getSecsWaitingHideAds();
    /**
     * The advertisement shown now. It is null when Advertising.nextAdvertising returned none, and
     * the banner click handler checks for that.
     */
    private Advertising advertising;

    /**
     * Creates new form AdvertisingDialog
     *
     * @param parent
     * @param modal
     */
    public AdvertisingDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // With no title bar or window buttons, the only way the user can close the dialog is the
        // hide button.
        setUndecorated(true);
        initComponents();
        // The dialog starts with the counter showing and the hide button hidden, so it cannot be
        // dismissed before the countdown runs.
        setBtnHideEnabled(false);

        // The top bar and the bottom contact area are the two panes handed to WindowDragListener.
        // The banner in the centre is not.
        WindowDragListener dragListener = new WindowDragListener(this);
        dragListener.setup(topPane);
        dragListener.setup(btnPane);
    }

    public boolean showDialog(java.awt.Component component) {
        resultOk = false;

        // Uses the bounds of the screen device returned by SwingUtil.getScreenDevice, so the size
        // and centring follow that screen rather than a fixed one.
        GraphicsDevice screenDevice = SwingUtil.getScreenDevice(this);
        Rectangle screenSize = screenDevice.getDefaultConfiguration().getBounds();

        int screenWidth = screenSize.width;
        int screenHeight = screenSize.height;

        // The dialog takes 88% of the smaller screen side, or 80% on macOS. On a 1920x1080 screen
        // this gives 1689x950, and min(1689, 950) = 950 makes a 950x950 square.
        float ratio = 0.88F;
        if (SystemUtils.IS_OS_MAC) {
            ratio = 0.80F;
        }
        // Calculo do ratio para ajustar o tamanho do dialog idealmente
        int dialogWidth = (int) (screenWidth * ratio);
        int dialogHeight = (int) (screenHeight * ratio);
        int dialogMinSize = Math.min(dialogWidth, dialogHeight);

        setSize(dialogMinSize, dialogMinSize);
        // Centres the square within that screen's bounds, offset by the screen origin. For the
        // 1920x1080 example it sits at x = 0 + (1920 - 950) / 2 = 485 and y = (1080 - 950) / 2 =
        // 65.
        setLocation(screenSize.x + (screenWidth - dialogMinSize) / 2, screenSize.y + (screenHeight - dialogMinSize) / 2);

        setAlwaysOnTop(true);
        toFront();
        requestFocus();
        // For a modal dialog this call blocks until dispose, so the next line sees the resultOk
        // set by the hide button. A non-modal dialog returns false at once.
        setVisible(true);
        return resultOk;
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        containerPane = new javax.swing.JPanel();
        topPane = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        btnHide = new javax.swing.JLabel();
        lblWait = new javax.swing.JLabel();
        lblCount = new javax.swing.JLabel();
        centerPane = new javax.swing.JPanel();
        lblBanner = new javax.swing.JLabel();
        btnPane = new javax.swing.JPanel();
        infoPane2 = new javax.swing.JPanel();
        lblEmail = new javax.swing.JLabel();
        txtEmail = new javax.swing.JLabel();
        lblPhone = new javax.swing.JLabel();
        txtPhone = new javax.swing.JLabel();
        lblWhatsapp = new javax.swing.JLabel();
        txtWhatsapp = new javax.swing.JLabel();
        infoPane = new javax.swing.JPanel();
        lblPage = new javax.swing.JLabel();
        txtPage = new javax.swing.JLabel();

        // The window system's close request is ignored. Only btnHideMousePressed closes the
        // dialog, by calling dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Swing fires windowOpened only the first time the window becomes visible. That is when
        // the advertisement is loaded and the countdown starts.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new java.awt.CardLayout());

        containerPane.setBorder(new javax.swing.border.LineBorder(java.awt.Color.lightGray, 1, true));
        containerPane.setLayout(new java.awt.BorderLayout());

        topPane.setBackground(new java.awt.Color(251, 251, 251));
        topPane.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.lightGray));

        jLabel1.setFont(new java.awt.Font("Trebuchet MS", Font.PLAIN, 20)); // NOI18N
        jLabel1.setForeground(java.awt.Color.darkGray);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        jLabel1.setText(bundle.getString("AdvertisingDialog.jLabel1.text")); // NOI18N
        jLabel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));

        btnHide.setBackground(new java.awt.Color(195, 79, 63));
        btnHide.setFont(new java.awt.Font("Verdana", Font.BOLD, 18)); // NOI18N
        btnHide.setForeground(new java.awt.Color(255, 255, 255));
        btnHide.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        btnHide.setText(bundle.getString("AdvertisingDialog.btnHide.text")); // NOI18N
        btnHide.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 8, 2, 8));
        btnHide.setOpaque(true);
        btnHide.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                btnHideMousePressed(evt);
            }
        });

        lblWait.setFont(new java.awt.Font("Trebuchet MS", Font.BOLD, 20)); // NOI18N
        lblWait.setForeground(java.awt.Color.darkGray);
        lblWait.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblWait.setText(bundle.getString("AdvertisingDialog.lblWait.text")); // NOI18N

        lblCount.setFont(new java.awt.Font("Trebuchet MS", Font.BOLD, 20)); // NOI18N
        lblCount.setForeground(java.awt.Color.darkGray);
        lblCount.setText(bundle.getString("AdvertisingDialog.lblCount.text")); // NOI18N

        javax.swing.GroupLayout topPaneLayout = new javax.swing.GroupLayout(topPane);
        topPane.setLayout(topPaneLayout);
        // The gap after the title can stretch to Short.MAX_VALUE, which pushes the wait label, the
        // counter and the hide button to the right edge.
        topPaneLayout.setHorizontalGroup(
            topPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(topPaneLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 271, Short.MAX_VALUE)
                .addComponent(lblWait)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lblCount)
                .addGap(8, 8, 8)
                .addComponent(btnHide)
                .addGap(0, 0, 0))
        );
        topPaneLayout.setVerticalGroup(
            topPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.CENTER, topPaneLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(lblWait)
                .addComponent(lblCount))
            .addComponent(btnHide, javax.swing.GroupLayout.Alignment.CENTER, javax.swing.GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE)
            .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.CENTER, javax.swing.GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE)
        );

        containerPane.add(topPane, java.awt.BorderLayout.PAGE_START);

        centerPane.setBackground(new java.awt.Color(237, 240, 242));
        centerPane.setLayout(new java.awt.BorderLayout());

        lblBanner.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // The bundled logo is shown until loadBanner replaces it with an advertisement banner. It
        // is also the image used when there is no advertisement or its banner fails to load.
        lblBanner.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/logo.png"))); // NOI18N
        lblBanner.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        lblBanner.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        lblBanner.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                lblBannerMousePressed(evt);
            }
        });
        centerPane.add(lblBanner, java.awt.BorderLayout.CENTER);

        containerPane.add(centerPane, java.awt.BorderLayout.CENTER);

        btnPane.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.lightGray));
        btnPane.setLayout(new java.awt.BorderLayout());

        infoPane2.setBackground(new java.awt.Color(251, 251, 251));
        infoPane2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 2));

        lblEmail.setBackground(new java.awt.Color(251, 251, 251));
        lblEmail.setFont(new java.awt.Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        lblEmail.setForeground(java.awt.Color.darkGray);
        lblEmail.setText(bundle.getString("AdvertisingDialog.lblEmail.text")); // NOI18N
        lblEmail.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        lblEmail.setOpaque(true);
        infoPane2.add(lblEmail);

        txtEmail.setFont(new java.awt.Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        txtEmail.setForeground(java.awt.Color.darkGray);
        txtEmail.setText(bundle.getString("AdvertisingDialog.txtEmail.text")); // NOI18N
        txtEmail.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
        txtEmail.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        txtEmail.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtEmailMousePressed(evt);
            }
        });
        infoPane2.add(txtEmail);

        lblPhone.setBackground(new java.awt.Color(251, 251, 251));
        lblPhone.setFont(new java.awt.Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        lblPhone.setForeground(java.awt.Color.darkGray);
        lblPhone.setText(bundle.getString("AdvertisingDialog.lblPhone.text")); // NOI18N
        lblPhone.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        lblPhone.setOpaque(true);
        infoPane2.add(lblPhone);

        txtPhone.setFont(new java.awt.Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        txtPhone.setForeground(java.awt.Color.darkGray);
        txtPhone.setText(bundle.getString("AdvertisingDialog.txtPhone.text")); // NOI18N
        txtPhone.setToolTipText(bundle.getString("AdvertisingDialog.txtPhone.toolTipText")); // NOI18N
        txtPhone.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
        txtPhone.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        txtPhone.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtPhoneMousePressed(evt);
            }
        });
        infoPane2.add(txtPhone);

        lblWhatsapp.setBackground(new java.awt.Color(251, 251, 251));
        lblWhatsapp.setFont(new java.awt.Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        lblWhatsapp.setForeground(java.awt.Color.darkGray);
        lblWhatsapp.setText(bundle.getString("AdvertisingDialog.lblWhatsapp.text")); // NOI18N
        lblWhatsapp.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        lblWhatsapp.setOpaque(true);
        infoPane2.add(lblWhatsapp);

        txtWhatsapp.setFont(new java.awt.Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        txtWhatsapp.setForeground(java.awt.Color.darkGray);
        txtWhatsapp.setText(bundle.getString("AdvertisingDialog.txtWhatsapp.text")); // NOI18N
        txtWhatsapp.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
        txtWhatsapp.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        txtWhatsapp.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                txtWhatsappMousePressed(evt);
            }
        });
        infoPane2.add(txtWhatsapp);

        // Email, phone and WhatsApp sit in the lower row, and the page row (infoPane) sits above
        // it.
        btnPane.add(infoPane2, java.awt.BorderLayout.PAGE_END);

        infoPane.setBackground(new java.awt.Color(251, 251, 251));
        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 2);
        flowLayout1.setAlignOnBaseline(true);
        infoPane.setLayout(flowLayout1);

        lblPage.setBackground(new java.awt.Color(251, 251, 251));
        lblPage.setFont(new java.awt.Font("Trebuchet MS", Font.BOLD, 15)); // NOI18N
        lblPage.setForeground(java.awt.Color.darkGray);
        lblPage.setText(bundle.getString("AdvertisingDialog.lblPage.text")); // NOI18N
        lblPage.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 4, 2, 4));
        lblPage.setOpaque(true);
        infoPane.add(lblPage);

        txtPage.setFont(new java.awt.Font("Trebuchet MS", Font.PLAIN, 15)); // NOI18N
        txtPage.setForeground(java.awt.Color.darkGray);
        txtPage.setText(bundle.getString("AdvertisingDialog.txtPage.text")); // NOI18N
        txtPage.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 24));
        infoPane.add(txtPage);

        btnPane.add(infoPane, java.awt.BorderLayout.PAGE_START);

        containerPane.add(btnPane, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(containerPane, "card2");

        // This fixed size and centring are replaced by the screen-based size and position that
        // showDialog sets before the dialog is shown.
        setSize(new java.awt.Dimension(908, 669));
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        loadBanner();
        waitTimer();
    }//GEN-LAST:event_formWindowOpened

    private void loadBanner() {
        try {
            // Loaded before the advertisement lookup so that both the no-advertisement branch and
            // the banner error callback can fall back to it.
            final ImageIcon defaultImage = new ImageIcon(getClass().getResource("/text2barcode/img/logo.png"));
            advertising = Advertising.nextAdvertising();
            if (advertising != null) {
                // The first callback receives the banner image and the second receives the
                // failure; on failure the default logo stays in place.
                advertising.getBanner().execute(
                        banner -> lblBanner.setIcon(banner),
                        error -> lblBanner.setIcon(defaultImage));

                // Each setter shows both the heading and the value for a non-empty value, and
                // hides both for null or empty.
                setPage(advertising.pageUrl);
                setEmail(advertising.email);
                setPhone(advertising.phone);
                setWhatsapp(advertising.whatsapp);

            } else {
                // With no advertisement, all four contact rows are hidden and the banner click
                // does nothing, since advertising is null.
                lblBanner.setIcon(defaultImage);
                setPage(null);
                setEmail(null);
                setPhone(null);
                setWhatsapp(null);
            }

        } catch (Exception e) {
            // A failure here is only printed. The dialog stays open with whatever icon and rows
            // were already set, and the countdown still starts afterwards.
            e.printStackTrace();
        }
    }

    private void setPage(String page) {
        if (Strings.isNotEmpty(page)) {
            lblPage.setVisible(true);
            txtPage.setText(page);
            txtPage.setVisible(true);

        } else {
            lblPage.setVisible(false);
            // The text is cleared as well as hidden, so an earlier advertisement's value is not
            // left behind.
            txtPage.setText("");
            txtPage.setVisible(false);
        }
    }

    private void setEmail(String email) {
        if (Strings.isNotEmpty(email)) {
            lblEmail.setVisible(true);
            txtEmail.setText(email);
            txtEmail.setVisible(true);

        } else {
            lblEmail.setVisible(false);
            txtEmail.setText("");
            txtEmail.setVisible(false);
        }
    }

    private void setPhone(String phone) {
        if (Strings.isNotEmpty(phone)) {
            lblPhone.setVisible(true);
            txtPhone.setText(phone);
            txtPhone.setVisible(true);

        } else {
            lblPhone.setVisible(false);
            txtPhone.setText("");
            txtPhone.setVisible(false);
        }
    }

    private void setWhatsapp(String whatsapp) {
        if (Strings.isNotEmpty(whatsapp)) {
            lblWhatsapp.setVisible(true);
            txtWhatsapp.setText(whatsapp);
            txtWhatsapp.setVisible(true);

        } else {
            lblWhatsapp.setVisible(false);
            txtWhatsapp.setText("");
            txtWhatsapp.setVisible(false);
        }
    }

    /**
     * Shows exactly one of the hide button and the counter: the hide button when true, the counter
     * when false. It changes visibility only, not the enabled state.
     */
    public void setBtnHideEnabled(boolean b) {
        if (b) {
            btnHide.setVisible(true);
            lblCount.setVisible(false);

        } else {
            btnHide.setVisible(false);
            lblCount.setVisible(true);
        }
    }

    private void waitTimer() {
        setBtnHideEnabled(false);
        lblWait.setVisible(true);

        // The Swing Timer fires every 1000 ms on the event thread. With second = 3, the ticks at 1
        // s, 2 s and 3 s show 3, 2 and 1. At 4 s second is 0, so the hide button replaces the
        // counter and the timer stops.
        this.timer = new Timer(1000, event -> {
            if (second > 0) {
                // Always-on-top is dropped on the first tick that finds second above 0. If the
                // configured value is 0 or less, the first tick reveals the button straight away
                // and always-on-top is never cleared.
                setAlwaysOnTop(false);
                lblCount.setText(String.format("%s", second));
                second--;
            } else {
                setBtnHideEnabled(true);
                lblWait.setVisible(false);
                this.timer.stop();
            }
        });
        timer.start();
    }

    private void lblBannerMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lblBannerMousePressed
        if (advertising != null) {
            // The page address is passed through Utils.urlOf before it is opened. The click does
            // nothing when there is no advertisement.
            Sys.openUrl(Utils.urlOf(advertising.pageUrl));
        }
    }//GEN-LAST:event_lblBannerMousePressed

    private void btnHideMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_btnHideMousePressed
        // The button is hidden until the countdown ends, and a hidden Swing component receives no
        // mouse presses, so this runs only after the wait.
        if (btnHide.isEnabled()) {
            resultOk = true;
            dispose();
        }
    }//GEN-LAST:event_btnHideMousePressed

    private void txtWhatsappMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtWhatsappMousePressed
        // The number is first passed through Utils.clearNumberPhone and then form-encoded with the
        // one-argument URLEncoder.encode, which uses the platform default charset.
        String whatsapp = URLEncoder.encode(Utils.clearNumberPhone(txtWhatsapp.getText()));
        Sys.openUrl("https://api.whatsapp.com/send/?phone=" + whatsapp + "&text&type=phone_number&app_absent=0");
    }//GEN-LAST:event_txtWhatsappMousePressed

    private void txtPhoneMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtPhoneMousePressed
        String phone = URLEncoder.encode(Utils.clearNumberPhone(txtPhone.getText()));
        // The same cleaned and encoded number becomes a tel: link, handed to Sys.openUrl.
        Sys.openUrl("tel:" + phone);
    }//GEN-LAST:event_txtPhoneMousePressed

    private void txtEmailMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtEmailMousePressed
        String email = URLEncoder.encode(txtEmail.getText());
        Sys.openUrl("mailto:" + email);
    }//GEN-LAST:event_txtEmailMousePressed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel btnHide;
    private javax.swing.JPanel btnPane;
    private javax.swing.JPanel centerPane;
    private javax.swing.JPanel containerPane;
    private javax.swing.JPanel infoPane;
    private javax.swing.JPanel infoPane2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblBanner;
    /**
     * Shows the remaining seconds during the wait and gives way to btnHide at zero.
     */
    private javax.swing.JLabel lblCount;
    private javax.swing.JLabel lblEmail;
    private javax.swing.JLabel lblPage;
    private javax.swing.JLabel lblPhone;
    /**
     * Visible while the countdown runs and hidden once the hide button appears.
     */
    private javax.swing.JLabel lblWait;
    private javax.swing.JLabel lblWhatsapp;
    private javax.swing.JPanel topPane;
    private javax.swing.JLabel txtEmail;
    /**
     * The only contact value with no click handler; the page is opened by clicking the banner
     * instead.
     */
    private javax.swing.JLabel txtPage;
    private javax.swing.JLabel txtPhone;
    private javax.swing.JLabel txtWhatsapp;
    // End of variables declaration//GEN-END:variables
}
