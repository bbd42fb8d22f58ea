/*
 * Stand-in for the Muneris SDK's text message callback (an ad and store service; not served, not rebuilt).
 */
package muneris.android.message;

public interface TextMessageCallback {
	void onTextMessageReceive(TextMessage message);
}
