/*
 * Builds a bottom sheet that asks the current user to confirm leaving a group, with one red leave
 * option. Picking it closes the sheet and, when the current user's membership is known, sends a
 * delete-membership request through VolleyFeedLoader that reports back to the caller's listener.
 * The subtitle changes when the group has exactly one membership, or when the current user is an
 * admin and the admin count is one.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.Membership;

public class LastMemberLeaveGroupDialog extends GenericBottomSheet {
    private final GroupResponse group;

    public LastMemberLeaveGroupDialog(Context context, GroupResponse group, VolleyFeedLoader.VolleyFeedListener<Void> listener) {
        super(context);
        this.group = group;

        int redColor = ContextCompat.getColor(getContext(), R.color.txtRed);

        BottomSheetOption leaveAction = new BottomSheetOption();
        leaveAction.setIcon(getContext(), R.string.fa_sign_out);
        leaveAction.setLabel(getContext(), R.string.common_group_leave);
        leaveAction.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        leaveAction.setIconTextColor(redColor);
        leaveAction.setLabelTextColor(redColor);
        leaveAction.setOnClickListener(view -> {
            // The sheet is dismissed before the request starts. If no membership is found, nothing
            // is sent and the listener is never called.
            dismiss();

            Membership meMembership = DataController.getInstance().getMeMembership();
            if (meMembership != null) {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, getContext());
                volleyFeedLoader.deleteGroupMembership(group._id, meMembership.get_id());
            }
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(leaveAction);

        setTitle(R.string.groups_leave_title);
        setBottomSheetOptions(options);

        // The single-membership check comes first, so a lone member who is also the lone admin
        // sees the archive message, not the admin one. If neither case holds, the subtitle is not
        // set here.
        if (group.groupMemberships.length == 1) {
            setSubtitleText(R.string.groups_leave_message_archived);
        } else if (GroupHelper.isCurrentUserAdmin(group) && GroupHelper.getAdminCount(group) == 1) {
            setSubtitleText(R.string.groups_leave_message_admin);
        }

        // The guard limits this call to API 17 and up, where View.TEXT_ALIGNMENT_CENTER exists.
        // Older devices keep the default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }
}
