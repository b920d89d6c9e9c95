/*
 * Checks the profile and settings pages end to end through JobHarness as Alice. A lang_support.txt
 * is written next to the harness classes before start, selecting the Chinese texts. A temporary
 * folder registered as fsRoot gives the file picker a card/ root, and cleanUp removes what the
 * tests write there. Results are read back from the backend's user records through account and
 * from the canvas's saved options. Tests run in name order and change shared state: a switches to
 * English, f switches back, and g logs in as other users.
 */
package unnamed;

import static unnamed.JobHarness.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * My profile and settings, as Alice on the Chinese build (lang_support code zh-chs,
 * the settings tab then offers English / 中文): the language switch, the profile form, the status,
 * the account picture from the camera and from a file, privacy and the application settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileJobTest {
    /**
     * Written into the folder that holds the test classes; it is deleted in cleanUp and also
     * marked for deletion on exit.
     */
    private static File langSupport;
    private static File disk;

    @BeforeClass
    public static void start() throws Exception {
        // The code source location of JobHarness, turned into a File: the folder of the compiled
        // test classes.
        File classes = new File(JobHarness.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        langSupport = new File(classes, "lang_support.txt");
        langSupport.deleteOnExit();
        // A "#"-separated list of key=value pairs, encoded as UTF-8 because of the Chinese name;
        // both server addresses point at the local machine.
        write(langSupport, ("#en=Chinese#local=中文#code=zh-chs#server=intl#xmlrpc_url=http://localhost:18080"
                + "#map_url=http://localhost:18080#version=1.0.0#").getBytes("UTF-8"));
        // a phone with a camera and a memory card: folders under fsRoot are its roots
        System.setProperty("microedition.media.version", "1.1");
        System.setProperty("microedition.io.file.FileConnection.version", "1.0");
        // createTempFile followed by delete reserves a unique name, which mkdirs then turns into a
        // folder.
        disk = File.createTempFile("j19", "");
        disk.delete();
        new File(disk, "card/photos").mkdirs();
        Map settings = new HashMap();
        settings.put("fsRoot", disk.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(settings);
        JobHarness.startLoggedIn("alice@example.com", "alice123");
    }

    @AfterClass
    public static void cleanUp() {
        langSupport.delete();
        // Files come before their folders because File.delete removes only empty folders; the
        // empty string names the temporary folder itself.
        String[] left = {"card/photos/me.png", "card/photos/huge.jpg", "card/photos", "card", ""};
        for (int i = 0; i < left.length; i++) {
            new File(disk, left[i]).delete();
        }
    }

    private static void write(File f, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /** Opens the settings page from the main bar and waits for the profile form's last field. */
    private static void openSettings() throws Exception {
        // Remembers the current screen, so a settings page already open does not satisfy the wait;
        // a new screen must appear on page 31.
        final Popup shown = MainCanvas.currentScreen;
        JobHarness.mainBar(6);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return JobHarness.page() == 31 && MainCanvas.currentScreen != shown
                        && MainCanvas.currentScreen.panel.findChildByName("book") != null;
            }
        });
    }

    /**
     * Compares the alert with the translated text after removing every space, so spaces that
     * differ between the two do not fail the match.
     */
    private static void waitAlertIgnoringWraps(final String key) throws Exception {
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return JobHarness.alert() != null
                        && JobHarness.alert().replaceAll(" ", "").equals(TextUtils.translate(key).replaceAll(" ", ""));
            }
        });
    }

    /** A field of the backend's account (Store.users[id], its property map or another member). */
    private static Object account(long id, String member) throws Exception {
        Object store = JobHarness.server.getStore();
        // Reads under the store's monitor, the same lock any code synchronized on the store takes.
        synchronized (store) {
            Object user = ((Map) get(store, "users")).get(Long.valueOf(id));
            // An all-upper-case member is read from the user's p member and, if that is a Map, by
            // the same key: BOOKS reads p.get("BOOKS"), while img reads the member directly.
            Object value = get(user, member.toUpperCase().equals(member) ? "p" : member);
            return value instanceof Map ? ((Map) value).get(member) : value;
        }
    }


    /**
     * Saves the language with command 3010, then restarts, since the new texts are loaded at the
     * next start, and waits for page 5.
     */
    private static void chooseLanguage(int index) throws Exception {
        openSettings();
        JobHarness.field("language").setSelectedIndex(index);
        JobHarness.command(3010);
        waitAlertIgnoringWraps("|:setting_languagesetsuc");
        JobHarness.restart();
        JobHarness.waitPage(5);
    }

    /**
     * The client starts in Chinese; language index 0 is English.
     */
    @Test
    public void a_languageSwitchLoadsTheOtherTextsAtTheNextStart() throws Exception {
        assertEquals("语言", TextUtils.translate("|:setting_lang"));
        chooseLanguage(0);
        assertEquals("Language", TextUtils.translate("|:setting_lang"));
        openSettings();
        assertEquals(0, JobHarness.field("language").getSelectedIndex());
    }

    /**
     * Saving unchanged raises setting_nochange. Eight text fields plus two choices make the ten
     * requests, and setting_setbook is the last alert.
     */
    @Test
    public void b_profileChangesAreSentInTurnAndShown() throws Exception {
        openSettings();
        JobHarness.command(3009);
        JobHarness.waitAlert("|:setting_nochange");
        String[][] typed = {{"displayname", "Alicia"}, {"description", "Tea now"}, {"age", "30"},
            {"url", "http://alicia.example.com"}, {"interest", "chess"}, {"movie", "Heat"},
            {"music", "jazz"}, {"book", "Dune"}};
        for (int i = 0; i < typed.length; i++) {
            JobHarness.fill(JobHarness.field(typed[i][0]), typed[i][1]);
        }
        JobHarness.field("relationship").setSelectedIndex(1);
        JobHarness.field("gender").setSelectedIndex(0);
        JobHarness.command(3009);
        // ten requests one after the other: the books are the last
        JobHarness.waitAlert("|:setting_setbook");
        assertEquals("Dune", account(1, "BOOKS"));
        assertEquals("jazz", account(1, "MUSIC"));
        // Relationship index 1 is stored as TAKEN.
        assertEquals("TAKEN", account(1, "RELATIONSHIP"));
        // the loaded profile took every change: saving again changes nothing
        JobHarness.command(3009);
        JobHarness.waitAlert("|:setting_nochange");
        openSettings();
        for (int i = 0; i < typed.length; i++) {
            // Each reopened field must show its typed value; the field name is the failure
            // message.
            assertEquals(typed[i][0], typed[i][1], JobHarness.field(typed[i][0]).getText());
        }
        assertEquals(1, JobHarness.field("relationship").getSelectedIndex());
        assertEquals(0, JobHarness.field("gender").getSelectedIndex());
    }

    /**
     * Command 1003 opens the status page 44, and action 5068 saves and returns to page 31;
     * reopening shows the stored status.
     */
    @Test
    public void c_statusIsSetAndShown() throws Exception {
        openSettings();
        JobHarness.command(1003);
        JobHarness.waitPage(44);
        JobHarness.fill(JobHarness.field("mystatus"), "At the lake");
        JobHarness.action(5068, null);
        JobHarness.waitAlert("|:set_status_suc");
        JobHarness.waitPage(31);
        assertEquals("At the lake", account(1, "STATUS"));
        JobHarness.command(1003);
        JobHarness.waitPage(44);
        assertEquals("At the lake", JobHarness.field("mystatus").getText());
    }

    @Test
    public void d_accountPictureFromTheCameraThenFromAFile() throws Exception {
        openSettings();
        JobHarness.action(5089, null);
        JobHarness.waitPage(69);
        Thread.sleep(600); // the preview starts on the camera page's fourth tick
        JobHarness.key(JobHarness.canvas().getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
        JobHarness.waitPage(70);
        // The snapshot is read from the canvas's pending panel before confirming, so the store
        // must then hold exactly these bytes.
        byte[] snapshot = JobHarness.canvas().pendingPanel.getImage();
        JobHarness.command(1044);
        JobHarness.waitAlert("|:icon_changesuc");
        JobHarness.waitPage(31);
        assertArrayEquals(snapshot, (byte[]) get(account(1, "img"), "data"));

        // Writes an 8 by 8 PNG as me.png and 600000 zero bytes as huge.jpg. Opening huge.jpg leads
        // to page 79 and command 1054 to page 75. Opening me.png then leads to page 80, and
        // command 1046 sets it as the picture.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] picture = png.toByteArray();
        write(new File(disk, "card/photos/me.png"), picture);
        write(new File(disk, "card/photos/huge.jpg"), new byte[600000]);
        openSettings();
        JobHarness.action(5089, null);
        JobHarness.waitPage(69);
        JobHarness.command(1043);
        JobHarness.waitPage(73);
        JobHarness.action(5091, null); // card/
        JobHarness.waitPage(74);
        openEntry("photos/", 74);
        openEntry("huge.jpg", 79);
        JobHarness.command(1054);
        JobHarness.waitPage(75);
        openEntry("me.png", 80);
        JobHarness.command(1046);
        JobHarness.waitAlert("|:icon_changesuc");
        JobHarness.waitPage(31);
        assertArrayEquals(picture, (byte[]) get(account(1, "img"), "data"));
    }

    /**
     * Saving privacy unchanged raises setting_nochange. After the three choices, the wait needs
     * both the success alert and option 6 of settingsString equal to 1.
     */
    @Test
    public void e_privacyGoesToTheServiceAndTheSavedOptions() throws Exception {
        openSettings();
        JobHarness.command(3011);
        JobHarness.waitAlert("|:setting_nochange");
        JobHarness.field("invisibility").setSelectedIndex(0);
        JobHarness.field("showinfoto").setSelectedIndex(1);
        JobHarness.field("showcontentto").setSelectedIndex(1);
        JobHarness.command(3011);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return TextUtils.translate("|:setting_setsecuritysucess").equals(JobHarness.alert())
                        && TextUtils.findParam(JobHarness.canvas().settingsString, "6").equals("1");
            }
        });
        // For these choices the backend stores VISIBLE as FALSE and PERMISSIONS as FRIENDS.
        assertEquals("FALSE", account(1, "VISIBLE"));
        assertEquals("FRIENDS", account(1, "PERMISSIONS"));
        // The whole saved options string: nine "#"-separated pairs, keys 0 to 8.
        assertEquals("#0=0#1=1#2=0#3=0#4=0#5=0#6=1#7=1#8=1#", JobHarness.canvas().settingsString);
    }

    /**
     * App settings must survive a restart, checked through optionValue4 being 30 and the three
     * choices reading back. The privacy choice from e is still index 0.
     */
    @Test
    public void f_appSettingsAreKeptInTheSavedOptions() throws Exception {
        openSettings();
        JobHarness.command(3010);
        JobHarness.waitAlert("|:setting_nochange");
        JobHarness.field("gpsset").setSelectedIndex(1);
        JobHarness.field("pins").setSelectedIndex(2);
        JobHarness.field("detailshowset").setSelectedIndex(0);
        JobHarness.command(3010);
        JobHarness.waitAlert("|:setting_appsetsuccess");
        JobHarness.restart();
        JobHarness.waitPage(5);
        assertEquals(30, JobHarness.canvas().optionValue4);
        openSettings();
        assertEquals(1, JobHarness.field("gpsset").getSelectedIndex());
        assertEquals(2, JobHarness.field("pins").getSelectedIndex());
        assertEquals(0, JobHarness.field("detailshowset").getSelectedIndex());
        assertEquals(0, JobHarness.field("invisibility").getSelectedIndex());
        // and back to Chinese, read at the next start too
        chooseLanguage(1);
        assertEquals("语言", TextUtils.translate("|:setting_lang"));
    }

    /**
     * Bob saves pins 0, yet Alice still reads her 2 from f. After Alice saves 1 and restarts, the
     * client starts with her username and her 1. Carol must read back the 2 she saved after
     * logging in again.
     */
    @Test
    public void g_eachAccountKeepsItsOwnAppSettingsAndTheLastLoginStartsNext() throws Exception {
        JobHarness.switchUser("bob@example.com", "bob123");
        openSettings();
        JobHarness.field("pins").setSelectedIndex(0);
        JobHarness.command(3010);
        JobHarness.waitAlert("|:setting_appsetsuccess");
        JobHarness.switchUser("alice@example.com", "alice123");
        openSettings();
        assertEquals(2, JobHarness.field("pins").getSelectedIndex());
        JobHarness.field("pins").setSelectedIndex(1);
        JobHarness.command(3010);
        JobHarness.waitAlert("|:setting_appsetsuccess");
        JobHarness.restart();
        JobHarness.waitPage(5);
        assertEquals("alice@example.com", JobHarness.canvas().username);
        openSettings();
        assertEquals(1, JobHarness.field("pins").getSelectedIndex());
        // an account first logged in with capitals keeps the settings it saves
        JobHarness.switchUser("Carol@Example.com", "carol123");
        openSettings();
        JobHarness.field("pins").setSelectedIndex(2);
        JobHarness.command(3010);
        JobHarness.waitAlert("|:setting_appsetsuccess");
        JobHarness.switchUser("Carol@Example.com", "carol123");
        openSettings();
        assertEquals(2, JobHarness.field("pins").getSelectedIndex());
    }

    /**
     * Scans filename0, filename1 and so on until a title equals name. It sets that entry as the
     * action item, as selecting it would, then waits for a new screen on the given page.
     */
    private static void openEntry(String name, final int page) throws Exception {
        final Popup shown = MainCanvas.currentScreen;
        Widget entry = null;
        for (int i = 0; entry == null; i++) {
            Widget w = MainCanvas.currentScreen.panel.findChildByName("filename" + i);
            if (name.equals(((LabelledTextItem) w).getTitle())) {
                entry = w;
            }
        }
        EventDispatcher.setActionItem(entry);
        JobHarness.waitUntil(new JobHarness.Condition() {
            public boolean holds() {
                return MainCanvas.currentScreen != shown && JobHarness.page() == page;
            }
        });
    }
}
