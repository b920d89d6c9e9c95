/*
 * Holds the two status strings used to accept or reject an invitation request.
 */
package unnamed;

public class InvitationActions
{
    public static String ACCEPT = "INVITATION_REQUEST_ACCEPTED";
    public static String DECLINE = "INVITATION_REQUEST_REJECTED";
}
