/*
 * Checks two rules the app's start relies on: how a locale string maps to the three-letter native
 * code used to pick texts from the bundled content, and the one-time import of the legacy XML
 * settings file into SharedPrefUtil. The locale test gathers the code of every available locale,
 * then requires every category and word in vl_content.json to carry non-empty texts under each of
 * those codes. The settings test writes successive XML files, runs CommonUtil.readOldConfig on
 * each and checks the stored preferences. It also checks that each file is deleted after reading,
 * and that the call returns 1 when a file was read and 0 when none exists.
 */
package air.voclab.com.voclabng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.LanguageUtil;
import air.voclab.com.voclabng.utilities.SharedPrefUtil;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rules the start rests on: which native texts a locale gets, and reading the old app's
 * settings file.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesStartTest {

    @Before
    public void setUp() throws Exception {
        // Only the shared setup runs here and no content is loaded, because these tests read the
        // asset file and the preferences directly.
        TestSupport.setUp();
    }

    @Test
    public void locales_map_to_native_codes_that_the_content_has() throws Exception {
        // en_US gets a code of its own, while other English locales and unlisted ones such as
        // sv_SE fall back to the en_GB code.
        assertEquals("eus", LanguageUtil.getLanguageKeyForItems("en_US"));
        assertEquals("euk", LanguageUtil.getLanguageKeyForItems("en_GB"));
        assertEquals("euk", LanguageUtil.getLanguageKeyForItems("en"));
        assertEquals("ger", LanguageUtil.getLanguageKeyForItems("de_DE"));
        assertEquals("ger", LanguageUtil.getLanguageKeyForItems("de"));
        // Chinese splits by region: zh_CN and zh_TW share one code, and zh_HK gets another.
        assertEquals("cma", LanguageUtil.getLanguageKeyForItems("zh_CN"));
        assertEquals("cma", LanguageUtil.getLanguageKeyForItems("zh_TW"));
        assertEquals("cca", LanguageUtil.getLanguageKeyForItems("zh_HK"));
        assertEquals("euk", LanguageUtil.getLanguageKeyForItems("sv_SE"));

        // every code any locale can give has its texts in the built-in content
        Set<String> codes = new TreeSet<>();
        // Looping over every locale the runtime offers covers the whole range of the mapping, not
        // just the samples above; the set is then pinned to twelve codes, so a new target code has
        // to be added both to that list and to the content.
        for (Locale locale : Locale.getAvailableLocales()) {
            codes.add(LanguageUtil.getLanguageKeyForItems(locale.toString()));
        }
        assertEquals(new TreeSet<>(Arrays.asList("ara", "cca", "cma", "euk", "eus", "fra", "ger", "ita",
                "jpn", "por", "rus", "spa")), codes);
        JSONObject content;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("vl_content.json")) {
            // A Scanner delimited by \A (start of input) returns the whole stream as a single
            // token, so the JSON file is read in one piece.
            content = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        JSONArray categories = content.getJSONArray("categories");
        JSONArray words = content.getJSONArray("words");
        // optString returns an empty string for a missing key, so a missing field and an empty one
        // both fail; the code is the assertion message, which names the language lacking text.
        for (String code : codes) {
            for (int i = 0; i < categories.length(); i++) {
                assertFalse(code, categories.getJSONObject(i).optString("name_" + code).isEmpty());
            }
            for (int i = 0; i < words.length(); i++) {
                assertFalse(code, words.getJSONObject(i).optString("text_" + code).isEmpty());
                assertFalse(code, words.getJSONObject(i).optString("example_" + code).isEmpty());
            }
        }
    }

    @Test
    public void old_settings_file_is_read_once_with_fallbacks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        File file = new File(app.getFilesDir(), "vl_conf.xml");

        write(file, "<settings><deviceKey>old-device-key</deviceKey><resetSpook>true</resetSpook>"
                + "<autoAudio>false</autoAudio><isTrial>true</isTrial><ageListIndex>3</ageListIndex>"
                + "<languageListIndex>2</languageListIndex><levelListIndex>5</levelListIndex>"
                + "<dateSettingsUpdated>1453000000</dateSettingsUpdated><answerGroupDelay>10000</answerGroupDelay>"
                + "<stack1freecycles>4</stack1freecycles></settings>");
        // The time is taken before the read because the test expects the stored last-update time
        // to be the moment of reading, not the file's old value; the second file's 0 is kept as 0.
        long before = CommonUtil.timeInSecFromEpoche();
        assertEquals(1, CommonUtil.readOldConfig(app, file.getPath()));
        assertFalse(file.exists());
        assertEquals("old-device-key", prefs.getDeviceKey());
        assertTrue(prefs.getMidnightSpook());
        assertFalse(prefs.getAutoAudio());
        // isTrial true in the file means the full version stays off.
        assertFalse(prefs.isFullVersion());
        assertEquals(3, prefs.getAgePosition());
        assertEquals(2, prefs.getLanguagePosition());
        assertEquals(5, prefs.getLevelPosition());
        assertTrue(prefs.getLastSettingsUpdate() >= before);
        // The delay is given in milliseconds: 10000 becomes a value of 10 and spinner position 5,
        // and the 4000 in the next file becomes position 4.
        assertEquals(5, prefs.getSpDelayPosition());
        assertEquals(10, prefs.getSpDelayValue());
        assertEquals(4, prefs.getFreeCyclesPosition());

        // out-of-range values fall back; an empty device key keeps the stored one
        write(file, "<settings><deviceKey></deviceKey><resetSpook>no</resetSpook><ageListIndex>9</ageListIndex>"
                + "<languageListIndex>6</languageListIndex><levelListIndex>x</levelListIndex>"
                + "<dateSettingsUpdated>0</dateSettingsUpdated><answerGroupDelay>4000</answerGroupDelay>"
                + "<stack1freecycles>8</stack1freecycles></settings>");
        assertEquals(1, CommonUtil.readOldConfig(app, file.getPath()));
        assertFalse(file.exists());
        assertEquals("old-device-key", prefs.getDeviceKey());
        // Values the import cannot use fall back: "no" reads as false, age 9, language 6, a level
        // of "x" and 8 free cycles all become position 0.
        assertFalse(prefs.getMidnightSpook());
        assertEquals(0, prefs.getAgePosition());
        assertEquals(0, prefs.getLanguagePosition());
        assertEquals(0, prefs.getLevelPosition());
        assertEquals(0, prefs.getLastSettingsUpdate());
        assertEquals(4, prefs.getSpDelayPosition());
        assertEquals(0, prefs.getFreeCyclesPosition());

        // a delay that is not a number leaves the setting as it is
        prefs.saveSpDelayPosition(2);
        // This file holds only a non-numeric delay; it still counts as read, returning 1, and the
        // position saved just before stays 2.
        write(file, "<settings><answerGroupDelay>soon</answerGroupDelay></settings>");
        assertEquals(1, CommonUtil.readOldConfig(app, file.getPath()));
        assertEquals(2, prefs.getSpDelayPosition());

        // no old file: nothing read
        assertEquals(0, CommonUtil.readOldConfig(app, file.getPath()));
    }

    /**
     * Writes the UTF-8 XML declaration ahead of the given body as UTF-8 bytes; FileOutputStream
     * truncates any file left by an earlier write.
     */
    private static void write(File file, String xml) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
        }
    }
}
