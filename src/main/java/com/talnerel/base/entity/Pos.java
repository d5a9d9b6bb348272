/*
 * Stores POS device records for a user and merchant in the SQLite table "pos" and reads them back,
 * with Pos serving as both the row value and the data-access object. Every query opens a
 * DatebaseHelper, selects rows by username and merchantCode plus either identifier or sn, and
 * rebuilds Pos objects from the cursor. The status setters read a full row, copy every column into
 * a fresh Pos, change one field, and write it back through updateLandiPos on the same open
 * database before closing it. Inserts are upserts keyed on username, merchantCode and identifier.
 * Exceptions are caught inside each method and turned into null, false or a printed stack trace.
 */
package com.talnerel.base.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.talnerel.wallet.database.DatebaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only addToDataBase, updateLandiPos, the private updatePosCati and updatePosSetOutOfDate read the
 * receiver's own fields, using them as both row data and WHERE key. The query and status methods
 * ignore the receiver and use their parameters, so any Pos instance, even an empty one, can call
 * them.
 */
public class Pos implements Serializable {

	/**
	 * Kept only in memory: toContentValues never writes it, no query here reads it, and the copy
	 * constructor does not copy it, so it stays 0 unless setId is called.
	 */
	private int Id;
	/**
	 * Together with merchantCode and either identifier or sn, this value forms the WHERE key of
	 * every per-device query, update and delete in this class.
	 */
	public String username;// 用户名
	public String merchantCode;// 商户号
	private String sn;// POSSN
	private String name;// 设备名称
	private String deviceType;// 设备型号
	/**
	 * Written as a plain string into the column of the same name by toContentValues, like pinKey
	 * and macKey.
	 */
	private String masterKey;// 主秘钥
	private String posCati;
	private String batchNo;// 批次号
	private String shopNo;// 门店号
	private String systemTrackingNumber;// 流水号
	private String pinKey;// 工作秘钥
	private String macKey;// 工作秘钥
	private String identifier;// 识别号
	/**
	 * getChkItem treats only the value 1 as connected, and setAllNotConnect writes 0.
	 */
	private int isConnect;// 连接状态
	/**
	 * setAllNotInited resets this to 0 without touching isConnect.
	 */
	private int isInitial;// 初始化状态
	/**
	 * Stored and returned as an unparsed string, so no format is enforced.
	 */
	private String initialTime;// 初始化时间

	public static final String TAG = "pos";
	/**
	 * Used as the table name for every query, insert, update and delete in this class.
	 */
	public static final String TBL_NAME = "pos";

	/**
	 * Each constant serves both as the ContentValues key in toContentValues and as the column name
	 * in the SQL selections, so renaming one changes both the written column and every WHERE
	 * clause that uses it. The private constructor prevents instances.
	 */
	public static final class PosColumn implements BaseColumns {
		private PosColumn() {
		}

		/**
		 * 商户号
		 */
		public static final String merchantCode = "merchantCode";
		/**
		 * 用户名
		 */
		public static final String username = "username";
		/**
		 * 设备唯一标识
		 */
		public static final String identifier = "identifier";
		/**
		 * 设备SN
		 */
		public static final String sn = "sn";
		/**
		 * 设备类型
		 */
		public static final String deviceType = "deviceType";
		/**
		 * 设备名称
		 */
		public static final String name = "name";
		/**
		 * These constants have no doc comments, but each matches the field of the same name in
		 * Pos.
		 */
		public static final String masterKey = "masterKey";
		public static final String posCati = "posCati";
		public static final String batchNo = "batchNo";
		public static final String shopNo = "shopNo";
		public static final String systemTrackingNumber = "systemTrackingNumber";
		public static final String pinKey = "pinKey";
		public static final String macKey = "macKey";
		public static final String isConnect = "isConnect";
		public static final String isInitial = "isInitial";
		public static final String initialTime = "initialTime";
	}

	/**
	 * Query methods build their results with this constructor and then fill only the columns they
	 * selected through the setters.
	 */
	public Pos() {
	}

	/**
	 * Copies the 16 persisted fields through getters and setters, but not Id. Strings are shared
	 * by reference, which is harmless because they are immutable.
	 */
	public Pos(Pos pos) {
		this.setIdentifier(pos.getIdentifier());
		this.setUsername(pos.getUsername());
		this.setMerchantCode(pos.getMerchantCode());
		this.setDeviceType(pos.getDeviceType());
		this.setName(pos.getName());
		this.setSn(pos.getSn());
		this.setMasterKey(pos.getMasterKey());
		this.setPosCati(pos.getPosCati());
		this.setShopNo(pos.getShopNo());
		this.setBatchNo(pos.getBatchNo());
		this.setSystemTrackingNumber(pos.getSystemTrackingNumber());
		this.setPinKey(pos.getPinKey());
		this.setMacKey(pos.getMacKey());
		this.setIsConnect(pos.getIsConnect());
		this.setIsInitial(pos.getIsInitial());
		this.setInitialTime(pos.getInitialTime());
	}

	/**
	 * Puts all 16 persisted columns, including null values. An update with this map therefore sets
	 * every null field to NULL in the row, so callers copy every column from the cursor before
	 * changing one.
	 */
	private ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(PosColumn.identifier, identifier); // 设备唯一标识
		values.put(PosColumn.username, username); // 用户名
		values.put(PosColumn.merchantCode, merchantCode); // 商户号
		values.put(PosColumn.deviceType, deviceType); // 设备类型
		values.put(PosColumn.name, name); // 设备名称
		values.put(PosColumn.sn, sn); // 设备SN
		values.put(PosColumn.masterKey, masterKey); // 主秘钥
		values.put(PosColumn.posCati, posCati);
		values.put(PosColumn.shopNo, shopNo); // 门店号
		values.put(PosColumn.batchNo, batchNo); // 批次号
		values.put(PosColumn.systemTrackingNumber, systemTrackingNumber); // 流水号
		values.put(PosColumn.pinKey, pinKey);
		values.put(PosColumn.macKey, macKey);
		// The int fields are boxed to Integer, so 0 is stored as 0 and never as NULL.
		values.put(PosColumn.isConnect, isConnect); // 连接状态
		values.put(PosColumn.isInitial, isInitial); // 初始化状态
		values.put(PosColumn.initialTime, initialTime); // 初始化时间
		return values;
	}

	/**
	 * Overwrites every column of the rows matching username, merchantCode and sn, including
	 * identifier. The public updatePosCati reaches it only after rebuilding the full row.
	 * Exceptions are printed and swallowed, so the caller cannot tell a failed write from a
	 * successful one.
	 */
	private void updatePosCati(SQLiteDatabase db, Context context) {
		try {
			// The order of the arguments must match the order of the placeholders: username,
			// merchantCode, sn.
			String[] args = new String[] { username,
					merchantCode, sn };
			db.update(TBL_NAME, toContentValues(),
					PosColumn.username + "=? " + " and " + PosColumn.merchantCode
						+ "=? " + " and " + PosColumn.sn + "=? ", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when no row matches the username, merchantCode and identifier, and false when
	 * at least one row exists. When db is null it opens and closes its own connection; otherwise
	 * it leaves the caller's db open. Any exception yields true, so addToDataBase would then
	 * attempt an insert.
	 */
	public boolean LandiPosIsNullByIdentifier(SQLiteDatabase db,
			Context context, String username, String merchantCode,
			String identifier) {
		try {
			// Only existence matters, so a single column is enough for the projection.
			String[] columns = new String[] { PosColumn.identifier };
			String[] args = new String[] { username,
					merchantCode, identifier };
			// The null branch lets the method be called without an open connection.
			if (db == null) {
				DatebaseHelper helper = new DatebaseHelper(
						context);
				db = helper.getWritableDatabase();
				Cursor cursor = db.query(TBL_NAME, columns,
						PosColumn.username + "=? " + " and "
								+ PosColumn.merchantCode + "=? " + " and "
								+ PosColumn.identifier + "=? ", args, null,
						null, null);

				boolean is = true;
				// moveToFirst returns false on an empty cursor, so is stays true. For example,
				// zero matching rows gives true and one or more gives false.
				if (cursor.moveToFirst())
					is = false;
				cursor.close();
				// The connection is closed here only because this branch opened it.
				db.close();
				helper.close();
				return is;
			} else {
				// This db belongs to the caller, such as addToDataBase, which still needs it for
				// the insert or update, so only the cursor is closed.
				Cursor cursor = db.query(TBL_NAME, columns, PosColumn.username
						+ "=? " + " and " + PosColumn.merchantCode + "=? "
						+ " and " + PosColumn.identifier + "=? ", args, null,
						null, null);

				boolean is = true;
				if (cursor.moveToFirst())
					is = false;
				cursor.close();
				return is;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Upsert keyed on the receiver's username, merchantCode and identifier, with the existence
	 * check and the write sharing one connection. For example, the first call for identifier "A1"
	 * inserts a row, and a second call with changed fields updates that same row through
	 * updateLandiPos. Failures are printed and otherwise ignored.
	 */
	public void addToDataBase(Context context) {
		try {
			DatebaseHelper helper = new DatebaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The existence check has to come before the write. Without it, each call would insert
			// a duplicate row for the same identifier.
			if (LandiPosIsNullByIdentifier(db, context, this.username,
					this.merchantCode, this.identifier))
				db.insert(TBL_NAME, null, toContentValues());
			else
				updateLandiPos(db, context);
			// The database is closed before the helper that opened it.
			db.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by sn rather than by identifier, removing every row that matches all three values.
	 * The number of deleted rows is ignored, so deleting a missing device succeeds silently.
	 */
	public void deleteBySn(Context context, String username,
			String merchantCode, String sn) {
		try {
			DatebaseHelper helper = new DatebaseHelper(
					context);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(TBL_NAME,
					PosColumn.username + "=?" + " and " + PosColumn.merchantCode
						+ "=?" + " and " + PosColumn.sn + "=?",
					new String[] { username, merchantCode, sn });
			db.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getBatchNo() {
		return batchNo;
	}

	/**
	 * 查询已连接的设备
	 */
	public Pos getChkItem(Context context, String username,
			String merchantCode) {
		try {
			DatebaseHelper helper = new DatebaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.sn, PosColumn.name,
					PosColumn.deviceType, PosColumn.posCati,
					PosColumn.isConnect, PosColumn.isInitial,
					PosColumn.initialTime },
					PosColumn.username + "=? " + " and " + PosColumn.isConnect
							+ "=1 " + " and " + PosColumn.merchantCode + "=? ",
					new String[] { username, merchantCode }, null, null, null);

			// The list stays null for an empty cursor. The loop below then runs zero times because
			// getCount is 0, so list.add is never reached.
			List<Pos> list = null;
			if (cursor.moveToFirst())
				list = new ArrayList<Pos>();
			// Every matching row is built into the list even though only the first is returned.
			// With no ORDER BY, which row comes first depends on SQLite's row order.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String identifier = cursor.getString(cursor
						.getColumnIndex(PosColumn.identifier));

				String sn = cursor.getString(cursor
						.getColumnIndex(PosColumn.sn));

				String name = cursor.getString(cursor
						.getColumnIndex(PosColumn.name));

				String deviceType = cursor.getString(cursor
						.getColumnIndex(PosColumn.deviceType));

				String posCati = cursor.getString(cursor
						.getColumnIndex(PosColumn.posCati));

				int isInitial = cursor.getInt(cursor
						.getColumnIndex(PosColumn.isInitial));

				int isConnect = cursor.getInt(cursor
						.getColumnIndex(PosColumn.isConnect));

				String initialTime = cursor.getString(cursor
						.getColumnIndex(PosColumn.initialTime));

				Pos _pos = new Pos();
				_pos.setIdentifier(identifier);
				_pos.setSn(sn);
				_pos.setName(name);
				_pos.setDeviceType(deviceType);
				_pos.setPosCati(posCati);
				_pos.setIsConnect(isConnect);
				_pos.setIsInitial(isInitial);
				_pos.setInitialTime(initialTime);

				list.add(_pos);
			}
			cursor.close();
			db.close();
			helper.close();
			if ((list != null) && (list.size() > 0))
				return list.get(0);
		} catch (Exception e) {
		}
		return null;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public int getId() {
		return this.Id;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getInitialTime() {
		return initialTime;
	}

	public int getIsConnect() {
		return isConnect;
	}

	public int getIsInitial() {
		return isInitial;
	}

	public String getMacKey() {
		return macKey;
	}

	public String getMasterKey() {
		return masterKey;
	}

	public String getMerchantCode() {
		return merchantCode;
	}

	public String getName() {
		return name;
	}

	public String getPinKey() {
		return pinKey;
	}

	/**
	 * Returns a result only when exactly one row matches. For example, zero matches or two rows
	 * with the same identifier both give null. Only sn, initialTime, isInitial and isConnect are
	 * filled.
	 */
	public Pos getPosByIdentifier(Context context,
			String username, String merchantCode, String identifier) {
		try {
			DatebaseHelper helper = new DatebaseHelper(
					context);
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] { PosColumn.sn,
					PosColumn.initialTime, PosColumn.isInitial,
					PosColumn.isConnect }, PosColumn.username + "=? "
					+ " and " + PosColumn.merchantCode + "=? " + " and "
					+ PosColumn.identifier + "=? ", new String[] { username,
					merchantCode, identifier }, null, null, null);

			List<Pos> posList = null;
			if (cursor.moveToFirst()) {
				posList = new ArrayList<Pos>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String sn = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));
					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));
					int isConnect = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isConnect));
					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));

					Pos _pos = new Pos();
					_pos.setSn(sn);
					_pos.setInitialTime(initialTime);
					_pos.setIsInitial(isInitial);
					_pos.setIsConnect(isConnect);
					posList.add(_pos);
				}
			}
			cursor.close();
			db.close();
			helper.close();
			// The check is size() == 1, unlike queryLandiPosByIdentifier, which accepts any size
			// above 0 and returns the first row.
			if ((posList != null) && (posList.size() == 1)) {
				return posList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getPosCati() {
		return posCati;
	}

	public String getShopNo() {
		return shopNo;
	}

	public String getSn() {
		return sn;
	}

	public String getSystemTrackingNumber() {
		return systemTrackingNumber;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Reads 14 columns, everything except username and merchantCode, for the first row matching
	 * the three keys, or returns null. Because those two fields stay null, set them before passing
	 * the result to updateLandiPos, addToDataBase or updatePosSetOutOfDate, all of which key on
	 * them.
	 */
	public Pos queryLandiPosByIdentifier(Context context, String username,
			String merchantCode, String identifier) {
		try {
			DatebaseHelper helper = new DatebaseHelper(
					context);
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.deviceType,
					PosColumn.name, PosColumn.sn, PosColumn.masterKey,
					PosColumn.posCati, PosColumn.shopNo, PosColumn.batchNo,
					PosColumn.systemTrackingNumber, PosColumn.pinKey,
					PosColumn.macKey, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? " + " and "
							+ PosColumn.identifier + "=? ", new String[] {
							username, merchantCode, identifier }, null, null,
					null);
			List<Pos> posList = null;
			if (cursor.moveToFirst()) {
				posList = new ArrayList<Pos>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// The _v suffix keeps the cursor value separate from the identifier parameter
					// that it would otherwise shadow.
					String identifier_v = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));
					String deviceType = cursor.getString(cursor
							.getColumnIndex(PosColumn.deviceType));
					String name = cursor.getString(cursor
							.getColumnIndex(PosColumn.name));
					String sn = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));
					String masterKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.masterKey));
					String posCati = cursor.getString(cursor
							.getColumnIndex(PosColumn.posCati));
					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));
					String batchNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.batchNo));
					String systemTrackingNumber = cursor
							.getString(cursor
									.getColumnIndex(PosColumn.systemTrackingNumber));
					String pinKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.pinKey));

					String macKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.macKey));
					int isConnect = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isConnect));
					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));
					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					Pos temp_pos = new Pos();
					temp_pos.setIdentifier(identifier_v);
					temp_pos.setDeviceType(deviceType);
					temp_pos.setName(name);
					temp_pos.setSn(sn);
					temp_pos.setMasterKey(masterKey);
					temp_pos.setPosCati(posCati);
					temp_pos.setShopNo(shopNo);
					temp_pos.setBatchNo(batchNo);
					temp_pos.setSystemTrackingNumber(systemTrackingNumber);
					temp_pos.setPinKey(pinKey);
					temp_pos.setMacKey(macKey);
					temp_pos.setIsConnect(isConnect);
					temp_pos.setIsInitial(isInitial);
					temp_pos.setInitialTime(initialTime);

					posList.add(temp_pos);
				}
			}

			cursor.close();
			db.close();
			helper.close();

			// Returns the first row even when several rows share the identifier.
			if ((posList != null) && (posList.size() > 0)) {
				return posList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same projection and result as queryLandiPosByIdentifier, but matched by sn. When several
	 * rows share the sn, the first one wins.
	 */
	public Pos queryLandiPosBySn(Context context, String username,
			String merchantCode, String sn) {
		try {
			DatebaseHelper helper = new DatebaseHelper(
					context);
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.deviceType,
					PosColumn.name, PosColumn.sn, PosColumn.masterKey,
					PosColumn.posCati, PosColumn.shopNo, PosColumn.batchNo,
					PosColumn.systemTrackingNumber, PosColumn.pinKey,
					PosColumn.macKey, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? " + " and "
							+ PosColumn.sn + "=? ", new String[] { username,
							merchantCode, sn }, null, null, null);

			List<Pos> posList = null;
			if (cursor.moveToFirst()) {
				posList = new ArrayList<Pos>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String identifier = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));

					String deviceType = cursor.getString(cursor
							.getColumnIndex(PosColumn.deviceType));

					String name = cursor.getString(cursor
							.getColumnIndex(PosColumn.name));

					// Named sn_v so that it does not shadow the sn parameter used in the
					// selection.
					String sn_v = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));

					String masterKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.masterKey));

					String posCati = cursor.getString(cursor
							.getColumnIndex(PosColumn.posCati));

					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));

					String batchNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.batchNo));

					String systemTrackingNumber = cursor
							.getString(cursor
									.getColumnIndex(PosColumn.systemTrackingNumber));

					String pinKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.pinKey));

					String macKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.macKey));

					int isConnect = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isConnect));

					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));

					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					Pos temp_pos = new Pos();
					temp_pos.setIdentifier(identifier);
					temp_pos.setDeviceType(deviceType);
					temp_pos.setName(name);
					temp_pos.setSn(sn_v);
					temp_pos.setMasterKey(masterKey);
					temp_pos.setPosCati(posCati);
					temp_pos.setShopNo(shopNo);
					temp_pos.setBatchNo(batchNo);
					temp_pos.setSystemTrackingNumber(systemTrackingNumber);
					temp_pos.setPinKey(pinKey);
					temp_pos.setMacKey(macKey);
					temp_pos.setIsConnect(isConnect);
					temp_pos.setIsInitial(isInitial);
					temp_pos.setInitialTime(initialTime);

					posList.add(temp_pos);
				}
			}

			cursor.close();
			db.close();
			helper.close();

			if ((posList != null) && (posList.size() > 0)) {
				return posList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns every device for the user and merchant with 7 columns filled. The result is null
	 * rather than an empty list when no row matches or an exception occurs, so callers must
	 * null-check it. The exception is swallowed without a log.
	 */
	public List<Pos> queryPos(Context context, String username,
			String merchantCode) {
		try {
			DatebaseHelper helper = new DatebaseHelper(
					context);
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.sn, PosColumn.posCati,
					PosColumn.shopNo, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? ", new String[] {
							username, merchantCode }, null, null, null);

			List<Pos> posList = null;
			if (cursor.moveToFirst()) {
				posList = new ArrayList<Pos>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String identifier = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));

					String sn = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));

					String posCati = cursor.getString(cursor
							.getColumnIndex(PosColumn.posCati));

					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));

					int isConnect = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isConnect));

					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));

					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					Pos temp_pos = new Pos();
					temp_pos.setIdentifier(identifier);
					temp_pos.setSn(sn);
					temp_pos.setPosCati(posCati);
					temp_pos.setShopNo(shopNo);
					temp_pos.setIsConnect(isConnect);
					temp_pos.setIsInitial(isInitial);
					temp_pos.setInitialTime(initialTime);

					posList.add(temp_pos);
				}
			}

			cursor.close();
			db.close();
			helper.close();

			// posList is non-null only when the cursor had at least one row.
			return posList;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 设置设备连接状态
	 */
	public boolean setAllNotConnect(Context context, String username,
			String merchantCode) {
		try {
			DatebaseHelper helper = new DatebaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.deviceType,
					PosColumn.name, PosColumn.sn, PosColumn.masterKey,
					PosColumn.posCati, PosColumn.shopNo, PosColumn.batchNo,
					PosColumn.systemTrackingNumber, PosColumn.pinKey,
					PosColumn.macKey, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? ", new String[] {
							username, merchantCode }, null, null, null);

			// The cursor stays open while the updates run on the same connection, and it is closed
			// only after the loop.
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String identifier = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));

					String deviceType = cursor.getString(cursor
							.getColumnIndex(PosColumn.deviceType));

					String name = cursor.getString(cursor
							.getColumnIndex(PosColumn.name));

					String sn = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));

					String masterKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.masterKey));

					String posCati = cursor.getString(cursor
							.getColumnIndex(PosColumn.posCati));

					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));

					String batchNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.batchNo));

					String systemTrackingNumber = cursor.getString(cursor
							.getColumnIndex(PosColumn.systemTrackingNumber));

					String pinKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.pinKey));

					String macKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.macKey));

					// The stored isConnect is not read here because it is replaced by 0 below.
					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));

					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					Pos mod = new Pos();
					mod.setIdentifier(identifier);
					// username and merchantCode are not in the projection, so they come from the
					// parameters. updateLandiPos needs them for its WHERE clause.
					mod.setUsername(username);
					mod.setMerchantCode(merchantCode);
					mod.setDeviceType(deviceType);
					mod.setName(name);
					mod.setSn(sn);
					mod.setMasterKey(masterKey);
					mod.setPosCati(posCati);
					mod.setShopNo(shopNo);
					mod.setBatchNo(batchNo);
					mod.setSystemTrackingNumber(systemTrackingNumber);
					mod.setPinKey(pinKey);
					mod.setMacKey(macKey);

					// 0-默认未连接
					mod.setIsConnect(0);

					mod.setIsInitial(isInitial);
					mod.setInitialTime(initialTime);

					// The update is keyed on identifier, so rows sharing an identifier are all
					// rewritten with this row's values. For example, three rows lead to three
					// update calls.
					mod.updateLandiPos(db, context);
				}
			}

			cursor.close();
			db.close();
			helper.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置设备签到状态 （连接状态不变）
	 */
	public boolean setAllNotInited(Context context, String username,
			String merchantCode) {
		try {
			DatebaseHelper helper = new DatebaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.deviceType,
					PosColumn.name, PosColumn.sn, PosColumn.masterKey,
					PosColumn.posCati, PosColumn.shopNo, PosColumn.batchNo,
					PosColumn.systemTrackingNumber, PosColumn.pinKey,
					PosColumn.macKey, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? ", new String[] {
							username, merchantCode }, null, null, null);

			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String identifier = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));

					String deviceType = cursor.getString(cursor
							.getColumnIndex(PosColumn.deviceType));

					String name = cursor.getString(cursor
							.getColumnIndex(PosColumn.name));

					String sn = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));

					String masterKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.masterKey));

					String posCati = cursor.getString(cursor
							.getColumnIndex(PosColumn.posCati));

					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));

					String batchNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.batchNo));

					String systemTrackingNumber = cursor.getString(cursor
							.getColumnIndex(PosColumn.systemTrackingNumber));

					String pinKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.pinKey));

					String macKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.macKey));

					int isConnect = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isConnect));

					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					Pos mod = new Pos();
					mod.setIdentifier(identifier);
					mod.setUsername(username);
					mod.setMerchantCode(merchantCode);
					mod.setDeviceType(deviceType);
					mod.setName(name);
					mod.setSn(sn);
					mod.setMasterKey(masterKey);
					mod.setPosCati(posCati);
					mod.setShopNo(shopNo);
					mod.setBatchNo(batchNo);
					mod.setSystemTrackingNumber(systemTrackingNumber);
					mod.setPinKey(pinKey);
					mod.setMacKey(macKey);

					// isConnect is copied from the cursor, so the connection state survives the
					// rewrite.
					mod.setIsConnect(isConnect);

					// 0-默认未签到
					mod.setIsInitial(0);

					mod.setInitialTime(initialTime);

					mod.updateLandiPos(db, context);
				}
			}

			cursor.close();
			db.close();
			helper.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置批次号
	 */
	public void setBatchNo(String Str) {
		batchNo = Str;
	}

	/**
	 * 设置设备连接状态
	 */
	public boolean setConnectByIdentifier(Context context, String username,
			String merchantCode, String identifier, int isConnect) {
		try {
			DatebaseHelper helper = new DatebaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.deviceType,
					PosColumn.name, PosColumn.sn, PosColumn.masterKey,
					PosColumn.posCati, PosColumn.shopNo, PosColumn.batchNo,
					PosColumn.systemTrackingNumber, PosColumn.pinKey,
					PosColumn.macKey, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? " + " and "
							+ PosColumn.identifier + "=? ", new String[] {
							username, merchantCode, identifier }, null, null,
					null);

			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					// Only the first matching row is used; any other rows with the same keys get
					// overwritten with its values by the update below.
					cursor.moveToPosition(0);

					String identifier_v = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));

					String deviceType = cursor.getString(cursor
							.getColumnIndex(PosColumn.deviceType));

					String name = cursor.getString(cursor
							.getColumnIndex(PosColumn.name));

					String sn = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));

					String masterKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.masterKey));

					String posCati = cursor.getString(cursor
							.getColumnIndex(PosColumn.posCati));

					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));

					String batchNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.batchNo));

					String systemTrackingNumber = cursor.getString(cursor
							.getColumnIndex(PosColumn.systemTrackingNumber));

					String pinKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.pinKey));

					String macKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.macKey));

					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));

					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					Pos mod = new Pos();
					mod.setIdentifier(identifier_v);
					// username and merchantCode come from the parameters because the projection
					// omits them.
					mod.setUsername(username);
					mod.setMerchantCode(merchantCode);
					mod.setDeviceType(deviceType);
					mod.setName(name);
					mod.setSn(sn);
					mod.setMasterKey(masterKey);
					mod.setPosCati(posCati);
					mod.setShopNo(shopNo);
					mod.setBatchNo(batchNo);
					mod.setSystemTrackingNumber(systemTrackingNumber);
					mod.setPinKey(pinKey);
					mod.setMacKey(macKey);
					// Any int is accepted, but getChkItem only treats 1 as connected.
					mod.setIsConnect(isConnect);
					mod.setIsInitial(isInitial);
					mod.setInitialTime(initialTime);

					mod.updateLandiPos(db, context);
				}
			}

			cursor.close();
			db.close();
			helper.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setInitialTime(String initialTime) {
		this.initialTime = initialTime;
	}

	public void setIsConnect(int isConnect) {
		this.isConnect = isConnect;
	}

	public void setIsInitial(int isInitial) {
		this.isInitial = isInitial;
	}

	public void setMacKey(String macKey) {
		this.macKey = macKey;
	}

	public void setMasterKey(String masterKey) {
		this.masterKey = masterKey;
	}

	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinKey(String pinKey) {
		this.pinKey = pinKey;
	}

	public void setPosCati(String posCati) {
		this.posCati = posCati;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSystemTrackingNumber(String systemTrackingNumber) {
		this.systemTrackingNumber = systemTrackingNumber;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Writes every persisted field of the receiver into the rows matching its username,
	 * merchantCode and identifier. It never opens or closes db, because the caller owns the
	 * connection. The updated-row count is discarded, so when no row matches nothing is inserted
	 * and nothing is reported.
	 */
	public void updateLandiPos(SQLiteDatabase db, Context context) {
		try {
			// The argument order follows the placeholders: username, merchantCode, identifier. If
			// any of these fields is unset, the match uses that null value.
			String[] args = new String[] { username,
					merchantCode, identifier };
			db.update(TBL_NAME, toContentValues(),
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? " + " and "
							+ PosColumn.identifier + "=? ", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the first row by sn, copies all its columns with posCati replaced by the argument, and
	 * writes the result back through the private updatePosCati keyed by sn. It returns true
	 * whether or not a row matched, and false only after an exception.
	 */
	public boolean updatePosCati(Context context, String username,
			String merchantCode, String sn, String posCati) {
		try {

			DatebaseHelper helper = new DatebaseHelper(context);
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(TBL_NAME, new String[] {
					PosColumn.identifier, PosColumn.deviceType,
					PosColumn.name, PosColumn.sn, PosColumn.masterKey,
					PosColumn.posCati, PosColumn.shopNo, PosColumn.batchNo,
					PosColumn.systemTrackingNumber, PosColumn.pinKey,
					PosColumn.macKey, PosColumn.isConnect,
					PosColumn.isInitial, PosColumn.initialTime },
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? " + " and "
 + PosColumn.sn
							+ "=? ", new String[] { username, merchantCode,
							sn }, null, null, null);

			// If no row matches, nothing is written and the method still returns true.
			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					cursor.moveToPosition(0);
					String identifier_v = cursor.getString(cursor
							.getColumnIndex(PosColumn.identifier));

					String deviceType = cursor.getString(cursor
							.getColumnIndex(PosColumn.deviceType));

					String name = cursor.getString(cursor
							.getColumnIndex(PosColumn.name));

					String sn_v = cursor.getString(cursor
							.getColumnIndex(PosColumn.sn));

					String masterKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.masterKey));

					String shopNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.shopNo));

					String batchNo = cursor.getString(cursor
							.getColumnIndex(PosColumn.batchNo));

					String systemTrackingNumber = cursor.getString(cursor
							.getColumnIndex(PosColumn.systemTrackingNumber));

					String pinKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.pinKey));

					String macKey = cursor.getString(cursor
							.getColumnIndex(PosColumn.macKey));

					int isInitial = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isInitial));

					String initialTime = cursor.getString(cursor
							.getColumnIndex(PosColumn.initialTime));

					int isConnect = cursor.getInt(cursor
							.getColumnIndex(PosColumn.isConnect));

					Pos mod = new Pos();
					mod.setIdentifier(identifier_v);
					// username and merchantCode come from the parameters because the projection
					// omits them, and the private updatePosCati needs them as keys.
					mod.setUsername(username);
					mod.setMerchantCode(merchantCode);
					mod.setDeviceType(deviceType);
					mod.setName(name);
					mod.setSn(sn_v);
					mod.setMasterKey(masterKey);
					// posCati comes from the argument, not from the cursor; that is the single
					// change this method makes.
					mod.setPosCati(posCati);
					mod.setShopNo(shopNo);
					mod.setBatchNo(batchNo);
					mod.setSystemTrackingNumber(systemTrackingNumber);
					mod.setPinKey(pinKey);
					mod.setMacKey(macKey);
					mod.setIsInitial(isInitial);
					mod.setIsConnect(isConnect);
					mod.setInitialTime(initialTime);

					// Calls the private overload, so the WHERE clause uses username, merchantCode
					// and sn_v, not identifier.
					mod.updatePosCati(db, context);
				}
			}
			cursor.close();
			db.close();
			helper.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 按识别号更新设备记录
	 */
	public void updatePosSetOutOfDate(Context context) {
		try {
			DatebaseHelper helper = new DatebaseHelper(
					context);
			SQLiteDatabase db = helper.getWritableDatabase();
			String[] args = new String[] { username,
					merchantCode, identifier };
			// The returned row count is ignored, so a missing row produces no insert and no error.
			db.update(TBL_NAME, toContentValues(),
					PosColumn.username + "=? " + " and "
							+ PosColumn.merchantCode + "=? " + " and "
							+ PosColumn.identifier + "=? ", args);
			// The database is closed before its helper, as in the other methods.
			db.close();
			helper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
