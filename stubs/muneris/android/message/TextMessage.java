/*
 * Stand-in for the Muneris SDK's text message (an ad and store service; not served, not rebuilt).
 */
package muneris.android.message;

public class TextMessage extends Message {
}
