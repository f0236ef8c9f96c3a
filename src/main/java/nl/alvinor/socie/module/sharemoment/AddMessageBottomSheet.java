/*
 * Base bottom sheet that subclasses turn into a message editor by supplying setupPostButton and,
 * if they want tagging, calling initTagViews. onViewCreated reads the arguments, binds the views,
 * wires the toolbar, starts the request for the groups the member administers, and then opens
 * either the media picker or the keyboard. Picked media reach images and videosSelected through
 * onActivityResult and addMedia, and updateMedia redraws the media strip from those lists. Each
 * edit sets changesMade, so cancel asks before it discards anything. Subclasses read the protected
 * lists, group and postOnBehalfGroup when they send, and call updateLoadingText to show upload
 * progress.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.module.sharemoment.tags.TagSpan;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * The sheet shared by AddMomentBottomSheet and AddCommentBottomSheet: a toolbar with the post
 * button, a text field in which "@name" tags members, picked photos and videos, the group to post
 * on behalf of, and a loading overlay while uploading and sending. Arguments: "module_id",
 * optional "group" (AppendedGroup) and "hide_keyboard" (open on the media picker instead).
 */
public abstract class AddMessageBottomSheet extends BottomSheetDialogFragment {
    private static final String TAG = "AddMessageBottomSheet";
    /**
     * Upper limit on the number of suggestion rows shown at once.
     */
    private static final int MAX_TAG_SUGGESTIONS = 5;

    protected BottomSheetToolbar toolbar;
    protected EditText writePostText;
    protected View addMediaButton;
    protected View loadingAnimationContainer;

    /** Picked photos (Uri) and photos already on the server (KeyId). */
    protected final List<Object> images = new ArrayList<>();
    /**
     * Picked videos, each held as its bytes together with its MIME type.
     */
    protected final List<MediaHolder> videosSelected = new ArrayList<>();
    /** The groups the member may post on behalf of (those they administer). */
    protected final List<AppendedGroup> commentGroups = new ArrayList<>();

    protected String moduleId;
    /**
     * Taken from the "group" argument; may be null.
     */
    protected AppendedGroup group;
    /** Null posts as the member. */
    protected AppendedGroup postOnBehalfGroup;

    private TextView loadingTextView;
    private View mediaScrollView;
    private ViewGroup mediaViewGroup;
    private View postOnBehalfViewGroup;
    private TextView postOnBehalfTextView;
    private ViewGroup tagSuggestionsViewGroup;
    /**
     * Members offered for tagging, filled by the request in initTagViews; the list is empty until
     * that request answers, so no suggestions appear before then.
     */
    private final List<AppendedMembership> tagCandidates = new ArrayList<>();
    /**
     * Set by madeChanges and never reset in this class; cancel reads it to decide whether to ask
     * for confirmation.
     */
    private boolean changesMade;

    @Override
    public int getTheme() {
        return R.style.Redesign2020_BottomSheetDialogTheme;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Opens fully expanded. Skipping the collapsed state means that dragging down hides the
        // sheet instead of stopping halfway.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setSkipCollapsed(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_message_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");
        group = (AppendedGroup) requireArguments().getSerializable("group");

        toolbar = view.findViewById(R.id.toolbar);
        writePostText = view.findViewById(R.id.write_post_edit_text);
        addMediaButton = view.findViewById(R.id.add_media_button);
        loadingAnimationContainer = view.findViewById(R.id.loading_animation_container);
        loadingTextView = view.findViewById(R.id.loading_text);
        mediaScrollView = view.findViewById(R.id.media_scroll_view);
        mediaViewGroup = view.findViewById(R.id.media_view_group);
        postOnBehalfViewGroup = view.findViewById(R.id.post_on_behalf_view_group);
        postOnBehalfTextView = view.findViewById(R.id.post_on_behalf_text_view);
        tagSuggestionsViewGroup = view.findViewById(R.id.tag_suggestions_view_group);

        toolbar.setTitleText(R.string.moments_new_post);
        toolbar.setRightText(R.string.moments_post);
        toolbar.setLeftOnClickListener(v -> cancel());
        postOnBehalfViewGroup.setOnClickListener(v -> showPostOnBehalfOptions());

        setupPostButton();
        setupAddMediaButton();
        // The group list arrives later. With no groups loaded and no group chosen, the first
        // updatePostOnBehalf hides the selector, and the response shows it again if any admin
        // groups come back.
        loadPostOnBehalfGroups();
        updatePostOnBehalf();

        if (requireArguments().getBoolean("hide_keyboard")) {
            MediaPickerHelper.show(this, true, true);
        } else {
            TextViewHelper.showKeyboard(writePostText);
        }
    }

    /**
     * Sets what the toolbar's right button (post or save) does.
     */
    protected abstract void setupPostButton();

    /**
     * Photos and videos from the gallery or the camera.
     */
    protected void setupAddMediaButton() {
        addMediaButton.setOnClickListener(v -> {
            MediaPickerHelper.show(this, true, true);
            // Counts as a change as soon as the picker opens, even if nothing is picked.
            madeChanges();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored; only successful results reach the picker helper, which
        // hands the chosen Uris to addMedia.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, this::addMedia);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private void addMedia(List<Uri> uris) {
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            String type = requireContext().getContentResolver().getType(uri);
            if (type != null && type.startsWith("video/")) {
                MediaHolder holder = new MediaHolder();
                holder.type = type;
                holder.bytes = FileHelper.getBytes(requireContext(), uri);
                videosSelected.add(holder);
            } else {
                images.add(uri);
            }
        }
        updateMedia();
        madeChanges();
    }

    /**
     * Shows the picked photos and videos, each with a remove button.
     */
    protected void updateMedia() {
        mediaViewGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Object image : new ArrayList<>(images)) {
            View tile = inflater.inflate(R.layout.add_message_media_item, mediaViewGroup, false);
            SimpleDraweeView imageView = tile.findViewById(R.id.media_image_view);
            if (image instanceof Uri) {
                imageView.setImageURI((Uri) image);
            } else if (image instanceof KeyId) {
                imageView.setImageURI(ImageHelper.getThumbImageById(getContext(), ((KeyId) image).get_id()));
            }
            // Each remove button deletes its own item from the list, rebuilds the whole strip
            // through this method and marks a change.
            tile.findViewById(R.id.remove_button).setOnClickListener(v -> {
                images.remove(image);
                updateMedia();
                madeChanges();
            });
            mediaViewGroup.addView(tile);
        }
        for (MediaHolder video : new ArrayList<>(videosSelected)) {
            View tile = inflater.inflate(R.layout.add_message_media_item, mediaViewGroup, false);
            // Videos get no preview, only a play marker on their tile.
            tile.findViewById(R.id.media_play_text_view).setVisibility(View.VISIBLE);
            tile.findViewById(R.id.remove_button).setOnClickListener(v -> {
                videosSelected.remove(video);
                updateMedia();
                madeChanges();
            });
            mediaViewGroup.addView(tile);
        }
        // The strip is hidden when nothing is picked.
        mediaScrollView.setVisibility(mediaViewGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * How many photo and file ids must be collected before the message is sent.
     */
    protected int getTotalUploadCount() {
        // For example, 3 photos and 1 video give 4, the total shown in the upload progress text.
        return images.size() + videosSelected.size();
    }

    /**
     * Marks the message as changed, so cancelling asks first.
     */
    protected void madeChanges() {
        changesMade = true;
    }

    protected void updateLoadingText(List<KeyId> imageIds, List<KeyId> fileIds) {
        // Upload callbacks may come after the sheet has closed, and getString needs an attached
        // fragment.
        if (isAdded()) {
            // Progress is the number of finished ids over the total; 2 images and 1 file uploaded
            // out of 4 reads as 3 of 4.
            loadingTextView.setText(getString(R.string.moments_uploading_count, imageIds.size() + fileIds.size(), getTotalUploadCount()));
        }
    }

    /**
     * Shows whom the message is posted as; hidden when the member administers no group.
     */
    protected void updatePostOnBehalf() {
        // A chosen group keeps the selector visible even if the group list later comes back empty.
        if (commentGroups.isEmpty() && postOnBehalfGroup == null) {
            postOnBehalfViewGroup.setVisibility(View.GONE);
            return;
        }
        postOnBehalfViewGroup.setVisibility(View.VISIBLE);
        if (postOnBehalfGroup != null) {
            postOnBehalfTextView.setText(GroupHelper.getName(getContext(), postOnBehalfGroup));
        } else {
            Membership me = DataController.getInstance().getMeMembership();
            // Without a cached membership of the member's own, the text is cleared.
            postOnBehalfTextView.setText(me != null ? MembershipHelper.getFullName(getContext(), me.appendedMembership) : null);
        }
    }

    private void loadPostOnBehalfGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<MyGroupsResponse>() {
            @Override
            public void onResponse(MyGroupsResponse response) {
                // Cleared first so that a repeated response does not stack duplicate groups; a
                // null response leaves the list empty.
                commentGroups.clear();
                if (response != null && response.adminGroups != null) {
                    for (AppendedGroup adminGroup : response.adminGroups) {
                        commentGroups.add(adminGroup);
                    }
                }
                // The list is filled even after the sheet is gone, but the views are updated only
                // while it is attached.
                if (isAdded()) {
                    updatePostOnBehalf();
                }
            }
        };
        new VolleyFeedLoader(listener, getContext()).getMyGroups();
    }

    private void showPostOnBehalfOptions() {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());
        List<BottomSheetOption> options = new ArrayList<>();

        // The member themselves is added as the first option in every case, and picking it clears
        // the group choice.
        Membership me = DataController.getInstance().getMeMembership();
        BottomSheetOption meOption = new BottomSheetOption();
        meOption.setIcon(requireContext(), R.string.fa_user);
        meOption.setLabel(me != null ? MembershipHelper.getFullName(getContext(), me.appendedMembership) : null);
        meOption.setOnClickListener(v -> {
            bottomSheet.dismiss();
            // Switching back to posting as oneself does not count as a change, unlike picking a
            // group.
            postOnBehalfGroup = null;
            updatePostOnBehalf();
        });
        options.add(meOption);

        for (AppendedGroup commentGroup : commentGroups) {
            BottomSheetOption groupOption = new BottomSheetOption();
            groupOption.setIcon(requireContext(), R.string.fa_users);
            groupOption.setLabel(GroupHelper.getName(getContext(), commentGroup));
            groupOption.setOnClickListener(v -> {
                bottomSheet.dismiss();
                postOnBehalfGroup = commentGroup;
                updatePostOnBehalf();
                madeChanges();
            });
            options.add(groupOption);
        }

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Typing "@" and part of a name lists matching members; picking one puts a tag in its place.
     */
    protected void initTagViews() {
        TextViewHelper.disableStyling(writePostText);
        writePostText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit: broken tags are removed first, so the suggestions that
                // follow are computed from the cleaned text.
                TagHelper.removeBrokenTags(editable);
                madeChanges();
                updateTagSuggestions();
            }
        });

        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>() {
            @Override
            public void onResponse(List<MembersResponse> members) {
                tagCandidates.clear();
                if (members != null) {
                    for (MembersResponse member : members) {
                        if (member.appendedMembership != null) {
                            tagCandidates.add(member.appendedMembership);
                        }
                    }
                }
            }
        };
        new VolleyFeedLoader(listener, getContext()).getMembers();
    }

    private void updateTagSuggestions() {
        tagSuggestionsViewGroup.removeAllViews();
        Editable text = writePostText.getText();
        int end = writePostText.getSelectionEnd();
        int start = getTagQueryStart(text, end);
        if (start >= 0) {
            // The query is the text after the "@" up to the cursor, lowercased; "hi @Jo" with the
            // cursor at the end gives "jo", which matches any full name that contains "jo"
            // anywhere.
            String query = text.subSequence(start + 1, end).toString().toLowerCase();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (AppendedMembership candidate : tagCandidates) {
                // Stops once five rows exist; matches are taken in tagCandidates order, without
                // ranking.
                if (tagSuggestionsViewGroup.getChildCount() >= MAX_TAG_SUGGESTIONS) {
                    break;
                }
                String name = candidate.fullName;
                if (name != null && name.toLowerCase().contains(query)) {
                    TextView row = (TextView) inflater.inflate(R.layout.tag_suggestion_item, tagSuggestionsViewGroup, false);
                    row.setText(name);
                    row.setOnClickListener(v -> {
                        // start and end are captured when the list is built, so the tag replaces
                        // exactly the "@query" that was typed at that moment.
                        TagHelper.insertTag(requireContext(), writePostText.getText(), start, end, candidate);
                        tagSuggestionsViewGroup.removeAllViews();
                        tagSuggestionsViewGroup.setVisibility(View.GONE);
                    });
                    tagSuggestionsViewGroup.addView(row);
                }
            }
        }
        // Hidden when there is no query or nothing matches.
        tagSuggestionsViewGroup.setVisibility(tagSuggestionsViewGroup.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The index of the "@" that starts the word being typed before the cursor, or -1: the "@"
     * must start the text or follow a space or line break, and must not be part of a tag.
     */
    private static int getTagQueryStart(Editable text, int cursor) {
        // A cursor at 0 has nothing before it, and this check also catches the -1 returned when
        // there is no selection; a cursor past the text length would make charAt throw.
        if (cursor <= 0 || cursor > text.length()) {
            return -1;
        }
        // Spaces do not end the scan, so a query may contain them, as a full name does.
        for (int i = cursor - 1; i >= 0; i--) {
            char c = text.charAt(i);
            // The scan stops at a line break, so a query never spans lines.
            if (c == '\n') {
                return -1;
            }
            if (c == '@') {
                boolean atWordStart = i == 0 || Character.isWhitespace(text.charAt(i - 1));
                boolean inTag = text.getSpans(i, i + 1, TagSpan.class).length > 0;
                // Only the nearest "@" counts. In "a@b @c" with the cursor after c, the scan finds
                // the "@" at index 4, which follows a space, so it returns 4. In "a@b" it finds
                // index 1, which follows "a", and returns -1.
                return atWordStart && !inTag ? i : -1;
            }
        }
        return -1;
    }

    private void cancel() {
        // Without changes the sheet closes at once; otherwise a dialog asks, and only its positive
        // button dismisses the sheet.
        if (!changesMade) {
            dismiss();
            return;
        }
        new AlertDialog.Builder(requireContext(), R.style.SocieDialog)
                .setTitle(R.string.moments_discard_title)
                .setPositiveButton(R.string.moments_discard, (dialog, which) -> dismiss())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }
}
