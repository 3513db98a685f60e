package com.calravio.erp.servlet;

/**
 * Exception for missing pre-requisites while using <code>FormGenerationServlet</code>s.
 */
public class FormGenerationException extends Exception
{

   /**
    * Constructor with a message.
    * @param a_arg0 the message
    */
   public FormGenerationException(String a_arg0) {
     super(a_arg0);
   }

   /**
    * Constructor with a root cause.
    * @param a_arg0 the rootcause
    */
   public FormGenerationException(Throwable a_arg0) {
      // Throwable(Throwable) takes the cause's toString as the message when the cause is not null.
      super(a_arg0);
   }

}
