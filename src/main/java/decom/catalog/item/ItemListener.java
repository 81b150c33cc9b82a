/*
 * Callbacks for row clicks (select, like, order) and for delivering a loaded icon bitmap with its
 * image type.
 */
package decom.catalog.item;

import android.graphics.Bitmap;

import decom.catalog.model.Item;
import decom.catalog.util.Constants;

public interface ItemListener {
    public void onItemSelected(Item item);

    public void onItemLiked(Item item);

    public void onItemShopping(Item item);

    public void onIconLoaded(Constants.ImageType imageType, Bitmap bitmap);
}
