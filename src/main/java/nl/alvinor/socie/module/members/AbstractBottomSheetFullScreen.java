package nl.alvinor.socie.module.members;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import nl.alvinor.socie.R;

/**
 * A bottom sheet that fills the screen, for editing screens. Subclasses call madeChanges() when
 * the user changes something; cancel() (back, or a close button) then asks before the changes
 * are thrown away, while dismiss() closes at once.
 */
public abstract class AbstractBottomSheetFullScreen extends BottomSheetDialogFragment {
    private static final String TAG = "AbstractBottomSheetFullScreen";

    private boolean changesMade;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                AbstractBottomSheetFullScreen.this.cancel();
            }
        };
        initDialog(dialog);
        return dialog;
    }

    /**
     * Opens the sheet expanded to full height and keeps it from being dragged away, so leaving
     * always goes through cancel() or dismiss().
     */
    protected void initDialog(BottomSheetDialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(dialogInterface -> {
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet == null) {
                return;
            }
            ViewGroup.LayoutParams layoutParams = sheet.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            sheet.setLayoutParams(layoutParams);

            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
            behavior.setSkipCollapsed(true);
            behavior.setDraggable(false);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
    }

    public void madeChanges() {
        changesMade = true;
    }

    public boolean isChangesMade() {
        return changesMade;
    }

    /**
     * Closes the sheet, after confirmation when changes were made.
     */
    public void cancel() {
        if (!changesMade || getContext() == null) {
            dismiss();
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(requireContext(), R.style.SocieDialog)
                .setTitle(R.string.common_discard_changes_title)
                .setMessage(R.string.common_discard_changes_message)
                .setPositiveButton(R.string.common_discard, (dialogInterface, which) -> dismiss())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
        Button discardButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        discardButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.txtRed));
    }
}
