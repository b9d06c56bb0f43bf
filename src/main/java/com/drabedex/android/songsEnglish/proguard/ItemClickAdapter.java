package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A list adapter over files, with an optional header row above them and one row layout per view
 * type. Positions given to bindViewHolder, getItem and getItemViewType(int, T) count the files
 * only; the header, when there is one, is row 0.
 */
public abstract class ItemClickAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    /**
     * MIN_VALUE cannot clash with a row layout index, which is always 0 or more.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    protected Context context;
    protected List<T> files;
    private final int[] itemLayouts;
    private View headerView;
    private ItemClickListener<T> itemClickListener;

    public ItemClickAdapter(Context context, List<T> files, int... itemLayouts) {
        this.context = context;
        this.files = files;
        this.itemLayouts = itemLayouts;
    }

    /**
     * Inflates the layout as the list's header row and returns its view.
     */
    public View addHeaderView(int layoutId) {
        // Inflated against a throwaway FrameLayout without attaching, so the layout params are
        // read but the view has no parent when RecyclerView adds it.
        headerView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
        // A header shifts every file down by one row, so the whole list is rebound.
        notifyDataSetChanged();
        return headerView;
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public T getItem(int position) {
        return files.get(position);
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return files.size() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when one was added.
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // With a header, adapter position 3 is file index 2.
        int index = position - headerCount();
        return getItemViewType(index, files.get(index));
    }

    /**
     * The index into the constructor's row layouts for this file.
     */
    public int getItemViewType(int position, T item) {
        // The result must be a valid index into itemLayouts. The default 0 uses the first layout.
        return 0;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new CommonViewHolder(headerView);
        }
        return new CommonViewHolder(LayoutInflater.from(context).inflate(itemLayouts[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        // The header row has nothing to bind.
        if (position >= headerCount()) {
            int index = position - headerCount();
            bindViewHolder(holder, index, files.get(index));
        }
    }

    /**
     * Binds a file's row; this base sends a tap on the row to the item click listener.
     */
    protected void bindViewHolder(CommonViewHolder holder, final int position, final T item) {
        // position and item are captured at bind time, so a tap reports them as of the last bind.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The adapter position counts the header, and dataPosition is the index into
                    // files. With a header, the first file reports 1 and 0.
                    itemClickListener.onItemClick(v, position + headerCount(), position, item);
                }
            }
        });
    }

    public interface ItemClickListener<T> {
        void onItemClick(View view, int position, int dataPosition, T item);
    }
}
