/*
 * Keeps a local SQLite copy of sales data for offline work and moves it to and from a SOAP
 * service. Each instance opens the same database file, creates any tables that are absent, and
 * hands out that one connection through the readable and writable getters. Download methods call
 * one service method with the salesperson id, delete the current login's rows in one table,
 * recreate that table if no rows remain, and insert the returned rows stamped with the login name.
 * Upload methods read rows still flagged as unsynced, send them, and on a success reply mark,
 * delete or re-key them and append results to U_LOG. The static info field carries the session
 * (service address, ids, login) between these static methods, so it has to be set before any of
 * them reads it.
 */
package geso.db;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import geso.activity.ChupAnhKhachHangActivity;
import geso.activity.RootActivity;
import geso.activity.SanPhamHetTonActivity;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DonhangList;
import geso.model.KhachHang;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.NhaPhanPhoi;
import geso.model.SanPham;
import geso.model.Sanpham2;
import geso.model.Save;
import geso.model.TichLuy;
import geso.model.Tuyenbanhang;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/*
 * SQLite helper that opens or creates the local sales database in the app's private storage,
 * checks its version and builds its tables.
 */
//OFFLINE DATABASE HELPER
public class ODBH extends SQLiteOpenHelper {
    /**
     * Table names used by the schema builder. The drop list, the download deletes and many queries
     * spell the same names as literals, so renaming a table means changing both the constant and
     * those literals.
     */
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
    /**
     * Its value is CTTB_KHACHHANG, not CTTB_KH, and that value is the table name the download and
     * the drop list use.
     */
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
    /**
     * Session data shared across the static methods. Each download entry point overwrites it with
     * its argument. DongBoLen_KhachHang, AuditDoPhu_DongBoLen, AuditKhachHang_DongBoLen,
     * DongBoLen_KhoKhachHang and DongBoLen_DonHang read the service address, login and ids from it
     * without receiving them, so it must already be set when they run.
     */
    public static MainInfo info;
    public static final String DATA_DIRECTORY = "";
    /**
     * Name passed to getDatabasePath, so the file sits in the app's private databases folder and
     * every ODBH instance opens the same file.
     */
    public static final String DB_FILE_NAME = "SalesUpTraphaco.db3";
    /**
     * SOAP namespace for requests; the methods below write the same text literally rather than
     * reading this constant.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    Context context;
    /**
     * The one connection each instance works on. getWritableDatabase and getReadableDatabase
     * return it, so the base helper's own database is never opened through them.
     */
    SQLiteDatabase mDatabase = null;
    /**
     * Holds the message and SQL of the last statement that failed in either UpdateData overload.
     * Successful calls leave it unchanged, so read it only after clearErrorMessage followed by the
     * single call you care about.
     */
    public String errorMessage = "";

    /**
     * Opens the database file, creating it if needed, and adds any tables that do not yet exist,
     * without looking at the stored schema version; every sync and lookup method uses this form.
     * Any exception is logged and swallowed, so a failed open leaves mDatabase null. Methods that
     * check mDatabase, such as DangNhap and chonNPP, then return their error result or an empty
     * result.
     */
    public ODBH(Context context) {
        super(context, null, null, 1);
        this.context = context;
        try {
            String url = getDatabaseFilePath(context);
            mDatabase = SQLiteDatabase.openDatabase(url, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            // This branch runs only when the handle from openDatabase reports itself closed. It
            // reopens the file by path and seeds VERSION so later version checks read version 2.
            if (!mDatabase.isOpen()) {
                mDatabase = context.openOrCreateDatabase(url, SQLiteDatabase.OPEN_READWRITE, null);
                createVersionTableIfNotExists(mDatabase);
                // The literal 2 written here must match the comparison in the two-argument
                // constructor and the two other version inserts. If they differ, every run of the
                // checking constructor drops and rebuilds all tables.
                InsertData(VERSION, new String[]{"verNo", "ngay", "diengiai"}, new String[]{"2", "2017-08-14", "Đăng nhập 2 đối tác offline"});
                Log.d("ODBH.Contructor", "openOrCreateDatabase");
            }
            // Runs on every construction. Each statement is CREATE TABLE IF NOT EXISTS, so
            // existing tables are untouched and only tables that were dropped or never created
            // appear, empty.
            createTableIfNotExists(mDatabase);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ODBH.Contructor", "Exception Message = " + e.getMessage());
        }
    }

    /**
     * Opens the same file as the single-argument constructor and also checks the schema version.
     * When the highest verNo is not 2, or no row can be read, it records version 2 and drops every
     * data table; createTableIfNotExists then rebuilds them empty, which also discards rows not
     * yet uploaded. configODBH is the caller that uses this overload.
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
                // VERSION is created first so the max query below cannot fail on a fresh file. On
                // an empty table, max returns a single row holding NULL, so the cursor still moves
                // to a first row.
                createVersionTableIfNotExists(mDatabase);
                String query = "select max(verNo) as verNo from  " + VERSION + " ";
                Cursor cursor = getAllDataFromQuery(query);
                // Example: rows with verNo 1 and 2 give 2, so nothing changes. A file whose only
                // row has verNo 1 gives 1, and all data tables are dropped and rebuilt.
                if (cursor != null && cursor.moveToFirst()) {
                    int verNo = cursor.getInt(0);
                    Log.d("ODBH.Contructor", "verNo version = " + verNo);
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
                    // The version row is written before the drop, and dropAllTable leaves VERSION
                    // alone. Even if some drop fails, the next start therefore reads 2 and does
                    // not drop again.
                    InsertData(VERSION, new String[]{"verNo", "ngay", "diengiai"}, new String[]{"2", "2017-08-14", "Đăng nhập 2 đối tác offline"});
                    dropAllTable(mDatabase);
                }
            }
            // Rebuilds whatever dropAllTable removed, using the current column definitions.
            createTableIfNotExists(mDatabase);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ODBH.Contructor", "Exception Message = " + e.getMessage());
        }
    }

    /**
     * Resolves the file under the app's database folder and creates that folder if it is absent.
     * Opening by full path creates a file that does not exist yet, but not its parent directories.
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
     * Only VERSION is created here so the version check can run before the rest of the schema
     * exists. If this fails, the version query that follows returns null, and the stored version
     * is treated as outdated.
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
     * Creates every table with IF NOT EXISTS inside one try block, so a CREATE that throws also
     * stops every CREATE after it, and the error is only logged. Every table begins with DANGNHAP,
     * the login name each download stamps on its rows. This lets several logins share the file
     * while each refresh deletes only its own rows.
     */
    private void createTableIfNotExists(SQLiteDatabase mDatabase) {
        try {
            // VERSION is repeated here because onCreate and the recreate helpers call only this
            // method, and this way they also restore it.
            String query = " CREATE TABLE IF NOT EXISTS " + VERSION + " ( " + "verNo int , ngay text , diengiai text " + " ) ";
            mDatabase.execSQL(query);

            // Filled from info.nppList by DongBoXuong_NPP and read back per login by chonNPP.
            query = " CREATE TABLE IF NOT EXISTS " + NPP + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    " TEN TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            // One row per login, written by DongBoXuong_DDKD. MATKHAU holds the Model.md5 value of
            // the password, which DangNhap compares against the hash of what the user typed.
            query = " CREATE TABLE IF NOT EXISTS " + DDKD + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ TEXT, " +
                    "NPP_FK TEXT, " +
                    "NGAY TEXT, " +
                    " MATKHAU TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            // NGAYID receives String.valueOf(getNgayId()); SQLite's INTEGER affinity stores
            // numeric text as a number.
            query = " CREATE TABLE IF NOT EXISTS " + TUYENBANHANG + " ( " +
                    "DANGNHAP TEXT, " +
                    "NPP_FK TEXT , " +
                    "PK_SEQ TEXT, " +
                    "DIENGIAI TEXT, " +
                    " NGAYID INTEGER " +
                    " ) ";
            mDatabase.execSQL(query);

            // Customer rows carry three ids: PK_SEQ is the id other tables join on, UID is the id
            // at creation, and SERVERID is the id the server returned. EDITED together with
            // DADONGBO selects rows for upload, EDIT_ANH marks a pending profile photo, and rows
            // with EDITED or EDIT_ANH set survive the customer download.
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

            // UKHID keeps the customer id a link was created with, so a customer upload can move
            // its links to the server id. EDITED and DELETED are sent with each link, and DADONGBO
            // is set to 1 once the server accepts that route.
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

            // Prices and quantities arrive as strings. REAL affinity converts numeric text on
            // insert; text that is not numeric is stored as text.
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

            // Stock per KHO_FK, SANPHAM_FK and KBH_FK, replaced for the whole login by
            // DongBoXuong_KHONPP.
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

            // THUTU receives the service's THUTUDIEUKIEN field in DongBoXuong_CTKM_DKKM.
            query = " CREATE TABLE IF NOT EXISTS " + CTKM_DKKM + " ( " +
                    "DANGNHAP TEXT, " +
                    "CTKHUYENMAI_FK TEXT, " +
                    "DKKHUYENMAI_FK TEXT, " +
                    "PHEPTOAN INT, " +
                    " THUTU INT " +
                    " ) ";
            mDatabase.execSQL(query);

            // Filled by DongBoXuong_CTKM_TRAKM, whose THUTU comes straight from the service's
            // field of the same name.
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

            // SP_FK is filled from the service's SANPHAM_FK field through a raw INSERT … SELECT in
            // DongBoXuong_CTTB_SP.
            query = " CREATE TABLE IF NOT EXISTS " + CTTB_SP + " ( " +
                    "DANGNHAP TEXT, " +
                    "CTTB_FK TEXT, " +
                    "SP_FK TEXT, " +
                    " TEN TEXT " +
                    " ) ";
            mDatabase.execSQL(query);

            // Rows are keyed by KHACHHANG_FK, THANG and NAM and filled from lower-case service
            // fields by DongBoXuong_TICHLUYTHANG_DAUKY.
            query = " CREATE TABLE IF NOT EXISTS " + TICHLUYTHANG_DAUKY + " ( " +
                    "DANGNHAP TEXT," +
                    "KHACHHANG_FK TEXT," +
                    "THANG INT, " +
                    " NAM INT, " +
                    " TONGDOANHSO REAL, " +
                    " TONGTHUCTHU REAL " +
                    " ) ";
            mDatabase.execSQL(query);

            // Same shape as the table above, with QUY in place of THANG plus the two dsnhom
            // columns; filled by DongBoXuong_TICHLUYQUY_DAUKY.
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

            // THANG and NAM are TEXT here while QUY and LOAICT are INT. The download hands all of
            // them over as strings, and affinity converts the numeric ones.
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

            // nhomsanpham_fk keeps its lower-case spelling because the download uses that key.
            // SQLite matches column names without regard to case anyway.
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

            // PK_SEQ INTEGER PRIMARY KEY lets SQLite number log rows. NGAYGIO holds only the date
            // from getDateTime, which configODBH compares against to delete all entries except
            // today's.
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

            // SQLite assigns PK_SEQ as the local order id. DongBoLen_DonHang passes orders with
            // TRANGTHAI 2 to DeleteDonHang_Offline and uploads those with TRANGTHAI 0 and DADONGBO
            // 0.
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

            // Pending stock records for DongBoLen_KhoKhachHang. KH_FK is moved to the server id
            // when a locally created customer is accepted.
            query = " CREATE TABLE IF NOT EXISTS " + U_KHACHHANG_KHO + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "NGAY TEXT, " +
                    "KH_FK TEXT, " +
                    "SPIDS TEXT, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            // ANHCHUP is a file name resolved against external storage. Rows with DADONGBO 0 are
            // uploaded and removed once accepted, and KH_FK follows the customer's id change on
            // upload.
            query = " CREATE TABLE IF NOT EXISTS " + U_KHACHHANG_ANH + " ( " +
                    "DANGNHAP TEXT, " +
                    "PK_SEQ INTEGER PRIMARY KEY ASC, " +
                    "KH_FK TEXT, " +
                    "NGAY TEXT, " +
                    "ANHCHUP TEXT, " +
                    " DADONGBO INT DEFAULT 0 " +
                    " ) ";
            mDatabase.execSQL(query);

            // Rows with DADONGBO 0 are sent by DongBoLen_AuditDoPhu and deleted after an OK reply.
            // KHACHHANG_FK follows the customer's id change on upload.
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

            // F1, F2 and F3 hold picture file names. AuditKhachHang_DongBoLen loads these from
            // external storage and sends them as fileName_bentrai, fileName_chinhdien and
            // fileName_benphai.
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

            // The download deletes only rows with PDA = 0 and inserts new rows with PDA 0, so rows
            // carrying any other PDA value survive every refresh.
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

    public void clearErrorMessage() {
        this.errorMessage = "";
    }

    /**
     * Builds the schema on the given database. Every statement is IF NOT EXISTS, so it changes
     * nothing on an existing schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tu Dong Ham createTableIfNotExists nay se duoc chay khi that lan dau tien?
        this.createTableIfNotExists(db);
    }

    /**
     * Delegates to onCreate, which only adds tables that are absent. Existing tables keep their
     * columns, so column changes depend on the version check in the two-argument constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tu Dong Ham createTableIfNotExists nay se duoc chay khi oldVersion < newVersion?
        this.onCreate(db);
    }

    // The helper has no file name (its own database would be a throwaway one in memory), so both hand out the sales file.
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return this.mDatabase;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return this.mDatabase;
    }

    /**
     * Closes the base helper first and then the sales connection. The field keeps the closed
     * object, so an instance is finished once closed, and the static methods create a fresh one
     * for each task.
     */
    @Override
    public void close() {
        super.close();
        if(this.mDatabase != null) {
            this.mDatabase.close();
        }
    }

    /**
     * Alias of close, used by many of the static methods.
     */
    public void DBClose() {
        this.close();
    }

    /**
     * Drops each data table through UpdateData, which returns false instead of throwing, so one
     * failing drop does not stop the later ones. VERSION is not in the list, which keeps the
     * version row written just before.
     */
    private void dropAllTable(SQLiteDatabase db) {
        try {
            UpdateData("DROP TABLE IF EXISTS DDKD");
            UpdateData("DROP TABLE IF EXISTS NPP");
            UpdateData("DROP TABLE IF EXISTS TUYENBANHANG");
            UpdateData("DROP TABLE IF EXISTS KHACHHANG");
            UpdateData("DROP TABLE IF EXISTS KHACHHANG_TUYENBANHANG");
            UpdateData("DROP TABLE IF EXISTS SANPHAM");
            UpdateData("DROP TABLE IF EXISTS KHONPP");
            UpdateData("DROP TABLE IF EXISTS CTKM");
            UpdateData("DROP TABLE IF EXISTS CTKM_DKKM");
            UpdateData("DROP TABLE IF EXISTS CTKM_TRAKM");
            UpdateData("DROP TABLE IF EXISTS DKKM");
            UpdateData("DROP TABLE IF EXISTS DKKM_SP");
            UpdateData("DROP TABLE IF EXISTS TKM");
            UpdateData("DROP TABLE IF EXISTS TKM_SP");
            UpdateData("DROP TABLE IF EXISTS CTTB");
            UpdateData("DROP TABLE IF EXISTS CTTB_KHACHHANG");
            UpdateData("DROP TABLE IF EXISTS CTTB_SP");
            UpdateData("DROP TABLE IF EXISTS TICHLUYTHANG_DAUKY");
            UpdateData("DROP TABLE IF EXISTS TICHLUYQUY_DAUKY");

            UpdateData("DROP TABLE IF EXISTS DUYETBANDUNGGIA");
            UpdateData("DROP TABLE IF EXISTS DUYETBANDUNGGIA_KHACHHANG");
            UpdateData("DROP TABLE IF EXISTS TIEUCHITHUONGTL");
            UpdateData("DROP TABLE IF EXISTS TIEUCHITHUONGTL_TIEUCHI");
            UpdateData("DROP TABLE IF EXISTS TIEUCHITHUONGTL_LOAINPP");

            UpdateData("DROP TABLE IF EXISTS U_LOG");

            UpdateData("DROP TABLE IF EXISTS U_DONHANG");
            UpdateData("DROP TABLE IF EXISTS U_DONHANG_SP");
            UpdateData("DROP TABLE IF EXISTS U_DONHANG_CTKM_TRAKM");

            UpdateData("DROP TABLE IF EXISTS U_KHACHHANG_KHO");
            UpdateData("DROP TABLE IF EXISTS U_KHACHHANG_ANH");
            UpdateData("DROP TABLE IF EXISTS U_AUDITDOPHU");
            UpdateData("DROP TABLE IF EXISTS U_AUDITKHACHHANG");

            UpdateData("DROP TABLE IF EXISTS U_DUYETTRAKHUYENMAI_DONHANG");
            UpdateData("DROP TABLE IF EXISTS U_DONHANG_CHIETKHAUBOSUNG");
        } catch (Exception ex) {
            Log.d("ODBH.createTableIfNotExists", "Exception Message = " + ex.getMessage());
        }
    }

    /**
     * Transaction helpers on mDatabase: call beginTransaction, do the work, call commit, then
     * endTransaction; without commit, endTransaction rolls back everything since the begin. They
     * do not catch exceptions, so a closed or null connection throws to the caller.
     */
    public void beginTransaction() {
        this.mDatabase.beginTransaction();
    }

    public void endTransaction() {
        this.mDatabase.endTransaction();
    }

    /**
     * Only marks the open transaction successful; the actual commit happens in endTransaction. No
     * further statements should run between the two calls.
     */
    public void commit() {
        this.mDatabase.setTransactionSuccessful();
    }

    /**
     * True once the DROP ran, including when the table did not exist. False when mDatabase is null
     * or the statement threw.
     */
    public boolean dropTableIfExists(String tableName) {
        if(this.mDatabase != null) {
            return this.UpdateData("DROP TABLE IF EXISTS " + tableName);
        }
        return false;
    }

    /**
     * Drops a table only when it has no rows. If the count cannot be read, for instance because
     * the table does not exist, iCount stays 0 and DROP IF EXISTS still runs, so the result is
     * true. Example: 0 rows gives true; 5 rows gives false and the table stays.
     */
    public boolean dropTableIfEmpty(String tableName) {
        if(this.mDatabase != null) {
            String query = " SELECT COUNT(*) as NUM FROM " + tableName;
            Cursor c = getAllDataFromQuery(query);
            int iCount = 0;
            if(c != null && c.moveToFirst()) {
                try {
                    // The count is read as text and parsed; a value that does not parse counts as
                    // 0 and leads to a drop.
                    iCount = Integer.parseInt(c.getString(0));
                } catch(Exception ex) {
                    iCount = 0;
                }
            }
            if(c != null) {
                c.close();
            }
            if(iCount <= 0) {
                return this.dropTableIfExists(tableName);
            }
        }
        return false;
    }

    /**
     * Drops the table and runs the full schema builder. Because all other tables still exist, only
     * this one is recreated, empty and with its current columns.
     */
    public boolean recreateTableExists(String tableName) {
        if(this.mDatabase != null) {
            if(this.dropTableIfExists(tableName)) {
                createTableIfNotExists(this.mDatabase);
                return true;
            }
        }
        return false;
    }

    /**
     * Every download calls this right after deleting the login's rows. If no other login's rows
     * remain, the table is dropped and rebuilt from its current definition, so column changes take
     * effect without a version bump. If another login still has rows, the table keeps its old
     * shape.
     */
    public boolean recreateTableIfEmpty(String tableName) {
        if(this.mDatabase != null) {
            if(this.dropTableIfEmpty(tableName)) {
                createTableIfNotExists(this.mDatabase);
                return true;
            }
        }
        return false;
    }

    // Commoon Db Interface
    public void getAll(SQLiteDatabase db, String sTable) {
        // Debug helper that logs the first two columns of every row as "a - b" pairs joined by ",
        // ", cutting the final character off the trailing separator. A table with a single column
        // makes getString(1) throw, which is caught and logged.
        try {
            String str_Query = "SELECT  * FROM " + sTable;
            Cursor cursor = db.rawQuery(str_Query, null);
            final String divider = " - ";
            final String seperate = ", ";
            String sRow = "";
            if (cursor.moveToFirst()) {
                do {
                    String tmp = cursor.getString(0) + divider + cursor.getString(1);
                    sRow += tmp + seperate;
                }
                while (cursor.moveToNext());
            }
            if(sRow.trim().length() > 0) {
                sRow = sRow.substring(0, sRow.length()-1);
            }
            Log.d("Get ALL Table " + sTable, sRow + "");
        } catch (Exception ex) {
            Log.d("Exception " + sTable, ex.getMessage());
        }

    }

    /**
     * Appends sWhere as given, so callers pass a whole clause such as "WHERE PK_SEQ = 1" or an
     * empty string. Returns null if the query throws; otherwise the caller owns the cursor and
     * must close it.
     */
    public Cursor getAllData(String sTableName, String sWhere) {
        String str_Query = "";
        try {
            str_Query = "SELECT * FROM " + sTableName + " " + sWhere;
            Cursor c = this.mDatabase.rawQuery(str_Query, null);
            Log.d("Get ALL Table " + sTableName, str_Query);
            return c;
        } catch(Exception ex) {
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the query fails, so callers check for null before
     * moveToFirst. A non-null cursor belongs to the caller, who must close it.
     */
    public Cursor getAllDataFromQuery(String sQuery) {
        Cursor c = null;
        try {
            c = this.mDatabase.rawQuery(sQuery, null);
        } catch (Exception ex) {
            Log.d("ODBH.getAllDataFromQuery", "Exception Message = " + ex.getMessage());
        }
        return c;
    }

    /**
     * Pairs names with values by index. A value array shorter than the name array throws and
     * nothing is inserted; extra values in a longer one are ignored. SQLiteDatabase.insert reports
     * SQL errors by returning -1, and that result is not read.
     */
    public void InsertData(SQLiteDatabase db, String sTable, String[] list_Column_Name, String[] list_Column_Data) {
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list_Column_Name.length; i++) {
                cv.put(list_Column_Name[i], list_Column_Data[i]);
            }
            db.insert(sTable, null, cv);

            cv.clear();
        } catch (Exception ex) {
            Log.d("Exception Insert " + sTable, ex.getMessage());
        }
    }

    /**
     * Same pairing as the overload above, on mDatabase. The result is set to true as soon as
     * insert has been called. Since insert returns -1 rather than throwing on an SQL error, false
     * here comes only from exceptions such as a short value array or a null connection.
     */
    public boolean InsertData(String sTable, String[] list_Column_Name, String[] list_Column_Data) {
        boolean bResult = false;
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list_Column_Name.length; i++) {
                cv.put(list_Column_Name[i], list_Column_Data[i]);
            }
            this.mDatabase.insert(sTable, null, cv);
            bResult = true;

            cv.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Exception Insert ", "Exception Message = " + ex.getMessage());
        }
        return bResult;
    }

    /**
     * Runs any SQL through execSQL and returns whether it threw. Unlike UpdateData, it leaves
     * errorMessage untouched.
     */
    public boolean InsertData(String sSQL) {
        boolean bResult = false;
        try {
            this.mDatabase.execSQL(sSQL);
            bResult = true;
        } catch(Exception ex) {
            Log.d("Exception Insert " + sSQL, ex.getMessage());
        }
        return bResult;
    }

    /**
     * Updates every row whose key column equals the bound value; if the key repeats, more than one
     * row changes.
     */
    public void UpdateData(SQLiteDatabase db, String sTable, String sPrimaryKeyColumn, String sPrimaryKeyValue, String[] list_Column_Name, String[] list_Column_Data) {
        try {
            ContentValues cv = new ContentValues();
            for (int i = 0; i < list_Column_Name.length; i++) {
                cv.put(list_Column_Name[i], list_Column_Data[i]);
            }

            db.update(sTable, cv, sPrimaryKeyColumn + " = ?", new String[]{sPrimaryKeyValue});

            cv.clear();
        } catch (Exception ex) {
            Log.d("Exception Update " + sTable, ex.getMessage());
        }
    }

    /**
     * Main statement runner for the drops, deletes and log inserts. It never throws: it returns
     * false on failure and saves the message and SQL in errorMessage.
     */
    public boolean UpdateData(String sSQL) {
        boolean bResult = false;
        try {
            this.mDatabase.execSQL(sSQL);
            bResult = true;
        } catch (Exception ex) {
            this.errorMessage = "Exception Message: " + ex.getMessage() + "(" + sSQL + ")";
            Log.d("ODBH.UpdateData", "Exception Message: " + ex.getMessage() + "(" + sSQL + ")");
        }
        return bResult;
    }

    /**
     * Bound form used by the per-login deletes, so the login name goes in as an argument and needs
     * no quote escaping.
     */
    private boolean UpdateData(String sSQL, Object[] bindArgs) {
        boolean bResult = false;
        try {
            this.mDatabase.execSQL(sSQL, bindArgs);
            bResult = true;
        } catch (Exception ex) {
            this.errorMessage = "Exception Message: " + ex.getMessage() + "(" + sSQL + ")";
            Log.d("ODBH.UpdateData", "Exception Message: " + ex.getMessage() + "(" + sSQL + ")");
        }
        return bResult;
    }

    /**
     * Bound query form. Callers must handle a null result on failure and close the cursor they
     * receive.
     */
    private Cursor getAllDataFromQuery(String sQuery, String[] selectionArgs) {
        Cursor c = null;
        try {
            c = this.mDatabase.rawQuery(sQuery, selectionArgs);
        } catch (Exception ex) {
            Log.d("ODBH.getAllDataFromQuery", "Exception Message = " + ex.getMessage());
        }
        return c;
    }

    /**
     * An empty where clause deletes all rows of the table.
     */
    public void DeleteAll(SQLiteDatabase db, String sTable) {
        try {
            db.delete(sTable, "", null);
        } catch (Exception ex) {
            Log.d("Exception DeleteAll " + sTable, ex.getMessage());
        }
    }

    public void Delete(SQLiteDatabase db, String sTable, String sPrimaryKeyColumn, String sPrimaryKeyValue) {
        try {
            db.delete(sTable, sPrimaryKeyColumn + " = ?", new String[]{sPrimaryKeyValue});
        } catch (Exception ex) {
            Log.d("Exception Delete " + sTable, ex.getMessage());
        }
    }

    /**
     * Deletes every row whose key column equals the value, passed as a bound argument.
     */
    public void Delete(String sTable, String sPrimaryKeyColumn, String sPrimaryKeyValue) {
        try {
            this.mDatabase.delete(sTable, sPrimaryKeyColumn + " = ?", new String[]{sPrimaryKeyValue});
        } catch (Exception ex) {
            Log.d("Exception Delete " + sTable, ex.getMessage());
        }
    }

    /**
     * Runs the SQL and reports only whether it threw, the same as InsertData(String).
     */
    public boolean Delete(String sSQL) {
        boolean bResult = false;
        try {
            this.mDatabase.execSQL(sSQL);
            bResult = true;
        } catch (Exception ex) {
            Log.d("Exception Delete ", ex.getMessage());
        }
        return bResult;
    }

    /**
     * Ensures the schema first so none of the deletes hits a table that does not exist. It then
     * empties routes, customers and their links for every login, edited rows included.
     */
    public void ResetData(SQLiteDatabase db) {
        try {
            this.createTableIfNotExists(db);
            db.delete("TUYENBANHANG", "", null);
            db.delete("KHACHHANG", "", null);
            db.delete("KHACHHANG_TUYENBANHANG", "", null);
        } catch (Exception ex) {
            Log.d("Exception Reset ", ex.getMessage());
        }
    }

    /**
     * Upload pass. Customers go first: a customer the server accepts gets its new id written into
     * its links and its U_DONHANG, U_KHACHHANG_ANH, U_KHACHHANG_KHO and U_AUDITDOPHU rows, so the
     * later steps send ids the server knows. Profile photos come next because they need SERVERID
     * equal to PK_SEQ, which the customer step sets. bIsReport reaches DongBoLen_KhachHang as
     * facingUp.
     */
    public static void DongBoLen(Activity context, MainInfo info, boolean bIsReport) {
        ODBH.info = info;
        DongBoLen_KhachHang(context, bIsReport);
        DongBoLen_KhachHang_AnhDaiDien(context, info);
        DongBoLen_KhachHang_AnhTrungBay(context, info);
        DongBoLen_KhoKhachHang(context);
        DongBoLen_DonHang(context);
        DongBoLen_AuditDoPhu(context);
        DongBoLen_AuditKhachHang(context);
    }

    /**
     * Download pass, one table per call with no shared transaction. Each step replaces only the
     * current login's rows, so a step whose service call fails leaves its own table as it was
     * while earlier tables are already refreshed. DongBoXuong_NPP and the TICHLUY, DUYET and
     * TIEUCHI downloads are not part of this sequence.
     */
    public static void DongBoXuong(Activity context, MainInfo info) {
        ODBH.info = info;

        // Runs first, so the login and password hash that DangNhap needs are stored even if a
        // later step fails.
        DongBoXuong_DDKD(context, info);

        DongBoXuong_TuyenBanHang(context, info, null);
        DongBoXuong_KhachHang(context, info, null);
        DongBoXuong_KhachHang_TuyenBanHang(context, info);


        DongBoXuong_SanPham(context, info, null);
        DongBoXuong_CTKM(context, info);
        DongBoXuong_CTKM_DKKM(context, info);
        DongBoXuong_CTKM_TRAKM(context, info);

        DongBoXuong_DKKM(context, info);
        DongBoXuong_TKM(context, info);

        DongBoXuong_DKKM_SP(context, info);
        DongBoXuong_TKM_SP(context, info);

        DongBoXuong_KHONPP(context, info);

        DongBoXuong_CTTB(context, info);
        DongBoXuong_CTTB_KH(context, info);
        DongBoXuong_CTTB_SP(context, info);
    }

    /**
     * Writes the salesperson row for this login from info alone, with no service call. The
     * password is stored as Model.md5 of info.Password, the same function DangNhap applies to what
     * the user types, so offline sign-in compares hash with hash.
     */
    public static void DongBoXuong_DDKD(Context context, MainInfo info) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        Log.d("ODBH.DongBoXuong_DDKD", "vo dong bo DDKD xuong");
        try {
            db.UpdateData(" DELETE FROM DDKD WHERE DANGNHAP = ? ", new Object[]{info.TenDangNhap});
            // If no other login is stored, the table is rebuilt here with its current columns
            // before the new row goes in.
            db.recreateTableIfEmpty("DDKD");

            String sTen = info.TenDangNhap;
            String sUid = info.ddkdId;
            String sPassWordOffLine = Model.md5(info.Password);
            String sNppName = info.nppId;
            String sNgay = info.Ngay;
            boolean bIsInsert = db.InsertData("DDKD",
                    new String[]{"DANGNHAP", "PK_SEQ", "NPP_FK", "NGAY", "MATKHAU"},
                    new String[]{sTen, sUid, sNppName, sNgay, sPassWordOffLine});
            if(!bIsInsert) {
                Log.d("ODBH.DongBoXuong_DDKD", "INSERT DDKD UNSUCCESSED: " + sTen + "," + sUid + "," + sNppName);
            }
        } catch (Exception ex) {
            Log.d("ODBH.DongBoXuong_DDKD", "Exception Message = " + ex.getMessage());
        }
        db.close();
    }

    /**
     * Copies info.nppList into NPP for this login, with no service call; chonNPP reads the rows
     * back.
     */
    public static void DongBoXuong_NPP(Context context, MainInfo info) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        db.UpdateData(" DELETE FROM NPP WHERE DANGNHAP = ? ", new Object[]{info.TenDangNhap});
        db.recreateTableIfEmpty("NPP");

        for (int i = 0; i < info.nppList.size(); i++) {
            NhaPhanPhoi nppItem = info.nppList.get(i);
            String sPkSeq = nppItem.getId();
            String sTen = nppItem.getTen();
            // pk_seq and ten are written in lower case; SQLite matches column names without regard
            // to case, so they fill PK_SEQ and TEN.
            boolean bIsInsert = db.InsertData("NPP",
                    new String[]{"DANGNHAP", "pk_seq", "ten"},
                    new String[]{info.TenDangNhap, sPkSeq, sTen});
            if(!bIsInsert) {
                Log.d("ODBH.DongBoXuong_NPP", "INSERT NPP UNSUCCESSED: " + info.TenDangNhap + "," + sPkSeq + "," + sTen);
            }
        } // end of for
        db.close();
    } // end of DongBoXuong_NPP

    /**
     * A null list means fetch routes from the service; any non-null list, even an empty one, is
     * written as given. The login's stored routes are deleted only when a list was passed in or
     * the fetch returned at least one row, so a failed or empty fetch keeps what is already there.
     */
    public static void DongBoXuong_TuyenBanHang(Context context, MainInfo info, List<Tuyenbanhang> al) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        try {
            // DANGNHAP, NPP_FK, PK_SEQ, DIENGIAI, NGAYID
            List<Tuyenbanhang> iList;
            if (al == null) {
                iList = getAll_TBH(info, new ArrayList<Tuyenbanhang>());
            } else {
                iList = al;
            }
            // Example: the fetch returns 0 rows, the condition is false and the old routes are
            // kept. The caller passes an empty list, the condition is true, and the routes are
            // deleted with none inserted.
            if (al != null || (iList != null && iList.size() > 0)) {
                db.UpdateData(" DELETE FROM TUYENBANHANG WHERE DANGNHAP = ? ", new Object[]{info.TenDangNhap});
                db.recreateTableIfEmpty("TUYENBANHANG");
            }
            if (iList != null) {
                if (iList.size() > 0) {
                    for (int i = 0; i < iList.size(); i++) {
                        Tuyenbanhang iTuyenBanHang = iList.get(i);
                        boolean bIsInsert = db.InsertData("TUYENBANHANG",
                                new String[]{"DANGNHAP", "NPP_FK", "PK_SEQ", "DIENGIAI", "NGAYID"},
                                new String[]{info.TenDangNhap, iTuyenBanHang.nppId, iTuyenBanHang.getId(), iTuyenBanHang.getTen(), String.valueOf(iTuyenBanHang.getNgayId())});
                        if (!bIsInsert) {
                            Log.d("ODBH.DongBoXuong_TuyenBanHang", "INSERT TUYENBANHANG UNSUCCESSED: " + info.TenDangNhap + "," + iTuyenBanHang.getId() + "," + iTuyenBanHang.getTen() + "," + String.valueOf(iTuyenBanHang.getNgayId()));
                        }
                    } // end of for
                } // end of if
            }
        } catch (Exception ex) {
            Log.d("ODBH.DongBoXuong_TuyenBanHang", "Exception Message = " + ex.getMessage());
        }
        db.close();
    } // end of DongBoXuong_TuyenBanHang

    // Loads the sales routes of the salesperson from the web service into the given list
    public static List<Tuyenbanhang> getAll_TBH(MainInfo info, List<Tuyenbanhang> al) {
        // Appends one Tuyenbanhang per result row and returns the same list object. A null list
        // skips the call and comes back as null. On a failure the error is logged, and rows added
        // before it stay in the list.
        if (al != null) {
            try {
                // The salesperson id is the only parameter. Each child of the returned object is
                // read as one route row, using the property names below.
                SoapObject result = Model.getDataTableFromService("DongBoXuong_TBH", info.url,
                        new String[]{"ddkdId"},
                        new String[]{info.ddkdId},
                        "ODBH", "Tuyenbanhang.DongBoXuong", 0);
                if (result != null) {
                    int count = result.getPropertyCount();
                    Log.d("Tuyenbanhang", "getAll: count = " + count);
                    for (int i = 0; i < count; i++) {
                        Tuyenbanhang iTuyenBanHang = new Tuyenbanhang();
                        SoapObject object = (SoapObject) result.getProperty(i);
                        iTuyenBanHang.setId(object.getProperty("tbhId").toString());
                        iTuyenBanHang.setTen(object.getProperty("tbhTen").toString());
                        iTuyenBanHang.setCurrent(object.getProperty("tbhCurrent").toString());
                        iTuyenBanHang.setNgayId(object.getProperty("ngayId").toString());
                        // npp_fk is kept in the public nppId field, which the route download
                        // writes into NPP_FK.
                        iTuyenBanHang.nppId = object.getProperty("npp_fk").toString();
                        al.add(iTuyenBanHang);
                    } // end of for
                } // end of if
            } catch (Exception ex) {
                Log.d("Tuyenbanhang.DongBoXuong", "Exception Message = " + ex.getMessage());
            }
        }
        return al;
    } // end of getAll_TBH

    /**
     * Same null-means-fetch rule as the route download. The delete keeps customers with EDITED = 1
     * or EDIT_ANH = 1, and each incoming customer is inserted only if no row with its id exists
     * for this login. Local edits and pending photos are therefore not overwritten by the server
     * copy.
     */
    public static void DongBoXuong_KhachHang(Context context, MainInfo info, List<KhachHang> al) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        try {
            // DANGNHAP, NPP_FK, PK_SEQ, ten, t.diachi, t.dienthoai
            boolean bFetched = (al == null);
            if(al == null) {
                al = KhachHang.getAllKhList(info, new ArrayList<KhachHang>());
            }
            // Example: the fetch returns 0 customers, so bFetched is true with an empty list and
            // nothing is deleted. The caller passes an empty list, so bFetched is false, unedited
            // customers are deleted and none are inserted.
            if(!bFetched || (al != null && al.size() > 0)) {
                db.UpdateData(" DELETE FROM KHACHHANG WHERE DANGNHAP = ? AND EDITED = 0 AND EDIT_ANH = 0 ", new Object[]{info.TenDangNhap});
                db.recreateTableIfEmpty("KHACHHANG");
            }
            if(al != null) {
                if(al.size() > 0) {
                    for(int i = 0; i<al.size(); i++) {
                        KhachHang iKhachHang = al.get(i);

                        // The count query per customer is what keeps a surviving edited row from
                        // gaining a server duplicate with the same PK_SEQ.
                        Cursor cTmp = db.getAllDataFromQuery("SELECT COUNT(*) AS NUM FROM KHACHHANG WHERE DANGNHAP = ? AND PK_SEQ = ? ", new String[]{info.TenDangNhap, iKhachHang.getMaKh()});
                        int iKhachHang_Count = 0;
                        if(cTmp != null && cTmp.moveToFirst()) {
                            try {
                                iKhachHang_Count = cTmp.getInt(0);
                            } catch(Exception ex) {
                                iKhachHang_Count = 0;
                            }
                        }
                        if(cTmp != null) {
                            cTmp.close();
                        }
                        if(iKhachHang_Count == 0) {
                            // SERVERID and UID both start as the server id. Downloaded rows
                            // therefore already satisfy SERVERID = PK_SEQ, which the profile photo
                            // upload checks, and the UID-based rewrite in DongBoLen_KhachHang
                            // matches them too.
                            boolean bIsInsert = db.InsertData("KHACHHANG",
                                    new String[]{"NPP_FK", "KHONGKYHOPDONG", "TANSO", "XUATKHAU", "THANHTOAN", "loaiNPP", "TINHCHIETKHAU", "DANGNHAP", "PK_SEQ", "TEN", "DIACHI", "DIENTHOAI", "LAT", "LON", "DACHUPANH", "TRANGTHAI", "SERVERID", "UID"},
                                    new String[]{iKhachHang.nppId, iKhachHang.khongkyhopdong, iKhachHang.tanso, iKhachHang.xuatkhau, iKhachHang.loaiThanhToan, iKhachHang.loaiNPP, iKhachHang.tinhchietkhau, info.TenDangNhap, iKhachHang.getMaKh(), iKhachHang.getTenKh(), iKhachHang.getDiachi(), iKhachHang.getSodienthoai(), String.valueOf(iKhachHang.lat), String.valueOf(iKhachHang.lon), iKhachHang.daChupAnh ? "1" : "0", iKhachHang.getTrangThai(), iKhachHang.getMaKh(), iKhachHang.getMaKh()});
                            if (!bIsInsert) {
                                Log.d("ODBH.DongBoXuong_KhachHang", "INSERT KHACHHANG UNSUCCESSED: " + info.TenDangNhap + "," + iKhachHang.getMaKh());
                            }
                        }
                    } // end of for
                } // end of if
            }
        } catch (Exception ex) {
            Log.d("ODBH.DongBoXuong_KhachHang", "Exception Message = " + ex.getMessage());
        }
        db.close();
    } // end of DongBoXuong_KhachHang

	/**
	 * Calls the service directly, unwraps the rows, deletes this login's links that are not
	 * EDITED, and inserts each returned link unless one for the same customer and route already
	 * exists for the login. A link kept because it was edited therefore wins over the server's
	 * version.
	 */
	public static void DongBoXuong_KhachHang_TuyenBanHang(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "KHACHHANG_TUYENBANHANG",
				ODBH.class);
		// dotNet makes ksoap2 qualify request parameters with the namespace, as a .NET service
		// expects.
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		// debug makes the transport keep the raw request and response text for inspection.
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_KH_TBH";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// The reply is read as a .NET DataSet: its second property holds the data, whose first
			// child is the table, and each child of that is one row. Any other shape throws a cast
			// or index exception, which is logged before anything is deleted.
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			// The delete comes after the call and the unwrapping, so a network or parse failure
			// leaves stored links untouched. A reply with zero rows still clears the unedited
			// ones.
			String sql = " DELETE FROM KHACHHANG_TUYENBANHANG WHERE DANGNHAP = ? AND EDITED = 0 ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("KHACHHANG_TUYENBANHANG");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);

				String KHACHHANG_FK = subSoap.getProperty("KHACHHANG_FK").toString();
				String TBH_FK = subSoap.getProperty("TBH_FK").toString();
				String TanSo = subSoap.getProperty("TANSO").toString();
				String STT = subSoap.getProperty("SOTT").toString();
				
				int kq3 = 0;
				Cursor cs = db.getReadableDatabase().rawQuery("SELECT COUNT(*) AS NUM FROM KHACHHANG_TUYENBANHANG WHERE DANGNHAP = ? AND KHACHHANG_FK = ? AND TBH_FK = ? ",
						new String[] { info.TenDangNhap, KHACHHANG_FK, TBH_FK });
				if (cs != null && cs.moveToFirst())
				{
					try
					{
						kq3 = cs.getInt(0);
					}
					catch (Exception e) { }
				}
				if (cs != null)
					cs.close();
				
				// Example: an edited link for customer K and route R survived the delete, so a
				// returned K/R row counts 1 and is skipped. A pair not yet stored counts 0 and is
				// inserted.
				if (kq3 == 0) {
					String[] cols = { "DANGNHAP", "KHACHHANG_FK", "TBH_FK", "TANSO", "STT", "SERVERKHID", "UKHID" };
					// SERVERKHID and UKHID start as the customer id, so DongBoLen_KhachHang's
					// rewrite by UKHID also covers links that came from the server.
					String[] vals = { info.TenDangNhap, KHACHHANG_FK, TBH_FK, TanSo, STT, KHACHHANG_FK, KHACHHANG_FK };
					if ( !db.InsertData("KHACHHANG_TUYENBANHANG", cols, vals) ) {
						Log.d("ODBH." + methodName, "INSERT KHACHHANG_TUYENBANHANG UNSUCCESSED: " + info.TenDangNhap + "," + KHACHHANG_FK + "," + TBH_FK);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_KH_TBH", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
		
	/**
	 * Writes product rows for the current login, from the given list or, when it is null, from
	 * DongBoXuong_getSP.
	 */
	public static void DongBoXuong_SanPham(Context context, MainInfo info, List<Sanpham2> items)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		try
		{
			// Only a null list triggers a fetch from the server. An empty list leaves SANPHAM
			// cleared for this user. The fetch runs before the delete, so if the fetch returns
			// nothing the user's existing products are kept.
			boolean bFetched = (items == null);
			if (items == null) {
				items = DongBoXuong_getSP(info, "", "");
			}
			if (!bFetched || (items != null && items.size() > 0)) {
				String sql = " DELETE FROM SANPHAM WHERE DANGNHAP = ? ";
				db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
				db.recreateTableIfEmpty("SANPHAM");
			}
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					Sanpham2 sp = items.get(i);
					// Each product maps to one row. TEN takes getTenCoDau, the raw name from the
					// service, and numeric fields are written as strings, so a getSoluong1() of
					// 12.0 is stored from "12.0".
					String[] cols = { "AVAIKM", "npp_fk", "VAT", "NHOMSP", "TIENSAUVAT", "DANGNHAP", "PK_SEQ", "MA", "TEN", "DVDL_FK", "DONVI", "DONGIA", "HIENHUU", "SOLUONG1", "SOLUONG2" };
					String[] vals = { sp.avaiKM, sp.npp_fk, sp.vat + "", sp.getNhomsp(), sp.tiensauvat, info.TenDangNhap, sp.getId(), sp.getMa(), sp.getTenCoDau(), sp.getDvdlId(), sp.getDonvitinh(), sp.getDongia(), sp.getAvailable(), Double.toString(sp.getSoluong1()), Double.toString(sp.getSoluong2()) };
					if ( !db.InsertData("SANPHAM", cols, vals) ) {
						Log.d("ODBH." + "DongBoXuong_SanPham", "INSERT SANPHAM UNSUCCESSED: " + info.TenDangNhap + "," + sp.getId() + "," + sp.getTen());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_SanPham", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
	/**
	 * Reads product rows from the service into Sanpham2 objects. Each row has its own try, so a
	 * row that lacks a property or has an unparsable price is logged and skipped while the rest
	 * are kept. A failed call yields an empty list, which DongBoXuong_SanPham treats as nothing to
	 * replace.
	 */
	public static List<Sanpham2> DongBoXuong_getSP(MainInfo info, String sql, String type)
	{
		List<Sanpham2> items = new ArrayList<Sanpham2>();
		
		try
		{
			String methodName = "DongBoXuong_SanPham";
			String service = "ODBH.DongBoXuong_getSP";
			String module = "Đồng bộ xuống SP";
			
			String[] param = {"ddkdId"};
			String[] value = {info.ddkdId};
			SoapObject results = Model.getDataTableFromService(methodName, info.url, param, value, service, module, 0);
			
			// A null result from the service makes this line throw, and the outer catch then
			// returns the empty list.
			int resultCount = results.getPropertyCount(); 
			
			Log.d("SanPham", "DongBoXuong_SanPham: result count = " + resultCount);
			
			for (int i = 0; i < resultCount; i++)
			{
				try
				{
					Sanpham2 sp = new Sanpham2();
					
					SoapObject subSoap = (SoapObject) results.getProperty(i);
					
					sp.npp_fk = subSoap.getProperty("npp_fk").toString();
					// An unparsable vat leaves sp.vat as it was, and the row continues.
					try {
						sp.vat = Double.parseDouble(subSoap.getProperty("vat").toString());
					} catch (Exception e) { }
					
					sp.setId(subSoap.getProperty("pk_seq").toString());
					sp.setMa(subSoap.getProperty("spMa").toString());
					sp.setTen(Sanpham2.replaceAEIOU(subSoap.getProperty("ten").toString()));
					sp.setTenCoDau(subSoap.getProperty("ten").toString());
					sp.setDvdlId(subSoap.getProperty("dvdl_fk").toString());
					sp.setDonvitinh(subSoap.getProperty("donvi").toString());
					
					sp.setDongia(subSoap.getProperty("dongia").toString());
					sp.setAvailable(subSoap.getProperty("hienhuu").toString());
					sp.setNhomsp(subSoap.getProperty("nhomsp").toString());
					sp.setDenghi(subSoap.getProperty("denghimua").toString());
					
					// Failures reading SOLUONG1 or SOLUONG2 are logged for this row only; the row
					// is still added with whatever values were set.
					try {
						sp.setSoluong1(subSoap.getProperty("SOLUONG1").toString());
						sp.setSoluong2(subSoap.getProperty("SOLUONG2").toString());
						if (sp.getDenghi().trim().length() > 0) {
							try {
								// Computes getDenghi × SOLUONG2 / SOLUONG1. Example: 24 with
								// SOLUONG2 1 and SOLUONG1 12 gives 2, formatted as "2"; 10 × 1 /
								// 12 gives 0.8333…, formatted as "0.833" because the pattern keeps
								// at most three decimals.
								double soluongThung = Double.parseDouble(sp.getDenghi()) * sp.getSoluong2() / sp.getSoluong1();
								DecimalFormat formater = new DecimalFormat("#######.###");
								sp.setSoluongThung(formater.format(soluongThung));
							} catch (Exception e) { }
						}
					} catch (Exception e2) {
						Log.d("SanPham", "getAllSanPham: [" + i + "] sl1, sl2 exception Message " + e2.getMessage());
					}
					// A quantity of "0" is stored as an empty string; any other text is kept as it
					// is.
					sp.setSoluong(subSoap.getProperty("soluong").toString().equals("0") ? "" : subSoap.getProperty("soluong").toString());
					sp.setChietkhau(subSoap.getProperty("chietkhau").toString());
					// An "NA" value from the service becomes an empty scheme.
					sp.setScheme(subSoap.getProperty("ctkmId").toString().equals("NA") ? "" : subSoap.getProperty("ctkmId").toString());
					
					// Price plus VAT percent, rounded to a whole number and kept as a double's
					// text. Example: dongia 12345 with vat 5 gives 12345 + 617.25 = 12962.25,
					// rounded to 12962 and stored as "12962.0". An unparsable dongia throws here,
					// and the whole row is skipped.
					sp.tiensauvat = ((double) Math.round( Double.parseDouble(sp.getDongia()) + (Double.parseDouble(sp.getDongia()) * sp.vat) / 100 ) + "");
					
					items.add(sp);
				}
				catch (Exception ex)
				{
					Log.d("SanPham.getAllSanPham", "[" + i + "] Exception Message " + ex.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			Log.d("Sanpham2.getAllSanPham", "Exception Message = " + e.getMessage());
		}
		
		return items;
	}
	
	/**
	 * Same call-then-replace flow as the link download but with no duplicate check: after the
	 * login's rows are deleted, every returned row is inserted.
	 */
	public static void DongBoXuong_KHONPP(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "KHONPP",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_KHONPP";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			// Runs only after a successful call, so a failed call leaves the stored stock in
			// place; a reply with zero rows empties it for this login.
			String sql = " DELETE FROM KHONPP WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("KHONPP");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);
				
				String KHO_FK = subSoap.getProperty("KHO_FK").toString();
				String SANPHAM_FK = subSoap.getProperty("SANPHAM_FK").toString();
				String KBH_FK = subSoap.getProperty("KBH_FK").toString();
				String SOLUONG = subSoap.getProperty("SOLUONG").toString();
				String BOOK = subSoap.getProperty("BOOKED").toString();
				String AVAILABLE = subSoap.getProperty("AVAILABLE").toString();
				
				String[] cols = { "DANGNHAP", "KHO_FK", "SANPHAM_FK", "KBH_FK", "SOLUONG", "BOOKED", "AVAILABLE" };
				String[] vals = { info.TenDangNhap, KHO_FK, SANPHAM_FK, KBH_FK, SOLUONG, BOOK, AVAILABLE };
				if ( !db.InsertData("KHONPP", cols, vals) ) {
					Log.d("ODBH." + methodName, "INSERT KHONPP UNSUCCESSED: " + info.TenDangNhap + "," + KHO_FK + "," + SANPHAM_FK + "," + KBH_FK + "," + SOLUONG + "," + BOOK + "," + AVAILABLE);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_KHONPP", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
	
	/**
	 * Replaces this login's CTKM rows with the service's. The delete runs only after the reply has
	 * been unwrapped, so a failed call keeps the old rows.
	 */
	public static void DongBoXuong_CTKM(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "CTKM",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_CTKM";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			String sql = " DELETE FROM CTKM WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("CTKM");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);
				
				String PK_SEQ = subSoap.getProperty("PK_SEQ").toString();
				String SCHEME = subSoap.getProperty("SCHEME").toString();
				String DIENGIAI = subSoap.getProperty("DIENGIAI").toString();
				String TUNGAY = subSoap.getProperty("TUNGAY").toString();
				String DENNGAY = subSoap.getProperty("DENNGAY").toString();
				String LOAICT = subSoap.getProperty("LOAICT").toString();
				String KHO_FK = subSoap.getProperty("KHO_FK").toString();
				String NGANSACH = subSoap.getProperty("NGANSACH").toString();
				
				String[] cols = { "DANGNHAP", "PK_SEQ", "SCHEME", "DIENGIAI", "TUNGAY", "DENNGAY", "LOAICT", "KHO_FK", "NGANSACH" };
				String[] vals = { info.TenDangNhap, PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, KHO_FK, NGANSACH };
				if ( !db.InsertData("CTKM", cols, vals) ) {
					Log.d("ODBH." + methodName, "INSERT CTKM UNSUCCESSED: " + info.TenDangNhap + "," + PK_SEQ + "," + SCHEME + "," + DIENGIAI + "," + TUNGAY + "," + DENNGAY + "," + LOAICT + "," + KHO_FK + "," + NGANSACH);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_CTKM", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
	
	/**
	 * Same replace flow for CTKM_DKKM; the service's THUTUDIEUKIEN field goes into THUTU.
	 */
	public static void DongBoXuong_CTKM_DKKM(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "CTKM_DKKM",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_CTKM_DKKM";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			String sql = " DELETE FROM CTKM_DKKM WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("CTKM_DKKM");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);
				
				String CTKHUYENMAI_FK = subSoap.getProperty("CTKHUYENMAI_FK").toString();
				String DKKHUYENMAI_FK = subSoap.getProperty("DKKHUYENMAI_FK").toString();
				String PHEPTOAN = subSoap.getProperty("PHEPTOAN").toString();
				String THUTUDIEUKIEN = subSoap.getProperty("THUTUDIEUKIEN").toString();
				
				String[] cols = { "DANGNHAP", "CTKHUYENMAI_FK", "DKKHUYENMAI_FK", "PHEPTOAN", "THUTU" };
				String[] vals = { info.TenDangNhap, CTKHUYENMAI_FK, DKKHUYENMAI_FK, PHEPTOAN, THUTUDIEUKIEN };
				if ( !db.InsertData("CTKM_DKKM", cols, vals) ) {
					Log.d("ODBH." + methodName, "INSERT CTKM_DKKM UNSUCCESSED: " + info.TenDangNhap + "," + CTKHUYENMAI_FK + "," + DKKHUYENMAI_FK + "," + PHEPTOAN + "," + THUTUDIEUKIEN);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_CTKM_DKKM", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}

	/*
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	 * SERVER TO LOCAL DB DOWNLOAD ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	 */
	
	//CTKM_TRAKM
	public static void DongBoXuong_CTKM_TRAKM(Context context, MainInfo mi)
	{
		// Sets the static info from mi first, because the transport below and the inserts read the
		// static field.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_CTKM_TRAKM";
		ODBH sqlite = new ODBH(context);
		// VER11 is the ksoap2 SOAP 1.1 version constant.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "CTKM_TRAKM", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_CTKM_TRAKM";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE CTKM_TRAKM IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM CTKM_TRAKM " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// The login is written into the SQL as a literal. String.valueOf turns null into the
			// text null, and single quotes are doubled, so a login ab'c becomes 'ab''c'.
			sqlite.UpdateData(sql);
			//IF THE TABLE CTKM_TRAKM NOT EXIST
			sqlite.recreateTableIfEmpty("CTKM_TRAKM");
			//UPDATE TABLE CTKM_TRAKM FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String CTKHUYENMAI_FK = row.getProperty("CTKHUYENMAI_FK").toString();
				String TRAKHUYENMAI_FK = row.getProperty("TRAKHUYENMAI_FK").toString();
				String PHEPTOAN = row.getProperty("PHEPTOAN").toString();
				String THUTU = row.getProperty("THUTU").toString();
				
				boolean success = sqlite.InsertData(
						"CTKM_TRAKM",
						new String[] { 
								"DANGNHAP", 
								"CTKHUYENMAI_FK",
								"TRAKHUYENMAI_FK",
								"PHEPTOAN",
								"THUTU"
								},
						new String[] { 
								info.TenDangNhap, 
								CTKHUYENMAI_FK,
								TRAKHUYENMAI_FK,
								PHEPTOAN,
								THUTU
								});
				if(!success)
				{
					
					String check = "INSERT CTKM_TRAKM UNSUCCESSED: " + info.TenDangNhap + "," +
							CTKHUYENMAI_FK + "," +
							TRAKHUYENMAI_FK + "," +
							PHEPTOAN + "," +
							THUTU + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}// end catch EXCEPTION
		sqlite.close();
	}// end DOWNLOAD CTKM_TRAKM
	
	//END CTKM_TRAKM
	
	//DKKM
	public static void DongBoXuong_DKKM(Context context, MainInfo mi)
	{
		// Same replace flow for DKKM; the transport is built from the static info.url, so the
		// assignment above must come first.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_DKKM";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "DKKM", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_DKKM";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE DKKM IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM DKKM " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			//IF THE TABLE DKKM NOT EXIST
			sqlite.recreateTableIfEmpty("DKKM");
			//UPDATE TABLE DKKM FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String PK_SEQ = row.getProperty("PK_SEQ").toString();
				String DIENGIAI = row.getProperty("DIENGIAI").toString();
				String TONGLUONG = row.getProperty("TONGLUONG").toString();
				String TONGTIEN = row.getProperty("TONGTIEN").toString();
				String LOAI = row.getProperty("LOAI").toString();
				// ISTHUNG and LOAI arrive as text and land in INT columns; numeric text is stored
				// as a number by SQLite's affinity.
				String ISTHUNG = row.getProperty("ISTHUNG").toString();
				
				boolean success = sqlite.InsertData(
						"DKKM",
						new String[] { 
								"DANGNHAP", 
								"PK_SEQ",
								"DIENGIAI",
								"TONGLUONG",
								"TONGTIEN",
								"LOAI",
								"ISTHUNG"
								},
						new String[] { 
								info.TenDangNhap, 
								PK_SEQ,
								DIENGIAI,
								TONGLUONG,
								TONGTIEN,
								LOAI,
								ISTHUNG
								});
				if(!success)
				{
					
					String check = "INSERT DKKM UNSUCCESSED: " + info.TenDangNhap + "," +
							PK_SEQ + "," +
							DIENGIAI + "," +
							TONGLUONG + "," +
							TONGTIEN + "," +
							LOAI + "," +
							ISTHUNG + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD DKKM
	//END DKKM
	
	//DKKM_SP
	public static void DongBoXuong_DKKM_SP(Context context, MainInfo mi)
	{
		// DKKM_SP rows are inserted in reply order, with no duplicate check, after this login's
		// rows are removed.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_DKKM_SP";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "DKKM_SP", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_DKKM_SP";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE DKKM_SP IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM DKKM_SP " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			//IF THE TABLE DKKM_SP NOT EXIST
			sqlite.recreateTableIfEmpty("DKKM_SP");
			//UPDATE TABLE DKKM_SP FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String DIEUKIENKHUYENMAI_FK = row.getProperty("DIEUKIENKHUYENMAI_FK").toString();
				String SANPHAM_FK = row.getProperty("SANPHAM_FK").toString();
				String SOLUONG = row.getProperty("SOLUONG").toString();
				String SOTIEN = row.getProperty("SOTIEN").toString();
				
				boolean success = sqlite.InsertData(
						"DKKM_SP",
						new String[] { 
								"DANGNHAP", 
								"DIEUKIENKHUYENMAI_FK",
								"SANPHAM_FK",
								"SOLUONG",
								"SOTIEN"
								},
						new String[] { 
								info.TenDangNhap, 
								DIEUKIENKHUYENMAI_FK,
								SANPHAM_FK,
								SOLUONG,
								SOTIEN
								});
				if(!success)
				{
					
					String check = "INSERT DKKM_SP UNSUCCESSED: " + info.TenDangNhap + "," +
							DIEUKIENKHUYENMAI_FK + "," +
							SANPHAM_FK + "," +
							SOLUONG + "," +
							SOTIEN + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD DKKM_SP
	//END DKKM_SP
	
	////////////////////////////////////////////////////////
	//FOR KHUYEN MAI TU DONG://FOR KHUYEN MAI TU DONG://FOR KHUYEN MAI TU DONG
	
	//TKM
	public static void DongBoXuong_TKM(Context context, MainInfo mi)
	{
		// Same flow for TKM. CHIETKHAU goes into a REAL column and LOAI and HINHTHUC into INT
		// columns, each converted when the text is numeric.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_TKM";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "TKM", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_TKM";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE TKM IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM TKM " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			//IF THE TABLE TKM NOT EXIST
			sqlite.recreateTableIfEmpty("TKM");
			//UPDATE TABLE TKM FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String PK_SEQ = row.getProperty("PK_SEQ").toString();
				String DIENGIAI = row.getProperty("DIENGIAI").toString();
				String TONGLUONG = row.getProperty("TONGLUONG").toString();
				String TONGTIEN = row.getProperty("TONGTIEN").toString();
				String CHIETKHAU = row.getProperty("CHIETKHAU").toString();
				String LOAI = row.getProperty("LOAI").toString();
				String HINHTHUC = row.getProperty("HINHTHUC").toString();
				
				boolean success = sqlite.InsertData(
						"TKM",
						new String[] { 
								"DANGNHAP", 
								"PK_SEQ",
								"DIENGIAI",
								"TONGLUONG",
								"TONGTIEN",
								"CHIETKHAU",
								"LOAI",
								"HINHTHUC"
								},
						new String[] { 
								info.TenDangNhap, 
								PK_SEQ,
								DIENGIAI,
								TONGLUONG,
								TONGTIEN,
								CHIETKHAU,
								LOAI,
								HINHTHUC
								});
				if(!success)
				{
					
					String check = "INSERT TKM UNSUCCESSED: " + info.TenDangNhap + "," +
							PK_SEQ + "," +
							DIENGIAI + "," +
							TONGLUONG + "," +
							TONGTIEN + "," +
							CHIETKHAU + "," +
							LOAI + "," +
							HINHTHUC + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD TKM
	//END TKM
	
	//TKM_SP
	public static void DongBoXuong_TKM_SP(Context context, MainInfo mi)
	{
		// Same flow for TKM_SP, which stores three fields per row plus the login.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_TKM_SP";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "TKM_SP", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_TKM_SP";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE TKM_SP IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM TKM_SP " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			//IF THE TABLE TKM_SP NOT EXIST
			sqlite.recreateTableIfEmpty("TKM_SP");
			//UPDATE TABLE TKM_SP FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String TRAKHUYENMAI_FK = row.getProperty("TRAKHUYENMAI_FK").toString();
				String SANPHAM_FK = row.getProperty("SANPHAM_FK").toString();
				String SOLUONG = row.getProperty("SOLUONG").toString();
				
				boolean success = sqlite.InsertData(
						"TKM_SP",
						new String[] { 
								"DANGNHAP", 
								"TRAKHUYENMAI_FK",
								"SANPHAM_FK",
								"SOLUONG"
								},
						new String[] { 
								info.TenDangNhap, 
								TRAKHUYENMAI_FK,
								SANPHAM_FK,
								SOLUONG
								});
				if(!success)
				{
					
					String check = "INSERT TKM_SP UNSUCCESSED: " + info.TenDangNhap + "," +
							TRAKHUYENMAI_FK + "," +
							SANPHAM_FK + "," +
							SOLUONG + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD TKM_SP
	//END TKM_SP
	////////////////////////////////////////////////////////

	//CTTB
	public static void DongBoXuong_CTTB(Context context, MainInfo mi)
	{
		// Same flow for CTTB; the service's CTTBID field becomes the local PK_SEQ.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_CTTB";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "CTTB", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_CTTB";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method, envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			
			//UPDATE LOCAL
			//WIPE THE TABLE CTTB IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM CTTB " + " WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			//IF THE TABLE CTTB NOT EXIST
			sqlite.recreateTableIfEmpty("CTTB");
			//UPDATE TABLE CTTB FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row 		= (SoapObject) results.getProperty(i);
				String CTTBID 		= row.getProperty("CTTBID").toString();
				String SCHEME 		= row.getProperty("SCHEME").toString();
				String DIENGIAI 	= row.getProperty("DIENGIAI").toString();
				String NGAYTRUNGBAY = row.getProperty("NGAYTRUNGBAY").toString();
				String NGAYKETTHUCTB= row.getProperty("NGAYKETTHUCTB").toString();

				boolean success = sqlite.InsertData(
						"CTTB", 
						new String[] { 
								"DANGNHAP",
								"PK_SEQ", 
								"SCHEME", 
								"DIENGIAI", 
								"NGAYTRUNGBAY",
								"NGAYKETTHUCTB"
								}, 
						new String[] {
								info.TenDangNhap,
								CTTBID, 
								SCHEME, 
								DIENGIAI, 
								NGAYTRUNGBAY,
								NGAYKETTHUCTB
								}
						);
				if (!success)
				{
					String check = "INSERT CTTB UNSUCCESSED: " 
							+ info.TenDangNhap + "," 
							+ CTTBID + "," 
							+ SCHEME + ","
							+ DIENGIAI + ","
							+ NGAYTRUNGBAY + "," 
							+ NGAYKETTHUCTB + "";
					Log.d(log, check);
				}
				
			}// END FOR
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// END CTTB

	
	//CTTB_KH
	public static void DongBoXuong_CTTB_KH(Context context, MainInfo mi)
	{
		// The mapping name and the table use CTTB_KHACHHANG, the value the constant CTTB_KH holds.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_CTTB_KH";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "CTTB_KHACHHANG", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_CTTB_KH";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method, envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			
			//UPDATE LOCAL
			//WIPE THE TABLE CTTB_KHACHHANG IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM CTTB_KHACHHANG " + " WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			
			//IF THE TABLE CTTB_KHACHHANG NOT EXIST
			sqlite.recreateTableIfEmpty("CTTB_KHACHHANG");
			
			//UPDATE TABLE CTTB_KHACHHANG FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String CTTB_FK 		 = row.getProperty("CTTB_FK").toString();
				String KHACHHANG_FK  = row.getProperty("KHACHHANG_FK").toString();
				String TEN 		 	 = row.getProperty("TEN").toString();
				String DIACHI 		 = row.getProperty("DIACHI").toString();

				boolean success = sqlite.InsertData(
						"CTTB_KHACHHANG", 
						new String[] { 
								"DANGNHAP",
								"CTTB_FK", 
								"KHACHHANG_FK", 
								"TEN", 
								"DIACHI"
								}, 
						new String[] {
								info.TenDangNhap,
								CTTB_FK, 
								KHACHHANG_FK, 
								TEN, 
								DIACHI
								}
						);
				if (!success)
				{
					String check = "INSERT CTTB_KHACHHANG UNSUCCESSED: " 
							+ info.TenDangNhap + "," 
							+ CTTB_FK + "," 
							+ KHACHHANG_FK + "";
					Log.d(log, check);
				}
				
			}// END FOR
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// END CTTB_KHACHHANG

    /**
     * Offline sign-in against the DDKD row written by DongBoXuong_DDKD. The result is {status,
     * message, salesperson id, distributor id}: "1" with both ids when the stored hash equals
     * Model.md5 of the password, otherwise "0" with a message for a wrong password, an unknown
     * login or no connection. Only the first matching row is compared.
     */
    public String[] DangNhap(boolean closeDB, String userName, String password) {

        String[] result={"0","Lỗi không xác định","",""};

        if (mDatabase!=null) {

            // Quotes in the user name are doubled so it stays inside the SQL literal
            String query = " SELECT PK_SEQ, NPP_FK, MATKHAU FROM DDKD WHERE DANGNHAP = '" + (userName==null?null:userName.replace("'", "''")) + "'";

            Log.d("ODBH.DangNhap", "query = " + query);

            Cursor cs = getAllDataFromQuery(query);

            if (cs!=null && cs.moveToFirst()) {

                // Hashing the typed password with the same function the download used lets the
                // check work without the plain password being stored.
                String pwd=Model.md5(password);

                if(cs.getString(2).equals(pwd)) {

                    result[0]="1";

                    result[2]=cs.getString(0);

                    result[3]=cs.getString(1);

                } else {

                    result[1]="Mật khẩu của tên đăng nhập '" + userName + "' không đúng!";

                }

            } else {

                result[1]="Không có dữ liệu offline của tên đăng nhập '" + userName + "'!";

            }

            if (cs!=null) cs.close();

            // closeDB closes only the raw connection; this instance can no longer query after
            // that.
            if (closeDB) mDatabase.close();

        } else {

            result[1]="Không truy cập được database (mDatabase = null)!";

        }

        return result;

    }

    /**
     * Returns the distributors stored for the login in NPP, in the order SQLite yields them. An
     * empty list means none are stored or there is no connection. The connection stays open for
     * the caller to close.
     */
    public List<NhaPhanPhoi> chonNPP(String dangNhap) {

        List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();

        if (mDatabase!=null) {

            String query = " SELECT pk_seq, ten FROM NPP WHERE DANGNHAP = '" + escapeQuotes(dangNhap) + "'";

            Log.d("ODBH.chonNPP", "query = " + query);

            Cursor cs = getAllDataFromQuery(query);

            if (cs!=null && cs.moveToFirst()) {

                do {

                    NhaPhanPhoi nhaPP = new NhaPhanPhoi();
                    nhaPP.setId(cs.getString(0));
                    nhaPP.setTen(cs.getString(1));

                    nppList.add(nhaPP);

                } while (cs.moveToNext());

            }

            if (cs!=null) cs.close();

        }

        return nppList;

    }

    /**
     * Sends every customer with EDITED = 1 and DADONGBO = 0 that has at least one unsynced route
     * link, in one delimited string. Each reply row becomes {result, UID, SERVERID, message,
     * login, route results}. For a result of "1", local rows move from the UID to the server id,
     * and each route result marks its link synced. Nothing to send, or an exception, adds one
     * five-element row that the update loop ignores. When facingUp is true and a customer was
     * accepted, customers and links are downloaded again.
     */
    public static List<String[]> DongBoLen_KhachHang(Context context, boolean facingUp) {

        List<String[]> result = new ArrayList<String[]>();
        boolean dadong = false;
        int dadongbo = 0;

        ODBH db = new ODBH(context);

        try {

            // Customers are joined by ';', their fields by '#'; the last field lists routes joined by ',' with '=' between route fields
            String strData = "";
            // There is no DANGNHAP filter, so edited customers of every login stored on the device
            // go out in one call.
            Cursor cs = db.getAllDataFromQuery(" SELECT DANGNHAP, PK_SEQ, TEN, DIACHI, DIENTHOAI, TRANGTHAI, SERVERID, UID FROM KHACHHANG WHERE EDITED = 1 AND DADONGBO = 0 ");

            if (cs!=null && cs.moveToFirst()) {

                do {

                    String tbhData="";
                    // Links are picked by customer id alone, across logins, and only those with
                    // DADONGBO = 0.
                    Cursor cs2 = db.getAllDataFromQuery(" SELECT TBH_FK, TANSO, EDITED, DELETED FROM KHACHHANG_TUYENBANHANG WHERE KHACHHANG_FK = '" + escapeQuotes(cs.getString(1)) + "' AND DADONGBO = 0 ");

                    Log.d("ODBH.DongBoLen_KhachHang", "count tbh = " + cs2.getCount());

                    if (cs2!=null && cs2.moveToFirst()) {

                        do {

                            // Example: route R1 with TANSO F4, EDITED 1 and DELETED 0 gives
                            // "R1=F4=1=0"; a second link appends ",R2=F4=0=1".
                            String tmpTbhData = cs2.getString(0) + "=" + cs2.getString(1) + "=" + cs2.getString(2) + "=" + cs2.getString(3);

                            tbhData += (tbhData.length()>0?",":"") + tmpTbhData;

                        } while (cs2.moveToNext());

                    }

                    if (cs2!=null) cs2.close();

                    String tmpStrData = "";

                    // A customer with no unsynced link is not sent at all and stays EDITED, so the
                    // next pass picks it up again.
                    if (tbhData.length()>0) {

                        // Example record: "u#K9#name#addr#phone#1#K9#K9#R1=F4=1=0", with fields in
                        // the column order of the query above.
                        tmpStrData = cs.getString(0) + "#" +
                                     cs.getString(1) + "#" +
                                     cs.getString(2) + "#" +
                                     cs.getString(3) + "#" +
                                     cs.getString(4) + "#" +
                                     cs.getString(5) + "#" +
                                     cs.getString(6) + "#" +
                                     cs.getString(7) + "#" +
                                     tbhData;

                        strData += (strData.length()>0?";":"") + tmpStrData;

                    }

                    Log.d("ODBH.DongBoLen_KhachHang", "rowStr = " + tmpStrData);

                } while (cs.moveToNext());

            }

            if (cs!=null) cs.close();

            if (strData.trim().length()>0) {

                final String NAMESPACE = "http://tempuri.org/";
                final String METHOD_NAME = "DongBoLen_KhachHang";
                final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.addMapping(NAMESPACE, "Save", ODBH.class);
                envelope.dotNet = true;

                // Reads the service address from the static info, so it must be set before this
                // call; DongBoLen sets it.
                HttpTransportSE httpTransport = new HttpTransportSE(info.url);
                httpTransport.debug = true;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                request.addProperty("data", strData);

                Log.d("ODBH.DongBoLen_KhachHang", "data = " + strData);

                envelope.setOutputSoapObject(request);
                envelope.bodyOut = request;

                httpTransport.call(SOAP_ACTION, envelope);

                SoapObject response	= (SoapObject)envelope.getResponse();

                // Same DataSet unwrapping as the downloads: second property, then its first child,
                // whose children are the per-customer results.
                response = (SoapObject) response.getProperty(1);
                response = (SoapObject) response.getProperty(0);

                int cnt = response.getPropertyCount();

                Log.d("ODBH.DongBoLen_KhachHang", "result count = " + cnt);

                if (cnt>0) {

                    for (int i=0; i<cnt; i++) {

                        SoapObject tmp = (SoapObject) response.getProperty(i);

                        String strResult=tmp.getProperty("RESULT").toString();
                        String resultCode = (strResult==null?"0":strResult.trim());

                        String strDangNhap=tmp.getProperty("DANGNHAP").toString();
                        String dangNhap = (strDangNhap==null?"":strDangNhap.trim());

                        String strUId=tmp.getProperty("UID").toString();
                        String uid = (strUId==null?"":strUId.trim());

                        String strServerId=tmp.getProperty("SERVERID").toString();
                        String serverId = (strServerId==null?"":strServerId.trim());

                        String strMsg=tmp.getProperty("MSG").toString();
                        String message = (strMsg==null?"":strMsg.trim());

                        String strTbh=tmp.getProperty("TBHRESULT").toString();
                        String tbhresult = (strTbh==null?"":strTbh.trim());

                        // Reply fields are copied into a six-element array in the order the update
                        // loop reads them: result, UID, SERVERID, message, login, route results.
                        String[] cols = new String[6];

                        cols[0] = resultCode;
                        cols[1] = uid;
                        cols[2] = serverId;
                        cols[3] = message;
                        cols[4] = dangNhap;
                        cols[5] = tbhresult;

                        result.add(cols);

                        // Counts accepted customers; any count above 0 enables the re-download at
                        // the end.
                        if (resultCode!=null && resultCode.equals("1")) dadongbo++;

                    }

                }

                // Set only after the whole reply has been parsed. An exception during parsing
                // therefore skips every local update, even for rows already added to the result.
                dadong = true;

            } else {

                // This row has only five elements and a UID of "-1". The update loop needs at
                // least six elements and a UID other than "-1", so this row reaches the caller but
                // changes nothing locally.
                String[] cols = new String[5];

                cols[0] = "0";
                cols[1] = "-1";
                cols[2] = "-1";
                cols[3] = "Không có khách hàng nào để đồng bộ lên server (data.length = 0)";
                cols[4] = info.TenDangNhap;

                result.add(cols);

            }

        } catch (Exception ex) {

            ex.printStackTrace();

            Log.d("ODBH.DongBoLen_KhachHang", "info = " + info);

            String[] cols = new String[5];

            cols[0] = "0";
            cols[1] = "-1";
            cols[2] = "-1";
            cols[3] = "Xảy ra lỗi khi đồng bộ khách hàng lên server (" + ex.getMessage() + ")";
            cols[4] = info.TenDangNhap;

            result.add(cols);

        }

        // Applies each reply row locally: first a U_LOG entry for the customer, then, on result
        // "1", the move from the local UID to the server id, then the per-route results.
        if (dadong && result.size()>0) {

            for (int i=0; i<result.size(); i++) {

                String[] cols = (String[]) result.get(i);

                if (cols!=null && cols.length>=6) {

                    if (!cols[1].equals("-1")) {

                        String rs       = cols[0].trim();
                        String uid      = escapeQuotes(cols[1].trim());
                        String serverId = escapeQuotes(cols[2].trim());
                        String msg      = escapeQuotes(cols[3].trim());
                        String dangNhap = escapeQuotes(cols[4].trim());
                        String tbhRS    = cols[5].trim();

                        // The log row's ID is the local UID and its title carries the server id,
                        // so both can be traced later.
                        String query = " INSERT INTO U_LOG(DANGNHAP, TABLENAME, ID, RESULT, TITLE, MESSAGE, NGAYGIO) " +
                                       " SELECT '" + dangNhap + "', 'KHACHHANG', '" + uid + "', '" + escapeQuotes(cols[0]) + "', 'Đồng bộ khách hàng (sId:" + serverId + ")', '" + msg + "', '" + getDateTime() + "'" ;

                        db.UpdateData(query);

                        if (rs.equals("1")) {

                            // The row is matched by UID, the id at creation. PK_SEQ and SERVERID
                            // both become the server id, which makes SERVERID = PK_SEQ, the
                            // condition the profile photo upload checks. EDITED 0 lets the
                            // customer download refresh the row again.
                            String sql="UPDATE KHACHHANG " +
                                       " SET DADONGBO = '1', " +
                                       "     EDITED = '0', " +
                                       "     EDIT_TT = 0, " +
                                       "     EDIT_TUYEN = 0, " +
                                       "     PK_SEQ = '" + serverId + "', " +
                                       "     SERVERID = '" + serverId + "' " +
                                       " WHERE DANGNHAP = '" + dangNhap + "' " +
                                       " AND UID = '" + uid + "' ";

                            db.UpdateData(sql);

                            // Links follow their customer by UKHID. This must run before the route
                            // loop below, which finds links by KHACHHANG_FK = serverId.
                            sql="UPDATE KHACHHANG_TUYENBANHANG " +
                                " SET KHACHHANG_FK = '" + serverId + "', " +
                                "     SERVERKHID = '" + serverId + "' " +
                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                " AND UKHID = '" + uid + "' ";

                            db.UpdateData(sql);

                            // Order, photo, stock and audit rows still pointing at the local id
                            // move to the server id here, so their own uploads later in DongBoLen
                            // send an id the server knows.
                            sql="UPDATE U_DONHANG " +
                                " SET KHACHHANG_FK = '" + serverId + "' " +
                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                " AND KHACHHANG_FK = '" + uid + "' ";

                            db.UpdateData(sql);

                            sql="UPDATE U_KHACHHANG_ANH " +
                                " SET KH_FK = '" + serverId + "' " +
                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                " AND KH_FK = '" + uid + "' ";

                            db.UpdateData(sql);

                            sql="UPDATE U_KHACHHANG_KHO " +
                                " SET KH_FK = '" + serverId + "' " +
                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                " AND KH_FK = '" + uid + "' ";

                            db.UpdateData(sql);

                            sql="UPDATE U_AUDITDOPHU " +
                                " SET KHACHHANG_FK = '" + serverId + "' " +
                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                " AND KHACHHANG_FK = '" + uid + "' ";

                            db.UpdateData(sql);

                        }

                        // Route results look like "R1:1,R2:0": R1 is marked synced with EDITED 0,
                        // R2 is logged as failed, and entries without a colon are skipped. They
                        // are handled whenever a server id came back, even if the customer itself
                        // was not accepted.
                        if (serverId.length()>0 && tbhRS.length()>0) {

                            String[] tmp = tbhRS.split(",");

                            for (int j=0; j<tmp.length; j++) {

                                String tmpStr = tmp[j].trim();

                                if (tmpStr.length()>0) {

                                    String[] tmpCols = tmpStr.split(":");

                                    if(tmpCols.length>=2) {

                                        String msgTbh="Đồng bộ tuyến bán hàng " + escapeQuotes(tmpCols[0]) + " cho khách hàng " + serverId;

                                        String statusTbh;

                                        if (tmpCols[1].equals("1")) {

                                            String sql="UPDATE KHACHHANG_TUYENBANHANG " +
                                                " SET DADONGBO = 1, EDITED = 0 " +
                                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                                " AND KHACHHANG_FK = '" + serverId + "' AND TBH_FK = '" + escapeQuotes(tmpCols[0]) + "' ";

                                            if (!db.UpdateData(sql)) {

                                                Log.d("ODBH.DongBoLen_KhachHang", "Update tbh fails: " + sql);

                                                // When the local update fails, the logged result
                                                // becomes "0" with an error status, so U_LOG does
                                                // not show success for a link still unsynced
                                                // locally.
                                                tmpCols[1] = "0";

                                                statusTbh="Xảy ra lỗi!";

                                            } else statusTbh="Thành công!";

                                        } else statusTbh="Thất bại!";

                                        query = " INSERT INTO U_LOG(DANGNHAP, TABLENAME, ID, RESULT, TITLE, MESSAGE, NGAYGIO) " +
                                                " SELECT '" + dangNhap + "', 'KHACHHANG_TUYENBANHANG', '" + escapeQuotes(tmpCols[0]) + "', '" + escapeQuotes(tmpCols[1]) + "', '" + msgTbh + "', '" + statusTbh + "', '" + getDateTime() + "'" ;

                                        db.UpdateData(query);

                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        // Closed before the optional re-download, which opens its own connections.
        db.DBClose();

        if (dadongbo>0) {

            // Runs only when facingUp is true and at least one customer was accepted. Customers
            // and their links are fetched again so local rows match the server.
            if (facingUp) {

                DongBoXuong_KhachHang(context, info, null);

                DongBoXuong_KhachHang_TuyenBanHang(context, info);

            }

        }

        return result;

    }

    /**
     * Lists profile photos waiting to be sent as {login, customer id, file name}, requiring
     * EDIT_ANH = 1 and SERVERID = PK_SEQ. Customers still on a local id are held back until their
     * own upload succeeds. A non-blank onlyDadongbo adds a DADONGBO filter.
     */
    public static List<String[]> KhachHang_GetAnhDaiDien_Offline(Context context, String onlyDadongbo) {

        ODBH db = new ODBH(context);

        List<String[]> list = new ArrayList<String[]>();

        try {

            onlyDadongbo=(onlyDadongbo==null?"":onlyDadongbo.trim());

            String sql = " SELECT DANGNHAP, \t\tPK_SEQ, \t\tANHCHUP " +
                         " FROM KHACHHANG " +
                         " WHERE EDIT_ANH = 1 AND SERVERID = PK_SEQ" + (onlyDadongbo.length()>0?" AND DADONGBO = '" + escapeQuotes(onlyDadongbo) +  "' ":"");

            Log.d("ODBH.KhachHang_GetAnhDaiDien_Offline", "query = " + sql);

            Cursor cs = db.getAllDataFromQuery(sql);

            if (cs!=null && cs.moveToFirst()) {

                do {

                    String[] cols = new String[3];

                    cols[0] = cs.getString(0);
                    cols[1] = cs.getString(1);
                    cols[2] = cs.getString(2);

                    list.add(cols);

                } while (cs.moveToNext());

            }

            if (cs!=null) cs.close();

        } catch (Exception ex) {

            Log.d("ODBH.KhachHang_GetAnhDaiDien_Offline", "Exception Message = " + ex.getMessage());

        }

        db.DBClose();

        return list;

    }

    /**
     * Lists U_KHACHHANG_ANH rows as {login, customer id, date, file name} for every login. A
     * non-blank onlyDadongbo restricts them to that DADONGBO value.
     */
    public static List<String[]> KhachHang_GetAnhTrungBay_Offline(Context context, String onlyDadongbo) {

        ODBH db = new ODBH(context);

        List<String[]> list = new ArrayList<String[]>();

        try {

            onlyDadongbo=(onlyDadongbo==null?"":onlyDadongbo.trim());

            String sql = " SELECT DANGNHAP, \t\tKH_FK, \t\tNGAY, \t\tANHCHUP " +
                         " FROM U_KHACHHANG_ANH " +
                         " WHERE 1=1 " + (onlyDadongbo.length()>0?" AND DADONGBO = '" + escapeQuotes(onlyDadongbo) +  "' ":"");

            Cursor cs = db.getAllDataFromQuery(sql);

            if (cs!=null && cs.moveToFirst()) {

                do {

                    String[] cols = new String[4];

                    cols[0] = cs.getString(0);
                    cols[1] = cs.getString(1);
                    cols[2] = cs.getString(2);
                    cols[3] = cs.getString(3);

                    list.add(cols);

                } while (cs.moveToNext());

            }

            if (cs!=null) cs.close();

        } catch (Exception ex) {

            Log.d("ODBH.KhachHang_GetAnhTrungBay_Offline", "Exception Message = " + ex.getMessage());

        }

        db.DBClose();

        return list;

    }

    /**
     * Replaces this login's CTTB_SP rows and returns how many reply rows the loop went through,
     * counting rows whose insert failed. An error before the loop gives 0.
     */
    public static int DongBoXuong_CTTB_SP(Context context, MainInfo info1) {

        int dadongbo = 0;

        info=info1;

        ODBH db = new ODBH(context);

        final String NAMESPACE = "http://tempuri.org/";
        final String METHOD_NAME = "DongBoXuong_CTTB_SP";
        final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.addMapping(NAMESPACE, "CTTB_SP", ODBH.class);
        envelope.dotNet = true;

        HttpTransportSE httpTransport = new HttpTransportSE(info.url);
        httpTransport.debug = true;

        try {

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("ddkdId", info.ddkdId);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;

            httpTransport.call(SOAP_ACTION, envelope);

            SoapObject response	= (SoapObject)envelope.getResponse();

            response = (SoapObject) response.getProperty(1);
            response = (SoapObject) response.getProperty(0);

            int cnt = response.getPropertyCount();

            Log.d("ODBH." + METHOD_NAME, "result count = " + cnt);

            db.UpdateData(" DELETE FROM CTTB_SP WHERE DANGNHAP = '" + escapeQuotes(info.TenDangNhap) + "' ");

            db.recreateTableIfEmpty("CTTB_SP");

            for (int i=0; i<cnt; i++) {

                SoapObject tmp = (SoapObject) response.getProperty(i);

                String ctttbId = tmp.getProperty("CTTB_FK").toString();
                String spId = tmp.getProperty("SANPHAM_FK").toString();
                String spTen = tmp.getProperty("TEN").toString();

               // Inserted as INSERT … SELECT of literals through UpdateData, so each value passes
               // through escapeQuotes and a failure also lands in errorMessage.
               if (!db.UpdateData(" INSERT INTO CTTB_SP (DANGNHAP, CTTB_FK, SP_FK, TEN) "
                         						+ " SELECT '" + escapeQuotes(info.TenDangNhap) + "', '" + escapeQuotes(ctttbId) + "', '" + escapeQuotes(spId) + "', '" + escapeQuotes(spTen) + "' ")) Log.d("ODBH." + METHOD_NAME, "INSERT CTTB_SP UNSUCCESSED: " + info.TenDangNhap + "," + ctttbId + "," + spId);

                dadongbo++;

            }

        } catch (Exception ex) {

            Log.d("ODBH." + METHOD_NAME, "Exception Message = " + ex.getMessage());

        }

        db.close();

        return dadongbo;

    }

    // Doubles quotes so a value stays inside an SQL string literal
    private static String escapeQuotes(String value) {

        // Example: ab'c becomes ab''c. Null stays null, which string concatenation then writes as
        // the text null.
        return value==null?null:value.replace("'", "''");

    }

	/**
	 * Returns a complete quoted literal, quotes included: ab'c becomes 'ab''c'. String.valueOf
	 * first turns null into the text null, so a null argument only matches the string 'null'.
	 */
	private static String sqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Clears a customer's pending profile photo after the server accepted it. It removes the image
	 * file from external storage, then sets DACHUPANH 1, EDIT_ANH 0 and an empty ANHCHUP for that
	 * login and id. With EDIT_ANH back at 0, the row leaves the pending list and, if not EDITED,
	 * can be replaced by the customer download again. Returns whether the update statement ran.
	 */
	public static boolean KhachHang_DongBoAnhDaiDienThanhCong_Offline(Context con, String dangnhap, String KhId, String FileName)
	{
		boolean kq = false;	
		
		ODBH db = new ODBH(con);

		try 
		{
			if(KhId == null) KhId = "";
			KhId = KhId.trim();
			
			/** Xóa file ảnh */
			if(FileName != null && FileName.length() > 0)
			{
				// Xoa File tren The Nho	
				try {
					File root = Environment.getExternalStorageDirectory();	
					// The file name is resolved against the root of external storage; if no such
					// file exists, the delete is skipped.
					File file = new File(root + "");
					File directory = new File(file, FileName);
					if (directory.exists()) {
						directory.delete();
					}
				} catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", "File Exception Message = " + e.getMessage()); }
			}
			
			String SQL = " UPDATE KHACHHANG SET DACHUPANH = 1, EDIT_ANH = 0, ANHCHUP = '' " +
					   	 " WHERE DANGNHAP = " + sqlLiteral(dangnhap) + " AND PK_SEQ = " + sqlLiteral(KhId) + " ";
			Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", "query = " + SQL );			
			kq = db.UpdateData(SQL);
			Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", ((kq == true) ? "-> TRUE" : "-> FALSE") );
		} 
		catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", "Exception Message = " + e.getMessage()); }
		
		db.DBClose();
		return kq;
	}
	
	/**
	 * Same cleanup for a U_KHACHHANG_ANH row keyed by login, customer and date: the file is
	 * removed, and the row is marked DADONGBO 1 and then deleted. The returned flag reflects only
	 * the delete.
	 */
	public static boolean KhachHang_DongBoAnhTrungBayThanhCong_Offline(Context con, String dangnhap, String KhId, String Ngay,
			String FileName)
	{
		boolean kq = false;	
		
		ODBH db = new ODBH(con);

		try 
		{
			if(KhId == null) KhId = "";
			KhId = KhId.trim();
			
			/** Xóa file ảnh */
			if(FileName != null && FileName.length() > 0)
			{
				// Xoa File tren The Nho	
				try {
					File root = Environment.getExternalStorageDirectory();	
					File file = new File(root + "");
					File directory = new File(file, FileName);
					if (directory.exists()) {
						directory.delete();
					}
				} catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "File Exception Message = " + e.getMessage()); }
			}
			
			String SQL = " UPDATE U_KHACHHANG_ANH SET DADONGBO = 1 " +
								" WHERE DANGNHAP = " + sqlLiteral(dangnhap) + " AND KH_FK = " + sqlLiteral(KhId) + " AND NGAY = " + sqlLiteral(Ngay) + " ";
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "query = " + SQL );			
			kq = db.UpdateData(SQL);
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", ((kq == true) ? "-> TRUE" : "-> FALSE") );
			
			SQL = " DELETE FROM U_KHACHHANG_ANH " +
						" WHERE DANGNHAP = " + sqlLiteral(dangnhap) + " AND KH_FK = " + sqlLiteral(KhId) + " AND NGAY = " + sqlLiteral(Ngay) + " ";
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "query = " + SQL );			
			kq = db.UpdateData(SQL);
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", (kq == false) ? "-> FALSE" : "-> TRUE" );
		} 
		catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "Exception Message = " + e.getMessage()); }
		
		db.DBClose();
		return kq;
	}
	
	/**
	 * For each pending profile photo whose file loads as a bitmap, sends it through
	 * ChupAnhKhachHangActivity.Luu and logs the reply to U_LOG. When the reply's first element is
	 * "1", it clears the pending state and deletes the file. Photos whose file cannot be loaded
	 * are skipped without a log entry and stay pending. Returns the replies in order.
	 */
	public static List<String[]> DongBoLen_KhachHang_AnhDaiDien(Activity context, MainInfo fullInfo)
	{
		List<String[]> list = new ArrayList<String[]>();
		
		File root = Environment.getExternalStorageDirectory();	
		File file = new File(root + "");

		List<String[]> list2 = KhachHang_GetAnhDaiDien_Offline(context, "");
		if(list2 != null && list2.size() > 0)
		{
			for(int i = 0; i < list2.size(); i++)
			{
				String[] item = list2.get(i);
				String DangNhap = item[0];
				String KhId = item[1];
				Bitmap bitmapOrg = RootActivity.getPicture(file, item[2]);
				if(bitmapOrg != null)
				{
					String[] kq = ChupAnhKhachHangActivity.Luu(fullInfo, true, false, bitmapOrg, null, KhId, "", "", 0);

					list.add(kq);
					Log(context, "KHACHHANG", DangNhap, KhId, kq[0], "Lưu ảnh đại diện khách hàng " + KhId, kq[1]);
					
					if(kq[0].equals("1"))
					{						
						KhachHang_DongBoAnhDaiDienThanhCong_Offline(context, DangNhap, KhId, item[2]);
					}
				}	
			}
		}
		
		return list;
	}

	/**
	 * Same flow for U_KHACHHANG_ANH rows with DADONGBO 0, passing each row's date along; an
	 * accepted row is deleted locally.
	 */
	public static List<String[]> DongBoLen_KhachHang_AnhTrungBay(Activity context, MainInfo fullInfo)
	{
		List<String[]> list = new ArrayList<String[]>();
		
		File root = Environment.getExternalStorageDirectory();	
		File file = new File(root + "");

		List<String[]> list2 = KhachHang_GetAnhTrungBay_Offline(context, "0");
		if(list2 != null && list2.size() > 0)
		{
			for(int i = 0; i < list2.size(); i++)
			{
				String[] item = list2.get(i);
				String DangNhap = item[0];
				String KhId = item[1];
				String Ngay = item[2];
				Bitmap bitmapOrg = RootActivity.getPicture(file, item[3]);
				if(bitmapOrg != null)
				{
					String[] kq = ChupAnhKhachHangActivity.Luu(fullInfo, false, true, null, bitmapOrg, KhId, Ngay, "", 0);

					list.add(kq);
					Log(context, "U_KHACHHANG_ANH", DangNhap, KhId, kq[0], "Lưu ảnh trưng bày khách hàng " + KhId + " ngày " + Ngay, kq[1]);
					
					if(kq[0].equals("1"))
					{						
						KhachHang_DongBoAnhTrungBayThanhCong_Offline(context, DangNhap, KhId, Ngay, item[3]);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Sends each U_KHACHHANG_KHO row with DADONGBO 0 through SanPhamHetTonActivity.DongBoLen using
	 * the static info, and logs the outcome under the row's PK_SEQ. On "1" it marks and then
	 * deletes that row. Any exception stops the loop and writes one failure entry with ID "-1".
	 */
	public static List<String[]> DongBoLen_KhoKhachHang(Context con)
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		ODBH db = new ODBH(con);
		try {
			String SQL = " SELECT DANGNHAP, NGAY, KH_FK, SPIDS, PK_SEQ" +
						 " FROM U_KHACHHANG_KHO " +
						 " WHERE DADONGBO = 0 ";
			Cursor c = db.getAllDataFromQuery(SQL);
			if(c!= null)
			{
				if(c.moveToFirst())
				{
					do 
					{
						String kq = SanPhamHetTonActivity.DongBoLen(info, c.getString(0), c.getString(1), c.getString(2), 
								c.getString(3));
						// DongBoLen returns null when the call fails with no message; that row
						// is logged as failed like any other reply but "1".
						if("1".equals(kq))
						{
							// The log uses the login from info, while the update and delete match
							// the row's own DANGNHAP.
							db.log("U_KHACHHANG_KHO", info.TenDangNhap, c.getString(4), "1", "Đồng bộ kho khách hàng " + c.getString(2) + " ngày " + c.getString(1), "Lưu thành công (sp: " + c.getString(3));
							
							/** Cập nhật trạng thái đã đồng bộ */
							SQL = " UPDATE U_KHACHHANG_KHO SET DADONGBO = 1 WHERE DANGNHAP = " + sqlLiteral(c.getString(0)) + " AND PK_SEQ = " + sqlLiteral(c.getString(4)) + " ";
							db.UpdateData(SQL);
							SQL = " DELETE FROM U_KHACHHANG_KHO WHERE DANGNHAP = " + sqlLiteral(c.getString(0)) + " AND PK_SEQ = " + sqlLiteral(c.getString(4)) + " ";
							db.UpdateData(SQL);
						}
						else
						{
							db.log("U_KHACHHANG_KHO", info.TenDangNhap, c.getString(4), "0", "Đồng bộ kho khách hàng " + c.getString(2) + " ngày " + c.getString(1), 
										"Lưu thất bại (sp: " + c.getString(3));
						}
					} while(c.moveToNext());
				}
			}
			if(c!= null)
				c.close();
		} 
		catch (Exception e) {
			db.log("U_KHACHHANG_KHO", info.TenDangNhap, "-1", "0", "Đồng bộ kho khách hàng", "Xảy ra lỗi khi đồng bộ (" + e.getMessage() + ")");
		}
		
		db.DBClose();
		return list;
	}
	
	/**
	 * Lists orders joined with their customer on id and login, so an order whose customer row does
	 * not exist is not returned. A blank TrangThai or DaDongBo drops that filter, and results run
	 * oldest first, then by local id. A total or discount that cannot be parsed, NULL included,
	 * throws and ends the loop, keeping only the orders read before it.
	 */
	public static List<DonhangList> DonhangList_GetAllOffline(Context con, String TrangThai, String DaDongBo)
	{
		ODBH db = new ODBH(con);
	
		List<DonhangList> list = new ArrayList<DonhangList>();
		
		try 
		{
			if(TrangThai == null) TrangThai = "";
			TrangThai = TrangThai.trim();
			
			if(DaDongBo == null) DaDongBo = "";
			DaDongBo = DaDongBo.trim();
			
			String query = 
				" SELECT A.PK_SEQ AS DHID, " + 
				"		A.KHACHHANG_FK AS KHID, " +
				"		A.TONGGIATRI , " +
				"		A.CHIETKHAU AS CHIETKHAU, " +
				"		A.NGAYNHAP AS NGAYDH, " + 
				"		A.DANGNHAP AS DANGNHAP, " +
				"		B.XUATKHAU AS XUATKHAU, " +
				"		B.THANHTOAN AS THANHTOAN, " + 
				"		B.loaiNPP AS loaiNPP " +
				" FROM U_DONHANG A " +
				" INNER JOIN KHACHHANG B ON A.KHACHHANG_FK= B.PK_SEQ AND A.DANGNHAP=B.DANGNHAP " +
				" WHERE 1=1 " +
					((TrangThai.length() > 0) ? (" AND A.TRANGTHAI = " + sqlLiteral(TrangThai) + " ") : "") +  
					((DaDongBo.length() > 0) ? (" AND A.DADONGBO = " + sqlLiteral(DaDongBo) + " ") : "") +
				" ORDER BY A.NGAYNHAP ASC, A.PK_SEQ ASC ";
			Cursor c = db.getAllDataFromQuery(query);
			if(c != null)
			{
				if(c.moveToFirst())
				{
					do 
					{	
						double ChietKhau = Double.parseDouble(c.getString(3)); 
						double tonggiatri = Double.parseDouble(c.getString(2));
						// The total is rounded to a whole number: 152340.6 becomes 152341, stored
						// as "152341".
						long data = Math.round(tonggiatri);
					
						DonhangList dh = new DonhangList();
						dh.setChietKhau(ChietKhau);
						dh.setid(c.getString(0));
						dh.setKhId(c.getString(1));
						dh.setTonggiatri(Long.toString(data));
						dh.setNgayDonHang(c.getString(4));
						dh.setDangNhap(c.getString(5));
						dh.xuatkhau = c.getString(6);
						dh.loaiThanhToan = c.getString(7);
						dh.loaiNPP = c.getString(8);
						list.add(dh);
					} while (c.moveToNext());
				}
			}
			if(c != null)
				c.close();
		}
		catch (Exception e) {
			Log.d("ODBH.DonhangList_GetAllOffline", "Exception Message = " + e.getMessage());
		}
		
		db.DBClose();
		return list;
	}
	
	/**
	 * First hands every order with TRANGTHAI 2 to DeleteDonHang_Offline. It then uploads each
	 * order with TRANGTHAI 0 and DADONGBO 0 one at a time, rebuilding its Sanpham2, Ctkhuyenmai
	 * and TichLuy lists from local tables. After a "1" reply the order is marked synced and then
	 * deleted; any other reply leaves it for the next pass. Each step is logged to U_LOG.
	 */
	public static List<String[]> DongBoLen_DonHang(Activity context)
	{
		ArrayList<String[]> list = new ArrayList<String[]>(); 
		try 
		{
			// Delete Don Hang Offline
			List<DonhangList> list2 = DonhangList_GetAllOffline(context, "2", "");		

			if(list2 != null && list2.size() > 0)
			{
				for(int i = 0; i < list2.size(); i++)
				{
					DonhangList dh = list2.get(i);
					
					// Uses the static info, which DongBoLen set before calling this method.
					String[] kq = dh.DeleteDonHang_Offline(context, ODBH.info);
					Log(context, "U_DONHANG", dh.getDangNhap(), dh.getId(), kq[0], "Xóa Đơn Hàng Offline đã hủy", kq[1]);
				}
			}
			
			// Dong bo ve may chu
			list2 = DonhangList_GetAllOffline(context, "0", "0");
			if(list2 != null && list2.size() > 0)
			{
				for(int i = 0; i < list2.size(); i++)
				{
					DonhangList item = list2.get(i);
					
					List<Sanpham2> listSP = SanPham.initSanpham2_Offline(context, ODBH.info, item);
					List<Ctkhuyenmai> listKM = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(context, ODBH.info, item);
		        	List<Ctkhuyenmai> listTL = TichLuy.getAllTichLuy_TheoDH_Offline(context, ODBH.info, item, false);

					Save save = new Save();
					save.setKhId(item.getKhId());
					save.setTonggiatri(item.getTonggiatri());
					save.setChietkhau(item.getChietKhau_F()); 
					save.loaiNPP = item.loaiNPP;
					save.thanhtoan = item.loaiThanhToan;
					save.xuatkhau = item.xuatkhau;
					
					String[] kq = save.DongBoDonHang(ODBH.info, listSP, listKM, item, listTL);
					Log(context, "U_DONHANG", item.getDangNhap(), item.getId(), kq[0], "Lưu ĐH Lên Server", kq[1]);
					
					if(kq[0].equals("1"))
					{
						item.CapNhatDaDongBoDonHang_Offline(context, ODBH.info);
						
						kq = item.DeleteDonHang_Offline(context, ODBH.info);
						Log(context, "U_DONHANG", item.getDangNhap(), item.getId(), kq[0], "Xóa ĐH Đã Đồng Bộ Thành Công", kq[1]);
					}
				}
			}
		} catch (Exception e) {
			Log.d("ODBH.DongBoLen_DonHang", "Exception Message = " + e.getMessage());
		}
		
		return list;
	}
	
	/**
	 * Lists U_AUDITDOPHU rows as {login, PK_SEQ, NGAY, KHACHHANG_FK, SPIDS}, optionally filtered
	 * by DADONGBO.
	 */
	public static List<String[]> AuditDoPhu_GetList_Offline(Context con, String DaDongBo)
	{
		ODBH db = new ODBH(con);
		
		List<String[]> list = new ArrayList<String[]>();
		
		try 
		{
			if(DaDongBo == null) DaDongBo = "";
			DaDongBo = DaDongBo.trim();
			
			String query = 
				" SELECT DANGNHAP, " +
				"		PK_SEQ, " +
				"		NGAY, " +
				"		KHACHHANG_FK, " +
				"		SPIDS " +
				" FROM U_AUDITDOPHU " +
				" WHERE 1=1 " +
				((DaDongBo.length() > 0) ? (" AND DADONGBO = " + sqlLiteral(DaDongBo) + " ") : "");
			Cursor c = db.getAllDataFromQuery(query);
			if(c != null)
			{
				if(c.moveToFirst())
				{
					do 
					{	
						list.add(new String[] { 
								c.getString(0), c.getString(1), c.getString(2), c.getString(3),
								c.getString(4) });
					} while (c.moveToNext());
				}
			}
			if(c != null) 
				c.close();
		}
		catch (Exception e) {
			Log.d("ODBH.AuditDoPhu_GetList_Offline", "Exception Message = " + e.getMessage());
		}		
		
		db.DBClose();
		return list;
	}
	
	/**
	 * Sends one audit row with the login, customer id and product id list, and returns the
	 * service's text. Any exception becomes an error message instead, so the caller only has to
	 * compare the result with "OK".
	 */
	private static String AuditDoPhu_DongBoLen(String dangNhap, String PKSeq, String KhId, String spIds)
	{
		String msg = "";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "DongBoLen_AuditDoPhu", ODBH.class);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);           
		androidHttpTransport.debug = true;
		String soapAction = "http://tempuri.org/" + "DongBoLen_AuditDoPhu";

		try 
		{		
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoLen_AuditDoPhu");
			
			request.addProperty("dangnhap", dangNhap);
			request.addProperty("khId", KhId);
			request.addProperty("spIds", spIds);

			Log.d("ODBH.AuditDoPhu_DongBoLen", "dangnhap = " + dangNhap );
			Log.d("ODBH.AuditDoPhu_DongBoLen", "khId = " + KhId );
			Log.d("ODBH.AuditDoPhu_DongBoLen", "spIds = " + spIds );
	
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(soapAction, envelope);
			msg = ((SoapPrimitive)envelope.getResponse()).toString();
		} 
		catch (Exception e) {
			msg = "Xảy ra lỗi khi gửi dữ liệu lên (" + e.getMessage() + ")";
		}
		Log.d("ODBH.AuditDoPhu_DongBoLen", "msg = " + msg );
		
		return msg;
	}
	
	/**
	 * Marks the row synced, then deletes it, and logs the delete's outcome under the row's PK_SEQ;
	 * the returned flag is the delete result.
	 */
	public static boolean AuditDoPhu_DongBoThanhCong_Offline(Context con, String dangNhap, String PKSeq)
	{
		boolean kq = false;
		
		ODBH db = new ODBH(con);
		
		try 
		{
			String SQL = " UPDATE U_AUDITDOPHU SET DADONGBO = 1 " +
						" WHERE DANGNHAP = " + sqlLiteral(dangNhap) + " AND PK_SEQ = " + sqlLiteral(PKSeq) + " ";
			kq = db.UpdateData(SQL);
			Log.d("ODBH.AuditDoPhu_DongBoThanhCong_Offline", "query = " + SQL + ((kq == true) ? " -> TRUE" : "-> FALSE") );
			
			SQL = " DELETE FROM U_AUDITDOPHU WHERE DANGNHAP = " + sqlLiteral(dangNhap) + " AND PK_SEQ = " + sqlLiteral(PKSeq) + " ";
			kq = db.UpdateData(SQL);
			Log.d("ODBH.AuditDoPhu_DongBoThanhCong_Offline", "query = " + SQL + ((kq == false) ? "-> FALSE" : " -> TRUE") );
			
			// Ghi Log
			db.log("U_AUDITDOPHU", dangNhap, PKSeq, ((kq == true) ? "1" : "0"), "Xóa dữ liệu audit độ phủ đã đồng bộ (" + PKSeq + ")", ( (kq == true) ? "Xóa thành công!" : "Xóa thất bại!") );
		} 
		catch (Exception e) {
			Log.d("ODBH.AuditDoPhu_GetList_Offline", "Exception Message = " + e.getMessage());
			kq = false;
		}	
		
		db.DBClose();
		return kq;
	}

	/**
	 * Sends each U_AUDITDOPHU row with DADONGBO 0. Only an exact, case-sensitive "OK" counts as
	 * accepted, after which the row is logged and removed. Other replies are logged with the
	 * service's text, and the row stays for the next pass.
	 */
	public static void DongBoLen_AuditDoPhu(Activity activity)
	{
		List<String[]> list = AuditDoPhu_GetList_Offline(activity, "0");

		try
		{
			for(int i = 0; i < list.size(); i++)
			{
				String[] item = (String[])list.get(i);

				String result = AuditDoPhu_DongBoLen(item[0],item[2],item[3],item[4]);
				if (result.equals("OK") )
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "1", "Đồng bộ audit độ phủ khách hàng" + item[3], 
							"Lưu thành công (spIds:"+item[4]+")");

					AuditDoPhu_DongBoThanhCong_Offline(activity, item[0], item[1]);	
				}
				else
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "0", "Đồng bộ audit độ phủ khách hàng" + item[3], 
							result);
				}

			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditDoPhu_GetList_Offline", "Exception Message = " + ex.getMessage());
		}
	}

	/**
	 * Lists U_AUDITKHACHHANG rows as 13-element arrays in the query's column order. A non-blank
	 * dadongbo filters DADONGBO through a bound argument.
	 */
	public static List<String[]> AuditKhachHang_GetList_Offline(Context context, String dadongbo)
	{
		ODBH odbh = new ODBH(context);
		String query = "";
		List<String[]> list = new ArrayList<String[]>();
		dadongbo = dadongbo==null?"":dadongbo.trim();
		
		try
		{
			query = 
				 " SELECT DANGNHAP, PK_SEQ, CTTB_FK, THANG, NAM, KHACHHANG_FK, SPIDS, GHICHU, VITRI, DANHANTHUONG, F1, F2, F3  " +
				 " FROM "+"U_AUDITKHACHHANG"+
				 " WHERE 1=1 ";
			
			query += dadongbo.length()>0 ? " AND DADONGBO = ? " : "" ;
			
			// The bound query goes straight to the connection, so an SQL error here is caught by
			// the surrounding try rather than turned into a null cursor.
			Cursor cursor = dadongbo.length()>0
					? odbh.getReadableDatabase().rawQuery(query, new String[]{ dadongbo })
					: odbh.getAllDataFromQuery(query);

			if (cursor!=null && cursor.moveToFirst())
			{
				do 
				{
					String[] item = new String[]{ 
									cursor.getString(0), //dangnhap 
									cursor.getString(1), //pk_seq 
									cursor.getString(2), 
									cursor.getString(3), 
									cursor.getString(4),
									cursor.getString(5),
									cursor.getString(6),
									cursor.getString(7),
									cursor.getString(8),
									cursor.getString(9),
									cursor.getString(10),
									cursor.getString(11),
									cursor.getString(12)
								};
					list.add(item);
				}
				while(cursor.moveToNext());
			}
			if (cursor!= null)
			{
				cursor.close();
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditKhachHang_GetList_Offline", "Exception Message = " + ex.getMessage());
		}

		odbh.DBClose();		

		return list;
	}
	
	/**
	 * Loads the three pictures from external storage, compresses each to JPEG at quality 60 and
	 * sends them Base64-encoded with the audit fields. A picture that cannot be loaded, or a
	 * compression error, returns a message before any network call, so the row stays pending. A
	 * failed call returns a message too; only the service's own reply can equal "OK".
	 */
	private static String AuditKhachHang_DongBoLen(String dangnhap, String cttbId, String thang, String nam, String khId, String spIds, String ghichu
			, String vitri, String danhanthuong, String fileName_bentrai, String fileName_chinhdien, String fileName_benphai )
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Class<?>[] arr = new Class[1];
		arr[0]= ODBH.class;
		envelope.addMapping("http://tempuri.org/", "AuditKhachHangActivity", arr[0]);
		envelope.dotNet = true;
		
		String path = Environment.getExternalStorageDirectory()+"";

		// all three pictures are loaded before any of them is checked
		Bitmap bitmap_bentrai = RootActivity.getPicture(new File(path), fileName_bentrai);
		Bitmap bitmap_chinhdien = RootActivity.getPicture(new File(path), fileName_chinhdien);								
		Bitmap bitmap_benphai = RootActivity.getPicture(new File(path), fileName_benphai);								

		//UPDATE_BEN_TRAI
		if (bitmap_bentrai==null)			
		{			
			return "Không lấy được hình ảnh bên trái! ("+path+"/"+fileName_bentrai+")";
		}		
		
		byte[] imagedata1 = null;
		try 
		{
			// Quality 60 out of 100 keeps the upload smaller at some loss of detail; the same
			// value is used for all three pictures.
			final int COMPRESSION_QUALITY = 60;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap_bentrai.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);
			imagedata1 = stream.toByteArray();
			stream.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return "Xảy ra lỗi khi xử lý ảnh bên trái ("+ex.getMessage()+")";
		}
		
		//UPDATE_CHINH_DIEN
		if (bitmap_chinhdien==null)
		{			
			return "Không lấy được hình ảnh chính diện! ("+path+"/"+fileName_chinhdien+")";
		}		
		
		byte[] imagedata2 = null;
		try 
		{
			final int COMPRESSION_QUALITY = 60;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap_chinhdien.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);
			imagedata2 = stream.toByteArray();
			stream.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return "Xảy ra lỗi khi xử lý ảnh chính diện ("+ex.getMessage()+")";
		}
		
		//UPDATE_BEN_PHAI
		if (bitmap_benphai==null)
		{			
			return "Không lấy được hình ảnh bên phải! ("+path+"/"+fileName_benphai+")";
		}		
		
		byte[] imagedata3 = null;
		try 
		{
			final int COMPRESSION_QUALITY = 60;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap_benphai.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);
			imagedata3 = stream.toByteArray();
			stream.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return "Xảy ra lỗi khi xử lý ảnh bên phải ("+ex.getMessage()+")";
		}
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String resultData = null;
		try
		{
			// Base64 needs four characters per three bytes, so a 300,000-byte JPEG becomes 400,000
			// characters in the request.
			String f1 = Base64.encode(imagedata1);
			String f2 = Base64.encode(imagedata2);
			String f3 = Base64.encode(imagedata3);
			
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoLen_AuditKhachHang");
			request.addProperty("dangnhap", dangnhap);
			
			request.addProperty("f_bentrai", f1);		
			request.addProperty("fileName_bentrai", fileName_bentrai);
			
			request.addProperty("f_chinhdien", f2);		
			request.addProperty("fileName_chinhdien", fileName_chinhdien);

			request.addProperty("f_benphai", f3);		
			request.addProperty("fileName_benphai", fileName_benphai);
			
			request.addProperty("cttbId", cttbId);
			request.addProperty("thang", thang);
			request.addProperty("nam", nam);
			request.addProperty("khId", khId);
			request.addProperty("ghichu", ghichu);
			request.addProperty("vitri", vitri);
			request.addProperty("danhanthuong", danhanthuong);
			request.addProperty("spIds", spIds);
			
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "dangnhap = "+ dangnhap);

			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "fileName_bentrai = "+ fileName_bentrai);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "fileName_chinhdien = "+ fileName_chinhdien);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "fileName_benphai = "+ fileName_benphai);
			
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "f1.length = "+ f1.length() );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "f2.length = "+ f2.length() );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "f3.length = "+ f3.length() );
			
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "cttbId = "+ cttbId );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "thang = "+ thang);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "nam = "+ nam);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "khId = "+ khId );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "ghichu = "+ ghichu );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "vitri = "+ vitri );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "danhanthuong = "+ danhanthuong );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "spIds = "+ spIds );
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/"+"DongBoLen_AuditKhachHang", envelope);
			resultData = ((SoapPrimitive) envelope.getResponse()).toString();
		}
		catch (Exception ex) 
		{
			resultData = "Xảy ra lỗi khi gửi dữ liệu ("+ex.getMessage()+")";
		}
		return resultData;
	}
	
	
	/**
	 * Marks and then deletes one U_AUDITKHACHHANG row by login and PK_SEQ using bound arguments,
	 * logs the delete's outcome, and returns it.
	 */
	public static boolean AuditKhachHang_DongBoThanhCong_Offline(Context context, String dangnhap, String id)
	{
		ODBH odbh = new ODBH(context);
		boolean success = false;
		String query = "";

		try
		{
			query = " UPDATE "+"U_AUDITKHACHHANG"+" SET DADONGBO = 1 " +
				 	" WHERE DANGNHAP = ? " +
				 	" AND PK_SEQ = ? " ;

			success = odbh.execUpdate(query, new Object[]{ dangnhap, id });

			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "query = "+query + (success?" -> TRUE" : "-> FALSE") );
			
			query = " DELETE FROM "+"U_AUDITKHACHHANG"+" WHERE DANGNHAP = ? AND PK_SEQ = ? ";

			success = odbh.execUpdate(query, new Object[]{ dangnhap, id });
				
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "query = "+query + (!success ? "-> FALSE" : " -> TRUE") );
			
			odbh.log("U_AUDITKHACHHANG", dangnhap, id, success? "1":"0", "Xóa dữ liệu audit khách hàng đã đồng bộ (" + id + ")", 
					 success?"Xóa thành công!":"Xóa thất bại!");
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "Exception Message = " + ex.getMessage());
			success = false;
		}

		odbh.DBClose();		

		return success;
	}

	/**
	 * Sends each U_AUDITKHACHHANG row with DADONGBO 0; item[10], item[11] and item[12] (F1 to F3)
	 * become the three picture file names. An exact "OK" logs success and removes the row;
	 * anything else is logged and the row stays.
	 */
	public static void DongBoLen_AuditKhachHang(Activity activity)
	{
		List<String[]> list = AuditKhachHang_GetList_Offline(activity, "0");

		try
		{
			for(int i = 0; i < list.size(); i++)
			{
				String[] item = (String[])list.get(i);
				
				String result = AuditKhachHang_DongBoLen(item[0], item[2], item[3], item[4], item[5], item[6], item[7]
						, item[8], item[9], item[10], item[11], item[12]);
				
				if (result.equals("OK") )
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "1", "Đồng bộ audit khách hàng (id = " + item[1] + ")", "Lưu thành công (spIds:"+item[6]+")");

					AuditKhachHang_DongBoThanhCong_Offline(activity, item[0], item[1]);	
				}
				else
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "0", "Đồng bộ audit khách hàng (id = " + item[1] + ")",result);
				}

			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "Exception Message = " + ex.getMessage());
		}
	}

	//=============== DONG BO XUONG ==========================

	
	public static void DongBoXuong_TICHLUYTHANG_DAUKY(Context context, MainInfo info_)
	{
		// Downloads TICHLUYTHANG_DAUKY. The table name doubles as the envelope mapping name and,
		// prefixed with DongBoXuong_, as the service method. The login's rows are deleted with a
		// bound argument only after the reply is unwrapped, so a failed call keeps the old rows.
		info = info_;
		String methodName = "TICHLUYTHANG_DAUKY";

		ODBH odbh = new ODBH(context);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Class<?>[] arr = new Class[1];
		arr[0] = ODBH.class;

		envelope.addMapping("http://tempuri.org/", methodName, arr[0]);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoXuong_"+methodName);
			request.addProperty("ddkdId", info.ddkdId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/"+"DongBoXuong_"+methodName, envelope);

			SoapObject response = (SoapObject)envelope.getResponse();

			SoapObject response_DanhSachBaoCao = (SoapObject)response.getProperty(1);

			SoapObject table = (SoapObject)response_DanhSachBaoCao.getProperty(0);
			int obj_Num = table.getPropertyCount();

			Log.d("ODBH."+"DongBoXuong_"+methodName, "result count = "+obj_Num);			

			String deleteQuery = " DELETE FROM "+"TICHLUYTHANG_DAUKY"+" WHERE DANGNHAP = ? ";

			odbh.execUpdate(deleteQuery, new Object[]{ info.TenDangNhap });			

			odbh.recreateTableIfEmpty("TICHLUYTHANG_DAUKY");

			for(int i = 0; i < obj_Num; i++)
			{
				SoapObject child = (SoapObject)table.getProperty(i);
				String value_KhId = child.getProperty("khachhang_fk").toString();
				String value_Thang = child.getProperty("thang").toString();
				String value_Nam = child.getProperty("nam").toString();
				String value_TongDoanhSo = child.getProperty("tongdoanhso").toString();
				String value_TongThucThu = child.getProperty("tongthucthu").toString();

				boolean flag = odbh.InsertData("TICHLUYTHANG_DAUKY", 
											   new String[] {
													 			"DANGNHAP",
													 			"KHACHHANG_FK",
													 			"THANG",
													 			"NAM",
													 			"TONGDOANHSO",
													 			"TONGTHUCTHU" 
										   				}, 
										   				new String[]{
																 info.TenDangNhap,
																 value_KhId, 
																 value_Thang, 
																 value_Nam, 
																 value_TongDoanhSo, 
																 value_TongThucThu, 
										   				});
				if (!flag)
				{
					Log.d("ODBH."+"DongBoXuong_"+methodName, "INSERT TICHLUYTHANG_DAUKY UNSUCCESSED: "+info.TenDangNhap+","+value_KhId+","+value_Thang+","+value_Nam+","+value_TongDoanhSo+","+value_TongThucThu);
				}
			}
		}
		catch(Exception ex)
		{		
			Log.d("ODBH."+"DongBoXuong_"+methodName, "Exception Message = " + ex.getMessage());
		}

		odbh.close();
	}

	/**
	 * Same flow for TICHLUYQUY_DAUKY, which adds QUY and the dsnhomXANH and dsnhomHHBG fields.
	 */
	public static void DongBoXuong_TICHLUYQUY_DAUKY(Context context, MainInfo info_)
	{
		info = info_;
		String methodName = "TICHLUYQUY_DAUKY";

		ODBH odbh = new ODBH(context);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Class<?>[] arr = new Class[1];
		arr[0] = ODBH.class;

		envelope.addMapping("http://tempuri.org/", methodName, arr[0]);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoXuong_"+methodName);
			request.addProperty("ddkdId", info.ddkdId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/"+"DongBoXuong_"+methodName, envelope);

			SoapObject response = (SoapObject)envelope.getResponse();

			SoapObject response_DanhSachBaoCao = (SoapObject)response.getProperty(1);

			SoapObject table = (SoapObject)response_DanhSachBaoCao.getProperty(0);
			int obj_Num = table.getPropertyCount();

			Log.d("ODBH."+"DongBoXuong_"+methodName, "result count = "+obj_Num);			

			String deleteQuery = " DELETE FROM "+"TICHLUYQUY_DAUKY"+" WHERE DANGNHAP = ? ";

			odbh.execUpdate(deleteQuery, new Object[]{ info.TenDangNhap });			

			odbh.recreateTableIfEmpty("TICHLUYQUY_DAUKY");

			for(int i = 0; i < obj_Num; i++)
			{
				SoapObject child = (SoapObject)table.getProperty(i);
				String value_KhId = child.getProperty("khachhang_fk").toString();
				String value_Quy = child.getProperty("quy").toString();
				String value_Nam = child.getProperty("nam").toString();
				String value_TongDoanhSo = child.getProperty("tongdoanhso").toString();
				String value_TongThucThu = child.getProperty("tongthucthu").toString();
				String value_DSNhomXanh = child.getProperty("dsnhomXANH").toString();
				String value_DSNhomHHBG = child.getProperty("dsnhomHHBG").toString();

				boolean flag = odbh.InsertData("TICHLUYQUY_DAUKY", 
											   new String[] {
																"DANGNHAP",
																"KHACHHANG_FK",
																"QUY",
																"NAM",
																"TONGDOANHSO",
																"TONGTHUCTHU",
																"dsnhomXANH",
																"dsnhomHHBG"
										   				}, 
										   new String[]{
																info.TenDangNhap,
																value_KhId, 
																value_Quy, 
																value_Nam, 
																value_TongDoanhSo, 
																value_TongThucThu, 
																value_DSNhomXanh,
																value_DSNhomHHBG
										   				});
				if (!flag)
				{
					Log.d("ODBH."+"DongBoXuong_"+methodName, "INSERT TICHLUYQUY_DAUKY UNSUCCESSED: "+info.TenDangNhap+","+value_KhId+","+value_Quy+","+value_Nam+","+value_TongDoanhSo+","+value_TongThucThu);
				}
			}
		}
		catch(Exception ex)
		{		
			Log.d("ODBH."+"DongBoXuong_"+methodName, "Exception Message = " + ex.getMessage());
		}

		odbh.close();
	}

	/**
	 * Bound statement runner that returns false on an exception and logs it, leaving errorMessage
	 * alone. The audit cleanup and the TICHLUY downloads use it.
	 */
	private boolean execUpdate(String query, Object[] bindArgs)
	{
		try
		{
			getWritableDatabase().execSQL(query, bindArgs);
			return true;
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"execUpdate", "Exception Message = " + ex.getMessage());
			return false;
		}
	}

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null stays "null" as before.
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Replaces this login's DUYETBANDUNGGIA rows; the reply's lower-case loaict field goes into
     * LOAICT. The name variables are set at the start of the try, so an exception is logged under
     * the method name.
     */
    public static void DongBoXuong_DUYETBANDUNGGIA(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.addMapping("http://tempuri.org/", "DUYETBANDUNGGIA", ODBH.class);
        env.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(info.url);
        transport.debug = true;
        try {
            MethodName = "DongBoXuong_DUYETBANDUNGGIA";
            TableName = "DUYETBANDUNGGIA";
            SoapObject request = new SoapObject("http://tempuri.org/", MethodName);
            request.addProperty("ddkdId", info.ddkdId);
            env.setOutputSoapObject(request);
            env.bodyOut = request;
            transport.call("http://tempuri.org/" + MethodName, env);
            SoapObject result = (SoapObject) env.getResponse();
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            odbh.UpdateData(" DELETE FROM DUYETBANDUNGGIA WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "' ");

            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);
                String TableColumn_PK_SEQ = diff.getProperty("PK_SEQ").toString();
                String TableColumn_THANG = diff.getProperty("THANG").toString();
                String TableColumn_NAM = diff.getProperty("NAM").toString();
                String TableColumn_QUY = diff.getProperty("QUY").toString();
                String TableColumn_LOAICT = diff.getProperty("loaict").toString();
                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "PK_SEQ", "THANG", "NAM", "QUY", "LOAICT"},
                        new String[]{info.TenDangNhap, TableColumn_PK_SEQ, TableColumn_THANG, TableColumn_NAM, TableColumn_QUY, TableColumn_LOAICT});
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_PK_SEQ + "," + TableColumn_THANG + "," + TableColumn_NAM + "," + TableColumn_QUY + "," + TableColumn_LOAICT);
                }
            }
        } catch (Exception e) {
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Same flow for DUYETBANDUNGGIA_KHACHHANG, reading duyet_fk, khachhang_fk and npp_fk from each
     * row.
     */
    public static void DongBoXuong_DUYETBANDUNGGIA_KHACHHANG(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.addMapping("http://tempuri.org/", "DUYETBANDUNGGIA_KHACHHANG", ODBH.class);
        env.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(info.url);
        transport.debug = true;
        try {
            MethodName = "DongBoXuong_DUYETBANDUNGGIA_KHACHHANG";
            TableName = "DUYETBANDUNGGIA_KHACHHANG";
            SoapObject request = new SoapObject("http://tempuri.org/", MethodName);
            request.addProperty("ddkdId", info.ddkdId);
            env.setOutputSoapObject(request);
            env.bodyOut = request;
            transport.call("http://tempuri.org/" + MethodName, env);
            SoapObject result = (SoapObject) env.getResponse();
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            odbh.UpdateData(" DELETE FROM DUYETBANDUNGGIA_KHACHHANG WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "' ");

            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);
                String TableColumn_duyet_fk = diff.getProperty("duyet_fk").toString();
                String TableColumn_khachhang_fk = diff.getProperty("khachhang_fk").toString();
                String TableColumn_npp_fk = diff.getProperty("npp_fk").toString();
                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "DUYET_FK", "KHACHHANG_FK", "NPP_FK"},
                        new String[]{info.TenDangNhap, TableColumn_duyet_fk, TableColumn_khachhang_fk, TableColumn_npp_fk});
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_duyet_fk + "," + TableColumn_khachhang_fk + "," + TableColumn_npp_fk);
                }
            }
        } catch (Exception e) {
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Refreshes U_DUYETTRAKHUYENMAI_DONHANG, deleting only rows with PDA = 0 and inserting each
     * reply row with PDA "0". Rows with any other PDA value are kept across refreshes.
     */
    public static void DongBoXuong_DUYETTRAKHUYENMAI_DONHANG(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.addMapping("http://tempuri.org/", "U_DUYETTRAKHUYENMAI_DONHANG", ODBH.class);
        env.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(info.url);
        transport.debug = true;
        try {
            MethodName = "DongBoXuong_DUYETTRAKHUYENMAI_DONHANG";
            TableName = "U_DUYETTRAKHUYENMAI_DONHANG";
            SoapObject request = new SoapObject("http://tempuri.org/", MethodName);
            request.addProperty("ddkdId", info.ddkdId);
            env.setOutputSoapObject(request);
            env.bodyOut = request;
            transport.call("http://tempuri.org/" + MethodName, env);
            SoapObject result = (SoapObject) env.getResponse();
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            odbh.UpdateData(" DELETE FROM U_DUYETTRAKHUYENMAI_DONHANG WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "' and PDA=0");
            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);

                String TableColumn_duyetkm_fk = diff.getProperty("duyetkm_fk").toString();
                String TableColumn_khachhang_fk = diff.getProperty("khachhang_fk").toString();
                String TableColumn_donhang_fk = diff.getProperty("donhang_fk").toString();
                String TableColumn_thanhtoan = diff.getProperty("thanhtoan").toString();
                String TableColumn_tichluyQUY = diff.getProperty("tichluyQUY").toString();
                String TableColumn_diengiai = diff.getProperty("DIENGIAI").toString();
                String TableColumn_ptthue = diff.getProperty("ptthue").toString();

                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "DUYETKM_FK", "KHACHHANG_FK", "DONHANG_FK ", "THANHTOAN", "TICHLUYQUY", "DIENGIAI", "PTTHUE",
                                "PDA"},
                        new String[]{info.TenDangNhap, TableColumn_duyetkm_fk, TableColumn_khachhang_fk, TableColumn_donhang_fk, TableColumn_thanhtoan,
                                TableColumn_tichluyQUY, TableColumn_diengiai, TableColumn_ptthue,
                                "0"});
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_duyetkm_fk + "," + TableColumn_khachhang_fk + "," + TableColumn_donhang_fk
                            + "," + TableColumn_thanhtoan + "," + TableColumn_tichluyQUY + "," + TableColumn_diengiai + "," + TableColumn_ptthue);
                }

            }
        } catch (Exception e) {
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Same flow for TIEUCHITHUONGTL. The reply's lower-case loaict field goes into LOAICT, and
     * THANG, NAM and SCHEME are copied as text.
     */
    public static void DongBoXuong_TIEUCHITHUONGTL(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.addMapping("http://tempuri.org/", "TIEUCHITHUONGTL", ODBH.class);
        env.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(info.url);
        transport.debug = true;
        try {
            MethodName = "DongBoXuong_TIEUCHITHUONGTL";
            TableName = "TIEUCHITHUONGTL";
            SoapObject request = new SoapObject("http://tempuri.org/", MethodName);
            request.addProperty("ddkdId", info.ddkdId);
            env.setOutputSoapObject(request);
            env.bodyOut = request;
            transport.call("http://tempuri.org/" + MethodName, env);

            SoapObject result = (SoapObject) env.getResponse();
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            odbh.UpdateData(" DELETE FROM TIEUCHITHUONGTL WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "'");

            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);
                String TableColumn_PK_SEQ = diff.getProperty("PK_SEQ").toString();
                String TableColumn_THANG = diff.getProperty("THANG").toString();
                String TableColumn_NAM = diff.getProperty("NAM").toString();
                String TableColumn_SCHEME = diff.getProperty("SCHEME").toString();
                String TableColumn_DIENGIAI = diff.getProperty("DIENGIAI").toString();
                String TableColumn_LOAICT = diff.getProperty("loaict").toString();
                String TableColumn_QUY = diff.getProperty("QUY").toString();

                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "PK_SEQ", "THANG", "NAM", "SCHEME", "DIENGIAI", "QUY", "LOAICT"},
                        new String[]{info.TenDangNhap, TableColumn_PK_SEQ, TableColumn_THANG, TableColumn_NAM,
                                TableColumn_SCHEME, TableColumn_DIENGIAI, TableColumn_QUY, TableColumn_LOAICT});
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_PK_SEQ + "," + TableColumn_THANG + "," + TableColumn_NAM
                            + "," + TableColumn_SCHEME + "," + TableColumn_DIENGIAI + "," + TableColumn_QUY + "," + TableColumn_LOAICT);
                }

            }
        } catch (Exception e) {
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Same flow for TIEUCHITHUONGTL_TIEUCHI, mapping lower-case reply fields such as tumuc and
     * denmuc to the upper-case columns.
     */
    public static void DongBoXuong_TIEUCHITHUONGTL_TIEUCHI(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.addMapping("http://tempuri.org/", "TIEUCHITHUONGTL_TIEUCHI", ODBH.class);
        env.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(info.url);
        transport.debug = true;
        try {
            MethodName = "DongBoXuong_TIEUCHITHUONGTL_TIEUCHI";
            TableName = "TIEUCHITHUONGTL_TIEUCHI";
            SoapObject request = new SoapObject("http://tempuri.org/", MethodName);
            request.addProperty("ddkdId", info.ddkdId);
            env.setOutputSoapObject(request);
            env.bodyOut = request;
            transport.call("http://tempuri.org/" + MethodName, env);
            SoapObject result = (SoapObject) env.getResponse();
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            odbh.UpdateData(" DELETE FROM TIEUCHITHUONGTL_TIEUCHI WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "'");

            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);
                String TableColumn_thuongtl_fk = diff.getProperty("thuongtl_fk").toString();
                String TableColumn_nhomsanpham_fk = diff.getProperty("nhomsanpham_fk").toString();
                String TableColumn_tumuc = diff.getProperty("tumuc").toString();
                String TableColumn_denmuc = diff.getProperty("denmuc").toString();
                String TableColumn_chietkhau = diff.getProperty("chietkhau").toString();
                String TableColumn_chietkhau_khle = diff.getProperty("chietkhau_khle").toString();
                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "THUONGTL_FK", "nhomsanpham_fk", "TUMUC", "DENMUC", "CHIETKHAU", "CHIETKHAU_KHLE"},
                        new String[]{info.TenDangNhap, TableColumn_thuongtl_fk, TableColumn_nhomsanpham_fk,
                                TableColumn_tumuc, TableColumn_denmuc, TableColumn_chietkhau, TableColumn_chietkhau_khle});
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_thuongtl_fk + "," +
                            TableColumn_nhomsanpham_fk + "," + TableColumn_tumuc + "," + TableColumn_chietkhau + "," + TableColumn_denmuc + "," + TableColumn_chietkhau_khle);
                }

            }
        } catch (Exception e) {
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Same flow for TIEUCHITHUONGTL_LOAINPP, storing loainpp and thuongtl_fk per row.
     */
    public static void DongBoXuong_TIEUCHITHUONGTL_LOAINPP(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.addMapping("http://tempuri.org/", "TIEUCHITHUONGTL_LOAINPP", ODBH.class);
        env.dotNet = true;
        HttpTransportSE transport = new HttpTransportSE(info.url);
        transport.debug = true;
        try {
            MethodName = "DongBoXuong_TIEUCHITHUONGTL_LOAINPP";
            TableName = "TIEUCHITHUONGTL_LOAINPP";
            SoapObject request = new SoapObject("http://tempuri.org/", MethodName);
            request.addProperty("ddkdId", info.ddkdId);
            env.setOutputSoapObject(request);
            env.bodyOut = request;
            transport.call("http://tempuri.org/" + MethodName, env);

            SoapObject result = (SoapObject) env.getResponse();
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            odbh.UpdateData(" DELETE FROM TIEUCHITHUONGTL_LOAINPP WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "'");

            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);
                String TableColumn_LOAINPP = diff.getProperty("loainpp").toString();
                String TableColumn_THUONGTL_FK = diff.getProperty("thuongtl_fk").toString();
                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "LOAINPP", "THUONGTL_FK"},
                        new String[]{info.TenDangNhap, TableColumn_LOAINPP, TableColumn_THUONGTL_FK});
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_THUONGTL_FK + "," + TableColumn_LOAINPP);
                }

            }
        } catch (Exception e) {
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Static logger that opens its own connection for one U_LOG insert, with every value escaped
     * by escapeSqlLiteral and NGAYGIO taken from getDateTime. It returns false only if something
     * throws outside UpdateData; an insert that fails inside UpdateData shows up only in this
     * short-lived instance's errorMessage.
     */
    public static boolean Log(Context _context, String TableName, String dangnhap, String ID, String Result, String Title, String Message) {
        boolean returnResult = true;
        ODBH odbh = new ODBH(_context);
        try {

            odbh.UpdateData(" INSERT INTO U_LOG(DANGNHAP, TABLENAME, ID, RESULT, TITLE, MESSAGE, NGAYGIO)" +
                    " SELECT" +
                    " '" + escapeSqlLiteral(dangnhap) + "'" +
                    ", '" + escapeSqlLiteral(TableName) + "'" +
                    ", '" + escapeSqlLiteral(ID) + "'" +
                    ", '" + escapeSqlLiteral(Result) + "'" +
                    ", '" + escapeSqlLiteral(Title) + "'" +
                    ", '" + escapeSqlLiteral(Message) + "'" +
                    ", '" + getDateTime() + "'");

        } catch (Exception e) {
            Log.d("ODBH." + "Log", "Exception Message = " + e.getMessage());
            returnResult = false;
        }
        odbh.DBClose();
        return returnResult;
    }

    /**
     * Same insert on this instance's open connection, for callers already holding one inside a
     * loop. Returns true whenever mDatabase is set, whatever UpdateData reported.
     */
    public boolean log(String TableName, String dangnhap, String ID, String Result, String Title, String Message) {
        boolean returnResult = false;
        try {
            if (mDatabase != null) {
                UpdateData(" INSERT INTO U_LOG(DANGNHAP, TABLENAME, ID, RESULT, TITLE, MESSAGE, NGAYGIO)" +
                        " SELECT" +
                        " '" + escapeSqlLiteral(dangnhap) + "'" +
                        ", '" + escapeSqlLiteral(TableName) + "'" +
                        ", '" + escapeSqlLiteral(ID) + "'" +
                        ", '" + escapeSqlLiteral(Result) + "'" +
                        ", '" + escapeSqlLiteral(Title) + "'" +
                        ", '" + escapeSqlLiteral(Message) + "'" +
                        ", '" + getDateTime() + "'");
                returnResult = true;
            } else {
                Log.d("ODBH." + "Log", "mDatabase = null.");
            }
        } catch (Exception e) {
            Log.d("ODBH." + "Log", "Exception Message = " + e.getMessage());
        }
        return returnResult;
    }

    /**
     * Returns only the date, as year-month-day in the device's default time zone. All U_LOG
     * entries from one day therefore share the same NGAYGIO, which configODBH relies on.
     */
    public static String getDateTime() {
        String dateTimeStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        dateTimeStr = dateFormat.format(date);
        return dateTimeStr;
    }

    /**
     * Uses the version-checking constructor, so an outdated schema is dropped and rebuilt here. It
     * then deletes every U_LOG entry whose NGAYGIO is not today's date.
     */
    public static void configODBH(Context context) {
        String methodName = "configODBH";
        String query = "";
        ODBH odbh = new ODBH(context, true);

        // A. Xoa U_LOG
        // -----------------------------
        query = " DELETE FROM U_LOG WHERE NGAYGIO != '" + getDateTime() + "' ";
        Log.d("ODBH." + methodName, "query = " + query);
        odbh.UpdateData(query);

        odbh.DBClose();
    }
}
