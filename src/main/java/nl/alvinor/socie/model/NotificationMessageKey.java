/*
 * Eight kinds: content, comments, likes, mentions and four group membership events.
 */
package nl.alvinor.socie.model;

/**
 * What a notification is about.
 */
public enum NotificationMessageKey {
    CONTENT_ATTACHED,
    NEW_COMMENT,
    NEW_LIKE,
    MEMBERSHIP_MENTIONED,
    GROUP_INVITE,
    GROUP_MEMBER_REQUEST,
    GROUP_BECAME_ADMIN,
    GROUP_BECAME_MEMBER
}
