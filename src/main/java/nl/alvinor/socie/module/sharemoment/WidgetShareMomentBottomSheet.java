/*
 * Builds the option list of a bottom sheet for one moment and carries out the chosen action. The
 * constructor calls initOptions, which reads the current membership and the admin role once, so
 * the options match who was signed in when the sheet was made. Edit opens AddMomentBottomSheet on
 * the hosting FragmentActivity. Remove asks for confirmation, deletes through VolleyFeedLoader,
 * sets DataController refresh flags and walks the activity's fragment tree to tell each
 * FragmentShareMoment. Report starts ActTicket with the moment's ids.
 */
package nl.alvinor.socie.module.sharemoment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.util.Util;

/**
 * A moment's actions, from a long press: edit (its author), remove (its author or an admin) and
 * report. A removal ends in FragmentShareMoment.onMomentRemoved of the screens showing it.
 */
public class WidgetShareMomentBottomSheet extends GenericBottomSheet {
    private static final String TAG = "WidgetShareMomentBottomSheet";

    private final Moment moment;
    /**
     * Null unless given by the three-argument constructor; it selects the groups-module edit sheet
     * and the extra refresh flags after removal.
     */
    private final AppendedGroup group;

    public WidgetShareMomentBottomSheet(Context context, Moment moment) {
        this(context, moment, null);
    }

    public WidgetShareMomentBottomSheet(Context context, Moment moment, AppendedGroup group) {
        super(context);
        this.moment = moment;
        this.group = group;
        initOptions();
    }

    /**
     * Sets the dialog's dismiss listener, so onClose runs whenever the sheet is dismissed,
     * including when an option dismisses it before acting.
     */
    public void setOnCloseListener(OnCloseListener onCloseListener) {
        setOnDismissListener(dialog -> onCloseListener.onClose());
    }

    private void initOptions() {
        Context context = getContext();
        Membership me = DataController.getInstance().getMeMembership();
        // Ids are compared ignoring case; with no membership or no id loaded nobody counts as
        // author, so only an admin then sees remove.
        boolean isAuthor = me != null && me.get_id() != null && me.get_id().equalsIgnoreCase(moment.membership_id);

        List<BottomSheetOption> options = new ArrayList<>();
        if (isAuthor) {
            BottomSheetOption editOption = new BottomSheetOption();
            editOption.setIcon(context, R.string.fa_edit);
            editOption.setLabel(context, R.string.common_edit);
            // Each option dismisses the sheet first, so the next sheet, dialog or screen opens
            // with this one gone.
            editOption.setOnClickListener(v -> {
                dismiss();
                edit();
            });
            options.add(editOption);
        }

        // Admins may remove others' moments but only the author gets edit; report is added for
        // everyone.
        if (isAuthor || SocieAuthHandler.getInstance().hasRole("admin")) {
            BottomSheetOption removeOption = new BottomSheetOption();
            removeOption.setIcon(context, R.string.fa_trash_alt);
            removeOption.setLabel(context, R.string.common_remove);
            removeOption.setIconTextColor(ContextCompat.getColor(context, R.color.txtRed));
            removeOption.setLabelTextColor(ContextCompat.getColor(context, R.color.txtRed));
            removeOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            removeOption.setOnClickListener(v -> {
                dismiss();
                confirmRemove();
            });
            options.add(removeOption);
        }

        BottomSheetOption reportOption = new BottomSheetOption();
        reportOption.setIcon(context, R.string.fa_flag);
        reportOption.setLabel(context, R.string.common_report);
        reportOption.setOnClickListener(v -> {
            dismiss();
            // ActTicket gets the moment as a generic pair: idKey names the field and idValue
            // carries the moment id.
            Intent intent = new Intent(context, ActTicket.class);
            intent.putExtra("module_id", moment.module_id);
            intent.putExtra("idKey", "moment_id");
            intent.putExtra("idValue", moment.get_id());
            context.startActivity(intent);
        });
        options.add(reportOption);

        setBottomSheetOptions(options);
    }

    private void edit() {
        FragmentActivity activity = getActivity();
        // Without a FragmentActivity behind the context there is no fragment manager to show the
        // edit sheet on, so editing does nothing.
        if (activity == null) {
            return;
        }
        AddMomentBottomSheet sheet = group != null
                ? AddMomentBottomSheet.newInstanceGroupsModule(moment.module_id, moment.get_id(), group)
                : AddMomentBottomSheet.newInstance(moment.module_id, moment.get_id());
        sheet.show(activity.getSupportFragmentManager(), "EDIT_MOMENT");
    }

    private void confirmRemove() {
        Context context = getContext();
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.SocieDialog)
                .setTitle(R.string.moments_remove_post)
                .setMessage(R.string.moments_remove_post_confirm)
                .setPositiveButton(R.string.common_remove, (d, which) -> remove())
                .setNegativeButton(R.string.common_cancel, null)
                .show();
        // The button is looked up after show() because the dialog's buttons exist only once it is
        // shown; it is then tinted red like the option.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColor(context, R.color.txtRed));
    }

    private void remove() {
        // Activity and id are captured now so the response callback can use them after this sheet
        // has been dismissed.
        final FragmentActivity activity = getActivity();
        final String momentId = moment.get_id();
        VolleyFeedLoader.SocieVolleyFeedListener<Void> listener = new VolleyFeedLoader.SocieVolleyFeedListener<Void>(getContext()) {
            @Override
            public void onResponse(Void response) {
                // OVERVIEW is set first; with a group, the group id is set and the module type is
                // then set again to GROUPS, so the later value is the one held.
                DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
                if (group != null) {
                    DataController.getInstance().setObjectIdToUpdate(group._id);
                    DataController.getInstance().setModuleTypeToUpdate("GROUPS");
                }
                // With no activity no fragment is told of the removal; only the DataController
                // flags record it.
                if (activity != null) {
                    notifyMomentRemoved(activity.getSupportFragmentManager(), momentId);
                }
            }
        };
        new VolleyFeedLoader(listener, getContext()).deleteMoment(moment.module_id, momentId);
    }

    /**
     * Tells every feed in the activity (tabs, nested hosts) that the moment is gone.
     */
    private static void notifyMomentRemoved(FragmentManager fragmentManager, String momentId) {
        // Depth-first: each added fragment is checked and then its child fragments, so feeds
        // nested in tabs or hosts are reached; a fragment not added is skipped with its children.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof FragmentShareMoment && fragment.isAdded()) {
                ((FragmentShareMoment) fragment).onMomentRemoved(momentId);
            }
            if (fragment.isAdded()) {
                notifyMomentRemoved(fragment.getChildFragmentManager(), momentId);
            }
        }
    }

    /**
     * Returns null unless the context resolves through Util to a FragmentActivity.
     */
    private FragmentActivity getActivity() {
        Activity activity = Util.getActivityByContext(getContext());
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
