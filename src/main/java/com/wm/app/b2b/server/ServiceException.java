package com.wm.app.b2b.server;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.util.ServerException;

/**
 * Adds an int status code and a phrase that are set only through their setters. Constructors that
 * take a String statusCode pass it to the superclass and leave the int field at 0.
 */
public class ServiceException extends ServerException {
    
    private int statusCode;
    private String exceptionPhrase;
    
    public int getStatusCode() {
        return statusCode;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    public String getExceptionPhrase() {
        return exceptionPhrase;
    }
    public void setExceptionPhrase(String exceptionPhrase) {
        this.exceptionPhrase = exceptionPhrase;
    }

    
    public ServiceException() {
        super();
    }
    
    /**
     * Constructs a named exception from the supplied parameter.
     * @param msg The exception message;
     */
    public ServiceException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs an exception from the supplied throwable object.
     * @param t The throwable object used to define the exception. 
     */
    public ServiceException(Throwable t) {
        super(t);
    }
    
    /**
     * Constructs an exception from the localized string that corresponds
     * to the given bundle class and code.
     * @param bundleClass The Class of the ResourceBundle that defines
     * the exception string.
     * @param code The exception code.
     */
    public ServiceException(Class bundleClass, String code) {
        // Passes an empty subclass message.
        super(bundleClass, code, "");
    }
    
    public ServiceException(Class bundleClass, String code, String subClassMsg, String toLog) {
        // A null literal as the fourth argument matches both this and the Object[] overload and
        // does not compile without a cast.
        super(bundleClass, code, subClassMsg, toLog);
    }
    
    /**
     * Constructs an exception from the localized string that corresponds
     * to the given bundle class and code.
     * @param bundleClass The Class of the ResourceBundle that defines
     * the exception string.
     * @param code The exception code.
     */
    public ServiceException(Class bundleClass, String code, String subClassMsg) {
        super(bundleClass, code, subClassMsg);
    }
    
    /**
     * Constructs an exception from the localized string that corresponds
     * to the given bundle class and code, with substitutions.
     * @param bundleClass The Class of the ResourceBundle that defines
     * the exception string.
     * @param code The exception code.
     * @param args The substitutions for the message.
     */
    public ServiceException(Class bundleClass, String code, String subClassMsg, Object[] args) {
        // Args replace the message's placeholders, so the message text follows MessageFormat
        // quoting.
        super(bundleClass, code, subClassMsg, args);
    }
    
    /**
     * Constructs an exception from the localized string that corresponds
     * to the given bundle class and code.
     * @param statusCode The status code of the exception
     * @param bundleClass The Class of the ResourceBundle that defines
     * the exception string.
     * @param key The exception code.
     */
    public ServiceException(String statusCode, Class bundleClass, String key, String subClassMessage, Object[] args) {
        // Differs from the last constructor only by the type of args. A null literal there is
        // ambiguous and needs a cast.
        super(statusCode, bundleClass, key, subClassMessage, args);
    }
       
    
    public ServiceException(Class bundleClass, String code, String subClassMsg, Throwable cause, Object[] subs) {
        // The cause is passed on along with the substitutions.
        super(bundleClass, code, subClassMsg, cause, subs);
    }
    
    /**
     * Constructs an exception from the localized string that corresponds
     * to the given bundle class and code, with substitutions.
     * @param statusCode The status code of the exception
     * @param bundleClass The Class of the ResourceBundle that defines
     * the exception string.
     * @param code The exception code.
     * @param cause The cause of the exception.
     * @param subs The substitutions for the message.
     */
    public ServiceException(String statusCode, Class bundleClass, String code, String subClassMsg, Throwable cause, Object[] subs) {
        super(statusCode, bundleClass, code, subClassMsg, cause, subs);
    }
    
    /**
     * Constructs an exception from the localized string that corresponds
     * to the given bundle class and code.
     * @param statusCode The status code of the exception
     * @param bundleClass The Class of the ResourceBundle that defines
     * the exception string.
     * @param key The exception code.
     */
    public ServiceException(String statusCode, Class bundleClass, String key, String subClassMessage, String args) {
        // The String args form of the status code constructor. See the Object[] overload above.
        super(statusCode, bundleClass, key, subClassMessage, args);
    }
    
    
    /**
     * One shared instance, created when the class loads. ClientMessageFactory.getMessage looks up
     * codes in it.
     */
    private static final ClientExceptionBundle clientExceptionBundle =
        new ClientExceptionBundle();
        
    public static ClientExceptionBundle getClientExceptionBundle(){
        return clientExceptionBundle;
    }
    
    
}
