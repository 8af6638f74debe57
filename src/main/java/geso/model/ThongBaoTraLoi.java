/*
 * Holds one reply to a notice: the replier's name, the time, the reply text, and a link back to
 * the parent ThongBao, which ThongBao.getTraLoiList supplies through the constructor.
 */
package geso.model;

import java.io.Serializable;

public class ThongBaoTraLoi implements Serializable 
{
  private static final long serialVersionUID = 1L;
  /**
   * The notice this reply belongs to; it is set by the constructor and can be replaced through
   * setThongBao.
   */
  private ThongBao thongbao;
  private String ten;
  
  private String thoigian;
  private String noidung;

  /**
   * Defaults to false; nothing in this class changes it except setTraLoiThanhCong.
   */
  private boolean traLoiThanhCong;
  
  final String NAMESPACE = "http://tempuri.org/";
  
  public ThongBaoTraLoi(ThongBao thongbao)
  {
    this.thongbao = thongbao;
    this.ten = "";
    
    this.thoigian = "";
    this.noidung = "";
  }
  
  public void setThongBao(ThongBao tb)
  {
    this.thongbao = tb;
  }

  public ThongBao getThongBao()
  {
    return this.thongbao;
  }
  
  public void setTen(String ten)
  {
    this.ten = ten;
  }

  public String getTen()
  {
    return this.ten;
  }
  
  public void setThoiGian(String thoiGian)
  {
    this.thoigian = thoiGian;
  }

  public String getThoiGian()
  {
    return this.thoigian;
  }
  
  public void setNoiDung(String noiDung)
  {
    this.noidung = noiDung;
  }

  public String getNoiDung()
  {
    return this.noidung;
  }
  
  public void setTraLoiThanhCong(boolean value)
  {
    this.traLoiThanhCong = value;
  }

  public boolean getTraLoiThanhCong()
  {
    return this.traLoiThanhCong;
  }

  /**
   * Shows only name, time and text, leaving out the parent notice and the flag.
   */
  public String toString()
  {
    String output = "";
    output += "ThongBaoTraLoi {";
    output += "ten: " + this.ten;
    
    output += ", thoigian: " + this.thoigian;
    output += ", noidung: " + this.noidung;
    output += "}";
   
    return output;
  }
}
