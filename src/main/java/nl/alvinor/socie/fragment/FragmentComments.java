/*
 * Shows the comments on one item, which is identified by a module id plus an idKey/idValue pair
 * read from the fragment arguments, and lets the user add, copy, edit, remove, report or inspect
 * reactions on them. Loading starts in onViewCreated and runs again on pull-to-refresh and through
 * the reload callback registered with ViewHelper. Each load asks VolleyFeedLoader for the comments
 * and, except for birthdays, the followers. VolleyFeedLoader is handed this fragment, and the
 * public onCommentsResult, onRequestFailed and onCommentDeletedResult methods apply the outcomes
 * to the list and the loading overlay. A long press opens a bottom sheet whose actions depend on
 * whether the current membership wrote the comment or holds the admin role. When the fragment
 * stops, every loaded comment is recorded as viewed in DataController.
 */
package nl.alvinor.socie.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterComments;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.module.sharemoment.AddCommentBottomSheet;
import nl.alvinor.socie.module.sharemoment.tags.TagHelper;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentComments extends Fragment
{

    private LoadingViewHelper loadingViewHelper;

    private String module_id;
    private String idKey;
    private String idValue;
    /**
     * Taken from the "comment_id" argument; it is cleared once the list has scrolled to that
     * comment, so later refreshes do not jump back to it.
     */
    private String highlightCommentId;
    /**
     * Null unless the fragment was built with newInstanceGroupsModule; it is passed on to every
     * add and edit sheet.
     */
    private AppendedGroup group;

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Null until the first result arrives; the long-press handler indexes into it by list
     * position, and onCommentsResult compares its size with the next result.
     */
    private List<Comment> comments;
    /**
     * Created on the first non-empty result and then reused, so later results only swap its data.
     */
    private AdapterComments adapterComments;

    /**
     * The highlight id is stored under "comment_id", not under its parameter name, and readBundle
     * reads it back with that key.
     */
    private static FragmentComments newInstance(String module_id, String idKey, String idValue, String highlightCommentId)
    {
        FragmentComments fragment = new FragmentComments();

        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("idKey", idKey);
        args.putString("idValue", idValue);
        args.putString("comment_id", highlightCommentId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * readBundle casts the "group" value to AppendedGroup, so passing any other Serializable type
     * makes onCreateView throw a ClassCastException.
     */
    public static FragmentComments newInstanceGroupsModule(String module_id, String idKey, String idValue, String highlightCommentId, Serializable group){
        FragmentComments fragment = newInstance(module_id, idKey, idValue, highlightCommentId);
        // setArguments was just called, so this check passes in practice and the group is always
        // stored.
        if(fragment.getArguments() != null) {
            fragment.getArguments().putSerializable("group", group);
        }
        return fragment;
    }

    /**
     * A null bundle leaves every field null, which then triggers the early return in onCreateView.
     */
    private void readBundle(Bundle bundle)
    {
        if (bundle != null)
        {
            module_id = bundle.getString("module_id");
            idKey = bundle.getString("idKey");
            idValue = bundle.getString("idValue");
            highlightCommentId = bundle.getString("comment_id");
            group = (AppendedGroup) bundle.getSerializable("group");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        readBundle(getArguments());

        // With no id, none of the listeners or helpers are set up, and loadingViewHelper and
        // swipeRefreshLayout stay null. onViewCreated still runs, but getComments returns at once
        // because of its id check.
        if(idKey == null || idValue == null){
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, null);
        loadingViewHelper.loading();

        /** Setup UI **/
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getComments();
            }
        });

        // setup comment follow notifications
        TextView textViewNotificationToggleLabel = view.findViewById(R.id.tvNotificationToggleLabel);
        textViewNotificationToggleLabel.setText(R.string.news_follow_comments);

        listView = view.findViewById(R.id.listView);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id)
            {
                // Flashes the pressed row grey for about 300 ms, then restores white, as a touch
                // feedback before the sheet opens.
                view.setBackgroundColor(getResources().getColor(R.color.bg_label_light_gray_alpha));
                if (getActivity() != null)
                {
                    getActivity().getWindow().getDecorView().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A Timer task runs on a background thread, so the colour reset has to
                            // go back through runOnUiThread.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask()
                            {
                                @Override
                                public void run()
                                {
                                    // The one task has run, so the timer's thread can end.
                                    timer.cancel();
                                    // The fragment may have been removed during the 300 ms, and
                                    // getResources would then fail, so the reset is skipped.
                                    if (isFragmentUIActive() && getActivity() != null)
                                    {
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                            }
                                        });
                                    }
                                }
                            }, 300);
                        }
                    });
                }
                // The row position is used directly as an index into comments. This holds only
                // while the adapter shows exactly that list, with no header rows.
                showCommentDialog(comments.get(position));
                return true;
            }
        });

        view.findViewById(R.id.etComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is given the group so a comment added inside a group module carries
                // that context.
                AddCommentBottomSheet dialog = AddCommentBottomSheet.newInstanceGroupsModule(module_id, idKey, idValue, group);
                dialog.show(getChildFragmentManager(), "ADD_COMMENT");
            }
        });

        return view;
    }



    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Loads once on creation; the callback registered below repeats both the load and the
        // follow-switch setup each time ViewHelper fires it.
        getComments();
        updateFollowSwitch(this.requireView());
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            getComments();
            updateFollowSwitch(view);
        });
    }

    private void getComments()
    {
        // Without an id the view was never set up, so there is nothing to load
        if (!isFragmentUIActive() || idKey == null || idValue == null)
        {
            return;
        }

        // A new loader is built for every request. For idKey "birthdays" the followers request is
        // skipped, and updateFollowSwitch uses a different key for that case.
        new VolleyFeedLoader(this, getContext()).getComments(module_id, idKey, idValue);

        if (!idKey.equalsIgnoreCase("birthdays"))
        {
            new VolleyFeedLoader(this, getContext()).getFollowers(idKey, idValue);
        }
    }

    public void onCommentsResult(List<Comment> comments)
    {
        // Scrolls only when a previous list existed and the new one is longer. For example, 5
        // comments followed by 6 scrolls to the end, while the first load (null before) or a
        // removal (6 then 5) does not scroll.
        boolean updateScroll = this.comments != null && this.comments.size() < comments.size();

        // Stops the pull-to-refresh spinner for any result, whether or not the refresh was started
        // by a swipe.
        swipeRefreshLayout.setRefreshing(false);

        this.comments = comments;
        updateListView(updateScroll);
    }

    public void onRequestFailed()
    {
        // Replaces the loading state with a failure message and stops the pull-to-refresh
        // spinner; the list is left as it was.
        swipeRefreshLayout.setRefreshing(false);
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.common_status_failed);
    }

    private void updateListView(boolean updateScroll)
    {
        if (!isFragmentUIActive())
        {
            return;
        }

        // An empty result shows the overlay with the empty-text message and icon. The adapter is
        // not updated in this branch.
        if (comments.size() == 0)
        {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_comments_empty_text);
            loadingViewHelper.setIcon("FAS_f075");
            loadingViewHelper.show();
        }
        else
        {
            loadingViewHelper.hide();

            // On first fill, highlightCommentId is also handed to the adapter, next to the scroll
            // handling below.
            if (adapterComments == null)
            {
                adapterComments = new AdapterComments(getContext(), comments, this, highlightCommentId);
                listView.setAdapter(adapterComments);
            }
            else
            {
                adapterComments.updateData(comments);
                adapterComments.notifyDataSetChanged();

                if (updateScroll)
                {
                    // Scrolls toward the end of the list, where the longer result is expected to
                    // have its new comment.
                    listView.smoothScrollToPosition(adapterComments.getCount());
                }
            }

            // Looks up the highlighted id with a case-insensitive match and skips null entries. If
            // the id is not in this result, it is kept, so the next result tries again.
            if (highlightCommentId != null)
            {
                Integer highlighted_comment_index = null;
                for (int i = 0; i < comments.size(); i++)
                {
                    Comment comment = comments.get(i);
                    if (comment != null && highlightCommentId.equalsIgnoreCase(comment.get_id()))
                    {
                        highlighted_comment_index = i;
                        break;
                    }
                }

                if (highlighted_comment_index != null)
                {
                    listView.setSelection(highlighted_comment_index);
                    highlightCommentId = null;
                }
            }
        }
    }

    /**
     * After a removal, the list is reloaded. The item id, the module id and the "OVERVIEW" module
     * type are flagged in DataController, so views holding those can refresh.
     */
    public void onCommentDeletedResult()
    {
        getComments();

        UtilAnalytics.logEvent(getContext(), "Comment Removed");
        Toast.makeText(getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
        DataController.getInstance().setObjectIdToUpdate(idValue);
        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    /**
     * Builds all six options first, then adds only those that apply. The sheet always lists, in
     * order: view profile, copy (only for a non-empty body), reactions, edit (own comment only),
     * remove (own comment or admin) and report.
     */
    private void showCommentDialog(final Comment comment)
    {
        if (getContext() == null)
        {
            return;
        }
        final GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());

        // Each option is configured in an instance-initializer block of an anonymous
        // BottomSheetOption subclass. Every click handler dismisses the sheet before acting.
        BottomSheetOption openProfile = new BottomSheetOption()
        {{
            setLabel(getString(R.string.common_view_profile));
            setLabelTextColor(getResources().getColor(R.color.txtPrimary));
            setIcon(getString(R.string.fa_user));
            setIconTextColor(getResources().getColor(R.color.txtBlue));
            setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
            setOnClickListener(v ->
            {
                bottomSheet.dismiss();
                openMembership(comment.appendedMembership);
            });
        }};

        BottomSheetOption copyComment = new BottomSheetOption()
        {{
            setLabel(getString(R.string.common_copy_text));
            setLabelTextColor(getResources().getColor(R.color.txtPrimary));
            setIcon(getString(R.string.fa_copy));
            setIconTextColor(getResources().getColor(R.color.txtBlue));
            setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
            setOnClickListener(v ->
            {
                bottomSheet.dismiss();
                if (getContext() != null)
                {
                    // Copies the body as rendered by TagHelper together with the mentioned
                    // memberships, not the raw stored body.
                    String commentText = TagHelper.getTextWithTagSpans(getContext(), comment.body, comment.mentionedMemberships).toString();
                    ClipboardHelper.copyToClipBoard(getContext(), commentText);
                }
            });
        }};

        BottomSheetOption addedReactions = new BottomSheetOption()
        {{
            setLabel(getString(R.string.common_emojis_view));
            setLabelTextColor(getResources().getColor(R.color.txtPrimary));
            setIcon(getString(R.string.fa_smile_o));
            setIconTextColor(getResources().getColor(R.color.txtBlue));
            setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
            setOnClickListener(v ->
            {
                bottomSheet.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module_id);
                // Opens the comments_fragment destination again, with idKey "comments" and the
                // comment's own id as idValue, so it targets this single comment.
                bundle.putString("idKey", "comments");
                bundle.putString("idValue", comment.get_id());
                NavigationHelper.navigate(getContext(), R.id.comments_fragment, bundle);
            });
        }};

        BottomSheetOption editOption = new BottomSheetOption()
        {{
            setLabel(getString(R.string.common_edit));
            setLabelTextColor(getResources().getColor(R.color.txtPrimary));
            setIcon(getString(R.string.fa_edit));
            setIconTextColor(getResources().getColor(R.color.txtBlue));
            setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
            setOnClickListener(v ->
            {
                bottomSheet.dismiss();
                AddCommentBottomSheet dialog = AddCommentBottomSheet.newInstanceGroupsModule(module_id, idKey, idValue, comment.get_id(), group);
                dialog.show(getChildFragmentManager(), "EDIT_COMMENT");
            });
        }};

        BottomSheetOption deleteOption = new BottomSheetOption()
        {{
            setLabel(getString(R.string.common_remove));
            setLabelTextColor(getResources().getColor(R.color.txtRed));
            setIcon(getString(R.string.fa_trash_alt));
            setIconTextColor(getResources().getColor(R.color.txtRed));
            setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            setOnClickListener(v ->
            {
                bottomSheet.dismiss();
                dialogConfirm(comment.get_id());
            });
        }};

        BottomSheetOption reportContent = new BottomSheetOption()
        {{
            setLabel(getString(R.string.common_report));
            setLabelTextColor(getResources().getColor(R.color.txtPrimary));
            setIcon(getString(R.string.fa_flag));
            setIconTextColor(getResources().getColor(R.color.txtBlue));
            setIconBackgroundResource(R.drawable.bg_rounded_blue_alpha);
            setOnClickListener(v ->
            {
                bottomSheet.dismiss();

                Intent intent = new Intent(getContext(), ActTicket.class);
                intent.putExtra("module_id", module_id);
                // The report screen receives the comment id under the key "comment_id", not under
                // the item's own idKey.
                intent.putExtra("idKey", "comment_id");
                intent.putExtra("idValue", comment.get_id());

                startActivity(intent);
            });
        }};


        Membership meMembership = DataController.getInstance().getMeMembership();

        ArrayList<BottomSheetOption> options = new ArrayList<>();
        options.add(openProfile);

        if (comment.body != null && !comment.body.isEmpty())
        {
            options.add(copyComment);
        }

        options.add(addedReactions);

        // The ids are compared case-insensitively, and meMembership.get_id() must be non-null
        // here. Without a known membership, neither edit nor remove is offered.
        if (meMembership != null && meMembership.get_id().equalsIgnoreCase(comment.membership_id))
        {
            options.add(editOption);
        }

        // Removing is also allowed when SocieAuthHandler reports the "admin" role for the current
        // membership in the comment's community.
        if (meMembership != null && (meMembership.get_id().equalsIgnoreCase(comment.membership_id) || SocieAuthHandler.getInstance().hasRole(comment.community_id, meMembership.get_id(), "admin")))
        {
            options.add(deleteOption);
        }

        options.add(reportContent);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    public void openMembership(AppendedMembership membership)
    {
        MembershipHelper.openMembership(getContext(), membership);
    }

    /**
     * Asks for confirmation before calling deleteComment, which sends the removal request. Cancel
     * simply closes the dialog.
     */
    private void dialogConfirm(final String comment_id)
    {
        if (getContext() == null)
        {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        alert.setTitle(R.string.moments_remove_comment);
        alert.setMessage(R.string.moments_remove_comment_confirm);

        alert.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                new VolleyFeedLoader(FragmentComments.this, getContext()).deleteComment(comment_id);
            }
        });

        alert.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Canceled.
            }
        });

        // The dialog is shown only while the fragment is attached. The positive button is
        // recoloured only after show(), because AlertDialog.getButton returns null before the
        // dialog is created.
        if (isFragmentUIActive())
        {
            AlertDialog dialog = alert.show();
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setTextColor(getResources().getColor(R.color.txtRed));
        }
    }

    /**
     * Public so that code outside this class can open the viewer. A null or empty list opens
     * nothing, and a non-empty one is copied into an ArrayList for
     * MediaViewerFragment.newInstance.
     */
    public void openImageViewer(List<KeyId> imagesWithCaptions, int position)
    {
        if (imagesWithCaptions != null && !imagesWithCaptions.isEmpty())
        {
            MediaViewerFragment viewer = MediaViewerFragment.newInstance(new ArrayList<>(imagesWithCaptions), position);
            viewer.show(getChildFragmentManager(), "MEDIA_VIEWER");
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Every comment from the last result is recorded as viewed, including comments never
        // scrolled into view. Nothing is recorded if no result ever arrived.
        if (comments != null)
        {
            for (Comment comment : comments)
            {
                DataController.getInstance().addToViewedContent(comment.get_id());
            }
        }
    }

    /**
     * Guards UI work done from callbacks and timers that can finish after the fragment has left
     * its activity.
     */
    private boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Sets up a new FollowViewHelper on each call, with the comment follow type "COMMENT". For
     * birthdays, the id is passed under "birthdayMembership_id" instead of idKey.
     */
    private void updateFollowSwitch(View view){
        final Switch switchView = view.findViewById(R.id.switchFollow);
        final FollowViewHelper followViewHelper = new FollowViewHelper();

        if("birthdays".equals(idKey)) {
            followViewHelper.init(getContext(), switchView, module_id, "birthdayMembership_id", idValue, "COMMENT");
        } else {
            followViewHelper.init(getContext(), switchView, module_id, idKey, idValue, "COMMENT");
        }

    }
}
