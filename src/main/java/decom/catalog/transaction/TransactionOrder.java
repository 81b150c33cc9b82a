/*
 * Reads and writes rows of the MY_ORDER table on ActivityLauncher.dbAgentCompany, using AccountID
 * to pick an account's order. The readers take only the first matching row and map it with the
 * private getItem. insertOrder and deleteBy catch exceptions and print them, while updateTable
 * discards them without printing.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Order;

public class TransactionOrder extends BaseTransaction {

	public TransactionOrder(Context context) {
		super(context, "MY_ORDER");
	}
	
	/**
	 * Returns the first order stored for the account. When none exists it returns a freshly
	 * constructed empty Order, so the result is never null.
	 */
	public Order getNewOrder(String accountID) {
		Order order = new Order();
		String query = " SELECT * FROM  " + tableName + "  WHERE AccountID = ? ";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { accountID });
		if ((cursor != null) && cursor.moveToFirst()) {
			order = getItem(cursor);
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return order;
	}
	
	/**
	 * Reads TotalAmount from the account's first order row, or returns 0.0 when the account has no
	 * order.
	 */
	public double getTotalAmount(String accountID) {
		double totalAmount = 0.0;
		String query = "SELECT TotalAmount FROM  " + tableName + "  WHERE AccountID = ? ";
		Cursor cursor = rawQuery(ActivityLauncher.dbAgentCompany, query, new String[] { accountID });
		if ((cursor != null) && cursor.moveToFirst()) {
			totalAmount = cursor.getDouble(cursor.getColumnIndex("TotalAmount"));
		}
		if ((cursor != null) && !cursor.isClosed()) {
			cursor.close();
		}
		return totalAmount;
	}
	
	public void insertOrder(Order order) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("RecordID", order.RecordID);
		contentValues.put("Name", order.Name);
		contentValues.put("Description", order.Description);
		contentValues.put("AccountID", order.AccountID);
		contentValues.put("OrderDate", order.OrderDate);
		contentValues.put("TotalAmount", order.TotalAmount);
		contentValues.put("CustomerID", order.CustomerID);
		contentValues.put("Status", order.Status);
		// HasFeature is stored as an int and read back with getInt in getItem.
		contentValues.put("HasFeature", order.HasFeature);

		try {
			insert(ActivityLauncher.dbAgentCompany, tableName, contentValues);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * The column names here must match the ones insertOrder writes, because each value is looked
	 * up by name through getColumnIndex.
	 */
	private Order getItem(Cursor cursor) {
		Order order = new Order();
		order.RecordID = cursor.getString(cursor.getColumnIndex("RecordID"));
		order.Name = cursor.getString(cursor.getColumnIndex("Name"));
		order.Description = cursor.getString(cursor.getColumnIndex("Description"));
		order.AccountID = cursor.getString(cursor.getColumnIndex("AccountID"));
		order.OrderDate = cursor.getString(cursor.getColumnIndex("OrderDate"));
		order.TotalAmount = cursor.getDouble(cursor.getColumnIndex("TotalAmount"));
		order.CustomerID = cursor.getString(cursor.getColumnIndex("CustomerID"));
		order.Status = cursor.getString(cursor.getColumnIndex("Status"));
		order.HasFeature = cursor.getInt(cursor.getColumnIndex("HasFeature"));
		return order;
	}
	
	@Override
	public void deleteTable() {
		super.deleteTable(ActivityLauncher.dbAgentCompany);
	}
	
	public void deleteBy(String orderId) {
		try {
			// Deletes the single order row whose RecordID equals the quoted id.
			delete(ActivityLauncher.dbAgentCompany, tableName, "RecordID =" + DatabaseUtils.sqlEscapeString(orderId));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Applies the caller's ContentValues to every row whose AccountID equals the given id. The
	 * caller decides which columns change.
	 */
	public void updateTable(ContentValues contentValues, String accountId) {
		try {
			update(ActivityLauncher.dbAgentCompany, tableName , contentValues, " AccountID= " + DatabaseUtils.sqlEscapeString(accountId));
		} catch (Exception exception) {
		}

	}

}
