/*
 * Holds thirty-eight integer constants whose values form one unbroken run without repeats, grouped
 * by blank lines and mostly in value order. As compile-time constants they are copied into every
 * class that reads them, so changed values reach those classes only after recompiling.
 */
package app.core;

public final class StringResources {
	
	/**
	 * The run starts at string_7f060000 four lines down; this one holds the start plus one.
	 */
	public static final int string_7f060001 = 2131099649;
	public static final int string_7f060003 = 2131099651;
	public static final int string_7f060002 = 2131099650;
	public static final int string_7f060004 = 2131099652;
	public static final int string_7f060000 = 2131099648;
	public static final int string_7f060005 = 2131099653;
	public static final int string_7f060006 = 2131099654;
	public static final int string_7f060007 = 2131099655;
	public static final int string_7f060008 = 2131099656;
	public static final int string_7f060009 = 2131099657;
	public static final int string_7f06000a = 2131099658;
	public static final int string_7f06000b = 2131099659;
	public static final int string_7f06000c = 2131099660;
	public static final int string_7f06000d = 2131099661;
	public static final int string_7f06000e = 2131099662;
	public static final int string_7f06000f = 2131099663;
	public static final int string_7f060010 = 2131099664;
	public static final int string_7f060011 = 2131099665;
	public static final int string_7f060012 = 2131099666;
	public static final int string_7f060013 = 2131099667;
	
	/**
	 * Resumes after the blank line at the start plus twenty.
	 */
	public static final int string_7f060014 = 2131099668;
	public static final int string_7f060015 = 2131099669;
	public static final int string_7f060016 = 2131099670;
	public static final int string_7f060017 = 2131099671;
	public static final int string_7f060018 = 2131099672;
	
	public static final int string_7f060019 = 2131099673;
	public static final int string_7f06001a = 2131099674;
	/**
	 * These three are reversed by value: the start plus twenty-nine, twenty-eight, then
	 * twenty-seven.
	 */
	public static final int string_7f06001d = 2131099677;
	public static final int string_7f06001c = 2131099676;
	public static final int string_7f06001b = 2131099675;
	public static final int string_7f06001e = 2131099678;
	public static final int string_7f06001f = 2131099679;
	
	public static final int string_7f060020 = 2131099680;
	public static final int string_7f060021 = 2131099681;
	public static final int string_7f060022 = 2131099682;
	public static final int string_7f060023 = 2131099683;
	public static final int string_7f060024 = 2131099684;
	/**
	 * Highest value, the start plus thirty-seven; a constant one past it would keep the run
	 * unbroken.
	 */
	public static final int string_7f060025 = 2131099685;
}
