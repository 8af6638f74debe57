/*
 * Fetches order numbers and order dates from a SOAP web service at info.url or, offline, from the
 * local database and the device clock. Both online methods build the same SOAP 1.1 envelope in
 * .NET style, differing only in operation name, and return an empty string when the call fails.
 * The offline number comes from the highest key in U_DONHANG, and the static method passes its
 * order id to Model.getResultFromService.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DonHang {

	final String SOAP_ACTION = "http://tempuri.org/getSoDonHang";
	final String METHOD_NAME = "getSoDonHang";
	final String NAMESPACE = "http://tempuri.org/";

	public DonHang() {

	}

	public String getSoDonHang(MainInfo info) {

		// Create request
		SoapObject request = null;
		request = new SoapObject(NAMESPACE, METHOD_NAME);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.addMapping(NAMESPACE, "DonHang", this.getClass());

		// Makes ksoap2 encode the request the way a .NET service expects.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Make Http call
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				info.url);
		androidHttpTransport.debug = true;
		try {
			// this is the actual part that will call the webservice
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);

			SoapPrimitive result = null;
			// A response that is not a primitive makes this cast throw, which the catch below
			// turns into an empty result.
			result = (SoapPrimitive) envelope.getResponse();

			return result.toString();

		} catch (Exception e) {
			Log.d("Lay so don hang Exception: ", e.toString());
		}
		return "";
	}

	public String getSoDonHang_Offline(Context context, MainInfo info) {
		ODBH.info = info;
		ODBH obj = new ODBH(context);
		Cursor c = obj.getAllDataFromQuery("SELECT MAX(PK_SEQ) from U_DONHANG");
		long SoDonHang = 0;
		// MAX yields a single row, so the loop leaves the number at that maximum plus one, for
		// example 100245 becomes 100246.
		if (c != null && c.moveToFirst()) {
			do {
				SoDonHang = c.getLong(0) + 1;
			} while (c.moveToNext());
		} else {
			// Reached only when the query gave no cursor or no row.
			SoDonHang = 100000;
		}
		Log.d("DonHang.getSoDonHang_Offline", "SoDonHang = "
				+ Long.toString(SoDonHang));
		// The database is closed before returning, so each call opens its own connection.
		obj.DBClose();
		return Long.toString(SoDonHang);
	}

	public String getNgayDonHang(MainInfo info) {

		// Create request
		SoapObject request = null;
		request = new SoapObject(NAMESPACE, "getNgayDonHang");

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.addMapping(NAMESPACE, "DonHang", this.getClass());

		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// Make Http call
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				info.url);
		androidHttpTransport.debug = true;
		try {
			// this is the actual part that will call the webservice
			envelope.bodyOut = request;
			androidHttpTransport
					.call("http://tempuri.org/getNgayDonHang", envelope);

			SoapPrimitive result = null;
			result = (SoapPrimitive) envelope.getResponse();

			return result.toString();

		} catch (Exception e) {
			Log.d("Lay so don hang Exception: ", e.toString());
		}
		return "";
	}

	public String getNgayDonHang_Offline(Context context, MainInfo info) {

		// The offline date is the device's current date, not one stored with the order.
		return getDateTime();
	}

	private String getDateTime() {
		// Day, month and year are separated by hyphens, with two, two and four digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		return dateFormat.format(date);
	}

	public static String getTienTraKM_TB_TL(MainInfo info, String dhId) {

		try {

			String[] param = new String[] { "dhId" };
			String[] value = new String[] { dhId };
			String result = Model.getResultFromService("getTienTraKM_TB",
					info.url, param, value, "DonHang",
					"Tien tra trung bay", 0);

			return result;

		} catch (Exception e) {

			Log.d("DonHang",
					"getTienTraKM_TB: Exception Message = " + e.getMessage());
			// Failures come back as text that starts with this prefix instead of as an exception,
			// so callers must check for it.
			return "Lỗi:" + e.getMessage() + "!";
		}
	}
}
