/*
 * Holds one record with an id, a name, a current flag, a day-of-week number and two sales figures,
 * and builds lists of these records either from a SOAP web service or from a local database query.
 * getAll and getTuyenTaoMoi read rows through Model.getDataTableFromService. getDoanhSo and getMsg
 * build a ksoap2 envelope themselves against the DoanhSoTuyen operation. The offline loaders
 * assign the static ODBH.info before opening the database and call DBClose after reading the
 * cursor. The online loaders catch exceptions, so a caller receives whatever rows were added
 * before a failure.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Tuyenbanhang implements Serializable {
    
    /**
     * Used both as the namespace of the request object and as the prefix of the SOAP action in
     * getDoanhSo and getMsg, so the action becomes NAMESPACE followed by the method name.
     */
    static final String NAMESPACE = "http://tempuri.org/";
    private static final long serialVersionUID = 1L;
    public String nppId = "";
    String id = "";
    String ten = "";
    /**
     * Starts as "0". getAll copies it from the service's tbhCurrent, and getAll_Offline sets it to
     * "1" only for rows whose ngayId equals today's Calendar day of week.
     */
    String current = "0";
    String tanso = "";
    String dstbThangTruoc = "";
    String dstbThangNay = "";
    String type = "";
    /**
     * Stays 0 until set, because setNgayId(String) ignores unparsable input. It is compared
     * against Calendar.DAY_OF_WEEK values, which run from 1 for Sunday to 7 for Saturday.
     */
    int ngayId;
    
    public Tuyenbanhang() {
        
    }
    
    /**
     * Omits nppId and ngayId. getDoanhSo logs each row in this form.
     */
    @Override
    public String toString() {
        String temp = "Tuyenbanhang{";
        temp += "id:" + this.id;
        temp += ",ten:" + this.ten;
        temp += ",current:" + this.current;
        temp += ",tanso:" + tanso;
        temp += ",dstbThangTruoc:" + dstbThangTruoc;
        temp += ",dstbThangNay:" + dstbThangNay;
        temp += ",type:" + type;
        return temp + "}";
    }
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getTen() {
        return ten;
    }
    
    public void setTen(String ten) {
        this.ten = ten;
    }
    
    public String getTanso() {
        return tanso;
    }
    
    public void setTanso(String tanso) {
        this.tanso = tanso;
    }
    
    public String getDstbThangTruoc() {
        return dstbThangTruoc;
    }
    
    public void setDstbThangTruoc(String dstbThangTruoc) {
        this.dstbThangTruoc = dstbThangTruoc;
    }
    
    public String getDstbThangNay() {
        return dstbThangNay;
    }
    
    public void setDstbThangnay(String dstbThangnay) {
        this.dstbThangNay = dstbThangnay;
    }
    
    public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * Appends to tbhList without clearing it. If tbhList is null, the service is never called and
     * null is returned. Each row must carry tbhId, tbhTen, tbhCurrent and ngayId. A missing one
     * throws, the catch logs it, and the loop stops with the earlier rows kept.
     */
    public static List<Tuyenbanhang> getAll(MainInfo info, List<Tuyenbanhang> tbhList) {
        if (tbhList != null) {
            try {
                String method = "getTuyenBanHangList";
                String[] keys = {"ddkdId", "nppId"};
                String[] values = {info.ddkdId, info.nppId};
                SoapObject objTable = Model.getDataTableFromService(method, info.url, keys, values, "Tuyenbanhang", "getAll", 0);
                if (objTable != null) {
                    // Each child property of the returned table is one row.
                    int size = objTable.getPropertyCount();
                    Log.d("Tuyenbanhang", "getAll: count = " + size);
                    
                    for (int i = 0; i < size; i++) {
                        Tuyenbanhang tbh = new Tuyenbanhang();
                        SoapObject myflight = (SoapObject) objTable.getProperty(i);
                        tbh.setId(myflight.getProperty("tbhId").toString());
                        tbh.setTen(myflight.getProperty("tbhTen").toString());
                        tbh.setCurrent(myflight.getProperty("tbhCurrent").toString());
                        tbh.setNgayId(myflight.getProperty("ngayId").toString());
                        Log.d("Tuyenbanhang", "getAll: tbhId = " + myflight.getProperty("tbhId").toString());
                        tbhList.add(tbh);
                    }
                }
            } catch (Exception er) {
                Log.d("Tuyenbanhang.getAll", "Exception Message = " + er.getMessage());
            }
        }
        
        return tbhList;
    }
    
    /**
     * Clears the list first, then loads only the rows matching the logged-in name and nppId, and
     * marks as current the row whose day matches today.
     */
    public static List<Tuyenbanhang> getAll_Offline(Context _context, MainInfo info, List<Tuyenbanhang> tbhList) {
        if (tbhList != null) {
            tbhList.clear();
            // ODBH.info is static, so this assignment is visible to every ODBH instance, not just
            // the one created next.
            ODBH.info = info;
            ODBH db = new ODBH(_context);
            // Both values pass through escapeSql because they are concatenated inside quoted
            // literals. For example, ab'c becomes ab''c and so stays one literal.
            String query = " SELECT PK_SEQ, DIENGIAI, NGAYID FROM TUYENBANHANG WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' and NPP_FK='" + escapeSql(info.nppId) + "'";
            Log.d("Tuyenbanhang.getAll_Offline", "query = " + query);
            Cursor cs = db.getAllDataFromQuery(query);
            
            if (cs.moveToFirst()) {
                do {
                    Tuyenbanhang tuyenbanhang = new Tuyenbanhang();
                    tuyenbanhang.setId(cs.getString(0));
                    tuyenbanhang.setTen(cs.getString(1));
                    tuyenbanhang.setNgayId(cs.getString(2));
                    // Recomputed for every row. It yields the same day for the whole loop unless
                    // the loop runs across midnight.
                    int ngayTrongTuan = getNgayLamViecInt();
                    if (tuyenbanhang.getNgayId() == ngayTrongTuan) {
                        tuyenbanhang.setCurrent("1");
                    }
                    tbhList.add(tuyenbanhang);
                } while (cs.moveToNext());
            }
            
            db.DBClose();
        }
        return tbhList;
    }
    
    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null value stays null, and concatenating it into the query writes the text null
        // between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Formats today as yyyy-MM-dd, splits on "-", and rebuilds a Calendar from the parts. One is
     * subtracted from the month because Calendar months are zero-based, so a month part of 03
     * becomes Calendar month 2. The result is DAY_OF_WEEK, from 1 (Sunday) to 7 (Saturday).
     */
    private static int getNgayLamViecInt() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String tgianHT = sdf.format(new Date());
        String[] arrTgian = tgianHT.split("-");
        int month = Integer.parseInt(arrTgian[1]) - 1;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Integer.parseInt(arrTgian[0]), month, Integer.parseInt(arrTgian[2]));
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Always returns a new list, which is empty if the service returns nothing or throws. current
     * is not set here, so every row keeps "0".
     */
    public static List<Tuyenbanhang> getTuyenTaoMoi(MainInfo info) {
        List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
        try {
            String method = "getTbhTaoMoiList";
            String[] keys = {"ddkdId", "nppId"};
            String[] values = {info.ddkdId, info.nppId};
            
            SoapObject objTable = Model.getDataTableFromService(method, info.url, keys, values, "TuyenBanHang", "getTbhTaoMoiList", 0);
            if (objTable != null) {
                int count = objTable.getPropertyCount();
                for (int i = 0; i < count; ++i) {
                    Tuyenbanhang tbh = new Tuyenbanhang();
                    SoapObject _property = (SoapObject) objTable.getProperty(i);
                    
                    tbh.setId(_property.getProperty("tbhId").toString());
                    tbh.setTen(_property.getProperty("tbhTen").toString());
                    tbh.setNgayId(_property.getProperty("ngayId").toString());
                    
                    tbhList.add(tbh);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tbhList;
    }
    
    /**
     * Clears tbhList, then calls DoanhSoTuyen with the given ddkdId and sothang. info contributes
     * only the endpoint URL.
     */
    public static List<Tuyenbanhang> getDoanhSo(MainInfo info, String ddkdId, int sothang, List<Tuyenbanhang> tbhList) {
        if (tbhList != null) {
            tbhList.clear();
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Registers this class for the Tuyenbanhang type name in the namespace, so ksoap2 can map
        // that type during serialization.
        envelope.addMapping(NAMESPACE, "Tuyenbanhang", Tuyenbanhang.class);
        // Makes ksoap2 encode the request in the form .NET ASMX services expect.
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
        androidHttpTransport.debug = true;
        // build envelope
        try {
            String method = "DoanhSoTuyen";
            String envelopeAction = NAMESPACE + method;
            SoapObject request = new SoapObject(NAMESPACE, method);
            request.addProperty("ddkdId", ddkdId);
            request.addProperty("sothang", sothang);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(envelopeAction, envelope);
            
            // Property 0 of the response is skipped. Property 1 holds the data, and its first
            // child has one child per row.
            SoapObject objTable = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1);
            SoapObject objRoot = (SoapObject) objTable.getProperty(0);
            int count = objRoot.getPropertyCount();
            for (int i = 0; i < count; ++i) {
                Tuyenbanhang tbh = new Tuyenbanhang();
                SoapObject _property = (SoapObject) objRoot.getProperty(i);
                
                tbh.setId(_property.getProperty("tbhId").toString());
                tbh.setTen(_property.getProperty("tbhTen").toString());
                tbh.setDstbThangTruoc(_property.getProperty("doanhsothang").toString());
                tbh.setDstbThangnay(_property.getProperty("doanhsotrongthang").toString());
                tbh.setType(_property.getProperty("type").toString());
                // Rows are added one at a time, so the empty catch returns the rows read before
                // any failure.
                tbhList.add(tbh);
                Log.d("Tuyenbanhang.getDoanhSo", tbh.toString());
            }
        } catch (Exception er) {
        }
        return tbhList;
    }
    
    public static List<Tuyenbanhang> getDoanhSo_Offline(Context _context, MainInfo info, String ddkdId, int sothang, List<Tuyenbanhang> tbhList) {
        if (tbhList != null) {
            tbhList.clear();
        }
        ODBH.info = info;
        ODBH db = new ODBH(_context);
        // Columns are read by position: 0 is id, 1 is name, 3 and 4 are the two sales figures, and
        // 5 is type. Column 2 is only ordered on, never read.
        Cursor cs = db.getAllDataFromQuery("select * from DoanhSoTuyen order by type desc, NGAYID asc ");
        if (cs != null) {
            if (cs.moveToFirst()) {
                do {
                    Log.d("DS Tuyen ban hang", cs.getString(0) + "-" + cs.getString(1) + "-" + cs.getString(3) + "-" + cs.getString(4));
                    Tuyenbanhang tbh = new Tuyenbanhang();
                    // Parsing and then calling Double.toString normalizes the text: "1500" becomes
                    // "1500.0" and 15000000 becomes "1.5E7". Non-numeric text throws
                    // NumberFormatException, which is not caught in this method.
                    double doanhSoTrongThangTruoc = Double.parseDouble(cs.getString(3));
                    double doanhSoTrongThangNay = Double.parseDouble(cs.getString(4));
                    tbh.setId(cs.getString(0));
                    tbh.setTen(cs.getString(1));
                    tbh.setDstbThangTruoc(Double.toString(doanhSoTrongThangTruoc));
                    tbh.setDstbThangnay(Double.toString(doanhSoTrongThangNay));
                    tbh.setType(cs.getString(5));
                    tbhList.add(tbh);
                } while (cs.moveToNext());
            }
        }
        db.DBClose();
        return tbhList;
    }
    
    /**
     * Makes the same DoanhSoTuyen call as getDoanhSo but keeps the rows only to count them. It
     * returns either the count message or the exception text, and uses no instance fields.
     */
    public String getMsg(MainInfo info, String ddkdId, int sothang) {
        String res = "";
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "Tuyenbanhang", Tuyenbanhang.class);
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
        androidHttpTransport.debug = true;
        List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
        // build envelope
        try {
            String method = "DoanhSoTuyen";
            String envelopeAction = NAMESPACE + method;
            SoapObject request = new SoapObject(NAMESPACE, method);
            request.addProperty("ddkdId", ddkdId);
            request.addProperty("sothang", sothang);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(envelopeAction, envelope);
            
            SoapObject objTable = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1);
            SoapObject objRoot = (SoapObject) objTable.getProperty(0);
            int count = objRoot.getPropertyCount();
            for (int i = 0; i < count; ++i) {
                Tuyenbanhang tbh = new Tuyenbanhang();
                SoapObject _property = (SoapObject) objRoot.getProperty(i);
                
                tbh.setTen(_property.getProperty("tbhTen").toString());
                tbh.setDstbThangTruoc(_property.getProperty("doanhsothang").toString());
                tbh.setDstbThangnay(_property.getProperty("doanhsotrongthang").toString());
                tbh.setType(_property.getProperty("type").toString());
                tbhList.add(tbh);
            }
            // With 3 rows, the returned text ends in "3".
            res += "So phan tu lay duoc: " + Integer.toString(tbhList.size());
        } catch (Exception er) {
            // getMessage can be null, in which case res becomes the text null.
            res += er.getMessage();
        }
        return res;
    }
    
    public String getCurrent() {
        return current;
    }
    
    public void setCurrent(String current) {
        this.current = current;
    }
    
    public int getNgayId() {
        return ngayId;
    }
    
    /**
     * Null or non-numeric input, for example "", leaves the previous value in place (0 if it was
     * never set).
     */
    public void setNgayId(String ngayId) {
        try {
            this.ngayId = Integer.parseInt(ngayId);
        }
        catch (Exception er) {
        
        }
    }
    
    public void setNgayId(int ngayId) {
        this.ngayId = ngayId;
    }
}
