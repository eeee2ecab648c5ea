/*
 * Holds a year, month and day as plain ints. buildCalendar fills them from a four-byte record, a
 * two-byte little-endian year, then a month byte, then a day byte, and get and set address each
 * field by the YEAR, MONTH and DATE codes.
 */
package com.lorraro.xeb.util;

/**
 * 
 *
 * 处理日期，月的工具类
 */
public class Calendar {
	public static final int YEAR = 1;//年
	public static final int MONTH = 2;//月
	public static final int DATE = 3;//日

	private int year = 0;
	private int month = 0;
	private int date = 0;

	public void buildCalendar(byte[] data, int start, int len) {
		// Any length other than 4, or a record that runs past the array, returns early and leaves
		// all three fields unchanged.
		if (len != 4) {
			return;
		}
		if (start + len > data.length) {
			return;
		}

		// The year is built by OR-ing bytes, so it must be cleared first; bytes 10 01 give 272.
		year = 0;
		year |= (data[start++] & 0xFF) << 0;
		year |= (data[start++] & 0xFF) << 8;
		// month and date are each a single byte and replace their old values.
		month = (data[start++] & 0xFF) << 0;
		date = (data[start++] & 0xFF) << 0;

	}

	public int get(int field) {
		switch (field) {
		case YEAR:
			return year;
		case MONTH:
			return month;
		case DATE:
			return date;
		}
		// An unknown field code returns 0, the same as a field that was never set.
		return 0;
	}

	public void set(int field, int value) {
		switch (field) {
		case YEAR:
			year = value;
			break;
		case MONTH:
			month = value;
			break;
		case DATE:
			date = value;
			break;
		}
	}

}
