/*
 * Modal editor for one print template. edit() makes a JSON copy of the template, and each tab
 * panel loads its fields from that copy. Save asks every panel to validate before any of them
 * writes back into the copy, which is then stored through T2bTemplate.dao. The panels reach the
 * shared copy and the error display only through getModel() and setError(), so edit() must run
 * before they are used. Delete asks for confirmation and removes the template instead.
 * showDialog() blocks until the dialog is disposed and reports whether Save or Delete succeeded.
 */
package text2barcode.components.template;

import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import juno.util.Strings;

import text2barcode.app.template.form.TextInyectionPanel;
import text2barcode.components.PrinterPreferencesDialog;
import text2barcode.components.commons.ErrorProvider;
import text2barcode.db.JsonMapper;
import text2barcode.lib.Lang;
import text2barcode.model.T2bLabelCsv;
import text2barcode.model.T2bReplacement;
import text2barcode.model.T2bTemplate;
import text2barcode.utils.SwingUtil;

/**
 * Edits a template in tabs (file, printer, prefix and replacements, text injection); each tab is
 * a colleague that reloads, validates and commits its part of the model. Save stores the
 * template, Delete removes it.
 */
public class EditTemplateDialog extends JDialog implements DialogMediator<T2bTemplate> {

    /**
     * Stored printerType for each entry of the printer type combo, by position: index 0 stores 0,
     * index 1 stores 1, index 2 stores 3. Reload searches it for the stored value and commit
     * indexes it with the selection, so it must have as many entries as the combo.
     */
    private static final int[] PRINTER_TYPES = {0, 1, 3};

    /**
     * Marks the fields that the colleagues' validation rejected; it is cleared at the start of
     * every save.
     */
    private final ErrorProvider errorProvider = new ErrorProvider();
    /**
     * Order matters: edit() pairs the colleague at position i with the tab title at the same
     * position, and save() validates and commits in this order.
     */
    private final List<Colleague<T2bTemplate>> colleagues = new ArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    final JButton btnDelete = new JButton(Lang.get("template.delete"));
    /**
     * The working copy made by edit(); every colleague reads and writes this object, never the
     * caller's template.
     */
    private T2bTemplate model;
    /**
     * True only once a save or delete has succeeded.
     */
    private boolean resultOk;

    public EditTemplateDialog(Frame parent) {
        super(parent, Lang.get("template.title"), true);
        // The colleagues are created once and reused by every edit(); their views are only put
        // into the tabs there.
        colleagues.add(new FilePanel());
        colleagues.add(new PrinterPanel());
        colleagues.add(new TextPanel());
        colleagues.add(new TextInyectionPanel(this));

        JButton btnSave = new JButton(Lang.get("template.save"));
        JButton btnCancel = new JButton(Lang.get("template.cancel"));
        btnSave.addActionListener(e -> save());
        btnCancel.addActionListener(e -> dispose());
        btnDelete.addActionListener(e -> delete());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnDelete);
        buttons.add(btnCancel);
        buttons.add(btnSave);
        getContentPane().add(tabs, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Must be called before showDialog(), since it sets the model that every colleague reads.
     */
    public void edit(T2bTemplate model) {
        // The tabs and the preferences dialog change a copy, so Cancel leaves the template as it
        // was; Save stores the copy under the same uuid.
        try {
            // A round trip through JSON gives a copy that shares no nested objects with the
            // caller's template, the replacement list included; any failure is rethrown unchecked.
            this.model = JsonMapper.getInstance().readObject(JsonMapper.getInstance().stringify(model), T2bTemplate.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The tabs are rebuilt on each edit because visibility is asked again each time; a hidden
        // colleague is still reloaded here, and still validated and committed on save.
        tabs.removeAll();
        // Message keys of the tab titles, by colleague position; a fifth colleague would need a
        // fifth key here, or titles[i] would run past the end of the array.
        String[] titles = {"template.tab.file", "template.tab.printer", "template.tab.text", "template.tab.inyection"};
        for (int i = 0; i < colleagues.size(); i++) {
            JComponent view = colleagues.get(i).reloadColleague();
            if (colleagues.get(i).isColleagueVisible()) {
                tabs.addTab(Lang.get(titles[i]), view);
            }
        }
        // Resizes the dialog to the tabs just added.
        pack();
    }

    public boolean showDialog(Component component) {
        // Reset before showing, because the same dialog can be shown again after an earlier save.
        resultOk = false;
        setLocationRelativeTo(component);
        // The dialog is modal, so this call returns only after save(), delete() or Cancel has
        // disposed it.
        setVisible(true);
        return resultOk;
    }

    void save() {
        // Old marks are removed, so only the fields that fail this attempt are shown.
        clearErrors();
        boolean valid = true;
        for (Colleague<T2bTemplate> colleague : colleagues) {
            // &= does not short-circuit, so every colleague validates and marks its own fields
            // even after another has failed, and all errors appear at once.
            valid &= colleague.isValidateColleague();
        }
        if (!valid) {
            return;
        }
        // Commit runs only when all colleagues passed, so a rejected save never leaves the copy
        // half updated.
        for (Colleague<T2bTemplate> colleague : colleagues) {
            colleague.commitColleague();
        }
        try {
            T2bTemplate.dao.save(model);
            resultOk = true;
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    void delete() {
        // The template name fills {0} of the confirmation text; any answer but OK, closing the box
        // included, aborts.
        int ok = JOptionPane.showConfirmDialog(this, Lang.get("template.delete.confirm", model.name),
                btnDelete.getText(), JOptionPane.OK_CANCEL_OPTION);
        if (ok != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            T2bTemplate.dao.delete(model);
            // resultOk is also true here, so the caller learns only that the templates changed,
            // not which action was taken.
            resultOk = true;
            dispose();
        } catch (Exception e) {
            SwingUtil.showError(this, e);
        }
    }

    @Override
    public void setError(JComponent src, String message) {
        // Colleagues report invalid fields here, so all tabs share one error display.
        errorProvider.setError(src, message);
    }

    @Override
    public void clearErrors() {
        errorProvider.clear();
    }

    @Override
    public T2bTemplate getModel() {
        return model;
    }

    /** A two-column form; each row is a label and its field. */
    static class Form extends JPanel {
        /**
         * One constraints object is reused for every row; GridBagLayout copies the constraints at
         * each add, so later changes to c do not move earlier components.
         */
        private final GridBagConstraints c = new GridBagConstraints();

        Form() {
            super(new GridBagLayout());
            c.insets = new Insets(4, 8, 4, 8);
            c.anchor = GridBagConstraints.WEST;
            c.gridy = 0;
        }

        <C extends JComponent> C row(String key, C field) {
            // Label column: natural width, no stretching. A null key gives an empty label, so
            // check boxes and buttons line up in the field column.
            c.gridx = 0;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0;
            add(new JLabel(key == null ? "" : Lang.get(key)), c);
            // The field column takes all extra width.
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            add(field, c);
            // The next call goes on the next row.
            c.gridy++;
            // Returning the field lets a subclass declare and place it in one field initializer;
            // Form's constructor has already run by then, so c is ready, and rows appear in
            // declaration order.
            return field;
        }
    }

    /** The watched folder, which files are picked up, how they print and what is done after. */
    class FilePanel extends Form implements Colleague<T2bTemplate> {
        final JTextField txtName = row("template.name", new JTextField(28));
        final JTextField txtFolder = row("template.folder", new JTextField(28));
        final JButton btnFolder = row(null, new JButton(Lang.get("template.folder.choose")));
        final JComboBox<T2bTemplate.FilePrintMode> cbMode = row("template.filePrintMode", new JComboBox<>(T2bTemplate.FilePrintMode.values()));
        final JTextField txtExt = row("template.lookFileExt", new JTextField());
        final JCheckBox chkLookName = row(null, new JCheckBox(Lang.get("template.isLookFileName")));
        final JTextField txtLookName = row("template.lookFileName", new JTextField());
        final JCheckBox chkUnzip = row(null, new JCheckBox(Lang.get("template.isUnzip")));
        final JCheckBox chkResidues = row(null, new JCheckBox(Lang.get("template.removeResiduesTheZip")));
        final JComboBox<String> cbPost = row("template.postFileAction", new JComboBox<>(new String[]{
            Lang.get("template.post.delete"), Lang.get("template.post.rename")}));
        final JTextField txtPostExt = row("template.postChangeExt", new JTextField());
        final JComboBox<String> cbFormat = row("template.format", new JComboBox<>());
        final JTextField txtDelimiter = row("template.fileDelimiter", new JTextField());
        final JCheckBox chkHeader = row(null, new JCheckBox(Lang.get("template.firstRecordAsHeader")));

        FilePanel() {
            // The chooser opens at the typed folder and accepts only folders; Cancel leaves the
            // text as it was.
            btnFolder.addActionListener(e -> {
                JFileChooser chooser = new JFileChooser(txtFolder.getText());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    txtFolder.setText(chooser.getSelectedFile().getPath());
                }
            });
        }

        @Override
        public JComponent reloadColleague() {
            T2bTemplate m = getModel();
            txtName.setText(m.name);
            txtFolder.setText(m.folder);
            cbMode.setSelectedItem(m.filePrintMode);
            txtExt.setText(m.lookFileExt);
            chkLookName.setSelected(m.isLookFileName);
            txtLookName.setText(m.lookFileName);
            chkUnzip.setSelected(m.isUnzip);
            chkResidues.setSelected(m.removeResiduesTheZip);
            // Clamped to the two entries of cbPost: a stored -1 shows entry 0 and a stored 5 shows
            // entry 1. The index is written back as postFileAction.
            cbPost.setSelectedIndex(Math.min(Math.max(m.postFileAction, 0), 1));
            txtPostExt.setText(m.postChangeExt);
            // The format choices are rebuilt on each reload, with a blank entry first. Adding that
            // entry to the empty combo selects it, so a formatUid missing from the list leaves the
            // blank entry shown.
            cbFormat.removeAllItems();
            cbFormat.addItem("");
            for (T2bLabelCsv format : T2bLabelCsv.all()) {
                cbFormat.addItem(format.uid);
            }
            cbFormat.setSelectedItem(m.formatUid);
            txtDelimiter.setText(m.fileDelimiter);
            chkHeader.setSelected(m.firstRecordAsHeader);
            return this;
        }

        @Override
        public void commitColleague() {
            T2bTemplate m = getModel();
            // Name, folder and extensions are trimmed; the looked-for file name and the delimiter
            // keep their spaces as typed.
            m.name = txtName.getText().trim();
            m.folder = txtFolder.getText().trim();
            m.filePrintMode = (T2bTemplate.FilePrintMode) cbMode.getSelectedItem();
            m.lookFileExt = txtExt.getText().trim();
            m.isLookFileName = chkLookName.isSelected();
            m.lookFileName = txtLookName.getText();
            m.isUnzip = chkUnzip.isSelected();
            m.removeResiduesTheZip = chkResidues.isSelected();
            m.postFileAction = cbPost.getSelectedIndex();
            m.postChangeExt = txtPostExt.getText().trim();
            // The blank entry stores an empty formatUid.
            m.formatUid = String.valueOf(cbFormat.getSelectedItem());
            m.fileDelimiter = txtDelimiter.getText();
            m.firstRecordAsHeader = chkHeader.isSelected();
        }

        @Override
        public boolean isValidateColleague() {
            boolean valid = true;
            // Name, folder and extension must not be blank; every blank one is marked, not only
            // the first.
            for (JTextField field : new JTextField[]{txtName, txtFolder, txtExt}) {
                if (Strings.isBlank(field.getText())) {
                    setError(field, Lang.get("validation.required"));
                    valid = false;
                }
            }
            return valid;
        }

        @Override
        public boolean isColleagueVisible() {
            return true;
        }
    }

    /** The printer: an OS driver, a network address or a file, and its print preferences. */
    class PrinterPanel extends Form implements Colleague<T2bTemplate> {
        /**
         * The entry order must match PRINTER_TYPES and the required array in isValidateColleague.
         */
        final JComboBox<String> cbType = row("template.printerType", new JComboBox<>(new String[]{
            Lang.get("template.printer.driver"), Lang.get("template.printer.network"), Lang.get("template.printer.file")}));
        final JComboBox<String> cbPrinter = row("template.printerName", new JComboBox<>());
        final JTextField txtUid = row("template.printerUid", new JTextField(28));
        final JTextField txtPath = row("template.printerPath", new JTextField(28));
        final JCheckBox chkAcceleration = row(null, new JCheckBox(Lang.get("template.isHardwareAcceleration")));
        final JComboBox<String> cbCodepage = row("template.codepage", new JComboBox<>(new String[]{"UTF-8", "windows-1252", "ISO-8859-1", "IBM437", "IBM850"}));
        final JButton btnPreferences = row(null, new JButton(Lang.get("template.preferences")));

        PrinterPanel() {
            cbCodepage.setEditable(true);
            btnPreferences.addActionListener(e -> {
                // The preferences dialog edits the working copy directly rather than through
                // commitColleague, so Cancel also drops those changes.
                PrinterPreferencesDialog dialog = new PrinterPreferencesDialog((Frame) getOwner(), true);
                dialog.setModel(getModel());
                dialog.showDialog(EditTemplateDialog.this);
            });
        }

        @Override
        public JComponent reloadColleague() {
            T2bTemplate m = getModel();
            // Starts at the first entry, so a printerType missing from PRINTER_TYPES shows as the
            // first type.
            cbType.setSelectedIndex(0);
            for (int i = 0; i < PRINTER_TYPES.length; i++) {
                if (PRINTER_TYPES[i] == m.printerType) {
                    cbType.setSelectedIndex(i);
                }
            }
            // Cleared first, so repeated edits do not add the printers a second time.
            cbPrinter.removeAllItems();
            DriverPrinterUtils.fill(cbPrinter);
            cbPrinter.setSelectedItem(m.printerName);
            txtUid.setText(m.printerUid);
            txtPath.setText(m.printerPath);
            chkAcceleration.setSelected(m.isHardwareAcceleration);
            // The combo is editable, so a saved codepage that is not among the listed ones is
            // still shown, and any name can be typed.
            cbCodepage.setSelectedItem(m.codepage);
            return this;
        }

        @Override
        public void commitColleague() {
            T2bTemplate m = getModel();
            // The selected index maps back through PRINTER_TYPES; for example, the third entry
            // stores 3.
            m.printerType = PRINTER_TYPES[cbType.getSelectedIndex()];
            // When no printer is selected, an empty name is stored.
            m.printerName = cbPrinter.getSelectedItem() == null ? "" : cbPrinter.getSelectedItem().toString();
            m.printerUid = txtUid.getText().trim();
            m.printerPath = txtPath.getText().trim();
            m.isHardwareAcceleration = chkAcceleration.isSelected();
            m.codepage = String.valueOf(cbCodepage.getSelectedItem());
        }

        @Override
        public boolean isValidateColleague() {
            // Indexed by the type combo: 0 the printer combo, 1 the uid field, 2 the path field.
            // Only the field of the chosen type is required.
            JComponent[] required = {cbPrinter, txtUid, txtPath};
            int type = cbType.getSelectedIndex();
            // Type 0 only needs a selection in the combo; for types 1 and 2 the cast holds because
            // those slots are JTextFields.
            boolean empty = type == 0 ? cbPrinter.getSelectedItem() == null
                    : Strings.isBlank(((JTextField) required[type]).getText());
            if (empty) {
                setError(required[type], Lang.get("validation.required"));
            }
            return !empty;
        }

        @Override
        public boolean isColleagueVisible() {
            return true;
        }
    }

    /** Prefix and suffix added to the printed data, and the search/replace pairs applied to it. */
    class TextPanel extends Form implements Colleague<T2bTemplate> {
        final JTextArea txtPrefix = row("template.prefix", new JTextArea(3, 28));
        final JTextArea txtSuffix = row("template.suffix", new JTextArea(3, 28));
        final DefaultTableModel replacements = new DefaultTableModel(
                new String[]{Lang.get("template.search"), Lang.get("template.replace")}, 0);
        final JTable table = new JTable(replacements);

        TextPanel() {
            // Placed after the prefix and suffix rows, because the field initializers run before
            // this constructor body.
            JScrollPane scroll = row("template.replacements", new JScrollPane(table));
            scroll.setPreferredSize(new java.awt.Dimension(300, 120));
            JPanel buttons = row(null, new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)));
            JButton add = new JButton("+");
            JButton remove = new JButton("-");
            // New rows start with empty strings; a row whose search stays empty is dropped on
            // commit.
            add.addActionListener(e -> replacements.addRow(new String[]{"", ""}));
            remove.addActionListener(e -> {
                // An open cell editor is stopped first, so the edit is finished before the row
                // indexes change.
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                // Without a selection, nothing is removed.
                if (table.getSelectedRow() != -1) {
                    replacements.removeRow(table.getSelectedRow());
                }
            });
            buttons.add(add);
            buttons.add(remove);
        }

        @Override
        public JComponent reloadColleague() {
            T2bTemplate m = getModel();
            txtPrefix.setText(m.prefix);
            txtSuffix.setText(m.suffix);
            // Rows are cleared before loading, since the same table model is reused on every edit.
            replacements.setRowCount(0);
            for (T2bReplacement r : m.replacements) {
                replacements.addRow(new String[]{r.search, r.replace});
            }
            return this;
        }

        @Override
        public void commitColleague() {
            T2bTemplate m = getModel();
            // A cell still being typed into is committed first; otherwise its text would be
            // missing from the saved replacements.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            m.prefix = txtPrefix.getText();
            m.suffix = txtSuffix.getText();
            // A new list replaces the old one, so rows deleted in the table are also gone from the
            // template.
            m.replacements = new ArrayList<>();
            for (int i = 0; i < replacements.getRowCount(); i++) {
                T2bReplacement r = new T2bReplacement();
                r.search = String.valueOf(replacements.getValueAt(i, 0));
                r.replace = String.valueOf(replacements.getValueAt(i, 1));
                // Pairs with an empty search are skipped; an empty replace is kept.
                if (!r.search.isEmpty()) {
                    m.replacements.add(r);
                }
            }
        }

        @Override
        public boolean isValidateColleague() {
            return true;
        }

        @Override
        public boolean isColleagueVisible() {
            return true;
        }
    }
}
