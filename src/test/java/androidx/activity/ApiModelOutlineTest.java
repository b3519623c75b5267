package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.Configuration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiModelOutlineTest {
    @Test
    public void wrapsNewerPlatformCalls() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ComponentDialog dialog = new ComponentDialog(activity);
        assertSame(dialog.getOnBackInvokedDispatcher(), ComponentDialog$$ExternalSyntheticApiModelOutline0.m(dialog));

        Configuration configuration = new Configuration();
        ComponentDialog$$ExternalSyntheticApiModelOutline0.m(configuration, Configuration.COLOR_MODE_HDR_YES);
        assertEquals(Configuration.COLOR_MODE_HDR_YES, configuration.colorMode);
    }
}
