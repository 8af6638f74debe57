/*
 * Declares an activity that inherits everything from NhapDonHangActivity and adds no members of
 * its own.
 */
package geso.activity;

public class HienThiDonHangActivity extends NhapDonHangActivity
{

}
