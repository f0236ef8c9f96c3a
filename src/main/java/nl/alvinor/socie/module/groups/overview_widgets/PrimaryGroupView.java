package nl.alvinor.socie.module.groups.overview_widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * One group as a cell of a horizontal row: its avatar (image, or letters on its colour) above its
 * name. A tap opens the group's timeline.
 */
public class PrimaryGroupView extends FrameLayout {
    private static final String TAG = "PrimaryGroupView";

    private AppendedGroup group;

    public PrimaryGroupView(@NonNull Context context) {
        this(context, null);
    }

    public PrimaryGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.primary_group_view, this);
        setOnClickListener(view -> GroupHelper.openGroup(getContext(), group));
    }

    public void setGroup(AppendedGroup group) {
        this.group = group;

        int color = getGroupColor(getContext(), group);
        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        avatarView.setBackgroundColor(color);
        avatarView.setPlaceholderTextColor(ColorHelper.getForegroundColor(getContext(), color));
        avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(group));
        avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), group, true));

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(GroupHelper.getName(getContext(), group));
    }

    /**
     * The group's colour; the community's primary colour when it has none or an unreadable one.
     */
    public static int getGroupColor(Context context, AppendedGroup group) {
        if (group != null && !TextUtils.isEmpty(group.color)) {
            try {
                return Color.parseColor(group.color);
            } catch (IllegalArgumentException e) {
                // falls back to the primary colour
            }
        }
        return ColorHelper.getPrimaryColor(context);
    }
}
