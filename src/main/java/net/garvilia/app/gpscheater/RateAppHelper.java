/*
 * Counts launches in a private rate_app preferences file and shows a rating prompt after 10
 * launches or 5 days, resetting both counters when it does. Each of the prompt's three buttons
 * sets dontshowagain, which stops all later counting. One button opens the store page for this
 * package, one opens a mail chooser, and one only closes the dialog. maybeShowRateDialog fills the
 * static name fields that the prompt and its handlers read.
 */
package net.garvilia.app.gpscheater;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.a.e;
import android.widget.Toast;

public final class RateAppHelper {

	/**
	 * These stay empty until maybeShowRateDialog sets them from the context.
	 */
	private static String appName = "";
	private static String packageName = ""; 
	
	public static void maybeShowRateDialog(Context ctx) {
		appName = ctx.getString(R.string.app_name);
		packageName = ctx.getApplicationInfo().packageName;
		SharedPreferences sp;
		sp = ctx.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
		// dontshowagain
		if (!sp.getBoolean("dontshowagain", false)) {
			SharedPreferences.Editor editor = sp.edit();
			// increment launch counter
			long launch_count = sp.getLong("launch_count", 0) + 1;
			// The count starts at 0 when missing, so the first launch stores 1.
			editor.putLong("launch_count",launch_count);
			// date firstLaunch
			long date_firstLaunch = sp.getLong("date_first_launch", 0);
			// A stored 0 means no start time yet, so the first run records the current time.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_first_launch", date_firstLaunch);
			}
			
			// For example, on the tenth counted launch the stored 9 becomes 10, which triggers the
			// reset and the prompt.
			if (launch_count >= 10) {
				editor.putLong("date_first_launch", System.currentTimeMillis());
				editor.putLong("launch_count", 0);
				editor.commit();
				// The editor is passed on so the button handlers can write dontshowagain into the
				// same file.
				showRateDialog(ctx, editor);
			}
			else {
				// 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms, which still fits in an int before it
				// is added to the long start time.
				if (System.currentTimeMillis() >= date_firstLaunch + (5 * 24 * 60 * 60 * 1000)) {
					editor.putLong("date_first_launch", System.currentTimeMillis());
					editor.putLong("launch_count", 0);
					editor.commit();
					showRateDialog(ctx, editor);
				}
			}

			// Persists the incremented count on the path with no prompt; on the prompt paths the
			// reset values were already committed above.
			editor.commit();
		}
	}
	private static void showRateDialog(final Context context,	final SharedPreferences.Editor editor) {
		
		String dialogPart1 = context.getString(R.string.br_rdlg_part1);
		String dialogPart2 = context.getString(R.string.br_rdlg_part2);
		String dialogButton1 = context.getString(R.string.br_rdlg_btn1);
		String dialogButton2 = context.getString(R.string.br_rdlg_btn2);
		String dialogButton3 = context.getString(R.string.br_rdlg_btn3);
		String dialogTitle = context.getString(R.string.br_rdlg_title);
		
		final Dialog dialog = new Dialog(context);
		e.a builder = new e.a(context);
		builder.b(dialogPart1 + " " + appName + dialogPart2);
		builder.a(dialogTitle + " " + appName);
		builder.a.c = context.getApplicationInfo().icon;
		builder.a.o = false;
		builder.a(dialogButton1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				// With no app to handle the store link, the dialog closes instead of the exception
				// ending the click handler.
				try {
					// Builds the store link from the package name saved in maybeShowRateDialog.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				}
				catch (ActivityNotFoundException x) {
				}
				// Here dialog is the listener's parameter, which hides the local Dialog of the
				// same name, so this closes the clicked dialog.
				dialog.dismiss();
			}
		});
		builder.b(dialogButton2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				Intent i = new Intent(android.content.Intent.ACTION_SENDTO);
				// The subject is URL-encoded from a string resource, and the body is empty.
				i.setData(Uri.parse("mailto:"
						+ Uri.encode("feedback@app.example") + "?subject="
						+ Uri.encode(context.getString(R.string.br_subject))
						+ "&body=" + Uri.encode("")
						));
				try{	
					context.startActivity(Intent.createChooser(i, "Send mail..."));
				}
				catch(Exception x){
					// Any failure to start the chooser shows a short toast instead of ending the
					// handler with an exception.
					Toast.makeText(context, R.string.br_nomail, Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		DialogInterface.OnClickListener declineListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Skips the write when no editor was supplied but still closes the dialog.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		};
		builder.a.k = dialogButton3;
		builder.a.l = declineListener;
		
		builder.a().show();
	}
}
