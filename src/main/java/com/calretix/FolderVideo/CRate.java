/*
 * Counts calls in SharedPreferences and, on selected counts, asks the in-app review API to show
 * its review flow.
 */
package com.calretix.FolderVideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class CRate {

	static void checkRate (Context context) {
		int count = getRateCnt(context);
		// Prompts on the 3rd call and then on every multiple of 20; e.g. count 19 skips, while
		// counts 20 and 40 launch the flow.
		if ( count >= 3 && ((count > 3 && count % 20 == 0) || (count == 3))) {
			ReviewManager manager = ReviewManagerFactory.create(context);
			Task<ReviewInfo> managerInfoTask = manager.requestReviewFlow();
			managerInfoTask.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					// launchReviewFlow needs an Activity, so context must be one; the flow's
					// result is ignored.
					Task<Void> flow = manager.launchReviewFlow(((Activity) context), reviewInfo);
					flow.addOnCompleteListener(task1 -> {
					});
				}
			});
		}
	}

	public static int getRateCnt (Context context) {
		// Retrieve the activity count from SharedPreferences
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
		// Each call increments and persists the counter, so checkRate itself advances it; apply
		// writes asynchronously.
		int activityCount = prefs.getInt("activityCount", 0);

		// Increment the activity count and update SharedPreferences
		activityCount++;
		prefs.edit().putInt("activityCount", activityCount).apply();
		return activityCount;
	}

}
