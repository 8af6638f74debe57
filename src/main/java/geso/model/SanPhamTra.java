/*
 * Holds one product line of a return order as string fields, and loads a return order's lines from
 * the getTraSanphamListDS SOAP service. The loader fills only the id, name, price, stock and
 * quantity of each row and leaves the case quantity empty. doiQuyCachLeRaThung provides the same
 * unit-to-case arithmetic as the helper in SanPham. Every exception during the call is dropped, so
 * callers get an empty or partial list rather than an error.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SanPhamTra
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
	private String ctkm;
	
	/**
	 * Starts every field as an empty string; dvdlId is also empty from its initializer.
	 */
	public SanPhamTra() 
	{
		this.id = "";
		this.masp = "";
		this.tensp = "";
		this.dongia = "";
		this.tonkho = "";
		this.soluong = "";
		this.soluongthung = "";
		this.ctkm ="";
	}
	
	 /**
	  * Leaves tonkho null, so getTon returns null until setTon is called; soluongthung starts
	  * empty.
	  */
	 public SanPhamTra(String id, String masp, String tensp, String dongia, String soluong, String ctkm) 
	 {
	     this.id = id;
	     this.masp = masp;
	     this.tensp = tensp;
	     this.dongia = dongia;
	     this.soluong = soluong;
	     this.soluongthung = "";
	     this.ctkm = ctkm;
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
	 * Sends the same four values as the sales-order loader plus an empty khId. It reads the rows
	 * from property 0 of response property 1 and builds one SanPhamTra per row. Any exception ends
	 * the work, and the list built so far is returned.
	 */
	public static List<SanPhamTra> initSanpham2(MainInfo mainInfo, DontrahangList donhangSelect)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "SanPham", SanPhamTra.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
		androidHttpTransport.debug = true;
		
		List<SanPhamTra> list = new ArrayList<SanPhamTra>();
		
		try
		{
			String SOAP_ACTION = NAMESPACE + "getTraSanphamListDS";
			SoapObject request = new SoapObject(NAMESPACE, "getTraSanphamListDS");
			request.addProperty("nppId", mainInfo.nppId);
			request.addProperty("dhId", donhangSelect.getId());
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("type", mainInfo.Sudungkho);
			request.addProperty("khId", "");
			
			Log.d("SanPham.initSanpham2", "nppId = " + mainInfo.nppId);
			Log.d("SanPham.initSanpham2", "dhId = " + donhangSelect.getId());
			Log.d("SanPham.initSanpham2", "ddkdId = " + mainInfo.ddkdId);
			Log.d("SanPham.initSanpham2", "type = " + mainInfo.Sudungkho);

			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			
			SoapObject data1 = (SoapObject) response.getProperty(1);
			SoapObject data = (SoapObject) data1.getProperty(0);
			
			int soSPtrave = data.getPropertyCount();
			
			for (int i = 0; i < soSPtrave; i++)
			{
				SanPhamTra sptt = new SanPhamTra();
				SoapObject pii = (SoapObject) data.getProperty(i);
					
				// masp is not filled here, so it stays empty from the default constructor; hienhuu
				// is stored as tonkho through setTon.
				sptt.setId(pii.getProperty("pk_seq").toString());
				sptt.setTensp(pii.getProperty("ten").toString());
				sptt.setDongia(pii.getProperty("dongia").toString());
				sptt.setTon(pii.getProperty("hienhuu").toString());
				sptt.setSoluong((!pii.getProperty("soluong").toString().equals("0")) ? pii.getProperty("soluong").toString() : "0");

				list.add(sptt);
				Log.d("SanPhamTra.initSanpham2", " -> " + sptt.toString());
				
			}
		}
		catch (Exception e)	{ }
		
		return list;
	}

	public static List<SanPhamTra> initSanpham2_Offline(Context context, MainInfo mainInfo, DontrahangList donhangSelect)
	{
		List<SanPhamTra> list = new ArrayList<SanPhamTra>();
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
			
			// For soLe "5", quyCach1 "0" and quyCach2 "3": the zero becomes 1, so 5 * 3 / 1 = 15
			// and "15" is returned.
			double quyDoi = (SL * QC2) / QC1;
			
			// At most three decimals and no grouping, e.g. 7 / 2 prints "3.5"; any parse failure
			// above returns "0" instead.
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
		// Omits soluongthung, ctkm and dvdlId.
		return "SanPhamTra {id:" + id + ", masp:" + masp + ", tensp:" + tensp + ", dongia:" + dongia + ", tonkho:" + tonkho + ", soluong:" + soluong +  "}";
	}
}
