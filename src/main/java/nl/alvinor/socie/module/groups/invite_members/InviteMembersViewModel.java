package nl.alvinor.socie.module.groups.invite_members;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.MembersResponse;

/**
 * The members picked in InviteMembersFragment, shared by its screens (scoped to its NavHost).
 */
public class InviteMembersViewModel extends ViewModel {
    final List<MembersResponse> selectedMembers = new ArrayList<>();
}
