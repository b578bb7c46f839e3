/*
 * Shows the saved barcode templates in a list, with a colored log pane above and start and stop
 * buttons for the file-watching service below. The constructor builds the widgets, binds the list
 * model and subscribes to application events. Each refresh goes through updateComponent, which
 * applies the license state to the pro menu icons, syncs the start and stop buttons with the
 * service, and reloads every template from the dao. A reload writes the same reversed list into
 * both the service's shared templates collection and the list model, so the two stay in step. Menu
 * and mouse handlers open create, import, export, edit or printer dialogs and reload when a dialog
 * reports success.
 */
package text2barcode.components;

import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import juno.util.Strings;

import text2barcode.Dock;
import text2barcode.components.commons.RoundedBorder;
import text2barcode.components.template.CreateTemplateDialog;
import text2barcode.components.template.EditTemplateDialog;
import text2barcode.config.AppConfigs;
import text2barcode.config.LicenseConfig;
import text2barcode.events.Events;
import text2barcode.model.T2bLog;
import text2barcode.model.T2bTemplate;
import text2barcode.service.WatchFilesService;
import text2barcode.service.internal.ThreadError;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

/**
 * Tab panel whose TabPanel contract is met by updateComponent; all widget fields are assigned in
 * initComponents, so nothing may touch them before the constructor has called it.
 */
public class TemplateListPanel extends JPanel implements TabPanel {

    /**
     * Singleton service shared with the rest of the app; its templates collection is replaced on
     * every list reload and its run state drives the start and stop buttons.
     */
    private final WatchFilesService services = WatchFilesService.getInstance();
    /**
     * Backs listView and is filled only by updateListOrFaild, in the same order as
     * services.templates, so a list index also picks the matching service entry.
     */
    private final DefaultListModel<T2bTemplate> listModel = new DefaultListModel<>();

    /**
     * Widgets must exist before the border, model and renderer are set, hence initComponents runs
     * first; the constructor loads no templates itself, so the list stays empty until
     * updateComponent first runs.
     */
    public TemplateListPanel() {
        initComponents();
        // Outer white matte margin of 6 top, 8 sides and 2 bottom around a RoundedBorder built
        // with 20, giving the log pane its framed look.
        jScrollPane2.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(6, 8, 2, 8, Color.white),
                new RoundedBorder(20)));

        listView.setModel(listModel);
        listView.setCellRenderer(new TemplateListItem());

        registerReceivers();
    }

    /**
     * Subscribes this panel to five event sources; it is called once from the constructor, and
     * another call would add a second set of listeners.
     */
    private void registerReceivers() {
        Log.d("TemplateListPanel.registerReceivers");
        Events.registerTemplateUpdate(v -> updateComponent());
        // Errors from background work are printed, shown as a tray error message, and stop the
        // watcher only when the error carries the stopService flag.
        Events.registerError(evt -> {
            ThreadError e = evt.getValue();
            e.printStackTrace();
            Dock.get().displayMessage(e.title, e.getMessage(), TrayIcon.MessageType.ERROR);
            if (e.stopService) {
                services.stop();
            }
        });
        // Both service state changes do a full refresh, so the start and stop buttons follow the
        // real run state.
        Events.registerServicesStarted(evt -> {
            updateComponent();
        });
        Events.registerServicesStoped(evt -> {
            updateComponent();
        });

        // Every log entry is appended to txtLog in that entry's own color.
        T2bLog.addListener(evt -> {
            T2bLog log = evt.getValue();
            T2bLog.appendToPane(txtLog, log.toString(), log.getColor());
        });
    }

    /**
     * Runs the three refresh steps in order: pro icons from the license, buttons from the running
     * state, then a template reload with the wait cursor shown.
     */
    @Override
    public void updateComponent() {
        Log.d("TemplateListPanel.updateComponent");
        LicenseConfig license = LicenseConfig.get();

        updateTemplateIcons(license.canTry());
        toggleServiceButtons(services.isRun());
        updateList();
    }

    /**
     * When the license can't try, the import-file and export items show the pro icon as a hint;
     * their handlers check the same canTry value again. The icon is loaded from the classpath on
     * each call.
     */
    private void updateTemplateIcons(boolean canTry) {
        ImageIcon proIcon = new ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png"));
        menuItemImporTemplateFile.setIcon(canTry ? null : proIcon);
        exportTemplates.setIcon(canTry ? null : proIcon);
    }

    /**
     * Start and stop are always set to opposite enabled states, so only the action that fits the
     * current state can be clicked.
     */
    private void toggleServiceButtons(boolean isRunning) {
        btnStart.setEnabled(!isRunning);
        btnStop.setEnabled(isRunning);
    }

    /**
     * Loads all templates, reverses them, replaces services.templates and rebuilds listModel.
     * Example: the dao returns A, B, C, and both the list and the service then hold C, B, A.
     * Reverse works in place, so the dao must return a mutable list. If all() throws, neither
     * collection is changed and the exception goes to updateList.
     */
    private void updateListOrFaild() throws Exception {
        Log.d("TemplateListPanel.updateListOrFaild");

        List<T2bTemplate> objects = T2bTemplate.dao.all();
        Collections.reverse(objects);
        services.templates.clear();
        services.templates.addAll(objects);
        listModel.clear();
        for (T2bTemplate model : objects) {
            listModel.addElement(model);
        }
        // With no templates, the scroll pane shows the empty-state panel instead of a blank list;
        // a later non-empty load puts listView back.
        if (listModel.isEmpty()) {
            listViewScrollPanel.setViewportView(emptyPanel);
        } else {
            listViewScrollPanel.setViewportView(listView);
        }
    }

    /**
     * Wraps the reload with a wait cursor; any exception is shown in an error dialog, and the
     * finally block restores the default cursor whether or not the load failed.
     */
    private void updateList() {

        try {
            mostrarProgrDialog();

            updateListOrFaild();

        } catch (Exception e) {
            ocultarProgrDialog();
            SwingUtil.showError(this, e);
        } finally {
            ocultarProgrDialog();
        }

    }

    /**
     * Asks for one printer and applies it to every template in the list. An empty list returns
     * false with no dialog. It returns true only when the user presses OK with a non-empty choice;
     * cancel or an empty choice returns false and saves nothing.
     */
    boolean setDefaultPrinter(List<T2bTemplate> list) {
        Log.d("TemplateListPanel.setDefaultPrinter size:%s", list.size());
        if (list.isEmpty()) {
            return false;
        }
        JComboBox cbox = new JComboBox();
        // The combo box is filled with printer names by the printer SDK; the selection is cast to
        // String, so its items must be strings.
        DriverPrinterUtils.fill(cbox);
        // The dialog reuses the set-printer-for-all menu text as its title and shows the combo box
        // as its only content.
        int ok = JOptionPane.showConfirmDialog(getRootPane(), cbox, setPrinterForAllMenuItem.getText(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (ok == JOptionPane.OK_OPTION) {
            String option = (String) cbox.getSelectedItem();
            if (Strings.isNotEmpty(option)) {
                updatePrinter(option, list);
                return true;
            }
        }
        return false;
    }

    /**
     * Marks each template with printerType 0 and the chosen printer name, then saves the whole
     * list in one call. A save failure is shown, but the reload still runs, so the list shows what
     * the dao returns rather than the edited objects.
     */
    void updatePrinter(String printername, List<T2bTemplate> list) {
        Log.d("TemplateListPanel.updatePrinter printername:%s size:%s", printername, list.size());
        for (T2bTemplate template : list) {
            template.printerType = 0;
            template.printerName = printername;
        }
        try {
            T2bTemplate.dao.save(list);
        } catch (Exception ex) {
            SwingUtil.showError(this, ex);
        }
        updateList();
    }

    /**
     * Only switches to the wait cursor; no dialog is shown despite the name.
     */
    void mostrarProgrDialog() {
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Restores the default cursor; updateList can call it twice on failure, which is harmless.
     */
    void ocultarProgrDialog() {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Builds every widget and its layout, and takes all visible text from the
     * text2barcode/lang/string resource bundle.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initComponents() {

        newServicePopupMenu = new JPopupMenu();
        menuItemCreateService = new JMenuItem();
        separatorImport = new JPopupMenu.Separator();
        menuItemImportTemplateWeb = new JMenuItem();
        menuItemImporTemplateFile = new JMenuItem();
        morePopupMenu = new JPopupMenu();
        setPrinterForAllMenuItem = new JMenuItem();
        exportTemplates = new JMenuItem();
        emptyPanel = new JPanel();
        jLabel2 = new JLabel();
        topPanel = new JPanel();
        btnAdd = new JButton();
        btnMore = new JButton();
        jLabel1 = new JLabel();
        jScrollPane2 = new JScrollPane();
        // The log pane fills the viewport width only while its content fits; a longer line stops
        // width tracking, so the scroll pane scrolls sideways instead of wrapping the line.
        txtLog = new JTextPane() {
            @Override
            public boolean getScrollableTracksViewportWidth() {
                return getUI().getPreferredSize(this).width <= getParent().getSize().width;
            }
        };
        centerPanel = new JPanel();
        listViewScrollPanel = new JScrollPane();
        listView = new JList<T2bTemplate>();
        lefPanel = new JPanel();
        btnPanel = new JPanel();
        btnStart = new JButton();
        btnStop = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        menuItemCreateService.setText(bundle.getString("TemplateListPanel.menuItemCreateService.text")); // NOI18N
        menuItemCreateService.setHorizontalTextPosition(SwingConstants.LEFT);
        menuItemCreateService.setMargin(new Insets(6, 10, 6, 10));
        menuItemCreateService.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemCreateServiceActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemCreateService);
        newServicePopupMenu.add(separatorImport);

        menuItemImportTemplateWeb.setText(bundle.getString("TemplateListPanel.menuItemImportTemplateWeb.text")); // NOI18N
        menuItemImportTemplateWeb.setHorizontalTextPosition(SwingConstants.LEFT);
        menuItemImportTemplateWeb.setMargin(new Insets(6, 10, 6, 10));
        menuItemImportTemplateWeb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemImportTemplateWebActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemImportTemplateWeb);

        // Starts with the pro icon shown; updateTemplateIcons later clears it when the license can
        // try.
        menuItemImporTemplateFile.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png"))); // NOI18N
        menuItemImporTemplateFile.setText(bundle.getString("TemplateListPanel.menuItemImporTemplateFile.text")); // NOI18N
        menuItemImporTemplateFile.setHorizontalTextPosition(SwingConstants.LEFT);
        menuItemImporTemplateFile.setMargin(new Insets(6, 10, 6, 10));
        menuItemImporTemplateFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemImporTemplateFileActionPerformed(evt);
            }
        });
        newServicePopupMenu.add(menuItemImporTemplateFile);

        setPrinterForAllMenuItem.setText(bundle.getString("TemplateListPanel.setPrinterForAllMenuItem.text")); // NOI18N
        setPrinterForAllMenuItem.setHorizontalTextPosition(SwingConstants.LEFT);
        setPrinterForAllMenuItem.setMargin(new Insets(6, 10, 6, 10));
        setPrinterForAllMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setPrinterForAllMenuItemActionPerformed(evt);
            }
        });
        morePopupMenu.add(setPrinterForAllMenuItem);

        exportTemplates.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/pro_16.png"))); // NOI18N
        exportTemplates.setText(bundle.getString("TemplateListPanel.exportTemplates.text")); // NOI18N
        exportTemplates.setHorizontalTextPosition(SwingConstants.LEFT);
        exportTemplates.setMargin(new Insets(6, 10, 6, 10));
        exportTemplates.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportTemplatesActionPerformed(evt);
            }
        });
        morePopupMenu.add(exportTemplates);

        emptyPanel.setBackground(new Color(255, 255, 255));

        jLabel2.setFont(new Font("Arial", Font.PLAIN, 16)); // NOI18N
        jLabel2.setText(bundle.getString("TemplateListPanel.jLabel2.text_1")); // NOI18N

        // Centers the empty-state message with 40 pixel gaps on the left, right and top.
        GroupLayout emptyPanelLayout = new GroupLayout(emptyPanel);
        emptyPanel.setLayout(emptyPanelLayout);
        emptyPanelLayout.setHorizontalGroup(
                emptyPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(emptyPanelLayout.createSequentialGroup()
                                .addGap(40, 40, 40)
                                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 564, Short.MAX_VALUE)
                                .addGap(40, 40, 40))
        );
        emptyPanelLayout.setVerticalGroup(
                emptyPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, emptyPanelLayout.createSequentialGroup()
                                .addGap(40, 40, 40)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(217, Short.MAX_VALUE))
        );

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        // The top area stacks the 114 pixel high log pane over a title row that holds the More and
        // Add buttons on the right.
        topPanel.setBackground(new Color(237, 240, 242));
        topPanel.setOpaque(false);

        btnAdd.setBackground(new Color(0, 150, 136));
        btnAdd.setForeground(new Color(255, 255, 255));
        btnAdd.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/plus_24_light.png"))); // NOI18N
        btnAdd.setText(bundle.getString("TemplateListPanel.btnAdd.text")); // NOI18N
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnAddActionPerformed(evt);
            }
        });

        btnMore.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/ic_action_more_dark.png"))); // NOI18N
        btnMore.setText(bundle.getString("TemplateListPanel.btnMore.text")); // NOI18N
        btnMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnMoreActionPerformed(evt);
            }
        });

        jLabel1.setFont(new Font("Helvetica Neue", Font.BOLD, 18));
        jLabel1.setText(bundle.getString("TemplateListPanel.jLabel1.text")); // NOI18N

        txtLog.setBackground(new Color(250, 250, 250));
        txtLog.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                txtLogMousePressed(evt);
            }
        });
        jScrollPane2.setViewportView(txtLog);

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, topPanelLayout.createSequentialGroup()
                                .addGap(10, 10, 10)
                                .addComponent(jLabel1)
                                .addPreferredGap(ComponentPlacement.RELATED, 640, Short.MAX_VALUE)
                                .addComponent(btnMore)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(btnAdd)
                                .addGap(8, 8, 8))
                        .addGroup(topPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane2)
                                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(topPanelLayout.createSequentialGroup()
                                .addGap(6, 6, 6)
                                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(topPanelLayout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(jLabel1)
                                        .addComponent(btnMore)
                                        .addComponent(btnAdd))
                                .addGap(4, 4, 4))
        );

        add(topPanel, BorderLayout.PAGE_START);

        centerPanel.setBackground(new Color(237, 240, 242));
        centerPanel.setOpaque(false);
        // The CardLayout holds a single card; empty and filled states are switched by changing
        // listViewScrollPanel's viewport, not by changing cards.
        centerPanel.setLayout(new CardLayout());

        listViewScrollPanel.setBorder(null);

        // Single selection, because a press selects and opens exactly one template.
        listView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listView.setVisibleRowCount(20);
        listView.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                listViewMousePressed(evt);
            }
        });
        listViewScrollPanel.setViewportView(listView);

        centerPanel.add(listViewScrollPanel, "card2");

        add(centerPanel, BorderLayout.CENTER);

        // A 5 pixel wide transparent spacer on the west edge.
        lefPanel.setOpaque(false);
        lefPanel.setPreferredSize(new Dimension(5, 439));

        GroupLayout lefPanelLayout = new GroupLayout(lefPanel);
        lefPanel.setLayout(lefPanelLayout);
        lefPanelLayout.setHorizontalGroup(
                lefPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGap(0, 5, Short.MAX_VALUE)
        );
        lefPanelLayout.setVerticalGroup(
                lefPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGap(0, 439, Short.MAX_VALUE)
        );

        add(lefPanel, BorderLayout.WEST);

        btnPanel.setOpaque(false);

        btnStart.setFont(new Font("Helvetica Neue", Font.PLAIN, 16));
        btnStart.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/play_24.png"))); // NOI18N
        btnStart.setText(bundle.getString("TemplateListPanel.btnStart.text")); // NOI18N
        btnStart.setIconTextGap(10);
        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnStartActionPerformed(evt);
            }
        });

        btnStop.setFont(new Font("Helvetica Neue", Font.PLAIN, 16));
        btnStop.setIcon(new ImageIcon(getClass().getResource("/text2barcode/img/stop_24.png"))); // NOI18N
        btnStop.setText(bundle.getString("TemplateListPanel.btnStop.text")); // NOI18N
        // Stop starts disabled to match a service that is not yet running; toggleServiceButtons
        // takes over after the first refresh.
        btnStop.setEnabled(false);
        btnStop.setIconTextGap(10);
        btnStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnStopActionPerformed(evt);
            }
        });

        GroupLayout btnPanelLayout = new GroupLayout(btnPanel);
        btnPanel.setLayout(btnPanelLayout);
        // Pushes both buttons to the right edge, with Stop placed left of Start.
        btnPanelLayout.setHorizontalGroup(
                btnPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, btnPanelLayout.createSequentialGroup()
                                .addContainerGap(579, Short.MAX_VALUE)
                                .addComponent(btnStop)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(btnStart)
                                .addContainerGap())
        );
        btnPanelLayout.setVerticalGroup(
                btnPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(btnPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(btnPanelLayout.createParallelGroup(Alignment.CENTER)
                                        .addComponent(btnStop)
                                        .addComponent(btnStart))
                                .addContainerGap())
        );

        add(btnPanel, BorderLayout.PAGE_END);

    }

    /**
     * Opens the create and import menu directly below the Add button, at a y offset equal to the
     * button's height.
     */
    private void btnAddActionPerformed(final ActionEvent evt) {
        newServicePopupMenu.show(btnAdd, 0, btnAdd.getHeight());
    }

    private void btnStopActionPerformed(final ActionEvent evt) {
        services.stop();
    }

    private void btnStartActionPerformed(final ActionEvent evt) {
        services.start();
    }

    /**
     * Free-tier gate: when the license can't try and the loaded count has reached the configured
     * limit, the license screen opens instead of the dialog. Example: with a limit of 3 and three
     * templates loaded, a fourth create is refused. The count comes from services.templates as of
     * the last reload. A successful create does a full updateComponent.
     */
    private void menuItemCreateServiceActionPerformed(final ActionEvent evt) {

        if (!LicenseConfig.get().canTry() && services.templates.size() >= AppConfigs.getTemplatesLimitForFreeVersion()) {
            MainFrame.getInstance().openLicencia(false);
        } else {
            MainFrame frame = MainFrame.getInstance();
            CreateTemplateDialog dialog = new CreateTemplateDialog(frame, true);
            if (dialog.showDialog(getRootPane())) {
                updateComponent();
            }
        }

    }

    /**
     * Importing from a file needs a license that can try; otherwise the license screen opens. The
     * list reloads only when the dialog reports success.
     */
    private void menuItemImporTemplateFileActionPerformed(final ActionEvent evt) {
        if (LicenseConfig.get().canTry()) {

            ImportTemplateDialog dialog = new ImportTemplateDialog(MainFrame.getInstance(), true);
            if (dialog.showDialog(getRootPane())) {
                updateList();
            }
        } else {
            MainFrame.getInstance().openLicencia(false);
        }
    }

    /**
     * Web import has no license check. After a successful import the list reloads first, then the
     * user is asked for a printer for the imported templates only; an empty import skips the
     * question, and choosing a printer saves and reloads again.
     */
    private void menuItemImportTemplateWebActionPerformed(final ActionEvent evt) {

        ImportTemplateWebDialog dialog = new ImportTemplateWebDialog(MainFrame.getInstance(), true);
        if (dialog.showDialog(getRootPane())) {
            updateList();
            setDefaultPrinter(dialog.importedTemplates());
        }

    }

    /**
     * Shows the More menu directly below its button.
     */
    private void btnMoreActionPerformed(final ActionEvent evt) {
        morePopupMenu.show(btnMore, 0, btnMore.getHeight());
    }

    /**
     * Passes the service's live templates list; updatePrinter finishes its loop and save before
     * updateList clears and refills that same collection.
     */
    private void setPrinterForAllMenuItemActionPerformed(final ActionEvent evt) {
        setDefaultPrinter(services.templates);
    }

    /**
     * locationToIndex returns the nearest cell even for a press below the last row, so the bounds
     * check keeps those presses from selecting anything; an empty list gives -1. A left press
     * opens the edit dialog for that template and reloads the list when it is saved.
     */
    private void listViewMousePressed(final MouseEvent evt) {
        int index = listView.locationToIndex(evt.getPoint());
        if (index != -1 && listView.getCellBounds(index, index).contains(evt.getPoint())) {
            listView.setSelectedIndex(index);
            T2bTemplate model = listModel.getElementAt(index);
            if (SwingUtilities.isLeftMouseButton(evt)) {

                MainFrame mainFrame = MainFrame.getInstance();
                EditTemplateDialog dialog = new EditTemplateDialog(mainFrame);
                dialog.edit(model);
                if (dialog.showDialog(mainFrame)) {
                    updateList();
                }

            } else if (SwingUtilities.isRightMouseButton(evt)) {
            }
        }
    }

    // Variables declaration - do not modify
    private JButton btnAdd;
    private JButton btnMore;
    private JPanel btnPanel;
    private JButton btnStart;
    private JButton btnStop;
    private JPanel centerPanel;
    /**
     * Shown in place of listView when the dao returns no templates.
     */
    private JPanel emptyPanel;
    private JMenuItem exportTemplates;
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * Scroll pane around txtLog; the constructor adds its compound border.
     */
    private JScrollPane jScrollPane2;
    private JPanel lefPanel;
    private JList<T2bTemplate> listView;
    /**
     * Its viewport is swapped between listView and emptyPanel on each reload.
     */
    private JScrollPane listViewScrollPanel;
    private JMenuItem menuItemCreateService;
    private JMenuItem menuItemImporTemplateFile;
    private JMenuItem menuItemImportTemplateWeb;
    private JPopupMenu morePopupMenu;
    private JPopupMenu newServicePopupMenu;
    private JPopupMenu.Separator separatorImport;
    private JMenuItem setPrinterForAllMenuItem;
    private JPanel topPanel;
    private JTextPane txtLog;
    // End of variables declaration

    private void exportTemplatesActionPerformed(final ActionEvent evt) {
        // Export is gated the same way as file import. The dialog's result is ignored and nothing
        // is reloaded, since exporting does not change the stored templates.
        if (LicenseConfig.get().canTry()) {
            MainFrame frame = MainFrame.getInstance();
            ExportTemplateDialog dialog = new ExportTemplateDialog(frame, true);
            dialog.showDialog(getRootPane());
        } else {
            MainFrame.getInstance().openLicencia(false);
        }
    }

    /**
     * A double-click copies the log's text into a plain text area inside a modal 600 by 500
     * dialog, so the per-entry colors are lost. The caret is set to 0 so the view opens at the
     * first entry, and the modal dialog blocks until it is closed.
     */
    private void txtLogMousePressed(final MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            JTextArea area = new JTextArea();
            area.setFont(txtLog.getFont());
            area.setTabSize(2);
            area.setText(txtLog.getText());
            area.setCaretPosition(0);
            JScrollPane jsp = new JScrollPane();
            jsp.setViewportView(area);
            JPanel panel = new JPanel(new CardLayout());
            panel.add(jsp);
            JDialog dialog = new JDialog();
            dialog.setModal(true);
            dialog.setSize(600, 500);
            dialog.setContentPane(panel);
            dialog.setTitle("LOG");
            dialog.setLocationRelativeTo(getRootPane());
            dialog.setVisible(true);
        }
    }
}
