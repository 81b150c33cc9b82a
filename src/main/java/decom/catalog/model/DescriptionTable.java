/*
 * Row of a description table with nine free-text columns, a description reference, an ordering
 * index and a tick count; getByColumnIndex reads one column by its number.
 */
package decom.catalog.model;

public class DescriptionTable {
    public String RecordID;
    public String DescriptionID;
    public String Column0;
    public String Column1;
    public String Column2;
    public String Column3;
    public String Column4;
    public String Column5;
    public String Column6;
    public String Column7;
    public String Column8;
    public int Indexes;
    public long TickCount;

    /**
     * Indices 1 through 8 return that column trimmed, or an empty string when it is null. Any
     * other index, including 0, negatives or 9 and above, falls to the default and returns Column0
     * untrimmed, which may be null. Example: with Column3 = "  red ", index 3 gives "red".
     */
    public String getByColumnIndex(int columnIndex) {
        switch (columnIndex) {
            case 1:
                return this.Column1 == null ? "" : this.Column1.trim();
            case 2:
                return this.Column2 == null ? "" : this.Column2.trim();
            case 3:
                return this.Column3 == null ? "" : this.Column3.trim();
            case 4:
                return this.Column4 == null ? "" : this.Column4.trim();
            case 5:
                return this.Column5 == null ? "" : this.Column5.trim();
            case 6:
                return this.Column6 == null ? "" : this.Column6.trim();
            case 7:
                return this.Column7 == null ? "" : this.Column7.trim();
            case 8:
                return this.Column8 == null ? "" : this.Column8.trim();
            default:
                return this.Column0;
        }
    }
}
