/*
 * Single-method callback for asking an implementer to refresh itself.
 */
package decom.catalog.order;

public interface update {

    void refresh();
}
