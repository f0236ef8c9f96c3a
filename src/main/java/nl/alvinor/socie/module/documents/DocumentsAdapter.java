/*
 * RecyclerView adapter that renders each Document as a DocumentWidget row. setDocuments replaces
 * the whole list and calls notifyDataSetChanged, so every visible row is bound again. The module's
 * preferences decide whether widgets allow commenting; this is applied once when a holder is
 * created, not on each bind.
 */
package nl.alvinor.socie.module.documents;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.module.overview.DocumentWidget;

public class DocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list: setDocuments copies the caller's elements into it, so later changes
     * to the caller's collection are not seen.
     */
    private final ArrayList<Document> documents = new ArrayList<>();
    private final Module module;

    public DocumentsAdapter(Module module) {
        this.module = module;
    }

    /**
     * An empty collection clears the list; a null collection makes addAll throw.
     */
    public void setDocuments(Collection<Document> documents) {
        this.documents.clear();
        this.documents.addAll(documents);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DocumentWidget view = new DocumentWidget(parent.getContext());
        view.setLayoutParams(layoutParams);

        // When preferences are null, setCanComment is not called and the widget keeps its own
        // default.
        ModulePreferences preferences = module.getPreferences();
        if (preferences != null) {
            view.setCanComment(preferences.canComment());
        }

        return new DocumentWidgetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so the instanceof check always matches holders made by
        // onCreateViewHolder.
        if (holder instanceof DocumentWidgetViewHolder) {
            DocumentWidgetViewHolder viewHolder = (DocumentWidgetViewHolder) holder;

            Document document = documents.get(position);
            viewHolder.view.setDocument(document);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Keeps a typed reference to the widget so that binding can call setDocument without casting
     * itemView.
     */
    private static final class DocumentWidgetViewHolder extends RecyclerView.ViewHolder {

        private final DocumentWidget view;

        private DocumentWidgetViewHolder(DocumentWidget view) {
            super(view);
            this.view = view;
        }
    }
}
