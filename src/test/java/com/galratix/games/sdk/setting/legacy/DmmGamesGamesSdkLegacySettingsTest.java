/*
 * Tests how DmmGamesGamesSdkLegacySettings reads its XML resource, first from the packaged file
 * and then from XML strings. For the strings, read hands the settings a parser over the given
 * children as the resource. The tests cover how the development mode chooses between release and
 * sandbox keys, how environment names map, the timeout fallbacks and how event id lists are
 * parsed.
 */
package com.galratix.games.sdk.setting.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import org.robolectric.RuntimeEnvironment;

import com.galratix.games.sdk.setting.DevelopmentMode;
import com.galratix.games.sdk.setting.Environment;
import com.solvanor.nijigames.sugarconflict_a.R;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class DmmGamesGamesSdkLegacySettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void readsThePackagedSettingsResource() throws Exception {
        // The packaged key, secret and app id are the values MobileApiArea registers, so they
        // match the consumer that the mobile API tests sign with.
        final DmmGamesGamesSdkLegacySettings settings = new DmmGamesGamesSdkLegacySettings(app, R.xml.games_sdk_settings);
        assertEquals(DevelopmentMode.SANDBOX, settings.getDevelopmentMode());
        assertEquals(Environment.PRODUCTION, settings.getEnvironment());
        assertEquals("sandbox-consumer-key", settings.getConsumerKey());
        assertEquals("sandbox-consumer-secret", settings.getConsumerSecret());
        assertEquals("100001", settings.getAppId());
        assertEquals("com.unity3d.player.UnityPlayerActivity", settings.getMainActivityName());
        assertEquals(30000, settings.getWebViewTimeoutMillis());
        assertFalse(settings.isStandaloneAuthEnable());
        // With no boot event ids in the resource, the getter gives an empty list, not null.
        assertEquals(Collections.emptyList(), settings.getBootEventIds());
    }

    @Test
    public void modeChoosesSandboxOrReleaseKeys() throws Exception {
        // Each value has a release tag and a Sandbox tag; the development mode decides which one
        // is read.
        final String keys = "<consumerKey>k</consumerKey><consumerKeySandbox>ks</consumerKeySandbox>"
                + "<consumerSecret>s</consumerSecret><consumerSecretSandbox>ss</consumerSecretSandbox>"
                + "<appId>1</appId><appIdSandbox>2</appIdSandbox>";
        // The XML names differ from the enum names: "release" maps to SERVICE and "STG" maps to
        // STAGING.
        final DmmGamesGamesSdkLegacySettings release = read("<developmentMode>release</developmentMode><environment>STG</environment>" + keys);
        assertEquals(DevelopmentMode.SERVICE, release.getDevelopmentMode());
        assertEquals(Environment.STAGING, release.getEnvironment());
        assertEquals(Arrays.asList("k", "s", "1"), Arrays.asList(release.getConsumerKey(), release.getConsumerSecret(), release.getAppId()));
        // The mixed-case "Sandbox" still selects the sandbox values, as the lowercase "release"
        // selected the release ones.
        final DmmGamesGamesSdkLegacySettings sandbox = read("<developmentMode>Sandbox</developmentMode>" + keys);
        assertEquals(Arrays.asList("ks", "ss", "2"), Arrays.asList(sandbox.getConsumerKey(), sandbox.getConsumerSecret(), sandbox.getAppId()));
    }

    @Test
    public void badTimeoutsFallBackToDefault() throws Exception {
        // A value that is not a number, and a zero, both fall back to 30000 ms; a positive value
        // such as 5000 is kept.
        assertEquals(30000, read("<webViewTimeoutValue>abc</webViewTimeoutValue>").getWebViewTimeoutMillis());
        assertEquals(30000, read("<webViewTimeoutValue>0</webViewTimeoutValue>").getWebViewTimeoutMillis());
        assertEquals(5000, read("<webViewTimeoutValue>5000</webViewTimeoutValue>").getWebViewTimeoutMillis());
        // The auth connection timeout has no default, so an unparsable "5s" gives null.
        assertEquals(null, read("<authConnectionTimeoutValue>5s</authConnectionTimeoutValue>").getAuthenticationConnectionTimeoutMillis());
    }

    @Test
    public void eventIdsAreCommaListsAndRepeatedTags() throws Exception {
        // In "10, 20,x" the spaces are trimmed and the non-numeric "x" is dropped, giving [10,
        // 20]. Repeated spendEventId tags add up to [1, 2], and an absent signup tag gives an
        // empty list.
        final DmmGamesGamesSdkLegacySettings settings = read("<bootEventId>10, 20,x</bootEventId><spendEventId>1</spendEventId><spendEventId>2</spendEventId>");
        assertEquals(Arrays.asList(10L, 20L), settings.getBootEventIds());
        assertEquals(Arrays.asList(1L, 2L), settings.getSpendEventIds());
        assertTrue(settings.getSignupEventIds().isEmpty());
    }

    /** Reads settings whose XML resource is the given children of a root element. */
    private DmmGamesGamesSdkLegacySettings read(final String children) throws Exception {
        final XmlPullParser parser = Xml.newPullParser();
        // The settings expect a root element, so the children are wrapped in <settings>.
        parser.setInput(new StringReader("<settings>" + children + "</settings>"));
        // The proxy forwards each call to the plain pull parser. close is declared only on
        // XmlResourceParser, so invoking it on the parser would fail; it is answered with null
        // instead.
        final XmlResourceParser resourceParser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class},
                (proxy, method, args) -> "close".equals(method.getName()) ? null : method.invoke(parser, args));
        final Resources base = app.getResources();
        // Shares the application's assets and configuration but returns the string-backed parser
        // for every resource id.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(final int id) {
                return resourceParser;
            }
        };
        // The settings reach the resources through the context, so the wrapper swaps them in; the
        // id 1 is never looked at, because getXml ignores it.
        return new DmmGamesGamesSdkLegacySettings(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        }, 1);
    }
}
