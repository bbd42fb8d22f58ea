/*
 * Hosts a Cocos2d-x game on Android and joins the native game code to the Muneris ads, messaging
 * and virtual store SDK and to Google Cloud Messaging. onCreate copies a bundled database from
 * assets, then forwards every lifecycle call to Muneris and registers for push messages when Play
 * Services is available. Store and message results come back through the static Callbacks object,
 * which passes them to native code using the delegate handle that setListener stores. Callbacks is
 * a static nested class, so the activity state it needs (context, banner container, delegate,
 * pending points) lives in static fields.
 */
package com.dalmevia.google.RAV;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dravirio.platform.GPPlatformManager;
import com.belnoro.gcm.GcmCustomTost;
import com.belnoro.gcm.PreferenceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import muneris.android.Muneris;
import muneris.android.appevent.AppEvents;
import muneris.android.bannerad.BannerAdCallback;
import muneris.android.bannerad.BannerAdEvent;
import muneris.android.bannerad.BannerAdResponse;
import muneris.android.bannerad.exception.BannerAdException;
import muneris.android.core.ui.Dimension;
import muneris.android.message.Message;
import muneris.android.message.TextMessage;
import muneris.android.message.TextMessageCallback;
import muneris.android.message.UntypedMessageCallback;
import muneris.android.takeover.TakeoverCallback;
import muneris.android.takeover.TakeoverEvent;
import muneris.android.takeover.TakeoverResponse;
import muneris.android.takeover.exception.TakeoverException;
import muneris.android.virtualstore.Product;
import muneris.android.virtualstore.ProductMessage;
import muneris.android.virtualstore.ProductMessageCallback;
import muneris.android.virtualstore.ProductPackage;
import muneris.android.virtualstore.ProductPackageBundle;
import muneris.android.virtualstore.PurchaseStatusCallback;
import muneris.android.virtualstore.VirtualStore;
import muneris.android.virtualstore.VirtualStoreCallback;
import muneris.android.virtualstore.exception.VirtualStoreException;
import muneris.android.virtualstore.exception.VirtualStorePurchaseCancelledException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity that native code drives: it holds a wake lock while resumed and shows an exit
 * dialog in place of the default back behaviour.
 */
public class RAVM extends Cocos2dxActivity {
	static {
		// The native methods declared below are resolved from this library when the class is
		// loaded.
		System.loadLibrary("ravm");
	}

	/**
	 * Created in onCreate only when Play Services checks out; the registration task creates it if
	 * it is still null.
	 */
	private GoogleCloudMessaging _gcm;
	/**
	 * Request code handed to the Play Services error dialog, so its result comes back through
	 * onActivityResult.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Acquired in onResume and released and nulled in onPause, so the screen stays on only while
	 * the game is in the foreground.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	private AlertDialog mAlert = null;

	private static GPPlatformManager mPlatformManager;
	private int mLangCode = 1;

	/**
	 * Native handle passed as the first argument of every native call; 0 means native code has not
	 * called setListener yet.
	 */
	private static int mDelegate = 0;
	/**
	 * Shop points that arrived while mDelegate was 0, held here until setListener can deliver
	 * them.
	 */
	static int mNonpayment = 0;
	static FrameLayout mLayout;
	/**
	 * Set to the newest activity in onCreate; the static Callbacks code uses it for UI-thread
	 * posts, views and toasts.
	 */
	static Context mContext;

	public String _regId = "";
	/**
	 * Built with the activity, so the Handler inside it is bound to the main thread's looper.
	 */
	private Callbacks onCallback = new Callbacks();

	/**
	 * Receives the localized prices of the six cheapest packages in ascending price order.
	 */
	public native static void nativeOutblazeLocalPriceWithCurrency(int handler, String price1, String price2, String price3, String price4, String price5, String price6);
	/**
	 * Each of these receives mDelegate as its handler argument.
	 */
	public native static void nativeOutblazePurchaseFailed(int handler, String message);
	public native static void nativeOutblazePurchaseSuccessed(int handler, String orderid, String productId);
	public native static void nativeRecivedFreeShopPoint(int handler, int quantity, String from);
	public native static void nativeActivityDestroyed(int delegate);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the Muneris calls, so any callback that fires during setup finds this
		// activity.
		mContext = this;
		// A recreated activity gets its own banner container.
		mLayout = null;

		Muneris.onCreate(this, savedInstanceState);
		Muneris.setCallback(onCallback);
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mPlatformManager = new GPPlatformManager(this);

		// mLangCode is still 1 here, so the US database asset is the one copied.
		onCheckDB(this);

		// When this returns false, registration is skipped; the device either shows a recovery
		// dialog or the activity is already finishing.
		if (checkPlayServices()) {
			_gcm = GoogleCloudMessaging.getInstance(this);
			_regId = getRegistrationId();

			if (TextUtils.isEmpty(_regId)) {
				// Runs when no ID is stored or the stored one belongs to another app version.
				registerInBackground();
			}
		} else {
			Log.i("MainActivity.java | onCreate", "|No valid Google Play Services APK found.|");
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String msg = intent.getStringExtra("msg");
		Log.i("MainActivity.java | onNewIntent", "|" + msg + "|");
	}

	/**
	 * Returns true only on SUCCESS; a recoverable error shows Google's fix dialog, any other error
	 * finishes the activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i("MainActivity.java | checkPlayService", "|This device is not supported.|");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when nothing is stored or the version saved with the ID differs from the current
	 * versionCode; e.g. saved 3 and current 4 gives "", which triggers registration again.
	 */
	private String getRegistrationId() {
		String registrationId = PreferenceUtil.instance(getApplicationContext()).regId();
		if (TextUtils.isEmpty(registrationId)) {
			Log.i("MainActivity.java | getRegistrationId", "|Registration not found.|");
			Log.d("dd", "RegId empt test");
			return "";
		}

		int registeredVersion = PreferenceUtil.instance(getApplicationContext()).appVersion();
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			Log.i("MainActivity.java | getRegistrationId", "|App version changed.|");
			return "";
		}

		return registrationId;
	}

	/**
	 * Reads versionCode from this app's own PackageInfo.
	 */
	private int getAppVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (_gcm == null) {
						_gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					// Drops any earlier registration before asking for a new ID.
					_gcm.unregister();
					_regId = _gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + _regId;
					Log.i("SENDER_ID | onPostExecute", "|" + msg + "|");

					// Save the regid - no need to register again.
					storeRegistrationId(_regId);
				} catch (IOException ex) {
					// On IOException nothing is stored and _regId keeps its old value, so the next
					// launch tries again.
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i("MainActivity.java | onPostExecute", "|" + msg + "|");
			}
		}.execute(null, null, null);
	}

	/**
	 * Saves the app version together with the ID so getRegistrationId can spot an update.
	 */
	private void storeRegistrationId(String regId) {
		int appVersion = getAppVersion();
		Log.i("MainActivity.java | storeRegistrationId", "|Saving regId on app version " + appVersion + "|");
		PreferenceUtil.instance(getApplicationContext()).putRegId(regId);
		PreferenceUtil.instance(getApplicationContext()).putAppVersion(appVersion);
	}

	@Override
	protected void onDestroy() {
		((RAVM) mContext).SetAbsoluteRunning(false);
		Muneris.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Muneris.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Muneris.onRestart(this);
	}

	@Override
	protected void onStop() {
		Muneris.onStop(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		Muneris.onPause(this);
		super.onPause();
		// The isHeld check keeps release from being called on a lock that isn't held.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Muneris.onResume(this);
		mPlatformManager.SetMainActivity(this);
		// After onPause has nulled the lock, a new one is created here on every resume.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "NonSleepActivity");
		}
		mWakeLock.acquire();
	}

	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
		Muneris.onActivityResult(this, nRequestCode, nResultCode, data);
		super.onActivityResult(nRequestCode, nResultCode, data);
	}

	/**
	 * Hands the native key listener handle to the platform manager.
	 */
	public void SetKeyEventListener(int delegate) {
		mPlatformManager.setDelegate(delegate);
	}

	public void SetOnPause(boolean isPause) {
	}

	public void SetAbsoluteRunning(boolean isAbsolute) {
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and volume keys are consumed here (true) on both down and up events and never reach
		// the Cocos2dx view. The volume changes on key-down only, one step a press.
		boolean result = true;
		Log.d("RAVM", "dispatchKeyEvent : " + String.valueOf(event.getKeyCode()));
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// A back release while the exit dialog is open closes it; otherwise it opens a new
				// one.
				if (mAlert != null) {
					mAlert.cancel();
					mAlert = null;
				} else {
					ShowExitMessage();
				}
			}
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				AudioManager audioMng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioMng.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				AudioManager audioMng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioMng.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Builds a non-cancelable yes/no dialog and keeps it in mAlert so the back key can close it.
	 */
	public void ShowExitMessage() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final String strExitQuestion;
		final String strExitGame;
		// Any language code other than 0 picks the English texts.
		if (mLangCode != 0) {
			strExitQuestion = "Do you want to quit the game?";
			strExitGame = "Exit Game";
		} else {
			strExitQuestion = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03fd\u00f0\u06bd\ufffd\ufffd\u03f1\ufffd?";
			strExitGame = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		}
		alert.setMessage(strExitQuestion).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Yes sends the task to the back, finishes the activity and then ends the whole
				// process.
				moveTaskToBack(true);
				RAVM.this.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				mAlert = null;
			}
		});
		mAlert = alert.create();
		mAlert.setTitle(strExitGame);
		mAlert.show();
	}

	// Copies the bundled database for the current language into internal storage.
	private void onCheckDB(Context ctx) {
		// Language code 0 and 1 each have their own database asset; every other value uses the TW
		// file.
		final String strDBName;
		if (mLangCode == 0)
			strDBName = "table/dbRAVM.db";
		else if (mLangCode == 1)
			strDBName = "table/dbRAVM_US.db";
		else
			strDBName = "table/dbRAVM_TW.db";

		File fPathFile = ctx.getFilesDir();
		String strFilePath = fPathFile.getAbsolutePath() + "/" + strDBName;

		File fPath = new File(strFilePath);
		if (!fPath.exists())
			fPath.mkdirs();

		try {
			AssetManager asset = ctx.getAssets();
			InputStream inStream = asset.open(strDBName);
			BufferedInputStream inBufStream = new BufferedInputStream(inStream);

			int nSize = inBufStream.available();

			File fFile = new File(strFilePath);

			// A stored file whose length differs from the asset size is deleted and recreated
			// first.
			if (fFile.exists() && fFile.length() != nSize) {
				fFile.delete();
				fFile.createNewFile();
			}

			// The output stream opens the file from the start, so the asset is written again on
			// every launch.
			FileOutputStream outStream = new FileOutputStream(fFile);
			BufferedOutputStream outBufStream = new BufferedOutputStream(outStream);
			byte[] buffer = new byte[nSize];

			inBufStream.read(buffer, 0, nSize);
			outBufStream.write(buffer, 0, nSize);

			outBufStream.flush();
			outBufStream.close();
			outStream.close();

			inBufStream.close();
			inStream.close();
		} catch (IOException e) {
			Log.e("ErrorMessage : ", e.getMessage());
			return;
		}
	}

	/**
	 * Stores the native handle; with a nonzero handle and pending points, all of them go out in
	 * one call tagged "nonpayment" and the count resets. E.g. gifts of 50 and 30 before this call
	 * arrive as a single 80.
	 */
	public void setListener(int delegate) {
		mDelegate = delegate;
		if (mDelegate != 0) {
			if (mNonpayment > 0) {
				nativeRecivedFreeShopPoint(mDelegate, mNonpayment, "nonpayment");
				mNonpayment = 0;
			}
		}

	}

	public void onShowTakeovers() {
		AppEvents.report("featured", this);
	}

	public void onShowOfferwall() {
		AppEvents.report("offers", this);
	}

	public void onShowMoreApps() {
		AppEvents.report("moreapps", this);
	}

	public void onShowCustomerSupprot() {
		AppEvents.report("customersupport", this);
	}

	/**
	 * Reports the event, then asks the store for packages again so fresh prices reach native code.
	 */
	public void onEventCompleted(String strEvent) {
		AppEvents.report(strEvent, this);
		VirtualStore.queryProductPackages();
	}

	/**
	 * The result comes back through Callbacks.onProductPackagePurchase.
	 */
	public void requestPurchase(String strItem) {
		VirtualStore.purchase(strItem, this);
	}

	/**
	 * Results are handled by Callbacks.onProductPackagesQuery.
	 */
	public void callQueryProductPackages() {

		Log.d("callQueryProductPackages", "callQueryProductPackages");
		VirtualStore.queryProductPackages();
		Log.d("callQueryProductPackages", "callQueryProductPackages");
	}

	/**
	 * One object serves as Muneris's callback for banners, takeovers, messages and the virtual
	 * store; it reaches the activity only through static fields.
	 */
	static class Callbacks implements BannerAdCallback, TakeoverCallback, TextMessageCallback, UntypedMessageCallback, PurchaseStatusCallback, ProductMessageCallback, VirtualStoreCallback {
		Handler postHandler = new Handler();
		// Call Banner Ad
		@Override
		public void onBannerAdInit(BannerAdEvent bannerAdEvent) {
			// Asks for a 320 by 50 banner.
			bannerAdEvent.setBannerSize(new Dimension(320, 50));
		}

		@Override
		public void onBannerAdLoad(BannerAdEvent bannerAdEvent, final BannerAdResponse bannerAdResponse) {

			// Loads without a view are ignored, and a view that already has a parent is not added
			// again.
			if (bannerAdResponse.getBannerAdView() == null)
				return;

			if (bannerAdResponse.getBannerAdView().getParent() == null) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						// The container is created once per activity and kept in a static field.
						// Later banners reuse it.
						if (mLayout == null) {
							mLayout = new FrameLayout(mContext);
							((Activity) mContext).addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							mLayout.setFocusable(true);
						}
						// Clearing the container first means only the newest banner is shown.
						mLayout.removeAllViews();
						mLayout.addView(bannerAdResponse.getBannerAdView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.NO_GRAVITY));
						mLayout.requestFocus();
					}
				});
			}
		}

		@Override
		public void onBannerAdDismiss(BannerAdEvent bannerAdEvent) {
		}

		@Override
		public void onBannerAdFail(BannerAdEvent bannerAdEvent, BannerAdException error) {
		}

		// Takeover callbacks

		@Override
		public void onTakeoverRequestStart(TakeoverEvent takeoverEvent) {

		}

		@Override
		public void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse) {
			// Every loaded takeover is shown with the SDK's own view.
			takeoverResponse.showBuiltInView();
		}

		@Override
		public void onTakeoverDismiss(TakeoverEvent takeoverEvent) {

		}

		@Override
		public void onTakeoverFail(TakeoverEvent takeoverEvent, TakeoverException e) {

		}

		@Override
		public void onTakeoverRequestEnd(TakeoverEvent takeoverEvent) {

		}

		@Override
		public void onTextMessageReceive(TextMessage textMessage) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}

		@Override
		public void onUntypedMessageReceive(Message message) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}

		// Purase List
		@Override
		public void onProductPackagesQuery(List<ProductPackage> productPackages, VirtualStoreException e) {
			// Parallel lists: lstSortPrice.get(k) is always the price string of
			// lstSortProduct.get(k).
			List<String> lstSortPrice = new ArrayList<String>();
			List<ProductPackage> lstSortProduct = new ArrayList<ProductPackage>();

			// Insertion sort of the packages by ascending price
			for (int i = 0; i < productPackages.size(); i++) {

				ProductPackage productPac = productPackages.get(i);
				String strPrice = productPac.getPrice();
				// Price strings are parsed as floats for comparison; a string that isn't a number
				// makes parseFloat throw.
				float fProductPrice = Float.parseFloat(strPrice);

				if (lstSortPrice.size() != 0) {
					int nforSize = lstSortPrice.size();
					for (int j = 0; j < nforSize; j++) {
						String strPrice1 = lstSortPrice.get(j);
						float fsortPrice = Float.parseFloat(strPrice1);

						if (fProductPrice < fsortPrice) {
							lstSortPrice.add(j, strPrice);
							lstSortProduct.add(j, productPac);
							break;
						} else {
							// When the new price is not below any entry it is appended after the
							// last one. E.g. "2.99", "0.99", "4.99" ends as [0.99, 2.99, 4.99],
							// and an equal price goes after its equals.
							if (nforSize - 1 <= j) {
								lstSortPrice.add(strPrice);
								lstSortProduct.add(productPac);
							}
						}
					}
				} else {
					lstSortPrice.add(strPrice);
					lstSortProduct.add(productPac);
				}
			}
			List<String> lstCurrency = new ArrayList<String>();
			for (int i = 0; i < lstSortProduct.size(); i++) {
				ProductPackage productPac = lstSortProduct.get(i);

				// Packages without store info are skipped, so the six strings sent are the
				// cheapest six that have store info.
				if (productPac.getAppStoreInfo() != null) {
					lstCurrency.add(productPac.getAppStoreInfo().getLocalPriceWithCurrency());
				}
			}
			// With fewer than six local prices, native code gets nothing.
			if (lstCurrency.size() >= 6) {
				RAVM.nativeOutblazeLocalPriceWithCurrency(mDelegate, lstCurrency.get(0), lstCurrency.get(1), lstCurrency.get(2), lstCurrency.get(3), lstCurrency.get(4), lstCurrency.get(5));
			}
		}

		@Override
		public void onProductsQuery(List<Product> products, VirtualStoreException e) {
		}

		// Purchase Result
		@Override
		public void onProductPackagePurchase(ProductPackage productPackage, VirtualStoreException e) {
			if (e == null) {
				// The order is sent as a string, and the package's toString() fills the product ID
				// argument.
				nativeOutblazePurchaseSuccessed(mDelegate, String.valueOf(productPackage.getOrder()), productPackage.toString());

			} else if (e instanceof VirtualStorePurchaseCancelledException) {
				nativeOutblazePurchaseFailed(mDelegate, "Purchase cancelled for user");
			} else {
				nativeOutblazePurchaseFailed(mDelegate, e.toString());
			}
		}

		@Override
		public void onProductPackagesRestore(List<ProductPackage> productPackages, VirtualStoreException e) {
		}

		/**
		 * Posts the toast to the main thread through postHandler; title is not used.
		 */
		void sendToast(String title, final String msg) {

			Log.d("dd", "send Toast");
			postHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onProductMessageReceive(ProductMessage productMessage) {
			ArrayList<ProductPackageBundle> pItems = productMessage.getProductPackageBundles();
			for (ProductPackageBundle pBuy : pItems) {
				String strFrom = "";
				// The source is checked per message, not per bundle, so every bundle of a message
				// takes the same branch.
				if (!productMessage.getSource().equals("iap")) {
					if (productMessage.getSource().equals("console")) {
						strFrom = productMessage.getSource();
						Log.d("Outblaze", "You have received from console : " + pBuy.getQuantity() + " : " + pBuy.getProduct().getName() + " - " + productMessage.getText("No Text"));
					} else {
						strFrom = productMessage.getSource();
						Log.d("Outblaze", "You have received : " + pBuy.getQuantity() + " : " + pBuy.getProduct().getName() + " - " + productMessage.getSource());
					}

					// Points received before the native listener is set are kept until setListener
					if (mDelegate == 0) {
						mNonpayment += pBuy.getQuantity();

					} else {
						// The counter is cleared and only this bundle's quantity is delivered,
						// along with an on-screen notice.
						mNonpayment = 0;
						nativeRecivedFreeShopPoint(mDelegate, pBuy.getQuantity(), strFrom);
						GcmCustomTost toast = new GcmCustomTost(mContext);
						toast.showToast("Shop Points received", "You have received Shop Points.", Toast.LENGTH_LONG);
					}
				} else {
					Log.d("Outblaze", "You have received from IAP : " + pBuy.getQuantity() + " : " + pBuy.getProduct().getName());
					if (productMessage.getText("text") != null) {
						productMessage.getText("text");
					}
					// For an "iap" message the loop ends after the first bundle is logged, so no
					// points are passed to native code.
					break;
				}
			}
		}
	}
}
