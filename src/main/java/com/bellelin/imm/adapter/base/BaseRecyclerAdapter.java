/*
 * Binds a list of items to rows inflated from one layout and hands each row to the subclass's
 * convert. The list is held by reference. setData swaps it and redraws everything. Edits made
 * through getData are not announced to the RecyclerView.
 */
package com.bellelin.imm.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with one row layout; subclasses fill a row in convert.
 * A row click goes to the listener with the row's position.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final int layoutId;
    private final Context context;
    private List<T> data;
    private OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(int layoutId, Context context) {
        this(layoutId, new ArrayList<T>(), context);
    }

    public BaseRecyclerAdapter(int layoutId, List<T> data, Context context) {
        this.layoutId = layoutId;
        // A null list is replaced by an empty one, so getItemCount and onBindViewHolder never meet
        // null.
        this.data = data != null ? data : new ArrayList<T>();
        this.context = context;
    }

    public abstract void convert(RecyclerViewHolder holder, T item, int position);

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(view);
        // The click handler is set up once for each holder, not at each bind. It reads the
        // listener when the click happens, so a listener set after the rows exist still gets
        // clicks.
        view.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, so it stays right after items
            // move. NO_POSITION, shown while the row is being removed or laid out, is skipped.
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // A position past the list's end throws, so the list must not shrink without a notify
        // call.
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        // Same as setOnItemClickListener.
        setOnItemClickListener(listener);
    }
}
