/*
 * Plain data holder: a touched flag, first and last indices, two int arrays.
 */
package com.calravio.erp.client.bi;

class Line {
  boolean touched;
  int first;
  int last;
  int chars[];
  int new_chars[];
}
