/*
 * The replacement of the company's web service (the real one can't be had here): a small server on
 * the JDK's HTTP server, bound to 127.0.0.1, answering what the app asks of the real one from the
 * data files in stubs/server/data. CompanyID, LanguageID, account ids and the language list travel
 * encrypted (encrypt/decrypt, as Constants.DecomEncrypt does). It answers
 * - /Decom/getUrlAddressFromDecom: the languages, each with ServerAddress and CompanyFilesAddress on
 *   this server;
 * - /Service/<web method>, form parameters: the sync methods (SYNC) give a table's rows whose
 *   TickCount is above the one sent, the list methods (LISTS) a table's rows whose field equals a
 *   parameter, paged by From and Seed; the rest (tomb stones, sign-in, registration, password
 *   reminder, orders, likes, comments) are in answer();
 * - /CompanyFiles/Images/ItemImage/<size>/<name>.jpeg, /CompanyFiles/Images/ItemIcon/XXXLarge/<name>.png,
 *   /Download/GetApk<id> and /Download/GetMedia?Name=&MediaFormat=: the files in data/files.
 * Tests and the start run it in their own JVM through this class; main() runs it alone.
 */
package decom.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DecomServer {

	public static final String COMPANY_ID = "1001";
	private static final byte[] KEY = "DecomCatalog".getBytes(StandardCharsets.UTF_8);
	/** The key of the company-wide tables (LANGUAGE, ACCOUNT_GROUP, PERMISSION, ACCOUNT). */
	private static final String COMPANY = "";
	private static final List<String> COMPANY_TABLES = Arrays.asList("LANGUAGE", "ACCOUNT_GROUP", "PERMISSION", "ACCOUNT");
	private static final List<String> TICK_TABLES = Arrays.asList("IMAGE", "ACCOUNT_GROUP", "PERMISSION", "LAUNCHER_ITEM",
			"PAGE_DESCRIPTION", "DESCRIPTION_TABLE", "ITEM_GROUP", "ITEM", "ITEM_DIMENSION", "MEDIA", "BRANCH", "SOFTWARE",
			"SLIDER", "NOTIFICATION");
	/** Web methods that answer the rows of a table whose TickCount is above the TickCount sent. */
	private static final Map<String, String> SYNC = new HashMap<>();
	/** Web methods that answer the rows of a table whose field equals a parameter, paged by From and Seed. */
	private static final Map<String, String[]> LISTS = new HashMap<>();

	static {
		SYNC.put("Image_GetImages", "IMAGE");
		SYNC.put("AccountGroup_GetAccountGroup", "ACCOUNT_GROUP");
		SYNC.put("Permission_GetPermission", "PERMISSION");
		SYNC.put("LauncherItem_GetLauncherItem", "LAUNCHER_ITEM");
		SYNC.put("PageDescription_GetItemDescription", "PAGE_DESCRIPTION");
		SYNC.put("ItemDimension_GetDescriptionTable", "DESCRIPTION_TABLE");
		SYNC.put("ItemGroup_GetItemGroup", "ITEM_GROUP");
		SYNC.put("Item_GetItem", "ITEM");
		SYNC.put("ItemDimension_GetItemDimension", "ITEM_DIMENSION");
		SYNC.put("Media_GetMedias", "MEDIA");
		SYNC.put("Branch_GetBranch", "BRANCH");
		SYNC.put("Software_GetSoftware", "SOFTWARE");
		SYNC.put("Setting_GetSlider", "SLIDER");
		SYNC.put("Notification_GetNotification", "NOTIFICATION");
		// method -> table, field of the row, parameter (null: no filter)
		LISTS.put("Setting_GetSetting", new String[]{"SETTING", null, null});
		LISTS.put("Feature_GetFeatureGroup", new String[]{"FEATURE_GROUP", "ItemID", "ItemID"});
		LISTS.put("Feature_GetFeatureOrder", new String[]{"FEATURE_ORDER", "ItemID", "ItemID"});
		LISTS.put("Order_GetOrderList", new String[]{"ORDER", "AccountID", "AccountID"});
		LISTS.put("Order_GetOrderDetail", new String[]{"ORDER_DETAIL", "OrderID", "OrderID"});
		LISTS.put("Invoice_GetInvoiceList", new String[]{"INVOICE", "FamilyAccountID", "FamilyAccountID"});
		LISTS.put("Invoice_GetInvoiceDetail", new String[]{"INVOICE_DETAIL", "InvoiceID", "OrderID"});
		LISTS.put("Promotion_GetPromotionList", new String[]{"PROMOTION", null, null});
		LISTS.put("Promotion_GetPromotionDetail", new String[]{"PROMOTION_DETAIL", "ScopeID", "ScopeID"});
		LISTS.put("Score_GetMyScore", new String[]{"SCORE", "FamilyAccountID", "FamilyAccountID"});
		LISTS.put("Offer_GetOfferList", new String[]{"OFFER", "FamilyAccountID", "FamilyAccountID"});
		LISTS.put("Offer_GetGiftList", new String[]{"GIFT", null, null});
		LISTS.put("UsedOffer_GetUsedOfferList", new String[]{"USED_OFFER", "FamilyAccountID", "FamilyAccountID"});
		LISTS.put("Comment_GetComment", new String[]{"COMMENT", "RoomName", "RoomName"});
	}

	private final File dataDir;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** The tables by LanguageCode, and by COMPANY for the company-wide ones. */
	private final Map<String, Map<String, List<JsonObject>>> data = new HashMap<>();
	private final List<JsonObject> tombStones = new ArrayList<>();
	private final Map<String, Integer> likes = new HashMap<>();
	private long tick;
	private HttpServer http;

	/** Reads the data from stubs/server/data under the working directory. */
	public DecomServer() throws IOException {
		this(new File("stubs/server/data"));
	}

	public DecomServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		load(COMPANY, "company.json");
		for (JsonObject language : table(COMPANY, "LANGUAGE")) {
			load(str(language, "LanguageCode"), str(language, "LanguageCode") + ".json");
		}
		// The app compares and sends account-group ids only in encrypted form.
		for (JsonObject group : table(COMPANY, "ACCOUNT_GROUP")) {
			group.addProperty("RecordID", encrypt(str(group, "RecordID")));
		}
		for (JsonObject permission : table(COMPANY, "PERMISSION")) {
			permission.addProperty("AccountGroupID", encrypt(str(permission, "AccountGroupID")));
		}
	}

	private void load(String key, String fileName) throws IOException {
		Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, fileName).toPath()), StandardCharsets.UTF_8)) {
			// Read leniently, so that each file may say what it is in a // line at its top.
			JsonObject root = JsonParser.parseReader(new JsonReader(reader)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
				List<JsonObject> rows = new ArrayList<>();
				for (JsonElement row : entry.getValue().getAsJsonArray()) {
					rows.add(row.getAsJsonObject());
					if (TICK_TABLES.contains(entry.getKey())) {
						row.getAsJsonObject().addProperty("TickCount", ++tick);
					}
				}
				tables.put(entry.getKey(), rows);
			}
		}
		data.put(key, tables);
	}

	// region the API of tests and the start

	/** Starts answering on 127.0.0.1 at port (0: any free port). */
	public DecomServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", with no '/' at its end. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The address of the language list, the app's Constants.DecomURL. */
	public String getDecomUrl() {
		return getBaseUrl() + "/Decom/getUrlAddressFromDecom";
	}

	/**
	 * Puts row (a JsonObject or any object Gson turns into one, such as a model of the app) into a table of
	 * a language (null for a company-wide table), in place of the row of the same RecordID if there is one.
	 * A table that carries TickCount gives it a tick above every earlier one.
	 */
	public synchronized void putRow(String languageCode, String table, Object row) {
		JsonObject object = row instanceof JsonObject ? (JsonObject) row : gson.toJsonTree(row).getAsJsonObject();
		if (TICK_TABLES.contains(table)) {
			object.addProperty("TickCount", ++tick);
		}
		List<JsonObject> rows = table(languageCode == null ? COMPANY : languageCode, table);
		int index = indexOf(rows, str(object, "RecordID"));
		if (index < 0) {
			rows.add(object);
		} else {
			rows.set(index, object);
		}
	}

	/** A copy of the row of that RecordID, or null. */
	public synchronized JsonObject getRow(String languageCode, String table, String recordId) {
		List<JsonObject> rows = table(languageCode == null ? COMPANY : languageCode, table);
		int index = indexOf(rows, recordId);
		return index < 0 ? null : rows.get(index).deepCopy();
	}

	/** Deletes the row of that RecordID and leaves a tomb stone that the next sync hands to the app. */
	public synchronized void deleteRow(String languageCode, String table, String recordId) {
		List<JsonObject> rows = table(languageCode == null ? COMPANY : languageCode, table);
		int index = indexOf(rows, recordId);
		if (index >= 0) {
			rows.remove(index);
		}
		JsonObject tombStone = new JsonObject();
		tombStone.addProperty("TableName", table);
		tombStone.addProperty("RecordID", "TS-" + (++tick));
		tombStone.addProperty("ItemRecordID", recordId);
		tombStone.addProperty("Language", languageCode == null ? COMPANY : languageCode);
		tombStone.addProperty("Tick", tick);
		tombStones.add(tombStone);
	}

	/** Sets AndroidVersion of every language (the app offers its update when it is not "6.0"). */
	public synchronized void setAndroidVersion(String version) {
		for (JsonObject language : table(COMPANY, "LANGUAGE")) {
			language.addProperty("AndroidVersion", version);
		}
	}

	/** Sets IsActive of every language (0: the company's service is inactive). */
	public synchronized void setActive(int isActive) {
		for (JsonObject language : table(COMPANY, "LANGUAGE")) {
			language.addProperty("IsActive", isActive);
		}
	}

	// endregion

	// region HTTP

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			Map<String, String> params = params(exchange);
			String path = exchange.getRequestURI().getPath();
			String[] parts = path.split("/");
			synchronized (this) {
				if (path.equals("/Decom/getUrlAddressFromDecom")) {
					checkCompany(params);
					body = encrypt(gson.toJson(languages())).getBytes(StandardCharsets.UTF_8);
				} else if (parts.length == 3 && parts[1].equals("Service")) {
					checkCompany(params);
					body = answer(parts[2], params).getBytes(StandardCharsets.UTF_8);
				} else if (path.matches("/CompanyFiles/Images/ItemImage/(Small|Medium|Large)/[\\w.-]+\\.jpeg")) {
					type = "image/jpeg";
					body = file("ItemImage", parts[5]);
				} else if (path.matches("/CompanyFiles/Images/ItemIcon/XXXLarge/[\\w.-]+\\.png")) {
					type = "image/png";
					body = file("ItemIcon", parts[5]);
				} else if (path.matches("/Download/GetApk\\d+")) {
					checkCompany(params);
					type = "application/octet-stream";
					body = file("Download", parts[2] + ".apk");
				} else if (path.equals("/Download/GetMedia")) {
					checkCompany(params);
					type = "application/octet-stream";
					body = file("Media", param(params, "Name") + "." + param(params, "MediaFormat"));
				} else {
					throw new HttpError(404, "No such address: " + path);
				}
			}
		} catch (HttpError e) {
			status = e.status;
			body = e.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The parameters of the query string and of a form-encoded body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		}
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String text : new String[]{query, bytes.toString("UTF-8")}) {
			if (text == null || text.isEmpty()) {
				continue;
			}
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				String key = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private byte[] file(String folder, String name) throws HttpError {
		File file = new File(new File(new File(dataDir, "files"), folder), name);
		if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
			throw new HttpError(404, "No such file: " + folder + "/" + name);
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new HttpError(500, e.toString());
		}
	}

	private static class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	// endregion

	// region web methods

	private void checkCompany(Map<String, String> params) throws HttpError {
		if (!COMPANY_ID.equals(decrypt(param(params, "CompanyID")))) {
			throw new HttpError(403, "Unknown company");
		}
	}

	private JsonArray languages() {
		JsonArray list = new JsonArray();
		for (JsonObject row : table(COMPANY, "LANGUAGE")) {
			JsonObject language = row.deepCopy();
			language.addProperty("ServerAddress", getBaseUrl() + "/Service/");
			language.addProperty("CompanyFilesAddress", getBaseUrl() + "/CompanyFiles/");
			list.add(language);
		}
		return list;
	}

	private String answer(String method, Map<String, String> params) throws HttpError {
		String language = COMPANY;
		if (params.containsKey("LanguageID")) {
			String id = decrypt(param(params, "LanguageID"));
			language = null;
			for (JsonObject row : table(COMPANY, "LANGUAGE")) {
				if (str(row, "LanguageID").equals(id)) {
					language = str(row, "LanguageCode");
				}
			}
			if (language == null) {
				throw new HttpError(400, "Unknown language");
			}
		}
		String table = SYNC.get(method);
		if (table != null) {
			return gson.toJson(newer(COMPANY_TABLES.contains(table) ? COMPANY : needLanguage(language), table,
					number(params, "TickCount", 0)));
		}
		String[] list = LISTS.get(method);
		if (list != null) {
			return gson.toJson(list(needLanguage(language), method, list, params));
		}
		language = needLanguage(language);
		switch (method) {
			case "Global_GetTombStone":
				JsonArray stones = new JsonArray();
				for (JsonObject tombStone : tombStones(language, number(params, "TickCount", 0))) {
					JsonObject stone = tombStone.deepCopy();
					stone.remove("Language");
					stone.remove("Tick");
					stones.add(stone);
				}
				return gson.toJson(stones);
			case "Global_GetTombStoneVersion":
				long version = 0;
				for (JsonObject tombStone : tombStones(language, 0)) {
					version = Math.max(version, tombStone.get("Tick").getAsLong());
				}
				return String.valueOf(version);
			case "Account_SignUp":
				return signUp(param(params, "UserName"), param(params, "Password"));
			case "Account_CreateAccount":
				return createAccount(params);
			case "Account_ForgetPassword":
				JsonObject owner = find(table(COMPANY, "ACCOUNT"), "Mobile", param(params, "Mobile"));
				return owner == null ? "No account has this mobile number."
						: "Your password has been sent to " + str(owner, "Mobile") + ".";
			case "Order_SaveOrder":
			case "Feature_SaveFeatureOrder":
				return saveOrder(language, params);
			case "Like_SetItemLike":
				String itemId = param(params, "ItemID");
				String state = param(params, "LikeState");
				if (find(table(language, "ITEM"), "RecordID", itemId) == null) {
					throw new HttpError(404, "Unknown item");
				}
				Integer count = likes.get(itemId);
				likes.put(itemId, Math.max(0, (count == null ? 0 : count) + (state.equals("0") ? -1 : 1)));
				return itemId + "#" + state;
			case "Comment_SendComment":
				return sendComment(language, params);
			default:
				throw new HttpError(404, "Unknown web method " + method);
		}
	}

	private static String needLanguage(String language) throws HttpError {
		if (COMPANY.equals(language)) {
			throw new HttpError(400, "LanguageID missing");
		}
		return language;
	}

	private List<JsonObject> newer(String language, String table, long tickCount) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(language, table)) {
			if (row.get("TickCount").getAsLong() > tickCount) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The tomb stones of a language and of the company-wide tables newer than tickCount. */
	private List<JsonObject> tombStones(String language, long tickCount) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject tombStone : tombStones) {
			String of = str(tombStone, "Language");
			if ((of.equals(language) || of.equals(COMPANY)) && tombStone.get("Tick").getAsLong() > tickCount) {
				rows.add(tombStone);
			}
		}
		return rows;
	}

	private Object list(String language, String method, String[] list, Map<String, String> params) throws HttpError {
		String value = list[2] == null ? null : param(params, list[2]);
		if ("AccountID".equals(list[2])) {
			value = decrypt(value);
		}
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : table(language, list[0])) {
			if (value == null || value.equals(str(row, list[1]))) {
				rows.add(row);
			}
		}
		if (method.equals("Promotion_GetPromotionDetail")) {
			if (rows.isEmpty()) {
				throw new HttpError(404, "Unknown scope");
			}
			return rows.get(0);
		}
		int from = (int) Math.min(rows.size(), number(params, "From", 0));
		int seed = (int) number(params, "Seed", rows.size());
		return rows.subList(from, Math.min(rows.size(), from + seed));
	}

	/** The account of that user name and password (both encrypted), encrypted, or "" when none matches. */
	private String signUp(String userName, String password) {
		for (JsonObject account : table(COMPANY, "ACCOUNT")) {
			if (str(account, "UserName").equals(decrypt(userName)) && str(account, "Password").equals(decrypt(password))) {
				return accountReply(account);
			}
		}
		return "";
	}

	private String accountReply(JsonObject account) {
		JsonObject reply = account.deepCopy();
		reply.remove("Password");
		JsonArray list = new JsonArray();
		list.add(reply);
		return encrypt(gson.toJson(list));
	}

	/** Creates the account, or answers it with RecordID "" and "???" in the fields that another account holds. */
	private String createAccount(Map<String, String> params) {
		JsonObject account = new JsonObject();
		for (String field : new String[]{"Name", "Family", "Mobile", "Email", "UserName", "Password"}) {
			account.addProperty(field, decrypt(param(params, field)));
		}
		boolean clash = false;
		for (String field : new String[]{"UserName", "Email", "Mobile"}) {
			if (find(table(COMPANY, "ACCOUNT"), field, str(account, field)) != null) {
				account.addProperty(field, "???");
				clash = true;
			}
		}
		if (clash) {
			account.addProperty("RecordID", "");
			return accountReply(account);
		}
		int number = table(COMPANY, "ACCOUNT").size() + 1;
		account.addProperty("RecordID", "ACC-" + number);
		account.addProperty("FamilyAccountID", "FAM-" + number);
		account.addProperty("GroupID", decrypt(str(find(table(COMPANY, "ACCOUNT_GROUP"), "Type", "Customer"), "RecordID")));
		table(COMPANY, "ACCOUNT").add(account);
		return accountReply(account);
	}

	/** Stores the order with its lines (and the features of a feature order) and answers True#OrderID. */
	private String saveOrder(String language, Map<String, String> params) {
		String orderId = param(params, "OrderID");
		String accountId = decrypt(param(params, "AccountID"));
		if (find(table(language, "ORDER"), "RecordID", orderId) != null) {
			return "Confirm#" + orderId;
		}
		if (find(table(COMPANY, "ACCOUNT"), "RecordID", accountId) == null) {
			return "Error#Unknown account";
		}
		JsonArray details = JsonParser.parseString(param(params, "OrderDetailList")).getAsJsonArray();
		if (details.size() == 0) {
			return "Error#The order has no item";
		}
		for (JsonElement detail : details) {
			if (find(table(language, "ITEM"), "RecordID", str(detail.getAsJsonObject(), "ItemID")) == null) {
				return "Error#Unknown item " + str(detail.getAsJsonObject(), "ItemID");
			}
			if (!detail.getAsJsonObject().has("FeatureList")) {
				detail.getAsJsonObject().add("FeatureList", new JsonArray());
			}
		}
		String features = param(params, "FeatureOrderDetailList");
		for (JsonElement element : features.isEmpty() ? new JsonArray() : JsonParser.parseString(features).getAsJsonArray()) {
			JsonObject chosen = element.getAsJsonObject();
			JsonObject featureOrder = find(table(language, "FEATURE_ORDER"), "RecordID", str(chosen, "FeatureOrderID"));
			for (JsonElement detail : details) {
				if (featureOrder != null && str(detail.getAsJsonObject(), "RecordID").equals(str(chosen, "OrderDetailID"))) {
					JsonObject feature = new JsonObject();
					for (String field : new String[]{"Name", "UnitName", "InputType", "TextColor", "BackColor"}) {
						feature.addProperty(field, str(featureOrder, field));
					}
					JsonArray values = new JsonArray();
					values.add(str(chosen, "Key"));
					feature.add("Values", values);
					detail.getAsJsonObject().getAsJsonArray("FeatureList").add(feature);
				}
			}
		}
		JsonObject order = new JsonObject();
		order.addProperty("RecordID", orderId);
		order.addProperty("Name", param(params, "OrderName"));
		order.addProperty("Description", param(params, "Description"));
		order.addProperty("OrderDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		order.addProperty("AccountID", accountId);
		order.addProperty("CustomerID", accountId);
		order.addProperty("Status", "NotConfirm");
		order.addProperty("TotalAmount", Double.parseDouble(param(params, "TotalAmount")));
		order.addProperty("HasFeature", features.isEmpty() ? 0 : 1);
		table(language, "ORDER").add(0, order);
		for (JsonElement detail : details) {
			detail.getAsJsonObject().addProperty("OrderID", orderId);
			table(language, "ORDER_DETAIL").add(detail.getAsJsonObject());
		}
		return "True#" + orderId;
	}

	/** Stores the comment at the top of its room and answers "Success". */
	private String sendComment(String language, Map<String, String> params) {
		JsonObject account = find(table(COMPANY, "ACCOUNT"), "RecordID", decrypt(param(params, "AccountID")));
		if (account == null || param(params, "Comment").trim().isEmpty()) {
			return "Error";
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("RoomName", param(params, "RoomName"));
		comment.addProperty("InquirerName", str(account, "Name") + " " + str(account, "Family"));
		comment.addProperty("ResponderName", "");
		comment.addProperty("RequestDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		comment.addProperty("Request", param(params, "Comment"));
		comment.addProperty("Response", "");
		comment.addProperty("BackColor", "#FFFFFF");
		comment.addProperty("HeadrColor", "#1565C0");
		comment.addProperty("RequestColor", "#212121");
		comment.addProperty("ResponseColor", "#2E7D32");
		comment.addProperty("HasImage", param(params, "image").isEmpty() ? 0 : 1);
		table(language, "COMMENT").add(0, comment);
		return "Success";
	}

	// endregion

	// region helpers

	private List<JsonObject> table(String key, String table) {
		Map<String, List<JsonObject>> tables = data.get(key);
		if (tables == null) {
			throw new IllegalArgumentException("No language " + key);
		}
		List<JsonObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<>();
			tables.put(table, rows);
		}
		return rows;
	}

	private static int indexOf(List<JsonObject> rows, String recordId) {
		for (int i = 0; i < rows.size(); i++) {
			if (str(rows.get(i), "RecordID").equals(recordId)) {
				return i;
			}
		}
		return -1;
	}

	/** The first row whose field equals value (ignoring case), or null. */
	private static JsonObject find(List<JsonObject> rows, String field, String value) {
		for (JsonObject row : rows) {
			if (str(row, field).equalsIgnoreCase(value)) {
				return row;
			}
		}
		return null;
	}

	private static String str(JsonObject row, String field) {
		JsonElement value = row.get(field);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String param(Map<String, String> params, String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	private static long number(Map<String, String> params, String name, long otherwise) throws HttpError {
		String value = param(params, name);
		try {
			return value.isEmpty() ? otherwise : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new HttpError(400, name + " is no number: " + value);
		}
	}

	/** Constants.DecomEncrypt of the app: UTF-8 bytes XOR "DecomCatalog", base64url without padding. */
	public static String encrypt(String text) {
		if (text == null) {
			return null;
		}
		return Base64.getUrlEncoder().withoutPadding().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Constants.DecomDecrypt of the app; "" for text that is no base64url. */
	public static String decrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new String(xor(Base64.getUrlDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static byte[] xor(byte[] bytes) {
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
		}
		return bytes;
	}

	// endregion

	/** Runs the server alone: java ... decom.stubs.server.DecomServer [port, default 8080]. */
	public static void main(String[] args) throws IOException {
		DecomServer server = new DecomServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("The replacement web service answers at " + server.getBaseUrl()
				+ " (language list: " + server.getDecomUrl() + ")");
	}
}
