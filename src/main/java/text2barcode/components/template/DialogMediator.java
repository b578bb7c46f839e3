package text2barcode.components.template;

import javax.swing.JComponent;

/**
 * Coordinates a dialog's colleagues, which reload, validate and commit themselves, and exposes the
 * edited model of type V.
 */
public interface DialogMediator<V> {

    interface Colleague<V> {

        /**
         * Recarga la informacion del colega en la gui.
         *
         * @return el componente del colega
         */
        JComponent reloadColleague();

        void commitColleague();

        boolean isValidateColleague();
        
        boolean isColleagueVisible();

    }

    /**
     * Marca el componente como inválido con el mensaje indicado.
     */
    public void setError(JComponent src, String message);

    /**
     * Permite eliminar las etiquetas de error.
     */
    public void clearErrors();

    /**
     * Permite recuperar el modelo actual.
     */
    public V getModel();
}
