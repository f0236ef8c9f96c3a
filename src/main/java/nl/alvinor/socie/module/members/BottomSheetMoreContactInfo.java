/*
 * Builds the action list for a member's "more" bottom sheet. It picks the options from four
 * things: whether the shown membership is the viewer's own, whether the viewer may edit it, the
 * community app type, and the membership's league data. Each option is a BottomSheetOption whose
 * click listener captures the constructor's context, module id and membership. All options go into
 * one list that is handed to setBottomSheetOptions at the end of the constructor. The actions open
 * another dialog fragment, start an activity through an Intent, or navigate inside the app, and
 * several of them dismiss the sheet afterwards.
 */
package nl.alvinor.socie.module.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.AllUnitedLeague;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.module.account.privacy.PrivacySettingsFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class BottomSheetMoreContactInfo extends GenericBottomSheet {

    /**
     * Extra key for the membership id. The report option passes it as the value of "idKey" beside
     * the id, and the unregister option uses it directly as the extra name.
     */
    private static final String MEMBERSHIP_ID_KEY = "membership_id";

    /**
     * Options are added in a fixed order: privacy, edit profile, save contact, report, player
     * profile, unregister. Each is included only when its condition holds. A null membership
     * returns before any list is built, so setBottomSheetOptions is never called in that case.
     */
    public BottomSheetMoreContactInfo(final Context context, String moduleId, final CommunityMembershipResponse membership) {
        super(context);

        if (membership == null) {
            return;
        }

        ArrayList<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        Membership ownMembership = DataController.getInstance().getMeMembership();

        // The own membership is matched by id, ignoring case. With no cached own membership, the
        // sheet treats the member as someone else.
        boolean isOwnMembership = ownMembership != null && membership._id.equalsIgnoreCase(ownMembership.get_id());
        boolean canEditMembership = MembershipHelper.canEditMembership(membership._id);
        String appType = DataController.getInstance().getCommunity().getAppType();
        // True when the community app type equals "CHURCH", ignoring case. It only affects which
        // edit-profile fragment is picked.
        boolean isAppTypeScipio = appType.equalsIgnoreCase("CHURCH");

        // Editing options appear for the viewer's own membership, or for one that MembershipHelper
        // reports as editable.
        if (isOwnMembership || canEditMembership) {
            boolean isAppTypeAllUnited = Util.isAppTypeAllUnited(appType);

            // The privacy option is left out for the app type that Util.isAppTypeAllUnited
            // accepts.
            if (!isAppTypeAllUnited) {
                BottomSheetOption editPrivacyOption = new BottomSheetOption();
                editPrivacyOption.setIcon(context.getString(R.string.fa_user_shield));
                editPrivacyOption.setLabel(context.getString(R.string.members_edit_privacy));
                editPrivacyOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is unwrapped to its Activity first, so a wrapped context
                        // still reaches a FragmentManager. The sheet is dismissed even if no
                        // FragmentActivity is found.
                        Activity activity = Util.getActivityByContext(context);

                        if (activity instanceof FragmentActivity) {
                            FragmentActivity fragmentActivity = (FragmentActivity) activity;
                            PrivacySettingsFragment privacyFragment = PrivacySettingsFragment.newInstance(membership._id);
                            privacyFragment.show(fragmentActivity.getSupportFragmentManager(), "PRIVACY_SETTINGS");
                        }

                        dismiss();
                    }
                });

                bottomSheetOptions.add(editPrivacyOption);
            }

            BottomSheetOption editProfileOption = new BottomSheetOption();

            editProfileOption.setIcon(context.getString(R.string.fa_pen));
            editProfileOption.setLabel(context.getString(R.string.members_edit_profile));

            editProfileOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This checks the raw context, not an unwrapped one, so nothing happens, not
                    // even dismissal, when the context is not itself a FragmentActivity.
                    if (context instanceof FragmentActivity) {
                        dismiss();

                        FragmentActivity contextActivity = (FragmentActivity) context;
                        DialogFragment editProfileFragment;

                        // The fragment is chosen in this order. The app type accepted by
                        // isAppTypeAllUnited wins outright. Otherwise a CHURCH app whose members
                        // module is not editable gets BottomSheetEditMembershipScipio. Everything
                        // else, for example a CHURCH app with an editable members module, gets
                        // BottomSheetEditMembershipSocie.
                        if (isAppTypeAllUnited) {
                            editProfileFragment = BottomSheetEditMembershipAllUnited.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else if (isAppTypeScipio && !ModuleHelper.isMembersModuleMembershipEditable()) {
                            editProfileFragment = BottomSheetEditMembershipScipio.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        } else {
                            editProfileFragment = BottomSheetEditMembershipSocie.newInstance(membership._id, membership.appendedMembership.avatarLetters);
                        }

                        editProfileFragment.show(contextActivity.getSupportFragmentManager(), null);
                    }
                }
            });

            bottomSheetOptions.add(editProfileOption);
        }

        // Saving a contact is offered only for other people's memberships.
        if (!isOwnMembership) {
            BottomSheetOption saveContactOption = new BottomSheetOption();
            saveContactOption.setIcon(context.getString(R.string.fa_address_card));
            saveContactOption.setLabel(context.getString(R.string.members_save_contact));
            saveContactOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system contact editor prefilled. The name is always set. Phone,
                    // mobile and e-mail are attached only when non-empty, with the phone as the
                    // main number and the mobile as the secondary one.
                    Intent contactIntent = new Intent(Intent.ACTION_INSERT).setType(ContactsContract.RawContacts.CONTENT_TYPE);

                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, MembershipHelper.getFullName(getContext(), membership.appendedMembership));

                    String phoneNumber = membership.person.phoneNumber;
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        contactIntent
                            .putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber)
                            .putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                    }

                    String mobileNumber = membership.person.mobileNumber;
                    if (!TextUtils.isEmpty(mobileNumber)) {
                        contactIntent
                            .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, mobileNumber)
                            .putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    }

                    String emailAddress = membership.person.emailAddress;
                    if (!TextUtils.isEmpty(emailAddress)) {
                        contactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailAddress);
                    }

                    context.startActivity(contactIntent);

                    UtilAnalytics.logEvent(getContext(), "CONTACT_SAVED");

                    dismiss();
                }
            });

            bottomSheetOptions.add(saveContactOption);
        }

        // Report is always offered, including for the viewer's own membership. It opens ActTicket
        // with the module id and with the membership id under MEMBERSHIP_ID_KEY.
        BottomSheetOption reportOption = new BottomSheetOption();

        reportOption.setIcon(context.getString(R.string.fa_flag));
        reportOption.setLabel(context.getString(R.string.common_report));
        reportOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle ticketArgs = new Bundle();
                ticketArgs.putString("module_id", moduleId);
                ticketArgs.putString("idKey", MEMBERSHIP_ID_KEY);
                ticketArgs.putString("idValue", membership._id);

                Intent reportIntent = new Intent(context, ActTicket.class);
                reportIntent.putExtras(ticketArgs);

                context.startActivity(reportIntent);
            }
        });

        bottomSheetOptions.add(reportOption);

        // Only the first league whose leagueId matches the literal (ignoring case) produces an
        // option, because the loop breaks after adding it.
        if (membership.allUnitedLeagues != null) {
            for (AllUnitedLeague league : membership.allUnitedLeagues) {
                if ("KNLTB".equalsIgnoreCase(league.leagueId)) {
                    final String tennisProfileUrl = league.url;
                    BottomSheetOption tennisProfileOption = new BottomSheetOption();
                    tennisProfileOption.setIcon(context.getString(R.string.fa_id_card_alt));
                    tennisProfileOption.setLabel(context.getString(R.string.members_view_player_profile));

                    // With neither a number nor a URL, the option is still added but gets no click
                    // listener.
                    if (league.number != null || tennisProfileUrl != null) {
                        tennisProfileOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In-app navigation wins when the league has a number and a module
                                // of the checked type exists: the number is passed as the argument
                                // and the sheet is dismissed. Otherwise the URL is opened
                                // externally and the sheet stays open. A number without that
                                // module and without a URL makes the tap do nothing.
                                if (league.number != null && ModuleHelper.hasModuleType("TENNIS_KNLTB")) {
                                    Bundle args = new Bundle();
                                    args.putString("tennisBondsnummer", league.number);
                                    NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, args);
                                    UtilAnalytics.logEvent(getContext(), "KNLTB Opened");
                                    dismiss();
                                } else if (tennisProfileUrl != null) {
                                    ActionHelper.openUrlExternal(getContext(), tennisProfileUrl, "KNLTB Opened");
                                }
                            }
                        });
                    }

                    bottomSheetOptions.add(tennisProfileOption);
                    break;
                }
            }
        }

        CommunityRegister unregister = DataController.getInstance().getCommunity().getUnregister();
        // A missing unregister configuration counts as disabled.
        boolean allowUnregister = unregister != null ? unregister.isEnabled() : false;

        // Unregistering requires the same rights as editing plus an enabled unregister setting.
        // The option is styled with red icon and label text and a red secondary background.
        if ((isOwnMembership || canEditMembership) && allowUnregister) {
            BottomSheetOption unregisterOption = new BottomSheetOption();
            unregisterOption.setIcon(context.getString(R.string.fa_user_times));
            unregisterOption.setLabel(context.getString(R.string.common_unsubscribe));
            unregisterOption.setIconTextColor(context.getResources().getColor(R.color.txtRed));
            unregisterOption.setLabelTextColor(context.getResources().getColor(R.color.txtRed));
            unregisterOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

            unregisterOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context here comes from the sheet via getContext(), not from the
                    // constructor's context.
                    Context context = getContext();
                    Intent ticketIntent = new Intent(context, ActTicketRegister.class);
                    ticketIntent.putExtra("type", "MEMBERSHIP_UNREGISTER");

                    ticketIntent.putExtra(MEMBERSHIP_ID_KEY, membership._id);

                    context.startActivity(ticketIntent);
                }
            });

            bottomSheetOptions.add(unregisterOption);
        }

        setBottomSheetOptions(bottomSheetOptions);
    }

}
