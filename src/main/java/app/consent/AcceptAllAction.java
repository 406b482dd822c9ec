/*
 * Singleton BannerAction that ConsentDialogContent sends through onAction when accept-all is
 * clicked.
 */
package app.consent;

public final class AcceptAllAction extends BannerAction {
  public static final AcceptAllAction instance = new AcceptAllAction();
}
