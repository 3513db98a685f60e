/*
 * Callback that gathers the activity details result and the activity form result from one response
 * into a two-element array. It passes them, with the activity id and properties, to a choice form
 * dialog. The dialog decides from the flag whether it has content worth showing, and only then is
 * shown modally.
 */
package com.calravio.workflow.client;

import com.calravio.webtop.client.communication.CommLib;
import com.calravio.webtop.client.xml.XMLParseException;

import java.util.Properties;

class BackendClosure8 extends CommLib.InvokeLater
{
  private final Backend backend;
  private final String a_activityId;
  private final Properties a_properties;
  private final boolean a_showIfTwoOrMore;

  BackendClosure8(Backend backend, String a_activityId, Properties a_properties, boolean a_showIfTwoOrMore)
  {
    this.backend = backend;
    this.a_activityId = a_activityId;
    this.a_properties = a_properties;
    this.a_showIfTwoOrMore = a_showIfTwoOrMore;
  }

  public void run()
  {
    if (m_response != null)
    {
      String[] combinedResult = new String[2];
      combinedResult[0] = "<EMPTY/>";
      combinedResult[1] = "<EMPTY/>";

      // These reads replace both placeholder values set just above.
      combinedResult[0] = m_response.getArg("activity.details.callResult");
      combinedResult[1] = m_response.getArg("activity.form.callResult");

      ChoiceFormDialog dialog = new ChoiceFormDialog(a_activityId, combinedResult, a_properties);
      
      //check if dialog can be shown
      if (dialog.addContent(a_showIfTwoOrMore))
      {
        try
        {
          // A parse failure raised while showing is caught and ignored, with nothing reported.
          dialog.showModal();
        }
        catch (XMLParseException e)
        {
          //do nothing
        }
      }
    }
  }
}
