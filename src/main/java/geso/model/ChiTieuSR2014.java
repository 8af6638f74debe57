/*
 * Fetches one month's sales-representative KPI and bonus figures from a SOAP web service and turns
 * each returned row into a ChiTieuSR2014. thucHienChiTieuSR2014 sends the rep and distributor ids
 * from MainInfo with the month and year, walks down the response to its row list, and copies each
 * row's named properties into the public fields. A field stays at its default when its property is
 * missing or not numeric. Two semicolon-separated group strings per row are expanded into HTML
 * header and cell fragments, so a caller can splice headerSKUOuts/contentOuts and
 * headerSKUIns/contentIns into a table row. Exceptions are logged, and whatever rows were already
 * built are returned.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChiTieuSR2014 extends Model
{
	private static final long	serialVersionUID	= 1L;

	// Infos
	public String				loai				= "SR";
	/**
	 * Of these descriptors, the loader fills only ma and ten, from the npp and ddkd properties;
	 * loai keeps its initial value.
	 */
	public String				kenh				= "";
	public String				tinhthanh			= "";
	public String				dvkd				= "";
	public String				vung				= "";
	public String				khuvuc				= "";
	public String				ma					= "";
	public String				ten					= "";

	// Pri
	public double				chitieuPri			= 0;
	public double				doanhsoPri			= 0;
	/**
	 * Percentages are derived, not read: doanhso * 100 / chitieu when chitieu is positive,
	 * otherwise 0.
	 */
	public double				phantramPri			= 0;
	public double				thuongPri			= 0;

	// Sec
	public double				chitieuSec			= 0;
	public double				doanhsoSec			= 0;
	public double				phantramSec			= 0;
	public double				thuongSec			= 0;
	public double				tongthuong			= 0;

	public double				songaylamviec		= 0;
	public double				songaythucte		= 0;
	public double				thuongdoanhso		= 0;
	public double				thuongnsp			= 0;
	public double				thuongkpidh			= 0;
	public double				binhquandonhang		= 0;
	public double				binhquansku			= 0;

	public double				thuongkpisku		= 0;

	public double				thuongnhomso		= 0;

	/**
	 * Each array is one comma-split group entry as received; Ins come from the nhom property and
	 * Outs from nhomsalesout.
	 */
	public List<String[]>		nhomskuins;
	public List<String[]>		nhomskuouts;
	public List<String>			contentIns;
	public List<String>			contentOuts;

	public String				headerSKUIns		= "";
	/**
	 * numColsIns counts one column per In group and numColsOuts three per Out group, matching the
	 * header cells each group adds.
	 */
	public int					numColsIns			= 0;

	public String				headerSKUOuts		= "";
	public int					numColsOuts			= 0;

	/**
	 * Returns an empty list when the service gives no rows or the call fails before any row is
	 * built; a failure partway through keeps the rows already added.
	 */
	public static List<ChiTieuSR2014> thucHienChiTieuSR2014(MainInfo info, int thang, int nam)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		String NAMESPACE = "http://tempuri.org/";

		// Maps the service type ChiTieu to this class; the dotNet flag selects the .NET-style SOAP
		// encoding the service uses.
		envelope.addMapping(NAMESPACE, "ChiTieu", ChiTieuSR2014.class);
		envelope.dotNet = true;

		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;

		String METHOD_NAME = "getKpiSR_Vifon";

		List<ChiTieuSR2014> chitieulist = new ArrayList<ChiTieuSR2014>();
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			// Month and year are sent as strings.
			request.addProperty("thang", "" + thang);
			request.addProperty("nam", "" + nam);

			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "ddkdId = " + info.ddkdId);
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "nppId = " + info.nppId);
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "thang = " + thang);
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "nam = " + nam);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;

			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			// Descends to the result's second child and then to that node's first child; each
			// child of that node is one rep row.
			SoapObject response = (SoapObject) envelope.getResponse();
			response = (SoapObject) response.getProperty(1);
			response = (SoapObject) response.getProperty(0);

			int count = response.getPropertyCount();
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "result count = " + count);
			if (count <= 0)
				return chitieulist;

			for (int i = 0; i < count; i++)
			{
				SoapObject lst = (SoapObject) response.getProperty(i);
				ChiTieuSR2014 chitieu = new ChiTieuSR2014();

				// Each property is read in its own try, so a missing or non-numeric value leaves
				// only that field at its default and the row is still kept.
				try
				{
					chitieu.ma = lst.getProperty("npp").toString();
				}
				catch (Exception e)
				{}

				try
				{
					chitieu.ten = lst.getProperty("ddkd").toString();
				}
				catch (Exception e)
				{}

				try
				{
					chitieu.chitieuSec = Double.parseDouble(lst.getProperty("chitieu").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.doanhsoSec = Double.parseDouble(lst.getProperty("doanhso").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.songaylamviec = Double.parseDouble(lst.getProperty("songaylamviec").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.songaythucte = Double.parseDouble(lst.getProperty("songaythucte").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.thuongdoanhso = Double.parseDouble(lst.getProperty("thuongdoanhso").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.thuongnsp = Double.parseDouble(lst.getProperty("thuongnsp").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.thuongkpidh = Double.parseDouble(lst.getProperty("thuongkpidh").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.binhquandonhang = Double.parseDouble(lst.getProperty("binhquandonhang").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.binhquansku = Double.parseDouble(lst.getProperty("binhquansku").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.tongthuong = Double.parseDouble(lst.getProperty("tongthuong").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.thuongkpisku = Double.parseDouble(lst.getProperty("thuongkpisku").toString());
				}
				catch (Exception e)
				{}
				try
				{
					chitieu.thuongnhomso = Double.parseDouble(lst.getProperty("thuongnhomso").toString());
				}
				catch (Exception e)
				{}

				if (chitieu.chitieuPri > 0)
					chitieu.phantramPri = (chitieu.doanhsoPri * 100 / chitieu.chitieuPri);
				// Example: chitieuSec 200 and doanhsoSec 150 give phantramSec 75; a zero or
				// negative target leaves 0 and avoids a division by zero.
				if (chitieu.chitieuSec > 0)
					chitieu.phantramSec = (chitieu.doanhsoSec * 100 / chitieu.chitieuSec);

				/* Proccess Nhom SKU Out */
				chitieu.headerSKUOuts = "";
				chitieu.numColsOuts = 0;
				chitieu.nhomskuouts = new ArrayList<String[]>();
				chitieu.contentOuts = new ArrayList<String>();
				String nhomOutStr = "";
				try
				{
					nhomOutStr = lst.getProperty("nhomsalesout").toString();
				}
				catch (Exception e)
				{}

				// ksoap2 renders an empty element as the text anyType{}, so that text is treated
				// as no groups.
				if (nhomOutStr.equals("anyType{}"))
					nhomOutStr = "";

				Log.d("ChiTieuSR", "nhomOutStr = " + nhomOutStr);
				if (nhomOutStr.trim().length() > 0)
				{
					// Entries are split on ';' and fields on ','; field 0 names the group in the
					// headers, field 2 is the target and field 3 the actual, and blank entries are
					// skipped. Example: 'A,x,200,50' adds three headers for A and cells 200, 50
					// and 25 percent, each formatted with the inherited df2.
					String[] arrOut = nhomOutStr.split(";");
					for (int z = 0; z < arrOut.length; z++)
					{
						if (arrOut[z].trim().length() <= 0)
							continue;

						chitieu.numColsOuts += 3;
						String[] nhom = arrOut[z].split(",");
						chitieu.nhomskuouts.add(nhom);
						chitieu.headerSKUOuts += "<TH>CTSKUOUT " + nhom[0] + "</TH>" + "<TH>T" + "\u0110" + "SKUOUT " + nhom[0] + "</TH>" + "<TH>%SKUOUT "
								+ nhom[0] + "</TH>";

						double cts = 0;
						try
						{
							// A missing or non-numeric field leaves 0, so a short entry still
							// yields its three cells.
							cts = Double.parseDouble(nhom[2]);
						}
						catch (Exception e)
						{}

						double tds = 0;
						try
						{
							tds = Double.parseDouble(nhom[3]);
						}
						catch (Exception e)
						{}

						double pt = cts > 0 ? (tds * 100 / cts) : 0;
						chitieu.contentOuts.add("<TD>" + df2.format(cts) + "</TD>" + "<TD>" + df2.format(tds) + "</TD>" + "<TD>" + df2.format(pt) + "</TD>");
					}
				}
				/* END OF Proccess Nhom SKU Out */

				/* Proccess Nhom SKU In */
				chitieu.headerSKUIns = "";
				chitieu.numColsIns = 0;
				chitieu.nhomskuins = new ArrayList<String[]>();
				chitieu.contentIns = new ArrayList<String>();
				String nhomInStr = "";
				try
				{
					nhomInStr = lst.getProperty("nhom").toString();
				}
				catch (Exception e)
				{}

				if (nhomInStr.equals("anyType{}"))
					nhomInStr = "";

				Log.d("ChiTieuSR", "nhomInStr = " + nhomInStr);
				if (nhomInStr.trim().length() > 0)
				{
					String[] arrIn = nhomInStr.split(";");
					for (int z = 0; z < arrIn.length; z++)
					{
						if (arrIn[z].trim().length() <= 0)
							continue;

						chitieu.numColsIns += 1;
						String[] nhom = arrIn[z].split(",");
						chitieu.nhomskuins.add(nhom);
						chitieu.headerSKUIns += "<TH>" + "Nh\u00F3m " + nhom[0] + "</TH>";

						// In groups show only field 3 as received, with no percentage computed; a
						// missing or non-numeric field shows 0.
						double pt = 0;
						try
						{
							pt = Double.parseDouble(nhom[3]);
						}
						catch (Exception e)
						{}

						chitieu.contentIns.add("<TD>" + df2.format(pt) + "</TD>");
					}
				}
				/* END OF Proccess Nhom SKU In */

				chitieulist.add(chitieu);
			}
		}
		catch (Exception ex)
		{
			// Catches failures of the call, the casts or the response walk; the list is returned
			// as it stands.
			ex.printStackTrace();
			Log.d("ChiTieuSR.thucHienChiTieuSR2014", "Exception Message = " + ex.getMessage());
		}

		return chitieulist;
	}

}
