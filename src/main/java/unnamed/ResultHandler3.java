package unnamed;

/**
 * Handles the reply of a request: on success stores the two returned values
 * and opens the next page, otherwise shows the error and opens the fallback page.
 */
public final class ResultHandler3 implements ResultListener {

  private MainCanvas window;

  /**
   * Stores the window and shows the spinner
   */
  public ResultHandler3(final MainCanvas window) {
    // The spinner turns on as soon as the handler exists, before any reply arrives.
    this.window = window;
    App.setShowSpinner(true);
  }

  /**
   * Handles the response and hides the spinner.
   */
  public final void onResult(final Object result) {
    // All branches run under the shared lock so page routing and the cached fields change
    // together.
    synchronized (App.lock) {

      //
      // error reported by the server
      //
      if (result instanceof ServiceException) {
        App.showAlert(((ServiceException) result).getMessage(), Strings.getIconById(52), 0);
        window.commandRouter.route(0, "#pagetype=21#", false);
      }
      //
      // any other failure
      //
      else if (result instanceof Exception) {
        App.showAlert(((Exception) result).toString(), Strings.getIconById(52), 0);
        window.commandRouter.route(0, "#pagetype=21#", false);
      }
      //
      // reply values, key "0" means success
      //
      else if (result instanceof StringTriple) {
        final StringTriple credentials;
        // Only the key "0" counts as success; any other key goes to page 21 without an alert.
        if ((credentials = (StringTriple) result).getKey().equals("0")) {
          // The value and label are kept for the pages that follow; page 58 opens after both are
          // stored.
          App.cachedLang = credentials.getValue();
          App.cachedRegion = credentials.getLabel();
          window.commandRouter.route(0, "#pagetype=58#", false);
        } else {
          window.commandRouter.route(0, "#pagetype=21#", false);
        }
      }

      // The spinner is hidden on every path, including a result of an unknown type, which routes
      // nowhere.
      App.setShowSpinner(false);
    }
  }
}
