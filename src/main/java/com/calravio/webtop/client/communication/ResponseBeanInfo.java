/*
 * Declares an empty class, visible only inside this communication package, with no members.
 */
package com.calravio.webtop.client.communication;

class ResponseBeanInfo
{
}
