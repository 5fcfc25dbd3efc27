/*
 * Tests Logger on the plain JVM by swapping System.out and System.err for in-memory buffers and
 * comparing the captured text. Logger keeps its switches and printer in static fields, so capture
 * turns timestamps off for exact matches and restore resets every switch and the printer, letting
 * tests run in any order. read drains a buffer so each assertion sees only output since the last
 * read.
 */
package norvolin.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoggerTest {
	private final PrintStream stdout = System.out, stderr = System.err;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();

	@Before
	public void capture() {
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
		Logger.isTime = false;
	}

	@After
	public void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
		Logger.debug = true;
		Logger.isTag = false;
		Logger.isTime = true;
		Logger.setPrinter(null);
	}

	private static String read(ByteArrayOutputStream s) {
		String text = s.toString(StandardCharsets.UTF_8);
		s.reset();
		return text;
	}

	/**
	 * Builds the suffix d appends after the message, e.g. at("m", 12) gives "\n\tat
	 * norvolin.util.LoggerTest.m(LoggerTest.java:12)\n".
	 */
	private static String at(String method, int line) {
		return "\n\tat norvolin.util.LoggerTest." + method + "(LoggerTest.java:" + line + ")\n";
	}

	// a user's own log wrapper: the location reported is its caller's
	private static void d(Object msg) {
		Logger.d(msg);
	}

	@Test
	public void dPrintsMessageAndCallerLocation() throws Exception {
		// The line number is taken on the same source line as the call, so it equals the one
		// Logger reports; splitting them would break the assertion.
		Logger.d("hi"); int line = new Throwable().getStackTrace()[0].getLineNumber();
		assertEquals("hi" + at("dPrintsMessageAndCallerLocation", line), read(out));
		d("wrapped"); line = new Throwable().getStackTrace()[0].getLineNumber();
		assertEquals("wrapped" + at("dPrintsMessageAndCallerLocation", line), read(out));
		Logger.isTag = true;
		Logger.d();
		// With isTag on and no arguments, the line is the caller class, a tab, an empty message,
		// then the location.
		assertTrue(read(out).startsWith("norvolin.util.LoggerTest\t\n\tat "));
		Field failed = Logger.class.getDeclaredField("stackWalkFailed");
		failed.setAccessible(true);
		failed.set(null, true); // as after a failed stack walk: logs go on without a location
		try {
			Logger.d("no location");
			// The line keeps its leading tab but has no tag text and no location suffix.
			assertEquals("\tno location\n", read(out));
		} finally {
			// Reset in finally so a failed assertion cannot leave later tests without locations.
			failed.set(null, false);
		}
		Logger.debug = false;
		Logger.d("muted");
		assertEquals("", read(out));
	}

	@Test
	public void dWithTagSpellsValuesOut() {
		Logger.d("ints", new int[] {1, 2, 3});
		// A tag and value print as "tag : " then the value; an int array gets a comma after each
		// element, so {1,2,3} gives "1,2,3,".
		assertTrue(read(out).startsWith("ints : \t1,2,3,\n\tat "));
		Logger.d("n", null);
		assertTrue(read(out).startsWith("n : null\n\tat "));
		Logger.d("objs", new String[] {"ab", "cd"});
		assertTrue(read(out).startsWith("objs : \tab\ncd\n\tat "));
		Logger.d(new Object[] {new int[] {1, 2}, "x"});
		// A lone Object array puts each element on its own line, spelling out a nested int array
		// the same way.
		assertTrue(read(out).startsWith("1,2,\nx\n\n\tat "));
	}

	@Test
	public void iGoesToStderrWithoutLocationEvenWhenMuted() {
		Logger.debug = false;
		Logger.isTag = true;
		Logger.i("m");
		Logger.i("T", new int[] {7});
		assertEquals("ZHG\tm\nT\t7,\n", read(err));
		assertEquals("", read(out));
	}

	@Test
	public void setPrinterReceivesEveryLine() {
		List<String> lines = new ArrayList<String>();
		Logger.setPrinter(new Logger.Printer() {
			public void out(String tag, String msg) { lines.add("out " + tag + " " + msg); }
			public void err(String tag, String msg) { lines.add("err " + tag + " " + msg); }
		});
		Logger.d("x");
		Logger.i("T", "y");
		assertTrue(lines.get(0).startsWith("out norvolin.util.LoggerTest x\n\tat norvolin.util.LoggerTest."));
		assertEquals("err T y", lines.get(1));
		// Once a printer is set, nothing reaches System.out or System.err.
		assertEquals("", read(out) + read(err));
	}

	public static class Bean {
		public String getName() { return "n"; }
		public boolean isOk() { return true; }
		public String getWith(int i) { return "param"; }
	}

	@Test
	public void dGetPrintsEachGetter() {
		Logger.dGet(new Bean());
		String text = read(out);
		assertTrue(text.contains("Name : n\n\tat "));
		assertTrue(text.contains("Ok : true\n\tat "));
		// Only the two parameterless getters print, one location each; getWith, which takes an
		// argument, is skipped.
		assertEquals(2, text.split("\tat ").length - 1);
		Logger.dGet(null);
		assertTrue(read(out).startsWith("null\n\tat "));
	}

	@Test
	public void tReturnsAndPrintsTimeSinceSt() {
		long start = Logger.st();
		long elapsed = Logger.t("job");
		// The bound holds because st returns a System.nanoTime reading and t returns the time
		// since it in the same units, while the printed figure is in ms.
		assertTrue(elapsed >= 0 && elapsed <= System.nanoTime() - start);
		assertTrue(read(out).matches("job耗时:[0-9.E-]+ms\n\tat [^\n]*\n"));
		Logger.t();
		assertTrue(read(out).startsWith("耗时:"));
	}

	@Test
	public void menoryPrintsMemoryUse() {
		Logger.menory();
		assertTrue(read(out).matches("最大内存:[0-9.]+M,总共:[0-9.]+,可用:[0-9.]+M,已用:[0-9.]+M\n\tat [^\n]*\n"));
	}

	@Test
	public void isTimeStartsDefaultPrinterLinesWithTimeOfDay() {
		Logger.isTime = true;
		Logger.d("x");
		Logger.i("y");
		String time = "\\d\\d:\\d\\d:\\d\\d\\.\\d{3}\t";
		assertTrue(read(out).matches(time + "x\n\tat [^\n]*\n"));
		assertTrue(read(err).matches(time + "y\n"));
		Logger.isTime = false;
		Logger.d("x");
		Logger.i("y");
		assertTrue(read(out).startsWith("x\n"));
		assertEquals("y\n", read(err));
	}
}
