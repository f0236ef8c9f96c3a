/*
 * Renders one moment as a card: an author or group header with avatar, time and admin marker; the
 * body text; media and document attachments; an unread bullet; a "posted in" group line; and a
 * bottom bar with emoji reactions and comments. Callers push data through updateContents, which
 * stores the moment, an optional notification and an optional group in fields and then runs the
 * update steps in a fixed order. The header, body, media and bullet steps dereference the moment
 * without a null check, so a non-null moment is required there. setTextExpanded and
 * setHideBottomBar only set flags that later updates read, so they must be called before
 * updateContents. A long press opens a bottom sheet built from the same stored moment and group.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.DocumentState;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;

public class WidgetShareMoment extends LinearLayout {

    /**
     * Bodies shorter than this many characters, with no files or images, get the large text size
     * in updateBody. For example, 73 characters qualify and 74 do not. The length counted is that
     * of the text returned by TagHelper, not of the raw body.
     */
    private static final int MOMENT_LARGE_TEXT_SIZE_MAXIMUM_LENGTH = 74;
    private final ViewGroup viewIncludeAvatar;
    private final WidgetShareMomentMedia widgetMedia;
    private final MomentFilesAdapter momentFilesAdapter = new MomentFilesAdapter();
    private final RecyclerView momentFilesRecyclerView;
    /**
     * Collapsed line limit, copied once from the body TextView's own max lines the first time a
     * collapsed body is shown. Zero means it has not been captured yet. Later renders reuse the
     * captured value instead of whatever the view holds at that moment.
     */
    private int collapsedMaxLines;
    private boolean isTextExpanded;
    private boolean hideBottomBar;
    /**
     * The moment, notification and group are kept as fields because click listeners and the bottom
     * sheet read them later, so they always act on the most recently bound data.
     */
    private Moment moment;
    private Notification notification;
    private GroupResponse group;

    public WidgetShareMoment(Context context) {
        this(context, null);
    }

    public WidgetShareMoment(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout into this view itself, which must happen before the findViewById
        // lookups below can find its children.
        inflate(context, R.layout.widget_share_moment, this);

        viewIncludeAvatar = findViewById(R.id.view_include_avatar);
        widgetMedia = findViewById(R.id.widget_media);
        momentFilesRecyclerView = findViewById(R.id.moment_files_recycler_view);

        // A long press anywhere on the card opens the bottom sheet; returning true consumes the
        // event, so no click is delivered afterwards.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showBottomSheet();
                return true;
            }
        });

        initMomentFilesRecyclerView();
    }

    /**
     * Sets up a horizontal strip for document attachments. The adapter is a field so that
     * updateMedia can hand it new documents on every bind without rebuilding the list.
     */
    private void initMomentFilesRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        MomentFileDividerDecoration dividerDecoration = new MomentFileDividerDecoration(getContext());
        momentFilesRecyclerView.setLayoutManager(layoutManager);
        momentFilesRecyclerView.setAdapter(momentFilesAdapter);
        momentFilesRecyclerView.addItemDecoration(dividerDecoration);
    }

    /**
     * Used for plain moment lists: with no notification and no group, the admin check and the
     * posted-in fallback have no extra data to draw on.
     */
    public void updateContents(Moment moment) {
        updateContents(moment, null, null);
    }

    /**
     * Fields are assigned before any step runs because the steps, and the listeners they install,
     * read these fields rather than taking parameters.
     */
    public void updateContents(Moment moment, Notification notification, GroupResponse group) {
        this.moment = moment;
        this.notification = notification;
        this.group = group;
        updateHeader();
        updateBody();
        updateBottomBar();
        updateMedia();
        updateNewBullet();
        updatePostedInGroup();
    }

    /**
     * Takes effect on the next updateContents, when updateBody reads it.
     */
    public void setTextExpanded(boolean state) {
        isTextExpanded = state;
    }

    /**
     * Read by updateBottomBar, which runs on each updateContents and on every window-focus gain.
     */
    public void setHideBottomBar(boolean hideBottomBar) {
        this.hideBottomBar = hideBottomBar;
    }

    private void updateHeader() {
        TextView tvMembershipName = findViewById(R.id.text_membership_name);
        // The listener reads the moment field when clicked, not when created, so after a rebind it
        // opens the current moment's group, or its author when the moment has no group.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WidgetShareMoment.this.moment.appendedGroup != null) {
                    GroupHelper.openGroup(getContext(), WidgetShareMoment.this.moment.appendedGroup);
                } else {
                    MembershipHelper.openMembership(getContext(), WidgetShareMoment.this.moment.appendedMembership);
                }
            }
        };
        // Group-authored moments show the group avatar and name. The name is only set when
        // non-empty, so an empty name leaves whatever text the view already holds.
        if (moment.appendedGroup != null) {
            updateAvatar(moment.appendedGroup);
            String name = GroupHelper.getName(getContext(), moment.appendedGroup);
            if (!TextUtils.isEmpty(name)) {
                tvMembershipName.setText(name);
            }
        } else {
            updateAvatar(moment.appendedMembership);
            tvMembershipName.setText(MembershipHelper.getFullName(getContext(), moment.appendedMembership));
        }
        tvMembershipName.setOnClickListener(onClickListener);

        viewIncludeAvatar.setOnClickListener(onClickListener);

        final String simpleDateFormat = DateHelper.getSimpleDateFormat(getContext(), moment.getCreated());
        final TextView tvCreated = findViewById(R.id.text_created);
        final SpannableStringBuilder created = new SpannableStringBuilder();
        Date today = new Date();
        // A moment older than 24 hours (86,400,000 ms) shows its date without the time; a newer
        // one, or one with no creation date, uses the simple format. For example, a moment created
        // 25 hours ago shows only its date.
        if (moment.getCreated() != null && today.getTime() - moment.getCreated().getTime() > 1000 * 60 * 60 * 24) {
            created.append(DateHelper.getDateNoTime(getContext(), moment.getCreated()));
        } else {
            created.append(simpleDateFormat);
        }
        if (moment.getModified() != null) {
            created.append(" · ");
            // TypefaceSpan's constructor taking a Typeface exists only from API 28. On API 28 and
            // later a pen glyph from the icon font is shown; older devices fall back to the
            // localized "edited" word.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String edited = getContext().getString(R.string.fa_pen);
                TypefaceSpan awesomeSolid = new TypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.fontawesome_solid));
                AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small));
                created.append(edited, awesomeSolid, 0); // designate as icon with FA font
                // The size span covers only the last edited.length() characters, which are exactly
                // the glyph just appended.
                created.setSpan(smallSize, created.length() - edited.length(), created.length(), 0); // Span to set text size
            } else {
                created.append(getContext().getString(R.string.common_edited));
            }
        }

        // Moments posted in a group append the author's name. When an edited marker already
        // follows a dot, only a space is added, which gives "time · ✎ by Name" rather than two
        // dots; otherwise the result is "time · by Name".
        if (!TextUtils.isEmpty(moment.group_id)) {
            if (moment.getModified() == null) {
                created.append(" · ");
            } else {
                created.append(" ");
            }
            created.append(getResources().getString(R.string.common_by));
            created.append(" ").append(MembershipHelper.getFullName(getContext(), moment.appendedMembership));
        }

        tvCreated.setText(created);

        View adminIconView = findViewById(R.id.admin_icon_view);

        // The admin icon shows when either the moment itself is flagged or the supplied group
        // reports the author as an admin.
        if (moment.isPostedByGroupAdmin || GroupHelper.isUserAdmin(group, moment.membership_id)) {
            adminIconView.setVisibility(VISIBLE);
        } else {
            adminIconView.setVisibility(GONE);
        }

    }

    /**
     * Both avatar containers are hidden first, and the shared helper then shows only the one
     * passed to it, so a card rebound from a group moment to a member moment never shows both.
     */
    private void updateAvatar(AppendedMembership appendedMembership) {
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), appendedMembership, true);
        ViewGroup viewIncludeAvatarGroup = findViewById(R.id.view_include_avatar_group);
        viewIncludeAvatar.setVisibility(GONE);
        viewIncludeAvatarGroup.setVisibility(GONE);
        updateAvatar(avatarUrl, MembershipHelper.getAvatarLetters(appendedMembership), viewIncludeAvatar);
    }

    private void updateAvatar(AppendedGroup appendedGroup) {
        String avatarUrl = GroupHelper.getAvatarUrl(getContext(), appendedGroup, true);
        ViewGroup viewIncludeAvatarGroup = findViewById(R.id.view_include_avatar_group);
        viewIncludeAvatar.setVisibility(GONE);
        viewIncludeAvatarGroup.setVisibility(GONE);
        updateAvatar(avatarUrl, GroupHelper.getAvatarLetters(appendedGroup), viewIncludeAvatarGroup);
    }

    /**
     * The letters are set on every call, so they are present when the URL is null and the image
     * view is hidden.
     */
    private void updateAvatar(String avatarUrl, String avatarLetters, ViewGroup viewGroup) {

        final SimpleDraweeView imgAvatar = viewGroup.findViewById(R.id.imgAvatar);
        final TextView tvAvatar = viewGroup.findViewById(R.id.tvAvatar);
        viewGroup.setVisibility(VISIBLE);

        if (avatarUrl != null) {
            imgAvatar.setImageURI(avatarUrl);
            imgAvatar.setVisibility(VISIBLE);
        } else {
            imgAvatar.setVisibility(GONE);
        }
        tvAvatar.setText(avatarLetters);
    }

    private void updateBody() {
        String body = moment.body;
        TextView tvBody = findViewById(R.id.text_body);
        if (!TextUtils.isEmpty(body)) {
            tvBody.setVisibility(VISIBLE);

            CharSequence text = TagHelper.getTextWithTagSpans(getContext(), body, moment.mentionedMemberships);
            // In expanded mode the line limit is lifted entirely; in collapsed mode TextViewHelper
            // gets the full text together with the captured limit.
            if (isTextExpanded) {
                tvBody.setMaxLines(Integer.MAX_VALUE);
                tvBody.setText(text);
            } else {
                if (collapsedMaxLines == 0) {
                    collapsedMaxLines = tvBody.getMaxLines();
                }
                TextViewHelper.setShowMoreText(tvBody, text, collapsedMaxLines);
            }

            // LinkMovementMethod is what lets clickable spans in the text react to taps.
            tvBody.setMovementMethod(LinkMovementMethod.getInstance());
            // The size is only changed from API 23 onward; older devices keep the size set in the
            // layout. Both branches set a size explicitly, so a rebound card never keeps the large
            // size from its previous moment. For example, 40 characters with no attachments use
            // the large size, while 40 characters with one image use the normal size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int attachmentsCount = 0;
                if (moment.files != null) {
                    attachmentsCount += moment.files.size();
                }
                if (moment.images != null) {
                    attachmentsCount += moment.images.size();
                }
                if (text.length() < MOMENT_LARGE_TEXT_SIZE_MAXIMUM_LENGTH && attachmentsCount == 0) {
                    tvBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
                } else {
                    tvBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size));
                }
            }
        } else {
            tvBody.setVisibility(GONE);
        }
    }

    /**
     * hideBottomBar takes priority; otherwise the bar is hidden only when the moment's posted-in
     * group is archived.
     */
    private void updateBottomBar() {
        ViewGroup bottomBar = findViewById(R.id.llBottomBarComments);
        if (hideBottomBar) {
            bottomBar.setVisibility(GONE);
        } else {
            if (moment == null || moment.postedInAppendedGroup == null || moment.postedInAppendedGroup.state != DocumentState.ARCHIVED) {
                bottomBar.setVisibility(VISIBLE);
            } else {
                bottomBar.setVisibility(GONE);
            }
        }

        EmojiViewHelper emojiViewHelper = new EmojiViewHelper();
        LinearLayout llEmojiWidget = findViewById(R.id.llEmojiWidget);
        Context context = getContext();
        // Unwraps nested ContextWrappers until a FragmentActivity is reached. The loop stops early
        // if a base context returns itself, which prevents it from spinning forever. If no
        // FragmentActivity is found, the emoji widget is left uninitialized.
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext == context) {
                break;
            }
            context = baseContext;
        }
        if (context instanceof FragmentActivity) {
            if (moment != null) {
                // Reactions are keyed by module id, the "moments" key and the moment id, which are
                // the same values onCommentsButtonClick passes to the comments screen.
                emojiViewHelper.init((FragmentActivity) context, llEmojiWidget, moment.module_id, "moments", moment.get_id());
            }
        }
        TextView tvComments = findViewById(R.id.tvComments);
        if (moment != null) {
            // The singular string is used only for exactly one comment; any other count, including
            // zero, goes through the plural format string.
            if (moment.commentCount == 1) {
                tvComments.setText(R.string.common_comment_single);
            } else {
                tvComments.setText(context.getString(R.string.common_comments_many, String.valueOf(moment.commentCount)));
            }
        }
        // The listener is reinstalled on every call, including calls from onWindowFocusChanged; it
        // reads the moment field when clicked.
        tvComments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommentsButtonClick();
            }
        });
    }

    /**
     * The group passed to the comments screen prefers the explicitly supplied group over the
     * moment's posted-in group. When neither exists, no "group" entry is added.
     */
    private void onCommentsButtonClick() {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moment.module_id);
        bundle.putString("idKey", "moments");
        bundle.putString("idValue", moment.get_id());
        if (group != null) {
            bundle.putSerializable("group", group.appendedGroup);
        } else if (moment.postedInAppendedGroup != null) {
            bundle.putSerializable("group", moment.postedInAppendedGroup);
        }
        NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
    }

    /**
     * Files are split by type: "DOCUMENT" entries, matched case-insensitively, go to the document
     * strip, and every other file joins the images in the media widget. For example, one document
     * plus one image shows the image in the media widget and the document in the strip.
     */
    private void updateMedia() {
        List<MomentFile> files = new ArrayList<>();
        List<MomentFile> documents = new ArrayList<>();
        if (moment.files != null) {
            for (MomentFile momentFile : moment.files) {
                if ("DOCUMENT".equalsIgnoreCase(momentFile.type)) {
                    documents.add(momentFile);
                } else {
                    files.add(momentFile);
                }
            }
        }

        // A null image list counts as zero, so a moment that has only non-document files still
        // shows the media widget.
        if ((moment.images != null ? moment.images.size() : 0) + files.size() > 0) {
            widgetMedia.updateMedia(moment.images, files);
            widgetMedia.setVisibility(VISIBLE);
        } else {
            widgetMedia.setVisibility(GONE);
        }

        // The adapter only receives documents when some exist; otherwise the strip is hidden and
        // keeps its previous contents.
        if (documents.isEmpty()) {
            momentFilesRecyclerView.setVisibility(GONE);
        } else {
            momentFilesRecyclerView.setVisibility(VISIBLE);
            momentFilesAdapter.setDocuments(documents);
        }
    }

    private void showBottomSheet() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        WidgetShareMomentBottomSheet sheet;
        if (group != null) {
            sheet = new WidgetShareMomentBottomSheet(context, moment, group.appendedGroup);
        } else {
            sheet = new WidgetShareMomentBottomSheet(context, moment);
        }
        WidgetShareMomentBottomSheet.OnCloseListener onCloseListener = new WidgetShareMomentBottomSheet.OnCloseListener() {
            @Override
            public void onClose() {
                setBackgroundColor(Color.TRANSPARENT);
            }
        };

        // While the sheet is open the card is tinted gray, and the close listener resets it to
        // transparent.
        sheet.show();
        setBackgroundColor(getResources().getColor(R.color.btnSecondaryGray));
        sheet.setOnCloseListener(onCloseListener);
    }

    /**
     * isNewContent is checked before this moment's id is added to the viewed content, so the
     * bullet reflects the state from before this render. INVISIBLE, unlike GONE, keeps the
     * bullet's space, so the header does not shift.
     */
    private void updateNewBullet() {
        TextView tvNewBullet = findViewById(R.id.text_new_bullet);
        Date created = moment.getCreated();
        String idValue = moment.get_id();
        if (DataController.getInstance().isNewContent(created, idValue)) {
            tvNewBullet.setVisibility(VISIBLE);
        } else {
            tvNewBullet.setVisibility(INVISIBLE);
        }
        DataController.getInstance().addToViewedContent(idValue);
    }

    /**
     * Each time the window regains focus, the bottom bar is rebuilt from the stored moment, so any
     * changes to that object since the last bind become visible.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            updateBottomBar();
        }
    }

    /**
     * Builds "Posted in" in the secondary text color, followed by a space and the group name in a
     * medium sans-serif typeface, and makes the line open the group when tapped.
     */
    private void updatePostedInGroup() {
        @Nullable AppendedGroup group = getPostedInGroup();
        TextView postedInView = findViewById(R.id.posted_in_text_view);
        if (group != null) {
            int txtSecondaryColor = getResources().getColor(R.color.txtSecondary);

            String postedIn = getContext().getString(R.string.common_posted_in);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(txtSecondaryColor);
            SpannableString spannableString = new SpannableString(postedIn);
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), 0);

            TypefaceSpan typefaceSpan = new TypefaceSpan("sans-serif-medium");
            SpannableString spannableGroupName = new SpannableString(GroupHelper.getName(getContext(), group));
            spannableGroupName.setSpan(typefaceSpan, 0, spannableGroupName.length(), 0);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
            spannableStringBuilder.append(" ").append(spannableGroupName);

            postedInView.setOnClickListener(new OnPostedInClickListener());
            postedInView.setText(spannableStringBuilder);
            postedInView.setVisibility(VISIBLE);
        } else {
            postedInView.setVisibility(GONE);
        }
    }

    /**
     * The moment's own posted-in group comes first; the notification's referenced object is used
     * only when the moment has none or is null.
     */
    private @Nullable AppendedGroup getPostedInGroup() {
        AppendedGroup postedInAppendedGroup = null;
        if (moment != null) {
            postedInAppendedGroup = moment.postedInAppendedGroup;
        }
        if (postedInAppendedGroup == null) {
            if (notification != null && notification.objectReference != null) {
                postedInAppendedGroup = notification.objectReference.postedInAppendedGroup;
            }
        }
        return postedInAppendedGroup;
    }

    /**
     * The group is looked up again on each click instead of being captured at bind time, so the
     * tap always follows the current moment and notification.
     */
    private class OnPostedInClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppendedGroup postedInGroup = getPostedInGroup();
            if (postedInGroup != null) {
                GroupHelper.openGroup(getContext(), postedInGroup);
            }
        }

    }

}
