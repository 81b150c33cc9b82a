/*
 * Reads and writes the BRANCH table of the database behind BaseTransaction. The two select methods
 * build a raw SQL string and page it with LIMIT. Rows are sorted either by squared distance from a
 * given position or by the Indexes column. Each cursor row is mapped to a Branch through
 * getBranch, and rows whose RecordID is in a caller-supplied exclusion list are skipped.
 * updateTABLE upserts a batch of Branch objects inside one transaction on
 * ActivityLauncher.dbAgentLanguage, choosing update or insert per row from the IDs that
 * getRecordIDs returns.
 */
package decom.catalog.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import decom.catalog.launcher.ActivityLauncher;
import decom.catalog.model.Branch;
import decom.catalog.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TransactionBranch extends BaseTransaction {

	/**
	 * Item group table that the subquery in selectAllBranch uses to limit branches to the groups
	 * of one launcher.
	 */
	private final String groupTable = "ITEM_GROUP";

	public TransactionBranch(Context context) {
		super(context, "BRANCH");
	}

	/**
	 * Select Branchs according to its distance
	 * @param groupID groupID to be shown
	 * @param latitude latitude of the user's location
	 * @param longtitude longtitude of the user's location
	 * @param start start offset
	 * @param limit seed
	 * @return ArrayList<Branch> - list of Branchs
	 */
	public ArrayList<Branch> selectBranchByDistance(String groupID, double latitude, double longtitude, int start, int limit, String permissionItems) {
		ArrayList<Branch> listBranch = new ArrayList<Branch>();

		// permissionItems is pasted into the SQL as-is after NOT IN, so it must already be a
		// parenthesised list such as ('a','b'). If it is null or empty, no query runs and an empty
		// list is returned.
		if (!TextUtils.isEmpty(permissionItems)) {
			String query = "";
			// A value of -1 in either coordinate means there is no position, so the default
			// Indexes ordering is used. Otherwise distance is the squared difference in degrees
			// with no square root, since only the order matters: a branch 0.3 north and 0.4 east
			// scores 0.09 + 0.16 = 0.25.
			if (latitude != -1 && longtitude != -1) {
				//based on distance
				query = "SELECT * ," +
						"(((cast(Latitude AS numeric) - " + latitude + "))*(cast(Latitude AS numeric) - " + latitude + ")" +
						" + " +
						"(cast(Longitude AS numeric) - " + longtitude + ")*(cast(Longitude AS numeric) - " + longtitude + ")) AS distance" +
						" FROM " + tableName;

				// LIMIT start , limit is SQLite's offset, count form, so start 20 and limit 10
				// return the 21st to 30th matching rows. Indexes breaks ties between equal
				// distances. A NULL coordinate gives a NULL distance, so that row is dropped.
				query += " WHERE  GroupID =" + sqlLiteral(groupID)
						+ " AND Applyed >= " + Constants.Applied
						+ " AND RecordID NOT IN " + permissionItems
						+ " AND distance IS NOT NULL ORDER BY distance , Indexes"
						+ " LIMIT " + start + " , " + limit;
			} else {
				//its default ordering
				query = "SELECT * FROM " + tableName;
				query += " WHERE  GroupID =" + sqlLiteral(groupID)
						+ " AND Applyed >= " + Constants.Applied
						+ " AND RecordID NOT IN " + permissionItems
						+ " ORDER BY  Indexes"
						+ " LIMIT " + start + " , " + limit;
			}

			// A null cursor or one with no rows leaves the list empty. The do-while reads the
			// first row before it advances.
			Cursor cursor = rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				do {
					listBranch.add(getBranch(cursor));
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return listBranch;

	}

	/**
	 * return all Branchs according to the itemGroup
	 * @param launcherID launcherID of the item groups to be shown
	 * @param latitude latitude of the user's location
	 * @param longtitude longtitude of the user's location
	 * @param limit seed
	 * @param start start offest
	 * @param permissionItems unavailable Branchs of the launcher
	 * @param permissionGroup unavailable itemgroups of the launcher
	 * @return	ArrayList<Branch> - list of Branchs
	 */
	public ArrayList<Branch> selectAllBranch(String launcherID, double latitude, double longtitude, int start, int limit, String permissionItems, String permissionGroup) {

		ArrayList<Branch> listBranch = new ArrayList<Branch>();
		// Both exclusion lists are pasted into the SQL after NOT IN and must be parenthesised
		// lists. If either one is empty, no query runs and an empty list is returned.
		if (!TextUtils.isEmpty(permissionGroup)
				&& !TextUtils.isEmpty(permissionItems)) {
			String query = "";
			if (latitude != -1 && longtitude != -1) {
				//based on distance
				query = "SELECT * ," +
						"(((cast(Latitude AS numeric) - " + latitude + "))*(cast(Latitude AS numeric) - " + latitude + ")" +
						" + " +
						"(cast(Longitude AS numeric) - " + longtitude + ")*(cast(Longitude AS numeric) - " + longtitude + ")) AS distance" +
						" FROM " + tableName;

				// Only in this distance-ordered form are rows with a NULL Latitude or Longitude
				// dropped.
				query += " WHERE Applyed >= " + Constants.Applied + " AND RecordID NOT IN " + permissionItems + " AND distance IS NOT NULL ";
				// A branch qualifies only if its GroupID belongs to an item group of this
				// launcher, and that group is not itself excluded by permissionGroup.
				query += " AND GroupID IN (SELECT RecordID FROM " + groupTable
						+ " WHERE LauncherID =" + sqlLiteral(launcherID)
						+ "  AND RecordID NOT IN "
						+ permissionGroup + ")";

				query += " ORDER BY distance , Indexes"
						+ " LIMIT " + start + " , " + limit;
			} else {
				//its default ordering
				query = "SELECT * FROM " + tableName;
				query += " WHERE Applyed >= " + Constants.Applied + " AND RecordID NOT IN " + permissionItems;
				query += " AND GroupID IN (SELECT RecordID FROM " + groupTable
						+ " WHERE LauncherID =" + sqlLiteral(launcherID)
						+ "  AND RecordID NOT IN "
						+ permissionGroup + ")";

				query += " ORDER BY Indexes"
						+ " LIMIT " + start + " , " + limit;
			}

			Cursor cursor = rawQuery(query, null);
			if (cursor != null && cursor.moveToFirst()) {

				do {
					listBranch.add(getBranch(cursor));
				} while (cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return listBranch;
	}

	/**
	 * update Branch Table 
	 */
	public void updateTABLE(List<Branch> listBranch) {

		// All writes share one transaction on ActivityLauncher.dbAgentLanguage. endTransaction in
		// the finally block commits only if setTransactionSuccessful was reached, so an exception
		// outside the per-row catch rolls back the whole batch.
		try {
			ActivityLauncher.dbAgentLanguage.beginTransaction();
			List<String> listRecordIDs = getRecordIDs();
            ContentValues initialValues;
			for (Branch item : listBranch) {
				initialValues = new ContentValues();
				initialValues.put("RecordID", item.RecordID);
				initialValues.put("Name", item.Name);
				initialValues.put("Description", item.Description);
				initialValues.put("Longitude", item.Longitude);
				initialValues.put("Latitude", item.Latitude);
				initialValues.put("Address", item.Address);
				initialValues.put("Telephone", item.Telephone);
				initialValues.put("Mobile", item.Mobile);
				initialValues.put("Email", item.Email);
				initialValues.put("Fax", item.Fax);
				initialValues.put("Applyed", item.Applyed);
				initialValues.put("TickCount", item.TickCount);
				initialValues.put("Indexes", item.Indexes);
				initialValues.put("GroupID", item.GroupID);
				initialValues.put("TextColor", item.TextColor);
				initialValues.put("BackColor", item.BackColor);

				// A failing insert or update is swallowed, so the rest of the batch still runs and
				// still commits.
				try {
					// The matched ID is removed from the list, so a second Branch with the same
					// RecordID in one batch goes to insert.
					if (listRecordIDs.contains(item.RecordID)) {
						listRecordIDs.remove(item.RecordID);
						update(tableName,initialValues,"RecordID=" + sqlLiteral(item.RecordID));

					} else {
						insert(tableName, null, initialValues);

					}
				} catch (Exception ex) {
				}
			}
			ActivityLauncher.dbAgentLanguage.setTransactionSuccessful();
		} finally {
			ActivityLauncher.dbAgentLanguage.endTransaction();
		}
	}

	/**
	 * Quotes and escapes a value as a SQL string literal. String.valueOf turns null into the text
	 * null, so a null ID is compared with 'null' rather than with SQL NULL.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * extract Branch from cursor
	 */
	private Branch getBranch(Cursor cursor) {

        // Columns are looked up by name, so the extra distance column from the distance query is
        // ignored. Integer columns that are NULL read as 0.
        Branch itemBranch = new Branch();
        itemBranch.RecordID = (cursor.getString(cursor.getColumnIndex("RecordID")));
        itemBranch.Name = (cursor.getString(cursor.getColumnIndex("Name")));
        itemBranch.Description = (cursor.getString(cursor.getColumnIndex("Description")));
        itemBranch.Longitude = (cursor.getString(cursor.getColumnIndex("Longitude")));
        itemBranch.Latitude = (cursor.getString(cursor.getColumnIndex("Latitude")));
        itemBranch.Address = (cursor.getString(cursor.getColumnIndex("Address")));
        itemBranch.Telephone = (cursor.getString(cursor.getColumnIndex("Telephone")));
        itemBranch.Mobile = (cursor.getString(cursor.getColumnIndex("Mobile")));
        itemBranch.Email = (cursor.getString(cursor.getColumnIndex("Email")));
        itemBranch.Fax = (cursor.getString(cursor.getColumnIndex("Fax")));

        itemBranch.Indexes = (cursor.getInt(cursor.getColumnIndex("Indexes")));
        itemBranch.Applyed = (cursor.getInt(cursor.getColumnIndex("Applyed")));
        itemBranch.TickCount = (cursor.getInt(cursor.getColumnIndex("TickCount")));

        itemBranch.GroupID = (cursor.getString(cursor.getColumnIndex("GroupID")));
        itemBranch.TextColor = (cursor.getString(cursor.getColumnIndex("TextColor")));
        itemBranch.BackColor = (cursor.getString(cursor.getColumnIndex("BackColor")));
        return itemBranch;
    }
}
