/*
 * A list row for one member that toggles that member in or out of a selection list shared with its
 * owner. The row is greyed out and unclickable when the member already has a group membership or
 * an invited entry among the group's non-members, and a label says which. Clicking adds or removes
 * the member by id, redraws the row and asks the enclosing invite fragment to refresh. setMember
 * must be called before the row is shown or clicked, because every update reads member.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.groups.GroupNonMembersStatus;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MemberCheckBoxView extends FrameLayout implements View.OnClickListener {
    /**
     * This alpha is applied to every child when the member cannot be selected.
     */
    private static final float DISABLED_ALPHA = 0.5f;

    private final GroupResponse group;
    /**
     * The list comes from the owner and is changed in place on click, so the owner and other rows
     * see the same selection.
     */
    private final List<MembersResponse> selectedMembers;
    private MembersResponse member;

    public MemberCheckBoxView(Context context) {
        // This constructor leaves group and selectedMembers null.
        this(context, null, null);
    }

    public MemberCheckBoxView(Context context, GroupResponse group, List<MembersResponse> selectedMembers) {
        super(context);
        inflate(context, R.layout.member_check_box_view, this);
        setBackgroundColor(Color.WHITE);
        this.group = group;
        this.selectedMembers = selectedMembers;
    }

    public void setMember(MembersResponse membership) {
        member = membership;
        updateView();
    }

    private void updateView() {
        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        TextView subLabelTextView = findViewById(R.id.sub_label_text_view);
        TextView nameTextView = findViewById(R.id.name_text_view);
        TextView checkIconTextView = findViewById(R.id.check_icon_text_view);

        boolean isInvited = isInvited();

        // A member is unavailable if they already have a membership or are invited. For example,
        // an invited non-member gets alpha 0.5 on all children and no check icon.
        if (GroupHelper.getGroupMembership(group, member._id) != null || isInvited) {
            setEnabled(false);
            setOnClickListener(null);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(DISABLED_ALPHA);
            }
            checkIconTextView.setVisibility(GONE);
        } else {
            setEnabled(true);
            setOnClickListener(this);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setAlpha(1f);
            }
            // The label is hidden here only for now. The chain below shows it again when there is
            // text for it.
            subLabelTextView.setVisibility(GONE);
            checkIconTextView.setVisibility(VISIBLE);
        }

        // The order sets priority: invited beats already-member, which beats the member's own
        // subtitle. With none of these, the label stays hidden.
        if (isInvited) {
            subLabelTextView.setText(R.string.groups_invited);
            subLabelTextView.setVisibility(VISIBLE);
        } else if(GroupHelper.getGroupMembership(group, member._id) != null) {
            subLabelTextView.setText(R.string.groups_already_member);
            subLabelTextView.setVisibility(VISIBLE);
        } else if (!TextUtils.isEmpty(member.subtitle)) {
            subLabelTextView.setText(member.subtitle);
            subLabelTextView.setVisibility(VISIBLE);
        } else {
            subLabelTextView.setVisibility(GONE);
        }

        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(member.appendedMembership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), member.appendedMembership));

        // Selected rows show a blue name and a check glyph. Unselected rows show the primary text
        // colour and an empty icon.
        int nameTextColor = isChecked() ? R.color.txtBlue : R.color.txtPrimary;

        nameTextView.setText(MembershipHelper.getFullName(getContext(), member.appendedMembership));
        nameTextView.setTextColor(ContextCompat.getColor(getContext(), nameTextColor));

        checkIconTextView.setEnabled(isChecked());
        if (isChecked()) {
            checkIconTextView.setText(R.string.fa_check);
        } else {
            checkIconTextView.setText(null);
        }
    }

    private boolean isChecked() {
        // Selection is matched by id, not by object identity, so another MembersResponse with the
        // same id still counts as checked.
        return MembershipHelper.filterFirstMember(selectedMembers, member._id) != null;
    }

    /**
     * Only an entry with a matching id and status INVITED counts. A null group, a null nonMembers
     * array or null entries give false.
     */
    private boolean isInvited() {
        boolean isInvited = false;
        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse groupNonMembersResponse: group.nonMembers) {
                if (groupNonMembersResponse != null && member._id.equals(groupNonMembersResponse._id) && groupNonMembersResponse.status == GroupNonMembersStatus.INVITED) {
                    isInvited = true;
                    break;
                }
            }
        }
        return isInvited;
    }

    @Override
    public void onClick(View view) {
        if (isChecked()) {
            // This removes the first entry with a matching id, which may be a different object
            // than member.
            selectedMembers.remove(MembershipHelper.filterFirstMember(selectedMembers, member._id));
        } else {
            selectedMembers.add(member);
        }

        updateView();

        // The fragment holding this row is looked up so either invite screen can refresh its own
        // state after the change. Any other host is left untouched.
        Fragment fragment = FragmentManager.findFragment(this);
        if (fragment instanceof InviteMembersSubFragment) {
            ((InviteMembersSubFragment) fragment).updateView();
        } else if (fragment instanceof InviteSelectedMembersFragment) {
            ((InviteSelectedMembersFragment) fragment).updateView();
        }
    }
}
