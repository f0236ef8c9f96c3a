/*
 * Builds the bottom sheet that creates a new moment or, when an edit id is passed, loads and edits
 * an existing one. It adds document attachments to the text, images and videos kept by
 * AddMessageBottomSheet. Documents come from the system content picker, are checked against a MIME
 * whitelist and are shown as AddMomentFileView rows. On save, every local image, video and
 * document upload is started without waiting for the others. Each upload callback appends its
 * server id to the shared imageIds or fileIds lists and calls saveMoment again, and addMoment or
 * editMoment sends the request only when those lists together reach getTotalUploadCount.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.SocieCallback;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.MomentFile;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.moments.MomentPatchInput;
import nl.alvinor.socie.model.moments.MomentPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Reuses the parent's fields such as images, videosSelected, writePostText, toolbar, moduleId,
 * group and postOnBehalfGroup, and adds documents and edit mode on top of them.
 */
public class AddMomentBottomSheet extends AddMessageBottomSheet {

    /**
     * Request code that onActivityResult matches to recognise the document picker's result; any
     * other code goes to the parent.
     */
    private static final int PICK_FILE_RESULT_CODE = 5622;
    /**
     * Offered to the picker through EXTRA_MIME_TYPES and checked again in saveMoment. A picked
     * document whose resolved type is not in this array blocks the whole save, while a document
     * whose type resolved to null passes.
     */
    static final String[] UPLOAD_WHITE_LIST_TYPES = {
            "application/pdf",
            "text/plain",
            "application/msword",
            "application/vnd.ms-powerpoint",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/zip",
            "application/rtf",
            "video/x-msvideo",
            "video/mp4",
            "audio/midi",
            "audio/mpeg",
            "audio/x-wav",
            "video/mpeg",
            "application/json",
            "application/xml",
            "image/jpeg",
            "image/png",
            "image/tiff",
            "application/vnd.oasis.opendocument.presentation",
            "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.oasis.opendocument.text",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "text/csv",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "video/quicktime",
            "application/epub+zip",
            "application/x-tika-ooxml",
            "application/x-tika-msoffice",
            "application/vnd.ms-excel",
            "application/vnd.ms-powerpoint"
    };

    /**
     * Read from the "edit_moment_id" argument; non-null means edit mode, and the post button does
     * nothing until editableMoment has loaded.
     */
    private String editMomentId;

    /**
     * Filled by loadEditableMoment's response. When it is non-null, saveMoment(List, List) patches
     * instead of posting, and editMoment replaces its files list before sending.
     */
    private Moment editableMoment;

    /**
     * Holds both freshly picked documents, which have a uri, and documents loaded from an edited
     * moment, which have no uri and are reused by id. Their count is added to the upload total.
     */
    private final Collection<MomentFileViewModel> momentFiles = new ArrayList<>();
    private ViewGroup addDocumentsViewGroup;
    private View addDocumentButton;
    private View documentsTextView;
    private View addDocumentsScrollView;

    /**
     * Without "edit_moment_id" in the arguments, onViewCreated stays in create mode.
     */
    public static AddMomentBottomSheet newInstance(String moduleId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        AddMomentBottomSheet fragment = new AddMomentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddMomentBottomSheet newInstance(String moduleId, boolean hideKeyboard) {
        AddMomentBottomSheet fragment = newInstance(moduleId);
        // Extends the bundle that newInstance already set, so requireArguments cannot fail here.
        fragment.requireArguments().putBoolean("hide_keyboard", hideKeyboard);
        return fragment;
    }

    /**
     * Adding "edit_moment_id" makes onViewCreated load this moment, and the later save sends a
     * patch for it.
     */
    public static AddMomentBottomSheet newInstance(String moduleId, String momentId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("edit_moment_id", momentId);
        AddMomentBottomSheet fragment = new AddMomentBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstance(moduleId);
        // Stores the group as a Serializable argument on top of the create-mode arguments.
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, String momentId, AppendedGroup group) {
        AddMomentBottomSheet fragment = newInstance(moduleId, momentId);
        fragment.requireArguments().putSerializable("group", group);
        return fragment;
    }

    public static AddMomentBottomSheet newInstanceGroupsModule(String moduleId, AppendedGroup group, boolean hideKeyboard) {
        AddMomentBottomSheet fragment = newInstanceGroupsModule(moduleId, group);
        fragment.requireArguments().putBoolean("hide_keyboard", hideKeyboard);
        return fragment;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        editMomentId = requireArguments().getString("edit_moment_id");

        if (editMomentId != null) {
            // The load is asynchronous, so the view lookups below still run first; updateMedia in
            // the response handler needs addDocumentsViewGroup to be bound.
            loadEditableMoment();
        }

        this.documentsTextView = v.findViewById(R.id.documents_text_view);
        this.addDocumentsScrollView = v.findViewById(R.id.add_documents_scroll_view);
        this.addDocumentsViewGroup = v.findViewById(R.id.add_documents_view_group);
        this.addDocumentButton = v.findViewById(R.id.add_document_button);

        // Must come after the findViewById calls, because it uses those views.
        initMomentFiles();
        initTagViews();
    }

    @Override
    protected void setupPostButton() {
        toolbar.setRightOnClickListener(v -> {
            // Posting is refused when text, images, videos and documents are all empty; in edit
            // mode nothing is saved until the moment has loaded.
            if (editMomentId != null && editableMoment == null) {
                return;
            }
            if (writePostText.getText().length() == 0 && images.isEmpty() && videosSelected.isEmpty() && momentFiles.isEmpty()) {
                ToastHelper.showSocieToast(getContext(), getString(R.string.common_post_invalid_input));
            } else {
                saveMoment();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that returned data from the document picker is handled here;
        // cancellations and other request codes go to the parent.
        if (requestCode == PICK_FILE_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            addMomentFiles(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Until the response arrives, editableMoment is null and the save button does nothing.
     */
    private void loadEditableMoment() {
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<Moment>(getContext()) {
            @Override
            public void onResponse(Moment response) {
                // Stored before the views are filled, which also lets the post button start
                // saving.
                editableMoment = response;
                updateEditableMoment();
            }
        };

        VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
        loader.getMoment(moduleId, editMomentId);
    }

    private void updateEditableMoment() {
        toolbar.setTitleText(R.string.moments_edit_post);
        toolbar.setRightText(R.string.common_save);

        postOnBehalfGroup = editableMoment.appendedGroup;
        updatePostOnBehalf();

        // Mentions in the body are turned back into tag spans, so getMentionedMembershipIds can
        // find them again on save.
        writePostText.setText(TagHelper.getEditableTextWithTagSpans(getContext(), editableMoment.body, editableMoment.mentionedMemberships));

        if (editableMoment.images != null) {
            // saveMoment uploads only the Uri entries of images and reuses KeyId entries directly
            // as ids.
            images.addAll(editableMoment.images);
        }

        if (editableMoment.files != null) {
            for (MomentFile file : editableMoment.files) {
                // A file typed DOCUMENT in any case, such as "document", becomes a document row
                // with no uri. Any other type is kept as a MediaHolder holding only the id, which
                // saveMoment later re-adds as a VIDEO file without uploading.
                if ("DOCUMENT".equalsIgnoreCase(file.type)) {
                    MomentFileViewModel model = new MomentFileViewModel();
                    model.momentFile = file;
                    momentFiles.add(model);
                } else {
                    MediaHolder mediaHolder = new MediaHolder();
                    mediaHolder.id = file.get_id();
                    videosSelected.add(mediaHolder);
                }
            }
        }

        // Rebuilds both the parent's media views and the document rows before the loader is
        // hidden.
        updateMedia();
        loadingAnimationContainer.setVisibility(View.GONE);
    }

    private void initMomentFiles() {
        // The document section is shown for every moment sheet, in both create and edit mode.
        documentsTextView.setVisibility(View.VISIBLE);
        addDocumentsScrollView.setVisibility(View.VISIBLE);
        addDocumentButton.setOnClickListener(new OnAddDocumentClickListener());
    }

    private void addMomentFiles(Intent data) {
        if (data.getData() != null) {
            addMomentFileUri(data.getData());
        } else if (data.getClipData() != null) {
            // Because the picker allows multiple selection, several files may arrive as ClipData
            // instead of a single getData Uri.
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                addMomentFileUri(data.getClipData().getItemAt(i).getUri());
            }
        }
    }

    private void addMomentFileUri(Uri uri) {
        MomentFileViewModel model = new MomentFileViewModel();
        model.momentFile.title = FileHelper.getFileName(getContext(), uri);
        // The extension is the text after the last dot: for "notes.v2.pdf" the last dot is at
        // index 8, so the substring starts at 9 and gives "pdf". A name with no dot gives -1 + 1 =
        // 0, so the whole title becomes the extension.
        int startIndex = model.momentFile.title.lastIndexOf('.') + 1;
        model.momentFile.extension = model.momentFile.title.substring(startIndex);
        // The resolver can return null, and a null mimeType skips the whitelist check in
        // saveMoment.
        model.mimeType = getContext().getContentResolver().getType(uri);
        model.uri = uri;
        momentFiles.add(model);
        updateMedia();
        madeChanges();
    }

    @Override
    protected void updateMedia() {
        super.updateMedia();

        // Keep the first child, remove all previously added document views
        while (addDocumentsViewGroup.getChildCount() > 1) {
            addDocumentsViewGroup.removeViewAt(1);
        }

        // Rows are rebuilt from scratch in the order of momentFiles, and each row gets a remove
        // listener bound to its own model.
        for (MomentFileViewModel model : momentFiles) {
            AddMomentFileView fileView = new AddMomentFileView(getContext());
            fileView.setMomentFile(model);
            fileView.onRemoveListener = new OnMomentFileRemoveListener(model);
            addDocumentsViewGroup.addView(fileView);
        }
    }

    @Override
    protected int getTotalUploadCount() {
        // Documents count toward the total that addMoment and editMoment wait for, including
        // documents already on the server, whose ids saveMoment adds at once.
        return super.getTotalUploadCount() + momentFiles.size();
    }

    private void saveMoment() {
        // Every failure path below hides the loader again.
        loadingAnimationContainer.setVisibility(View.VISIBLE);

        // With no media at all, nothing is uploaded and the save goes straight to the gate with
        // empty lists.
        if (!images.isEmpty() || !videosSelected.isEmpty() || !momentFiles.isEmpty()) {
            for (MomentFileViewModel model : momentFiles) {
                // The whitelist is checked before any upload starts, so one unsupported document
                // stops the save with nothing sent.
                if (model.mimeType != null && !Arrays.asList(UPLOAD_WHITE_LIST_TYPES).contains(model.mimeType)) {
                    ToastHelper.showSocieToast(getContext(), R.string.common_unsupported_file, R.string.fa_exclamation_triangle);
                    loadingAnimationContainer.setVisibility(View.GONE);
                    return;
                }
            }

            // Both lists are shared by every upload callback below. Each success appends to them
            // and retries saveMoment, and only the call that brings their combined size to the
            // upload total sends the request.
            List<KeyId> imageIds = new ArrayList<>();
            List<KeyId> fileIds = new ArrayList<>();

            for (Object object : images) {
                if (object instanceof Uri) {
                    Uri uri = (Uri) object;

                    VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<String>(getContext()) {
                        @Override
                        public void onResponse(String response) {
                            KeyId imageId = new KeyId();
                            // The upload response is a JSON object, and its "_id" becomes the
                            // image's id.
                            imageId.set_id(JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString());
                            imageIds.add(imageId);

                            // Progress counts the uploaded images only, because this callback does
                            // not hold the file list's state.
                            updateLoadingText(imageIds, Collections.emptyList());

                            // Does nothing until every other upload has also reported its id.
                            saveMoment(imageIds, fileIds);
                        }

                        @Override
                        public void onRequestFailed(int statusCode, ErrorMessage error) {
                            super.onRequestFailed(statusCode, error);
                            loadingAnimationContainer.setVisibility(View.GONE);
                        }
                    };

                    // The context is captured once so the background thread and the upload use it;
                    // the image is only processed while the sheet is attached.
                    Context context = getContext();
                    if (context != null) {
                        String filename = FileHelper.getFileName(getContext(), uri);
                        // Uses the same extension rule as addMomentFileUri: "photo.JPG" gives
                        // "JPG".
                        String fileType = filename.substring(filename.lastIndexOf('.') + 1);

                        FileHelper.OnBytesListener bytesListener = new FileHelper.OnBytesListener() {
                            @Override
                            public void onBytes(byte... bytes) {
                                VolleyFeedLoader loader = new VolleyFeedLoader(listener, context);
                                loader.uploadPhoto(bytes, "moments", fileType, null);
                            }

                            @Override
                            public void onFail() {
                                // onFail may run on the conversion thread, so the toast and view
                                // changes are posted to the UI thread, unless the sheet is gone.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
                                            loadingAnimationContainer.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        };

                        // The Uri is turned into bytes on a new thread, and the upload starts from
                        // the listener once the bytes are ready.
                        Thread thread = new Thread(new FileHelper.BitmapUriToBytesRunnable(context, uri, bytesListener));
                        thread.start();
                    }
                } else if (object instanceof KeyId) {
                    // An image already on the server is reused by id, and the gate is checked at
                    // once.
                    imageIds.add((KeyId) object);
                    saveMoment(imageIds, fileIds);
                }
            }

            for (MediaHolder holder : videosSelected) {
                // A video with an id is already uploaded, as with those loaded for editing, so it
                // is re-added as a VIDEO file without a request.
                if (holder.id != null) {
                    MomentFile file = new MomentFile();
                    file.set_id(holder.id);
                    file.type = "VIDEO";
                    fileIds.add(file);

                    saveMoment(imageIds, fileIds);
                } else {
                    final MomentFile file = new MomentFile();
                    file.type = "VIDEO";

                    VolleyFeedLoader.SocieVolleyFeedListener listener = new OnFileUploadedListener(getContext(), imageIds, fileIds, file);

                    VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
                    // A local video is sent from its held bytes with "mp4" and its stored type;
                    // OnFileUploadedListener puts the returned id on file.
                    loader.uploadFile(holder.bytes, "moments", "mp4", holder.type);
                }
            }

            for (MomentFileViewModel model : momentFiles) {
                if (model.uri != null) {
                    // The type is set before the upload, so the MomentFile added to fileIds on
                    // success carries DOCUMENT.
                    model.momentFile.type = "DOCUMENT";
                    // The bytes are read on the calling thread before the upload starts.
                    byte[] bytes = FileHelper.getBytes(getContext(), model.uri);

                    VolleyFeedLoader.SocieVolleyFeedListener listener = new OnFileUploadedListener(getContext(), imageIds, fileIds, model.momentFile);
                    SocieCallback<KeyId> callback = new OnDocumentFileUploadedCallback(getContext(), imageIds, fileIds, model.momentFile);
                    VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());

                    // uploadFile gets both the listener and the callback. Each of them stores the
                    // returned id on the same MomentFile, appends it to fileIds and retries the
                    // save.
                    loader.uploadFile(bytes, "moments", model.momentFile.title, model.mimeType, callback);
                } else {
                    // A document with no uri is already on the server, so its MomentFile is reused
                    // as it is.
                    fileIds.add(model.momentFile);
                    saveMoment(imageIds, fileIds);
                }
            }

            // Shows progress for what has finished so far; uploads still running update it from
            // their own callbacks.
            updateLoadingText(imageIds, fileIds);
        } else {
            saveMoment(Collections.emptyList(), Collections.emptyList());
        }
    }

    /**
     * Every upload callback funnels through here, and edit mode depends on whether editableMoment
     * has loaded.
     */
    private void saveMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        if (editableMoment != null) {
            editMoment(imageIds, fileIds);
        } else {
            addMoment(imageIds, fileIds);
        }
    }

    private void addMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        // This is the gate: if the total is, say, 3, calls made with 1 or 2 collected ids do
        // nothing, and the call that brings the lists to 3 sends the post.
        if (imageIds.size() + fileIds.size() == getTotalUploadCount()) {
            MomentPostInput input = new MomentPostInput();
            // The plain text is the default body. If mentions exist, it is replaced by text with
            // tag placeholders and the membership ids are sent with it.
            input.body = writePostText.getText().toString();
            input.images = imageIds.toArray(new KeyId[0]);
            input.files = fileIds.toArray(new KeyId[0]);

            if (postOnBehalfGroup != null) {
                input.group_id = postOnBehalfGroup._id;
            }

            List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            if (!mentionedMembershipIds.isEmpty()) {
                input.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                input.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
            }

            VolleyFeedLoader loader = new VolleyFeedLoader(new OnMomentPostedListener(), getContext());
            loader.postMoment(moduleId, input);
        }
    }

    private void editMoment(List<KeyId> imageIds, List<KeyId> fileIds) {
        if (imageIds.size() + fileIds.size() == getTotalUploadCount()) {
            // The files are rebuilt from fileIds, so documents removed from the sheet drop out,
            // and entries that are not MomentFile are skipped.
            editableMoment.files = new ArrayList<>();

            for (KeyId id : fileIds) {
                if (id instanceof MomentFile) {
                    MomentFile file = (MomentFile) id;
                    editableMoment.files.add(file);
                }
            }

            VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<Object>(getContext()) {
                @Override
                public void onResponse(Object response) {
                    UtilAnalytics.logEvent(AddMomentBottomSheet.this.getContext(), "Moment Updated");

                    // Follows the edited moment by its known id, because a patch returns no new
                    // id.
                    subscribeMoment(editMomentId);

                    dismiss();
                    ToastHelper.showSocieToast(AddMomentBottomSheet.this.getContext(), getString(R.string.moments_post_changed), getString(R.string.fa_check));

                    // The module overview is marked for refresh first; when a group is set, its id
                    // and "GROUPS" are set after it.
                    DataController.getInstance().setObjectIdToUpdate(moduleId);
                    DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                    if (group != null) {
                        DataController.getInstance().setObjectIdToUpdate(group._id);
                        DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                    }
                }

                @Override
                public void onRequestFailed(int statusCode, ErrorMessage error) {
                    super.onRequestFailed(statusCode, error);
                    loadingAnimationContainer.setVisibility(View.GONE);
                }
            };

            MomentPatchInput input = new MomentPatchInput();
            input.body = writePostText.getText().toString();
            input.images = imageIds.toArray(new KeyId[0]);
            // Files come from the rebuilt editableMoment.files rather than straight from fileIds.
            input.files = editableMoment.files.toArray(new KeyId[0]);

            if (postOnBehalfGroup != null) {
                input.group_id = postOnBehalfGroup._id;
            }

            List<KeyId> mentionedMembershipIds = TagHelper.getMentionedMembershipIds(writePostText.getText());
            if (!mentionedMembershipIds.isEmpty()) {
                input.body = TagHelper.getTextWithTagPlaceholders(writePostText.getText()).toString();
                input.mentionedMembershipIds = mentionedMembershipIds.toArray(new KeyId[0]);
            }

            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.patchMoment(moduleId, editableMoment.get_id(), input);
        }
    }

    private void subscribeMoment(String momentId) {
        // Only with push enabled does the author follow the moment, with separate registrations
        // for COMMENT and LIKE.
        if (DataController.getInstance().getMeMembership().getPreferences().isPushEnabled()) {
            VolleyFeedLoader loader = new VolleyFeedLoader(this, getContext());
            loader.setFollower(moduleId, "COMMENT", "moment_id", momentId);

            loader = new VolleyFeedLoader(this, getContext());
            loader.setFollower(moduleId, "LIKE", "moment_id", momentId);

            UtilAnalytics.logEvent(getContext(), "Comments Follow");
        }
    }

    private class OnAddDocumentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, UPLOAD_WHITE_LIST_TYPES);
            startActivityForResult(intent, PICK_FILE_RESULT_CODE);
        }
    }

    private final class OnMomentFileRemoveListener implements AddMomentFileView.OnRemoveListener {

        private final MomentFileViewModel momentFile;

        private OnMomentFileRemoveListener(MomentFileViewModel momentFile) {
            this.momentFile = momentFile;
        }

        @Override
        public void remove() {
            // Removes this row's model and rebuilds every document row from what is left.
            momentFiles.remove(momentFile);
            updateMedia();
        }
    }

    private final class OnMomentPostedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

        private OnMomentPostedListener() {
            super(AddMomentBottomSheet.this.getContext());
        }

        @Override
        public void onResponse(ObjectId response) {
            // The success is handled only while the activity is alive and not finishing; otherwise
            // nothing is logged, followed or shown.
            if (getActivity() != null && !getActivity().isFinishing()) {
                UtilAnalytics.logEvent(AddMomentBottomSheet.this.getContext(), "Moment Added");

                // The response carries the new moment's id, which the follow registrations need.
                subscribeMoment(response._id);

                dismiss();
                ToastHelper.showSocieToast(AddMomentBottomSheet.this.getContext(), getString(R.string.moments_post_added), getString(R.string.fa_check));

                DataController.getInstance().setObjectIdToUpdate(moduleId);
                DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");

                if (group != null) {
                    DataController.getInstance().setObjectIdToUpdate(group._id);
                    DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                }
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage error) {
            super.onRequestFailed(statusCode, error);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    private final class OnFileUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {

        private final List<KeyId> imageIds;
        private final List<KeyId> fileIds;
        private final MomentFile momentFile;

        private OnFileUploadedListener(Context context, List<KeyId> imageIds, List<KeyId> fileIds, MomentFile momentFile) {
            super(context);
            this.imageIds = imageIds;
            this.fileIds = fileIds;
            this.momentFile = momentFile;
        }

        @Override
        public void onResponse(String response) {
            // The upload response is JSON with an "_id", which is stored on the same MomentFile
            // instance that goes into fileIds.
            String fileId = JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString();
            momentFile.set_id(fileId);
            fileIds.add(momentFile);

            updateLoadingText(imageIds, fileIds);

            saveMoment(imageIds, fileIds);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage error) {
            super.onRequestFailed(statusCode, error);
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }

    private final class OnDocumentFileUploadedCallback extends SocieCallback<KeyId> {

        private final List<KeyId> imageIds;
        private final List<KeyId> fileIds;
        private final MomentFile momentFile;

        private OnDocumentFileUploadedCallback(Context context, List<KeyId> imageIds, List<KeyId> fileIds, MomentFile momentFile) {
            super(context);
            this.imageIds = imageIds;
            this.fileIds = fileIds;
            this.momentFile = momentFile;
        }

        @Override
        public void onSuccess(KeyId response) {
            // Same as OnFileUploadedListener, except the id arrives already parsed as a KeyId.
            momentFile.set_id(response.get_id());
            fileIds.add(momentFile);

            updateLoadingText(imageIds, fileIds);

            saveMoment(imageIds, fileIds);
        }

        @Override
        public void onFailure() {
            // Only the loader is hidden, and no id is added for this document.
            loadingAnimationContainer.setVisibility(View.GONE);
        }
    }
}
