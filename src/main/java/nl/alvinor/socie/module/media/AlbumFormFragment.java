/*
 * Base sheet for creating or editing an album. onViewCreated wires the layout and asks the
 * subclass for its header text; save trims both fields, refuses an empty title, disables the save
 * button and hands a loader plus the values to the subclass's send. The shared listener marks the
 * media and overview modules and the album's module, page and own id for reloading, shows the
 * subclass's confirmation and dismisses the sheet, or re-enables saving on failure.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MediaAlbum;

/**
 * A sheet with an album's title and summary (NewAlbumFragment, EditAlbumFragment). Saving needs a
 * title; once the server has the album, the page and album are marked for reloading.
 */
abstract class AlbumFormFragment extends BottomSheetDialogFragment {
    private static final String TAG = "AlbumFormFragment";

    private EditText titleEditText;
    private EditText summaryEditText;
    private View saveButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated directly because this is a BottomSheetDialogFragment; the dialog wraps the
        // returned view.
        return inflater.inflate(R.layout.album_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView headerTextView = view.findViewById(R.id.album_edit_title_text);
        titleEditText = view.findViewById(R.id.album_title_edit_text);
        summaryEditText = view.findViewById(R.id.album_summary_edit_text);
        saveButton = view.findViewById(R.id.album_save_button);

        // The subclass picks the header; the layout is the same for new and edited albums.
        headerTextView.setText(getHeaderText());
        view.findViewById(R.id.album_cancel_button).setOnClickListener(v -> dismiss());
        saveButton.setOnClickListener(v -> save());
    }

    @StringRes
    protected abstract int getHeaderText();

    /** Sends the album; the loader answers the saved MediaAlbum to the listener. */
    protected abstract void send(VolleyFeedLoader loader, String title, String summary);

    @StringRes
    protected abstract int getSavedText();

    /**
     * The edit fields are only set in onViewCreated, so this must be called after it.
     */
    protected void setFields(String title, String summary) {
        titleEditText.setText(title);
        summaryEditText.setText(summary);
    }

    private void save() {
        // Trimmed, so a title of spaces only counts as empty and is rejected.
        String title = titleEditText.getText().toString().trim();
        String summary = summaryEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastHelper.showSocieToast(getContext(), R.string.media_album_title_required);
            return;
        }
        // Disabled to stop a second save while the request runs; failure enables it again, and
        // success dismisses the sheet.
        saveButton.setEnabled(false);
        // An empty summary is sent as null, not as an empty string.
        send(new VolleyFeedLoader(new OnAlbumSavedListener(), getContext()), title, TextUtils.isEmpty(summary) ? null : summary);
    }

    private final class OnAlbumSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<MediaAlbum> {
        private OnAlbumSavedListener() {
            // Takes the context at construction, which happens inside save while the fragment is
            // attached.
            super(getContext());
        }

        @Override
        public void onResponse(MediaAlbum album) {
            DataController dataController = DataController.getInstance();
            // Both the media and overview modules are flagged, since either can list this album.
            dataController.setModuleTypeToUpdate("MEDIA");
            dataController.setModuleTypeToUpdate("OVERVIEW");
            // The album's module, page and own id are flagged, so screens showing any of them
            // reload on their next check.
            dataController.setObjectIdToUpdate(album.module_id);
            dataController.setObjectIdToUpdate(album.getPage_id());
            dataController.setObjectIdToUpdate(album.get_id());
            if (getContext() != null) {
                ToastHelper.showSocieToast(getContext(), getSavedText());
            }
            // Allows state loss because the answer can arrive after the host has saved its state,
            // where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Base handling runs first; then saving is possible again.
            super.onRequestFailed(statusCode, errorMessage);
            saveButton.setEnabled(true);
        }
    }
}
