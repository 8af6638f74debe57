package geso.db;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import geso.info.MainInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Local SQLite helper that pulls rows from a SOAP service into per-login tables, and writes U_LOG
 * entries. The static info field is replaced by each DongBoXuong_ call, so concurrent calls with
 * different MainInfo values overwrite each other's login and URL.
 */
public class ODBH extends SQLiteOpenHelper {

    public static MainInfo info;
    SQLiteDatabase mDatabase = null;

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null stays "null" as before.
    private static String escapeSqlLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Replaces this login's DUYETBANDUNGGIA rows with the server's rows for info.ddkdId. Any
     * failure is only logged, and the helper is closed either way.
     */
    public static void DongBoXuong_DUYETBANDUNGGIA(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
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
            // The response is expected to hold the dataset at property index 1 with the row list
            // at index 0 under it, matching a .NET DataSet diffgram. A different shape throws a
            // cast or index exception, which lands in the catch before anything is deleted.
            SoapObject sql = (SoapObject) result.getProperty(1);
            SoapObject diffgram = (SoapObject) sql.getProperty(0);
            // A zero count still reaches the delete below, so an empty server result clears this
            // login's local rows.
            resultCount = diffgram.getPropertyCount();
            Log.d("ODBH." + MethodName, "result count = " + resultCount);

            // The delete runs only after the call and parsing succeeded, so a network or parse
            // failure leaves the old rows in place. Rows are not deleted and inserted in one
            // transaction, so a failure inside the loop leaves a partial set.
            odbh.UpdateData(" DELETE FROM DUYETBANDUNGGIA WHERE DANGNHAP = '" + escapeSqlLiteral(info.TenDangNhap) + "' ");

            // Runs after the delete so that a table emptied by it can be rebuilt before the
            // inserts.
            odbh.recreateTableIfEmpty(TableName);

            for (int i = 0; i < resultCount; i++) {
                SoapObject diff = (SoapObject) diffgram.getProperty(i);
                // getProperty throws if the server omits a column, which aborts the remaining
                // rows. The delete has already run, so the table keeps only the rows inserted so
                // far.
                String TableColumn_PK_SEQ = diff.getProperty("PK_SEQ").toString();
                String TableColumn_THANG = diff.getProperty("THANG").toString();
                String TableColumn_NAM = diff.getProperty("NAM").toString();
                String TableColumn_QUY = diff.getProperty("QUY").toString();
                // The server sends "loaict" in lower case; the local column is LOAICT.
                String TableColumn_LOAICT = diff.getProperty("loaict").toString();
                boolean flag = odbh.InsertData(TableName,
                        new String[]{"DANGNHAP", "PK_SEQ", "THANG", "NAM", "QUY", "LOAICT"},
                        new String[]{info.TenDangNhap, TableColumn_PK_SEQ, TableColumn_THANG, TableColumn_NAM, TableColumn_QUY, TableColumn_LOAICT});
                // A failed insert is logged and skipped, so the loop continues with the next row.
                if (!flag) {
                    Log.d("ODBH." + MethodName, "INSERT " + TableName.toUpperCase() + " UNSUCCESSED: " + info.TenDangNhap + "," + TableColumn_PK_SEQ + "," + TableColumn_THANG + "," + TableColumn_NAM + "," + TableColumn_QUY + "," + TableColumn_LOAICT);
                }
            }
        } catch (Exception e) {
            // Network, SOAP and SQL failures all end here; callers get no signal beyond the log.
            Log.d("ODBH." + MethodName, "Exception Message = " + e.getMessage());
        }
        odbh.close();
    }

    /**
     * Same flow as DongBoXuong_DUYETBANDUNGGIA, for the DUYETBANDUNGGIA_KHACHHANG table.
     */
    public static void DongBoXuong_DUYETBANDUNGGIA_KHACHHANG(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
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
     * Same flow, except that only rows with PDA=0 are replaced. Rows with any other PDA value
     * survive the sync, and every downloaded row is stored with PDA "0".
     */
    public static void DongBoXuong_DUYETTRAKHUYENMAI_DONHANG(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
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

            // The PDA=0 filter keeps rows not marked 0 for this login while the server rows are
            // reloaded.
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

                // The column name "DONHANG_FK " carries a trailing space, and InsertData receives
                // it exactly as written here.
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
     * Same flow, for the TIEUCHITHUONGTL table.
     */
    public static void DongBoXuong_TIEUCHITHUONGTL(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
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
                // As elsewhere, "loaict" comes from the server in lower case and is stored as
                // LOAICT.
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
     * Same flow, for the TIEUCHITHUONGTL_TIEUCHI table.
     */
    public static void DongBoXuong_TIEUCHITHUONGTL_TIEUCHI(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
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
                    // In the log line, chietkhau is printed before denmuc, which is the reverse of
                    // the insert column order.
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
     * Same flow, for the TIEUCHITHUONGTL_LOAINPP table.
     */
    public static void DongBoXuong_TIEUCHITHUONGTL_LOAINPP(Context context, MainInfo temp_info) {
        int resultCount = 0;
        String MethodName = "", TableName = "";
        info = temp_info;
        ODBH odbh = new ODBH(context);
        SoapSerializationEnvelope env = new SoapSerializationEnvelope(110);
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
     * Opens its own helper, writes one U_LOG row stamped with today's date, and closes it with
     * DBClose. Returns false only if the insert throws.
     */
    public static boolean Log(Context _context, String TableName, String dangnhap, String ID, String Result, String Title, String Message) {
        boolean returnResult = true;
        ODBH odbh = new ODBH(_context);
        try {

            // Each value goes through escapeSqlLiteral, so a quote in a message cannot end the
            // literal. A null argument is stored as the text "null", not SQL NULL.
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
     * Instance variant of Log. It writes only when mDatabase is already set and does not open or
     * close anything, so the caller owns the connection. Returns false when mDatabase is null or
     * the insert throws.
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
     * Returns the date only, with no time part, for example "2024-03-05". configODBH compares
     * against this exact format, so changing it makes every existing U_LOG row look stale.
     */
    public static String getDateTime() {
        String dateTimeStr = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        dateTimeStr = dateFormat.format(date);
        return dateTimeStr;
    }

    /**
     * Keeps only today's U_LOG rows. Comparison is by string inequality, so it deletes every row
     * whose NGAYGIO is not exactly today's formatted date, including any future dates.
     */
    public static void configODBH(Context context) {
        String methodName = "configODBH";
        String query = "";
        // The two-argument constructor is used here, while the sync methods use the
        // single-argument one.
        ODBH odbh = new ODBH(context, true);

        // A. Xoa U_LOG
        // -----------------------------
        query = " DELETE FROM U_LOG WHERE NGAYGIO != '" + getDateTime() + "' ";
        Log.d("ODBH." + methodName, "query = " + query);
        odbh.UpdateData(query);

        odbh.DBClose();
    }


}
