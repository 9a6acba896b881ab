package demo;

import android.app.Activity;

/**
 * The screen after consent. AgreementToInform starts it once the "agree" flag is stored.
 */
public class MainActivity extends Activity {
}
