/*
 * Runs the colour step of group creation and then submits the group. It finds the
 * CreateGroupFragment two fragment levels up, writes the chosen colour into that fragment's new
 * group, and repaints the toolbar in that colour. The create button shows a progress overlay. With
 * no image the group is posted right away; otherwise the image is read into bytes on a background
 * thread and uploaded, the returned id is stored on the group, and only then is the group posted.
 * A successful post dismisses the creation fragment and opens the new group's timeline, and a
 * failed request or image read hides the overlay again.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;

public class GroupColorFragment extends Fragment {

  /**
   * Progress overlay shown while the group is being created and hidden when a step fails.
   */
  private ViewGroup groupBeingCreatedViewGroup;
  /**
   * Stays null when this fragment is not nested two levels inside a CreateGroupFragment; every
   * later use checks for that.
   */
  private CreateGroupFragment createGroupFragment;

  public GroupColorFragment() {
    super(R.layout.group_color_fragment);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
      createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
    }

    BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
    CreateGroupFragment.initToolbar(createGroupFragment, toolbar, true);

    groupBeingCreatedViewGroup = view.findViewById(R.id.group_being_created_view_group);

    initGroupColorView();
    initCreateGroupButton();

    updateView();
  }

  private void initGroupColorView() {
    GroupColorView groupColorView = requireView().findViewById(R.id.group_color_view);
    groupColorView.setOnColorSelectedListener(selectedColor -> {
      if (createGroupFragment != null) {
        createGroupFragment.getNewGroup().color = selectedColor;
      }

      updateView();
    });

    if (createGroupFragment != null) {
      // Once the flag is set, a recreated view shows the colour already stored on the group; on
      // the first visit the view keeps its own starting colour and only the flag is set.
      if (createGroupFragment.getNewGroup() != null && createGroupFragment.isRandomColorChosen) {
        groupColorView.setColor(createGroupFragment.getNewGroup().color);
      }
      else {
        createGroupFragment.isRandomColorChosen = true;
      }
    }
  }

  private void initCreateGroupButton() {
    View createGroupButton = requireView().findViewById(R.id.create_group_button);
    createGroupButton.setOnClickListener(view -> createGroup());
  }

  private void updateView() {
    int primaryColor;
    // The stored colour string goes through Color.parseColor; with no colour or no creation
    // fragment the app's primary colour is used.
    if (createGroupFragment != null && createGroupFragment.getNewGroup().color != null) {
      primaryColor = Color.parseColor(createGroupFragment.getNewGroup().color);
    }
    else {
      primaryColor = ColorHelper.getPrimaryColor(getContext());
    }

    // Text turns white on dark toolbar colours and uses txtPrimary on light ones.
    int colorRes = ColorHelper.isDarkColor(primaryColor) ? R.color.white : R.color.txtPrimary;
    int textColor = getResources().getColor(colorRes);

    BottomSheetToolbar sheetToolbar = requireView().findViewById(R.id.toolbar);
    sheetToolbar.setBackgrounColor(primaryColor);
    sheetToolbar.setTextColor(textColor);
  }

  private void createGroup() {
    // Shown before any work starts, so it covers both the direct post and the image upload path.
    groupBeingCreatedViewGroup.setVisibility(View.VISIBLE);

    // Without an image the upload is skipped and the group is posted straight away.
    if (createGroupFragment == null || createGroupFragment.getNewGroupImageUri() == null) {
      createGroupAfterImage();
      return;
    }

    FileHelper.OnBytesListener onBytesListener = new FileHelper.OnBytesListener() {
      @Override
      public void onBytes(byte... bytes) {
        String fileName = FileHelper.getFileName(getContext(), createGroupFragment.getNewGroupImageUri());
        // The extension is whatever follows the last dot, so "photo.jpg" gives "jpg"; with no dot,
        // lastIndexOf returns -1 and substring(0) keeps the whole name.
        int dotIndex = fileName.lastIndexOf('.');
        String fileTypeExtension = fileName.substring(dotIndex + 1);

        OnImageUploadedListener imageUploadedListener = new OnImageUploadedListener();
        VolleyFeedLoader feedLoader = new VolleyFeedLoader(imageUploadedListener, getContext());
        feedLoader.uploadPhoto(bytes, "groups", fileTypeExtension);
      }

      @Override
      public void onFail() {
        // Called on the reader thread; the toast and the overlay belong to the UI thread.
        groupBeingCreatedViewGroup.post(() -> {
          ToastHelper.showSocieToast(getContext(), R.string.members_photo_processing_failed);
          groupBeingCreatedViewGroup.setVisibility(View.GONE);
        });
      }
    };

    // The image is read off the UI thread; onBytes then starts the upload, whose listener posts
    // the group.
    Runnable fileReaderRunnable = new FileHelper.BitmapUriToBytesRunnable(getContext(), createGroupFragment.getNewGroupImageUri(), onBytesListener);
    Thread fileReaderThread = new Thread(fileReaderRunnable);
    fileReaderThread.start();
  }

  private void createGroupAfterImage() {
    if (createGroupFragment != null) {
      VolleyFeedLoader feedLoader = new VolleyFeedLoader(new OnGroupCreatedListener(), getContext());
      feedLoader.postGroup(createGroupFragment.getNewGroup());
    }
  }

  private class OnGroupCreatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<ObjectId> {

    @Override
    public void onResponse(ObjectId response) {
      if (createGroupFragment != null) {
        createGroupFragment.dismiss();
      }

      Bundle bundle = new Bundle();
      // The id of the created group, sent to the timeline screen so it can open that group.
      bundle.putString("group_id", response._id);
      bundle.putBoolean("show_group_created_success", true);
      NavigationHelper.navigate(getContext(), R.id.group_timeline_fragment, bundle);

      UtilAnalytics.logEvent(getContext(), "GROUP_CREATED");
      // Flags the GROUPS module for refresh so its list picks up the new group.
      DataController.getInstance().setModuleTypeToUpdate("GROUPS");
    }

    @Override
    public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
      super.onRequestFailed(errorCode, errorMessage);
      // Hides the overlay after the superclass's own failure handling so the user can try again.
      groupBeingCreatedViewGroup.setVisibility(View.GONE);
    }
  }

  private class OnImageUploadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<String> {

    @Override
    public void onResponse(String response) {
      if (createGroupFragment != null) {
        // The upload response is JSON whose "_id" becomes the group's image_id, so the group
        // posted next refers to the uploaded image.
        createGroupFragment.getNewGroup().image_id = JsonParser.parseString(response).getAsJsonObject().get("_id").getAsString();
      }

      createGroupAfterImage();
    }

    @Override
    public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
      super.onRequestFailed(errorCode, errorMessage);
      groupBeingCreatedViewGroup.setVisibility(View.GONE);
    }
  }
}
