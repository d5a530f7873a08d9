/*
 * Shorthand factories for PropertyValuesHolder on the View properties rotation, translationX and
 * translationY, each taking the keyframe values for an animator.
 */
package com.alteto.finance.util;

import android.animation.PropertyValuesHolder;

public final class AnimatorUtils {

	public static PropertyValuesHolder rotation(float... values) {
		return PropertyValuesHolder.ofFloat("rotation", values);
	}

	public static PropertyValuesHolder translationX(float... values) {
		return PropertyValuesHolder.ofFloat("translationX", values);
	}

	public static PropertyValuesHolder translationY(float... values) {
		return PropertyValuesHolder.ofFloat("translationY", values);
	}
}
