/*
 * Keeps the app's contacts, shares, redeem entries and vouchers in one local SQLite database
 * managed by Android's SQLiteOpenHelper, with one table per kind of record. Add methods copy the
 * getters of a GetMobileNumber, GetShares, GetRedeem or GetVouchers object into ContentValues and
 * insert a row. Update methods overwrite the row found by a natural key, such as the contact
 * number or the server share id. Read methods turn cursor rows back into those objects. Every data
 * method gets its own database handle from the helper, and onCreate builds the schema the first
 * time the file is opened.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syrevia.shargeon.util.GetMobileNumber;
import com.syrevia.shargeon.util.GetRedeem;
import com.syrevia.shargeon.util.GetShares;
import com.syrevia.shargeon.util.GetVouchers;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper opens or creates the file named by DATABASE_NAME only when a get...Database call
 * needs it. onUpgrade runs when the version stored in that file is lower than DATABASE_VERSION.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "shargeon_app";

    // Table names
    private static final String TABLE_REGISTERED_CONTACTS = "registered_contacts";
    private static final String TABLE_ALL_CONTACTS = "all_contacts";
    private static final String TABLE_MY_GROUP = "my_group";
    private static final String TABLE_SHARES = "shares";
    private static final String TABLE_MY_SHARES = "my_shares";
    private static final String TABLE_REDEEM = "redeem";
    private static final String TABLE_VOUCHERS = "vouchers";

    // Contacts Table Columns names
    private static final String CONTACT_ID = "id";
    /**
     * The name and number columns are reused by all_contacts, registered_contacts, my_group and
     * my_shares. CONTACT_NUMBER is the lookup and update key in the first three tables, where it
     * is declared UNIQUE.
     */
    private static final String CONTACT_NAME = "contact_name";
    private static final String CONTACT_NUMBER = "contact_number";
    /**
     * SQL works with the string value of these constants, not with the constant names, so raw
     * queries against these tables must use the quoted column names.
     */
    private static final String IN_THE_GROUP_OF = "int_the_group_of";
    private static final String SENT_OR_NOT = "sent_or_not";
    private static final String INVITE_SENT_OR_NOT = "invite_sent_or_not";
    private static final String POINTS_EARNED = "points_earned";

    //Shares Table Columns names
    private static final String SHARE_ID = "share_id";
    /**
     * This column appears in both shares and my_shares. It is UNIQUE only in shares; in my_shares
     * it repeats, once for each contact the share went to.
     */
    private static final String SHARE_ID_FROM_SERVER = "share_id_from_server";
    private static final String MY_SHARE_ID = "my_share_id";
    private static final String SHARE_TYPE = "share_type";
    private static final String SHARE_MESSAGE = "share_message";
    private static final String SHARE_LINK = "share_link";
    /**
     * Both counts are TEXT columns and come back as strings; nothing here does arithmetic on them.
     */
    private static final String TOTAL_COUNT = "total_count";
    private static final String REMAINING_COUNT = "remaining_count";
    private static final String READ_OR_NOT = "read_or_not";
    private static final String SHARE_STATUS = "share_status";
    private static final String PER_READ = "per_read";
    private static final String PER_SHARE = "per_share";
    /**
     * EARNED is the only DOUBLE column in the schema. The read methods still fetch it with
     * getString, so SQLite hands back its text form, for example 2.5 becomes "2.5".
     */
    private static final String EARNED = "earned";
    private static final String SHARE_RESULT = "share_result";

    //Redeem Table Columns names
    private static final String REDEEM_ID = "redeem_id";
    /**
     * Declared INTEGER, so numeric text stored here takes integer affinity and sorts as a number
     * in getAllRedeem.
     */
    private static final String REDEEM_ID_FROM_SERVER = "redeem_id_from_server";
    private static final String REDEEM_NAME = "redeem_name";
    private static final String REDEEM_DATA = "redeem_data";
    private static final String REDEEM_AMOUNT = "redeem_amount";

    //Voucher Columns names
    private static final String VOUCHER_ID = "voucher_id";
    private static final String VOUCHER_NAME = "voucher_name";
    /**
     * VOUCHER_CODE carries the UNIQUE constraint in the vouchers table, so at most one voucher row
     * exists per code.
     */
    private static final String VOUCHER_CODE = "voucher_code";
    private static final String VOUCHER_PIN = "voucher_pin";
    private static final String VOUCHER_AMOUNT = "voucher_amount";
    private static final String VOUCHER_FROM = "voucher_from";
    private static final String VOUCHER_TO = "voucher_to";

    /**
     * Only records the name and version; no file is opened until the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every id column is declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid. None of
        // the add methods supply it, so SQLite assigns increasing values and the "DESC" orders
        // below list the newest rows first.
        String CREATE_ALL_CONTACTS_TABLE = "CREATE TABLE " + TABLE_ALL_CONTACTS + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY," + CONTACT_NAME + " TEXT,"
                + CONTACT_NUMBER + " TEXT," + SENT_OR_NOT + " INTEGER," + INVITE_SENT_OR_NOT + " INTEGER, UNIQUE (" + CONTACT_NUMBER + "))";
        db.execSQL(CREATE_ALL_CONTACTS_TABLE);
        Log.d("Table created", "all Contacts");
        // Same shape as all_contacts, except that IN_THE_GROUP_OF (TEXT) takes the place of
        // SENT_OR_NOT.
        String CREATE_REGISTERED_CONTACTS_TABLE = "CREATE TABLE " + TABLE_REGISTERED_CONTACTS + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY," + CONTACT_NAME + " TEXT,"
                + CONTACT_NUMBER + " TEXT," + IN_THE_GROUP_OF + " TEXT," + INVITE_SENT_OR_NOT + " INTEGER, UNIQUE (" + CONTACT_NUMBER + "))";
        db.execSQL(CREATE_REGISTERED_CONTACTS_TABLE);
        Log.d("Table created", "registered Contacts");
        // my_group keeps POINTS_EARNED as TEXT, so any points value round-trips as a string.
        String CREATE_MY_GROUP_TABLE = "CREATE TABLE " + TABLE_MY_GROUP + "("
                + CONTACT_ID + " INTEGER PRIMARY KEY," + CONTACT_NAME + " TEXT,"
                + CONTACT_NUMBER + " TEXT," + POINTS_EARNED + " TEXT" + ", UNIQUE (" + CONTACT_NUMBER + "))";
        db.execSQL(CREATE_MY_GROUP_TABLE);
        Log.d("Table Created", "my Group");
        // The UNIQUE constraint on the server id lets getSingleShares and updateShares rely on at
        // most one row per share.
        String CREATE_SHARES_TABLE = "CREATE TABLE " + TABLE_SHARES + "("
                + SHARE_ID + " INTEGER PRIMARY KEY," + SHARE_ID_FROM_SERVER + " TEXT,"
                + SHARE_TYPE + " TEXT," + SHARE_MESSAGE + " TEXT," + SHARE_LINK+ " TEXT," + TOTAL_COUNT
                + " TEXT," + REMAINING_COUNT + " TEXT," + READ_OR_NOT + " INTEGER,"
                + SHARE_STATUS + " INTEGER," + PER_READ + " TEXT," + PER_SHARE + " TEXT," + EARNED + " DOUBLE" +", UNIQUE (" + SHARE_ID_FROM_SERVER
                + "))";
        db.execSQL(CREATE_SHARES_TABLE);
        // my_shares has no UNIQUE constraint, so one share id can hold many rows, one per contact.
        // This is why updateMyShares matches on both the share id and the contact number.
        String CREATE_MY_SHARES_TABLE = "CREATE TABLE " + TABLE_MY_SHARES + "("
                + MY_SHARE_ID + " INTEGER PRIMARY KEY," + SHARE_ID_FROM_SERVER + " TEXT,"
                + CONTACT_NAME + " TEXT," + CONTACT_NUMBER + " TEXT,"
                + SHARE_RESULT + " INTEGER)";
        db.execSQL(CREATE_MY_SHARES_TABLE);
        // The redeem table is keyed for uniqueness on the server id; its local redeem_id only
        // orders nothing here.
        String CREATE_REDEEM_TABLE = "CREATE TABLE " + TABLE_REDEEM + "("
                + REDEEM_ID + " INTEGER PRIMARY KEY," + REDEEM_ID_FROM_SERVER + " INTEGER,"
                + REDEEM_NAME + " TEXT," + REDEEM_DATA + " TEXT,"
                + REDEEM_AMOUNT + " TEXT"+ ", UNIQUE (" + REDEEM_ID_FROM_SERVER + "))";
        db.execSQL(CREATE_REDEEM_TABLE);
        // Amounts and the from and to fields are stored as TEXT, exactly as the GetVouchers
        // getters supply them.
        String CREATE_VOUCHER_TABLE = "CREATE TABLE " + TABLE_VOUCHERS + "("
                + VOUCHER_ID + " INTEGER PRIMARY KEY," + VOUCHER_NAME + " TEXT,"
                + VOUCHER_CODE + " TEXT," + VOUCHER_PIN + " TEXT,"
                + VOUCHER_AMOUNT + " TEXT,"+ VOUCHER_FROM + " TEXT," + VOUCHER_TO + " TEXT" + ", UNIQUE (" + VOUCHER_CODE + "))";
        db.execSQL(CREATE_VOUCHER_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REGISTERED_CONTACTS);
        // All seven tables are dropped and then rebuilt by onCreate, so every stored row is lost
        // on an upgrade. Any table added to onCreate must also be dropped here, or the rebuild
        // fails with "table already exists".
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALL_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_GROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHARES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_SHARES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REDEEM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VOUCHERS);
        // Creating tables again
        onCreate(db);
    }

    // Adding new contact
    public void addAllContact(GetMobileNumber contact) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the UNIQUE number constraint
        // rejects a row. The result is discarded, so adding a number that is already stored leaves
        // the old row unchanged and the caller is not told; use updateAllContact to change it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, contact.getContactName()); // Contact Name
        values.put(CONTACT_NUMBER, contact.getMobileNumber()); // Contact Number
        values.put(SENT_OR_NOT, contact.getSentOrNot()); // Sent or not
        values.put(INVITE_SENT_OR_NOT, contact.getInviteSentOrNot()); // Invite sent or not

        // Inserting Row
        db.insert(TABLE_ALL_CONTACTS, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    /**
     * A duplicate contact number is rejected by the UNIQUE constraint and silently skipped, as in
     * addAllContact. IN_THE_GROUP_OF is written as given.
     */
    public void addRegisteredContact(GetMobileNumber contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, contact.getContactName()); // Contact Name
        values.put(CONTACT_NUMBER, contact.getMobileNumber()); // Contact Number
        values.put(IN_THE_GROUP_OF, contact.getInTheGroupOf());
        values.put(INVITE_SENT_OR_NOT, contact.getInviteSentOrNot()); // Invite sent or not

        // Inserting Row
        db.insert(TABLE_REGISTERED_CONTACTS, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    /**
     * The insert is ignored when the number is already in my_group; updateMyGroupContact is the
     * way to change its points.
     */
    public void addMyGroupContact(GetMobileNumber contact){

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, contact.getContactName()); // Contact Name
        values.put(CONTACT_NUMBER, contact.getMobileNumber()); // Contact Number
        values.put(POINTS_EARNED, contact.getPointsEarned()); // Points earned

        // Inserting Row
        db.insert(TABLE_MY_GROUP, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    /**
     * A share whose server id is already stored is not inserted again, so refreshed values from
     * the server have to go through updateShares.
     */
    public void addShares(GetShares shares){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SHARE_ID_FROM_SERVER, shares.getShareIdFromServer()); // Share id
        values.put(SHARE_TYPE, shares.getShareType());
        values.put(SHARE_MESSAGE, shares.getShareMessage());
        values.put(SHARE_LINK, shares.getShareLink());
        values.put(TOTAL_COUNT, shares.getTotalCount());
        values.put(REMAINING_COUNT, shares.getRemainingCount());
        values.put(READ_OR_NOT, shares.getReadOrNot());
        values.put(SHARE_STATUS, shares.getShareStatus());
        values.put(PER_READ, shares.getPerRead());
        values.put(PER_SHARE, shares.getPerShare());
        values.put(EARNED, shares.getEarned());

        // Inserting Row
        db.insert(TABLE_SHARES, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection

    }
    /**
     * Nothing in my_shares is unique, so calling this twice for the same share and contact stores
     * two rows. getAllMyShares would then return both.
     */
    public void addMyShares(GetShares shares){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SHARE_ID_FROM_SERVER, shares.getShareIdFromServer()); // Share id
        values.put(CONTACT_NAME, shares.getContactName());
        values.put(CONTACT_NUMBER, shares.getContactNumber());
        values.put(SHARE_RESULT, shares.getShareResult());

        // Inserting Row
        db.insert(TABLE_MY_SHARES, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection

    }
    /**
     * A redeem entry whose server id already exists is rejected by the UNIQUE constraint and
     * skipped without an error.
     */
    public void addRedeem(GetRedeem redeem){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(REDEEM_ID_FROM_SERVER, redeem.getRedeem_id_from_server()); // Redeem id
        values.put(REDEEM_NAME, redeem.getRedeemName());
        values.put(REDEEM_DATA, redeem.getRedeemData());
        values.put(REDEEM_AMOUNT, redeem.getRedeemAmount());

        // Inserting Row
        db.insert(TABLE_REDEEM, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection

    }

    /**
     * Vouchers are de-duplicated by code: a second insert with the same code leaves the first row
     * unchanged.
     */
    public void addVoucher(GetVouchers voucher){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(VOUCHER_NAME, voucher.getVoucherName());
        values.put(VOUCHER_CODE, voucher.getVoucherCode());
        values.put(VOUCHER_PIN, voucher.getVoucherPin());
        values.put(VOUCHER_AMOUNT, voucher.getVoucherAmount());
        values.put(VOUCHER_FROM, voucher.getVoucherFrom());
        values.put(VOUCHER_TO, voucher.getVoucherTo());

        // Inserting Row
        db.insert(TABLE_VOUCHERS, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection

    }

    //get single All contact
    public GetMobileNumber getSingleAllContact(String contact_number) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The number is bound through "?" rather than concatenated into the SQL. Because the
        // column is UNIQUE, at most one row can match.
        Cursor cursor = db.query(TABLE_ALL_CONTACTS, new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_NUMBER, SENT_OR_NOT, INVITE_SENT_OR_NOT}, CONTACT_NUMBER + "=?",
                new String[] { String.valueOf(contact_number) }, null, null, null, null);
        GetMobileNumber contact;
        // moveToFirst returns false when no row matched, which sends an unknown number to the
        // fallback branch.
        if (cursor != null && cursor.moveToFirst()) {
            // The integer columns are read as strings and parsed. A NULL in sent_or_not or
            // invite_sent_or_not gives getString null, and Integer.parseInt(null) throws
            // NumberFormatException.
            contact = new GetMobileNumber(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            // A miss returns an object built from empty strings and zeros rather than null, so
            // callers must inspect its fields to tell that nothing was found.
            contact = new GetMobileNumber("", "", 0,0);
        }

        db.close();
        return contact;
    }

    //get single registered contact
    public GetMobileNumber getSingleRegisteredContact(String contact_number) {
        SQLiteDatabase db = this.getReadableDatabase();

        // This looks up registered_contacts by exact number text, so "0123" and "+123" are
        // different keys.
        Cursor cursor = db.query(TABLE_REGISTERED_CONTACTS, new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_NUMBER, IN_THE_GROUP_OF, INVITE_SENT_OR_NOT}, CONTACT_NUMBER + "=?",
                new String[] { String.valueOf(contact_number) }, null, null, null, null);
        GetMobileNumber contact;
        if (cursor != null && cursor.moveToFirst()) {
            // Column 3 (the group owner) is passed through as text, while id and invite flag are
            // parsed to int.
            contact = new GetMobileNumber(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), Integer.parseInt(cursor.getString(4)));
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            // The not-found value is built from empty strings and 0 instead of returning null.
            contact = new GetMobileNumber("", "", "",0);
        }

        return contact;
    }

    public GetMobileNumber getSingleMyGroupContact(String contact_number){
        SQLiteDatabase db = this.getReadableDatabase();
        // my_group is looked up by exact number. The UNIQUE constraint means at most one row can
        // come back.
        Cursor cursor = db.query(TABLE_MY_GROUP, new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_NUMBER, POINTS_EARNED}, CONTACT_NUMBER + "=?",
                new String[] { String.valueOf(contact_number) }, null, null, null, null);
        GetMobileNumber contact;
        if (cursor != null && cursor.moveToFirst()) {
            // Only the id is parsed; the points column stays a string.
            contact = new GetMobileNumber(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            // An unknown number yields an object built from three empty strings.
            contact = new GetMobileNumber("", "", "");
        }

        db.close();
        return contact;
    }

    public GetShares getSingleShares(String shareId){
        SQLiteDatabase db = this.getReadableDatabase();
        // The twelve columns are requested in a fixed order, and the constructor below reads them
        // by index. Adding or reordering a column here requires the same change to the indexes.
        Cursor cursor = db.query(TABLE_SHARES, new String[] {SHARE_ID, SHARE_ID_FROM_SERVER, SHARE_TYPE, SHARE_MESSAGE, SHARE_LINK, TOTAL_COUNT, REMAINING_COUNT, READ_OR_NOT, SHARE_STATUS, PER_READ, PER_SHARE, EARNED}, SHARE_ID_FROM_SERVER + "=?",
                new String[] { String.valueOf(shareId) }, null, null, null, null);
        GetShares shares;
        if (cursor != null && cursor.moveToFirst()) {
            // Indexes 7 and 8 are parsed as int; the DOUBLE at index 11 arrives as text.
            shares = new GetShares(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), Integer.parseInt(cursor.getString(7)),Integer.parseInt(cursor.getString(8)), cursor.getString(9), cursor.getString(10), cursor.getString(11));
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            // The miss result uses empty strings together with the integers 1 and 0 instead of
            // null.
            shares = new GetShares("","","","","","",1, 0,"","","");
        }

        db.close();
        return shares;
    }

    public GetShares getSingleMyShares(String shareId){
        SQLiteDatabase db = this.getReadableDatabase();
        // my_shares can hold several rows per share id and no order is given, so which of them
        // comes first is up to SQLite.
        Cursor cursor = db.query(TABLE_MY_SHARES, new String[] {MY_SHARE_ID, SHARE_ID_FROM_SERVER, CONTACT_NAME, CONTACT_NUMBER, SHARE_RESULT}, SHARE_ID_FROM_SERVER + "=?",
                new String[] { String.valueOf(shareId) }, null, null, null, null);
        GetShares shares;
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first matching row is turned into a GetShares; use getAllMyShares to get
            // every contact for a share.
            shares = new GetShares(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), Integer.parseInt(cursor.getString(4)));
            cursor.close();
        } else {
            if (cursor != null)
                cursor.close();
            // An empty-string placeholder with result 0 stands in for no match.
            shares = new GetShares("","","",0);
        }

        return shares;
    }

    /**
     * The row is matched by the contact number, and that same number is written back, so the key
     * does not change. The return value is the number of rows changed; 0 means no row has that
     * number and nothing was written.
     */
    public int updateRegisteredContact(GetMobileNumber registeredContact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, registeredContact.getContactName());
        values.put(CONTACT_NUMBER, registeredContact.getMobileNumber());
        values.put(IN_THE_GROUP_OF, registeredContact.getInTheGroupOf());
        values.put(INVITE_SENT_OR_NOT, registeredContact.getInviteSentOrNot());

        // updating row
        return db.update(TABLE_REGISTERED_CONTACTS, values, CONTACT_NUMBER + " = ?", new String[] { String.valueOf(registeredContact.getMobileNumber()) });
    }

    /**
     * Overwrites name and both flags of the all_contacts row with this number. It returns 1 when
     * the number exists and 0 otherwise.
     */
    public int updateAllContact(GetMobileNumber allContact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, allContact.getContactName());
        values.put(CONTACT_NUMBER, allContact.getMobileNumber());
        values.put(SENT_OR_NOT, allContact.getSentOrNot());
        values.put(INVITE_SENT_OR_NOT, allContact.getInviteSentOrNot());

        // updating row
        return db.update(TABLE_ALL_CONTACTS, values, CONTACT_NUMBER + " = ?", new String[] { String.valueOf(allContact.getMobileNumber()) });
    }

    /**
     * Rewrites the points text of the my_group row keyed by the number. It returns 0 for a number
     * not in the group.
     */
    public int updateMyGroupContact(GetMobileNumber allContact) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(CONTACT_NAME, allContact.getContactName());
        values.put(CONTACT_NUMBER, allContact.getMobileNumber());
        values.put(POINTS_EARNED, allContact.getPointsEarned());

        // updating row
        return db.update(TABLE_MY_GROUP, values, CONTACT_NUMBER + " = ?", new String[] { String.valueOf(allContact.getMobileNumber()) });
    }

    /**
     * Every share column is replaced from the object, keyed by the server id. Fields left empty in
     * the object overwrite stored values with empty text.
     */
    public int updateShares(GetShares shares) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SHARE_ID_FROM_SERVER, shares.getShareIdFromServer());
        values.put(SHARE_TYPE, shares.getShareType());
        values.put(SHARE_MESSAGE, shares.getShareMessage());
        values.put(SHARE_LINK, shares.getShareLink());
        values.put(TOTAL_COUNT, shares.getTotalCount());
        values.put(REMAINING_COUNT, shares.getRemainingCount());
        values.put(READ_OR_NOT, shares.getReadOrNot());
        values.put(SHARE_STATUS, shares.getShareStatus());
        values.put(PER_READ, shares.getPerRead());
        values.put(PER_SHARE, shares.getPerShare());
        values.put(EARNED, shares.getEarned());

        // updating row
        return db.update(TABLE_SHARES, values, SHARE_ID_FROM_SERVER + " = ?", new String[] { String.valueOf(shares.getShareIdFromServer()) });
    }

    /**
     * Both the share id and the contact number must match. For example, share "7" sent to "555"
     * updates only that one row, even if share "7" was also sent to other contacts.
     */
    public int updateMyShares(GetShares shares) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(SHARE_ID_FROM_SERVER, shares.getShareIdFromServer());
        values.put(CONTACT_NAME, shares.getContactName());
        values.put(CONTACT_NUMBER, shares.getContactNumber());
        values.put(SHARE_RESULT, shares.getShareResult());

        // updating row
        return db.update(TABLE_MY_SHARES, values, SHARE_ID_FROM_SERVER + " = ?" + " AND " +  CONTACT_NUMBER+ " = ?", new String[] { String.valueOf(shares.getShareIdFromServer()), String.valueOf(shares.getContactNumber()) });
    }

    //Getting all all Contacts
    public List<GetMobileNumber> getAllAllContacts(){
        // The list starts empty and is returned as-is when the table has no rows.
        List<GetMobileNumber> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // The rows are sorted by name with SQLite's default BINARY collation, so the order is
        // case-sensitive: "Zoe" comes before "adam".
        Cursor cursor = db.query(TABLE_ALL_CONTACTS,new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_NUMBER, SENT_OR_NOT, INVITE_SENT_OR_NOT}, null, null, null, null,CONTACT_NAME + " ASC");

        // moveToFirst is false for an empty table, which skips the do-while so it never reads a
        // missing row.
        if(cursor.moveToFirst()) {

            do {
                // The object is filled through setters in the same column order as the projection
                // above.
                GetMobileNumber contacts = new GetMobileNumber();
                contacts.setContact_id(Integer.parseInt(cursor.getString(0)));
                contacts.setContactName(cursor.getString(1));
                contacts.setMobileNumber(cursor.getString(2));
                contacts.setSentOrNot(Integer.parseInt(cursor.getString(3)));
                contacts.setInviteSentOrNot(Integer.parseInt(cursor.getString(4)));

                contactList.add(contacts);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return contactList;
    }

    //Getting all registered Contacts
    public List<GetMobileNumber> getAllRegisteredContacts(){
        List<GetMobileNumber> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Registered contacts are returned sorted by name, ascending and case-sensitive.
        Cursor cursor = db.query(TABLE_REGISTERED_CONTACTS,new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_NUMBER, IN_THE_GROUP_OF, INVITE_SENT_OR_NOT}, null, null, null, null, CONTACT_NAME + " ASC");
        if(cursor.moveToFirst()) {

            do {
                GetMobileNumber contacts = new GetMobileNumber();
                contacts.setContact_id(Integer.parseInt(cursor.getString(0)));
                contacts.setContactName(cursor.getString(1));
                contacts.setMobileNumber(cursor.getString(2));
                contacts.setInTheGroupOf(cursor.getString(3));
                contacts.setInviteSentOrNot(Integer.parseInt(cursor.getString(4)));
                contactList.add(contacts);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return contactList;
    }

    //Getting all Contacts in my Group
    public List<GetMobileNumber> getAllMyGroupContacts(){
        List<GetMobileNumber> contactList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns the whole group ordered by name, with the points kept as strings.
        Cursor cursor = db.query(TABLE_MY_GROUP,new String[] { CONTACT_ID, CONTACT_NAME, CONTACT_NUMBER, POINTS_EARNED}, null, null, null, null,CONTACT_NAME + " ASC");
        if(cursor.moveToFirst()) {

            do {
                GetMobileNumber contacts = new GetMobileNumber();
                contacts.setContact_id(Integer.parseInt(cursor.getString(0)));
                contacts.setContactName(cursor.getString(1));
                contacts.setMobileNumber(cursor.getString(2));
                contacts.setPointsEarned(cursor.getString(3));
                contactList.add(contacts);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return contactList;
    }

    //Getting all Shares
    public List<GetShares> getAllShares(){
        List<GetShares> shareList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Ordering by the local rowid in descending order puts the most recently inserted share
        // first.
        Cursor cursor = db.query(TABLE_SHARES,new String[] { SHARE_ID, SHARE_ID_FROM_SERVER, SHARE_TYPE, SHARE_MESSAGE, SHARE_LINK, TOTAL_COUNT, REMAINING_COUNT, READ_OR_NOT, SHARE_STATUS, PER_READ, PER_SHARE,  EARNED}, null, null, null, null,SHARE_ID + " DESC");
        if(cursor.moveToFirst()) {
            do {
                // Uses the same column-index mapping as getSingleShares, so the two must change
                // together.
                GetShares shares = new GetShares(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), Integer.parseInt(cursor.getString(7)),Integer.parseInt(cursor.getString(8)), cursor.getString(9), cursor.getString(10), cursor.getString(11));

                shareList.add(shares);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return shareList;
    }

    //Delete contact from my group
    public void deleteSingleMyGroupContact(String mobileNumber){
        SQLiteDatabase db = this.getWritableDatabase();
        // The number is UNIQUE in my_group, so this removes at most one row. An unknown number
        // deletes nothing and raises no error.
        db.delete(TABLE_MY_GROUP, CONTACT_NUMBER + " = ?",
                new String[] { String.valueOf(mobileNumber) });
        db.close();
    }

    public List<GetShares> getAllMyShares(String shareId){
        List<GetShares> shareList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // In db.query the seventh argument is orderBy and the eighth is limit. That makes the
        // result every row for this share id, sorted by contact name, with no cap.
        Cursor cursor = db.query(TABLE_MY_SHARES,new String[] { MY_SHARE_ID, SHARE_ID_FROM_SERVER, CONTACT_NAME, CONTACT_NUMBER, SHARE_RESULT}, SHARE_ID_FROM_SERVER + "=?",
                new String[] { String.valueOf(shareId) }, null, null,CONTACT_NAME + " ASC", null);
        if(cursor.moveToFirst()) {
            do {
                GetShares shares = new GetShares();
                shares.setShare_id(Integer.parseInt(cursor.getString(0)));
                shares.setShareIdFromServer(cursor.getString(1));
                shares.setContactName(cursor.getString(2));
                shares.setContactNumber(cursor.getString(3));
                // A NULL share_result would make parseInt throw NumberFormatException here.
                shares.setShareResult(Integer.parseInt(cursor.getString(4)));

                shareList.add(shares);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return shareList;
    }

    public List<GetRedeem> getAllRedeem(){
        List<GetRedeem> redeemList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Server ids stored as numeric text take INTEGER affinity and sort as numbers, so in
        // descending order 10 comes before 9.
        Cursor cursor = db.query(TABLE_REDEEM,new String[] { REDEEM_ID, REDEEM_ID_FROM_SERVER, REDEEM_NAME, REDEEM_DATA, REDEEM_AMOUNT}, null, null, null, null,REDEEM_ID_FROM_SERVER + " DESC");

        if(cursor.moveToFirst()){
            do{
                GetRedeem redeem = new GetRedeem();
                redeem.setRedeem_id(Integer.parseInt(cursor.getString(0)));
                // The server id is read back with getString, so an integer stored under INTEGER
                // affinity reaches the object as its decimal text.
                redeem.setRedeem_id_from_server(cursor.getString(1));
                redeem.setRedeemName(cursor.getString(2));
                redeem.setRedeemData(cursor.getString(3));
                redeem.setRedeemAmount(cursor.getString(4));
                redeemList.add(redeem);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return redeemList;
    }

    public List<GetVouchers> getAllVouchers(){
        List<GetVouchers> voucherList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // Sorting by the local id in descending order lists the most recently added vouchers
        // first.
        Cursor cursor = db.query(TABLE_VOUCHERS,new String[] { VOUCHER_ID, VOUCHER_NAME, VOUCHER_CODE, VOUCHER_PIN, VOUCHER_AMOUNT, VOUCHER_FROM, VOUCHER_TO}, null, null, null, null,VOUCHER_ID + " DESC");

        if(cursor.moveToFirst()){
            do{
                GetVouchers vouchers = new GetVouchers();
                // Only the id is parsed; code, PIN, amount and the from and to fields stay as
                // stored text.
                vouchers.setVoucher_id(Integer.parseInt(cursor.getString(0)));
                vouchers.setVoucherName(cursor.getString(1));
                vouchers.setVoucherCode(cursor.getString(2));
                vouchers.setVoucherPin(cursor.getString(3));
                vouchers.setVoucherAmount(cursor.getString(4));
                vouchers.setVoucherFrom(cursor.getString(5));
                vouchers.setVoucherTo(cursor.getString(6));
                voucherList.add(vouchers);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return voucherList;
    }
}
