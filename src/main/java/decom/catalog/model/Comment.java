/*
 * Serializable record of one request and its response, with both parties' names, the request date
 * and display colors.
 */
package decom.catalog.model;

import java.io.Serializable;

public class Comment implements Serializable {
    public String InquirerName;
    public String ResponderName;
    public String RequestDate;
    public String Request;
    public String Response;
    public String BackColor;
    public String HeadrColor;
    public String RequestColor;
    public String ResponseColor;
}
