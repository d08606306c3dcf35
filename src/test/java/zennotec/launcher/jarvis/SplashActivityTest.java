package zennotec.launcher.jarvis;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void introVideoOpensByItsLiteralId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131755043");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertTrue(in.read(new byte[8]) > 0);
        }
    }
}
