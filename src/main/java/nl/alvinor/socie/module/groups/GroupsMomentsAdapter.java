/*
 * Keeps a list of Moment objects and shows each as a full-width WidgetShareMoment row. setMoments
 * replaces the list and addMoments appends to it; both rebind everything with
 * notifyDataSetChanged.
 */
package nl.alvinor.socie.module.groups;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.module.sharemoment.WidgetShareMoment;

/**
 * Group moments, one WidgetShareMoment row each (view type 1); the groups module's adapter and a
 * group's timeline build on it.
 */
public class GroupsMomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "GroupsMomentsAdapter";
    /**
     * Every position here returns this type; being protected, it is visible to subclasses that add
     * rows of their own.
     */
    protected static final int MOMENT_VIEW_TYPE = 1;

    private final List<Moment> moments = new ArrayList<>();

    public void setMoments(Collection<Moment> newMoments) {
        moments.clear();
        moments.addAll(newMoments);
        notifyDataSetChanged();
    }

    public void addMoments(Collection<Moment> newMoments) {
        moments.addAll(newMoments);
        notifyDataSetChanged();
    }

    public Moment getMoment(int position) {
        // Positions index the list directly, 0 being the first moment.
        return moments.get(position);
    }

    public int getMomentCount() {
        return moments.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder is an empty anonymous subclass because RecyclerView.ViewHolder is abstract;
        // viewType is not consulted.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new WidgetShareMoment(parent.getContext())) {
        };
        // Full width, because the widget is made in code and has no layout params of its own.
        holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WidgetShareMoment) holder.itemView).updateContents(getMoment(position));
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return MOMENT_VIEW_TYPE;
    }
}
