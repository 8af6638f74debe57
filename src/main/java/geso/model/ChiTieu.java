/*
 * Holds one KPI row as strings and loads lists of such rows, either from the getKpi SOAP service
 * or from the local KPI table. Both loaders compute trungbinh the same way: the gap between
 * chitieu and thucdat, divided by the days left in the current month times a day ratio.
 * getDateTime and LastDayOfMonth supply that month length. getAllVifon calls a different service
 * and returns the first row flattened into a String array whose layout depends on nam. getMsg
 * repeats the getKpi call but reports only whether it threw.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChiTieu {
	/**
	 * SOAP namespace shared by getAll and getMsg; getAllVifon declares its own local copy with the
	 * same value.
	 */
	final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Today's date as yyyy-MM-dd in the device's default time zone; callers split it on "-" so
	 * that index 0 is the year and index 1 is the month.
	 */
	private String getDateTime() {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Returns the day count for a 1-based month: February gets 29 whenever iYear is divisible by
	 * 4, otherwise 28, and any month outside 1 to 12 falls through every case and returns 0.
	 */
	private int LastDayOfMonth(int iMonth, int iYear) {
		int iDay = 0;

		switch (iMonth) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			iDay = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			iDay = 30;
			break;
		case 2:
			if (iYear % 4 == 0)
				iDay = 29;
			else
				iDay = 28;
		}
		return iDay;
	}

	/**
	 * Starts every field as an empty string, so a fresh instance never returns null from its
	 * getters.
	 */
	public ChiTieu() {
		id = "";
		chitieu = "";
		thucdat = "";
		doanhso = "";
		trungbinh = "";
		type = "";
	}

	/**
	 * Package-private; doanhso ends up holding the phantramdat value, not a separate figure.
	 */
	String id, chitieu, thucdat, doanhso, trungbinh, type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChitieu() {
		return chitieu;
	}

	public void setChitieu(String chitieu) {
		this.chitieu = chitieu;
	}

	public String getThucdat() {
		return thucdat;
	}

	public void setThucdat(String thucdat) {
		this.thucdat = thucdat;
	}

	public String getDoanhso() {
		return doanhso;
	}

	public void setDoanhso(String doanhso) {
		this.doanhso = doanhso;
	}

	public String getTrungbinh() {
		return trungbinh;
	}

	public void setTrungbinh(String trungbinh) {
		this.trungbinh = trungbinh;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * userId is not sent; the request carries ddkdId and nppId taken from info.
	 */
	public List<ChiTieu> getAll(MainInfo info, String userId) {

		String METHOD_NAME = "getKpi";
		String SOAP_ACTION = NAMESPACE + "getKpi";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Tuyenbanhang", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				info.url);
		androidHttpTransport.debug = true;
		List<ChiTieu> arrays = new ArrayList<ChiTieu>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			Log.d("Chitieu", "getAll: ddkdId = " + info.ddkdId);
			Log.d("Chitieu", "getAll: nppId = " + info.nppId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// Rows sit two levels down, in the first child of the response's second property, and
			// each row's fields are read by position 0 to 4.
			SoapObject result = (SoapObject) response.getProperty(1);
			SoapObject c = (SoapObject) result.getProperty(0);
			ChiTieu t;
			if (c.getPropertyCount() > 0) {
				for (int i = 0; i < c.getPropertyCount(); i++) {
					t = new ChiTieu();
					SoapObject s = (SoapObject) c.getProperty(i);
					String s1 = s.getProperty(0).toString();// thucdat
					t.setThucdat(s1);
					String s2 = s.getProperty(1).toString();// chitieu
					t.setChitieu(s2);
					String s3 = s.getProperty(2).toString();// songaylamviec
					String _currentDateTime = getDateTime();

					String[] yearmonthday = _currentDateTime.split("-");

					int songay = LastDayOfMonth(
							Integer.parseInt(yearmonthday[1]),
							Integer.parseInt(yearmonthday[0]));

					// d1 is the days left in the month after the working days. Example: a 31-day
					// month, s3 = 22, s2 = 1000, s1 = 400 gives d1 = 9 and m = 600.
					int d1 = songay - Integer.parseInt(s3);
					double m = Double.parseDouble(s2) - Double.parseDouble(s1);

					// songay is divided by a long from Math.round, so this is integer division: 31
					// / 22 gives 1, n = 9, and trungbinh = 66.67, stored as "67". If s3 is 0, the
					// division throws ArithmeticException, which ends the loop through the catch.
					double n = d1
							* (songay / Math.round(Double
									.parseDouble(s3)));

					double trungbinh = m / n;
									
					// When n is 0 (s3 equals the month length), m / n is infinite or NaN, and
					// Math.round turns that into Long.MAX_VALUE or 0.
					t.setTrungbinh(Long.toString(Math.round(trungbinh)));
					String s5 = s.getProperty(3).toString();// phantramdat
					t.setDoanhso(s5);

					String s6 = s.getProperty(4).toString();// type
					t.setType(s6);

					arrays.add(t);
				}
			}
		} catch (Exception e) {
			Log.d("Chitieu", "getAll: Exception message = " + e.getMessage());
		}
		return arrays;
	}

	public List<ChiTieu> getAll_Offline(Context context, MainInfo info, String userId) {
		List<ChiTieu> a = new ArrayList<ChiTieu>();

		// ODBH.info is static, so this assignment is seen by every ODBH user, not just this
		// instance.
		ODBH.info = info;		
		ODBH odbh = new ODBH(context);
		
		// Columns come in the same order as the SOAP row positions; rows come sorted by type.
		String query ="select thucdat, chitieu, songaylamviec, phantramdat, type from KPI order by type asc ";
		Cursor cursor = null;
		cursor = odbh.getAllDataFromQuery(query);
	   	// A null cursor or an empty table yields an empty list, and DBClose still runs.
	   	if(cursor !=null && cursor.moveToFirst()){
	   		double thucdat,chitieu,phantramdat;
	   		String songaylamviec;
	   		String type;
	   		ChiTieu t ; 
	   		do{
	   			t = new ChiTieu();
	   			// There is no try block here, so non-numeric column text makes parseDouble throw
	   			// out to the caller.
	   			thucdat = Double.parseDouble(cursor.getString(0));
	   			chitieu = Double.parseDouble(cursor.getString(1));
	   			songaylamviec = cursor.getString(2);
	   			phantramdat = Double.parseDouble(cursor.getString(3));
	   			type = cursor.getString(4);
	   			
	   			// Going through Double.toString changes the text, so "400" becomes "400.0", unlike
	   			// getAll, which keeps the server's text.
	   			t.setThucdat(Double.toString(thucdat));
				t.setChitieu(Double.toString(chitieu));
				
				String _currentDateTime = getDateTime();

				String[] yearmonthday = _currentDateTime.split("-");

				int songay = LastDayOfMonth(
						Integer.parseInt(yearmonthday[1]),
						Integer.parseInt(yearmonthday[0]));

				int d1 = songay - Integer.parseInt(songaylamviec);
				double m = chitieu - thucdat;
				// int / int division: with a 31-day month and 22 working days the ratio is 1,
				// matching the getAll example.
				double n = d1 * (songay / Integer.parseInt(songaylamviec));
				double trungbinh = m / n;
								
				t.setTrungbinh(Long.toString(Math.round(trungbinh)));
				
				t.setTrungbinh(Long.toString(Math.round(trungbinh)));
				t.setDoanhso(Double.toString(phantramdat));
				t.setType(type);
				a.add(t);
		        
	   			
	   		}while(cursor.moveToNext());	   		
	   	}
	   	odbh.DBClose();
	   	
	   	return a;

	}
	
	
	
    public String[] getAllVifon(MainInfo info, String nppId, String ddkdId, String thang, String nam) {

        final String NAMESPACE = "http://tempuri.org/";
        String METHOD_NAME = "getKpiSR_Vifon";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "KPI", this.getClass());
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                info.url);
        androidHttpTransport.debug = true;

        // An empty array is returned when the result has no rows or any step throws, including a
        // null nam.
        String[] strThuong = {};
        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("ddkdId", ddkdId);
            request.addProperty("nppId", nppId);
            request.addProperty("thang", thang);
            request.addProperty("nam", nam);
            Log.d("Chitieu", "getAllVifon: ddkdId = " + ddkdId);
            Log.d("Chitieu", "getAllVifon: nppId = " + nppId);
            Log.d("Chitieu", "getAllVifon: thang = " + thang);
            Log.d("Chitieu", "getAllVifon: nam = " + nam);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject result = (SoapObject) response.getProperty(1);
            SoapObject c = (SoapObject) result.getProperty(0);

            Log.d("Chitieu", "getAllVifon: result count = " + c.getPropertyCount());
            if (c.getPropertyCount() > 0) {
                // Only the first row is read. For "2014", 17 fields are read by name, and the text
                // anyType{} that ksoap2 gives for an empty element becomes "0" for indexes 2 to 11
                // and "" for the rest.
                if (nam.equals("2014")) {
                    strThuong = new String[17];

                    SoapObject s = (SoapObject) c.getProperty(0);
                    strThuong[0] = s.getProperty("npp").toString();
                    if (strThuong[0].equals("anyType{}")) strThuong[0] = "";

                    strThuong[1] = s.getProperty("ddkd").toString();
                    if (strThuong[1].equals("anyType{}")) strThuong[1] = "";

                    strThuong[2] = s.getProperty("songaylamviec").toString();
                    if (strThuong[2].equals("anyType{}")) strThuong[2] = "0";

                    strThuong[3] = s.getProperty("songaythucte").toString();
                    if (strThuong[3].equals("anyType{}")) strThuong[3] = "0";

                    strThuong[4] = s.getProperty("thuongdoanhso").toString();
                    if (strThuong[4].equals("anyType{}")) strThuong[4] = "0";

                    strThuong[5] = s.getProperty("thuongnsp").toString();
                    if (strThuong[5].equals("anyType{}")) strThuong[5] = "0";

                    strThuong[6] = s.getProperty("thuongkpidh").toString();
                    if (strThuong[6].equals("anyType{}")) strThuong[6] = "0";

                    strThuong[7] = s.getProperty("chitieu").toString();
                    if (strThuong[7].equals("anyType{}")) strThuong[7] = "0";

                    strThuong[8] = s.getProperty("doanhso").toString();
                    if (strThuong[8].equals("anyType{}")) strThuong[8] = "0";

                    strThuong[9] = s.getProperty("phantram").toString();
                    if (strThuong[9].equals("anyType{}")) strThuong[9] = "0";

                    strThuong[10] = s.getProperty("binhquandonhang").toString();
                    if (strThuong[10].equals("anyType{}")) strThuong[10] = "0";

                    strThuong[11] = s.getProperty("binhquansku").toString();
                    if (strThuong[11].equals("anyType{}")) strThuong[11] = "0";

                    strThuong[12] = s.getProperty("nhom").toString();
                    if (strThuong[12].equals("anyType{}")) strThuong[12] = "";

                    strThuong[13] = s.getProperty("nhomsalesout").toString();
                    if (strThuong[13].equals("anyType{}")) strThuong[13] = "";

                    strThuong[14] = s.getProperty("tongthuong").toString();
                    if (strThuong[14].equals("anyType{}")) strThuong[14] = "";

                    strThuong[15] = s.getProperty("thuongkpisku").toString();
                    if (strThuong[15].equals("anyType{}")) strThuong[15] = "";

                    strThuong[16] = s.getProperty("thuongnhomso").toString();
                    if (strThuong[16].equals("anyType{}")) strThuong[16] = "";
                } else {
                    // For other years, 8 fields are read by position, and only indexes 5 to 7 are
                    // normalised from anyType{} to "".
                    strThuong = new String[8];
                    SoapObject s = (SoapObject) c.getProperty(0);

                    strThuong[0] = s.getProperty(0).toString();

                    strThuong[1] = s.getProperty(1).toString();

                    strThuong[2] = s.getProperty(2).toString();

                    strThuong[3] = s.getProperty(3).toString();

                    strThuong[4] = s.getProperty(4).toString();

                    strThuong[5] = s.getProperty(5).toString();

                    strThuong[6] = s.getProperty(6).toString();

                    strThuong[7] = s.getProperty(7).toString();

                    if (strThuong[5].equals("anyType{}")) strThuong[5] = "";
                    if (strThuong[6].equals("anyType{}")) strThuong[6] = "";
                    if (strThuong[7].equals("anyType{}")) strThuong[7] = "";
                }
            }
        } catch (Exception e) {
            Log.d("Chitieu", "getAll: Exception message = " + e.getMessage());
        }
        return strThuong;
    }

    /**
     * Returns a new empty list whatever arguments are passed.
     */
    public List<String> getAllDBH_Offline(Context context, String ddkdId, String nppId, String thang, String nam) {
        List<String> strings = new ArrayList<String>();
        return strings;
    }

	/**
	 * Parses rows exactly as getAll does, but the caller receives only the status string: "Loi: "
	 * plus the exception message if any step throws, otherwise "Khong co loi".
	 */
	public String getMsg(MainInfo info, String userId) {
		String msg = "";

		String METHOD_NAME = "getKpi";
		String SOAP_ACTION = NAMESPACE + "getKpi";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Tuyenbanhang", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				info.url);
		androidHttpTransport.debug = true;
		List<ChiTieu> arrays = new ArrayList<ChiTieu>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject result = (SoapObject) response.getProperty(1);
			SoapObject c = (SoapObject) result.getProperty(0);
			ChiTieu t;
			if (c.getPropertyCount() > 0) {
				for (int i = 0; i < c.getPropertyCount(); i++) {
					t = new ChiTieu();
					SoapObject s = (SoapObject) c.getProperty(i);
					String s1 = s.getProperty(0).toString();// thucdat
					t.setThucdat(s1);
					String s2 = s.getProperty(1).toString();// chitieu
					t.setChitieu(s2);
					String s3 = s.getProperty(2).toString();// songaylamviec
					String _currentDateTime = getDateTime();

					String[] yearmonthday = _currentDateTime.split("-");

					int ngaytrongthang = LastDayOfMonth(
							Integer.parseInt(yearmonthday[1]),
							Integer.parseInt(yearmonthday[0]));

					int d1 = ngaytrongthang - Integer.parseInt(s3);
					double m = Double.parseDouble(s2) - Double.parseDouble(s1);
					
					// Here the ratio is s3 over the month length, in int arithmetic, and it is
					// multiplied into m rather than dividing it.
					double n =  d1 * (Integer.parseInt(s3) / ngaytrongthang);

					double trungbinh = m * n;

					t.setTrungbinh(Double.toString(trungbinh));
					String s5 = s.getProperty(3).toString();// phantramdat
					t.setDoanhso(s5);

					String s6 = s.getProperty(4).toString();// type
					t.setType(s6);

					arrays.add(t);
				}
			}
		} catch (Exception e) {
			msg = "Loi: " + e.getMessage();
			return msg;
		}
		return "Khong co loi";
	}
}
