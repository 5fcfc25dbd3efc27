/*
 * Sends log messages through a replaceable Printer. d() sends debug output to Printer.out, tagged
 * with the caller's class and followed by a "\n\tat Class.method(File:line)" location; i() sends a
 * tagged message to Printer.err with no location. At class load, if android.util.Log and its d and
 * i methods resolve by reflection, the default printer forwards to them, drops the time prefix and
 * turns tags on; otherwise it prints to System.out and System.err. The caller is found by walking
 * a new Throwable's stack past this class and any methods named d or i.
 */
package norvolin.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class Logger {
	private static final String FQCN = Logger.class.getName();
	/**
	 * Class names the stack walk treats as the logger itself; only this class is added.
	 */
	private static final Set<String> fqcnSet = new HashSet<String>();
	/**
	 * Method names treated as log wrappers, so frames named d or i in other classes are skipped
	 * too.
	 */
	private static final Set<String> logFunctionsSet = new HashSet<String>();
	private static boolean stackWalkFailed = false;
	private static boolean isAndroid = false;
	private static boolean locationEnabled = true;
	/**
	 * Gates only d output; i always prints.
	 */
	public static boolean debug = true;
	public static boolean isTag = false;
	public static boolean isTime = true;
	private static Method android_util_Log_d;
	private static Method android_util_Log_i;
	public interface Printer {
		public void out(String tag, String msg);
		public void err(String tag, String msg);
	}
	private static final Printer defaultPrinter;
	/**
	 * When null, defaultPrinter is used. It is written under the class lock in setPrinter but read
	 * without it in d and i.
	 */
	private static Printer currentPrinter = null;
	
	static {
		fqcnSet.add(FQCN);
		logFunctionsSet.add("d");
		logFunctionsSet.add("i");
		// If the class or either method is missing, isAndroid stays false and isTime and isTag
		// keep their field values, true and false.
		try {
			Class<?> android_util_Log_Cls = Class.forName("android.util.Log");
			android_util_Log_d = android_util_Log_Cls.getMethod("d", String.class, String.class);
			android_util_Log_i = android_util_Log_Cls.getMethod("i", String.class, String.class);
			isAndroid = true;
			isTime = false;
			isTag = true;
		} catch (Exception e) {
			isAndroid = false;
		}
		defaultPrinter = new Printer(){
			public void out(String tag, String msg) {
				if (isAndroid) {
					try {
						// Log's methods are static, so the invoke target is null; any failure
						// drops the message silently.
						android_util_Log_d.invoke(null, tag, msg);
					} catch (Exception e) {}
				} else {
					if (isTag) System.out.println(time()+tag+"\t"+msg);
					else System.out.println(time()+msg);
				}
			}
			public void err(String tag, String msg) {
				if (isAndroid) {
					try {
						android_util_Log_i.invoke(null, tag, msg);
					} catch (Exception e) {}
				} else {
					if (isTag) System.err.println(time()+tag+"\t"+msg);
					else System.err.println(time()+msg);
				}
			}
		};
	}
	// With isTime on, the default printer starts each line with the time of day and a tab
	private static String time() {
		// A new formatter is made on each call, so no formatter state is shared between threads.
		return isTime ? new SimpleDateFormat("HH:mm:ss.SSS").format(new Date())+"\t" : "";
	}
	// Walks the stack to find the first caller frame outside the logger and its log wrappers
	private static StackTraceElement getLocation() {
		boolean wrapperFound;
		String className;
		if (stackWalkFailed || !locationEnabled)
			return null;
		try {
			// Frame 0 is this method, whose class is in fqcnSet.
			StackTraceElement[] ste = new Throwable().getStackTrace();
			wrapperFound = false;
			// Stopping one short keeps ste[i + 1] in range.
			for (int i = 0; i < ste.length - 1; i++) {
				className = ste[i].getClassName();
				// Trace for Foo.bar calling d(msg): the frames are getLocation, d, Foo.bar. At i=0
				// the next frame is still Logger, so the loop continues; at i=1 the next frame is
				// Foo, whose method bar is not a wrapper name, so Foo.bar is returned.
				if (fqcnSet.contains(className)) {
					wrapperFound = false;
					String nextClassName = ste[i + 1].getClassName();
					if (nextClassName.startsWith("java.") ||
						nextClassName.startsWith("sun.") ||
						fqcnSet.contains(nextClassName)) {
						continue;
					}
					if (logFunctionsSet.contains(ste[i+1].getMethodName())) {
						wrapperFound = true;
						continue;
					} else {
						// For lambda or proxy class names, the extra frames they add are stepped
						// over.
						if (nextClassName.contains("$$Lambda$")) return ste[i + 3]; 
						if (nextClassName.startsWith("$Proxy")) return ste[i + 2]; 
						return ste[i + 1];
					}
				} else {
					// Before any wrapper is seen, frames outside the logger are passed over.
					if (!wrapperFound) {
						continue;
					} else if (logFunctionsSet.contains(ste[i].getMethodName())) {
						continue;
					} else {
						return ste[i];
					}
				}
			}
			// If no caller is found, the outermost frame is used.
			return ste[ste.length - 1];
		} catch (Throwable e) {
			// After any failure, stackWalkFailed stays set, so every later call skips the stack walk and
			// returns null.
			stackWalkFailed = true;
			return null;
		}
	}
	private static String location() {
		return location(getLocation());
	}
	private static String location(StackTraceElement l) {
		if (l == null) return "";
		String cl = l.getClassName();
		String method = l.getMethodName();
		int line = l.getLineNumber();
		String file = l.getFileName();
		// Gives e.g. "\n\tat com.x.Foo.bar(Foo.java:42)"; a missing file name prints as null.
		return "\n\tat "+cl+"."+ method+"("+ file+ ":" + line+")";
	}
	private static String valueOf(Object msg) {
		// Each primitive array element is followed by a comma, so int[]{1,2} gives "1,2,". Object
		// array elements are converted recursively and each is followed by a newline, and an empty
		// array gives "".
		if(msg == null) return "null";
		else if(msg instanceof String) return String.valueOf(msg);
		else if(msg.getClass().isArray()) {
			StringBuffer sb = new StringBuffer();
			String line = ",";
			// Only the eight one-dimensional primitive arrays match; nested ones such as int[][]
			// take the Object[] branch and recurse.
			String typeName = msg.getClass().getCanonicalName();
			if("int[]".equals(typeName)) {
				for(int i : (int[])msg) {
					sb.append(i+line);
				}
			} else if("boolean[]".equals(typeName)) {
				for(boolean i : (boolean[])msg) {
					sb.append(i+line);
				}
			} else if("short[]".equals(typeName)) {
				for(short i : (short[])msg) {
					sb.append(i+line);
				}
			} else if("float[]".equals(typeName)) {
				for(float i : (float[])msg) {
					sb.append(i+line);
				}
			} else if("double[]".equals(typeName)) {
				for(double i : (double[])msg) {
					sb.append(i+line);
				}
			} else if("long[]".equals(typeName)) {
				for(long i : (long[])msg) {
					sb.append(i+line);
				}
			} else if("byte[]".equals(typeName)) {
				for(byte i : (byte[])msg) {
					sb.append(i+line);
				}
			} else if("char[]".equals(typeName)) {
				for(char i : (char[])msg) {
					sb.append(i+line);
				}
			} else {
				for(Object i : (Object[])msg) {
					sb.append(valueOf(i)+"\n");
				}
			}
			return sb.toString();
		}
		return String.valueOf(msg);
	}
	public static synchronized void setPrinter(Printer p) {
		currentPrinter = p;
	}
	public static void d(){d("");}
	public static void d(Object msg)
	{
		StackTraceElement l = getLocation();
		String tag = l == null ? "" : l.getClassName();
		// The stack walk runs even when debug is false, and location() walks the stack a second
		// time.
		if (debug) {
			if (currentPrinter != null) {
				currentPrinter.out(tag, valueOf(msg)+location());
			} else {
				defaultPrinter.out(tag, valueOf(msg)+location());
			}
		}
	}
	public static void d(Object tag, Object msg) {
		if(msg == null) {
			d(tag+" : "+valueOf(msg));
		} else if(msg.getClass().isArray()) {
			String typeName = msg.getClass().getCanonicalName();
			// Arrays print as "tag : \t1,2,". Object array elements use plain concatenation rather
			// than valueOf, so nested arrays show their default toString.
			StringBuffer sb = new StringBuffer(tag+" : \t");
			if("int[]".equals(typeName)) {
				for(int i : (int[])msg) {
					sb.append(i+",");
				}
			} else if("boolean[]".equals(typeName)) {
				for(boolean i : (boolean[])msg) {
					sb.append(i+",");
				}
			} else if("short[]".equals(typeName)) {
				for(short i : (short[])msg) {
					sb.append(i+",");
				}
			} else if("float[]".equals(typeName)) {
				for(float i : (float[])msg) {
					sb.append(i+",");
				}
			} else if("double[]".equals(typeName)) {
				for(double i : (double[])msg) {
					sb.append(i+",");
				}
			} else if("long[]".equals(typeName)) {
				for(long i : (long[])msg) {
					sb.append(i+",");
				}
			} else if("byte[]".equals(typeName)) {
				for(byte i : (byte[])msg) {
					sb.append(i+",");
				}
			} else if("char[]".equals(typeName)) {
				for(char i : (char[])msg) {
					sb.append(i+",");
				}
			} else {
				for(Object i : (Object[])msg) {
					sb.append(i + "\n");
				}
				// Removes only the final newline, and only when there was at least one element.
				if (((Object[])msg).length > 0) sb.delete(sb.length() - 1, sb.length());
			}
			// The location walk started from here skips both d frames and still reaches the
			// outside caller.
			d(sb.toString());
		} else {
			d(tag+" : "+String.valueOf(msg));
		}
	}

	public static void i(Object msg){
		i("ZHG",msg);
	}
	
	/**
	 * Skips the debug flag and adds no location.
	 */
	public static void i(Object tag, Object msg) {
		if (currentPrinter != null) {
			currentPrinter.err(String.valueOf(tag), valueOf(msg));
		} else {
			defaultPrinter.err(String.valueOf(tag), valueOf(msg));
		}
	}
	public static void dGet(Object obj) {
		if(obj == null) {
			d(valueOf(obj));
			return;
		}
		Method[] ms = obj.getClass().getMethods();
		if(ms != null) {
			for(Method m : ms) {
				String name = m.getName();
				int mod = m.getModifiers();
				// Static methods are skipped unless their names start with get or is.
				if (Modifier.isStatic(mod) && !name.startsWith("get")&& !name.startsWith("is")) continue;
				Class[] ps = m.getParameterTypes();
				// Only get and is methods that run with no arguments yield a line such as "Name :
				// value"; invocation errors are swallowed.
				if(ps.length != 1 && !name.equals("getClass")) {
					try {
						if(name.startsWith("get")) {
							d(name.substring(3), m.invoke(obj));
						} else if(name.startsWith("is")) {
							d(name.substring(2), m.invoke(obj));
						}
					} catch(Throwable tx) {
						
					}
				}
			}
		} else {
			d("None");
		}
	}
	/**
	 * A single shared start time, so st must be called before t, and timings from different
	 * threads overwrite each other.
	 */
	private  static long t =0;
	public static long st(){
		t = System.nanoTime();
		return t;
	}
	public static long t(){
		// Nanoseconds are divided twice by 1000, e.g. 1,500,000 ns prints as 1.5ms.
		long dif = System.nanoTime() - t;
		d("耗时:"+(dif/1000.0/1000.0)+"ms");
		return dif;
	}
	public static long t(String msg){
		long dif = System.nanoTime() - t;
		d(msg+"耗时:"+(dif/1000.0/1000.0)+"ms");
		return dif;
	}
	public static void menory() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long max = rt.maxMemory();
		long used = total - free;
		// Byte counts are divided twice by 1024 to give megabytes; used is total minus free.
		d("最大内存:" + max / 1024.0 / 1024.0 + "M,总共:" + total / 1024.0 / 1024.0 + ",可用:" + free / 1024.0 / 1024.0 + "M,已用:" +used / 1024.0 / 1024.0 + "M");
	}
}
