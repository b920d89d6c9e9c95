package unnamed;

/**
 * A USER_SUMMARY (or CREATOR/SENDER/RECIPIENT_SUMMARY) struct: the fields of a UserProfile.
 */
public class UserSummary extends UserProfile {
}
