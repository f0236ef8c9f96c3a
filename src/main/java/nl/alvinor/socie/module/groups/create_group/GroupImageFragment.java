/*
 * The image step finds the CreateGroupFragment two parents up and sets up the shared toolbar, with
 * "next" going to the colour step. Its button starts a system picker for any image type. A picked
 * Uri is stored on the sheet, not here, so updateImage shows it again each time this step's view
 * is created, such as after going back from the colour step.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.widget.BottomSheetToolbar;

/**
 * The second step of CreateGroupFragment: an optional image, picked from the device.
 */
public class GroupImageFragment extends Fragment {
    private static final String TAG = "GroupImageFragment";
    private static final int REQUEST_IMAGE = 1;

    private CreateGroupFragment createGroupFragment;

    public GroupImageFragment() {
        super(R.layout.group_image_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws if this fragment is not nested two levels under a CreateGroupFragment.
        createGroupFragment = (CreateGroupFragment) requireParentFragment().requireParentFragment();

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, false);
        // There is no check here, as the image may be left out.
        toolbar.setRightOnClickListener(v -> NavHostFragment.findNavController(this).navigate(R.id.group_color_fragment));

        view.findViewById(R.id.choose_image_button).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        });
        updateImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no Uri, changes nothing.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            createGroupFragment.setNewGroupImageUri(data.getData());
            createGroupFragment.madeChanges();
            updateImage();
        }
    }

    private void updateImage() {
        Uri uri = createGroupFragment.getNewGroupImageUri();
        // With no Uri, the image view keeps what the layout gives it.
        if (uri != null && getView() != null) {
            ImageView imageView = requireView().findViewById(R.id.image_view);
            imageView.setImageURI(uri);
        }
    }
}
