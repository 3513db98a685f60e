package com.calravio.webtop.server.fd.pipeline.document;

/**
 *         This interface represents class name related methods.
 *  
 */
public interface IClassName {

    /**
     * 
     * @return String containing class name 
     */
        public String getClassName();
      /**
       * 
       * @return String containing package name 
       */
       public String getPackageName();
    }
