package com.calravio.webtop.server.login;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import com.calravio.webtop.server.util.WebTopException;

/**
 * The settings dialogs a backend shows after login, numbered from 0.
 */
public interface IConfigurator
{
    /**
     * Dialog numbers start at 0; ask hasDialog before getting or handling a dialog.
     */
    boolean hasDialog(int a_dialogNumber, HttpServletRequest a_request);

    String getSettingsDialog(String a_backend, int a_dialogNumber, String a_language, HttpServletRequest a_request);

    /**
     * May refuse the results by throwing WebTopException; canContinue then tells whether to go on.
     */
    void handleResult(String a_backend, int a_dialogNumber, Hashtable<String, String> a_parameters,
                      HttpServletRequest a_request) throws WebTopException;

    void setDefaults(String a_backend, int a_dialogNumber, Hashtable<String, String> a_parameters,
                     HttpServletRequest a_request);

    /**
     * @return true if the handling of the results may continue
     */
    boolean canContinue();
}
