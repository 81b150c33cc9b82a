/*
 * Stores the features attached to order details in FEATURE_ORDER_DETAIL. Each row is keyed by a
 * FeatureOrderID and an OrderDetailID and carries a Key, a numeric Value and a Formula. Every
 * query and write goes to ActivityLauncher.dbAgentLanguage through the BaseTransaction overloads
 * that take a database. insertOrderDetail adds a row without checking for an existing one, and
 * updateOrderDetail changes only a row that matches both IDs; isOrderExists answers the test that
 * tells which of the two applies. Write failures are printed and not rethrown.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.FeatureOrderDetail;

import java.util.ArrayList;

public class TransactionFeatureOrderDetail extends BaseTransaction {

	public TransactionFeatureOrderDetail(Context context) {
		super(context, "FEATURE_ORDER_DETAIL");
	}

	////////////////////////////////SELECT/////////////////////////////////////
	/**
	 * Select the details of a feature order
	 */
	public ArrayList<FeatureOrderDetail> selectOrderDetailListBy(String featureOrderID, int start, int limit) {

		ArrayList<FeatureOrderDetail> listOrder = new ArrayList<FeatureOrderDetail>();

		// Pages one feature order's rows with SQLite's LIMIT offset, count form, so start 0 and
		// limit 5 return the first five rows.
		String query = "SELECT * FROM " + tableName
				+ " WHERE FeatureOrderID = " + sqlLiteral(featureOrderID)
				+ " ORDER BY FeatureOrderID , Quantity"
				+ " LIMIT " + start + " , " + limit;

		Cursor cursor = rawQuery(ActivityLauncher.dbAgentLanguage, query, null);
		if (cursor != null && cursor.moveToFirst()) {

			do {
				listOrder.add(getItem(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return listOrder;
	}
	
	
	public ArrayList<FeatureOrderDetail> selectOrderDetailListBy(String orderDetailID) {

		ArrayList<FeatureOrderDetail> listOrder = new ArrayList<FeatureOrderDetail>();

		// Returns every feature row of one order detail, with no paging.
		String query = "SELECT * FROM " + tableName
				+ " WHERE OrderDetailID = " + sqlLiteral(orderDetailID);

		Cursor cursor = rawQuery(ActivityLauncher.dbAgentLanguage, query, null);
		if (cursor != null && cursor.moveToFirst()) {

			do {
				listOrder.add(getItem(cursor));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return listOrder;
	}

	////////////////////////////////ORDER/////////////////////////////////////
	/**
	 *Select all orderIDs
	 */
	public ArrayList<String> selectOrderIdList() {

		ArrayList<String> listFeatureOrderID = new ArrayList<String>();

		// Adds one entry per row, so an ID appears as many times as it has rows.
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentLanguage, "SELECT FeatureOrderID FROM " + tableName , null);
		if (cursor != null && cursor.moveToFirst()) {

			do {
				listFeatureOrderID.add(cursor.getString(cursor.getColumnIndex("FeatureOrderID")));
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return listFeatureOrderID;
	}
	
	/**
	 *is Order exists
	 */
	public boolean isOrderExists(String orderID, String orderDetailID) {

		long count = 0;
		boolean isOrderExist = false;

		//if there is a row with this FeatureOrderID in this order detail
		String query = "SELECT Count(*) AS Count FROM " + tableName + " "
				+ "WHERE FeatureOrderID= " + sqlLiteral(orderID) + " AND OrderDetailID = ?";

		// The order ID is inlined as an escaped literal, while the order detail ID is a bound ?
		// argument. String.valueOf turns a null orderDetailID into the text null.
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentLanguage, query, new String[]{String.valueOf(orderDetailID)});
		if (cursor != null && cursor.moveToFirst()) {
			count = cursor.getLong(cursor.getColumnIndex("Count"));
		}

		// Any count above zero means the pair already exists. A null or empty cursor leaves count
		// at 0, which gives false.
		isOrderExist = count > 0;

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return isOrderExist;
	}

	/**
	 * Delete the OrderDetail by its ID
	 */
	public void deleteByOrderDetailId(String orderDetailID) {

		// Deletes every row for the order detail. Failures are printed and otherwise ignored.
		try {
			//delete the rows of this order detail
			delete(ActivityLauncher.dbAgentLanguage ,tableName, "OrderDetailID =" + sqlLiteral(orderDetailID));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Routes the table wipe through the base overload that takes ActivityLauncher.dbAgentLanguage.
	 */
	@Override
	public void deleteTable() {
		super.deleteTable(ActivityLauncher.dbAgentLanguage);
	}
	
	
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	
	public void insertOrderDetail(FeatureOrderDetail feature) {
		
		ContentValues initialValues = new ContentValues();

		initialValues.put("FeatureOrderID", feature.FeatureOrderID);
		initialValues.put("OrderDetailID", feature.OrderDetailID);
		initialValues.put("Value", feature.Value);
		initialValues.put("Key", feature.Key);
		initialValues.put("Formula", feature.Formula);
		
		try {
			insert(ActivityLauncher.dbAgentLanguage, tableName, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateOrderDetail(FeatureOrderDetail feature) {
		ContentValues initialValues = new ContentValues();

		initialValues.put("FeatureOrderID", feature.FeatureOrderID);
		initialValues.put("OrderDetailID", feature.OrderDetailID);
		initialValues.put("Value", feature.Value);
		initialValues.put("Key", feature.Key);
		initialValues.put("Formula", feature.Formula);
		
		// Matches on both FeatureOrderID and OrderDetailID. If no row matches, nothing changes and
		// no row is inserted.
		try {
			
			//update the row of this feature order in this order detail
			ActivityLauncher.dbAgentLanguage.update(tableName, initialValues, "FeatureOrderID =" + sqlLiteral(feature.FeatureOrderID)
					+ " AND OrderDetailID = ?", new String[]{String.valueOf(feature.OrderDetailID)});
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Escapes the value as a SQL string literal. A null value becomes the text 'null'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	//get order detail item from cursor
	private FeatureOrderDetail getItem(Cursor cursor) {
		FeatureOrderDetail featureOrderDetail = new FeatureOrderDetail();
		featureOrderDetail.FeatureOrderID = cursor.getString(cursor.getColumnIndex("FeatureOrderID"));
		featureOrderDetail.OrderDetailID = cursor.getString(cursor.getColumnIndex("OrderDetailID"));
		featureOrderDetail.Key = cursor.getString(cursor.getColumnIndex("Key"));
		// Value is read as a double, and a NULL column reads as 0.0.
		featureOrderDetail.Value = cursor.getDouble(cursor.getColumnIndex("Value"));
		featureOrderDetail.Formula = cursor.getString(cursor.getColumnIndex("Formula"));
		return featureOrderDetail;

	}
}
