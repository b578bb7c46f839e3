/*
 * Main window, created once through getInstance(). Two navigation labels switch a CardLayout
 * between the template list and the web API panel; each click refreshes its panel before showing
 * it. openLicencia builds the licence dialog. Activation first checks the key length and then asks
 * the portal. A successful answer's expiry date is recorded through LicenseConfig; the trial goes
 * through DemoConfig. Both then refresh the template list and close the dialog.
 */
package text2barcode.components;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.json.JSONObject;

import juno.util.Dates;

import text2barcode.api.PortalApi;
import text2barcode.components.commons.NavbarMenu;
import text2barcode.config.AppData;
import text2barcode.config.DemoConfig;
import text2barcode.config.LicenseConfig;
import text2barcode.lib.Lang;
import text2barcode.utils.SwingUtil;

/**
 * The main window: a navigation bar over the template list and the web print settings.
 */
public class MainFrame extends JFrame {

    /**
     * Created on the first getInstance() call and reused after that.
     */
    private static MainFrame instance;

    private final CardLayout cards = new CardLayout();
    /**
     * content is the CardLayout's container, so cards.show must always be given content.
     */
    private final JPanel content = new JPanel(cards);
    private final TemplateListPanel templateListPanel = new TemplateListPanel();
    private final WebApiPanel webApiPanel = new WebApiPanel();

    private MainFrame() {
        super("Text2 Barcode");
        setIconImage(new ImageIcon(getClass().getResource("/text2barcode/img/icon.png")).getImage());
        // With a tray, closing only hides the window because the tray's Open item can show it
        // again; without one, closing exits, since nothing else could reopen it.
        setDefaultCloseOperation(SystemTray.isSupported() ? WindowConstants.HIDE_ON_CLOSE : WindowConstants.EXIT_ON_CLOSE);

        JLabel lblTemplates = navItem(Lang.get("MainFrame.templates"), templateListPanel);
        JLabel lblWeb = navItem(Lang.get("MainFrame.webApi"), webApiPanel);
        NavbarMenu navbar = new NavbarMenu.Builder().items(lblTemplates, lblWeb).build();
        navbar.setSelectedItem(lblTemplates);

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 18, 10));
        top.setBackground(Color.WHITE);
        top.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(225, 225, 225)));
        top.add(lblTemplates);
        top.add(lblWeb);

        // Each card is named by its panel's class name, and navItem shows cards by the same name,
        // so two panels of one class would share a name.
        content.add(templateListPanel, templateListPanel.getClass().getName());
        content.add(webApiPanel, webApiPanel.getClass().getName());
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(content, BorderLayout.CENTER);
        // Both panels are filled once at start; the template list is the first card added, so
        // CardLayout shows it first.
        templateListPanel.updateComponent();
        webApiPanel.updateComponent();

        setSize(new Dimension(900, 640));
        setLocationRelativeTo(null);
    }

    /**
     * Synchronized so concurrent first calls still build a single window.
     */
    public static synchronized MainFrame getInstance() {
        if (instance == null) {
            instance = new MainFrame();
        }
        return instance;
    }

    /**
     * The panel must implement TabPanel, or the cast in the click handler throws
     * ClassCastException.
     */
    private JLabel navItem(String text, Component panel) {
        JLabel label = new JLabel(text);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                ((TabPanel) panel).updateComponent();
                // The panel is refreshed before its card is shown, so it never appears with stale
                // data.
                cards.show(content, panel.getClass().getName());
            }
        });
        return label;
    }

    /**
     * The licence window: activates a licence key for an email, or starts the trial; the portal
     * answers both.
     */
    public void openLicencia(boolean modal) {
        LicenseConfig license = LicenseConfig.get();
        AppData appData = AppData.get();
        JDialog dialog = new JDialog(this, Lang.get("MainFrame.license"), modal);
        JTextField txtLicense = new JTextField(appData.license, 28);
        JTextField txtEmail = new JTextField(appData.emailCli, 28);
        String errors = license.errors();
        // A null from errors() means the licence is valid; otherwise its message is the status
        // text.
        JLabel lblStatus = new JLabel(errors == null ? Lang.get("license.active") : errors);
        JButton btnActivate = new JButton(Lang.get("license.activate"));
        JButton btnTry = new JButton(Lang.get("license.try"));

        btnActivate.addActionListener(e -> {
            String key = txtLicense.getText();
            // The key must pass either the licence or the subscription length check; otherwise
            // nothing is sent to the portal.
            if (!LicenseConfig.validarLongitudLicense(key) && !LicenseConfig.validarLongitudSubscription(key)) {
                JOptionPane.showMessageDialog(dialog, Lang.get("validation.code.incorrect"));
                return;
            }
            try {
                JSONObject result = PortalApi.get().activate(key, txtEmail.getText()).await();
                // A reply with status "error" becomes an exception, so its message reaches the
                // user through showError and the dialog stays open.
                if ("error".equals(result.optString("status"))) {
                    throw new Exception(result.optString("message"));
                }
                // The expiry is read from message.date in a pattern with milliseconds and a zone
                // offset; a missing field or another format throws and is shown as an error.
                Date expireAt = Dates.parseDate(result.getJSONObject("message").getString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                license.setKey(appData.deviceId);
                license.activate(key, txtEmail.getText(), expireAt);
                dialog.dispose();
                // After activation the template list is refreshed so it shows the new licence
                // state.
                templateListPanel.updateComponent();
            } catch (Exception ex) {
                SwingUtil.showError(dialog, ex);
            }
        });
        btnTry.addActionListener(e -> {
            try {
                // If the trial cannot start, the exception is shown and the dialog stays open.
                DemoConfig.get().probar();
                dialog.dispose();
                templateListPanel.updateComponent();
            } catch (Exception ex) {
                SwingUtil.showError(dialog, ex);
            }
        });

        // GridLayout(0, 1) makes one column with as many rows as fields are added.
        JPanel form = new JPanel(new GridLayout(0, 1, 4, 4));
        form.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        form.add(new JLabel(Lang.get("license.key")));
        form.add(txtLicense);
        form.add(new JLabel(Lang.get("license.email")));
        form.add(txtEmail);
        form.add(lblStatus);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnTry);
        buttons.add(btnActivate);
        dialog.getContentPane().add(form, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(this);
        // For a modal dialog this call returns only after the dialog is closed.
        dialog.setVisible(true);
    }
}
