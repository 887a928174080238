/*
 * Computes the longest common subsequence length row by row, keeping only the previous row.
 */
package com.common.locate;

/**
 * 地址相似度 0~100：200 x 最长公共子序列长度 / 两串长度之和
 * 
 */
public class Sim {

	public static int same(String a, String b) {
		// Equal strings, two empty ones included, return 100 here before the division, which would
		// otherwise be by zero.
		if (a.equals(b)) {
			return 100;
		}
		int[] prev = new int[b.length() + 1];
		for (int i = 0; i < a.length(); i++) {
			int[] curr = new int[b.length() + 1];
			for (int j = 0; j < b.length(); j++) {
				// Example: 繁华路 against 繁华 gives a common subsequence of 2, so 200 × 2 / 5 = 80.
				curr[j + 1] = a.charAt(i) == b.charAt(j) ? prev[j] + 1 : Math.max(prev[j + 1], curr[j]);
			}
			prev = curr;
		}
		return 200 * prev[b.length()] / (a.length() + b.length());
	}
}
