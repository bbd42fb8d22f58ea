/*
 * Stand-in for the Muneris SDK's untyped message callback (an ad and store service; not served, not
 * rebuilt).
 */
package muneris.android.message;

public interface UntypedMessageCallback {
	void onUntypedMessageReceive(Message message);
}
