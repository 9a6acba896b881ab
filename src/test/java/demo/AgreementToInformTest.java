/*
 * Robolectric tests that drive AgreementToInform through its consent flow. On first launch it
 * shows a dialog that back cannot cancel, and a stored "agree" flag skips that dialog and starts
 * MainActivity. Agreeing stores the flag and a "privacy" cache entry, while the rule and privacy
 * buttons open reused dialogs showing asset text. Shared helpers launch the activity and check
 * which activity starts next. Further tests cover getString's line handling and the fixed font
 * scale.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.szyy.wzyjdkgrs.R;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementToInformTest {

    private static AgreementToInform launch() {
        // setup() runs the whole lifecycle up to resumed, so whatever the activity does at startup
        // has already happened when a test inspects it.
        return Robolectric.buildActivity(AgreementToInform.class).setup().get();
    }

    private static void assertNextStartedIsMain(AgreementToInform activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each test can
        // check it only once.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentDialogThatCannotBeCancelled() {
        AgreementToInform activity = launch();
        assertTrue(activity.dialog.isShowing());
        // The dialog still showing after back is how the test proves it cannot be cancelled.
        activity.dialog.onBackPressed();
        assertTrue(activity.dialog.isShowing());
        assertNull(ACache.get(activity).getAsString("privacy"));
    }

    @Test
    public void launchAfterConsentGoesStraightToMain() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before launch reads it; the
        // preference file "D ata" and key "agree" must match the names the activity reads.
        context.getSharedPreferences("D ata", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit();
        AgreementToInform activity = launch();
        // With consent already stored, the dialog field is never assigned and stays null.
        assertNull(activity.dialog);
        assertNextStartedIsMain(activity);
    }

    @Test
    public void agreeStoresFlagAndOpensMain() {
        AgreementToInform activity = launch();
        activity.dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(activity.getSharedPreferences("D ata", Context.MODE_PRIVATE).getBoolean("agree", false));
        assertEquals("done", ACache.get(activity).getAsString("privacy"));
        assertFalse(activity.dialog.isShowing());
        assertNextStartedIsMain(activity);
    }

    @Test
    public void firstDisagreeOnlyArms() {
        AgreementToInform activity = launch();
        // A single tap on disagree leaves the dialog showing and the activity running.
        activity.dialog.findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementButtonsShowAssetTextAndCloseDismisses() throws Exception {
        AgreementToInform activity = launch();
        activity.dialog.findViewById(R.id.btn_rule).performClick();
        assertTextDialog(activity.ruleDialog, "用户服务协议", "userrule.txt");
        activity.dialog.findViewById(R.id.btn_privacy).performClick();
        assertTextDialog(activity.privacyDialog, "隐私保护指引", "privacy.txt");
        ACache cache = ACache.get(activity);
        // Opening each text dialog also writes a "done" value under its own "-done" cache key.
        assertEquals("done", cache.getAsString("rule-done"));
        assertEquals("done", cache.getAsString("privacy-done"));

        Dialog rule = activity.ruleDialog;
        // Close dismisses only its own dialog; the consent dialog and the privacy dialog are
        // unaffected.
        rule.findViewById(R.id.btn_close).performClick();
        assertFalse(rule.isShowing());
        assertFalse(activity.privacyDialog.isShowing());
        activity.dialog.findViewById(R.id.btn_rule).performClick();
        // Tapping the rule button again reuses the same dialog instance instead of building a new
        // one.
        assertSame(rule, activity.ruleDialog);
        assertTrue(rule.isShowing());
    }

    private static void assertTextDialog(Dialog dialog, String title, String asset) throws Exception {
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The expected text comes from src/main/assets relative to the working directory, so the
        // test must run from the module root.
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets", asset)), StandardCharsets.UTF_8);
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void getStringEndsEveryLineWithNewline() {
        // For input "a\r\nb", each line comes back followed by "\n", giving "a\nb\n"; empty input
        // gives an empty string.
        assertEquals("a\nb\n", AgreementToInform.getString(
                new ByteArrayInputStream("a\r\nb".getBytes(StandardCharsets.UTF_8))));
        assertEquals("", AgreementToInform.getString(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void fontScaleStaysAtDefault() {
        RuntimeEnvironment.setFontScale(2f);
        // Even when the system font scale is set to 2, the launched activity's configuration
        // reports exactly 1.
        assertEquals(1f, launch().getResources().getConfiguration().fontScale, 0f);
    }
}
