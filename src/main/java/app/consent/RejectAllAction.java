/*
 * Singleton BannerAction that ConsentDialogContent sends through onAction when reject-all is
 * clicked.
 */
package app.consent;

public final class RejectAllAction extends BannerAction {
  public static final RejectAllAction instance = new RejectAllAction();
}
