/*
 * Callback the order dialog fires after Save or Delete closes it.
 */
package decom.catalog.order;

public interface OrderListener {
    void onOrderDetailChanged();
}
