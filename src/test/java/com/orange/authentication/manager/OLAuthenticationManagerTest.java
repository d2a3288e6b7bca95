/*
 * Runs OLAuthenticationManager's sign-in flows against the local SignInServer whose base URL the
 * static block sets. The flows cover e-mail or mobile number with password, a stored cookie,
 * collective and mobile implicit sign-in chosen by the active network type, OTP, and their
 * failures. The listener queues each state change, and assertChange, awaitEnd and next read them
 * while running the main looper, where the changes are delivered. The manager is a singleton kept
 * across tests, so each test starts from an emptied identity store with a cleared queue and ends
 * with shutdown.
 */
package com.orange.authentication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.orange.labs.fr.vode.StandInRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.SignInServer;

/**
 * The sign-in flows through OLAuthenticationManager against the sign-in stand-in (stubs/standin/SignInServer.java,
 * accounts in stubs/standin/signin-accounts.txt).
 */
@RunWith(StandInRunner.class)
@Config(application = Application.class) // the library, without the app
@ConscryptMode(ConscryptMode.Mode.OFF) // the project's org.conscrypt.NativeCrypto stand-in hides Robolectric's
public class OLAuthenticationManagerTest {

	static {
		// before UssoPlatform loads: the library's base is the stand-in
		System.setProperty("vode.sso", "http://127.0.0.1:" + SignInServer.PORT + "/");
	}

	/**
	 * This service name is given to every parameters object in these tests.
	 */
	private static final String SERVICE = "VOD-EW";
	private static final String OTP_KEY = "vodew-otp-4e1b7c";
	/**
	 * One day in milliseconds, used as the bound on cookie expiry dates.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** State changes seen by the listener: {old, new, error}. */
	private static final BlockingQueue<Object[]> CHANGES = new LinkedBlockingQueue<Object[]>();
	/**
	 * The listener is static and is added again in each setUp, and it writes to the shared CHANGES
	 * queue.
	 */
	private static final OLAuthenticationListener LISTENER = new OLAuthenticationListener() {

		@Override
		public void stateChanged(OLAuthenticationState oldState, OLAuthenticationState newState,
			OLStateChangedException error) {
			// A blocking queue lets next() wait for a change with a timeout.
			CHANGES.add(new Object[] { oldState, newState, error });
		}
	};

	/**
	 * getInstance returns the same manager to every test, which is why setUp and tearDown reset
	 * it.
	 */
	private final OLAuthenticationManager mAuth = OLAuthenticationManager.getInstance();
	private Context mContext;

	@Before
	public void setUp() throws IOException {
		// Every flow calls the server, so it must be running before any initialize.
		SignInServer.start();
		mContext = RuntimeEnvironment.getApplication();
		// Emptying the store stops identities saved by earlier tests from satisfying
		// getIdentityByUserId or getLastUsedIdentity.
		mAuth.deleteAllIdentities(mContext);
		mAuth.addListener(LISTENER);
		// The queue is cleared after the listener is added, so no earlier change is read as this
		// test's first one.
		CHANGES.clear();
	}

	@After
	public void tearDown() {
		// the manager lives on through the tests, its receiver goes with this test's application
		mAuth.shutdown();
	}

	@Test
	public void emailAndPasswordEndReadyWithTheIdentityAndItsCookie() throws Exception {
		// The third argument is true, which asks to stay connected and so gets the long-term
		// cookie checked below.
		mAuth.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("alice.martin@home.example",
			"alice-pw1", true, SERVICE));

		// Every flow here begins by going from UNINITIALIZED to AUTHENTICATING.
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		// A successful end reports no error.
		assertNull(assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.READY));
		final OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mAuth.getCurrentIdentity();
		assertEquals("U1001", identity.getUserId());
		assertEquals("alice.martin@home.example", identity.getEmail());
		assertEquals("Alice", identity.getFirstName());
		assertEquals("Alice M.", identity.getDisplayName());
		assertEquals(OLUssoIdentityType.INTERNET, identity.getUserIdentityType());
		assertEquals(OLIdentityOrigin.LOGIN_PASSWORD, identity.getOrigin());
		assertEquals("1", identity.getExtraWassupValue("sau"));
		// The wassup cookie value begins with the user id and a dot.
		assertTrue(identity.getWassupCookie().startsWith("U1001."));
		// keep connected asks for the long-term cookie
		assertTrue(identity.getCookie().getExpiryDate().getTime() > System.currentTimeMillis() + 300 * DAY);

		// saved in the identities file, cookie included
		final OLUssoCookieIdentity saved = mAuth.getIdentityByUserId(mContext, "U1001");
		// getIdentityByUserId reads back what was stored, and its cookie must match the live
		// identity's.
		assertEquals(identity.getWassupCookie(), saved.getWassupCookie());
		assertEquals(identity.getCookie().getExpiryDate(), saved.getCookie().getExpiryDate());
		assertEquals(saved, mAuth.getLastUsedIdentity(mContext));

		// the client the app gets carries that cookie
		final HttpClient client = mAuth.getHttpClient(mContext);
		// Each call returns the same client instance.
		assertSame(client, mAuth.getHttpClient(mContext));
		boolean sent = false;
		// The cast gives access to the cookie store the client sends from.
		for (final Cookie cookie : ((AbstractHttpClient) client).getCookieStore().getCookies()) {
			// |= makes the result true if any cookie in the store matches by name and value.
			sent |= cookie.getName().equals("wassup") && cookie.getValue().equals(identity.getWassupCookie());
		}
		assertTrue(sent);
	}

	@Test
	public void mobileNumberAndPasswordEndReady() throws Exception {
		// The number is given in spaced national form, and false means the user is not kept
		// connected.
		mAuth.initialize(mContext, new OLUssoCookieWithMsisdnPasswordParameters("06 11 22 33 44", "bob-pw2", false,
			SERVICE));

		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.READY);
		final OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mAuth.getCurrentIdentity();
		assertEquals("U1002", identity.getUserId());
		// The number is stored in international form: "06 11 22 33 44" becomes "33611223344", with
		// the leading 0 replaced by 33 and the spaces dropped.
		assertEquals("33611223344", identity.getMsisdn());
		assertEquals("33611223344", identity.getUserGivenLogin());
		assertEquals("MOBILE", identity.getUserIdentityType().toString());
		assertTrue(identity.getWassupCookie().startsWith("U1002."));
		// not kept connected: the short cookie
		assertTrue(identity.getCookie().getExpiryDate().getTime() < System.currentTimeMillis() + 3 * DAY);
		assertNotNull(mAuth.getIdentityByUserId(mContext, "U1002"));
	}

	@Test
	public void loginsThatAreNotMobileNumbersAreRefused() {
		// These checks need no server: an e-mail is not a mobile number, and a number written with
		// +33 and spaces is one.
		assertTrue(OLAuthenticationTools.isEmail("alice.martin@home.example"));
		assertFalse(OLAuthenticationTools.isMsisdn("alice.martin@home.example"));
		assertTrue(OLAuthenticationTools.isMsisdn("+33 6 11 22 33 44"));
		assertFalse(OLAuthenticationTools.isMsisdn("alice"));
		try {
			// The constructor itself refuses a number that is not mobile, before any request is
			// made.
			new OLUssoCookieWithMsisdnPasswordParameters("01 45 67 89 01", "pw", false, SERVICE);
			fail("a land line is not a mobile number");
		} catch (final IllegalArgumentException expected) {
		}
	}

	@Test
	public void badPasswordOrUnknownLoginEndInFailure() throws Exception {
		mAuth.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("alice.martin@home.example",
			"wrong", false, SERVICE));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		final OLStateChangedException error = assertChange(OLAuthenticationState.AUTHENTICATING,
			OLAuthenticationState.FAILURE);
		// The refusal arrives as the cause of the state-change error.
		assertTrue(error.getCause() instanceof OLUssoCookieHttpException);
		// A failed sign-in stores nothing.
		assertNull(mAuth.getIdentityByUserId(mContext, "U1001"));

		// the client is still usable: an unknown login is refused the same way
		mAuth.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("nobody@home.example", "x", false,
			SERVICE));
		// After FAILURE, a new initialize starts again from UNINITIALIZED.
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.FAILURE);
		// After two failures there is still no last-used identity.
		assertNull(mAuth.getLastUsedIdentity(mContext));
	}

	@Test
	public void storedIdentityIsValidatedAgainByItsCookie() throws Exception {
		mAuth.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("alice.martin@home.example",
			"alice-pw1", false, SERVICE));
		// awaitEnd skips past AUTHENTICATING to the end state, whatever it is.
		awaitEnd();
		final OLUssoCookieIdentity stored = mAuth.getIdentityByUserId(mContext, "U1001");
		// Shutting down lets the next initialize start again from UNINITIALIZED.
		mAuth.shutdown();

		// This validates by the stored cookie alone, without a password.
		mAuth.initialize(mContext, new OLUssoCookieWithIdentityParameters(stored, SERVICE));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.READY);
		assertEquals("U1001", ((OLUssoCookieIdentity) mAuth.getCurrentIdentity()).getUserId());
		// The origin stays that of the first sign-in.
		assertEquals(OLIdentityOrigin.LOGIN_PASSWORD, ((OLUssoCookieIdentity) mAuth.getCurrentIdentity()).getOrigin());

		// a cookie the server does not know is refused
		stored.setCookieValueOnly("U1001.4102444800000.1.forged");
		// The same identity object is reused with only its cookie value changed, to one the server
		// never issued.
		mAuth.initialize(mContext, new OLUssoCookieWithIdentityParameters(stored, SERVICE));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.FAILURE);

		// no identity to validate
		mAuth.initialize(mContext, new OLUssoCookieWithIdentityParameters(null, SERVICE));
		// With no identity the flow still ends through a state change, and the error is
		// OLNoIdentityException.
		assertTrue(awaitEnd() instanceof OLNoIdentityException);
	}

	@Test
	public void collectiveImplicitRecognisesTheHouseholdOnWifiOnly() throws Exception {
		// Makes the shadow ConnectivityManager report a connected Wi-Fi network.
		setActiveNetwork(ConnectivityManager.TYPE_WIFI);
		mAuth.initialize(mContext, new OLUssoCookieCollectiveImplicitParameters(SERVICE, true));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.READY);
		final OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mAuth.getCurrentIdentity();
		assertEquals("U1001", identity.getUserId());
		assertEquals(OLIdentityOrigin.COLLECTIVE_IMPLICIT, identity.getOrigin());
		// A collective implicit sign-in also saves the identity with its cookie.
		assertEquals(identity.getWassupCookie(), mAuth.getIdentityByUserId(mContext, "U1001").getWassupCookie());

		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		mAuth.initialize(mContext, new OLUssoCookieCollectiveImplicitParameters(SERVICE, true));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		// On a mobile network, collective implicit sign-in fails with OLBadNetworkException.
		assertTrue(assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.FAILURE)
			instanceof OLBadNetworkException);
	}

	@Test
	public void mobileImplicitRecognisesTheLine() throws Exception {
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
		mAuth.initialize(mContext, new OLUssoCookieMobileImplicitParameters(SERVICE, false));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.READY);
		assertEquals("U1002", ((OLUssoCookieIdentity) mAuth.getCurrentIdentity()).getUserId());
		assertEquals(OLIdentityOrigin.MOBILE_IMPLICIT, ((OLUssoCookieIdentity) mAuth.getCurrentIdentity()).getOrigin());
	}

	@Test
	public void mobileImplicitOnAWifiOnlyDeviceIsABadNetwork() throws Exception {
		setActiveNetwork(ConnectivityManager.TYPE_WIFI); // and no mobile radio: no high-priority mobile network
		mAuth.initialize(mContext, new OLUssoCookieMobileImplicitParameters(SERVICE, false));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		assertTrue(assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.FAILURE)
			instanceof OLBadNetworkException);
	}

	@Test
	public void otpWaitsForTheCodeAndTakesOnlyTheRightOne() throws Exception {
		mAuth.initialize(mContext, new OLUssoCookieWithOtpParameters("33611223344", OTP_KEY, SERVICE));
		assertChange(OLAuthenticationState.UNINITIALIZED, OLAuthenticationState.AUTHENTICATING);
		// Once the code has been sent, the flow stops in WAIT_FOR_OTP until setOtp is called.
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.WAIT_FOR_OTP);
		// The server keeps the text it sent, and readSms fetches it over HTTP.
		final String sms = readSms("33611223344");
		// The code is the last six characters of the text.
		final String code = sms.substring(sms.length() - 6);
		// Only the last digit is changed, to digit + 1 mod 10; for example "123459" becomes
		// "123450".
		final String wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);

		// setOtp returns true while the manager is waiting for a code.
		assertTrue(mAuth.setOtp(wrong));
		assertChange(OLAuthenticationState.WAIT_FOR_OTP, OLAuthenticationState.AUTHENTICATING);
		// A wrong code goes back to WAIT_FOR_OTP with an invalid-code error, so the user can try
		// again.
		assertTrue(assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.WAIT_FOR_OTP)
			instanceof OLUssoCookieOtpInvalidCodeException);

		assertTrue(mAuth.setOtp(code));
		assertChange(OLAuthenticationState.WAIT_FOR_OTP, OLAuthenticationState.AUTHENTICATING);
		assertChange(OLAuthenticationState.AUTHENTICATING, OLAuthenticationState.READY);
		final OLUssoCookieIdentity identity = (OLUssoCookieIdentity) mAuth.getCurrentIdentity();
		assertEquals("U1002", identity.getUserId());
		assertEquals(OLIdentityOrigin.OTP, identity.getOrigin());
		assertEquals(identity.getWassupCookie(), mAuth.getIdentityByUserId(mContext, "U1002").getWassupCookie());
		// Once READY, the manager is no longer waiting and refuses a code.
		assertFalse(mAuth.setOtp(code));

		// a blacklisted number gets no code
		mAuth.initialize(mContext, new OLUssoCookieWithOtpParameters("33699887766", OTP_KEY, SERVICE));
		// For that number the flow ends with the blacklisted-number error instead of waiting for a
		// code.
		assertTrue(awaitEnd() instanceof OLUssoCookieOtpBlackListedMsisdnException);
	}

	@Test
	public void refusalOnTheSharedClientAfterReadyEndsInFailure() throws Exception {
		mAuth.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("alice.martin@home.example",
			"alice-pw1", false, SERVICE));
		awaitEnd();
		try {
			// A request with a wrong password through the shared client makes the server answer
			// 401.
			mAuth.getHttpClient(mContext).execute(new HttpGet("http://127.0.0.1:" + SignInServer.PORT
				+ "/WT/userinfo/?wt-email=alice.martin%40home.example&wt-pwd=wrong"));
			fail("a 401 is thrown to the caller");
		} catch (final OLUssoCookieHttpException expected) {
		}
		// The same refusal also moves the manager from READY to FAILURE, with the HTTP error as
		// the cause.
		assertTrue(assertChange(OLAuthenticationState.READY, OLAuthenticationState.FAILURE)
			.getCause() instanceof OLUssoCookieHttpException);
	}

	@Test
	public void deleteAllIdentitiesEmptiesTheStore() throws Exception {
		mAuth.initialize(mContext, new OLUssoCookieWithEmailPasswordParameters("alice.martin@home.example",
			"alice-pw1", false, SERVICE));
		awaitEnd();
		assertNotNull(mAuth.getLastUsedIdentity(mContext));

		// Deleting clears both the last-used identity and the lookup by user id.
		mAuth.deleteAllIdentities(mContext);
		assertNull(mAuth.getLastUsedIdentity(mContext));
		assertNull(mAuth.getIdentityByUserId(mContext, "U1001"));
	}

	@Test
	public void aStartDuringARunWaitsForItWithoutHoldingItUp() throws Exception {
		// The latch holds the first run inside asyncAuthentication until the test releases it.
		final CountDownLatch released = new CountDownLatch(1);
		// The subclass replaces only the run and the abstract members, so startAsyncAuthentication
		// and shutdown are exercised as they are.
		final Manager manager = new Manager(mContext, new OLAuthenticationParameters()) {

			@Override
			void asyncAuthentication() throws Throwable {
				released.await();
			}

			@Override
			public OLAuthenticationIdentity getCurrentIdentity() {
				return null;
			}

			@Override
			public boolean setPlatform(OLUssoPlatformType platform) {
				return false;
			}

			@Override
			public boolean setMCO(OLUssoMCO mco) {
				return false;
			}
		};
		// The test thread goes on past this call while the run is blocked, so the first start
		// returns before its run ends.
		manager.startAsyncAuthentication();
		// The second start comes from another thread while the first run is still blocked.
		final Thread second = new Thread(manager::startAsyncAuthentication);
		second.start();
		// The pause gives the second start time to begin waiting before the first run is released.
		Thread.sleep(200);
		released.countDown(); // the first run ends and sets its state while the second start waits
		// The bounded join turns a deadlock into a failed assert instead of a hung test.
		second.join(5000);
		assertFalse("the second start never returned", second.isAlive());
		manager.shutdown();
	}

	@Test
	public void aRelativeRedirectIsFollowed() throws Exception {
		// Port 0 lets the system choose a free port, which getAddress reports later.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// /old answers 302 with the relative Location "/new", and any other path answers 200
			// with the body.
			final boolean moved = exchange.getRequestURI().getPath().equals("/old");
			final byte[] body = "moved here".getBytes("UTF-8");
			if (moved) {
				exchange.getResponseHeaders().add("Location", "/new");
			}
			// A length of -1 means the 302 is sent with no body.
			exchange.sendResponseHeaders(moved ? 302 : 200, moved ? -1 : body.length);
			exchange.getResponseBody().write(moved ? new byte[0] : body);
			exchange.close();
		});
		server.start();
		try {
			final HttpResponse response = mAuth.getHttpClient(mContext).execute(
				new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/old"));
			// Receiving the body of /new proves that the client followed the relative redirect.
			assertEquals("moved here", EntityUtils.toString(response.getEntity()));
		} finally {
			server.stop(0);
		}
	}

	/** @return the error of the next state change, which must go from oldState to newState */
	private static OLStateChangedException assertChange(OLAuthenticationState oldState,
		OLAuthenticationState newState) throws InterruptedException {
		final Object[] change = next();
		assertEquals(oldState, change[0]);
		// The message includes the error, so a wrong state shows why it happened.
		assertEquals("error " + change[2], newState, change[1]);
		return (OLStateChangedException) change[2];
	}

	/** @return the error of the first change that does not go to AUTHENTICATING */
	private static OLStateChangedException awaitEnd() throws InterruptedException {
		Object[] change;
		// AUTHENTICATING changes are skipped; for example, after UNINITIALIZED→AUTHENTICATING the
		// loop returns the next change, such as READY or FAILURE.
		while ((change = next())[1] == OLAuthenticationState.AUTHENTICATING) {
		}
		return (OLStateChangedException) change[2];
	}

	/** Runs the main looper, where the changes are told, until one comes (10 s at most). */
	private static Object[] next() throws InterruptedException {
		final long end = System.currentTimeMillis() + 10000;
		Object[] change = null;
		while (change == null && System.currentTimeMillis() < end) {
			// Changes are delivered through the main looper, so nothing reaches the queue unless
			// it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			// Each poll waits 20 ms, so the 10 s limit allows roughly 500 rounds.
			change = CHANGES.poll(20, TimeUnit.MILLISECONDS);
		}
		assertNotNull("no state change", change);
		return change;
	}

	private void setActiveNetwork(int type) {
		// Sets a connected NetworkInfo of the given type as the active network, which the implicit
		// flows check.
		shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** @return the last text message the stand-in sent to that number */
	private String readSms(String msisdn) throws IOException {
		// GET /sms?msisdn= returns the last text sent to that number as the response body.
		return EntityUtils.toString(mAuth.getHttpClient(mContext).execute(
			new HttpGet("http://127.0.0.1:" + SignInServer.PORT + "/sms?msisdn=" + msisdn)).getEntity());
	}
}
