/*
 * Turns the server's group list into one flat list where String section titles sit between group
 * rows, and every other method reads that list by position. setGroups adds a title each time a
 * group's first letter differs from the previous group's, so the titles follow the order the
 * groups arrive in. getItemViewType, getSectionName and onBindViewHolder each decide by item class
 * whether a position is a title or a group. getItemAt walks upward from a position to find the
 * section it belongs to.
 */
package nl.alvinor.socie.module.members;

import android.graphics.Color;
import android.os.Bundle;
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

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * Group, district or circle rows in the server's (name) order, under a title per first letter
 * (String items). A row opens the group's timeline.
 */
public class AdapterGroups extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {
    private static final String TAG = "AdapterGroups";
    /**
     * The two view types only need to differ; getItemViewType picks one by checking whether the
     * item is a String.
     */
    private static final int VIEW_TYPE_GROUP = 2;
    private static final int VIEW_TYPE_HEADER = 3;

    /**
     * Holds String titles and MembersModuleGroupResponse rows together; positions here are the
     * adapter positions.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Rebuilds the whole list on each call; calling it with no groups leaves the list empty.
     */
    public void setGroups(MembersModuleGroupResponse... groups) {
        items.clear();
        // firstLetter never returns null, so starting from null always puts a title before the
        // first group.
        String section = null;
        for (MembersModuleGroupResponse group : groups) {
            String letter = firstLetter(group);
            // Only the previous title is compared, so the input order decides the sections:
            // "Alpha", "avocado", "Beta" give "A", Alpha, avocado, "B", Beta, because both a-names
            // become "A".
            if (!letter.equals(section)) {
                section = letter;
                items.add(letter);
            }
            items.add(group);
        }
        // The list was replaced as a whole, so no finer change notification applies.
        notifyDataSetChanged();
    }

    /**
     * The item of that type at the position or, failing that, the nearest one above it; for
     * String.class that is the title of the position's section. Null when there is none.
     */
    public <T> T getItemAt(int position, Class<T> type) {
        // Math.min clamps a position past the end to the last item. An empty list starts at -1,
        // and so does a negative position, so the loop is skipped and the result is null.
        for (int i = Math.min(position, items.size() - 1); i >= 0; i--) {
            if (type.isInstance(items.get(i))) {
                return type.cast(items.get(i));
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? VIEW_TYPE_HEADER : VIEW_TYPE_GROUP;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        Object item = items.get(position);
        // For a group row the letter is computed again the same way setGroups did, so the
        // fast-scroll bubble matches that row's title.
        return item instanceof String ? (String) item : firstLetter((MembersModuleGroupResponse) item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // The title view is built in code with full width. A plain anonymous ViewHolder is
            // enough because onBindViewHolder treats any holder that is not a GroupViewHolder as a
            // title.
            WidgetTextHeader header = new WidgetTextHeader(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(header) { };
        }
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_view_members_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The holder's class matches the item's class because both come from getItemViewType at
        // the same position.
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind((MembersModuleGroupResponse) item);
        } else {
            ((WidgetTextHeader) holder.itemView).setText((String) item);
        }
    }

    private static String firstLetter(MembersModuleGroupResponse group) {
        String name = group.appendedGroup != null ? group.appendedGroup.name : null;
        // A missing appendedGroup, an empty name or a first character that is not a letter (as in
        // "3D club") all fall into "#". The leading whitespace is trimmed before the check.
        if (TextUtils.isEmpty(name) || !Character.isLetter(name.trim().charAt(0))) {
            return "#";
        }
        // Upper-casing with Locale.ROOT keeps the title the same on every device language, so
        // "beta" and "Beta" share the title "B".
        return String.valueOf(name.trim().charAt(0)).toUpperCase(Locale.ROOT);
    }

    private static final class GroupViewHolder extends RecyclerView.ViewHolder {
        private final WidgetAvatar avatar;
        private final TextView name;

        GroupViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.group_avatar);
            name = itemView.findViewById(R.id.group_name);
        }

        void bind(MembersModuleGroupResponse group) {
            // A missing appendedGroup is replaced by a fresh AppendedGroup, so the lines below
            // read its fields instead of failing on a null reference.
            AppendedGroup appendedGroup = group.appendedGroup != null ? group.appendedGroup : new AppendedGroup();
            avatar.setPlaceholderText(appendedGroup.avatarLetters);
            avatar.setBackgroundColor(parseColor(appendedGroup.color));
            avatar.setPlaceholderTextColor(Color.WHITE);
            // No thumbnail URL is built when there is no image id; null is passed instead.
            avatar.setImageURI(TextUtils.isEmpty(appendedGroup.image_id) ? null
                    : ImageHelper.getThumbImageById(itemView.getContext(), appendedGroup.image_id));
            name.setText(appendedGroup.name);
            // The listener is set again on every bind, so a recycled row opens the group it now
            // shows and not the one it showed before.
            itemView.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("group_id", group._id);
                NavigationHelper.navigate(v.getContext(), R.id.group_timeline_fragment, args);
            });
        }

        private static int parseColor(String color) {
            try {
                // Any RuntimeException from the parse gives gray, which includes an unparsable
                // string or a null value, so one bad color never breaks binding.
                return Color.parseColor(color);
            } catch (RuntimeException e) {
                return Color.GRAY;
            }
        }
    }
}
