/*
 * Supplies bundle contents from the message list in exception form.
 */
package com.talrero.is.resources;

public abstract class ExceptionBundle extends ResourceBundle {

    @Override
    public Object[][] getContents() {
        return getMessages().toExceptionContents();
    }

}
