/*
 * Keeps a Swing list model whose elements can each be ticked, and paints every row as a checkbox
 * showing that tick. Tick state lives in a map keyed by the element itself rather than by row, so
 * equal elements share one tick, and a tick stays with its element when the element moves to
 * another row. setup makes this object both model and renderer of a JList and turns each mouse
 * click into a toggle through setCheck, which fires a change event so the row repaints.
 */
package text2barcode.components.commons;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * ListModel y ListCellRenderer al mismo tiempo para manejar listas con objetos
 * seleccionados.
 */
public class ListModelCheck<T> extends DefaultListModel<T> implements ListCellRenderer {

    private static final EmptyBorder EMPTY_BORDER = new EmptyBorder(6, 6, 6, 6);
    /**
     * One checkbox is reused for every row; each render call overwrites all of the state it shows,
     * so nothing carries over from one row to the next.
     */
    final JCheckBox checkBox = new JCheckBox();
    /**
     * Entries are not removed when elements leave the model; only clearChecks empties the map.
     */
    final Map<T, Boolean> checks = new HashMap<>();

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        checkBox.setBorder(EMPTY_BORDER);
        checkBox.setComponentOrientation(list.getComponentOrientation());
        checkBox.setFont(list.getFont());
        checkBox.setBackground(list.getBackground());
        checkBox.setForeground(list.getForeground());
        // Verifica SI es un objecto seleccionado
        checkBox.setSelected(this.isCheck(index));
        checkBox.setEnabled(list.isEnabled());
        checkBox.setText((value == null) ? "" : value.toString());
        return checkBox;
    }

    public boolean isCheck(int rowIndex) {
        // get throws for an index outside 0..size-1, so callers must pass an existing row.
        T e = this.get(rowIndex);
        // Elements that were never ticked have no entry and read as false.
        return checks.getOrDefault(e, Boolean.FALSE);
    }

    public void setCheck(int rowIndex, boolean check) {
        T e = this.get(rowIndex);
        checks.put(e, check);
        this.fireContentsChanged(this, rowIndex, rowIndex);
    }

    public void clearChecks() {
        checks.clear();
        // The repaint request covers the whole list because every tick was dropped at once.
        this.fireContentsChanged(this, 0, getSize());
    }

    public void checkAll(boolean check) {
        for (int row = 0; row < this.getSize(); row++) {
            // Each row fires its own change event, so a model of n rows fires n events.
            setCheck(row, check);
        }
    }

    /**
     * The order follows HashMap iteration, not list order, and only elements still in the model
     * with a stored true are returned.
     */
    public List<T> getObjectsSelected() {
        List<T> result = new ArrayList<>();
        for (Map.Entry<T, Boolean> entry : checks.entrySet()) {
            T row = entry.getKey();
            if (entry.getValue() && contains(row)) {
                result.add(row);
            }
        }
        return result;
    }
    
    public void setup(final JList<T> listView){
        listView.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listView.setCellRenderer(this);
        // Drops every mouse listener already on the list so that calling setup again does not
        // stack a second toggle handler; any other mouse listener added earlier is removed as
        // well.
        removeAllMouseListener(listView);
        listView.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                int index = listView.locationToIndex(event.getPoint());
                // locationToIndex devuelve -1 cuando la lista esta vacia
                if (index < 0) {
                    return;
                }
                setCheck(index, !isCheck(index));
            }
        });
        // The model is set only after the renderer and the click listener are in place.
        listView.setModel(this);
    }

    private static void removeAllMouseListener(Component component) {
        for (MouseListener ml : component.getMouseListeners()) {
            component.removeMouseListener(ml);
        }
    }
}
