/*
 * Shows the records returned by a label format's data query in a table, lets the user set how many
 * copies each row gets and pick a printer, then fills in and sends the label code. showDialog
 * stores the format and opens the dialog; opening the window runs updateList, which loads the
 * table model from the configured data reader. The Print button checks that a printer is chosen,
 * builds a PrintJobService and calls print, which keeps rows with at least one copy and hands off
 * to printByCopies or printByItems. Both write label text into a buffer and can add a pallet
 * summary label every palletInterval copies or items. They send each pallet's batch and ask for
 * confirmation before the next one.
 */
package text2barcode.app.labels;

import com.dalvitro.sdk.printer.desktop.DriverPrinter;
import com.dalvitro.sdk.printer.desktop.DriverPrinterUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.border.Border;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import juno.util.Convert;
import juno.util.Strings;

import net.coderazzi.filters.gui.IFilterEditor;
import net.coderazzi.filters.gui.TableFilterHeader;

import text2barcode.components.commons.BaseTableModel;
import text2barcode.components.commons.ErrorProvider;
import text2barcode.components.commons.FlexibleColumnRenderer;
import text2barcode.lib.Lang;
import text2barcode.lib.data.DataReaderStrategy;
import text2barcode.models.DatabaseField;
import text2barcode.models.RowData;
import text2barcode.printer.PrintJobService;
import text2barcode.utils.Log;
import text2barcode.utils.SwingUtil;

public class PrintRecordsDialog extends JDialog {

    /**
     * Holds one RowData per query record, each with its own copy count. It starts empty and is
     * refilled by updateList each time the window opens.
     */
    private final PrintRecordsTableModel tableModel = new PrintRecordsTableModel(new ArrayList<RowData>());
    /**
     * Draws the table cells; updateComponent sets a border on the copies column and then reapplies
     * the renderer to the table.
     */
    private final FlexibleColumnRenderer flexibleColumnRenderer = new FlexibleColumnRenderer();
    /**
     * Marks invalid inputs. isInputValid clears it first, so only the latest check's error is
     * shown.
     */
    private final ErrorProvider errorProvider = new ErrorProvider();

    /**
     * The label format being printed, set by showDialog. updateList reads its data configuration
     * and the Print handler reads its label code, charset and pallet settings, so it must be set
     * before the window opens.
     */
    private TextLabelFormat model;
    /**
     * Result returned by showDialog. It is true only after print finishes without throwing,
     * including when the user stops between pallets. Cancel and closing the window leave it false.
     */
    private boolean resultOk;

    /**
     * Use showDialog rather than setVisible; it sets the model that the window-opened handler
     * needs. With modal set to true, showDialog blocks until the dialog is disposed.
     */
    public PrintRecordsDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        tableView.setModel(tableModel);
        tableView.getTableHeader().setFont(new Font("SansSerif", Font.BOLD, 12));

        // Fills the printer combo with the printer names the library finds. getSelectedPrinter
        // later builds a DriverPrinter from the selected name.
        DriverPrinterUtils.fill(cbPrinters);

        // Print copies
        cbCopies.setSelectedIndex(-1);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tableViewScroll = new JScrollPane();
        tableView = new JTable();
        lastPanel = new JPanel();
        btnCancel = new JButton();
        btnPrint = new JButton();
        lblPalletInterval = new JLabel();
        spinPalletInterval = new JSpinner();
        jLabel3 = new JLabel();
        txtRows = new JLabel();
        fistPanel = new JPanel();
        cbCopies = new JComboBox<>();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        cbPrinters = new JComboBox<>();
        btnCopy = new JButton();

        // Closing the window disposes it without touching resultOk, so showDialog returns false,
        // as it does for Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("text2barcode/lang/string"); // NOI18N
        setTitle(bundle.getString("PrintRecordsDialog.title")); // NOI18N
        // A click on the dialog outside the table clears the table selection, so the next copies
        // pick applies to every row.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        // Sorting by header click means view row indices can differ from model indices, which is
        // why the copies handler converts each selected row before updating the model.
        tableView.setAutoCreateRowSorter(true);
        // Columns keep their own widths and the table scrolls sideways; updateComponent sets those
        // widths from the content after loading.
        tableView.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        tableView.setRowHeight(28);
        tableViewScroll.setViewportView(tableView);

        getContentPane().add(tableViewScroll, java.awt.BorderLayout.CENTER);

        btnCancel.setText(bundle.getString("PrintRecordsDialog.btnCancel.text")); // NOI18N
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        btnPrint.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        btnPrint.setText(bundle.getString("PrintRecordsDialog.btnPrint.text")); // NOI18N
        btnPrint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnPrintActionPerformed(evt);
            }
        });

        lblPalletInterval.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        lblPalletInterval.setText(bundle.getString("PrintRecordsDialog.lblPalletInterval.text")); // NOI18N

        jLabel3.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel3.setText(bundle.getString("PrintRecordsDialog.jLabel3.text")); // NOI18N

        txtRows.setText(bundle.getString("PrintRecordsDialog.txtRows.text")); // NOI18N

        GroupLayout lastPanelLayout = new GroupLayout(lastPanel);
        lastPanel.setLayout(lastPanelLayout);
        lastPanelLayout.setHorizontalGroup(
            lastPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, lastPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtRows)
                .addGap(18, 18, 18)
                .addComponent(lblPalletInterval)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spinPalletInterval, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 491, Short.MAX_VALUE)
                .addComponent(btnPrint)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCancel)
                .addContainerGap())
        );
        lastPanelLayout.setVerticalGroup(
            lastPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(lastPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(lastPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(lastPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(btnPrint, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lblPalletInterval)
                        .addComponent(spinPalletInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3)
                        .addComponent(txtRows))
                    .addComponent(btnCancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(lastPanel, java.awt.BorderLayout.PAGE_END);

        cbCopies.setMaximumRowCount(20);
        // Preset copy counts from 0 to 20. Choosing 0 sets the affected rows to zero copies, which
        // makes getValidRows leave them out of printing.
        cbCopies.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        cbCopies.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                cbCopiesItemStateChanged(evt);
            }
        });

        jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel1.setText(bundle.getString("PrintRecordsDialog.jLabel1.text")); // NOI18N

        jLabel2.setFont(new java.awt.Font("Segoe UI", 1, 15)); // NOI18N
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/ic_action_print_dark.png"))); // NOI18N
        jLabel2.setText(bundle.getString("PrintRecordsDialog.jLabel2.text")); // NOI18N

        cbPrinters.setMaximumRowCount(20);

        btnCopy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/text2barcode/img/copy_16.png"))); // NOI18N
        btnCopy.setText(bundle.getString("PrintRecordsDialog.btnCopy.text")); // NOI18N
        btnCopy.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCopyActionPerformed(evt);
            }
        });

        GroupLayout fistPanelLayout = new GroupLayout(fistPanel);
        fistPanel.setLayout(fistPanelLayout);
        fistPanelLayout.setHorizontalGroup(
            fistPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(fistPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbCopies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(43, 43, 43)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cbPrinters, GroupLayout.PREFERRED_SIZE, 297, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 379, Short.MAX_VALUE)
                .addComponent(btnCopy)
                .addContainerGap())
        );
        fistPanelLayout.setVerticalGroup(
            fistPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(fistPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(fistPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cbCopies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(cbPrinters, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnCopy))
                .addContainerGap())
        );

        getContentPane().add(fistPanel, java.awt.BorderLayout.PAGE_START);

        setBounds(0, 0, 1012, 747);
    }// </editor-fold>//GEN-END:initComponents

    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Sets the result explicitly before disposing, so showDialog returns false for this path.
        resultOk = false;
        dispose();
    }//GEN-LAST:event_btnCancelActionPerformed

    /**
     * Botom imprimir...
     */
    private void btnPrintActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnPrintActionPerformed
        try {
            // Stops here if no printer is selected; the error is marked on the combo and nothing
            // is sent.
            if (!isInputValid()) {
                return;
            }

            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // The selected printer becomes the only target of this print job.
            final DriverPrinter driverPrinter = getSelectedPrinter();

            // Crea un executor y le asigna la impresora seleccionada
            PrintJobService executor = new PrintJobService();
            executor.printers.add(driverPrinter);

            // Obtener el intervalo de pallets
            int palletInterval = Convert.toInt(spinPalletInterval.getValue());
            TextLabelFormat.PalletIntervalMode intervalMode = model.palletIntervalMode;

            print(executor, model.code, model.charset, model.palletLabelCode, palletInterval, intervalMode);
            // Reached only when print returns normally, including when the user stops between
            // pallets, so showDialog reports true even if only part of the job was sent.
            this.resultOk = true;
            dispose();
        } catch (Exception ex) {
            // Any failure, including a negative interval or a missing code, restores the cursor
            // and shows the error while the dialog stays open. Batches already sent for earlier
            // pallets are not taken back.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            SwingUtil.showError(this, ex);
        }
    }//GEN-LAST:event_btnPrintActionPerformed

    /**
     * Cuando se abre el dialogo
     */
    private void formWindowOpened(WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        // Loads the records only once the window is shown. By then showDialog has set model; if it
        // has not, model is null and reading it throws before the table loads.
        updateList();
        btnPrint.requestFocus();
    }//GEN-LAST:event_formWindowOpened

    /**
     * Se usa SOLO para copias predefinidas
     */
    private void cbCopiesItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_cbCopiesItemStateChanged
        // Changing the selection also fires a DESELECTED event for the old item; only the new
        // selection is handled.
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }

        // Get value of selected copies...
        int copies = Convert.toInt(cbCopies.getSelectedItem(), 1);

        // If any rows are selected, only those rows change; otherwise every row gets the count.
        // For example, picking 3 with view rows 0 and 2 selected converts each to its model index
        // and sets 3 on just those two rows.
        int[] selectedRows = tableView.getSelectedRows();
        if (selectedRows != null && selectedRows.length > 0) {
            // Set value only selected rows
            for (int row : selectedRows) {
                tableModel.setCopies(tableView.convertRowIndexToModel(row), copies);
            }
        } else {
            // Set value in all rows
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                tableModel.setCopies(row, copies);
            }
        }
    }//GEN-LAST:event_cbCopiesItemStateChanged

    private void formMousePressed(MouseEvent evt) {//GEN-FIRST:event_formMousePressed
        // Clearing the selection here is what lets the copies combo switch back to updating every
        // row.
        tableView.clearSelection();
    }//GEN-LAST:event_formMousePressed

    private void btnCopyActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCopyActionPerformed
        // Puts the table model's text form on the clipboard; its layout depends on the model's
        // toString.
        SwingUtil.copyToClipboard(tableModel.toString());
    }//GEN-LAST:event_btnCopyActionPerformed

    // <editor-fold defaultstate="collapsed" desc="Validation">
    /**
     * Valida dialogo
     */
    private boolean isInputValid() {
        // Clears earlier markers so a corrected input no longer shows as an error.
        errorProvider.clear();

        // The printer choice is the only input checked; copies and the pallet interval are checked
        // later in print.
        if (cbPrinters.getSelectedItem() == null) {
            errorProvider.setError(cbPrinters, Lang.get("validation.required", ""));
            return false;
        }

        return true;
    }
    // </editor-fold> 

    // <editor-fold defaultstate="collapsed" desc="Update..">
    /**
     * Actualiza el grid
     */
    private synchronized void updateList() {
        // Shows a wait cursor while the data is read. The finally block restores it whether the
        // read succeeds or fails.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // clear model
        tableModel.clearColumns();
        tableModel.clearRows();

        DatabaseConfig dsConfig = model.databaseConfig;
        // Fails at once if the format has no data configuration. This throw happens before the
        // try, so it is not shown in an error dialog and the wait cursor stays on.
        Objects.requireNonNull(dsConfig, "dsConfig is null");

        // The try-with-resources closes the reader after the loop or on an error. Rows added
        // before a failure stay in the table and the error is shown.
        try ( DataReaderStrategy dataReader = dsConfig.prepareDataReader(dsConfig.query)) {
            final String[] columnNames = dataReader.getColumnNames();
            tableModel.setColumnIdentifiers(columnNames);

            // Returns -1 when the query has no COPIES column; each row then gets 1 copy.
            final int copiesColumnIndex = dataReader.getColumnIndex("COPIES");

            while (dataReader.next()) {
                final Object[] values = dataReader.toValueArray();
                // For example, a record whose COPIES value is 4 starts with 4 copies. A value that
                // cannot be converted falls back to 1 through the default passed here.
                final int copies = copiesColumnIndex != -1 ? Convert.toInt(values[copiesColumnIndex], 1) : 1;
                tableModel.addRow(new RowData(values, copies));
            }
            // Updates the row count label and column widths only after every record has loaded.
            updateComponent();
        } catch (Exception ex) {
            SwingUtil.showError(this, ex);
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void updateComponent() {
        // Shows the number of loaded records, including rows that later end up with zero copies.
        txtRows.setText(String.valueOf(tableModel.getRowCount()));
        // adjust width columns
        BaseTableModel.adjustColumnPreferredWidths(tableView);

        // Make border left for columns
        Border partialBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, Color.decode("#BAC1CD"));
        flexibleColumnRenderer.setColumnBorder(PrintRecordsTableModel.COPIES, partialBorder);
        flexibleColumnRenderer.applyToTable(tableView);
    }
    // </editor-fold> 

    // <editor-fold defaultstate="collapsed" desc="Filter...">
    private void handleNewColumn(TableFilterHeader th, IFilterEditor fe, TableColumn tc) {
        // Collects the column's header, model index and class and writes them to standard output;
        // nothing else is done with them.
        TableModel tm = th.getTable().getModel();
        String columnName = (String) tc.getHeaderValue();
        int columnIndex = tc.getModelIndex();
        Class<?> columnClass = tm.getColumnClass(columnIndex);
        System.out.println("PrintRecordsDialog.handleNewColumn: columnName:" + columnName + " columnIndex:" +
                columnIndex + " columnClass:" + columnClass);
    }
    // </editor-fold>

    public DriverPrinter getSelectedPrinter() {
        // get printer
        final String option = (String) cbPrinters.getSelectedItem();
        // An empty or missing selection gives null instead of a printer.
        if (Strings.isNotEmpty(option)) {
            return new DriverPrinter(option);
        }
        return null;
    }

    /**
     * Método central de impresión que maneja ambos modos de intervalo
     */
    public void print(PrintJobService executor, String code, String charset, String palletLabel, int palletInterval, TextLabelFormat.PalletIntervalMode intervalMode) throws Exception {
        Log.d("PrintRecordsDialog.print: charset:" + charset + ", palletInterval:" + palletInterval + ", intervalMode:" + intervalMode);
        // This checks only the executor; an executor with no usable printer still passes.
        Objects.requireNonNull(executor, "Select a printer");
        Objects.requireNonNull(code, "code is null");

        // A zero interval is allowed and just turns off pallet labels; only negative values are
        // rejected.
        if (palletInterval < 0) {
            throw new IllegalArgumentException("El intervalo de pallet no puede ser negativo");
        }

        // Obtener solo las columnas de la base de datos (sin la columna "Copias")
        List<String> columnNames = tableModel.getColumnsWithoutCopies();
        List<DatabaseField> databaseFields = DatabaseField.createFieldsFromColumnNames(
                model.databaseConfig.databaseFields,
                columnNames
        );
        // Rows with zero or fewer copies are left out, so they count toward neither labels nor
        // pallet totals.
        List<RowData> validRows = getValidRows();
        // Both a positive interval and a non-empty pallet label are needed. When this is false the
        // modulo checks later are skipped, so an interval of 0 never causes a division by zero.
        boolean shouldPrintPalletLabels = palletInterval > 0 && !Strings.isEmpty(palletLabel);
        // The total is computed before printing so each pallet label and pause message can show
        // "pallet N of total". It is 0 when pallet labels are off.
        int totalPallets = shouldPrintPalletLabels
                ? calculateTotalPallets(validRows, palletInterval, intervalMode)
                : 0;

        // Every mode other than BY_COPIES is counted per record by printByItems.
        if (intervalMode == TextLabelFormat.PalletIntervalMode.BY_COPIES) {
            printByCopies(executor, code, charset, palletLabel, palletInterval,
                    databaseFields, validRows, totalPallets, shouldPrintPalletLabels);
        } else {
            printByItems(executor, code, charset, palletLabel, palletInterval, intervalMode,
                    databaseFields, validRows, totalPallets, shouldPrintPalletLabels);
        }
    }

    /**
     * Imprime por número de copias completadas con pallet correcto
     */
    private void printByCopies(PrintJobService executor,
                               String code,
                               String charset,
                               String palletLabel,
                               int palletInterval,
                               List<DatabaseField> databaseFields,
                               List<RowData> validRows,
                               int totalPallets,
                               boolean shouldPrintPalletLabels) throws Exception {

        // The buffer collects label text until a pallet closes or the rows run out; each flush
        // sends its content as one job and then empties it.
        StringBuilder buffer = new StringBuilder();
        // Counts the copies of each row printed since the last pallet closed, so a row whose
        // copies span two pallets is split between them.
        Map<RowData, Integer> accumulatedCopies = new HashMap<>();
        int printedCopies = 0;
        int currentPallet = 0;

        for (RowData rowData : validRows) {
            String labelCode = DatabaseField.fillLabelCode(code, databaseFields, rowData);

            // Each copy is counted on its own, so a pallet can close in the middle of a row. For
            // example, with interval 5 and rows A with 3 copies and B with 4, pallet 1 closes
            // after A×3 and B×2, and the last 2 copies of B go into pallet 2.
            for (int copy = 0; copy < rowData.getCopies(); copy++) {
                buffer.append(labelCode).append("\n");
                printedCopies++;
                accumulatedCopies.put(rowData, accumulatedCopies.getOrDefault(rowData, 0) + 1);

                // Uses the running copy count across all rows, not per row, so pallets hold
                // exactly palletInterval copies except possibly the last.
                if (shouldPrintPalletLabels && printedCopies % palletInterval == 0) {
                    currentPallet++;

                    // Crear lista CORRECTA para este pallet (solo items con sus copias exactas)
                    List<RowData> accumulatedRows = createAccumulatedRowsList(accumulatedCopies);

                    writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows,
                            currentPallet, totalPallets, palletInterval, TextLabelFormat.PalletIntervalMode.BY_COPIES);

                    // The batch, with its pallet label last, is sent before the pause, so the
                    // printer finishes this pallet while the user decides.
                    executor.prepareAndExecute(buffer.toString(), charset);
                    buffer.setLength(0);
                    // Clears the counts so the next pallet lists only its own copies.
                    accumulatedCopies.clear();

                    // Cancel stops at once and nothing more is sent. The caller still sees a
                    // normal return.
                    if (!showPalletContinueDialog(currentPallet, totalPallets)) {
                        Log.d("Impresión cancelada por el usuario.");
                        return;
                    }
                }
            }
        }

        // Imprimir copias restantes (último pallet incompleto)
        if (buffer.length() > 0) {
            if (shouldPrintPalletLabels) {
                // The last, partly filled pallet also gets a label, numbered one past the last
                // full pallet. No pause follows, since nothing is left to print.
                currentPallet++;

                // Crear lista CORRECTA para el último pallet
                List<RowData> accumulatedRows = createAccumulatedRowsList(accumulatedCopies);

                writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows,
                        currentPallet, totalPallets, palletInterval, TextLabelFormat.PalletIntervalMode.BY_COPIES);
            }
            executor.prepareAndExecute(buffer.toString(), charset);
        }
    }

    /**
     * Método auxiliar para crear una lista de RowData a partir del mapa de copias acumuladas
     */
    private List<RowData> createAccumulatedRowsList(Map<RowData, Integer> accumulatedCopies) {
        // For example, a map holding A→3 and B→2 gives five entries: three clones of A and two of
        // B, each with 1 copy.
        List<RowData> result = new ArrayList<>();
        for (Map.Entry<RowData, Integer> entry : accumulatedCopies.entrySet()) {
            RowData originalRow = entry.getKey();
            int copiesInPallet = entry.getValue();

            // Crear una copia del RowData con el número correcto de copias para este pallet
            for (int i = 0; i < copiesInPallet; i++) {
                // Crear un nuevo RowData que represente una sola copia del item original
                RowData copy = cloneRowDataWithCopies(originalRow, 1);
                result.add(copy);
            }
        }
        return result;
    }

    /**
     * Método auxiliar para clonar un RowData con un número específico de copias
     */
    private RowData cloneRowDataWithCopies(RowData original, int copies) {
        // Crear una nueva instancia de RowData con los mismos valores
        RowData clone = original.clone();
        clone.setCopies(copies);
        return clone;
    }

    /**
     * Imprime por número de items
     */
    private void printByItems(PrintJobService executor,
                              String code,
                              String charset,
                              String palletLabel,
                              int palletInterval,
                              TextLabelFormat.PalletIntervalMode intervalMode,
                              List<DatabaseField> databaseFields,
                              List<RowData> validRows,
                              int totalPallets,
                              boolean shouldPrintPalletLabels) throws Exception {

        StringBuilder buffer = new StringBuilder();
        // Holds the rows written since the last pallet closed. They are added with their full copy
        // counts, so a pallet label here sums every copy of its records.
        List<RowData> accumulatedRows = new ArrayList<>(validRows.size());
        int printedItems = 0;
        int currentPallet = 0;

        for (RowData rowData : validRows) {
            // Writes every copy of the record at once, so a record is never split between pallets
            // in this mode.
            writeLabel(buffer, code, databaseFields, rowData);
            accumulatedRows.add(rowData);
            printedItems++;

            // Counts records, not copies. For example, 5 records with interval 2 close pallets
            // after records 2 and 4, and record 5 becomes pallet 3, which matches ceil(5 / 2) = 3.
            if (shouldPrintPalletLabels && printedItems % palletInterval == 0) {
                currentPallet++;
                writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows,
                        currentPallet, totalPallets, palletInterval, intervalMode);
                executor.prepareAndExecute(buffer.toString(), charset);
                buffer.setLength(0);
                // Starts the next pallet's record list empty after the batch is sent.
                accumulatedRows.clear();

                // Stopping here leaves later records unprinted and returns normally.
                if (!showPalletContinueDialog(currentPallet, totalPallets)) {
                    Log.d("Impresión cancelada por el usuario.");
                    return;
                }
            }
        }

        // An empty buffer means the last record closed a full pallet, so no trailing pallet is
        // written.
        if (buffer.length() > 0) {
            if (shouldPrintPalletLabels) {
                currentPallet++;
                writePalletLabel(buffer, palletLabel, databaseFields, accumulatedRows,
                        currentPallet, totalPallets, palletInterval, intervalMode);
            }
            executor.prepareAndExecute(buffer.toString(), charset);
        }
    }

    /**
     * Calcula el total de pallets según el modo de intervalo
     */
    private int calculateTotalPallets(List<RowData> validRows,
                                      int palletInterval,
                                      TextLabelFormat.PalletIntervalMode intervalMode) {
        if (intervalMode == TextLabelFormat.PalletIntervalMode.BY_COPIES) {
            // For example, rows with 3, 4 and 5 copies and interval 5 total 12 copies, and ceil(12
            // / 5) = 3 pallets.
            int totalCopies = validRows.stream().mapToInt(RowData::getCopies).sum();
            return (int) Math.ceil((double) totalCopies / palletInterval);
        } else {
            // Counts one per record whatever its copies. For example, 7 records with interval 3
            // give ceil(7 / 3) = 3.
            return (int) Math.ceil((double) validRows.size() / palletInterval);
        }
    }

    /**
     * Keeps the model's row order, not the table's sort order, and skips rows with zero or fewer
     * copies.
     */
    private List<RowData> getValidRows() {
        List<RowData> validRows = new ArrayList<>();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            RowData rowData = tableModel.getRow(row);
            if (rowData.getCopies() > 0) {
                validRows.add(rowData);
            }
        }
        return validRows;
    }

    private boolean showPalletContinueDialog(int currentPallet, int totalPallets) {
        String message = String.format(
                "Presiona OK para continuar o Cancelar para detener. Pallet %d de %d",
                currentPallet, totalPallets
        );
        int option = JOptionPane.showOptionDialog(
                this,
                message,
                "Pausa de Impresión",
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.INFORMATION_MESSAGE,
                null,
                new Object[]{"OK", "Cancelar"},
                "OK"
        );
        // Only the first button counts as continuing. Cancel and closing the message with the
        // window button both return false and stop printing.
        return option == JOptionPane.OK_OPTION;
    }

    /**
     * Escribe la etiqueta de un registro, una vez por cada copia
     */
    private static void writeLabel(StringBuilder buffer,
                                   String code,
                                   List<DatabaseField> databaseFields,
                                   RowData rowData) throws Exception {
        // The code is filled from the record once and then repeated, one line per copy. Zero
        // copies writes nothing.
        String labelCode = DatabaseField.fillLabelCode(code, databaseFields, rowData);
        for (int i = 0; i < rowData.getCopies(); i++) {
            buffer.append(labelCode).append("\n");
        }
    }

    /**
     * Escribe la etiqueta de pallet con los registros acumulados y reemplaza sus variables
     */
    private static void writePalletLabel(StringBuilder buffer,
                                         String code,
                                         List<DatabaseField> databaseFields,
                                         List<RowData> accumulatedRows,
                                         int palletCount,
                                         int totalPallets,
                                         int palletInterval,
                                         TextLabelFormat.PalletIntervalMode intervalMode) throws Exception {

        // The same sum feeds both %ITEM_COUNT% and %COPY_COUNT%. In BY_COPIES mode each list entry
        // has 1 copy, so it equals the number of copies in the pallet.
        int totalCopiesInPallet = accumulatedRows.stream().mapToInt(RowData::getCopies).sum();
        String intervalModeText = (intervalMode == TextLabelFormat.PalletIntervalMode.BY_COPIES) ? "COPIAS" : "ITEMS";

        // Crear etiqueta de pallet con los registros acumulados
        String labelCode = DatabaseField.fillPalletLabelCode(
                code,
                databaseFields,
                accumulatedRows
        );

        // Each placeholder is replaced at every occurrence, after the record fields have been
        // filled in.
        labelCode = labelCode
                .replace("%PALLET_COUNT%", String.valueOf(palletCount))
                .replace("%TOTAL_PALLETS%", String.valueOf(totalPallets))
                .replace("%PALLET_INTERVAL%", String.valueOf(palletInterval))
                .replace("%ITEM_COUNT%", String.valueOf(totalCopiesInPallet))
                .replace("%COPY_COUNT%", String.valueOf(totalCopiesInPallet))
                .replace("%INTERVAL_MODE%", intervalModeText);

        // Appended after the records' labels, so it prints as the last label of its batch.
        buffer.append(labelCode).append("\n");
    }

    private void setPalletInterval(int interval) {
        spinPalletInterval.setValue(interval);
        // A format with no pallet interval disables the controls, so the user cannot turn on
        // pallet labels for it here.
        lblPalletInterval.setEnabled(interval > 0);
        spinPalletInterval.setEnabled(interval > 0);
    }

    /**
     * Sets the model and resets the result before showing the dialog. With a modal dialog,
     * setVisible returns only after Print, Cancel or closing the window, and the result is then
     * returned.
     */
    public boolean showDialog(Component component, TextLabelFormat model) {
        this.model = model;
        // Copies the format's interval into the spinner. The user can change it for this print
        // only; the format's stored value is not changed.
        setPalletInterval(model.palletInterval);
        resultOk = false;
        setLocationRelativeTo(component);
        setVisible(true);
        return resultOk;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnCopy;
    private JButton btnPrint;
    private JComboBox<String> cbCopies;
    private JComboBox<String> cbPrinters;
    private JPanel fistPanel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel lastPanel;
    private JLabel lblPalletInterval;
    private JSpinner spinPalletInterval;
    private JTable tableView;
    private JScrollPane tableViewScroll;
    private JLabel txtRows;
    // End of variables declaration//GEN-END:variables
}
