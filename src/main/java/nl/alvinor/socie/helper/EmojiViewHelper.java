/*
 * Builds a row of emoji reaction chips for one item inside a supplied LinearLayout and keeps it in
 * step with the server. init stores the target and asks VolleyFeedLoader for the likes, and the
 * loader calls back onLikesResult, which caches the list and rebuilds the row. Tapping a chip
 * calls addEmoji or deleteLike, which dim the row and send a request. Their result callbacks
 * reload the likes, log an analytics event and store the module for an overview update in
 * DataController. Chip counts, active styling and the lookup of the member's own like all come
 * from the cached likes and the current membership held by DataController.
 */
package nl.alvinor.socie.helper;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.AddEmojiView;

public class EmojiViewHelper {

    private LinearLayout view;
    private String module_id;
    private String idKey;
    private String idValue;
    private FragmentActivity activity;
    /**
     * Both init paths overwrite this default; the five-argument init and initDark pass false.
     */
    private boolean isMini = true;
    private boolean isDark;

    /**
     * Cached list from the last onLikesResult. It is null until the first result, so the counting
     * helpers then return zero, an empty list or false.
     */
    private List<Like> likes;

    /**
     * Optional view owned by the caller. When it is set, it is shown only while the row has no
     * emoji chips, and the inline add button is then left out.
     */
    public View externalAddEmojiView;

    /**
     * Number of distinct emoji types shown as chips. In full mode the remaining types collapse
     * into one "+n" chip.
     */
    public int maxEmojiCount = 3;

    public void init(FragmentActivity activity, LinearLayout view, String module_id, String idKey, String idValue) {
        this.init(activity, view, module_id, idKey, idValue, false);
    }

    public void init(FragmentActivity activity, LinearLayout view, String module_id, String idKey, String idValue, boolean isMini) {
        this.activity = activity;
        this.view = view;
        this.module_id = module_id;
        this.idKey = idKey;
        this.idValue = idValue;
        this.isMini = isMini;

        // The row is filled only later, when the loader calls onLikesResult.
        getLikes();
    }

    public void initDark(FragmentActivity activity, LinearLayout view, String module_id, String idKey, String idValue) {
        // Set before init so the first rebuild already uses dark styling. It is never reset, so a
        // reused helper stays dark.
        this.isDark = true;
        this.init(activity, view, module_id, idKey, idValue, false);
    }

    private void getLikes() {
        // A new loader is made per request and gets this helper, so it can call onLikesResult
        // back.
        new VolleyFeedLoader(this, activity).getLikes(module_id, idKey, idValue);
    }

    public void onLikesResult(List<Like> likes) {
        this.likes = likes;

        // Undoes the 0.5 dimming set by addEmoji or deleteLike while a request was pending.
        view.setAlpha(1);

        // Without a current membership the old chips stay in place and nothing is rebuilt.
        if (DataController.getInstance().getMeMembership() == null) return;

        view.removeAllViews();

        int emojiCount = 0;

        // Types come in first-seen order. With maxEmojiCount 3 and five types, three chips are
        // added. On the fourth type the loop adds a "+2" chip in full mode, or nothing in mini
        // mode, and stops.
        for (String emoji : getEmojiTypes()) {
            if (emojiCount < maxEmojiCount) {
                view.addView(getEmojiView(emoji));
                emojiCount++;
            } else {
                if (!this.isMini) {
                    view.addView(getMoreView(getEmojiTypes().size() - maxEmojiCount));
                }
                break;
            }
        }

        if (SocieAuthHandler.getInstance().hasRole("user")) {
            // Mini mode has no "+n" chip, so the ">>" chip leads to the full list instead. It is
            // shown only when at least one chip exists.
            if (emojiCount > 0 && isMini) {
                view.addView(getSeeAllView());
            }

            // Add the inline add button if no external view is set, or if there are emojis already.
            if (externalAddEmojiView == null || emojiCount > 0) {
                AddEmojiView addEmojiView = new AddEmojiView(activity);
                addEmojiView.setEmojiViewHelper(this);

                if (this.isDark) {
                    addEmojiView.enableDarkStyle();
                }

                view.addView(addEmojiView);
            }

            if (externalAddEmojiView != null) {
                if (emojiCount > 0) {
                    // Only show the external view when the inline add button is not shown.
                    externalAddEmojiView.setVisibility(View.GONE);
                } else {
                    externalAddEmojiView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private RelativeLayout getEmojiView(final String emoji) {
        RelativeLayout emojiView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_emoji, null);
        final TextView tvEmoji = emojiView.findViewById(R.id.tvEmoji);

        int emojiCount = getEmojiCount(emoji);

        // The label joins the emoji and its like count through the common_separate_space string.
        tvEmoji.setText(activity.getString(R.string.common_separate_space, emoji, String.valueOf(emojiCount)));

        // Active styling marks an emoji the current member already used. The content description
        // gets the selected label appended for screen readers.
        if (hasAddedEmoji(emoji)) {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji_active);

            if (isDark) {
                tvEmoji.setTextColor(activity.getResources().getColor(R.color.white));
            } else {
                tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiActiveText));
            }

            tvEmoji.setTypeface(tvEmoji.getTypeface(), Typeface.BOLD);

            String selectedText = activity.getString(R.string.common_selected);
            tvEmoji.setContentDescription(activity.getString(R.string.common_separate_space, tvEmoji.getText(), selectedText));
        } else {
            if (isDark) {
                tvEmoji.setBackgroundResource(R.drawable.btn_emoji_dark);
                tvEmoji.setTextColor(Color.parseColor("#BDFFFFFF"));
            } else {
                tvEmoji.setBackgroundResource(R.drawable.btn_emoji);
                tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiText));
            }

            tvEmoji.setTypeface(tvEmoji.getTypeface(), Typeface.NORMAL);

            tvEmoji.setContentDescription(tvEmoji.getText());
        }

        // Only members with the user role get a tap handler. It toggles the reaction: it removes
        // the member's own like for this emoji or adds a new one.
        if (SocieAuthHandler.getInstance().hasRole("user")) {
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasAddedEmoji(emoji)) {
                        // This branch runs only when hasAddedEmoji matched, and
                        // getLikeIdForMembership uses the same matching rule.
                        deleteLike(getLikeIdForMembership(emoji));
                    } else {
                        addEmoji(emoji);
                    }
                }
            });
        }

        return emojiView;
    }

    private RelativeLayout getMoreView(int count) {
        RelativeLayout emojiView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_emoji, null);
        final TextView tvEmoji = emojiView.findViewById(R.id.tvEmoji);
        // count is how many emoji types were left out of the row.
        tvEmoji.setText(activity.getString(R.string.common_prefix_plus, String.valueOf(count)));

        if (isDark) {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji_dark);
            tvEmoji.setTextColor(Color.parseColor("#BDFFFFFF"));
        } else {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji);
            tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiText));
        }

        if (SocieAuthHandler.getInstance().hasRole("user")) {
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("module_id", EmojiViewHelper.this.module_id);
                    args.putString("idKey", EmojiViewHelper.this.idKey);
                    args.putString("idValue", EmojiViewHelper.this.idValue);
                    // The two navigating chips send the same arguments except this flag.
                    args.putBoolean("toPageEmoji", true);

                    NavigationHelper.navigate(EmojiViewHelper.this.activity, R.id.comments_fragment, args);
                }
            });
        }

        return emojiView;
    }

    private RelativeLayout getSeeAllView() {
        RelativeLayout emojiView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.view_emoji, null);
        final TextView tvEmoji = emojiView.findViewById(R.id.tvEmoji);

        tvEmoji.setText(">>");
        tvEmoji.setTypeface(null, Typeface.BOLD);

        if (isDark) {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji_dark);
            tvEmoji.setTextColor(Color.parseColor("#BDFFFFFF"));
        } else {
            tvEmoji.setBackgroundResource(R.drawable.btn_emoji);
            tvEmoji.setTextColor(activity.getResources().getColor(R.color.btnEmojiText));
        }

        // This handler has no role check, but the chip is only added for users with the user role.
        emojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("module_id", EmojiViewHelper.this.module_id);
                args.putString("idKey", EmojiViewHelper.this.idKey);
                args.putString("idValue", EmojiViewHelper.this.idValue);

                NavigationHelper.navigate(EmojiViewHelper.this.activity, R.id.comments_fragment, args);
            }
        });

        return emojiView;
    }

    public void addEmoji(String emoji) {
        // Keeps the same member from sending a second like of an emoji they already used.
        if (!hasAddedEmoji(emoji)) {
            // Dims the row as a pending marker until onLikesResult restores full alpha.
            view.setAlpha(0.5f);

            String idKeyToUse = idKey;

            // Likes on comments are stored under comment_id
            if ("comments".equals(idKey)) {
                idKeyToUse = "comment_id";
            }

            new VolleyFeedLoader(this, activity).setLike(module_id, idKeyToUse, idValue, emoji);
        }
    }

    public void onSetLikeResult() {
        // Reloads the likes instead of patching the cached list, so counts reflect the server
        // after the change.
        getLikes();

        UtilAnalytics.logEvent(activity, "Emoji Added");

        // Stores the module id and the OVERVIEW type in DataController so a later refresh can pick
        // them up.
        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    private void deleteLike(String likeId) {
        view.setAlpha(0.5f);
        // Uses the same pending dimming as addEmoji; onDeleteLikeResult follows through the
        // loader.
        new VolleyFeedLoader(this, activity).deleteLike(likeId);
    }

    public void onDeleteLikeResult() {
        // Same follow-up as onSetLikeResult, with a different analytics event name.
        getLikes();

        UtilAnalytics.logEvent(activity, "Emoji Removed");

        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    private int getEmojiCount(String emoji) {
        int emojiCount = 0;

        if (emoji != null && likes != null) {
            for (Like like : likes) {
                // Counts every like whose emoji matches, ignoring case. A null emoji or no loaded
                // likes gives 0.
                if (like.emoji.equalsIgnoreCase(emoji)) {
                    emojiCount++;
                }
            }
        }

        return emojiCount;
    }

    private ArrayList<String> getEmojiTypes() {
        ArrayList<String> emojiTypes = new ArrayList<>();

        if (likes != null) {
            for (Like like : likes) {
                // Keeps only the first occurrence of each emoji, so the order follows the like
                // list.
                if (!emojiTypes.contains(like.emoji)) {
                    emojiTypes.add(like.emoji);
                }
            }
        }

        return emojiTypes;
    }

    private boolean hasAddedEmoji(String emoji) {
        // Looks for a like that has the current membership id and this emoji; both compare
        // ignoring case.
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (emoji != null && likes != null && meMembership != null) {
            for (Like like : likes) {
                if (like.membership_id.equalsIgnoreCase(meMembership.get_id())) {
                    if (like.emoji.equalsIgnoreCase(emoji)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uses the same matching as hasAddedEmoji but returns that like's id. It returns null when
     * nothing matches or the data is not loaded.
     */
    private String getLikeIdForMembership(String emoji) {
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (emoji != null && likes != null && meMembership != null) {
            for (Like like : likes) {
                if (like.membership_id.equalsIgnoreCase(meMembership.get_id())) {
                    if (like.emoji.equalsIgnoreCase(emoji)) {
                        return like.get_id();
                    }
                }
            }
        }

        return null;
    }
}
