/*
 * Shows a dialog with two text views filled from the legal and info raw resources, each rendered
 * as HTML with red, linkified links. The constructor stores its context in a static field, and the
 * static readRawResource reads resources through that field.
 */
package net.garvilia.app.gpscheater;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AboutDialog extends Dialog {
	
	/**
	 * Static, so every instance shares it and it holds the context given to the most recent
	 * constructor.
	 */
	private static Context context = null;

	public AboutDialog(Context context) {
		super(context);
		AboutDialog.context = context;
	}

	private static String readRawResource(int resource_id) {
		InputStream raw_txt = context.getResources().openRawResource(
				resource_id);
		BufferedReader buffered_reader = new BufferedReader(new InputStreamReader(raw_txt));
		StringBuilder body = new StringBuilder();
		String line;
		String ret = null;

		try (buffered_reader) {
			while ((line = buffered_reader.readLine()) != null) {
				// readLine drops line terminators, so consecutive lines are joined with nothing
				// between them.
				body.append(line);
			}
			ret = body.toString();
		} catch (IOException e) {
			// a read error yields null
		}

		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.about);
		TextView tv_legal = (TextView) findViewById(R.id.legal_text);
		tv_legal.setText(Html.fromHtml(readRawResource(R.raw.legal)));
		tv_legal.setLinkTextColor(Color.RED);
		Linkify.addLinks(tv_legal, Linkify.ALL);
		
		TextView tv_info = (TextView) findViewById(R.id.info_text);
		tv_info.setText(Html.fromHtml(readRawResource(R.raw.info)));
		tv_info.setLinkTextColor(Color.RED);
		Linkify.addLinks(tv_info, Linkify.ALL);
	}
}
