package geso.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import geso.info.MainInfo;
import geso.model.Model;
import geso.model.NhaPhanPhoi;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ODBH extends SQLiteOpenHelper {

    public static MainInfo info;

    SQLiteDatabase mDatabase=null;

    /**
     * Checks the login against the offline DDKD table. Returns {status, message, id, NPP id},
     * where status "1" means the MD5 of the password matched the stored hash; any other status
     * leaves the message in element 1.
     */
    public String[] DangNhap(boolean closeDB, String userName, String password) {

        String[] result={"0","Lỗi không xác định","",""};

        if (mDatabase!=null) {

            // Quotes in the user name are doubled so it stays inside the SQL literal
            String query = " SELECT PK_SEQ, NPP_FK, MATKHAU FROM DDKD WHERE DANGNHAP = '" + (userName==null?null:userName.replace("'", "''")) + "'";

            Log.d("ODBH.DangNhap", "query = " + query);

            Cursor cs = getAllDataFromQuery(query);

            if (cs!=null && cs.moveToFirst()) {

                String pwd=Model.md5(password);

                // Only the first row with this login is compared; a null stored hash throws here.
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

            // The caller chooses whether the shared connection is closed, so a later query on this
            // helper needs closeDB false.
            if (closeDB) mDatabase.close();

        } else {

            result[1]="Không truy cập được database (mDatabase = null)!";

        }

        return result;

    }

    /**
     * Lists distributors for a login; returns an empty list when the database is not open or
     * nothing matches.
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
     * Uploads every edited, not yet synced customer together with its unsynced routes, then
     * applies the per-customer reply locally. Returns one row per reply entry as {result, uid,
     * serverId, message, login, routeResult}, or a single five-column row with uid "-1" when
     * nothing was sent or an error occurred.
     */
    public static List<String[]> DongBoLen_KhachHang(Context context, boolean facingUp) {

        List<String[]> result = new ArrayList<String[]>();
        boolean dadong = false;
        int dadongbo = 0;

        ODBH db = new ODBH(context);

        try {

            // Customers are joined by ';', their fields by '#'; the last field lists routes joined by ',' with '=' between route fields
            String strData = "";
            Cursor cs = db.getAllDataFromQuery(" SELECT DANGNHAP, PK_SEQ, TEN, DIACHI, DIENTHOAI, TRANGTHAI, SERVERID, UID FROM KHACHHANG WHERE EDITED = 1 AND DADONGBO = 0 ");

            if (cs!=null && cs.moveToFirst()) {

                do {

                    String tbhData="";
                    Cursor cs2 = db.getAllDataFromQuery(" SELECT TBH_FK, TANSO, EDITED, DELETED FROM KHACHHANG_TUYENBANHANG WHERE KHACHHANG_FK = '" + escapeQuotes(cs.getString(1)) + "' AND DADONGBO = 0 ");

                    // This logs before the null check, so a null cursor throws here and is
                    // reported by the catch below as a failed upload.
                    Log.d("ODBH.DongBoLen_KhachHang", "count tbh = " + cs2.getCount());

                    if (cs2!=null && cs2.moveToFirst()) {

                        do {

                            String tmpTbhData = cs2.getString(0) + "=" + cs2.getString(1) + "=" + cs2.getString(2) + "=" + cs2.getString(3);

                            // For example two routes give "T1=3=1=0,T2=1=0=1", in the order
                            // TBH_FK=TANSO=EDITED=DELETED.
                            tbhData += (tbhData.length()>0?",":"") + tmpTbhData;

                        } while (cs2.moveToNext());

                    }

                    if (cs2!=null) cs2.close();

                    String tmpStrData = "";

                    // A customer with no unsynced route rows is left out of the upload entirely,
                    // so it stays pending until a route change exists.
                    if (tbhData.length()>0) {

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

                HttpTransportSE httpTransport = new HttpTransportSE(info.url);
                httpTransport.debug = true;

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                request.addProperty("data", strData);

                Log.d("ODBH.DongBoLen_KhachHang", "data = " + strData);

                envelope.setOutputSoapObject(request);
                envelope.bodyOut = request;

                httpTransport.call(SOAP_ACTION, envelope);

                SoapObject response	= (SoapObject)envelope.getResponse();

                // The reply is expected to wrap its rows two levels deep, property 1 then property
                // 0; a different shape throws a ClassCastException and falls into the catch.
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

                        String[] cols = new String[6];

                        cols[0] = resultCode;
                        cols[1] = uid;
                        cols[2] = serverId;
                        cols[3] = message;
                        cols[4] = dangNhap;
                        cols[5] = tbhresult;

                        result.add(cols);

                        // Only result code "1" counts as synced; this count decides whether the
                        // download step runs afterwards.
                        if (resultCode!=null && resultCode.equals("1")) dadongbo++;

                    }

                }

                // Set only after a full reply was parsed, so local updates never run after an
                // exception.
                dadong = true;

            } else {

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

        if (dadong && result.size()>0) {

            for (int i=0; i<result.size(); i++) {

                String[] cols = (String[]) result.get(i);

                if (cols!=null && cols.length>=6) {

                    // Rows carrying uid "-1" are the placeholder rows added when nothing was sent
                    // or the call threw; only rows built from a server reply have six columns and
                    // a real uid.
                    if (!cols[1].equals("-1")) {

                        String rs       = cols[0].trim();
                        // Quote-doubling here happens before these values are spliced into every
                        // statement below, so the later UPDATEs must not escape them again or a
                        // name containing a quote would stop matching.
                        String uid      = escapeQuotes(cols[1].trim());
                        String serverId = escapeQuotes(cols[2].trim());
                        String msg      = escapeQuotes(cols[3].trim());
                        String dangNhap = escapeQuotes(cols[4].trim());
                        String tbhRS    = cols[5].trim();

                        String query = " INSERT INTO U_LOG(DANGNHAP, TABLENAME, ID, RESULT, TITLE, MESSAGE, NGAYGIO) " +
                                       " SELECT '" + dangNhap + "', 'KHACHHANG', '" + uid + "', '" + escapeQuotes(cols[0]) + "', 'Đồng bộ khách hàng (sId:" + serverId + ")', '" + msg + "', '" + getDateTime() + "'" ;

                        db.UpdateData(query);

                        // On success the local customer is renumbered: the temporary PK_SEQ is
                        // replaced by the server id, and every table that pointed at the old uid
                        // is repointed, so this order must hold before the route rows are marked
                        // as synced below.
                        if (rs.equals("1")) {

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

                            sql="UPDATE KHACHHANG_TUYENBANHANG " +
                                " SET KHACHHANG_FK = '" + serverId + "', " +
                                "     SERVERKHID = '" + serverId + "' " +
                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                " AND UKHID = '" + uid + "' ";

                            db.UpdateData(sql);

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

                        if (serverId.length()>0 && tbhRS.length()>0) {

                            // TBHRESULT is read as a comma list of "routeId:status" pairs, e.g.
                            // "12:1,15:0" marks route 12 synced and logs route 15 as failed;
                            // entries without a colon are skipped.
                            String[] tmp = tbhRS.split(",");

                            for (int j=0; j<tmp.length; j++) {

                                String tmpStr = tmp[j].trim();

                                if (tmpStr.length()>0) {

                                    String[] tmpCols = tmpStr.split(":");

                                    if(tmpCols.length>=2) {

                                        String msgTbh="Đồng bộ tuyến bán hàng " + escapeQuotes(tmpCols[0]) + " cho khách hàng " + serverId;

                                        String statusTbh;

                                        if (tmpCols[1].equals("1")) {

                                            // This matches on KHACHHANG_FK = serverId, which only
                                            // holds after the renumbering above has run for this
                                            // customer; a failed customer leaves the route rows
                                            // unmatched and unsynced.
                                            String sql="UPDATE KHACHHANG_TUYENBANHANG " +
                                                " SET DADONGBO = 1, EDITED = 0 " +
                                                " WHERE DANGNHAP = '" + dangNhap + "' " +
                                                " AND KHACHHANG_FK = '" + serverId + "' AND TBH_FK = '" + escapeQuotes(tmpCols[0]) + "' ";

                                            if (!db.UpdateData(sql)) {

                                                Log.d("ODBH.DongBoLen_KhachHang", "Update tbh fails: " + sql);

                                                // Overwriting the status means the log row written
                                                // below records the local update failure as "0" even
                                                // though the server reported "1".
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

        // The database is closed before the download calls, which open their own helpers.
        db.DBClose();

        // Customers are pulled back from the server only when at least one upload succeeded and
        // the caller asked for it, so the local copy picks up server-side changes to the
        // renumbered rows.
        if (dadongbo>0) {

            if (facingUp) {

                DongBoXuong_KhachHang(context, info, null);

                DongBoXuong_KhachHang_TuyenBanHang(context, info);

            }

        }

        return result;

    }

    /**
     * Returns {login, id, photo} for customers whose photo was edited and whose id is already the
     * server id, so photos of customers not yet renumbered are never returned. An empty or null
     * filter skips the DADONGBO condition.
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
     * Returns {login, customer, date, photo} from the display photo table; errors are only logged,
     * so a failure yields a partial or empty list.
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
     * Replaces this login's CTTB_SP rows with the server list and returns how many rows were
     * received. The static info is overwritten with the given object, so later static calls use
     * it.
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

            // Local rows are deleted only after the server reply was parsed, so a failed call
            // keeps the old data.
            db.UpdateData(" DELETE FROM CTTB_SP WHERE DANGNHAP = '" + escapeQuotes(info.TenDangNhap) + "' ");

            db.recreateTableIfEmpty("CTTB_SP");

            for (int i=0; i<cnt; i++) {

                SoapObject tmp = (SoapObject) response.getProperty(i);

                String ctttbId = tmp.getProperty("CTTB_FK").toString();
                String spId = tmp.getProperty("SANPHAM_FK").toString();
                String spTen = tmp.getProperty("TEN").toString();

               if (!db.UpdateData(" INSERT INTO CTTB_SP (DANGNHAP, CTTB_FK, SP_FK, TEN) "
                         						+ " SELECT '" + escapeQuotes(info.TenDangNhap) + "', '" + escapeQuotes(ctttbId) + "', '" + escapeQuotes(spId) + "', '" + escapeQuotes(spTen) + "' ")) Log.d("ODBH." + METHOD_NAME, "INSERT CTTB_SP UNSUCCESSED: " + info.TenDangNhap + "," + ctttbId + "," + spId);

                // Counts every received row even when its insert failed, so the result is not a
                // count of stored rows.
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

        return value==null?null:value.replace("'", "''");

    }

}
