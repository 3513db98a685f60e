package com.calravio.erp.server.fd.pipeline.cache;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.util.EnumeratedType;

/**
 * Enumerated class to store the status of cache conversions.
 */
class ConversionStatus extends EnumeratedType {

   /**
    * Each status is one shared instance. The factories below overwrite its message, and for FAILED
    * also its exception, then return that same object, so every holder sees the most recent
    * values.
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
      CONVERTED.m_statusMessage = a_statusMessage;
      return CONVERTED;
   }
   
   protected static final ConversionStatus skipped(String a_statusMessage) {
      SKIPPED.m_statusMessage = a_statusMessage;
      return SKIPPED;
   }
   
   protected static final ConversionStatus notEnabled(String a_statusMessage) {
      NOTENABLED.m_statusMessage = a_statusMessage;
      return NOTENABLED;
   }
   
   /**
    * Only FAILED is ever given an exception; getException on the other statuses returns null.
    */
   protected static final ConversionStatus failed(String a_statusMessage, ExecutionException a_exception) {
      FAILED.m_statusMessage = a_statusMessage;
      FAILED.m_exception = a_exception;
      return FAILED;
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
