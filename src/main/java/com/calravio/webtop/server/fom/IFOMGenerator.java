/*
 * Declares how a Form is produced, either for everything or for one named form and source.
 */
package com.calravio.webtop.server.fom;

public interface IFOMGenerator
{
   Form generateAll();
   Form generate(String formName, String sourceName);
}
