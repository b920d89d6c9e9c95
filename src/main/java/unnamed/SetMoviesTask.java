/*
 * Posts the user's movies text as XML to the user service's setMovies method and maps the reply to
 * "SUCCESS" or to an exception carrying the status text. Every failure, thrown errors included,
 * becomes the result, and the listener sees it only when removeRequest returns true for this
 * task's kind.
 */
package unnamed;

/**
 * Sends the user's favourite movies text; reports "SUCCESS" or a ServiceException.
 */
public final class SetMoviesTask extends AbstractRpcTask {

    private long userId;
    private String movies;
    private RequestDispatcher callback;

    public SetMoviesTask(long userId, String movies, RequestDispatcher callback, int kind, ResultListener listener) {
        super(kind, listener);
        this.userId = userId;
        this.movies = movies;
        this.callback = callback;
    }

    public final void run() {
        Object result;
        try {
            StringBuffer request = new StringBuffer();
            request.append("<?xml version='1.0' ?>");
            request.append("<request service='com:zalrano:service:user:UserService' method='setMovies' version='1.1.0'>");
            request.append("<param name='userid'><long>" + userId + "</long></param>");
            // the movies are free text inside the request
            request.append("<param name='movies'><string>" + NewsFeedHandler.escapeXml(movies) + "</string></param>");
            request.append("</request>");
            XmlResponse response = XmlRpcClient.post(request.toString());
            // A null response becomes a ServiceException with a fixed message, so the result
            // handed on is never null.
            if (response == null) {
                result = new ServiceException("remote xml rpc communication error");
            } else {
                // the status is the root's text
                String status = response.getRoot().getText(0);
                if (status.equals("SUCCESS")) {
                    result = "SUCCESS";
                } else {
                    // A status other than SUCCESS, even an empty one, is reported with the
                    // server's text as the message.
                    result = new ServiceException(status);
                }
            }
        } catch (Throwable t) {
            result = t;
        }
        if (callback.removeRequest(getKind())) {
            getListener().onResult(result);
        }
    }
}
