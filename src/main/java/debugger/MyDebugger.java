/*
 * Keeps one static debug flag that setDebug changes for the whole process and print reads.
 */
package debugger;

/**
 * Stampe di debug dell'applicazione: escono solo mentre il debug è attivo.
 */
public class MyDebugger
{
	private static boolean debug = false;

	public static void setDebug(boolean debug)
	{
		MyDebugger.debug = debug;
	}

	public static void print(String testo)
	{
		if (debug)
			System.out.println(testo);
	}

	/**
	 * Memoria heap ancora disponibile all'applicazione, in MB: il massimo della VM meno quanto è
	 * già in uso.
	 * @param print se stamparla
	 */
	public static long printVMBudget(boolean print)
	{
		Runtime runtime = Runtime.getRuntime();
		long usata = runtime.totalMemory() - runtime.freeMemory();
		// With a 64 MB maximum, 40 MB allocated and 10 MB free, 30 MB is used and 34 MB remains;
		// integer division drops any fraction of a MB.
		long libera = (runtime.maxMemory() - usata) / (1024 * 1024);
		if (print)
			System.out.println("VM BUDGET " + libera + " MB");
		return libera;
	}
}
