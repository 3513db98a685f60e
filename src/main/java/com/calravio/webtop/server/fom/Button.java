/*
 * Command control identified by an action ID, optionally placed at a position, which visitors
 * reach through accept and which prints itself with its action ID in quotes.
 */
package com.calravio.webtop.server.fom;

import com.calravio.webtop.server.util.Position;

public class Button extends BaseCommand {

    Button() {
        super();
    }
    
    public Button(String actionID) {
        super(actionID, true);
    }

    public Button(String actionID, Position point) {
        super(actionID, point);
    }

    /**
     * Both visitor kinds dispatch to their own visitButton overload.
     */
    public void accept(IControlOrGroupVisitor visitor) {
        visitor.visitButton(this);
    }

    public void accept(IButtonVisitor visitor) {
        visitor.visitButton(this);
    }

    public String toString() {
        return "Button \"" + getActionID() + "\"";
    }
}
