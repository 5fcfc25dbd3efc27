/*
 * Checks under Robolectric that on Android Logger defaults to tags without timestamps and sends
 * its lines to android.util.Log, read back through ShadowLog by tag.
 */
package norvolin.util;

import static org.junit.Assert.*;

import android.util.Log;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
public class LoggerAndroidTest {
	@Test
	public void dAndIGoToAndroidLog() {
		assertTrue(Logger.isTag);
		assertFalse(Logger.isTime);
		Logger.d("x");
		Logger.i("T", "y");
		// An untagged d uses the caller's class name as tag and keeps the caller location in the
		// message, while i with tag "T" logs at INFO with the bare message.
		List<LogItem> d = ShadowLog.getLogsForTag("norvolin.util.LoggerAndroidTest");
		assertEquals(1, d.size());
		assertEquals(Log.DEBUG, d.get(0).type);
		assertTrue(d.get(0).msg.startsWith("x\n\tat norvolin.util.LoggerAndroidTest.dAndIGoToAndroidLog(LoggerAndroidTest.java:"));
		List<LogItem> i = ShadowLog.getLogsForTag("T");
		assertEquals(1, i.size());
		assertEquals(Log.INFO, i.get(0).type);
		assertEquals("y", i.get(0).msg);
	}
}
