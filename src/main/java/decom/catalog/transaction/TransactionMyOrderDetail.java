/*
 * Reads and writes order line rows in the MY_ORDER_DETAIL table through the company database
 * handle ActivityLauncher.dbAgentCompany, using query and write helpers inherited from
 * BaseTransaction. Each reader builds a query, walks the returned cursor, converts rows with the
 * private getItem mapper, and closes the cursor before returning. Writes go through ContentValues
 * keyed by column name. Deletes and updates pick rows by RecordID or OrderID, with the value
 * quoted by DatabaseUtils.sqlEscapeString. Their exceptions are printed rather than rethrown, so
 * callers get no failure signal.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.MyOrderDetail;

import java.util.ArrayList;

public class TransactionMyOrderDetail extends BaseTransaction {

	public TransactionMyOrderDetail(Context context) {
		super(context, "MY_ORDER_DETAIL");
	}

	/**
	 * select a page of order details
	 * 
	 * @param orderID
	 * @param skip
	 * @param take
	 * @return
	 */
	public ArrayList<MyOrderDetail> selectOrderDetailListBy(String orderID, int skip, int take) {
		ArrayList<MyOrderDetail> orderDetailList = new ArrayList<MyOrderDetail>();
		// SQLite reads LIMIT a , b as offset a and count b, so skip 20 and take 10 returns the
		// 21st to 30th rows. Sorting by ItemID, then Quantity, gives the pages a defined order
		// from call to call.
		String query = "SELECT * FROM " + tableName + " WHERE OrderID = ? ORDER BY ItemID , Quantity LIMIT " + skip + " , " + take;
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { orderID });
		if ((cursor != null) && cursor.moveToFirst()) {
			do {
				orderDetailList.add(getItem(cursor));
			} while (cursor.moveToNext());
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return orderDetailList;
	}
	
	/**
	 * The unpaged variant returns every line of the order with no ORDER BY. It returns an empty
	 * list when nothing matches.
	 */
	public ArrayList<MyOrderDetail> selectOrderDetailListBy(String orderID){
		ArrayList<MyOrderDetail> myOrderList = new ArrayList<MyOrderDetail>();
		String query = "SELECT * FROM " + tableName + " WHERE OrderID = ?";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { orderID });
		if ((cursor != null) && cursor.moveToFirst()) {
			do {
				myOrderList.add(getItem(cursor));
			} while (cursor.moveToNext());
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return myOrderList;
	}

	/**
	 * Collects the ItemID of every row in the table, with duplicates kept.
	 */
	public ArrayList<String> selectItemIdList(){
		ArrayList<String> orderList = new ArrayList<String>();
		String query = "SELECT ItemID FROM " + tableName;
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			do {
				orderList.add(cursor.getString(cursor.getColumnIndex("ItemID")));
			} while (cursor.moveToNext());
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return orderList;
	}
	
	/**
	 * Returns the first row that matches both ids, or null when none does, so callers must handle
	 * null.
	 */
	public MyOrderDetail getOrderDetail(String orderID , String itemID){
		MyOrderDetail order = null;
		String query = "SELECT * FROM " + tableName + " WHERE OrderID = ? AND ItemID = ? ";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { orderID, itemID });
		if ((cursor != null) && cursor.moveToFirst()) {
			order = getItem(cursor);
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return order;
	}
	
	public boolean isOrderExists(String orderID) {
		long count = 0;
		// COUNT(*) always yields exactly one row, so an unknown order gives count 0 and the method
		// returns false.
		String query = "SELECT Count(*) AS Count FROM " + tableName + " WHERE OrderID= ?";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { orderID });
		if ((cursor != null) && cursor.moveToFirst()) {
			count = cursor.getLong(cursor.getColumnIndex("Count"));
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return (count > 0);
	}
	
	public int getOrderCount() {
		int orderCount = 0;
		String query = "SELECT * FROM  " + tableName;
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			// Counts by loading every row and reading the cursor's row count. An empty table
			// leaves moveToFirst false and the result at 0.
			orderCount= cursor.getCount();
		}
		cursor.close();
		return orderCount;
	}
	
	public double getOrderAmount() {
		double orderAmount = 0.0;
		// Sums TotalAmount times Quantity over every row in the table, not over one order. For
		// example, rows (2.5, 4) and (10, 1) give 10 + 10 = 20. The aggregate returns a single row
		// even when the table is empty.
		String query = "SELECT SUM(TotalAmount * Quantity)  FROM  " + tableName ;
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, null);
		if ((cursor != null) && cursor.moveToFirst()) {
			orderAmount= cursor.getDouble(0);
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return orderAmount;
	}

	/**
	 * delete order detail by record id
	 */
	public void deleteBy(String orderDetailID) {
		try {
			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
			// the id is compared as a string literal.
			delete(ActivityLauncher.dbAgentCompany, tableName, "RecordID =" + DatabaseUtils.sqlEscapeString(orderDetailID));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public void deleteByOrderId(String orderId) {
		try {
			// Removes every line that belongs to the order.
			delete(ActivityLauncher.dbAgentCompany, tableName, "OrderID =" + DatabaseUtils.sqlEscapeString(orderId));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	public void deleteTable() {
		super.deleteTable(ActivityLauncher.dbAgentCompany);
	}

	/**
	 * A failed insert is only printed, so the caller cannot tell whether the row was stored.
	 */
	public void insertOrderDetail(MyOrderDetail item) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("RecordID", item.RecordID);
		contentValues.put("ItemID", item.ItemID);
		contentValues.put("OrderID", item.OrderID);
		contentValues.put("Quantity", item.Quantity);
		contentValues.put("TotalAmount", item.TotalAmount);
		try {
			insert(ActivityLauncher.dbAgentCompany, tableName, contentValues);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public void updateOrderDetail(MyOrderDetail item){
		ContentValues contentValues = new ContentValues();
		contentValues.put("RecordID", item.RecordID);
		contentValues.put("ItemID", item.ItemID);
		contentValues.put("OrderID", item.OrderID);
		contentValues.put("Quantity", item.Quantity);
		contentValues.put("TotalAmount", item.TotalAmount);
		try {
			// The row is chosen by the item's RecordID. All five columns, RecordID included, are
			// overwritten with the item's values.
			update(ActivityLauncher.dbAgentCompany, tableName , contentValues, " RecordID = " + DatabaseUtils.sqlEscapeString(item.RecordID));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Maps the current row by column name. It never moves the cursor, so the callers drive the
	 * iteration.
	 */
	private MyOrderDetail getItem(Cursor cursor) {
		MyOrderDetail orderDetail = new MyOrderDetail();
		orderDetail.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		orderDetail.OrderID = cursor.getString(cursor.getColumnIndex("OrderID"));
		orderDetail.ItemID = cursor.getString(cursor.getColumnIndex("ItemID"));
		orderDetail.Quantity = cursor.getDouble(cursor.getColumnIndex("Quantity"));
		orderDetail.TotalAmount = cursor.getDouble(cursor.getColumnIndex("TotalAmount"));
		return orderDetail;
	}
}
