/*
 * Holds two fixed integer resource identifiers as shared static constants.
 */
package app.resources;

public abstract class PrimaryResourceIds {
  public static final int firstResourceId = 2131296380;
  public static final int secondResourceId = 2131296381;
}
