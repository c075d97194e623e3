package com.wm.util;

/*
 * ServerException is used to generate an I18N-compatible string.
 */
public class ServerException extends LocalizedException {

  // severity = quiet is the default
  public static final int QUIET = 0;
  /** Severity code for an alarm exception */
  public static final int ALARM = 1;
  // severity
  private int severity = 0;

  /** Default constructor */
  public ServerException() {
    super();
  }

  /** Single-par constructor */
  public ServerException(Throwable t) {
    super(t);
  }

  /** Single-par constructor */
  public ServerException(String msg) {
    super(msg);
  }

  /** Multi-par constructor */
  public ServerException(Class bundleClass, String bundleKey, String sourceId, String parameter) {
    // Passes the bundle lookup arguments through unchanged, in the same order.
    super(bundleClass, bundleKey, sourceId, parameter);
  }

  /** Multi-par constructor */
  public ServerException(Class bundleClass, String bundleKey, String sourceId) {
    super(bundleClass, bundleKey, sourceId);
  }

  /** Multi-par constructor */
  public ServerException(Class bundleClass, String bundleKey, String sourceId, Object[] subs) {
    super(bundleClass, bundleKey, sourceId, subs);
  }

  /** Constructor for use with a root cause Throwable */
  public ServerException(Class bundleClass, String bundleKey, String sourceId, Throwable t, Object[] subs) {
    super(bundleClass, bundleKey, sourceId, t, subs);
  }

  /**
   * Constructor for use with previously known exceptions This prevents duplicate server exceptions in the wrapping one if
   * the key if the new exception is identical to the previous one.
   */
  public ServerException(String statusCode, Class bundleClass, String bundleKey, String sourceId, Throwable t, Object[] subs) {
    // Carries statusCode along with the root cause and substitution values to LocalizedException.
    super(statusCode, bundleClass, bundleKey, sourceId, t, subs);
  }

  /**
   * Constructor for use with previously known exceptions This prevents duplicate server exceptions in the wrapping one if
   * the key if the new exception is identical to the previous one.
   */
  public ServerException(String statusCode, Class bundleClass, String bundleKey, String sourceId, String parameter) {
    super(statusCode, bundleClass, bundleKey, sourceId, parameter);
  }

   /**
   * Constructor for use with previously known exceptions This prevents duplicate server exceptions in the
   * wrapping one if the key if the new exception is identical to the previous one.
   */
  public ServerException(String statusCode, Class bundleClass, String bundleKey, String sourceId, Object[] subs) {
    super(statusCode, bundleClass, bundleKey, sourceId, subs);
  }

  /**
   * Return the text for this exception.
   *
   * @return the text for this exception.
   */
  public String getMessage() {
    // Returns the superclass text unchanged.
    return (super.getMessage());
  }

  /**
   * Get the severity of the exception... Usually just QUIET or ALARM.
   * 
   * @return the severity of the exception.
   */
  public int getSeverity() {
    // QUIET (0) unless setSeverity has been called, because no constructor sets it.
    return severity;
  }

  /**
   * Set the severity of the exception... Usually just QUIET (non-logged) or ALARM (logged).
   */
  public void setSeverity(int severity) {
    // Any int is stored as given, not only QUIET or ALARM.
    this.severity = severity;
  }
}
