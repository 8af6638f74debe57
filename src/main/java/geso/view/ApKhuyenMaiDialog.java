/*
 * Dialog for reviewing the entries of the static NhapDonHangActivity.ctkmList before an order is
 * saved. The constructor binds the views and buttons, initData renumbers the entries and sets
 * checkDung if any entry has dungsanpham "1", and initCtkm builds one KhuyenMaiRow per entry. When
 * checkDung is set, it also shows a drag-to-reorder, swipe-to-delete RecyclerView and a warning.
 * The adjust button re-requests the list in a background task from a scheme string built from the
 * current order, then rebuilds the rows. The save button validates each row, sets
 * NhapDonHangActivity.apKmF and calls activity.clickLuu. The dangXuLy flag blocks repeated clicks
 * while work is running.
 */
package geso.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import geso.activity.ItemTouchListenner;
import geso.activity.NhapDonHangActivity;
import geso.activity.SimpleItemTouchHelperCallback;
import geso.adapter.CustomAdapterRowKm;
import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.SwipeToDeleteCallback;

import java.util.ArrayList;
import java.util.List;

public class ApKhuyenMaiDialog {

    /**
     * Busy flag. While it is true, the adjust and save buttons are disabled, wrapLayout is hidden,
     * and their click handlers ignore further taps.
     */
    boolean dangXuLy = false;

    /**
     * Dereferences the buttons and wrapLayout, so it works only after the constructor has bound
     * them.
     */
    public void setDangXuLy(boolean dangXuLy) {
        this.dangXuLy = dangXuLy;
        dieuchinhBtn.setEnabled(!dangXuLy);
        saveBtn.setEnabled(!dangXuLy);
        wrapLayout.setVisibility(dangXuLy ? View.GONE : View.VISIBLE);
    }

    public LinearLayout wrapLayout, mainLayout, loadingLayout;
    public RelativeLayout warningLayout;
    public Dialog dialog;
    TextView clickHuy;
    MainInfo info;
    public List<KhuyenMaiRow> rows;
    NhapDonHangActivity activity;
    LinearLayout.LayoutParams kmParam, contentParam, diengiaiParam, btnUpParam, sttParam, sampleSoSuat;
    ViewGroup.LayoutParams spListParam, spParam;
    Button backBtn, dieuchinhBtn, btnUndoAll, saveBtn;
    /**
     * Set by initData when any entry has dungsanpham "1". While it is true, LuuKhuyenMai refuses
     * to save and asks for an adjustment first.
     */
    public boolean checkDung = false;
    RecyclerView RecyclerViewKM = null;
    private CustomAdapterRowKm customAdapter;


    public ApKhuyenMaiDialog(NhapDonHangActivity activity, MainInfo info) {

        this.info = info;
        this.activity = activity;
        dialog = new Dialog(this.activity, R.xml.style);
        dialog.setContentView(R.layout.khuyenmai);
        wrapLayout = (LinearLayout) dialog.findViewById(R.id.wrapLayout);
        mainLayout = (LinearLayout) dialog.findViewById(R.id.mainLayout);
        loadingLayout = (LinearLayout) dialog.findViewById(R.id.loadingLayout);
        warningLayout = (RelativeLayout) dialog.findViewById(R.id.warningLayout);
        clickHuy = (TextView) dialog.findViewById(R.id.clickHuy);
        rows = new ArrayList<>();
        // Layout params are taken once from the sample views in the layout and reused for every
        // row that createANewRow builds.
        kmParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleKhuyenMai).getLayoutParams();
        contentParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleKMHeader).getLayoutParams();
        diengiaiParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleDiengiai).getLayoutParams();
        btnUpParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleBtnUp).getLayoutParams();
        sttParam = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleStt).getLayoutParams();
        sampleSoSuat = (LinearLayout.LayoutParams) dialog.findViewById(R.id.sampleSoSuat).getLayoutParams();
        spListParam = dialog.findViewById(R.id.sampleSpList).getLayoutParams();
        spParam = dialog.findViewById(R.id.sampleSp).getLayoutParams();

        RecyclerViewKM = (RecyclerView) dialog.findViewById(R.id.RecyclerViewKM);

        backBtn = (Button) dialog.findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Leaving also clears the activity's own busy flag so the order screen becomes
                // usable again.
                ApKhuyenMaiDialog.this.activity.setDangXuLy(false);
            }
        });

        dieuchinhBtn = (Button) dialog.findViewById(R.id.btnDieuChinh);
        dieuchinhBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dangXuLy) {
                    setDangXuLy(true);
                    DieuChinhKhuyenMai();
                }
            }
        });

        btnUndoAll = (Button) dialog.findViewById(R.id.btnUndoAll);
        btnUndoAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog and hands control back to the activity's click_apkhuyenmai.
                dialog.dismiss();
                activity.setDangXuLy(false);
                activity.click_apkhuyenmai();

            }
        });

        saveBtn = (Button) dialog.findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dangXuLy) {
                    setDangXuLy(true);
                    LuuKhuyenMai();
                }
            }
        });

        clickHuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setDangXuLy(false);
            }
        });

        // The dialog stays busy while the rows are built. initCtkm clears the flag at its end.
        setDangXuLy(true);
        initData();
        initCtkm();
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    private void initData() {
        checkDung = false;
        // A null list is replaced by an empty one, so initCtkm builds no rows and checkDung stays
        // false.
        if (NhapDonHangActivity.ctkmList == null)
            NhapDonHangActivity.ctkmList = new ArrayList<Ctkhuyenmai>();
        else
            for (int i = 0; i < NhapDonHangActivity.ctkmList.size(); i++) {
                // STT and thutuSort are reset to the list position, so three entries become 0, 1
                // and 2 even after reordering or a reload.
                NhapDonHangActivity.ctkmList.get(i).STT = i;
                NhapDonHangActivity.ctkmList.get(i).thutuSort = i;
                // Once an entry with dungsanpham "1" is found, no further entries are checked, but
                // the loop continues so every entry is still renumbered.
                if (!checkDung) {
                    if (NhapDonHangActivity.ctkmList.get(i).dungsanpham.equals("1"))
                        checkDung = true;
                }
            }
    }

    private void initCtkm() {
        // Clearing both the views and rows stops a rebuild after adjustment from leaving duplicate
        // rows or stale validation targets.
        mainLayout.removeAllViews();
        rows.clear();

        for (int i = 0; i < NhapDonHangActivity.ctkmList.size(); i++)
            createANewRow(NhapDonHangActivity.ctkmList.get(i));
        // The RecyclerView is shown only when entries have dungsanpham "1". Its adapter is given
        // NhapDonHangActivity.ctkmList itself, so its moves and removals act on the list that
        // getKhuyenMai encodes.
        if (checkDung) {


            RecyclerViewKM.setVisibility(View.VISIBLE);
            RecyclerViewKM.setHasFixedSize(true);
            RecyclerViewKM.setLayoutManager(new LinearLayoutManager(dialog.getContext()));

            customAdapter = new CustomAdapterRowKm(NhapDonHangActivity.ctkmList);
            RecyclerViewKM.setAdapter(customAdapter);
            // The view cache is sized to the item count, so every item view can stay cached while
            // the user scrolls.
            RecyclerViewKM.setItemViewCacheSize(NhapDonHangActivity.ctkmList.size());


            addItemTouchCallback(RecyclerViewKM);
            enableSwipeToDeleteAndUndo();

            Log.d("ContentValues", "initCtkm dialog: đungh đk ");
            warningLayout.setVisibility(View.VISIBLE);

        } else {
            warningLayout.setVisibility(View.GONE);
            RecyclerViewKM.setVisibility(View.GONE);
        }
        setDangXuLy(false);

    }

    private void enableSwipeToDeleteAndUndo() {

        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(activity) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The swiped item is removed through the adapter at the position the adapter
                // reports.
                final int position = viewHolder.getAdapterPosition();
                Ctkhuyenmai item = (Ctkhuyenmai) customAdapter.getData().get(position);
                customAdapter.removeItem(position);
            }
        };

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchhelper.attachToRecyclerView(RecyclerViewKM);

    }

    /**
     * Drag reordering is forwarded to the adapter's onMove and swipe. The left and right swipe
     * callbacks do nothing here, because deletion comes from the separate ItemTouchHelper in
     * enableSwipeToDeleteAndUndo.
     */
    private void addItemTouchCallback(RecyclerView rv) {
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(new ItemTouchListenner() {
                    @Override
                    public void onMove(int fromPosition, int toPosition) {
                        customAdapter.onMove(fromPosition, toPosition);
                    }

                    @Override
                    public void onItemRightSwipe(int position) {
                    }

                    @Override
                    public void onItemLeftSwipe(int position) {
                    }

                    @Override
                    public void swipe(int from, int to) {
                        customAdapter.swipe(from, to);
                    }
                });

        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);
    }


    public void DieuChinhKhuyenMai() {
        myAsyncTask task = new myAsyncTask(0);
        task.execute();
    }

    /**
     * Encodes each entry as getScheme()#position#tkmId#sosuatNhap, joined by ";". For example, two
     * entries give "S1#0#T1#2;S2#1#T2#1", so the current order affects the positions sent.
     */
    private void getKhuyenMai() {
        String scheme = "", tempStt;
        for (int i = 0; i < NhapDonHangActivity.ctkmList.size(); i++) {
            tempStt = "" + i;
            if (tempStt.trim().length() <= 0)
                tempStt = "1000";
            scheme = scheme + NhapDonHangActivity.ctkmList.get(i).getScheme() + "#" + tempStt + "#" + NhapDonHangActivity.ctkmList.get(i).tkmId + "#" + NhapDonHangActivity.ctkmList.get(i).sosuatNhap + ";";

        }

        // Drops the trailing ";". An empty list sends no request and leaves ctkmList as it is.
        if (scheme.length() > 0) {
            scheme = scheme.substring(0, scheme.length() - 1);

            DonhangList dh = new DonhangList();
            dh.setid(activity.dhId);
            // Replaces the static list with the recalculated one, using the online service or the
            // offline variant depending on info.runOnline. The offline call does not receive dhId.
            NhapDonHangActivity.ctkmList = info.runOnline ? KhuyenMai.getAllKhuyenMai(info, activity.khId, activity.ngayNhap.getText().toString(), NhapDonHangActivity.dh_spList, "1", scheme, activity.dhId) : KhuyenMai.getAllKhuyenMai_Offline(dialog.getContext(), info, activity.khId, activity.ngayNhap.getText().toString(), NhapDonHangActivity.dh_spList, "1", scheme);

        }
    }

    /**
     * Runs on the UI thread after the background request. A non-empty result is renumbered and
     * rebuilt. An empty one closes this dialog and offers to save the order without entries.
     */
    public void onPostExecute_DieuChinhKhuyenMai() {
        if (NhapDonHangActivity.ctkmList != null && NhapDonHangActivity.ctkmList.size() > 0) {
            initData();
            initCtkm();

        } else {
            setDangXuLy(false);
            // Setting checkDung here keeps LuuKhuyenMai refusing to save if it is reached again on
            // this instance.
            checkDung = true;
            YesNoDialog ys = new YesNoDialog(activity, "Thông báo", "Không có CTKM nào được chọn, bạn muốn lưu đơn hàng ?", "Có", "Không", true);
            ys.btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("KhuyenMaiActivity", "Lưu ko áp!");
                    // Confirming saves with apKmF set, just as a successful save does, but with no
                    // entries applied.
                    NhapDonHangActivity.apKmF = true;
                    activity.setDangXuLy(true);
                    ys.dialog.dismiss();
                    activity.clickLuu();
                }
            });
            ys.dialog.show();
            activity.setDangXuLy(false);
            dialog.dismiss();
        }
    }

    /**
     * Checks run in this order: first the checkDung block, then for each row the total check,
     * updateKhuyenMai, and the selected-product check. The method stops at the first failure, and
     * its messages use 1-based row numbers, so index 0 shows as 1. Rows already updated before a
     * later failure keep their updates.
     */
    public void LuuKhuyenMai() {
        if (checkDung) {
            Model.ThongBao(dialog.getContext(), "Lỗi", "Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !");
            setDangXuLy(false);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (!rows.get(i).checkTongLuong()) {
                if (rows.get(i).batkytrong) {
                    Model.ThongBao(dialog.getContext(), "Lỗi", "Tổng lượng sản phẩm CTKM " + (i + 1) + " vượt quá số lượng cho phép (" + rows.get(i).maxTongLuong + ")");
                } else {
                    Model.ThongBao(dialog.getContext(), "Lỗi", "Vui lòng nhập số tiền ở dòng KM (" + (i + 1) + ") trong khoảng (" + rows.get(i).khuyenmai.tongluong + ")");
                }
                setDangXuLy(false);
                return;
            }
            rows.get(i).updateKhuyenMai();
            if (rows.get(i).batkytrong && rows.get(i).khuyenmai.sanphamSelected.length() == 0) {
                Model.ThongBao(dialog.getContext(), "Lỗi", "Bạn chưa nhập số lượng sản phẩm cho CTKM " + (i + 1));
                setDangXuLy(false);
                return;
            }
        }
        Log.d("KhuyenMaiActivity", "Áp thành công");
        // apKmF is set before clickLuu so the activity sees this step as completed when it saves.
        NhapDonHangActivity.apKmF = true;
        activity.clickLuu();
        dialog.dismiss();
    }

    /**
     * Rows are appended in the list's order, so rows.get(i) corresponds to ctkmList.get(i).
     */
    public void createANewRow(final Ctkhuyenmai khuyenmai) {
        KhuyenMaiRow kmRow = new KhuyenMaiRow(this, khuyenmai);
        kmRow.createRow(kmParam, contentParam, diengiaiParam, btnUpParam, sttParam, spListParam, spParam, sampleSoSuat);
        rows.add(kmRow);
    }


    /**
     * Shows a progress dialog, runs getKhuyenMai off the UI thread, then closes the dialog and
     * rebuilds through onPostExecute_DieuChinhKhuyenMai.
     */
    private class myAsyncTask extends AsyncTask<String, Void, Void> {
        int action = 0;

        public myAsyncTask(int i) {
            action = i;
        }

        protected void onPreExecute() {
            Model.showDialog(dialog.getContext(), "Đang xử lý", "Vui lòng chờ.....", false);
        }

        protected Void doInBackground(String... names) {
            getKhuyenMai();
            return null;
        }

        protected void onPostExecute(final Void unused) {
            Model.closeDialog();
            onPostExecute_DieuChinhKhuyenMai();

        }
    }
}
