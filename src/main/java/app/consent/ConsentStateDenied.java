/*
 * Singleton ConsentAction value; callers use the shared instance rather than constructing a new
 * one.
 */
package app.consent;

public final class ConsentStateDenied extends ConsentAction {
  public static final ConsentStateDenied instance = new ConsentStateDenied();
}
