package geso.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import geso.info.MainInfo;

import java.io.File;

/*
 * SQLite helper that opens or creates the local sales database in the app's private storage,
 * checks its version and builds its tables.
 */
public class ODBH extends SQLiteOpenHelper {
    public static final String VERSION = "VERSION";
    public static final String NPP = "NPP";
    public static final String KHACHHANG = "KHACHHANG";
    public static final String KHACHHANG_TUYENBANHANG = "KHACHHANG_TUYENBANHANG";
    public static final String SANPHAM = "SANPHAM";
    public static final String CTKM = "CTKM";
    public static final String CTKM_DKKM = "CTKM_DKKM";
    public static final String CTKM_TRAKM = "CTKM_TRAKM";
    public static final String DKKM = "DKKM";
    public static final String DKKM_SP = "DKKM_SP";
    public static final String TKM = "TKM";
    public static final String TKM_SP = "TKM_SP";
    public static final String U_LOG = "U_LOG";
    public static final String U_DONHANG = "U_DONHANG";
    public static final String U_DONHANG_SP = "U_DONHANG_SP";
    public static final String U_DONHANG_CTKM_TRAKM = "U_DONHANG_CTKM_TRAKM";
    public static final String DDKD = "DDKD";
    public static final String TUYENBANHANG = "TUYENBANHANG";
    public static final String KHONPP = "KHONPP";
    public static final String U_KHACHHANG_KHO = "U_KHACHHANG_KHO";
    public static final String U_KHACHHANG_ANH = "U_KHACHHANG_ANH";
    public static final String U_AUDITDOPHU = "U_AUDITDOPHU";
    public static final String U_AUDITKHACHHANG = "U_AUDITKHACHHANG";
    public static final String CTTB = "CTTB";
    public static final String CTTB_KH = "CTTB_KHACHHANG";
    public static final String CTTB_SP = "CTTB_SP";
    public static final String TICHLUYTHANG_DAUKY = "TICHLUYTHANG_DAUKY";
    public static final String TICHLUYQUY_DAUKY = "TICHLUYQUY_DAUKY";
    public static final String DUYETBANDUNGGIA = "DUYETBANDUNGGIA";
    public static final String DUYETBANDUNGGIA_KHACHHANG = "DUYETBANDUNGGIA_KHACHHANG";
    public static final String TIEUCHITHUONGTL = "TIEUCHITHUONGTL";
    public static final String TIEUCHITHUONGTL_LOAINPP = "TIEUCHITHUONGTL_LOAINPP";
    public static final String TIEUCHITHUONGTL_TIEUCHI = "TIEUCHITHUONGTL_TIEUCHI";
    public static final String U_DUYETTRAKHUYENMAI_DONHANG = "U_DUYETTRAKHUYENMAI_DONHANG";
    public static final String U_DONHANG_CHIETKHAUBOSUNG = "U_DONHANG_CHIETKHAUBOSUNG";
    public static MainInfo info;
    public static final String DATA_DIRECTORY = "";
    public static final String DB_FILE_NAME = "SalesUpTraphaco.db3";
    public static final String NAMESPACE = "http://tempuri.org/";
    Context context;
    SQLiteDatabase mDatabase = null;
    public String errorMessage = "";

    public ODBH(Context context) {
        // Passes a null name and version 1 to the base helper, so the helper's own onCreate and
        // onUpgrade path is not used for the sales file. All work goes through mDatabase, which is
        // opened directly below.
        super(context, null, null, 1);
        this.context = context;
        try {
            String url = getDatabaseFilePath(context);
            // CREATE_IF_NECESSARY opens an existing file or makes an empty one. Tables are not
            // created at this point; that happens in createTableIfNotExists.
            mDatabase = SQLiteDatabase.openDatabase(url, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            if (!mDatabase.isOpen()) {
                mDatabase = context.openOrCreateDatabase(url, SQLiteDatabase.OPEN_READWRITE, null);
                createVersionTableIfNotExists(mDatabase);
                InsertData(VERSION, new String[]{"verNo", "ngay", "diengiai"}, new String[]{"2", "2017-08-14", "Đăng nhập 2 đối tác offline"});
                Log.d("ODBH.Contructor", "openOrCreateDatabase");
            }
            // Runs on every construction. Because each statement is CREATE TABLE IF NOT EXISTS,
            // repeated calls leave existing tables and rows alone.
            createTableIfNotExists(mDatabase);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ODBH.Contructor", "Exception Message = " + e.getMessage());
        }
    }

    /**
     * Opens the same file as the one-argument constructor but also checks the schema version. If
     * the highest verNo in VERSION is anything but 2, or the table gives no row, it records
     * version 2 and drops all tables before they are rebuilt, so all local data in that file is
     * lost. The isUpdate value itself is never read; choosing this overload is what turns the
     * check on.
     */
    public ODBH(Context context, boolean isUpdate) {
        super(context, null, null, 1);
        this.context = context;
        try {
            boolean needUpdateData = false;
            String url = getDatabaseFilePath(context);
            mDatabase = SQLiteDatabase.openDatabase(url, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            if (!mDatabase.isOpen()) {
                mDatabase = context.openOrCreateDatabase(url, SQLiteDatabase.OPEN_READWRITE, null);
                createVersionTableIfNotExists(mDatabase);
                InsertData(VERSION, new String[]{"verNo", "ngay", "diengiai"}, new String[]{"2", "2017-08-14", "Đăng nhập 2 đối tác offline"});
            } else {
                Log.d("ODBH.Contructor", "Check version ");
                createVersionTableIfNotExists(mDatabase);
                // max() over VERSION returns the highest recorded version, so older rows left in
                // the table do not matter. VERSION is created just above, so this query does not
                // fail on a new file.
                String query = "select max(verNo) as verNo from  " + VERSION + " ";
                Cursor cursor = getAllDataFromQuery(query);
                if (cursor != null && cursor.moveToFirst()) {
                    int verNo = cursor.getInt(0);
                    Log.d("ODBH.Contructor", "verNo version = " + verNo);
                    // The 2 here must match the verNo written at the other VERSION inserts. If the
                    // number is raised in only one place, every open counts as outdated and wipes
                    // the tables again.
                    if (verNo == 2) {
                        needUpdateData = false;
                    } else {
                        needUpdateData = true;
                    }
                } else {
                    needUpdateData = true;
                }

                // An outdated schema version: record the current one and drop all tables so they are rebuilt
                if (needUpdateData == true) {
                    Log.d("ODBH.Contructor", "DELETE Check version ");
                    // The new version row is written before dropAllTable. The
                    // createTableIfNotExists call after the else branch then rebuilds every table,
                    // including VERSION if it was dropped.
                    InsertData(VERSION, new String[]{"verNo", "ngay", "diengiai"}, new String[]{"2", "2017-08-14", "Đăng nhập 2 đối tác offline"});
                    dropAllTable(mDatabase);
                }
            }
            createTableIfNotExists(mDatabase);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ODBH.Contructor", "Exception Message = " + e.getMessage());
        }
    }

    /**
     * Resolves the file under the app's private databases folder and creates that folder first,
     * because opening with CREATE_IF_NECESSARY creates the file but not missing parent
     * directories. The mkdirs result is not checked, so a failure only shows up when the open
     * throws.
     */
    private static String getDatabaseFilePath(Context context) {
        File dbFile = context.getDatabasePath(DB_FILE_NAME);
        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return dbFile.getPath();
    }

    /**
     * Separate from createTableIfNotExists so VERSION exists before the version query runs. It
     * uses the same definition as the first statement in createTableIfNotExists; keep the two in
     * step.
     */
    private void createVersionTableIfNotExists(SQLiteDatabase mDatabase) {
        try {

            String query = " CREATE TABLE IF NOT EXISTS " + VERSION + " ( " + "verNo int , ngay text , diengiai text " + " ) ";
            mDatabase.execSQL(query);

        } catch (Exception ex) {
            Log.d("ODBH.createTableIfNotExists", "Exception Message = " + ex.getMessage());
        }
    }

    /**
     * Creates every table the app uses. IF NOT EXISTS never changes an existing table, so a new or
     * changed column only reaches devices that already have the file if the version check drops
     * the tables first. All statements share one try block, so the first failing statement skips
     * every table after it and the error is only logged.
     */
    private void createTableIfNotExists(SQLiteDatabase mDatabase) {
        try {
            // Repeats the VERSION definition so a plain rebuild also restores the table after it
            // has been dropped.
            String query = " CREATE TABLE IF NOT EXISTS " + VERSION + " ( " + "verNo int , ngay text , diengiai text " + " ) ";
            mDatabase.execSQL(query);

            // Every table starts with DANGNHAP, so rows from different logins can live in the same
            // file; queries are expected to filter on it.
            query = " CREATE TABLE IF NOT EXISTS " + NPP + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    " TEN TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + DDKD + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "NPP_FK TEXT, " +
                    "NGAY TEXT, " +
                    " MATKHAU TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + TUYENBANHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "NPP_FK TEXT , " +
                    "PK_SEQ TEXT, " +
                    "DIENGIAI TEXT, " +
                    " NGAYID INTEGER " +
                    " ) ";
            mDatabase.execSQL(query);

            // LAT and LON default to 0, so a customer with no captured position reads as 0,0
            // rather than NULL. The EDIT_* and DADONGBO flags also start at 0 for new rows.
            query = " CREATE TABLE IF NOT EXISTS " + KHACHHANG + " ( " +
                    "DANGNHAP TEXT , " +
                    "NPP_FK TEXT, " +
                    "KHONGKYHOPDONG TEXT, " +
                    "TANSO TEXT, " +
                    "XUATKHAU TEXT, " +
                    "THANHTOAN TEXT, " +
                    "loaiNPP TEXT, " +
                    "TINHCHIETKHAU TEXT, " +
                    "PK_SEQ TEXT, " +
                    "TEN TEXT, " +
                    "DIACHI TEXT, " +
                    "DIENTHOAI TEXT, " +
                    "LAT REAL DEFAULT 0, " +
                    "LON REAL DEFAULT 0, " +
                    "TRANGTHAI TEXT, " +
                    "DACHUPANH INT, " +
                    "ANHCHUP TEXT, " +
                    "SERVERID TEXT, " +
                    "UID INT, " +
                    "EDITED INT DEFAULT 0, " +
                    "EDIT_TT INT DEFAULT 0, " +
                    "EDIT_TUYEN INT DEFAULT 0, " +
                    "EDIT_ANH INT DEFAULT 0, " +
                    "DADONGBO INT DEFAULT 0) ";
            mDatabase.execSQL(query);

            // Link table between customers and routes. It keeps both the server key (SERVERKHID)
            // and the local key (UKHID) of the customer, and DELETED marks a removal instead of
            // removing the row.
            query = " CREATE TABLE IF NOT EXISTS " + KHACHHANG_TUYENBANHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    "TBH_FK TEXT, " +
                    "TANSO TEXT, STT INT, " +
                    "SERVERKHID TEXT, " +
                    "UKHID INT, " +
                    "EDITED INT DEFAULT 0, " +
                    "DELETED INT DEFAULT 0, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            // Keys and several amounts such as VAT and TIENSAUVAT are TEXT, while prices and stock
            // are REAL. Sorting or comparing the TEXT columns works on strings, not numbers.
            query = " CREATE TABLE IF NOT EXISTS " + SANPHAM + " ( " +
                    "DANGNHAP TEXT, " +
                    " AVAIKM REAL ," +
                    "NPP_FK TEXT," +
                    "VAT TEXT," +
                    "NHOMSP TEXT," +
                    "TIENSAUVAT TEXT, " +
                    "PK_SEQ TEXT, " +
                    "MA TEXT, " +
                    "TEN TEXT, " +
                    "DVDL_FK TEXT, " +
                    "DONVI TEXT, " +
                    "DONGIA REAL, " +
                    "HIENHUU REAL, " +
                    "SOLUONG1 REAL, " +
                    " SOLUONG2 REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + KHONPP + " ( " +
                    "DANGNHAP TEXT, " +
                    "KHO_FK TEXT, " +
                    "SANPHAM_FK TEXT, " +
                    "KBH_FK TEXT, " +
                    "SOLUONG REAL, " +
                    "BOOKED REAL, " +
                    " AVAILABLE REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            //CTKHUYENMAI
            query = " CREATE TABLE IF NOT EXISTS " + CTKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "SCHEME TEXT, " +
                    "DIENGIAI TEXT, " +
                    "TUNGAY TEXT, " +
                    "DENNGAY TEXT, " +
                    "LOAICT INT, " +
                    "NGANSACH REAL, " +
                    " KHO_FK TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + CTKM_DKKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "CTKHUYENMAI_FK TEXT, " +
                    "DKKHUYENMAI_FK TEXT, " +
                    "PHEPTOAN INT, " +
                    " THUTU INT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + CTKM_TRAKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "CTKHUYENMAI_FK TEXT, " +
                    "TRAKHUYENMAI_FK TEXT, " +
                    "PHEPTOAN INT, " +
                    " THUTU INT " +
                    " ) ";
            mDatabase.execSQL(query);

            //DIEUKIENKHUYENMAI
            query = " CREATE TABLE IF NOT EXISTS " + DKKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "DIENGIAI TEXT, " +
                    "TONGLUONG REAL, " +
                    "TONGTIEN REAL, " +
                    "LOAI INT, " +
                    " ISTHUNG INT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + DKKM_SP + " ( " +
                    "DANGNHAP TEXT, " +
                    "DIEUKIENKHUYENMAI_FK TEXT, " +
                    "SANPHAM_FK TEXT, " +
                    "SOLUONG REAL, " +
                    " SOTIEN REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            //TRAKHUYENMAI
            query = " CREATE TABLE IF NOT EXISTS " + TKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "DIENGIAI TEXT, " +
                    "TONGLUONG REAL, " +
                    "TONGTIEN REAL, " +
                    "CHIETKHAU REAL, " +
                    "LOAI INT, " +
                    " HINHTHUC INT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + TKM_SP + " ( " +
                    "DANGNHAP TEXT, " +
                    "TRAKHUYENMAI_FK TEXT, " +
                    "SANPHAM_FK TEXT, " +
                    " SOLUONG REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            //CHUONG TRINH TRUNG BAY
            query = " CREATE TABLE IF NOT EXISTS " + CTTB + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "SCHEME TEXT, " +
                    "DIENGIAI TEXT, " +
                    " NGAYTRUNGBAY TEXT ," +
                    " NGAYKETTHUCTB TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + CTTB_KH + " ( " +
                    "DANGNHAP TEXT, " +
                    "CTTB_FK TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    "TEN TEXT, " +
                    " DIACHI TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + CTTB_SP + " ( " +
                    "DANGNHAP TEXT, " +
                    "CTTB_FK TEXT, " +
                    "SP_FK TEXT, " +
                    " TEN TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + TICHLUYTHANG_DAUKY + " ( " +
                    "DANGNHAP TEXT," +
                    "KHACHHANG_FK TEXT," +
                    "THANG INT, " +
                    " NAM INT, " +
                    " TONGDOANHSO REAL, " +
                    " TONGTHUCTHU REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + TICHLUYQUY_DAUKY + " ( " +
                    "DANGNHAP TEXT," +
                    "KHACHHANG_FK TEXT," +
                    "QUY INT, " +
                    " NAM INT, " +
                    " TONGDOANHSO REAL, " +
                    " TONGTHUCTHU REAL, " +
                    "dsnhomXANH REAL, " +
                    "dsnhomHHBG REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + DUYETBANDUNGGIA + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "THANG TEXT, " +
                    "NAM TEXT, " +
                    " QUY INT, " +
                    " LOAICT INT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + DUYETBANDUNGGIA_KHACHHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "DUYET_FK TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    " NPP_FK TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + TIEUCHITHUONGTL + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "THANG TEXT, " +
                    "NAM TEXT, " +
                    "SCHEME TEXT, " +
                    "DIENGIAI TEXT, " +
                    "QUY INT, " +
                    " LOAICT INT " +
                    " ) ";
            mDatabase.execSQL(query);

            // TUMUC and DENMUC give a lower and upper bound for each reward tier. No rule in the
            // schema stops tiers from overlapping.
            query = " CREATE TABLE IF NOT EXISTS " + TIEUCHITHUONGTL_TIEUCHI + " ( " +
                    "DANGNHAP TEXT, " +
                    "THUONGTL_FK TEXT, " +
                    "nhomsanpham_fk TEXT, " +
                    "TUMUC REAL, " +
                    "DENMUC REAL, " +
                    "CHIETKHAU REAL, " +
                    " CHIETKHAU_KHLE REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + TIEUCHITHUONGTL_LOAINPP + " ( " +
                    "DANGNHAP TEXT, " +
                    "LOAINPP INT, " +
                    " THUONGTL_FK TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            // Tables with the U_ prefix have PK_SEQ as INTEGER PRIMARY KEY, which SQLite treats as
            // the rowid. Inserting without a PK_SEQ assigns the next number automatically, so
            // local IDs are unique per table and are not server IDs.
            query = " CREATE TABLE IF NOT EXISTS " + U_LOG + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "TABLENAME TEXT, " +
                    "ID TEXT, " +
                    "RESULT INT, " +
                    "TITLE TEXT, " +
                    "MESSAGE TEXT, " +
                    " NGAYGIO TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            // Local order header. PK_SEQ is generated locally; U_DONHANG_SP and the other order
            // child tables refer to it through DONHANG_FK, which is stored as TEXT, so joins
            // compare a number with text.
            query = " CREATE TABLE IF NOT EXISTS " + U_DONHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "NPP_FK TEXT , " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "NGAYNHAP TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    "CHIETKHAU REAL, " +
                    "TONGGIATRI REAL, " +
                    "VAT REAL, " +
                    "TRANGTHAI INT DEFAULT 0, " +
                    "DADONGBO INT DEFAULT 0," +
                    "GHICHU TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_DONHANG_SP + " ( " +
                    "DANGNHAP TEXT, " +
                    "DONHANG_FK TEXT, " +
                    "SANPHAM_FK TEXT, " +
                    "SOLUONG REAL, " +
                    "DONGIA REAL, " +
                    "KHO_FK TEXT, " +
                    "CHIETKHAU REAL, " +
                    "THUEVAT REAL, " +
                    "THANHTIEN REAL, " +
                    " TIENVAT REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_DONHANG_CTKM_TRAKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "DONHANG_FK TEXT, " +
                    "CTKM_FK TEXT, " +
                    "TRAKM_FK TEXT, " +
                    "SOXUAT INT, " +
                    "TONGGIATRI REAL, " +
                    "SANPHAM_FK TEXT, " +
                    "SPMA TEXT, " +
                    " SOLUONG REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_KHACHHANG_KHO + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "NGAY TEXT, " +
                    "KH_FK TEXT, " +
                    "SPIDS TEXT, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_KHACHHANG_ANH + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "KH_FK TEXT, " +
                    "NGAY TEXT, " +
                    "ANHCHUP TEXT, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_AUDITDOPHU + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "NGAY TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    "SPIDS TEXT, " +
                    "GHICHU TEXT, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            // F1, F2 and F3 are free TEXT columns. Nothing in the schema restricts what they hold.
            query = " CREATE TABLE IF NOT EXISTS " + U_AUDITKHACHHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "CTTB_FK TEXT, " +
                    "THANG TEXT, " +
                    "NAM TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    "SPIDS TEXT, " +
                    "GHICHU TEXT, " +
                    "VITRI TEXT, " +
                    "DANHANTHUONG TEXT, " +
                    "F1 TEXT, " +
                    "F2 TEXT, " +
                    "F3 TEXT, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_DUYETTRAKHUYENMAI_DONHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "DUYETKM_FK TEXT, " +
                    "KHACHHANG_FK TEXT, " +
                    "DONHANG_FK TEXT, " +
                    "THANHTOAN REAL, " +
                    "TICHLUYQUY INT, " +
                    "DIENGIAI TEXT, " +
                    "PTTHUE REAL, " +
                    " PDA INT " +
                    " ) ";
            mDatabase.execSQL(query);

            query = " CREATE TABLE IF NOT EXISTS " + U_DONHANG_CHIETKHAUBOSUNG + " ( " +
                    "DANGNHAP TEXT, " +
                    "DONHANG_FK TEXT, " +
                    "THANHTIEN REAL, " +
                    "CHIETKHAU REAL, " +
                    "MALOAI TEXT, " +
                    " PTVAT REAL " +
                    " ) ";
            mDatabase.execSQL(query);
        } catch (Exception ex) {
            Log.d("ODBH.createTableIfNotExists", "Exception Message = " + ex.getMessage());
        }
    }
}
