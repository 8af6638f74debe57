/*
 * Builds sales-order and return-order payloads, then either sends them to a SOAP service at
 * info.url or writes an order into the local database. Callers set khId, ddkdId and nppId through
 * the setters first. Every save method reads those fields, and several also overwrite tonggiatri
 * and chietkhau, so one instance carries state from call to call. Product lines are flattened to
 * 'code&qty&price' entries joined by ';' and promotions to '#'-separated entries. The online
 * methods return a String array whose first element is the service's RESULT, or "0" when nothing
 * usable came back.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Save {
	String khId = "";
	String ddkdId = "";
	String nppId = "";
	/**
	 * The constructor resets tonggiatri and chietkhau to empty strings, so these initial values
	 * are replaced as soon as an instance is built; the save methods later turn an empty chietkhau
	 * into "0".
	 */
	String tonggiatri = "0";
	String chietkhau = "3";
	public String loaiNPP = "";
	List<SanPham> spList;

	/**
	 * Each SOAP action is NAMESPACE followed by the method name. LuuDonTraHang uses SOAP_ACTION1
	 * and CapNhatDonTraHang uses SOAP_ACTION2, while LuuDonHang passes METHOD_NAME to
	 * Model.getDataTableFromService.
	 */
	final String SOAP_ACTION = "http://tempuri.org/createDonHang";
	final String SOAP_ACTION1 = "http://tempuri.org/createDonTraHang";
	final String SOAP_ACTION2 = "http://tempuri.org/updateDonTraHang";
	final String METHOD_NAME = "createDonHang";
	final String METHOD_NAME1 = "createDonTraHang";
	final String METHOD_NAME2 = "updateDonTraHang";
	final String NAMESPACE = "http://tempuri.org/";
	public String thanhtoan = "";
	public String xuatkhau = "";

	public Save() {

		this.khId = "";
		this.ddkdId = "";
		this.nppId = "";
		this.tonggiatri = "";
		this.chietkhau = "";

		spList = new ArrayList<SanPham>();
	}

	/**
	 * Flattens the order lines and chosen promotions into strings and posts them through
	 * Model.getDataTableFromService. On success it returns {RESULT, MSG, SODONHANG, TIENKM} from
	 * the first returned row; on failure it returns only three entries, so callers must check the
	 * length before reading index 3.
	 */
	public String[] LuuDonHang(MainInfo info, List<Sanpham2> sl, List<Ctkhuyenmai> dsKM, String ngayDh, boolean giaoLaiDH, String tonggiatri, String ghiChu, String _listCTTL, String _listCTTB, String isreliv)
	{
		String sp = "";
		String trakm = "";
		String khuyenmai = "";
		String soluongkm = "";
		String scheme_id = "";

		// Lines with a blank quantity or price are skipped and thousands separators are removed;
		// e.g. code A1, qty "1,000", price "25,000", vat 10 gives "A1&1000&25000&10;".
		for (int i = 0; i < sl.size(); i++) 
		{	
			Sanpham2 o = sl.get(i);
			if (o.getSoluong().trim().length() > 0 && o.getDongia().trim().length() > 0){
				sp += o.getMa() + "&" + o.getSoluong().replaceAll(",", "") + "&" + o.getDongia().replaceAll(",", "") +"&"+o.vat+";";
				
			}
		}
		// The tonggiatri argument is stored on the field, so a later DongBoDonHang on the same
		// instance would send this value; blank becomes "0".
		if (tonggiatri.trim().length() > 0)	{
			this.tonggiatri = tonggiatri;
		}else{
			this.tonggiatri = "0";
		}
		// Drops the trailing ';' left by the loop, turning "A1&1000&25000&10;B2&5&300&0;" into
		// "A1&1000&25000&10;B2&5&300&0".
		if (sp.length() > 0){
			sp = sp.substring(0, sp.length() - 1);
		}

		for (int i = 0; i < dsKM.size(); i++){

			Ctkhuyenmai km = dsKM.get(i);

			// Non-blank SanPhamSuDung values from all promotions are collected into trakm,
			// separated by " ; ", and sent as SanPhamSuDung.
			if (km.SanPhamSuDung.trim().length()>0)
			{
				if (trakm.trim().length()>0){
					trakm = trakm + " ; " + km.SanPhamSuDung;
				}else{
					trakm = km.SanPhamSuDung;
				}
			}

			// Type "3" promotions give products: hinhthuc "1" takes every entry of getSanpham2(),
			// any other value takes only getSanpham2Selected().
			if (km.getLoai().equals("3"))
			{
				String[] spTang = new String[km.getSanpham2().split(";").length];
				if(km.getHinhthuc().equals("1")){
					spTang = km.getSanpham2().split(";");
				}else{
					spTang = km.getSanpham2Selected().split(";");
				}
				for (int k = 0; k < spTang.length; k++) 
				{
					// Blank entries, such as the one produced by splitting an empty string, are
					// skipped. Every other entry must contain " -- ", or split(...)[1] throws, and
					// because this loop runs before the try block the exception reaches the
					// caller.
					if (spTang[k].trim().length() == 0) continue;
					// For an entry "X -- 5", scheme_id holds "X" and soluongkm holds "5", giving
					// "scheme#tkmId#soxuat#0#X#5;".
					soluongkm = spTang[k].split(" -- ")[1];
					scheme_id = spTang[k].split(" -- ")[0];

					khuyenmai += km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() +"#0#"
							+scheme_id + "#" + soluongkm + ";";
				}
			}else
			{
				// For loaict "5" the money field comes from getTienthuongdskh() instead of
				// getTongtien(). The two trailing -1 fields mark that no product is given.
				if (km.loaict.equals("5")){
					khuyenmai += km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#" + km.getTienthuongdskh() + "#-1#-1" + ";";
				}else{
					khuyenmai += km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#" + km.getTongtien() + "#-1#-1" + ";";
				}
			}
		}

		if (khuyenmai.length() > 0)
		{
			// The trim happens before the substring, so the final ';' is still the last character
			// when it is cut off.
			khuyenmai = khuyenmai.trim().substring(0, khuyenmai.trim().length() - 1);
		}

		try
		{
			// An empty chietkhau is written back to the field as "0", so it stays "0" for later
			// calls on this instance.
			if (chietkhau.trim().length() <= 0)
			{
				chietkhau = "0";
			}

			// params and vals are matched by index, so both arrays must keep the same order and
			// length when a parameter is added.
			String params[] = {
					"lat", "lon", "khId", "ddkdId", "nppId",
					"tonggiatri", "chietkhau","sanpham", "khuyenmai", 
					"SanPhamSuDung", "ngaydh", "buildVersion", "ghichu", "tract", "tester", "dsCTTL", "dsCTTB","isreliv"
			};

			String vals[] = {
					info.latDh, info.longDh, khId, ddkdId, nppId, 
					this.tonggiatri, chietkhau, sp, khuyenmai, 
					trakm, ngayDh, "FiRe-2021-10-26", ghiChu, (giaoLaiDH == false ? "0" : "1"), "",
					_listCTTL, _listCTTB, isreliv
			};


			SoapObject request = Model.getDataTableFromService(
					METHOD_NAME, info.url, params, vals, "Save", "Tao Moi don hang", 0);

			// Only the first row of the returned table is read. An empty table falls through to
			// the three-entry {"0", "", ""} result.
			if(request.getPropertyCount() > 0){
				request = (SoapObject) request.getProperty(0);
				String result = request.getProperty("RESULT").toString();
				String message = request.getProperty("MSG").toString();
				String orderNumber = request.getProperty("SODONHANG").toString().trim();
				String tienKM = request.getProperty("TIENKM").toString(); 	
				return new String[]{result, message , orderNumber,tienKM};
			}
		} catch (Exception ex) {
			// A failed call or a missing column lands here. When the exception has no message, a
			// fixed Vietnamese text is returned instead.
			return new String[] { "0", (ex.getMessage() == null ? "Không thể kết nối server!" : ex.getMessage()), "" };
		}
		return new String[] { "0", "", "" };
	}
	
	/**
	 * Sends a new return order to createDonTraHang and returns {RESULT, MSG, SODONTRAHANG} from
	 * the first returned row, or "0" with a message when the call fails.
	 */
	public String[] LuuDonTraHang(MainInfo info, List<SanPhamTra> sltra, String ngayDh) {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "Save", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;

		String sp = "";
		double tongcong = 0;

		for (int i = 0; i < sltra.size(); i++) {
			SanPhamTra x = sltra.get(i);
			if (x.getSoluong().trim().length() > 0&& x.getDongia().trim().length() > 0) {
				sp += x.getId() + "&" + x.getSoluong().replaceAll(",", "") + "&"+ x.getDongia().replaceAll(",", "") + ";";

				// Besides building sp, the loop sums qty × price for tonggiatri; e.g. "2" ×
				// "1,500" adds 3000.0. A non-numeric value throws NumberFormatException outside
				// the try block.
				tongcong += Double.parseDouble(x.getSoluong().replaceAll(",","")) * Double.parseDouble(x.getDongia().replaceAll(",", ""));
			}

		}

		// Double.toString gives values like "3000.0", and a total of zero or less is sent as "0".
		// This overwrites the tonggiatri field.
		if (tongcong > 0) {
			tonggiatri = Double.toString(tongcong);
		} else {
			tonggiatri = "0";
		}

		if (sp.length() > 0) {
			sp = sp.substring(0, sp.length() - 1);
		}

		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"createDonTraHang");

			if (chietkhau.trim().length() <= 0) {
				chietkhau = "0";
			}
			request.addProperty("lat", info.latDh);
			request.addProperty("lon", info.longDh);
			request.addProperty("khId", khId);
			request.addProperty("ddkdId", ddkdId);
			request.addProperty("nppId", nppId);
			request.addProperty("tonggiatri", tonggiatri);
			request.addProperty("sanpham", sp.trim());
			request.addProperty("ngaydh", ngayDh);
			// The type parameter comes from info.Sudungkho, unlike DongBoDonHang, which always
			// sends "0".
			request.addProperty("type", info.Sudungkho);
			request.addProperty("buildVersion", "FiRe-2021-10-26");

			Log.d("Save", "LuuDonTraHang: khId = " + khId);
			Log.d("Save", "LuuDonTraHang: ddkdId = " + ddkdId);
			Log.d("Save", "LuuDonTraHang: nppId = " + nppId);
			Log.d("Save", "LuuDonTraHang: tonggiatri = " + tonggiatri);
			Log.d("Save", "LuuDonTraHang: sanpham = " + sp.trim());
			Log.d("Save", "LuuDonTraHang: ngaydh = " + ngayDh);
			Log.d("Save", "LuuDonTraHang: type = " + info.Sudungkho);
			Log.d("Save", "LuuDonTraHang: info.latDh = " + info.latDh);
			Log.d("Save", "LuuDonTraHang: info.longDh = " + info.longDh);
			Log.d("Save", "LuuDonTraHang: buildVersion = " + "FiRe-2021-10-26");

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(SOAP_ACTION1, envelope);

			// The response is read as the second property of the result, then its first child,
			// then the first row of that, which is the shape a .NET DataSet response takes. Any
			// mismatch throws a ClassCastException or an index exception, which the outer catch
			// turns into a "0" result.
			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject) result.getProperty(1);
			SoapObject array = (SoapObject) property.getProperty(0);
			if (array.getPropertyCount() > 0) {
				SoapObject dt = (SoapObject) array.getProperty(0);

				String rs = dt.getProperty("RESULT").toString();
				String msg = dt.getProperty("MSG").toString();
				String dhId = "";
				// A missing SODONTRAHANG column does not fail the call: its exception text is
				// appended to the message and the id stays empty.
				try {
					dhId = dt.getProperty("SODONTRAHANG").toString().trim();
				} catch (Exception ex) {
					msg += " " + ex.getMessage();
				}
				return new String[] { rs, msg, dhId };

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return new String[] { "0", ex.getMessage(), "" };
		}

		return new String[] { "0", "", "" };
	}
	
	/**
	 * Works like LuuDonTraHang, including recomputing tonggiatri from the lines, but calls
	 * updateDonTraHang and also sends dthId so the service updates that existing return order.
	 */
	public String[] CapNhatDonTraHang(MainInfo info, List<SanPhamTra> sltra, String ngayDh, String dthId)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "Save", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;

		String sp = "";
		double tongcong = 0;

		for (int i = 0; i < sltra.size(); i++) 
		{	
			SanPhamTra x = sltra.get(i);
			if (x.getSoluong().trim().length() > 0 && x.getDongia().trim().length() > 0) 
			{
				sp += x.getId() + "&" + x.getSoluong().replaceAll(",", "") + "&" + x.getDongia().replaceAll(",", "") + ";";

				tongcong += Double.parseDouble(x.getSoluong().replaceAll(",", "")) * Double.parseDouble(x.getDongia().replaceAll(",", ""));
			}
		}

		if (tongcong > 0) {
			tonggiatri = Double.toString(tongcong);
		} else {
			tonggiatri = "0";
		}

		if (sp.length() > 0) {
			sp = sp.substring(0, sp.length() - 1);
		}

		try {
			SoapObject request = new SoapObject("http://tempuri.org/","updateDonTraHang");

			if (chietkhau.trim().length() <= 0) {
				chietkhau = "0";
			}
			request.addProperty("lat", info.latDh);
			request.addProperty("lon", info.longDh);
			request.addProperty("khId", khId);
			request.addProperty("ddkdId", ddkdId);
			request.addProperty("nppId", nppId);
			request.addProperty("tonggiatri", tonggiatri);
			request.addProperty("sanpham", sp.trim());
			request.addProperty("ngaydh", ngayDh);
			request.addProperty("type", info.Sudungkho);
			request.addProperty("buildVersion", "FiRe-2021-10-26");
			request.addProperty("dthId", dthId);

			Log.d("Save", "LuuDonTraHang: khId = " + khId);
			Log.d("Save", "LuuDonTraHang: ddkdId = " + ddkdId);
			Log.d("Save", "LuuDonTraHang: nppId = " + nppId);
			Log.d("Save", "LuuDonTraHang: tonggiatri = " + tonggiatri);
			Log.d("Save", "LuuDonTraHang: sanpham = " + sp.trim());
			Log.d("Save", "LuuDonTraHang: ngaydh = " + ngayDh);
			Log.d("Save", "LuuDonTraHang: type = " + info.Sudungkho);
			Log.d("Save", "LuuDonTraHang: dthId = " + dthId);
			Log.d("Save", "LuuDonTraHang: info.latDh = " + info.latDh);
			Log.d("Save", "LuuDonTraHang: info.longDh = " + info.longDh);
			Log.d("Save", "LuuDonTraHang: buildVersion = " + "FiRe-2021-10-26");

			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(SOAP_ACTION2, envelope);

			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject) result.getProperty(1);
			SoapObject array = (SoapObject) property.getProperty(0);
			if (array.getPropertyCount() > 0) 
			{
				SoapObject dt = (SoapObject) array.getProperty(0);

				String rs = dt.getProperty("RESULT").toString();
				String msg = dt.getProperty("MSG").toString();
				String dhId = "";
				try {
					dhId = dt.getProperty("SODONTRAHANG").toString().trim();
				} catch (Exception ex) {
					msg += " " + ex.getMessage();
				}
				return new String[] { rs, msg, dhId };

			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return new String[] { "0", ex.getMessage(), "" };
		}

		return new String[] { "0", "", "" };
	}

	/**
	 * Uploads a stored order to DongBoLen_DonHang, taking the login and order date from donhang.
	 * Lines are sent without VAT as 'code&qty&price'. It returns {RESULT, MSG, SODONHANG}, or "0"
	 * with a message on failure.
	 */
	public String[] DongBoDonHang(MainInfo info, List<Sanpham2> sl, List<Ctkhuyenmai> dsKM, DonhangList donhang,List<Ctkhuyenmai> dsTichLuy) 
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "Save", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;

		String sp = "";
		String trakm = "";
		String soluongkm = "";
		String scheme_id = "";
		for (int i = 0; i < sl.size(); i++) 
		{	
			Sanpham2 o = sl.get(i);
			if (o.getSoluong().trim().length() > 0 && o.getDongia().trim().length() > 0) 
			{
				sp += o.getMa() + "&" + o.getSoluong().replaceAll(",", "") + "&" + o.getDongia().replaceAll(",", "") + ";";
			}
		}
		
		if (sp.length() > 0) 
		{
			sp = sp.substring(0, sp.length() - 1);
		}

		for (int i = 0; i < dsKM.size(); i++)
		{
			Ctkhuyenmai km = dsKM.get(i);

			// Unlike LuuDonHang, blank gift entries are not skipped here. Every split entry,
			// including one taken from an empty string, must contain " -- ", or split(...)[1]
			// throws before the try block.
			if (km.getLoai().equals("3")) {

				String[] spTang = new String[km.getSanpham2().split(";").length];
				if(km.getHinhthuc().equals("1")){
					spTang = km.getSanpham2().split(";");
				}else{
					spTang = km.getSanpham2Selected().split(";");
				}
				for (int k = 0; k < spTang.length; k++) {

					soluongkm = spTang[k].split(" -- ")[1];

					scheme_id = spTang[k].split(" -- ")[0];

					trakm += km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#0#" + scheme_id + "#" + soluongkm + ";";
				}

			} else {
				trakm += km.getScheme() + "#" + km.getTkmId() + "#" + km.getSoxuat() + "#" + km.getTongtien() + "#-1#-1" + ";";
			}
		}

		if (trakm.length() > 0) 
		{
			trakm = trakm.trim().substring(0, trakm.trim().length() - 1);
		}
		
		// Chuoi tich luy: scheme-chietkhau-vat-loai, cach nhau boi dau ;
		String sttLS = "";
		
		for(int i = 0; i < dsTichLuy.size(); i++)
		{
			Ctkhuyenmai o = dsTichLuy.get(i);
			
			// Each accumulation entry joins four fields with '-'; e.g. two entries give
			// "S1-5-10-1;S2-3-0-2". The ';' is added only between entries, so no trailing
			// separator needs trimming.
			String tichlichPerDisconut = o.schemeTL + "-" + o.chietkhauTL + "-" + o.vatTL + "-" + o.loaiTL;
			if(i < dsTichLuy.size() - 1)
				sttLS = sttLS + tichlichPerDisconut + ";";
			else
				sttLS = sttLS + tichlichPerDisconut;
		}
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoLen_DonHang");

			// Neu chiet khau trong thi dat bang 0
			if (chietkhau.trim().length() <= 0) {
				chietkhau = "0";
			}

			request.addProperty("dangnhap", donhang.getDangNhap());
			request.addProperty("khId", khId);
			// tonggiatri is not recomputed here; the field is sent as it stands, so it must be set
			// through setTonggiatri or an earlier save call on this instance.
			request.addProperty("tonggiatri", tonggiatri + "");
			request.addProperty("chietkhau", chietkhau + "");
			request.addProperty("sanpham", sp.trim());
			request.addProperty("khuyenmai", trakm.trim());
			request.addProperty("ngaydh", donhang.getNgayDonHang());
			request.addProperty("type", "0");
			request.addProperty("tichluy", sttLS);
			request.addProperty("buildVersion", "FiRe-2021-10-26");

			Log.d("Save", "DongBoDonHang: dangnhap = " + donhang.getDangNhap());
			Log.d("Save", "DongBoDonHang: khId = " + khId);
			Log.d("Save", "DongBoDonHang: tonggiatri = " + tonggiatri + "");
			Log.d("Save", "DongBoDonHang: chietkhau = " + chietkhau + "");
			Log.d("Save", "DongBoDonHang: sanpham = " + sp.trim());
			Log.d("Save", "DongBoDonHang: khuyenmai = " + trakm.trim());
			Log.d("Save", "DongBoDonHang: ngaydh = " + donhang.getNgayDonHang());
			Log.d("Save", "DongBoDonHang: type = 0");
			Log.d("Save", "DongBoDonHang: tichluy = " + sttLS);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + "DongBoLen_DonHang", envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject) result.getProperty(1);
			SoapObject array = (SoapObject) property.getProperty(0);
			// An empty row set, like an exception, ends in a "0" result; only the first row is
			// read.
			if (array.getPropertyCount() > 0) {
				SoapObject dt = (SoapObject) array.getProperty(0);
				return new String[] { dt.getProperty("RESULT").toString(),
						dt.getProperty("MSG").toString(),
						dt.getProperty("SODONHANG").toString().trim() };
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return new String[] { "0", ex.getMessage(), "" };
		}
		return new String[] { "0", "", "" };
	}
	
	/**
	 * Saves an order to the local database in one transaction: header, lines with stock deduction,
	 * then promotions with promo-stock deduction. Returns {"1", message, orderId, "0"} on success
	 * (the same four entries as LuuDonHang, no promotion amount), otherwise "0" with an error message.
	 */
	public String[] LuuDonHang_Offline(Context _context, MainInfo info, 
			List<Sanpham2> sl, 
			final List<Ctkhuyenmai> lsCTKM,
			String ngayDh,
			List<Ctkhuyenmai> _dsKhuyenMaiOffline, boolean reliv, String _tongGiaTri)

	{
		// Starts as a failure result; each early return below sends it back with only result[1]
		// changed to describe the failed step.
		String[] result = new String[4];
		result[0] = "0";
		result[1] = "Không thể lưu đơn hàng!";
		result[2] = "";
		result[3] = "0";
		
		
		
		// The static ODBH.info is set before the helper is built, so it carries this caller's
		// info.
		ODBH.info = info;
		String _donhang_fk = "";
		boolean _stt = true;
		
		ODBH db = new ODBH(_context);
		// Every write below runs inside this transaction. An early return skips db.commit(), so
		// endTransaction in the finally block runs without the commit.
		db.beginTransaction();

		try
		{
			// The header stores the field chietkhau and the _tongGiaTri argument, and VAT is
			// always "0" at header level.
			_stt = db.InsertData(
					"U_DONHANG", 

					new String[] {"DANGNHAP", "NGAYNHAP", "KHACHHANG_FK", "CHIETKHAU", "TONGGIATRI", "VAT", "NPP_FK"}, 

					new String[] {info.TenDangNhap, ngayDh, khId, chietkhau, _tongGiaTri, "0",  info.nppId}); 
		
			
					
			if(!_stt) //neu khong the chen moi don hang vao U_DONHANG
			{
				Log.d("1.Loi khi tao don hang", "Khong the tao moi don hang");
				result[1] = "Xảy ra lỗi khi lưu thông tin đơn hàng!";
				return result;
			}
			else
			{
				// last_insert_rowid() yields one row per U_DONHANG row, all holding the same
				// value, so the loop ends with the id just inserted. It must run right after the
				// insert above on the same connection.
				Cursor _cs = db.getAllDataFromQuery(" SELECT last_insert_rowid() as id FROM U_DONHANG");
				if(_cs != null)
				{
					if(_cs.moveToFirst())
					{
						do 
						{
							_donhang_fk = _cs.getString(0);
						} while (_cs.moveToNext());
					}
				}
				
			}

			for (int i = 0; i < sl.size(); i++) 
			{	
				Sanpham2 o = sl.get(i);
				if (o.getSoluong().trim().length() > 0 && o.getDongia().trim().length() > 0)
				{
					
					String masanpham = "";
					
					String soluong = "";
					String dongia = "";
					String chietkhau = "0";
					String thuevat = "0";
					
					double ckhau = 0.0;
					double vatstr = 0.0;
					double tong = 0.0;
					
					dongia = o.getDongia().replaceAll(",", "");
					soluong = o.getSoluong().replaceAll(",", "");
					masanpham = o.getMa();
					
					thuevat = o.vat + "";
					// This local chietkhau shadows the field and copies its value. An empty or
					// non-numeric value makes parseDouble throw, and the catch sets the discount
					// to 0.
					chietkhau = this.chietkhau;
					
					try
					{
						// Worked line: qty 10, price 1000, discount 3 gives ckhau = round(10000 ×
						// 3 / 100) = 300, taxable 9700, VAT 10% gives 970, and tong = 10670.
						ckhau = Math.round(Double.parseDouble(soluong) * Double.parseDouble(dongia) * Double.parseDouble(chietkhau) / 100);
					}
					catch (Exception e) { ckhau = 0.0;}
					
					try
					{
						double vt = Double.parseDouble(soluong) * Double.parseDouble(dongia) - ckhau;
						vatstr = Math.round(vt * Double.parseDouble(thuevat) / 100);
					}catch (Exception e) {vatstr = 0.0; }
					
					try
					{
						tong = Math.round(Double.parseDouble(soluong) * Double.parseDouble(dongia) - ckhau + vatstr);
					}catch (Exception e) { tong = 0;} 
					
						// INSERT … SELECT resolves the product key from SANPHAM by code, login and
						// distributor, so one line row is written for each matching product row.
						String query = " INSERT INTO U_DONHANG_SP ( DANGNHAP, DONHANG_FK, SANPHAM_FK, SOLUONG, DONGIA, CHIETKHAU,THUEVAT,THANHTIEN,TIENVAT)  ";
						query += "SELECT "+sqlLiteral(info.TenDangNhap)+", "+sqlLiteral(_donhang_fk)+", PK_SEQ, "+sqlLiteral(soluong)+", "+sqlLiteral(dongia)+","+sqlLiteral(ckhau)+","+sqlLiteral(o.vat)+","+sqlLiteral(tong)+","+sqlLiteral(vatstr)+" FROM SANPHAM WHERE MA = "+sqlLiteral(o.getMa())+" AND DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" and npp_fk ="+sqlLiteral(info.nppId)+" ";

						Log.d("Save","query = "+query);
						_stt=db.InsertData(query);
						
						if(!_stt)
						{
							Log.d("2.Loi khi tao DonHang_SanPham", "Khong the tao moi don hang");
							result[1] = "Xảy ra lỗi khi lưu thông tin sản phẩm đơn hàng!";
							return result;
						}
					
					//--- Update kho
					
					query = " UPDATE SANPHAM SET HIENHUU = HIENHUU - "+sqlLiteral(o.getSoluong().replaceAll(",", ""))+" WHERE MA = "+sqlLiteral(o.getMa())+" AND DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" and npp_fk ="+sqlLiteral(info.nppId)+" ";
					Log.d("Save","kho query = "+query);
					 // Sold quantity is subtracted from HIENHUU without a stock check, unlike the
					 // gift products further down.
					 _stt = db.UpdateData(query);
					 
					 if(!_stt)
					 {
						 Log.d("3.Loi khi cap nhat Kho_SanPham", "Khong the tao moi don hang");
						 result[1] = "Xảy ra lỗi khi cập nhật kho sản phẩm đơn hàng!";
						 return result;
					 }
					 
					 
				}
			}
			
			String khuyenmaiOffline = "";
			
			//---Save khuyen mai
		
		for(int i  =0 ;i<lsCTKM.size();i++)
			{
				Ctkhuyenmai o = lsCTKM.get(i);

				// Money or discount promotions store '-1' for product, code and quantity; type "3"
				// promotions write one row per gifted product.
				if(!o.getLoai().equals("3"))
				{
					String query = " INSERT INTO U_DONHANG_CTKM_TRAKM (DANGNHAP, DONHANG_FK, CTKM_FK, TRAKM_FK, SOXUAT, TONGGIATRI, SANPHAM_FK, SPMA, SOLUONG )  ";
					query += "SELECT "+sqlLiteral(info.TenDangNhap)+", "+sqlLiteral(_donhang_fk)+", a.PK_SEQ, "+sqlLiteral(o.getTkmId())+", "+sqlLiteral(o.getSoxuat())+", "+sqlLiteral(o.getTongtien())+", '-1', '-1', '-1'  FROM "+ "CTKM" +" a where a.SCHEME = "+sqlLiteral(o.getScheme().trim())+" AND a.DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" ";
					Log.d("Luu khuyen mai",query);
					_stt = db.InsertData(query);
					
					if(!_stt)
					{
						Log.d("4.Loi khi tao DONHANG_CTKM_TRAKM", "Khong the tao moi don hang");
						result[1] = "Xảy ra lỗi khi cập nhật khuyến mãi tiền/ck đơn hàng!";
						return result;
					}
				}
				else
				{
					String[] spTang = new String[o.getSanpham2().split(";").length];
					if(o.getHinhthuc().equals("1"))
					{
						spTang = o.getSanpham2().split(";");
					}
					else
					{
						spTang = o.getSanpham2Selected().split(";");
					}
					for (int k = 0; k < spTang.length; k++) 
					{
						// Gift entries are "name -- qty", and the name is matched against
						// SANPHAM.TEN, not MA.
						if (spTang[k].trim().length() == 0) continue;
						String spmaTang = spTang[k].split(" -- ")[0];
						String soluongTang = spTang[k].split(" -- ")[1];
						
						String query = " INSERT INTO U_DONHANG_CTKM_TRAKM (DANGNHAP, DONHANG_FK, CTKM_FK, TRAKM_FK, SOXUAT, TONGGIATRI, SANPHAM_FK, SPMA, SOLUONG )  ";
						query += "SELECT "+sqlLiteral(info.TenDangNhap)+", "+sqlLiteral(_donhang_fk)+", a.PK_SEQ, "+sqlLiteral(o.getTkmId())+", "+sqlLiteral(o.getSoxuat())+", "+sqlLiteral(o.getTongtien())+", b.PK_SEQ, b.MA, "+sqlLiteral(soluongTang.trim())+"  FROM CTKM a, SANPHAM b where a.SCHEME = "+sqlLiteral(o.getScheme().trim())+" and b.TEN = "+sqlLiteral(spmaTang.trim())+" AND a.DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" AND b.DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" and b.npp_fk="+sqlLiteral(info.nppId)+" ";
						_stt = db.InsertData(query);
						
						if(!_stt)
						{
							Log.d("3.Loi khi tao DONHANG_CTKM_TRAKM", "Khong the tao moi don hang");
							result[1] = "Xảy ra lỗi khi cập nhật sp khuyến mãi đơn hàng!";
							return result;
						}
						//---Cap nhat kho
						Cursor _cs = db.getAllDataFromQuery("select kho_fk from CTKM where scheme = "+sqlLiteral(o.getScheme().trim()));
						// When the scheme has no CTKM row, "100000" is assumed, which sends the
						// deduction to HIENHUU; any other kho_fk sends it to avaiKM.
						String kho_fk = _cs.moveToFirst() ? _cs.getString(0) : "100000";
						
						if(kho_fk.equals("100000") )
						{
							// update hien huu
							query = "select HIENHUU from SANPHAM WHERE npp_fk =" + sqlLiteral(info.nppId)+ " and TEN = " + sqlLiteral(spmaTang.trim())+ " AND DANGNHAP = " + sqlLiteral(info.TenDangNhap)+ " ";
							
							_cs = db.getAllDataFromQuery(query);
							
							Log.d("LuuDOnHang_Offline", "update spKM,khochinh = " + query);
							
							double avai = 0.0;
							if(_cs.moveToFirst())
							{
								avai = _cs.getDouble(0);
							}
							
							// If the stock on hand is below the gift quantity, a message is
							// collected instead of an UPDATE statement. A missing SANPHAM row
							// counts as 0 available.
							if(avai < Double.parseDouble(soluongTang.trim().replaceAll(",", "")))
		  					{
		  						Log.d("4.Loi khi cap nhat KM Kho_SanPham", "Tồn kho KM(Kho chính) không đủ!");
		  						khuyenmaiOffline += " Tồn kho KM(Kho chính) sản phẩm " + spmaTang.trim() + " không đủ!\n";
		  					}
		  					else
		  					{
		  						query = " UPDATE SANPHAM SET HIENHUU = HIENHUU - "+sqlLiteral(soluongTang.trim().replaceAll(",", ""))+" WHERE npp_fk ="+sqlLiteral(info.nppId)+" and TEN = "+sqlLiteral(spmaTang.trim())+" AND DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" ";
		  					}
						}
						else
						{
							// update avai
							query = "select avaiKM from SANPHAM WHERE npp_fk =" + sqlLiteral(info.nppId)+ " and TEN = " + sqlLiteral(spmaTang.trim())+ " AND DANGNHAP = " + sqlLiteral(info.TenDangNhap)+ " ";
  				
							
							Log.d("LuuDOnHang_Offline", "update spKM,khoKM = " + query);
							
							_cs = db.getAllDataFromQuery(query);
							
		  					double avai = 0.0;
		  					if(_cs.moveToFirst())
		  					{
		  						avai = _cs.getDouble(0);
		  					}
		  					
		  					if(avai < Double.parseDouble(soluongTang.trim().replaceAll(",", "")))
		  					{
		  						Log.d("4.Loi khi cap nhat KM Kho_SanPham", "Tồn kho KM(Kho KM) không đủ!");
		  						khuyenmaiOffline += " Tồn kho KM(Kho KM) sản phẩm " + spmaTang.trim() + " không đủ!\n";
		  					}
		  					else
		  					{
		  						query = " UPDATE SANPHAM SET avaiKM = avaiKM - "+sqlLiteral(soluongTang.trim().replaceAll(",", ""))+" WHERE npp_fk ="+sqlLiteral(info.nppId)+" and TEN = "+sqlLiteral(spmaTang.trim())+" AND DANGNHAP = "+sqlLiteral(info.TenDangNhap)+" ";
		  					}
						}
						
						// The first shortfall returns at once, without commit, so the message
						// names a single product.
						if(khuyenmaiOffline.length() > 0)
						{
							result[1] = khuyenmaiOffline.trim();
							return result;
						}
						Log.d("4.Cap nhat KM Kho_SanPham", query);
		  				
		  				// query now holds the UPDATE built above, because the shortfall case
		  				// already returned.
		  				_stt = db.UpdateData(query);
		  				
		  				if(!_stt)
		  				{
		  					Log.d("4.Loi khi cap nhat KM Kho_SanPham", "Khong the tao moi don hang");
		  					result[1] = "Xảy ra lỗi khi cập nhật kho khuyến mãi đơn hàng!";
		  					return result;
		  				}
					}
				}

			}
			// Commit runs only after the header, every line and every promotion were written
			// without an early return.
			db.commit();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.d("Loi luu don hang", "Exception message = " +e.getMessage());
			result[1] = "Xảy ra lỗi khi lưu đơn hàng (" + e.getMessage() + ")";
			// _stt = false keeps an exception from being reported as a successful save below.
			_stt = false;
		}
		finally
		{
			db.endTransaction();
		}
		
		// The database is closed only on paths that reach this point; the early returns inside the
		// try block exit before it.
		db.DBClose();
		
		if(!_stt) //neu khong luu duoc don hang
		{
			Log.d("Save", "Loi luu don hang: không thể tạo mới đơn hàng");
		}
		else
		{

			// On success result[1] shows the new local order id, and result[3] stays "0" because
			// no promotion amount is computed offline.
			result[0] = "1";
			result[1] = "Lưu đơn hàng thành công!" + "\nSố đơn hàng: " + _donhang_fk;
			
			result[2] = _donhang_fk.trim();
		
		}
		return result;
		
	}
	
	/**
	 * DatabaseUtils.sqlEscapeString wraps the text in single quotes and doubles any inner quote,
	 * so O'Hara becomes 'O''Hara' and 300.0 becomes '300.0'. A null value becomes the text 'null'.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public void setKhId(String x) {
		this.khId = x;
	}

	public String getKhId() {
		return khId;
	}

	public void setDdkdId(String x) {
		this.ddkdId = x;
	}

	public String getDdkdId() {
		return ddkdId;
	}

	/**
	 * nppId is sent with each online save and stored as NPP_FK in the offline header.
	 */
	public void setnppId(String x) {
		this.nppId = x;
	}

	public String getNppId() {
		return nppId;
	}

	public void setTonggiatri(String x) {
		this.tonggiatri = x;
	}

	public String getTonggiatri() {
		return tonggiatri;
	}

	/**
	 * DongBoDonHang sends this value as given, and LuuDonHang_Offline uses it as the percent
	 * discount on each line.
	 */
	public void setChietkhau(String x) {
		this.chietkhau = x;
	}

	public String getChietkhau() {
		return chietkhau;
	}

	public void setSplist(List<SanPham> sp) {
		this.spList = sp;
	}

	public List<SanPham> getSpList() {
		return spList;
	}


	//-----------
	//Lay doanh so
	//----------
	public static String getDoanhso(MainInfo info, String dhId, String khId, String chitieuId)
	{
		// Returns the CHUOI column of the first row from getDoanhSo. It returns an empty string
		// when there are no rows or the call throws; exceptions are only logged.
		String result = "";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "GetSanPham", Sanpham2.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;
		List<Sanpham2> spList = new ArrayList<Sanpham2>();

		String methodName = "getDoanhSo";
		String methodName_SoapAction = "http://tempuri.org/";

		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("chitieuId", chitieuId);
			request.addProperty("khId", khId);
			request.addProperty("dhId", dhId);

			Log.d("Save.getDoanhso", "chitieuId " + chitieuId);
			Log.d("Save.getDoanhso", "khId " + khId);
			Log.d("Save.getDoanhso", "dhId " + dhId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String _soapAction = methodName_SoapAction + methodName;
			httpTransport.call(_soapAction, envelope);
			
			SoapObject result1 = (SoapObject) envelope.getResponse();
			// The result is navigated the same way as in the save methods: second property, first
			// child, then the rows.
			SoapObject property = (SoapObject) result1.getProperty(1);
			SoapObject array = (SoapObject) property.getProperty(0);
			int count = array.getPropertyCount();
			Log.d("Save.getDoanhso", "Save.getDoanhso: result count = " + count);
			
			if (count > 0) 
			{
				SoapObject dt = (SoapObject) array.getProperty(0);
				result = dt.getProperty("CHUOI").toString();
				Log.d("Save.getDoanhso", "Save.getDoanhso: result chuoi = " + result);
			}
			else
			{
				Log.d("Save.getDoanhso", "khong co du lieu ");
			}
		} catch (Exception ex) {
			Log.d("Save.getDoanhso", "Exception Message = " + ex.getMessage());
		}

			return  result;
		}
	
	//-----------
	//Lay doanh so From Local
	//----------
	public static String getDoanhso_offline(MainInfo info, String dhId, String khId, String chitieuId)
	{
		// Always returns an empty string without reading any local data.
		return "";
	}
	
	//-----------
	//Lay chitieu
	//----------
	public static String getChitieuID(MainInfo info, String dhId, String khId)
	{
		// Starts at "1", which is returned unchanged when getChiTieuId gives no rows or the call
		// throws; otherwise the first row's RESULT replaces it.
		String result = "1";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "getChiTieuId", Sanpham2.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;
		List<Sanpham2> spList = new ArrayList<Sanpham2>();

		String methodName = "getChiTieuId";
		String methodName_SoapAction = "http://tempuri.org/";

		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
	
			request.addProperty("khId", khId);
			request.addProperty("dhId", dhId);

			Log.d("Save.getChiTieuId", "khId " + khId);
			Log.d("Save.getChiTieuId", "dhId " + dhId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String _soapAction = methodName_SoapAction + methodName;
			httpTransport.call(_soapAction, envelope);
			
			SoapObject result1 = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject) result1.getProperty(1);
			SoapObject array = (SoapObject) property.getProperty(0);
			int count = array.getPropertyCount();
			Log.d("Save.getChiTieuId", "Save.getChiTieuId: result count = " + count);
			
			if (count > 0) 
			{
				SoapObject dt = (SoapObject) array.getProperty(0);
				result = dt.getProperty("RESULT").toString();
				Log.d("Save.getChiTieuId", "Save.getChiTieuId: result  = " + result);
			}
			else
			{
				Log.d("Save.getChiTieuId", "khong co du lieu ");
			}
		} catch (Exception ex) {
			Log.d("Save.getDoanhso", "Exception Message = " + ex.getMessage());
		}
		
		return result;
	}
	
	//-----------
	//Lay chitieu (offline)
	//----------
	public static String getChitieuID_Offline(MainInfo info, String dhId, String khId)
	{
		// Always returns "1", the same default the online version uses when it gets no result.
		return "1";
	}
}
