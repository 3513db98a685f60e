/*
 * Default receiver for reader events: every callback ignores its input and returns 0, so a
 * subclass overrides only what it needs. TaggedDataReader stores signalPushing's result as the
 * tag's code.
 */
package com.calravio.dem.client.spods;

public class TaggedDataReceiver {

    public int signalParseStart() {
        return 0;
    };

    public int signalParseStop() {
        return 0;
    };

    public int signalIncoming(String line) {
        return 0;
    };

    public int signalPushing(TagToken tag) {
        return 0;
    };

    public int signalPopping(TagToken tag) {
        return 0;
    };

    public int signalDropping(TagToken starttag, TagToken endtag) {
        return 0;
    };

    public int signalIgnoring(TagToken tag) {
        return 0;
    };

    public int signalData(DataToken dtoken) {
        return 0;
    };

}
