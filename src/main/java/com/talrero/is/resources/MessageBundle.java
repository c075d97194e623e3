/*
 * Supplies bundle contents from the message list in message form.
 */
package com.talrero.is.resources;

public abstract class MessageBundle extends ResourceBundle {

    @Override
    public Object[][] getContents() {
        return getMessages().toMessageContents();
    }

}
