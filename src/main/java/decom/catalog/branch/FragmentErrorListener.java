/*
 * Interface with three callbacks: retry, error, and receiving an ErrorType code.
 */
package decom.catalog.branch;

import decom.catalog.util.ErrorType;

public interface FragmentErrorListener {
    void retry();
    void error();
    void setErrorCode(ErrorType errCode);
}
