/*
 * Handles a logout tap by first showing a bottom sheet with one red confirm option. Confirming
 * dismisses the sheet, starts an asynchronous push-token fetch and logs out straight away through
 * SocieAuthHandler. When the token arrives, it is sent to the server to unregister this device.
 * The listener can be attached to any view, because it takes its context from the tapped view.
 */
package nl.alvinor.socie.module.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.util.Util;

public class OnLogoutClickListener implements View.OnClickListener {
    /**
     * The sheet is kept so the confirm listener can dismiss it. Each tap builds a new sheet and
     * overwrites this field.
     */
    private GenericBottomSheet bottomSheet;

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        BottomSheetOption confirmLogoutOption = new BottomSheetOption();
        confirmLogoutOption.setIcon(context.getString(R.string.fa_sign_out_alt));
        confirmLogoutOption.setIconTextColor(ContextCompat.getColor(context, R.color.txtRed));
        confirmLogoutOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        confirmLogoutOption.setLabel(context.getString(R.string.user_account_btn_logout));
        confirmLogoutOption.setLabelTextColor(ContextCompat.getColor(context, R.color.txtRed));
        confirmLogoutOption.setOnClickListener(new OnLogoutConfirmedClickListener());

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(confirmLogoutOption);

        bottomSheet = new GenericBottomSheet(context);
        bottomSheet.setTitle(R.string.user_account_logout_confirm);
        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    private class OnLogoutConfirmedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            bottomSheet.dismiss();

            // The activity is resolved now from the tapped view, so the asynchronous callback
            // below can use it later.
            final Activity activity = Util.getActivityByContext(view.getContext());
            // The token fetch finishes after this method has returned. The logout below does not
            // wait for it, so the device is unregistered after the local logout has already
            // happened.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // Only unregister the device when a token could be fetched.
                    if (task.isSuccessful()) {
                        VolleyFeedLoader loader = new VolleyFeedLoader(this, activity);
                        loader.unRegisterUserDevice(task.getResult());
                    }
                }
            });

            SocieAuthHandler.getInstance().logoutAndRemovePreferences(activity);
        }
    }
}
