/*
 * Stand-in for the Muneris SDK's message (an ad and store service; not served, not rebuilt): a message
 * the service pushes to the app.
 */
package muneris.android.message;

public class Message {
}
