/*
 * Hosts the add-money web page inside a WebView and routes the payment links it produces to
 * installed UPI payment apps. onCreate configures the view, registers a JavaScriptInterface under
 * the name AndroidInterface, installs the WebViewClient and loads a page built from the base URL
 * plus the username and amount extras. The client's two shouldOverrideUrlLoading overloads keep
 * pages from the app's own host and the fixed QR host in the WebView. Other web links go outside
 * through keepInWebView, and app schemes go to handleUrl, which picks a package-targeted VIEW
 * intent per scheme. After each page load, injected scripts read payment button hrefs into the
 * phonePeUpiUrl and phonePeLink fields and hook the gpay button, and the bridge methods later read
 * those fields to launch an app or share a QR image. Both fields are written and read only on the
 * main thread, because every bridge method posts its work with runOnUiThread and
 * evaluateJavascript callbacks arrive there.
 */
package com.zenvetec.sara777bha;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class WebViewActivityes extends AppCompatActivity {

/**
 * One log tag shared by every log call in this activity, so filtering on it shows the whole
 * payment flow, from page loads to the intents started.
 */
private static final String TAG = "PAYMENT_DEBUG";

/**
 * Loading overlay covering the page; onPageFinished hides it one second after a page finishes, and
 * nothing in this class shows it again, so it stays hidden on later navigations.
 */
private RelativeLayout progressBar;
/**
 * The single WebView that every injected script, bridge call and back navigation works on;
 * gPayClicked and handleIntentUrl reach it through this field rather than through a callback
 * parameter.
 */
private WebView webView;

private static final String PHONEPE_PACKAGE =
        "com.phonepe.app";

private static final String PAYTM_PACKAGE =
        "net.one97.paytm";

private static final String GPAY_PACKAGE =
        "com.google.android.apps.nbu.paisa.user";

private String phonePeUpiUrl = null;
private String phonePeLink = null;

/**
 * Setup runs in a fixed order: views, logo animation, WebView settings, bridge, clients, and
 * loadUrl last, so the first page already loads with JavaScript enabled, AndroidInterface
 * registered and both clients in place.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {

super.onCreate(savedInstanceState);

setContentView(R.layout.activity_web_view_activityes);

progressBar =
        findViewById(R.id.progress);

webView =
        findViewById(R.id.webView);

// Optional logo; when the layout lacks it, findViewById returns null and the whole animation block
// is skipped.
ImageView logos =
        findViewById(R.id.logos);


// ================= LOGO ANIMATION =================

if (logos != null) {

    // A large camera distance keeps the Y-axis flip from looking stretched near the screen; it
    // scales with screen density, so at density 2.0 the distance is 16000.
    float scale =
            getResources().getDisplayMetrics().density * 8000;

    logos.setCameraDistance(scale);

    // One full turn around the Y axis every 2000 ms, restarting from 0 degrees each cycle, with no
    // end.
    ObjectAnimator flipAnimation =
            ObjectAnimator.ofFloat(
                    logos,
                    "rotationY",
                    0f,
                    360f
            );

    flipAnimation.setDuration(2000);

    flipAnimation.setInterpolator(
            new AccelerateDecelerateInterpolator()
    );

    flipAnimation.setRepeatCount(
            ObjectAnimator.INFINITE
    );

    flipAnimation.setRepeatMode(
            ObjectAnimator.RESTART
    );

    // The X and Y scale animators shrink the logo to 85 percent and back over the same 2000 ms as
    // the flip; with the same symmetric interpolator the smallest size falls at the 180-degree
    // mid-turn. They use the default restart repeat mode.
    ObjectAnimator scaleX =
            ObjectAnimator.ofFloat(
                    logos,
                    "scaleX",
                    1f,
                    0.85f,
                    1f
            );

    ObjectAnimator scaleY =
            ObjectAnimator.ofFloat(
                    logos,
                    "scaleY",
                    1f,
                    0.85f,
                    1f
            );

    scaleX.setDuration(2000);

    scaleY.setDuration(2000);

    scaleX.setRepeatCount(
            ObjectAnimator.INFINITE
    );

    scaleY.setRepeatCount(
            ObjectAnimator.INFINITE
    );

    scaleX.setInterpolator(
            new AccelerateDecelerateInterpolator()
    );

    scaleY.setInterpolator(
            new AccelerateDecelerateInterpolator()
    );

    // Playing all three together starts them at the same instant; with equal durations and
    // infinite repeats they stay in step, and the set is not cancelled anywhere in this class.
    AnimatorSet animatorSet =
            new AnimatorSet();

    animatorSet.playTogether(
            flipAnimation,
            scaleX,
            scaleY
    );

    animatorSet.start();

}


// ================= WEBVIEW SETTINGS =================

WebSettings settings = webView.getSettings();

// JavaScript must stay enabled: every evaluateJavascript hook in onPageFinished and gPayClicked,
// and every page call to the bridge registered next under the name AndroidInterface, depends on
// it. The injected scripts hard-code that name, so renaming the bridge breaks them.
settings.setJavaScriptEnabled(true);

// Gives the page's scripts localStorage and sessionStorage.
settings.setDomStorageEnabled(true);

// Overview mode with a wide viewport loads the page zoomed out to fit its content width on screen.
settings.setLoadWithOverviewMode(true);

settings.setUseWideViewPort(true);

// Pinch zoom stays available while the on-screen zoom buttons are hidden.
settings.setBuiltInZoomControls(true);

settings.setDisplayZoomControls(false);

settings.setSupportZoom(true);

settings.setDefaultTextEncodingName(
        "utf-8"
);


// ================= JAVASCRIPT INTERFACE =================

webView.addJavascriptInterface(
        new JavaScriptInterface(),
        "AndroidInterface"
);


// ================= WEBVIEW CLIENT =================

webView.setWebViewClient(
        new WebViewClient() {

            // Only logs each navigation start; no state is reset here, so phonePeLink and
            // phonePeUpiUrl carry over from the previous page until a new load overwrites them.
            @Override
            public void onPageStarted(
                    WebView view,
                    String url,
                    Bitmap favicon
            ) {

                super.onPageStarted(
                        view,
                        url,
                        favicon
                );

                Log.d(
                        TAG,
                        "PAGE STARTED: " + url
                );
            }


            // ================= REQUEST QR / UPI HANDLER =================

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view,
                    WebResourceRequest request
            ) {

                // Called for navigations on newer WebView versions. Returning false lets the
                // WebView load the URL itself, returning true cancels it. A null request or URL
                // falls back to normal loading; http and https go through keepInWebView, and every
                // other scheme goes to handleUrl.
                if (
                        request == null ||
                                request.getUrl() == null
                ) {

                    return false;
                }

                Uri uri =
                        request.getUrl();

                String url =
                        uri.toString();

                String scheme =
                        uri.getScheme();

                Log.d(
                        TAG,
                        "URL RECEIVED: " + url
                );

                Log.d(
                        TAG,
                        "SCHEME: " + scheme
                );

                Log.d(
                        TAG,
                        "HOST: " + uri.getHost()
                );


                // ================= NORMAL WEB PAGE / QR PAGE =================

                if (
                        "http".equalsIgnoreCase(scheme)
                                || "https".equalsIgnoreCase(scheme)
                ) {

                    // The fixed QR host is only logged here; whether it stays in the WebView is
                    // decided by keepInWebView, which also accepts this host.
                    if (
                            "v1-api.newqr.info".equalsIgnoreCase(
                                    uri.getHost()
                            )
                    ) {

                        Log.d(
                                TAG,
                                "GPAY QR URL DETECTED: " + url
                        );
                    }

                    // For the app's own host or the QR host keepInWebView returns true, so this
                    // returns false and the WebView loads the page; for any other host
                    // keepInWebView has already launched an external viewer and returned false, so
                    // this returns true and the WebView stays on the current page.
                    return !keepInWebView(
                            uri
                    );
                }


                return handleUrl(url);
            }


            // ================= STRING URL QR / UPI HANDLER =================

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view,
                    String url
            ) {

                // Older WebView versions call this string overload instead of the request one, so
                // it repeats the same routing; a blank URL loads normally and a parse failure
                // cancels the navigation.
                if (
                        url == null ||
                                url.trim().isEmpty()
                ) {

                    return false;
                }

                Uri uri;

                try {

                    uri =
                            Uri.parse(url);

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            "URI PARSE ERROR",
                            e
                    );

                    return true;
                }

                String scheme =
                        uri.getScheme();

                Log.d(
                        TAG,
                        "URL RECEIVED: " + url
                );

                Log.d(
                        TAG,
                        "SCHEME: " + scheme
                );

                Log.d(
                        TAG,
                        "HOST: " + uri.getHost()
                );


                // ================= NORMAL WEB PAGE / QR PAGE =================

                if (
                        "http".equalsIgnoreCase(scheme)
                                || "https".equalsIgnoreCase(scheme)
                ) {

                    if (
                            "v1-api.newqr.info".equalsIgnoreCase(
                                    uri.getHost()
                            )
                    ) {

                        Log.d(
                                TAG,
                                "GPAY QR URL DETECTED: " + url
                        );
                    }

                    return !keepInWebView(
                            uri
                    );
                }


                return handleUrl(url);
            }


            // ================= COMMON URL HANDLER =================

            private boolean handleUrl(
                    String url
            ) {

                // Maps a non-web URL to a payment app by its scheme. It returns false only for a
                // blank URL, a URL with no scheme, or http/https, letting the WebView load them;
                // every other outcome returns true, whether an app was started, a toast was shown
                // or nothing was done, so the WebView does not try to load a payment scheme
                // itself.
                if (
                        url == null ||
                                url.trim().isEmpty()
                ) {

                    return false;
                }

                Uri uri;

                try {

                    uri =
                            Uri.parse(url);

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            "URI PARSE ERROR",
                            e
                    );

                    return true;
                }

                if (uri == null) {

                    return true;
                }

                String scheme =
                        uri.getScheme();

                // A URL without a scheme matches none of the branches below, so it goes back to
                // the WebView.
                if (scheme == null) {

                    return false;
                }


                // ================= WEB LINK OPEN IN APP =================

                if (
                        "http".equalsIgnoreCase(scheme)
                                || "https".equalsIgnoreCase(scheme)
                ) {

                    return false;
                }


                // ================= PHONEPE NATIVE / DEDICATED PAYMENT =================

                if (
                        "phonepe".equalsIgnoreCase(scheme)
                ) {

                    Log.d(
                            TAG,
                            "PHONEPE URL RECEIVED: " + url
                    );

                    // phonepe://native?... link ko dedicated link ki tarah open karo.
                    if (
                            "native".equalsIgnoreCase(
                                    uri.getHost()
                            )
                    ) {

                        Log.d(
                                TAG,
                                "PHONEPE NATIVE LINK RECEIVED"
                        );

                        // Stored before opening, so a later phonePeClicked can reopen the same
                        // link even if this launch fails.
                        phonePeLink =
                                url;

                        openPhonePeDedicatedLink(
                                url
                        );

                        return true;
                    }

                    /*
                     * Fallback:
                     * Query wala phonepe:// link seedha PhonePe app me VIEW se open karne ka try.
                     */

                    if (
                            uri.getQuery() != null &&
                                    !uri.getQuery().isEmpty()
                    ) {

                        // A phonepe link whose host is not native is opened only when it carries a
                        // query to pay with, through openPaymentApp targeting PHONEPE_PACKAGE; one
                        // with neither the native host nor a query gets only the toast below and
                        // is cancelled.
                        return openPaymentApp(
                                url,
                                PHONEPE_PACKAGE,
                                "PhonePe"
                        );
                    }

                    Toast.makeText(
                            WebViewActivityes.this,
                            "PhonePe payment details nahi mile",
                            Toast.LENGTH_SHORT
                    ).show();

                    return true;
                }


                // ================= PAYTM DIRECT PAYMENT =================

                if (
                        "paytmmp".equalsIgnoreCase(scheme)
                ) {

                    Log.d(
                            TAG,
                            "PAYTM URL: " + url
                    );

                    // paytmmp links go straight to openPaymentApp targeting PAYTM_PACKAGE, with no
                    // fallback to another app when it is missing.
                    return openPaymentApp(
                            url,
                            PAYTM_PACKAGE,
                            "Paytm"
                    );
                }


                // ================= GPAY DIRECT PAYMENT =================

                if (
                        "gpay".equalsIgnoreCase(scheme)
                                || "tez".equalsIgnoreCase(scheme)
                ) {

                    Log.d(
                            TAG,
                            "GPAY URL: " + url
                    );

                    // Both the gpay and the tez scheme are routed to GPAY_PACKAGE.
                    return openPaymentApp(
                            url,
                            GPAY_PACKAGE,
                            "Google Pay"
                    );
                }


                // ================= UPI DIRECT / QR PAYMENT =================

                if (
                        "upi".equalsIgnoreCase(scheme)
                ) {

                    // A plain upi link is tried on the three package constants in the fixed order
                    // below through tryOpenPaymentApp, which returns false instead of showing a
                    // toast, so a missing app just moves the chain on to the next. Only when all
                    // three fail does the user see one toast. With only GPAY_PACKAGE installed,
                    // the first two resolve to null and the third starts.
                    Log.d(
                            TAG,
                            "UPI URL: " + url
                    );

                    // Strategy:
                    // 1. PhonePe try
                    // 2. Paytm try
                    // 3. Google Pay try
                    // 4. Fail proper message

                    if (
                            tryOpenPaymentApp(
                                    url,
                                    PHONEPE_PACKAGE
                            )
                    ) {

                        return true;
                    }

                    if (
                            tryOpenPaymentApp(
                                    url,
                                    PAYTM_PACKAGE
                            )
                    ) {

                        return true;
                    }

                    if (
                            tryOpenPaymentApp(
                                    url,
                                    GPAY_PACKAGE
                            )
                    ) {

                        return true;
                    }

                    Toast.makeText(
                            WebViewActivityes.this,
                            "UPI payment app installed nahi hai",
                            Toast.LENGTH_SHORT
                    ).show();

                    return true;
                }


                // ================= INTENT:// HANDLER =================

                if (
                        "intent".equalsIgnoreCase(scheme)
                                || url.startsWith("intent://")
                ) {

                    return handleIntentUrl(
                            url
                    );
                }


                // ================= ANY OTHER APP SCHEME =================

                return true;
            }


            // Opens paymentUrl with ACTION_VIEW restricted to packageName, checking first that the
            // package is installed and then that it has an activity for this URI, each failure
            // with its own toast naming appName. Every path, including blank input and caught
            // exceptions, returns true, so callers that return its result always cancel the
            // WebView navigation.
            private boolean openPaymentApp(
                    String paymentUrl,
                    String packageName,
                    String appName
            ) {

                // A blank URL is dropped silently: true cancels the navigation without any toast
                // or log.
                if (
                        paymentUrl == null ||
                                paymentUrl.trim().isEmpty()
                ) {

                    return true;
                }

                Uri uri;

                try {

                    uri =
                            Uri.parse(paymentUrl);

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            "PAYMENT URI ERROR",
                            e
                    );

                    return true;
                }

                Intent intent =
                        new Intent(
                                Intent.ACTION_VIEW
                        );

                intent.setData(uri);

                intent.setPackage(
                        packageName
                );

                try {

                    // The install check comes before resolveActivity so the user can tell a
                    // missing app apart from an installed app that does not accept this link.
                    if (
                            !isAppInstalled(
                                    packageName
                            )
                    ) {

                        Toast.makeText(
                                WebViewActivityes.this,
                                appName + " installed nahi hai",
                                Toast.LENGTH_SHORT
                        ).show();

                        Log.e(
                                TAG,
                                appName +
                                        " NOT INSTALLED: " +
                                        packageName
                        );

                        return true;
                    }

                    // With the package set, resolveActivity looks only inside that app, so an
                    // installed app that registers no activity for this scheme ends here.
                    if (
                            intent.resolveActivity(
                                    getPackageManager()
                            ) == null
                    ) {

                        Toast.makeText(
                                WebViewActivityes.this,
                                appName +
                                        " payment link open nahi kar sakta",
                                Toast.LENGTH_SHORT
                        ).show();

                        Log.e(
                                TAG,
                                appName +
                                        " URI NOT HANDLED: " +
                                        paymentUrl
                        );

                        return true;
                    }

                    startActivity(
                            intent
                    );

                    Log.d(
                            TAG,
                            appName +
                                    " STARTED WITH: " +
                                    paymentUrl
                    );

                    return true;

                } catch (ActivityNotFoundException e) {

                    Log.e(
                            TAG,
                            appName +
                                    " NOT FOUND",
                            e
                    );

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            appName +
                                    " START FAILED",
                            e
                    );
                }

                // Reached only after a caught launch exception, which is logged without a toast.
                return true;
            }


            // Quiet variant of openPaymentApp used for the upi fallback chain: no install check
            // and no toast. It returns true only when an activity in packageName resolves and
            // starts, and false on no match or any exception, so the caller can try the next
            // package.
            private boolean tryOpenPaymentApp(
                    String paymentUrl,
                    String packageName
            ) {

                try {

                    Uri uri =
                            Uri.parse(
                                    paymentUrl
                            );

                    Intent intent =
                            new Intent(
                                    Intent.ACTION_VIEW
                            );

                    intent.setData(uri);

                    intent.setPackage(
                            packageName
                    );

                    if (
                            intent.resolveActivity(
                                    getPackageManager()
                            ) == null
                    ) {

                        return false;
                    }

                    startActivity(
                            intent
                    );

                    Log.d(
                            TAG,
                            "PAYMENT APP STARTED: " +
                                    packageName
                    );

                    return true;

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            "PAYMENT APP FAILED: " +
                                    packageName,
                            e
                    );

                    return false;
                }
            }


            private boolean handleIntentUrl(
                    String url
            ) {

                try {

                    Intent parsedIntent =
                            Intent.parseUri(
                                    url,
                                    Intent.URI_INTENT_SCHEME
                            );

                    // Adding CATEGORY_BROWSABLE and clearing the component and selector limits the
                    // parsed intent to activities that accept links from a browser, so the link
                    // cannot name one explicit activity to start.
                    parsedIntent.addCategory(
                            Intent.CATEGORY_BROWSABLE
                    );

                    parsedIntent.setComponent(
                            null
                    );

                    parsedIntent.setSelector(
                            null
                    );

                    // The package named inside the link decides the branch; a link without a
                    // package, or with any other package, skips the three app branches below.
                    String packageName =
                            parsedIntent.getPackage();

                    // ================= GPAY =================

                    if (
                            GPAY_PACKAGE.equals(
                                    packageName
                            )
                    ) {

                        // Setting the package again to the value it already holds keeps the launch
                        // pinned to this app; a missing handler gives a toast and the link is
                        // still consumed.
                        parsedIntent.setPackage(
                                GPAY_PACKAGE
                        );

                        if (
                                parsedIntent.resolveActivity(
                                        getPackageManager()
                                ) != null
                        ) {

                            startActivity(
                                    parsedIntent
                            );

                        } else {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "Google Pay installed nahi hai",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        return true;
                    }


                    // ================= PHONEPE =================

                    if (
                            PHONEPE_PACKAGE.equals(
                                    packageName
                            )
                    ) {

                        // Inside a PHONEPE_PACKAGE intent the data URI is checked first: a phonepe
                        // scheme goes through the dedicated-link path, a upi scheme through
                        // openPaymentApp, and anything else falls through to launching the parsed
                        // intent as it is.
                        Uri data =
                                parsedIntent.getData();

                        // intent data me phonepe:// ya upi:// link check.
                        if (
                                data != null &&
                                        "phonepe".equalsIgnoreCase(
                                                data.getScheme()
                                        )
                        ) {

                            openPhonePeDedicatedLink(
                                    data.toString()
                            );

                            return true;
                        }

                        if (
                                data != null &&
                                        "upi".equalsIgnoreCase(
                                                data.getScheme()
                                        )
                        ) {

                            return openPaymentApp(
                                    data.toString(),
                                    PHONEPE_PACKAGE,
                                    "PhonePe"
                            );
                        }

                        parsedIntent.setPackage(
                                PHONEPE_PACKAGE
                        );

                        if (
                                parsedIntent.resolveActivity(
                                        getPackageManager()
                                ) != null
                        ) {

                            startActivity(
                                    parsedIntent
                            );

                        } else {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "PhonePe installed nahi hai",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        return true;
                    }


                    // ================= PAYTM =================

                    if (
                            PAYTM_PACKAGE.equals(
                                    packageName
                            )
                    ) {

                        parsedIntent.setPackage(
                                PAYTM_PACKAGE
                        );

                        if (
                                parsedIntent.resolveActivity(
                                        getPackageManager()
                                ) != null
                        ) {

                            startActivity(
                                    parsedIntent
                            );

                        } else {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "Paytm installed nahi hai",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                        return true;
                    }


                    // ================= UPI FALLBACK =================

                    Uri data =
                            parsedIntent.getData();

                    // With no known package, a upi data URI is still sent to PHONEPE_PACKAGE
                    // alone, unlike the three-app chain handleUrl uses for plain upi links.
                    if (
                            data != null &&
                                    "upi".equalsIgnoreCase(
                                            data.getScheme()
                                    )
                    ) {

                        return openPaymentApp(
                                data.toString(),
                                PHONEPE_PACKAGE,
                                "PhonePe"
                        );
                    }

                    // browser_fallback_url is loaded in this WebView only when keepInWebView
                    // accepts its host; for any other host keepInWebView itself starts an external
                    // viewer and this load is skipped. An absent or empty extra leaves the page as
                    // it is.
                    String fallbackUrl =
                            parsedIntent.getStringExtra(
                                    "browser_fallback_url"
                            );

                    if (
                            fallbackUrl != null &&
                                    !fallbackUrl.isEmpty() &&
                                    keepInWebView(
                                            Uri.parse(
                                                    fallbackUrl
                                            )
                                    )
                    ) {

                        webView.loadUrl(
                                fallbackUrl
                        );
                    }

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            "INTENT URL ERROR",
                            e
                    );
                }

                return true;
            }


            // ================= PAGE LOAD COMPLETE =================

            @Override
            public void onPageFinished(
                    WebView view,
                    String url
            ) {

                // Runs after each page load and injects four scripts in sequence: rebuild a upi
                // link from the paytm button, log all buttons, attach a click listener to the gpay
                // button that calls AndroidInterface.gPayClicked, and read the phonepe button
                // href. Their results arrive later in callbacks, so the fields they fill are not
                // yet set when this method returns.
                super.onPageFinished(
                        view,
                        url
                );

                Log.d(
                        TAG,
                        "PAGE FINISHED: " + url
                );


                String paytmLinkJs =
                        "(function(){" +
                                "var paytm=document.querySelector('.app-btn.paytm');" +
                                "if(!paytm)return 'PAYTM BUTTON NOT FOUND';" +
                                "var paytmUrl=paytm.getAttribute('href');" +
                                "if(!paytmUrl)return 'PAYTM URL NOT FOUND';" +
                                "var q=paytmUrl.split('?')[1];" +
                                "if(!q)return 'PAYTM QUERY NOT FOUND';" +
                                "var p=new URLSearchParams(q);" +
                                "var pa=p.get('pa');" +
                                "var pn=p.get('pn');" +
                                "var am=p.get('am');" +
                                "var cu=p.get('cu') || 'INR';" +
                                "var tn=p.get('tn');" +
                                "var tr=p.get('tr');" +
                                "var mc=p.get('mc');" +
                                "if(!pa)return 'PA NOT FOUND';" +
                                "var upi='upi://pay'" +
                                "+'?pa='+encodeURIComponent(pa)" +
                                "+'&pn='+encodeURIComponent(pn||'')" +
                                "+'&am='+encodeURIComponent(am||'')" +
                                "+'&cu='+encodeURIComponent(cu)" +
                                "+'&tn='+encodeURIComponent(tn||'')" +
                                "+'&tr='+encodeURIComponent(tr||'');" +
                                "if(mc){upi+='&mc='+encodeURIComponent(mc);}" +
                                "return upi;" +
                                "})();";


                // The callback runs on the main thread, so writing phonePeUpiUrl here stays
                // ordered with the bridge methods that read it inside runOnUiThread.
                view.evaluateJavascript(
                        paytmLinkJs,
                        result -> {

                            Log.d(
                                    TAG,
                                    "PAYMENT UPI RESULT = " +
                                            result
                            );

                            // evaluateJavascript hands back the script's return value
                            // JSON-encoded, so a string arrives wrapped in quotes with escapes;
                            // cleanJavascriptResult strips them before the prefix test.
                            String clean =
                                    cleanJavascriptResult(
                                            result
                                    );

                            // The prefix test is what separates a real link from the script's
                            // status texts, so only a rebuilt link reaches phonePeUpiUrl.
                            if (
                                    clean.startsWith(
                                            "upi://pay"
                                    )
                            ) {

                                phonePeUpiUrl =
                                        clean;

                                Log.d(
                                        TAG,
                                        "UPI FALLBACK STORED"
                                );
                            }
                        }
                );


                // Only for the log: lists the class, href and onclick attribute of every app-btn
                // element as a JSON array and changes nothing on the page.
                view.evaluateJavascript(
                        "(function(){" +
                                "var a=document.querySelectorAll('.app-btn');" +
                                "var r=[];" +
                                "for(var i=0;i<a.length;i++){" +
                                "r.push({" +
                                "className:a[i].className," +
                                "href:a[i].getAttribute('href')," +
                                "onclick:a[i].getAttribute('onclick')" +
                                "});" +
                                "}" +
                                "return JSON.stringify(r);" +
                                "})();",
                        result ->
                                Log.d(
                                        TAG,
                                        "PAYMENT BUTTONS = " +
                                                result
                                )
                );

                // GPay button ke click par native QR bridge attach karo (capture phase).
                view.evaluateJavascript(
                        "(function(){" +
                                "var gpay=document.querySelector('.app-btn.gpay');" +
                                "if(!gpay) return 'GPAY BUTTON NOT FOUND';" +
                                "gpay.addEventListener('click',function(e){" +
                                "AndroidInterface.gPayClicked();" +
                                "},true);" +
                                "return 'GPAY CLICK HOOKED';" +
                                "})();",
                        result ->
                                Log.d(
                                        TAG,
                                        "GPAY CLICK RESULT = " +
                                                result
                                )
                );

                // Reads the phonepe button href now and again 700 ms later, filling phonePeLink.
                capturePhonePeLink(
                        view
                );


                // The overlay is hidden one second after the page finishes rather than at once; a
                // null progressBar is skipped.
                new Handler(
                        Looper.getMainLooper()
                ).postDelayed(
                        () -> {

                            if (progressBar != null) {

                                progressBar.setVisibility(
                                        View.GONE
                                );
                            }
                        },
                        1000
                );
            }


            // Only main-frame failures are logged; errors for images, scripts and other
            // subresources pass silently, and no error page or toast is shown for either kind.
            @Override
            public void onReceivedError(
                    WebView view,
                    WebResourceRequest request,
                    WebResourceError error
            ) {

                super.onReceivedError(
                        view,
                        request,
                        error
                );

                if (
                        request != null &&
                                request.isForMainFrame()
                ) {

                    Log.e(
                            TAG,
                            "WEBVIEW ERROR: " +
                                    error.getDescription()
                    );
                }
            }
        }
);


// alert() calls from the page become short toasts; confirming the result lets the page's script
// continue right away, and returning true stops the WebView from showing its own dialog.
webView.setWebChromeClient(new WebChromeClient() {

    @Override
    public boolean onJsAlert(
            WebView view,
            String url,
            String message,
            android.webkit.JsResult result
    ) {

        Toast.makeText(
                WebViewActivityes.this,
                message,
                Toast.LENGTH_SHORT
        ).show();

        result.confirm();

        return true;
    }
});


// The page URL is the base URL with add-money.php appended directly, so the base must already end
// with a slash. Both intent extras are percent-encoded and a missing one becomes empty: username a
// b and amount 100 give add-money.php?username=a%20b&amount=100.
String baseUrl =
        new NativeHelper().getBaseUrl();

String username =
        getIntent()
                .getStringExtra("username");

String amount =
        getIntent()
                .getStringExtra("amount");

String finalUrl =
        baseUrl +
                "add-money.php?username=" +
                Uri.encode(
                        username == null
                                ? ""
                                : username
                ) +
                "&amount=" +
                Uri.encode(
                        amount == null
                                ? ""
                                : amount
                );

Log.d(
        TAG,
        "FINAL URL = " + finalUrl
);

webView.loadUrl(
        finalUrl
);
}



/*
 * PhonePe button ka href page se padh kar, phonepe scheme ho to phonePeLink me store karta hai.
 */

private void capturePhonePeLink(
        WebView view
) {

    // The first read runs as soon as the page finishes. It stores the href when its scheme is
    // phonepe in any letter case and ignores the empty string the script returns when the button
    // or its href is missing.
    view.evaluateJavascript(
            "(function(){" +
                    "var p=document.querySelector('.app-btn.phonepe');" +
                    "if(!p){return '';}" +
                    "return p.getAttribute('href') || '';" +
                    "})()",
            result -> {

                String link =
                        cleanJavascriptResult(
                                result
                        );

                Log.d(
                        TAG,
                        "PHONEPE BUTTON HREF = " +
                                link
                );

                if (
                        link == null ||
                                link.trim().isEmpty()
                ) {

                    Log.d(
                            TAG,
                            "PHONEPE HREF NOT FOUND"
                    );

                    return;
                }

                try {

                    Uri uri =
                            Uri.parse(
                                    link
                            );

                    String scheme =
                            uri.getScheme();

                    String host =
                            uri.getHost();

                    Log.d(
                            TAG,
                            "PHONEPE HREF SCHEME = " +
                                    scheme
                    );

                    Log.d(
                            TAG,
                            "PHONEPE HREF HOST = " +
                                    host
                    );

                    if (
                            "phonepe".equalsIgnoreCase(
                                    scheme
                            )
                    ) {

                        phonePeLink =
                                link;

                        Log.d(
                                TAG,
                                "PHONEPE DEDICATED LINK STORED SUCCESSFULLY"
                        );

                    } else {

                        Log.d(
                                TAG,
                                "PHONEPE HREF IS NOT PHONEPE SCHEME"
                        );
                    }

                } catch (Exception e) {

                    Log.e(
                            TAG,
                            "PHONEPE HREF PARSE ERROR",
                            e
                    );
                }
            }
    );


    // 700ms baad href dubara check.
    new Handler(
            Looper.getMainLooper()
    ).postDelayed(
            () -> {

                // The delayed read reuses the view captured when the page finished and picks up an
                // href that page scripts set after load.
                if (view == null) {
                    return;
                }

                view.evaluateJavascript(
                        "(function(){" +
                                "var p=document.querySelector('.app-btn.phonepe');" +
                                "if(!p){return '';}" +
                                "return p.getAttribute('href') || '';" +
                                "})()",
                        result -> {

                            String link =
                                    cleanJavascriptResult(
                                            result
                                    );

                            if (
                                    link != null &&
                                            link.startsWith(
                                                    "phonepe://"
                                            )
                            ) {

                                phonePeLink =
                                        link;

                                Log.d(
                                        TAG,
                                        "PHONEPE DEDICATED LINK STORED FROM DELAYED CAPTURE"
                                );
                            }
                        }
                );

            },
            700
    );
}


/**
 * Launches a phonepe-scheme link in PHONEPE_PACKAGE after four checks in order: non-blank, scheme
 * phonepe, package installed, activity resolvable; each failure shows its own toast and returns.
 * It reports nothing back, so the callers in handleUrl and handleIntentUrl cancel the navigation
 * whether or not the launch works.
 */
private void openPhonePeDedicatedLink(
        String phonePeUrl
) {

    try {

        if (
                phonePeUrl == null ||
                        phonePeUrl.trim().isEmpty()
        ) {

            Toast.makeText(
                    WebViewActivityes.this,
                    "PhonePe dedicated link nahi mila",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        Uri phonePeUri =
                Uri.parse(
                        phonePeUrl
                );

        String scheme =
                phonePeUri.getScheme();

        String host =
                phonePeUri.getHost();

        Log.d(
                TAG,
                "PHONEPE DEDICATED SCHEME = " +
                        scheme
        );

        Log.d(
                TAG,
                "PHONEPE DEDICATED HOST = " +
                        host
        );

        // Any scheme other than phonepe, in any letter case, is rejected before the install check,
        // so a upi link does not reach the dedicated-link launch.
        if (
                !"phonepe".equalsIgnoreCase(
                        scheme
                )
        ) {

            Log.e(
                    TAG,
                    "INVALID PHONEPE DEDICATED SCHEME"
            );

            Toast.makeText(
                    WebViewActivityes.this,
                    "Invalid PhonePe dedicated link",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        if (
                !isAppInstalled(
                        PHONEPE_PACKAGE
                )
        ) {

            Toast.makeText(
                    WebViewActivityes.this,
                    "PhonePe installed nahi hai",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        // The intent is pinned to PHONEPE_PACKAGE, so no app outside that package can receive the
        // link.
        Intent intent =
                new Intent(
                        Intent.ACTION_VIEW,
                        phonePeUri
                );

        intent.setPackage(
                PHONEPE_PACKAGE
        );

        // An installed app that registers no activity for this link ends here with a long toast.
        if (
                intent.resolveActivity(
                        getPackageManager()
                ) == null
        ) {

            Log.e(
                    TAG,
                    "PHONEPE DEDICATED URI NOT HANDLED"
            );

            Toast.makeText(
                    WebViewActivityes.this,
                    "PhonePe dedicated payment link support nahi kar raha",
                    Toast.LENGTH_LONG
            ).show();

            return;
        }

        startActivity(
                intent
        );

        Log.d(
                TAG,
                "PHONEPE DEDICATED LINK STARTED"
        );

    } catch (ActivityNotFoundException e) {

        Log.e(
                TAG,
                "PHONEPE DEDICATED APP NOT FOUND",
                e
        );

        Toast.makeText(
                WebViewActivityes.this,
                "PhonePe installed nahi hai",
                Toast.LENGTH_SHORT
        ).show();

    } catch (Exception e) {

        Log.e(
                TAG,
                "PHONEPE DEDICATED LINK ERROR",
                e
        );

        Toast.makeText(
                WebViewActivityes.this,
                "PhonePe payment open nahi ho raha",
                Toast.LENGTH_SHORT
        ).show();
    }
}


/*
 * Sirf app ke server aur QR page WebView (aur AndroidInterface) me khulte hain;
 * dusre host ka page browser me khulta hai.
 */

private boolean keepInWebView(
        Uri uri
) {

    // Returns true when the link's host equals, ignoring case, the host of the base URL from
    // NativeHelper or the fixed QR host, meaning the WebView should load it. Any other host, a
    // null one included, is handed to an external ACTION_VIEW handler right here, so calling this
    // has a side effect; it then returns false. If no handler exists, the failure is logged and
    // the result is still false.
    String host =
            uri.getHost();

    // NativeHelper is created and asked for the base URL on each call rather than being kept in a
    // field.
    if (
            host != null &&
                    (host.equalsIgnoreCase(
                            Uri.parse(
                                    new NativeHelper().getBaseUrl()
                            ).getHost()
                    ) ||
                            "v1-api.newqr.info".equalsIgnoreCase(
                                    host
                            ))
    ) {

        return true;
    }

    try {

        startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        uri
                )
        );

    } catch (ActivityNotFoundException e) {

        Log.e(
                TAG,
                "BROWSER NOT FOUND",
                e
        );
    }

    return false;
}


private String cleanJavascriptResult(
        String result
) {

    if (
            result == null ||
                    result.equals("null")
    ) {

        return "";
    }

    String clean =
            result.trim();

    // The length test keeps a lone quote character from reaching substring(1, 0); it is listed
    // last but still guards the call, since all three conditions must hold.
    if (
            clean.startsWith("\"") &&
                    clean.endsWith("\"") &&
                    clean.length() >= 2
    ) {

        clean =
                clean.substring(
                        1,
                        clean.length() - 1
                );
    }

    clean =
            clean.replace(
                    "\\\"",
                    "\""
            );

    clean =
            clean.replace(
                    "\\/",
                    "/"
            );

    // Double backslashes are collapsed last, after the quote and slash escapes are undone; the raw
    // text a\\b becomes a\b.
    clean =
            clean.replace(
                    "\\\\",
                    "\\"
            );

    return clean;
}


// ================= JAVASCRIPT INTERFACE CLASS =================

public class JavaScriptInterface {

    /**
     * Page scripts call this as AndroidInterface.phonePeLinkFound(link). Bridge methods run off
     * the main thread, so each one posts its work with runOnUiThread before touching fields,
     * toasts or the WebView. Blank input and the text null are rejected, and only a cleaned link
     * with the phonepe scheme replaces phonePeLink.
     */
    @JavascriptInterface
    public void phonePeLinkFound(
            String link
    ) {

        runOnUiThread(
                () -> {

                    if (
                            link == null ||
                                    link.trim().isEmpty() ||
                                    "null".equalsIgnoreCase(
                                            link.trim()
                                    )
                    ) {

                        Log.e(
                                TAG,
                                "PHONEPE DEDICATED LINK EMPTY"
                        );

                        return;
                    }

                    String clean =
                            cleanJavascriptResult(
                                    link.trim()
                            );

                    try {

                        Uri uri =
                                Uri.parse(
                                        clean
                                );

                        if (
                                "phonepe".equalsIgnoreCase(
                                        uri.getScheme()
                                )
                        ) {

                            phonePeLink =
                                    clean;

                            Log.d(
                                    TAG,
                                    "PHONEPE DEDICATED LINK STORED = " +
                                            phonePeLink
                            );
                        }

                    } catch (Exception e) {

                        Log.e(
                                TAG,
                                "PHONEPE LINK PARSE ERROR",
                                e
                        );
                    }
                }
        );
    }


    /**
     * Picks a launch route from state filled during page load: the stored phonePeLink first, then
     * the rebuilt phonePeUpiUrl through openPhonePe, and a toast only when both are blank. None of
     * the scripts injected in this activity call it, so it runs when page script invokes it
     * through AndroidInterface.
     */
    @JavascriptInterface
    public void phonePeClicked() {

        runOnUiThread(
                () -> {

                    Log.d(
                            TAG,
                            "PHONEPE BUTTON CLICKED"
                    );

                    if (
                            phonePeLink != null &&
                                    !phonePeLink.trim().isEmpty()
                    ) {

                        Log.d(
                                TAG,
                                "PHONEPE USING IMB DEDICATED LINK"
                        );

                        openPhonePeDedicatedLink(
                                phonePeLink
                        );

                        return;
                    }

                    if (
                            phonePeUpiUrl != null &&
                                    !phonePeUpiUrl.trim().isEmpty()
                    ) {

                        // openPhonePe posts to the main thread again, so this launch runs after
                        // the current task rather than inline.
                        openPhonePe(
                                phonePeUpiUrl
                        );

                        return;
                    }

                    Toast.makeText(
                            WebViewActivityes.this,
                            "PhonePe payment details nahi mile",
                            Toast.LENGTH_SHORT
                    ).show();
                }
        );
    }


    @JavascriptInterface
    public void openPhonePe(
            String upiUrl
    ) {

        runOnUiThread(
                () -> {

                    try {

                        if (
                                upiUrl == null ||
                                        upiUrl.trim().isEmpty()
                        ) {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "PhonePe payment URL nahi mila",
                                    Toast.LENGTH_SHORT
                            ).show();

                            return;
                        }

                        Uri originalUri =
                                Uri.parse(
                                        upiUrl
                                );

                        String scheme =
                                originalUri.getScheme();

                        String host =
                                originalUri.getHost();

                        if (
                                !"upi".equalsIgnoreCase(
                                        scheme
                                ) ||
                                        !"pay".equalsIgnoreCase(
                                                host
                                        )
                        ) {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "Invalid UPI payment URL",
                                    Toast.LENGTH_SHORT
                            ).show();

                            return;
                        }

                        Log.d(
                                TAG,
                                "PHONEPE FALLBACK UPI"
                        );

                        // Checked before resolveActivity, so a missing app and an unsupported link
                        // show different toasts.
                        if (
                                !isAppInstalled(
                                        PHONEPE_PACKAGE
                                )
                        ) {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "PhonePe installed nahi hai",
                                    Toast.LENGTH_SHORT
                            ).show();

                            return;
                        }

                        Intent phonePeIntent =
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        originalUri
                                );

                        phonePeIntent.setPackage(
                                PHONEPE_PACKAGE
                        );

                        if (
                                phonePeIntent.resolveActivity(
                                        getPackageManager()
                                ) == null
                        ) {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "PhonePe UPI link handle nahi kar raha",
                                    Toast.LENGTH_LONG
                            ).show();

                            return;
                        }

                        startActivity(
                                phonePeIntent
                        );

                        Log.d(
                                TAG,
                                "PHONEPE FALLBACK STARTED"
                        );

                    } catch (Exception e) {

                        Log.e(
                                TAG,
                                "PHONEPE FALLBACK ERROR",
                                e
                        );

                        Toast.makeText(
                                WebViewActivityes.this,
                                "PhonePe payment open nahi ho raha",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
        );
    }


    /**
     * Called by the click listener that onPageFinished attaches to the gpay button. It runs a
     * script that reads the source text of the page function window.shareQRCode, pulls the quoted
     * value assigned to a const named qrCodeData with a regular expression, and passes it to
     * shareGPayQR through the bridge. The script returns FUNCTION_NOT_FOUND, QR_DATA_NOT_FOUND,
     * QR_SENT_TO_ANDROID or an ERROR text, which is only logged.
     */
    @JavascriptInterface
    public void gPayClicked() {

        runOnUiThread(() -> {

            Log.d(
                    TAG,
                    "GPAY BUTTON CLICKED"
            );

            // The capture stops at the first single or double quote, and only single- or
            // double-quoted literals match; the doubled backslashes in the Java string reach the
            // script as single ones, so the pattern sees \s for whitespace.
            webView.evaluateJavascript(
                    "(function(){" +
                            "try {" +
                            "var fn = window.shareQRCode;" +
                            "if(typeof fn !== 'function'){" +
                            "return 'FUNCTION_NOT_FOUND';" +
                            "}" +
                            "var s = fn.toString();" +
                            "var match = s.match(/const qrCodeData\\s*=\\s*[\"']([^\"']+)[\"']/);" +
                            "if(!match || !match[1]){" +
                            "return 'QR_DATA_NOT_FOUND';" +
                            "}" +
                            "AndroidInterface.shareGPayQR(match[1]);" +
                            "return 'QR_SENT_TO_ANDROID';" +
                            "} catch(e) {" +
                            "return 'ERROR:' + e.message;" +
                            "}" +
                            "})();",
                    result -> {

                        Log.d(
                                TAG,
                                "GPAY QR RESULT = " +
                                        result
                        );
                    }
            );
        });
    }


    /**
     * GPay QR Intent Share
     *
     * Flow:
     * 1. WebView me existing GPay Click Hook Trigger
     * 2. JS se QR Base64 Native Android ko Milta Hai
     * 3. Bitmap cacheDir me Save Hota Hai
     * 4. FileProvider URI nikalta hai
     * 5. Google Pay ko Intent Share bhejta hai
     */

    @JavascriptInterface
    public void shareGPayQR(
            String qrCodeData
    ) {

        // Accepts only a data URL starting with data:image; everything after the first comma is
        // decoded as Base64, so data:image/png;base64,<payload> yields the bytes of <payload>.
        // Decoding, file and share failures all land in the outer catch, which logs and shows one
        // toast.
        runOnUiThread(() -> {

            try {

                // =====================================================
                // Step 1: QR Data Check
                // =====================================================

                if (
                        qrCodeData == null ||
                                qrCodeData.trim().isEmpty()
                ) {

                    Toast.makeText(
                            WebViewActivityes.this,
                            "GPay QR data nahi mila",
                            Toast.LENGTH_SHORT
                    ).show();

                    Log.e(
                            TAG,
                            "GPAY QR DATA EMPTY"
                    );

                    return;
                }

                Log.d(
                        TAG,
                        "GPAY QR DATA RECEIVED"
                );

                // =====================================================
                // Step 2: Base64 QR Image
                // =====================================================

                if (
                        !qrCodeData.startsWith(
                                "data:image"
                        )
                ) {

                    Toast.makeText(
                            WebViewActivityes.this,
                            "Invalid GPay QR data",
                            Toast.LENGTH_SHORT
                    ).show();

                    Log.e(
                            TAG,
                            "INVALID GPAY QR DATA"
                    );

                    return;
                }

                // indexOf returns -1 when there is no comma, so the +1 makes the substring start
                // at 0 and the whole string, prefix included, goes to the decoder.
                String base64Data =
                        qrCodeData.substring(
                                qrCodeData.indexOf(",") + 1
                        );

                byte[] imageBytes =
                        Base64.decode(
                                base64Data,
                                Base64.DEFAULT
                        );

                // decodeByteArray returns null rather than throwing when the bytes are not an
                // image it can read, hence the explicit check below.
                Bitmap bitmap =
                        BitmapFactory.decodeByteArray(
                                imageBytes,
                                0,
                                imageBytes.length
                        );

                if (bitmap == null) {

                    Log.e(
                            TAG,
                            "GPAY QR BITMAP NULL"
                    );

                    Toast.makeText(
                            WebViewActivityes.this,
                            "QR image load nahi hui",
                            Toast.LENGTH_SHORT
                    ).show();

                    return;
                }

                // =====================================================
                // Step 3: Bitmap Cache Me Save
                // =====================================================

                File qrFile =
                        new File(
                                getCacheDir(),
                                "gpay_qr.png"
                        );

                // The file name is fixed, so each share overwrites the previous image in the cache
                // directory; the quality value 100 has no effect for PNG, which is lossless.
                FileOutputStream outputStream =
                        new FileOutputStream(
                                qrFile
                        );

                bitmap.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        outputStream
                );

                outputStream.flush();
                outputStream.close();

                // The bitmap is recycled once written, since only the file is shared from here on.
                bitmap.recycle();


                // =====================================================
                // Step 4: FileProvider URI
                // =====================================================

                Uri contentUri =
                        FileProvider.getUriForFile(
                                WebViewActivityes.this,
                                "com.zenvetec.sara777bha.provider",
                                qrFile
                        );

                // getUriForFile needs this authority to match a FileProvider declared for the app
                // whose paths cover the cache directory; otherwise it throws and the outer catch
                // shows the failure toast.
                Log.d(
                        TAG,
                        "GPAY QR URI = " +
                                contentUri
                );


                // =====================================================
                // Step 5: Intent Share QR Image
                // =====================================================

                Intent shareIntent =
                        new Intent(
                                Intent.ACTION_SEND
                        );

                shareIntent.setType("image/png");

                shareIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        contentUri
                );

                // The read grant lets the receiving app open the content URI without holding a
                // storage permission of its own.
                shareIntent.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );

                // Best Effort Google Pay
                shareIntent.setPackage(
                        GPAY_PACKAGE
                );

                // Pinned to GPAY_PACKAGE; when that package has no activity accepting an image/png
                // send, the user gets a long toast and nothing is shared.
                if (
                        shareIntent.resolveActivity(
                                getPackageManager()
                        ) != null
                ) {

                    startActivity(
                            shareIntent
                    );

                    Log.d(
                            TAG,
                            "GPAY QR SHARE STARTED"
                    );

                } else {

                    Toast.makeText(
                            WebViewActivityes.this,
                            "Google Pay QR share support nahi kar raha",
                            Toast.LENGTH_LONG
                    ).show();

                    Log.e(
                            TAG,
                            "GPAY SHARE INTENT NOT HANDLED"
                    );
                }

            } catch (Exception e) {

                Log.e(
                        TAG,
                        "GPAY QR SHARE ERROR",
                        e
                );

                Toast.makeText(
                        WebViewActivityes.this,
                        "GPay QR share nahi ho raha",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }


    /**
     * Bridge entry that opens paymentUrl with ACTION_VIEW inside PAYTM_PACKAGE. A URI the app
     * cannot handle gets the same not-installed toast as a missing app, and exceptions are logged
     * without a toast.
     */
    @JavascriptInterface
    public void openPaytm(
            String paymentUrl
    ) {

        runOnUiThread(
                () -> {

                    try {

                        if (
                                paymentUrl == null ||
                                        paymentUrl.trim().isEmpty()
                        ) {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "Paytm URL nahi mila",
                                    Toast.LENGTH_SHORT
                            ).show();

                            return;
                        }

                        Intent intent =
                                new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                                paymentUrl
                                        )
                                );

                        intent.setPackage(
                                PAYTM_PACKAGE
                        );

                        if (
                                intent.resolveActivity(
                                        getPackageManager()
                                ) != null
                        ) {

                            startActivity(
                                    intent
                            );

                        } else {

                            Toast.makeText(
                                    WebViewActivityes.this,
                                    "Paytm installed nahi hai",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }

                    } catch (Exception e) {

                        Log.e(
                                TAG,
                                "PAYTM ERROR",
                                e
                        );
                    }
                }
        );
    }
}


/**
 * getApplicationInfo throws NameNotFoundException for a package that is not present or not visible
 * to this app, which maps to false; a blank name is false without a lookup.
 */
private boolean isAppInstalled(
        String packageName
) {

    if (
            packageName == null ||
                    packageName.trim().isEmpty()
    ) {

        return false;
    }

    try {

        getPackageManager()
                .getApplicationInfo(
                        packageName,
                        0
                );

        return true;

    } catch (
            PackageManager.NameNotFoundException e
    ) {

        return false;
    }
}


/**
 * Back first steps through the WebView's history; only when there is nothing to go back to does
 * the default back handling run and close the activity.
 */
@Override
public void onBackPressed() {

    if (
            webView != null &&
                    webView.canGoBack()
    ) {

        webView.goBack();

    } else {

        super.onBackPressed();
    }
}

}
