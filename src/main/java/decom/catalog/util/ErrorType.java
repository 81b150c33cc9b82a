/*
 * Names error categories, some tied to fragments, plus None.
 */
package decom.catalog.util;

public enum  ErrorType {
    URL_ADDRESS, VERSION, Setting, Home_Fragment, ItemGroup_Fragment, Promotion_Fragment, Order_Fragment, Score_Fragment, TableDetail_Fragment, None
}
