package unnamed;

/**
 * The answers to a friend request (ACCEPT, DECLINE): the same statics as InvitationActions.
 */
public class FriendResponse extends InvitationActions {
}
