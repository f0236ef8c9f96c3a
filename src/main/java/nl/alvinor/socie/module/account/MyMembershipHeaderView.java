/*
 * Draws the membership header: round avatar, the community's name beside a dot in the primary
 * color, the member's full name and an admin badge. Nothing is shown until setMembership is
 * called. That call stores the membership and redraws every part from it and from DataController's
 * current community.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.widget.WidgetAvatar;

public class MyMembershipHeaderView extends FrameLayout {
    private AppendedMembership membership;

    public MyMembershipHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this FrameLayout as its parent, so the findViewById calls
        // below search the inflated children.
        inflate(context, R.layout.my_membership_header_view, this);
    }

    /**
     * This must be called before the view is drawn from code, because updateView dereferences the
     * stored membership without a null check.
     */
    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateView();
    }

    private void updateView() {
        updateAvatarView();

        TextView communityColorIconTextView = findViewById(R.id.community_color_icon);
        communityColorIconTextView.setTextColor(ColorHelper.getPrimaryColor(getContext()));

        TextView communityNameTextView = findViewById(R.id.community_name_text_view);
        communityNameTextView.setText(DataController.getInstance().getCommunity().getName());

        TextView membershipTextView = findViewById(R.id.membership_name_text_view);
        membershipTextView.setText(MembershipHelper.getFullName(getContext(), membership));

        TextView roleAdminTextView = findViewById(R.id.role_admin_text_view);
        String communityId = DataController.getInstance().getCommunity().get_id();
        // The admin badge checks the admin role for this exact community and membership id, not
        // for the user in general. A user who is admin elsewhere does not get the badge here.
        if (SocieAuthHandler.getInstance().hasRole(communityId, membership._id, "admin")) {
            roleAdminTextView.setVisibility(View.VISIBLE);
        } else {
            roleAdminTextView.setVisibility(View.GONE);
        }
    }

    private void updateAvatarView() {
        WidgetAvatar avatarWidget = findViewById(R.id.avatar_widget);
        avatarWidget.setBorderRadiusRounded();
        avatarWidget.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_headline));
        // The letters are set first as the placeholder, so they show while the avatar image from
        // MembershipHelper loads or if there is none.
        avatarWidget.setPlaceholderText(membership.avatarLetters);
        avatarWidget.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
    }
}
