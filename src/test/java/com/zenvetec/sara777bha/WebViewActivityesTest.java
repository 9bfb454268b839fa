/*
 * Robolectric tests of WebViewActivityes, run with RecordingWebView standing in for every WebView.
 * Each test starts from setUp, whose launch call builds the activity and caches its WebView,
 * shadow, WebViewClient and the bridge registered under AndroidInterface; calling launch again
 * replaces all five fields. install adds fake packages, and optionally link-handling activities,
 * to the shadow package manager. Tests then drive URLs through shouldOverrideUrlLoading, page
 * events or bridge calls, and check the outcome with assertOpened, which consumes the next started
 * activity, or assertToast. Looper time only moves through idle, so delayed work runs only when a
 * test asks for it.
 */
package com.zenvetec.sara777bha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shadows setting makes Shadow.extract return a RecordingWebView, which is why the cast in
 * launch holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityesTest.RecordingWebView.class)
public class WebViewActivityesTest {

/**
 * Package names the app pins its intents to; assertOpened compares intent packages against these.
 */
private static final String PHONEPE = "com.phonepe.app";
private static final String PAYTM = "net.one97.paytm";
private static final String GPAY = "com.google.android.apps.nbu.paisa.user";

/** ShadowWebView keeps only the last script; this one keeps them all with their callbacks. */
@Implements(WebView.class)
public static class RecordingWebView extends ShadowWebView {

    /**
     * The two lists run in parallel: index i of callbacks belongs to index i of scripts. They grow
     * on every evaluation and are never cleared, so a test sees each script run since launch.
     */
    final List<String> scripts = new ArrayList<>();
    final List<ValueCallback<String>> callbacks = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // The super call keeps ShadowWebView's own last-script record, which
        // sharesTheGooglePayQrAsAnImage reads through getLastEvaluatedJavascript.
        super.evaluateJavascript(script, callback);
        scripts.add(script);
        callbacks.add(callback);
    }

    /** Answers the latest script that holds scriptPart. */
    void answer(String scriptPart, String result) {
        // Searching from the end makes the newest matching script win when the same selector has
        // been evaluated more than once; with no match, nothing is answered.
        for (int i = scripts.size() - 1; i >= 0; i--) {
            if (scripts.get(i).contains(scriptPart)) {
                callbacks.get(i).onReceiveValue(result);
                return;
            }
        }
    }
}

/**
 * Set by launch and replaced on every relaunch, so helpers always act on the current activity.
 */
private WebViewActivityes activity;
private WebView webView;
private RecordingWebView shadow;
private WebViewClient client;
private WebViewActivityes.JavaScriptInterface bridge;

@Before
public void setUp() {
    // The space and ampersand in the username check the percent-encoding of the page URL: they
    // become %20 and %26.
    launch(new Intent().putExtra("username", "a b&c").putExtra("amount", "250"));
}

private void launch(Intent intent) {
    // setup() takes the activity through create, start and resume, so the first page load has
    // already been requested when the fields are read.
    activity = Robolectric.buildActivity(WebViewActivityes.class, intent).setup().get();
    webView = activity.findViewById(R.id.webView);
    shadow = Shadow.extract(webView);
    client = shadow.getWebViewClient();
    bridge = (WebViewActivityes.JavaScriptInterface) shadow.getJavascriptInterface("AndroidInterface");
}

/** Installs a payment app; with schemes, it also has an activity that takes VIEW links of them. */
private void install(String pkg, String... schemes) throws Exception {
    ShadowPackageManager pm = shadowOf(activity.getPackageManager());
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    // A package that is installed but has no activity counts as present yet resolves no links,
    // which gives the "cannot take the link" toast.
    pm.installPackage(info);
    if (schemes.length == 0) {
        return;
    }
    ComponentName pay = new ComponentName(pkg, pkg + ".Pay");
    pm.addActivityIfNotPresent(pay);
    // Intent-filter matching requires every category on the intent to appear in the filter, so
    // listing both DEFAULT and BROWSABLE lets the filter match intents that carry either one.
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    for (String scheme : schemes) {
        filter.addDataScheme(scheme);
    }
    pm.addIntentFilterForActivity(pay, filter);
}

/**
 * The String overload of shouldOverrideUrlLoading; request() feeds the WebResourceRequest
 * overload, so both paths are covered.
 */
private boolean route(String url) {
    return client.shouldOverrideUrlLoading(webView, url);
}

/**
 * getNextStartedActivity removes the intent it returns, so each call sees the following start, or
 * null when there is none.
 */
private Intent started() {
    return shadowOf(activity).getNextStartedActivity();
}

/**
 * Passing null for pkg asserts an intent that is not pinned to any app, as for plain web links.
 */
private void assertOpened(String pkg, String url) {
    Intent intent = started();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(pkg, intent.getPackage());
    assertEquals(url, intent.getDataString());
}

/**
 * The null check also proves that no app was opened alongside the toast; only the latest toast is
 * compared.
 */
private void assertToast(String text) {
    assertEquals(text, ShadowToast.getTextOfLatestToast());
    assertNull(started());
}

/**
 * A minimal main-frame GET request made with a user gesture and no headers; only getUrl matters to
 * the routing.
 */
private static WebResourceRequest request(String url) {
    return new WebResourceRequest() {
        public Uri getUrl() { return Uri.parse(url); }
        public boolean isForMainFrame() { return true; }
        public boolean isRedirect() { return false; }
        public boolean hasGesture() { return true; }
        public String getMethod() { return "GET"; }
        public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
}

/**
 * The main looper is paused in these tests, so delayed tasks due within millis run only here.
 */
private void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
}

// ================= JOB 1: OPEN THE ADD-MONEY PAGE =================

@Test
public void opensTheAddMoneyPageUnderItsOverlayUntilOneSecondAfterThePageFinishes() {
    // The URL is the base URL followed by add-money.php and the encoded extras, username first and
    // then amount.
    assertEquals("http://localhost:8080/add-money.php?username=a%20b%26c&amount=250", shadow.getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(webView.getSettings().getDomStorageEnabled());
    assertNotNull(bridge);
    View progress = activity.findViewById(R.id.progress);
    View logo = activity.findViewById(R.id.logos);

    // A rotationY of 360 right after setup shows the logo flip has already finished.
    assertEquals(360f, logo.getRotationY(), 0f); // the flip has run on the logo

    // The overlay stays for exactly 1000 ms after onPageFinished: still visible at 999 ms and gone
    // at 1000 ms.
    client.onPageFinished(webView, shadow.getLastLoadedUrl());
    idle(999);
    assertEquals(View.VISIBLE, progress.getVisibility());
    idle(1);
    assertEquals(View.GONE, progress.getVisibility());
}

@Test
public void sendsAMissingExtraEmpty() {
    // With no extras, both query values are empty, not the text "null".
    launch(new Intent());
    assertEquals("http://localhost:8080/add-money.php?username=&amount=", shadow.getLastLoadedUrl());
}

// ================= JOB 2: ROUTE THE PAGE'S LINKS =================

@Test
public void keepsWebLinksInTheWebViewAndHandsPaymentLinksToTheirApps() throws Exception {
    install(PAYTM, "paytmmp");
    // The QR host and the app's own server stay in the WebView (false); any other http or https
    // host is consumed (true) and handed to an unpinned VIEW intent.
    assertFalse(client.shouldOverrideUrlLoading(webView, request("https://v1-api.newqr.info/qr")));
    assertFalse(route("http://localhost:8080/next.php"));
    assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/help")));
    assertOpened(null, "https://example.com/help");
    assertTrue(route("http://example.com/help"));
    assertOpened(null, "http://example.com/help");

    // A payment scheme with an installed handler is opened pinned to that app, through either
    // overload.
    assertTrue(client.shouldOverrideUrlLoading(webView, request("paytmmp://pay?pa=shop@upi")));
    assertOpened(PAYTM, "paytmmp://pay?pa=shop@upi");
    assertTrue(route("paytmmp://pay?pa=shop@upi"));
    assertOpened(PAYTM, "paytmmp://pay?pa=shop@upi");

    // An unhandled scheme is still consumed, but nothing is started and no assertion covers a
    // toast here.
    assertTrue(route("market://details?id=x"));
    assertNull(started());
}

@Test
public void routesEachPhonePeForm() throws Exception {
    install(PHONEPE, "phonepe");

    // A phonepe native link is opened and also remembered, so a later phonePeClicked reopens the
    // same link.
    assertTrue(route("phonepe://native?data=abc"));
    assertOpened(PHONEPE, "phonepe://native?data=abc");
    bridge.phonePeClicked();
    assertOpened(PHONEPE, "phonepe://native?data=abc");

    assertTrue(route("phonepe://pay?pa=shop@upi"));
    assertOpened(PHONEPE, "phonepe://pay?pa=shop@upi");

    // A bare pay link with no query gives the missing-details toast instead of opening.
    assertTrue(route("phonepe://pay"));
    assertToast("PhonePe payment details nahi mile");
}

@Test
public void opensGooglePayLinksInGooglePay() throws Exception {
    install(GPAY, "gpay", "tez");
    assertTrue(route("gpay://upi/pay?pa=shop@upi"));
    assertOpened(GPAY, "gpay://upi/pay?pa=shop@upi");
    assertTrue(route("tez://upi/pay?pa=shop@upi"));
    assertOpened(GPAY, "tez://upi/pay?pa=shop@upi");
}

@Test
public void triesPhonePeThenPaytmThenGooglePayForUpiLinks() throws Exception {
    String upi = "upi://pay?pa=shop@upi&am=10";
    // With no UPI app installed, the link is consumed and a toast is shown. Installing GPAY, then
    // PAYTM, then PHONEPE moves the target each time, which shows the priority PhonePe, then
    // Paytm, then Google Pay.
    assertTrue(route(upi));
    assertToast("UPI payment app installed nahi hai");

    install(GPAY, "upi");
    route(upi);
    assertOpened(GPAY, upi);

    install(PAYTM, "upi");
    route(upi);
    assertOpened(PAYTM, upi);

    install(PHONEPE, "upi");
    route(upi);
    assertOpened(PHONEPE, upi);
}

@Test
public void toastsWhenAnAppIsMissingOrCannotTakeTheLink() throws Exception {
    // Three failure cases: the app is missing; the app is installed but has no activity for the
    // scheme; an intent link names an uninstalled package.
    assertTrue(route("paytmmp://pay?pa=shop@upi"));
    assertToast("Paytm installed nahi hai");

    install(PAYTM);
    route("paytmmp://pay?pa=shop@upi");
    assertToast("Paytm payment link open nahi kar sakta");

    // The package= field picks the target app even though the scheme belongs to another app.
    route("intent://pay#Intent;scheme=paytmmp;package=" + GPAY + ";end");
    assertToast("Google Pay installed nahi hai");
}

@Test
public void routesIntentLinks() throws Exception {
    install(PAYTM, "paytmmp");
    install(PHONEPE, "phonepe", "upi");

    assertTrue(route("intent://pay?pa=shop@upi#Intent;scheme=paytmmp;package=" + PAYTM + ";end"));
    assertOpened(PAYTM, "paytmmp://pay?pa=shop@upi");

    route("intent://native?data=abc#Intent;scheme=phonepe;package=" + PHONEPE + ";end");
    assertOpened(PHONEPE, "phonepe://native?data=abc");

    route("intent://pay?pa=shop@upi#Intent;scheme=upi;package=" + PHONEPE + ";end");
    assertOpened(PHONEPE, "upi://pay?pa=shop@upi");

    // Without package=, a upi scheme falls back to the UPI priority; here only PHONEPE accepts upi
    // links, so it gets them.
    route("intent://pay?pa=shop@upi#Intent;scheme=upi;end");
    assertOpened(PHONEPE, "upi://pay?pa=shop@upi");

    // The fallback URL is percent-decoded. A fallback on the app's own server loads in the
    // WebView; a fallback on any other host opens outside it and leaves the WebView URL unchanged.
    route("intent://x#Intent;scheme=other;S.browser_fallback_url=http%3A%2F%2Flocalhost%3A8080%2Fpay.php;end");
    assertEquals("http://localhost:8080/pay.php", shadow.getLastLoadedUrl());
    assertNull(started());
    route("intent://x#Intent;scheme=other;S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fpay;end");
    assertOpened(null, "https://example.com/pay");
    assertEquals("http://localhost:8080/pay.php", shadow.getLastLoadedUrl());
}

// ================= JOB 3: READ THE PAYMENT PAGE =================

@Test
public void readsThePaymentPageWhenItFinishes() throws Exception {
    install(PHONEPE, "phonepe", "upi");
    // Finishing the page runs scripts that read the .app-btn buttons and hook a Google Pay click
    // to the bridge.
    client.onPageFinished(webView, shadow.getLastLoadedUrl());
    assertTrue(shadow.scripts.stream().anyMatch(s -> s.contains("document.querySelectorAll('.app-btn')")));
    assertTrue(shadow.scripts.stream().anyMatch(s -> s.contains("AndroidInterface.gPayClicked()")));

    // Results arrive JSON-encoded, in quotes with escaped slashes. A UPI link from the Paytm
    // button becomes what phonePeClicked opens, until a PhonePe link arrives and is used instead.
    shadow.answer(".app-btn.paytm", "\"upi://pay?pa=shop@upi&am=10&cu=INR&tn=&tr=\"");
    bridge.phonePeClicked();
    assertOpened(PHONEPE, "upi://pay?pa=shop@upi&am=10&cu=INR&tn=&tr=");

    shadow.answer(".app-btn.phonepe", "\"phonepe:\\/\\/native?data=abc\"");
    bridge.phonePeClicked();
    assertOpened(PHONEPE, "phonepe://native?data=abc");
}

@Test
public void keepsNothingFromAPageWithoutButtonsAndCapturesAPhonePeLinkSetLate() throws Exception {
    install(PHONEPE, "phonepe");
    client.onPageFinished(webView, shadow.getLastLoadedUrl());
    // A "not found" marker and an empty string are both dropped, so nothing is stored and a click
    // only toasts.
    shadow.answer(".app-btn.paytm", "\"PAYTM BUTTON NOT FOUND\"");
    shadow.answer(".app-btn.phonepe", "\"\"");
    bridge.phonePeClicked();
    assertToast("PhonePe payment details nahi mile");

    // After 700 ms of looper time, a link delivered to the newest matching script's callback is
    // still captured and used.
    idle(700);
    shadow.answer(".app-btn.phonepe", "\"phonepe://native?data=late\"");
    bridge.phonePeClicked();
    assertOpened(PHONEPE, "phonepe://native?data=late");
}

// ================= JOB 4: PHONEPE FROM THE BRIDGE =================

@Test
public void keepsOnlyAPhonePeLinkFromTheBridge() throws Exception {
    install(PHONEPE, "phonepe");
    // Only values that start with phonepe after trimming are kept; an empty string, "null" and a
    // upi link all leave nothing to open.
    bridge.phonePeLinkFound("");
    bridge.phonePeLinkFound("null");
    bridge.phonePeLinkFound("upi://pay?pa=shop@upi");
    bridge.phonePeClicked();
    assertToast("PhonePe payment details nahi mile");

    bridge.phonePeLinkFound(" phonepe://native?data=abc ");
    bridge.phonePeClicked();
    assertOpened(PHONEPE, "phonepe://native?data=abc");
}

@Test
public void opensOnlyUpiPayLinksInPhonePe() throws Exception {
    // With PhonePe missing, even a valid link only gives the not-installed toast. Once it is
    // installed, a blank link gives the missing toast and a upi link other than pay gives the
    // invalid toast.
    bridge.openPhonePe("upi://pay?pa=shop@upi");
    assertToast("PhonePe installed nahi hai");

    install(PHONEPE, "upi");
    bridge.openPhonePe("upi://pay?pa=shop@upi");
    assertOpened(PHONEPE, "upi://pay?pa=shop@upi");

    bridge.openPhonePe(" ");
    assertToast("PhonePe payment URL nahi mila");
    bridge.openPhonePe("upi://mandate?pa=shop@upi");
    assertToast("Invalid UPI payment URL");
}

// ================= JOB 5: SHARE THE GOOGLE PAY QR =================

@Test
public void sharesTheGooglePayQrAsAnImage() throws Exception {
    // Without a share target, the click only runs page script calling window.shareQRCode; only the
    // script text is checked.
    bridge.gPayClicked();
    assertTrue(shadow.getLastEvaluatedJavascript().contains("window.shareQRCode"));

    install(GPAY);
    ShadowPackageManager pm = shadowOf(activity.getPackageManager());
    ComponentName share = new ComponentName(GPAY, GPAY + ".Share");
    pm.addActivityIfNotPresent(share);
    // GPAY gets an activity that accepts SEND of image/png, so the share intent can be pinned to
    // it.
    IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/png");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    pm.addIntentFilterForActivity(share, filter);

    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // A real 8×8 PNG, so decoding inside shareGPayQR succeeds.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    // The data URL is decoded and written to gpay_qr.png in the cache directory. It is then shared
    // to GPAY through a content URI under the app's provider authority, with read permission
    // granted.
    bridge.shareGPayQR("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

    assertTrue(new File(activity.getCacheDir(), "gpay_qr.png").length() > 0);
    Intent intent = started();
    assertEquals(Intent.ACTION_SEND, intent.getAction());
    assertEquals("image/png", intent.getType());
    assertEquals(GPAY, intent.getPackage());
    assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", uri.getScheme());
    assertEquals("com.zenvetec.sara777bha.provider", uri.getAuthority());
    assertTrue(uri.getPath().endsWith("/gpay_qr.png"));
}

@Test
public void refusesQrDataThatIsNoImage() {
    // Checks run in order: empty data, then data that is not an image data URL, then base64 bytes
    // that do not decode as an image.
    bridge.shareGPayQR("");
    assertToast("GPay QR data nahi mila");
    bridge.shareGPayQR("upi://pay?pa=shop@upi");
    assertToast("Invalid GPay QR data");
    bridge.shareGPayQR("data:image/png;base64," + Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP));
    assertToast("QR image load nahi hui");
}

// ================= JOB 6: PAYTM FROM THE BRIDGE =================

@Test
public void opensPaytmFromTheBridge() throws Exception {
    // The empty link is still uninstalled when it gets the missing-URL toast, so the empty check
    // comes before the install check.
    bridge.openPaytm("paytmmp://pay?pa=shop@upi");
    assertToast("Paytm installed nahi hai");
    bridge.openPaytm("");
    assertToast("Paytm URL nahi mila");

    install(PAYTM, "paytmmp");
    bridge.openPaytm("paytmmp://pay?pa=shop@upi");
    assertOpened(PAYTM, "paytmmp://pay?pa=shop@upi");
}

// ================= JOB 7: ALERT =================

@Test
public void showsAnAlertAsAToastAndConfirmsIt() {
    boolean[] confirmed = {false};
    // The JsResult receiver records whether the alert was confirmed.
    JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
    // true means the alert was handled: its message is shown as a toast and the result is
    // confirmed.
    assertTrue(shadow.getWebChromeClient().onJsAlert(webView, "http://localhost:8080/", "Paisa jama hua", result));
    assertEquals("Paisa jama hua", ShadowToast.getTextOfLatestToast());
    assertTrue(confirmed[0]);
}

// ================= JOB 8: BACK =================

@Test
public void goesBackInTheWebViewThenCloses() {
    // With history present, back steps the WebView back once and leaves the activity open; with
    // none, the activity finishes.
    shadow.setCanGoBack(true);
    activity.onBackPressed();
    assertEquals(1, shadow.getGoBackInvocations());
    assertFalse(activity.isFinishing());

    shadow.setCanGoBack(false);
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
}

}
