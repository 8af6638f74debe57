/*
 * Holds one product line of a sales order as string fields, and loads an order's product lines as
 * Sanpham2 objects either from a SOAP service or from the local database. Both loaders read each
 * row's unit quantity and two packing figures. They then call doiQuyCachLeRaThung to fill the case
 * quantity, so that helper must get the quantity already set on the row. The online loader drops
 * every exception and returns whatever rows it built before the failure. The offline loader sets
 * the static ODBH.info before opening the database and closes the database after reading.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SanPham
{
	static final String NAMESPACE = "http://tempuri.org/";
	public static final DecimalFormat df0 = new DecimalFormat("###,###,##0");
	
	private String id;
	private String masp;
	private String tensp;
	private String dvdlId = "";
	private String dongia;
	private String tonkho;
	private String soluong;
	private String soluongthung;
	private String loai;
	private String ctkm;
	private String tenKho;
	private String hangdiduong;
	public double vat = 0;
	public String tiensauvat = "";
	/**
	 * Starts every string field empty except tenKho, which stays null, so for a new instance only
	 * getTenKho can return null.
	 */
	public SanPham() 
	{
		this.id = "";
		this.masp = "";
		this.tensp = "";
		this.dongia = "";
		this.tonkho = "";
		this.soluong = "";
		this.soluongthung = "";
		this.ctkm ="";
		this.hangdiduong ="";
		this.loai ="";
	}
	
	 /**
	  * Leaves loai, hangdiduong and tenKho null and dvdlId empty; soluongthung starts empty and is
	  * not computed from soluong.
	  */
	 public SanPham(String id, String masp, String tensp, String dongia, String soluong, String ctkm, String tonkho ) 
	 {
	     this.id = id;
	     this.masp = masp;
	     this.tensp = tensp;
	     this.dongia = dongia;
	     this.soluong = soluong;
	     this.soluongthung = "";
	     this.ctkm = ctkm;
	     this.tonkho = tonkho;
    }		
	
	public void setId(String id)	{
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setMasp(String masp) {
		this.masp = masp;
	}
	
	public String getMasp() {
		return masp;
	}
	
	public void setTensp(String tensp) {
		this.tensp = tensp;
	}
	
	public String getTensp() {
		return tensp;
	}
	public void setDvdlId(String dvdlId) {
		this.dvdlId = dvdlId;
	}
	
	public String getDvdlId() {
		return dvdlId;
	}
	
	public void setDongia(String dongia) {
		this.dongia = dongia;
	}
	
	public String getDongia() {
		return dongia;
	}
	
	public void setSoluong(String soluong) {
		this.soluong = soluong;
	}
	
	public String getSoluong() {
		return soluong;
	}
	
	public void setSoluongThung(String soluongthung) {
		this.soluongthung = soluongthung;
	}
	
	public String getSoluongThung() {
		return soluongthung;
	}
	
	public void setLoai(String loai) {
		this.loai = loai;
	}
	
	public String getLoai() {
		return loai;
	}
	public void setCtkm(String ctkm) {
		this.ctkm = ctkm;
	}
	
	public String getCtkm() {
		return ctkm;
	}
	
	public void setTon(String tonkho) {
		this.tonkho = tonkho;
	}
	
	public String getTon() {
		return tonkho;
	}
	
	/**
	 * Asks getSanphamList for the lines of the given order, sending mainInfo.nppId, the order id,
	 * mainInfo.ddkdId and mainInfo.Sudungkho as type, and turns each returned row into a Sanpham2.
	 * Every exception is caught and dropped, so a failed call gives an empty list and a row that
	 * fails partway ends the loop with the rows built so far.
	 */
	public static List<Sanpham2> initSanpham2(MainInfo mainInfo, DonhangList donhangSelect)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "SanPham", SanPham.class);
		// Makes ksoap2 shape the request the way .NET web services expect.
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
		androidHttpTransport.debug = true;
		
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		
		try
		{
			String SOAP_ACTION = NAMESPACE + "getSanphamList";
			SoapObject request = new SoapObject(NAMESPACE, "getSanphamList");
			request.addProperty("nppId", mainInfo.nppId);
			request.addProperty("dhId", donhangSelect.getId());
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("type", mainInfo.Sudungkho);
			
			Log.d("SanPham.initSanpham2", "nppId = " + mainInfo.nppId);
			Log.d("SanPham.initSanpham2", "dhId = " + donhangSelect.getId());
			Log.d("SanPham.initSanpham2", "ddkdId = " + mainInfo.ddkdId);
			Log.d("SanPham.initSanpham2", "type = " + mainInfo.Sudungkho);

			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			
			// The result is nested: property 1 of the response holds the row container at its
			// property 0, and each child of that container is one product row.
			SoapObject data1 = (SoapObject) response.getProperty(1);
			SoapObject data = (SoapObject) data1.getProperty(0);
			
			int soSPtrave = data.getPropertyCount();
			
			for (int i = 0; i < soSPtrave; i++)
			{
				Sanpham2 sptt = new Sanpham2();
				SoapObject pii = (SoapObject) data.getProperty(i);

				// A missing or unparsable vat is ignored, so the row is still added with the vat
				// it already had.
				try
				{
					sptt.vat = Double.parseDouble(pii.getProperty("vat").toString());
				}
				catch (Exception e) { }
				
				sptt.setId(pii.getProperty("pk_seq").toString());
				sptt.setMa(pii.getProperty("spMa").toString());
				sptt.setTen(pii.getProperty("ten").toString());
				sptt.setDongia(pii.getProperty("dongia").toString());
				sptt.setAvailable(pii.getProperty("hienhuu").toString());
				sptt.setSoluong((!pii.getProperty("soluong").toString().equals("0")) ? pii.getProperty("soluong").toString() : "0");

				// These packing figures feed the conversion below, which must run after setSoluong
				// so it reads this row's quantity.
				String quyCach1 = pii.getProperty("SOLUONG1").toString();
				String quyCach2 = pii.getProperty("SOLUONG2").toString();
				
				sptt.setSoluongThung(doiQuyCachLeRaThung(sptt.getSoluong(), quyCach1, quyCach2));

				list.add(sptt);
				Log.d("SanPham.initSanpham2", " -> " + sptt.toString());
				
			}
		}
		catch (Exception e)	{ }
		
		return list;
	}

	public static List<Sanpham2> initSanpham2_Offline(Context context, MainInfo mainInfo, DonhangList donhangSelect)
	{
		// Reads the order's lines from U_DONHANG_SP joined to SANPHAM and U_DONHANG, matching on
		// both the order id and DANGNHAP, each quoted with sqlEscapeString. AVAI adds the line
		// quantity to HIENHUU, e.g. a line of 4 with 10 on hand gives 14. Columns are read below
		// by position, so the select order must stay in step with indexes 0 to 10.
		String query = 
				" select b.PK_SEQ as spId, b.MA AS ma, b.TEN as ten, a.DONGIA as dongia, a.SOLUONG as soluong, a.SOLUONG + b.HIENHUU AS AVAI, b.SOLUONG1 AS SOLUONG1, b.SOLUONG2 AS SOLUONG2" +
				"\t\t,b.vat as spvat, b.nhomsp as nhomsp, b.tiensauvat as tiensauvat " +
	    				" from U_DONHANG_SP a " + 
	    				" inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ AND a.DANGNHAP = b.DANGNHAP  and c.NPP_FK= b.NPP_FK  " + 
	    				" inner join U_DONHANG c on a.DONHANG_FK = c.PK_SEQ AND a.DANGNHAP = c.DANGNHAP  " + 
	    								" where a.DONHANG_FK = " + DatabaseUtils.sqlEscapeString(String.valueOf(donhangSelect.getId())) + " AND a.DANGNHAP = " + DatabaseUtils.sqlEscapeString(String.valueOf(donhangSelect.getDangNhap())) + " ";
		
		Log.d("SanPham", "query = " + query);
		
		// ODBH.info is static and must be assigned before the ODBH instance is built; the query
		// then runs on that instance.
		ODBH.info = mainInfo;
		ODBH obj = new ODBH(context) ;
		
		Cursor cs = obj.getAllDataFromQuery(query);
		
		
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		 // A null cursor or an empty result skips the loop and returns an empty list.
		 if (cs!=null && cs.moveToFirst())
 		  	 do
 		  	 {
 		  		Sanpham2 ptt = new Sanpham2();
				
 		  		ptt.setId(cs.getString(0));
				ptt.setMa(cs.getString(1));
				ptt.setTen(cs.getString(2));
				ptt.setDongia(cs.getString(3));
				ptt.setSoluong(cs.getString(4));
				ptt.setAvailable(cs.getString(5));
				
				String quyCach1 = cs.getString(6);
				String quyCach2 = cs.getString(7);
				
				ptt.setSoluongThung(doiQuyCachLeRaThung(ptt.getSoluong(), quyCach1, quyCach2));
				Log.d("SanPham.initSanpham2", " -> " + ptt.toString());
				// When spvat is null or not numeric the rate falls back to 5 rather than staying
				// unset.
				try
				{
					ptt.vat = Double.parseDouble(cs.getString(8));
				}catch (Exception e) {
					
					ptt.vat = 5;
					Log.d("SanPham2.getSPOffline", " parse Doube err0r= "+cs.getString(8));
				}
				ptt.setNhomsp(cs.getString(9));
				ptt.tiensauvat = cs.getString(10);
				
				list.add(ptt);
 		  	 } while (cs.moveToNext());
		 
		 // Runs whether or not any rows were read.
		 obj.DBClose();
		return list;
	}
	
	// Converts a quantity in units into cases: soLe * quyCach2 / quyCach1 (a zero quyCach1 counts as 1)
	public static String doiQuyCachLeRaThung(String soLe, String quyCach1, String quyCach2)
	{
		try 
		{
			double SL = Double.parseDouble(soLe);
			double QC1 = Double.parseDouble(quyCach1);
			double QC2 = Double.parseDouble(quyCach2);
			if (QC1 == 0)
				QC1 = 1;
			
			// For soLe "24", quyCach1 "12" and quyCach2 "1": 24 * 1 / 12 = 2, returned as "2"; a
			// null or non-numeric argument makes parseDouble throw and the method returns "0".
			double quyDoi = (SL * QC2) / QC1;
			
			// At most three decimals and no grouping, e.g. 10 / 3 prints "3.333"; the decimal mark
			// follows the default locale.
			NumberFormat format = new DecimalFormat("#######.###");
			return format.format(quyDoi);
		}
		catch (Exception e) 
		{  		
			return "0";
		}
	}
	@Override
	public String toString()
	{
		// Lists only the identity, price, stock and quantity fields; soluongthung, loai, ctkm,
		// dvdlId and the rest are left out.
		return "SanPham {id:" + id + ", masp:" + masp + ", tensp:" + tensp + ", dongia:" + dongia + ", tonkho:" + tonkho + ", soluong:" + soluong +  "}";
	}
	public void setKho(String tenKho)
	{
		this.tenKho = tenKho;
	}
	
	public String getTenKho() 
	{
		return tenKho;
	}
	public void setHangdiduong(String hangdiduong) 
	{
		this.hangdiduong = hangdiduong;
	}
	public String getHangdiduong() 
	{
		return hangdiduong;
	}
}
