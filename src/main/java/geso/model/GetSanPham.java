/*
 * Loads product rows from a SOAP web service or from the local ODBH database and keeps them as
 * parallel String arrays, where index i in every array describes the same row. Each instance
 * loader (getAll, getAll_Offline, getListAll, getTonKhoDoiThu) replaces the arrays with new ones
 * of equal length, and the getters then hand those arrays to the caller, so a loader must run
 * before the getters return data. Every SOAP loader posts to mainInfo.url and reads its rows from
 * the response's second property, then that property's first child. getListNhapTonkhoKhachhang is
 * static and returns a List of SanPham instead of touching the arrays.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetSanPham
{
	/**
	 * The SOAP action is the namespace followed by the method name; the other calls in this class
	 * build their action the same way inline.
	 */
	final String SOAP_ACTION = "http://tempuri.org/getSanphamList";
	final String METHOD_NAME = "getSanphamList";
	final String NAMESPACE = "http://tempuri.org/";
		
	/**
	 * The arrays start empty, so getters return zero-length arrays before any load. tonkhokh
	 * starts null and is assigned only by getTonKhoDoiThu.
	 */
	private String masp[] = new String[0], tenSp[] = new String[0],dongia[] = new String[0],
			tonkho[] = new String[0], soluong[] = new String[0],ctkm[] = new String[0],
			 chietkhau[] = new String[0],tonkhokh[]; 
			
	public GetSanPham(){}

	/**
	 * Sends nppId, dhId, ddkdId and Sudungkho (as "type") to getSanphamList and refills all arrays
	 * except tonkhokh. Any exception is caught silently: if the call fails before allocation the
	 * previous arrays stay, and if a row fails to parse the arrays keep the new size with null
	 * entries from that row on.
	 */
	public void getAll(MainInfo mainInfo,String dhId) 
    {
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Maps the GetSanPham element name to this class for ksoap2 deserialization.
		envelope.addMapping(NAMESPACE,"GetSanPham", this.getClass());
    	// With dotNet set, ksoap2 namespace-qualifies the parameters in the way ASP.NET services
    	// expect.
    	envelope.dotNet = true;		    
    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
    	// debug makes the transport keep the raw request and response dumps for inspection.
    	transport.debug = true;	
		
		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("nppId", mainInfo.nppId);
			request.addProperty("dhId", dhId);
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("type", mainInfo.Sudungkho);

	    	envelope.setOutputSoapObject(request);
	    	envelope.bodyOut = request;
	    	
	    	transport.call(SOAP_ACTION, envelope);

	    	SoapObject result = (SoapObject) envelope.getResponse();
	    	// Rows sit one level below the response's second property; a different response shape
	    	// makes the casts fail and lands in the catch.
	    	SoapObject manyResult = (SoapObject) result.getProperty(1);
	    	
	    	SoapObject results = (SoapObject) manyResult.getProperty(0);
	    	
	    	int size = results.getPropertyCount();
	    	
	    	// Reallocated to the row count, so a response with zero rows leaves every array empty
	    	// rather than keeping old data.
	    	masp = new String[size]; tenSp = new String[size];
	    	dongia = new String[size];
			tonkho = new String[size]; soluong =new String[size];	
			ctkm = new String[size]; chietkhau = new String[size];
	    	
		    for (int i = 0; i < size; i++)
		    {
		    	SoapObject temp = (SoapObject) results.getProperty(i);
		    	
		    	masp[i] = temp.getProperty("pk_seq").toString();
		    
			    tenSp[i] = temp.getProperty("ten").toString();
			    
			    dongia[i] = temp.getProperty("dongia").toString();
			    
			    tonkho[i] = temp.getProperty("hienhuu").toString();
			    
			    // A quantity of "0" is stored as an empty string, so "0" becomes "" while "5"
			    // stays "5".
			    if(!temp.getProperty("soluong").toString().equals("0"))
			    	this.soluong[i] = temp.getProperty("soluong").toString();			    			    
			    else
			    	this.soluong[i] = "";	
			    
			    chietkhau[i] = temp.getProperty("chietkhau").toString();
			    
			    // The marker "NA" for ctkmId becomes "", and any other id is kept as sent.
			    if(!temp.getProperty("ctkmId").toString().equals("NA"))
			    	this.ctkm[i] = temp.getProperty("ctkmId").toString();
			    else
			    	this.ctkm[i] = "";
			}
		    		    		   
		}
		catch (Exception ex) {}
	}
    

    /**
     * Reads products for the current login from the local SANPHAM table. Only masp, tenSp, dongia
     * and tonkho come from the query; soluong, ctkm and chietkhau are filled with "". If the
     * cursor is null or has no rows, the arrays keep their previous contents.
     */
    public void getAll_Offline(Context context, MainInfo mainInfo,String dhId) 
    {
		// ODBH.info is a static field and is set before the database is opened.
		ODBH.info = mainInfo;
		ODBH db = new ODBH(context);
		
		// Single quotes in the login name are doubled so the value stays inside the SQL literal,
		// e.g. a'b becomes a''b.
		String sql = " SELECT PK_SEQ, TEN, DONGIA, HIENHUU FROM SANPHAM " +  
					 " WHERE DANGNHAP = '" + String.valueOf(mainInfo.TenDangNhap).replace("'", "''") + "' ";
		Cursor cur = db.getAllDataFromQuery(sql);
		
		if(cur != null && cur.moveToFirst())
		{
			// The first pass only counts rows so that every array can be sized exactly.
			int count = 0;
			
			do
			{
				count++;
			}
			while(cur.moveToNext());
			
			this.masp = new String[count];
			this.tenSp = new String[count];
			this.dongia = new String[count];
			this.tonkho = new String[count];
			this.soluong = new String[count];
			this.ctkm = new String[count];
			this.chietkhau = new String[count];		
			
			// The cursor is rewound because the counting pass left it past the last row.
			cur.moveToFirst();
			count = 0;
			
			do
			{
				this.masp[count] = cur.getString(0);
				this.tenSp[count] = cur.getString(1);
				this.dongia[count] = cur.getString(2);
				this.tonkho[count] = cur.getString(3);
				this.soluong[count] = "";
				this.ctkm[count] = "";
				this.chietkhau[count] = "";
				count++;
			}
			while(cur.moveToNext());		
		} 
		// Reached after both the empty case and the filled case.
		db.DBClose();

    }
    
	/**
	 * Each getter returns the field array itself, not a copy. A later load assigns new arrays, so
	 * arrays already returned keep the old rows.
	 */
	public String [] getMasp(){return this.masp;}
	
	public String [] getTensp(){return this.tenSp;}
	
	public String [] getDongia(){return this.dongia;}
	
	public String [] getTonkho(){return this.tonkho;}
	
	public String [] getSoluong() {return this.soluong;}
	
	public String [] getCtkm() {return this.ctkm;}
	
	public String [] getChietkhau() {return this.chietkhau;}
	
	/**
	 * Stays null until getTonKhoDoiThu has run.
	 */
	public String [] getTonkhoKh(){return this.tonkhokh;}
     
	  /**
	   * Sends nppId and ddkdId to SanPham_GetListAll. Only masp (from spMa), tenSp, dongia and
	   * tonkho are filled. soluong, ctkm and chietkhau are allocated with matching length, but
	   * their entries stay null. Failures are logged with the exception message.
	   */
	  public void getListAll(MainInfo mainInfo,String dhId) 
	    {
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.addMapping(NAMESPACE,"SanPham", this.getClass());
	    	envelope.dotNet = true;		    
	    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
	    	transport.debug = true;	
			
			try 
			{
				SoapObject request = new SoapObject(NAMESPACE, "SanPham_GetListAll");
				request.addProperty("nppId", mainInfo.nppId);
				request.addProperty("ddkdId", mainInfo.ddkdId);

		    	envelope.setOutputSoapObject(request);
		    	envelope.bodyOut = request;
		    	
		    	transport.call(NAMESPACE+"SanPham_GetListAll", envelope);

		    	SoapObject result = (SoapObject) envelope.getResponse();
		    	SoapObject manyResult = (SoapObject) result.getProperty(1);
		    	
		    	SoapObject results = (SoapObject) manyResult.getProperty(0);
		    	
		    	int size = results.getPropertyCount();
		    	
		    	masp = new String[size]; 
		    	tenSp = new String[size];
		    	dongia = new String[size];
				tonkho = new String[size]; 
				soluong =new String[size];	
				ctkm = new String[size]; 
				chietkhau = new String[size];
		    	
			    for (int i = 0; i < size; i++)
			    {
			    	SoapObject temp = (SoapObject) results.getProperty(i);
			    	
			    	masp[i] = temp.getProperty("spMa").toString();
			    
				    tenSp[i] = temp.getProperty("ten").toString();
				    
				    dongia[i] = temp.getProperty("dongia").toString();
				    
				    tonkho[i] = temp.getProperty("hienhuu").toString();
				    Log.d("GetSanPham.getListAll", "Sp ["+i+"] ma:"+masp[i]+", ten:"+tenSp[i]);
				}
			} catch (Exception ex) {
				Log.d("GetSanPham.getListAll", "Error Message = "+ex.getMessage());
			}
		}


	  
        /**
         * Builds one new SanPham per row from pk_seq, ten, donvi and type. On any exception it
         * logs the message and returns the rows parsed so far, so the result is never null but may
         * be empty or partial.
         */
        public static List<SanPham> getListNhapTonkhoKhachhang(MainInfo mainInfo, String dhId)
        {
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// This method is static and has no this, so the class literal is used for the mapping.
			envelope.addMapping("http://tempuri.org/", "SanPham", GetSanPham.class);
	    	envelope.dotNet = true;		    
	    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
	    	transport.debug = true;
	    	List<SanPham> listSP = new ArrayList<SanPham>();
	    	
			try 
			{
				SoapObject request = new SoapObject("http://tempuri.org/", "getSanphamNhapTonkhoKhachhang");
				request.addProperty("nppId", mainInfo.nppId);
				request.addProperty("ddkdId", mainInfo.ddkdId);
				
		    	envelope.setOutputSoapObject(request);
		    	envelope.bodyOut = request;
		    	
		    	transport.call("http://tempuri.org/"+"getSanphamNhapTonkhoKhachhang", envelope);

		    	SoapObject result = (SoapObject) envelope.getResponse();
		    	SoapObject manyResult = (SoapObject) result.getProperty(1);
		    	SoapObject results = (SoapObject) manyResult.getProperty(0);		    	
		    	int size = results.getPropertyCount();
		    	
			    for (int i = 0; i < size; i++)
			    {
			    	SoapObject temp = (SoapObject) results.getProperty(i);
			    	SanPham sp = new SanPham();
			    	sp.setId(temp.getProperty("pk_seq").toString());		    		
			    	sp.setTensp(temp.getProperty("ten").toString());
			    	sp.setDvdlId(temp.getProperty("donvi").toString());
			    	sp.setLoai(temp.getProperty("type").toString());
			    	listSP.add(sp);
				}
			} 
			catch (Exception ex) 
			{
				Log.d("GetSanPham.getListAll", "Error Message = "+ex.getMessage());
			}
			
			return listSP;
		}
	  
		/**
		 * Sends only khId. From the response, only tenSp (SANPHAMTEN) and tonkhokh (SOLUONG) get
		 * values. Every other array is filled with "" so all eight arrays have the same length
		 * with no null entries.
		 */
		public void getTonKhoDoiThu(MainInfo mainInfo,String khId) 
		{
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.addMapping(NAMESPACE,"SanPham", this.getClass());
	    	envelope.dotNet = true;		    
	    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
	    	transport.debug = true;	
			
			try 
			{
				SoapObject request = new SoapObject(NAMESPACE, "getSanphamTonKhoDoiThu");
				request.addProperty("khId", khId);
	        	Log.d("GetSanPham.getListAll", "khId = "+khId);

		    	envelope.setOutputSoapObject(request);
		    	envelope.bodyOut = request;
		    	
		    	transport.call(NAMESPACE+"getSanphamTonKhoDoiThu", envelope);

		    	SoapObject result = (SoapObject) envelope.getResponse();
		    	SoapObject manyResult = (SoapObject) result.getProperty(1);
		    	
		    	SoapObject results = (SoapObject) manyResult.getProperty(0);
		    	
		    	int size = results.getPropertyCount();
	        	Log.d("GetSanPham.getListAll", "result count = "+size);
		    	
		    	masp = new String[size]; 
		    	tenSp = new String[size];
		    	dongia = new String[size];
				tonkho = new String[size]; 
				// This is the only place tonkhokh is allocated.
				tonkhokh = new String[size];
				soluong =new String[size];	
				ctkm = new String[size]; 
				chietkhau = new String[size];
		    	
			    for (int i = 0; i < size; i++)
			    {
			    	SoapObject temp = (SoapObject) results.getProperty(i);
			    	
			    	masp[i] = "";
			    	tenSp[i] = temp.getProperty("SANPHAMTEN").toString();
			    	dongia[i] = "";
				    tonkho[i] = "";
				    tonkhokh[i] = temp.getProperty("SOLUONG").toString();
					soluong[i] = "";
					ctkm[i] = "";
					chietkhau[i] = "";
					Log.d("GetSanPham.getTonKhoDoiThu", "Sp ["+i+"] ten:"+tenSp[i]+", soluong:"+soluong[i]);
				}
		    		    		   
			} catch (Exception ex) {
				Log.d("GetSanPham.getTonKhoDoiThu", "Exception Message = "+ex.getMessage());
			}
		}

}
