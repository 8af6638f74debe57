/*
 * Holds one session's state together with build-wide switches. Instance fields carry login,
 * distributor, sales representative, customer and order values, while static constants select the
 * service mode and toggle features. Each MODE_ constant sits beside a URL_ constant, but nothing
 * here links them. The url field starts empty and nothing in this class sets it. reset() clears
 * only part of the state.
 */
package geso.info;

import geso.model.DaiDienKinhDoanh;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NhaPhanPhoi;

import java.util.List;

public class MainInfo extends Model {

	public static final String MODE_LOCAL =
			 "LOCAL";
	public static final String URL_LOCAL =
			"http://192.168.137.1:8080/ServiceSS.asmx";

	public static final String MODE_DEMO =
			"DEMO";
	public static final String URL_DEMO =
			"http://203.0.113.124:8089/APP_TEST/ServiceSS.asmx";

	public static final String MODE_TEST =
	"TEST";
	public static final String URL_TEST =
	"http://203.0.113.21:9999/SRTEST/ServiceSS.asmx";

	public static final String MODE_REAL =
			"REAL";
	public static final String URL_REAL =
			"http://dms.example:9999/ServiceTDV/ServiceSS.asmx";


	/**
	 * Final constant fixed to MODE_REAL, so switching environment means editing this line and
	 * rebuilding.
	 */
	public static final String MODE = MODE_REAL;


	private static final long serialVersionUID = -455077402602613491L;
	
	public String url = "";
	public boolean daKhoiTao = false; 
	public boolean runOnline = false; //true: chế độ Online 
	public boolean daDangNhapOnline = false;
	public boolean dangSyncDuLieu = false; 
	public boolean thayDoiOnlineOffline = false;
	public String TenDangNhap = "";
	public String Password = "";
	public String Ngay = "";
	public String ddkdId = "";
	public String nppId = "";
	/**
	 * These flags are strings defaulting to "0", so checks must compare text rather than booleans.
	 */
	public String Sudungkho = "0";
	public String OfflineMode = "0";
	public String htspdh = "0";

	public String Diaban_fk = "0";
	public String loai_ct = "0";

	public KhachHang khach_hang = null;
	public DaiDienKinhDoanh ddkd = null;
	public NhaPhanPhoi npp = null;
	public List<NhaPhanPhoi> nppList = null;
	public KhachHang currentKh = null;
	public String khId = "";
    public String sodonhang = "";
    public String ngaydonhang = "";
	public String longDh = "";
	public String latDh = "";
		
	public double datausage = 0;
		
	public boolean ktToaDoKh = false;
	public String ktToadoKhResult = "";
	public String ktToadoKhMessage = "";
	
	public boolean flag = false;
	public boolean xacdinhTD = false;

	public boolean saveOk = false;
	public String result = ""; 
	public String npp_result = "";
	
	public String ddkdLat = "";
	public String ddkdLon = "";
	
	/**
	 * Static and mutable, so one value is shared across every MainInfo instance in the process,
	 * unlike the instance fields above.
	 */
	public static boolean DATRALOICAUHOI = false;
	public static final String tester = "";

	public static final String diengiaiVer = "Đăng nhập 2 đối tác offline";
	public static final String ngayVer = "2017-08-14";
	
	public static final String BUILD_VERSION_KEY =
			"FiRe-2021-10-26";

	public static final boolean CHECKTOADO = true;
	public static final boolean SHOW_MESSAGE = true;
	public static final boolean KILL_PROCESS = false;
	public static final boolean isDongBo =
			false;


	public static final boolean KIEMTRA_BAN_KHONG_VIENGTHAM = false;
	public static final boolean DANGNHAP_KHONG_CAN_PASS = false;
	public static final boolean CHON_NPP = false;
	/**
	 * Non-final static, so any code may change this tolerance at run time, and the change affects
	 * the whole process.
	 */
	public static double saisoviengtham = 200.0; //sai số khoảng cách viếng thăm khách hàng
	public static final int servTimeOut = 60000;		// 60000 = 60s
	public static final int sqlVerion = 2;
	public static final boolean FORCE_OFFLINE_MODE = false;
	public static final boolean isGuiToaDoServer = true;

	public static final boolean USE_NETWORK_LOCATION = true;
	public static final boolean AlowMockLocation =
												    false;
	public static final boolean kiemtraAllowMockLocations = true;

	/** Loại load sản phẩm */
	public static final String kieuLoadTraSp = "1";			// 0 = kiểu cũ, 1 = kiểu mới
	
	
	
	/**
	 * Empties each id along with its object (npp with nppId, ddkd with ddkdId) plus the order
	 * coordinates; login, customer, result and online flags keep their values.
	 */
	public void reset() {
		npp = null;
		nppId = "";
		ddkd = null;
		ddkdId = "";
		latDh = "";
		longDh = "";
	}
	

	public void setRunOnline(boolean runOnline){
		this.runOnline = runOnline;
	}

	public boolean getRunOnline(){
		return this.runOnline;
	}
	
	
	/**
	 * Summarises the endpoint, login name, ids and order coordinates on one line; Password is
	 * deliberately not included.
	 */
	public  String toString() {
		return "MainInfo {url:" + url + ", TenDangNhap:" + TenDangNhap + 
				", ddkdId:" + ddkdId + ", nppId:" + nppId + ", latDh:" + latDh + ", longDh:" + longDh + "}";
	}

}
