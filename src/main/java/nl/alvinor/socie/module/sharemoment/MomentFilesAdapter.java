/*
 * Shows a list of MomentFile records as AddMomentFileView chips with their remove button hidden.
 * setDocuments copies the given list into the adapter's own list and redraws every row. Each bind
 * wraps the record at that position in a fresh MomentFileViewModel that has no uri or mime type,
 * the form the view model uses for a file already on the server.
 */
package nl.alvinor.socie.module.sharemoment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.MomentFile;

/**
 * A moment's documents as chips; a tap opens the document (AddMomentFileView without its remove
 * button).
 */
public class MomentFilesAdapter extends RecyclerView.Adapter<MomentFilesAdapter.ViewHolder> {
    private static final String TAG = "MomentFilesAdapter";

    private final List<MomentFile> documents = new ArrayList<>();

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list only
     * show after another call.
     */
    public void setDocuments(List<MomentFile> documents) {
        this.documents.clear();
        this.documents.addAll(documents);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        AddMomentFileView view = new AddMomentFileView(parent.getContext());
        view.findViewById(R.id.remove_button).setVisibility(View.GONE);
        // Wrap-content sizes let each chip take the width of its own label in the horizontal list.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MomentFileViewModel model = new MomentFileViewModel();
        model.momentFile = documents.get(position);
        holder.view.setMomentFile(model);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final AddMomentFileView view;

        private ViewHolder(AddMomentFileView view) {
            super(view);
            this.view = view;
        }
    }
}
