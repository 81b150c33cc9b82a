/*
 * Data holder for one popup list row: a title, a description, an image resource id, and an
 * arbitrary caller object.
 */
package decom.quickaction;

public class ActionItem {
	public String Title;
	public String Description;
	public int ImageRes;
	/**
	 * Caller payload carried with the item; the row adapter does not read it.
	 */
	public Object object;

	public ActionItem(Object obj, String title, String description, int imageRes) {
		this.object = obj;
		this.Title = title;
		this.Description = description;
		this.ImageRes = imageRes;

	}
}
