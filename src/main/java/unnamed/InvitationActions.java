package unnamed;

public final class InvitationActions
{
    public static String requestAccepted = "INVITATION_REQUEST_ACCEPTED";
    public static String requestRejected = "INVITATION_REQUEST_REJECTED";
}
