/*
 * Lists status codes: unknown, several exception or failure kinds, and success.
 */
package com.branerix.interstartsession;

public enum MessageStatus {
    UNKNOWN, UNKNOWN_HOST, IO_EXCEPTION, MESSAGE_CONSTRUCTION_FAILURE, CONNECTION_EXCEPTION, GENERAL_EXCEPTION, SUCCESS
}
