/*
 * Checks PokerConf, which reads INI-style files from disk or from the app's assets and caches them
 * per path. The tests cover section and key lookup, typed values with defaults, section listing,
 * rejection of malformed files, and cache clearing. Before each test conf() clears the cache and
 * writes a fresh poker.ini, so content cached by another test cannot leak in.
 */
package com.pelranor.unityandroidbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Config files on disk and in the assets. */
public class PokerConfTest extends GameTestBase {
    private String conf;

    private String write(String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Before
    public void conf() throws Exception {
        PokerConf.ClearAllConfInfo();
        // The file starts with a byte-order mark and holds a commented-out key, an empty value, a
        // value containing "=", a blank line and a second section with an upper-case key, each
        // exercised below.
        conf = write("poker.ini", "\uFEFF[Main]\n# name = Commented\nname = Poker\nrate = 1.5\ncount=12\nempty =\n"
                + "url = http://a?b=c\n\n[Other]\nNAME = Second\ncount = 3\n");
    }

    @Test
    public void valuesFromDisk() {
        // Without a section the lookup returns Main's value, not the one in Other.
        assertEquals("Poker", PokerConf.GetValueStr("name", conf));
        // Section and key match case-insensitively: "other" finds [Other] and "name" finds NAME.
        assertEquals("Second", PokerConf.GetValueStr("name", conf, "other"));
        // Only the first "=" splits the line, so the rest of the URL stays in the value.
        assertEquals("http://a?b=c", PokerConf.GetValueStr("url", conf));
        assertEquals("", PokerConf.GetValueStr("missing", conf));
        assertEquals("dflt", PokerConf.GetValueStr("missing", conf, "Main", "dflt"));
        assertEquals(12, PokerConf.GetValueInt("count", conf));
        assertEquals(3, PokerConf.GetValueInt("count", conf, "Other"));
        // A present but empty key parses to 0; the default "5" applies only when the key is
        // absent, and a null section behaves like none.
        assertEquals(0, PokerConf.GetValueInt("empty", conf, null, "5"));
        assertEquals(5, PokerConf.GetValueInt("missing", conf, null, "5"));
        assertEquals(1.5f, PokerConf.GetValueFloat("rate", conf), 0f);
        assertEquals(0f, PokerConf.GetValueFloat("missing", conf, "Main"), 0f);
        assertEquals(2.5f, PokerConf.GetValueFloat("missing", conf, "Main", "2.5"), 0f);
        List<ConfSecInfoDef> sections = PokerConf.GetAllSectionInfo(conf);
        assertEquals(2, sections.size());
        assertEquals("Main", sections.get(0).strSection);
        // Main holds five entries, name, rate, count, empty and url; the commented line is not
        // counted.
        assertEquals(5, sections.get(0).vcConfNameInfo.size());
    }

    @Test
    public void badLinesAndMissingFileGiveDefaults() throws Exception {
        String bad = write("bad.ini", "name = x\n[Main]\nname = y\n");
        // A key before any section header makes the whole file unusable: even [Main]'s name gives
        // the default, and the section list is null.
        assertEquals("d", PokerConf.GetValueStr("name", bad, null, "d"));
        assertNull(PokerConf.GetAllSectionInfo(bad));
        String noEquals = write("noequals.ini", "[Main]\njust words\nname = z\n");
        // A line without "=" is skipped, and later lines still load.
        assertEquals("z", PokerConf.GetValueStr("name", noEquals));
        assertEquals(7, PokerConf.GetValueInt("name", conf + ".missing", null, "7"));
    }

    @Test
    public void cacheKeepsValuesUntilCleared() throws Exception {
        assertEquals("Poker", PokerConf.GetValueStr("name", conf));
        write("poker.ini", "[Main]\nname = Changed\n");
        // The second read comes from the cache, not the rewritten file.
        assertEquals("Poker", PokerConf.GetValueStr("name", conf));
        // The path matches in any case: clearing the upper-cased path drops the cached entry.
        PokerConf.ClearConfInfo(conf.toUpperCase());
        assertEquals("Changed", PokerConf.GetValueStr("name", conf));
        write("poker.ini", "[Main]\nname = Again\n");
        PokerConf.ClearAllConfInfo();
        assertEquals("Again", PokerConf.GetValueStr("name", conf));
    }

    @Test
    public void valuesFromAssets() {
        // game.ini is read from the assets; a missing asset falls back to the default just as a
        // missing file does.
        assertEquals("Poker", PokerConf.AssetsGetValueStr(activity, "name", "game.ini"));
        assertEquals(7, PokerConf.AssetsGetValueInt(activity, "level", "game.ini", "Game"));
        assertEquals(7f, PokerConf.AssetsGetValueFloat(activity, "level", "game.ini"), 0f);
        assertEquals("Game", PokerConf.AssetsGetAllSectionInfo(activity, "game.ini").get(0).strSection);
        assertEquals("d", PokerConf.AssetsGetValueStr(activity, "name", "missing.ini", null, "d"));
    }
}
