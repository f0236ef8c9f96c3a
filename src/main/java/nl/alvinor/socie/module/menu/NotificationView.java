/*
 * Renders one notification into its inflated layout: an avatar, a badge icon, a category line, the
 * localized message, the send date, an optional image and an optional tappable link to attached
 * content. setNotification stores the notification and reruns every update step, and each step
 * overwrites or hides its own views so nothing from an earlier notification remains. The detail
 * flag changes several steps: it drops the new-item background and the image, routes the message
 * through TextViewHelper.setLinkifiedText, turns the date blue for new items and widens the
 * content link. A notification counts as new when its id is in the current membership's string set
 * in the default shared preferences.
 */
package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.FragmentNavigation;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.NotificationMessageKey;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class NotificationView extends FrameLayout {

    private final WidgetAvatar avatarView;

    private final TextView iconTextView;

    private final TextView categoryTextView;

    private final TextView messageTextView;

    private final TextView sendDateTextView;

    private final WidgetAvatar imageView;

    /**
     * Root group of the inflated layout; in list mode its background carries the new-item
     * highlight.
     */
    private final View notificationViewGroup;

    /**
     * Several update steps read this flag, so it must be set before setNotification. Changing it
     * later has no effect until the next setNotification.
     */
    private boolean isDetailFragment;

    /**
     * Notification currently shown. Every update step dereferences it, and the content-link
     * listener reads it again when tapped.
     */
    private Notification notification;

    public NotificationView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this frame itself, so the views looked up below are its children;
     * the lookups must follow the inflate call.
     */
    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.notification_view, this);

        notificationViewGroup = findViewById(R.id.notification_view_group);

        avatarView = findViewById(R.id.avatar_view);

        iconTextView = findViewById(R.id.icon_text_view);

        categoryTextView = findViewById(R.id.category_text_view);

        messageTextView = findViewById(R.id.message_text_view);

        sendDateTextView = findViewById(R.id.send_date_text_view);

        imageView = findViewById(R.id.image_view);
    }

    public void setDetailFragment(boolean detailFragment) {
        isDetailFragment = detailFragment;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;

        updateView();
    }

    /**
     * Each step writes a separate set of views, so their order does not change the result.
     */
    private void updateView() {
        updateBackground();

        updateAvatar();

        updateIcon();

        updateCategory();

        updateMessage();

        updateSendDate();

        updateImage();

        updateContentReference();
    }

    /**
     * Highlights a new notification in list mode only, and only when it references a module. The
     * background is cleared first so an earlier highlight does not remain. Without a current
     * membership no set can be looked up, so the view stays plain.
     */
    private void updateBackground() {
        notificationViewGroup.setBackground(null);

        if (notification.objectReference == null || notification.objectReference.module_id == null || isDetailFragment) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        Membership meMembership = DataController.getInstance().getMeMembership();

        if (meMembership == null) {
            return;
        }

        Set<String> notificationCounter = sharedPreferences.getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<String>());

        if (notificationCounter.contains(notification._id)) {
            notificationViewGroup.setBackgroundResource(R.drawable.btn_primary_yellow_alpha12_radius8);

            // mutate gives this view its own drawable state, so recolouring it does not change
            // other views that load the same drawable resource.
            Drawable background = notificationViewGroup.getBackground().mutate();

            // The colour is applied only when the resource is a GradientDrawable; otherwise the
            // drawable keeps its own colour.
            if (background instanceof GradientDrawable) {
                int moduleColor;

                // Comment, like and mention notifications use the blue button colour whatever
                // their module; every other key takes the colour of its module type.
                if (notification.objectReference.messageKey == NotificationMessageKey.NEW_COMMENT || notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE || notification.objectReference.messageKey == NotificationMessageKey.MEMBERSHIP_MENTIONED) {
                    moduleColor = R.color.btnPrimaryBlue;
                } else {
                    moduleColor = ColorHelper.getColorForModuleType(notification.objectReference.moduleType);
                }

                int primaryColor = getResources().getColor(moduleColor);
                int backgroundColor = ColorHelper.applyAlpha(primaryColor, 31);

                GradientDrawable gradientDrawable = (GradientDrawable) background;

                gradientDrawable.setColor(backgroundColor);

                notificationViewGroup.setBackground(gradientDrawable);
            }
        }
    }

    /**
     * Checks cases in order. A moment in a group shows that group. For any key other than
     * content-attached: a group admin or member key with a posted-in group shows that group, then
     * a sender shows their membership, then a module id shows the module's icon. With no
     * reference, no key or the content-attached key, the customization avatar is used.
     */
    private void updateAvatar() {
        int textColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);
        int whiteColor = ContextCompat.getColor(getContext(), R.color.white);
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size);

        // Defaults come first: the secondary text colour as background, a quarter corner radius,
        // no image and no placeholder text. Branches below override only what they need, so if
        // none applies, for example a module id whose module is not loaded, these defaults stay.
        avatarView.setBackgroundColor(textColor);
        avatarView.setBorderRadiusPercentage(0.25f);
        avatarView.setImageURI("");
        avatarView.setPlaceholderText(null);
        avatarView.setPlaceholderTextColor(whiteColor);
        avatarView.setPlaceholderTextSize(textSize);
        avatarView.setScaleType(GenericDraweeHierarchyBuilder.DEFAULT_ACTUAL_IMAGE_SCALE_TYPE);

        if (notification.objectReference != null && notification.objectReference.moment_id != null && notification.objectReference.group_id != null) {
            // Group avatars use a one-sixth corner radius instead of the quarter default.
            avatarView.setBorderRadiusPercentage(0.16666667f);
            avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(notification.objectReference.appendedGroup));
            avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), notification.objectReference.appendedGroup));
        } else if (notification.objectReference != null && notification.objectReference.messageKey != null && notification.objectReference.messageKey != NotificationMessageKey.CONTENT_ATTACHED) {
            if (notification.objectReference.postedInAppendedGroup != null && (notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_ADMIN || notification.objectReference.messageKey == NotificationMessageKey.GROUP_BECAME_MEMBER)) {
                avatarView.setBorderRadiusPercentage(0.16666667f);
                avatarView.setPlaceholderText(GroupHelper.getAvatarLetters(notification.objectReference.postedInAppendedGroup));
                avatarView.setImageURI(GroupHelper.getAvatarUrl(getContext(), notification.objectReference.postedInAppendedGroup));
            } else if (notification.objectReference.senderMembership_id != null) {
                String lettersAvatar = MembershipHelper.getAvatarLetters(notification.objectReference.senderAppendedMembership);
                avatarView.setBorderRadiusRounded();
                avatarView.setPlaceholderText(lettersAvatar);

                // The sender's letters are always set. The photo is added only when the membership
                // is visible and a URL comes back; otherwise the letters stay as the placeholder.
                if (MembershipHelper.isMembershipVisible(notification.objectReference.senderAppendedMembership)) {
                    String imageAvatar = MembershipHelper.getAvatarUrl(getContext(), notification.objectReference.senderAppendedMembership, true);

                    if (imageAvatar != null) {
                        avatarView.setImageURI(imageAvatar);
                    }
                }
            } else if (notification.objectReference.module_id != null) {

                Module module = DataController.getInstance().getModule(notification.objectReference.module_id);

                if (module != null) {
                    int moduleColor = ColorHelper.getColorForModuleType(module.getType());
                    int primaryColor = ContextCompat.getColor(getContext(), moduleColor);
                    // The module colour is used unchanged for the glyph, and the result of
                    // ColorHelper.applyAlpha is used for the background behind it.
                    int backgroundColor = ColorHelper.applyAlpha(primaryColor, 59);
                    String fontAwesomeCode = FontAwesomeHelper.getUnicode(module.getIconFa());

                    avatarView.setBackgroundColor(backgroundColor);
                    avatarView.setPlaceholderText(fontAwesomeCode, true);
                    avatarView.setPlaceholderTextColor(primaryColor);
                }
            }
        } else {
            Customization customization = DataController.getInstance().getCustomization();

            AvatarHelper.setCustomization(avatarView, customization);
        }
    }

    /**
     * Maps the message key to a badge glyph and circle colour. No reference, no key, or the
     * content-attached key gives the yellow bullhorn. Comment, like, group invite or request, and
     * mention give blue glyphs. Any other key gives the grey bell.
     */
    private void updateIcon() {
        if (notification.objectReference == null || notification.objectReference.messageKey == null || notification.objectReference.messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
            iconTextView.setBackgroundResource(R.drawable.circle_yellow);
            iconTextView.setText(R.string.fa_bullhorn);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.NEW_COMMENT) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_comment);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.NEW_LIKE) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_smile_o);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.GROUP_INVITE || notification.objectReference.messageKey == NotificationMessageKey.GROUP_MEMBER_REQUEST) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_users);
        } else if (notification.objectReference.messageKey == NotificationMessageKey.MEMBERSHIP_MENTIONED) {
            iconTextView.setBackgroundResource(R.drawable.circle_blue);
            iconTextView.setText(R.string.fa_at);
        } else {
            iconTextView.setBackgroundResource(R.drawable.circle_grey);
            iconTextView.setText(R.string.fa_bell);
        }
    }

    /**
     * Starts from the generic message label and replaces it with the first available of: the
     * posted-in group name, the module name on the reference, the name of the loaded module, the
     * content title. Because the checks form an else-if chain, a module id whose module is not
     * loaded keeps the generic label and never falls through to the content title.
     */
    private void updateCategory() {
        categoryTextView.setText(R.string.common_message);

        if (notification.objectReference != null) {
            if (notification.objectReference.postedInAppendedGroup != null) {
                categoryTextView.setText(GroupHelper.getName(getContext(), notification.objectReference.postedInAppendedGroup));
            } else if (notification.objectReference.moduleName != null) {
                categoryTextView.setText(notification.objectReference.moduleName);
            } else if (notification.objectReference.module_id != null) {
                Module module = DataController.getInstance().getModule(notification.objectReference.module_id);

                if (module != null) {
                    categoryTextView.setText(module.getName());
                }
            } else if (notification.objectReference.contentTitle != null) {
                categoryTextView.setText(notification.objectReference.contentTitle);
            }
        }
    }

    private void updateMessage() {
        // NotificationHelper builds the text from the whole notification, so this step reads no
        // reference fields itself.
        SpannableString localizableMessage = NotificationHelper.getLocalizedMessage(getContext(), notification);

        if (isDetailFragment) {
            TextViewHelper.setLinkifiedText(messageTextView, localizableMessage);
        } else {
            messageTextView.setText(localizableMessage);
        }
    }

    private void updateSendDate() {
        String formattedDate = DateHelper.formatDate(getContext(), notification.getSendDate());

        sendDateTextView.setText(formattedDate);
        // Reset to the secondary colour on every bind, so a blue date from an earlier new
        // notification does not linger.
        sendDateTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.txtSecondary));

        // In detail mode there is no background highlight, so an unread notification is marked by
        // a blue date instead. Without a current membership there is no unread set to look in.
        if (isDetailFragment && DataController.getInstance().getMeMembership() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

            Set<String> notificationCounter = sharedPreferences.getStringSet(DataController.getInstance().getMeMembership().get_id() + "_notificationCounter", new HashSet<String>());

            if (notificationCounter.contains(notification._id)) {
                int textBlue = ContextCompat.getColor(getContext(), R.color.txtBlue);

                sendDateTextView.setTextColor(textBlue);
            }
        }
    }

    /**
     * Hidden unless in list mode with at least one image. Only the first image is used, and the
     * view appears only when its large-image URL is non-empty.
     */
    private void updateImage() {
        imageView.setVisibility(View.GONE);

        if (notification.images != null && !notification.images.isEmpty() && !isDetailFragment) {
            String imageId = notification.images.get(0).get_id();

            String imageUrl = ImageHelper.getLargeImageById(getContext(), imageId);

            if (!TextUtils.isEmpty(imageUrl)) {
                imageView.setImageURI(imageUrl);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the tappable content link only for content-attached notifications; any other
     * notification hides the group. The icon falls back to the bell when the module is not loaded
     * or has no icon.
     */
    private void updateContentReference() {
        View contentReferenceGroupView = findViewById(R.id.content_reference_view_group);

        TextView contentReferenceIconView = findViewById(R.id.content_reference_icon_view);
        TextView contentReferenceTextView = findViewById(R.id.content_reference_text_view);

        if (notification.objectReference != null && notification.objectReference.messageKey != null && notification.objectReference.messageKey == NotificationMessageKey.CONTENT_ATTACHED) {
            contentReferenceGroupView.setOnClickListener(new OnContentReferenceClickListener());
            contentReferenceGroupView.setVisibility(View.VISIBLE);

            Module module = DataController.getInstance().getModule(notification.objectReference.module_id);

            if (module != null && module.getIconFa() != null) {
                contentReferenceIconView.setText(FontAwesomeHelper.getUnicode(module.getIconFa()));
            } else {
                contentReferenceIconView.setText(R.string.fa_bell);
            }

            // Reset to normal before the text is chosen, because the fallback labels below switch
            // to italic and this view may have shown one before.
            contentReferenceTextView.setTypeface(null, Typeface.NORMAL);

            // Text priority: a non-empty content title, then a view-photo label when a photo id
            // exists, then a generic view label. For example, an empty title with a photo id shows
            // the italic view-photo label.
            if (!TextUtils.isEmpty(notification.objectReference.contentTitle)) {
                contentReferenceTextView.setText(notification.objectReference.contentTitle);
            } else if (notification.objectReference.photo_id != null) {
                contentReferenceTextView.setText(R.string.common_view_photo);
                contentReferenceTextView.setTypeface(null, Typeface.ITALIC);
            } else {
                contentReferenceTextView.setText(R.string.common_view);
                contentReferenceTextView.setTypeface(null, Typeface.ITALIC);
            }

            // Only detail mode widens the group to its parent; list mode keeps the width from the
            // layout.
            if (isDetailFragment) {
                ViewGroup.LayoutParams layoutParams = contentReferenceGroupView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentReferenceGroupView.setLayoutParams(layoutParams);
            }
        } else {
            contentReferenceGroupView.setVisibility(GONE);
        }
    }

    /**
     * Reads the notification field at tap time, so it acts on the notification shown at that
     * moment, not the one shown when the listener was created.
     */
    private class OnContentReferenceClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            // A photo id takes precedence. The photo opens only when the context resolves to a
            // FragmentActivity; otherwise the tap does nothing.
            if (notification.objectReference.photo_id != null) {
                Activity activity = Util.getActivityByContext(getContext());

                if (activity instanceof FragmentActivity) {
                    NotificationHelper.showNotificationPhoto(((FragmentActivity) activity), notification);
                }
            } else {
                // Otherwise NotificationHelper returns either a fragment navigation, which is
                // passed to NavigationHelper, or an Intent, which is started directly; any other
                // result, including null, is ignored.
                Object navigationObject = NotificationHelper.getNavigationForReference(getContext(), notification);

                if (navigationObject instanceof FragmentNavigation) {
                    FragmentNavigation fragmentNavigation = (FragmentNavigation) navigationObject;

                    NavigationHelper.navigate(getContext(), fragmentNavigation.fragmentResourceId, fragmentNavigation.bundle);
                } else if (navigationObject instanceof Intent) {
                    Intent intent = (Intent) navigationObject;

                    getContext().startActivity(intent);
                }
            }
        }
    }
}
