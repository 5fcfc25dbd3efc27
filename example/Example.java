/*
 * Calls each Logger entry point once from main, then installs a Printer that wraps every tag in
 * brackets, so the last two lines show how a custom printer reshapes output.
 */
import norvolin.util.Logger;

// Run after the build: java -cp target/classes example/Example.java
public class Example {
	public static void main(String[] args) {
		Logger.st();
		Logger.d("hello");
		Logger.d("ints", new int[] {1, 2, 3});
		Logger.d("empty", null);
		Logger.i("info goes to stderr");
		Logger.dGet(new java.awt.Point(3, 4));
		Logger.menory();
		Logger.t("example");
		// From here on every d and i line goes to this printer instead of the default one.
		Logger.setPrinter(new Logger.Printer() {
			public void out(String tag, String msg) { System.out.println("[" + tag + "] " + msg); }
			public void err(String tag, String msg) { System.err.println("[" + tag + "] " + msg); }
		});
		Logger.d("through my printer");
		Logger.i("T", "info through my printer");
	}
}
