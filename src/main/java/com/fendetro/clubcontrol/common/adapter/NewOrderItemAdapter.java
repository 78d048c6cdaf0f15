/*
 * Edits the items of an order being built. Each row shows the quantity and product name, buttons
 * to decrease, increase or remove the item, and a circular image whose border marks the item as
 * cold or warm. Quantity changes are made on the ItemInOrder itself and shown in the row at once,
 * then reported through NewOrderInterface. Removal is only reported, so the row stays until the
 * owner changes the list and notifies the adapter. Tapping the image toggles the cold flag on the
 * item and recolours the border, and this change is not reported.
 */
package com.fendetro.clubcontrol.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendetro.clubcontrol.R;
import com.fendetro.clubcontrol.common.data.ItemInOrder;
import com.fendetro.clubcontrol.common.fragment.MakeOrderFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class NewOrderItemAdapter extends RecyclerView.Adapter<NewOrderItemAdapter.ViewHolder> {

    /**
     * Kept by reference; this adapter never adds or removes entries itself, it only changes the
     * items it holds.
     */
    private final List<ItemInOrder> itemInOrderList;
    String TAG=NewOrderItemAdapter.class.getSimpleName();
    NewOrderInterface newOrderInterface;
    /**
     * Callbacks made after a row's button is pressed; they pass the item itself rather than its
     * position, so they stay correct while positions shift.
     */
    public interface NewOrderInterface{
        public void decreasedItemQuantity(ItemInOrder item);
        public void increasedItemQuantity(ItemInOrder item);
        public void removeItemFromOrder(ItemInOrder item);
    }

    /**
     * The fragment is stored as the NewOrderInterface, so MakeOrderFragment must implement it for
     * this call to compile.
     */
    public NewOrderItemAdapter(MakeOrderFragment newOrderInterface, List<ItemInOrder> items) {
        itemInOrderList = items;
        this.newOrderInterface = newOrderInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_new_order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = itemInOrderList.get(position);
        // The quantity is converted with String.valueOf, because setText with a plain int would
        // treat it as a string resource ID.
        holder.mQuantityView.setText(String.valueOf(itemInOrderList.get(position).getQuantity()));
        holder.mTitleView.setText(itemInOrderList.get(position).getProduct().getName());

        // The listeners are set again on every bind and read holder.mItem when clicked, so a
        // recycled row never acts on the item it showed before.
        holder.btnDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row acts on its own item, also while earlier rows are removed and it is not
                // yet bound again.
                holder.mItem.decreasetQuantity();
                // Only this row's text is updated, with no notify call. The callback runs after
                // the item already holds the new quantity.
                holder.mQuantityView.setText(String.valueOf(holder.mItem.getQuantity()));
                newOrderInterface.decreasedItemQuantity(holder.mItem);
            }
        });
        holder.btnIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the decrease path: change the item, refresh the row's quantity text,
                // then report to the owner.
                holder.mItem.increamentQuantity();
                holder.mQuantityView.setText(String.valueOf(holder.mItem.getQuantity()));
                newOrderInterface.increasedItemQuantity(holder.mItem);
            }
        });
        holder.btnRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed here; the owner decides what removal does to the list.
                newOrderInterface.removeItemFromOrder(holder.mItem);
            }
        });


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Recycled views keep their previous border colour, so it is set for both states.
        if (itemInOrderList.get(position).isCold()){
            holder.mImgView.setBorderColor(holder.mView.getContext().getResources().getColor(R.color.cold));
        }else {
            holder.mImgView.setBorderColor(holder.mView.getContext().getResources().getColor(R.color.warm));
        }
        holder.mImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own item, which it shows until it is bound again
                if (holder.mItem.isCold()){
                    // The flag is changed on the item, so when the item is bound again it reads
                    // isCold and gets the same border colour.
                    holder.mItem.setCold(false);
                    holder.mImgView.setBorderColor(holder.mView.getContext().getResources().getColor(R.color.warm));
                }else {
                    holder.mItem.setCold(true);
                    holder.mImgView.setBorderColor(holder.mView.getContext().getResources().getColor(R.color.cold));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so entries the owner removes vanish from the
        // count at once.
        return itemInOrderList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mPriceView;
        CircleImageView mImgView;
        ImageButton btnDecrease;
        ImageButton btnIncrease;
        ImageButton btnRemoveItem;
        public final TextView mQuantityView;
        public ItemInOrder mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView=view.findViewById(R.id.title);
            mPriceView=view.findViewById(R.id.price);
            mImgView=view.findViewById(R.id.img);
            btnDecrease=view.findViewById(R.id.decrease_quantity);
            btnIncrease=view.findViewById(R.id.increase_quantity);
            mQuantityView=view.findViewById(R.id.quantity);
            btnRemoveItem=view.findViewById(R.id.remove_item);
        }

        @Override
        public String toString() {
            // Only toString reads mPriceView in this adapter; bind never sets its text.
            return super.toString() + " '" + mPriceView.getText() + "'";
        }
    }
}
