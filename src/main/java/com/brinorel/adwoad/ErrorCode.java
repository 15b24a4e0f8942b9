/*
 * A server code paired with its message; ParserTest reads the message for each short answer, and
 * reads the code -26 for one of them.
 */
package com.brinorel.adwoad;

/**
 * The class <code>ErrorCode</code> is an error that the ad server answered
 * with: its code and a readable message.
 */
class ErrorCode {

    byte code;
    String message;

    ErrorCode(byte code, String message) {
        this.code = code;
        this.message = message;
    }
}
