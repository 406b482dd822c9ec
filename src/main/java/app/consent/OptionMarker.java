/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package app.consent;

public interface OptionMarker {
}
