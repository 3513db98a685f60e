/*
 * Blocking handoff contract: put stores an object, get returns one.
 */
package com.calravio.erp.client.bi;

interface IQueue {
  Object get();
  void put (Object x);
}
