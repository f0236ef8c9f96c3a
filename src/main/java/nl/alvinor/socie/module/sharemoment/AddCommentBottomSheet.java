/*
 * Runs a bottom sheet for posting a new comment, or editing an existing one, on a target named by
 * an id key and id value taken from the fragment arguments. When an edit comment id is given, the
 * comment is loaded first, and its text, mentions, images and group fill the form. Saving uploads
 * any newly picked image Uris on background threads, collects server ids into a list, and calls
 * saveComment(List) after each id. Only the call that completes the list sends the post or patch.
 * On success the sheet follows the target and flags the related object ids and module types in
 * DataController for refresh. Then it dismisses itself.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.overview.NewsItemWidget;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * idKey chooses which target field of the post input is filled, and idValue is that target's id.
 * editableComment stays null until the edited comment has loaded, and it decides whether saving
 * edits or adds.
 */
public class AddCommentBottomSheet extends AddMessageBottomSheet {

    private String idKey;
    private String idValue;

    private String editCommentId;
    private Comment editableComment;

    /**
     * Without an edit comment id the argument is absent, so onViewCreated reads null and the sheet
     * adds a new comment.
     */
    private static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("id_key", idKey);
        args.putString("id_value", idValue);

        AddCommentBottomSheet fragment = new AddCommentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    private static AddCommentBottomSheet newInstance(String moduleId, String idKey, String idValue, String editCommentId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("id_key", idKey);
        args.putString("id_value", idValue);
        args.putString("edit_comment_id", editCommentId);

        AddCommentBottomSheet fragment = new AddCommentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddCommentBottomSheet newInstanceGroupsModule(String moduleId, String idKey, String idValue, Serializable group) {
        AddCommentBottomSheet bottomSheet = newInstance(moduleId, idKey, idValue);
        // requireArguments returns the bundle that newInstance has just set, so the group is
        // stored under "group" next to the other arguments.
        bottomSheet.requireArguments().putSerializable("group", group);
        return bottomSheet;
    }

    public static AddCommentBottomSheet newInstanceGroupsModule(String moduleId, String idKey, String idValue, String editCommentId, Serializable group) {
        AddCommentBottomSheet bottomSheet = newInstance(moduleId, idKey, idValue, editCommentId);
        bottomSheet.requireArguments().putSerializable("group", group);
        return bottomSheet;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        idKey = requireArguments().getString("id_key");
        idValue = requireArguments().getString("id_value");
        // Arguments are read here rather than when the sheet is created, so every view creation
        // restores them from the bundle.
        editCommentId = requireArguments().getString("edit_comment_id");

        toolbar.setTitleText(R.string.common_comment);

        initContentView();
        initTagViews();

        if (editCommentId != null) {
            loadEditableComment();
        }
    }

    @Override
    protected void setupPostButton() {
        toolbar.setRightOnClickListener(v -> {
            // A post needs some text, a picked image or a selected video. A comment being edited
            // passes this check once its loaded images are in the list.
            if (writePostText.getText().length() == 0 && images.isEmpty() && videosSelected.isEmpty()) {
                ToastHelper.showSocieToast(getContext(), getString(R.string.common_post_invalid_input));
            } else {
                saveComment();
            }
        });
    }

    @Override
    protected void setupAddMediaButton() {
        addMediaButton.setOnClickListener(v -> {
            MediaPickerHelper.show(AddCommentBottomSheet.this);
            // The sheet counts as changed as soon as the picker opens, whatever is picked.
            madeChanges();
        });
    }

    private void initContentView() {
        // The key is compared without regard to case, and the article preview appears only when
        // DataController already holds that article.
        if ("news".equalsIgnoreCase(idKey)) {
            News article = DataController.getInstance().getArticle(idValue);
            if (article != null) {
                NewsItemWidget newsItemWidget = new NewsItemWidget(requireContext());
                newsItemWidget.setArticle(article);
                ViewGroup contentViewGroup = requireView().findViewById(R.id.content_view_group);
                contentViewGroup.addView(newsItemWidget);
                contentViewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadEditableComment() {
        // The loading overlay covers the form until updateEditableComment hides it after a
        // successful load.
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        VolleyFeedLoader.SocieVolleyFeedListener<Comment> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Comment>(getContext()) {
            @Override
            public void onResponse(Comment response) {
                editableComment = response;
                updateEditableComment();
            }
        };
        new VolleyFeedLoader(listener, getContext()).getComment(moduleId, idKey, idValue, editCommentId);
    }

    private void updateEditableComment() {
        toolbar.setTitleText(R.string.moments_edit_post);
        toolbar.setRightText(R.string.common_save);
        updatePostOnBehalf();
        // Stored mention placeholders in the body are turned back into tag spans using the
        // comment's mentioned memberships, so editing keeps them as tags.
        writePostText.setText(TagHelper.getEditableTextWithTagSpans(getContext(), editableComment.body, editableComment.mentionedMemberships));
        if (editableComment.images != null) {
            // The loaded images are appended, not substituted, so they are saved again together
            // with any new picks.
            images.addAll(editableComment.images);
        }
        updateMedia();
        loadingAnimationContainer.setVisibility(View.GONE);
    }

    private void saveComment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        // With no images the comment goes out at once with an empty id list, which matches the
        // image count of 0.
        if (images.isEmpty()) {
            saveComment(Collections.emptyList());
        } else {
            // The ids fill in the order uploads finish, not the order of the images.
            List<KeyId> imageIds = new ArrayList<>();
            for (Object image : images) {
                if (image instanceof Uri) {
                    Uri imageUri = (Uri) image;
                    VolleyFeedLoader.SocieVolleyFeedListener<String> listener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                        @Override
                        public void onResponse(String response) {
                            KeyId keyId = new KeyId();
                            JsonObject body = JsonParser.parseString(response).getAsJsonObject();
                            // The upload response is parsed as a JSON object, and its _id becomes
                            // the image reference sent with the comment.
                            keyId.set_id(body.get("_id").getAsString());
                            imageIds.add(keyId);
                            updateLoadingText(imageIds, Collections.emptyList());
                            // Every finished upload tries to save. Only the call whose list has
                            // grown to the image count sends anything.
                            saveComment(imageIds);
                        }

                        @Override
                        public void onRequestFailed(int status, ErrorMessage errorMessage) {
                            super.onRequestFailed(status, errorMessage);
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    };
                    // An upload starts only while the fragment has a context.
                    if (getContext() != null) {
                        String fileNameComplete = FileHelper.getFileName(getContext(), imageUri);
                        // The text after the last dot is the file type. A name without a dot has
                        // lastIndexOf return -1, so the whole name is used.
                        String fileType = fileNameComplete.substring(fileNameComplete.lastIndexOf('.') + 1);
                        FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
                            @Override
                            public void onBytes(byte... bytes) {
                                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
                                volleyFeedLoader.uploadPhoto(bytes, "moments", fileType, null);
                            }

                            @Override
                            public void onFail() {
                                // onFail runs on the conversion thread, so the toast and the
                                // overlay go to the UI thread.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(() -> {
                                        ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                                        loadingAnimationContainer.setVisibility(View.GONE);
                                    });
                                }
                            }
                        };
                        // Turning the image Uri into bytes runs on its own thread, one thread per
                        // picked image. onBytes then starts the upload from that thread.
                        Thread processThread = new Thread(new FileHelper.BitmapUriToBytesRunnable(getContext(), imageUri, onBytesListener));
                        processThread.start();
                    }
                } else if (image instanceof KeyId) {
                    // Ids already on the server need no upload. For example, with [KeyId A, Uri B]
                    // this call has 1 of 2 ids and sends nothing, and B's upload response
                    // completes the list.
                    imageIds.add((KeyId) image);
                    saveComment(imageIds);
                }
            }

            // Runs once after the loop with the ids collected so far. Each upload response runs it
            // again with the larger list.
            updateLoadingText(imageIds, Collections.emptyList());
        }
    }

    private void saveComment(List<KeyId> imageIds) {
        // Whether the sheet edits or adds depends on the loaded comment, not on the edit id
        // argument, so a save before the load finishes adds a new comment.
        if (editableComment != null) {
            editComment(imageIds);
        } else {
            addComment(imageIds);
        }
    }

    private void addComment(List<KeyId> imageIds) {
        // This size check is what holds back every partial call from saveComment(List) until the
        // last image id has arrived.
        if (imageIds.size() == images.size()) {
            VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> listener = new VolleyFeedLoader.SocieVolleyFeedListener<ObjectId>(getContext()) {
                @Override
                public void onResponse(ObjectId response) {
                    UtilAnalytics.logEvent(getContext(), "Comment Added");
                    subscribeComment();
                    reloadComment();
                    dismiss();
                    ToastHelper.showSocieToast(getContext(), getString(R.string.moments_comment_added), getString(R.string.fa_check));
                    // Both the target and the module are flagged for refresh, along with the
                    // OVERVIEW and GROUPS module types. The group from the arguments is flagged
                    // too when present.
                    DataController.getInstance().setObjectIdToUpdate(idValue);
                    DataController.getInstance().setObjectIdToUpdate(moduleId);
                    DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                    DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                    if (group != null) {
                        DataController.getInstance().setObjectIdToUpdate(group._id);
                        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                    }
                }

                @Override
                public void onRequestFailed(int status, ErrorMessage errorMessage) {
                    super.onRequestFailed(status, errorMessage);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            Membership me = DataController.getInstance().getMeMembership();
            // Without the user's own membership no request is sent, and the overlay stays visible.
            if (me != null) {
                CommentPostInput commentPostInput = new CommentPostInput();
                commentPostInput.body = writePostText.getText().toString();
                commentPostInput.images = imageIds.toArray(new KeyId[0]);
                if (postOnBehalfGroup != null) {
                    commentPostInput.group_id = postOnBehalfGroup._id;
                }

                if (idKey != null) {
                    // A string switch is case-sensitive, unlike the news check in initContentView.
                    // The "photos" key and any unknown key both fill photo_id, and a null key
                    // fills no target field.
                    switch (idKey) {
                        case "birthdays":
                            commentPostInput.congratulatedMembership_id = idValue;
                            break;
                        case "moments":
                            commentPostInput.moment_id = idValue;
                            break;
                        case "news":
                            commentPostInput.news_id = idValue;
                            break;
                        case "documents":
                            commentPostInput.document_id = idValue;
                            break;
                        case "photos":
                        default:
                            commentPostInput.photo_id = idValue;
                            break;
                    }
                }

                List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
                if (!mentionedMembershipIds.isEmpty()) {
                    // With at least one mention, the body is sent with tag placeholders and the
                    // mentioned ids go alongside it. Without mentions the plain text is sent.
                    commentPostInput.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                    commentPostInput.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
                }

                VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
                feedLoader.postComment(moduleId, commentPostInput);
            }
        }
    }

    private void reloadComment() {
        // Calls the host activity's onContentChanged hook, which is how the activity learns it
        // should reload.
        requireActivity().onContentChanged();
    }

    private void editComment(List<KeyId> imageIds) {
        // Same gating as addComment. The patch carries only the body, images and mentions, so the
        // target and the group are not sent again.
        if (imageIds.size() == images.size()) {
            VolleyFeedLoader.SocieVolleyFeedListener<Object> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Object>(getContext()) {
                @Override
                public void onResponse(Object response) {
                    UtilAnalytics.logEvent(getContext(), "Comment Updated");
                    subscribeComment();
                    reloadComment();
                    dismiss();
                    ToastHelper.showSocieToast(getContext(), getString(R.string.moments_comment_changed), getString(R.string.fa_check));
                    // Unlike adding, only the module id is flagged for refresh, not the target id.
                    DataController.getInstance().setObjectIdToUpdate(moduleId);
                    DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                    DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                }

                @Override
                public void onRequestFailed(int status, ErrorMessage errorMessage) {
                    super.onRequestFailed(status, errorMessage);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            CommentPatchInput input = new CommentPatchInput();
            input.body = writePostText.getText().toString();
            input.images = imageIds.toArray(new KeyId[0]);

            List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            if (!mentionedMembershipIds.isEmpty()) {
                input.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                input.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
            }

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(listener, getContext());
            feedLoader.patchComment(moduleId, editableComment.get_id(), input);
        }
    }

    private void subscribeComment() {
        Membership membership = DataController.getInstance().getMeMembership();
        // Follows both comments and likes on the target, but only when push is enabled. The
        // "birthdays" key is compared case-insensitively and never followed.
        if (membership != null && membership.getPreferences().isPushEnabled() && !"birthdays".equalsIgnoreCase(idKey)) {
            // Each follow request gets its own loader, with this sheet passed as the listener.
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.setFollower(moduleId, "COMMENT", idKey, idValue);
            new VolleyFeedLoader(this, getContext()).setFollower(moduleId, "LIKE", idKey, idValue);
            UtilAnalytics.logEvent(getContext(), "Comments Follow");
        }
    }

    @Override
    protected void updatePostOnBehalf() {
        // When editing, the group whose id equals the comment's group_id, ignoring case, is chosen
        // before the base class updates. Null entries are skipped, the first match wins, and with
        // no match the current choice stays as it is.
        if (editableComment != null) {
            for (AppendedGroup commentGroup : commentGroups) {
                if (commentGroup != null) {
                    if (commentGroup._id != null && commentGroup._id.equalsIgnoreCase(editableComment.group_id)) {
                        postOnBehalfGroup = commentGroup;
                        break;
                    }
                }
            }
        }
        super.updatePostOnBehalf();
    }
}
