/*
 * Shows a list of Ctkhuyenmai items in a RecyclerView, each row with its description, a marker and
 * an editable quantity field, and writes the typed quantity back into the item's sosuatNhap,
 * capped at the item's soxuat. The adapter works directly on the list passed to its constructor.
 * removeItem, restoreItem, onMove and swipe change that list first and then send the matching
 * notify call, so the RecyclerView animates the change. getData returns the same list, so a caller
 * can read the entered quantities after editing.
 */
package geso.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.opv.R;
import geso.model.Ctkhuyenmai;
import geso.model.Model;

import java.util.Collections;
import java.util.List;

public class CustomAdapterRowKm extends RecyclerView.Adapter<CustomAdapterRowKm.ViewHolder> {

    /**
     * Backing list shared with the caller by reference; getItemCount treats a null list as empty.
     */
    private List<Ctkhuyenmai> listdata;

    public CustomAdapterRowKm(List<Ctkhuyenmai> listdata) {
        this.listdata = listdata;
    }

    @Override
    public CustomAdapterRowKm.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listIg = layoutInflater.inflate(R.layout.rowlayout_row_km, parent, false);
        CustomAdapterRowKm.ViewHolder viewHolder = new CustomAdapterRowKm.ViewHolder(listIg);
        return viewHolder;
    }

    /**
     * The list is changed before notifyItemRemoved so the RecyclerView sees the new size when it
     * lays out again; an index outside the list makes List.remove throw.
     */
    public void removeItem(int position) {
        listdata.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Undoes removeItem by inserting the item back at its old position, which restores the
     * original order; a position equal to the size appends.
     */
    public void restoreItem(Ctkhuyenmai item, int position) {
        listdata.add(position, item);
        // notify item added by position
        notifyItemInserted(position);
    }

    public List<Ctkhuyenmai> getData() {
        return listdata;
    }

    @Override
    public void onBindViewHolder(CustomAdapterRowKm.ViewHolder holder, final int position) {

        final Ctkhuyenmai myListData = listdata.get(position);
        holder.textView.setText(listdata.get(position).getDienGiai());

        myListData.getSTT();
        holder.textViewSTT.setText("\u25c9");

        // A recycled holder still carries the previous item's watcher in its tag. Removing it
        // before setText keeps the new row's text from being written into the old item's
        // sosuatNhap.
        Object oldWatcher = holder.EditText_soluong.getTag();
        if (oldWatcher instanceof TextWatcher) {
            holder.EditText_soluong.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        // The field starts at the maximum soxuat. It is set while no watcher is attached, so
        // binding alone never changes sosuatNhap.
        holder.EditText_soluong.setText(listdata.get(position).soxuat);
        // The watcher added here is kept in the view's tag and removed on the next bind, so a
        // recycled holder only carries the watcher for its current item.
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Entered quantity may not exceed the available number of portions
                if (Model.parseDouble(holder.EditText_soluong.getText().toString()) > Model.parseDouble(myListData.soxuat)) {
                    Toast.makeText(holder.EditText_soluong.getContext(), "Ban khong the nhap so suat lon hon (" + myListData.soxuat + ")", Toast.LENGTH_LONG).show();
                    myListData.sosuatNhap = Model.parseInt(myListData.soxuat);
                    holder.EditText_soluong.setText(myListData.soxuat);
                } else {
                    // Values within the limit are stored as typed, so typing 3 gives sosuatNhap 3.
                    myListData.sosuatNhap = Model.parseInt(holder.EditText_soluong.getText().toString());
                }

            }
        };
        // The tag is how the next bind of this holder finds and detaches this watcher.
        holder.EditText_soluong.setTag(watcher);
        holder.EditText_soluong.addTextChangedListener(watcher);


    }


    @Override
    public int getItemCount() {
        if (listdata != null) {
            return listdata.size();
        } else {
            return 0;
        }
    }

    /**
     * Moves one item by swapping it step by step with each neighbour, so the items in between
     * shift by one place. Example: moving from 1 to 3 in [A,B,C,D] swaps 1–2 and then 2–3, giving
     * [A,C,D,B], which matches notifyItemMoved(1, 3).
     */
    public void onMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(listdata, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(listdata, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Removes the swiped item, as removeItem does.
     */
    public void swipe(int position, int direction) {
        removeItem(position);
    }


    void Myswap(int a, int b, List<Ctkhuyenmai> list) {
        Ctkhuyenmai arr = list.get(b);
        list.set(b, list.get(a));
        list.set(a, arr);
    }


    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public EditText EditText_soluong;
        public LinearLayout relativeLayout;
        public TextView textViewSTT;

        public ViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.name);
            this.textViewSTT = (TextView) itemView.findViewById(R.id.textViewSTT);
            this.EditText_soluong = (EditText) itemView.findViewById(R.id.editTextTextSLs);
            relativeLayout = (LinearLayout) itemView.findViewById(R.id.relativeLayout);
        }
    }

}
