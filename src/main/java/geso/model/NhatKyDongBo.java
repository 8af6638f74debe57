/*
 * Reads rows of the local U_LOG table for the logged-in user, dated today, through ODBH and turns
 * each row into a NhatKyDongBo. The list runs newest first by PK_SEQ. getDateTime supplies the
 * date string that the query must match exactly.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NhatKyDongBo extends Model {
    public String pk_seq = "";
    public String table_name = "";
    public String id = "";
    public String title = "";
    public String message = "";
    public String ngaygio = "";
    public boolean success = false;
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "NhatKyDongBo" + "{pk_seq:" + pk_seq +
                ", table_name:" + table_name +
                ", id:" + id +
                ", title:" + title +
                ", message:" + message +
                ", ngaygio:" + ngaygio +
                ", success:" + success +
                ", }";
    }

    /**
     * Matches rows whose dangnhap equals the login name and whose NGAYGIO equals today's
     * "yyyy-MM-dd" string exactly, so a stored value with a time part does not match. Columns are
     * read by their position in the SELECT. A RESULT of "1" becomes success true, and any other
     * text becomes false. When the cursor is null or empty, the result is an empty list.
     */
    static public List<NhatKyDongBo> getList(Context context, MainInfo mainInfo) {
        List<NhatKyDongBo> list = new ArrayList<>();

        // escape single quotes so the login name cannot break out of the SQL literal
        String tenDangNhap = String.valueOf(mainInfo.TenDangNhap).replace("'", "''");
        String query = " SELECT PK_SEQ, TABLENAME, ID, RESULT, TITLE, MESSAGE, NGAYGIO"
                + "  FROM U_LOG "
                + " where  dangnhap='" + tenDangNhap + "'  "
                + " and  NGAYGIO='" + NhatKyDongBo.getDateTime() + "'"
                + " ORDER BY PK_SEQ DESC ";
        Log.d("NhatKyDongBo", "query = " + query);
        // Sets the shared static ODBH.info before the helper is constructed and queried.
        ODBH.info = mainInfo;
        ODBH odbh = new ODBH(context);
        Cursor cursor = odbh.getAllDataFromQuery(query);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                NhatKyDongBo nkdb = new NhatKyDongBo();
                nkdb.pk_seq = cursor.getString(0);
                nkdb.table_name = cursor.getString(1);
                nkdb.id = cursor.getString(2);
                nkdb.success = cursor.getString(3).equals("1");
                nkdb.title = cursor.getString(4);
                nkdb.message = cursor.getString(5);
                nkdb.ngaygio = cursor.getString(6);
                Log.d("NhatKyDongBo.getList", " ngay jo " + nkdb.ngaygio);
                Log.d("NhatKyDongBo.getList", nkdb.toString());

                list.add(nkdb);
            } while (cursor.moveToNext());
        }
        // DBClose runs after reading, whether or not any rows were found.
        odbh.DBClose();
        return list;
    }

    /**
     * Formats the current moment as "yyyy-MM-dd" in the device's default time zone, with a new
     * formatter on each call.
     */
    static public String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

}
