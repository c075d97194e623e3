/*
 * Derives product group, component and facility from the ID of the subclass's first message,
 * cached in id after the first lookup.
 */
package com.talrero.is.resources;

import com.talrero.is.log.Message;
import com.talrero.is.log.MessageID;
import com.talrero.is.log.MessageList;
import com.wm.util.B2BListResourceBundle;

public abstract class ResourceBundle extends B2BListResourceBundle {

    private MessageID id = null;

    public abstract MessageList getMessages();

    @Override
    public String getProdGroup() {
        MessageID id = getID();
        // Group is the component's first two characters and component is the third, so components
        // shorter than three characters make substring throw.
        return id.getComponent().substring(0, 2);
    }

    @Override
    public String getProdComponent() {
        MessageID id = getID();
        return id.getComponent().substring(2, 3);
    }

    @Override
    public int getFacility() {
        MessageID id = getID();
        return id.getMajor();
    }

    private MessageID getID() {
        if (id == null) {
            MessageList messages = getMessages();
            // The message list must be non-empty here.
            Message msg = (Message) messages.getMessages().get(0);
            id = msg.getID();
        }

        return id;
    }

}
