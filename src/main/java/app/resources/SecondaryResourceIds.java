/*
 * Holds one fixed integer resource identifier as a shared static constant.
 */
package app.resources;

public abstract class SecondaryResourceIds {
  public static final int resourceId = 2131492904;
}
