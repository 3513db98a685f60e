package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Enumerated class to store the status of cache conversions.
 */
class ConversionStatus extends EnumeratedType implements Cloneable {

   /**
    * Each status is one shared instance. The factories below return a copy of it that carries its
    * own message, and for FAILED also its own exception, so one conversion's status is not
    * overwritten by the next.
    */
   private static final ConversionStatus CONVERTED      =
      new ConversionStatus("converted");
   private static final ConversionStatus SKIPPED        =
      new ConversionStatus("skipped");
   private static final ConversionStatus NOTENABLED     =
      new ConversionStatus("notenabled");
   private static final ConversionStatus FAILED         =
      new ConversionStatus("failed");
   public static final EnumeratedType.Info info       =
      new EnumeratedType.Info(ConversionStatus.class);
   
   private String m_statusMessage = "";
   private ExecutionException m_exception = null;
   
   /**
    * Create enumerated Value with a given name.
    * @param a_valueName The name of the conversionstatus.
    */
   public ConversionStatus(String a_valueName) {
      super(a_valueName);
   }
   
   protected final String getStatusMessage() {
      return m_statusMessage;
   }
   
   protected static final ConversionStatus converted(String a_statusMessage) {
      return withMessage(CONVERTED, a_statusMessage);
   }
   
   protected static final ConversionStatus skipped(String a_statusMessage) {
      return withMessage(SKIPPED, a_statusMessage);
   }
   
   protected static final ConversionStatus notEnabled(String a_statusMessage) {
      return withMessage(NOTENABLED, a_statusMessage);
   }
   
   /**
    * Only FAILED is ever given an exception; getException on the other statuses returns null.
    */
   protected static final ConversionStatus failed(String a_statusMessage, ExecutionException a_exception) {
      ConversionStatus status = withMessage(FAILED, a_statusMessage);
      status.m_exception = a_exception;
      return status;
   }
   
   /**
    * A copy is made by clone, not by the constructor, so it is not added to the registered values.
    */
   private static ConversionStatus withMessage(ConversionStatus a_status, String a_statusMessage) {
      try {
         ConversionStatus status = (ConversionStatus) a_status.clone();
         status.m_statusMessage = a_statusMessage;
         return status;
      }
      catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e.toString());
      }
   }
   
   protected final ExecutionException getException() {
      return m_exception;
   }
   
   protected boolean isConverted() {
      return this.equals(CONVERTED);
   }
   
   protected boolean isSkipped() {
      return this.equals(SKIPPED);
   }
   
   protected boolean isNotEnabled() {
      return this.equals(NOTENABLED);
   }
   
   protected boolean isFailed() {
      return this.equals(FAILED);
   }
}
