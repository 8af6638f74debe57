package geso.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import geso.info.MainInfo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NhaPhanPhoi;
import geso.model.Tuyenbanhang;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.serialization.SoapObject;

public class ODBH extends SQLiteOpenHelper {

    SQLiteDatabase mDatabase = null;
    public static MainInfo info;

    public String errorMessage = "";
    public void clearErrorMessage() {
        this.errorMessage = "";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tu Dong Ham createTableIfNotExists nay se duoc chay khi that lan dau tien?
        this.createTableIfNotExists(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tu Dong Ham createTableIfNotExists nay se duoc chay khi oldVersion < newVersion?
        this.onCreate(db);
    }

    @Override
    public void close() {
        super.close();
        if(this.mDatabase != null) {
            this.mDatabase.close();
        }
    }

    public void DBClose() {
        this.close();
    }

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

    public void beginTransaction() {
        this.mDatabase.beginTransaction();
    }

    public void endTransaction() {
        this.mDatabase.endTransaction();
    }

    public void commit() {
        this.mDatabase.setTransactionSuccessful();
    }

    public boolean dropTableIfExists(String tableName) {
        if(this.mDatabase != null) {
            return this.UpdateData("DROP TABLE IF EXISTS " + tableName);
        }
        return false;
    }

    public boolean dropTableIfEmpty(String tableName) {
        if(this.mDatabase != null) {
            String query = " SELECT COUNT(*) as NUM FROM " + tableName;
            Cursor c = getAllDataFromQuery(query);
            int iCount = 0;
            if(c != null && c.moveToFirst()) {
                try {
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

    public boolean recreateTableExists(String tableName) {
        if(this.mDatabase != null) {
            if(this.dropTableIfExists(tableName)) {
                createTableIfNotExists(this.mDatabase);
                return true;
            }
        }
        return false;
    }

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

    public Cursor getAllDataFromQuery(String sQuery) {
        Cursor c = null;
        try {
            c = this.mDatabase.rawQuery(sQuery, null);
        } catch (Exception ex) {
            Log.d("ODBH.getAllDataFromQuery", "Exception Message = " + ex.getMessage());
        }
        return c;
    }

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

    private Cursor getAllDataFromQuery(String sQuery, String[] selectionArgs) {
        Cursor c = null;
        try {
            c = this.mDatabase.rawQuery(sQuery, selectionArgs);
        } catch (Exception ex) {
            Log.d("ODBH.getAllDataFromQuery", "Exception Message = " + ex.getMessage());
        }
        return c;
    }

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

    public void Delete(String sTable, String sPrimaryKeyColumn, String sPrimaryKeyValue) {
        try {
            this.mDatabase.delete(sTable, sPrimaryKeyColumn + " = ?", new String[]{sPrimaryKeyValue});
        } catch (Exception ex) {
            Log.d("Exception Delete " + sTable, ex.getMessage());
        }
    }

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

    public static void DongBoXuong(Activity context, MainInfo info) {
        ODBH.info = info;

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

    public static void DongBoXuong_DDKD(Context context, MainInfo info) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        Log.d("ODBH.DongBoXuong_DDKD", "vo dong bo DDKD xuong");
        try {
            db.UpdateData(" DELETE FROM DDKD WHERE DANGNHAP = ? ", new Object[]{info.TenDangNhap});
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

    public static void DongBoXuong_NPP(Context context, MainInfo info) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        db.UpdateData(" DELETE FROM NPP WHERE DANGNHAP = ? ", new Object[]{info.TenDangNhap});
        db.recreateTableIfEmpty("NPP");

        for (int i = 0; i < info.nppList.size(); i++) {
            NhaPhanPhoi nppItem = info.nppList.get(i);
            String sPkSeq = nppItem.getId();
            String sTen = nppItem.getTen();
            boolean bIsInsert = db.InsertData("NPP",
                    new String[]{"DANGNHAP", "pk_seq", "ten"},
                    new String[]{info.TenDangNhap, sPkSeq, sTen});
            if(!bIsInsert) {
                Log.d("ODBH.DongBoXuong_NPP", "INSERT NPP UNSUCCESSED: " + info.TenDangNhap + "," + sPkSeq + "," + sTen);
            }
        } // end of for
        db.close();
    } // end of DongBoXuong_NPP

    public static void DongBoXuong_TuyenBanHang(Context context, MainInfo info, List<Tuyenbanhang> al) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        try {
            // DANGNHAP, NPP_FK, PK_SEQ, DIENGIAI, NGAYID
            db.UpdateData(" DELETE FROM TUYENBANHANG WHERE DANGNHAP = ? ", new Object[]{info.TenDangNhap});
            db.recreateTableIfEmpty("TUYENBANHANG");
            List<Tuyenbanhang> iList;
            if (al == null) {
                iList = getAll_TBH(info, new ArrayList<Tuyenbanhang>());
            } else {
                iList = al;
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
        if (al != null) {
            try {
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

    public static void DongBoXuong_KhachHang(Context context, MainInfo info, List<KhachHang> al) {
        ODBH.info = info;
        ODBH db = new ODBH(context);
        try {
            // DANGNHAP, NPP_FK, PK_SEQ, ten, t.diachi, t.dienthoai
            db.UpdateData(" DELETE FROM KHACHHANG WHERE DANGNHAP = ? AND EDITED = 0 AND EDIT_ANH = 0 ", new Object[]{info.TenDangNhap});
            db.recreateTableIfEmpty("KHACHHANG");
            if(al == null) {
                al = KhachHang.getAllKhList(info, new ArrayList<KhachHang>());
            }
            if(al != null) {
                if(al.size() > 0) {
                    for(int i = 0; i<al.size(); i++) {
                        KhachHang iKhachHang = al.get(i);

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

}
