/*
 * Turns the members and a groupBy value into one flat list of String titles and MembersResponse
 * rows, and the RecyclerView callbacks read that list by position. For sectioned lists, members
 * are bucketed in a case-insensitive TreeMap, so the sections come out in alphabetical order no
 * matter how the server sent them. Members with no title go first, without a header.
 * getSectionName feeds the fast-scroll bubble, and MemberViewHolder binds a row and opens the
 * profile on click.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * Member rows under section titles (String items). The members module's groupBy chooses the
 * sections: "SUBTITLE" gives one section per subtitle (by name; members without one come first,
 * untitled), "NAME" one per first letter of the name, and anything else one untitled list in the
 * server's order.
 */
public class AdapterMemberships extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {
    private static final String TAG = "AdapterMemberships";
    /**
     * Both values are compared ignoring case, so "subtitle" and "Name" select them too.
     */
    public static final String GROUP_BY_SUBTITLE = "SUBTITLE";
    public static final String GROUP_BY_NAME = "NAME";
    /** View types; FragmentMemberships spaces a member row (2) from a following header (3). */
    static final int VIEW_TYPE_MEMBER = 2;
    static final int VIEW_TYPE_HEADER = 3;

    /**
     * Holds String titles and member rows side by side; the item's class decides its view type and
     * binding.
     */
    private final List<Object> items = new ArrayList<>();

    public void setMembers(List<MembersResponse> members, String groupBy) {
        items.clear();
        // A null member list yields an empty adapter instead of an error.
        if (members != null) {
            if (GROUP_BY_SUBTITLE.equalsIgnoreCase(groupBy) || GROUP_BY_NAME.equalsIgnoreCase(groupBy)) {
                boolean bySubtitle = GROUP_BY_SUBTITLE.equalsIgnoreCase(groupBy);
                List<MembersResponse> untitled = new ArrayList<>();
                // CASE_INSENSITIVE_ORDER sorts the titles alphabetically and merges titles that
                // differ only in case. For "Board" followed by "board", both members land under
                // the key "Board", the first spelling seen. With NAME, "#" sorts before the
                // letters.
                Map<String, List<MembersResponse>> sections = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (MembersResponse member : members) {
                    // With NAME, a member with no name gets "" from firstLetter, which makes that
                    // member untitled. A name such as "1st" gets the section "#".
                    String title = bySubtitle ? member.subtitle : firstLetter(getName(member));
                    if (TextUtils.isEmpty(title)) {
                        untitled.add(member);
                    } else {
                        List<MembersResponse> section = sections.get(title);
                        if (section == null) {
                            section = new ArrayList<>();
                            sections.put(title, section);
                        }
                        section.add(member);
                    }
                }
                // Untitled members keep their server order and come before the first title, with
                // no header of their own.
                items.addAll(untitled);
                for (Map.Entry<String, List<MembersResponse>> section : sections.entrySet()) {
                    // Example with subtitles Coach, none, Board, board: the list becomes
                    // [no-subtitle member, "Board", Board member, board member, "Coach", Coach
                    // member].
                    items.add(section.getKey());
                    items.addAll(section.getValue());
                }
            } else {
                // Any other groupBy, including null, keeps the server order and adds no titles.
                items.addAll(members);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The item of that type at the position or, failing that, the nearest one above it; for
     * String.class that is the title of the position's section. Null when there is none.
     */
    public <T> T getItemAt(int position, Class<T> type) {
        // Math.min clamps a position past the end to the last item. An empty list or a negative
        // position gives null.
        for (int i = Math.min(position, items.size() - 1); i >= 0; i--) {
            if (type.isInstance(items.get(i))) {
                return type.cast(items.get(i));
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_MEMBER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Object item = items.get(position);
        // Titles are reduced to their first letter too, so a subtitle section "Board" shows "B" in
        // the fast scroller. A member with no name shows "".
        return firstLetter(item instanceof String ? (String) item : getName((MembersResponse) item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            WidgetTextHeader header = new WidgetTextHeader(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The dedicated HeaderViewHolder class is what onBindViewHolder checks to tell title
            // rows from member rows.
            return new HeaderViewHolder(header);
        }
        return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_membership, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((WidgetTextHeader) holder.itemView).setText((String) item);
        } else {
            ((MemberViewHolder) holder).bind((MembersResponse) item);
        }
    }

    private static String getName(MembersResponse member) {
        // A missing appendedMembership counts as no name, which sends that member to the untitled
        // group when grouping by name.
        return member.appendedMembership != null ? member.appendedMembership.fullName : null;
    }

    /** The upper-case first letter, "#" for anything else; "" for no text. */
    private static String firstLetter(String text) {
        // Null or "" gives "", which setMembers reads as untitled. Otherwise " anna" gives "A",
        // while "   " and "1st" give "#".
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        char first = text.trim().isEmpty() ? '#' : text.trim().charAt(0);
        return Character.isLetter(first) ? String.valueOf(first).toUpperCase(Locale.ROOT) : "#";
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(WidgetTextHeader itemView) {
            super(itemView);
        }
    }

    private static final class MemberViewHolder extends RecyclerView.ViewHolder {
        private final WidgetAvatar avatar;
        private final TextView name;
        private final TextView subtitle;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.membership_avatar);
            name = itemView.findViewById(R.id.membership_name);
            subtitle = itemView.findViewById(R.id.membership_subtitle);
        }

        void bind(MembersResponse member) {
            Context context = itemView.getContext();
            AppendedMembership appendedMembership = member.appendedMembership;

            // Every field is set on each bind, including hiding an empty subtitle, so nothing from
            // an earlier member stays on a recycled row.
            avatar.setBorderRadiusRounded();
            avatar.setPlaceholderText(MembershipHelper.getAvatarLetters(appendedMembership));
            avatar.setImageURI(MembershipHelper.getAvatarUrl(context, appendedMembership, true));
            name.setText(MembershipHelper.getFullName(context, appendedMembership));
            subtitle.setText(member.subtitle);
            subtitle.setVisibility(TextUtils.isEmpty(member.subtitle) ? View.GONE : View.VISIBLE);
            // Hidden profiles stay listed, dimmed; opening one explains that it is hidden.
            itemView.setAlpha(appendedMembership != null && appendedMembership.isVisible ? 1f : 0.5f);
            // The listener is replaced on each bind and captures this member's appendedMembership,
            // which may be null.
            itemView.setOnClickListener(v -> MembershipHelper.openMembership(context, appendedMembership));
        }
    }
}
