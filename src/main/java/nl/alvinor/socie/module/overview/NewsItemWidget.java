/*
 * A horizontal row inflated from widget_news_item. setArticle, setPublishDateHidden and
 * setCanComment each store their value and rerun update, which redraws the row from the current
 * article and does nothing until one is set. setSingleItem only stores its flag; that flag is read
 * at click time and sent with the module, page and article ids to the article screen.
 */
package nl.alvinor.socie.module.overview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.News;

/**
 * One news article as a row: its first image, title, publish date (unless hidden) and, where the
 * module takes comments, its comment count. Tapping it opens the article: alone (singleItem, the
 * default) or among its page's articles.
 */
public class NewsItemWidget extends LinearLayout {
    private static final String TAG = "NewsItemWidget";

    private SimpleDraweeView imageView;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView commentsTextView;

    private News article;
    /**
     * Starts as true, so a widget whose setSingleItem is never called opens the article alone.
     */
    private boolean singleItem = true;
    private boolean publishDateHidden;
    private boolean canComment;

    public NewsItemWidget(@NonNull Context context) {
        this(context, null);
    }

    public NewsItemWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing);
        setPadding(padding, padding, padding, padding);
        inflate(getContext(), R.layout.widget_news_item, this);

        imageView = findViewById(R.id.news_image_view);
        titleTextView = findViewById(R.id.news_title_text_view);
        dateTextView = findViewById(R.id.news_date_text_view);
        commentsTextView = findViewById(R.id.news_comments_text_view);

        setOnClickListener(v -> openArticle());
    }

    /** False when the article opens among the other articles of its page. */
    public void setSingleItem(boolean singleItem) {
        // No redraw is needed here, because the flag only affects navigation in openArticle.
        this.singleItem = singleItem;
    }

    public void setPublishDateHidden(boolean publishDateHidden) {
        this.publishDateHidden = publishDateHidden;
        update();
    }

    public void setCanComment(boolean canComment) {
        this.canComment = canComment;
        update();
    }

    public void setArticle(News article) {
        this.article = article;
        update();
    }

    private void update() {
        if (article == null) {
            // The setters may be called in any order; until an article is set there is nothing to
            // draw.
            return;
        }
        titleTextView.setText(article.title);

        // Hidden dates use GONE, so the row collapses instead of leaving an empty gap.
        dateTextView.setVisibility(publishDateHidden ? View.GONE : View.VISIBLE);
        dateTextView.setText(DateHelper.getSimpleDateFormat(getContext(), article.publishDate));

        // Only the first image is shown, as a thumbnail fetched by its id; when the list is null
        // or empty, the image view is set to GONE.
        if (article.images != null && !article.images.isEmpty()) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageURI(ImageHelper.getThumbImageById(getContext(), article.images.get(0).get_id()));
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (canComment) {
            commentsTextView.setVisibility(View.VISIBLE);
            // One comment gets the singular text; any other count, zero included, goes into the
            // plural text as a string, so 4 comments fill it with "4".
            if (article.commentCount == 1) {
                commentsTextView.setText(R.string.common_comment_single);
            } else {
                commentsTextView.setText(getContext().getString(R.string.common_comments_many, String.valueOf(article.commentCount)));
            }
        } else {
            commentsTextView.setVisibility(View.GONE);
        }
    }

    private void openArticle() {
        if (article == null) {
            // Taps before an article is set are ignored.
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("module_id", article.module_id);
        arguments.putString("page_id", article.page_id);
        arguments.putString("news_id", article.get_id());
        // Read when the row is tapped, so setSingleItem may change it even after the article is
        // set.
        arguments.putBoolean("singleItem", singleItem);
        NavigationHelper.navigate(getContext(), R.id.article_fragment, arguments);
    }
}
