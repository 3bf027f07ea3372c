/*
 * Binds Data's content map to RecyclerView cards: position p shows the entry under key
 * "data"+(p+1), with its picurl image loaded by Picasso and its text. Taps on a card go to the
 * ItemClickListener set by setClickListener, with the card's current position.
 */
package alice.helper.command.voice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Map;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {

    private ItemClickListener mClickListener;
    private LayoutInflater mInflater;
    private Data.mData mData;

    // data is passed into the constructor
    MyRecyclerViewAdapter(Context context, Data.mData mData) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = mData;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The count is the map size, so keys are expected to run data1..dataN without gaps; for
        // three entries positions 0, 1, 2 read data1, data2, data3.
        Picasso.get().load(mData.data.get("data" + (position + 1)).get("picurl")).into(holder.imageButton);
        // Lets long text scroll inside the fixed card.
        holder.textButton.setMovementMethod(new ScrollingMovementMethod());
        holder.textButton.setText(mData.data.get("data" + (position + 1)).get("text"));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.data.size();
    }

    /**
     * id is a 0-based position, turned into the same key onBindViewHolder uses.
     */
    Map<String, String> getItem(int id) {
        return mData.data.get("data" + (id + 1));
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textButton;
        ImageView imageButton;

        ViewHolder(View itemView) {
            super(itemView);
            textButton = itemView.findViewById(R.id.textButton);
            imageButton = itemView.findViewById(R.id.imageButton);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
