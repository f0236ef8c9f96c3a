/*
 * Shows one attached document as a row with its extension, its title and a remove button that
 * calls onRemoveListener. A click opens the file: a file already on the server opens directly when
 * its fileType is known, and otherwise its record is fetched by id first. A local file is handed
 * to another app with read access to its Uri.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ToastHelper;

public class AddMomentFileView extends FrameLayout implements View.OnClickListener {

    private final TextView extensionTextView;
    private final TextView titleTextView;
    /**
     * Set by the owning sheet; the remove button does nothing while this is null.
     */
    public OnRemoveListener onRemoveListener;
    private MomentFileViewModel momentFile;

    public AddMomentFileView(Context context) {
        super(context);
        inflate(context, R.layout.add_moment_file_view, this);
        setOnClickListener(this);

        this.extensionTextView = findViewById(R.id.extension_text_view);
        this.titleTextView = findViewById(R.id.title_text_view);
        TextView removeButton = findViewById(R.id.remove_button);
        removeButton.setOnClickListener(new OnRemoveClickListener());
    }

    @Override
    public void onClick(View v) {
        // onClick reads momentFile, so setMomentFile must run before the view can be clicked. An
        // id means the file is already on the server.
        if (momentFile.momentFile.get_id() != null) {
            if (momentFile.momentFile.fileType != null) {
                FileHelper.openFile(getContext(), momentFile.momentFile);
            } else {
                // Without a fileType, the file record is fetched by id, and OnFileLoadedListener
                // handles what follows.
                OnFileLoadedListener listener = new OnFileLoadedListener(getContext(), momentFile.momentFile);
                VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                loader.getFile(momentFile.momentFile.get_id());
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The grant lets the receiving app read the content Uri returned by the picker.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(momentFile.uri, momentFile.mimeType);
            // Without an app that opens the type, a toast says so.
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastHelper.showSocieToast(getContext(), R.string.common_dialog_no_app_title);
            }
        }
    }

    public void setMomentFile(MomentFileViewModel momentFileViewModel) {
        this.momentFile = momentFileViewModel;
        updateView();
    }

    private void updateView() {
        // Shows the extension that addMomentFileUri derived, or the one the server record holds.
        extensionTextView.setText(momentFile.momentFile.extension);
        titleTextView.setText(momentFile.momentFile.title);
    }

    public interface OnRemoveListener {
        void remove();
    }

    private class OnRemoveClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (onRemoveListener != null) {
                onRemoveListener.remove();
            }
        }
    }
}
