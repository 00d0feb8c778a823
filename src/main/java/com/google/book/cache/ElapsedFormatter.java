/*
 * Turns a past timestamp into a short phrase saying how long ago it was. It picks the largest unit
 * among days, hours, minutes and seconds, or shows the plain date once a week has passed. Counts
 * are written in Chinese numerals, built from the nums array and the word for ten that the
 * constructor loads from resources.
 */
package com.google.book.cache;

import android.content.Context;
import android.text.format.DateUtils;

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
	 * Builds the numeral from the ones and tens digits, where numerals[k-1] holds digit k. For
	 * example, 10 gives tenWord alone, 15 gives tenWord plus the word for five, and 23 gives two,
	 * ten, three. number must be at least 1, since index u-1 is read.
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
		String desc = null;
		int part = 0;
		// 计算当前时间和给定时间的时间差
		long lap = System.currentTimeMillis() - time;
		if (lap >= DateUtils.WEEK_IN_MILLIS) { // 一周
			desc = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		} else if (lap >= DateUtils.DAY_IN_MILLIS) { // 天
			part = (int) (lap / DateUtils.DAY_IN_MILLIS);
			desc = context.getString(R.string.days, toChinese(part));
		} else if (lap >= DateUtils.HOUR_IN_MILLIS) { // 小时
			part = (int) (lap / DateUtils.HOUR_IN_MILLIS);
			desc = context.getString(R.string.hours, toChinese(part));
		} else if (lap >= DateUtils.MINUTE_IN_MILLIS) { // 分钟
			part = (int) (lap / DateUtils.MINUTE_IN_MILLIS);
			desc = context.getString(R.string.minutes, toChinese(part));
		} else if (lap >= DateUtils.SECOND_IN_MILLIS) { // 秒钟
			part = (int) (lap / DateUtils.SECOND_IN_MILLIS);
			desc = context.getString(R.string.seconds, toChinese(part));
		} else {
			// Covers gaps under one second, and also future times, where lap is negative.
			desc = context.getString(R.string.just_now);
		}
		return desc;
	}
}
