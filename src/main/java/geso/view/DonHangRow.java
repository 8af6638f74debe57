/*
 * Builds one tappable row in an order list: a horizontal strip holding a left action button, a
 * vertical block of text lines and a right arrow. Each constructor serves one host list screen and
 * uses the order's status code to choose the text, the left icon and which tap handlers are
 * attached. Tapping a row loads the order's products and promotions on a background thread into
 * static fields of NhapDonHangActivity, and a Handler then opens that screen. Cancelling an order
 * goes through the list screen's note panel, a confirm dialog, a background cancel call and a
 * Handler that reloads the list. progDialog and result are shared between the worker threads and
 * these handlers.
 */
package geso.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.activity.DonHangListActivity;
import geso.activity.DonTraHangListActivity;
import geso.activity.NhapDonHangActivity;
import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.SanPham;

public class DonHangRow {
	public DonhangList donhang;
	/**
	 * Width in pixels of the arrow column. Together with REMOVE_BUTTON_SIZE it is subtracted from
	 * the screen width to size the text block.
	 */
	private static int RIGHT_BUTTON_SIZE = 70;
	/**
	 * Each loader method sets this dialog, and the matching Handler dismisses it when its message
	 * arrives.
	 */
	public ProgressDialog progDialog;
	private static int REMOVE_BUTTON_SIZE = 70;
	MainInfo info;
	public LinearLayout wrapLayout;
	public ImageButton btnRemove;
	public LinearLayout mainLayout;
	public TextView txtTen;
	public TextView txtDiaChi;
	public TextView txtSotien;
	public TextView txtGhiChu;
	public ImageButton btnRight;
	public DonHangListActivity activity;
	public DonTraHangListActivity activity2;
	public int id;
	/**
	 * Written by the delete worker thread and read afterwards by uiDeleteCallback. That handler
	 * treats result[0] equal to "1" as success and result[1] as the message to show on failure.
	 */
	public String result[];

	/**
	 * Row for the order list screen. It adds a note line, puts the order date in the title and
	 * appends the status label to the amount line.
	 */
	public DonHangRow(DonHangListActivity activity, MainInfo info, int id, DonhangList donhang) {
		this.activity = activity;
		this.info = info;
		this.id = id;
		this.donhang = donhang;

		// init row
		wrapLayout = new LinearLayout(activity);
		btnRemove = new ImageButton(activity);
		mainLayout = new LinearLayout(activity);
		txtTen = new TextView(activity);
		txtDiaChi = new TextView(activity);
		txtSotien = new TextView(activity);
		txtGhiChu = new TextView(activity);
		btnRight = new ImageButton(activity);

		// start constructing layout
		wrapLayout.addView(btnRemove);
		wrapLayout.addView(mainLayout);
		wrapLayout.addView(btnRight);

		mainLayout.addView(txtTen);
		mainLayout.addView(txtDiaChi);
		mainLayout.addView(txtSotien);
		mainLayout.addView(txtGhiChu);

		// init style
		LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		wrapLayoutParams.setMargins(5, 0, 5, 5);
		wrapLayout.setLayoutParams(wrapLayoutParams);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		wrapLayout.setBackgroundResource(R.drawable.border4);
		wrapLayout.setPadding(5, 5, 5, 5);

		LinearLayout.LayoutParams btnRemoveParams = new LinearLayout.LayoutParams(
				REMOVE_BUTTON_SIZE,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		btnRemove.setLayoutParams(btnRemoveParams);
		btnRemove.setImageResource(R.drawable.trash);
		btnRemove.setBackgroundColor(0x00000000);
		btnRemove.setScaleType(ImageView.ScaleType.CENTER);

		// The text block takes whatever width the two 70-pixel buttons leave. For example, a
		// screenWidth of 720 gives 720 - 70 - 70 = 580.
		LinearLayout.LayoutParams lienLayoutParams = new LinearLayout.LayoutParams(
				(activity.screenWidth - REMOVE_BUTTON_SIZE - RIGHT_BUTTON_SIZE),
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		mainLayout.setLayoutParams(lienLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams btnRightParams = new LinearLayout.LayoutParams(
				RIGHT_BUTTON_SIZE,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		btnRight.setLayoutParams(btnRightParams);
		btnRight.setImageResource(R.drawable.right);
		btnRight.setBackgroundColor(0x00000000);
		btnRight.setScaleType(ImageView.ScaleType.FIT_XY);

		LinearLayout.LayoutParams txtMaParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtTen.setLayoutParams(txtMaParams);
		txtTen.setTextColor(0xff000000);
		txtTen.setTypeface(null, Typeface.BOLD);
		txtTen.setBackgroundColor(0x00000000);

		LinearLayout.LayoutParams txtDiaChiParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtDiaChi.setLayoutParams(txtDiaChiParams);
		txtDiaChi.setTextColor(0xff000000);
		txtDiaChi.setTypeface(null, Typeface.BOLD);
		txtDiaChi.setBackgroundColor(0x00000000);

		LinearLayout.LayoutParams txtSotienParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtSotien.setLayoutParams(txtSotienParams);
		txtSotien.setTextColor(Color.parseColor("#AA0000"));
		txtSotien.setTypeface(null, Typeface.BOLD);
		txtSotien.setBackgroundColor(0x00000000);

		LinearLayout.LayoutParams txtGhiChuParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtGhiChu.setLayoutParams(txtGhiChuParams);
		txtGhiChu.setTextColor(Color.parseColor("#AA0000"));
		txtGhiChu.setTypeface(null, Typeface.BOLD);
		txtGhiChu.setBackgroundColor(0x00000000);

		// set data to the components
		String trangthai = donhang.getTrangthai();
		String dbg = donhang.getDonbogame();

		// A null status is treated as empty, so the equals checks below cannot throw and the row
		// falls into the blank-label case.
		trangthai = (trangthai == null) ? "" : trangthai.trim();

		// Status label rules: "0" shows not closed and "2" shows cancelled. "3" keeps the closed
		// default. "4" shows invoice issued. "1" stays closed unless daxuathoadon is anything
		// other than "0", in which case it also shows invoice issued. Any other code, including
		// empty, gets a blank label.
		String status = "Đã chốt";
		if (trangthai.equals("0")) {
			status = "Chưa chốt";
		} else if (trangthai.equals("1")) {
			if (!donhang.daxuathoadon.equals("0")) {
				status = "Đã xuất HĐTC";
			}

		} else if (trangthai.equals("2")) {
			status = "Đã hủy";
		} else if (trangthai.equals("3")) {
			// keeps the default status

		} else if (trangthai.equals("4")) {
			status = "Đã xuất HĐTC";
		} else {
			status = "";
		}

		// Any dbg value other than "" or "0" replaces the status label. Only the exact value "1"
		// also changes the button further below.
		if (!dbg.equals("") && !dbg.equals("0"))
			status = "Đã Đồng Bộ Game";


		txtTen.setText(donhang.ngaydh + " - " + donhang.getId() + " - " + donhang.getKhachhang());
		txtDiaChi.setText(donhang.getDiaChi());
		// The total must be a numeric string, since it is parsed as a double before being
		// formatted with Model.dfInt. A non-numeric total makes the constructor throw
		// NumberFormatException.
		txtSotien.setText(Model.dfInt.format(Double.parseDouble(donhang.getTonggiatri())) + " đ   --   " + status);
		// null, empty or "anyType{}" notes are shown as N/A
		String ghichu = donhang.ghichu;
		ghichu = (ghichu == null || ghichu.equals("") || ghichu.equals("anyType{}")) ? "N/A" : ghichu;
		txtGhiChu.setText("Ghi chú: " + ghichu);

		// add listeners accordingly
		OnClickListener orderUpdate = new OnClickListener() {
			public void onClick(View arg0) {
				UpdateDonHang();
			}
		};
		OnClickListener orderDisplay = new OnClickListener() {
			public void onClick(View arg0) {
				DisplayDonHang();
			}
		};

		// Only status "0" gets the delete button and the editable view. Codes "1" to "4" open the
		// read-only view and only swap the left icon. Any other code leaves the row and the trash
		// button with no click listener.
		if (trangthai.equals("0")) {
			// order remove
			btnRemove.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					DeleteDonHang();
				}
			});

			// order update
			wrapLayout.setOnClickListener(orderUpdate);

		} else if (trangthai.equals("1")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.key);

		} else if (trangthai.equals("2")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.deleted);

		} else if (trangthai.equals("3")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.xuatkho);
		} else if (trangthai.equals("4")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.xuatkho);
		}

		// This runs after the status branch, so for dbg "1" the no-op listener replaces the delete
		// listener that status "0" attached.
		if (dbg.equals("1")) {
			// game-synced orders cannot be removed
			btnRemove.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
				}
			});
			btnRemove.setImageResource(R.drawable.donbogame);
		}
	}

	/**
	 * Row for the return-order list. It has no note line, no date in the title and no status text,
	 * and its left button is square. Status "4" has no branch here, so such a row gets no tap
	 * handler.
	 */
	public DonHangRow(DonTraHangListActivity activity2, MainInfo info, int id, DonhangList donhang) {
		this.activity2 = activity2;
		this.info = info;
		this.id = id;
		this.donhang = donhang;

		// init row
		wrapLayout = new LinearLayout(activity2);
		btnRemove = new ImageButton(activity2);
		mainLayout = new LinearLayout(activity2);
		txtTen = new TextView(activity2);
		txtDiaChi = new TextView(activity2);
		txtSotien = new TextView(activity2);
		btnRight = new ImageButton(activity2);

		// start constructing layout
		wrapLayout.addView(btnRemove);
		wrapLayout.addView(mainLayout);
		wrapLayout.addView(btnRight);

		mainLayout.addView(txtTen);
		mainLayout.addView(txtDiaChi);
		mainLayout.addView(txtSotien);

		// init style
		LinearLayout.LayoutParams wrapLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		wrapLayoutParams.setMargins(5, 0, 5, 5);
		wrapLayout.setLayoutParams(wrapLayoutParams);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		wrapLayout.setBackgroundResource(R.drawable.border4);
		wrapLayout.setPadding(5, 5, 5, 5);

		// The button is fixed at 70 by 70 here, while the order-list row stretches it to the row
		// height.
		LinearLayout.LayoutParams btnRemoveParams = new LinearLayout.LayoutParams(REMOVE_BUTTON_SIZE, REMOVE_BUTTON_SIZE);
		btnRemove.setLayoutParams(btnRemoveParams);
		btnRemove.setImageResource(R.drawable.trash);
		btnRemove.setBackgroundColor(0x00000000);
		btnRemove.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout.LayoutParams lienLayoutParams = new LinearLayout.LayoutParams(
				(activity2.screenWidth - REMOVE_BUTTON_SIZE - RIGHT_BUTTON_SIZE),
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		mainLayout.setLayoutParams(lienLayoutParams);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams btnRightParams = new LinearLayout.LayoutParams(RIGHT_BUTTON_SIZE, ViewGroup.LayoutParams.MATCH_PARENT);
		btnRight.setLayoutParams(btnRightParams);
		btnRight.setImageResource(R.drawable.right);
		btnRight.setBackgroundColor(0x00000000);
		btnRight.setScaleType(ImageView.ScaleType.FIT_XY);

		LinearLayout.LayoutParams txtMaParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtTen.setLayoutParams(txtMaParams);
		txtTen.setTextColor(0xff000000);
		txtTen.setTypeface(null, Typeface.BOLD);
		txtTen.setBackgroundColor(0x00000000);

		LinearLayout.LayoutParams txtDiaChiParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtDiaChi.setLayoutParams(txtDiaChiParams);
		txtDiaChi.setTextColor(0xff000000);
		txtDiaChi.setTypeface(null, Typeface.BOLD);
		txtDiaChi.setBackgroundColor(0x00000000);

		LinearLayout.LayoutParams txtSotienParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		);
		txtSotien.setLayoutParams(txtSotienParams);
		txtSotien.setTextColor(Color.parseColor("#AA0000"));
		txtSotien.setTypeface(null, Typeface.BOLD);
		txtSotien.setBackgroundColor(0x00000000);

		txtTen.setText(donhang.getId() + " - " + donhang.getKhachhang());
		txtDiaChi.setText(donhang.getDiaChi());
		txtSotien.setText(Model.dfInt.format(Double.parseDouble(donhang.getTonggiatri())) + " đ");

		String trangthai = donhang.getTrangthai();
		// Here the trimmed status code is only used to pick listeners and icons, and is never
		// shown as text.
		String status = (trangthai == null) ? "" : trangthai.trim();

		// add listeners accordingly
		OnClickListener orderUpdate = new OnClickListener() {
			public void onClick(View arg0) {
				UpdateDonHang();
			}
		};
		OnClickListener orderDisplay = new OnClickListener() {
			public void onClick(View arg0) {
				DisplayDonHang();
			}
		};

		if (status.equals("0")) {
			// order remove
			btnRemove.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					DeleteDonHang();
				}
			});

			// order update
			wrapLayout.setOnClickListener(orderUpdate);

		} else if (status.equals("1")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.key);

		} else if (status.equals("2")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.deleted);

		} else if (status.equals("3")) {
			// order display
			wrapLayout.setOnClickListener(orderDisplay);
			btnRemove.setImageResource(R.drawable.xuatkho);
		}
	}

	/**
	 * Any exception from addView is swallowed. A view that already has a parent makes addView
	 * throw IllegalStateException, so attaching the same row twice silently does nothing the
	 * second time.
	 */
	public void attachTo(LinearLayout layout) {
		try {
			layout.addView(wrapLayout);
		} catch (Exception ex) {
		}
	}

	/**
	 * Does not cancel the order right away. It clears the note field, shows the note panel in
	 * place of the middle list and rebinds the shared btnGhichu. Each call replaces that listener,
	 * so the button acts on the row tapped last.
	 */
	private void DeleteDonHang() {
		DonHangListActivity.txtNoiDung.setText("");
		DonHangListActivity.ghichuXoa.setVisibility(View.VISIBLE);

		DonHangListActivity.middleLayout.setVisibility(View.GONE);

		DonHangListActivity.btnGhichu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the "Có" answer reaches _DeleteDonHang. "Không" just closes the dialog and
				// leaves the note panel open.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Thông Báo");
				builder.setMessage("Bạn có chắc chắn muốn hủy đơn hàng không?");
				builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						_DeleteDonHang();
					}
				})
						.setNegativeButton("Không", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
				builder.show();
			}
		});


	}

	/**
	 * Cancels any earlier progress dialog so only one is showing, then runs the cancel call off
	 * the UI thread. Message 0 is posted afterwards whether or not the call set result.
	 */
	private void _DeleteDonHang()
	{
		if (progDialog != null) {
			progDialog.cancel();
		}
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang hủy đơn hàng, vui lòng đợi...", true, true);
		new Thread() {
			public void run() {
				XoaDonHang();
				uiDeleteCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * A Handler created with no Looper argument is bound to the thread that builds the row, so
	 * handleMessage runs there and may touch views. On success it restores the panels and reloads
	 * the list. A failure code restores them and shows result[1]. A null or short result shows a
	 * generic error and leaves the note panel visible.
	 */
	private Handler uiDeleteCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progDialog != null) {
				progDialog.dismiss();
			}
			if (result != null && result.length >= 2) {
				if (result[0].equals("1")) {
					// order deleted successfully
					DonHangListActivity.ghichuXoa.setVisibility(View.GONE);
					DonHangListActivity.middleLayout.setVisibility(View.VISIBLE);

					activity.LoadDonHangList();

				} else {
					// error occurred during the deletion
					DonHangListActivity.ghichuXoa.setVisibility(View.GONE);
					DonHangListActivity.middleLayout.setVisibility(View.VISIBLE);

					ThongBao("Lỗi", result[1]);
				}

			} else {
				ThongBao("Lỗi", "Xảy ra lỗi khi hủy đơn hàng!");
			}
		}
	};

	/**
	 * Online, the typed note is trimmed and stored in donhang.ghichu before HuyDonHang is called.
	 * The offline path does not read the note field.
	 */
	private void XoaDonHang() {
		if (((DonHangListActivity) activity).runOnline) {
			donhang.ghichu = DonHangListActivity.txtNoiDung.getText().toString().trim();
			result = donhang.HuyDonHang(info);
		} else {
			result = donhang.HuyDonHang_Offline(activity, info);
		}
	}


	/**
	 * Editable path for unclosed orders. The progress dialog is shown first so the worker's
	 * callback has something to dismiss.
	 */
	private void UpdateDonHang() {
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...", true, true);
		InitThongTinDonHang();
	}

	private void InitThongTinDonHang() {
		new Thread() {
			public void run() {
				initDonHang();
				uiInit_DhCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Fills the static lists that NhapDonHangActivity reads after it starts. They must be set
	 * before uiInit_DhCallback runs, because that handler checks dh_spList.
	 */
	private void initDonHang() {
		if (((DonHangListActivity) activity).runOnline) {
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2(info, donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH(info, donhang);
		} else {
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2_Offline(activity, info, donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(activity, info, donhang);
		}
	}

	/**
	 * Same loading as initDonHang. It is kept separate for the read-only path and pairs with
	 * uiInit_Dh_DisplayCallback.
	 */
	private void initDonHangDisplay() {
		if (((DonHangListActivity) activity).runOnline) {
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2(info, donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH(info, donhang);
		} else {
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2_Offline(activity, info, donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(activity, info, donhang);
		}
	}

	/**
	 * A non-empty product list counts as a successful load. An empty list shows a message and does
	 * not navigate. The extras mark the order as editable with isNew 1, pass the discount as a
	 * string and add isReliv and iscreated.
	 */
	private Handler uiInit_DhCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progDialog != null) {
				progDialog.dismiss();
			}

			if (NhapDonHangActivity.dh_spList.size() > 0) {
				// switching activity and passing the selected object
				Intent intent = new Intent(activity, NhapDonHangActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("dhId", donhang.getId());
				intent.putExtra("trangthai", donhang.getTrangthai());
				intent.putExtra("khId", donhang.getKhId());
				intent.putExtra("ngaynhap", donhang.getNgayDonHang());
				intent.putExtra("ChietKhau", "" + donhang.getChietKhau());
				intent.putExtra("khTen", donhang.getKhachhang());
				intent.putExtra("nppTen", donhang.nppTen);
				intent.putExtra("xuatkhau", donhang.xuatkhau);
				intent.putExtra("loaiNPP", donhang.loaiNPP);
				intent.putExtra("loaiThanhToan", donhang.loaiThanhToan);
				intent.putExtra("tract", donhang.tract);
				intent.putExtra("ghichu", donhang.ghichu);
				intent.putExtra("isNew", 1);    // order open to update
				intent.putExtra("isApLaiTL", false);
				intent.putExtra("isReliv", donhang.isReliv);
				intent.putExtra("iscreated", "1");

				// These static flags are reset before launch so state left by a previous order
				// screen does not carry over.
				NhapDonHangActivity.apKmF = false;
				NhapDonHangActivity.checkTk = false;

				activity.startActivity(intent);

			} else {
				ThongBao("Thông Báo", "Không thể tạo khới tạo thông tin đơn hàng.\nVui lòng thử lại sau.");
			}
		}
	};

	/**
	 * Read-only path used for statuses "1" to "4". It follows the same dialog, worker thread and
	 * handler order as UpdateDonHang.
	 */
	private void DisplayDonHang() {
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...", true, true);
		InitThongTinDonHangDisplay();
	}

	private void InitThongTinDonHangDisplay() {
		new Thread() {
			public void run() {
				initDonHangDisplay();
				uiInit_Dh_DisplayCallback.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Same check as uiInit_DhCallback. This one sends isNew 2, passes the discount from
	 * getChietKhau_F without turning it into a string, and leaves out isReliv and iscreated.
	 */
	private Handler uiInit_Dh_DisplayCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progDialog != null) {
				progDialog.dismiss();
			}

			if (NhapDonHangActivity.dh_spList.size() > 0) {
				// pass entities into item activity
				Intent intent = new Intent(activity, NhapDonHangActivity.class);
				intent.putExtra("info", info);
				intent.putExtra("dhId", donhang.getId());
				intent.putExtra("khId", donhang.getKhId());
				intent.putExtra("trangthai", donhang.getTrangthai());
				intent.putExtra("ngaynhap", donhang.getNgayDonHang());
				intent.putExtra("ChietKhau", donhang.getChietKhau_F());
				intent.putExtra("khTen", donhang.getKhachhang());
				intent.putExtra("nppTen", donhang.nppTen);
				intent.putExtra("xuatkhau", donhang.xuatkhau);
				intent.putExtra("loaiNPP", donhang.loaiNPP);
				intent.putExtra("loaiThanhToan", donhang.loaiThanhToan);
				intent.putExtra("tract", donhang.tract);
				intent.putExtra("ghichu", donhang.ghichu);
				intent.putExtra("isNew", 2);
				intent.putExtra("isApLaiTL", false);

				NhapDonHangActivity.apKmF = false;
				NhapDonHangActivity.checkTk = false;

				activity.startActivity(intent);

			} else {
				ThongBao("Thông Báo", "Không thể tạo khới tạo thông tin đơn hàng.\nVui lòng thử lại sau.");
			}
		}
	};

	/**
	 * Reverses the order of three dash-separated parts, turning a yyyy-MM-dd string into
	 * dd-MM-yyyy. Strings with any other number of parts come back unchanged.
	 */
	public static String getVNDate(String s) {
		String dateParts[] = s.split("-");
		if (dateParts.length == 3) {
			s = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
		}
		return s;
	}

	/**
	 * Shows a dialog with a single OK button that has no action. Any exception while building or
	 * showing it is logged with the DonHangRow tag instead of being thrown.
	 */
	public void ThongBao(String title, String message) {
		String error_button = "OK";
		try {
			new AlertDialog.Builder(activity)
					.setIcon(0)
					.setTitle(title)
					.setPositiveButton(error_button, null)
					.setMessage(message)
					.create()
					.show();
		} catch (Exception er) {
			Log.d("DonHangRow", er.getMessage());
		}
	}
}
