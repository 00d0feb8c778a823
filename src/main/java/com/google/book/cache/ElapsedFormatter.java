package com.google.book.cache;

import android.content.Context;

import com.google.book.tianzhubian.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ElapsedFormatter {
	Context context;
	String[] numerals;
	String tenWord;

	public ElapsedFormatter(Context context) {
		this.context = context;
		numerals = context.getResources().getStringArray(R.array.nums);
		tenWord = context.getString(R.string.ten);
	}

	/**
	 * Builds a Chinese numeral for 1 to 99, where numerals[d - 1] is the word for digit d: 10
	 * gives ten, 15 gives ten five, 30 gives three ten, 42 gives four ten two.
	 */
	private String toChinese(int number) {
		String chinese = null;
		// 取个位数字
		int u = number % 10;
		if (number >= 10) {
			// 取十位数字
			int t = number / 10;
			if (t == 1) {
				// 十位数为 1 的特殊处理
				if (u == 0) {
					chinese = tenWord;
				} else {
					chinese = tenWord + numerals[u - 1];
				}
			} else {
				if (u == 0) {
					chinese = numerals[t - 1] + tenWord;
				} else {
					chinese = numerals[t - 1] + tenWord + numerals[u - 1];
				}
			}
		} else {
			chinese = numerals[u - 1];
		}
		return chinese;
	}

	/**
	 * 计算时间间隔并创建消息
	 */
	public final String formatElapsed(long time) {
		// Picks the largest unit reached, e.g. 90000 ms gives one minute; a week or more prints
		// the date as yyyy-MM-dd instead.
		String desc = null;
		int part = 0;
		// 计算当前时间和给定时间的时间差
		long lap = System.currentTimeMillis() - time;
		// A time in the future gives a negative lap and falls through to just_now.
		if (lap >= 604800000L) { // 一周 604800000L
			desc = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		} else if (lap >= 86400000L) { // 天 86400000L
			part = (int) (lap / 86400000L);
			desc = context.getString(R.string.days, toChinese(part));
		} else if (lap >= 3600000L) { // 小时 3600000L
			part = (int) (lap / 3600000L);
			desc = context.getString(R.string.hours, toChinese(part));
		} else if (lap >= 60000L) { // 分钟 60000L
			part = (int) (lap / 60000L);
			desc = context.getString(R.string.minutes, toChinese(part));
		} else if (lap >= 1000L) { // 秒钟 1000L
			part = (int) (lap / 1000L);
			desc = context.getString(R.string.seconds, toChinese(part));
		} else {
			desc = context.getString(R.string.just_now);
		}
		return desc;
	}
}
