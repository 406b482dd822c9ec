/*
 * Singleton ConsentAction value; callers use the shared instance rather than constructing a new
 * one.
 */
package app.consent;

public final class ConsentStateGranted extends ConsentAction {
  public static final ConsentStateGranted instance = new ConsentStateGranted();
}
