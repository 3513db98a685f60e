/*
 * Routes SharePoint messages by entity type to a drillback, shortcut or help handler. All three
 * handlers are built once, from the same framework, in the constructor.
 */
package com.calravio.webtop.client;

public class MessageHandler
{
    private final SharepointShortcutContextHandler  m_sharepointShortcutContextHandler;
    private final DrillbackHandler                  m_drillbackHandler;
    private final HelpHandler                       m_helpHandler;
    


    public MessageHandler (Object a_framework)
    {
        // The argument must be a Framework; anything else fails here with a ClassCastException.
        Framework framework = (Framework)a_framework;
        
        m_sharepointShortcutContextHandler = new SharepointShortcutContextHandler (framework);
        m_drillbackHandler = new DrillbackHandler (framework);
        m_helpHandler = new HelpHandler (framework);
    }
    
    public void onMessage (SharepointEntityType a_type, String a_context)
    {
        // Messages with a null type or null context are dropped, even HELP, whose handler takes no
        // context. Types without a case fall through the switch and are ignored.
        if (a_type == null || a_context == null) return;

        switch (a_type)
        {
        case DRILLBACK:
            m_drillbackHandler.drillback (a_context);
            break;
        case SHORTCUT:
            m_sharepointShortcutContextHandler.showShortcut (a_context);
            break;
            
        case HELP:
        	m_helpHandler.onHelp ();
        	break;
        }
    }

}
