/*
 * Carries a service status code as its message; getMessage turns known codes into translated text,
 * while getRawMessage returns the code unchanged.
 */
package unnamed;

public class ServiceException extends Exception {

   /**
    * Codes are compared exactly and case-sensitively; each instance holds its own copy of the
    * list.
    */
   private String[] messages = new String[]{"remote xml rpc communication error", "SUCCESS", "USER_ACCOUNT_NOT_ACTIVATED", "MOBILE_CLIENT_SECURITY_TOO_LOW", "DATABASE_ERROR_CREATING_PLACES", "PLACE_NAME_NOT_SPECIFIED", "ACCESS_DENIED", "UNSUPPORTED_OPERATION", "UNABLE_TO_LOCATE_SERVICE", "UNABLE_TO_LOCATE_METHOD", "INADEQUATE_ENCRYPTION", "SERVICE_AUTHORIZATION_FAILED", "INVALID_EMAIL_ADDRESS", "EMAIL_ALREADY_IN_USE", "ACCOUNT_CREATION_ERROR", "FOLDER_NOT_EMPTY", "INVALID_USER_OR_PASSWORD", "INVALID_SESSION_ID", "INVALID_UNIQUE_KEY", "INVALID_OR_MISSING_PARAMS", "OPERATION_AUTHORIZATION_FAILED", "DB_ERROR_UPDATING_USER", "USER_ALREADY_INVITED", "USER_ALREADY_FRIEND", "ALREADY_BLOCKED", "BLOCKED", "NO_SUCH_FRIEND", "UNEXPECTED_ERROR", "NO_SUCH_INVITATION", "NO_SUCH_PHONE", "PLACE_ALREADY_FAVORITE", "ALREADY_VOTED", "MAX_INAPPROPRIATE_COUNT_EXCEEDED", "UNABLE_TO_RETRIEVE_MAP", "UNABLE_TO_RETRIEVE_LOCATION", "DUPLICATE_MOBILE_PHONE_NUMBER", "NO_MEDIA_AVAILABLE", "UNABLE_TO_PARSE_QUERY", "USER_NOT_FOUND", "NO_STATUS_FOR_USER", "LOGIN_NAME_ALREADY_IN_USE", "NETWORK_FAILURE"};


   public ServiceException(String message) {
      super(message);
   }

   public final String getRawMessage() {
      return super.getMessage();
   }

   // Known service codes are shown as translated text.
   public final String getMessage() {
      if(super.getMessage() != null) {
         // For a known code such as "ACCESS_DENIED" it returns the translation of
         // "|:ACCESS_DENIED"; null or unknown messages are returned as they are.
         for(int i = 0; i < this.messages.length; ++i) {
            if(super.getMessage().equals(this.messages[i])) {
               return TextUtils.translate("|:" + this.messages[i]);
            }
         }
      }

      return super.getMessage();
   }
}
