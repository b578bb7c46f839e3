package text2barcode.lib.data;

import java.io.Closeable;

/**
 * Cursor-style reader: call next() before reading values. Column indexes are 0-based. It is
 * Closeable, so it fits try-with-resources.
 */
public interface DataReaderStrategy extends Closeable {

    /**
     * Retorna la cantidad de columnas
     *
     * @return La cantidad de columnas
     */
    int getColumnCount();

    /**
     * Retorna los nombres de las colmuna por orden
     *
     * @return Un vector con los nombres de las columnas
     */
    String[] getColumnNames();

    /**
     * Retorna el indice de una columna
     *
     * @param columnName Nombre de la columna
     * @return El indice de la columna o -1 si la columna no existe
     */
    int getColumnIndex(String columnName);

    /**
     * Retorna el nombre de la columna del indice indicado
     *
     * @param columnIndex Indice de la columna
     * @return El nombre de la columna. Null si el indice no existe
     */
    String getColumnName(int columnIndex);

    /**
     * Tipo de dato en una columna
     *
     * @param column Indice de la columna
     * @return El tipo de la columna
     */
    ColumnType getColumnType(int column);

    /**
     * Selecciona la siguiente fila
     *
     * @return false si no se pudo leer la siguiente fila, true en otro caso
     * @throws Exception
     */
    boolean next() throws Exception;

    /**
     * Retorna el valor en la fila actual
     *
     * @param column Indice de la columna
     * @return El valor en la fila actual
     * @throws Exception
     */
    Object getValue(int column) throws Exception;


    /**
     * Retorna el valor en la fila actual
     *
     * @param columnName Nombre de la columna
     * @return El valor en la fila actual
     * @throws Exception
     */
    Object getValue(String columnName) throws Exception;

    /**
     * A null value stays null instead of becoming the text "null".
     */
    default String getString(int column) throws Exception {
        Object value = getValue(column);
        return (value == null) ? null : value.toString();
    }

    default String getString(String columnName) throws Exception {
        Object value = getValue(columnName);
        return (value == null) ? null : value.toString();
    }

    /**
     * Copies the current row in column order. The array length is getColumnCount(), so a row must
     * be selected.
     */
    default Object[] toValueArray() throws Exception {
        int len = getColumnCount();
        Object[] array = new Object[len];
        for (int i = 0; i < len; i++) {
            array[i] = getValue(i);
        }
        return array;
    }

    /**
     * A row counts as empty when every value is null or only whitespace. With zero columns it is
     * always empty.
     */
    default boolean isCurrentRowEmpty() throws Exception {
        for (int i = 0; i < getColumnCount(); i++) {
            Object value = getValue(i);

            if (value != null && !value.toString().trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

}
