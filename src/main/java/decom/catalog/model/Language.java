/*
 * Per-language configuration: codes, server addresses, text direction and version, and integer
 * switches for app features that all start at zero.
 */
package decom.catalog.model;

public class Language {
    public String LanguageID, LanguageCode, LanguageName, ServerAddress, CompanyFilesAddress;
    public String Direction, AndroidVersion;
    public int IsActive, ShowDecomInfo, Permission, Club, Feature, Notification, Comment, SoftWare,
            IsExhibition, Branch, Order = 0;
}
