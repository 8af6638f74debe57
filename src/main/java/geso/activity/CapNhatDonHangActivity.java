/*
 * Declares no members; all of its behaviour comes from NhapDonHangActivity.
 */
package geso.activity;

import android.text.TextWatcher;

public class CapNhatDonHangActivity extends NhapDonHangActivity implements TextWatcher{

}
