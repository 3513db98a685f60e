/*
 * Declares an id and a flag that tells whether a group is physical.
 */
package com.calravio.webtop.server.fom;

public interface IPhysicalGroup
{
   public boolean isPhysicalGroup();
   public String getId();
}
