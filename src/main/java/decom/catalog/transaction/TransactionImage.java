package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Image;
import decom.catalog.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransactionImage extends BaseTransaction {

	public TransactionImage(Context context) {
		super(context, "IMAGE");
	}

	/**
	 * Select all images
	 */
	public ArrayList<Image> selectAllImage() {
		ArrayList<Image> listImage = new ArrayList<Image>();

		String query = "SELECT * FROM " + tableName;
		
		Cursor cursor = rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {

			do {
				listImage.add(getImage(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return listImage;
	}
	
	/**
	 * Select images from ItemID
	 * @param itemID
	 */
	public ArrayList<Image> selectAllImageBy(String itemID) {
		ArrayList<Image> listImage = new ArrayList<Image>();

		String query = "SELECT * FROM " + tableName + " WHERE ItemID =" + sqlLiteral(itemID);
		
		Cursor cursor = rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {

			do {
				listImage.add(getImage(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return listImage;
	}

	/**
	 * Select images from ItemID according to its type
	 * @param itemID
	 * @param imageType
	 * @return ArrayList<Image> - list of images
	 */
	public ArrayList<Image> selectItemImage(String itemID, String imageType, String permissionItems) {
		ArrayList<Image> listImage = new ArrayList<Image>();

		//selecting by non-permitted images
		if (!TextUtils.isEmpty(permissionItems)) {
			String query = "SELECT * FROM " + tableName
					+ " WHERE ItemID ="
					+ sqlLiteral(itemID)
					+ " AND Type = "
					+ sqlLiteral(imageType)
					+ " AND RecordID NOT IN "
					+ permissionItems + "ORDER BY Indexes ";

			Cursor cursor = rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {

				do {
					listImage.add(getImage(cursor));
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return listImage;
	}

	/**
	 * get the image name according to its type
	 * @param itemID
	 * @param imageType
	 * @return String - Image name
	 */
	public String getImageName(String itemID, String imageType) {
		String imageName = null;

		String query = "SELECT ImageName FROM " + tableName
				+ " WHERE ItemID ="
				+ sqlLiteral(itemID)
				+ " AND Type = "
				+ sqlLiteral(imageType);

		Cursor cursor = rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return imageName;
	}

	/**
	 * get the image name of an item
	 * @param itemID
	 * @return String - Image name
	 */
	public String getImageNameByItemId(String itemID) {
		String imageName = null;

		String query = "SELECT ImageName FROM " + tableName
				+ " WHERE ItemID ="
				+ sqlLiteral(itemID);

		Cursor cursor = rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return imageName;
	}

	/**
	 * get the count of images according to its type
	 * @param itemID
	 * @param imageType
	 * @return int - count of images
	 */
	public int getItemImageCount(String itemID, String imageType, String permissionItems) {
		int count = 0;
		
		//selecting by non-permitted images
		if (!TextUtils.isEmpty(permissionItems)) {
			String query = "SELECT COUNT(*) AS Count FROM " + tableName + " WHERE ItemID =" + sqlLiteral(itemID) + " AND Type = " + sqlLiteral(imageType) + " AND RecordID NOT IN "
					+ permissionItems;

			Cursor cursor = rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				count = cursor.getInt(cursor.getColumnIndex("Count"));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return count;

	}

	/**
	 * select image according to its id
	 * @param id
	 * @return Image
	 */
	public Image getImageByRecordID(String id) {

		Image image = null;

		String query = "SELECT * FROM " + tableName + " WHERE RecordID =" + sqlLiteral(id);

		Cursor cursor = rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			image = getImage(cursor);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return image;
	}

	
	/**
	 * get image name according to its type
	 * @param type - Image type
	 */
	public String getImageNameByType(String type) {
		String imageName = "";

		//select image with type
		String query = "SELECT ImageName FROM " + tableName + " WHERE Type= " + sqlLiteral(type);

		Cursor cursor = rawQuery(query, null);
		if (cursor != null && cursor.moveToFirst()) {
			imageName = cursor.getString(cursor.getColumnIndex("ImageName"));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return imageName;
	}
	
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * extract data from cursor
	 * @param cursor
	 * @return image
	 */
	private Image getImage(Cursor cursor) {

		Image itemImage = new Image();
		itemImage.RecordID = cursor
				.getString(cursor.getColumnIndex("RecordID"));
		itemImage.ImageName = cursor.getString(cursor
				.getColumnIndex("ImageName"));
		itemImage.ItemID = (cursor.getString(cursor.getColumnIndex("ItemID")));
		itemImage.Title = (cursor.getString(cursor.getColumnIndex("Title")));
		itemImage.Type = (cursor.getString(cursor.getColumnIndex("Type")));
		itemImage.ImageFormat = (cursor.getString(cursor
				.getColumnIndex("ImageFormat")));
		itemImage.SlideImage = (cursor.getString(cursor
				.getColumnIndex("SlideImage")));
		return itemImage;
	}


	public void updateTable(List<Image> listImage, File iconFolder, File imageFolder) {

		try {
			//start a transaction.
			ActivityLauncher.dbAgentLanguage.beginTransaction();

			List<String> listRecordID = getRecordIDs();

			for (Image item : listImage) {
				//Set values
				ContentValues initialValues = new ContentValues();

				initialValues.put("RecordID", item.RecordID);
				initialValues.put("ItemID", item.ItemID);
				initialValues.put("ImageName", item.ImageName);
				initialValues.put("Type", item.Type);
				initialValues.put("ImageFormat", item.ImageFormat);
				initialValues.put("Title", item.Title);
				initialValues.put("TickCount",item.TickCount);
				initialValues.put("Indexes", (long) item.Indexes);
				initialValues.put("SlideImage", item.SlideImage);
				
				try {
					if (listRecordID.contains(item.RecordID)) {
						listRecordID.remove(item.RecordID);

						update(tableName, initialValues, "RecordID=" + sqlLiteral(item.RecordID));

						/*
						 * a PNG image drops its stored jpeg from the image dir,
						 * any other format drops its png from the icon dir
						 */
						if (TextUtils.equals(item.ImageFormat, Constants.ImageFormat.PNG.name())) {
							File thumbFile = new File(imageFolder, item.ImageName + ".jpeg");
							if (thumbFile.exists()) {
								thumbFile.delete();
							}

						} else {
							File thumbFile = new File(iconFolder, item.ImageName + ".png");
							if (thumbFile.exists()) {
								thumbFile.delete();
							}
						}

					} else {
						//insert image
						insert(tableName, null, initialValues);
					}
				} catch (Exception ex) {
				}
			}

			//commit transaction.
			ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();

		} finally {
			//end transaction.
			ActivityLauncher.dbAgentLanguage.endTransaction();
		}
	}
}
