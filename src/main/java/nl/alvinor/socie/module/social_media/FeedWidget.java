/*
 * Displays one Feed's name and url as a padded white vertical row and opens the url outside the
 * app through ActionHelper when tapped. init inflates the layout and sets the click listener once;
 * setFeed only swaps the shown texts and the feed that the listener reads.
 */
package nl.alvinor.socie.module.social_media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.model.Feed;

/**
 * An external (social media) feed: its name and address; tapping it opens the feed outside the
 * app.
 */
public class FeedWidget extends LinearLayout {
    private static final String TAG = "FeedWidget";

    private TextView nameTextView;
    private TextView urlTextView;
    private Feed feed;

    public FeedWidget(Context context) {
        super(context);
        init();
    }

    public FeedWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.color.white);
        inflate(getContext(), R.layout.feed_widget, this);
        nameTextView = findViewById(R.id.feed_name_text);
        urlTextView = findViewById(R.id.feed_url_text);
        // The listener reads the field at tap time, so a tap before setFeed does nothing and a
        // later setFeed changes the target without a new listener.
        setOnClickListener(v -> {
            if (feed != null) {
                ActionHelper.openUrlExternal(getContext(), feed.url);
            }
        });
    }

    public void setFeed(Feed feed) {
        // The feed must be non-null here, as its name and url are read straight away.
        this.feed = feed;
        nameTextView.setText(feed.name);
        urlTextView.setText(feed.url);
    }
}
