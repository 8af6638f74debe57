/*
 * Holds one choice entry (an id, a description and a location type) and fetches the warehouse
 * location lists from the service. Both static methods return a list whose first entry is a "Chọn
 * Kho" placeholder with an empty id, followed by one entry per returned row. On a null reply or an
 * exception they return what was built so far, so a failure partway through a loop gives a partial
 * list.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class DataRs implements Serializable
{
	static final String NAMESPACE = "http://tempuri.org/";
	
	public String pk_seq = "";
	public String diengiai = "";
	/**
	 * Defaults to "0"; only the three-argument constructor changes it, so DonDatHang_ViTriList
	 * entries keep "0".
	 */
	public String loaivitri = "0";
	
	public DataRs(String pk_seq, String diengiai)
	{
		this.pk_seq = pk_seq;
		this.diengiai = diengiai;
	}
	
	public DataRs(String pk_seq, String diengiai, String loaivitri)
	{
		this.pk_seq = pk_seq;
		this.diengiai = diengiai;
		this.loaivitri = loaivitri;
	}
	
	/**
	 * Loads locations for info's representative and distributor; each row's vtId becomes pk_seq
	 * and vtDienGiai becomes diengiai.
	 */
	public static List<DataRs> DonDatHang_ViTriList(MainInfo info)
	{
		List<DataRs> lstRs = new ArrayList<DataRs>();
		
		// The placeholder's empty pk_seq is how a caller can tell that no real location was
		// chosen.
		DataRs rs = new DataRs("", "Chọn Kho");
		lstRs.add(rs);
		
		try
		{
			SoapObject response3 = null;
			
			String methodName = "DonDatHang_ViTriList";
			String[] param = new String[] { "ddkdId", "nppId" };
			String[] value = new String[] { info.ddkdId, info.nppId };
			
			response3 = Model.getDataTableFromService(methodName, info.url, param, value, methodName, "getAll", 0);
			
			if (response3 != null)
			{
				int num = response3.getPropertyCount();
				Log.d("DataRs", "DonDatHang_ViTriList: result count = " + num);
				
				for (int i = 0; i < num; i ++)
				{
					SoapObject item = (SoapObject) response3.getProperty(i);
					
					rs = new DataRs(item.getProperty("vtId").toString(), item.getProperty("vtDienGiai").toString());
					lstRs.add(rs);
				}
			}
			
		}
		catch (Exception ex)
		{
			Log.d("DonDatHang_ViTriList.getAll", "Exception Message = " + ex.getMessage());
		}
		
		return lstRs;
		
	}
	
	/**
	 * Same as DonDatHang_ViTriList, but filtered by customer, and each entry also keeps the row's
	 * loaivitri.
	 */
	public static List<DataRs> DonHang_ViTriList(MainInfo info, String khId)
	{
		List<DataRs> lstRs = new ArrayList<DataRs>();
		
		DataRs rs = new DataRs("", "Chọn Kho");
		lstRs.add(rs);
		
		try
		{
			SoapObject response3 = null;
			
			String methodName = "DonHang_ViTriList";
			String[] param = new String[] { "ddkdId", "nppId", "khId" };
			String[] value = new String[] { info.ddkdId, info.nppId, khId };
			
			response3 = Model.getDataTableFromService(methodName, info.url, param, value, methodName, "getAll", 0);
			
			if (response3 != null)
			{
				int num = response3.getPropertyCount();
				Log.d("DataRs", "DonDatHang_ViTriList: result count = " + num);
				
				for (int i = 0; i < num; i ++)
				{
					SoapObject item = (SoapObject) response3.getProperty(i);
					
					// A row without loaivitri makes this throw, which ends the loop with the
					// entries added before it.
					rs = new DataRs(item.getProperty("vtId").toString(), item.getProperty("vtDienGiai").toString(),
							item.getProperty("loaivitri").toString());
					lstRs.add(rs);
				}
			}
			
		}
		catch (Exception ex)
		{
			Log.d("DonHang_ViTriList.getAll", "Exception Message = " + ex.getMessage());
		}
		
		return lstRs;
		
	}
}
