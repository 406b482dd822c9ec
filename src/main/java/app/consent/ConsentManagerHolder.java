package app.consent;

/**
 * Static slot for one shared UsConsentCoordinator; it is null until something assigns it.
 */
public abstract class ConsentManagerHolder {
  public static UsConsentCoordinator instance;
}
