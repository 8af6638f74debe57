/*
 * Represents a customer and holds the customer operations the app runs. These run either against a
 * SOAP service at info.url through ksoap2 or against the local database wrapped by ODBH. Online
 * readers send a request named after the service method, pull out the row objects and copy each
 * row's named properties into a new KhachHang. Offline readers run SQL built with escapeSql and
 * copy cursor columns by position. Instance methods such as updateKhachHang, TaoMoi and checkToaDo
 * send this object's own fields, so callers fill those fields first. getNewInfo fills the option
 * lists that the list getters return.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Implements Serializable, so writing an instance succeeds only if every field type it holds can
 * also be serialized, including the TinhThanh and NVGN lists. The static loaders below assign many
 * fields directly on each new instance rather than through setters.
 */
public class KhachHang implements Serializable{
	/**
	 * Generated serial version UID for the class
	 */
	private static final long serialVersionUID = -1273879263239246544L;
	
	/**
	 * Sent as the isThuocdb parameter by TaoMoi. It has no initializer, so it stays null until
	 * set.
	 */
	public String trangthai_checkThuocdb;
	
	public String getTrangthai_checkThuocdb() {
		return trangthai_checkThuocdb;
	}
	public void setTrangthai_checkThuocdb(String trangthai_checkThuocdb) {
		this.trangthai_checkThuocdb = trangthai_checkThuocdb;
	}
	
	/**
	 * Sent only by TaoMoi, under the GPKD parameter. It is the empty string by default.
	 */
	String GPKD = "";
	
	public String getGPKD() {
		return GPKD;
	}
	public void setGPKD(String gPKD) {
		GPKD = gPKD;
	}
	
	/**
	 * khId, tenKh, diaChi and sodienthoai are private, but the static loaders in this class assign
	 * them directly on each new instance. Code outside the class must go through getMaKh/setMaKh
	 * and the other accessors.
	 */
	private String khId = "";
	private String tenKh = "";
	private String diaChi = "";
	private String sodienthoai = "";
	/**
	 * The loaders set this true only when the source value is the text "1". Every other value
	 * leaves it false.
	 */
	public boolean daChupAnh = false;
	/**
	 * lat and lon stay 0 when the service value is missing or cannot be parsed as a double. This
	 * means 0 can stand for either an unknown position or a real zero.
	 */
	public double lat = 0;
	public double lon = 0;
	/**
	 * Filled only by KhachHang_TimKiem, from the congty and NguoiTao properties; nguoitao below
	 * works the same way.
	 */
	public String tructhuocTen = "";
	public String nguoitao = "";
	/**
	 * Filled only by KhachHang_TimKiem, from the makh property, while khId gets that row's id.
	 */
	public String maErp = "";
	/**
	 * These text flags keep the defaults shown when an instance comes from a loader that does not
	 * read the matching column, for example getKhListAll.
	 */
	public String xuatkhau = "0";
	public String tinhchietkhau = "0";
	public String loaiNPP = "1";
	public String TbhId = "";
	public String tanso = "F4";
	public String loaiThanhToan = "0";
	public String davt = "0";
	public String khongkyhopdong = "0";
	/**
	 * getKhList and getAllKhList fill this from NPP_FK. TaoMoi sends its own nppId parameter
	 * instead, because that parameter shadows this field.
	 */
	public String nppId = "";
	
	/**
	 * trangthai has no initializer. Only the no-argument and four-argument constructors set it, so
	 * an instance from the three-argument constructor holds null. type is "0" from the first two
	 * constructors but null from the four-argument one.
	 */
	private String trangthai;
	private String type;
	
	/**
	 * These fields serve two roles. On a customer, they hold the selected store type, store class
	 * and warehouse ids that updateKhachHang and TaoMoi send. On items built by getNewInfo, they
	 * hold one option's id and display name.
	 */
	public String LoaiCuahangId= "";
	public String TenloaiCuahang = "";
	public String HangCuahangId = "";
	public String TenHangCuahang= "";
	public String khoId;
	public String Tenkho;
	
	/**
	 * On an item of nppBanChungRs, these hold that option's id and name. On the customer itself,
	 * TaoMoi sends nppBanChungId.
	 */
	public String nppBanChungId = "";
	public String nppBanChungTen = "";
	public String daKiemkho;
	
	/**
	 * getNewInfo appends to these option lists and the getters below return them. Only the
	 * no-argument constructor creates them, so on instances from the other constructors the lists
	 * are null.
	 */
	List<TinhThanh> tinhthanhLst;
	List<KhachHang> loaicuahangLst;
	List<KhachHang> hangcuahangLst;
	List<KhachHang> khoLst;
	List <NVGN> nvgnLst;
	public List<KhachHang> nppBanChungRs;
	
	/**
	 * Creates empty option lists so getNewInfo can append to them. Every loader in this class
	 * builds its result rows with this constructor.
	 */
	public KhachHang()
	{
		khId = "";
		tenKh = "";
		diaChi = "";
		sodienthoai = "";
		trangthai = "";
		type ="0";
		tinhthanhLst = new ArrayList<TinhThanh>();
		loaicuahangLst = new ArrayList<KhachHang>();
		hangcuahangLst = new ArrayList<KhachHang>();
		khoLst = new ArrayList<KhachHang>();
		nvgnLst = new ArrayList<NVGN>();
		nppBanChungRs = new ArrayList<KhachHang>();
	}
	
	/**
	 * Used for the leading entry with an empty id that several list methods put before the
	 * results. The option lists and trangthai stay null on this instance.
	 */
	public KhachHang(String khId, String tenKh, String diachi)
	{
		this.khId = khId;
		this.tenKh = tenKh;
		this.diaChi = diachi;
		this.sodienthoai = "";
		type ="0";
	}
	
	/**
	 * Sets trangthai but leaves type and the option lists null, because none of them is assigned
	 * here.
	 */
	public KhachHang(String khId, String tenKh, String diachi, String trangthai)
	{
		this.khId = khId;
		this.tenKh = tenKh;
		this.diaChi = diachi;
		this.sodienthoai = "";
		this.trangthai = trangthai;
	}
	
	/**
	 * The customer id is exposed under the name MaKh. This getter and setMaKh both work on khId.
	 */
	public String getMaKh()
	{
		return this.khId;
	}
	
	public void setMaKh(String maKh)
	{
		this.khId = maKh;
	}
	
	public String getTenKh()
	{
		return this.tenKh;
	}
	
	public void setTenKh(String tenKh)
	{
		this.tenKh = tenKh;
	}
	
	public String getDiachi()
	{
		return this.diaChi;
	}
	
	public void setDiachi(String diaChi)
	{
		this.diaChi = diaChi;
	}
	
	public String getSodienthoai()
	{
		return this.sodienthoai;
	}
	
	public void setSodienthoai(String sodienthoai)
	{
		this.sodienthoai = sodienthoai;
	}
	
	public String getTrangThai()
	{
		return this.trangthai;
	}
	
	public void setTrangThai(String trangthai)
	{
		this.trangthai = trangthai;
	}
	
	public String getType()
	{
		return this.type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	/**
	 * Each SOAPAction below is NAMESPACE followed by the method name. A renamed service method
	 * must therefore be changed both in the SoapObject and in the client.call string.
	 */
	static final String	NAMESPACE		= "http://tempuri.org/";
	
	/**
	 * Loads the customers of one sales route for the current ddkdId and nppId; cttbId is sent as
	 * tbhId. The given list is cleared, refilled in place and returned. khLst must not be null,
	 * because the leading entry is added to it without a check.
	 */
	public static List<KhachHang> getKhList(MainInfo info, String cttbId, List<KhachHang> khLst)
	{
		if(khLst != null)
			khLst.clear();
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		// dotNet makes ksoap2 encode the request the way an ASP.NET service expects.
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		// The entry with an empty id always sits at index 0. Real customers therefore start at
		// index 1, whether or not the call succeeds.
		khLst.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "getKhachHangList");
			Log.d("KhachHang", "getKhList: tbhId = " + cttbId);
			Log.d("KhachHang", "getKhList: ddkdId = " + info.ddkdId);
			Log.d("KhachHang", "getKhList: nppId = " + info.nppId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("tbhId", cttbId);
			request.addProperty("nppId", info.nppId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			// This is a blocking network call. It throws on I/O or SOAP faults, and the catch
			// below turns that into a log line plus a list holding only the entries added before
			// the failure.
			client.call(NAMESPACE + "getKhachHangList", envelope);
			
			Object response = envelope.getResponse();
			
			// The rows sit two levels down: property 1 of the response, then that object's
			// property 0. Each child of that object is one SoapObject per customer.
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			
			int count = result.getPropertyCount();
			
			Log.d("KhachHang.getKhList", "result count = " + count);
			
			for(int i = 0; i < count; i++)
			{
				KhachHang k = new KhachHang();					
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				
				// ksoap2's getProperty by name throws when a row lacks that property, which ends
				// the whole loop. Every name read here must therefore be present in every row.
				k.khId = kh.getProperty("KHID").toString();
				
				k.tenKh = kh.getProperty("KHTEN").toString();
				
				k.diaChi = kh.getProperty("DIACHI").toString();	
				k.sodienthoai=kh.getProperty("SODIENTHOAI").toString();
				
				// A DACHUPANH value of "1" sets the flag; any other text clears it.
				if(kh.getProperty("DACHUPANH").toString() != null)
				{
					k.daChupAnh=kh.getProperty("DACHUPANH").toString().equals("1")? true:false;
				}
				else
					k.daChupAnh = false;
				
				try
				{
					// A missing or unparsable LAT falls back to 0 instead of dropping the row; LON
					// below behaves the same way.
					k.lat = Double.parseDouble(kh.getProperty("LAT").toString());
				} catch (Exception e )
				{
					k.lat = 0;
				}
				
				try
				{
					k.lon = Double.parseDouble(kh.getProperty("LON").toString());
				} catch (Exception e )
				{
					k.lon = 0;
				}
				
				// These values are copied as plain text with no defaulting. An empty element comes
				// through as whatever text ksoap2 prints for it.
				k.xuatkhau = kh.getProperty("XUATKHAU").toString();
				k.tanso = kh.getProperty("TANSO").toString();
				k.tinhchietkhau = kh.getProperty("TINHCHIETKHAU").toString();
				k.loaiNPP = kh.getProperty("loaiNPP").toString();
				k.loaiThanhToan = kh.getProperty("THANHTOAN").toString();
				k.davt = kh.getProperty("DAVT").toString();
				k.khongkyhopdong = kh.getProperty("KHONGKYHOPDONG").toString();
				k.daKiemkho = kh.getProperty("DAKIEMKHO").toString();
				k.nppId = kh.getProperty("NPP_FK").toString();
				
				Log.d("Khach hang",k.toString());
				 if(k.khId.equals("151721")){
					 Log.d("Ma KH",k.davt); 
				 }
				 
				 
				khLst.add(k);
			}
		}
		catch(Exception ex)
		{
			// Errors are only logged. The caller can tell a failed call apart only by a list of
			// size 1, which looks the same as an empty route.
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
		}
		
		return khLst;
	}
	
	/**
	 * Offline counterpart of getKhList, reading the local KHACHHANG table. It keeps only customers
	 * of this login and distributor that are linked to route cttbId by a link row with DELETED =
	 * 0. Like getKhList, it clears and refills the given list behind the leading entry.
	 */
	public static List<KhachHang> getKhList_Offline(Context context, MainInfo info, String cttbId, List<KhachHang> khLst)
	{
		if(khLst != null)
			khLst.clear();
		
			khLst.add(new KhachHang("", "Chọn khách hàng", ""));
			
			// Assigns the static ODBH.info, which every ODBH user shares, before the database
			// wrapper is created.
			ODBH.info = info;
			
			ODBH db = new ODBH(context);
			
			// The column order of this SELECT fixes the cursor indexes 0 to 13 read below. Adding
			// or moving a column means shifting those indexes as well.
			String q = " SELECT PK_SEQ, TEN, DIACHI, DIENTHOAI, DACHUPANH, TRANGTHAI,TANSO,XUATKHAU,THANHTOAN,loaiNPP,TINHCHIETKHAU,KHONGKYHOPDONG , LAT, LON" +
					   " FROM KHACHHANG" +
					   " WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' and NPP_FK='"+escapeSql(info.nppId)+"' AND PK_SEQ IN ( SELECT KHACHHANG_FK from KHACHHANG_TUYENBANHANG WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' AND TBH_FK = '" + escapeSql(cttbId) + "' AND DELETED = 0 ) ";
			
			Log.d("KhachHang.getAll_Offline", "query = " + q);
			
			Cursor cs = db.getAllDataFromQuery(q);
			
			// A null cursor or an empty result leaves only the leading entry in the list.
			if ( cs != null && cs.moveToFirst() )
			{
				do
				{
					KhachHang k = new KhachHang();
					
					k.khId = cs.getString(0);
					
					k.tenKh = cs.getString(1);
					
					k.diaChi = cs.getString(2);
					
					// An empty phone is stored as "NA". The column must not be NULL, because
					// equals is called on it.
					if(!cs.getString(3).equals(""))
					{
						k.sodienthoai = cs.getString(3);
					}else
						k.sodienthoai="NA";
					
					// A NULL value or any value other than "1" gives false.
					k.daChupAnh = cs.getString(4) != null && cs.getString(4).equals("1") ? true : false;
					
					k.trangthai = cs.getString(5);
					
					k.tanso = cs.getString(6);
					k.xuatkhau = cs.getString(7);
					k.loaiThanhToan = cs.getString(8);
					k.loaiNPP = cs.getString(9);
					k.tinhchietkhau = cs.getString(10);
					k.khongkyhopdong = cs.getString(11);
					k.lat=cs.getDouble(12);
					k.lon=cs.getDouble(13);
					Log.d("KhachHang.offline", k.toString());
					
					khLst.add(k);
				}
				while ( cs.moveToNext() );
			}
			
			db.DBClose();
		
		return khLst;
	}
	
	/**
	* Lay tat ca khach hang
	*/
	
	
	public static List<KhachHang> getKhListAll(MainInfo info, String cttbId)
	{
		// Online list of all customers of a route for the current ddkdId. Unlike getKhList, it
		// builds a new list, leaves nppId out of the request and reads only id, name, address,
		// status, photo flag and phone.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		List<KhachHang> khLst = new ArrayList<KhachHang>();
		
		khLst.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "getKhachHangListAll");
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("tbhId", cttbId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "getKhachHangListAll", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			
			int count = result.getPropertyCount();
			
			for(int i = 0; i < count; i++)
			{
				KhachHang k = new KhachHang();					
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				
				k.khId = kh.getProperty("KHID").toString();
				
				k.tenKh = kh.getProperty("KHTEN").toString();
				
				k.diaChi = kh.getProperty("DIACHI").toString();	
				
				k.trangthai=kh.getProperty("TRANGTHAI").toString();
				if(kh.getProperty("DACHUPANH").toString() != null)
					k.daChupAnh=kh.getProperty("DACHUPANH").toString().equals("1")? true:false;
				else
					k.daChupAnh = false;
				k.sodienthoai="";
				
				// A blank phone keeps the empty string set just above.
				if(kh.getProperty("SODIENTHOAI").toString().trim().length()>0)
				{
					k.sodienthoai=kh.getProperty("SODIENTHOAI").toString();
				}
				khLst.add(k);
			}
		}
		catch(Exception ex)
		{
			
		}
		
		// Failures in the try block are swallowed with no log. The list returned holds the leading
		// entry plus any rows read before the error.
		return khLst;
	}
	
	/**
	* Lay tat ca khach hang
	*/
	
	
	public static List<KhachHang> getKhListAll_Offline(Context context, MainInfo info, String cttbId)
	{
		// Offline version of getKhListAll: all customers of this login linked to route cttbId. It
		// has no distributor filter and does not check DELETED on the link rows, so links
		// soft-deleted by CapNhatTuyen_Offline still match.
		List<KhachHang> khLst = new ArrayList<KhachHang>();
		
		khLst.add(new KhachHang("", "Chọn khách hàng", ""));
		
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		// The SELECT order fixes the cursor indexes 0 to 5 used below.
		String query = "SELECT PK_SEQ, TEN, DIACHI, DIENTHOAI, TRANGTHAI, DACHUPANH" +
		 					" FROM KHACHHANG WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' " +
		 					"AND PK_SEQ IN ( SELECT KHACHHANG_FK FROM KHACHHANG_TUYENBANHANG " +
		 					"WHERE TBH_FK = '" + escapeSql(cttbId) + "' AND DANGNHAP = '" + escapeSql(info.TenDangNhap) + "') ";
		
		Cursor cs = db.getAllDataFromQuery(query);
		
		if ( cs != null && cs.moveToFirst() )
		{
			do
			{
				KhachHang k = new KhachHang();
				
				k.khId = cs.getString(0);
				
				k.tenKh = cs.getString(1);
				
				k.diaChi = cs.getString(2);
				
				k.sodienthoai = cs.getString(3);
				
				k.trangthai = cs.getString(4);
				
				// DACHUPANH must be non-NULL on every matching row, because equals is called on it
				// directly.
				k.daChupAnh = cs.getString(5).equals("1") ? true : false;
				
				khLst.add(k);
			}
			while ( cs.moveToNext() );
		}
		
		if ( cs != null )
			cs.close();
		
		db.DBClose();
		
		return khLst;
	}
	
	/**
	 * Sends one customer's route assignment to the service: khId, the route ids in cttbId (sent as
	 * tbhIds) and the frequency tanso, plus the current ddkdId and nppId. It returns the service's
	 * reply text, or a string starting with "Exception:" on any failure. Callers therefore check
	 * the returned text; nothing is thrown to them.
	 */
	public String CapNhatTuyen( MainInfo info, String khId, String tanso, String cttbId)
	{
		String result = "1";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		// khai bao du lieu dang .NET
		envelope.dotNet = true;
		// khai bao IP
		HttpTransportSE client = new HttpTransportSE(info.url);
		
		client.debug = true;
		
		try
		{
			// khoi tao ham
			SoapObject request = new SoapObject(NAMESPACE, "UpdateTuyenBanHang");
			// moi tham so
			request.addProperty("khId", khId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			request.addProperty("tanso", tanso);
			request.addProperty("tbhIds", cttbId);
			Log.d("CapNhatTuyen", "khId="+khId);
			Log.d("CapNhatTuyen", "info.ddkdId="+info.ddkdId);
			Log.d("CapNhatTuyen", "nppId="+info.nppId);
			Log.d("CapNhatTuyen", "tanso="+tanso);
			Log.d("CapNhatTuyen", "tbhIds="+cttbId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "UpdateTuyenBanHang", envelope);			
			// The reply must be a simple value. A structured reply fails this cast and comes back
			// through the catch as an "Exception:" string.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			
			result = response.toString();
				
		}
		catch(Exception ex)
		{
			result = "Exception: " + ex.getMessage();
		}
		
		return result;
	}
	
	/**
	* Cap nhat khach hang
	*/
	
	
	public String CapNhatTuyen_Offline(Context context, MainInfo info, String khId, String ten, String tbhId, String tanso, String xoa)
	{
		// Changes a route offline inside one transaction, in four steps. It flags the customer as
		// edited, soft-deletes every route link of this customer for this login when xoa is "1",
		// replaces the link to tbhId with a new one carrying tanso, then commits. It returns "1"
		// on success, otherwise a message containing the failing SQL or the exception text.
		String result = "1";
		
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		// commit is reached only after the final INSERT succeeds. Every failure path, including
		// the early return below, still passes through the finally block, which ends the
		// transaction and closes the database.
		db.beginTransaction();
		
		try
		{
			String query = "Update KHACHHANG SET EDITED = '1', EDIT_TUYEN = 1 WHERE PK_SEQ = '" + escapeSql(khId) + "'";
			
			Log.d("KhachHang.CapNhatTuyen_Offline", "query = " + query);
			
			if ( !db.UpdateData(query) )
			{
				result = "Không thể cập nhật thông tin khách hàng: " + query;
				Log.d("KhachHang.CapNhatTuyen_Offline", "Không thể cập nhật khách hàng: " + query);
			}
			else 
			{				
				// xoa is compared after trimming, so " 1 " also triggers the soft delete, while
				// null skips it.
				if ( xoa != null && xoa.trim().equals("1")){
					
					// This marks all route links of the customer with DELETED = 1 and EDITED = 1,
					// not only the link to tbhId.
					query = "UPDATE KHACHHANG_TUYENBANHANG SET DELETED = 1, EDITED = 1" +
							" WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' AND KHACHHANG_FK = '" + escapeSql(khId) + "'";
					
					Log.d("KhachHang.CapNhatTuyen_Offline", "query = " + query);
					
					if ( !db.UpdateData(query) )
					{
						result = "Không thể cập nhật thông tin khách hàng: " + query;
						Log.d("KhachHang.CapNhatTuyen_Offline", "Không thể cập nhật khách hàng: " + query);
						return result;
					}
				}
			
				// The existing link for this route is removed first, so after the INSERT exactly
				// one link remains for this login, customer and route.
				query = "DELETE FROM KHACHHANG_TUYENBANHANG WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' AND KHACHHANG_FK = '" + escapeSql(khId) + "' AND TBH_FK = '" + escapeSql(tbhId) + "'";
				
				Log.d("KhachHang.CapNhatTuyen_Offline", "query = " + query);
				
				if ( !db.UpdateData(query) )
				{
					result = "Không thể cập nhật thông tin khách hàng: " + query;
					Log.d("KhachHang.CapNhatTuyen_Offline", "Không thể cập nhật khách hàng: " + query);
					
				}
				else
				{
					// The new link copies khId into UKHID, leaves SERVERKHID empty and sets EDITED
					// to 1.
					query = " INSERT INTO KHACHHANG_TUYENBANHANG ( " +
							" DANGNHAP, KHACHHANG_FK, TBH_FK, TANSO, SERVERKHID, UKHID, EDITED ) " +
							" SELECT '" + escapeSql(info.TenDangNhap) + "', '" + escapeSql(khId) + "', '" + escapeSql(tbhId) + "', '" + escapeSql(tanso) + "', '', '" + escapeSql(khId) + "', 1 ";
					
					Log.d("KhachHang.CapNhatTuyen_Offline", "query = " + query);
					
					if ( !db.UpdateData(query) )
					{
						result = "Không thể cập nhật thông tin khách hàng: " + query;
						Log.d("Loi khi cap nhat khach hang", "Không thể cập nhật khách hàng: " + query);
					}
					else
					{
						db.commit();
						
						Log.d("KhachHang.CapNhatTuyen_Offline", "Cập nhật tuyến thành công!");
					}
				}
			}
		}
		catch(Exception ex)
		{
			result = "Xảy ra lỗi trong quá trình cập nhật tuyến (" + ex.getMessage() + ")";
		}
		finally
		{
			db.endTransaction();
			
			db.DBClose();
		}
		
		return result;
	}
	
	/**
	 * Pushes this object's fields to the KhachHang_CapNhat service together with up to four
	 * photos. Each non-null Bitmap is compressed to JPEG at quality 80 and Base64-encoded, and a
	 * null Bitmap is sent as an empty string. It returns the service's reply text, or a string
	 * starting with "Exception:".
	 */
	public String updateKhachHang( MainInfo info, Bitmap bitmap, Bitmap gxpBitmap,Bitmap dkbdBitmap,Bitmap caidtBitmap)
	{
		String result = "1";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		// khai bao du lieu dang .NET
		envelope.dotNet = true;
			
		// khai bao IP
		HttpTransportSE client = new HttpTransportSE(info.url);
		
		client.debug = true;
		
		String encoded = "";
		String encoded_gxp="";
		String encoded_dkbd="";
		String encoded_caidt="";
	
		// the first image that fails to encode stops the remaining ones
		try {
			if(bitmap!=null)
			{
				 ByteArrayOutputStream bao = new ByteArrayOutputStream();
				 bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
				 byte [] ba = bao.toByteArray();
				 bao.close();
				 encoded = Base64.encode(ba);
			}
			
			if(gxpBitmap!=null)
			{
				 ByteArrayOutputStream bao = new ByteArrayOutputStream();
				 gxpBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
				 byte [] ba = bao.toByteArray();
				 bao.close();
				 encoded_gxp = Base64.encode(ba);
			}
			if(dkbdBitmap!=null)
			{
				 ByteArrayOutputStream bao = new ByteArrayOutputStream();
				 dkbdBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
				 byte [] ba = bao.toByteArray();
				 bao.close();
				 encoded_dkbd = Base64.encode(ba);
			}
			if(caidtBitmap!=null)
			{
				 ByteArrayOutputStream bao = new ByteArrayOutputStream();
				 caidtBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
				 byte [] ba = bao.toByteArray();
				 bao.close();
				 encoded_caidt = Base64.encode(ba);
			}
		}  
		catch (Exception e) {
			 e.printStackTrace();
			 // Encoding errors are only logged. The upload still goes ahead, with the images
			 // encoded before the failure and empty strings for the rest.
			 Log.d("ErrorAnhGiayPhep",e.getMessage());
		} 
		
		
		try
		{
			// khoi tao ham
			SoapObject request = new SoapObject(NAMESPACE, "KhachHang_CapNhat");
			// moi tham so
			request.addProperty("khId", khId);
			// Every value comes from this object's fields; tbhId, for example, is taken from the
			// TbhId field. Each property name must match the service's parameter name exactly,
			// because ksoap2 sends these names as they are.
			request.addProperty("ten", tenKh);
			request.addProperty("dienthoai", sodienthoai);
			request.addProperty("diachi", diaChi);
			request.addProperty("nppId",info.nppId );
			request.addProperty("tbhId", TbhId);
			request.addProperty("tanso", tanso);
			request.addProperty("trangthai", trangthai);
			
			request.addProperty("TenNguoimuahang", TenNguoimuahang);
			request.addProperty("TinhthanhId", TinhthanhId);
			request.addProperty("QuanhuyenId", QuanhuyenId);
			request.addProperty("MaSoThue", MaSoThue);
			request.addProperty("LoaiCuahangId", LoaiCuahangId);
			request.addProperty("HangCuahangId", HangCuahangId);
			request.addProperty("SoHopdong", SoHopdong);
			request.addProperty("TenHopdong", TenHopdong);
			request.addProperty("PhantramCK", PhantramCK);
			request.addProperty("khoId", khoId);
			request.addProperty("dienthoaidd", SDTDD);
			request.addProperty("Phuongxa", Phuongxa);
			request.addProperty("NvgnId", NvgnId);
			request.addProperty("MaSoThueCN", MaSoThueCanhan);
			request.addProperty("Ngaysinh", Ngaysinh);
			
			request.addProperty("SoNgayNo", SoNgayno);
			request.addProperty("SoTienNo", SoTienno);
			request.addProperty("KbhId", KbhId);
			request.addProperty("TTNTID", TTNTId);
			request.addProperty("tester", "");
			request.addProperty("anhgiayphep", encoded);
			request.addProperty("imgChupAnhGxPs", encoded_gxp);
			request.addProperty("imgChupAnhDKKD", encoded_dkbd);
			request.addProperty("imgChupAnhDaidien", encoded_caidt);
			
			
			Log.d("updateKhachHang", request.toString());
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "KhachHang_CapNhat", envelope);
			
			// As in CapNhatTuyen, a reply that is not a simple value fails this cast and is
			// reported as an "Exception:" string.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			
			result = response.toString();
				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = "Exception: " + ex.getMessage();
		}
		
		return result;
	}
	
	// escapes single quotes for use inside an SQL string literal
	private static String escapeSql(String value)
	{
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
		// it's becomes it''s. A null value returns null, and string concatenation then writes the
		// four letters null into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	* Cap nhat khach hang
	*/
	
	
	public static String updateKhachHang_Offline(Context context, MainInfo info, String id, String ten, String diachi, String dienthoai, String trangthai)
	{
		// Edits one customer's name, address, phone and status offline, and also sets EDITED and
		// EDIT_TT to 1. It runs as a single statement with no transaction. It returns "1" on
		// success, or a message containing the SQL on failure.
		String result = "1";
		
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		String query = "UPDATE KHACHHANG SET TEN = '" + escapeSql(ten) + "', DIACHI = '" + escapeSql(diachi) + "', DIENTHOAI = '" + escapeSql(dienthoai) + "', TRANGTHAI = '" + escapeSql(trangthai) + "', EDITED = 1, EDIT_TT = 1 WHERE PK_SEQ = '" + escapeSql(id) + "'";
		
		if ( !db.UpdateData(query) )
		{
			result = "Không thể cập nhật khách hàng: " + query;
			
			Log.d("KhachHang.updateKhachHang_Offline", result);
		}
		else
			Log.d("Cap nhat khach hang","Thanh cong");
			
		
		db.DBClose();
		
		return result;
	}
	
	/**
	* Them moi khach hang
	*/
	
	
	public String[] TaoMoi(MainInfo info, String ten, Bitmap bitmap, Bitmap gxpBitmap,Bitmap dkbdBitmap,Bitmap caidtBitmap,String nppId)
	{
		// Creates a customer through the KhachHang_TaoMoi service and returns three strings, in
		// one of three forms. With a reply, they are RESULT, MSG and KHID from the first returned
		// row. With no rows, they are "0", a fixed message and an empty id. On any exception, they
		// are "0", the text Exception followed by the message, and an empty id. The name sent is
		// the tenKh field.
		try
		{
			String encoded = "";
			String encoded_gxp="";
			String encoded_dkbd="";
			String encoded_caidt="";
			String[] result = new String[3];
			
			// the first image that fails to encode stops the remaining ones
			try {
				if(bitmap!=null)
				{
					 ByteArrayOutputStream bao = new ByteArrayOutputStream();
					 bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
					 byte [] ba = bao.toByteArray();
					 bao.close();
					 encoded = Base64.encode(ba);
				}
				
				if(gxpBitmap!=null)
				{
					 ByteArrayOutputStream bao = new ByteArrayOutputStream();
					 gxpBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
					 byte [] ba = bao.toByteArray();
					 bao.close();
					 encoded_gxp = Base64.encode(ba);
				}
				
				if(dkbdBitmap!=null)
				{
					 ByteArrayOutputStream bao = new ByteArrayOutputStream();
					 dkbdBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
					 byte [] ba = bao.toByteArray();
					 bao.close();
					 encoded_dkbd = Base64.encode(ba);
				}
				if(caidtBitmap!=null)
				{
					 ByteArrayOutputStream bao = new ByteArrayOutputStream();
					 caidtBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bao);
					 byte [] ba = bao.toByteArray();
					 bao.close();
					 encoded_caidt = Base64.encode(ba);
				}
			}  
			catch (Exception e) {
				 e.printStackTrace();
				 Log.d("ErrorAnhGiayPhep",e.getMessage());
			} 
			
			// param and value are parallel arrays: the value at each index is sent under the name
			// at the same index. Both arrays hold 35 entries and must be edited together.
			String[] param = new String[]{
					   
					   "isThuocdb",
					   "GPKD",
					   "nppBanChungId",
					   "ten",
					   "dienthoai",
					   "diachi",
					   "nppId",
					   "ddkdId",
					   "tbhId", 
					   "tanso", 
					   "trangthai", 
					   
					   "TenNguoimuahang", 
					   "TinhthanhId",
					   "QuanhuyenId", 
					   "MaSoThue", 
					   "LoaiCuahangId", 
					   "HangCuahangId", 
					   "SoHopdong", 
					   "TenHopdong", 
					   "PhantramCK", 
					   "dienthoaidd",
					   "Phuongxa", 
					   "NvgnId", 
					   "MaSoThueCN", 
					   "khoId",
					   "Ngaysinh",
					   "SoNgayNo",
					   "SoTienNo",
					   "KbhId", 
					   "TTNTID",
					   "tester", 
					   "diabanfk",
					   
					   "anhgiayphep",
					   "imgChupAnhGxPs",
					   "imgChupAnhDKKD",
					   "imgChupAnhDaidien",
					   };
				
			// nppId here is the method parameter, which shadows the field of the same name. The
			// area value comes from info.Diaban_fk.
			String[] value = new String[]{
					   
					   this.getTrangthai_checkThuocdb(),
					   this.getGPKD(),
					   nppBanChungId,
					   tenKh, 
					   sodienthoai, 
					   diaChi, 
					   nppId, 
					   info.ddkdId, 
					   TbhId, 
					   tanso, 
					   trangthai, 
					   
					   TenNguoimuahang, 
					   TinhthanhId, 
					   QuanhuyenId, 
					   MaSoThue, 
					   LoaiCuahangId, 
					   HangCuahangId, 
					   SoHopdong, 
					   TenHopdong, 
					   PhantramCK, 
					   SDTDD, 
					   Phuongxa, 
					   NvgnId, 
					   MaSoThueCanhan, 
					   khoId,
					   Ngaysinh,
					   SoNgayno,
					   SoTienno,
					   KbhId, 
					   TTNTId,
					   "", 
					   info.Diaban_fk,
					   
					   encoded,
					   encoded_gxp,
					   encoded_dkbd,
					   encoded_caidt,
					   };
			
			
			SoapObject response = Model.getDataTableFromService("KhachHang_TaoMoi",info.url,param, value,"KhachHang_TaoMoi","KhachHang_TaoMoi", 0);
			// Only the first returned row is read.
			if (response != null && response.getPropertyCount() > 0) {
				SoapObject soap = (SoapObject) response.getProperty(0);
				result[0] = soap.getProperty("RESULT").toString();
				result[1] = soap.getProperty("MSG").toString();
				result[2] = soap.getProperty("KHID").toString();
				return result;
			}
			
			else{
				result[0] = "0";
				result[1] = "Không nhận được thông tin từ server!";
				result[2] = "";
			}	
			return result;
				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return new String[] { "0", "Exception" + ex.getMessage(), "" };
		}
		
	}	 
	
	
	/**
	* Them moi khach hang
	*/
	
	
	public String TaoMoi_Offline(Context context, MainInfo info, String ten, String dienthoai, String diachi, String tbuyerName, String tbhId, String tanso, String masothue)
	{
		// Creates a customer locally with a generated key, then links it to route tbhId with
		// frequency tanso. Both inserts run in one transaction, which is committed only when the
		// second INSERT succeeds. It returns "1" on success, or a message with the failing SQL or
		// the exception text.
		String result = "1";
		
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		db.beginTransaction();
		
		try
		{
			String query = " SELECT MAX(UID) AS UID FROM KHACHHANG";
			
			Cursor cs = db.getAllDataFromQuery(query);
			
			long pk = 10000000;
			
			// The aggregate query yields one row. A NULL or unparsable maximum is logged and
			// leaves pk at its start value.
			if ( cs != null && cs.moveToFirst() )
			{
				do
				{
					try
					{
						pk = Long.parseLong(cs.getString(0));
					}
					catch ( Exception ex )
					{
						Log.d("KhachHang.TaoMoi_Offline", "Get PK_SEQ fail (" + ex.getMessage() + ")");
					}
				}
				while ( cs.moveToNext() );
				
				cs.close();
			}
			
			// Generated keys stay above 10000000. With MAX(UID) = 20000005 the new key is
			// 20000006. With an empty table, parseLong fails, so pk stays 10000000 and becomes
			// 20000000. A maximum of 500 gives 10000500.
			pk += (pk > 10000000 ? 1 : 10000000);
			
			// The same pk is written as both PK_SEQ and UID. SERVERID is left empty, the status is
			// "1", the photo flag is "0", and all three edit flags are set to "1".
			query = " INSERT INTO KHACHHANG (" +
					" DANGNHAP," +
					" PK_SEQ," +
					" TEN," +
					" DIACHI," +
					" DIENTHOAI," +
					" TRANGTHAI," +
					" SERVERID," +
					" UID," +
					" EDITED, EDIT_TT, EDIT_TUYEN, DACHUPANH ) " +
					" SELECT  '" + escapeSql(info.TenDangNhap) + "', '" + pk + "', '" + escapeSql(ten) + "', '" + escapeSql(diachi) + "', '" + escapeSql(dienthoai) + "', '1', '', '" + pk + "'," +
					" '1', '1', '1', '0' ";
			
			Log.d("KhachHang.TaoMoi_Offline", "query = " + query);
			
			if ( !db.InsertData(query) )
			{
				result = "Xảy ra lỗi khi lưu thông tin khách hàng mới (" + query + ")";
				Log.d("KhachHang.TaoMoi_Offline", result);
			}
			else 
			{
				// The link row uses pk for both KHACHHANG_FK and UKHID, so it points at the
				// customer just inserted.
				query = " INSERT INTO KHACHHANG_TUYENBANHANG ( " +
						" DANGNHAP, KHACHHANG_FK, TBH_FK, TANSO, SERVERKHID, UKHID, EDITED ) " +
						" SELECT '" + escapeSql(info.TenDangNhap) + "', '" + pk + "', '" + escapeSql(tbhId) + "', '" + escapeSql(tanso) + "', '', '" + pk + "', '1'  ";
				
				Log.d("Insert KHTuyenBH", query);
				
				if ( !db.InsertData(query) )
				{
					result = "Xảy ra lỗi khi tạo mới tuyến bán hàng khách hàng (" + query + ")";
					Log.d("KhachHang.TaoMoi_Offline", result);
				}
				else
				{
					db.commit();
					Log.d("Tao moi don hang","Thanh cong");
				}
			}
		}
		catch(Exception ex)
		{
			result = "Xảy ra lỗi khi tạo mới khách hàng (" + ex.getMessage() + ")";
		}
		finally
		{
			db.endTransaction();
			
			db.DBClose();
		}
		
		return result;
	}
	
	/**
	 * Fetches every customer of the current ddkdId through Model.getDataTableFromService; here the
	 * rows are the direct children of the returned object. It clears and refills the given list
	 * with no leading entry. On error, the list keeps the rows read before the failure.
	 */
	public static List<KhachHang> getAllKhList(MainInfo info, List<KhachHang> khLst)
	{
		if(khLst != null)
			khLst.clear();
		
		try
		{
			String[] param = new String[] { "ddkdId" };
			String[] value = new String[] { info.ddkdId };
			
			SoapObject response = Model.getDataTableFromService("getAllKhachHang",info.url,param, value,"KhachHang","getAllKhList.dongboKH", 0);
			if(response != null)
			{
				int count = response.getPropertyCount();
				
				Log.d("KhachHang.getAllKhList", "count = " + count);
				
				for(int i = 0; i < count; i++)
				{
					KhachHang k = new KhachHang();
					
					SoapObject kh = (SoapObject) response.getProperty(i);
					
					k.nppId = kh.getProperty("NPP_FK").toString();
					k.khId = kh.getProperty("KHID").toString();
					k.tenKh = kh.getProperty("KHTEN").toString();
					k.diaChi = kh.getProperty("DIACHI").toString();
					
					// anyType{} is the text ksoap2 prints for an empty element. Addresses and
					// phones that come back that way are shown as N/A.
					if(k.diaChi.equals("anyType{}"))
						k.diaChi="N/A";
					
					k.sodienthoai = kh.getProperty("SODIENTHOAI").toString();
					
					if ( k.sodienthoai.equals("anyType{}") )
						k.sodienthoai = "N/A";
					
					try
					{
						k.lat = Double.parseDouble(kh.getProperty("LAT").toString());
					}
					catch ( Exception ex )
					{
						k.lat = 0;
					}
					
					try
					{
						k.lon = Double.parseDouble(kh.getProperty("LON").toString());
					}
					catch ( Exception ex )
					{
						k.lon = 0;
					}
					
					k.trangthai = kh.getProperty("TRANGTHAI").toString();
					// In effect the flag is true only when the text is "1".
					k.daChupAnh = kh.getProperty("DACHUPANH").toString() != null ? kh.getProperty("DACHUPANH").toString().equals("1") : false;
					
					k.tanso = kh.getProperty("TANSO").toString();
					k.loaiNPP = kh.getProperty("loaiNPP").toString();
					k.tinhchietkhau = kh.getProperty("TINHCHIETKHAU").toString();
					k.xuatkhau = kh.getProperty("XUATKHAU").toString();
					k.loaiThanhToan = kh.getProperty("THANHTOAN").toString();
					k.khongkyhopdong = kh.getProperty("KHONGKYHOPDONG").toString();
					
					khLst.add(k);
				}
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
			Log.d("KhachHang.getAllKhList", "Exception Message = " + ex.getMessage());
		}
		
		return khLst;
	}
	
	/**
	 * Reads every row of the local KHACHHANG table into the given list, with no login or route
	 * filter. The list is cleared first and gets no leading entry. getAllDataFromQuery must return
	 * a cursor, and DACHUPANH must be non-NULL on every row, for this to complete.
	 */
	public static List<KhachHang> getAllKhList_Offline(Context context, MainInfo info, List<KhachHang> khLst)
	{
		if(khLst != null)
			khLst.clear();
		
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		String query = "SELECT PK_SEQ, TEN, DIACHI, DIENTHOAI, DACHUPANH, TRANGTHAI FROM KHACHHANG";
		
		Cursor cs = db.getAllDataFromQuery(query);
		
		if ( cs.moveToFirst() )
		{
			do
			{
				KhachHang k = new KhachHang();
				
				k.khId = cs.getString(0);
				
				k.tenKh = cs.getString(1);
				
				k.diaChi = cs.getString(2);
				k.sodienthoai=cs.getString(3);
				
				k.daChupAnh = cs.getString(4).equals("1");
				
				k.trangthai = cs.getString(5);
				
				khLst.add(k);
			}
			while ( cs.moveToNext() );
		}
		
		db.DBClose();
		
		return khLst;
	}
	
	/**
	 * Instance method that returns a new list of customers in program cttbId for the current
	 * distributor. Unlike the static overload with the same name, it reads lowercase property
	 * names, does not set type and does not take ddkdId, month or year.
	 */
	public List<KhachHang> getAllKhListTB(MainInfo info, String cttbId)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		 
		List<KhachHang> khLst = new ArrayList<KhachHang>();
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "getAllKhachHangTB");
			Log.d("KhachHang", "getAllKhListTB: client.addProperty nppId = " + info.nppId);
			Log.d("KhachHang", "getAllKhListTB: client.addProperty cttbId = " + cttbId);
			request.addProperty("nppId", info.nppId);
			request.addProperty("cttbId", cttbId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "getAllKhachHangTB", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			
			int count = result.getPropertyCount();
			
			for(int i = 0; i < count; i++)
			{
				KhachHang k = new KhachHang();					
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				
				k.khId = kh.getProperty("khId").toString();
				
				k.tenKh = kh.getProperty("khTen").toString();
				
				k.diaChi = kh.getProperty("diachi").toString();	
				k.sodienthoai="na";
				// Only a phone with non-blank text replaces the default "na".
				if(!kh.getProperty("sodienthoai").toString().trim().isEmpty() && kh.getProperty("sodienthoai").toString().trim().length()>0)
				{
					k.sodienthoai=kh.getProperty("sodienthoai").toString();
				}

				khLst.add(k);
			}
			Log.d("KhachHang", "getAllKhListTB: khachhang.size = " + khLst.size());
		}
		catch(Exception ex)
		{
			Log.d("KhachHang", "getAllKhListTB: Error - message = " + ex.getMessage());
		}
		
		return khLst;
	}
	
	/**
	 * Asks the service whether the given coordinates fit this customer's khId for the current
	 * ddkdId; checkviengtham is sent as "1" or "0". It returns 1 for the reply "1", -1 for the
	 * reply "-6" or any exception, and 0 for any other reply, for example "-2". It also writes a
	 * user-facing message to info.ktToadoKhMessage in every case.
	 */
	public int checkToaDo( MainInfo info, String lat, String lon, boolean checkviengtham, String provider)
	{
		Log.d("KhachHang", "checkToaDo: ddkdId = " + info.ddkdId);
		Log.d("KhachHang", "checkToaDo: khId = " + khId);
		Log.d("KhachHang", "checkToaDo: lat = " + lat);
		Log.d("KhachHang", "checkToaDo: lon = " + lon);
		Log.d("KhachHang", "checkToaDo: checkviengtham = " + checkviengtham);
		Log.d("KhachHang", "checkToaDo: provider = " + provider);
		
		int result = 0;
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_CheckToaDo", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "KhachHang_CheckToaDo");
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("lat", lat);
			request.addProperty("lon", lon);
			request.addProperty("checkviengtham", checkviengtham ? "1" : "0");
			request.addProperty("provider", provider);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "KhachHang_CheckToaDo", envelope);
			
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			
			String ketqua = response.toString();
			
			// The raw reply is stored before it is classified, so callers can see even an
			// unrecognised code. On an exception this field keeps its previous value.
			info.ktToadoKhResult = ketqua;
			
			Log.d("KhachHang", "checkToaDo: result = " + ketqua);
			
			if ( ketqua.equals("1"))
			{
				info.ktToadoKhMessage = "";
				result = 1;
				Log.d("KhachHang", "checkToaDo: GOOD");
			}
			else if(ketqua.equals("-6"))
			{
				info.ktToadoKhMessage = "Khách hàng chưa có tọa độ!";
				result = -1;
				
				Log.d("KhachHang", "checkToaDo: Khách hàng chưa có tọa độ");
			}
			else
			{
				info.ktToadoKhMessage = "Tọa độ khách hàng không hợp lệ!";
				Log.d("KhachHang", "checkToaDo: FALSE");
			}
		}
		catch(Exception ex)
		{
			result = -1;
			
			info.ktToadoKhMessage = "Có lỗi xảy ra khi kiểm tra tọa độ!";
			
			Log.d("KhachHang", "checkToaDo: Exception = " + ex.toString());
		}
		
		return result;
	}
	
	/**
	 * Static overload for audits. It sends the program, distributor, salesman, month and year,
	 * with layDanhsachDdkd fixed at "0", and also reads each row's type. Errors are swallowed and
	 * the rows read so far are returned.
	 */
	public static List<KhachHang> getAllKhListTB(MainInfo info, String cttbId, String nppId, String ddkdId, String thang, String nam)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		envelope.dotNet = true;
		
		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		List<KhachHang> khLst = new ArrayList<KhachHang>();
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "getAllKhachHangTB_Audit");
			request.addProperty("cttbId", cttbId);
			request.addProperty("nppId", nppId);
			request.addProperty("ddkdId", ddkdId);
			request.addProperty("layDanhsachDdkd", "0");
			request.addProperty("thang", thang);
			request.addProperty("nam", nam);
			
			Log.d("KhachHang", "getAllKhListTB: cttbId = " + cttbId);
			Log.d("KhachHang", "getAllKhListTB: nppId = " + nppId);
			Log.d("KhachHang", "getAllKhListTB: ddkdId = " + ddkdId);
			Log.d("KhachHang", "getAllKhListTB: thang = " + thang);
			Log.d("KhachHang", "getAllKhListTB: nam = " + nam);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "getAllKhachHangTB_Audit", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject result = (SoapObject) ((SoapObject)response).getProperty(1);
			
			result = (SoapObject) result.getProperty(0);
			
			int count = result.getPropertyCount();
			
			for(int i = 0; i < count; i++)
			{
				KhachHang k = new KhachHang();
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				
				k.khId = kh.getProperty("khId").toString();
				
				k.tenKh = kh.getProperty("khTen").toString();
				
				k.diaChi = kh.getProperty("diachi").toString();
				
				k.type = kh.getProperty("type").toString();
				k.sodienthoai="na";
				if(!kh.getProperty("sodienthoai").toString().trim().isEmpty() && kh.getProperty("sodienthoai").toString().trim().length()>0)
				{
					k.sodienthoai=kh.getProperty("sodienthoai").toString();
				}
				
				khLst.add(k);
			}
		}
		catch(Exception ex)
		{
			
		}
		
		return khLst;
	}
	
	
	/**
	 * Offline list of the customers in program cttbId for this login, read from CTTB_KHACHHANG
	 * with id, name and address only. The result has no leading entry.
	 */
	public static List<KhachHang> getAllKhListTB_Offline(Context context, MainInfo info, String cttbId, String nppId, String ddkdId)
	{
		List<KhachHang> list = new ArrayList<KhachHang>();
		
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		String query = " SELECT KHACHHANG_FK, TEN, DIACHI" +
					   " FROM CTTB_KHACHHANG " +
					   " WHERE DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' AND CTTB_FK = '" + escapeSql(cttbId) + "' ";
		
		Log.d("Sanpham2.getSanpham2TbList_Offline", "query = " + query);
		
		Cursor cs = db.getAllDataFromQuery(query);
		
		if ( cs != null && cs.moveToFirst() )
		{
			do
			{
				KhachHang item = new KhachHang();
				
				item.setMaKh(cs.getString(0));
				
				item.setTenKh(cs.getString(1));
				
				item.setDiachi(cs.getString(2));
				
				list.add(item);
			}
			while ( cs.moveToNext() );
		}
		
		if ( cs != null )
			cs.close();
		
		db.close();
		
		return list;
	}
	
	/**
	 * Sends new coordinates for customer makh. The reply is not read, so it returns false only
	 * when the call throws. A true result means the request completed, not that its content was
	 * accepted.
	 */
	public boolean updateLocation(MainInfo info, String makh, String lat, String lon)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		boolean ketqua=true;
		
		try{
			SoapObject request = new SoapObject(NAMESPACE, "UpdateLocation_Audit");
			request.addProperty("khId", makh);
			request.addProperty("lat", lat);
			request.addProperty("lon", lon);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			client.call(NAMESPACE + "UpdateLocation_Audit", envelope);
			
		}catch(Exception e){
			ketqua=false;
		}
		
		return ketqua;
	}
	/**
	 * Builds a two-line text from the first row: DIENGIAI becomes the monthly figure and datra the
	 * quarterly one, each 0 when unparsable, both formatted with Model.dfInt. With no rows or on
	 * error, the initial text is returned unchanged.
	 */
	public static String getTichLuyThangQuy(MainInfo info, String khId, String nppId)
	{
		String tichluy = "Chưa có sử dụng tích lũy";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "GetTichLuyThangQuy", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "GetTichLuyThangQuy");
			request.addProperty("khId", khId);
			Log.d("KhachHang.getTichLuyThangQuy", "khId = " + khId);
			request.addProperty("nppId", nppId);
			Log.d("KhachHang.getTichLuyThangQuy", "nppId = " + nppId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "GetTichLuyThangQuy", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject rs = (SoapObject) ((SoapObject) response).getProperty(1);
			
			rs = (SoapObject) rs.getProperty(0);
			
			int count = rs.getPropertyCount();
			Log.d("KhachHang.getTichLuyThangQuy", "count = " + count);
			
			if(count > 0)
			{
				SoapObject temp = (SoapObject) rs.getProperty(0);
				
				Double ckThang = 0d;
				try {
					ckThang = Double.parseDouble(temp.getProperty("DIENGIAI").toString());
				} catch (Exception e) {
					
				}
				
				Double ckQuy = 0d;
				try {
					ckQuy = Double.parseDouble(temp.getProperty("datra").toString());
				} catch (Exception e) {
				
				}
				
				tichluy = "CK Tháng:  " + Model.dfInt.format(ckThang) + "\n" +
						  "CK Quý:  " + Model.dfInt.format(ckQuy);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("KhachHang.getTichLuyThangQuy", "Exception Message = " + ex.getMessage());
		}
		
		if(tichluy.equals(""))
			tichluy = "Chưa có  tích lũy";
		
		return tichluy;
	}
	
	/**
	 * Offline variant that returns a fixed text without reading any data.
	 */
	public static String getTichLuyThangQuy_offline(MainInfo info, String khId, String nppId)
	{
		String result = "Hiện chưa có thông tin";
		
		return result;
	}
	
	/**
	 * Shows khId, tenKh and tinhchietkhau, labelled chietkhau. Several loaders log this text for
	 * each row.
	 */
	@Override
	public String toString() {
		
		return "KhachHang {" + "khId: " + this.khId + ", tenKh: " + this.tenKh + ", chietkhau: " + tinhchietkhau + "}";
		
	}
	
	/**
	 * Fetches the routes customer khId is assigned to for the current ddkdId and nppId, each as a
	 * Tuyenbanhang carrying its id and TANSO. Errors are logged and the routes read so far are
	 * returned.
	 */
	public static List<Tuyenbanhang> getTBHdachon(MainInfo info, String  khId)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_GetTuyen", KhachHang.class);
		envelope.dotNet = true;
		
		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		List<Tuyenbanhang> tbhs = new ArrayList<Tuyenbanhang>();
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "KhachHang_GetTuyen");
			Log.d("KhachHang", "getKhList: ddkdId = " + info.ddkdId);
			Log.d("KhachHang", "getKhList: nppId = " + info.nppId);
			Log.d("KhachHang", "getKhList: khId = " + khId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			request.addProperty("khId", khId);
			
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			client.call(NAMESPACE + "KhachHang_GetTuyen", envelope);
			Object response = envelope.getResponse();
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			int count = result.getPropertyCount();
			
			Log.d("KhachHang.getKhList", "result count = " + count);
			for(int i = 0; i < count; i++)
			{
				SoapObject tb = (SoapObject) result.getProperty(i);	
				Tuyenbanhang k = new Tuyenbanhang();
				k.setId(tb.getProperty("tbhId").toString());
				k.setTanso(tb.getProperty("TANSO").toString());

				
				tbhs.add(k);
			}
		}
		catch(Exception ex)
		{
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
		}
		
		return tbhs;
	}
	
	/**
	 * Customer list for the debt report of the current ddkdId and nppId. It clears and refills
	 * khLst behind the leading entry, keeping only id, name and phone; a blank phone stays empty.
	 */
	public static List<KhachHang> KhachHangList_XemBCCongNo(MainInfo info,String cttbId, List<KhachHang> khLst)
	{
		if(khLst != null)
			khLst.clear();
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHangList_XemBCCongNo", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		khLst.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "KhachHangList_XemBCCongNo");
			Log.d("KhachHang", "getKhList: ddkdId = " + info.ddkdId);
			Log.d("KhachHang", "getKhList: nppId = " + info.nppId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "KhachHangList_XemBCCongNo", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			
			int count = result.getPropertyCount();
			
			Log.d("KhachHang.KhachHangList_XemBCCongNo", "result count = " + count);
			
			for(int i = 0; i < count; i++)
			{
				KhachHang k = new KhachHang();					
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				
				k.khId = kh.getProperty("KHID").toString();
				
				k.tenKh = kh.getProperty("KHTEN").toString();
				k.sodienthoai="";
				if(kh.getProperty("SODIENTHOAI").toString().trim().length()>0)
				{
					k.sodienthoai=kh.getProperty("SODIENTHOAI").toString();
				}
				khLst.add(k);
			}
		}
		catch(Exception ex)
		{
			Log.d("KhachHang.KhachHangList_XemBCCongNo", "Error Message = " + ex.getMessage());
		}
		
		return khLst;
	}
	
	
	/**
	 * These attributes are sent by updateKhachHang and TaoMoi and filled by getKhUpdateListAll and
	 * KhachHang_TimKiem. They have no initializer and stay null until one of those methods sets
	 * them.
	 */
	public String TinhthanhId;
	public String QuanhuyenId;
	public String TenNguoimuahang;
	public String MaSoThue;
	public String SoHopdong;
	public String TenHopdong;
	public String PhantramCK;
	public String SDTDD;
	public String Phuongxa;
	public String NvgnId;
	public String MaSoThueCanhan;
	public String Ngaysinh;
	public String SoNgayno;
	public String SoTienno;
	
	/**
	 * KbhId and TTNTId also have no initializer; TTNTId is sent to the services under the name
	 * TTNTID.
	 */
	public String KbhId;
	public String TTNTId;
	
	/**
	 * These getters return the live lists, not copies, so changes made by the caller show up in
	 * this object. They return null on instances not built with the no-argument constructor.
	 */
	public List<KhachHang> getLoaiCuahang(){
		return this.loaicuahangLst;
	}
	public List<KhachHang> getHangCuahang(){
		return this.hangcuahangLst;
	}
	public List<KhachHang> getKhoKhachhang(){
		return this.khoLst;
	}
	
	/**
	 * Loads the option lists for the customer form from KhachHang_GetNewInfo. Each list arrives as
	 * one string, with items separated by ; and id and name separated by -; for example,
	 * "3-North;4-South" gives two items. The lists are appended to and never cleared, so a second
	 * call duplicates the options. Province, store type and store class lists get a leading entry
	 * with an empty id; warehouse and delivery staff lists do not.
	 */
	public void getNewInfo(MainInfo info){
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_GetNewInfo", KhachHang.class);
		envelope.dotNet = true;
	
		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
	
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "KhachHang_GetNewInfo");
			request.addProperty("nppId", info.nppId);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "KhachHang_GetNewInfo", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			int count = result.getPropertyCount();
			
			
			for(int i = 0; i < count; i++)
			{
								
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				String tinhthanh = kh.getProperty("TINHTHANH").toString();
				String loaicuahang = kh.getProperty("LOAICUAHANG").toString();
				
				String hangcuahang = kh.getProperty("HANGCUAHANG").toString();
				String khokhachhang = kh.getProperty("KHOKHACHHANG").toString();
				String nvgn = kh.getProperty("NVGN").toString();
				
				String rsNppBanChung = kh.getProperty("nppBanChungRs").toString();
				 // Distributor items are parsed only when the text is non-blank, is not anyType{}
				 // and contains a hyphen.
				 if(rsNppBanChung.trim().length()>0 && !rsNppBanChung.equals("anyType{}") && rsNppBanChung.indexOf("-")>=0){
					 String[] arrItems = rsNppBanChung.split(";");
					 for(int it = 0; it< arrItems.length;it++){
						 // Here and in the lists below, only the parts around the first hyphen are
						 // used, so "7-A-B" gives id 7 and name A. An item with no hyphen throws
						 // on index 1, which ends parsing of all remaining lists through the outer
						 // catch.
						 String[] items = arrItems[it].split("-");
						 KhachHang kinpp  = new KhachHang();
						 kinpp.nppBanChungId = items[0];
						 kinpp.nppBanChungTen  = items[1];
						 this.nppBanChungRs.add(kinpp);
					 }
				 }
								
				// The remaining lists are parsed whenever their text is non-empty, with no
				// anyType{} check.
				if(tinhthanh.length()>0)
				{
					String[] tinhthanhArray = tinhthanh.split(";");
					tinhthanhLst.add(new TinhThanh("", "Chọn tỉnh / thành"));
					for(int a= 0; a<tinhthanhArray.length;a++)
					{
						String[] tinhthanhItem = tinhthanhArray[a].split("-");
						tinhthanhLst.add(new TinhThanh(tinhthanhItem[0],tinhthanhItem[1]));
					}
				}
				
				if(loaicuahang.length()>0)
				{
					String[] loaicuahangArray = loaicuahang.split(";");
					KhachHang lchkh = new KhachHang();
					lchkh.LoaiCuahangId = "";
					lchkh.TenloaiCuahang = "Chọn loại khách hàng";
					loaicuahangLst.add(lchkh);
					for(int a= 0; a<loaicuahangArray.length;a++)
					{
						String[] loaicuahangItem = loaicuahangArray[a].split("-");
						KhachHang lchkh1 = new KhachHang();
						lchkh1.LoaiCuahangId  = loaicuahangItem[0];
						lchkh1.TenloaiCuahang = loaicuahangItem[1];
						loaicuahangLst.add(lchkh1);
					}
				}
				
				if(hangcuahang.length()>0)
				{
					String[] hangcuahangArray = hangcuahang.split(";");
					
					KhachHang hchkh = new KhachHang();
					hchkh.HangCuahangId = "";
					hchkh.TenHangCuahang = "Chọn hạng cửa hàng";
					hangcuahangLst.add(hchkh);
					
					for(int a= 0; a<hangcuahangArray.length;a++)
					{
						String[] loaicuahangItem = hangcuahangArray[a].split("-");
						
						KhachHang hchkh1 = new KhachHang();
						hchkh1.HangCuahangId  = loaicuahangItem[0];
						hchkh1.TenHangCuahang = loaicuahangItem[1];
						hangcuahangLst.add(hchkh1);
						
					}
				}
				
				if(khokhachhang.length()>0)
				{
					String[] khokhachhangArray = khokhachhang.split(";");
					
					for(int a= 0; a<khokhachhangArray.length;a++)
					{
						String[] khokhachhangItem = khokhachhangArray[a].split("-");
						
						KhachHang KHo = new KhachHang();
						KHo.khoId = khokhachhangItem[0];
						KHo.Tenkho = khokhachhangItem[1];
						khoLst.add(KHo);
						
					}
				}
				
				if(nvgn.length()>0)
				{
					String[] nvgnArray = nvgn.split(";");
					
					for(int a= 0; a<nvgnArray.length;a++)
					{
						String[] itemNVGN = nvgnArray[a].split("-");
						
						NVGN nvgnK = new NVGN(itemNVGN[0],itemNVGN[1]);
						nvgnLst.add(nvgnK);
						
					}
				}

			}
		}
		catch(Exception ex)
		{
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
		}
		
	}
	
	public List<TinhThanh> getTinhthanhList(){
		return this.tinhthanhLst;
	}
	
	public List<NVGN> getNVGN(){
		return this.nvgnLst;
	}
	
	
	/**
	 * Fetches customers for editing, sending the current ddkdId and nppId, route cttbId and
	 * info.currentKh.khId; info.currentKh must be set before this is called. Most text fields are
	 * normalized so that blank or anyType{} values become empty strings. Exceptions are printed,
	 * and the rows read so far are returned behind the leading entry.
	 */
	public static List<KhachHang> getKhUpdateListAll(MainInfo info, String cttbId)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);
		envelope.dotNet = true;

		HttpTransportSE client = new HttpTransportSE(info.url);
		client.debug = true;
		
		List<KhachHang> khLst = new ArrayList<KhachHang>();
		
		khLst.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "getKhachHangUpdateListAll");
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			request.addProperty("tbhId", cttbId);
			request.addProperty("khId", info.currentKh.khId);
			
			envelope.setOutputSoapObject(request);
			Log.d("getKhachHangUpdateListAll. client = ", request.toString());
			envelope.bodyOut = request;
			
			client.call(NAMESPACE + "getKhachHangUpdateListAll", envelope);
			
			Object response = envelope.getResponse();
			
			SoapObject result = (SoapObject)((SoapObject)response).getProperty(1);
					
			result = (SoapObject) result.getProperty(0);
			
			int count = result.getPropertyCount();
			Log.d("getKhachHangUpdateListAll. count = ", count + "");
			for(int i = 0; i < count; i++)
			{
				KhachHang k = new KhachHang();					
				
				SoapObject kh = (SoapObject) result.getProperty(i);
				
				k.khId = kh.getProperty("PK_SEQ").toString();
				k.tenKh = kh.getProperty("TEN").toString();
				k.diaChi = kh.getProperty("DIACHI").toString();	
				k.trangthai=kh.getProperty("TRANGTHAI").toString();
				k.TenNguoimuahang = kh.getProperty("CHUCUAHIEU").toString().trim().length() > 0 && !kh.getProperty("CHUCUAHIEU").toString().equals("anyType{}") ? kh.getProperty("CHUCUAHIEU").toString() : "";
				k.sodienthoai = kh.getProperty("DIENTHOAI").toString().trim().equals("anyType{}") ? "" : kh.getProperty("DIENTHOAI").toString();
				k.TinhthanhId = kh.getProperty("TINHTHANH_FK").toString().trim().length() > 0 && !kh.getProperty("TINHTHANH_FK").toString().equals("anyType{}") ? kh.getProperty("TINHTHANH_FK").toString() : "";
				k.QuanhuyenId= kh.getProperty("QUANHUYEN_FK").toString().trim().length() > 0 && !kh.getProperty("QUANHUYEN_FK").toString().equals("anyType{}") ? kh.getProperty("QUANHUYEN_FK").toString() : "";
				k.MaSoThue = kh.getProperty("MASOTHUE").toString().equals("anyType{}") || kh.getProperty("MASOTHUE").toString().trim().length() <= 0 ? "" : kh.getProperty("MASOTHUE").toString();
				k.LoaiCuahangId = kh.getProperty("LCH_FK").toString().trim().length() > 0 && !kh.getProperty("LCH_FK").toString().equals("anyType{}") ? kh.getProperty("LCH_FK").toString() : "";
				k.HangCuahangId = kh.getProperty("HCH_FK").toString().trim().length() > 0 && !kh.getProperty("HCH_FK").toString().equals("anyType{}") ? kh.getProperty("HCH_FK").toString() : "";
				k.SoHopdong = kh.getProperty("MaHD").toString().equals("anyType{}") || kh.getProperty("MaHD").toString().trim().length() <= 0 ? "" : kh.getProperty("MaHD").toString();
				k.TenHopdong = kh.getProperty("TenKyHd").toString().equals("anyType{}") || kh.getProperty("TenKyHd").toString().trim().length() <= 0 ? "" : kh.getProperty("TenKyHd").toString();
				k.SDTDD = kh.getProperty("DiDong").toString().equals("anyType{}") ? "" : kh.getProperty("DiDong").toString();
				// Unlike the fields above, these values are copied without the anyType{} check.
				k.Phuongxa = kh.getProperty("phuongxa").toString();
				k.MaSoThueCanhan = kh.getProperty("MST_CaNhan").toString();
				k.Ngaysinh =  kh.getProperty("NgaySinh").toString().equals("anyType{}") ? "" : kh.getProperty("NgaySinh").toString();
				k.SoNgayno = kh.getProperty("songayno").toString();
				k.SoTienno = kh.getProperty("sotienno").toString();
				
				k.KbhId = kh.getProperty("KBH_FK").toString();
				// getPropertySafelyAsString tolerates a missing property instead of throwing like
				// getProperty, so a row without these values does not end the loop.
				k.TTNTId= kh.getPropertySafelyAsString("thanhthinongthon_fk");
				
				k.NvgnId = kh.getPropertySafelyAsString("NVGN_FK");
				
				khLst.add(k);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return khLst;
	}
	
	/**
	 * Searches customers by code makh and name tenkh for the current distributor and salesman; the
	 * rows arrive as the direct children of the response. Each row must carry every property read
	 * below. Any failure ends the loop and the matches already read are returned.
	 */
	public static List<KhachHang> KhachHang_TimKiem(MainInfo info, String makh, String tenkh)
	{
		List<KhachHang> khLst = new ArrayList<KhachHang>();
		
		try
		{
			String[] param = new String[] { "nppId","ddkdId","makh","tenkh" };
			String[] value = new String[] { info.nppId,info.ddkdId, makh, tenkh};
			
			SoapObject response = Model.getDataTableFromService("KhachHang_TimKiem",info.url,param, value,"KhachHang","KhachHang_TimKiem", 0);
			if(response != null)
			{
				int count = response.getPropertyCount();
				
				Log.d("DataRs", "KhachHang_ThongTin: result count = " + count);
				
				for(int i = 0; i < count; i++)
				{
					SoapObject kh = (SoapObject) response.getProperty(i);
					
					KhachHang k = new KhachHang();
					
					k.khId = kh.getProperty("id").toString();
					
					k.maErp = kh.getProperty("makh").toString();
					
					k.tenKh = kh.getProperty("ten").toString();
					k.diaChi = kh.getProperty("diachi").toString();
					k.sodienthoai = kh.getProperty("dienthoai").toString();
					
					k.TenNguoimuahang = kh.getProperty("TenNguoimuahang").toString();
					k.TinhthanhId = kh.getProperty("TinhthanhId").toString();
					k.QuanhuyenId = kh.getProperty("QuanhuyenId").toString();
					k.LoaiCuahangId = kh.getProperty("LoaiCuahangId").toString();
					k.HangCuahangId = kh.getProperty("HangCuahangId").toString();
					k.SoHopdong = kh.getProperty("SoHopdong").toString();
					k.PhantramCK = kh.getProperty("PhantramCK").toString();
					k.SDTDD = kh.getProperty("SDTDD").toString();
					k.Phuongxa = kh.getProperty("Phuongxa").toString();
					k.NvgnId = kh.getProperty("NvgnId").toString();
					k.MaSoThueCanhan = kh.getProperty("MaSoThueCanhan").toString();
					k.MaSoThue = kh.getProperty("MaSoThue").toString();
					k.khoId = kh.getProperty("khoId").toString();
					k.Ngaysinh = kh.getProperty("Ngaysinh").toString();
					k.SoTienno = kh.getProperty("SoTienno").toString();
					
					k.KbhId = kh.getProperty("KbhId").toString();
					k.TTNTId= kh.getProperty("TTNTId").toString();
					k.trangthai = kh.getProperty("trangthai").toString();
					k.SoNgayno = kh.getProperty("SoNgayNo").toString();
					
					k.tructhuocTen = kh.getProperty("congty").toString();
					k.nguoitao = kh.getProperty("NguoiTao").toString();
					khLst.add(k);
				}
			}
		}
		catch ( Exception ex )
		{
			Log.d("KhachHang_TimKiem.getAll", "Exception Message = " + ex.getMessage());
		}
		
		return khLst;
	}
}
