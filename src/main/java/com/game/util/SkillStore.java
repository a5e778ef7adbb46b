/*
 * Stores four integer counters under the keys skill1Num to skill4Num in one private
 * SharedPreferences file of the activity, and reopens that file on every call. Each counter has a
 * getter, a setter and a step that reads the value, adds to it and writes it back. Counters 1 to 3
 * default to 2 and step by 5; counter 4 defaults to 0 and steps by 1. Board threads save their
 * lowered counts through the setters, and one further method hands a code to p.a.
 */
package com.game.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import cn.egame.terminal.paysdk.p;

import com.belrotra.three.LittleThreeActivity;

public final class SkillStore {
	/**
	 * Supplies the preferences file and is handed on to p.a, so it must be non-null before any
	 * call.
	 */
	private LittleThreeActivity activity;

	public SkillStore(LittleThreeActivity activity) {
		this.activity = activity;
	}

	public final int getSkill1() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		// An absent key reads as 2, so a fresh install reports two of this counter.
		return preferences.getInt("skill1Num", 2);
	}

	public final void setSkill1(int value) {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putInt("skill1Num", value);
		// commit writes synchronously on the calling thread, so the value is stored when the
		// method returns.
		editor.commit();
	}

	public final void incrementSkill1() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		// Uses the same default as the getter, so with nothing stored the value written is 2 + 5 =
		// 7.
		int count = preferences.getInt("skill1Num", 2);
		Editor editor = preferences.edit();
		editor.putInt("skill1Num", count + 5);
		editor.commit();
	}

	public final void requestPayment(String code) {
		// The code is kept on activity.gameCode, and that field is what p.a then receives, with
		// the activity as both first and third argument.
		activity.gameCode = code;
		Log.i("print", "====================");
		p.a(activity, activity.gameCode, activity);
	}

	public final int getSkill2() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		return preferences.getInt("skill2Num", 2);
	}

	public final void setSkill2(int value) {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putInt("skill2Num", value);
		editor.commit();
	}

	public final void incrementSkill2() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		int count = preferences.getInt("skill2Num", 2);
		Editor editor = preferences.edit();
		editor.putInt("skill2Num", count + 5);
		editor.commit();
	}

	public final int getSkill3() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		return preferences.getInt("skill3Num", 2);
	}

	public final void setSkill3(int value) {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putInt("skill3Num", value);
		editor.commit();
	}

	public final void incrementSkill3() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		int count = preferences.getInt("skill3Num", 2);
		Editor editor = preferences.edit();
		editor.putInt("skill3Num", count + 5);
		editor.commit();
	}

	public final int getSkill4() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		return preferences.getInt("skill4Num", 0);
	}

	public final void setSkill4(int value) {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		Editor editor = preferences.edit();
		editor.putInt("skill4Num", value);
		editor.commit();
	}

	public final void incrementSkill4() {
		SharedPreferences preferences = activity
				.getSharedPreferences("loggg12", Context.MODE_PRIVATE);

		int count = preferences.getInt("skill4Num", 0);
		Editor editor = preferences.edit();
		// Steps by 1 from a default of 0, so the first call on an empty store writes 1.
		editor.putInt("skill4Num", count + 1);
		editor.commit();
	}
}
