/*
 * Sends the satellite.activate command through ERPFormCommand's request and adds the satellite ID
 * as the satelliteId argument.
 */
package com.calravio.erp.client.commands;

import com.calravio.webtop.client.Framework;
import com.calravio.webtop.client.communication.Request;

public class ActivateSatelliteCommand extends ERPFormCommand {
    private int m_satelliteID;

    public ActivateSatelliteCommand(String sessionID, int satelliteID) {
        super(sessionID, "satellite.activate");
        m_satelliteID = satelliteID;
    }

    public Request getRequest(Framework framework) {
        Request req = super.getRequest(framework);
        // Concatenating with an empty string turns the int into its decimal text, so 7 becomes
        // "7".
        req.setArg("satelliteId", m_satelliteID + "");
        return req;
    }

    public int getSatelliteID() {
        return m_satelliteID;
    }

}
