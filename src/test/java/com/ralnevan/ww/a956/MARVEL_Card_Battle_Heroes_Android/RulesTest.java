/*
 * Checks rules of the app's helpers without the start-up flow. These are URL and security-header
 * building in AppConfig, the GAuth signature, command dispatch, music lists and sizes, the device
 * list, rectangle arithmetic and share-link parsing. setUp builds a plain Activity and initializes
 * AppConfig and HttpsUtils with it. The custom server URL is held statically, so a test that sets
 * it clears it and re-inits in finally to keep later tests on the default server.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.Command;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.CommandExecutorImpl;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command.UnsupportedCommandException;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.GAuth;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.ScreenUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.widgets.WGFViewRect;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		AppConfig.init(activity);
		HttpsUtils.init(activity);
	}

	@Test
	public void appConfigBuildsServerUrlsAndSecurityHeaders() throws Exception {
		AppConfig.init(activity);
		assertEquals(SERVER, AppConfig.getGameTopURL());
		assertEquals(SERVER + "mypage", AppConfig.getCustomButtonURL(2));
		assertEquals(SERVER + "auth/logout", AppConfig.getLogoutURL());
		assertEquals("file:///android_asset/sphybrid/us/html/tutorialError.html", AppConfig.getHtmlErrorTutrialPath());
		assertEquals("localhost", AppConfig.getGameServerDomain());

		// The token is the MD5 of the part after the server root, here "quest?x=1". X-DENA-AUTH is
		// the MD5 of time, private key and token joined, so it is recomputed from the returned
		// time.
		Map<String, String> headers = AppConfig.makeSecurityHeaderForWebview(SERVER + "quest?x=1");
		assertEquals(MD5.crypt("quest?x=1"), headers.get("token"));
		assertEquals(MD5.crypt(headers.get("time") + AppConfig.X_DENA_PRIVATE_KEY + headers.get("token")),
				headers.get("X-DENA-AUTH"));
		assertEquals("1.4", headers.get("X-DENA-VERSION"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.crypt(""));

		// A custom server with a path moves the game top under "staging/" and lengthens the server
		// list to two.
		AppConfig.setCustomServerUrl("localhost:18443/staging/");
		try {
			AppConfig.init(activity);
			assertEquals(SERVER + "staging/", AppConfig.getGameTopURL());
			assertEquals(2, AppConfig.getServerUrls().length);
		} finally {
			AppConfig.setCustomServerUrl(null);
			AppConfig.init(activity);
		}
	}

	@Test
	public void gAuthHeaderIsSignedWithTheConsumerSecret() throws Exception {
		GAuth.initialize(AppConfig.getConsumerKey(), AppConfig.getConsumerSecret());
		String header = GAuth.getInstance().createAuthorizationHeader("POST", SERVER + "auth/request_token", null);
		// The header opens with the oob callback and the consumer key before the nonce and
		// signature.
		assertTrue(header.startsWith("GAuth gauth_callback=\"oob\",gauth_consumer_key=\"a956-consumer-key\","));
		Matcher nonce = Pattern.compile("gauth_nonce=\"([0-9a-f]+)\"").matcher(header);
		Matcher signature = Pattern.compile("gauth_signature=\"([^\"]+)\"").matcher(header);
		assertTrue(nonce.find() && signature.find());
		// Recomputes the signature as HMAC-SHA1 keyed by the secret plus "&". The base string
		// holds only the encoded path and the nonce, and the Base64 result has '+' escaped as %2B.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((AppConfig.getConsumerSecret() + "&").getBytes(), "HmacSHA1"));
		String base = "%2Fauth%2Frequest_token&gauth_nonce%3D" + nonce.group(1);
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes())).replace("+", "%2B"), signature.group(1));
	}

	@Test
	public void commandExecutorKeysByPathAndReadsOnlyTheFragment() throws Exception {
		final Map<String, String> got = new HashMap<String, String>();
		// Commands are keyed by the path they register, here "/t"; the constructor's argument is
		// null.
		CommandExecutorImpl executor = new CommandExecutorImpl(null);
		executor.register("/t", new Command() {
			public String getName() { return "/t"; }
			public String getJSInterface() { return "T;"; }
			public void execute(WebGameFrameworkActivity activity, Map<String, String> param) { got.putAll(param); }
		});
		// Only the fragment after '#' is read. a gives 1, and b is percent-decoded to "x&y=z". c
		// with two '=' signs, flag with none and e with an empty value are all dropped, and q from
		// the query is ignored.
		executor.execute("sphybrid:///t?q=1#a=1&b=x%26y%3Dz&c=d=e&flag&e=");
		assertEquals("1", got.get("a"));
		assertEquals("x&y=z", got.get("b"));
		assertFalse(got.containsKey("q") || got.containsKey("c") || got.containsKey("flag") || got.containsKey("e"));
		assertEquals("T;", executor.getJSInterfaces());
		try {
			// A path with no registered command must throw UnsupportedCommandException; fail()
			// runs only if it does not.
			executor.execute("sphybrid:///missing");
			fail();
		} catch (UnsupportedCommandException expected) {
		}
	}

	@Test
	public void musicListsChecksumsAndTrackChoice() throws Exception {
		Context ctx = activity.getApplicationContext();
		BGMAcy acy = new BGMAcy(ctx);
		// The three download URLs come in this order and add up to 12000 bytes; before any
		// download the size check fails.
		assertArrayEquals(new String[] { SERVER + "bgm/files/bgm_main.dat", SERVER + "bgm/files/bgm_title.dat",
				SERVER + "bgm/files/bgm_battle.dat" }, acy.getBgmDownloadUrls());
		assertEquals(12000, acy.getBgmSizeSum());
		assertFalse(acy.bgmCheckSize());

		File file = new File(ctx.getCacheDir(), "two.dat");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0xFF, 0x01 });
		out.close();
		// The expected 256 equals the byte values 255 and 1 added as unsigned numbers.
		assertEquals(256, acy.readAll(file));
		// 5368709120 bytes divided by 1048576 gives 5120, shown with grouping as "5,120MB". 1023
		// stays in bytes with no unit, and 2048 becomes "2KB".
		assertEquals("5,120MB", acy.formatSize(5368709120L));
		assertEquals("1,023", acy.formatSize(1023));
		assertEquals("2KB", acy.formatSize(2048));

		// A quest page picks the battle track and mypage the main track. Once the game-start flag
		// is set, it wins and the title track is chosen.
		ctx.getSharedPreferences("CURRENT_URL_PREF", 0).edit().putString("CURRENT_URL_KEY", SERVER + "quest/3").commit();
		assertEquals("bgm_battle.dat", acy.bgmTobePlayWhat());
		ctx.getSharedPreferences("CURRENT_URL_PREF", 0).edit().putString("CURRENT_URL_KEY", SERVER + "mypage").commit();
		assertEquals("bgm_main.dat", acy.bgmTobePlayWhat());
		BGMConstant.PlayerMag.setGameStart(ctx, true);
		assertEquals("bgm_title.dat", acy.bgmTobePlayWhat());
	}

	@Test
	public void deviceListMatchesManufacturerAndReleaseVersion() {
		// The entry is computed in initialize, so it is rerun after every Build change. Samsung on
		// 4.2.2 is listed with hardware acceleration, 10 is listed, and 4.0.4 is not. HTC is
		// listed without acceleration.
		ShadowBuild.setManufacturer("Samsung");
		ShadowBuild.setVersionRelease("4.2.2");
		DeviceList.initialize(activity);
		assertTrue(DeviceList.getEntry().listedDevice && DeviceList.getEntry().hardwareAccelerationEnabled);
		ShadowBuild.setVersionRelease("10");
		DeviceList.initialize(activity);
		assertTrue(DeviceList.getEntry().listedDevice);
		ShadowBuild.setVersionRelease("4.0.4");
		DeviceList.initialize(activity);
		assertFalse(DeviceList.getEntry().listedDevice);
		ShadowBuild.setManufacturer("HTC");
		DeviceList.initialize(activity);
		assertTrue(DeviceList.getEntry().listedDevice);
		assertFalse(DeviceList.getEntry().hardwareAccelerationEnabled);
	}

	@Test
	public void viewRectInsetsSlicesAndScalesFromWvga() {
		// From (0,0) with 100 by 50, insets of 5 at the top and 10 at the left give left 10, top
		// 5, width 80 and height 40. toString prints left,top-width,height.
		WGFViewRect rect = new WGFViewRect(0, 0, 100, 50).inset(5, 10, 5, 10);
		assertEquals("WGFViewRect (10,5-80,40)", rect.toString());
		WGFViewRect whole = new WGFViewRect(0, 0, 100, 100);
		// Slicing -30 takes the bottom 30 rows and shrinks the source to height 70. Slicing 20
		// then takes the left 20 columns, leaving the source at left 20 and width 80.
		assertEquals("WGFViewRect (0,70-100,30)", whole.sliceVertical(-30).toString());
		assertEquals(70, whole.height);
		assertEquals("WGFViewRect (0,0-20,70)", whole.sliceHorizontal(20).toString());
		assertEquals("WGFViewRect (20,0-80,70)", whole.toString());
		ScreenUtils.init(activity);
		// Coordinates are scaled by screen width over 480, so left 100 becomes floor(width / 480 *
		// 100).
		WGFViewRect scaled = new WGFViewRect(100, 400, 480, 800).convertWVGAtoScreenSize();
		assertEquals((int) Math.floor(ScreenUtils.getScreenWidth() / 480f * 100), scaled.left);
		RuntimeEnvironment.setQualifiers("xhdpi");
		// A new activity is set up so ScreenUtils reads the xhdpi density just applied.
		ScreenUtils.init(Robolectric.setupActivity(Activity.class));
		assertEquals(50, ScreenUtils.getStatusBarHeight());
	}

	@Test
	public void shareLinkParametersKeepTheirCase() throws Exception {
		// URLRequest keeps the case of keys and values, and a key without '=' maps to an empty
		// string. A URL without a query gives an empty map, and an absent key gives null.
		WGFWebViewClient client = launch().get().getGameViewController().getWebViewClient();
		Map<String, String> params = client.URLRequest(SERVER + "Share?wohsnstype=line&flag&message=Hi&url=Game");
		assertEquals("line", params.get("wohsnstype"));
		assertEquals("", params.get("flag"));
		assertEquals("Hi", params.get("message"));
		assertEquals("Game", params.get("url"));
		assertTrue(client.URLRequest(SERVER + "share").isEmpty());
		assertNull(client.URLRequest(SERVER + "share?a=1").get("b"));
	}
}
