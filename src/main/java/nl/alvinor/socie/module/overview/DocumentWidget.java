/*
 * A vertical row inflated from widget_document. Its content is redrawn by update whenever the
 * document or the comment flag is set, in either order, and update does nothing until a document
 * exists. A click puts the module, page and document ids into a Bundle and navigates to the
 * document screen.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Document;

/**
 * One document as a row: title, date (the last change when there is one) and, where the module
 * takes comments, its comment count. Tapping it opens the document.
 */
public class DocumentWidget extends LinearLayout {
    private static final String TAG = "DocumentWidget";

    private TextView titleTextView;
    private TextView dateTextView;
    private TextView commentsTextView;

    private Document document;
    /**
     * Whether the comment count is shown; false until setCanComment is called.
     */
    private boolean canComment;

    public DocumentWidget(@NonNull Context context) {
        this(context, null);
    }

    public DocumentWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(padding, padding, padding, padding);
        inflate(getContext(), R.layout.widget_document, this);

        titleTextView = findViewById(R.id.document_title_text_view);
        dateTextView = findViewById(R.id.document_date_text_view);
        commentsTextView = findViewById(R.id.document_comments_text_view);

        setOnClickListener(v -> openDocument());
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
        update();
    }

    public void setDocument(Document document) {
        this.document = document;
        update();
    }

    private void update() {
        if (document == null) {
            // setCanComment may be called before setDocument, so there may be nothing to show yet.
            return;
        }
        titleTextView.setText(document.getTitle());
        dateTextView.setText(DateHelper.getSimpleDateFormat(getContext(),
                document.getModified() != null ? document.getModified() : document.getCreated()));

        if (canComment) {
            commentsTextView.setVisibility(View.VISIBLE);
            // One comment takes the singular text; any other count, zero too, the plural.
            if (document.commentCount == 1) {
                commentsTextView.setText(R.string.common_comment_single);
            } else {
                // The count is passed as text, so the string resource's placeholder must accept a
                // string argument; 3 comments fill it with "3".
                commentsTextView.setText(getContext().getString(R.string.common_comments_many, String.valueOf(document.commentCount)));
            }
        } else {
            // GONE rather than INVISIBLE, so the line takes no space when comments are off.
            commentsTextView.setVisibility(View.GONE);
        }
    }

    private void openDocument() {
        if (document == null) {
            // Taps before a document is set are ignored.
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("module_id", document.module_id);
        arguments.putString("page_id", document.page_id);
        arguments.putString("document_id", document.get_id());
        // The destination reads these keys by name, so they must stay in step with it.
        NavigationHelper.navigate(getContext(), R.id.document_fragment, arguments);
    }
}
